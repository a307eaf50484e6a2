import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 11 to 19: the Play menu, the map, a level with its pause menu, failing, completing,
 * game over, victory and the saved progress.
 */
public class PlayTest {
    @Before
    public void toMenu() throws Exception {
        Emulator.menu();
        SenshiCanvas.levelChoiceUnlocked = false;
    }

    /** Starts the level at the given index from a wiped save, with the given credits. */
    private static void level(int index, int credits) throws Exception {
        SenshiCanvas.deleteLevelStore();
        SenshiCanvas.loadLevelProgress();
        SenshiCanvas.levelIndex = (byte) index;
        SenshiCanvas.continuesLeft = (byte) credits;
        Emulator.playFromMenu();
    }

    /** Takes the ground away, so the player falls off the screen. */
    private static void fall() {
        byte[] gap = new byte[GameScene.columnTypesA.length];
        GameScene.columnTypesA = gap;
        GameScene.columnTypesD = gap;
        GameScene.columnTypesE = gap;
    }

    /** Runs to the end ground, waits for "LEVEL COMPLETE" and its OK, and counts the tally. */
    private static void complete() throws Exception {
        Emulator.skipToEnd();
        Emulator.waitFor("level complete", () -> GameScene.exitingLevel && GameScene.transitionTimer == 30);
        Emulator.key(Emulator.SELECT, "tally", () -> GameScene.gameOverFlag);
        Emulator.waitFor("tally counted", () -> GameScene.finished);
    }

    /**
     * Job 11: without a saved level only New game; with one, Continue and New game, and deleting
     * asks first: Cancel keeps the save, Delete wipes it.
     */
    @Test
    public void playMenuOffersContinueAndConfirmsDelete() throws Exception {
        SenshiCanvas.deleteLevelStore();
        SenshiCanvas.loadLevelProgress();
        Emulator.key(Emulator.SELECT, "play menu", () -> SenshiCanvas.gameState == 13);
        Emulator.key(Emulator.DOWN);
        assertEquals(0, SenshiCanvas.menuSelection);

        SenshiCanvas.levelIndex = 2;
        GameScene.saveNextLevel();
        SenshiCanvas.loadLevelProgress();
        assertTrue(SenshiCanvas.hasSavedLevel);
        Emulator.key(Emulator.DOWN, "new game row", () -> SenshiCanvas.menuSelection == 1);
        Emulator.key(Emulator.SELECT, "delete question", () -> SenshiCanvas.deleteQuestionOpen);
        assertEquals(1, SenshiCanvas.menuSelection);
        Emulator.key(Emulator.SELECT, "cancelled", () -> !SenshiCanvas.deleteQuestionOpen);
        assertTrue(SenshiCanvas.hasSavedLevel);
        assertEquals(3, SenshiCanvas.levelIndex);

        Emulator.key(Emulator.DOWN, "new game row", () -> SenshiCanvas.menuSelection == 1);
        Emulator.key(Emulator.SELECT, "delete question", () -> SenshiCanvas.deleteQuestionOpen);
        Emulator.key(Emulator.UP, "delete row", () -> SenshiCanvas.menuSelection == 0);
        Emulator.key(Emulator.SELECT, "deleted", () -> !SenshiCanvas.deleteQuestionOpen);
        assertFalse(SenshiCanvas.hasSavedLevel);
        assertEquals(0, SenshiCanvas.levelIndex);
        Emulator.key(Emulator.BACK, "menu", () -> SenshiCanvas.gameState == 6);
    }

    /**
     * Job 12: the map names the area and "LEVEL w-s" with the credits, slides the map in, blinks
     * the marker; left and right choose a level only once the game is won; select starts it.
     */
    @Test
    public void mapShowsLevelAndChoosesOnceWon() throws Exception {
        SenshiCanvas.deleteLevelStore();
        SenshiCanvas.loadLevelProgress();
        SenshiCanvas.levelIndex = 7;
        Emulator.key(Emulator.SELECT, "play menu", () -> SenshiCanvas.gameState == 13);
        Emulator.key(Emulator.SELECT, "map", () -> SenshiCanvas.gameState == 3 && ToggleFlag.initialized);
        assertEquals(StringTable.mapStrings[3][0], ToggleFlag.titleText);
        assertEquals("LEVEL 2-3", ToggleFlag.levelText);
        boolean blink = ToggleFlag.arrowVisible;
        Emulator.waitFor("map slid in", () -> ToggleFlag.slideX >= 120 + 300 - 4);
        Emulator.waitFor("marker blinks", () -> ToggleFlag.arrowVisible != blink);
        Emulator.key(Emulator.RIGHT);
        assertEquals(7, SenshiCanvas.levelIndex);

        SenshiCanvas.levelChoiceUnlocked = true;
        Emulator.key(Emulator.RIGHT, "next level", () -> SenshiCanvas.levelIndex == 8);
        Emulator.waitFor("label rebuilt", () -> "LEVEL 2-4".equals(ToggleFlag.levelText));
        SenshiCanvas.levelIndex = 14;
        Emulator.key(Emulator.RIGHT);
        assertEquals(14, SenshiCanvas.levelIndex);
        SenshiCanvas.levelIndex = 0;
        Emulator.key(Emulator.LEFT);
        assertEquals(0, SenshiCanvas.levelIndex);
        Emulator.key(Emulator.SELECT, "level", () -> SenshiCanvas.gameState == 4);
    }

    /**
     * Job 13: the ready pause holds the scroll, then the level scrolls; up jumps, a swipe up
     * jumps, a tap throws; the lives bar shows five lives.
     */
    @Test
    public void levelScrollsAndTakesJumpAndThrow() throws Exception {
        SenshiCanvas.deleteLevelStore();
        SenshiCanvas.loadLevelProgress();
        Emulator.key(Emulator.SELECT, "play menu", () -> SenshiCanvas.gameState == 13);
        Emulator.key(Emulator.SELECT, "map", () -> SenshiCanvas.gameState == 3);
        Emulator.key(Emulator.SELECT, "level", () -> SenshiCanvas.gameState == 4 && GameScene.initialized);
        assertFalse(GameScene.levelStarted);
        assertEquals(0, Emulator.get(GameScene.class, "scrollOffset"));
        Emulator.waitFor("level start", () -> GameScene.levelStarted);
        Emulator.waitFor("scrolling", () -> (Integer) Emulator.get(GameScene.class, "scrollOffset") > 40);
        assertEquals(55, Emulator.count(0x00ff00, 30, 20, 100, 1));

        Emulator.waitFor("standing", () -> GameScene.playerState == 1);
        Emulator.key(Emulator.UP, "jump", () -> GameScene.playerState == 3);
        Emulator.waitFor("landed", 5000, () -> GameScene.playerState == 1);
        Emulator.passes(1);
        Emulator.canvas.pointerPressed(120, 300);
        Emulator.canvas.pointerDragged(120, 250);
        Emulator.waitFor("swipe jump", 5000, () -> GameScene.playerState == 3);
        Emulator.canvas.pointerReleased(120, 250);
        Emulator.waitFor("landed", 5000, () -> GameScene.playerState == 1);

        int shurikens = (Integer) Emulator.get(GameScene.class, "score");
        Emulator.passes(1);
        Emulator.canvas.pointerPressed(120, 300);
        Emulator.canvas.pointerReleased(120, 300);
        Emulator.waitFor("thrown", 5000, () -> (Integer) Emulator.get(GameScene.class, "score") == shurikens - 1);
    }

    /** Job 14: back pauses; Continue, music and FX toggles, back to menu after Yes/No. */
    @Test
    public void pauseMenu() throws Exception {
        level(0, 5);
        Emulator.key(Emulator.BACK, "paused", () -> GameScene.pausedFlag);
        int scroll = (Integer) Emulator.get(GameScene.class, "scrollOffset");
        Emulator.passes(3);
        assertEquals(scroll, Emulator.get(GameScene.class, "scrollOffset"));
        SenshiCanvas.menuSelection = 0;
        Emulator.key(Emulator.SELECT, "continued", () -> !GameScene.pausedFlag);

        Emulator.tap(220, 15);
        Emulator.waitFor("paused by the button", () -> GameScene.pausedFlag);
        SenshiCanvas.menuSelection = 0;
        boolean music = SenshiCanvas.musicEnabled;
        boolean effects = SenshiCanvas.sfxEnabled;
        Emulator.key(Emulator.DOWN, "music row", () -> SenshiCanvas.menuSelection == 1);
        Emulator.key(Emulator.SELECT, "music toggled", () -> SenshiCanvas.musicEnabled != music);
        Emulator.key(Emulator.DOWN, "fx row", () -> SenshiCanvas.menuSelection == 2);
        Emulator.key(Emulator.SELECT, "fx toggled", () -> SenshiCanvas.sfxEnabled != effects);
        Emulator.key(Emulator.DOWN, "menu row", () -> SenshiCanvas.menuSelection == 3);
        Emulator.key(Emulator.SELECT, "question", () -> SenshiCanvas.abandonQuestionOpen);
        Emulator.key(Emulator.SELECT, "No", () -> !SenshiCanvas.abandonQuestionOpen);
        assertTrue(GameScene.pausedFlag);
        SenshiCanvas.menuSelection = 3;
        Emulator.key(Emulator.SELECT, "question", () -> SenshiCanvas.abandonQuestionOpen);
        Emulator.key(Emulator.DOWN, "Yes row", () -> SenshiCanvas.menuSelection == 1);
        Emulator.key(Emulator.SELECT, "menu", () -> SenshiCanvas.gameState == 6);
        assertFalse(GameScene.pausedFlag);
    }

    /** Job 15: falling off with credits left costs one, stores the count; OK goes to the map. */
    @Test
    public void fallingOffCostsACreditAndRetries() throws Exception {
        level(3, 3);
        fall();
        Emulator.waitFor("out", () -> GameScene.playerState == 5);
        assertEquals(2, SenshiCanvas.continuesLeft);
        Emulator.waitFor("OK shown", () -> GameScene.transitionTimer == 30);
        SenshiCanvas.continuesLeft = 9;
        SenshiCanvas.loadContinues();
        assertEquals(2, SenshiCanvas.continuesLeft);
        Emulator.key(Emulator.SELECT, "map", () -> SenshiCanvas.gameState == 3);
        assertEquals(3, SenshiCanvas.levelIndex);
    }

    /**
     * Jobs 16 and 19: the end ground, "LEVEL COMPLETE", the tally, progress saved; OK goes to
     * the map on the next level, and the save brings Continue back at the next start.
     */
    @Test
    public void levelCompleteSavesAndMapsNextLevel() throws Exception {
        level(5, 5);
        complete();
        assertTrue(GameScene.totalScore > 0);
        Emulator.key(Emulator.SELECT, "map", () -> SenshiCanvas.gameState == 3);
        assertEquals(6, SenshiCanvas.levelIndex);

        SenshiCanvas.levelIndex = 0;
        SenshiCanvas.hasSavedLevel = false;
        SenshiCanvas.loadLevelProgress();
        SenshiCanvas.loadContinues();
        assertTrue(SenshiCanvas.hasSavedLevel);
        assertEquals(6, SenshiCanvas.levelIndex);
        assertEquals(5, SenshiCanvas.continuesLeft);
        Emulator.menu();
        Emulator.key(Emulator.SELECT, "play menu", () -> SenshiCanvas.gameState == 13);
        Emulator.key(Emulator.SELECT, "map", () -> SenshiCanvas.gameState == 3 && ToggleFlag.initialized);
        assertEquals("LEVEL 2-2", ToggleFlag.levelText);
    }

    /**
     * Job 17: falling with no credits left opens the game-over story, two pages, then the
     * continue screen and the menu; the saved level and credits are wiped.
     */
    @Test
    public void gameOverStoryWipesTheSave() throws Exception {
        level(4, 0);
        GameScene.saveNextLevel();
        fall();
        Emulator.waitFor("game over", () -> SenshiCanvas.gameState == 14);
        Emulator.waitFor("game-over picture", () -> SenshiCanvas.gameOverImage != null);
        assertEquals(1, SenshiCanvas.chapterIndex);
        for (int page = 1; page <= 2; page++) {
            int length = StringTable.introStrings[page == 1 ? 0 : 2][0].length();
            Emulator.key(Emulator.SELECT, "text complete", () -> SenshiCanvas.stateTimer >= length);
            int next = page + 1;
            Emulator.key(Emulator.SELECT, "next page", () -> SenshiCanvas.chapterIndex == next || SenshiCanvas.gameState == 11);
        }
        assertEquals(11, SenshiCanvas.gameState);
        Emulator.waitFor("save wiped", () -> SenshiCanvas.levelIndex == 0 && SenshiCanvas.continuesLeft == 5);
        SenshiCanvas.loadLevelProgress();
        assertFalse(SenshiCanvas.hasSavedLevel);
        Emulator.key(Emulator.SELECT, "menu", () -> SenshiCanvas.gameState == 6);
    }

    /** Job 18: the last level leads to the victory story; level choice is unlocked and saved. */
    @Test
    public void victoryAfterLastLevelUnlocksLevelChoice() throws Exception {
        level(14, 5);
        complete();
        assertTrue(SenshiCanvas.levelChoiceUnlocked);
        Emulator.key(Emulator.SELECT, "victory", () -> SenshiCanvas.gameState == 15);
        Emulator.waitFor("victory picture", () -> SenshiCanvas.victoryImage != null);
        for (int page = 1; page <= 2; page++) {
            int length = StringTable.introStrings[page == 1 ? 0 : 2][0].length();
            Emulator.key(Emulator.SELECT, "text complete", () -> SenshiCanvas.stateTimer >= length);
            int next = page + 1;
            Emulator.key(Emulator.SELECT, "next page", () -> SenshiCanvas.chapterIndex == next || SenshiCanvas.gameState == 11);
        }
        assertEquals(11, SenshiCanvas.gameState);
        SenshiCanvas.levelChoiceUnlocked = false;
        SenshiCanvas.loadLevelProgress();
        assertTrue(SenshiCanvas.levelChoiceUnlocked);
        assertEquals(0, SenshiCanvas.levelIndex);
    }
}
