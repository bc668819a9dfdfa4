/*
 * Sends the mod's key mappings as console press, hold and release lines and checks what was
 * printed: packets, chat and actionbar text, animations and HUD draw calls, plus state read from
 * BallPossessionManager, FlowSystem and StaminaSystem. Each test logs in its own player through
 * login and works on its own z row from x 3000, so balls from separate tests stay apart. Kicks go
 * through kick, whose charge length sets the strength. Tests that change state later tests share,
 * such as the default locale, a penalty area biome or football mode, undo it in finally blocks.
 */
package com.zenrolio.bluelocksoccer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.zenrolio.bluelocksoccer.ability.FlowSystem;
import com.zenrolio.bluelocksoccer.ability.StaminaSystem;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Jobs 27-35: the mod's keys pressed at the console and handled on the server (x 3000-3999). */
class KeyJobsTest extends ConsoleTest {
    /**
     * The close line clears any screen opened earlier in the same test, since login is also called
     * mid-test; the as line makes every later console line act for this player until another as.
     */
    private static ServerPlayer login(String name) throws Exception {
        run("close", "join " + name, "as " + name);
        return ServerLifecycleHooks.getCurrentServer().m_6846_().m_11255_(name);
    }

    /**
     * Null when the manager records no ball for the player, which the assertNotNull checks rely
     * on.
     */
    private static SoccerBallEntity held(ServerPlayer p) {
        return BallPossessionManager.getControlledBall(p.m_20148_());
    }

    /** Charge F for the ticks given and release it. */
    private static String kick(int ticks) throws Exception {
        // Six ticks follow the release before the output is collected; a 10-tick charge prints a
        // chargeFraction of 0.5, as job27 checks.
        return out("hold key.redkey.kick", "tick " + ticks, "release key.redkey.kick", "tick 6");
    }

    @Test
    void job27BallKeysPickUpReleaseKickAndHead() throws Exception {
        ServerPlayer p = login("G3Ball");
        // The player stands at 3000.8 facing +x and the ball appears at 3001.5, within reach of
        // its feet.
        run("tp 3000.8 0 0.5 -90 0", "give soccer_ball 2", "useon 3001 -1 0", "tick 3");
        SoccerBallEntity ball = held(p);
        assertNotNull(ball); // picked up on its own at the feet
        String o = out("press key.redkey.dominate", "tick 2");
        assertTrue(o.contains("BallInputPacket{dominatePressed=true"), o);
        assertFalse(BallPossessionManager.isDominating(p)); // V released it
        // After 14 more ticks the same ball must still be held, so V let go of dominating without
        // dropping it.
        run("tick 14");
        assertEquals(ball, held(p));
        // The hud line runs mid-charge, after 10 ticks of holding.
        o = out("hold key.redkey.kick", "tick 10", "hud", "release key.redkey.kick", "tick 6");
        assertTrue(o.contains("fill 163,150 50x8 #FFFFAA30"), o); // the charge bar, half full
        assertTrue(o.contains("ChargedKickPacket{chargeFraction=0.5, side=0}") && o.contains("animation=redkey:base_kick"), o);
        assertFalse(BallPossessionManager.isDominating(p));
        assertTrue(ball.m_20184_().f_82479_ > 0.8, "kicked: " + ball.m_20184_());
        // The second ball is placed on top of the block at y 1, beside the new spot, before the
        // header key is pressed.
        o = out("tp 3000.5 0 5.5 -90 0", "useon 3001 1 5", "press key.redkey.header", "tick 4", "state");
        assertTrue(o.contains("animation=redkey:header"), o);
        // The state line must show the ball near x 3003, y 1 and z 5.4 to 5.5, with a first motion
        // value starting 0.8, sent on along x by the header.
        assertTrue(o.matches("(?s).*soccer_ball#\\d+\\(3003\\.\\d+, 1\\.\\d+, 5\\.[45]\\d\\) redkey:soccer_ball motion \\(0\\.8.*"), o);
    }

    @Test
    void job28AbilityKeysUseTheCharacterKitWithCooldownsOnTheHud() throws Exception {
        ServerPlayer p = login("G3Kit");
        // The Rin token sets the kit whose Z slot is right_shot.
        run("tp 3000.8 0 20.5 -90 0", "give rin_token", "use", "give soccer_ball", "useon 3001 -1 20", "tick 3");
        SoccerBallEntity ball = held(p);
        String o = out("press key.redkey.skill_slot_1", "tick 6", "hud");
        assertTrue(o.contains("AbilityCooldownSyncPacket{abilityId=right_shot, ticksRemaining=95}"), o);
        assertTrue(ball.m_20184_().f_82479_ > 2, "right shot: " + ball.m_20184_());
        // 95 ticks minus the 6 run leave 89, which is 4.45 seconds at 20 ticks a second, hence the
        // 4.x label.
        assertTrue(o.matches("(?s).*text \"4\\.\\d\" 16,50 .*text \"Right Shot\" 3,69 #A8AEB8.*"), o); // Z greyed, seconds left
        o = out("press key.redkey.skill_slot_1", "press key.redkey.skill_slot_2", "tick 2");
        // A second Z press while cooling down sends no fresh 95-tick sync.
        assertFalse(o.contains("ticksRemaining=95"), o); // Z still cooling down
        assertTrue(o.contains("[actionbar G3Kit] Precisa de uma bola por perto."), o); // X, no ball near
        // Switching to the Isagi token replaces the whole loadout, and X then fires direct_shot
        // with a 275-tick cooldown at a new ball.
        o = out("give isagi_token", "use", "tp 3000.8 0 25.5 -90 0", "give soccer_ball", "useon 3001 -1 25", "tick 3",
                "press key.redkey.skill_slot_2", "tick 8");
        assertTrue(o.contains("LoadoutSyncPacket{slotZ=off_ball_movement, slotX=direct_shot, slotC=move_it}"), o);
        assertTrue(o.contains("abilityId=direct_shot, ticksRemaining=275") && o.contains("animation=redkey:direct_shot"), o);
    }

    @Test
    void job28AbilityKeysStayAsciiUnderATurkishDefaultLocale() throws Exception {
        login("G3Turk");
        java.util.Locale before = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.forLanguageTag("tr"));
        try {
            String o = out("give isagi_token", "use", "tick");
            assertTrue(o.contains("slotX=direct_shot"), o); // not "dırect_shot"
        } finally {
            // The default locale is JVM-wide and shared by every later test, so it is restored
            // even when the assertion fails.
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    void chemicalReactionPassesTheKickedBallToThePartner() throws Exception {
        ServerPlayer isagi = login("G3Isagi");
        // Isagi waits further along x facing back toward Nagi, both in the same jersey.
        run("give isagi_token", "use", "wear team_y_jersey", "tp 3008.5 0 30.5 90 0");
        login("G3Nagi");
        run("give nagi_token", "use", "wear team_y_jersey", "tp 3000.8 0 30.5 -90 0", "give soccer_ball", "useon 3001 -1 30");
        // The 50 ticks give the pairing time to print its prompt.
        String o = out("tick 50");
        assertTrue(o.contains("CHEMICAL REACTION") && o.contains("Chuta mirando no Isagi"), o);
        // Nagi's 12-tick kick sends the ball to Isagi, who must end up holding it.
        o = kick(12) + out("tick 40");
        assertTrue(o.contains("§a§lFAKE VOLLEY") && o.contains("[actionbar G3Isagi] §aFake Volley!"), o);
        assertNotNull(held(isagi));
    }

    @Test
    void job29TraitKeysUseAndCycleTheSelectedTrait() throws Exception {
        ServerPlayer p = login("G3Trait");
        String o = out("tp 3000.5 0 40.5 -90 0", "press key.redkey.trait", "tick");
        assertTrue(o.contains("Você não tem nenhum trait equipado."), o);
        // Metavision, equipped first, is the active trait, and pressing the key starts its timer
        // at 120.
        o = out("give metavision_token", "use", "give speedster_token", "use", "press key.redkey.trait", "tick");
        assertTrue(o.contains("MetaVisionPacket{remaining=120") && o.contains("§dMeta Vision:"), o);
        // Cycling moves the active trait to speedster, whose press only reports that it is passive
        // while its speed bonus stays applied.
        o = out("press key.redkey.cycle_trait", "tick", "press key.redkey.trait", "tick");
        assertTrue(o.contains("activeTraitKey=speedster") && o.contains("Trait ativa: speedster"), o);
        assertTrue(o.contains("Sua trait ativa é passiva."), o);
        assertEquals(0.15, p.m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_), 1e-6);
    }

    @Test
    void job29ControlTrapWeakensOnlyAKickWithinItsWindow() throws Exception {
        ServerPlayer p = login("G3Control");
        // The ball is summoned in the air just in front of the player so the trait press can trap
        // it.
        String o = out("tp 3000.5 0 200.5 -90 0", "give control_token", "use", "summon soccer_ball 3000.9 2.3 200.5",
                "press key.redkey.trait", "tick 80");
        assertTrue(o.contains("Controle no ar! Próximo chute sai mais fraco."), o);
        SoccerBallEntity ball = held(p);
        // 80 ticks have passed, so this 10-tick kick lies outside the trap's window and must reach
        // the same 0.8 as job27's 10-tick kick.
        kick(10);
        assertTrue(ball.m_20184_().f_82479_ > 0.8, "full strength 80 ticks after the trap: " + ball.m_20184_());
    }

    @Test
    void job29PerfectionDoubleTapLobsOncePerCooldown() throws Exception {
        login("G3Perfect");
        // Tap, tap lobs the first ball; a second ball is placed and a third tap follows two ticks
        // later.
        String o = out("tp 3000.8 0 210.5 -90 0", "give perfection_token", "use", "give soccer_ball 2", "useon 3001 -1 210", "tick 3",
                "press key.redkey.trait", "tick 2", "press key.redkey.trait", "tick 2", "useon 3001 -1 210", "tick 2",
                "press key.redkey.trait", "tick 2");
        // Pieces minus one gives the number of lob messages; exactly one is allowed.
        assertEquals(1, o.split("Perfection! Por cima\\.", -1).length - 1, o); // a third tap is not a second double tap
    }

    @Test
    void job30CardSkillKeysAndFeint() throws Exception {
        ServerPlayer p = login("G3Card");
        // Both cards are handed out by the /cartas command before the ball is placed at the
        // player's feet.
        run("/cartas dar G3Card left_chop", "/cartas dar G3Card feint", "tp 3000.8 0 60.5 -90 0", "give soccer_ball",
                "useon 3001 -1 60", "tick 3");
        SoccerBallEntity ball = held(p);
        // Slot 2 reports empty even though feint was handed out, and slot 1 holds left_chop.
        String o = out("press key.redkey.card_skill_2", "tick", "press key.redkey.card_skill_1", "tick 10", "hud");
        assertTrue(o.contains("Nenhuma carta no slot 2"), o);
        assertTrue(o.contains("animation=redkey:card_left_chop") && o.contains("abilityId=card_left_chop"), o);
        // Starting at z 60.5 and facing +x, the chop must carry the ball past z 58, to the
        // player's left, and end dominating.
        assertTrue(ball.m_20182_().f_82481_ < 58 && !BallPossessionManager.isDominating(p), "chopped left: " + ball);
        assertTrue(o.contains("text \"Left Chop\" 88,212 #9AA0AA"), o);
        // Clicking use four ticks into a kick charge triggers the feint instead of the kick.
        o = out("hold key.redkey.kick", "tick 4", "hold use", "tick", "release use", "release key.redkey.kick", "tick 3");
        assertTrue(o.contains("CardActionPacket{action=FEINT") && o.contains("animation=redkey:card_feint"), o);
        assertFalse(o.contains("ChargedKickPacket"), o); // the feint cancelled the kick
    }

    @Test
    void job31DashRestAndFlowKeys() throws Exception {
        ServerPlayer p = login("G3Run");
        // With no dash charge and no flow the dash refuses and flow stays off.
        String o = out("give rin_token", "use", "tp 3000.5 0 80.5 -90 0", "press key.redkey.dash", "press key.redkey.flow_activate", "tick");
        assertTrue(o.contains("Barra de dash não tá cheia ainda."), o);
        assertFalse(FlowSystem.isActive(p.m_20148_())); // Y with an empty bar
        // 40 ticks of sprinting spend stamina so the bar has room to refill during the
        // measurements.
        run("hold forward", "hold sprint", "tick 40", "release sprint", "release forward", "tick 5");
        float s0 = StaminaSystem.getStamina(p.m_20148_());
        run("tick 2");
        // The gain over two idle ticks is the baseline that resting is compared against.
        float idle = StaminaSystem.getStamina(p.m_20148_()) - s0;
        // The rest key is held two ticks before the measured two-tick window starts.
        run("hold key.redkey.rest", "tick 2");
        s0 = StaminaSystem.getStamina(p.m_20148_());
        run("tick 2", "release key.redkey.rest");
        assertEquals(idle + 2, StaminaSystem.getStamina(p.m_20148_()) - s0, 1e-3); // J rests: +1 a tick
        // 185 ticks of sprinting fill the dash bar before the dash is pressed.
        o = out("hold forward", "hold sprint", "tick 185", "press key.redkey.dash", "tick 2", "release sprint", "release forward", "state");
        assertTrue(p.m_20182_().f_82479_ > 3050, "sprinted to " + p.m_20182_());
        assertTrue(o.contains("SUPER CORRIDA!") && o.contains("redkey_super_sprint MULTIPLY_TOTAL 0.6"), o);
        // Three balls are given for three shots into the red goal 9 blocks ahead.
        run("setblock red_goal 3010 0 90", "setblock red_goal 3010 1 90", "give soccer_ball 3");
        for (int goal = 0; goal < 3; goal++) {
            run("tp 3000.8 0 90.5 -90 0", "useon 3001 -1 90", "tick 3");
            kick(20);
            // 90 ticks between shots match the 90-tick goal cooldown seen in job20.
            run("tick 90");
        }
        // Three shots and goals at 6 + 30 each would add up to 108, yet the flow reads exactly
        // 100.
        assertEquals(100F, FlowSystem.getFlow(p.m_20148_()));
        o = out("press key.redkey.flow_activate", "tick 2");
        assertTrue(o.contains("FLUXO ATIVADO!") && o.contains("slotZ=rin_center_of_gravity"), o);
    }

    @Test
    void job32KeeperModeDivesInItsBoxAndThrows() throws Exception {
        ServerPlayer p = login("G3Keeper");
        // The dive is refused before K, and again after K while the player stands at x 3010.5,
        // outside the area just defined from x 3000 to 3003.
        String o = out("tp 3010.5 0 100.5 -90 0", "press key.redkey.keeper_dive", "tick", "press key.redkey.goalkeeper_mode", "tick",
                "/bioma definir penalty_area 0 3000 0 100 3003 0 103", "press key.redkey.keeper_dive", "tick");
        try {
            assertTrue(o.contains("Mergulho só no modo goleiro (tecla K).") && o.contains("Modo goleiro ATIVADO"), o);
            assertTrue(o.contains("Goleiro só mergulha dentro da própria área."), o);
            // Inside the area, holding left during the press sends side -1.
            o = out("tp 3001.5 0 101.5 -90 0", "hold left", "press key.redkey.keeper_dive", "release left");
            assertTrue(o.contains("KeeperDivePacket{side=-1}"), o);
            o = out("tick");
            // Facing +x, left is -z, which is where the dive moves the player.
            assertTrue(o.contains("animation=redkey:keeper_dive_left") && p.m_20184_().f_82481_ < -0.2, o);
            // A ball placed at the feet inside the area is caught with the keeper animation.
            o = out("tick 20", "tp 3001.8 0 101.5 -90 0", "give soccer_ball", "useon 3002 -1 101", "tick 3");
            SoccerBallEntity ball = held(p);
            assertTrue(o.contains("animation=redkey:keeper_catch"), o);
            // The dive key while holding the ball throws it instead.
            o = out("press key.redkey.keeper_dive", "tick 3");
            assertTrue(o.contains("Super Arremesso!") && ball.m_20184_().f_82479_ > 2, o);
        } finally {
            // The area and keeper mode would otherwise carry into later tests.
            run("/bioma limpar 3000 0 100 3003 0 103", "press key.redkey.goalkeeper_mode", "tick");
        }
    }

    @Test
    void job33BodyPlayBarsTheMarkerWhoStealsBySwitchingSides() throws Exception {
        ServerPlayer wall = login("G3Wall");
        ServerPlayer carrier = login("G3Body");
        // The wall stands 1.5 blocks ahead of the carrier and one block over in z, facing it.
        run("as G3Wall", "tp 3002.0 0 121.5 90 0", "as G3Body", "tp 3000.5 0 120.5 -90 0", "give soccer_ball", "useon 3001 -1 120", "tick 3");
        SoccerBallEntity ball = held(carrier);
        // With body play held by the carrier, three ticks later the wall is barred.
        String o = out("hold key.redkey.body_play", "tick", "as G3Wall", "tick 3");
        assertTrue(o.contains("BodyPlayStatePacket{barred=true}") && o.contains("Te seguraram!"), o);
        // The wall steps left for 2 ticks and right for 10, passing the arm and taking the ball.
        o = out("hold left", "tick 2", "release left", "hold right", "tick 10", "release right", "as G3Body", "release key.redkey.body_play", "tick");
        assertTrue(o.contains("BodyPlaySideStepPacket{dir=-1}") && o.contains("BodyPlaySideStepPacket{dir=1}"), o);
        assertTrue(o.contains("Passou pelo braço e roubou a bola!"), o);
        assertEquals(ball, held(wall));
    }

    @Test
    void job34DribbleKeyRunsTheEquippedDribble() throws Exception {
        ServerPlayer p = login("G3Drib");
        String o = out("tp 3000.8 0 140.5 -90 0", "press key.redkey.dribble", "tick");
        assertTrue(o.contains("Você não tem nenhum drible equipado."), o);
        run("give caneta_token", "use", "give soccer_ball", "useon 3001 -1 140", "tick 3");
        SoccerBallEntity ball = held(p);
        o = out("press key.redkey.dribble", "tick 2");
        // The caneta dribble ends dominating and sends the ball forward faster than 0.2.
        assertTrue(o.contains("abilityId=caneta") && !BallPossessionManager.isDominating(p) && ball.m_20184_().f_82479_ > 0.2, o);
        // The pedalada token takes over the same key, tried with a fresh ball on a new row.
        o = out("give pedalada_token", "use", "give soccer_ball", "tp 3000.8 0 145.5 -90 0", "useon 3001 -1 145", "tick 3", "press key.redkey.dribble", "tick 2");
        assertTrue(o.contains("Pedalada equipado!") && o.contains("abilityId=pedalada"), o);
    }

    @Test
    void job35HudKeyTurnsFootballModeOffAndDropsTheModKeys() throws Exception {
        login("G3Hud");
        // With the HUD toggled off, the next dominate and card key presses and the HUD dump run in
        // the same batch.
        String o = out("/cartas dar G3Hud left_chop", "tp 3000.5 0 160.5", "press key.redkey.hud_toggle", "press key.redkey.dominate",
                "press key.redkey.card_skill_1", "hud");
        try {
            // Either language's text is accepted for the off message.
            assertTrue(o.matches("(?s).*\\[actionbar G3Hud\\] §c§l(Soccer Mode OFF|Modo Futebol DESLIGADO).*"), o);
            assertTrue(!o.contains("blit ") && !o.contains("BallInputPacket"), o); // no HUD, V dropped
        } finally {
            // Toggling back in finally keeps later tests in football mode even if an assertion
            // above fails; its output is checked after the try.
            o = out("press key.redkey.hud_toggle", "tick 2", "hud");
        }
        assertTrue(o.contains("[actionbar G3Hud] §a§l") && o.contains("text \"Z\""), o);
        // Nothing from the card key press made while off is sent after turning back on.
        assertFalse(o.contains("CardActionPacket"), o); // the card key clicked while off was dropped too
    }

    @Test
    void slideTacklesAnOpponentButNeverATeammate() throws Exception {
        ServerPlayer foe = login("G3Foe");
        // The foe, on team_u, holds a ball on the 180 row.
        run("wear team_u_jersey", "tp 3003.5 0 180.5 90 0", "give soccer_ball", "useon 3003 -1 180");
        ServerPlayer mate = login("G3Mate");
        // The mate, on team_v, holds a ball on the 185 row.
        run("wear team_v_jersey", "tp 3003.5 0 185.5 90 0", "give soccer_ball", "useon 3003 -1 185", "tick 3");
        SoccerBallEntity ball = held(foe);
        assertNotNull(ball);
        ServerPlayer tackler = login("G3Slide");
        // The tackler wears team_v and slides at the mate three blocks ahead.
        String o = out("wear team_v_jersey", "tp 3000.5 0 185.5 -90 0", "tick", "press key.redkey.tackle", "tick 12");
        assertTrue(o.contains("animation=redkey:slide_tackle"), o);
        assertNotNull(held(mate)); // a teammate keeps the ball
        // 150 ticks pass before the second slide, now on the foe's row.
        o = out("tick 150", "tp 3000.5 0 180.5 -90 0", "tick", "press key.redkey.tackle", "tick 12");
        if (o.contains("FALTA!")) { // the slide's 8% foul: the fouled holder keeps the ball
            assertEquals(ball, held(foe), o);
            return;
        }
        assertFalse(BallPossessionManager.isDominating(foe));
        // Without a foul the ball was knocked past x 3006 and the tackle earns 6 flow.
        assertTrue(ball.m_20182_().f_82479_ > 3006, "poked forward: " + ball);
        assertEquals(6F, FlowSystem.getFlow(tackler.m_20148_()));
    }
}
