package com.zenrolio.bluelocksoccer.cards;

import com.zenrolio.bluelocksoccer.ability.FlowSystem;
import com.zenrolio.bluelocksoccer.ability.TeamManager;
import com.zenrolio.bluelocksoccer.network.MatchClockPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.util.Lang;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Cronômetro global de partida: {@link #start} inicia a contagem e, ao zerar, a partida
 * termina sozinha. O tempo restante é enviado aos clientes a cada segundo.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public final class MatchClock {

    /**
     * Ticks per minute, at 20 server ticks per second.
     */
    private static final int MINUTE = 1200;

    /**
     * remaining > 0 is the only running flag; duration is used only for the Excited window.
     */
    private static int remaining;
    private static int duration;

    private MatchClock() {
    }

    public static boolean isRunning() {
        return remaining > 0;
    }

    /** Drip de fluxo da Excited só no primeiro minuto e no último. */
    public static boolean isExcitedWindow() {
        // For 5 minutes (6000 ticks) this is true while elapsed < 1200 or remaining <= 1200. A
        // 1-minute match is true throughout.
        return isRunning() && (duration - remaining < MINUTE || remaining <= MINUTE);
    }

    public static void start(MinecraftServer server, int minutes) {
        // Values below 1 run as one minute. Calling this while a match runs restarts the clock
        // with no stop message.
        duration = remaining = Math.max(1, minutes) * MINUTE;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            player.m_5661_(Component.m_237113_(Lang.tr("§a§lPARTIDA INICIADA §7(") + minutes + " min)"), false);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12210_.m_203334_(), SoundSource.PLAYERS, 1.0F, 1.4F);
            // bônus de entrada da Excited ao dar o início da partida.
            if (CardData.has(player, Card.EXCITED)) {
                FlowSystem.addFlow(player, 10F);
            }
        }
        broadcast(server);
    }

    public static void stop(MinecraftServer server, boolean finished) {
        // A second call does nothing, so the end message and XP are never given twice.
        if (!isRunning()) return;
        remaining = 0;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            player.m_5661_(Component.m_237113_(finished ? Lang.tr("§6§lFIM DE PARTIDA") : Lang.tr("§cPartida encerrada.")), false);
            // XP de fim de partida para quem joga (não espectador) com uniforme.
            if (finished && !player.m_5833_() && TeamManager.getEquippedJersey(player) != null) {
                CardData.addXp(player, CardData.XP_MATCH_END, Lang.tr("fim de partida"));
            }
        }
        broadcast(server);
    }

    private static void broadcast(MinecraftServer server) {
        // Goes to every connected client; a value of 0 tells them the clock stopped.
        ModNetworking.CHANNEL.send(PacketDistributor.ALL.noArg(), new MatchClockPacket(remaining));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Counts down once per tick, only in the END phase.
        if (event.phase != TickEvent.Phase.END || !isRunning()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        remaining--;
        if (remaining <= 0) {
            // stop() só age com o relógio rodando
            remaining = 1;
            stop(server, true);
        } else if (remaining % 20 == 0) {
            // Every 20 ticks is once per second. The final 0 is sent by stop().
            broadcast(server);
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Static state would otherwise carry a running clock into a new server in the same
        // process.
        duration = 0;
        remaining = 0;
    }
}
