/*
 * Keeps at most one training session per player on the server, keyed by player UUID, each holding
 * a random token, the player, the stat type and a TrainingChallenge. start opens a session and
 * sends the first OpenTrainingPacket with result 0. input matches the client's token and feeds the
 * key to the challenge, then either sends the next step (0) or ends the session: a pass grants XP
 * and sends 1, and any other ending sends 2. The server tick ends expired sessions with 2, while
 * logout, dimension change and death drop them without a packet.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.cards.CardData;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.network.OpenTrainingPacket;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/** Registro autoritativo de treino; impede abrir manualmente e cancela em morte, mundo novo ou saída. */
@Mod.EventBusSubscriber(modid = "redkey")
public final class TrainingSessions {

    /**
     * The client echoes the token back, so a packet from an earlier session never matches a newer
     * one.
     */
    private record Session(UUID token, ServerPlayer player, TrainingStats.StatType type, TrainingChallenge challenge) {}
    private static final Map<UUID, Session> ACTIVE = new HashMap<>();

    private TrainingSessions() {}

    public static void start(ServerPlayer p, TrainingStats.StatType type) {
        // An existing session blocks a new one, so a running challenge is never replaced partway
        // through.
        if (!p.m_6084_() || p.m_5833_() || ACTIVE.containsKey(p.m_20148_())) return;
        Session s = new Session(UUID.randomUUID(), p, type,
            new TrainingChallenge(new Random(p.m_217043_().m_188505_()), p.m_9236_().m_46467_()));
        ACTIVE.put(p.m_20148_(), s); send(s, 0);
    }

    public static void input(ServerPlayer p, UUID token, int c, int k) {
        Session s = ACTIVE.get(p.m_20148_());
        if (s == null || s.player() != p || !s.token().equals(token)) return;
        // Ends the session without sending any packet.
        if (!p.m_6084_() || p.m_5833_()) { ACTIVE.remove(p.m_20148_()); return; }
        TrainingChallenge.Result r = s.challenge().input(c, k, p.m_9236_().m_46467_());
        if (r == TrainingChallenge.Result.IGNORED) return;
        if (r == TrainingChallenge.Result.NEXT) { send(s, 0); return; }
        ACTIVE.remove(p.m_20148_());
        boolean pass = r == TrainingChallenge.Result.PASSED;
        if (pass) CardData.addXp(p, CardData.XP_TRAINING, "treino");
        // A k of -2 still ends the session and still grants XP on a pass, but sends no result
        // packet.
        if (k != -2) send(s, pass ? 1 : 2);
    }

    private static void send(Session s, int result) {
        TrainingChallenge c = s.challenge();
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(s::player),
            new OpenTrainingPacket(s.token(), s.type(), c.index(), c.key(), c.green(), result));
    }

    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Iterator<Session> it = ACTIVE.values().iterator();
        while (it.hasNext()) {
            Session s = it.next();
            if (!s.player().m_6084_() || s.player().m_213877_() || s.challenge().expired(s.player().m_9236_().m_46467_())) {
                // The entry is removed through the iterator before sending, and the result packet
                // is skipped for a player who passes the m_213877_ check.
                it.remove(); if (!s.player().m_213877_()) send(s, 2);
            }
        }
    }

    private static void cancel(UUID id) { ACTIVE.remove(id); }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { cancel(e.getEntity().m_20148_()); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) { cancel(e.getEntity().m_20148_()); }
    /**
     * This fires for every living entity; for an entity with no session the removal does nothing.
     */
    @SubscribeEvent public static void death(LivingDeathEvent e) { cancel(e.getEntity().m_20148_()); }
    @SubscribeEvent public static void stopped(ServerStoppedEvent e) { ACTIVE.clear(); }
}
