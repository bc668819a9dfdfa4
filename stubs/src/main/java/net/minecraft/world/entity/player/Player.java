// Stand-in for the host, not the host: Player (game profile, abilities, walking from its movement input, crouch pose).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /** Forge: the persistent-data key copied to the new player on respawn. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private static final EntityDimensions CROUCHING = EntityDimensions.m_20395_(0.6F, 1.5F);

    private final GameProfile profile;
    private final Abilities abilities = new Abilities();

    protected Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.profile = profile;
        this.uuid = profile.getId();
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0F);
    }

    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1);
    }

    public GameProfile m_36316_() { return profile; }
    public Abilities m_150110_() { return abilities; }
    /**
     * Always false here; in the game this follows the player's game mode.
     */
    public boolean m_7500_() { return false; }
    @Override
    public boolean m_5833_() { return false; }
    public void m_5661_(Component message, boolean actionBar) {}
    public void m_36246_(Stat<?> stat) {}

    @Override
    public Component m_7755_() { return Component.m_237113_(profile.getName()); }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Invulnerability blocks every source here, even those the game lets bypass
        // invulnerability.
        return !abilities.f_35934_ && super.m_6469_(source, amount);
    }

    /** Right-click on an entity: the held item's interaction with a living target. */
    public InteractionResult m_36157_(Entity target, InteractionHand hand) {
        // The game first lets the target entity handle the click itself; here only the held item
        // acts.
        return target instanceof LivingEntity living ? m_21120_(hand).m_41647_(this, living, hand) : InteractionResult.PASS;
    }

    @Override
    public float m_5675_(float partial) { return m_146908_(); }

    @Override
    public EntityDimensions m_6972_(Pose pose) { return pose == Pose.CROUCHING ? CROUCHING : super.m_6972_(pose); }

    @Override
    protected float m_6380_(Pose pose, EntityDimensions size) { return pose == Pose.CROUCHING ? 1.27F : 1.62F; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only crouching or standing here; the game also picks swimming, gliding and sleeping
        // poses.
        Pose want = m_6144_() ? Pose.CROUCHING : Pose.STANDING;
        if (m_20089_() != want) m_20124_(want);
    }

    @Override
    public void m_8107_() {
        m_7910_((float) m_21133_(Attributes.f_22279_));
        super.m_8107_();
        f_20883_ = f_20885_ = m_146908_();
    }

    @Override
    protected float m_6106_() { return m_20142_() ? 0.026F : 0.02F; }
}
