// Stand-in for the host, not the host: LivingEntity (health, effects, attributes, equipment, walking physics).
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;

/**
 * Adds health, effects, attributes, equipment and walking physics on top of the Entity stub, with
 * much of Minecraft's combat and effect handling left out.
 */
public abstract class LivingEntity extends Entity {
    private static final UUID SPRINT_ID = UUID.fromString("3c7d6a2e-1b4f-4e0a-9a51-7f00c0de5201");

    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public float f_20900_, f_20902_;
    protected boolean f_20899_;
    public int f_20919_;
    protected boolean f_20890_;
    private float health;
    private float speed;
    private int noJumpDelay;
    private final Map<Attribute, AttributeInstance> attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.m_22297_(type).createInstances();
        this.health = m_21233_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_);
    }

    // ---- attributes ----
    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }
    public double m_21133_(Attribute attribute) { return attributes.get(attribute).m_22135_(); }
    /** Host hook: every attribute of this entity, for the console's state listing. */
    public Collection<AttributeInstance> allAttributes() { return attributes.values(); }

    // ---- health ----
    public float m_21223_() { return health; }
    public void m_21153_(float value) { health = Math.max(0F, Math.min(value, m_21233_())); }
    public float m_21233_() {
        AttributeInstance max = attributes.get(Attributes.f_22276_);
        return max == null ? 20F : (float) max.m_22135_();
    }
    public boolean m_21224_() { return health <= 0F; }
    @Override
    public boolean m_6084_() { return !m_213877_() && health > 0F; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || m_213877_() || m_21224_()) return false;
        // Unlike Minecraft, no Forge hurt events, armor, resistance or invulnerability ticks
        // apply: 25 damage at 20 health leaves 0 and leads to m_6667_.
        m_21153_(health - amount);
        if (m_21224_()) m_6667_(source);
        return true;
    }

    @Override
    public void m_6074_() { m_6469_(new DamageSource("genericKill"), Float.MAX_VALUE); }

    /** Posts Forge's LivingDeathEvent; unless cancelled the entity is dead and vanishes after 20 ticks. */
    public void m_6667_(DamageSource source) {
        if (m_213877_() || f_20890_) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this))) {
            // Forge's die only returns when the event is cancelled and leaves health as it is;
            // this stub lifts it to 1.
            if (health <= 0) health = 1F;
            return;
        }
        f_20890_ = true;
        health = 0F;
    }

    protected void m_6153_() {
        if (++f_20919_ >= 20) m_142687_(RemovalReason.KILLED);
    }

    // ---- effects ----
    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.m_19544_());
        if (old == null) {
            effects.put(effect.m_19544_(), effect);
            effect.m_19544_().m_6385_(this, effect.m_19564_());
            return true;
        }
        // Minecraft keeps a weaker but longer effect hidden to resume later; here m_19558_ refuses
        // it and nothing is kept.
        if (!old.m_19558_(effect)) return false;
        old.m_19544_().m_6385_(this, old.m_19564_());
        return true;
    }

    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance old = effects.remove(effect);
        if (old != null) effect.m_6386_(this, old.m_19564_());
        return old != null;
    }

    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }
    public Collection<MobEffectInstance> m_21220_() { return effects.values(); }

    private void tickEffects() {
        for (Iterator<MobEffectInstance> it = effects.values().iterator(); it.hasNext(); ) {
            MobEffectInstance e = it.next();
            // Only counts down; Minecraft also runs each effect's per-tick action and posts
            // Forge's expiry event.
            if (!e.tickDown()) {
                it.remove();
                e.m_19544_().m_6386_(this, e.m_19564_());
            }
        }
    }

    @Override
    public boolean m_20145_() { return super.m_20145_() || m_21023_(MobEffects.f_19609_); }
    @Override
    public boolean m_142038_() { return super.m_142038_() || m_21023_(MobEffects.f_19619_); }

    // ---- equipment ----
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

    // ---- rotation ----
    @Override
    public float m_6080_() { return f_20885_; }
    @Override
    public void m_5616_(float v) { f_20885_ = v; }
    @Override
    public float m_5675_(float partial) { return f_20885_; }

    // ---- sight ----
    public boolean m_142582_(Entity other) {
        // Minecraft gives up beyond 128 blocks; this traces any distance.
        if (other.m_9236_() != m_9236_()) return false;
        return m_9236_().m_45547_(new ClipContext(m_146892_(), other.m_146892_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() == HitResult.Type.MISS;
    }

    // ---- movement ----
    public float m_6113_() { return speed; }
    public void m_7910_(float v) { speed = v; }
    public void m_6862_(boolean v) { f_20899_ = v; }

    @Override
    public void m_6858_(boolean v) {
        super.m_6858_(v);
        AttributeInstance inst = m_21051_(Attributes.f_22279_);
        if (inst == null) return;
        inst.m_22120_(SPRINT_ID);
        if (v) inst.m_22118_(new AttributeModifier(SPRINT_ID, "Sprinting speed boost", 0.3, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    protected float m_6118_() {
        MobEffectInstance jump = m_21124_(MobEffects.f_19603_);
        // Minecraft also scales 0.42 by the block's jump factor; here jump boost with amplifier 1
        // always gives 0.42 + 0.2 = 0.62.
        return 0.42F + (jump == null ? 0F : 0.1F * (jump.m_19564_() + 1));
    }

    /** Jumps; posts Forge's LivingJumpEvent. */
    protected void m_6135_() {
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_, m_6118_(), v.f_82481_);
        if (m_20142_()) {
            double yaw = Math.toRadians(m_146908_());
            m_20256_(m_20184_().m_82520_(-Math.sin(yaw) * 0.2, 0, Math.cos(yaw) * 0.2));
        }
        f_19812_ = true;
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        m_8107_();
        Vec3 v = m_20184_();
        if (v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_ > 2.5E-7) f_20883_ = m_146908_();
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        if (!m_9236_().f_46443_) tickEffects();
        if (m_21224_() && !m_213877_()) m_6153_();
    }

    /** One tick of living: tiny motion dropped, the server AI, jump, then travel with the movement input. */
    public void m_8107_() {
        if (noJumpDelay > 0) noJumpDelay--;
        Vec3 m = m_20184_();
        m_20334_(Math.abs(m.f_82479_) < 0.003 ? 0 : m.f_82479_, Math.abs(m.f_82480_) < 0.003 ? 0 : m.f_82480_, Math.abs(m.f_82481_) < 0.003 ? 0 : m.f_82481_);
        if (m_21224_()) {
            f_20899_ = false;
            f_20900_ = f_20902_ = 0F;
        } else if (!m_9236_().f_46443_) {
            m_6140_();
        }
        if (f_20899_ && m_20096_() && noJumpDelay == 0) {
            m_6135_();
            noJumpDelay = 10;
        }
        f_20900_ *= 0.98F;
        f_20902_ *= 0.98F;
        m_7023_(new Vec3(f_20900_, 0, f_20902_));
        m_6138_();
    }

    protected void m_6140_() {}

    protected void m_6138_() {}

    /** Walking physics: input turned by yaw, move, gravity 0.08, air drag 0.98, friction. */
    public void m_7023_(Vec3 input) {
        boolean ground = m_20096_();
        // Takes every block as Minecraft's default slipperiness 0.6, so 0.21600002 / 0.216 makes
        // ground acceleration about m_6113_ itself.
        float friction = ground ? 0.6F * 0.91F : 0.91F;
        float accel = ground ? m_6113_() * (0.21600002F / (0.6F * 0.6F * 0.6F)) : m_6106_();
        double len = input.m_82556_();
        if (len > 1.0E-7) {
            Vec3 in = (len > 1.0 ? input.m_82541_() : input).m_82490_(accel);
            double yaw = Math.toRadians(m_146908_()), sin = Math.sin(yaw), cos = Math.cos(yaw);
            m_20256_(m_20184_().m_82520_(in.f_82479_ * cos - in.f_82481_ * sin, in.f_82480_, in.f_82481_ * cos + in.f_82479_ * sin));
        }
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 v = m_20184_();
        double vy = m_20068_() ? v.f_82480_ : v.f_82480_ - 0.08;
        m_20334_(v.f_82479_ * friction, vy * 0.98, v.f_82481_ * friction);
    }

    protected float m_6106_() { return 0.02F; }

    @Override
    public void m_7378_(CompoundTag tag) {}
    @Override
    public void m_7380_(CompoundTag tag) {}
}
