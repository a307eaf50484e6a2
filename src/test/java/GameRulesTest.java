import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The in-level rules of GameScene, played through the running MIDlet: each test sets up a flat
 * level 1-x with its own items and enemies, then drives the keys and watches the game's state.
 * Tests are ordered only to share level starts; each one brings the game to the state it needs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameRulesTest {
    private static final Class<?> G = GameScene.class;
    private static final int STAND_Y = 301, PLATFORM_Y = 226;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.menu();
    }

    /** Throws: not during the intro, one shuriken each, a cooldown, none left; a hit walker adds 100. */
    @Test
    public void canThrowOnlyAfterStartWithShurikensAndCooldown() throws Exception {
        enterLevel();
        set("projectileCount", (byte) 0);
        pressOnce(Emulator.SELECT);
        assertFalse("the press fell in the intro", GameScene.levelStarted);
        assertEquals(20, get("score"));
        assertEquals(0, get("projectileCount"));

        Emulator.waitFor("level start", () -> GameScene.levelStarted);
        flatLevel();
        Emulator.canvas.keyPressed(Emulator.SELECT);
        Emulator.waitFor("throw", () -> get("score") == 19);
        Emulator.canvas.keyReleased(Emulator.SELECT);
        assertTrue("shot in flight", ((boolean[]) Emulator.get(G, "projActive"))[0]);
        assertTrue("cooldown running", get("fireTimer") > 0);
        Emulator.canvas.keyPressed(Emulator.SELECT);
        Emulator.waitFor("cooldown over", () -> get("fireTimer") == 0);
        Emulator.canvas.keyReleased(Emulator.SELECT);
        passes(3);
        assertEquals(19, get("score"));
        assertEquals(1, get("projectileCount"));

        set("score", 0);
        pressOnce(Emulator.SELECT);
        passes(2);
        assertEquals(0, get("score"));
        assertEquals(1, get("projectileCount"));

        // The only walker (enemy 0), ahead on the ground.
        set("score", 20);
        int[] x = array("enemyX"), y = array("enemyY");
        byte[] state = (byte[]) Emulator.get(G, "enemyState");
        ((boolean[]) Emulator.get(G, "enemyJumpPending"))[0] = false;
        x[0] = 130;
        y[0] = 300;
        state[0] = 0;
        set("enemyCount", (byte) 1);
        pressOnce(Emulator.SELECT);
        Emulator.waitFor("walker hit", () -> state[0] == 3);
        passes(2);
        assertEquals(100, get("bonus"));
        assertEquals(19, get("score"));
    }

    /**
     * The 30 shot slots are a ring: a throw from slot 29 flies; a throw in the tick of a ninja's
     * throw from slot 29 takes slot 0.
     */
    @Test
    public void shotSlotsWrapAfterTheLast() throws Exception {
        runningLevel();
        set("projectileCount", (byte) 29);
        pressOnce(Emulator.SELECT);
        boolean[] active = (boolean[]) Emulator.get(G, "projActive");
        Emulator.waitFor("shot from slot 29 flies off", 3000, () -> array("projX")[29] > 240 && !active[29]);

        flatLevel();
        int col = column(160);
        boolean[] marked = (boolean[]) Emulator.get(G, "throwerFired");
        marked[col] = true;
        GameScene.throwerFrames[col] = 0;
        Arrays.fill(array("projectileY"), 0);
        set("projectileCount", (byte) 29);
        GameScene.columnTypesF[col] = 7;
        passes(1);
        Thread.sleep(20);
        marked[col] = false;
        Emulator.canvas.keyPressed(Emulator.SELECT);
        passes(2);
        Emulator.canvas.keyReleased(Emulator.SELECT);
        assertTrue("the ninja threw", marked[col]);
        assertEquals("the player threw in the same tick", 19, get("score"));
    }

    /** A type 7 ninja is hit by a shot within its width alone; a walker's steps leave it alone. */
    @Test
    public void ninjaHitOnlyByAShotWithinIt() throws Exception {
        runningLevel();
        int col = column(200);
        ((boolean[]) Emulator.get(G, "throwerFired"))[col] = true;
        GameScene.throwerFrames[col] = 0;
        GameScene.columnTypesF[col] = 7;
        passes(1);
        boolean[] active = (boolean[]) Emulator.get(G, "projActive");
        array("projX")[10] = 260;
        array("projY")[10] = get("playerY") + 22;
        active[10] = true;
        passes(2);
        assertEquals("hit by a shot right of it", 0, get("bonus"));

        // Walker number col walks on screen; walkers 0 to col - 1 are out.
        byte[] state = (byte[]) Emulator.get(G, "enemyState");
        int[] x = array("enemyX"), y = array("enemyY");
        for (int e = 0; e < col; e++) {
            state[e] = 3;
            y[e] = 1000;
        }
        x[col] = 200;
        y[col] = 300;
        state[col] = 0;
        set("enemyCount", (byte) (col + 1));
        for (int pass = 0; pass < 8; pass++) {
            passes(1);
            assertTrue("hit by a walker's step", GameScene.throwerFrames[col] != 2);
        }
        assertTrue("the walker walks on", x[col] < 190);
        set("enemyCount", (byte) 0);

        pressOnce(Emulator.SELECT);
        Emulator.waitFor("ninja hit", 3000, () -> GameScene.throwerFrames[col] == 2);
        assertEquals(100, get("bonus"));
    }

    /** Jump and landing: Up rises, lands on the ground or a y 295 platform; Down drops through it. */
    @Test
    public void jumpLandsOnGroundOrPlatformAndDownDropsThrough() throws Exception {
        runningLevel();
        int[] top = {STAND_Y};
        Emulator.key(Emulator.UP, "jump", () -> GameScene.playerState == 3);
        assertTrue(GameScene.velocityY < 0);
        Emulator.waitFor("landing on the ground", () -> {
            top[0] = Math.min(top[0], get("playerY"));
            return standsAt(STAND_Y);
        });
        assertTrue("rose " + top[0], top[0] < 230);

        int col = column(0);
        for (int c = col; c < col + 14; c++) {
            GameScene.columnTypesD[c] = 9;
        }
        Emulator.key(Emulator.UP, "jump", () -> GameScene.playerState == 3);
        Emulator.waitFor("landing above the ground", () -> GameScene.playerState == 1
                && get("playerY") < STAND_Y);
        passes(3);
        assertEquals(PLATFORM_Y, get("playerY"));
        assertFalse(GameScene.droppingThrough);

        Emulator.key(Emulator.DOWN, "drop", () -> GameScene.droppingThrough);
        Emulator.waitFor("landing on the ground", () -> standsAt(STAND_Y));
        assertEquals("platform still under the player", 9, GameScene.columnTypesD[column(70)]);
    }

    /** Pickups: a star adds one shuriken and hides; a buda adds 150 bonus and a weapon level up to 4. */
    @Test
    public void pickupsAddShurikenBonusAndWeapon() throws Exception {
        runningLevel();
        int star = column(130);
        GameScene.columnTypesF[star] = 4;
        Emulator.waitFor("star", () -> get("score") == 21);
        assertFalse(SenshiCanvas.starItemSprites[star].isVisible());

        set("weaponLevel", (byte) 3);
        int buda = column(130);
        GameScene.columnTypesF[buda] = 8;
        GameScene.columnTypesF[buda + 2] = 8;
        Emulator.waitFor("first buda", () -> get("bonus") == 150);
        assertEquals(4, get("weaponLevel"));
        Emulator.waitFor("second buda", () -> get("bonus") == 300);
        passes(4);
        assertEquals(4, get("weaponLevel"));
        assertEquals(300, get("bonus"));
        assertEquals(21, get("score"));
    }

    /** Tally: 125 per 75 bonus (rounded up) and per shuriken, the rank bands, a continue above 9000. */
    @Test
    public void tallyScoresRanksAndRewardsAContinue() throws Exception {
        runningLevel();
        Emulator.skipToEnd();
        Emulator.waitFor("level end", () -> GameScene.exitingLevel);
        Emulator.waitFor("OK button", () -> GameScene.transitionTimer == 30);
        set("bonus", 151);
        set("score", 4);
        Emulator.key(Emulator.SELECT, "tally", () -> GameScene.gameOverFlag);
        Emulator.waitFor("tally", () -> GameScene.finished);
        assertEquals(3 * 125 + 4 * 125, GameScene.totalScore);
        passes(2);
        assertEquals("F", Emulator.get(G, "rank"));

        // Each band edge: the last total of the lower band, then the edge itself.
        String[] ranks = {"F", "E", "D", "C", "B", "A"};
        for (int band = 1; band < ranks.length; band++) {
            assertEquals("rank at " + (band * 3000 - 125), ranks[band - 1], tally(band * 3000 - 125));
            assertEquals("rank at " + band * 3000, ranks[band], tally(band * 3000));
        }

        assertEquals("C", tally(9125));
        byte continues = SenshiCanvas.continuesLeft;
        Emulator.key(Emulator.SELECT, "map", () -> SenshiCanvas.gameState == 3);
        assertEquals(continues + 1, SenshiCanvas.continuesLeft);
        SenshiCanvas.continuesLeft = 1;
        SenshiCanvas.loadContinues();
        assertEquals(continues + 1, SenshiCanvas.continuesLeft);
    }

    /**
     * Hits: one life per obstacle however long the contact, none for a shot in the ticks after; a
     * shorter HUD bar; at 0 lives, out.
     */
    @Test
    public void touchingObstacleCostsOneLifeAndNoLivesFallsOut() throws Exception {
        runningLevel();
        livesBar(0x00ff00, 55);
        int obstacle = column(130);
        GameScene.columnTypesF[obstacle] = 12;
        Emulator.waitFor("hit", () -> get("lives") == 4);
        // An enemy shot reaching the player in the ticks after a hit costs nothing either.
        Arrays.fill(array("projX"), 300);
        array("projectileX")[0] = 60;
        array("projectileY")[0] = get("playerY") + 20;
        Emulator.waitFor("enemy shot gone", () -> array("projectileY")[0] < 0);
        passes(2);
        assertEquals("hit by a shot after a hit", 4, get("lives"));
        Emulator.waitFor("obstacle passed", () -> obstacle * 40 - get("scrollOffset") < -40);
        assertEquals(4, get("lives"));
        livesBar(0xd5ff00, 44);

        Emulator.waitFor("standing", () -> GameScene.playerState == 1 && get("hitCooldown") == 0);
        byte continues = SenshiCanvas.continuesLeft;
        set("lives", (byte) 1);
        int last = column(130);
        GameScene.columnTypesF[last] = 12;
        Emulator.waitFor("out", () -> GameScene.playerState == 5);
        assertTrue(get("playerY") > 400);
        passes(3);
        assertEquals(0, get("lives"));
        assertEquals(continues - 1, SenshiCanvas.continuesLeft);
    }

    /** Waits for a frame whose lives bar (x 30, y 16, 12 px high) is width px of the colour. */
    private static void livesBar(int color, int width) throws Exception {
        Emulator.waitFor("lives bar " + width + " px", 3000, () -> Emulator.count(color, 30, 16, 70, 12) == width * 12);
    }

    /** Runs the tally again from total - 125 with one bonus step left and returns the rank. */
    private static String tally(int total) throws Exception {
        GameScene.totalScore = total - 125;
        set("bonus", 75);
        set("score", 0);
        GameScene.finished = false;
        Emulator.waitFor("tally to " + total, () -> GameScene.finished);
        passes(2);
        assertEquals(total, GameScene.totalScore);
        return (String) Emulator.get(G, "rank");
    }

    /** From any screen: the main menu, then Play, New game, the map, and the level's intro. */
    private static void enterLevel() throws Exception {
        Emulator.menu();
        select("play menu", () -> SenshiCanvas.gameState == 13);
        select("map", () -> SenshiCanvas.gameState == 3);
        select("level", () -> SenshiCanvas.gameState == 4 && GameScene.initialized);
    }

    /**
     * Presses Select until the condition holds. A paint that reloads assets clears selectPressed,
     * so a press made just after a screen change can be lost; it is then made again.
     */
    private static void select(String what, Emulator.Condition until) throws Exception {
        for (int attempt = 0; attempt < 5 && !until.holds(); attempt++) {
            pressOnce(Emulator.SELECT);
            passes(1);
        }
        Emulator.waitFor(what, 3000, until);
    }

    /** A scrolling level (restarted if it is over) with 5 lives, 20 shurikens, no bonus, weapon 1. */
    private static void runningLevel() throws Exception {
        if (SenshiCanvas.gameState != 4 || !GameScene.initialized || !GameScene.levelStarted
                || GameScene.exitingLevel || GameScene.gameOverFlag || GameScene.playerState == 5
                || GameScene.nearEnd || get("lives") <= 0) {
            enterLevel();
            Emulator.waitFor("level start", () -> GameScene.levelStarted);
        }
        flatLevel();
    }

    /** Ground in every column and nothing else, no walkers, fresh counters; waits for a standing player. */
    private static void flatLevel() throws Exception {
        set("enemyCount", (byte) 0);
        Arrays.fill(GameScene.columnTypesA, (byte) 6);
        for (byte[] row : new byte[][] {GameScene.columnTypesC, GameScene.columnTypesD, GameScene.columnTypesE,
                GameScene.columnTypesF, GameScene.columnTypesG, GameScene.columnTypesH}) {
            Arrays.fill(row, (byte) 0);
        }
        set("lives", (byte) 5);
        set("score", 20);
        set("bonus", 0);
        set("weaponLevel", (byte) 1);
        Emulator.waitFor("standing", () -> standsAt(STAND_Y) && get("hitCooldown") == 0 && get("fireTimer") == 0);
    }

    private static boolean standsAt(int y) throws Exception {
        return GameScene.playerState == 1 && get("playerY") == y;
    }

    /** The column under screen x (the player stands at x 50 to 90); column(130) is just ahead. */
    private static int column(int x) throws Exception {
        return (get("scrollOffset") + x) / 40;
    }

    /** Presses a key just after a paint, so the loop reads it before the next paint; then releases it. */
    private static void pressOnce(int code) throws Exception {
        passes(1);
        Thread.sleep(20);
        Emulator.canvas.keyPressed(code);
        passes(2);
        Emulator.canvas.keyReleased(code);
    }

    /** Waits for loop passes by tick100, which every pass changes (stateTimer stops in the tally). */
    private static void passes(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            int last = SenshiCanvas.tick100;
            Emulator.waitFor("loop pass", 2000, () -> SenshiCanvas.tick100 != last);
        }
    }

    private static int get(String name) throws Exception {
        return ((Number) Emulator.get(G, name)).intValue();
    }

    private static int[] array(String name) throws Exception {
        return (int[]) Emulator.get(G, name);
    }

    private static void set(String name, Object value) throws Exception {
        Emulator.set(G, name, value);
    }
}
