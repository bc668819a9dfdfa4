package com.zenrolio.bluelocksoccer.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Mob do módulo Blue Lock (GeckoLib). Persegue a bola via {@link JumpAtBallGoal}.
 *  Ao NASCER grava a própria posição como "ponto de spawn" ({@link #m_6518_}). */
public class ZenroLioManEntity extends PathfinderMob implements GeoEntity {

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /** Posição de nascimento, gravada em {@link #m_6518_}. */
    private Vec3 spawnPosition = Vec3.f_82478_;
    /**
     * Only the spawn hook sets this. While it is false, getSpawnPosition reports the current
     * position instead.
     */
    private boolean spawnPositionSet = false;

    public ZenroLioManEntity(EntityType<? extends ZenroLioManEntity> type, Level level) {
        super(type, level);
    }

    /** No momento em que o mob NASCE (spawn natural/comando), registra a própria posição
     *  como ponto de spawn. */
    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData,
                                  @Nullable CompoundTag tag) {
        // Recorded before delegating to super, so it holds the position at spawn time, before any
        // goal moves the mob.
        this.spawnPosition = this.m_20182_();
        this.spawnPositionSet = true;
        return super.m_6518_(level, difficulty, spawnType, spawnGroupData, tag);
    }

    /** Posição onde este Blue Lock Man nasceu. Se ainda não nasceu pelo fluxo normal
     *  (ex.: vindo de NBT), cai pra posição atual — caso de borda. */
    public Vec3 getSpawnPosition() {
        // Without a recorded spawn, every call returns wherever the mob is now, so the value moves
        // with it.
        return spawnPositionSet ? this.spawnPosition : this.m_20182_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.28)
                .m_22268_(Attributes.f_22281_, 0.0)
                .m_22268_(Attributes.f_22277_, 12.0)
                .m_22268_(Attributes.f_22278_, 0.5);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win. Floating at 0 keeps the mob swimming even while it chases the ball.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Chasing the ball outranks the look goals at 3 and 4 when they compete for the same
        // controls.
        this.f_21345_.m_25352_(1, new JumpAtBallGoal(this));
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

    /**
     * With no controllers registered, the model plays no animations.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Sem controladores de animação.
    }
}
