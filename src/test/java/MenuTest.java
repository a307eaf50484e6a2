/*
 * Checks the menu screens of the running MIDlet in English by sending keys and taps through
 * Emulator, then waiting on SenshiCanvas.gameState and menuSelection or counting painted pixels.
 * The states these tests reach are 2 sound question, 5 intro, 11 continue screen, 6 main menu, 7
 * Options, 12 settings, 1 language picker, 8 Help, 9 About, 10 exit question and 13 play menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 1 and 3 to 9 with the device locale en: the sound question, the intro, the main menu,
 * Options, the settings, Help and About.
 */
public class MenuTest {
    /**
     * Runs before each test, so each one starts on the main menu whatever screen the last test
     * left.
     */
    @Before
    public void toMenu() throws Exception {
        Emulator.menu();
    }

    /**
     * Reopens the sound question with the given row chosen, the same way Emulator.menu reopens the
     * menu: the passes before releaseAssets let the current frame finish, and the passes after let
     * the question screen load before any key arrives.
     */
    private static void question(int row) throws Exception {
        Emulator.passes(2);
        Emulator.call(SenshiCanvas.class, "releaseAssets");
        SenshiCanvas.menuSelection = (byte) row;
        SenshiCanvas.gameState = 2;
        Emulator.passes(2);
    }

    /** Jobs 1 and 3: locale en keeps English; No turns music and effects off, Yes both on. */
    @Test
    public void soundQuestionSetsBothFlags() throws Exception {
        assertEquals(0, LanguageIndex.index);
        question(1);
        // Both flags start true so that No has to clear them; row 1 is No, and one Down moves to
        // row 2, Yes.
        SenshiCanvas.musicEnabled = true;
        SenshiCanvas.sfxEnabled = true;
        Emulator.key(Emulator.SELECT, "intro after No", () -> SenshiCanvas.gameState == 5);
        assertFalse(SenshiCanvas.musicEnabled);
        assertFalse(SenshiCanvas.sfxEnabled);

        question(1);
        Emulator.key(Emulator.DOWN, "Yes row", () -> SenshiCanvas.menuSelection == 2);
        Emulator.key(Emulator.SELECT, "intro after Yes", () -> SenshiCanvas.gameState == 5);
        assertTrue(SenshiCanvas.musicEnabled);
        assertTrue(SenshiCanvas.sfxEnabled);
    }

    /**
     * Job 4: the text types out; select completes it, the next select turns the chapter; after
     * the third chapter comes the continue screen, then the menu. Back skips the story.
     */
    @Test
    public void introChaptersTypeOutAndSkip() throws Exception {
        question(1);
        Emulator.key(Emulator.SELECT, "intro", () -> SenshiCanvas.gameState == 5);
        assertEquals(1, SenshiCanvas.chapterIndex);
        // stateTimer drives the type-out, so three passes must raise it, and some white text must
        // already show in the box at x 24 to 215, y 200 to 259.
        int before = SenshiCanvas.stateTimer;
        Emulator.passes(3);
        assertTrue(SenshiCanvas.stateTimer > before);
        assertTrue(Emulator.count(0xffffff, 24, 200, 192, 60) > 0);
        for (int chapter = 1; chapter <= 3; chapter++) {
            // The first Select waits until stateTimer reaches the length of the chapter's first
            // line, so the text is fully shown; the second waits for the next chapter or, after
            // chapter 3, the continue screen.
            int length = StringTable.introStrings[chapter - 1][0].length();
            Emulator.key(Emulator.SELECT, "text complete", () -> SenshiCanvas.stateTimer >= length);
            int next = chapter + 1;
            Emulator.key(Emulator.SELECT, "next page", () -> SenshiCanvas.chapterIndex == next || SenshiCanvas.gameState == 11);
        }
        assertEquals(11, SenshiCanvas.gameState);
        Emulator.key(Emulator.SELECT, "menu", () -> SenshiCanvas.gameState == 6);

        // chapterIndex is set back to 1 so the second run starts at the first chapter, where Back
        // must go straight to the continue screen.
        SenshiCanvas.chapterIndex = 1;
        question(1);
        Emulator.key(Emulator.SELECT, "intro", () -> SenshiCanvas.gameState == 5);
        Emulator.key(Emulator.BACK, "skipped", () -> SenshiCanvas.gameState == 11);
    }

    /** Job 5: up and down stop at the first and last rows; select or a touch opens a row. */
    @Test
    public void mainMenuRowsByKeysAndTouch() throws Exception {
        // Up on row 0 and Down on row 4 leave the selection where it is.
        Emulator.key(Emulator.UP);
        assertEquals(0, SenshiCanvas.menuSelection);
        for (int row = 1; row <= 4; row++) {
            int expected = row;
            Emulator.key(Emulator.DOWN, "row " + row, () -> SenshiCanvas.menuSelection == expected);
        }
        Emulator.key(Emulator.DOWN);
        assertEquals(4, SenshiCanvas.menuSelection);
        Emulator.key(Emulator.SELECT, "exit question", () -> SenshiCanvas.gameState == 10);
        // Select on the exit question's first row, No, returns to the menu; row 4 stays chosen.
        Emulator.key(Emulator.SELECT, "No", () -> SenshiCanvas.gameState == 6);
        assertEquals(4, SenshiCanvas.menuSelection);

        // Rows are 57 px apart from y 123, so the taps land at y 123, 180, 237, 294 and 351, and
        // each opens the state at the same index in states.
        int[] states = {13, 7, 8, 9, 10};
        for (int row = 0; row < 5; row++) {
            Emulator.menu();
            Emulator.tap(120, 123 + 57 * row);
            int expected = states[row];
            Emulator.waitFor("row " + row + " by touch", () -> SenshiCanvas.gameState == expected);
        }
    }

    /** Job 6: Options opens the settings and the picker; back returns to the menu. */
    @Test
    public void optionsOpensSettingsAndLanguage() throws Exception {
        SenshiCanvas.menuSelection = 1;
        Emulator.key(Emulator.SELECT, "options", () -> SenshiCanvas.gameState == 7);
        // White text must show in the band y 110 to 189; on return, the menu keeps Options (row 1)
        // chosen.
        assertTrue(Emulator.count(0xffffff, 0, 110, 240, 80) > 0);
        Emulator.key(Emulator.SELECT, "settings", () -> SenshiCanvas.gameState == 12);
        Emulator.key(Emulator.BACK, "options", () -> SenshiCanvas.gameState == 7);
        Emulator.key(Emulator.DOWN, "language row", () -> SenshiCanvas.menuSelection == 1);
        Emulator.key(Emulator.SELECT, "picker", () -> SenshiCanvas.gameState == 1);
        Emulator.key(Emulator.BACK, "options", () -> SenshiCanvas.gameState == 7);
        Emulator.key(Emulator.BACK, "menu", () -> SenshiCanvas.gameState == 6);
        assertEquals(1, SenshiCanvas.menuSelection);
    }

    /** Job 7: music and effects on and off, the volume in four steps 25 to 100. */
    @Test
    public void settingsToggleSoundAndStepVolume() throws Exception {
        SenshiCanvas.menuSelection = 1;
        Emulator.key(Emulator.SELECT, "options", () -> SenshiCanvas.gameState == 7);
        Emulator.key(Emulator.SELECT, "settings", () -> SenshiCanvas.gameState == 12);
        Emulator.key(Emulator.RIGHT, "music on", () -> SenshiCanvas.musicEnabled);
        Emulator.key(Emulator.LEFT, "music off", () -> !SenshiCanvas.musicEnabled);
        Emulator.key(Emulator.DOWN, "effects row", () -> SenshiCanvas.menuSelection == 1);
        Emulator.key(Emulator.RIGHT, "effects on", () -> SenshiCanvas.sfxEnabled);
        Emulator.key(Emulator.LEFT, "effects off", () -> !SenshiCanvas.sfxEnabled);
        Emulator.key(Emulator.DOWN, "volume row", () -> SenshiCanvas.menuSelection == 2);
        // With the step set to 0, each Right adds 25 to volumeLevel until it reaches 100; the
        // fifth reading checks that one more Right leaves it at 100.
        SenshiCanvas.volumeStep = 0;
        int[] levels = {25, 50, 75, 100, 100};
        for (int step = 0; step < levels.length; step++) {
            if (step > 0) {
                Emulator.key(Emulator.RIGHT);
            }
            Emulator.passes(2);
            assertEquals(levels[step], ((Byte) Emulator.get(SenshiCanvas.class, "volumeLevel")).intValue());
        }
        // Left from step 3 gives 2; a tap at (120, 300) then adds one step, and a second tap wraps
        // from 3 to 0.
        Emulator.key(Emulator.LEFT, "volume 75", () -> SenshiCanvas.volumeStep == 2);
        Emulator.tap(120, 300);
        assertEquals(3, SenshiCanvas.volumeStep);
        Emulator.tap(120, 300);
        assertEquals(0, SenshiCanvas.volumeStep);
    }

    /** Job 8: three help pages; right and left or touching a half turn them, back leaves. */
    @Test
    public void helpHasThreePages() throws Exception {
        SenshiCanvas.menuSelection = 2;
        Emulator.key(Emulator.SELECT, "help", () -> SenshiCanvas.gameState == 8);
        // Help uses menuSelection as its page number from 0; Right stops at page 2 and Left at
        // page 0.
        assertEquals(0, SenshiCanvas.menuSelection);
        Emulator.key(Emulator.RIGHT, "page 2", () -> SenshiCanvas.menuSelection == 1);
        Emulator.key(Emulator.RIGHT, "page 3", () -> SenshiCanvas.menuSelection == 2);
        Emulator.key(Emulator.RIGHT);
        assertEquals(2, SenshiCanvas.menuSelection);
        // A tap on the left half (x 40) turns back a page, and one on the right half (x 200) turns
        // forward.
        Emulator.tap(40, 200);
        assertEquals(1, SenshiCanvas.menuSelection);
        Emulator.tap(200, 200);
        assertEquals(2, SenshiCanvas.menuSelection);
        Emulator.key(Emulator.LEFT, "page 2", () -> SenshiCanvas.menuSelection == 1);
        Emulator.key(Emulator.LEFT, "page 1", () -> SenshiCanvas.menuSelection == 0);
        Emulator.key(Emulator.LEFT);
        assertEquals(0, SenshiCanvas.menuSelection);
        Emulator.key(Emulator.BACK, "menu", () -> SenshiCanvas.gameState == 6);
        // Leaving Help puts the menu back on row 2, not on the last page index.
        assertEquals(2, SenshiCanvas.menuSelection);
    }

    /** Job 9: About shows the credits lines; back returns to its row. */
    @Test
    public void aboutShowsCredits() throws Exception {
        SenshiCanvas.menuSelection = 3;
        Emulator.key(Emulator.SELECT, "about", () -> SenshiCanvas.gameState == 9);
        Emulator.passes(2);
        // Each credits line must put white pixels in a 120 by 20 box at x 60 and y 113, 170 or
        // 227, the same 57 px spacing as the menu rows.
        for (int row = 0; row < 3; row++) {
            assertTrue("credits line " + row, Emulator.count(0xffffff, 60, 113 + 57 * row, 120, 20) > 0);
        }
        Emulator.key(Emulator.BACK, "menu", () -> SenshiCanvas.gameState == 6);
        assertEquals(3, SenshiCanvas.menuSelection);
    }
}
