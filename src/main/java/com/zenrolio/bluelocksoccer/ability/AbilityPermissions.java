/*
 * Decides which ability keys a player may use, based on equipment stored as strings in the
 * player's persistent data plus short-lived grants held in memory. A character and a dribble style
 * each take one key, and traits fill two slots. When traits are read, extras from the Meta Vision
 * card and from NeoKit are added. isAuthorized combines these sources with the loadout's per-slot
 * character abilities and the temporary grants, which expire by level time and are purged when
 * read.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.cards.Card;
import com.zenrolio.bluelocksoccer.cards.CardData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class AbilityPermissions {

    /**
     * Persistent-data keys. Each holds a single string, and an empty string read back is treated
     * as unset by the getters and the trait logic.
     */
    private static final String CHARACTER_NBT_KEY  = "redkey_equipped_character";
    private static final String DRIBBLE_NBT_KEY    = "redkey_equipped_dribble";
    private static final String TRAIT_SLOT_1_KEY   = "redkey_trait_slot_1";
    private static final String TRAIT_SLOT_2_KEY   = "redkey_trait_slot_2";

    public static final int MAX_TRAITS = 2;

    // ── CHARACTER ──────────────────────────────────────────────

    public static void equipCharacter(ServerPlayer player, String characterKey) {
        player.getPersistentData().m_128359_(CHARACTER_NBT_KEY, characterKey);
        AbilityLoadout.clearSlotOverrides(player); // stale per-slot abilities die with the loadout
    }

    public static String getEquippedCharacter(Player player) {
        String value = player.getPersistentData().m_128461_(CHARACTER_NBT_KEY);
        return value.isEmpty() ? null : value;
    }

    public static boolean isCharacterEquipped(Player player, String characterKey) {
        // Calling equals on characterKey rather than on the stored value means that when no
        // character is equipped the result is simply false. characterKey itself must be non-null.
        return characterKey.equals(getEquippedCharacter(player));
    }

// ── DRIBBLE STYLE ──────────────────────────────────────────

    public static void equipDribble(ServerPlayer player, String dribbleKey) {
        // Unlike equipCharacter, this leaves the loadout's slot overrides in place.
        player.getPersistentData().m_128359_(DRIBBLE_NBT_KEY, dribbleKey);
    }

    public static String getEquippedDribble(Player player) {
        String value = player.getPersistentData().m_128461_(DRIBBLE_NBT_KEY);
        return value.isEmpty() ? null : value;
    }

    public static boolean isDribbleEquipped(Player player, String dribbleKey) {
        return dribbleKey.equals(getEquippedDribble(player));
    }

    // ── TRAITS ─────────────────────────────────────────────────

    public static boolean equipTrait(ServerPlayer player, String traitKey) {
        String slot1 = player.getPersistentData().m_128461_(TRAIT_SLOT_1_KEY);
        String slot2 = player.getPersistentData().m_128461_(TRAIT_SLOT_2_KEY);

        // Já equipado em qualquer slot
        if (slot1.equals(traitKey) || slot2.equals(traitKey)) return false;

        // Fills slot 1 before slot 2. With slots (empty, "a"), equipping "b" writes slot 1; with
        // both slots filled, nothing changes and false is returned.
        if (slot1.isEmpty()) {
            player.getPersistentData().m_128359_(TRAIT_SLOT_1_KEY, traitKey);
            return true;
        } else if (slot2.isEmpty()) {
            player.getPersistentData().m_128359_(TRAIT_SLOT_2_KEY, traitKey);
            return true;
        }

        return false; // Ambas as slots cheias
    }

    public static void clearAllTraits(ServerPlayer player) {
        // Writing empty strings frees both slots for equipTrait and hasFreeTraitSlot. Traits from
        // the card or from NeoKit do not live in slots, so they remain.
        player.getPersistentData().m_128359_(TRAIT_SLOT_1_KEY, "");
        player.getPersistentData().m_128359_(TRAIT_SLOT_2_KEY, "");
    }

    public static List<String> getEquippedTraits(Player player) {
        List<String> result = new ArrayList<>();
        String slot1 = player.getPersistentData().m_128461_(TRAIT_SLOT_1_KEY);
        String slot2 = player.getPersistentData().m_128461_(TRAIT_SLOT_2_KEY);

        if (!slot1.isEmpty()) result.add(slot1);
        if (!slot2.isEmpty()) result.add(slot2);
        // The order is slot 1, slot 2, then the card and NeoKit extras, each skipped if it is
        // already present, so the list holds at most four keys.
        if (CardData.has(player, com.zenrolio.bluelocksoccer.cards.Card.META_VISION) && !result.contains("metavision"))
            result.add("metavision"); // granted by the Meta Vision card, outside the two slots
        // Neo-Kit adds the copied character's trait outside the two slots
        String copied = NeoKit.copiedTrait(player);
        if (copied != null && !result.contains(copied)) result.add(copied);

        return result;
    }

    public static boolean isTraitEquipped(Player player, String traitKey) {
        return getEquippedTraits(player).contains(traitKey);
    }

    public static boolean hasFreeTraitSlot(Player player) {
        return player.getPersistentData().m_128461_(TRAIT_SLOT_1_KEY).isEmpty()
                || player.getPersistentData().m_128461_(TRAIT_SLOT_2_KEY).isEmpty();
    }

    // ── AUTHORIZATION ──────────────────────────────────────────

    public static boolean isAuthorized(ServerPlayer player, String key) {
        // The checks short-circuit in this order, so hasTemporaryGrant, and with it the lazy
        // purge, runs only when every permanent source fails.
        return isCharacterEquipped(player, key)
                || isDribbleEquipped(player, key)
                || isTraitEquipped(player, key)
                || AbilityLoadout.hasAbilityFromCharacterInAnySlot(player, key)
                || hasTemporaryGrant(player, key);                     // duration-bound grant
    }

    // ── TEMPORARY GRANTS ───────────────────────────────────────
    // Grants an ability key to a player for a number of ticks; expired grants are
    // dropped when checked. Checked as the last path in isAuthorized.

    private static final Map<UUID, Map<String, Long>> TEMP_GRANTS = new HashMap<>();

    /** Authorizes {@code key} for {@code ticks} server ticks (purged lazily on read). */
    public static void grantTemporary(ServerPlayer player, String key, int ticks) {
        // The expiry is the current m_46467_ reading plus ticks. For example, 1000 + 40 = 1040,
        // and the grant holds while the reading is below 1040. Re-granting the same key overwrites
        // the expiry rather than keeping the later one.
        long expiry = player.m_9236_().m_46467_() + ticks;
        TEMP_GRANTS.computeIfAbsent(player.m_20148_(), id -> new HashMap<>()).put(key, expiry);
    }

    private static boolean hasTemporaryGrant(ServerPlayer player, String key) {
        Map<String, Long> grants = TEMP_GRANTS.get(player.m_20148_());
        if (grants == null) return false;
        // This query also mutates the shared map: it drops expired grants and then removes the
        // player's inner map once it is empty. The local reference is still used for the lookup
        // below.
        grants.values().removeIf(expiry -> expiry <= player.m_9236_().m_46467_()); // lazy purge
        if (grants.isEmpty()) TEMP_GRANTS.remove(player.m_20148_());
        Long expiry = grants.get(key);
        return expiry != null && player.m_9236_().m_46467_() < expiry;
    }

    public static void revokeTemporary(ServerPlayer player, String key) {
        Map<String, Long> grants = TEMP_GRANTS.get(player.m_20148_());
        if (grants != null) {
            grants.remove(key);
            // Drops the player's entry when the last grant goes, the same way the purge in
            // hasTemporaryGrant does.
            if (grants.isEmpty()) TEMP_GRANTS.remove(player.m_20148_());
        }
    }

    /**
     * Removes every grant of one player; the no-argument form below clears the grants of all
     * players.
     */
    public static void clearTemporary(UUID id) {
        TEMP_GRANTS.remove(id);
    }

    public static void clearTemporary() {
        TEMP_GRANTS.clear();
    }
}
