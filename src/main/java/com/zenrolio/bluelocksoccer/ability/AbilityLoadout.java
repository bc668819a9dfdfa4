/*
 * Maps each character key to a fixed three-ability kit, works out which ability sits in each of a
 * player's three slots, and routes slot presses to the handler for that ability. Slot lookup is
 * layered: Rin's awakening kit wins first, then a flow-awakening override, then a per-slot
 * override stored in the player's persistent data, and last the equipped character's kit. Dispatch
 * turns a press away on player state, an active sliding tackle, a busy ability timeline or a zone
 * rule. It then treats a cooldown that rose during the handler call as proof that the ability
 * fired. Fired abilities are recorded in three UUID-keyed maps, and Forge event handlers drop
 * those entries on logout, death, dimension change and server stop.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.anim.PlayerAnims;
import com.zenrolio.bluelocksoccer.cards.AnkleBreak;
import com.zenrolio.bluelocksoccer.cards.ZoneRules;
import com.zenrolio.bluelocksoccer.gameplay.SlidingTackle;
import com.zenrolio.bluelocksoccer.network.LoadoutSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.vfx.ShotFx;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "redkey")
public class AbilityLoadout {
    /**
     * Constant names are load-bearing. name() is what setSlotAbility stores and valueOf parses
     * back, its lowercase form goes to the client and becomes the animation id, so renaming a
     * constant orphans stored overrides and changes both keys.
     */
    public enum AbilityId {
        RIGHT_SHOT,
        GIRO_MAGICO,
        PREDATOR_BREAK,
        DEVOUR,
        DRIBLE_CORTE,
        KINGSHOT,
        OFF_BALL_MOVEMENT,
        DIRECT_SHOT,
        MOVE_IT,
        ZOMBIE_DRIBBLE,
        ZOMBIE_STEAL,
        YO_MICHAEL,
        PRESSING_TRAP,
        PERFECT_PIVOT,
        CLINICAL_FINISH,
        CALCULATED_PASS,
        PERFECT_SHOT,
        NEVER_COME_PASS_ME,
        TWO_STAGE,
        AIR_CONTROL,
        AIR_SHOT,
        RADAR_DE_LADRAO,
        DESVIO_DE_VENENO,
        AGARRAO_DA_SERPENTE,
        SALTO_DO_MONSTRO,
        STEP_OVERS,
        MONSTER_COUNTER,
        INSTINTO_DE_HEROI,
        TIRO_DE_CANHOTO,
        CONFRONTO_HEROICO,
        CORTE_MACH,
        DRIBLE_ININTERRUPTO,
        BLITZ,
        DRAGON_VOLLEY,
        PREDATOR_RUSH,
        DEMON_FINISH,
        PERFECT_COPY,
        ELEGANT_CONTROL,
        PRECISION_PASS,
        CROW_PRESS,
        BALL_HUNTER,
        SPATIAL_CONTROL,
        MAGIC_DRIBBLE,
        MAGIC_PASS,
        SHIELD_FLICK,
        KAISER_IMPACT,
        KAISER_VOLLEY,
        EMPERORS_PATH,
        SHADOW_STEP,
        STEALTHY_STEPS,
        SHURIKEN_SHOT,
        BALANCE_BREAK,
        YIN_YANG_PASS,
        BACKSPIN,
        CHILLING_PASS,
        GAME_VISION,
        PERSONALIZED_SHOT,
        ORBITAL_RUN,
        ONE_TWO_RELAY,
        MOON_PASS,
        EXPLOSIVE_START,
        STRAIGHT_LINE,
        BURST_SHOT,
        LOCKDOWN_MARK,
        BODY_CHECK,
        RELENTLESS_PRESS,
        MUSCLE_BURST,
        PANIC_DRIVE,
        OVERWHELMING_PRESS,
        KILLER_PASS,
        THREADED_VISION,
        LAZY_GENIUS,
        BEAR_REFLEX,
        ACROBAT_SAVE,
        WILD_CLEARANCE,
        GODSPEED,
        LIGHTNING_CUT,
        ACCELERATED_SHOT,
        ROYAL_CHARGE,
        PERFECT_BODY,
        POWER_DRIVE,
        PERFECT_PLAY,
        TWO_FOOT_FINISH,
        WORLD_CLASS_CONTROL,
        SAMBA_DRIBBLE,
        ELASTIC_PASS,
        SAMBA_SHOT,
        STREET_DRIBBLE,
        GYRO_SHOT,
        ONE_ON_ONE_BURST,
        GEAR_PASS,
        GEAR_LOCK,
        GEAR_DRIVE,
        NIKO_HEADER,
        NIKO_BODY_BLOCK,
        WATCHTOWER,
        RIN_CENTER_OF_GRAVITY,
        RIN_CRASH_SHOT,
        RIN_KILL,
        NEL_DEMON_KING,
        NEL_EFFORTLESS_MIRACLE,
        KUNIGAMI_JOKER_SHOT,
        KW_DARK_HORSE,
        KW_FALLEN_HERO,
        KW_KNUCKLE_BALL,
        NR_ANNIHILATION,
        NR_OCCLUSION_BREAK,
        NR_DESTROYER_MODE,
        NEL_RIN_NO_FEAR,
        BN_GINGA_MONSTER,
        RN_CHAMELEON_DEFENSE,
        CN_RED_PANTHER,
        YN_GYRO_DRIVE,
        BRN_LION_SHOT,
        IG_GENIUS_MALICIA,
        HN_HARD_FREEZE,
        BN_ROULETTE,
        BN_STINGER_SHOT,
        BN_HEEL_CENTER,
        RN_COPY,
        RN_CAMOUFLAGE,
        RN_CROSS_ELASTICO,
        CN_SPEEDSTER,
        CN_PARKOUR_SHOT,
        CN_PANTHER_ILLUSION,
        YN_LABOBA,
        YN_LAST_VISION,
        YN_GOAL_IN_TIME,
        BRN_STEALTH_KILL,
        BRN_TYRANT_PATH,
        BRN_DOUBLE_NUTMEG,
        KU_SHARK_STEAL,
        KU_BAIT_DRIBBLE,
        KU_PLANETARY_HOTLINE,
        IG_MALICIA,
        IG_MONK_PASS,
        IG_DHARMA_CHAINS,
        HN_COLD_LOGIC,
        HN_BELOW_ZERO,
        HN_NO_LOOK,
        AR_SILK_LEGS,
        AR_SKY_HEADER,
        AR_FASHIONABLE_TURN,
        NEL_NEO_DIRECT_SHOT,
        NEL_META_BURST,
        NEL_TWO_GUN_VOLLEY,
        NEL_NAGI_TRAP,
        NEL_FIVE_SHOT_REVOLVER,
        NEL_ROULETTE_VOLLEY
    }

    /**
     * Each list holds exactly three abilities in slot order, so list index 0, 1, 2 is the default
     * for slots 0, 1, 2. Map.ofEntries builds an immutable map and throws at class load on a
     * duplicate key. Constants that appear in no list here, such as RIN_KILL or NEL_DEMON_KING,
     * can only reach a slot through the awakening or persisted-override paths in getSlot.
     */
    private static final Map<String, List<AbilityId>> CHARACTER_ABILITIES = Map.ofEntries(
            Map.entry("rin", List.of(AbilityId.RIGHT_SHOT, AbilityId.GIRO_MAGICO, AbilityId.PREDATOR_BREAK)),
            Map.entry("barou", List.of(AbilityId.DEVOUR, AbilityId.DRIBLE_CORTE, AbilityId.KINGSHOT)),
            Map.entry("isagi", List.of(AbilityId.OFF_BALL_MOVEMENT, AbilityId.DIRECT_SHOT, AbilityId.MOVE_IT)),
            Map.entry("lorenzo", List.of(AbilityId.ZOMBIE_DRIBBLE, AbilityId.ZOMBIE_STEAL, AbilityId.YO_MICHAEL)),
            Map.entry("snuffy", List.of(AbilityId.PRESSING_TRAP, AbilityId.PERFECT_PIVOT, AbilityId.CLINICAL_FINISH)),
            Map.entry("sae", List.of(AbilityId.CALCULATED_PASS, AbilityId.PERFECT_SHOT, AbilityId.NEVER_COME_PASS_ME)),
            Map.entry("nagi", List.of(AbilityId.TWO_STAGE, AbilityId.AIR_CONTROL, AbilityId.AIR_SHOT)),
            Map.entry("aiku", List.of(AbilityId.RADAR_DE_LADRAO, AbilityId.DESVIO_DE_VENENO, AbilityId.AGARRAO_DA_SERPENTE)),
            Map.entry("bachira", List.of(AbilityId.SALTO_DO_MONSTRO, AbilityId.STEP_OVERS, AbilityId.MONSTER_COUNTER)),
            Map.entry("kunigami", List.of(AbilityId.INSTINTO_DE_HEROI, AbilityId.TIRO_DE_CANHOTO, AbilityId.CONFRONTO_HEROICO)),
            Map.entry("chigiri", List.of(AbilityId.CORTE_MACH, AbilityId.DRIBLE_ININTERRUPTO, AbilityId.BLITZ)),
            Map.entry("shidou", List.of(AbilityId.DRAGON_VOLLEY, AbilityId.PREDATOR_RUSH, AbilityId.DEMON_FINISH)),
            Map.entry("reo", List.of(AbilityId.PERFECT_COPY, AbilityId.ELEGANT_CONTROL, AbilityId.PRECISION_PASS)),
            Map.entry("karasu", List.of(AbilityId.CROW_PRESS, AbilityId.BALL_HUNTER, AbilityId.SPATIAL_CONTROL)),
            Map.entry("ness", List.of(AbilityId.MAGIC_DRIBBLE, AbilityId.MAGIC_PASS, AbilityId.SHIELD_FLICK)),
            Map.entry("kaiser", List.of(AbilityId.KAISER_IMPACT, AbilityId.KAISER_VOLLEY, AbilityId.EMPERORS_PATH)),
            Map.entry("otoya", List.of(AbilityId.SHADOW_STEP, AbilityId.STEALTHY_STEPS, AbilityId.SHURIKEN_SHOT)),
            Map.entry("kiyora", List.of(AbilityId.BALANCE_BREAK, AbilityId.YIN_YANG_PASS, AbilityId.BACKSPIN)),
            Map.entry("hiori", List.of(AbilityId.CHILLING_PASS, AbilityId.GAME_VISION, AbilityId.PERSONALIZED_SHOT)),
            Map.entry("kurona", List.of(AbilityId.ORBITAL_RUN, AbilityId.ONE_TWO_RELAY, AbilityId.MOON_PASS)),
            Map.entry("zantetsu", List.of(AbilityId.EXPLOSIVE_START, AbilityId.STRAIGHT_LINE, AbilityId.BURST_SHOT)),
            Map.entry("raichi", List.of(AbilityId.LOCKDOWN_MARK, AbilityId.BODY_CHECK, AbilityId.RELENTLESS_PRESS)),
            Map.entry("tokimitsu", List.of(AbilityId.MUSCLE_BURST, AbilityId.PANIC_DRIVE, AbilityId.OVERWHELMING_PRESS)),
            Map.entry("charles", List.of(AbilityId.KILLER_PASS, AbilityId.THREADED_VISION, AbilityId.LAZY_GENIUS)),
            Map.entry("gagamaru", List.of(AbilityId.BEAR_REFLEX, AbilityId.ACROBAT_SAVE, AbilityId.WILD_CLEARANCE)),
            Map.entry("loki", List.of(AbilityId.GODSPEED, AbilityId.LIGHTNING_CUT, AbilityId.ACCELERATED_SHOT)),
            Map.entry("prince", List.of(AbilityId.ROYAL_CHARGE, AbilityId.PERFECT_BODY, AbilityId.POWER_DRIVE)),
            Map.entry("noel_noa", List.of(AbilityId.PERFECT_PLAY, AbilityId.TWO_FOOT_FINISH, AbilityId.WORLD_CLASS_CONTROL)),
            Map.entry("lavinho", List.of(AbilityId.SAMBA_DRIBBLE, AbilityId.ELASTIC_PASS, AbilityId.SAMBA_SHOT)),
            Map.entry("yukimiya", List.of(AbilityId.STREET_DRIBBLE, AbilityId.GYRO_SHOT, AbilityId.ONE_ON_ONE_BURST)),
            Map.entry("hugo", List.of(AbilityId.GEAR_PASS, AbilityId.GEAR_LOCK, AbilityId.GEAR_DRIVE)),
            Map.entry("niko", List.of(AbilityId.NIKO_HEADER, AbilityId.NIKO_BODY_BLOCK, AbilityId.WATCHTOWER)),
            Map.entry("nel_isagi", List.of(AbilityId.NEL_NEO_DIRECT_SHOT, AbilityId.NEL_META_BURST, AbilityId.NEL_TWO_GUN_VOLLEY)),
            Map.entry("nel_nagi", List.of(AbilityId.NEL_NAGI_TRAP, AbilityId.NEL_FIVE_SHOT_REVOLVER, AbilityId.NEL_ROULETTE_VOLLEY)),
            Map.entry("kunigami_wild", List.of(AbilityId.KW_DARK_HORSE, AbilityId.KW_FALLEN_HERO, AbilityId.KW_KNUCKLE_BALL)),
            Map.entry("nel_rin", List.of(AbilityId.NR_ANNIHILATION, AbilityId.NR_OCCLUSION_BREAK, AbilityId.NR_DESTROYER_MODE)),
            Map.entry("nel_bachira", List.of(AbilityId.BN_ROULETTE, AbilityId.BN_STINGER_SHOT, AbilityId.BN_HEEL_CENTER)),
            Map.entry("nel_reo", List.of(AbilityId.RN_COPY, AbilityId.RN_CAMOUFLAGE, AbilityId.RN_CROSS_ELASTICO)),
            Map.entry("nel_chigiri", List.of(AbilityId.CN_SPEEDSTER, AbilityId.CN_PARKOUR_SHOT, AbilityId.CN_PANTHER_ILLUSION)),
            Map.entry("nel_yukimiya", List.of(AbilityId.YN_LABOBA, AbilityId.YN_LAST_VISION, AbilityId.YN_GOAL_IN_TIME)),
            Map.entry("nel_barou", List.of(AbilityId.BRN_STEALTH_KILL, AbilityId.BRN_TYRANT_PATH, AbilityId.BRN_DOUBLE_NUTMEG)),
            Map.entry("kurona_u20", List.of(AbilityId.KU_SHARK_STEAL, AbilityId.KU_BAIT_DRIBBLE, AbilityId.KU_PLANETARY_HOTLINE)),
            Map.entry("nel_igarashi", List.of(AbilityId.IG_MALICIA, AbilityId.IG_MONK_PASS, AbilityId.IG_DHARMA_CHAINS)),
            Map.entry("nel_hiori", List.of(AbilityId.HN_COLD_LOGIC, AbilityId.HN_BELOW_ZERO, AbilityId.HN_NO_LOOK)),
            Map.entry("aryu", List.of(AbilityId.AR_SILK_LEGS, AbilityId.AR_SKY_HEADER, AbilityId.AR_FASHIONABLE_TURN)));

    /**
     * The length of this array is the slot count for every bounds check and loop below.
     * syncLoadoutToClient still reads slots 0, 1 and 2 by hand, so adding a slot key also means
     * changing it and LoadoutSyncPacket.
     */
    private static final String[] SLOT_ABILITY_KEYS = {
            "redkey_slot_ability_0", "redkey_slot_ability_1", "redkey_slot_ability_2",
    };

    /**
     * Returns null both when no character is equipped and when the equipped key has no entry in
     * CHARACTER_ABILITIES. Callers must handle null rather than expect an empty list.
     */
    public static List<AbilityId> getCharacterAbilities(ServerPlayer player) {
        String characterKey = AbilityPermissions.getEquippedCharacter(player);
        return characterKey == null ? null : CHARACTER_ABILITIES.get(characterKey);
    }

    /**
     * An out-of-range slot is ignored without error. ability must be non-null because name() is
     * called on it. The stored override ranks below both awakening paths in getSlot, so it can be
     * hidden while an awakening is active.
     */
    public static void setSlotAbility(ServerPlayer player, int slot, AbilityId ability) {
        if (slot < 0 || slot >= SLOT_ABILITY_KEYS.length) {
            return;
        }
        player.getPersistentData().m_128359_(SLOT_ABILITY_KEYS[slot], ability.name());
    }

    /**
     * Removes all three override keys so getSlot falls back to the awakening paths or the
     * character kit. It does not resync the client, so callers that want the HUD updated must call
     * syncLoadoutToClient afterwards.
     */
    public static void clearSlotOverrides(ServerPlayer player) {
        for (String key : SLOT_ABILITY_KEYS) {
            player.getPersistentData().m_128473_(key);
        }
    }

    /**
     * Finds the first slot whose stored override string is empty and returns -1 when all three are
     * filled. For example, with slots 0 and 1 overridden and slot 2 unset it returns 2. Only
     * persisted overrides are checked, so a slot showing a kit or awakening ability still counts
     * as free.
     */
    public static int nextCustomSlot(ServerPlayer player) {
        for (int slot = 0; slot < SLOT_ABILITY_KEYS.length; slot++) {
            if (player.getPersistentData().m_128461_(SLOT_ABILITY_KEYS[slot]).isEmpty()) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * Resolution order is Rin awakening, then flow-awakening override, then persisted override,
     * then character kit. The first source that yields a value wins, so an awakened Rin ignores
     * stored overrides entirely.
     */
    public static AbilityId getSlot(ServerPlayer player, int slot) {
        if (slot < 0 || slot >= SLOT_ABILITY_KEYS.length) {
            return null;
        }
        if (RinAwakening.isAwakened(player)) {
            // Indexes the awakening kit directly by slot, so that kit needs at least as many
            // entries as SLOT_ABILITY_KEYS has slots, or get throws.
            return RinAwakening.KIT.get(slot);
        }
        AbilityId flow = FlowAwakenings.slotOverride(player, slot);
        if (flow != null) {
            return flow;
        }
        String persisted = player.getPersistentData().m_128461_(SLOT_ABILITY_KEYS[slot]);
        // An empty string means no override. A stored name that no longer matches a constant makes
        // valueOf throw, and the catch lets lookup fall through to the character kit instead of
        // failing.
        if (!persisted.isEmpty()) {
            try {
                return AbilityId.valueOf(persisted);
            } catch (IllegalArgumentException ignored) {
            }
        }
        List<AbilityId> kit = getCharacterAbilities(player);
        // Null when no kit is found or the kit is shorter than the slot index. The slot is already
        // known to be non-negative from the check at the top.
        return kit == null || slot >= kit.size() ? null : kit.get(slot);
    }

    /**
     * Always sends exactly three keys built from the fully resolved slots, so awakening and
     * override changes reach the client only when this is called again.
     */
    public static void syncLoadoutToClient(ServerPlayer player) {
        String k0 = abilityKeyOrEmpty(getSlot(player, 0));
        String k1 = abilityKeyOrEmpty(getSlot(player, 1));
        String k2 = abilityKeyOrEmpty(getSlot(player, 2));
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new LoadoutSyncPacket(k0, k1, k2));
    }

    /**
     * An empty slot is sent as an empty string, not null. Names are lowercased with Locale.ROOT so
     * the key stays the same under locales like Turkish that change the case of 'I'.
     */
    private static String abilityKeyOrEmpty(AbilityId ability) {
        return ability == null ? "" : ability.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Returns false for an unknown character key. Otherwise it compares against the resolved
     * slots, so an ability arriving through an override or awakening counts just like a kit
     * ability.
     */
    public static boolean hasAbilityFromCharacterInAnySlot(ServerPlayer player, String characterKey) {
        List<AbilityId> abilities = CHARACTER_ABILITIES.get(characterKey);
        if (abilities == null) {
            return false;
        }
        for (int slot = 0; slot < SLOT_ABILITY_KEYS.length; slot++) {
            AbilityId equipped = getSlot(player, slot);
            if (equipped != null && abilities.contains(equipped)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Last activated ability per player UUID. It is written by recordActivation and read by
     * getLastUsedAbility.
     */
    private static final Map<UUID, AbilityId> LAST_ABILITY_ID = new HashMap<>();
    /**
     * Level game time of that activation, kept in a separate map and always written together with
     * LAST_ABILITY_ID.
     */
    private static final Map<UUID, Long> LAST_ABILITY_TICK = new HashMap<>();
    /**
     * Per-player counter bumped on every recorded activation. dispatch compares it before and
     * after the handler call to report whether anything was recorded.
     */
    private static final Map<UUID, Long> ACTIVATION_SERIAL = new HashMap<>();

    /**
     * Age is the current level time minus the stored tick. For example, a use at tick 1000 read at
     * tick 1015 with maxAgeTicks 20 gives age 15 and returns the id, while at tick 1025 the age is
     * 25 and it returns null. A negative age also returns null.
     */
    public static AbilityId getLastUsedAbility(ServerPlayer player, int maxAgeTicks) {
        AbilityId id = LAST_ABILITY_ID.get(player.m_20148_());
        Long tick = LAST_ABILITY_TICK.get(player.m_20148_());
        if (id == null || tick == null) {
            return null;
        }
        long age = player.m_9236_().m_46467_() - tick;
        return age < 0 || age > maxAgeTicks ? null : id;
    }

    /**
     * The Rin awakening kit is checked first and always reports "rin", and flow awakenings defer
     * to FlowAwakenings.owner. Only then are the character lists scanned. Map.ofEntries has
     * unspecified iteration order, so an ability placed in two lists would give an unpredictable
     * owner.
     */
    public static String getOwnerCharacter(AbilityId id) {
        if (RinAwakening.KIT.contains(id)) {
            return "rin";
        }
        if (FlowAwakenings.ALL.contains(id)) {
            return FlowAwakenings.owner(id);
        }
        for (Map.Entry<String, List<AbilityId>> entry : CHARACTER_ABILITIES.entrySet()) {
            if (entry.getValue().contains(id)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * During a Confronto Heroico a participant's slot press is only counted as a mash, and no
     * ability is resolved. A non-participant who is locked by it gets nothing. An empty slot is
     * ignored.
     */
    public static void tryUseSlot(ServerPlayer player, int slot, int dpadDirection) {
        if (ConfrontoHeroicoAbility.isParticipant(player.m_20148_())) {
            ConfrontoHeroicoAbility.registerMash(player, slot);
            return;
        }
        if (ConfrontoHeroicoAbility.isAbilityLocked(player.m_20148_())) {
            return;
        }
        AbilityId ability = getSlot(player, slot);
        if (ability == null) {
            return;
        }
        dispatch(player, ability, dpadDirection);
    }

    /**
     * Skips slot resolution and the Confronto Heroico checks, and passes direction 0. It returns
     * true only when dispatch saw the activation serial move.
     */
    public static boolean forceUseAbility(ServerPlayer player, AbilityId ability) {
        return dispatch(player, ability, 0);
    }

    private static boolean dispatch(ServerPlayer player, AbilityId ability, int dpadDirection) {
        // All three player-state checks must pass before any handler runs, and a failure returns
        // false without touching cooldowns or the serial.
        if (!player.m_6084_() || player.m_213877_() || player.m_5833_()) {
            return false;
        }
        if (SlidingTackle.isActive(player)) {
            return false;
        }
        // A busy timeline blocks every ability except two cases: DIRECT_SHOT while its own
        // "direct_shot" entry is pending and BACKSPIN while "backspin" is pending. This lets a
        // repeat press of that ability reach its handler.
        if (AbilityTimeline.isBusy(player.m_20148_())
                && !(ability == AbilityId.DIRECT_SHOT && AbilityTimeline.isPending(player.m_20148_(), "direct_shot"))
                && !(ability == AbilityId.BACKSPIN && AbilityTimeline.isPending(player.m_20148_(), "backspin"))) {
            return false;
        }
        if (ZoneRules.blocksAbility(player, ability)) {
            return false;
        }
        // Both snapshots are taken before the switch. The serial detects a recorded activation for
        // the return value, and cdBefore detects firing through a cooldown increase.
        long stamp = ACTIVATION_SERIAL.getOrDefault(player.m_20148_(), 0L);
        int cdBefore = AbilityCooldownLookup.getCooldownTicks(ability, player.m_20148_());
        // Only handlers whose signature takes dpadDirection receive it. Grouped cases hand the
        // AbilityId itself to a shared kit class, which must then branch on it.
        switch (ability) {
            case RIGHT_SHOT -> RightShotAbility.tryUse(player);
            case GIRO_MAGICO -> GiroMagicoAbility.tryUse(player);
            case PREDATOR_BREAK -> PredatorBreakAbility.tryUse(player);
            case DEVOUR -> DevourAbility.tryUse(player);
            case DRIBLE_CORTE -> DribleCorteAbility.tryUse(player, dpadDirection);
            case KINGSHOT -> KingshotAbility.tryUse(player);
            case OFF_BALL_MOVEMENT -> OffTheBallMovementAbility.tryUse(player);
            case DIRECT_SHOT -> DirectShotAbility.tryUse(player);
            case MOVE_IT -> MoveItAbility.tryUse(player);
            case ZOMBIE_DRIBBLE -> ZombieDribbleAbility.tryUse(player);
            case ZOMBIE_STEAL -> ZombieStealAbility.tryUse(player);
            case YO_MICHAEL -> YoMichaelAbility.tryUse(player);
            case PRESSING_TRAP -> PressingTrapAbility.tryUse(player);
            case PERFECT_PIVOT -> PerfectPivotAbility.tryUse(player);
            case CLINICAL_FINISH -> ClinicalFinishAbility.tryUse(player);
            case CALCULATED_PASS -> CalculatedPassAbility.tryUse(player);
            case PERFECT_SHOT -> PerfectShotAbility.tryUse(player, dpadDirection);
            case NEVER_COME_PASS_ME -> NeverComePassMeAbility.tryUse(player);
            case TWO_STAGE -> TwoStageAbility.tryUse(player);
            case AIR_CONTROL -> AirControlAbility.tryUse(player);
            case AIR_SHOT -> AirShotAbility.tryUse(player);
            case RADAR_DE_LADRAO -> RadarDeLadraoAbility.tryUse(player);
            case DESVIO_DE_VENENO -> DesvioDeVenenoAbility.tryUse(player, dpadDirection);
            case AGARRAO_DA_SERPENTE -> AgarraoDaSerpenteAbility.tryUse(player);
            case SALTO_DO_MONSTRO -> SaltoDoMonstroAbility.tryUse(player);
            case STEP_OVERS -> StepOversAbility.tryUse(player);
            case MONSTER_COUNTER -> MonsterCounterAbility.tryUse(player);
            case INSTINTO_DE_HEROI -> InstintoDeHeroiAbility.tryUse(player);
            case TIRO_DE_CANHOTO -> TiroDeCanhotoAbility.tryUse(player);
            case CONFRONTO_HEROICO -> ConfrontoHeroicoAbility.tryUse(player);
            case CORTE_MACH -> CorteMachAbility.tryUse(player);
            case DRIBLE_ININTERRUPTO -> DribleIninterruptoAbility.tryUse(player);
            case BLITZ -> BlitzAbility.tryUse(player);
            case DRAGON_VOLLEY -> DragonVolleyAbility.tryUse(player);
            case PREDATOR_RUSH -> PredatorRushAbility.tryUse(player);
            case DEMON_FINISH -> DemonFinishAbility.tryUse(player);
            case PERFECT_COPY -> PerfectCopyAbility.tryUse(player);
            case ELEGANT_CONTROL -> ElegantControlAbility.tryUse(player);
            case PRECISION_PASS -> PrecisionPassAbility.tryUse(player);
            case CROW_PRESS -> CrowPressAbility.tryUse(player);
            case BALL_HUNTER -> BallHunterAbility.tryUse(player);
            case SPATIAL_CONTROL -> SpatialControlAbility.tryUse(player);
            case MAGIC_DRIBBLE -> MagicDribbleAbility.tryUse(player);
            case MAGIC_PASS -> MagicPassAbility.tryUse(player, dpadDirection);
            case SHIELD_FLICK -> ShieldFlickAbility.tryUse(player);
            case KAISER_IMPACT, KAISER_VOLLEY, EMPERORS_PATH, SHADOW_STEP, STEALTHY_STEPS,
                 SHURIKEN_SHOT, BALANCE_BREAK, YIN_YANG_PASS, BACKSPIN, CHILLING_PASS, GAME_VISION,
                 PERSONALIZED_SHOT, ORBITAL_RUN, ONE_TWO_RELAY, MOON_PASS, EXPLOSIVE_START,
                 STRAIGHT_LINE, BURST_SHOT, LOCKDOWN_MARK, BODY_CHECK, RELENTLESS_PRESS,
                 MUSCLE_BURST, PANIC_DRIVE, OVERWHELMING_PRESS, KILLER_PASS, THREADED_VISION,
                 LAZY_GENIUS, BEAR_REFLEX, ACROBAT_SAVE, WILD_CLEARANCE, GODSPEED, LIGHTNING_CUT,
                 ACCELERATED_SHOT, ROYAL_CHARGE, PERFECT_BODY, POWER_DRIVE, PERFECT_PLAY,
                 TWO_FOOT_FINISH, WORLD_CLASS_CONTROL,
                 SAMBA_DRIBBLE, ELASTIC_PASS, SAMBA_SHOT,
                 STREET_DRIBBLE, GYRO_SHOT, ONE_ON_ONE_BURST,
                 GEAR_PASS, GEAR_LOCK, GEAR_DRIVE,
                 NIKO_HEADER, NIKO_BODY_BLOCK, WATCHTOWER
                    -> RosterAbilityKit.tryUse(player, ability, dpadDirection);
            case RIN_CENTER_OF_GRAVITY, RIN_CRASH_SHOT, RIN_KILL -> RinAwakening.tryUse(player, ability);
            case NEL_DEMON_KING, NEL_EFFORTLESS_MIRACLE, KUNIGAMI_JOKER_SHOT, NEL_RIN_NO_FEAR,
                 BN_GINGA_MONSTER, RN_CHAMELEON_DEFENSE, CN_RED_PANTHER, YN_GYRO_DRIVE,
                 BRN_LION_SHOT, IG_GENIUS_MALICIA, HN_HARD_FREEZE
                    -> FlowAwakenings.tryUse(player, ability);
            case NR_ANNIHILATION, NR_OCCLUSION_BREAK, NR_DESTROYER_MODE
                    -> NelRinAbilities.tryUse(player, ability, dpadDirection);
            case BN_ROULETTE, BN_STINGER_SHOT, BN_HEEL_CENTER, RN_COPY, RN_CAMOUFLAGE,
                 RN_CROSS_ELASTICO, CN_SPEEDSTER, CN_PARKOUR_SHOT, CN_PANTHER_ILLUSION,
                 YN_LABOBA, YN_LAST_VISION, YN_GOAL_IN_TIME, BRN_STEALTH_KILL, BRN_TYRANT_PATH,
                 BRN_DOUBLE_NUTMEG, KU_SHARK_STEAL, KU_BAIT_DRIBBLE, KU_PLANETARY_HOTLINE,
                 IG_MALICIA, IG_MONK_PASS, IG_DHARMA_CHAINS, HN_COLD_LOGIC, HN_BELOW_ZERO,
                 HN_NO_LOOK, AR_SILK_LEGS, AR_SKY_HEADER, AR_FASHIONABLE_TURN
                    -> NeoKit.tryUse(player, ability, dpadDirection);
            case KW_DARK_HORSE, KW_FALLEN_HERO, KW_KNUCKLE_BALL -> KunigamiWildAbilities.tryUse(player, ability);
            case NEL_NEO_DIRECT_SHOT, NEL_META_BURST, NEL_TWO_GUN_VOLLEY,
                 NEL_NAGI_TRAP, NEL_FIVE_SHOT_REVOLVER, NEL_ROULETTE_VOLLEY
                    -> NelAbilities.tryUse(player, ability);
        }
        // A rising cooldown means the ability actually fired during this call.
        if (ability != AbilityId.PERFECT_COPY
                && AbilityCooldownLookup.getCooldownTicks(ability, player.m_20148_()) > cdBefore) {
            // PERFECT_COPY is skipped here and in recordActivation, so it never counts as last
            // used and never changes the return value through this path. Because recordActivation
            // is public, anything reached from the handler that calls it also moves the serial.
            recordActivation(player, ability);
            // Dribble-kind abilities also count as a dribble attempt for AnkleBreak, but only once
            // the cooldown shows they really fired.
            if (AbilityKind.of(ability) == AbilityKind.DRIBBLE) {
                AnkleBreak.dribbleAttempt(player);
            }
            // Each effect hook is handed the ability, so the hook itself decides whether this
            // ability gets its charge, snow or gear effect.
            ShotFx.charge(player, ability);
            ShotFx.hioriSnow(player, ability);
            ShotFx.hugoGears(player, ability);
            // A fallback full-body animation plays only if nothing started an animation this tick,
            // which avoids overriding a handler's own animation. RIGHT_SHOT maps to "rightshot",
            // and every other id is the lowercased constant name, for example "gear_drive".
            if (!PlayerAnims.startedThisTick(player)) {
                String animId = ability == AbilityId.RIGHT_SHOT ? "rightshot"
                        : ability.name().toLowerCase(Locale.ROOT);
                PlayerAnims.playFullBody(player, PlayerAnims.id(animId), 20);
            }
        }
        // True exactly when the serial changed during this call, whether through the block above
        // or through a recordActivation made inside the handler.
        return ACTIVATION_SERIAL.getOrDefault(player.m_20148_(), 0L) != stamp;
    }

    /**
     * Writes the id and the tick together so getLastUsedAbility never sees a mismatched pair.
     * merge starts a missing counter at 1 and adds 1 after that.
     */
    public static void recordActivation(ServerPlayer player, AbilityId ability) {
        if (ability == AbilityId.PERFECT_COPY) {
            return;
        }
        LAST_ABILITY_ID.put(player.m_20148_(), ability);
        LAST_ABILITY_TICK.put(player.m_20148_(), player.m_9236_().m_46467_());
        ACTIVATION_SERIAL.merge(player.m_20148_(), 1L, Long::sum);
    }

    /**
     * Drops only in-memory tracking and temporary permissions. Slot overrides live in persistent
     * data and survive logout, death and dimension change.
     */
    private static void clear(UUID id) {
        LAST_ABILITY_ID.remove(id);
        LAST_ABILITY_TICK.remove(id);
        ACTIVATION_SERIAL.remove(id);
        AbilityPermissions.clearTemporary(id);
    }

    /**
     * Clears a player's tracking on logout so the static maps do not keep entries for players who
     * have left.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        clear(event.getEntity().m_20148_());
    }

    /**
     * Fires for any living entity. For non-players the maps simply hold no entry under that UUID,
     * so the removals change nothing.
     */
    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        clear(event.getEntity().m_20148_());
    }

    /**
     * A dimension change resets last-used tracking, so getLastUsedAbility returns null right after
     * the move.
     */
    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        clear(event.getEntity().m_20148_());
    }

    /**
     * On server stop every player's tracking and every temporary permission is dropped at once, so
     * nothing carries over to the next server start in the same process.
     */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        LAST_ABILITY_ID.clear();
        LAST_ABILITY_TICK.clear();
        ACTIVATION_SERIAL.clear();
        AbilityPermissions.clearTemporary();
    }
}
