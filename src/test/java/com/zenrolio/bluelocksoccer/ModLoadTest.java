/*
 * Checks that the mod came up: the first "[load]" line in Host.LOG must state the registry,
 * overlay and renderer counts, the network channel must hold 51 messages, gravity must read 0.080
 * and the kick key mapping must be registered.
 */
package com.zenrolio.bluelocksoccer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.zenrolio.bluelocksoccer.network.ModNetworking;

import net.minecraft.client.KeyMapping;
import standin.Host;

/** Job 1: the mod loads with its registries, config, channel and client setup. */
class ModLoadTest extends ConsoleTest {
    @Test
    void loadsRegistriesChannelAndClientSetup() {
        // orElseThrow fails the test when no log line starts with "[load]".
        String load = Host.LOG.stream().filter(l -> l.startsWith("[load]")).findFirst().orElseThrow();
        assertTrue(load.contains("105 items, 5 blocks, 3 entity types, 11 sounds"), load);
        assertTrue(load.contains("7 overlays, 3 renderers"), load);
        assertEquals(51, ModNetworking.CHANNEL.messages.size());
        assertEquals(0.080, GameplayConfig.GRAVITY.get());
        assertTrue(KeyMapping.ALL.containsKey("key.redkey.kick"));
    }
}
