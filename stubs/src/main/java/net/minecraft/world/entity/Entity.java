// Stand-in for the host, not the host: Entity (position, motion, rotation, collision, persistent data).
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityEvent;

/**
 * Keeps an entity's position, motion, rotation, pose-driven size and a lazily created persistent
 * tag in plain fields, and moves it with a simplified collision pass. Unlike Minecraft, the save
 * hooks m_7378_ and m_7380_ have empty bodies rather than being abstract.
 */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private final Level level;
    private final int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double f_19854_, f_19855_, f_19856_;
    public double f_19790_, f_19791_, f_19792_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    public float f_19859_, f_19860_;
    private boolean onGround;
    public boolean f_19862_;
    public boolean f_19863_;
    public boolean f_19864_;
    public boolean f_19812_;
    public float f_19789_;
    public int f_19797_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private AABB bb;
    private boolean noGravity, sprinting, shiftKeyDown, invisible;
    private Pose pose = Pose.STANDING;
    private RemovalReason removalReason;
    private CompoundTag persistentData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6210_();
    }

    protected void m_8097_() {}

    // ---- identity ----
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public MinecraftServer m_20194_() { return level.m_7654_(); }
    public RandomSource m_217043_() { return f_19796_; }
    public Component m_7755_() { return Component.m_237113_(type.m_20675_()); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- position ----
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public double m_20188_() { return y + eyeHeight; }
    public Vec3 m_146892_() { return new Vec3(x, y + eyeHeight, z); }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = dimensions.m_20393_(x, y, z);
    }

    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    public void m_6027_(double x, double y, double z) {
        m_6034_(x, y, z);
        f_19854_ = f_19790_ = x;
        f_19855_ = f_19791_ = y;
        f_19856_ = f_19792_ = z;
    }

    public void m_20219_(Vec3 pos) { m_6027_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6027_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public void m_6021_(double x, double y, double z) { m_6027_(x, y, z); }

    public AABB m_20191_() { return bb; }
    public float m_20206_() { return dimensions.f_20378_; }
    public Pose m_20089_() { return pose; }
    public void m_20124_(Pose pose) {
        if (this.pose == pose) return;
        this.pose = pose;
        m_6210_();
    }

    public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); }

    protected float m_6380_(Pose pose, EntityDimensions size) { return size.f_20378_ * 0.85F; }

    /** Recomputes the size for the pose; Forge's size event may change it. */
    public void m_6210_() {
        EntityDimensions size = m_6972_(pose);
        EntityEvent.Size event = new EntityEvent.Size(this, size, m_6380_(pose, size));
        MinecraftForge.EVENT_BUS.post(event);
        this.dimensions = event.getNewSize();
        this.eyeHeight = event.getNewEyeHeight();
        this.bb = dimensions.m_20393_(x, y, z);
    }

    // ---- motion and rotation ----
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public void m_20334_(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void m_5997_(double x, double y, double z) {
        deltaMovement = deltaMovement.m_82520_(x, y, z);
        f_19812_ = true;
    }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float v) { yRot = v; }
    public void m_146926_(float v) { xRot = v; }
    public float m_6080_() { return 0F; }
    public void m_5616_(float v) {}

    public Vec3 m_20154_() { return m_20252_(1F); }

    /** The yaw the entity looks along (living entities: the head's). */
    public float m_5675_(float partial) { return yRot; }

    public Vec3 m_20252_(float partial) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-m_5675_(partial)), cp = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cp, -Math.sin(pitch), Math.cos(yaw) * cp);
    }

    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? m_146892_() : m_20182_();
        double dx = target.f_82479_ - from.f_82479_, dy = target.f_82480_ - from.f_82480_, dz = target.f_82481_ - from.f_82481_;
        double h = Math.sqrt(dx * dx + dz * dz);
        m_146926_((float) -Math.toDegrees(Math.atan2(dy, h)));
        // Minecraft wraps both angles into -180 to 180; here the yaw stays unwrapped, so a target
        // at dx = -1, dz = -1 gives atan2 of -135 and a yaw of -225.
        m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90F);
        m_5616_(m_146908_());
        f_19860_ = m_146909_();
        f_19859_ = m_146908_();
    }

    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean v) { onGround = v; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean v) { noGravity = v; }
    /**
     * Always false in this stub; Minecraft reports whether the entity is in water.
     */
    public boolean m_20069_() { return false; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean v) { sprinting = v; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean v) { shiftKeyDown = v; }
    public boolean m_5833_() { return false; }
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean v) { invisible = v; }
    /**
     * Minecraft lets spectators, and teammates when the team allows, see invisible entities; this
     * stub just returns m_20145_.
     */
    public boolean m_20177_(Player player) { return m_20145_(); }
    /**
     * Always false here; Minecraft returns true while the entity's glowing flag is set.
     */
    public boolean m_142038_() { return false; }
    public int m_19876_() { return 0xFFFFFF; }
    public boolean m_6094_() { return false; }

    // ---- distances ----
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- ticking ----
    /** Called by the level before {@link #m_8119_()}: remembers the last position and counts the tick. */
    public void m_146867_() {
        f_19790_ = f_19854_ = x;
        f_19791_ = f_19855_ = y;
        f_19792_ = f_19856_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public void m_8119_() { m_6075_(); }

    public void m_6075_() {}

    /** Moves by delta, stopped by the floor and placed blocks; sets collision flags and on-ground. */
    public void m_6478_(MoverType type, Vec3 delta) {
        // Unlike Minecraft, which tries stepping up low ledges and resolves the larger horizontal
        // axis first, this always clips Y, then X, then Z, and never steps up.
        double dx = delta.f_82479_, dy = delta.f_82480_, dz = delta.f_82481_;
        AABB box = bb;
        List<AABB> solids = level.collisionBoxes(expand(box, dx, dy, dz));
        double cy = dy;
        for (AABB s : solids) cy = clipY(s, box, cy);
        box = offset(box, 0, cy, 0);
        double cx = dx;
        for (AABB s : solids) cx = clipX(s, box, cx);
        box = offset(box, cx, 0, 0);
        double cz = dz;
        for (AABB s : solids) cz = clipZ(s, box, cz);
        box = offset(box, 0, 0, cz);
        m_6034_(x + cx, y + cy, z + cz);
        boolean hitX = cx != dx, hitZ = cz != dz;
        f_19862_ = hitX || hitZ;
        f_19863_ = cy != dy;
        onGround = f_19863_ && dy < 0;
        if (f_19862_) m_20334_(hitX ? 0 : deltaMovement.f_82479_, deltaMovement.f_82480_, hitZ ? 0 : deltaMovement.f_82481_);
        if (f_19863_) m_20334_(deltaMovement.f_82479_, 0, deltaMovement.f_82481_);
        if (onGround) f_19789_ = 0;
        else if (cy < 0) f_19789_ -= (float) cy;
        level.touchBlocks(this);
    }

    private static AABB offset(AABB b, double dx, double dy, double dz) {
        return new AABB(b.f_82288_ + dx, b.f_82289_ + dy, b.f_82290_ + dz, b.f_82291_ + dx, b.f_82292_ + dy, b.f_82293_ + dz);
    }

    private static AABB expand(AABB b, double dx, double dy, double dz) {
        return new AABB(b.f_82288_ + Math.min(0, dx), b.f_82289_ + Math.min(0, dy), b.f_82290_ + Math.min(0, dz),
                b.f_82291_ + Math.max(0, dx), b.f_82292_ + Math.max(0, dy), b.f_82293_ + Math.max(0, dz));
    }

    private static final double EPS = 1.0E-7;

    private static boolean over(double a0, double a1, double b0, double b1) { return a1 - EPS > b0 && a0 + EPS < b1; }

    private static double clip(double d, double min, double max, double sMin, double sMax) {
        if (d > 0 && max <= sMin + EPS) return Math.min(d, sMin - max);
        if (d < 0 && min >= sMax - EPS) return Math.max(d, sMax - min);
        return d;
    }

    private static double clipY(AABB s, AABB b, double d) {
        return over(b.f_82288_, b.f_82291_, s.f_82288_, s.f_82291_) && over(b.f_82290_, b.f_82293_, s.f_82290_, s.f_82293_)
                ? clip(d, b.f_82289_, b.f_82292_, s.f_82289_, s.f_82292_) : d;
    }

    private static double clipX(AABB s, AABB b, double d) {
        return over(b.f_82289_, b.f_82292_, s.f_82289_, s.f_82292_) && over(b.f_82290_, b.f_82293_, s.f_82290_, s.f_82293_)
                ? clip(d, b.f_82288_, b.f_82291_, s.f_82288_, s.f_82291_) : d;
    }

    private static double clipZ(AABB s, AABB b, double d) {
        return over(b.f_82288_, b.f_82291_, s.f_82288_, s.f_82291_) && over(b.f_82289_, b.f_82292_, s.f_82289_, s.f_82292_)
                ? clip(d, b.f_82290_, b.f_82293_, s.f_82290_, s.f_82293_) : d;
    }

    // ---- damage and removal ----
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }
    public boolean m_6084_() { return removalReason == null; }
    public boolean m_213877_() { return removalReason != null; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    // ---- save data ----
    protected void m_7378_(CompoundTag tag) {}
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public String toString() {
        return String.format("%s#%d(%.2f, %.2f, %.2f)", m_7755_().getString(), id, x, y, z);
    }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }
}
