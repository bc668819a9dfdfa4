/*
 * Simulates a soccer ball as a mob that the server drives, with the state the client needs exposed
 * as synchronized entity data: control flag, controller and carry-owner ids, carry offset, reach,
 * glow, shot speed limit and shot visual. Player actions enter through kick, curveKick,
 * kickWithHoming, dribble and header. These run the possession-protection check, record kicker
 * credit through markKickedBy, launch the ball and arm timers for homing, bend, wave, topspin,
 * curve and drag. Each tick updates sync data and those velocity effects, then calls the inherited
 * tick, and finally applies speed caps, countdowns, goalkeeper holding and controller following.
 * Goalkeepers capture, release or parry through dedicated methods, and goal crossings are found by
 * sweeping each move.
 */
package com.zenrolio.bluelocksoccer.entity;

import com.zenrolio.bluelocksoccer.GameplayConfig;
import com.zenrolio.bluelocksoccer.ability.AbilityLoadout;
import com.zenrolio.bluelocksoccer.ability.AbilityPermissions;
import com.zenrolio.bluelocksoccer.ability.BlindnessDriblerTrait;
import com.zenrolio.bluelocksoccer.ability.ChemicalReactionSystem;
import com.zenrolio.bluelocksoccer.ability.ControlTrait;
import com.zenrolio.bluelocksoccer.ability.HeightSystem;
import com.zenrolio.bluelocksoccer.ability.NelRinAbilities;
import com.zenrolio.bluelocksoccer.ability.NeoKit;
import com.zenrolio.bluelocksoccer.ability.TrainingStats;
import com.zenrolio.bluelocksoccer.block.GoalBlock;
import com.zenrolio.bluelocksoccer.block.GoalScoring;
import com.zenrolio.bluelocksoccer.cinematic.KickImpact;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.gameplay.PlayerRanges;
import com.zenrolio.bluelocksoccer.network.CameraShakePacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModEntities;
import com.zenrolio.bluelocksoccer.registry.ModParticles;
import com.zenrolio.bluelocksoccer.registry.ModSounds;
import com.zenrolio.bluelocksoccer.vfx.EgoStyle;
import com.zenrolio.bluelocksoccer.vfx.Fx;
import com.zenrolio.bluelocksoccer.vfx.ShotFx;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.PlayMessages;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The ball is held either by a player (controllerUUID, followed in the tick) or by a goalkeeper
 * (goalkeeperHolder). Both paths set DATA_CONTROLLED to true, so isControlled alone does not tell
 * which kind of holder has it.
 */
public class SoccerBallEntity extends PathfinderMob implements GeoEntity {
    // Dados de VFX do chute: setShotVisual roda no servidor e replica via entity-data pro client.
    private static final EntityDataAccessor<Integer> DATA_SHOT_STYLE = SynchedEntityData.m_135353_(SoccerBallEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Bumped on every setShotVisual call, including NONE, so two consecutive shots with the same
     * style still produce different synced values.
     */
    private static final EntityDataAccessor<Integer> DATA_SHOT_SEQUENCE = SynchedEntityData.m_135353_(SoccerBallEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Server-side countdown for the current shot style: 80 on a styled shot, 0 for NONE. The tick
     * writes style 0 when it runs out or when one of the end conditions there is met.
     */
    private int shotVisualTicks;

    /**
     * Decodes the synced ordinal through EgoStyle.fromId. setShotVisual writes ordinal(), and the
     * tick writes 0 to end the visual.
     */
    public EgoStyle shotStyle() { return EgoStyle.fromId(this.f_19804_.m_135370_(DATA_SHOT_STYLE)); }
    public int shotSequence() { return this.f_19804_.m_135370_(DATA_SHOT_SEQUENCE); }

    // Arma o VFX do chute (so no servidor); NONE desliga. Cada chamada avanca a sequencia.
    public void setShotVisual(EgoStyle style) {
        if (this.m_9236_().f_46443_) return;
        this.f_19804_.m_135381_(DATA_SHOT_STYLE, style.ordinal());
        this.f_19804_.m_135381_(DATA_SHOT_SEQUENCE, this.shotSequence() + 1);
        this.shotVisualTicks = style == EgoStyle.NONE ? 0 : 80;
    }

    /**
     * Compared with the squared distance to the controller in the tick, so beyond 6 blocks the
     * ball drops out of control.
     */
    private static final double MAX_CONTROL_DISTANCE_SQR = 6.0 * 6.0;
    private static final int DRIBBLE_COOLDOWN_TICKS = 15;
    private static final EntityDataAccessor<Boolean> DATA_CONTROLLED = SynchedEntityData.m_135353_(SoccerBallEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IFRAME_GLOW = SynchedEntityData.m_135353_(SoccerBallEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Reach bonus of the current carrier from PlayerRanges.bonus, refreshed each server tick and 0
     * when no server player controls the ball.
     */
    private static final EntityDataAccessor<Float> DATA_OWNER_REACH = SynchedEntityData.m_135353_(SoccerBallEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Entity id of the controlling player, -1 when free. It is read through controllerEntityId,
     * which also returns -1 whenever DATA_CONTROLLED is false.
     */
    private static final EntityDataAccessor<Integer> DATA_CONTROLLER_ID = SynchedEntityData.m_135353_(SoccerBallEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Entity id whose pose the ball follows: the posed controller or the holding goalkeeper, -1
     * otherwise. The server clears it every tick when no unexpired pose exists, and the keeper
     * hold or controller step later in the same tick sets it again.
     */
    private static final EntityDataAccessor<Integer> DATA_CARRY_OWNER = SynchedEntityData.m_135353_(SoccerBallEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Written only when a pose is applied or a keeper holds the ball, so it can keep an older
     * value while DATA_CARRY_OWNER is -1.
     */
    private static final EntityDataAccessor<Vector3f> DATA_CARRY_OFFSET = SynchedEntityData.m_135353_(SoccerBallEntity.class, EntityDataSerializers.f_268676_);
    /**
     * Per-shot speed cap in blocks per tick. It starts at MAX_SPEED and is raised to the finisher
     * limit by applyShotLaunch; above MAX_SPEED the tick caps only horizontal speed.
     */
    private static final EntityDataAccessor<Float> DATA_SHOT_SPEED_LIMIT = SynchedEntityData.m_135353_(SoccerBallEntity.class, EntityDataSerializers.f_135029_);
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Server-side controlling player; null when free or held by a goalkeeper. It is reset on load,
     * so control is not restored from saved data.
     */
    private UUID controllerUUID;
    /**
     * Offset do carried-pose: posicao da bola relativa ao jogador, valida por ~2 ticks.
     * null = sem pose (fallback frente fixa).
     */
    private Vec3 carryPoseOffset;
    /**
     * Game time after which carryPoseOffset is ignored. It is set to the receive time plus 2, so a
     * pose received at time 100 is used through time 102.
     */
    private long carryPoseExpires;
    /**
     * Non-null while a goalkeeper holds the ball; this makes canBePlayedBy refuse every player and
     * makes m_7023_ skip movement.
     */
    private UUID goalkeeperHolder;

    /**
     * Pose da bola em relacao ao jogador que a carrega. Aceita so do controlador atual
     * e dentro de um raio razoavel.
     */
    public void setCarryPose(Player owner, Vec3 worldOffset) {
        if (this.m_9236_().f_46443_) return;
        // Only the current controller's pose is kept; an offset from another player, or one sent
        // while the ball is free, is dropped.
        if (!owner.m_20148_().equals(this.controllerUUID)) return;
        // rejeita offset delirante (anti-cheat trivial / dado corrompido)
        if (!Double.isFinite(worldOffset.m_82556_()) || worldOffset.m_82556_() > 1.5 * 1.5 || worldOffset.f_82480_ < 0.0 || worldOffset.f_82480_ > 1.2) return;
        // The length-squared limit of 2.25 still accepts (1.0, 0.5, 1.0) exactly, because the
        // check rejects only values above it; y must lie in 0..1.2.
        this.carryPoseOffset = worldOffset;
        this.carryPoseExpires = this.m_9236_().m_46467_() + 2L;
    }

    /** Bola segura acima da cabeca — mesma validacao/expiracao do carried, faixa maior. */
    public void setAirPose(Player owner, Vec3 worldOffset) {
        if (this.m_9236_().f_46443_) return;
        if (!owner.m_20148_().equals(this.controllerUUID)) return;
        // Same checks with a 3.2 radius (squared 10.24) and y up to 3.0. For example (0, 2.8, 1.0)
        // has length squared 8.84 and passes here, but setCarryPose would reject it.
        if (!Double.isFinite(worldOffset.m_82556_()) || worldOffset.m_82556_() > 3.2 * 3.2 || worldOffset.f_82480_ < 0.0 || worldOffset.f_82480_ > 3.0) return;
        this.carryPoseOffset = worldOffset;
        this.carryPoseExpires = this.m_9236_().m_46467_() + 2L;
    }

    /** Player dono do carried-pose (pra renderer seguir a pose do jogador) ou null. */
    @Nullable
    public LivingEntity carryPoseOwner() {
        // A goalkeeper hold also sets DATA_CONTROLLED and DATA_CARRY_OWNER, so a holding keeper is
        // returned here as well as a posed player.
        Entity e = this.m_9236_().m_6815_(this.f_19804_.m_135370_(DATA_CARRY_OWNER));
        // so' bola CONTROLADA segue a pose — evita bola colada no jogador apos sair do controle.
        return this.isControlled() && e instanceof LivingEntity le && le.m_6084_() ? le : null;
    }

    /**
     * Returns the last synced offset whatever DATA_CARRY_OWNER holds; the initial value is the
     * zero vector.
     */
    public Vec3 carryPoseOffset() {
        Vector3f v = this.f_19804_.m_135370_(DATA_CARRY_OFFSET);
        return new Vec3(v.x(), v.y(), v.z());
    }

    // Detector de movimento horizontal pra animacao de rolar.
    private double rollPrevX = Double.NaN, rollPrevZ = Double.NaN;
    /**
     * Squared horizontal distance moved since the previous tick. It is compared with 0.0001 for
     * turning the body yaw and with 0.0004 for the roll animation.
     */
    private double rollHorizSpeedSq;
    // Debounce do roll: evita pisca nos micro-stops (quica/rasteirinha). So para de vez
    // apos ~4 ticks continuamente quase-parada.
    private int rollStopGraceTicks = 0;
    private static final int ROLL_STOP_GRACE_TICKS = 4; // ~0.2s
    /**
     * Latest kicker and the game time of that touch, set by markKickedBy; both credit methods
     * return this UUID.
     */
    private UUID lastKickedByUUID;
    private long lastKickedByTick;
    /**
     * One-shot flags refilled by every markKickedBy call and cleared by the consume methods, so
     * each touch yields at most one pickup credit and one goal-attempt credit.
     */
    private boolean pickupCreditAvailable;
    private boolean goalCreditAvailable;
    /**
     * Protection counts only while protectedPossessor still equals controllerUUID and game time is
     * below possessionProtectionUntil; setController(null) clears both fields.
     */
    private UUID protectedPossessor;
    private long possessionProtectionUntil;
    /**
     * The kicker before lastKickedByUUID. It changes only when a different player touches the
     * ball, so touches by A, then B, then B again keep A as previous.
     */
    private UUID previousKickedByUUID;
    private long previousKickedByTick;

    /**
     * Ignored unless the player currently controls the ball. Negative ticks become 0, which leaves
     * protection expired at once.
     */
    public void protectPossession(Player player, int ticks) {
        if (!player.m_20148_().equals(this.controllerUUID)) return;
        this.protectedPossessor = player.m_20148_();
        this.possessionProtectionUntil = this.m_9236_().m_46467_() + Math.max(0, ticks);
    }

    /**
     * A goalkeeper hold blocks everyone. Otherwise, while the protected player is still the
     * controller and the deadline has not passed, only that player may play. Example: protected
     * until 200, another player gets false at 150 and true at 200.
     */
    public boolean canBePlayedBy(Player player) {
        if (this.isGoalkeeperHeld()) return false;
        if (this.protectedPossessor == null || !this.protectedPossessor.equals(this.controllerUUID)
                || this.m_9236_().m_46467_() >= this.possessionProtectionUntil) return true;
        return this.protectedPossessor.equals(player.m_20148_());
    }

    /**
     * Contador de unblockability em ticks. Quando > 0, a bola nao pode ser
     * capturada nem defendida por goleiros. Decrementa 1 por tick.
     * Nao replicado pro cliente.
     */
    private int unblockableTicks = 0;

    /**
     * Se a bola esta em modo “unblockable”. Goalkeepers checam isso antes de interceptar.
     */
    public boolean isUnblockable() {
        return this.unblockableTicks > 0;
    }

    /**
     * Seta o contador de unblockability em ticks. 0 = normal.
     */
    public void setUnblockableTicks(int ticks) {
        // Not clamped: a negative value acts like 0, since the tick only decrements positive
        // values.
        this.unblockableTicks = ticks;
    }
    /**
     * Ticks before dribble may run again; set by dribble and decremented once per tick.
     */
    private int dribbleCooldown = 0;
    /** Janela de graca apos o chute, em ticks. */
    private int justKickedTicks = 0;
    /**
     * A tunedScale below 0 means no tuning is pending. tuneNextShot fills these four fields, and
     * the next applyShotLaunch uses them only for a named shot and resets tunedScale in every
     * case.
     */
    private double tunedScale = -1.0;
    private double tunedLift = 1.0;
    private double tunedDrag = 0.98;
    private int tunedDragTicks;
    /**
     * Air-drag override: while airDragTicks counts down in m_7023_, airDrag replaces the usual
     * 0.98. It is cleared on each launch and when a player takes control.
     */
    private int airDragTicks;
    private double airDrag = 0.98;
    // Chute rasteiro: enquanto > 0, arrasto no chao mais leve (0.975) e a bola nao sobe.
    private int groundShotTicks;
    /**
     * Sideways push applied in the tick after a curve kick; its strength falls linearly as
     * curveTicks runs down.
     */
    private int curveTicks = 0;
    private Vec3 curveDirection = Vec3.f_82478_;
    private static final int CURVE_DURATION_TICKS = 30;
    /**
     * Homing pass state read by tickHoming: target UUID, ticks left (1..100), horizontal cruise
     * speed, and whether the pass stays on the ground.
     */
    private UUID homingTargetUUID = null;
    private int homingTicksRemaining = 0;
    private double homingSpeed;
    private boolean groundHoming;
    /**
     * Ticks of topspin after setTopspinShot; the tick adds downward velocity during the last 8 of
     * the 12.
     */
    private int topspinTicks;
    /**
     * Point the horizontal velocity turns toward while bendTicks > 0. bendTo sets both without
     * bounds.
     */
    private Vec3 bendTarget;
    private int bendTicks;
    /**
     * Countdown from WAVE_TICKS; the tick derives elapsed time as WAVE_TICKS - waveTicks.
     */
    private int waveTicks;
    public static final int WAVE_TICKS = 22;
    /**
     * Applied to horizontal velocity after a homing kick's base launch. With force 1.5 and pitch
     * 0, horizontal speed 1.5 becomes 2.4 before tickHoming takes over.
     */
    private static final double PASS_SPEED = 1.6;
    /**
     * Upper bound, in ticks, on how far ahead tickHoming leads a moving target.
     */
    private static final double HOMING_LEAD_TICKS = 6.0;
    /**
     * Default speed cap in blocks per tick. It is also the switch point between full 3D capping
     * and horizontal-only capping.
     */
    private static final double MAX_SPEED = 6.0;

    /**
     * Redirects a moving ball toward a target without a kick: no credit, speed-limit or visual
     * change. Cruise speed is the current horizontal speed clamped to [minSpeed, maxSpeed], and
     * ticks are clamped to 1..100. Curve, bend, wave and ground mode are cleared, so
     * setBackspinPass must follow this call to keep a ground pass.
     */
    public void steerTo(UUID target, int ticks, double minSpeed, double maxSpeed) {
        this.homingTargetUUID = target;
        this.homingTicksRemaining = Math.max(1, Math.min(100, ticks));
        this.homingSpeed = Mth.m_14008_(this.m_20184_().m_165924_(), minSpeed, maxSpeed);
        this.curveTicks = 0;
        this.bendTicks = 0;
        this.waveTicks = 0;
        this.groundHoming = false;
    }

    /**
     * Turns on ground mode and drops vertical velocity. markKickedBy and steerTo both reset
     * groundHoming, so this must run after the kick or steer that starts the pass.
     */
    public void setBackspinPass() {
        this.groundHoming = true;
        this.m_20256_(this.m_20184_().m_82542_(1.0, 0.0, 1.0));
    }

    public void setTopspinShot() {
        this.topspinTicks = 12;
    }

    // Varre o trajeto do tick em passos de 0.3 pra detectar a bola cruzando um bloco de gol.
    private void sweepGoals(Vec3 from, Vec3 to) {
        // Only a server level runs the sweep, since it calls GoalScoring.tryScore.
        if (this.m_9236_().f_46443_ || !(this.m_9236_() instanceof ServerLevel)) return;
        Vec3 delta = to.m_82546_(from);
        double len = delta.m_82553_();
        if (len < 0.6) return; // movimentos curtos dispensam a varredura
        BlockPos last = null;
        // Example: a 1.5-block move gives 5 samples at 0.3, 0.6, 0.9, 1.2 and 1.5 along the path,
        // each raised to half the ball's height.
        int steps = (int) Math.ceil(len / 0.3);
        for (int i = 1; i <= steps; i++) {
            Vec3 p = from.m_82549_(delta.m_82490_((double) i / steps)).m_82520_(0.0, this.m_20206_() * 0.5, 0.0);
            BlockPos bp = BlockPos.m_274446_(p);
            // Consecutive samples in the same block are checked once.
            if (bp.equals(last)) continue;
            last = bp;
            Block b = this.m_9236_().m_8055_(bp).m_60734_();
            // Stops at the first goal block, so tryScore is called at most once per move.
            if (b instanceof GoalBlock gb) {
                GoalScoring.tryScore(this.m_9236_(), bp, this, gb.isRedGoal());
                return;
            }
        }
    }

    /**
     * No validation. The tick decrements bendTicks only while the ball is free, and cancels the
     * bend under control or a goalkeeper hold.
     */
    public void bendTo(Vec3 target, int ticks) {
        this.bendTarget = target;
        this.bendTicks = ticks;
    }

    /**
     * Caps vertical speed at 0.04, so a rising launch is flattened before the tick adds lift
     * during elapsed ticks 3 to 12.
     */
    public void setWaveShot() {
        this.waveTicks = 22;
        Vec3 v = this.m_20184_();
        this.m_20334_(v.f_82479_, Math.min(v.f_82480_, 0.04), v.f_82481_);
    }

    // Gravidade da entity vem da GameplayConfig.GRAVITY.
    public static float KICK_FORCE = 1.5f;
    /**
     * Read on every use, so each step uses the current configured value.
     */
    private static double gravity() { return GameplayConfig.GRAVITY.get(); }
    public static double CURVE_FORCE = 0.06;
    /**
     * Named curve shots use KICK_FORCE * 0.85 * multiplier and ignore player bonuses; basic curve
     * shots use basicKickForce * 0.9.
     */
    private static final float RIGHT_SHOT_FORCE_MULTIPLIER = 0.85F;
    private static final float BASIC_CURVE_FORCE = 0.9F;
    private static final float HEADER_FORCE = 0.9F;

    @Nullable
    private UUID lastHolderUUID;

    /**
     * Also consumes the ControlTrait reaction, so it has a side effect besides returning the
     * force. Example with no bonuses and a boost of 1: (1.5 + 0) * 1.0 * 1 = 1.5.
     */
    private float basicKickForce(Player player, float forceMultiplier) {
        float kickBonus = TrainingStats.getKickForceBonus(player);
        float heightBonus = HeightSystem.getKickForceBonus(player);
        float reactBonus = ChemicalReactionSystem.getKickForceBonus(player.m_20148_());
        float nelBonus = ChemicalReactionSystem.getKnockbackBonus(player.m_20148_())
                + NelRinAbilities.kickBonus(player.m_20148_())
                + NeoKit.kickBonus(player.m_20148_());
        // multiplicador de reacao do ControlTrait, consumido neste chute
        float reactionBoost = ControlTrait.getKickMultiplierIfReacting(player.m_20148_());
        ControlTrait.consumeReaction(player.m_20148_());
        return (KICK_FORCE + kickBonus + heightBonus + reactBonus + nelBonus) * forceMultiplier * reactionBoost;
    }

    /**
     * Client-side constructor used when the spawn packet arrives; the type comes from the registry
     * and the packet's content is not read here.
     */
    public SoccerBallEntity(PlayMessages.SpawnEntity packet, Level level) {
        this(ModEntities.SOCCER_BALL.get(), level);
    }

    public SoccerBallEntity(EntityType<? extends SoccerBallEntity> type, Level level) {
        super(type, level);
        this.m_21557_(true);
        this.m_21530_();
        this.f_21364_ = 0;
    }

    @Override
    protected void m_8097_() {
        // Initial values: -1 for no controller and no carry owner, MAX_SPEED as the speed limit,
        // and 0 for shot style and sequence.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_CONTROLLED, false);
        this.f_19804_.m_135372_(DATA_CONTROLLER_ID, -1);
        this.f_19804_.m_135372_(DATA_IFRAME_GLOW, false);
        this.f_19804_.m_135372_(DATA_OWNER_REACH, 0.0f);
        this.f_19804_.m_135372_(DATA_CARRY_OWNER, -1);
        this.f_19804_.m_135372_(DATA_CARRY_OFFSET, new Vector3f());
        this.f_19804_.m_135372_(DATA_SHOT_SPEED_LIMIT, (float) MAX_SPEED);
        this.f_19804_.m_135372_(DATA_SHOT_STYLE, 0);
        this.f_19804_.m_135372_(DATA_SHOT_SEQUENCE, 0);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 10.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22281_, 0.0D)
                .m_22268_(Attributes.f_22278_, 3.0D)
                .m_22268_(Attributes.f_22277_, 16.0D);
    }

    @Override
    protected void m_8099_() {
    }

    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_6138_() {
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public boolean isControlled() {
        return this.f_19804_.m_135370_(DATA_CONTROLLED);
    }

    @Nullable
    public UUID getLastKickedByUUID() {
        return lastKickedByUUID;
    }

    /**
     * Resets the speed limit and every shot modifier before recording the new touch, so homing,
     * curve, bend, wave and topspin from the previous touch do not carry over.
     */
    private void markKickedBy(Player player) {
        this.f_19804_.m_135381_(DATA_SHOT_SPEED_LIMIT, (float) MAX_SPEED);
        this.groundHoming = false;
        this.topspinTicks = 0;
        this.waveTicks = 0;
        this.bendTicks = 0;
        this.setShotVisual(EgoStyle.NONE);
        this.homingTicksRemaining = 0;
        this.homingTargetUUID = null;
        this.curveTicks = 0;
        if (this.lastKickedByUUID != null && !this.lastKickedByUUID.equals(player.m_20148_())) {
            this.previousKickedByUUID = this.lastKickedByUUID;
            this.previousKickedByTick = this.lastKickedByTick;
        }
        this.lastKickedByUUID = player.m_20148_();
        this.lastKickedByTick = this.m_9236_().m_46467_();
        this.goalCreditAvailable = true;
        // contato valido com a bola reabilita o credito de recuperacao.
        this.pickupCreditAvailable = true;
    }

    /**
     * Credito de recuperacao: consumido uma vez; um contato novo recarrega o credito.
     */
    public UUID consumePickupCredit() {
        // Returns the last kicker once per touch; null before any touch and after the credit is
        // consumed.
        if (!this.pickupCreditAvailable) return null;
        this.pickupCreditAvailable = false;
        return this.lastKickedByUUID;
    }

    /**
     * Credito de tentativa de gol: consumido uma vez; precisa de um novo passe/chute para recarregar.
     */
    public UUID consumeGoalAttemptCredit() {
        if (!this.goalCreditAvailable) return null;
        this.goalCreditAvailable = false;
        return this.lastKickedByUUID;
    }

    /**
     * Age window in game ticks; a negative age yields null. Example: previous touch at 1000 with
     * maxTicksAgo 40 returns the UUID at 1030 and null at 1090.
     */
    @Nullable
    public UUID getPreviousKickedByUUID(long maxTicksAgo) {
        if (this.previousKickedByUUID == null) return null;
        long age = this.m_9236_().m_46467_() - this.previousKickedByTick;
        return age >= 0 && age <= maxTicksAgo ? this.previousKickedByUUID : null;
    }

    @Nullable
    public UUID getLastHolderUUID() {
        return lastHolderUUID;
    }

    /**
     * Handles both taking control (player) and releasing it (null). Releasing records
     * lastHolderUUID, clears protection and tells BallPossessionManager to drop tracking; taking
     * control clears shot effects and stops the ball.
     */
    public void setController(Player player) {
        if (player == null && this.controllerUUID != null) {
            this.lastHolderUUID = this.controllerUUID;
        }
        // These timers are cleared before the protection check below, so a refused player still
        // cancels the spin, wave, bend and drag timers.
        if (player != null) {
            this.groundHoming = false;
            this.topspinTicks = 0;
            this.waveTicks = 0;
            this.bendTicks = 0;
            this.airDragTicks = 0;
            this.groundShotTicks = 0;
        }
        // A protected ball refuses other players here; null always passes.
        if (player != null && !this.canBePlayedBy(player)) return;
        if (player == null) {
            this.protectedPossessor = null;
            this.possessionProtectionUntil = 0L;
        }
        // Any accepted change drops the pending pose. DATA_CARRY_OWNER is set again only after a
        // new pose arrives or a keeper holds the ball.
        this.carryPoseOffset = null;
        this.f_19804_.m_135381_(DATA_CARRY_OWNER, -1);
        if (player != null) {
            this.f_19804_.m_135381_(DATA_SHOT_SPEED_LIMIT, (float) MAX_SPEED);
            this.setShotVisual(EgoStyle.NONE);
            // controle reiniciado limpa resquicios de passe auto-homing.
            this.homingTicksRemaining = 0;
            this.homingTargetUUID = null;
            this.curveTicks = 0;
            this.m_20256_(Vec3.f_82478_);
        }
        if (player == null && this.controllerUUID != null) {
            BallPossessionManager.clearControlTracking(this.controllerUUID, this);
        }
        this.controllerUUID = player == null ? null : player.m_20148_();
        // Sets the flag that m_20068_ reads. While it is true, m_7023_ skips the gravity step and
        // the wall and floor bounce handling.
        this.m_20242_(player != null);
        this.f_19804_.m_135381_(DATA_CONTROLLED, player != null);
        this.f_19804_.m_135381_(DATA_CONTROLLER_ID, player == null ? -1 : player.m_19879_());
    }

    public boolean isGoalkeeperHeld() {
        return this.goalkeeperHolder != null;
    }

    public int controllerEntityId() {
        return this.isControlled() ? this.f_19804_.m_135370_(DATA_CONTROLLER_ID) : -1;
    }

    public boolean isIframeGlow() {
        return this.f_19804_.m_135370_(DATA_IFRAME_GLOW);
    }

    public float ownerReach() {
        return this.f_19804_.m_135370_(DATA_OWNER_REACH);
    }

    /**
     * Both overrides follow DATA_IFRAME_GLOW, which the server sets while the controller is immune
     * or protected; the colour used then is 0xFFD23A.
     */
    @Override
    public boolean m_142038_() {
        return this.isIframeGlow() || super.m_142038_();
    }

    @Override
    public int m_19876_() {
        return this.isIframeGlow() ? 0xFFD23A : super.m_19876_();
    }

    /**
     * Fails on the client, when the ball is already held, when a player controls it, or while it
     * is unblockable. The previous controller is released first, which records lastHolderUUID, and
     * then the ball is pinned in front of the keeper.
     */
    public boolean captureByGoalkeeper(GoalkeeperEntity keeper) {
        if (this.m_9236_().f_46443_ || this.isGoalkeeperHeld() || this.isControlled() || this.isUnblockable()) return false;
        this.setController(null);
        this.goalkeeperHolder = keeper.m_20148_();
        this.clearGuidance();
        this.m_20242_(true);
        this.m_20256_(Vec3.f_82478_);
        // After setController(null), controllerEntityId still returns -1 during the hold even
        // though isControlled is true, because the controller id was reset.
        this.f_19804_.m_135381_(DATA_CONTROLLED, true);
        this.updateGoalkeeperHold(keeper);
        return true;
    }

    private void clearGuidance() {
        this.f_19804_.m_135381_(DATA_SHOT_SPEED_LIMIT, (float) MAX_SPEED);
        this.homingTicksRemaining = 0;
        this.homingTargetUUID = null;
        this.curveTicks = 0;
        this.topspinTicks = 0;
        this.waveTicks = 0;
        this.groundHoming = false;
        this.setShotVisual(EgoStyle.NONE);
    }

    /**
     * Places the ball 0.65 along the keeper's forward axis and 0.85 up, zeroes its velocity, and
     * syncs the keeper as carry owner with that offset. It runs on capture and on every server
     * tick while the ball is held.
     */
    private void updateGoalkeeperHold(GoalkeeperEntity keeper) {
        Vec3 forward = keeper.getForwardAxis().m_82490_(0.65).m_82520_(0.0, 0.85, 0.0);
        this.m_146884_(keeper.m_20182_().m_82549_(forward));
        this.m_20256_(Vec3.f_82478_);
        this.f_19804_.m_135381_(DATA_CARRY_OWNER, keeper.m_19879_());
        this.f_19804_.m_135381_(DATA_CARRY_OFFSET, new Vector3f((float) forward.f_82479_, (float) forward.f_82480_, (float) forward.f_82481_));
    }

    /**
     * Only the holding keeper can release the ball. It leaves with the given velocity and an
     * 8-tick kick grace, during which the anti-drift stop in the tick does not apply.
     */
    public void releaseFromGoalkeeper(GoalkeeperEntity keeper, Vec3 launchVelocity) {
        if (!keeper.m_20148_().equals(this.goalkeeperHolder)) return;
        this.goalkeeperHolder = null;
        this.f_19804_.m_135381_(DATA_CONTROLLED, false);
        this.f_19804_.m_135381_(DATA_CARRY_OWNER, -1);
        this.clearGuidance();
        this.m_20242_(false);
        this.m_20256_(launchVelocity);
        this.grantKickGrace(8);
        this.f_19864_ = true;
    }

    /**
     * Credits the player as kicker before the shared parry, which then clears homing, curve and
     * shot visual.
     */
    public void parryByPlayer(Player keeper, Vec3 parryVelocity) {
        this.markKickedBy(keeper);
        this.parryByGoalkeeper(parryVelocity);
    }

    /**
     * Does no protection or hold check; any caller can redirect the ball this way.
     */
    public void parryByGoalkeeper(Vec3 parryVelocity) {
        this.clearGuidance();
        this.m_20242_(false);
        this.m_20256_(parryVelocity);
        this.grantKickGrace(8);
        this.f_19864_ = true;
    }

    /**
     * After the saved data is read, holder and controller are dropped and gravity is restored, so
     * a loaded ball starts free.
     */
    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        this.goalkeeperHolder = null;
        this.controllerUUID = null;
        this.m_20242_(false);
    }

    public void kick(Player player) {
        this.kick(player, 1.0F);
    }

    public void kick(Player player, float forceMultiplier) {
        this.kick(player, forceMultiplier, true);
    }

    /**
     * Uses the player's own rotation. Passing applyTrainingBonus false also marks the kick as a
     * finisher through the overload chain.
     */
    public void kick(Player player, float forceMultiplier, boolean applyTrainingBonus) {
        this.kickWithRotation(player, forceMultiplier, player.m_146909_(), player.m_146908_(), applyTrainingBonus);
    }

    public void kickWithRotation(Player player, float forceMultiplier, float pitch, float yaw) {
        this.kickWithRotation(player, forceMultiplier, pitch, yaw, true);
    }

    public void kickWithRotation(Player player, float forceMultiplier, float pitch, float yaw, boolean applyTrainingBonus) {
        // Derives finisher as !applyTrainingBonus, so named ability kicks skip the training bonus
        // and get finisher scaling, visual and heavy effects.
        this.kickWithRotation(player, forceMultiplier, pitch, yaw, applyTrainingBonus, !applyTrainingBonus);
    }

    /**
     * Steps run in order: protection check, credit and effect reset, release of control, direction
     * and force, vertical takeoff adjustment, launch scaling, then feedback. The finisher flag
     * switches speed scale, speed limit, the heavy sound and the ability VFX.
     */
    private void kickWithRotation(Player player, float forceMultiplier, float pitch, float yaw, boolean applyTrainingBonus, boolean finisher) {
        // A refused kick also discards any pending tuneNextShot values.
        if (!this.canBePlayedBy(player)) { this.tunedScale = -1.0; return; }
        this.markKickedBy(player);
        if (this.isControlled()) {
            this.setController(null);
        }
        this.m_20242_(false);
        float kickBonus = applyTrainingBonus ? TrainingStats.getKickForceBonus(player) : 0.0F;
        float heightBonus = HeightSystem.getKickForceBonus(player);
        float reactBonus = ChemicalReactionSystem.getKickForceBonus(player.m_20148_());
        float nelBonus = ChemicalReactionSystem.getKnockbackBonus(player.m_20148_())
                + NelRinAbilities.kickBonus(player.m_20148_())
                + NeoKit.kickBonus(player.m_20148_());
        float reactionBoost = ControlTrait.getKickMultiplierIfReacting(player.m_20148_());
        ControlTrait.consumeReaction(player.m_20148_());
        this.shootFromRotationValues(pitch, yaw, (KICK_FORCE + kickBonus + heightBonus + reactBonus + nelBonus) * forceMultiplier * reactionBoost, 0.4F);
        Vec3 pv = this.m_20184_();
        // Floor for downward launches: with KICK_FORCE 1.5 and multiplier 1, vertical velocity is
        // at least -0.09 before lift is added.
        double weakG = -KICK_FORCE * forceMultiplier * 0.06;
        double takeoffY = Math.max(weakG, pv.f_82480_);
        takeoffY += BallPhysics.lift(GameplayConfig.LEVEL_LIFT.get(), forceMultiplier, pitch);
        // Scales only horizontal velocity; the computed takeoffY is passed in separately.
        this.applyShotLaunch(pv, takeoffY, finisher);
        // Only finishers set a style here, taken from the player's equipped character.
        if (!applyTrainingBonus) this.setShotVisual(EgoStyle.fromKey(AbilityPermissions.getEquippedCharacter(player)));
        this.groundBurst(player, forceMultiplier, finisher);
        // The grace blocks the anti-drift stop, and a grounded shot visual ends only once the
        // grace has dropped below 6.
        this.justKickedTicks = 8;
        // feedback do chute: som (whoosh so em chute nomeado), particulas e tremida de camera.
        this.kickSounds(forceMultiplier, finisher);
        this.spawnKickBurstParticles();
        this.triggerKickCameraShake(player, KickImpact.forForce(forceMultiplier));
    }

    /**
     * Chute rasteiro: por N ticks a bola nao sobe e usa arrasto de chao proprio.
     *
     * @param ticks numero de ticks do chute rasteiro
     */
    public void groundShot(int ticks) {
        // With ground drag 0.975 instead of 0.93, a speed of 2.0 keeps 1.95 after one grounded
        // tick instead of 1.86.
        this.groundShotTicks = ticks;
        Vec3 v = this.m_20184_();
        // Zera Y positivo pra bola nao pular
        this.m_20334_(v.f_82479_, Math.min(0.0, v.f_82480_), v.f_82481_);
    }

    /**
     * Afina a proxima saida de chute nomeado: scale da velocidade, lift multiplica
     * o Y positivo, drag/duracao controlam o arrasto no ar.
     */
    public void tuneNextShot(double scale, double lift, double drag, int dragTicks) {
        // Stays pending until the next launch. If that kick is not a named one, applyShotLaunch
        // discards the values without using them.
        this.tunedScale = scale; this.tunedLift = lift; this.tunedDrag = drag; this.tunedDragTicks = dragTicks;
    }

    /**
     * Volume is 0.7 + 0.35 * force, capped at 1.6 (force 1 gives 1.05, force 3 gives 1.6), with
     * pitch 0.92 to 1.08. Heavy shots add a second sound chosen from the horizontal speed after
     * launch.
     */
    private void kickSounds(float force, boolean heavy) {
        float jig = 0.92f + this.f_19796_.m_188501_() * 0.16f;
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                ModSounds.BALL_KICK.get(), SoundSource.PLAYERS, Math.min(1.6f, 0.7f + force * 0.35f), jig);
        if (heavy) {
            double spd = this.m_20184_().m_165924_();
            // The rocket sound plays above 4.6 blocks per tick horizontally, the spin sound
            // otherwise.
            SoundEvent whoosh = spd > 4.6 ? ModSounds.BALL_ROCKET.get() : ModSounds.BALL_SPIN.get();
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    whoosh, SoundSource.PLAYERS, 1.0f, 0.95f + this.f_19796_.m_188501_() * 0.1f);
        }
    }

    /** Estouro de impacto no chao sob a bola; em chute nomeado com habilidade recente, usa o VFX da habilidade. */
    private void groundBurst(Player player, float force, boolean heavy) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        // habilidade usada nos ultimos 60 ticks vira a arte do chute.
        if (heavy && player instanceof ServerPlayer sp) {
            // An ability used within the last 60 ticks replaces the ground burst with that
            // ability's shot effect.
            AbilityLoadout.AbilityId arma = AbilityLoadout.getLastUsedAbility(sp, 60);
            if (arma != null) {
                ShotFx.armaShot(sp, this, arma);
                return;
            }
        }
        // so' faz sentido com a bola no chao
        BlockPos under = BlockPos.m_274561_(this.m_20185_(), this.m_20186_() - 0.45, this.m_20189_());
        // No burst when the block about 0.45 below the ball is air, so a ball off the ground gets
        // none.
        if (sl.m_8055_(under).m_60795_()) return;
        // Force 1 gives 0.85, force 0 gives the floor 0.6 (0.55 is raised), and force 2 gives
        // 1.15.
        float power = Mth.m_14036_(0.55f + force * 0.3f, 0.6f, 1.15f);
        Fx.impact(sl, this.m_20185_(), under.m_123342_() + 1.0, this.m_20189_(), 0, power);
    }

    /** Aplica a velocidade de saida; chute nomeado usa scale (ou o afinado) e o limite de finisher. */
    private void applyShotLaunch(Vec3 pv, double y, boolean heavy) {
        // Named shots start from the configured ability speed scale; pending tuned values replace
        // it and also set lift and air drag.
        double scale = heavy ? GameplayConfig.abilitySpeedScale() : 1.0;
        this.airDragTicks = 0;
        if (heavy && this.tunedScale > 0.0) {
            scale = this.tunedScale;
            // Lift multiplies only upward launch speed; a falling launch keeps its y.
            if (y > 0.0) y *= this.tunedLift;
            this.airDrag = this.tunedDrag;
            this.airDragTicks = this.tunedDragTicks;
        }
        // Tuning is used at most once: it is cleared here on every launch, named or not.
        this.tunedScale = -1.0;
        double limit = heavy ? GameplayConfig.FINISHER_SPEED_LIMIT.get() : MAX_SPEED;
        this.f_19804_.m_135381_(DATA_SHOT_SPEED_LIMIT, (float) limit);
        // Named shots only. Example: horizontal 5, scale 2 and limit 8 give 10 > 8, so scale
        // becomes 1.6 and the ball leaves at 8.
        if (heavy && pv.m_165924_() * scale > limit) scale = limit / pv.m_165924_();
        // Only x and z are scaled; y is the takeoff value computed earlier.
        this.m_20334_(pv.f_82479_ * scale, y, pv.f_82481_ * scale);
    }

    // Particulas de impacto no contato.
    private void spawnKickBurstParticles() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        sl.m_8767_(ModParticles.BALL_KICK_BURST.get(), this.m_20185_(), this.m_20186_() + 0.15, this.m_20189_(), 2, 0.2, 0.2, 0.2, 0.025);
    }

    /**
     * The shake packet goes only to the kicking server player.
     */
    private void triggerKickCameraShake(Player player, KickImpact profile) {
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        ModNetworking.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> serverPlayer),
                new CameraShakePacket(profile)
        );
    }

    public boolean wasJustKicked() {
        return this.justKickedTicks > 0;
    }

    /** Estende a janela de graca do chute. */
    public void grantKickGrace(int ticks) {
        // Overwrites the remaining grace, so passing a value smaller than what is left shortens
        // it.
        this.justKickedTicks = ticks;
    }

    // CURVE FINISHERS
    public void curveKick(Player player) {
        this.curveKick(player, 1.0F);
    }

    public void curveKick(Player player, float forceMultiplier) {
        this.curveKick(player, forceMultiplier, ModParticles.RIGHT_SHOT_SPARK.get());
    }

    /**
     * Override da partícula da trilha.
     */
    public void curveKick(Player player, float forceMultiplier, ParticleOptions trail) {
        this.curveKickWithDirection(player, forceMultiplier, 0, trail);
    }

    /**
     * Variante com direção explícita: sign +1 = direita, -1 = esquerda.
     * Se sign = 0, curva pra direita.
     */
    public void curveKickWithDirection(Player player, float forceMultiplier, int sideSign, ParticleOptions trail) {
        this.curveKickWithDirection(player, forceMultiplier, sideSign, trail, true);
    }

    /**
     * namedShot=false: chute basico (forca do jogador, sem scale nem limite de finisher);
     * a curva continua.
     */
    public void curveKickWithDirection(Player player, float forceMultiplier, int sideSign, ParticleOptions trail, boolean namedShot) {
        // A refused kick clears pending tuning, as in kickWithRotation.
        if (!this.canBePlayedBy(player)) { this.tunedScale = -1.0; return; }
        this.markKickedBy(player);
        if (this.isControlled()) {
            this.setController(null);
        }
        this.m_20242_(false);
        // A trail particle without a matching style falls back to the equipped character's style.
        EgoStyle shotStyle = EgoStyle.fromParticle(trail);
        this.setShotVisual(shotStyle == EgoStyle.NONE
                ? EgoStyle.fromKey(AbilityPermissions.getEquippedCharacter(player))
                : shotStyle);
        float curveForce = namedShot
                ? KICK_FORCE * RIGHT_SHOT_FORCE_MULTIPLIER * forceMultiplier
                : this.basicKickForce(player, forceMultiplier) * BASIC_CURVE_FORCE;
        // Aims with the player's current rotation and inaccuracy 0.15.
        this.shootFromPlayerRotation(player, curveForce, 0.15F);
        this.justKickedTicks = 8;

        // Rising ball
        Vec3 cv = this.m_20184_();
        // Same downward floor as kickWithRotation but based on curveForce; 1.275 gives -0.0765.
        double wg = -curveForce * 0.06;
        double ty = Math.max(wg, cv.f_82480_);
        ty += BallPhysics.lift(GameplayConfig.CURVE_LIFT.get(), forceMultiplier, player.m_146909_());
        this.applyShotLaunch(cv, ty, namedShot);
        this.groundBurst(player, forceMultiplier, namedShot);

        // Curva: empurra a bola pro lado perpendicular ao chute durante CURVE_DURATION_TICKS.
        Vec3 v = this.m_20184_();
        double horizSq = v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_;
        // No curve is armed when horizontal speed is near zero (squared at most 0.0001), for
        // example on a straight-up kick.
        if (horizSq > 0.0001) {
            Vec3 forward = new Vec3(v.f_82479_, 0, v.f_82481_).m_82541_();
            // Rotates forward by 90 degrees in the horizontal plane; forward (0, 0, 1) gives (-1,
            // 0, 0).
            Vec3 sideRight = new Vec3(-forward.f_82481_, 0, forward.f_82479_);
            int effectiveSign = sideSign == 0 ? 1 : sideSign;
            this.curveDirection = sideRight.m_82490_(effectiveSign);
            // The tick decrements first, so the pushes scale from 29/30 of CURVE_FORCE down to 0
            // over 30 ticks.
            this.curveTicks = CURVE_DURATION_TICKS;
        }
        this.kickSounds(forceMultiplier, namedShot);
        this.triggerKickCameraShake(player, KickImpact.CURVE);
    }

    /**
     * Pass to a living, non-spectating player. It aims yaw at the target with pitch 0, runs a
     * non-finisher kick without training bonus, multiplies horizontal speed by PASS_SPEED, and
     * then hands guidance to tickHoming.
     */
    public void kickWithHoming(Player player, UUID targetUUID, int homingTicks, float forceMultiplier, ParticleOptions trail) {
        if (!this.canBePlayedBy(player)) return;
        Player target = this.m_9236_().m_46003_(targetUUID);
        // An invalid target aborts before any credit or state change.
        if (target == null || !target.m_6084_() || target.m_5833_()) return;

        Vec3 toTarget = target.m_20182_().m_82546_(this.m_20182_());
        // Yaw from the horizontal offset, matching shootFromRotationValues: a target on +X gives
        // atan2(-1, 0) = -90 degrees, which yields direction (1, 0, 0).
        float yaw = (float) Math.toDegrees(Math.atan2(-toTarget.f_82479_, toTarget.f_82481_));
        this.kickWithRotation(player, forceMultiplier, 0.0F, yaw, false, false);
        Vec3 dir = this.m_20184_();
        this.m_20334_(dir.f_82479_ * PASS_SPEED, dir.f_82480_, dir.f_82481_ * PASS_SPEED);
        // Drops any curve; the style set inside kickWithRotation is replaced by the pass's own
        // style below.
        this.curveTicks = 0;
        EgoStyle shotStyle = EgoStyle.fromParticle(trail);
        this.setShotVisual(shotStyle == EgoStyle.NONE
                ? EgoStyle.fromKey(AbilityPermissions.getEquippedCharacter(player))
                : shotStyle);
        // Cruise speed is at least 0.35, so a weak pass keeps moving toward the target.
        this.homingSpeed = Math.max(0.35, this.m_20184_().m_165924_());

        this.homingTargetUUID = targetUUID;
        this.homingTicksRemaining = Math.max(1, Math.min(100, homingTicks));
    }

    /**
     * Each tick moves velocity 35% of the way toward a desired vector aimed at the target's
     * predicted position. Arrival time is distance over cruise speed, clamped to 1..12 ticks, and
     * the lead uses the target's horizontal velocity for up to 6 ticks. Homing stops when the
     * target is gone, dead or spectating, or when the ball becomes controlled.
     */
    private void tickHoming() {
        if (this.homingTicksRemaining <= 0 || this.homingTargetUUID == null) return;
        this.homingTicksRemaining--;

        if (this.m_9236_() instanceof ServerLevel level) {
            Entity target = level.m_46003_(this.homingTargetUUID);
            if (target == null || target.m_213877_() || !target.m_6084_()
                    || (target instanceof Player p && p.m_5833_()) || this.isControlled()) {
                this.homingTicksRemaining = 0;
                return;
            }

            // Current horizontal distance, recomputed on every tick.
            double initialDistance = target.m_20182_().m_82546_(this.m_20182_()).m_165924_();
            // Example: 10 blocks at speed 1.6 gives 6.25 ticks; 20 blocks gives 12.5, clamped to
            // 12.
            double arrival = Mth.m_14008_(initialDistance / this.homingSpeed, 1.0, 12.0);
            Vec3 lead = target.m_20184_().m_82542_(1.0, 0.0, 1.0);
            // With arrival 6.25 the lead is 6 ticks of target velocity; with arrival 3 it is 3.
            Vec3 lead2 = lead.m_82490_(Math.min(HOMING_LEAD_TICKS, arrival));
            Vec3 targetPos = target.m_20182_().m_82520_(0.0, 0.12, 0.0).m_82549_(lead2);
            Vec3 toTarget = targetPos.m_82546_(this.m_20182_());
            // Within about 0.63 blocks (squared 0.4) the pass ends. The ball then takes 60% of the
            // receiver's horizontal motion and keeps no upward speed.
            if (toTarget.m_82556_() < 0.4) {
                this.homingTicksRemaining = 0;
                Vec3 receiverMotion = target.m_20184_().m_82542_(0.6, 0.0, 0.6);
                this.m_20334_(receiverMotion.f_82479_, Math.min(0.0, this.m_20184_().f_82480_), receiverMotion.f_82481_);
                return;
            }

            Vec3 current = this.m_20184_();
            Vec3 dir = new Vec3(toTarget.f_82479_, 0, toTarget.f_82481_).m_82541_();
            // Slows near the target: at 1 block the horizontal speed is at most 0.55, and it never
            // goes below 0.15.
            double horizontal = Math.min(this.homingSpeed, Math.max(0.15, initialDistance * 0.55));
            Vec3 desired = dir.m_82490_(horizontal);
            // passe alto: arco balistico ate o alvo; passe rasteiro (groundHoming) fica no chao.
            double yVel = toTarget.f_82480_ / arrival + gravity() * (arrival + 1.0) * 0.5;
            // The arc's y is the rise needed spread over arrival ticks plus gravity * (arrival +
            // 1) / 2; a level target with arrival 4 gives 2.5 * gravity. Ground passes drop y when
            // the height difference is under 0.6, and slow to 55% within 2 blocks.
            if (this.groundHoming && Math.abs(toTarget.f_82480_) < 0.6) {
                desired = desired.m_82490_(initialDistance < 2.0 ? 0.55 : 1.0);
                yVel = 0;
            }
            desired = new Vec3(desired.f_82479_, yVel, desired.f_82481_);
            // Blending 35% per tick smooths the turn toward the desired vector instead of snapping
            // to it.
            Vec3 next = current.m_165921_(desired, 0.35);
            this.m_20256_(next);
        }
    }

    // Bloqueio temporario do auto-dominio (consultado via canAutoDominate).
    private int autoDominateBlock = 0;

    /**
     * Keeps the longer block: blocking for 6 ticks while 10 remain leaves 10.
     */
    public void blockAutoDominate(int ticks) {
        this.autoDominateBlock = Math.max(this.autoDominateBlock, ticks);
    }

    public boolean canAutoDominate() {
        return this.autoDominateBlock <= 0;
    }

    public boolean canDribble() {
        return this.dribbleCooldown <= 0;
    }

    public void dribble(Player player) {
        if (this.dribbleCooldown > 0) return;
        if (!this.canBePlayedBy(player)) return;
        this.markKickedBy(player);
        // Example: 15 minus reductions of 5 and 10 gives 0, which is raised to the 2-tick floor;
        // players that are not server players keep the full 15.
        this.dribbleCooldown = DRIBBLE_COOLDOWN_TICKS;
        if (player instanceof ServerPlayer sp) {
            this.dribbleCooldown -= BlindnessDriblerTrait.getCooldownReduction(sp);
            this.dribbleCooldown -= TrainingStats.getTechnicDribbleCooldownReduction(sp);
            // piso de 2 ticks no cooldown.
            this.dribbleCooldown = Math.max(this.dribbleCooldown, 2);
        }

        if (this.isControlled()) {
            this.setController(null);
        }

        // Nudges 0.35 along the horizontal look components and 0.06 up.
        Vec3 look = player.m_20154_();
        this.m_5997_(look.f_82479_ * 0.35, 0.06, look.f_82481_ * 0.35);
        // bloqueia auto-capturar por 6t (~300ms)
        this.blockAutoDominate(6);
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12641_,
                SoundSource.NEUTRAL, 0.5f, 1.5f);
    }

    /**
     * Unlike kick, this always calls setController(null), uses a fixed force of 0.9 and inaccuracy
     * 0.3, and applies no bonuses, launch scaling or lift.
     */
    public void header(Player player) {
        if (!this.canBePlayedBy(player)) return;
        this.markKickedBy(player);
        this.setController(null);
        this.m_20242_(false);
        this.shootFromPlayerRotation(player, HEADER_FORCE, 0.3F);
        this.justKickedTicks = 8;

        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12318_,
                SoundSource.NEUTRAL, 0.7f, 1.2f);
    }

    private void shootFromPlayerRotation(Player player, float velocity, float inaccuracy) {
        this.shootFromRotationValues(player.m_146909_(), player.m_146908_(), velocity, inaccuracy);
    }

    /**
     * Converts pitch and yaw in degrees to a unit direction: yaw 0 and pitch 0 give +Z, and pitch
     * -90 gives straight up. It adds random noise of 0.0075 * inaccuracy per axis, normalizes
     * again, and scales to velocity.
     */
    private void shootFromRotationValues(float xRot, float yRot, float velocity, float inaccuracy) {
        double x = (double) (-Mth.m_14031_(yRot * ((float) Math.PI / 180F)) * Mth.m_14089_(xRot * ((float) Math.PI / 180F)));
        double y = (double) (-Mth.m_14031_(xRot * ((float) Math.PI / 180F)));
        double z = (double) (Mth.m_14089_(yRot * ((float) Math.PI / 180F)) * Mth.m_14089_(xRot * ((float) Math.PI / 180F)));
        Vec3 vec3 = (new Vec3(x, y, z))
                .m_82520_(this.f_19796_.m_188583_() * 0.0075D * (double) inaccuracy,
                        this.f_19796_.m_188583_() * 0.0075D * (double) inaccuracy,
                        this.f_19796_.m_188583_() * 0.0075D * (double) inaccuracy)
                .m_82541_();
        this.m_20256_(vec3.m_82490_((double) velocity));
    }

    /**
     * Replaces the inherited movement with gravity, a goalkeeper save check, the move with its
     * goal sweep, then wall and floor bounces and drag. While a keeper holds the ball, nothing
     * moves here.
     */
    @Override
    public void m_7023_(Vec3 motion) {
        if (this.isGoalkeeperHeld()) return;
        Vec3 vel = this.m_20184_();
        // Ground state before the move, passed to BallPhysics.bounce.
        boolean wasGrounded = this.m_20096_();

        // Gravidade e atrito sao da propria bola, livre ou controlada.
        if (!this.m_20068_()) {
            vel = new Vec3(vel.f_82479_, BallPhysics.gravityStep(vel.f_82480_, gravity()), vel.f_82481_);
        }

        // Goalkeeper save check (server-side)
        if (!this.m_9236_().f_46443_ && !this.isControlled() && !this.isUnblockable() && vel.m_82556_() > 0.01) {
            // Predicts the end position from the velocity after gravity. The first keeper whose
            // trySave succeeds ends this step before the ball moves.
            Vec3 start = this.m_20182_();
            Vec3 predicted = start.m_82549_(vel);
            // The search box covers the whole path of this tick, grown by 2.6 on each side.
            AABB sweep = this.m_20191_().m_82369_(vel).m_82400_(2.6);
            List<GoalkeeperEntity> keepers = this.m_9236_().m_6443_(
                    GoalkeeperEntity.class,
                    sweep,
                    keeper -> keeper.m_6084_() && !keeper.m_213877_()
            );

            for (GoalkeeperEntity keeper : keepers) {
                if (keeper.trySave(this, start, predicted)) {
                    return;
                }
            }
        }

        this.m_20256_(vel);

        Vec3 before = this.m_20182_();
        this.m_6478_(MoverType.SELF, vel);
        this.sweepGoals(before, this.m_20182_()); // marca gol se o trajeto cruzar um bloco de gol

        // Drag: grounded mais forte; tuning momentaneo controla a calda do finisher.
        double drag = this.m_20096_() ? (this.groundShotTicks > 0 ? 0.975 : 0.93) : (this.airDragTicks > 0 ? this.airDrag : 0.98);
        // Drag is chosen from the ground state after the move, and both timers count down on every
        // step whether or not they applied.
        if (this.groundShotTicks > 0) this.groundShotTicks--;
        if (this.airDragTicks > 0) this.airDragTicks--;

        // Velocity after the move; an axis blocked by a collision reads near zero here, which the
        // wall check below relies on.
        Vec3 after = this.m_20184_();
        double nx = after.f_82479_;
        double ny = after.f_82480_;
        double nz = after.f_82481_;

        if (!this.m_20068_() && !this.isControlled()) {
            // On a wall hit, an axis that was moving but is now stopped reflects at 55%; x 0.4
            // becomes -0.22.
            if (this.f_19862_) {
                if (Math.abs(vel.f_82479_) > 0.000001 && Math.abs(after.f_82479_) < 0.000001) {
                    nx = -vel.f_82479_ * 0.55;
                }
                if (Math.abs(vel.f_82481_) > 0.000001 && Math.abs(after.f_82481_) < 0.000001) {
                    nz = -vel.f_82481_ * 0.55;
                }
            }

            if (this.f_19863_) {
                // BallPhysics.bounce computes the new y from the pre-move y. The bounce sound
                // plays only above 0.1, with volume ny * 2.2 capped at 1.0.
                ny = BallPhysics.bounce(vel.f_82480_, wasGrounded, gravity());
                if (ny > 0.1 && !this.m_9236_().f_46443_) {
                    this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            ModSounds.BALL_BOUNCE.get(), SoundSource.NEUTRAL,
                            (float) Math.min(1.0, ny * 2.2), 0.9f + this.f_19796_.m_188501_() * 0.2f);
                }
            }
        }

        // Chute rasteiro: enquanto groundShotTicks > 0, mata Y pra cima (nao decolar).
        if (this.groundShotTicks > 0 && ny > 0.0) ny = 0.0;

        // Drag scales horizontal speed only; y stays as computed.
        this.m_20334_(nx * drag, ny, nz * drag);
    }

    @Override
    public void m_8119_() {
        // Counts down on both sides, before anything else in the tick.
        if (this.autoDominateBlock > 0) this.autoDominateBlock--;
        if (!this.m_9236_().f_46443_) {
            // Glow shows while the controller is immune in BallPossessionManager or under
            // unexpired protection. The value is written only when it changes.
            boolean keeperGlow = this.isControlled() && this.controllerUUID != null
                    && (BallPossessionManager.isImmune(this.controllerUUID)
                    || (this.protectedPossessor != null && this.protectedPossessor.equals(this.controllerUUID)
                    && this.m_9236_().m_46467_() < this.possessionProtectionUntil));
            if (keeperGlow != this.f_19804_.m_135370_(DATA_IFRAME_GLOW)) {
                this.f_19804_.m_135381_(DATA_IFRAME_GLOW, keeperGlow);
            }
            // Reach stays 0 unless a server player controls the ball, and changes under 0.001 are
            // not written.
            float reach = 0.0f;
            if (this.isControlled() && this.controllerUUID != null
                    && this.m_9236_().m_46003_(this.controllerUUID) instanceof ServerPlayer carrier) {
                reach = (float) PlayerRanges.bonus(carrier);
            }
            if (Math.abs(reach - this.f_19804_.m_135370_(DATA_OWNER_REACH)) > 0.001f) {
                this.f_19804_.m_135381_(DATA_OWNER_REACH, reach);
            }
        }

        // Clears the carry owner whenever no fresh pose exists. The keeper hold and controller
        // steps later in this tick set it again when needed, so this must stay ahead of them.
        if (!this.m_9236_().f_46443_ && (this.carryPoseOffset == null || this.m_9236_().m_46467_() > this.carryPoseExpires)) {
            this.f_19804_.m_135381_(DATA_CARRY_OWNER, -1);
        }

        // Deteccao de movimento horizontal (roll) via deltas de posicao, no client e no server.
        double rollDx = 0.0, rollDz = 0.0;
        // With NaN history on the first tick no speed is measured, and rollHorizSpeedSq keeps its
        // previous value.
        if (!Double.isNaN(this.rollPrevX)) {
            rollDx = this.m_20185_() - this.rollPrevX;
            rollDz = this.m_20189_() - this.rollPrevZ;
            this.rollHorizSpeedSq = rollDx * rollDx + rollDz * rollDz;
        }
        this.rollPrevX = this.m_20185_();
        this.rollPrevZ = this.m_20189_();

        // Homing, bend, wave and topspin adjust velocity before the inherited tick call below.
        this.tickHoming();

        // Bend: vira a velocidade horizontal em direcao ao bendTarget enquanto bendTicks > 0.
        if (!this.m_9236_().f_46443_ && this.bendTicks > 0 && this.bendTarget != null) {
            if (this.isControlled() || this.isGoalkeeperHeld()) { this.bendTicks = 0; }
            else {
                Vec3 v = this.m_20184_();
                double horizSpeed = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
                Vec3 toTarget = this.bendTarget.m_82546_(this.m_20182_());
                Vec3 horizDir = new Vec3(toTarget.f_82479_, 0, toTarget.f_82481_);
                // Turning pauses when horizontal speed is under 0.05 or the target is within 0.5
                // blocks horizontally, but bendTicks still counts down.
                if (horizSpeed > 0.05 && horizDir.m_82556_() > 0.25) {
                    Vec3 desired = horizDir.m_82541_().m_82490_(horizSpeed);
                    // taxa de virada por tick; a magnitude horizontal e' preservada.
                    double k = 0.16;
                    // Example: v (1, 0), desired (0, 1) and k 0.16 give (0.84, 0.16), which is
                    // then rescaled to length 1.
                    double nx2 = v.f_82479_ + (desired.f_82479_ - v.f_82479_) * k;
                    double nz2 = v.f_82481_ + (desired.f_82481_ - v.f_82481_) * k;
                    double m = Math.sqrt(nx2 * nx2 + nz2 * nz2);
                    this.m_20334_(nx2 / m * horizSpeed, v.f_82480_, nz2 / m * horizSpeed);
                }
                this.bendTicks--;
            }
        }
        // Wave: entre os ticks 3 e 12 do chute, anula a gravidade e sobe um pouco a cada tick.
        if (!this.m_9236_().f_46443_ && this.waveTicks > 0) {
            if (this.isControlled() || this.isGoalkeeperHeld()) { this.waveTicks = 0; }
            else {
                // waveTicks starts at 22, so t is 0 on the first tick and lift applies for t =
                // 3..12, ten ticks in all.
                int t = WAVE_TICKS - this.waveTicks;
                if (t >= 3 && t < 13) {
                    // Adds gravity() + 0.034 to y on each of those ticks.
                    this.m_20256_(this.m_20184_().m_82520_(0, gravity() + 0.034, 0));
                }
                this.waveTicks--;
            }
        }
        if (!this.m_9236_().f_46443_ && this.topspinTicks > 0) {
            // Landing or control cancels any remaining topspin.
            if (this.isControlled() || this.m_20096_()) { this.topspinTicks = 0; }
            else {
                // Starting from 12, the first 4 ticks do nothing and the last 8 each add -0.025 to
                // y, -0.2 in total.
                if (this.topspinTicks <= 8) this.m_20256_(this.m_20184_().m_82520_(0, -0.025, 0));
                this.topspinTicks--;
            }
        }

        // Gira o body yaw pra bater com a direcao horizontal. A animacao roll
        // lida com o spin visual; nao aplicamos pitch aqui (bola e' esfera).
        if (this.rollHorizSpeedSq > 0.0001) {
            float yaw = (float) (Mth.m_14136_(rollDx, rollDz) * (180.0 / Math.PI));
            this.m_146922_(yaw);
            this.f_19859_ = yaw;
        }

        // The inherited tick runs after the velocity adjustments above; the visual end, speed
        // caps, timers and holding below act on its result.
        super.m_8119_();

        if (!this.m_9236_().f_46443_ && this.shotVisualTicks > 0) {
            this.shotVisualTicks--;
            // VFX de chute encerra ao expirar, com bola controlada/sem gravidade,
            // pousada no chao apos a graca do chute ou batendo em parede.
            if (this.shotVisualTicks == 0 || this.isControlled() || this.m_20068_()
                    || (this.m_20096_() && this.justKickedTicks < 6) || this.f_19862_) {
                this.f_19804_.m_135381_(DATA_SHOT_STYLE, 0);
                this.shotVisualTicks = 0;
            }
        }

        // Bola parada no chao NAO desliza sozinha: zera qualquer drift residual.
        if (!this.m_9236_().f_46443_ && !this.isControlled() && !this.m_20068_()
                && this.m_20096_() && !this.wasJustKicked()
                && this.m_20184_().m_82556_() < 0.0009) {
            // A free, grounded ball below 0.03 blocks per tick (squared 0.0009) is stopped, unless
            // it is within the kick grace.
            this.m_20256_(Vec3.f_82478_);
        }

        // Speed cap
        Vec3 mv = this.m_20184_();
        double spd = mv.m_82556_();
        double speedLimit = this.f_19804_.m_135370_(DATA_SHOT_SPEED_LIMIT);
        // A limit above MAX_SPEED caps only horizontal speed and leaves y free; otherwise the full
        // 3D speed is capped. With limit 8 and horizontal speed 10, x and z are scaled by 0.8.
        if (speedLimit > MAX_SPEED) {
            double horizontalSpeed = mv.m_165924_();
            if (horizontalSpeed > speedLimit) {
                double s = speedLimit / horizontalSpeed;
                this.m_20256_(mv.m_82542_(s, 1.0, s));
            }
        } else if (spd > speedLimit * speedLimit) {
            this.m_20256_(mv.m_82541_().m_82490_(speedLimit));
        }

        if (this.dribbleCooldown > 0) this.dribbleCooldown--;
        if (this.justKickedTicks > 0) this.justKickedTicks--;

        // decay do unblockable timer.
        if (this.unblockableTicks > 0) this.unblockableTicks--;

        if (this.curveTicks > 0 && !this.m_9236_().f_46443_) {
            this.curveTicks--;
            double strength = CURVE_FORCE * ((double) this.curveTicks / CURVE_DURATION_TICKS);
            this.m_5997_(this.curveDirection.f_82479_ * strength, 0, this.curveDirection.f_82481_ * strength);
        }

        // Keep held goalkeeper ball in front of the keeper and static
        if (this.goalkeeperHolder != null && this.m_9236_() instanceof ServerLevel level) {
            // A missing or dead keeper releases the ball in place, with no launch velocity or kick
            // grace.
            Entity holder = level.m_8791_(this.goalkeeperHolder);
            if (holder instanceof GoalkeeperEntity keeper && keeper.m_6084_()) {
                this.updateGoalkeeperHold(keeper);
            } else {
                this.goalkeeperHolder = null;
                this.f_19804_.m_135381_(DATA_CONTROLLED, false);
                this.f_19804_.m_135381_(DATA_CARRY_OWNER, -1);
                this.m_20242_(false);
            }
        }

        if (this.controllerUUID != null && !this.m_9236_().f_46443_) {
            Player controller = this.m_9236_().m_46003_(this.controllerUUID);
            if (controller == null || controller.m_213877_()) {
                // The controller is no longer in the level or has been removed.
                this.setController(null);
            } else if (this.m_20280_(controller) > MAX_CONTROL_DISTANCE_SQR) {
                this.setController(null);
            } else {
                // Forward follows the player's horizontal movement above about 0.055 blocks per
                // tick (squared 0.003), and the look direction otherwise.
                Vec3 mvel = controller.m_20184_();
                double moveSpeedSq = mvel.f_82479_ * mvel.f_82479_ + mvel.f_82481_ * mvel.f_82481_;
                Vec3 baseForward = moveSpeedSq > 0.003 ? new Vec3(mvel.f_82479_, 0.0, mvel.f_82481_) : controller.m_20154_();

                double lenSq = baseForward.f_82479_ * baseForward.f_82479_ + baseForward.f_82481_ * baseForward.f_82481_;
                // With no usable horizontal direction, for example looking straight up while
                // standing still, the tick ends here and leaves the ball where it is.
                if (lenSq < 0.0001) return;

                Vec3 forward = new Vec3(baseForward.f_82479_, 0, baseForward.f_82481_).m_82541_();

                // ball up in air while hovering, snap down on ground otherwise
                boolean hovering = ControlTrait.isHovering(controller.m_20148_());
                double yOffset = hovering ? 1.2 : 0.05;
                // The default spot is 0.5 ahead of the player's position and 0.05 up, or 1.2 up
                // while hovering.
                Vec3 target = controller.m_20182_().m_82520_(
                        forward.f_82479_ * 0.5,
                        yOffset,
                        forward.f_82481_ * 0.5
                );

                // Carried-pose: segue o offset recebido enquanto valido (expira em 2t) e sem
                // colisao no caminho; senao fica na frente fixa do jogador.
                boolean posed = this.carryPoseOffset != null
                        && this.m_9236_().m_46467_() <= this.carryPoseExpires;
                if (posed) {
                    Vec3 poseTarget = controller.m_20182_().m_82549_(this.carryPoseOffset);
                    // Tests for free space with the ball's box shifted to the pose target; if
                    // blocked, the fixed spot is used.
                    if (this.m_9236_().m_45756_(this, this.m_20191_().m_82383_(poseTarget.m_82546_(this.m_20182_())))) {
                        target = poseTarget;
                    } else {
                        posed = false; // bloco/parede interveio: fallback frente-fixa limpo
                    }
                }
                if (posed) {
                    this.f_19804_.m_135381_(DATA_CARRY_OFFSET, new Vector3f((float) this.carryPoseOffset.f_82479_, (float) this.carryPoseOffset.f_82480_, (float) this.carryPoseOffset.f_82481_));
                    this.f_19804_.m_135381_(DATA_CARRY_OWNER, controller.m_19879_());
                } else {
                    this.f_19804_.m_135381_(DATA_CARRY_OWNER, -1);
                }

                Vec3 cur = this.m_20182_();
                // Moves 80% of the way to a posed target or 45% to the fixed spot each tick.
                // Velocity is zeroed, so while controlled the ball only follows the player.
                Vec3 next = cur.m_165921_(target, posed ? 0.8 : 0.45);
                this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
                this.m_20256_(Vec3.f_82478_);
            }
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 5 is the transition length passed to GeckoLib when switching between roll and the
        // stopped pose.
        controllers.add(new AnimationController<>(this, "movement", 5, this::rollPredicate));
    }

    /** Animacao roll toca enquanto a bola anda na horizontal, com debounce anti-pisca. */
    private <P extends GeoAnimatable> PlayState rollPredicate(AnimationState<P> state) {
        // 0.0004 is 0.02 blocks per tick squared, a stricter threshold than the 0.0001 used for
        // yaw.
        if (this.rollHorizSpeedSq > 0.0004) {
            this.rollStopGraceTicks = 0;
            return state.setAndContinue(RawAnimation.begin().thenLoop("roll"));
        }
        // Counts consecutive calls below the threshold; with ROLL_STOP_GRACE_TICKS at 4, the
        // fourth slow call in a row stops the animation.
        this.rollStopGraceTicks++;
        if (this.rollStopGraceTicks < ROLL_STOP_GRACE_TICKS) {
            // Ainda dentro da janela de grace: mantem o roll rodando pra bola nao piscar.
            return state.setAndContinue(RawAnimation.begin().thenLoop("roll"));
        }
        // Parou de verdade: stop do controller (default pose = idle da bola).
        return PlayState.STOP;
    }
}
