/*
 * Drives the mod's screens, HUD, client effects and kept player data from the console and checks
 * the text that comes back. Each test logs in one or more players under its own names through
 * login, then feeds key presses, clicks at screen coordinates, ticks and slash commands to run or
 * out, and searches the returned text for packet dumps, draw lines and chat. The train helper
 * plays a whole training session by reading each prompt off the screen. Tests that lock the menu,
 * start a match or switch the language undo it in a finally block.
 */
package com.zenrolio.bluelocksoccer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.zenrolio.bluelocksoccer.anim.ClientAnimator;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Jobs 36-44: screens, HUD, client effects and persistence, run from the console at x 4000-4999. */
class ScreenJobsTest extends ConsoleTest {
    /**
     * Joins the named player, makes the console act as it, places it and lets two ticks pass, then
     * returns the ServerPlayer the current server gives for that name. For x = 4010 the teleport
     * is "tp 4010.5 0 0.5 0 0", the middle of block column 4010 with yaw and pitch 0.
     */
    private static ServerPlayer login(String name, int x) throws Exception {
        run("close", "join " + name, "as " + name, "tp " + x + ".5 0 0.5 0 0", "tick 2");
        return ServerLifecycleHooks.getCurrentServer().m_6846_().m_11255_(name);
    }

    /** Menu (M), CARD tab, after a sync and a rebuild so the tab shows this player's cards. */
    private static final String[] CARD_TAB = {"press key.redkey.menu", "click 350 25", "tick", "click 200 25", "click 350 25"};

    /** One training session from the TREINAMENTO tab: every prompt answered right, or the first one wrong. */
    private static String train(boolean right) throws Exception {
        // Opens the menu, clicks into the TREINAMENTO tab and starts a session, then ticks once.
        // All later output is appended to o so the caller sees the whole session.
        StringBuilder o = new StringBuilder(out("press key.redkey.menu", "click 270 25", "click 200 130", "tick"));
        // At most ten prompts are answered; a wrong run stops after the first.
        for (int step = 0; step < 10; step++) {
            // Each step dumps the screen and looks for a prompt such as text "Aperta W!", whose
            // one captured character, lower-cased to w, is the key to press.
            Matcher m = Pattern.compile("text \"Aperta (\\w)!\"").matcher(out("screen"));
            boolean green = m.find();
            String key = green ? m.group(1).toLowerCase() : null;
            // A wrong answer swaps in a key that cannot match: a when the prompt asks for w,
            // otherwise w, which is also what gets pressed when no prompt is showing.
            if (!right) key = "w".equals(key) ? "a" : "w";
            // With no prompt (key null) the step only waits 16 ticks; a pressed key is followed by
            // two ticks.
            o.append(key == null ? out("tick 16") : out("key " + key, "tick 2"));
            if (!right) break;
        }
        // The final screen dump goes into the result before escape leaves the screen.
        return o + out("screen", "key escape");
    }

    @Test
    void job36MenuSelectsACharacterShowsStatusAndLocksTabs() throws Exception {
        login("G4Menu", 4010);
        // Picks the character at 100,80, lets a tick pass, moves to the tab at 200,25 and then
        // back to ARMAS at 40,25, dumping the screen after each step so both states end up in o.
        String o = out("press key.redkey.menu", "click 100 80", "tick", "click 200 25", "tick 2", "screen", "click 40 25", "screen", "close");
        assertTrue(o.contains("SelectCharacterPacket{characterKey=rin}") && o.contains("LoadoutSyncPacket{slotZ=right_shot"), o);
        assertTrue(o.contains("CardDataSyncPacket{characterName=rin") && o.contains("blit redkey:textures/gui/card_radar.png"), o);
        assertTrue(o.contains("text \"Itoshi Rin\"") && !o.contains("missing texture"), o); // back on ARMAS
        // The finally block runs /desbloquear even when an assertion fails, so the lock does not
        // spill into other tests that open the menu.
        try {
            o = out("/bloquear menu", "tick", "press key.redkey.menu", "click 40 25", "screen");
            // The Armas widget covers x 1 to 84 and y 20 to 40, so the click at 40,25 lands on it.
            // While the menu is locked it is drawn inactive, the click reports false and the
            // Status page stays up.
            assertTrue(o.contains("widget \"§8Armas\" 1 20 83 20 inactive") && o.contains("click: false") && o.contains("text \"§lStatus\""), o);
        } finally {
            run("close", "/desbloquear menu", "tick");
        }
    }

    @Test
    void buildTabWaitsForLevelThreeAndSkillCardsToggleInTheirSlot() throws Exception {
        login("G4Build", 4020);
        run(CARD_TAB);
        // Below level 3 the tab at 130,25 shows only the lock notice.
        assertTrue(out("click 130 25", "screen").contains("text \"§cBloqueado até o nível 3\""));
        // Raises the level and grants a card, then reopens the card tab after a tick so it is
        // rebuilt from the new data.
        run("/nivel G4Build 3", "/cartas dar G4Build unyielding_will", "tick", "click 350 25", "tick", "click 360 45");
        String o = out("click 170 80", "tick", "click 170 80", "tick", "click 130 25", "click 200 90", "click 300 90", "tick", "close");
        // Compares positions in the output: the first all-empty four-slot list must come before
        // the last list that holds UNYIELDING_WILL in slot 0.
        assertTrue(o.indexOf("skills=[null, null, null, null]") < o.lastIndexOf("skills=[UNYIELDING_WILL, null"), o);
        assertTrue(o.contains("SetAbilitySlotPacket{slotIndex=0, abilityName=GIRO_MAGICO}") && o.contains("LoadoutSyncPacket{slotZ=giro_magico"), o);
    }

    @Test
    void job37CardPackOpensOnlyWithPendingPicksAndReveals() throws Exception {
        login("G4Pack", 4110);
        String o = out(CARD_TAB);
        assertTrue(o.contains("pending=0") && out("click 60 200").contains("click: false"), o); // none pending: button off
        // Level 2 leaves one card to open, the same count job 42 sees in chat. The tab is reopened
        // at 200,25 and then 350,25 to pick that up.
        run("/nivel G4Pack 2", "tick", "click 200 25", "click 350 25");
        o = out("click 60 200", "click 50 100", "tick 45", "click 50 100", "tick 40", "click 200 100", "tick 15", "screen", "close", "close");
        assertTrue(o.contains("CardActionPacket{action=PICK, arg=defense") && o.contains("offerBlue=true"), o);
        assertTrue(o.contains("CardRevealPacket{cardId=unyielding_will, typeKey=defense, gain=0}"), o);
        assertTrue(o.contains("text \"§lUnyielding Will\"") && o.contains("pending=0, owned=[Owned[card="), o);
    }

    @Test
    void job38TrainingPassesWithTheRightKeysAndFailsOnAWrongOne() throws Exception {
        login("G4Train", 4210);
        String o = train(true);
        // step=9 is the tenth prompt, the last one train's loop answers.
        assertTrue(o.contains("step=9") && o.contains("status=1}") && o.contains("text \"Eu preciso continuar assim\""), o);
        o = train(false);
        // The wrong key ends the session with status 2 at once, so no step=1 record may follow.
        assertTrue(o.contains("status=2}") && o.contains("text \"Eu preciso melhorar\"") && !o.contains("step=1,"), o);
    }

    @Test
    void trainingClosedMidwayEndsSilentlyAndANewOneCanStart() throws Exception {
        login("G4Quit", 4220);
        String[] start = {"press key.redkey.menu", "click 270 25", "click 200 130", "tick"};
        String o = out(start) + out("key escape", "tick 2") + out(start) + out("key escape", "tick 2");
        // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // counts the matches exactly. The two sessions must give two key=-2} records in all.
        assertEquals(2, o.split("key=-2}", -1).length - 1, o);
        // Each session must also show exactly one start record, at step 0 with status 0, whatever
        // its key digit and green value.
        assertEquals(2, o.split("step=0, key=\\d, green=\\w+, status=0}", -1).length - 1, o);
        assertFalse(o.contains("status=2}"), o);
    }

    @Test
    void job39HudShowsCooldownsStaminaFlowClockZoneAndPendingCards() throws Exception {
        login("G4Hud", 4310);
        // The finally block stops the match started below even if a check fails.
        try {
            run("press key.redkey.menu", "click 100 80", "close", "tick");
            // The zone box runs from (4300,-1,-10) to (4320,5,10), which holds the player at
            // 4310.5 0 0.5. Twenty sprinting ticks draw on stamina before the card skill, the 30
            // flow and the match start.
            String o = out("/nivel G4Hud 3", "/cartas dar G4Hud unyielding_will", "/bioma definir wings 1 4300 -1 -10 4320 5 10",
                    "hold sprint", "hold forward", "tick 20", "release sprint", "release forward", "press key.redkey.card_skill_1",
                    "/fluxo G4Hud 30", "/partida iniciar 2", "tick 3", "hud");
            // Cuts the text to the last HUD dump, so earlier dumps cannot satisfy the checks.
            o = o.substring(o.lastIndexOf("[hud]"));
            // The fragments are prefixes: "29. matches any 29.x, and "1:5 matches any clock
            // reading from 1:50 to 1:59.
            for (String s : new String[] {"text \"Unyielding Will\"", "text \"29.", "text \"x2\"", "text \"Wings 1\"", "text \"1:5", "%\""})
                assertTrue(o.contains(s), s + " in " + o);
            // The stamina bar is drawn as a clip box at 143,190, six pixels high, and its width is
            // the filled part. Any width under the full 141 shows that the sprint used some
            // stamina.
            Matcher stamina = Pattern.compile("clip 143,190 (\\d+)x6").matcher(o);
            assertTrue(stamina.find() && Integer.parseInt(stamina.group(1)) < 141, o); // the bar is full at 141
        } finally {
            run("/partida parar", "tick");
        }
    }

    @Test
    void job40ServerPlaysAnAnimationTheClientAnimatorRuns() throws Exception {
        ServerPlayer p = login("G4Anim", 4410);
        String o = out("press key.redkey.tackle", "tick");
        assertTrue(o.contains("PlayerAnimPacket{entityId=" + p.m_19879_() + ", animation=redkey:slide_tackle"), o);
        assertEquals(List.of("slide_tackle"), ClientAnimator.activeAnimationNames(p.m_20148_()));
        run("tick 15");
        assertFalse(ClientAnimator.isAnimating(p.m_20148_()));
    }

    @Test
    void job41KickEffectsCameraShakeNameTagsAndStealth() throws Exception {
        // Both players start at x 4510. G4Fx logs in last, so the console acts as it, and the
        // teleport moves it from z 0.5 to -3.5, four blocks from G4Fx2.
        login("G4Fx2", 4510);
        login("G4Fx", 4510);
        run("tp 4510.5 0 -3.5 0 0");
        String o = out("give metavision_token", "use", "tick", "press key.redkey.trait", "tick", "hud");
        assertTrue(o.contains("G4Fx2 §8| §7sem arma §8| §6Fluxo 0%"), o);
        // Uses the ball on block (4510,-1,-2), presses dominate, then holds kick for 15 ticks
        // before releasing it.
        o = out("give soccer_ball", "useon 4510 -1 -2", "tick 5", "press key.redkey.dominate", "tick 3",
                "hold key.redkey.kick", "tick 15", "release key.redkey.kick", "tick 5", "hud");
        assertTrue(o.contains("ImpactBurstPacket{") && o.contains("[particle] redkey:ego_fx") && o.contains("CameraShakePacket{profile=STRIKE}"), o);
        assertTrue(o.substring(o.lastIndexOf("[hud]")).contains("camera yaw"), o);
        // Acts as G4Fx2 to put stealthy_steps in slot z and fire it, then switches back to G4Fx,
        // whose last HUD dump must no longer name G4Fx2.
        o = out("as G4Fx2", "/skillbuild G4Fx2 stealthy_steps z", "press key.redkey.skill_slot_1", "as G4Fx", "tick", "hud");
        assertTrue(o.contains("invisível por 4s") && !o.substring(o.lastIndexOf("[hud]")).contains("G4Fx2"), o);
    }

    @Test
    void job42ChatToTheClientIsEnglishUnlessItsLanguageIsPortuguese() throws Exception {
        login("G4Lang", 4610);
        // The finally block sets Portuguese back, the language the other tests here expect in
        // their text.
        try {
            // Each level step leaves one more card to open: 1 at level 2 and 2 at level 3, checked
            // once in English and once in Portuguese.
            String o = out("lang en", "/nivel G4Lang 2", "tick", "lang pt", "/nivel G4Lang 3", "tick");
            assertTrue(o.contains("[chat G4Lang] §eYour level was set to 2. §bYou have 1 card(s) to open (menu M › Card)."), o);
            assertTrue(o.contains("[chat G4Lang] G4Lang is now level 2 (0 cards, 1 to open)."), o); // the command's reply
            assertTrue(o.contains("§bVocê tem 2 carta(s) pra abrir (menu M › Card).") && o.contains("G4Lang agora é nível 3 (0 cartas, 2 pra abrir)."), o);
        } finally {
            run("lang pt");
        }
    }

    @Test
    void job43CardsSurviveDeathAndRespawn() throws Exception {
        login("G4Keep", 4710);
        // Gives two cards, then a death and 25 ticks, before the card list is read again. The
        // /kill of an unknown name at the end must fail.
        String o = out("/cartas dar G4Keep unyielding_will", "/cartas dar G4Keep clearance_kick", "/kill", "tick 25",
                "/cartas ver G4Keep", "tick", "hud", "/kill G4Nobody");
        assertTrue(o.contains("Killed G4Keep") && o.contains("[chat G4Keep] G4Keep died"), o);
        assertTrue(o.contains("stats 10/190:§f Unyielding Will (+0 Defesa) Clearence Kick (+10 Defesa)"), o);
        assertTrue(o.contains("text \"Unyielding Will\"") && o.contains("No player was found"), o);
    }

    @Test
    void job44StaminaDashAndFlowRunOnTheirOwn() throws Exception {
        login("G4Auto", 4810);
        // After a character is chosen, sprinting lasts ten ticks and flow is set to 30. The six
        // plain ticks that follow must then yield the stamina, dash and flow syncs with no further
        // input.
        String o = out("press key.redkey.menu", "click 100 80", "close", "hold sprint", "hold forward", "tick 10",
                "release sprint", "release forward", "/fluxo G4Auto 30", "tick 6");
        assertTrue(o.contains("HudIconsSyncPacket{characterKey=rin") && o.contains("StaminaSyncPacket{current=19"), o);
        assertTrue(o.contains("DashBarSyncPacket{current=2.") && o.contains("FlowSyncPacket{current=99."), o);
    }

    @Test
    void aPlayerComingInRangeIsSentTheFlowAlreadyRunning() throws Exception {
        ServerPlayer flow = login("G4Flow", 4950);
        run("give isagi_token", "use", "/fluxo G4Flow 30", "tick");
        String visual = "FlowVisualPacket{playerId=" + flow.m_20148_() + ", style=ISAGI";
        String o = out("join G4Seen", "as G4Seen", "tick");
        assertFalse(o.contains(visual), o); // out of range at the spawn
        // At x 4940.5, G4Seen is ten blocks from G4Flow at 4950.5, and entering that range must
        // send it the flow visual that is already running.
        o = out("tp 4940.5 0 0.5", "tick");
        assertTrue(o.contains(visual), o);
    }
}
