// Stand-in for the host, not the host: the effects the mod uses.
package net.minecraft.world.effect;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Unlike Minecraft, only speed and slowness here carry attribute modifiers; mining fatigue and
 * weakness leave attack speed and damage untouched.
 */
public class MobEffects {
    public static final MobEffect f_19596_ = new MobEffect("speed")
            .m_19472_(Attributes.f_22279_, "5f1c2b34-0a6e-4b55-9d1e-1a2b3c4d5e01", 0.2, AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19597_ = new MobEffect("slowness")
            .m_19472_(Attributes.f_22279_, "5f1c2b34-0a6e-4b55-9d1e-1a2b3c4d5e02", -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19599_ = new MobEffect("mining_fatigue");
    public static final MobEffect f_19603_ = new MobEffect("jump_boost");
    public static final MobEffect f_19604_ = new MobEffect("nausea");
    public static final MobEffect f_19606_ = new MobEffect("resistance");
    public static final MobEffect f_19609_ = new MobEffect("invisibility");
    public static final MobEffect f_19610_ = new MobEffect("blindness");
    public static final MobEffect f_19613_ = new MobEffect("weakness");
    public static final MobEffect f_19619_ = new MobEffect("glowing");
    public static final MobEffect f_216964_ = new MobEffect("darkness");
}
