/*
 * A goalkeeper mob whose defensive frame is fixed once per entity: an anchor position, a
 * horizontal forward axis pointing away from the nearest GoalBlock, and a lateral axis
 * perpendicular to it. That frame is set at spawn, restored from NBT, or taken from the current
 * position and yaw on the first server tick, and it is exposed through getters. Saves are
 * delegated to the GoalkeeperGoal built in m_8099_. pose() sets a synced pose id with a countdown
 * back to READY, and the GeckoLib controller turns that id into a looped or held animation. The
 * team is a synced int chosen by assignTeam. isTeammate checks it against the player's defended
 * side, or against a jersey snapshot when the player has none.
 */
package com.zenrolio.bluelocksoccer.entity;

import com.zenrolio.bluelocksoccer.ability.TeamManager;
import com.zenrolio.bluelocksoccer.block.GoalBlock;
import com.zenrolio.bluelocksoccer.cards.FieldSides;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class GoalkeeperEntity extends PathfinderMob implements GeoEntity {

    /**
     * Per-instance animation cache that GeoEntity requires and getAnimatableInstanceCache returns.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Null until m_8099_ runs, so trySave and m_142687_ both check for null before using it.
     */
    private GoalkeeperGoal keeperGoal;

    /** Synced animation pose (READY..DIVE_RIGHT). */
    private static final EntityDataAccessor<Integer> POSE =
        SynchedEntityData.m_135353_(GoalkeeperEntity.class, EntityDataSerializers.f_135028_);

    /**
     * registerControllers loops any id <= SHUFFLE and plays all higher ids once and holds them, so
     * a new looping pose must get an id below CATCH.
     */
    public static final int READY       = 0;   // looped
    public static final int SHUFFLE     = 1;   // looped
    public static final int CATCH       = 2;   // played once and held
    public static final int THROW       = 3;   // played once and held
    public static final int DIVE_LEFT   = 4;   // played once and held
    public static final int DIVE_RIGHT  = 5;   // played once and held

    /** Which team this keeper plays for. 0 = neutral (matches anyone). Set by
     *  {@link #assignTeam}. */
    private static final EntityDataAccessor<Integer> TEAM =
        SynchedEntityData.m_135353_(GoalkeeperEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Stored in the synced TEAM value and saved as "RedkeyTeam".
     */
    public static final int NO_TEAM   = 0;
    public static final int TEAM_RED  = 1;
    public static final int TEAM_BLUE = 2;


    /** Fallback id da camisa (quando não tem side definido). */
    @Nullable
    private String teamJersey;

    /**
     * Server-side countdown for the current pose; while it is 0 the pose stays until the next
     * pose() call.
     */
    private int poseTicks;

    /**
     * Only meaningful once anchorSet is true; until then getAnchorPosition returns the live
     * position instead.
     */
    private Vec3 anchorPosition = Vec3.f_82478_;
    private Vec3 forwardAxis = new Vec3(0, 0, 1);
    /**
     * Always derived as (forward.z, 0, -forward.x), which is forward turned 90° on the horizontal
     * plane; for example, forward (0,0,1) gives (1,0,0).
     */
    private Vec3 lateralAxis = new Vec3(1, 0, 0);
    private boolean anchorSet = false;

    /**
     * Half-size of the search cube, so each search checks 21×21×21 = 9261 block positions.
     */
    private static final int GOAL_SEARCH_RADIUS = 10;

    public GoalkeeperEntity(EntityType<? extends GoalkeeperEntity> type, Level level) {
        super(type, level);
        // Marks the mob persistent so it stays in the world instead of despawning.
        this.m_21530_();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Both synced values must be defined here before any read or write of POSE or TEAM.
        this.f_19804_.m_135372_(POSE, READY);
        this.f_19804_.m_135372_(TEAM, NO_TEAM);
    }

    public int team() {
        return this.f_19804_.m_135370_(TEAM);
    }

    /** Assign this keeper's team by the GOAL it stands in front of: red goal →
     *  red keeper, blue goal → blue keeper. Falls back to "the other side" if no
     *  goal block is nearby. Also snapshots the player's jersey as an identity
     *  fallback. Returns the assigned TEAM_* value. */
    public int assignTeam(Player user) {
        // The search needs a ServerLevelAccessor; on any other level goal stays null and the
        // alternate branch decides.
        BlockPos goal = this.m_9236_() instanceof ServerLevelAccessor sla
                ? findNearestGoalBlock(sla, this.m_20183_()) : null;
        int t;
        // findNearestGoalBlock only returns GoalBlock positions; the pattern binding exposes the
        // block so its colour can be read.
        if (goal != null && this.m_9236_().m_8055_(goal).m_60734_() instanceof GoalBlock gb) {
            t = gb.isRedGoal() ? TEAM_RED : TEAM_BLUE;
        } else {
            // With no goal nearby, each call flips the team: NO_TEAM or BLUE becomes RED, and RED
            // becomes BLUE.
            t = team() == TEAM_RED ? TEAM_BLUE : TEAM_RED;
        }
        // Written to synced data so clients receive the new team.
        this.f_19804_.m_135381_(TEAM, t);

        // Snapshot da camisa como chave estável.
        Item j = TeamManager.getEquippedJersey(user);
        // No jersey, or an item with no registry key, leaves teamJersey null; after that
        // isTeammate cannot match any player without a side.
        ResourceLocation key = j == null ? null : ForgeRegistries.ITEMS.getKey(j);
        this.teamJersey = key == null ? null : key.toString();
        return t;
    }

    /** Is {@code player} on this keeper's team? A neutral keeper matches anyone.
     *  With a defended side set, the side's colour must match the keeper's;
     *  without one, the equipped jersey must match the snapshot taken in
     *  {@link #assignTeam}. Non-server players never match. */
    public boolean isTeammate(net.minecraft.world.entity.player.Player player) {
        int t = team();
        // A neutral keeper returns true before any side or jersey check.
        if (t == NO_TEAM) return true;
        if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
            // Null means the player has no defended side; any non-null answer decides the result
            // and the jersey is ignored.
            Boolean red = FieldSides.defendsRed(sp);
            if (red != null) {
                boolean keeperIsRed = (t == TEAM_RED);
                return red == keeperIsRed;
            }
            // Sem side → compara a camisa.
            Item j = TeamManager.getEquippedJersey(sp);
            ResourceLocation key = j == null ? null : ForgeRegistries.ITEMS.getKey(j);
            // Both ids must exist and be equal, so a null snapshot or a bare-chested player never
            // matches.
            return this.teamJersey != null && key != null && this.teamJersey.equals(key.toString());
        }
        return false;
    }

    /**
     * The countdown only runs for ticks > 0, so passing 0 or less keeps the pose until the next
     * call.
     */
    public void pose(int pose, int ticks) {
        this.f_19804_.m_135381_(POSE, pose);
        this.poseTicks = ticks;
    }

    /**
     * Returns the current synced pose id; the animation controller reads it on the client.
     */
    public int savePose() {
        return this.f_19804_.m_135370_(POSE);
    }

    /**
     * Returns false if goals have not been registered yet; otherwise the keeper goal decides
     * whether this ball path is intercepted.
     */
    public boolean trySave(SoccerBallEntity ball, Vec3 from, Vec3 to) {
        return this.keeperGoal != null && this.keeperGoal.tryIntercept(ball, from, to);
    }

    @Override
    public void m_8119_() {
        // Server only; the client receives the resulting pose and rotation through sync.
        if (!this.m_9236_().f_46443_) {
            // Covers keepers that neither m_6518_ nor a valid NBT anchor initialised, using the
            // spot and yaw they have on their first tick.
            if (!this.anchorSet) {
                this.anchorPosition = this.m_20182_();
                this.forwardAxis = yawForward();
                this.lateralAxis = new Vec3(this.forwardAxis.f_82481_, 0, -this.forwardAxis.f_82479_);
                this.anchorSet = true;
            }
            // The decrement runs only while the count is positive, so it reaches 0 exactly once;
            // for example, pose(CATCH, 20) returns to READY on the 20th server tick.
            if (this.poseTicks > 0 && --this.poseTicks == 0) {
                this.f_19804_.m_135381_(POSE, READY);
            }
            // Body and head are locked to face along forwardAxis every tick.
            float bodyYaw = (float) Math.toDegrees(Math.atan2(-forwardAxis.f_82479_, forwardAxis.f_82481_));
            // atan2(-x, z) in degrees inverts yawForward: forward (0,0,1) gives 0° and (1,0,0)
            // gives -90°.
            this.m_146922_(bodyYaw);
            this.f_20883_ = bodyYaw;
            // The entity, body and head yaw are all overwritten before super.m_8119_ runs the rest
            // of the tick.
            this.f_20885_ = bodyYaw;
        }
        super.m_8119_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the forward X and Z are saved; the lateral axis is rebuilt from them on load.
        tag.m_128379_("RedkeyAnchor", this.anchorSet);
        tag.m_128347_("AnchorX", this.anchorPosition.f_82479_);
        tag.m_128347_("AnchorY", this.anchorPosition.f_82480_);
        tag.m_128347_("AnchorZ", this.anchorPosition.f_82481_);
        tag.m_128347_("ForwardX", this.forwardAxis.f_82479_);
        tag.m_128347_("ForwardZ", this.forwardAxis.f_82481_);
        tag.m_128405_("RedkeyTeam", team());
        if (this.teamJersey != null) tag.m_128359_("RedkeyTeamJersey", this.teamJersey);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing key reads as 0, which is NO_TEAM.
        this.f_19804_.m_135381_(TEAM, tag.m_128451_("RedkeyTeam"));
        this.teamJersey = tag.m_128441_("RedkeyTeamJersey") ? tag.m_128461_("RedkeyTeamJersey") : null;
        Vec3 storedAnchor = new Vec3(tag.m_128459_("AnchorX"), tag.m_128459_("AnchorY"), tag.m_128459_("AnchorZ"));
        Vec3 storedForward = new Vec3(tag.m_128459_("ForwardX"), 0, tag.m_128459_("ForwardZ"));
        // The stored frame is used only if the flag was saved, the values are finite, and forward
        // has squared length above 0.5 (a unit vector gives 1). Otherwise anchorSet stays false
        // and the first tick rebuilds the frame.
        if (tag.m_128471_("RedkeyAnchor")
                && Double.isFinite(storedAnchor.m_82556_())
                && Double.isFinite(storedForward.m_82556_())
                && storedForward.m_82556_() > 0.5) {
            this.anchorPosition = storedAnchor;
            // Re-normalised so the forward axis stays a unit vector even if the stored components
            // drifted.
            this.forwardAxis = storedForward.m_82541_();
            this.lateralAxis = new Vec3(this.forwardAxis.f_82481_, 0, -this.forwardAxis.f_82479_);
            this.anchorSet = true;
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Ao ser removido, solta a bola que estiver segurando.
        if (this.keeperGoal != null && !this.m_9236_().f_46443_) {
            this.keeperGoal.releaseHeldBall();
        }
        super.m_142687_(reason);
    }

    @Nullable
    @Override
    public net.minecraft.world.entity.SpawnGroupData m_6518_(net.minecraft.world.level.ServerLevelAccessor level,
                                        net.minecraft.world.DifficultyInstance diff,
                                        net.minecraft.world.entity.MobSpawnType spawnType,
                                        @Nullable net.minecraft.world.entity.SpawnGroupData spawnData,
                                        @Nullable net.minecraft.nbt.CompoundTag dataTag) {
        this.anchorPosition = this.m_20182_();

        // Frente = direção do centro do gol mais próximo até o goleiro (de costas pro gol).
        BlockPos goal = findNearestGoalBlock(level, this.m_20183_());
        if (goal != null) {
            // Horizontal vector from the goal block's centre (+0.5) to the keeper, so the keeper
            // faces away from the goal. For example, keeper at (10.5, z 5.5) and goal at (10, z 3)
            // give dx 0, dz 2, so forward is (0,0,1).
            double dx = this.m_20185_() - (goal.m_123341_() + 0.5);
            double dz = this.m_20189_() - (goal.m_123343_() + 0.5);
            // This is the squared length; below 1.0E-4 (0.01 blocks) the keeper stands over the
            // goal centre and the yaw is used instead.
            double len = dx * dx + dz * dz;
            if (len > 1.0E-4) {
                this.forwardAxis = new Vec3(dx, 0, dz).m_82541_();
            } else {
                this.forwardAxis = yawForward();
            }
        } else {
            this.forwardAxis = yawForward();
        }
        this.lateralAxis = new Vec3(this.forwardAxis.f_82481_, 0, -this.forwardAxis.f_82479_);
        // Set here so the first tick keeps this frame instead of replacing it.
        this.anchorSet = true;

        // Time fica NO_TEAM até assignTeam.
        return super.m_6518_(level, diff, spawnType, spawnData, dataTag);
    }

    /** Fallback: forward horizontal a partir do yaw da entidade (quando não acha gol perto). */
    private Vec3 yawForward() {
        // Yaw 0 gives (0,0,1) and yaw -90 gives (1,0,0), matching the angle the tick derives back
        // from forwardAxis.
        double yawRad = Math.toRadians(this.m_146908_());
        return new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad));
    }

    /** Acha o GoalBlock (gol real do mapa) mais próximo num raio; null se não houver. */
    @Nullable
    private static BlockPos findNearestGoalBlock(ServerLevelAccessor level, BlockPos origin) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        BlockPos c1 = origin.m_7918_(-GOAL_SEARCH_RADIUS, -GOAL_SEARCH_RADIUS, -GOAL_SEARCH_RADIUS);
        BlockPos c2 = origin.m_7918_(GOAL_SEARCH_RADIUS, GOAL_SEARCH_RADIUS, GOAL_SEARCH_RADIUS);
        // Walks every position in the inclusive cube. The iterator reuses one mutable position,
        // which is why the winner is copied with m_7949_.
        for (BlockPos pos : BlockPos.m_121940_(c1, c2)) {
            if (level.m_8055_(pos).m_60734_() instanceof GoalBlock) {
                // Squared distance, which is enough for comparing. The strict < keeps the first
                // position found when distances tie.
                double d = pos.m_123331_(origin);
                if (d < bestDist) {
                    bestDist = d;
                    best = pos.m_7949_();
                }
            }
        }
        // Null when no GoalBlock lies within the cube.
        return best;
    }

    public Vec3 getAnchorPosition() {
        return this.anchorSet ? this.anchorPosition : this.m_20182_();
    }

    public Vec3 getForwardAxis() {
        return this.forwardAxis;
    }

    public Vec3 getLateralAxis() {
        return this.lateralAxis;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.30)
                .m_22268_(Attributes.f_22281_, 0.0)
                .m_22268_(Attributes.f_22277_, 24.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers have higher priority. The keeper goal is kept in a field so trySave and
        // removal can reach it.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.keeperGoal = new GoalkeeperGoal(this);
        this.f_21345_.m_25352_(1, this.keeperGoal);
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 8.0f));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 2 is the transition length in ticks when the animation changes.
        controllers.add(new AnimationController<>(this, "keeper", 2, state -> {
            String pose;
            // Any unknown pose id falls back to "ready".
            switch (savePose()) {
                case SHUFFLE -> pose = "shuffle";
                case CATCH -> pose = "catch";
                case THROW -> pose = "throw";
                case DIVE_LEFT -> pose = "dive_left";
                case DIVE_RIGHT -> pose = "dive_right";
                default -> pose = "ready";
            }
            return state.setAndContinue(savePose() <= SHUFFLE
                ? RawAnimation.begin().thenLoop(pose)
                : RawAnimation.begin().thenPlayAndHold(pose));
        }));
    }
}
