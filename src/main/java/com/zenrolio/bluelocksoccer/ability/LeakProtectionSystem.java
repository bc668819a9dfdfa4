/*
 * At the end of each server tick, the world check decides whether players are left alone. When
 * isWorldAuthorized returns false, each online player is switched to survival if m_7500_ or
 * m_5833_ is true. They are then moved to the limbo point if they have strayed from it. As shown,
 * isWorldAuthorized returns true, so every player is skipped.
 */
package com.zenrolio.bluelocksoccer.ability;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public class LeakProtectionSystem {

    public static final boolean ENABLED = false;

    private static final List<String> ALLOWED_USERNAMES_LOWERCASE = List.of(
            "user_alpha3",
            "user_alpha2",
            "dev",
            "user_bravo",
            "user_charlie",
            "user_delta",
            "user_echo",
            "User_F"
    );

    // Limbo coordinates
    private static final double LIMBO_X = 0.5;
    /**
     * Limbo sits at the centre of block 0,0 at a height of -450.
     */
    private static final double LIMBO_Y = -450.0;
    private static final double LIMBO_Z = 0.5;

    public static boolean isWorldAuthorized(MinecraftServer server) {
        return true;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // The loop is skipped entirely when no players are online.
        if (server == null || server.m_6846_().m_11314_().isEmpty()) return;

        boolean authorized = isWorldAuthorized(server);

        List<ServerPlayer> players = server.m_6846_().m_11314_();
        for (ServerPlayer player : players) {
            if (authorized) {
                continue;
            }

            // Survival 모드 강제 설정
            if (player.m_7500_() || player.m_5833_()) {
                player.m_143403_(GameType.SURVIVAL);
            }

            // 리민보로 강제 텔레포트
            double distSqrFromLimbo = player.m_20182_().m_82531_(LIMBO_X, player.m_20186_(), LIMBO_Z);
            boolean farFromLimboXZ = distSqrFromLimbo > 4.0; // 반경 2블록 밖으로 나갔는지 확인
            // A player more than 5 above LIMBO_Y counts as out of place. For example, Y = -440
            // fails because -445 is the limit, while -447 passes.
            boolean notAtLimboY = player.m_20186_() > (LIMBO_Y + 5.0);

            // For example, a player at horizontal offset 2.5 from the centre gives a squared
            // distance of 6.25, which is over 4.0, so they are moved back. Their velocity is then
            // zeroed so no leftover motion carries them off the point.
            if (farFromLimboXZ || notAtLimboY) {
                player.m_6021_(LIMBO_X, LIMBO_Y, LIMBO_Z);
                player.m_20334_(0, 0, 0);
            }
        }
    }

}
