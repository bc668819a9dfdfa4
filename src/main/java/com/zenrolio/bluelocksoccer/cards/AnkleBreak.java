package com.zenrolio.bluelocksoccer.cards;

import com.zenrolio.bluelocksoccer.ability.TeamManager;
import com.zenrolio.bluelocksoccer.ability.TrainingStats;
import com.zenrolio.bluelocksoccer.anim.PlayerAnims;
import com.zenrolio.bluelocksoccer.gameplay.PlayerRanges;
import com.zenrolio.bluelocksoccer.gameplay.SlidingTackle;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

/**
 * Quebra de tornozelo. Ao driblar, há uma chance baseada no status DRIBBLE de quebrar o
 * tornozelo do marcador mais próximo. Ankle Breaker (atacante) aumenta a chance; Strong Ankles
 * (vítima) reduz a chance e a duração. O alvo fica "down" por alguns ticks (lentidão + a
 * animação comum {@code ankle_broken}).
 */
public final class AnkleBreak {
    private AnkleBreak() {
    }

    // UUID do jogador -> tick (do mundo) em que o "down" acaba
    private static final Map<UUID, Long> DOWN_UNTIL = new HashMap<>();

    /** Marca o jogador como caído por {@code ticks} ticks. */
    public static void markDown(ServerPlayer player, int ticks) {
        // The end is an absolute world tick; at tick 1000 a 35-tick break stores 1035.
        long until = player.m_9236_().m_46467_() + ticks;
        // Keeping the later end means a shorter break never cuts an existing down short. Repeated
        // marks can only extend it.
        DOWN_UNTIL.merge(player.m_20148_(), until, Math::max);
        // Entries are otherwise only removed when isDown is asked about that player. Past 256
        // entries, every expired one is pruned so the map stays bounded.
        if (DOWN_UNTIL.size() > 256) {
            DOWN_UNTIL.values().removeIf(t -> t < player.m_9236_().m_46467_());
        }
    }

    /** True enquanto o jogador está caído após uma quebra de tornozelo ou durante um Sliding
     *  Tackle. */
    public static boolean isDown(ServerPlayer player) {
        // A slide counts as down even without an entry in DOWN_UNTIL.
        if (SlidingTackle.isActive(player)) return true; // slide conta como caído
        Long until = DOWN_UNTIL.get(player.m_20148_());
        if (until == null) return false;
        // The comparison is strict, so at tick == until the player is already up.
        if (player.m_9236_().m_46467_() < until) return true;
        // Expired entries are dropped lazily here.
        DOWN_UNTIL.remove(player.m_20148_());
        return false;
    }

    /** Chance base de o drible quebrar o tornozelo do marcador — cresce com o status DRIBBLE
     *  do atacante. */
    public static float dribbleChance(ServerPlayer attacker) {
        // DRIBBLE 0 gives 0.10, 50 gives 0.15 and 100 gives 0.20. Nothing caps the stat here.
        return 0.10f + 0.10f * TrainingStats.getStat(attacker, TrainingStats.StatType.DRIBBLE) / 100f;
    }

    /** Tenta quebrar o tornozelo do marcador do drible. True se a quebra aplicou. */
    public static boolean dribbleAttempt(ServerPlayer attacker) {
        ServerPlayer marker = dribbleTarget(attacker);
        if (marker == null) return false;
        // The down lasts 35 ticks before Strong Ankles shortens it.
        return tryBreak(attacker, marker, dribbleChance(attacker), 35);
    }

    /**
     * Tenta quebrar o tornozelo de {@code victim} com chance {@code baseChance}. Pula
     * {@code null} / espectador / mesmo time / quem já está caído. Bônus do ATACANTE (Ankle
     * Breaker) e redução da VÍTIMA (Strong Ankles ×0,5) entram na chance.
     *
     * @return true se o tornozelo quebrou.
     */
    public static boolean tryBreak(ServerPlayer attacker, ServerPlayer victim, float baseChance, int ticks) {
        // These skips happen before the roll, so no random draw is used.
        if (victim == null || victim == attacker || victim.m_5833_()
                || isDown(victim)) return false;
        // A null attacker skips the team check and the Ankle Breaker bonus.
        if (attacker != null && TeamManager.isSameTeam(attacker, victim)) return false;

        float chance = baseChance;
        // Base 0.15 becomes 0.15 + 0.85 × 0.35 = 0.4475.
        if (attacker != null && CardData.has(attacker, Card.ANKLE_BREAKER)) {
            // +35% relativo: fecha 35% da distância até 100%.
            chance += (1f - chance) * 0.35f;
        }
        // This is applied after the attacker bonus, so 0.4475 halves to about 0.224.
        if (CardData.has(victim, Card.STRONG_ANKLES)) chance *= 0.5f;
        // The draw comes from the victim's random source. The break happens only when the draw
        // falls below chance.
        if (victim.m_217043_().m_188501_() >= chance) return false;
        return apply(attacker, victim, ticks);
    }

    /** Aplica a quebra do tornozelo (sem rolar chance). */
    public static boolean apply(@Nullable ServerPlayer attacker, ServerPlayer victim, int ticks) {
        // apply can be called without tryBreak, so the down check is repeated here to avoid
        // stacking breaks.
        if (isDown(victim)) return false;
        // NeoKit.igarashiFoul pode cancelar a quebra.
        if (com.zenrolio.bluelocksoccer.ability.NeoKit.igarashiFoul(attacker, victim)) return false;
        // "Unbreakable": nega a quebra e mostra faíscas como feedback.
        if (CardEffects.isUnbreakable(victim)) {
            // This is only feedback. Nothing is marked, so the victim can still be targeted later.
            com.zenrolio.bluelocksoccer.vfx.Fx.burst(victim.m_284548_(),
                    com.zenrolio.bluelocksoccer.vfx.FxShape.SPARK, victim.m_20185_(), victim.m_20186_() + 1.0,
                    victim.m_20189_(), 10, 0.18, 0xFFE27A, 0.9f, 0.22f, 10);
            return false;
        }
        // Strong Ankles reduz a duração (-40%).
        int dur = CardData.has(victim, Card.STRONG_ANKLES) ? Math.round(ticks * 0.6f) : ticks;
        // The down timer and Slowness use the same reduced duration, so they end together. For
        // example, 35 ticks become round(21.0) = 21.
        markDown(victim, dur);
        // Slowness III
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, dur, 2, false, false));
        // Animação comum.
        PlayerAnims.play(victim, PlayerAnims.id("ankle_broken"), 1.0f, 2, 4, 10, false);
        // Partículas de impacto.
        com.zenrolio.bluelocksoccer.vfx.Fx.burst(victim.m_284548_(),
                com.zenrolio.bluelocksoccer.vfx.FxShape.IMPACT_PUFF, victim.m_20185_(), victim.m_20186_() + 0.2,
                victim.m_20189_(), 8, 0.12, 0xE8E8E8, 0.8f, 0.35f, 12);
        // Som secreto se o "dono" (atacante, ou a vítima sem atacante) tiver o Secret Ankle ativo.
        net.minecraft.server.level.ServerPlayer owner = attacker != null ? attacker : victim;
        // With no attacker, the victim's own setting chooses the sound.
        net.minecraft.sounds.SoundEvent breakSound =
                com.zenrolio.bluelocksoccer.command.SecretAnkleCommand.isEnabled(owner)
                        ? com.zenrolio.bluelocksoccer.registry.ModSounds.ANKLE_BREAK_SECRET.get()
                        : com.zenrolio.bluelocksoccer.registry.ModSounds.ANKLE_BREAK.get();
        victim.m_9236_().m_5594_(null, victim.m_20183_(), breakSound,
                SoundSource.PLAYERS, 1.0f, 1.0f);
        // Som genérico extra.
        victim.m_9236_().m_5594_(null, victim.m_20183_(), SoundEvents.f_12318_,
                SoundSource.PLAYERS, 0.5f, 0.6f);
        victim.m_5661_(Component.m_237113_(Lang.tr("\u00a7cQuebraram seu tornozelo!")), true);
        // Only a break with an attacker sends the success message and triggers card effects.
        if (attacker != null) {
            attacker.m_5661_(Component.m_237113_(Lang.tr("\u00a7aTornozelo quebrado!")), true);
            // Efeitos de cartas do atacante.
            com.zenrolio.bluelocksoccer.cards.CardEffects.onAnkleBreak(attacker, victim);
        }
        // True is returned only after every effect has been applied.
        return true;
    }

    /** O oponente mais próximo na faixa do drible que não está atrás do jogador. */
    @Nullable
    public static ServerPlayer dribbleTarget(ServerPlayer player) {
        Vec3 look = flatLook(player);
        // Faixa do drible (2,2 blocos + bônus do PlayerRanges).
        double r = 2.2 + PlayerRanges.bonus(player);
        // The box is inflated by r, then the squared-distance check trims it to a sphere. With
        // bonus 0, r = 2.2 (4.84 squared). A dot product above -0.3 admits targets up to about
        // 107° either side of the look, so only players clearly behind are excluded.
        return player.m_284548_()
                .m_6443_(ServerPlayer.class, player.m_20191_().m_82400_(r),
                        p -> p != player && !p.m_5833_()
                                && !TeamManager.isSameTeam(player, p)
                                && p.m_20280_(player) <= r * r
                                && p.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1)
                                        .m_82541_().m_82526_(look) > -0.3)
                .stream()
                .min(Comparator.comparingDouble(p -> p.m_20280_(player)))
                .orElse(null);
    }

    /** O oponente mais próximo na frente do jogador dentro de {@code range}. */
    @Nullable
    public static ServerPlayer nearestInFront(ServerPlayer player, double range) {
        Vec3 look = flatLook(player);
        // The 0.45 limit keeps about 63° either side of the look, which is narrower than
        // dribbleTarget.
        return player.m_284548_()
                .m_6443_(ServerPlayer.class, player.m_20191_().m_82400_(range),
                        p -> p != player && !p.m_5833_()
                                && !TeamManager.isSameTeam(player, p)
                                && p.m_20280_(player) <= range * range
                                && p.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1)
                                        .m_82541_().m_82526_(look) > 0.45)
                .stream()
                .min(Comparator.comparingDouble(p -> p.m_20280_(player)))
                .orElse(null);
    }

    /** Direção de olhar horizontal do jogador (forward .x/.z, y=0). */
    public static Vec3 flatLook(ServerPlayer player) {
        // Yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0). The result is always unit length.
        double ry = Math.toRadians(player.m_146908_());
        return new Vec3(-Math.sin(ry), 0.0, Math.cos(ry));
    }

    /** Esquerda horizontal do jogador (perpendicular a look). */
    public static Vec3 flatLeft(ServerPlayer player) {
        double ry = Math.toRadians(player.m_146908_());
        // The dot product with flatLook is always 0. Yaw 0 gives (1, 0, 0).
        return new Vec3(Math.cos(ry), 0.0, Math.sin(ry));
    }

}
