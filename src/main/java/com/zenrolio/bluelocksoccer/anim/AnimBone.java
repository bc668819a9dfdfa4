package com.zenrolio.bluelocksoccer.anim;

import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Bones the player model exposes to animations.
 *
 * <p>Each bone has a canonical id followed by the aliases an animation file may use for it.</p>
 */
public enum AnimBone
{
    /**
     * The first name of each constant is the id that id() returns. byName matches every listed
     * name in declaration order, so a name listed under two bones would resolve to the earlier
     * bone.
     */
    ROOT("root", "corpo_todo", "waist", "cintura"),
    HEAD("head", "cabeca", Lang.pt("cabeça")),
    BODY("body", "torso", "corpo", "chest"),
    RIGHT_ARM("right_arm", "rightarm", "arm_right", "armright", "braco_direito"),
    LEFT_ARM("left_arm", "leftarm", "arm_left", "armleft", "braco_esquerdo"),
    RIGHT_LEG("right_leg", "rightleg", "leg_right", "legright", "perna_direita"),
    LEFT_LEG("left_leg", "leftleg", "leg_left", "legleft", "perna_esquerda");

    private final String[] names;

    AnimBone(String... names)
    {
        this.names = names;
    }

    /** The canonical bone id. */
    public String id()
    {
        return names[0];
    }

    /** Resolves a bone name as written in an animation file, whatever its case or separators. */
    @Nullable
    public static AnimBone byName(String raw)
    {
        // Lower-casing uses Locale.ROOT so matching does not depend on the default locale. Spaces
        // and hyphens become underscores, so "Right-Arm" matches "right_arm". A null raw throws.
        String cleaned = raw.toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
        for (AnimBone bone : values())
        {
            for (String name : bone.names)
            {
                if (name.equals(cleaned))
                {
                    return bone;
                }
            }
        }
        // The loader logs bones it cannot resolve and skips them.
        return null;
    }
}
