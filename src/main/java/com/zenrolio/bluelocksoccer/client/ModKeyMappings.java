/*
 * Declares the mod's key bindings as static KeyMapping constants and registers them with Forge on
 * the client mod event bus. Each binding has a default key and shares one category. The same
 * static instances are the handles that other client code polls and the targets of
 * drainAllExceptMenu. That method empties their queued presses but leaves the HUD toggle and menu
 * keys untouched. Registration lists every key by hand, while draining finds keys by reflection,
 * so a new single key is drained automatically but must still be added to register.
 */
package com.zenrolio.bluelocksoccer.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * Binds the static methods to the mod event bus on the physical client only, so register runs when
 * Forge fires RegisterKeyMappingsEvent.
 */
@Mod.EventBusSubscriber(modid = "redkey", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ModKeyMappings {
    /**
     * Shared category string that groups every binding below under one heading in the controls
     * list.
     */
    public static final String CATEGORY = "key.categories.redkey";

    /**
     * Each binding takes a translation key for its name, the KEYSYM input type so the default is
     * read as a keyboard key code, a GLFW key as default, and the category. Players can rebind, so
     * the default is only the starting value.
     */
    public static final KeyMapping DOMINATE_KEY = new KeyMapping(
            "key.redkey.dominate", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, CATEGORY);

    public static final KeyMapping KICK_KEY = new KeyMapping(
            "key.redkey.kick", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F, CATEGORY);

    public static final KeyMapping TACKLE_KEY = new KeyMapping(
            "key.redkey.tackle", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, CATEGORY);

    public static final KeyMapping SKILL_SLOT_1_KEY = new KeyMapping("key.redkey.skill_slot_1", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, CATEGORY);
    public static final KeyMapping SKILL_SLOT_2_KEY = new KeyMapping("key.redkey.skill_slot_2", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, CATEGORY);
    public static final KeyMapping SKILL_SLOT_3_KEY = new KeyMapping("key.redkey.skill_slot_3", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C, CATEGORY);

    // Card skills — default keys 1-4.
    public static final KeyMapping[] CARD_SKILL_KEYS = {
            new KeyMapping("key.redkey.card_skill_1", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_1, CATEGORY),
            new KeyMapping("key.redkey.card_skill_2", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_2, CATEGORY),
            new KeyMapping("key.redkey.card_skill_3", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_3, CATEGORY),
            new KeyMapping("key.redkey.card_skill_4", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_4, CATEGORY),
    };

    public static final KeyMapping HEADER_KEY = new KeyMapping(
            "key.redkey.header", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, CATEGORY);

    public static final KeyMapping TRAIT_KEY = new KeyMapping(
            "key.redkey.trait", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, CATEGORY);

    public static final KeyMapping GOALKEEPER_MODE_KEY = new KeyMapping(
            "key.redkey.goalkeeper_mode", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, CATEGORY);

    public static final KeyMapping KEEPER_DIVE_KEY = new KeyMapping(
            "key.redkey.keeper_dive", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Q, CATEGORY);

    public static final KeyMapping MENU_KEY = new KeyMapping(
            "key.redkey.menu", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_M, CATEGORY);

    public static final KeyMapping REST_KEY = new KeyMapping(
            "key.redkey.rest", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, CATEGORY);

    public static final KeyMapping CYCLE_TRAIT_KEY = new KeyMapping(
            "key.redkey.cycle_trait", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_L, CATEGORY);

    public static final KeyMapping DASH_KEY = new KeyMapping(
            "key.redkey.dash", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_U, CATEGORY);

    public static final KeyMapping FLOW_ACTIVATE_KEY = new KeyMapping(
            "key.redkey.flow_activate", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Y, CATEGORY);

    public static final KeyMapping HUD_TOGGLE_KEY = new KeyMapping(
            "key.redkey.hud_toggle", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O, CATEGORY);

    public static final KeyMapping BODY_PLAY_KEY = new KeyMapping(
            "key.redkey.body_play", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_ALT, CATEGORY);

    public static final KeyMapping DRIBBLE_KEY = new KeyMapping(
            "key.redkey.dribble", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, CATEGORY);

    /**
     * Every constant must be passed here to be registered. The card-skill array is expanded by the
     * loop rather than passed whole.
     */
    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(DOMINATE_KEY);
        event.register(KICK_KEY);
        event.register(TACKLE_KEY);
        event.register(SKILL_SLOT_1_KEY);
        event.register(SKILL_SLOT_2_KEY);
        event.register(SKILL_SLOT_3_KEY);
        // Array entries are registered in index order, from card_skill_1 to card_skill_4.
        for (KeyMapping cardKey : CARD_SKILL_KEYS) event.register(cardKey);
        event.register(HEADER_KEY);
        event.register(TRAIT_KEY);
        event.register(GOALKEEPER_MODE_KEY);
        event.register(KEEPER_DIVE_KEY);
        event.register(MENU_KEY);
        event.register(REST_KEY);
        event.register(CYCLE_TRAIT_KEY);
        event.register(DASH_KEY);
        event.register(FLOW_ACTIVATE_KEY);
        event.register(HUD_TOGGLE_KEY);
        event.register(BODY_PLAY_KEY);
        event.register(DRIBBLE_KEY);
    }

    /**
     * Drain queued clicks from every single key binding declared in this class,
     * except the HUD toggle and menu keys.
     */
    public static void drainAllExceptMenu() {
        // Reflection picks up any static field declared as exactly KeyMapping, so new keys are
        // drained without touching this method. CARD_SKILL_KEYS has type KeyMapping[], so its keys
        // are drained after the loop.
        for (Field f : ModKeyMappings.class.getDeclaredFields()) {
            // The exact type check skips CATEGORY, the KeyMapping[] array and any field of another
            // type, and the static check skips instance fields.
            if (f.getType() != KeyMapping.class || !Modifier.isStatic(f.getModifiers())) continue;
            try {
                // A null receiver works because the field is static. If the read throws the
                // checked IllegalAccessException, that field is skipped and the loop goes on.
                KeyMapping key = (KeyMapping) f.get(null);
                // Identity comparison excludes exactly the HUD toggle and menu instances, so their
                // queued presses stay for their own handlers.
                if (key == null || key == HUD_TOGGLE_KEY || key == MENU_KEY) continue;
                // The empty loop repeats the call until it returns false, which empties that key's
                // backlog of queued clicks.
                while (key.m_90859_()) {}
            } catch (IllegalAccessException ignored) {
            }
        }
        // The card keys live in an array that the reflective loop skips, so they are drained here.
        // None of them is the HUD toggle or menu key, so no exclusion check is needed.
        for (KeyMapping key : CARD_SKILL_KEYS) while (key.m_90859_()) {}
    }
}
