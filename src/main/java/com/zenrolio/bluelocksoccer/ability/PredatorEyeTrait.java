package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.network.PredatorEyeSyncPacket;
import com.zenrolio.bluelocksoccer.registry.ModBlocks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Passivo "Olho do Predador".
 * Enquanto o jogador está DOMINANDO a bola e olhando diretamente para um gol,
 * a força é amplificada (+15%).
 *
 * É um passivo, sem cooldown.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class PredatorEyeTrait {

    // Multiplicador de força quando o jogador mira num gol.
    private static final float FORCE_BONUS_MULTIPLIER = 1.15F;

    // Distância máxima de "raycast" pra detectar o gol na direção da visão.
    private static final double MAX_LOOK_DISTANCE = 40.0;
    // Passo do "ray", em blocos.
    private static final double STEP_SIZE = 0.5;

    // Sync pro jogador a cada 4 ticks (5 Hz).
    private static final int SYNC_INTERVAL_TICKS = 4;
    // Cache do último estado sincronizado por jogador, pra evitar pacote redundante.
    private static final Map<UUID, Boolean> LAST_SYNCED_STATE = new HashMap<>();

    private static int tickCounter = 0;

    /** Verifica se o jogador tem o traço equipado. */
    public static boolean isEquipped(ServerPlayer player) {
        return AbilityPermissions.isTraitEquipped(player, "predator_eye");
    }

    /**
     * Multiplicador de força para este jogador neste instante.
     * 1.0 quando inativo; FORCE_BONUS_MULTIPLIER quando ativo.
     */
    public static float getForceBonus(ServerPlayer player) {
        // This is computed live on each call, so the server-side bonus does not wait for the
        // 4-tick client sync.
        return isActive(player) ? FORCE_BONUS_MULTIPLIER : 1.0F;
    }

    /** Olho do Predador ativo = traço + domina + mira num gol. */
    public static boolean isActive(ServerPlayer player) {
        if (!isEquipped(player)) return false;
        // The cheap checks come first, and the raycast (up to 80 block lookups) runs only for a
        // dominating player with the trait.
        if (!BallPossessionManager.isDominating(player)) return false;
        return isLookingAtGoal(player);
    }

    /**
     * Raycast simples: percorre a direção olhada em passos de STEP_SIZE e checa se algum bloco é
     * ModBlocks.RED_GOAL / BLUE_GOAL. Retorna true no primeiro match; false se atingir o limite.
     */
    public static boolean isLookingAtGoal(ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();

        // With the values shown this gives 40 / 0.5 = 80 samples. The loop starts at i = 1, so the
        // first point tested is 0.5 blocks past the eye.
        int steps = (int) (MAX_LOOK_DISTANCE / STEP_SIZE);
        for (int i = 1; i <= steps; i++) {
            // Unlike the dashes, the look vector keeps its vertical part here, so aiming above or
            // below the goal misses it.
            Vec3 point = eye.m_82549_(look.m_82490_(i * STEP_SIZE));
            BlockPos pos = BlockPos.m_274446_(point);
            BlockState state = player.m_9236_().m_8055_(pos);
            if (state.m_60713_(ModBlocks.RED_GOAL.get()) || state.m_60713_(ModBlocks.BLUE_GOAL.get())) {
                return true;
            }
        }
        return false;
    }

    /** A cada N ticks, varre todos os jogadores online e manda pro cliente o estado de quem mudou. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        tickCounter++;
        // Only every fourth END tick goes on from here, which at 20 ticks per second is 5 checks
        // per second.
        if (tickCounter % SYNC_INTERVAL_TICKS != 0) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            boolean active = isActive(p);
            Boolean last = LAST_SYNCED_STATE.get(p.m_20148_());
            // A player with no cached state is always sent a packet, even when inactive, so the
            // client starts from a known value.
            if (last != null && last == active) continue; // sem mudança
            LAST_SYNCED_STATE.put(p.m_20148_(), active);

            ModNetworking.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> p),
                    new PredatorEyeSyncPacket(active));
        }
    }
}
