package com.zenrolio.bluelocksoccer.cards;

import com.zenrolio.bluelocksoccer.ability.HudIconsSync;
import com.zenrolio.bluelocksoccer.command.XpLockCommand;
import com.zenrolio.bluelocksoccer.network.CardSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-authoritative deck: each player's owned copies and equipped
 * skills live in their persistent NBT (survives death/return) and are
 * pushed to the client whenever they change.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public final class CardData {

    /** Level cap shown in menus. */
    public static final int MAX_LEVEL = 20;
    /** At the cap the 21st card slot opens — one last pick, then done. */
    public static final int MAX_CARDS = 21;
    /** Per-stat cap. */
    public static final int STAT_CAP = 100;
    /** Total stats cap. */
    public static final int TOTAL_CAP = 190;

    /** Most stat a single card can add — see {@link #gainFor}. */
    public static final int STAT_PER_CARD = 10;

    /** Whether blue cards grant stat points directly; currently off. */
    public static final boolean BLUE_GIVES_STAT = false;

    // ---- XP sources -------------------------------------------------------

    /** Training session. */
    public static final int XP_TRAINING = 50;
    /** Per goal scored. */
    public static final int XP_GOAL = 25;
    /** Per assist. */
    public static final int XP_ASSIST = 15;
    /** Match end. */
    public static final int XP_MATCH_END = 40;

    /**
     * Every card value lives in this one compound, which is what onClone carries over and reset
     * replaces.
     */
    private static final String ROOT = "redkey_cards";

    // ---- Training system migration (stats → cards) ----------------------
    // Old per-stat NBT keys, cleared by the one-time migration on login.
    private static final String[] OLD_TRAINING_KEYS = {
            "redkey_training_dribble", "redkey_training_tackle",
            "redkey_training_kick", "redkey_training_power",
            "redkey_training_speed", "redkey_training_physical",
            "redkey_training_technic"
    };
    private static final String OLD_UNSPENT_KEY = "redkey_training_unspent_points";

    private CardData() {}

    /** The card-data root, created on first touch so nested writes stick. */
    private static CompoundTag root(Player player) {
        CompoundTag persistent = player.getPersistentData();
        if (!persistent.m_128425_(ROOT, Tag.TAG_COMPOUND)) {
            persistent.m_128365_(ROOT, new CompoundTag());
        }
        return persistent.m_128469_(ROOT);
    }

    // ---- owned cards -----------------------------------------------------

    /** A copy owned by the player, used to boost {@link #stat}. */
    public record Owned(Card card, CardType stat, int gain) {}

    public static List<Owned> owned(Player player) {
        ListTag list = root(player).m_128437_("Owned", Tag.TAG_COMPOUND);
        List<Owned> out = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            Card card = Card.byId(entry.m_128461_("Id"));
            CardType stat = CardType.byKey(entry.m_128461_("Stat"));
            if (card != null && stat != null) {
                // A missing or negative gain counts as 0.
                out.add(new Owned(card, stat, Math.max(0, entry.m_128451_("Gain"))));
            }
        }
        return out;
    }

    /**
     * Owned-card set, cached per player for {@link #has}. Invalidated
     * whenever the owned list changes, and on login, logout and clone.
     */
    private static final Map<UUID, EnumSet<Card>> OWNED_CACHE =
            new HashMap<>();

    /** True if this exact card is in the player's deck; always false client-side. */
    public static boolean has(Player player, Card card) {
        // Client-side players always get false, and nothing is cached for them.
        if (player == null || player.m_9236_().f_46443_) return false;
        // The cache mirrors the ids in "Owned". Every change to that list must remove the player's
        // entry, or has() goes stale.
        EnumSet<Card> set = OWNED_CACHE.get(player.m_20148_());
        if (set == null) {
            set = EnumSet.noneOf(Card.class);
            for (Owned gained : owned(player)) set.add(gained.card());
            OWNED_CACHE.put(player.m_20148_(), set);
        }
        return set.contains(card);
    }

    /** A single stat's total, capped at {@value #STAT_CAP}. */
    public static int stat(Player player, CardType stat) {
        int total = 0;
        for (Owned gained : owned(player)) {
            if (gained.stat() == stat) total += gained.gain();
        }
        // The cap is applied again on read, so stored gains that sum past it never show through.
        return Math.min(STAT_CAP, total);
    }

    /** Sum of the pickable stats, capped at {@value #TOTAL_CAP}. */
    public static int totalStats(Player player) {
        int total = 0;
        for (CardType stat : CardType.PICKABLE) {
            total += stat(player, stat);
        }
        return Math.min(TOTAL_CAP, total);
    }

    // ---- level & choice queue ---------------------------------------------

    public static int level(Player player) {
        // A stored level above MAX_CARDS reads as MAX_CARDS.
        return Math.min(MAX_CARDS, root(player).m_128451_("Level"));
    }

    /** Non-skill, non-special cards owned. */
    public static int passiveCount(Player player) {
        int count = 0;
        for (Owned gained : owned(player)) {
            if (gained.stat() != CardType.SPECIAL
                    && gained.card().rarity != CardRarity.SKILL) {
                count++;
            }
        }
        return count;
    }

    /**
     * The level shown in menus: one above the stored level, capped at
     * {@value #MAX_LEVEL} even with 21 cards owned.
     */
    public static int displayLevel(Player player) {
        // Example: stored 0 shows 1 and stored 19 shows 20. Stored 20 and 21 also show 20.
        return Math.min(MAX_LEVEL, level(player) + 1);
    }

    /** XP accumulated toward the next level. */
    public static int xp(Player player) {
        return Math.max(0, root(player).m_128451_("Xp"));
    }

    /** Picks waiting: one per level gained but not yet chosen. */
    public static int pending(Player player) {
        return Math.max(0, root(player).m_128451_("Pending"));
    }

    /** XP cost of the next level — grows by 10 per level. */
    public static int xpForNext(int level) {
        // Example: level 0 costs 100, level 5 costs 150 and level 20 costs 300. Going from 0 to
        // level 21 takes 4200 XP in all.
        return 100 + 10 * level;
    }

    // ---- player progress ----------------------------------------------------

    /**
     * How much a card adds to its stat: up to {@link #STAT_PER_CARD},
     * limited by the room left under {@link #STAT_CAP} and {@link #TOTAL_CAP}.
     */
    public static int gainFor(int current, int totalStats) {
        // Room goes negative if stored totals already exceed a cap, and the outer max turns that
        // into 0. Example: current 95 with total 150 gives min(5, 40) = 5; current 30 with total
        // 185 gives 5; current 100 gives 0.
        int room = Math.min(STAT_CAP - current, TOTAL_CAP - totalStats);
        return Math.max(0, Math.min(STAT_PER_CARD, room));
    }

    /** Whether a card adds to its stat: specials and skills give nothing. */
    public static boolean givesStat(Card card, CardType stat) {
            return stat != CardType.SPECIAL && card.rarity != CardRarity.SKILL;
    }

    /** Gain of the next card in this stat — so the menu can show it. */
    public static int nextGain(Player player, CardType stat) {
        if (stat == CardType.SPECIAL) return 0; // specials give nothing
        return gainFor(stat(player, stat), totalStats(player));
    }


    /** Gain rule version stored with each player's cards. */
    private static final int GAIN_RULE = 4;

    /**
     * Rebuild every "Gain" from the card order under the current rule.
     * Runs on login whenever the stored rule doesn't match {@link #GAIN_RULE}.
     */
    static void recomputeGains(ServerPlayer player) {
        ListTag list = root(player).m_128437_("Owned", Tag.TAG_COMPOUND);
        Map<CardType, Integer> sub = new EnumMap<>(CardType.class);
        int total = 0;
        // Gains are replayed in list order with running per-stat and overall sums. Earlier cards
        // fill the caps first, the same order grant saw when each card was added.
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            Card card = Card.byId(entry.m_128461_("Id"));
            CardType stat = CardType.byKey(entry.m_128461_("Stat"));
            // Unreadable entries and non-stat cards are stored with gain 0 and add nothing to the
            // running sums.
            int gain = (card != null && stat != null && givesStat(card, stat))
                    ? gainFor(sub.getOrDefault(stat, 0), total) : 0;
            entry.m_128405_("Gain", gain);
            if (stat != null) sub.merge(stat, gain, Integer::sum);
            total += gain;
        }
        // The list is written back under "Owned" so the edits land in the stored data even if the
        // list read above was not attached to the root.
        root(player).m_128365_("Owned", list);
        root(player).m_128405_("GainRule", GAIN_RULE);
    }

    /**
     * Generic NBT counter under the {@code redkey_cards} root, so other
     * systems don't touch the root directly.
     */
    static int counter(Player player, String key) {
        return root(player).m_128451_(key);
    }

    /** See {@link #counter}: sets a counter. */
    static void setCounter(ServerPlayer player, String key, int value) {
        root(player).m_128405_(key, value);
    }

    /** Generic flag under the {@code redkey_cards} root. */
    static boolean flag(Player player, String key) {
        return root(player).m_128471_(key);
    }

    /** See {@link #flag}: sets/clears a flag. */
    static void setFlag(ServerPlayer player, String key, boolean value) {
        root(player).m_128379_(key, value);
    }

    // ---- active skills bar ------------------------------------------------

    /** Active-skill slots. */
    public static final int SKILL_SLOTS = 4;

    /**
     * The active skill in a slot, or null. Decks saved with the old
     * single-skill slot migrate into slot 0 transparently.
     */
    public static Card skillAt(Player player, int slot) {
        if (slot < 0 || slot >= SKILL_SLOTS) return null;
        CompoundTag root = root(player);
        // The old single "Skill" key moves to "Skill0" only when "Skill0" is absent, and it is
        // then deleted. The move happens once per deck, on the first read of any slot.
        if (root.m_128441_("Skill") && !root.m_128441_("Skill0")) {
            root.m_128359_("Skill0", root.m_128461_("Skill"));
            root.m_128473_("Skill");
        }
        Card card = Card.byId(root.m_128461_("Skill" + slot));
        // A stored id that no longer names an active card reads as an empty slot.
        return card != null && card.isActive() ? card : null;
    }

    /** All equipped active skills, one per slot (null = empty). */
    public static Card[] skills(Player player) {
        Card[] out = new Card[SKILL_SLOTS];
        for (int i = 0; i < SKILL_SLOTS; i++) out[i] = skillAt(player, i);
        return out;
    }

    /** Slot of the given active skill, or -1. */
    public static int slotOf(Player player, Card card) {
        for (int i = 0; i < SKILL_SLOTS; i++) if (skillAt(player, i) == card) return i;
        return -1;
    }

    /**
     * Equips a card in a slot (null empties it). A card sits in one slot
     * only: equipping it moves it.
     */
    public static void setSkillSlot(ServerPlayer player, int slot, Card card) {
        if (slot < 0 || slot >= SKILL_SLOTS) return;
        // The old slot is cleared before the new one is written. When both are the same slot, the
        // second write puts the card back.
        int before = card == null ? -1 : slotOf(player, card);
        if (before >= 0) root(player).m_128359_("Skill" + before, "");
        root(player).m_128359_("Skill" + slot, card == null ? "" : card.id());
        sync(player);
    }

    /**
     * Unequips the card if it is equipped, otherwise puts it in the first
     * free slot. Returns false if the bar is full.
     */
    public static boolean toggleSkill(ServerPlayer player, Card card) {
        int slot = slotOf(player, card);
        if (slot >= 0) {
            setSkillSlot(player, slot, null);
            return true;
        }
        // New cards go to the lowest empty slot. Unequipping above can leave a gap that this fills
        // later.
        for (int i = 0; i < SKILL_SLOTS; i++) {
            if (skillAt(player, i) == null) {
                setSkillSlot(player, i, card);
                return true;
            }
        }
        return false;
    }

    // ---- XP & auto level-up -----------------------------------------------

    /**
     * Adds XP and levels up automatically whenever the bar fills. Each level
     * banks one pending card pick.
     */
    public static void addXp(ServerPlayer player, int amount, String reason) {
        // Zero or negative amounts change nothing and send no message.
        if (amount <= 0) return;
        // XP lock: staff freeze progression; nothing is stored while locked.
        // Staff grants ("(staff)") always pass.
        if (!"(staff)".equals(reason)
                && XpLockCommand.isLocked(player.m_20194_())) {
            player.m_5661_(Component.m_237113_("§7" + reason + Lang.tr(" (XP bloqueado pela staff)")), true);
            return;
        }
        CompoundTag root = root(player);
        int level = level(player);
        if (level >= MAX_CARDS) { // everything is picked; no more XP
            player.m_5661_(Component.m_237113_("§7" + reason
                    + Lang.tr(" (nível máximo, sem XP)")), true);
            return;
        }
        int xp = xp(player) + amount;
        int gained = 0;
        // Several levels can fill from one grant. Example: from level 0 with 90 XP banked, adding
        // 130 gives 220, then 120 at level 1, then 10 at level 2. Two picks are banked and 10 XP
        // carries over.
        while (level < MAX_CARDS && xp >= xpForNext(level)) {
            xp -= xpForNext(level);
            level++;
            gained++;
        }
        if (level >= MAX_CARDS) xp = 0; // maxed: nothing to accumulate
        root.m_128405_("Xp", xp);
        root.m_128405_("Level", level);
        if (gained > 0) {
            root.m_128405_("Pending", pending(player) + gained);
            // The message switches to the extra-slot text once the stored level is 20 or more,
            // where displayLevel stops rising.
            player.m_5661_(Component.m_237113_((level + 1 > MAX_LEVEL
                            ? "§b§lSLOT EXTRA! " : Lang.tr("§b§lNÍVEL ") + (level + 1) + "! ")
                    + Lang.tr("§fVocê tem uma carta pra abrir (menu M › Card).")), false);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_,
                    SoundSource.PLAYERS, 0.9F, 1.15F);
        } else {
            player.m_5661_(Component.m_237113_("§b+" + amount + " XP §7"
                    + reason + " §8(" + xp + "/" + xpForNext(level) + ")"), true);
        }
        sync(player);
    }

    /**
     * Gives free level picks. Raises the level too, but never past
     * {@link #MAX_CARDS}.
     */
    public static void addPending(ServerPlayer player, int amount) {
        CompoundTag root = root(player);
        // Example: at level 19, asking for 5 gives 2. At level 21, or for a negative amount,
        // nothing is given.
        int room = MAX_CARDS - level(player);
        int free = Math.max(0, amount < room ? amount : room);
        // Level and pending rise by the same amount, so each free pick stays matched to a level.
        root.m_128405_("Level", level(player) + free);
        root.m_128405_("Pending", pending(player) + free);
        sync(player);
    }

    /** Adds a card to the player's deck, then re-syncs the client. */
    public static Owned grant(ServerPlayer player, Card card, CardType stat) {
        // Only stat-giving cards record a gain.
        int gain = givesStat(card, stat) ? nextGain(player, stat) : 0;
        // The gain is measured before the entry is added, so the new card is not counted against
        // its own room.
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("Id", card.id());
        entry.m_128359_("Stat", stat.key());
        entry.m_128405_("Gain", gain);
        ListTag list = root(player).m_128437_("Owned", Tag.TAG_COMPOUND);
        list.add(entry);
        root(player).m_128365_("Owned", list);
        // The cached set is dropped before WildCards.checkQuests runs, so a has() made from there
        // reads the new card.
        OWNED_CACHE.remove(player.m_20148_());
        WildCards.checkQuests(player);
        // New skill cards go straight into the next free bar slot.
        if (card.isActive() && slotOf(player, card) < 0) {
            for (int i = 0; i < SKILL_SLOTS; i++) {
                if (skillAt(player, i) == null) {
                    // Written straight to the root rather than through setSkillSlot, so the client
                    // gets one sync at the end instead of two.
                    root(player).m_128359_("Skill" + i, card.id());
                    break;
                }
            }
        }
        sync(player);
        return new Owned(card, stat, gain);
    }

    /** Consumes one pending pick; returns false if nothing was waiting. */
    static boolean consumePending(ServerPlayer player) {
        int pending = pending(player);
        if (pending <= 0) return false;
        root(player).m_128405_("Pending", pending - 1);
        return true;
    }

    /** Removes an owned copy, unequipping it if needed. */
    public static boolean remove(ServerPlayer player, Card card) {
        ListTag list = root(player).m_128437_("Owned", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            // Only the first copy with this id is removed.
            if (card.id().equals(list.m_128728_(i).m_128461_("Id"))) {
                list.remove(i);
                root(player).m_128365_("Owned", list);
                int skillSlot = slotOf(player, card);
                if (skillSlot >= 0) root(player).m_128359_("Skill" + skillSlot, "");
                OWNED_CACHE.remove(player.m_20148_());
                sync(player);
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the level outright between 0 and {@link #MAX_CARDS}.
     * Going UP banks the difference as pending picks; going DOWN drains
     * pending picks first, then strips non-special cards starting from the
     * most recent.
     */
    public static void setLevel(ServerPlayer player, int target) {
        target = Math.max(0, Math.min(MAX_CARDS, target));
        CompoundTag root = root(player);
        ListTag list = root.m_128437_("Owned", Tag.TAG_COMPOUND);
        int pending = pending(player);
        int picks = 0;
        for (int i = 0; i < list.size(); i++) {
            Card card = Card.byId(list.m_128728_(i).m_128461_("Id"));
            if (CardType.SPECIAL.key().equals(list.m_128728_(i).m_128461_("Stat"))
                    || card != null && card.rarity == CardRarity.SKILL) {
                continue; // specials and skills aren't picks
            }
            picks++;
        }
        int total = picks + pending;
        // Every passive entry counts as a pick; specials and skill-rarity cards do not. Example:
        // with 5 picks, 2 pending and target 3, both pending picks are drained and the 2 most
        // recent passive cards are stripped. With target 10, 3 more pending picks are banked instead.
        if (target >= total) {
            pending += target - total;
        } else {
            int toRemove = total - target;
            int fromPending = Math.min(pending, toRemove);
            pending -= fromPending;
            toRemove -= fromPending;
            // Walking backward keeps the indices of unvisited entries valid as entries are
            // removed, and the newest cards go first.
            for (int i = list.size() - 1; i >= 0 && toRemove > 0; i--) {
                Card card = Card.byId(list.m_128728_(i).m_128461_("Id"));
                if (CardType.SPECIAL.key().equals(list.m_128728_(i).m_128461_("Stat"))
                        || card != null && card.rarity == CardRarity.SKILL) {
                    continue;
                }
                list.remove(i);
                toRemove--;
                if (card != null) {
                    // Every slot holding the removed card's id is cleared, so no stripped card
                    // stays equipped.
                    for (int slot = 0; slot < SKILL_SLOTS; slot++) {
                        if (card.id().equals(root.m_128461_("Skill" + slot))) {
                            root.m_128359_("Skill" + slot, "");
                        }
                    }
                }
            }
            root.m_128365_("Owned", list);
        }
        root.m_128405_("Pending", pending);
        root.m_128405_("Level", target);
        // XP toward the next level is dropped on any level change, up or down.
        root.m_128405_("Xp", 0);
        OWNED_CACHE.remove(player.m_20148_());
        sync(player);
    }

    /**
     * Grants a card as if it were earned: one copy max; a passive takes a
     * pending pick or raises the level. Returns false if already owned or
     * the passive slots are full.
     */
    public static boolean giveAsEarned(ServerPlayer player, Card card, CardType stat) {
        if (has(player, card)) return false;
        // Specials and skills skip the level accounting entirely. Only passives are bounded by
        // MAX_CARDS.
        if (card.type == CardType.SPECIAL) {
            grant(player, card, CardType.SPECIAL); // special never opens slots
            return true;
        }
        if (card.rarity == CardRarity.SKILL) {
            grant(player, card, stat); // active techniques aren't picks
            return true;
        }
        // passiveCount leaves out specials and skills, matching the branches above.
        int countable = passiveCount(player);
        if (countable >= MAX_CARDS) return false;
        // A passive uses up a banked pick if there is one. Otherwise it raises the level by one,
        // never past MAX_CARDS.
        if (!consumePending(player)) {
            root(player).m_128405_("Level", Math.min(MAX_CARDS, level(player) + 1));
        }
        grant(player, card, stat);
        return true;
    }

    // ---- the level-up choice ---------------------------------------------

    /** The stat this level-up is dedicated to (null once answered). */
    public static CardType offerType(Player player) {
        return CardType.byKey(root(player).m_128461_("OfferType"));
    }

    /** The cards waiting in the pending level-up choice. */
    public static List<Card> offer(Player player) {
        List<Card> out = new ArrayList<>();
        ListTag list = root(player).m_128437_("Offer", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            Card card = Card.byId(list.m_128778_(i));
            if (card != null) out.add(card);
        }
        return out;
    }

    // ---- blue-card mode ----------------------------------------------------

    /** True if a pending offer exists and was rolled as a blue offer. */
    public static boolean offerIsBlue(Player player) {
        // The flag alone is not enough: an offer with no readable cards never counts as blue.
        return root(player).m_128471_("OfferBlue") && !offer(player).isEmpty();
    }

    /** Stores the freshly rolled cards for the open choice screen. */
    static void setOffer(ServerPlayer player, CardType stat, List<Card> cards) {
        setOffer(player, stat, cards, false);
    }

    static void setOffer(ServerPlayer player, CardType stat, List<Card> cards, boolean blue) {
        ListTag list = new ListTag();
        for (Card card : cards) list.add(StringTag.m_129297_(card.id()));
        root(player).m_128365_("Offer", list);
        root(player).m_128359_("OfferType", stat == null ? "" : stat.key());
        root(player).m_128379_("OfferBlue", blue);
        sync(player);
    }

    /**
     * This method does not sync, and neither does consumePending. The caller must sync afterwards
     * or the client keeps the old values.
     */
    static void clearOffer(ServerPlayer player) {
        root(player).m_128473_("Offer");
        root(player).m_128473_("OfferType");
        root(player).m_128473_("OfferBlue");
    }

    /** Removes every owned card of one stat. */
    static void clearStat(ServerPlayer player, CardType stat) {
        ListTag list = root(player).m_128437_("Owned", Tag.TAG_COMPOUND);
        list.removeIf(tag -> tag instanceof CompoundTag entry
                && stat.key().equals(entry.m_128461_("Stat")));
        root(player).m_128365_("Owned", list);
        OWNED_CACHE.remove(player.m_20148_());
        sync(player);
    }

    /** Wipes ALL card progress. */
    public static void reset(ServerPlayer player) {
        player.getPersistentData().m_128365_(ROOT, new CompoundTag());
        // Marking the wiped root as migrated stops any old training keys still present from
        // turning into picks on the next login.
        root(player).m_128379_("Migrated", true); // reset means no refunds
        // Stamping the current rule keeps the next login from rebuilding gains.
        root(player).m_128405_("GainRule", GAIN_RULE);
        OWNED_CACHE.remove(player.m_20148_());
        sync(player);
    }

    // ---- migration ---------------------------------------------------------

    /**
     * One-time conversion of the old stat-point system: every 10 points the
     * player had spent (or unspent) becomes one free pick. Old stat counters
     * are cleared so nothing is converted twice.
     */
    private static void migrate(ServerPlayer player) {
        CompoundTag root = root(player);
        if (root.m_128471_("Migrated")) return;
        // The flag is set before converting, so the conversion runs at most once per player.
        root.m_128379_("Migrated", true);
        CompoundTag persistent = player.getPersistentData();
        int leftover = persistent.m_128451_(OLD_UNSPENT_KEY);
        for (String key : OLD_TRAINING_KEYS) {
            leftover += persistent.m_128451_(key);
        }
        // Example: 57 old points give 5 picks, any sum of 210 or more gives 21, and a negative sum
        // gives none.
        int picks = Math.min(MAX_CARDS, Math.max(0, leftover) / 10);
        if (picks > 0) {
            // Level and Pending are overwritten, not added to. Each converted pick is banked as
            // both a level and a pending pick.
            root.m_128405_("Level", picks);
            root.m_128405_("Pending", picks);
            player.m_5661_(Component.m_237113_(Lang.tr("§eO sistema de stats virou sistema de cartas! Seus pontos antigos viraram §b")
                    + picks + Lang.tr(" carta(s)§e pra abrir (menu M › Card).")), false);
        }
        for (String key : OLD_TRAINING_KEYS) {
            persistent.m_128473_(key);
        }
        persistent.m_128473_(OLD_UNSPENT_KEY);
    }

    // ---- sync ----------------------------------------------------------------

    /** Pushes the full synced state to the (server-side) player's client. */
    public static void sync(ServerPlayer player) {
        // Refresh the HUD icons along with the deck.
        HudIconsSync.sync(player);
        List<Owned> owned = owned(player);
        int level = level(player);
        int next = xpForNext(level);
        // The packet goes only to this player's client.
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new CardSyncPacket(level, xp(player), next, pending(player),
                        owned, skills(player), offerType(player), offer(player),
                        offerIsBlue(player)));
    }

    // ---- events ----------------------------------------------------------------

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        OWNED_CACHE.remove(player.m_20148_());
        // Migration and the gain rebuild run before the quest check and the sync, so both see the
        // converted picks and the current gains.
        migrate(player);
        // Re-apply the current gain rule to cards granted under an older one.
        if (root(player).m_128451_("GainRule") != GAIN_RULE) {
            recomputeGains(player);
        }
        WildCards.checkQuests(player);
        sync(player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        OWNED_CACHE.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // The card root survives death and dimension trips (decks persist).
        CompoundTag old = event.getOriginal().getPersistentData();
        // Only the card root is carried to the new entity. If the original had none, the new
        // entity starts without one and root() creates it on first use.
        if (old.m_128425_(ROOT, Tag.TAG_COMPOUND)) {
            event.getEntity().getPersistentData()
                    .m_128365_(ROOT, old.m_128469_(ROOT).m_6426_());
        }
        OWNED_CACHE.remove(event.getEntity().m_20148_()); // fresh entity, fresh set
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            sync(player);
        }
    }
}
