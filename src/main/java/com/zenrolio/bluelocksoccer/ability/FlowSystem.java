/*
 * Keeps a per-player flow meter from 0 to MAX_FLOW that gameplay events fill through addFlow, plus
 * a timed active phase that empties it. When the bar is full, tryActivate starts that phase. It
 * stores the duration, a per-tick drain chosen so the bar reaches zero at the end, the equipped
 * character's style, and a 40% multiply-total movement speed modifier. The END-phase server tick
 * drains the bar, removes or restores the speed modifier according to card suppression, and ends
 * the phase. FlowSyncPacket keeps the owner's bar current, and FlowVisualPacket gives the owner
 * and tracking clients the style and remaining ticks. Logout, death and dimension change call
 * clear.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.cards.CardEffects;
import com.zenrolio.bluelocksoccer.gameplay.FlowLock;
import com.zenrolio.bluelocksoccer.network.FlowSyncPacket;
import com.zenrolio.bluelocksoccer.network.FlowVisualPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.EgoPalette;
import com.zenrolio.bluelocksoccer.vfx.EgoStyle;
import com.zenrolio.bluelocksoccer.vfx.Fx;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public class FlowSystem {

    public static final float MAX_FLOW = 100.0F;
    private static final int ACTIVE_DURATION_TICKS = 300;
    /**
     * 100 / 300 gives about 0.333 per tick. This is only the fallback used when DRAIN has no entry
     * for a player.
     */
    private static final float DRAIN_PER_TICK = MAX_FLOW / ACTIVE_DURATION_TICKS;
    /**
     * A fixed UUID identifies the modifier, so it can be removed and re-added by identity without
     * stacking copies.
     */
    private static final UUID SPEED_ID =
            UUID.fromString("47870268-0b72-4fc5-ae73-c4e6fdb6caf0");

    /**
     * Per-event gains are multiplied by the card multiplier in addFlow and then capped at
     * MAX_FLOW. For example, a goal with multiplier 1.0 takes an empty bar to 30 of 100.
     */
    public static final float GOAL_GAIN = 30.0F;
    public static final float ASSIST_GAIN = 15.0F;
    public static final float SHOT_ON_GOAL_GAIN = 6.0F;
    public static final float TACKLE_GAIN = 6.0F;
    public static final float INTERCEPTION_GAIN = 8.0F;
    public static final float PASS_COMPLETE_GAIN = 4.0F;
    public static final float DRIBBLE_SUCCESS_GAIN = 2.0F;
    public static final float BALL_RECOVERY_GAIN = 3.0F;

    private static final Map<UUID, Float> FLOW = new HashMap<>();
    /**
     * A player is active only while their value here is above 0. Entries are removed when the
     * phase ends.
     */
    private static final Map<UUID, Integer> ACTIVE_TICKS_REMAINING = new HashMap<>();
    // Estilo do personagem equipado, congelado na ativação.
    private static final Map<UUID, EgoStyle> ACTIVE_STYLE = new HashMap<>();

    // Drain por tick capturado na ativação, para a barra zerar no fim da duração.
    private static final Map<UUID, Float> DRAIN = new HashMap<>();

    public static float getFlow(UUID playerId) {
        return FLOW.getOrDefault(playerId, 0.0F);
    }

    public static EgoStyle activeStyle(UUID playerId) {
        return isActive(playerId) ? ACTIVE_STYLE.getOrDefault(playerId, EgoStyle.NONE) : EgoStyle.NONE;
    }

    public static int remainingTicks(UUID playerId) {
        return ACTIVE_TICKS_REMAINING.getOrDefault(playerId, 0);
    }

    public static boolean isActive(UUID playerId) {
        return ACTIVE_TICKS_REMAINING.getOrDefault(playerId, 0) > 0;
    }

    /**
     * Rejects null players, players failing the two state checks, non-finite or non-positive
     * amounts, and any gain while active, so the bar cannot refill during its drain.
     */
    public static void addFlow(ServerPlayer player, float amount) {
        if (player == null || !player.m_6084_() || player.m_5833_()
                || !Float.isFinite(amount) || amount <= 0.0F || isActive(player.m_20148_())) {
            return;
        }
        UUID id = player.m_20148_();
        // Multiplicador de fluxo vindo das cartas.
        amount *= CardEffects.flowMultiplier(player);
        // The cap is applied after the multiplier. For example, flow 90 plus 30 × 1.0 gives
        // min(100, 120) = 100.
        FLOW.put(id, Math.min(MAX_FLOW, getFlow(id) + amount));
        sync(player);
    }

    public static void tryActivate(ServerPlayer player) {
        UUID id = player.m_20148_();
        if (FlowLock.isLocked(player.m_20194_())) {
            player.m_5661_(Component.m_237113_(Lang.tr("§cFluxo bloqueado pela staff.")), true);
            return;
        }
        // Activation needs the bar within 0.01 of MAX_FLOW, which tolerates float rounding from
        // many small additions.
        if (!player.m_6084_() || player.m_5833_() || isActive(id) || getFlow(id) < MAX_FLOW - 0.01F) {
            return;
        }
        activate(player, ACTIVE_DURATION_TICKS);
    }

    /**
     * Fills the bar and skips the lock and state checks. Duration is clamped to at least 20 ticks,
     * which also keeps the drain division in activate away from zero: a request of 0 becomes 20
     * ticks at 5 flow per tick.
     */
    public static void forceActivate(ServerPlayer player, int ticks) {
        FLOW.put(player.m_20148_(), MAX_FLOW);
        activate(player, Math.max(20, ticks));
    }

    private static void activate(ServerPlayer player, int ticks) {
        UUID id = player.m_20148_();
        ACTIVE_TICKS_REMAINING.put(id, ticks);
        // Drain travado no momento do ativamento: barra zera em ticks.
        DRAIN.put(id, MAX_FLOW / ticks);
        ACTIVE_STYLE.put(id, EgoStyle.fromKey(AbilityPermissions.getEquippedCharacter(player)));
        syncVisual(player, ticks);
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            // Removing first means a repeat activation replaces the modifier instead of adding a
            // second one under the same UUID.
            speed.m_22120_(SPEED_ID);
            speed.m_22118_(new AttributeModifier(SPEED_ID, "redkey_flow", 0.40D, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        // Onda de choque na cor do personagem equipado.
        Fx.shockwave(player.m_284548_(), player.m_20185_(), player.m_20186_(), player.m_20189_(),
                EgoPalette.character(AbilityPermissions.getEquippedCharacter(player)),
                0.45F, 1.0F, 10);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12513_,
                SoundSource.PLAYERS, 1.0F, 1.3F);
        player.m_5661_(Component.m_237113_(Lang.tr("§6§lFLUXO ATIVADO!")), true);
        sync(player);
        FlowAwakenings.onFlowStart(player);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The loop runs only while at least one player is active.
        if (event.phase != TickEvent.Phase.END || ACTIVE_TICKS_REMAINING.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // An explicit iterator lets entries be removed mid-loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, Integer>> it = ACTIVE_TICKS_REMAINING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> entry = it.next();
            UUID id = entry.getKey();
            int ticksRemaining = entry.getValue() - 1;
            ServerPlayer player = server.m_6846_().m_11259_(id);
            // For a missing or invalid player, all state is dropped. Visual, speed and bar cleanup
            // are only sent when the player object still exists.
            if (player == null || !player.m_6084_() || player.m_5833_()) {
                it.remove(); FLOW.remove(id); ACTIVE_STYLE.remove(id); DRAIN.remove(id);
                if (player != null) syncVisual(player, 0);
                if (player != null) { removeSpeed(player); sync(player); }
                continue;
            }
            // Uses the drain captured at activation, falling back to the default rate.
            FLOW.put(id, Math.max(0.0F, getFlow(id) - DRAIN.getOrDefault(id, DRAIN_PER_TICK)));
            // Periodic visual resends happen only for phases longer than the default, every 100
            // ticks. A forced 600-tick run resends at 500 and 400, since 300 is not above
            // ACTIVE_DURATION_TICKS.
            if (ticksRemaining > ACTIVE_DURATION_TICKS && ticksRemaining % 100 == 0) syncVisual(player, ticksRemaining);

            // Bônus de velocidade removido enquanto as cartas suprimem o jogador,
            // devolvido quando a supressão acaba.
            AttributeInstance flowSpeed = player.m_21051_(Attributes.f_22279_);
            if (flowSpeed != null) {
                // While suppressed, the modifier is removed each tick. Once suppression ends, it
                // is re-added only if missing, so it is never doubled.
                boolean suppressed = CardEffects.isSuppressed(id);
                if (suppressed) {
                    flowSpeed.m_22120_(SPEED_ID);
                } else if (flowSpeed.m_22111_(SPEED_ID) == null) {
                    flowSpeed.m_22118_(new AttributeModifier(SPEED_ID,
                            "redkey_flow", 0.40D, AttributeModifier.Operation.MULTIPLY_TOTAL));
                }
            }
            // At the end the bar is set to exactly 0, discarding leftover float drift. The style
            // is removed before syncVisual, so the final visual packet carries EgoStyle.NONE with
            // 0 ticks.
            if (ticksRemaining <= 0) {
                it.remove(); ACTIVE_STYLE.remove(id); DRAIN.remove(id); syncVisual(player, 0);
                FLOW.put(id, 0.0F);
                if (player != null) { removeSpeed(player); player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 0.8F, 1.2F); }
            } else {
                entry.setValue(ticksRemaining);
            }
            // The owner's bar is synced every 5 ticks and on the final tick. A 300-tick run sends
            // at 295, 290, and so on down to 0.
            if (player != null && (ticksRemaining % 5 == 0 || ticksRemaining <= 0)) sync(player);
        }
    }

    /**
     * Sent to the player and everyone tracking them. The style is looked up at send time, so
     * callers pass 0 after removing the style to signal the end.
     */
    private static void syncVisual(ServerPlayer player, int remaining) {
        ModNetworking.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new FlowVisualPacket(player.m_20148_(), ACTIVE_STYLE.getOrDefault(player.m_20148_(), EgoStyle.NONE), remaining));
    }

    @SubscribeEvent
    public static void track(PlayerEvent.StartTracking e) {
        // A player who starts tracking an active player receives the current style and remaining
        // ticks straight away, since periodic resends are sparse or absent.
        if (e.getEntity() instanceof ServerPlayer watcher && e.getTarget() instanceof ServerPlayer target && isActive(target.m_20148_())) {
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> watcher),
                    new FlowVisualPacket(target.m_20148_(), ACTIVE_STYLE.getOrDefault(target.m_20148_(), EgoStyle.NONE), ACTIVE_TICKS_REMAINING.getOrDefault(target.m_20148_(), 0)));
        }
    }

    private static void removeSpeed(ServerPlayer player) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) speed.m_22120_(SPEED_ID);
    }

    public static void reset(ServerPlayer player) {
        clear(player);
    }

    /**
     * Clears flow, active ticks and style, then sends a 0-tick visual, removes the speed modifier
     * and syncs an empty bar to the owner.
     */
    private static void clear(ServerPlayer player) {
        FLOW.remove(player.m_20148_());
        ACTIVE_TICKS_REMAINING.remove(player.m_20148_());
        ACTIVE_STYLE.remove(player.m_20148_());
        syncVisual(player, 0);
        removeSpeed(player);
        sync(player);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) clear(player);
    }

    /**
     * Death and dimension change wipe both the stored flow and any active phase.
     */
    @SubscribeEvent public static void death(LivingDeathEvent e) { if (e.getEntity() instanceof ServerPlayer player) clear(player); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) { if (e.getEntity() instanceof ServerPlayer player) clear(player); }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) {
        // The maps are static, so they are emptied when the server stops. Otherwise a later server
        // in the same process would inherit them.
        FLOW.clear(); ACTIVE_TICKS_REMAINING.clear(); ACTIVE_STYLE.clear();
    }

    /**
     * Only the owner receives the bar value, the maximum and the active flag.
     */
    private static void sync(ServerPlayer player) {
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new FlowSyncPacket(getFlow(player.m_20148_()), MAX_FLOW, isActive(player.m_20148_())));
    }
}
