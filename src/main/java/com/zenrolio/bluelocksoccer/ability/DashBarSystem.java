package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.anim.PlayerAnims;
import com.zenrolio.bluelocksoccer.cards.CardEffects;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.Fx;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Dash mechanic.
 *
 * Fills while the player sprints; when full, pressing the key gives a short
 * SUPER-SPEED burst (stronger than normal sprint) but does NOT auto-drop the
 * ball — it just lets the player carry it faster.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class DashBarSystem {
    /**
     * With a fill multiplier of 1, an empty bar fills in about 100 / 0.55 ≈ 182 sprinting ticks. A
     * full bar drains in about 100 / 1.4 ≈ 72 idle ticks.
     */
    private static final float MAX_BAR = 100f;
    private static final float FILL_PER_TICK = 0.55f;
    private static final float DRAIN_PER_TICK = 1.4f;

    private static final int SPRINT_TICKS = 60; // 3s super-sprint burst
    private static final double SPRINT_BONUS = 0.60; // +60% move speed (cumulativo com sprint)
    /**
     * The fixed id lets endSprint and onLogout find this exact modifier again.
     */
    private static final UUID SPRINT_ID = UUID.fromString("6b1f3c1e-7d1a-4f0e-9a51-2c4b8f7e9d10");

    private static final Map<UUID, Integer> SPRINTING = new HashMap<>();
    private static final Map<UUID, Float> BAR = new HashMap<>();

    // Animação de giro: ticks restantes por jogador.
    private static final java.util.Map<java.util.UUID, Integer> SPIN_TICKS_REMAINING = new java.util.HashMap<>();
    private static final int SPIN_DURATION_TICKS = 10;

    public static float getBar(UUID id) {
        return BAR.getOrDefault(id, 0f);
    }

    public static boolean isFull(ServerPlayer p) {
        // The 0.01 tolerance absorbs float drift from adding 0.55 repeatedly, so a bar that is
        // visibly full counts as full.
        return getBar(p.m_20148_()) >= MAX_BAR - 0.01f;
    }

    public static boolean isSuperSprinting(UUID id) {
        return SPRINTING.containsKey(id);
    }

    /**
     * A second press during a burst does nothing. It neither restarts the burst nor charges
     * anything.
     */
    public static void tryDash(ServerPlayer player) {
        if (isSuperSprinting(player.m_20148_())) {
            return;
        }
        if (!isFull(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Barra de dash não tá cheia ainda.")), true);
            return;
        }

        CardEffects.onSpeedSkill(player);

        // Inicia animação de giro extremo junto com o sprint — é um VISUAL que
        // não afeta o movimento.
        SPIN_TICKS_REMAINING.put(player.m_20148_(), SPIN_DURATION_TICKS);

        // Ativa super sprint (sem soltar a bola)
        SPRINTING.put(player.m_20148_(), SPRINT_TICKS);

        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            // Any modifier already under SPRINT_ID is taken off before the new one goes on, so
            // bursts never stack. MULTIPLY_TOTAL applies the +60% on top of the other speed
            // modifiers.
            speed.m_22120_(SPRINT_ID);
            speed.m_22118_(new AttributeModifier(SPRINT_ID, "redkey_super_sprint",
                    SPRINT_BONUS, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        player.m_6858_(true);

        PlayerAnims.play(player, PlayerAnims.id("super_sprint"), 1.0f, 3, 5, 10, false);

        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS,
                    0.8f, 1.3f);
            // Onda de dash 3D: anel comprimindo/expandindo no chão em volta do
            // jogador — lê como pulso de velocidade, não como explosão.
            Fx.shockwave(level, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    0x55E0FF, 0.5f, 0.8f, 8);
        }
        player.m_5661_(Component.m_237113_(Lang.tr("§b§lSUPER CORRIDA!")), true);
    }

    /**
     * Runs before the per-player loop in onServerTick. A burst that ends here resets the bar to 0,
     * and the same tick then lets tickPlayer start refilling it.
     */
    private static void tickSprint(MinecraftServer server) {
        if (SPRINTING.isEmpty()) return;
        Iterator<Map.Entry<UUID, Integer>> it = SPRINTING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> e = it.next();
            ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
            int left = e.getValue() - 1;
            // Entries go through the iterator so the map can shrink mid-loop. An offline player's
            // modifier is not touched here; onLogout handles it.
            if (p == null || left <= 0 || !p.m_6084_() || p.m_5833_()) {
                it.remove();
                if (p != null) endSprint(p);
                continue;
            }
            e.setValue(left);
            // The call from tryDash is repeated every tick while the burst lasts.
            p.m_6858_(true);

            // Barra drena do cheio pra zero ao longo do sprint — feedback visual
            // ligado à duração restante do boost.
            float newBar = MAX_BAR * left / SPRINT_TICKS;
            BAR.put(p.m_20148_(), newBar);
            com.zenrolio.bluelocksoccer.network.ModNetworking.CHANNEL.send(
                    net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> p),
                    new com.zenrolio.bluelocksoccer.network.DashBarSyncPacket(newBar, MAX_BAR));

            // Wind streaks durante o super-sprint pra vender velocidade.
            if (p.m_9236_() instanceof ServerLevel lvl && p.m_20184_().m_165925_() > 0.01) {
                com.zenrolio.bluelocksoccer.vfx.Fx.cloud(lvl,
                        com.zenrolio.bluelocksoccer.vfx.FxShape.SPEED_STREAK,
                        p.m_20185_(), p.m_20186_() + 0.4, p.m_20189_(),
                        3, 0.3, 0.25, 0.3, 0.02,
                        0x9BE8FF, 0.8f, 0.3f, 8);
            }
        }
    }

    /**
     * Shared exit for timeout, death, spectator mode or a missing player. It removes the modifier,
     * stops the animation and sends an empty bar.
     */
    private static void endSprint(ServerPlayer p) {
        AttributeInstance speed = p.m_21051_(Attributes.f_22279_);
        if (speed != null) speed.m_22120_(SPRINT_ID);
        PlayerAnims.stop(p, PlayerAnims.id("super_sprint"));

        // Zera a barra explicitamente — o boost consumiu tudo, então o feedback
        // deve refletir "vazio, recomeça do zero".
        BAR.put(p.m_20148_(), 0f);
        com.zenrolio.bluelocksoccer.network.ModNetworking.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> p),
                new com.zenrolio.bluelocksoccer.network.DashBarSyncPacket(0f, MAX_BAR));
    }

    /** Anel de partículas rotacionando em volta do jogador durante o giro. */
    private static void tickSpinParticles(MinecraftServer server) {
        if (SPIN_TICKS_REMAINING.isEmpty()) return;
        // The first drawn tick sees 9, so the angle starts at (10 - 9) * 1.2 = 1.2 rad. The entry
        // that reaches 0 is still drawn once, at 12 rad, before removal.
        SPIN_TICKS_REMAINING.replaceAll((u, t) -> t - 1);

        for (java.util.Map.Entry<java.util.UUID, Integer> entry : SPIN_TICKS_REMAINING.entrySet()) {
            ServerPlayer p = server.m_6846_().m_11259_(entry.getKey());
            if (p == null) continue;
            if (p.m_9236_() instanceof ServerLevel lvl) {
                // 3 partículas em órbita, raio 0.6 — anel visual ao redor do jogador.
                double angle = (double) (SPIN_DURATION_TICKS - entry.getValue()) * 1.2;
                double radius = 0.6;
                for (int i = 0; i < 3; i++) {
                    // The three particles are spaced 2π/3 (120°) apart on a circle of radius 0.6.
                    double ox = Math.cos(angle + i * (Math.PI * 2.0 / 3.0)) * radius;
                    double oz = Math.sin(angle + i * (Math.PI * 2.0 / 3.0)) * radius;
                    lvl.m_8767_(com.zenrolio.bluelocksoccer.registry.ModParticles.METAVISION_MARK.get(),
                            p.m_20185_() + ox, p.m_20186_() + 0.9, p.m_20189_() + oz,
                            1, 0, 0, 0, 0);
                }
            }
        }
        SPIN_TICKS_REMAINING.entrySet().removeIf(x -> x.getValue() <= 0);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        tickSprint(server);

        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            // Durante o super-sprint a barra NÃO enche — ela drena o tempo
            // todo. Pula tickPlayer.
            if (isSuperSprinting(p.m_20148_())) continue;
            tickPlayer(p);
        }

        // Partículas do giro (visual extra, complementa a animação).
        tickSpinParticles(server);
    }

    private static void tickPlayer(ServerPlayer p) {
        UUID id = p.m_20148_();
        float bar = BAR.getOrDefault(id, 0f);
        float oldBar = bar;
        if (p.m_20142_()) {
            // Card effects can make the bar fill faster while sprinting.
            float fillMul = com.zenrolio.bluelocksoccer.cards.CardEffects.runBarFillMultiplier(p);
            bar = Math.min(MAX_BAR, bar + FILL_PER_TICK * fillMul);
        } else {
            bar = Math.max(0f, bar - DRAIN_PER_TICK);
        }
        BAR.put(id, bar);
        // Só sincroniza se mudou o suficiente — evita spam de pacote.
        if (Math.abs(oldBar - bar) > 0.01f) {
            com.zenrolio.bluelocksoccer.network.ModNetworking.CHANNEL.send(
                    net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> p),
                    new com.zenrolio.bluelocksoccer.network.DashBarSyncPacket(bar, MAX_BAR));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The speed modifier is removed only if a burst was active. The bar and spin entries for
        // that id stay in their maps.
        if (SPRINTING.remove(event.getEntity().m_20148_()) != null && event.getEntity() instanceof ServerPlayer p) {
            AttributeInstance speed = p.m_21051_(Attributes.f_22279_);
            if (speed != null) speed.m_22120_(SPRINT_ID);
        }
    }
}
