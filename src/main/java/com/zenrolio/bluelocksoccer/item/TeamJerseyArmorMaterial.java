/*
 * Armor material shared by all team jersey variants, where each constant differs only in its name
 * string. Every variant has the same stats: fixed durability and defense per slot, enchantability
 * 15, and zero toughness and knockback resistance.
 */
package com.zenrolio.bluelocksoccer.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

public enum TeamJerseyArmorMaterial implements ArmorMaterial {
    TEAM_U("team_u"),
    TEAM_V("team_v"),
    TEAM_Y("team_y"),
    TEAM_Z("team_z"),
    TEAM_W("team_w"),
    TEAM_X("team_x"),
    BASTARD("bastard"),
    RE_AL("re_al"),
    BARCHA("barcha"),
    BLUE_LOCK("blue_lock"),
    FRANCE("france"),
    JAPAN("japan"),
    JAPAN_JACKET("japan_jacket"),
    JAPAN_WHITE("japan_white"),
    JAPAN_WHITE_2("japan_white_2"),
    PXG("pxg"),
    UBERS("ubers"),
    MANSHINE("manshine");

    /**
     * Lowercase id, used both in the namespaced material name and, without the prefix, as the
     * texture id.
     */
    private final String name;

    TeamJerseyArmorMaterial(String name) {
        this.name = name;
    }

    /**
     * Durability per slot: the chestplate is highest at 80 and the helmet lowest at 55.
     */
    @Override public int m_266425_(ArmorItem.Type slot) { return switch (slot) { case HELMET -> 55; case CHESTPLATE -> 80; case LEGGINGS -> 75; case BOOTS -> 65; }; }
    /**
     * Defense points add up to 7 for a full set: 1+3+2+1.
     */
    @Override public int m_7366_(ArmorItem.Type slot) { return switch (slot) { case HELMET -> 1; case CHESTPLATE -> 3; case LEGGINGS -> 2; case BOOTS -> 1; }; }
    @Override public int m_6646_() { return 15; }
    @Override public SoundEvent m_7344_() { return SoundEvents.f_11678_; }
    @Override public Ingredient m_6230_() { return Ingredient.m_43929_(Items.f_42454_); }
    /**
     * Prefixes the namespace, e.g. TEAM_U yields redkey:team_u.
     */
    @Override public String m_6082_() { return "redkey:" + name; }
    @Override public float m_6651_() { return 0f; }
    @Override public float m_6649_() { return 0f; }
    public String textureId() { return name; }
}
