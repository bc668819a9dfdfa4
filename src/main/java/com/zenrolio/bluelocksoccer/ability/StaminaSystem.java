/*
 * Keeps a server-side stamina pool of 0 to 200 per player and pushes changes to each client. On
 * every END-phase server tick each online player is updated once: body-play drain or sprinting
 * lowers stamina; otherwise it regenerates at an idle, walking or resting rate. Reaching 0 marks
 * the player exhausted, which stops sprinting and adds a speed penalty through applySprintLock
 * until stamina climbs back to 30. Resting comes only from setResting, and players without entries
 * start full.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.gameplay.BodyPlay;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.network.StaminaSyncPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public class StaminaSystem {

    private static final float MAX_STAMINA = 200.0f;

    private static final float DRAIN_PER_TICK = 0.45f;
    private static final float REGEN_PER_TICK_IDLE = 1.20f;
    private static final float REGEN_PER_TICK_WALKING = 0.70f;
    private static final float REST_BONUS = 1.00f;
    private static final float MIN_STAMINA_TO_SPRINT_AGAIN = 30.0f;

    private static final UUID NO_SPRINT_MODIFIER_ID =
            UUID.fromString("8f2a3c10-4b5d-4e6f-9a1b-2c3d4e5f6a7b");

    /**
     * All three maps are keyed by player UUID; missing entries read as full stamina, not exhausted
     * and not resting.
     */
    private static final Map<UUID, Float> STAMINA = new HashMap<>();
    private static final Map<UUID, Boolean> EXHAUSTED = new HashMap<>();
    private static final Map<UUID, Boolean> RESTING = new HashMap<>();

    public static void setResting(UUID playerId, boolean resting) {
        RESTING.put(playerId, resting);
    }

    public static float getStamina(UUID playerId) {
        return STAMINA.getOrDefault(playerId, MAX_STAMINA);
    }

    public static float getMaxStamina() {
        return MAX_STAMINA;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            tickPlayer(player);
        }
    }

    private static void tickPlayer(ServerPlayer player) {
        // Players for whom either check is true are left untouched: no drain, no regen, no sync
        // and no change to the sprint lock.
        if (player.m_7500_() || player.m_5833_()) {
            return;
        }

        UUID id = player.m_20148_();
        float current = STAMINA.getOrDefault(id, MAX_STAMINA);
        boolean exhausted = EXHAUSTED.getOrDefault(id, false);
        // The 0.003 threshold keeps a dominating player who is nearly still from getting the
        // effect.
        boolean dominating =
                BallPossessionManager.isDominating(player) && player.m_20184_().m_165925_() > 0.003;
        if (dominating) {
            // Lasts 20 ticks but is reapplied every tick while the condition holds, so it ends
            // shortly after the player stops dominating or moving.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 0, false, false));
        }

        boolean isSprinting = player.m_20142_();
        float previous = current;
        float bodyPlayDrain = BodyPlay.staminaDrain(player);
        // Body-play drain takes priority over the other branches: no regeneration happens that
        // tick, and sprint drain is added on top only when not exhausted. Example: a drain of 1.0
        // while sprinting at 10 gives 10 - 1.0 - 0.45 = 8.55.
        if (bodyPlayDrain > 0.0f) {
            current = Math.max(0.0f, current - bodyPlayDrain
                    - (isSprinting && !exhausted ? DRAIN_PER_TICK : 0.0f));
            if (current <= 0.0f) {
                exhausted = true;
                EXHAUSTED.put(id, true);
            }
        } else if (isSprinting && !exhausted) {
            // Example: sprinting from full, 200 / 0.45 is about 444.4, so the pool empties on the
            // 445th tick.
            current = Math.max(0.0f, current - DRAIN_PER_TICK);

            if (current <= 0.0f) {
                exhausted = true;
                EXHAUSTED.put(id, true);
            }

        } else {
            // Exhausted players land here even while holding sprint, so recovery starts at once.
            float regen = player.m_20184_().m_165925_() > 0.001
                    ? REGEN_PER_TICK_WALKING
                    : REGEN_PER_TICK_IDLE;

            if (RESTING.getOrDefault(id, false)) {
                regen += REST_BONUS;
            }

            current = Math.min(MAX_STAMINA, current + regen);

            // Exhaustion clears only at 30, not above 0. From 0, idle regen of 1.2 needs about 25
            // ticks, walking at 0.7 about 43, and resting while idle at 2.2 about 14.
            if (exhausted && current >= MIN_STAMINA_TO_SPRINT_AGAIN) {
                exhausted = false;
                EXHAUSTED.put(id, false);
            }
        }

        STAMINA.put(id, current);
        applySprintLock(player, exhausted);

        // A packet goes out only on a real change, so a full, idle player sends nothing; the 0.01
        // threshold ignores float noise.
        if (Math.abs(previous - current) > 0.01f) {
            ModNetworking.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new StaminaSyncPacket(current, MAX_STAMINA)
            );
        }
    }

    private static void applySprintLock(ServerPlayer player, boolean exhausted) {
        AttributeInstance speedAttr = player.m_21051_(Attributes.f_22279_);

        if (speedAttr == null) {
            return;
        }

        AttributeModifier modifier = speedAttr.m_22111_(NO_SPRINT_MODIFIER_ID);
        boolean hasModifier = modifier != null;

        // Checking for the existing modifier makes this idempotent. Sprinting is switched off and
        // the -0.30 total multiplier (speed times 0.7) is added once per exhaustion, then removed
        // once on recovery.
        if (exhausted && !hasModifier) {
            player.m_6858_(false);

            speedAttr.m_22118_(new AttributeModifier(
                    NO_SPRINT_MODIFIER_ID,
                    "redkey_stamina_exhausted",
                    -0.30,
                    AttributeModifier.Operation.MULTIPLY_TOTAL
            ));
        } else if (!exhausted && hasModifier) {
            speedAttr.m_22120_(NO_SPRINT_MODIFIER_ID);
        }
    }
}
