/*
 * Keeps client-side ability HUD state in static fields and draws it as a column of three icons
 * near the left edge of the screen. Other code pushes state in through setLoadout, setCooldown and
 * setPerfectCopyHeldAbility. render reads that same state on every frame, so a change appears on
 * the next frame with no further call. An icon is faded when its slot is empty or cooling down,
 * and only a ready, assigned slot gets a text label. getColumnTop and getColumnBottom expose the
 * column's vertical extent as public helpers.
 */
package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.util.Lang;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * DISPLAY_NAMES below maps ability ids to display names. Map.ofEntries builds an unmodifiable map
 * and throws IllegalArgumentException on a duplicate key when the class initialises, so every id
 * added must be unique. Ids missing from the table still render: render shows the raw id, and
 * displayName shows a title-cased form.
 */
public class AbilityHudOverlay implements IGuiOverlay {

    // ── Nomes exibidos por habilidade ─────────────────────────────────────────────
    private static final java.util.Map<String, String> DISPLAY_NAMES =
            java.util.Map.ofEntries(
                    java.util.Map.entry("right_shot",               "Right Shot"),
                    java.util.Map.entry("devour",                   Lang.pt("Devorar")),
                    java.util.Map.entry("giro_magico",              Lang.pt("Giro Mágico")),
                    java.util.Map.entry("predator_break",           "Predator Break"),
                    java.util.Map.entry("drible_corte",             Lang.pt("Drible de Corte")),
                    java.util.Map.entry("kingshot",                 "Kingshot"),
                    java.util.Map.entry("caneta",                   Lang.pt("Caneta")),
                    java.util.Map.entry("chapeu",                   Lang.pt("Chapéu")),
                    java.util.Map.entry("pedalada",                 Lang.pt("Pedalada")),
                    java.util.Map.entry("riptider",                 "Natural Riptider"),
                    java.util.Map.entry("metavision",               "Metavision"),
                    java.util.Map.entry("off_ball_movement",        "Off the Ball Movement"),
                    java.util.Map.entry("direct_shot",              "Direct Shot"),
                    java.util.Map.entry("move_it",                  "Move It"),
                    java.util.Map.entry("zombie_dribble",           "Zombie Dribble"),
                    java.util.Map.entry("zombie_steal",             "Zombie Steal"),
                    java.util.Map.entry("yo_michael",               "Yo Michael"),
                    java.util.Map.entry("pressing_trap",            Lang.pt("Armadilha de Pressão")),
                    java.util.Map.entry("perfect_pivot",            Lang.pt("Pivô Perfeito")),
                    java.util.Map.entry("clinical_finish",          Lang.pt("Acabamento Clínico")),
                    java.util.Map.entry("calculated_pass",          "Calculated Pass"),
                    java.util.Map.entry("perfect_shot",             "Perfect Shot"),
                    java.util.Map.entry("never_come_pass_me",       "Never Come Pass Me"),
                    java.util.Map.entry("two_stage",                "Two Stage"),
                    java.util.Map.entry("air_control",              "Air Control"),
                    java.util.Map.entry("rin_center_of_gravity",    Lang.pt("Centro de Gravidade")),
                    java.util.Map.entry("rin_crash_shot",           "Crash Shot"),
                    java.util.Map.entry("rin_kill",                 "Kill"),
                    java.util.Map.entry("nel_neo_direct_shot",      "Neo Direct Shot"),
                    java.util.Map.entry("nel_meta_burst",           "Meta-Burst Point"),
                    java.util.Map.entry("nel_two_gun_volley",       "Two-Gun Volley"),
                    java.util.Map.entry("nel_demon_king",           "Demon King"),
                    java.util.Map.entry("nel_effortless_miracle",   "Effortless Miracle"),
                    java.util.Map.entry("kunigami_joker_shot",      "Joker Shot"),
                    java.util.Map.entry("kw_dark_horse",            "Dark Horse"),
                    java.util.Map.entry("kw_fallen_hero",           "Fallen Hero"),
                    java.util.Map.entry("kw_knuckle_ball",          "Knuckle Ball"),
                    java.util.Map.entry("nr_annihilation",          "Annihilation"),
                    java.util.Map.entry("nr_occlusion_break",       "Occlusion Break"),
                    java.util.Map.entry("nr_destroyer_mode",        "Destroyer Mode"),
                    java.util.Map.entry("nel_rin_no_fear",          Lang.pt("No Fear of Death")),
                    java.util.Map.entry("bn_ginga_monster",         "Ginga Monster"),
                    java.util.Map.entry("rn_chameleon_defense",     "Chameleon Defense"),
                    java.util.Map.entry("cn_red_panther",           "Red Panther Sniper"),
                    java.util.Map.entry("yn_gyro_drive",            "Gyro Drive"),
                    java.util.Map.entry("brn_lion_shot",            "Lion Shot"),
                    java.util.Map.entry("ig_genius_malicia",          "Genius Killing Malicia"),
                    java.util.Map.entry("hn_hard_freeze",             "Hard Freeze Counter-Attack"),
                    java.util.Map.entry("bn_roulette",                "Roulette"),
                    java.util.Map.entry("bn_stinger_shot",            "Stinger Shot"),
                    java.util.Map.entry("bn_heel_center",             "Heel Center"),
                    java.util.Map.entry("rn_copy",                    "99% Copy"),
                    java.util.Map.entry("rn_camouflage",              "Camouflage"),
                    java.util.Map.entry("rn_cross_elastico",          "Cross-Elastico"),
                    java.util.Map.entry("cn_speedster",               "High-Speed Speedster"),
                    java.util.Map.entry("cn_parkour_shot",            "Parkour Shot"),
                    java.util.Map.entry("cn_panther_illusion",        "Panther Illusion"),
                    java.util.Map.entry("yn_laboba",                  "LaBoba"),
                    java.util.Map.entry("yn_last_vision",             "Last Vision"),
                    java.util.Map.entry("yn_goal_in_time",            Lang.pt("Goal In Time")),
                    java.util.Map.entry("brn_stealth_kill",           "Stealth Kill"),
                    java.util.Map.entry("brn_tyrant_path",            "Tyrant Twisted Path"),
                    java.util.Map.entry("brn_double_nutmeg",          "Double Nutmeg"),
                    java.util.Map.entry("ku_shark_steal",             "Shark Steal"),
                    java.util.Map.entry("ku_bait_dribble",            "Bait Dribble"),
                    java.util.Map.entry("ku_planetary_hotline",       "Planetary Hotline"),
                    java.util.Map.entry("ig_malicia",                 "Malicia"),
                    java.util.Map.entry("ig_monk_pass",               "Monk Pass"),
                    java.util.Map.entry("ig_dharma_chains",           "Dharma Chains"),
                    java.util.Map.entry("hn_cold_logic",              "Cold Logic Turn"),
                    java.util.Map.entry("hn_below_zero",              "Below Zero Pass"),
                    java.util.Map.entry("hn_no_look",                 Lang.pt("No Look Pass")),
                    java.util.Map.entry("ar_silk_legs",               "Silk Legs"),
                    java.util.Map.entry("ar_sky_header",              "Sky Header"),
                    java.util.Map.entry("ar_fashionable_turn",        "Fashionable Turn"),
                    java.util.Map.entry("nel_nagi_trap",              "Trap"),
                    java.util.Map.entry("nel_five_shot_revolver",     "Five-Shot Revolver"),
                    java.util.Map.entry("nel_roulette_volley",        "Roulette Volley"),
                    java.util.Map.entry("air_shot",                   "Air Shot"),
                    // ── Skills unificados ────────────────────────────────────────
                    java.util.Map.entry("radar_de_ladrao",            Lang.pt("Radar de Ladrão")),
                    java.util.Map.entry("desvio_de_veneno",           Lang.pt("Desvio de Veneno")),
                    java.util.Map.entry("agarrao_da_serpente",        Lang.pt("Agarrão da Serpente")),
                    java.util.Map.entry("salto_do_monstro",           Lang.pt("Salto do Monstro")),
                    java.util.Map.entry("step_overs",                 "Step Overs"),
                    java.util.Map.entry("corte_mach",                 Lang.pt("Corte Mach")),
                    java.util.Map.entry("drible_ininterrupto",        Lang.pt("Drible Ininterrupto")),
                    java.util.Map.entry("blitz",                      "Blitz"),
                    java.util.Map.entry("dragon_volley",              "Dragon Volley"),
                    java.util.Map.entry("predator_rush",              "Predator Rush"),
                    java.util.Map.entry("demon_finish",               "Demon Finish"),
                    java.util.Map.entry("perfect_copy",               "Perfect Copy"),
                    java.util.Map.entry("elegant_control",            "Elegant Control"),
                    java.util.Map.entry("precision_pass",             "Precision Pass"),
                    java.util.Map.entry("crow_press",                 "Crow Press"),
                    java.util.Map.entry("ball_hunter",                "Ball Hunter"),
                    java.util.Map.entry("spatial_control",             "Spatial Control"),
                    java.util.Map.entry("magic_dribble",              Lang.pt("Dribles Mágicos")),
                    java.util.Map.entry("magic_pass",                 Lang.pt("Passe Mágico")),
                    java.util.Map.entry("shield_flick",               "Shield Flick"),
                    java.util.Map.entry("monster_counter",            "Monster Counter"),
                    java.util.Map.entry("instinto_de_heroi",          Lang.pt("Instinto de Herói")),
                    java.util.Map.entry("tiro_de_canhoto",            Lang.pt("Tiro de Canhoto")),
                    java.util.Map.entry("confronto_heroico",          Lang.pt("Confronto Heroico")),
                    java.util.Map.entry("kaiser_impact",              "Kaiser Impact"),
                    java.util.Map.entry("kaiser_volley",              "Kaiser Volley"),
                    java.util.Map.entry("emperors_path",              "Emperor's Path"),
                    java.util.Map.entry("shadow_step",                "Shadow Step"),
                    java.util.Map.entry("stealthy_steps",             "Stealthy Steps"),
                    java.util.Map.entry("shuriken_shot",              "Shuriken Shot"),
                    java.util.Map.entry("balance_break",              "Balance Break"),
                    java.util.Map.entry("yin_yang_pass",              "Yin Yang Pass"),
                    java.util.Map.entry("backspin",                   "Backspin"),
                    java.util.Map.entry("chilling_pass",              "Chilling Pass"),
                    java.util.Map.entry("game_vision",                "Game Vision"),
                    java.util.Map.entry("personalized_shot",          "Personalized Shot"),
                    java.util.Map.entry("orbital_run",                "Orbital Run"),
                    java.util.Map.entry("one_two_relay",              "One Two Relay"),
                    java.util.Map.entry("moon_pass",                  "Moon Pass"),
                    java.util.Map.entry("explosive_start",            "Explosive Start"),
                    java.util.Map.entry("straight_line",              "Straight Line"),
                    java.util.Map.entry("burst_shot",                 "Burst Shot"),
                    java.util.Map.entry("lockdown_mark",              "Lockdown Mark"),
                    java.util.Map.entry("body_check",                 "Body Check"),
                    java.util.Map.entry("relentless_press",           "Relentless Press"),
                    java.util.Map.entry("muscle_burst",               "Muscle Burst"),
                    java.util.Map.entry("panic_drive",                "Panic Drive"),
                    java.util.Map.entry("overwhelming_press",         "Overwhelming Press"),
                    java.util.Map.entry("killer_pass",                "Killer Pass"),
                    java.util.Map.entry("threaded_vision",            "Threaded Vision"),
                    java.util.Map.entry("lazy_genius",                "Lazy Genius"),
                    java.util.Map.entry("bear_reflex",                "Bear Reflex"),
                    java.util.Map.entry("acrobat_save",               "Acrobat Save"),
                    java.util.Map.entry("wild_clearance",             "Wild Clearance"),
                    java.util.Map.entry("godspeed",                   "Godspeed"),
                    java.util.Map.entry("lightning_cut",              "Lightning Cut"),
                    java.util.Map.entry("accelerated_shot",           "Accelerated Shot"),
                    java.util.Map.entry("royal_charge",               "Royal Charge"),
                    java.util.Map.entry("perfect_body",               "Perfect Body"),
                    java.util.Map.entry("power_drive",                "Power Drive"),
                    java.util.Map.entry("perfect_play",               "Perfect Play"),
                    java.util.Map.entry("two_foot_finish",            "Two Foot Finish"),
                    java.util.Map.entry("world_class_control",        "World Class Control"),
                    java.util.Map.entry("samba_dribble",              "Samba Dribble"),
                    java.util.Map.entry("elastic_pass",               "Elastic Pass"),
                    java.util.Map.entry("samba_shot",                 "Samba Shot"),
                    java.util.Map.entry("street_dribble",             "Street Dribble"),
                    java.util.Map.entry("gyro_shot",                  "Gyro Shot"),
                    java.util.Map.entry("one_on_one_burst",           "One on One Burst"),
                    java.util.Map.entry("gear_pass",                  Lang.pt("Passe Engrenado")),
                    java.util.Map.entry("gear_lock",                  Lang.pt("Trava de Engrenagem")),
                    java.util.Map.entry("gear_drive",                 Lang.pt("Chute Mecânico")),
                    java.util.Map.entry("niko_header",                Lang.pt("Cabeçada de Peixinho")),
                    java.util.Map.entry("niko_body_block",            Lang.pt("Barreira de Corpo")),
                    java.util.Map.entry("watchtower",                 Lang.pt("Torre de Vigia"))
            );

    /**
     * One texture serves every slot; it is drawn three times, and only its alpha changes with the
     * slot state.
     */
    private static final ResourceLocation HUD_ICON =
            new ResourceLocation("redkey", "textures/gui/ability_hud_icon.png");
    /** The 104x100 crop of the texture is drawn into a 46x46 square. */
    private static final int ICON_SIZE = 46;
    /**
     * The draw call receives this as the sheet's width and height. It must match the real image
     * size for the crop below to land where intended.
     */
    private static final int ICON_TEXTURE_SIZE = 256;
    /**
     * Crop origin inside the 256x256 sheet; together with the size below, the crop covers x
     * 60..163 and y 76..175.
     */
    private static final int ICON_SRC_X = 60;
    private static final int ICON_SRC_Y = 76;
    /**
     * A 104x100 crop drawn into a 46x46 square is squeezed unevenly: about 0.44 horizontally
     * (46/104) and 0.46 vertically (46/100).
     */
    private static final int ICON_SRC_W = 104;
    private static final int ICON_SRC_H = 100;
    /** Label anchor and maximum label width, as fractions of the icon size. */
    private static final float CONTENT_CENTER_X_FRACTION = 0.490f;
    /**
     * At ICON_SIZE 46, the label centre sits (int)(46*0.490)=22 pixels right and
     * (int)(46*0.500)=23 pixels down from the icon corner. The cast truncates, so 22.54 becomes
     * 22.
     */
    private static final float CONTENT_CENTER_Y_FRACTION = 0.500f;
    /**
     * Gives a label width budget of (int)(46*0.720)=33 pixels; drawFitted shrinks longer labels to
     * this width.
     */
    private static final float LABEL_MAX_WIDTH_FRACTION = 0.720f;

    // ── Estado estático ───────────────────────────────────────────────────────────

    /** abilityId → ticks restantes de cooldown */
    private static final Map<String, Integer> cooldowns = new HashMap<>();

    /** Slots atuais: [0]=Z, [1]=X, [2]=C */
    private static final String[] slotAbilities = {"", "", ""};

    /** Habilidade atualmente em memória pela Perfect Copy — vazio se nenhuma */
    private static String perfectCopyHeldAbility = "";

    /** Duração máxima de cooldown vista na sessão (para calcular % restante) */
    private static final Map<String, Integer> cooldownMax = new HashMap<>();

    /**
     * Each slot sits ICON_SIZE + COLUMN_SPACING = 56 pixels below the previous one. The 20 in
     * getColumnBottom is two of these gaps and does not update when this value changes.
     */
    public static final int COLUMN_SPACING = 10;
    /**
     * Left edge shared by all three icons.
     */
    public static final int COLUMN_X       = 26;

    // ── Setters ───────────────────────────────────────────────────────────────────

    public static void setCooldown(String abilityId, int ticksRemaining) {
        // A zero or negative value clears both the remaining time and the remembered maximum. The
        // next cooldown for this id then sets a fresh 100% reference instead of inheriting an
        // older, longer one.
        if (ticksRemaining <= 0) {
            cooldowns.remove(abilityId);
            cooldownMax.remove(abilityId);
        } else {
            int previous = cooldowns.getOrDefault(abilityId, 0);
            // The maximum is touched only when the new value exceeds what remained, as on a fresh
            // trigger, and merge still keeps the larger of the old and new maxima. Example: with
            // max 200 and 10 ticks left, a new value of 150 keeps max at 200, so the fraction
            // reads 0.75. A later update to 149 leaves the maximum alone.
            if (ticksRemaining > previous) {
                // New, longer cooldown window — remember the full duration for the timer.
                cooldownMax.merge(abilityId, ticksRemaining, Math::max);
            }
            // The remaining count is stored on every positive call, whether it grew or shrank.
            cooldowns.put(abilityId, ticksRemaining);
        }
    }

    /**
     * Ids never set, or cleared by a non-positive setCooldown, read as 0, which render treats as
     * ready.
     */
    public static int getCooldown(String abilityId) {
        return cooldowns.getOrDefault(abilityId, 0);
    }

    /** Fraction of the cooldown remaining in 0-1 (0 = ready), using the longest
     *  cooldown this ability has shown us in the session as the 100% reference. */
    public static float getCooldownFraction(String abilityId) {
        int now = getCooldown(abilityId);
        if (now <= 0) return 0f;
        // Example: setCooldown(id, 200) followed later by setCooldown(id, 50) gives 50/200 = 0.25.
        // Math.max(1, …) keeps the divisor at least 1, and Math.min clamps the result to 1 if
        // remaining ever exceeds the stored maximum.
        return Math.min(1f, now / (float) Math.max(1, cooldownMax.getOrDefault(abilityId, now)));
    }

    /**
     * Index order is 0=Z, 1=X, 2=C; an index outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    public static String getSlot(int index) {
        return slotAbilities[index];
    }

    /** Display name for an ability — resolves Perfect Copy to its held ability. */
    public static String displayName(String abilityId) {
        // Perfect Copy is looked up under its held ability's id only while one is held; otherwise
        // it resolves to its own table entry.
        String key = abilityId.equals("perfect_copy")
                && !perfectCopyHeldAbility.isEmpty() ? perfectCopyHeldAbility : abilityId;
        String known = DISPLAY_NAMES.get(key);
        // Names from the table pass through Lang.tr; the generated fallback below does not.
        if (known != null) return Lang.tr(known);
        StringBuilder out = new StringBuilder();
        // Fallback for ids absent from the table: split on underscores, upper-case each first
        // letter and join the pieces with spaces, e.g. "rin__fast_cut" becomes "Rin Fast Cut".
        // Empty pieces are skipped so that charAt(0) never runs on an empty piece and no blank
        // words appear.
        for (String part : key.split("_")) {
            if (part.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return out.toString();
    }

    /** Define as habilidades dos slots Z, X e C */
    public static void setLoadout(String slotZ, String slotX, String slotC) {
        // Slots are replaced by reference with no checks. An unused slot must be the empty string,
        // not null, because render calls isEmpty on each slot. The same id in two slots simply
        // draws twice.
        slotAbilities[0] = slotZ;
        slotAbilities[1] = slotX;
        slotAbilities[2] = slotC;
    }

    /** Define a habilidade mantida pela Perfect Copy */
    public static void setPerfectCopyHeldAbility(String abilityKey) {
        // The same rule applies here: pass the empty string when nothing is held, because
        // displayName and render call isEmpty on this value.
        perfectCopyHeldAbility = abilityKey;
    }

    /**
     * The column top sits 79 pixels above screen centre; e.g. screen height 480 gives 240-79=161.
     */
    public static int getColumnTop(int screenHeight)    { return screenHeight / 2 - 79; }
    /**
     * 138 is three icons (3*46) and 20 is two gaps (2*10), so this is where the third icon ends:
     * 161+158=319 for height 480. These literals do not follow ICON_SIZE or COLUMN_SPACING.
     */
    public static int getColumnBottom(int screenHeight) { return getColumnTop(screenHeight) + 138 + 20; }

    // ── Renderização ──────────────────────────────────────────────────────────────

    @Override
    public void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick,
                       int screenWidth, int screenHeight) {

        int spacing = COLUMN_SPACING;
        int x       = COLUMN_X;
        int y       = getColumnTop(screenHeight);

        for (int i = 0; i < 3; i++) {
            String abilityId = slotAbilities[i];
            int barX  = x;
            // Slot i starts i*56 pixels below the column top; with top 161, slot C (i=2) starts at
            // 273.
            int barY  = y + i * (ICON_SIZE + spacing);
            // An empty slot skips the lookup and counts as not cooling down.
            int ticksRemaining = abilityId.isEmpty() ? 0 : cooldowns.getOrDefault(abilityId, 0);
            boolean onCooldown = ticksRemaining > 0;

            // Empty slots draw at 0.35 alpha, cooling slots at 0.4, and ready slots fully opaque.
            float alpha = abilityId.isEmpty() ? 0.35f : (onCooldown ? 0.4f : 1f);

            // Blending is enabled so that the alpha set next actually fades the icon.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
            // The call receives the destination corner and 46x46 size, the crop origin and size,
            // and the sheet dimensions, so the crop is scaled into the square.
            guiGraphics.m_280411_(HUD_ICON,
                    barX, barY, ICON_SIZE, ICON_SIZE,
                    ICON_SRC_X, ICON_SRC_Y,
                    ICON_SRC_W, ICON_SRC_H,
                    ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE);
            // The colour is reset to opaque white and blending is turned off right after the icon,
            // so the fade does not carry into the label or into later HUD drawing.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            RenderSystem.disableBlend();

            // A cooling slot shows only the dimmed icon; no remaining time or fraction is drawn
            // here.
            if (!onCooldown && !abilityId.isEmpty()) {
                String displayKey = abilityId.equals("perfect_copy") && !perfectCopyHeldAbility.isEmpty()
                        ? perfectCopyHeldAbility : abilityId;
                // Unlike displayName, an id missing from the table is shown raw here (e.g.
                // "foo_bar") rather than title-cased, though it still goes through Lang.tr.
                String label = Lang.tr(DISPLAY_NAMES.getOrDefault(displayKey, displayKey));

                int contentX = barX + (int) (ICON_SIZE * CONTENT_CENTER_X_FRACTION);
                int contentY = barY + (int) (ICON_SIZE * CONTENT_CENTER_Y_FRACTION);
                int labelWidth = (int) (ICON_SIZE * LABEL_MAX_WIDTH_FRACTION);
                drawFitted(guiGraphics, label, contentX, contentY, labelWidth, 0xFFFFFF);
            }
        }
    }

    /** Draws a label with a shadow centered on (centerX, centerY); labels wider
     *  than maxWidth are scaled down to fit, shorter ones keep scale 1. */
    private static void drawFitted(GuiGraphics guiGraphics, String text,
                                   int centerX, int centerY, int maxWidth, int color) {
        Font font = Minecraft.m_91087_().f_91062_;
        int textWidth = font.m_92895_(text);
        // Labels up to maxWidth keep scale 1, and wider ones are scaled by maxWidth/textWidth;
        // e.g. a 66-pixel label with a budget of 33 draws at 0.5. A zero-width label never reaches
        // the division.
        float scale = textWidth > maxWidth ? maxWidth / (float) textWidth : 1f;
        guiGraphics.m_280168_().m_85836_();
        // The origin moves to the centre point first and scaling follows, so a label shrinks
        // around its centre instead of drifting toward a corner.
        guiGraphics.m_280168_().m_252880_(centerX, centerY, 0f);
        guiGraphics.m_280168_().m_85841_(scale, scale, 1f);
        // The offsets -textWidth/2 and -4 are in unscaled units, so the text stays horizontally
        // centred at any scale. The final true requests the shadow named in the method comment.
        guiGraphics.m_280056_(font, text, -textWidth / 2, -4, color, true);
        guiGraphics.m_280168_().m_85849_();
    }
}
