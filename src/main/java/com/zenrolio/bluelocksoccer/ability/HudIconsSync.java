/*
 * Builds a single HUD icon packet from the player's equipped character, first two equipped traits
 * and selected trait key, and sends it to that player only.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.network.HudIconsSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Helper pra enviar pacote de sync com ícones (char + 2 traits + trait selecionada) pro cliente.
 */
public class HudIconsSync {
    public static void sync(ServerPlayer player) {
        String character = AbilityPermissions.getEquippedCharacter(player);
        List<String> traits = AbilityPermissions.getEquippedTraits(player);
        // Missing trait slots become empty strings and traits past the second are dropped; e.g. a
        // one-trait list yields t1 set and t2 empty.
        String t1 = traits.size() > 0 ? traits.get(0) : "";
        String t2 = traits.size() > 1 ? traits.get(1) : "";
        String newAbility = TraitSelectionSystem.getSelectedTraitKey(player);

        // Null character or trait key values are also sent as empty strings.
        ModNetworking.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new HudIconsSyncPacket(
                        character == null ? "" : character,
                        t1,
                        t2,
                        newAbility == null ? "" : newAbility)
        );
    }
}
