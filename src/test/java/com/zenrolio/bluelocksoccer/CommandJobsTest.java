/*
 * Drives the mod's commands through the console harness from ConsoleTest and checks the printed
 * text, the packets sent and the stored player data. out returns the text produced by a run of
 * console lines, while run only executes them. Each assertion passes that text as its message, so
 * a failure shows what was printed. Most tests log in their own uniquely named player. Tests that
 * change global locks or static forces put them back in finally blocks.
 */
package com.zenrolio.bluelocksoccer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.zenrolio.bluelocksoccer.ability.AbilityLoadout;
import com.zenrolio.bluelocksoccer.ability.AbilityLoadout.AbilityId;
import com.zenrolio.bluelocksoccer.ability.FlowSystem;
import com.zenrolio.bluelocksoccer.ability.HeightSystem;
import com.zenrolio.bluelocksoccer.cards.Card;
import com.zenrolio.bluelocksoccer.cards.CardData;
import com.zenrolio.bluelocksoccer.cards.FieldSides;
import com.zenrolio.bluelocksoccer.command.SecretAnkleCommand;
import com.zenrolio.bluelocksoccer.command.SecretBarouCommand;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Jobs 2-14: the mod's commands typed at the host console (this file's coordinates: x 1000-1999). */
class CommandJobsTest extends ConsoleTest {
    /**
     * Runs the harness's join and as lines for the name, then returns that player as the server
     * holds it, so tests can check its stored data directly.
     */
    private static ServerPlayer login(String name) throws Exception {
        run("join " + name, "as " + name);
        return ServerLifecycleHooks.getCurrentServer().m_6846_().m_11255_(name);
    }

    /**
     * Counts literal occurrences of part. Pattern.quote stops characters such as [ or { from
     * acting as regex, and a limit of -1 keeps trailing empty pieces. For example, count("x,y,",
     * ",") splits into x, y and an empty string, which gives 3 - 1 = 2; without the -1 the result
     * would be 1.
     */
    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void kickAndCurveForceAreQueriedSetAndBounded() throws Exception {
        // Saves the static forces so the finally block can restore them for later tests.
        float kick = SoccerBallEntity.KICK_FORCE;
        double curve = SoccerBallEntity.CURVE_FORCE;
        try {
            // 11 is above the kick bound of 10.0 and -1 is below the curve bound of 0.0. Both are
            // refused, so the later queries still print 2.5 and 0.25.
            String o = out("/soccerkickforce 2.5", "/soccerkickforce 11", "/soccerkickforce",
                    "/soccercurveforce 0.25", "/soccercurveforce -1", "/soccercurveforce");
            assertTrue(o.contains("Força do chute ajustada para 2.5") && o.contains("Força atual do chute: 2.5"), o);
            assertTrue(o.contains("Float must not be more than 10.0, found 11.0"), o);
            assertTrue(o.contains("Double must not be less than 0.0") && o.contains("Força atual da curva: 0.25"), o);
            assertEquals(2.5f, SoccerBallEntity.KICK_FORCE);
        } finally {
            SoccerBallEntity.KICK_FORCE = kick;
            SoccerBallEntity.CURVE_FORCE = curve;
        }
    }

    @Test
    void killballRemovesEveryBall() throws Exception {
        login("G1Kill");
        // Two balls are placed with useon at x 1300 and 1302. The first /killball must report at
        // least 2 removed, and the second, after a tick, must report 0.
        String o = out("tp 1300.5 0 0.5", "give soccer_ball 2", "useon 1300 -1 2", "useon 1302 -1 2", "/killball", "tick", "state", "/killball");
        Matcher m = Pattern.compile("§a(\\d+) bola\\(s\\) removida").matcher(o);
        assertTrue(m.find() && Integer.parseInt(m.group(1)) >= 2, o);
        assertTrue(m.find() && m.group(1).equals("0"), o);
        assertFalse(o.contains("redkey:soccer_ball motion"), o);
    }

    @Test
    void bonecoCreatesDummiesAheadGivesBallAndRemovesThem() throws Exception {
        login("G1Boneco");
        // Clears any leftover dummies first, so the removal count below comes out at exactly 3.
        run("/boneco remover");
        // Standing at 1400.5, 0.5 with yaw 0 and pitch 0, the first dummy is expected 3 blocks
        // further along z, at 1400.50, 0.00, 3.50. The ball must sit at z 2.x or 3.x on the same
        // x.
        String o = out("tp 1400.5 0 0.5 0 0", "wear team_v_jersey", "/boneco criar", "/boneco criar aliado", "/boneco criar sembola", "tick", "state");
        assertTrue(o.contains("criado (adversário, com bola)") && o.contains("criado (aliado)") && o.contains("criado (adversário)."), o);
        assertTrue(o.matches("(?s).*entity Boneco\\d+#\\d+\\(1400\\.50, 0\\.00, 3\\.50\\).*"), o);
        // While wearing team_v, a team_u chest piece must appear first in the output and a team_v
        // one after it.
        assertTrue(o.matches("(?s).*CHEST, getSecond=1 redkey:team_u_.*CHEST, getSecond=1 redkey:team_v_.*"), o);
        assertTrue(o.matches("(?s).*soccer_ball#\\d+\\(1400\\.50, 0\\.05, [23]\\.\\d+\\).*"), o);
        o = out("/boneco bola", "/boneco remover", "/boneco bola");
        assertTrue(o.contains("Bola entregue pro boneco.") && o.contains("Bonecos removidos: 3"), o);
        assertTrue(o.contains("Nenhum boneco. Use /boneco criar."), o);
    }

    @Test
    void cardCommandsGiveRemoveLevelAndReset() throws Exception {
        ServerPlayer p = login("G1Cards");
        // abrir sets pending picks and level together: 3 to open gives level 4. 22 is above the
        // bound of 21.
        String o = out("/cartas abrir G1Cards 3", "/cartas abrir G1Cards 22", "/cards G1Cards rabbit speed",
                "/cartas dar G1Cards rabbit", "/cartas dar G1Cards nope", "/cartas xp G1Cards 150", "/cartas ver G1Cards");
        assertTrue(o.contains("G1Cards agora tem 3 carta(s) pra abrir (nível 4)."), o);
        assertTrue(o.contains("must not be more than 21, found 22"), o);
        assertTrue(o.contains("G1Cards ganhou Rabbit (+10 Velocidade, nível 4)."), o);
        assertTrue(o.contains("Ele já tem essa carta.") && o.contains("Carta desconhecida."), o);
        // Adding 150 XP at level 4 is expected to end at level 5 with 20 XP left over, and ver
        // lists Rabbit's +10 within stats 10/190.
        assertTrue(o.contains("G1Cards nível 5, 20 XP.") && o.contains("nível 5, 3 pendente(s), stats 10/190:§f Rabbit (+10 Velocidade)"), o);
        // The second remove checks the refusal message. /nivel 21 is refused, and /nivel 2 leaves
        // 0 cards and 1 to open.
        o = out("/cartas remover G1Cards rabbit", "/cartas remover G1Cards rabbit", "/nivel G1Cards 21", "/nivel G1Cards 2", "/setheight 190");
        assertTrue(o.contains("G1Cards perdeu a carta Rabbit.") && o.contains("Ele não tem essa carta."), o);
        assertTrue(o.contains("G1Cards agora é nível 2 (0 cartas, 1 pra abrir).") && o.contains("found 21"), o);
        // After both resets, HeightSystem must still report 190 and no picks may be pending.
        o = out("/cartas resetar G1Cards", "/cartas ver G1Cards", "/resetar G1Cards");
        assertTrue(o.contains("nível 1, 0 pendente(s), stats 0/190") && o.contains("G1Cards foi resetado por completo"), o);
        assertEquals(190, HeightSystem.getHeight(p));
        assertEquals(0, CardData.pending(p));
    }

    @Test
    void nivelDownStripsTheNewestCardsFirst() throws Exception {
        ServerPlayer p = login("G1Nivel");
        run("/cartas abrir G1Nivel 3", "/cards G1Nivel fast_kick", "/cards G1Nivel rabbit", "/cards G1Nivel clear_shot");
        String o = out("/nivel G1Nivel 2");
        assertTrue(o.contains("G1Nivel agora é nível 2 (2 cartas, 0 pra abrir)."), o);
        // Dropping to level 2 keeps two cards: RABBIT is expected to go, while FAST_KICK and
        // CLEAR_SHOT stay.
        assertTrue(CardData.has(p, Card.FAST_KICK) && !CardData.has(p, Card.RABBIT) && CardData.has(p, Card.CLEAR_SHOT));
    }

    @Test
    void nivelCountsOnlyPassiveCardsAsPicks() throws Exception {
        ServerPlayer p = login("G1Picks");
        // Both cards are given with dar rather than picked. Level 2 shows 2 cards and 0 to open,
        // level 4 shows 2 cards and 2 to open, and neither card is removed.
        String o = out("/cartas dar G1Picks fast_kick", "/cartas dar G1Picks left_chop", "/nivel G1Picks 2", "/nivel G1Picks 4");
        assertTrue(o.contains("G1Picks agora é nível 2 (2 cartas, 0 pra abrir).") && o.contains("G1Picks agora é nível 4 (2 cartas, 2 pra abrir)."), o);
        assertTrue(CardData.has(p, Card.FAST_KICK) && CardData.has(p, Card.LEFT_CHOP));
    }

    @Test
    void wildcardOffersUnownedGoldenCardsUpToTwoClaims() throws Exception {
        ServerPlayer p = login("G1Wild");
        String o = out("/cards G1Wild luck", "/wildcard abrir G1Wild", "tick");
        assertTrue(o.contains("OpenWildCardPacket{cardIds=[direct_shot, curvable, long_reach, backheel_shot]}"), o);
        for (String card : new String[] {"direct_shot", "curvable"}) {
            // Finds the card's texture in the screen dump as x,y and width x height, then clicks
            // its centre. A blit at 100,40 of 60x90, for example, is clicked at 130,85.
            Matcher m = Pattern.compile("blit redkey:textures/gui/cards/" + card + ".png (\\d+),(\\d+) (\\d+)x(\\d+)")
                    .matcher(out("tick 40", "screen"));
            assertTrue(m.find(), card);
            run("click " + (Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) / 2) + " "
                    + (Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2), "tick", "close");
            // After the first claim the screen is reopened, so the next loop pass can take the
            // second card.
            if (card.equals("direct_shot")) run("/wildcard abrir G1Wild", "tick");
        }
        assertTrue(CardData.has(p, Card.DIRECT_SHOT) && CardData.has(p, Card.CURVABLE));
        // With two claims used, the first /wildcard abrir here sends no packet. Only the open
        // after liberar sends one, and it lists just the two ids still unowned.
        o = out("/wildcard abrir G1Wild", "tick", "/wildcard liberar G1Wild", "/wildcard abrir G1Wild", "/wildcard liberar Ghost", "close");
        assertTrue(o.contains("G1Wild pode pegar mais 1 dourada no WildCard."), o);
        assertEquals(1, count(o, "OpenWildCardPacket"), o);
        assertTrue(o.contains("OpenWildCardPacket{cardIds=[long_reach, backheel_shot]}") && o.contains("No player was found"), o);
    }

    @Test
    void biomaAndCampoMapTheFieldFromItsGoals() throws Exception {
        ServerPlayer p = login("G1Field");
        run("/bioma limpar", "tp 1530 0 500");
        // Two stacked red goal blocks at x 1500 and one blue block at x 1560 give 3 registered
        // blocks. /bioma gerar 40 makes 16 zones, and 5 is refused.
        String o = out("setblock red_goal 1500 0 500", "setblock red_goal 1500 1 500",
                "setblock blue_goal 1560 0 500", "/campo escanear", "/bioma gerar 40", "/bioma gerar 5", "/bioma aqui",
                "tp 1501 0 500", "/bioma aqui", "/bioma listar", "/bioma ver", "tick 10");
        assertTrue(o.contains("3 bloco(s) de gol registrados."), o);
        assertTrue(o.contains("16 biomas criados") && o.contains("found 5"), o);
        // 1530, midway between the goals, reads as Mid Area 1; 1501, next to the red goal, reads
        // as Goal Area 1.
        assertTrue(o.contains("Você tá em: Mid Area 1") && o.contains("Você tá em: Goal Area 1"), o);
        assertTrue(o.contains("Mostrando as bordas") && o.contains("[particle G1Field] minecraft:dust"), o);
        assertTrue(o.contains("§e16 bioma(s):") && o.contains("Mid Area 2 §7(1530 480 até 1540 520)"), o);
        // A hand-made Corner 2 box at x 1600-1610 covers 1605, and an unknown type name is
        // refused. The point-box limpar run twice first removes Corner 2 and then finds nothing;
        // the plain limpar clears the 16 generated zones.
        o = out("/bioma definir corner 2 1600 0 500 1610 0 510", "/bioma definir nada 1 1600 0 500 1610 0 510",
                "tp 1605 0 505", "/bioma aqui", "/bioma limpar 1600 0 500 1600 0 500", "/bioma limpar 1600 0 500 1600 0 500", "/bioma limpar");
        assertTrue(o.contains("Bioma Corner 2 criado.") && o.contains("Tipo desconhecido: goal_area"), o);
        assertTrue(o.contains("Você tá em: Corner 2") && o.contains("1 bioma(s) removidos: Corner 2"), o);
        assertTrue(o.contains("Nenhum bioma nessa área.") && o.contains("16 bioma(s) removidos."), o);
        // Without a team jersey no side can be set, and verde is not a side; with the jersey on,
        // azul works. Breaking the upper red block drops the scan to 2.
        o = out("/campo lado G1Field azul", "wear manshine_jersey", "/campo lado G1Field verde", "/campo lado G1Field azul",
                "breakblock 1500 1 500", "tp 1530 0 500", "/campo escanear");
        assertTrue(o.contains("Esse jogador não tá com camisa de time.") && o.contains("Use vermelho ou azul."), o);
        assertTrue(o.contains("O time de G1Field agora defende o gol azul.") && o.contains("2 bloco(s) de gol registrados."), o);
        assertEquals(Boolean.FALSE, FieldSides.defendsRed(p));
    }

    @Test
    void biomaGerarRefusedForCloseGoalsKeepsTheStoredZones() throws Exception {
        login("G1Close");
        // Goals only 6 blocks apart (x 1800 and 1806) are too close, so gerar is refused and
        // Corner 1 stays the only listed zone until the final limpar.
        String o = out("/bioma definir corner 1 1800 0 800 1810 0 810", "setblock red_goal 1800 0 700", "setblock blue_goal 1806 0 700",
                "tp 1803 0 700", "/campo escanear", "/bioma gerar 40", "/bioma listar", "/bioma limpar");
        assertTrue(o.contains("Os gols tão perto demais pra gerar um campo.") && o.contains("§e1 bioma(s):") && o.contains("Corner 1"), o);
    }

    @Test
    void partidaRunsTheMatchClockOnTheHud() throws Exception {
        login("G1Match");
        // iniciar 2 sends 2400 ticks, which is 2 minutes at 20 ticks per second. After 20 ticks
        // the HUD shows 1:58 or 1:59, and 121 is over the bound of 120.
        String o = out("/partida iniciar 2", "tick 20", "hud", "/partida iniciar 121");
        assertTrue(o.contains("MatchClockPacket{remainingTicks=2400}") && o.matches("(?s).*text \"1:5[89]\".*"), o);
        assertTrue(o.contains("must not be more than 120, found 121"), o);
        // Stopping twice must send exactly one clock packet with 0, and the HUD must no longer
        // show the running time.
        o = out("/partida parar", "tick", "hud", "/partida parar");
        assertEquals(1, count(o, "MatchClockPacket{remainingTicks=0}"), o);
        assertFalse(o.contains("text \"1:5"), o);
    }

    @Test
    void fluxoForcesTheEquippedCharactersFlowForItsSeconds() throws Exception {
        ServerPlayer p = login("G1Flow");
        // The first /fluxo fails because no character is equipped. After give and use of
        // isagi_token, 601 is refused and 2 seconds is accepted.
        String o = out("tp 1700.5 0 0.5", "/fluxo G1Flow 2", "give isagi_token", "use", "/fluxo G1Flow 601", "/fluxo G1Flow 2", "/fluxo Ghost 2");
        assertTrue(o.contains("G1Flow não tem personagem (arma) equipado.") && o.contains("found 601"), o);
        assertTrue(o.contains("Fluxo de isagi ativado em G1Flow por 2s.") && o.contains("No player was found"), o);
        // 2 seconds is 40 ticks, so flow must still be on after 30 ticks and off after 45 in
        // total.
        run("tick 30");
        assertTrue(FlowSystem.isActive(p.m_20148_()));
        run("tick 15");
        assertFalse(FlowSystem.isActive(p.m_20148_()));
    }

    @Test
    void bloquearLocksMenuTabsAndTheFlowKey() throws Exception {
        login("G1Lock");
        String o;
        // The locks are global, so the finally block lifts them before later tests run, even if
        // out throws.
        try {
            o = out("/bloquear menu", "/bloquear flow", "tick", "press key.redkey.menu", "tick", "screen", "close", "press key.redkey.flow_activate", "tick");
        } finally {
            run("/desbloquear menu", "/desbloquear flow", "tick");
        }
        assertTrue(o.contains("MenuLockSyncPacket{locked=true}") && o.contains("Fluxo bloqueado: ninguém ativa"), o);
        // While locked, three inactive markers and one actionbar line are expected; after
        // unlocking, the same keys give none.
        assertEquals(3, count(o, " inactive"), o);
        assertEquals(1, count(o, "[actionbar G1Lock]"), o);
        o = out("press key.redkey.menu", "tick", "screen", "close", "press key.redkey.flow_activate", "tick");
        assertEquals(0, count(o, " inactive"), o);
        assertEquals(0, count(o, "[actionbar G1Lock]"), o);
    }

    @Test
    void bloquearxpStopsMatchXpButNotStaffXp() throws Exception {
        ServerPlayer p = login("G1Xp");
        run("wear team_u_jersey");
        login("G1XpStaff");
        String o = "";
        try {
            // With XP blocked, /cartas xp 30 still applies. The one-minute match, run out over
            // 1200 ticks, adds nothing, so xp stays at 30.
            o = out("/bloquearxp", "/cartas xp G1Xp 30", "/partida iniciar 1", "tick 1200");
        } finally {
            o += out("/bloquearxp", "tick");
        }
        assertTrue(o.contains("Ganho de XP BLOQUEADO pra todo mundo.") && o.contains("Ganho de XP liberado de novo."), o);
        assertTrue(o.contains("[actionbar G1Xp] §7fim de partida (XP bloqueado pela staff)"), o);
        assertEquals(30, CardData.xp(p));
    }

    @Test
    void skillbuildPutsAbilitiesOnZxcSlots() throws Exception {
        ServerPlayer p = login("G1Skill");
        // Without a slot the ability goes to Z, and x and c name the other slots. 4 is not a slot,
        // and flyingfish is not an ability.
        String o = out("/skillbuild G1Skill direct_shot", "/skillbuild G1Skill MoveIt x", "/skillbuild G1Skill moveit 4",
                "/skillbuild G1Skill flyingfish", "/skillbuild G1Skill directshot c");
        assertTrue(o.contains("directshot -> slot Z (1) de G1Skill") && o.contains("moveit -> slot X (2) de G1Skill"), o);
        assertTrue(o.contains("Slot inválido") && o.contains("Habilidade desconhecida: flyingfish"), o);
        // Commands accept loose names such as directshot and MoveIt, but the sync shows
        // direct_shot and move_it; the same ability may fill two slots.
        assertTrue(o.contains("LoadoutSyncPacket{slotZ=direct_shot, slotX=move_it, slotC=direct_shot}"), o);
        // A moveit with no slot goes to Z and empties X and C; getSlot index 0 is slot Z.
        o = out("/skillbuild G1Skill moveit");
        assertTrue(o.contains("moveit -> slot Z (1)") && o.contains("slotZ=move_it, slotX=, slotC="), o);
        assertEquals(AbilityId.MOVE_IT, AbilityLoadout.getSlot(p, 0));
    }

    @Test
    void setheightStoresTheHeightAndItsSpeed() throws Exception {
        ServerPlayer p = login("G1Tall");
        // 185 is accepted, while 139 and 211 fall outside the bounds. state shows the -0.03
        // MULTIPLY_TOTAL speed modifier and the stored 185.
        String o = out("/setheight 185", "/setheight 139", "/setheight 211", "state");
        assertTrue(o.contains("Altura definida: 185cm") && o.contains("found 139") && o.contains("found 211"), o);
        assertTrue(o.contains("redkey_height_speed MULTIPLY_TOTAL -0.03") && o.contains("redkey_height_cm:185"), o);
        assertEquals(185, HeightSystem.getHeight(p));
    }

    @Test
    void secretCommandsAnswerOnlyTheirNames() throws Exception {
        ServerPlayer one = login("PlayerOne");
        // PlayerOne can use both commands; after /secretbarou runs twice, barou is off and ankle
        // is on.
        assertFalse(out("/secret ankle breaker", "/secretbarou", "/secretbarou").contains("Unknown command"));
        assertTrue(SecretAnkleCommand.isEnabled(one) && !SecretBarouCommand.isEnabled(one));
        ServerPlayer two = login("PLAYERTWO");
        // PLAYERTWO gets exactly one Unknown command, for /secret ankle breaker, while
        // /secretbarou turns barou on.
        String o = out("/secret ankle breaker", "/secretbarou");
        assertEquals(1, count(o, "Unknown command at position 0"), o);
        assertTrue(SecretBarouCommand.isEnabled(two) && !SecretAnkleCommand.isEnabled(two));
        login("G1Plain");
        assertEquals(2, count(out("/secret ankle breaker", "/secretbarou"), "Unknown command"));
    }
}
