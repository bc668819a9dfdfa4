/*
 * Drives the mod's items, blocks and entities through console lines sent with the inherited run
 * and out helpers, then checks both the printed lines and server-side state read back from the
 * live entities. Each test joins its own named player and works in its own stretch of x, so the
 * 6-block search in near never picks up an entity left by another test. KICK is the shared shot:
 * whichever player the last "as" line selected charges and releases the kick key. Some lookups go
 * through HostConsole.server, which takes a lambda and hands back its value.
 */
package com.zenrolio.bluelocksoccer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.zenrolio.bluelocksoccer.ability.AbilityPermissions;
import com.zenrolio.bluelocksoccer.ability.FlowSystem;
import com.zenrolio.bluelocksoccer.block.FieldZoneRegistry;
import com.zenrolio.bluelocksoccer.cards.Card;
import com.zenrolio.bluelocksoccer.cards.WildCards;
import com.zenrolio.bluelocksoccer.entity.GoalkeeperEntity;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.entity.ZenroLioManEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.server.ServerLifecycleHooks;
import standin.Host;
import standin.HostConsole;

/** Jobs 15-26: items, blocks and entities, run from the console at x 2000-2999. */
class ItemJobsTest extends ConsoleTest {
    /** Charge F for 10 ticks and release; the kick lands on the fifth tick after. */
    private static final String[] KICK = {"hold key.redkey.kick", "tick 10", "release key.redkey.kick", "tick 5"};

    /**
     * Read from ServerLifecycleHooks' current server on every call, so it follows whichever server
     * the host console started.
     */
    private static ServerLevel level() {
        return ServerLifecycleHooks.getCurrentServer().m_129783_();
    }

    /**
     * Looks the player up by the name given to an earlier console "join" line.
     */
    private static ServerPlayer player(String name) {
        return ServerLifecycleHooks.getCurrentServer().m_6846_().m_11255_(name);
    }

    /** The live entity of that type nearest x z (horizontally), within 6 blocks. */
    private static <T extends Entity> T near(Class<T> type, double x, double z) throws Exception {
        Vec3 at = new Vec3(x, 0, z);
        // For near(GoalkeeperEntity.class, 2100.5, 2.5) the box spans x 2094.5 to 2106.5, z -3.5
        // to 8.5 and y -3 to 9; when nothing in it passes the filter, orElseThrow throws
        // NoSuchElementException and the test fails there.
        return HostConsole.server(() -> level().m_6443_(type, new AABB(x - 6, -3, z - 6, x + 6, 9, z + 6), e -> !e.m_213877_())
                .stream().min(Comparator.comparingDouble(e -> e.m_20182_().m_82546_(at).m_165925_())).orElseThrow());
    }

    @Test
    void job15BallItemPlacesABallWhereverClicked() throws Exception {
        // Two balls are given, so the third click at 2016 finds an empty hand; that spot is never
        // looked up afterwards.
        run("join I15", "as I15", "tp 2010.5 0 0.5", "give soccer_ball 2");
        // Each useon names the clicked block and the ball appears one above it at the block
        // centre: clicking 2012 -1 0 puts it at 2012.5 0 0.5, clicking 2014 2 0 puts it at 2014.5
        // 3 0.5.
        String o = out("useon 2012 -1 0", "useon 2014 2 0", "useon 2016 -1 0", "tick 5");
        assertTrue(o.contains("useon: PASS"), o); // two balls, then an empty hand
        SoccerBallEntity floor = near(SoccerBallEntity.class, 2012.5, 0.5), high = near(SoccerBallEntity.class, 2014.5, 0.5);
        assertEquals(new Vec3(2012.5, 0, 0.5), floor.m_20182_());
        assertEquals(new Vec3(2014.5, 3, 0.5), high.m_20182_()); // placed without gravity: it stays put
    }

    @Test
    void job16EggKeeperFacesAwayFromItsGoalAndTheGloveSetsItsTeam() throws Exception {
        // The first egg is used two blocks in front of the blue goal at z 0 and the second thirty
        // blocks away from any goal, while the summoned man gives the glove a target that is not a
        // keeper.
        run("join I16", "as I16", "setblock blue_goal 2100 0 0", "tp 2100.5 0 6.5", "give goalkeeper_spawn_egg 2",
                "useon 2100 -1 2", "useon 2130 -1 0", "summon blue_lock_man 2103.5 0 6.5");
        GoalkeeperEntity atGoal = near(GoalkeeperEntity.class, 2100.5, 2.5), loose = near(GoalkeeperEntity.class, 2130.5, 0.5);
        // The goal sits at z 0 and the keeper at z 2.5, so facing away from the goal means looking
        // along +z.
        assertEquals(new Vec3(0, 0, 1), atGoal.getForwardAxis());
        // The glove is clicked once on the man, twice on the goal keeper and once on the loose
        // keeper before the closing tick.
        String o = out("give goalkeeper_glove", "interact " + near(ZenroLioManEntity.class, 2103.5, 6.5).m_19879_(),
                "interact " + atGoal.m_19879_(), "interact " + atGoal.m_19879_(), "interact " + loose.m_19879_(), "tick");
        assertTrue(o.contains("): PASS") && o.contains("[actionbar I16] §9Goleiro do time azul"), o); // another mob: no team
        assertEquals(GoalkeeperEntity.TEAM_BLUE, atGoal.team()); // its blue goal decides, click after click
        assertEquals(GoalkeeperEntity.TEAM_RED, loose.team()); // no goal near: red first, then it flips
        // A second click on the loose keeper turns its red into blue.
        run("interact " + loose.m_19879_());
        assertEquals(GoalkeeperEntity.TEAM_BLUE, loose.team());
    }

    @Test
    void job17TokensEquipUpToTwoTraitsAndRemoveAllClearsThem() throws Exception {
        run("join I17", "as I17");
        // Isagi is taken as the character and a second Isagi is refused, speedster and iron_wall
        // fill the two trait slots, bunny is turned away, and pedalada is still accepted although
        // the trait list below stays at speedster and iron_wall.
        String o = out("give isagi_token", "use", "give isagi_token", "use", "give speedster_token", "use", "give iron_wall_token", "use",
                "give bunny_token", "use", "give pedalada_token", "use", "tick");
        for (String s : new String[] {"Isagi equipado!", "Isagi já está equipado.", "Já tem 2 traits equipados", "Pedalada equipado!"})
            assertTrue(o.contains(s), s + " in " + o);
        ServerPlayer p = player("I17");
        assertEquals(List.of("speedster", "iron_wall"), AbilityPermissions.getEquippedTraits(p));
        // A base of 0.1 times 1.5 gives 0.15; the same attribute reads 0.1 again once the traits
        // are removed.
        assertEquals(0.15, p.m_21133_(Attributes.f_22279_), 1e-9); // speedster's +50%
        // The second remove_all_traits click finds nothing equipped and prints the empty-trait
        // message instead; the character survives the removal.
        o = out("give remove_all_traits", "use", "give remove_all_traits", "use", "tick");
        assertTrue(o.contains("Todos os traits foram removidos.") && o.contains("Você não tem nenhum trait equipado."), o);
        assertEquals(List.of(), AbilityPermissions.getEquippedTraits(p));
        assertEquals(0.1, p.m_21133_(Attributes.f_22279_), 1e-9);
        assertEquals("isagi", AbilityPermissions.getEquippedCharacter(p));
    }

    @Test
    void job18ChestJerseyMakesATeamMemberAndIsDrawnOnThePlayer() throws Exception {
        // I18b wears only the pants while I18a wears the jersey, places the keeper away from any
        // goal and later sets its team with the glove.
        run("join I18a", "join I18b", "as I18b", "wear japan_white_2_pants", "as I18a", "wear japan_white_2_jersey",
                "tp 2180.5 0 6.5", "give goalkeeper_spawn_egg", "useon 2180 -1 2", "tick");
        // The HUD dump lists a cutout render with the jersey texture, showing the worn chest piece
        // is drawn.
        assertTrue(out("hud").contains("render entity_cutout[redkey:textures/entity/jersey/japan_white_2.png]"));
        GoalkeeperEntity keeper = near(GoalkeeperEntity.class, 2180.5, 2.5);
        run("give goalkeeper_glove", "interact " + keeper.m_19879_());
        ServerPlayer b = player("I18b");
        // Membership follows what I18b wears at each call, so swapping the chest piece flips the
        // result both ways below.
        assertFalse(keeper.isTeammate(b)); // pants alone make no member
        run("as I18b", "wear japan_white_2_jersey");
        assertTrue(keeper.isTeammate(b));
        run("wear ubers_jersey");
        assertFalse(keeper.isTeammate(b));
    }

    @Test
    void job19GlassesAreAPlainItem() throws Exception {
        run("join I19", "as I19");
        String o = out("give glasses", "use");
        // Using the glasses does nothing special but still passes, and the holding line names the
        // item class.
        assertTrue(o.contains("holds 1 GlassesItem") && o.contains("use: PASS"), o);
    }

    @Test
    void job20GoalScoresWithAssistThenIgnoresGoalsForAWhile() throws Exception {
        // I20b stands at z 20.5 facing the goal with the ball at its feet, while I20a, in the same
        // jersey, waits at z 6.5 in front of three blue goal blocks at z 0; 91 ticks pass first,
        // one more than the 90-tick goal cooldown, and the last line hands control to I20b.
        run("join I20a", "join I20b", "as I20b", "wear manshine_jersey", "tp 2400.5 0 20.5 180 10", "give soccer_ball", "useon 2400 -1 19",
                "as I20a", "wear manshine_jersey", "setblock field_config 2406 0 0", "setblock blue_goal 2399 0 0",
                "setblock blue_goal 2400 0 0", "setblock blue_goal 2401 0 0", "tp 2400.5 0 6.5 180 0", "tick 91", "as I20b");
        // I20b kicks, I20a lets the pass arrive for 15 ticks and then shoots, and 15 more ticks
        // let the shot reach the goal, so the goal is I20a's and the assist I20b's.
        String o = out(KICK) + out("as I20a", "tick 15") + out(KICK) + out("tick 15");
        for (String s : new String[] {"[packet I20a] ClientboundSetTitleTextPacket[text=§9§l§oGOL]", "[chat I20a] Gol seu! Total: 1",
                "[actionbar I20a] §b+25 XP", "[actionbar I20b] §bAssistência!"})
            assertTrue(o.contains(s), s + " in " + o);
        ServerPlayer a = player("I20a");
        assertEquals(36, FlowSystem.getFlow(a.m_20148_()), 1e-6); // 6 for the shot, 30 for the goal
        // A second ball inside the 90-tick cooldown: the shot still earns flow, the goal doesn't count.
        o = out("give soccer_ball", "useon 2400 -1 5", "tick") + out(KICK) + out("tick 10", "breakblock 2406 0 0");
        assertFalse(o.contains("GOL") || o.contains("Total: 2"), o);
        // 36 from the first goal plus 6 for this shot, with nothing for the uncounted goal.
        assertEquals(42, FlowSystem.getFlow(a.m_20148_()), 1e-6);
        SoccerBallEntity left = near(SoccerBallEntity.class, 2400.5, 0);
        HostConsole.server(() -> { left.m_146870_(); return null; }); // it would score once the cooldown ends
    }

    @Test
    void job21TrainingGoalBrakesTheBallOnce() throws Exception {
        // Two stacked white goal blocks at z 0 stand six blocks in front of I21, who faces them
        // with the ball one block ahead.
        run("join I21", "as I21", "setblock white_goal 2500 0 0", "setblock white_goal 2500 1 0", "tp 2500.5 0 6.5 180 0",
                "give soccer_ball", "useon 2500 -1 5", "tick");
        String o = out(KICK) + out("tick 10");
        // Splitting with limit -1 keeps empty trailing parts, so exactly one occurrence yields two
        // pieces.
        assertEquals(2, o.split("Gol de treino", -1).length, o); // once, though the slowed ball stays in the goal
        assertFalse(o.contains("GOL"), o);
        // The braked ball must still be within 6 blocks of the goal and below 0.2 on the asserted
        // measure.
        assertTrue(near(SoccerBallEntity.class, 2500.5, 0.5).m_20184_().m_165924_() < 0.2);
    }

    @Test
    void job22FieldConfigRadiusStepsAndClampsAndGoesWithTheBlock() throws Exception {
        BlockPos pos = new BlockPos(2600, 0, 0);
        run("join I22", "as I22", "tp 2600.5 0 3.5", "setblock field_config 2600 0 0");
        // Two plain clicks step the radius up by 10 each, 60 to 70 to 80, and a sneaking click
        // steps it back down, leaving the registered zone at 70.
        String o = out("useon 2600 0 0", "useon 2600 0 0", "hold sneak", "tick", "useon 2600 0 0", "tick");
        assertTrue(o.contains("Raio do campo: §f70m") && o.contains("§f80m"), o);
        assertEquals(new FieldZoneRegistry.Zone(pos, 70), HostConsole.server(() -> FieldZoneRegistry.findNearestZone(level(), pos)));
        // Seven more sneaking clicks: six take 70 down to 10 and the seventh stays clamped at 10.
        o = out("useon 2600 0 0", "useon 2600 0 0", "useon 2600 0 0", "useon 2600 0 0", "useon 2600 0 0", "useon 2600 0 0", "useon 2600 0 0", "tick");
        assertTrue(o.contains("§f10m"), o);
        assertEquals(10, HostConsole.server(() -> FieldZoneRegistry.findNearestZone(level(), pos)).radius());
        run("release sneak", "tick", "breakblock 2600 0 0");
        FieldZoneRegistry.Zone z = HostConsole.server(() -> FieldZoneRegistry.findNearestZone(level(), pos));
        // Another zone may remain elsewhere in the world, so the check only requires that none is
        // centred on the broken block.
        assertTrue(z == null || !z.center().equals(pos));
    }

    @Test
    void job23WildcardBlockOpensTheScreenUntilBothGoldenCardsAreTaken() throws Exception {
        run("join I23", "as I23", "setblock wildcard 2700 0 0");
        String o = out("useon 2700 0 0", "tick");
        // The first click sends exactly five card ids and the client opens the card pack screen.
        assertTrue(o.contains("OpenWildCardPacket{cardIds=[luck, direct_shot, curvable, long_reach, backheel_shot]}")
                && o.contains("[screen] open CardPackScreen"), o);
        ServerPlayer p = player("I23");
        // Both golden picks are made directly on the server, skipping the screen.
        HostConsole.server(() -> { WildCards.choose(p, Card.LUCK); WildCards.choose(p, Card.DIRECT_SHOT); return null; });
        // The screen is closed first so the second click starts with no screen open.
        o = out("close", "useon 2700 0 0", "tick");
        assertTrue(o.contains("Você já pegou suas 2 cartas douradas") && !o.contains("OpenWildCardPacket"), o);
    }

    @Test
    void job24BallIsCarriedThenFallsBouncesAndSlowsByTheConfig() throws Exception {
        // I24 faces +x and pitches up 20, with the ball placed one block ahead; three ticks let it
        // settle at the feet.
        run("join I24", "as I24", "tp 2810.5 0 0.5 -90 -20", "give soccer_ball", "useon 2811 -1 0", "tick 3");
        SoccerBallEntity ball = near(SoccerBallEntity.class, 2811.5, 0.5);
        assertEquals(player("I24").m_19879_(), ball.controllerEntityId()); // picked up at the feet
        run(KICK);
        // The expectations below read the same configured value the ball uses, so they hold for
        // any configured gravity.
        double g = GameplayConfig.GRAVITY.get();
        int air = 0, bounces = 0, rolls = 0;
        // Each sample holds x motion, y motion, and 1 or 0 from the ball's boolean check; each
        // tick is classed by comparing it with the previous sample.
        double[] was = HostConsole.server(() -> new double[] {ball.m_20184_().f_82479_, ball.m_20184_().f_82480_, ball.m_20096_() ? 1 : 0});
        for (int i = 0; i < 40; i++) {
            run("tick");
            double[] now = HostConsole.server(() -> new double[] {ball.m_20184_().f_82479_, ball.m_20184_().f_82480_, ball.m_20096_() ? 1 : 0});
            // An air tick needs the flag clear on both samples, falling y motion and both y values
            // beyond 0.01; with gravity 0.08, y 0.30 must become 0.22 and x 1.00 must become 0.98.
            if (was[2] + now[2] == 0 && now[1] < was[1] && Math.abs(was[1]) > 0.01 && Math.abs(now[1]) > 0.01) {
                assertEquals(was[1] - g, now[1], 1e-9); // gravity from the config
                assertEquals(was[0] * 0.98, now[0], 1e-9); // air drag
                air++;
            } else if (was[1] < 0 && now[1] > 0.01) {
                assertEquals((g - was[1]) * 0.5, now[1], 1e-9); // half the impact speed back
                bounces++;
            } else if (was[2] + now[2] == 2 && was[1] == 0 && now[1] == 0 && now[0] > 0.05) {
                assertEquals(was[0] * 0.93, now[0], 1e-9); // ground drag
                rolls++;
            }
            was = now;
        }
        // Over the 40 ticks at least 11 air ticks, one bounce and 4 rolling ticks are required.
        assertTrue(air > 10 && bounces > 0 && rolls > 3, air + " " + bounces + " " + rolls);
    }

    @Test
    void job24GravityComesFromTheWorldsServerConfig() throws Exception {
        Path file = Host.world().resolve("serverconfig/redkey-server.toml"); // written with the defaults at the start
        // The file is replaced whole, so it holds only the ball table with gravity 0.2.
        Files.writeString(file, "[ball]\ngravity = 0.2\n");
        try {
            HostConsole.server(() -> { ModLoader.loadConfigs(ModConfig.Type.SERVER); return null; }); // as a server start does
            run("join I24g", "as I24g", "tp 2950.5 0 40.5 0 -20", "give soccer_ball", "useon 2950 -1 41", "tick 3");
            SoccerBallEntity ball = near(SoccerBallEntity.class, 2950.5, 41.5);
            run(KICK);
            // Here each sample has only y motion and the flag, so index 0 is y and index 1 the
            // flag.
            double[] was = HostConsole.server(() -> new double[] {ball.m_20184_().f_82480_, ball.m_20096_() ? 1 : 0});
            int air = 0;
            for (int i = 0; i < 10; i++) {
                run("tick");
                double[] now = HostConsole.server(() -> new double[] {ball.m_20184_().f_82480_, ball.m_20096_() ? 1 : 0});
                if (was[1] + now[1] == 0 && now[0] < was[0] && Math.abs(was[0]) > 0.01 && Math.abs(now[0]) > 0.01) {
                    // For example y 0.50 falls to 0.30 in one air tick.
                    assertEquals(was[0] - 0.2, now[0], 1e-9); // gravity from the world's file
                    air++;
                }
                was = now;
            }
            // Two or more matching air ticks out of 10 are required.
            assertTrue(air > 1, "" + air);
        } finally {
            Files.delete(file); // the next start (here, the reload) writes the defaults again
            // Reloading after the delete writes the default file again, so later tests run with
            // default gravity.
            HostConsole.server(() -> { ModLoader.loadConfigs(ModConfig.Type.SERVER); return null; });
        }
    }

    @Test
    void job25KeeperSlidesCatchesAndThrowsToATeammate() throws Exception {
        // I25 wears a jersey and stands in front of a red goal at z 0, where the keeper is placed
        // at z 2.5.
        run("join I25", "as I25", "wear pxg_jersey", "setblock red_goal 2200 0 0", "tp 2200.5 0 5.5 180 0",
                "give goalkeeper_spawn_egg", "useon 2200 -1 2");
        GoalkeeperEntity keeper = near(GoalkeeperEntity.class, 2200.5, 2.5);
        // The glove click sets the keeper's team before I25 moves 2 blocks to the side and up
        // field to shoot.
        run("give goalkeeper_glove", "interact " + keeper.m_19879_(), "tp 2202.5 0 16 180 -20", "give soccer_ball", "useon 2202 -1 15", "tick");
        run(KICK);
        SoccerBallEntity ball = near(SoccerBallEntity.class, 2202.5, 15.5);
        // Up to 25 ticks are allowed for the catch; the loop stops on the first tick the keeper
        // holds the ball.
        for (int i = 0; i < 25 && !ball.isGoalkeeperHeld(); i++) run("tick");
        assertTrue(ball.isGoalkeeperHeld());
        assertEquals(new Vec3(2202.5, 0, 2.5).m_82554_(keeper.m_20182_()), 0, 0.15); // slid 2 along its line
        // Up to 25 more ticks for the throw, stopping once the ball is released.
        for (int i = 0; i < 25 && ball.isGoalkeeperHeld(); i++) run("tick");
        double speed = ball.m_20184_().m_165924_();
        assertTrue(ball.m_20184_().f_82481_ > 0 && speed > 1 && speed < 1.8, "" + ball.m_20184_()); // aimed at I25, 14 ahead
        run("tick 20");
        // After 20 ticks the keeper has returned to the x of its anchor.
        assertEquals(2200.5, keeper.m_20185_(), 0.1); // back at its anchor
    }

    @Test
    void keeperParriesAShotBeyondItsCatchReach() throws Exception {
        // No glove is used here, and I25b shoots from x 2264.5, four blocks off the keeper's
        // centre at 2260.5.
        run("join I25b", "as I25b", "setblock red_goal 2260 0 0", "tp 2260.5 0 5.5 180 0", "give goalkeeper_spawn_egg",
                "useon 2260 -1 2", "tp 2264.5 0 12.5 180 0", "give soccer_ball", "useon 2264 -1 11", "tick");
        GoalkeeperEntity keeper = near(GoalkeeperEntity.class, 2260.5, 2.5);
        run(KICK);
        // Waits up to 20 ticks for the save pose to reach a dive.
        for (int i = 0; i < 20 && keeper.savePose() < GoalkeeperEntity.DIVE_LEFT; i++) run("tick");
        // 4 off centre the keeper stops at 2.9, so the shot passes out of catch reach: a dive,
        // with the ball pushed back out unless it was one of the rare diving catches.
        assertTrue(keeper.savePose() >= GoalkeeperEntity.DIVE_LEFT);
        SoccerBallEntity ball = near(SoccerBallEntity.class, 2264.5, 2.5);
        // Either the keeper holds the ball or the ball is moving back out, away from the goal,
        // faster than 1 on the checked component.
        assertTrue(ball.isGoalkeeperHeld() || ball.m_20184_().f_82481_ > 1, "" + ball.m_20184_());
    }

    @Test
    void job26BlueLockManJumpsAtTheBallDeflectsItAndGoesHome() throws Exception {
        // The man stands 4 blocks in front of I26 with the ball between them at z 3.5, so the kick
        // travels straight at him.
        run("join I26", "as I26", "summon blue_lock_man 2880.5 0 0.5", "tp 2880.5 0 4.5 180 0", "give soccer_ball", "useon 2880 -1 3", "tick");
        ZenroLioManEntity man = near(ZenroLioManEntity.class, 2880.5, 0.5);
        SoccerBallEntity ball = near(SoccerBallEntity.class, 2880.5, 3.5);
        run(KICK);
        double top = 0, vz = ball.m_20184_().f_82481_;
        boolean deflected = false;
        for (int i = 0; i < 12; i++) {
            run("tick");
            top = Math.max(top, man.m_20186_());
            // With air drag alone each tick's value would be 0.98 times the last, as job24 checks;
            // a gap beyond 0.2 counts as a deflection.
            deflected |= Math.abs(ball.m_20184_().f_82481_ - vz * 0.98) > 0.2;
            vz = ball.m_20184_().f_82481_;
        }
        assertTrue(top > 0.5 && deflected, top + " " + deflected);
        // After 80 more ticks the man must be back within 1 block of where it was summoned.
        run("tick 80");
        assertTrue(man.m_20182_().m_82554_(new Vec3(2880.5, 0, 0.5)) < 1.0, "" + man.m_20182_());
    }
}
