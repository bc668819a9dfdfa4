/*
 * Runs at the end of every server tick but does work only every fifth tick. For each online player
 * it sends a ZoneLabelPacket whenever the zone label under them changes. While a show() countdown
 * is active, it also draws dust-particle outlines of nearby zones. Both per-player states live in
 * UUID-keyed maps, and logout clears them. Outlines start only after show(); the countdown then
 * drains inside this same tick loop.
 */
package com.zenrolio.bluelocksoccer.cards;

import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.network.ZoneLabelPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.joml.Vector3f;

/**
 * Manda o label da zona atual pro cliente quando ele muda e, por 15s após
 * show(), desenha a borda das zonas com partículas de poeira.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public final class FieldZoneTicker {
    /**
     * Holds the last label sent to each player, with an empty string for no zone. A missing entry
     * forces a send on the first pass, because null never equals the label.
     */
    private static final Map<UUID, String> LAST_LABEL = new HashMap<>();
    /**
     * Holds the outline time left for each player in server ticks; each processed pass takes 5
     * off.
     */
    private static final Map<UUID, Integer> SHOWING = new HashMap<>();

    private FieldZoneTicker() {
    }

    /** Liga a demarcação visual por 15s. */
    public static void show(ServerPlayer player) {
        // Starts the countdown at 300 ticks, 20 per second for 15 seconds; calling it again
        // restarts from 300.
        SHOWING.put(player.m_20148_(), 20 * 15);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || server.m_129921_() % 5 != 0) { // a cada 0,25s
            return;
        }
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Sem zonas marcadas no mundo, o label fica vazio.
            boolean marked = FieldZones.any(player.m_284548_());
            FieldZones.Zone z = marked ? FieldZones.at(player) : null;
            String label = z == null ? "" : z.label();

            if (!label.equals(LAST_LABEL.get(player.m_20148_()))) {
                LAST_LABEL.put(player.m_20148_(), label);
                ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new ZoneLabelPacket(label));
            }

            Integer remaining = SHOWING.get(player.m_20148_());
            if (remaining == null) {
                continue;
            }
            // A countdown that reaches zero is removed on the following pass, so the entry stays
            // for one more processed tick.
            if (remaining <= 0) {
                SHOWING.remove(player.m_20148_());
                continue;
            }
            SHOWING.put(player.m_20148_(), remaining - 5);
            // Remaining starts at 300 and steps down by 5, so multiples of 10 come on every other
            // pass: 30 outlines, from 300 down to 10.
            if (remaining % 10 == 0) { // a cada 0,5s
                outline(player);
            }
        }
    }

    /**
     * The switch covers every zone type with no default, so adding a FieldZones.Type constant
     * stops this from compiling until a color is given.
     */
    private static int color(FieldZones.Type type) {
        return switch (type) {
            case DEFENSE_AREA -> 0x4F7BFF;     // azul defesa
            case WINGS -> 0x55E0FF;            // ciano velocidade
            case MID_AREA -> 0x6BE36B;         // verde drible
            case PENALTY_AREA -> 0xFFB030;     // laranja
            case GOAL_AREA -> 0xFF3030;        // vermelho
            case CORNER -> 0xFFFFFF;           // branco
        };
    }

    /** Borda das zonas em partículas de poeira, só as perto do jogador. */
    private static void outline(ServerPlayer player) {
        for (FieldZones.Zone z : FieldZones.all(player.m_284548_())) {
            AABB b = z.box();
            // Distance is measured from the box center, so a large zone whose center is over 120
            // blocks away is skipped even if its edge is close.
            if (b.m_82399_().m_82554_(player.m_20182_()) > 120) {
                continue; // longe do jogador: não gasta partícula
            }
            int rgb = color(z.type());
            // Splits the packed 0xRRGGBB into 0–1 floats: 0xFFB030 gives 1.0, about 0.69 and about
            // 0.19. The particle scale is 1.4.
            DustParticleOptions dust = new DustParticleOptions(
                    new Vector3f(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f), 1.4f);
            // The outline is drawn at the player's block height plus 0.15, not at the zone's own
            // height, so it moves up and down with the viewer.
            double y = Math.floor(player.m_20186_()) + 0.15;
            double sp = 2.5;
            // Walks the min-Z and max-Z edges along X in steps of 2.5 blocks; when the width is
            // not a multiple of 2.5, the last particle falls short of the far corner.
            for (double x = b.f_82288_; x <= b.f_82291_; x += sp) {
                // Sends one particle to this player only, with force set, so other players never
                // see this outline.
                player.m_284548_().m_8624_(player, dust, true, x, y, b.f_82290_, 1, 0, 0, 0, 0);
                player.m_284548_().m_8624_(player, dust, true, x, y, b.f_82293_, 1, 0, 0, 0, 0);
            }
            for (double z2 = b.f_82290_; z2 <= b.f_82293_; z2 += sp) {
                player.m_284548_().m_8624_(player, dust, true, b.f_82288_, y, z2, 1, 0, 0, 0, 0);
                player.m_284548_().m_8624_(player, dust, true, b.f_82291_, y, z2, 1, 0, 0, 0, 0);
            }
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing both entries means a player who logs back in gets a fresh label packet and no
        // leftover outline.
        LAST_LABEL.remove(event.getEntity().m_20148_());
        SHOWING.remove(event.getEntity().m_20148_());
    }
}
