package com.zenrolio.bluelocksoccer.gameplay;

import com.zenrolio.bluelocksoccer.ability.AbilityActionGuard;
import com.zenrolio.bluelocksoccer.ability.AbilityTimeline;
import com.zenrolio.bluelocksoccer.ability.ChemicalReactionSystem;
import com.zenrolio.bluelocksoccer.ability.FlowSystem;
import com.zenrolio.bluelocksoccer.ability.MonsterCounterAbility;
import com.zenrolio.bluelocksoccer.ability.NelRinAbilities;
import com.zenrolio.bluelocksoccer.ability.RinAwakening;
import com.zenrolio.bluelocksoccer.ability.SpatialControlAbility;
import com.zenrolio.bluelocksoccer.ability.TeamManager;
import com.zenrolio.bluelocksoccer.ability.TrainingStats;
import com.zenrolio.bluelocksoccer.cards.Card;
import com.zenrolio.bluelocksoccer.cards.CardData;
import com.zenrolio.bluelocksoccer.cards.CardEffects;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.vfx.EgoStyle;
import com.zenrolio.bluelocksoccer.vfx.Fx;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Posse de bola: domínio (X), chute, desarme, cabeceio e goleiro com a bola nas mãos.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class BallPossessionManager {

	private static final Map<UUID, SoccerBallEntity> CONTROLLED = new HashMap<>();
	/**
	 * Holds the players whose keeper_hold animation is running, so it is started once and stopped
	 * once.
	 */
	private static final Set<UUID> KEEPER_HOLDERS = new HashSet<>();

	private static final double PICKUP_RANGE = 1.35;
	private static final double TACKLE_RANGE = 2.5;
	private static final double HEADER_RANGE = 2.2;
	/** Ticks restantes de imunidade ao desarme por jogador. */
	private static final Map<UUID, Integer> TACKLE_IMMUNITY = new HashMap<>();

	/** Pegar bola no pé automaticamente: alcance horizontal. */
	private static final double AUTO_DOMINATE_RANGE = 1.0;
	/** Dominar bola no ar: alcance maior que o toque comum. */
	private static final double AERIAL_RANGE = 3.2;

	/** Chance de falta quando o deslize (Q) desarma quem está com a bola. */
	public static final float FOUL_CHANCE = 0.08F;
	public static final float RIN_FLOW_HOLD_CHANCE = 0.5F;
	/** Velocidade horizontal da bola cutucada no desarme. */
	private static final double TACKLE_POKE_SPEED = 1.15;

	/** Imunidade ao desarme (tacleada/interceptação) por N ticks. */
	public static void grantTackleImmunity(UUID id, int ticks) {
		ticks = com.zenrolio.bluelocksoccer.cards.CardEffects.scaleDribbleIframes(id, ticks);
		// Merging with max means a shorter grant never cuts a longer one already running. For
		// example, 60 ticks left plus a new grant of 8 still leaves 60.
		TACKLE_IMMUNITY.merge(id, ticks, Math::max);
	}

	/** true = jogador protegido contra desarme (imune OU o goleiro com a bola). */
	public static boolean isImmune(UUID id) { return isImmuneToTackle(id); }

	/** Imune por ticks ou goleiro protegendo a bola. */
	private static boolean isImmuneToTackle(UUID id) {
		// Without a server or an online player, only the tick countdown counts.
		if (TACKLE_IMMUNITY.getOrDefault(id, 0) > 0) return true;
		var srv = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
		ServerPlayer holder = srv == null ? null : srv.m_6846_().m_11259_(id);
		return holder != null && com.zenrolio.bluelocksoccer.gameplay.GoalkeeperActions.protectsBall(holder);
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent e) {
		// Only the END phase is handled, so this runs once per server tick.
		if (e.phase != TickEvent.Phase.END) return;
		// Stale entries are dropped before autoDominate runs, because autoDominate skips any
		// player still keyed in CONTROLLED. Without this, a player whose ball was taken could not
		// pick up a ball again on this tick.
		CONTROLLED.values().removeIf(b -> b.m_213877_() || !b.isControlled());
		// Domínio automático de bolas soltas perto do jogador.
		var auSrv = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
		if (auSrv != null) autoDominate(auSrv);
		// Countdown runs after autoDominate, so the 8-tick keeper grant made in acquire this tick
		// is already at 7 when the tick ends. Entries are removed once they reach 0.
		TACKLE_IMMUNITY.replaceAll((id, t) -> t - 1);
		TACKLE_IMMUNITY.entrySet().removeIf(en -> en.getValue() <= 0);

		var server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
		if (server == null) return;

		// Enquanto o goleiro está COM a bola nas mãos: keeper_hold e a bola fica na
		// frente do peito. Ao deixar de segurar: para a animação.
		java.util.Set<UUID> holding = new java.util.HashSet<>();
		CONTROLLED.forEach((id, ball) -> {
			ServerPlayer p = server.m_6846_().m_11259_(id);
			if (p == null || !com.zenrolio.bluelocksoccer.cards.ZoneRules.keeperHands(p)) return;
			holding.add(id);
			// Bola quase na mão: centralizada, colada no peito.
			ball.setCarryPose(p, p.m_20154_().m_82542_(0.62, 0, 0.62).m_82520_(0, 0.8, 0));
			// add is true only on the first holding tick, which keeps the animation from
			// restarting every tick.
			if (KEEPER_HOLDERS.add(id)) {
				com.zenrolio.bluelocksoccer.anim.PlayerAnims.play(p,
						com.zenrolio.bluelocksoccer.anim.PlayerAnims.id("keeper_hold"),
						1f, 3, 3, 0, false);
			}
		});
		// Anyone not holding this tick is removed. An online player also gets the animation
		// stopped.
		KEEPER_HOLDERS.removeIf(id -> {
			if (holding.contains(id)) return false;
			ServerPlayer p = server.m_6846_().m_11259_(id);
			// Soltou a bola ou saiu da área -> para o hold.
			if (p != null) com.zenrolio.bluelocksoccer.anim.PlayerAnims.stop(p,
					com.zenrolio.bluelocksoccer.anim.PlayerAnims.id("keeper_hold"));
			return true;
		});
	}

	public static void handleInput(ServerPlayer player, boolean dominatePressed, boolean kickPressed, boolean dribblePressed, boolean tacklePressed) {
		if (!AbilityActionGuard.canUseBasicAction(player)) return;
		SoccerBallEntity current = CONTROLLED.get(player.m_20148_());
		if (current != null && current.m_213877_()) {
			CONTROLLED.remove(player.m_20148_());
			current = null;
		}
		// X: bola JÁ dominada -> solta; sem bola -> domina uma bola no ar ou, com
		// DEVOUR, toma a de um companheiro próximo.
		if (dominatePressed) {
			if (current != null) {
				release(player, current);
				// Soltou ativamente -> sem auto-domínio nos primeiros ticks.
				current.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
				current.blockAutoDominate(14);
				current = null;
			} else {
				// The aerial catch is tried first, and DEVOUR only when no aerial ball is found.
				// Kick and tackle still run afterwards in the same call.
				current = tryAerialControl(player);
				if (current == null) current = tryDevourTeammate(player);
			}
		}
		// C: chute
		if (kickPressed) BasicBallActions.kick(player, 1.0F);
		// Q: desarme deslizante.
		if (tacklePressed) SlidingTackle.start(player);
	}

	/**
	 * The box is inflated by range but there is no distance cap, so balls in the box corners can
	 * lie farther than range.
	 */
	public static SoccerBallEntity findNearestBallAnywhere(ServerPlayer player, double range) {
		AABB box = player.m_20191_().m_82400_(range);
		SoccerBallEntity nearest = null;
		double best = Double.MAX_VALUE;
		for (Entity entity : player.m_9236_().m_45933_(player, box)) {
			if (entity instanceof SoccerBallEntity ball && !ball.m_213877_() && ball.canBePlayedBy(player)) {
				double d = player.m_20280_(ball);
				if (d < best) {
					best = d;
					nearest = ball;
				}
			}
		}
		return nearest;
	}

	/** Jogador que controla esta bola agora (null se ninguém). Só leitura. */
	public static java.util.UUID getControllerId(SoccerBallEntity ball) {
		for (Map.Entry<java.util.UUID, SoccerBallEntity> en : CONTROLLED.entrySet())
			if (en.getValue() == ball) return en.getKey();
		return null;
	}

	/** Como findNearestBallAnywhere, MAS ignora bolas dominadas por um aliado. */
	public static SoccerBallEntity findNearestBallAnywhereExcludingAllies(ServerPlayer player, double range) {
		AABB box = player.m_20191_().m_82400_(range);
		SoccerBallEntity nearest = null;
		double best = Double.MAX_VALUE;
		for (Entity entity : player.m_9236_().m_45933_(player, box)) {
			if (entity instanceof SoccerBallEntity ball && !ball.m_213877_() && ball.canBePlayedBy(player)) {
				java.util.UUID owner = getControllerId(ball);
				// Balls held by the caller, or by an owner who is offline, are still candidates.
				if (owner != null && !owner.equals(player.m_20148_())) {
					ServerPlayer op = player.m_20194_() != null
							? player.m_20194_().m_6846_().m_11259_(owner) : null;
					if (op != null
							&& com.zenrolio.bluelocksoccer.ability.TeamManager.isSameTeam(player, op)) continue;
				}
				double d = player.m_20280_(ball);
				if (d < best) {
					best = d;
					nearest = ball;
				}
			}
		}
		return nearest;
	}

	/** Domínio forçado: larga a bola que tinha e toma esta. Retorna quem controlava
	 *  antes, ou null. Não aplica créditos de passe. */
	public static java.util.UUID forceClaim(net.minecraft.server.level.ServerPlayer player,
			com.zenrolio.bluelocksoccer.entity.SoccerBallEntity ball) {
		// Null is returned both when the claim is refused and when nobody held the ball, so
		// callers cannot tell these apart. Pickup credit is not consumed here.
		if (player == null || !player.m_6084_() || player.m_5833_()
				|| ball == null || ball.m_213877_() || player.m_9236_() != ball.m_9236_()
				|| !ball.canBePlayedBy(player)) return null;
		// A different ball the player already holds is released first, so each player keeps at
		// most one ball.
		SoccerBallEntity held = CONTROLLED.get(player.m_20148_());
		if (held != null && held != ball) release(player, held);
		java.util.UUID prior = null;
		for (java.util.Map.Entry<java.util.UUID, SoccerBallEntity> en : CONTROLLED.entrySet())
			if (en.getValue() == ball) { prior = en.getKey(); break; }
		// The previous holder's entry is removed so the ball never sits under two keys.
		// getControllerId and this scan only return the first match.
		if (prior != null) CONTROLLED.remove(prior);
		ball.setController(player);
		CONTROLLED.put(player.m_20148_(), ball);
		return prior;
	}

	public static void tryHeader(ServerPlayer player) {
		if (!AbilityActionGuard.canUseBasicAction(player)) return;
		// The search box uses the full reach bonus, but canHead only allows 0.6 of it, so this box
		// is only a coarse prefilter.
		AABB box = player.m_20191_().m_82400_(HEADER_RANGE + CardEffects.reachBonus(player));
		SoccerBallEntity ball = player.m_9236_()
				.m_6443_(SoccerBallEntity.class, box, b -> canHead(player, b))
				.stream()
				.min(Comparator.comparingDouble(b -> b.m_20182_().m_82557_(player.m_146892_())))
				.orElse(null);
		if (ball != null) {
			// canHead is passed in again alongside the action instead of relying on the earlier
			// result.
			AbilityTimeline.at(player, "header", 2,
					() -> canHead(player, ball),
					() -> ball.header(player));
		}
	}

	private static boolean canHead(ServerPlayer p, SoccerBallEntity b) {
		// The target is 0.2 above the ball's position, measured from the eyes. With reach 0 the
		// ball must be within 2.2, less than 1.2 apart vertically, and have a dot product above
		// -0.35, which accepts balls slightly behind the facing direction.
		net.minecraft.world.phys.Vec3 d = b.m_20182_().m_82520_(0, 0.2, 0).m_82546_(p.m_146892_());
		return !b.m_20096_() && !b.isControlled() && !b.isGoalkeeperHeld()
				&& AbilityActionGuard.canReach(p, b, 3.0)
				&& d.m_82556_() <= Math.pow(HEADER_RANGE + CardEffects.reachBonus(p) * 0.6, 2)
				&& Math.abs(d.f_82480_) < 1.2
				&& p.m_20154_().m_82526_(d.m_82541_()) > -0.35;
	}

	/** Carta DEVOUR: toma a bola de um companheiro próximo. Retorna a bola ou null. */
	private static SoccerBallEntity tryDevourTeammate(ServerPlayer player) {
		if (!CardData.has(player, Card.DEVOUR)) return null;
		// Iterates a copy because forceClaim changes CONTROLLED. 5.76 is 2.4 squared and is
		// compared against a squared distance. The first eligible teammate in map order wins.
		for (Map.Entry<UUID, SoccerBallEntity> e : java.util.List.copyOf(CONTROLLED.entrySet())) {
			ServerPlayer holder = player.m_20194_() == null ? null : player.m_20194_().m_6846_().m_11259_(e.getKey());
			SoccerBallEntity ball = e.getValue();
			if (holder == null || holder == player || !TeamManager.isSameTeam(player, holder)) continue;
			if (ball.m_213877_() || player.m_20280_(ball) > 5.76) continue;
			if (forceClaim(player, ball) == null) continue;
			CardEffects.onSteal(player, holder, true);
			return ball;
		}
		return null;
	}

	/** Jogador com a bola solta no pé (goleiro: até o peito) já DOMINA sozinho. */
	private static void autoDominate(net.minecraft.server.MinecraftServer server) {
		for (ServerPlayer player : server.m_6846_().m_11314_()) {
			if (CONTROLLED.containsKey(player.m_20148_())) continue;
			if (player.m_5833_() || !AbilityActionGuard.canUseBasicAction(player)) continue;
			if (SlidingTackle.isActive(player)) continue;
			if (BasicBallActions.isCharging(player)) continue;
			// Goleiro pega a bola nas MÃOS (até à altura do peito).
			boolean hands = com.zenrolio.bluelocksoccer.cards.ZoneRules.keeperHands(player);
			// With no bonuses the range is 1.0, and the search box is inflated by range plus 1.
			// Hands raise the height limit from 0.9 to 2.2. Below -0.6 is always rejected.
			double range = AUTO_DOMINATE_RANGE + CardEffects.reachBonus(player) * 0.5
					+ com.zenrolio.bluelocksoccer.gameplay.PlayerRanges.bonus(player);
			double maxUp = hands ? 2.2 : 0.9;
			SoccerBallEntity best = null;
			double bd = range * range;
			for (SoccerBallEntity ball : player.m_9236_().m_6443_(SoccerBallEntity.class,
					player.m_20191_().m_82400_(range + 1.0),
					b -> !b.isControlled() && !b.isGoalkeeperHeld() && b.canAutoDominate()
							&& b.canBePlayedBy(player)
							// Bola recém-chutada não é puxada de volta; o goleiro
							// pega nas mãos normalmente.
							&& (!b.wasJustKicked() || hands))) {
				double up = ball.m_20186_() - player.m_20186_();
				if (up < -0.6 || up > maxUp) continue; // debaixo do pé / muito alta: não pega
				double d = ball.m_20182_().m_82546_(player.m_20182_()).m_165925_();
				// bd shrinks to the best distance found so far, so the closest visible ball wins.
				if (d > bd) continue;
				if (!player.m_142582_(ball)) continue; // precisa enxergar a bola
				best = ball;
				bd = d;
			}
			if (best != null) acquire(player, best);
		}
	}

	/** X sem bola: domina uma bola no AR dentro de AERIAL_RANGE (3.2). */
	private static SoccerBallEntity tryAerialControl(ServerPlayer player) {
		double range = AERIAL_RANGE + CardEffects.reachBonus(player);
		boolean hands = com.zenrolio.bluelocksoccer.cards.ZoneRules.keeperHands(player);
		SoccerBallEntity best = null;
		double bd = range * range;
		for (SoccerBallEntity ball : player.m_9236_().m_6443_(SoccerBallEntity.class,
				player.m_20191_().m_82400_(range),
				b -> !b.isControlled() && !b.isGoalkeeperHeld() && !b.m_20096_() && b.canBePlayedBy(player))) {
			// goleiro alcança mais alto (até 3.6); jogador comum até 3.2
			double up = ball.m_20186_() - player.m_20186_();
			// Only balls at least 0.3 above the player count. Distance is measured from a point
			// 1.0 above the player's position.
			if (up < 0.3 || up > (hands ? 3.6 : AERIAL_RANGE)) continue;
			double d = ball.m_20182_().m_82557_(player.m_20182_().m_82520_(0, 1.0, 0));
			if (d > bd) continue;
			if (!player.m_142582_(ball)) continue;
			best = ball;
			bd = d;
		}
		// The message is sent even when a DEVOUR steal then succeeds in handleInput.
		if (best == null) {
			player.m_5661_(Component.m_237113_(com.zenrolio.bluelocksoccer.util.Lang.tr("§7Nenhuma bola no ar perto pra dominar.")), true);
			return null;
		}
		acquire(player, best);
		best.m_6027_(player.m_20185_(), player.m_20186_() + 0.1, player.m_20189_()); // traz pro pé
		com.zenrolio.bluelocksoccer.anim.PlayerAnims.playFullBody(player,
				com.zenrolio.bluelocksoccer.anim.PlayerAnims.id("elegant_control"), 10);
		player.m_9236_().m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_12642_,
				net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.1f);
		return best;
	}

	private static SoccerBallEntity tryAcquireNearbyBall(ServerPlayer player) {
		SoccerBallEntity ball = findNearbyLooseBall(player);
		if (ball != null) acquire(player, ball);
		return ball;
	}

	private static void acquire(ServerPlayer player, SoccerBallEntity ball) {
		// Pickup credit is read before control changes, and Flow is credited only once the map
		// entry exists.
		UUID lastKicker = ball.consumePickupCredit();
		ball.setController(player);
		CONTROLLED.put(player.m_20148_(), ball);
		creditPickupToFlow(player, lastKicker);
		if (com.zenrolio.bluelocksoccer.cards.ZoneRules.keeperHands(player)) {
			grantTackleImmunity(player.m_20148_(), 8);
			com.zenrolio.bluelocksoccer.anim.PlayerAnims.playFullBody(player,
					com.zenrolio.bluelocksoccer.anim.PlayerAnims.id("keeper_catch"), 20);
		}
	}

	/** Quem REALMENTE recebeu a bola é quem ganha o crédito: companheiro de equipe -> Flow
	 *  pro remetente (passe); adversário/sem time -> Flow pro recuperador. */
	private static void creditPickupToFlow(ServerPlayer receiver, UUID lastKickerId) {
		// No credit is given for picking up your own kick or when the last kicker is offline.
		if (lastKickerId == null || lastKickerId.equals(receiver.m_20148_())) return;
		ServerPlayer kicker = receiver.m_20194_() == null ? null
				: receiver.m_20194_().m_6846_().m_11259_(lastKickerId);
		if (kicker == null) return;
		boolean receiverHasTeam = TeamManager.getEquippedJersey(receiver) != null;
		boolean kickerHasTeam = TeamManager.getEquippedJersey(kicker) != null;
		// The same-team check comes first. A cross-team recovery gives 8 only when both players
		// wear a jersey; every other non-team case gives 3.
		if (TeamManager.isSameTeam(receiver, kicker)) {
			FlowSystem.addFlow(kicker, FlowSystem.PASS_COMPLETE_GAIN); // passe concluído -> flow pra quem mandou
			CardEffects.onPassCompleted(kicker, receiver);
		} else if (receiverHasTeam && kickerHasTeam) {
			FlowSystem.addFlow(receiver, FlowSystem.INTERCEPTION_GAIN); // roubo/recuperação entre equipes -> flow pra quem pegou
			CardEffects.onBallRecovered(receiver);
		} else {
			FlowSystem.addFlow(receiver, FlowSystem.BALL_RECOVERY_GAIN); // sem equipe em algum lado -> combate comum
		}
	}

	/** Rin no Flow: chance de segurar a bola contra o desarme. */
	private static boolean rinFlowHolds(ServerPlayer victim, ServerPlayer tackler) {
		if (FlowSystem.activeStyle(victim.m_20148_()) != EgoStyle.RIN) return false;
		// The hold succeeds when the roll is below 0.5. After that, 10 ticks of immunity stop
		// follow-up contacts.
		if (victim.m_217043_().m_188501_() >= RIN_FLOW_HOLD_CHANCE) return false;
		grantTackleImmunity(victim.m_20148_(), 10); // passa intacto, bola também
		victim.m_9236_().m_5594_(null, victim.m_20183_(), net.minecraft.sounds.SoundEvents.f_12346_,
				net.minecraft.sounds.SoundSource.PLAYERS, 1f, 0.7f);
		Fx.shockwave(victim.m_284548_(), victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), 0x3DE0BF, 0.4f, 0.8f, 8);
		victim.m_5661_(Component.m_237113_(com.zenrolio.bluelocksoccer.util.Lang.tr("§3Fluxo: você segurou a bola!")), true);
		tackler.m_5661_(Component.m_237113_(com.zenrolio.bluelocksoccer.util.Lang.tr("§7Ele segurou a bola.")), true);
		return true;
	}

	/**
	 * Falta no deslize: a bola fica com quem SOFREU a falta, que cai derrubado e fica
	 * protegido; quem fez a falta fica lento. Título de "FALTA!" para quem está perto.
	 */
	private static void foul(ServerPlayer tackler, ServerPlayer victim, SoccerBallEntity ball) {
		// A bola vai pra quem SOFREU a falta.
		forceClaim(victim, ball);
		// Immunity lasts 60 ticks, longer than the 50-tick knockdown and effects. The tackler's
		// slowdown lasts 40 ticks.
		ball.protectPossession(victim, 60); // ninguém arranca a bola dele por 3s
		// Nocaute: imune a desarme + derrubado + lento + sem pular.
		grantTackleImmunity(victim.m_20148_(), 60);
		com.zenrolio.bluelocksoccer.cards.AnkleBreak.markDown(victim, 50);
		com.zenrolio.bluelocksoccer.anim.PlayerAnims.play(victim,
				com.zenrolio.bluelocksoccer.anim.PlayerAnims.id("foul_fall"), 1f, 1, 4, 20, false);
		victim.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
				net.minecraft.world.effect.MobEffects.f_19597_, 50, 9, false, false));
		victim.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
				net.minecraft.world.effect.MobEffects.f_19603_, 50, 200, false, false));
		tackler.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
				net.minecraft.world.effect.MobEffects.f_19597_, 40, 2, false, false));
		net.minecraft.server.level.ServerLevel sl = victim.m_284548_();
		sl.m_5594_(null, victim.m_20183_(), net.minecraft.sounds.SoundEvents.f_12323_,
				net.minecraft.sounds.SoundSource.PLAYERS, 1f, 0.9f);
		sl.m_5594_(null, victim.m_20183_(), net.minecraft.sounds.SoundEvents.f_12216_.m_203334_(),
				net.minecraft.sounds.SoundSource.PLAYERS, 1.6f, 1.8f);
		net.minecraft.network.chat.MutableComponent title = Component.m_237113_(
				com.zenrolio.bluelocksoccer.util.Lang.tr("§e§lFALTA!"));
		net.minecraft.network.chat.MutableComponent sub = Component.m_237113_("§f"
				+ tackler.m_36316_().getName() + com.zenrolio.bluelocksoccer.util.Lang.tr(" derrubou ")
				+ victim.m_36316_().getName());
		for (ServerPlayer near : sl.m_6907_()) {
			// The 48-block radius is compared squared. Timing and subtitle are sent before the
			// title packet, because in vanilla the title packet starts the display.
			if (near.m_20280_(victim) > 48 * 48) continue;
			near.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket(3, 25, 8));
			near.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(sub));
			near.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(title));
		}
	}

	public static boolean tryTackleContact(ServerPlayer tackler, Vec3 direction) {
		// Iterates a copy because the steal and foul paths remove or replace entries in
		// CONTROLLED. The first holder that passes all checks ends the method.
		for (Map.Entry<UUID, SoccerBallEntity> entry : java.util.List.copyOf(CONTROLLED.entrySet())) {
			UUID holderId = entry.getKey();
			if (holderId.equals(tackler.m_20148_())) continue;
			SoccerBallEntity ball = entry.getValue();
			double baseRange = TACKLE_RANGE + TrainingStats.getTackleRangeBonus(tackler)
					+ com.zenrolio.bluelocksoccer.gameplay.PlayerRanges.bonus(tackler)
					+ CardEffects.reachBonus(tackler) * 0.7
					+ SpatialControlAbility.getActiveTackleRangeBonus(tackler.m_20148_());
			// A tackle needs the ball visible, in the same level, at most 1.0 above the tackler,
			// within baseRange, and at a dot product of at least 0.25 with the direction.
			Vec3 ballFlat = ball.m_20182_().m_82546_(tackler.m_20182_()).m_82542_(1, 0, 1);
			if (ball.m_213877_() || ball.m_9236_() != tackler.m_9236_() || !tackler.m_142582_(ball)) continue;
			if (ball.m_20186_() > tackler.m_20186_() + 1.0) continue;
			if (ballFlat.m_82541_().m_82526_(direction) < 0.25) continue;
			if (tackler.m_20280_(ball) > baseRange * baseRange) continue;
			ServerPlayer holder = tackler.m_20194_() == null ? null : tackler.m_20194_().m_6846_().m_11259_(holderId);
			// Teammates are never tackled. A holder who is offline can still lose the ball.
			if (holder != null && TeamManager.isSameTeam(tackler, holder)) continue;
			// Counter abilities are tried before the immunity check, so they can still fire
			// against an immune holder. Returning true means the contact was used up.
			if (MonsterCounterAbility.onTackleAttempt(holder, tackler)) return true;
			if (RinAwakening.onTackleAttempt(holder, tackler)) return true;
			if (NelRinAbilities.onTackleAttempt(holder, tackler)) return true;
			// Protegido contra desarme (imune / goleiro com a bola): o deslize passa rente
			// mas NÃO rouba a bola.
			if (isImmuneToTackle(holderId) || !ball.canBePlayedBy(tackler)) continue;
			if (CardEffects.tryDodgeTackle(holder)) return true;
			if (holder != null && rinFlowHolds(holder, tackler)) return true;
			// Deslize (Q) no dono da bola: chance de falta.
			if (holder != null && SlidingTackle.isActive(tackler) && tackler.m_217043_().m_188501_() < FOUL_CHANCE) {
				foul(tackler, holder, ball);
				return true;
			}
			// Desarme: a bola fica solta e sai cutucada na direção do desarme.
			ball.setController(null);
			pokeForward(ball, direction);
			CardEffects.luckRedirect(ball, tackler);
			if (holder != null) {
				ChemicalReactionSystem.recordTackle(tackler.m_20148_(), holderId);
				FlowSystem.addFlow(tackler, FlowSystem.TACKLE_GAIN);
				CardEffects.onTackled(holder, tackler);
			}
			CardEffects.onSteal(tackler, holder, false);
			CardEffects.onSlideSteal(tackler);
			CONTROLLED.remove(holderId);
			return true;
		}
		// Ninguém com a bola ao alcance: cutuca uma bola solta à frente.
		double looseRange = 1.75 + com.zenrolio.bluelocksoccer.gameplay.PlayerRanges.bonus(tackler);
		for (Entity entity : tackler.m_9236_().m_45933_(tackler, tackler.m_20191_().m_82400_(looseRange))) {
			if (!(entity instanceof SoccerBallEntity ball)
					|| ball.isControlled()
					|| ball.isGoalkeeperHeld()
					|| !ball.canBePlayedBy(tackler)
					|| ball.m_20186_() > tackler.m_20186_() + 1.0
					|| tackler.m_20280_(ball) > looseRange * looseRange) continue;
			Vec3 ballFlat = ball.m_20182_().m_82546_(tackler.m_20182_()).m_82542_(1, 0, 1);
			// A ball almost directly under the tackler skips the direction test instead of
			// normalizing a near-zero vector.
			if (ballFlat.m_82556_() > 0.0001 && ballFlat.m_82541_().m_82526_(direction) < 0.25) continue;
			if (CardEffects.slipperyDeflect(ball)) return true;
			pokeForward(ball, direction);
			return true;
		}
		return false;
	}

	private static void pokeForward(SoccerBallEntity ball, Vec3 direction) {
		// Only the x and z of direction are used, with a fixed lift of 0.14. For example,
		// direction (1,0,0) gives velocity (1.15, 0.14, 0).
		ball.m_20334_(direction.f_82479_ * TACKLE_POKE_SPEED, 0.14, direction.f_82481_ * TACKLE_POKE_SPEED);
		ball.f_19812_ = true;
		ball.grantKickGrace(8);
	}

	/** Bola solta mais próxima à frente do jogador (auto-mira horizontal). */
	public static SoccerBallEntity findKickableLooseBall(ServerPlayer player, double maxRange) {
		// Returns null when the look vector has no horizontal part.
		Vec3 look = new Vec3(player.m_20154_().f_82479_, 0, player.m_20154_().f_82481_);
		if (look.m_82556_() < 0.0001) return null;
		look = look.m_82541_();
		SoccerBallEntity best = null;
		double bestDist = maxRange * maxRange;
		for (Entity entity : player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(maxRange))) {
			if (!(entity instanceof SoccerBallEntity ball) || ball.isControlled() || ball.isGoalkeeperHeld()) continue;
			// Only the player's own just-kicked ball is excluded; balls just kicked by others stay
			// eligible.
			if (ball.wasJustKicked() && player.m_20148_().equals(ball.getLastKickedByUUID())) continue;
			Vec3 toBall = ball.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
			// Balls behind the player are skipped unless they are within 0.2 horizontally (0.04
			// squared).
			if (toBall.m_82556_() > 0.04 && toBall.m_82541_().m_82526_(look) < 0) continue; // atrás do jogador
			double distSq = player.m_20280_(ball);
			if (distSq > bestDist) continue;
			if (!player.m_142582_(ball)) continue;
			best = ball;
			bestDist = distSq;
		}
		return best;
	}

	// ---- Limpeza de estado ----

	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			SoccerBallEntity ball = CONTROLLED.get(player.m_20148_());
			if (ball != null) release(player, ball);
		}
		TACKLE_IMMUNITY.remove(event.getEntity().m_20148_());
		KEEPER_HOLDERS.remove(event.getEntity().m_20148_());
		BasicBallActions.clearCharging(event.getEntity().m_20148_());
	}

	@SubscribeEvent
	public static void onDeath(net.minecraftforge.event.entity.living.LivingDeathEvent e) {
		if (e.getEntity() instanceof ServerPlayer player) {
			releaseBall(player);
			TACKLE_IMMUNITY.remove(player.m_20148_());
		}
	}

	@SubscribeEvent
	public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent e) {
		if (e.getEntity() instanceof ServerPlayer player) {
			releaseBall(player);
			TACKLE_IMMUNITY.remove(player.m_20148_());
		}
	}

	@SubscribeEvent
	public static void onStopped(ServerStoppedEvent e) {
		// The static maps outlive a server, so all state is cleared when it stops.
		CONTROLLED.clear();
		TACKLE_IMMUNITY.clear();
		KEEPER_HOLDERS.clear();
	}

	// ---- API pública ----

	public static SoccerBallEntity getControlledBall(UUID playerId) {
		// A stale ball returns null but keeps its entry until the next server tick clears it.
		SoccerBallEntity ball = CONTROLLED.get(playerId);
		if (ball == null) return null;
		if (ball.m_213877_()) return null;
		return ball;
	}

	/** Bola controlada, ou tenta pegar a bola solta mais próxima dentro do alcance. */
	public static SoccerBallEntity getOrAcquireBall(ServerPlayer player) {
		SoccerBallEntity ball = getControlledBall(player.m_20148_());
		if (ball != null) return ball;
		// Unlike getControlledBall, this may take control of a ball as a side effect.
		return tryAcquireNearbyBall(player);
	}

	public static boolean isDominating(ServerPlayer player) {
		return CONTROLLED.containsKey(player.m_20148_());
	}

	public static void releaseBall(ServerPlayer player) {
		SoccerBallEntity ball = CONTROLLED.get(player.m_20148_());
		if (ball != null) release(player, ball);
	}

	/** Remove o rastreio do jogador se a bola rastreada for esta, sem mexer na entidade. */
	public static void clearControlTracking(UUID playerId, SoccerBallEntity ball) {
		SoccerBallEntity held = CONTROLLED.get(playerId);
		// Comparison is by identity, so an entry for another ball is left in place.
		if (held == ball) CONTROLLED.remove(playerId);
	}

	private static void release(ServerPlayer player, SoccerBallEntity ball) {
		ball.setController(null);
		CONTROLLED.remove(player.m_20148_());
	}

	private static SoccerBallEntity findNearbyLooseBall(ServerPlayer player) {
		// Returns the first match in query order, not the nearest. Just-kicked balls are only
		// taken with keeper hands.
		double range = PICKUP_RANGE + CardEffects.reachBonus(player) + com.zenrolio.bluelocksoccer.gameplay.PlayerRanges.bonus(player);
		AABB box = player.m_20191_().m_82400_(range);
		for (Entity entity : player.m_9236_().m_45933_(player, box)) {
			if (entity instanceof SoccerBallEntity ball
					&& !ball.isControlled()
					&& !ball.isGoalkeeperHeld()
					&& (!ball.wasJustKicked() || com.zenrolio.bluelocksoccer.cards.ZoneRules.keeperHands(player))
					// Bola recém-chutada: só o goleiro com as mãos pega.
					&& player.m_20280_(ball) <= range * range
					&& player.m_142582_(ball)) {
				return ball;
			}
		}
		return null;
	}

}
