// Stand-in for the host, not the host: MobEffect (an effect kind; may change one attribute while active).
package net.minecraft.world.effect;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Unlike Minecraft's MobEffect, which keeps a map of attribute modifiers, this stub holds one
 * attribute, so another m_19472_ call replaces the first.
 */
public class MobEffect {
    private final String name;
    private Attribute attribute;
    private UUID modifierId;
    private double amountPerLevel;
    private AttributeModifier.Operation operation;

    MobEffect(String name) { this.name = name; }

    /** While active the attribute gets amountPerLevel * (amplifier + 1) with the given operation. */
    MobEffect m_19472_(Attribute attribute, String uuid, double amountPerLevel, AttributeModifier.Operation operation) {
        this.attribute = attribute;
        this.modifierId = UUID.fromString(uuid);
        this.amountPerLevel = amountPerLevel;
        this.operation = operation;
        return this;
    }

    public void m_6385_(LivingEntity entity, int amplifier) {
        AttributeInstance inst = attribute == null ? null : entity.m_21051_(attribute);
        if (inst == null) return;
        inst.m_22120_(modifierId);
        inst.m_22118_(new AttributeModifier(modifierId, name, amountPerLevel * (amplifier + 1), operation));
    }

    public void m_6386_(LivingEntity entity, int amplifier) {
        AttributeInstance inst = attribute == null ? null : entity.m_21051_(attribute);
        if (inst != null) inst.m_22120_(modifierId);
    }

    @Override
    public String toString() { return name; }
}
