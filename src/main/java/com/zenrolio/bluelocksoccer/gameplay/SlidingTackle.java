/*
 * Runs the sliding tackle. start checks whether the player may slide, then records an active slide
 * with a fixed horizontal direction and sets a cooldown. At the end of each server tick, cooldowns
 * count down and are synced to their owners. Each active slide then drives the player's velocity,
 * tries a tackle on the ball carrier and, with the air tackle card, tries to block a shot, until
 * DURATION ticks pass or a stop condition ends it. Logout, a dimension change or death clears one
 * player's state, and server stop clears everything.
 */
package com.zenrolio.bluelocksoccer.gameplay;

import com.zenrolio.bluelocksoccer.ability.AbilityActionGuard;
import com.zenrolio.bluelocksoccer.ability.ConfrontoHeroicoAbility;
import com.zenrolio.bluelocksoccer.ability.TeamManager;
import com.zenrolio.bluelocksoccer.anim.PlayerAnims;
import com.zenrolio.bluelocksoccer.cards.Card;
import com.zenrolio.bluelocksoccer.cards.CardData;
import com.zenrolio.bluelocksoccer.cards.CardEffects;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public final class SlidingTackle {

    /**
     * Slide length in ticks; also the divisor for the slowdown in tick.
     */
    private static final int DURATION = 10;
    /**
     * Base cooldown in ticks, passed through CardEffects.slideCooldown at start.
     */
    private static final int COOLDOWN = 160;

    /**
     * Immutable state that tick replaces each tick with age plus one and the updated hit flag;
     * dimension is stored so a dimension change ends the slide.
     */
    private record Slide(ServerPlayer player, Vec3 direction,
                         ResourceKey<Level> dimension,
                         int age, boolean hit) {
    }

    private static final Map<UUID, Slide> ACTIVE = new HashMap<>();
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    public static boolean isActive(ServerPlayer p) {
        return p != null && ACTIVE.containsKey(p.m_20148_());
    }

    public static boolean start(ServerPlayer p) {
        boolean airTackle = CardData.has(p, Card.AIR_TACKLE);
        // Refused unless the player is on the ground or owns the air tackle card, and also refused
        // in water, while dominating the ball, during cooldown or when BodyPlay bars the player.
        if (!AbilityActionGuard.canUseBasicAction(p)
                || (!p.m_20096_() && !airTackle)
                || p.m_20069_()
                || BallPossessionManager.isDominating(p)
                || COOLDOWNS.containsKey(p.m_20148_())
                || BodyPlay.isBarred(p))
            return false;
        // The direction is fixed at start from yaw only, so turning during the slide does not
        // steer it.
        Vec3 d = new Vec3(-Math.sin(Math.toRadians(p.m_146908_())), 0,
                Math.cos(Math.toRadians(p.m_146908_())));
        ACTIVE.put(p.m_20148_(), new Slide(p, d, p.m_9236_().m_46472_(), 0, false));
        COOLDOWNS.put(p.m_20148_(), CardEffects.slideCooldown(p, COOLDOWN));
        PlayerAnims.play(p, PlayerAnims.id("slide_tackle"), 1.0F, 1, 3, 20, true);
        return true;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END)
            return;
        // Cooldowns drop before syncing, and each online owner gets the remaining value clamped at
        // 0, so the last packet reports 0 just before the entry is removed.
        COOLDOWNS.replaceAll((uuid, ticks) -> ticks - 1);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            COOLDOWNS.forEach((uuid, ticks) -> {
                ServerPlayer player = server.m_6846_().m_11259_(uuid);
                if (player != null)
                    ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                            new AbilityCooldownSyncPacket("slide_tackle", Math.max(0, ticks)));
            });
        }
        COOLDOWNS.values().removeIf(v -> v <= 0);
        Iterator<Map.Entry<UUID, Slide>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Slide> entry = it.next();
            Slide s = entry.getValue();
            ServerPlayer p = s.player();
            // Ends on death, removal, spectator mode, a dimension change, ConfrontoHeroicoAbility
            // listing the player as a participant, age reaching DURATION, or a horizontal
            // collision; the age check allows 10 ticks of movement, ages 0 to 9.
            if (!p.m_6084_() || p.m_213877_() || p.m_5833_()
                    || p.m_9236_().m_46472_() != s.dimension()
                    || ConfrontoHeroicoAbility.isParticipant(p.m_20148_())
                    || s.age() >= DURATION || p.f_19862_) {
                it.remove();
                PlayerAnims.stop(p, PlayerAnims.id("slide_tackle"));
                continue;
            }
            // desacelera linearmente ao longo do carrinho
            double t = 1.0 - 0.65 * s.age() / (double) DURATION;
            double velocity = CardEffects.slideSpeed(p, 0.68) * t;
            // Vertical speed is capped at 0, so the slide never lifts the player but still lets
            // them fall.
            p.m_20334_(s.direction().f_82479_ * velocity, Math.min(0, p.m_20184_().f_82480_),
                    s.direction().f_82481_ * velocity);
            p.f_19864_ = true;
            // The tackle contact is first tried at age 2; once hit is true from either check,
            // later attempts are skipped by the short-circuit.
            boolean hit = s.hit() || (s.age() >= 2 && BallPossessionManager.tryTackleContact(p, s.direction()));
            if (!hit && CardData.has(p, Card.AIR_TACKLE))
                hit = blockShot(p, s.direction());
            entry.setValue(new Slide(p, s.direction(), s.dimension(), s.age() + 1, hit));
        }
    }

    /**
     * Removes both the slide and the cooldown; the animation is stopped only when a slide was
     * active.
     */
    private static void clear(UUID id) {
        Slide s = ACTIVE.remove(id);
        if (s != null)
            PlayerAnims.stop(s.player(), PlayerAnims.id("slide_tackle"));
        COOLDOWNS.remove(id);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        clear(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        clear(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent e) {
        clear(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) {
        ACTIVE.clear();
        COOLDOWNS.clear();
    }

    private static boolean blockShot(ServerPlayer p, Vec3 direction) {
        // Searches within 1.6 blocks plus the PlayerRanges bonus for loose, fast balls (horizontal
        // speed over 0.45) last kicked by an online opponent; the first one that qualifies ends
        // the search.
        for (SoccerBallEntity ball : p.m_9236_().m_6443_(SoccerBallEntity.class,
                p.m_20191_().m_82400_(1.6 + PlayerRanges.bonus(p)),
                b -> !b.isControlled() && !b.isGoalkeeperHeld()
                        && b.m_20184_().m_165924_() > 0.45)) {
            UUID kickerId = ball.getLastKickedByUUID();
            ServerPlayer kicker = kickerId != null && p.m_20194_() != null
                    ? p.m_20194_().m_6846_().m_11259_(kickerId) : null;
            if (kicker == null || kicker == p || TeamManager.isSameTeam(p, kicker))
                continue;
            // When slipperyDeflect returns true, it still counts as a block and the rebound below
            // is skipped.
            if (CardEffects.slipperyDeflect(ball))
                return true;
            Vec3 v = ball.m_20184_();
            // The rebound keeps 25% of the reversed horizontal speed, adds 15% of the slide
            // direction and sets 0.28 upward, e.g. incoming x 1.0 with direction x 0 leaves x
            // -0.25.
            ball.m_20334_(-v.f_82479_ * 0.25 + direction.f_82479_ * 0.15, 0.28,
                    -v.f_82481_ * 0.25 + direction.f_82481_ * 0.15);
            // The motion flag pushes the new velocity to clients, and the ball then gets a 6-tick
            // kick grace.
            ball.f_19812_ = true;
            ball.grantKickGrace(6);
            p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12346_,
                    SoundSource.PLAYERS, 0.9f, 1.1f);
            return true;
        }
        return false;
    }
}
