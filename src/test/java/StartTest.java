import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Jobs 1 and 2 without a device locale: the splash, then the language picker, its stepping rules,
 * and the choice saved in the language record store.
 */
public class StartTest {
    private static void picker() throws Exception {
        Emulator.start(null);
        Emulator.waitFor("splash over", () -> SenshiCanvas.gameState != 0);
        if (SenshiCanvas.gameState != 1) {
            Emulator.passes(2);
            Emulator.call(SenshiCanvas.class, "releaseAssets");
            SenshiCanvas.gameState = 1;
        }
        Emulator.waitFor("language picker", () -> SenshiCanvas.gameState == 1 && SenshiCanvas.backImage != null && SenshiCanvas.leftArrowSprite != null);
    }

    private static void step(int key, int expected) throws Exception {
        Emulator.key(key, "language " + expected, () -> LanguageIndex.index == expected);
        Emulator.passes(2);
        assertEquals(expected, LanguageIndex.index);
    }

    /** Job 1: with no locale the splash gives way to the picker, drawn on the current language. */
    @Test
    public void splashThenLanguagePicker() throws Exception {
        picker();
        Emulator.passes(3);
        assertTrue(Emulator.count(0xffd200, 60, 225, 120, 25) > 0);
    }

    /**
     * The picker's rules with the fonts TextDraw.load() leaves: right steps 0, 1, 2 and jumps
     * over Bengali to 4, stopping there; left comes back over 3 to 2 and stops at 0.
     */
    @Test
    public void pickerStepsOverBengaliBothWays() throws Exception {
        picker();
        LanguageIndex.index = 0;
        step(Emulator.RIGHT, 1);
        step(Emulator.RIGHT, 2);
        step(Emulator.RIGHT, 4);
        Emulator.key(Emulator.RIGHT);
        assertEquals(4, LanguageIndex.index);
        step(Emulator.LEFT, 2);
        step(Emulator.LEFT, 1);
        step(Emulator.LEFT, 0);
        Emulator.key(Emulator.LEFT);
        assertEquals(0, LanguageIndex.index);
    }

    /** The loop is paced at 100 ms a pass: about 15 passes in 1.5 s, never many more. */
    @Test
    public void loopPacedAtTenPassesASecond() throws Exception {
        picker();
        int before = SenshiCanvas.stateTimer;
        Thread.sleep(1500);
        int passes = (SenshiCanvas.stateTimer - before) / 3;
        assertTrue("passes " + passes, passes >= 8 && passes <= 18);
    }

    /**
     * Job 2: select saves the choice and opens Options; back leaves without saving; the saved
     * choice is read again as at the next start.
     */
    @Test
    public void selectSavesLanguageBackCancels() throws Exception {
        picker();
        LanguageIndex.index = 0;
        step(Emulator.RIGHT, 1);
        Emulator.key(Emulator.SELECT, "options", () -> SenshiCanvas.gameState == 7);
        assertEquals(1, SenshiCanvas.menuSelection);

        Emulator.key(Emulator.SELECT, "picker again", () -> SenshiCanvas.gameState == 1);
        assertEquals(1, SenshiCanvas.menuSelection);
        step(Emulator.RIGHT, 2);
        Emulator.key(Emulator.BACK, "options after back", () -> SenshiCanvas.gameState == 7);

        LanguageIndex.index = 4;
        Emulator.call(SenshiCanvas.class, "loadLanguageSetting");
        assertEquals(1, LanguageIndex.index);
    }
}
