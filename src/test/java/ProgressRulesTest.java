import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The level and credit keys written to the record stores and read back at the next start. */
public class ProgressRulesTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start(null);
        Emulator.waitFor("start read the stores", () -> SenshiCanvas.gameState != 0);
    }

    /** Writes a raw record into the wiped level store, as saveLevel does for a finished level. */
    private static void levelRecord(String text) {
        SenshiCanvas.deleteLevelStore();
        SenshiCanvas.loadLevelProgress();
        SenshiCanvas.saveLevel(text);
    }

    /** Every finished level stores the next level's key; the last one unlocks level choice. */
    @Test
    public void finishedLevelKeyReadsBackAsTheNextLevel() throws Exception {
        for (int index = 0; index < 14; index++) {
            SenshiCanvas.levelIndex = (byte) index;
            GameScene.saveNextLevel();
            assertEquals(index, SenshiCanvas.levelIndex);
            SenshiCanvas.levelIndex = 0;
            SenshiCanvas.loadLevelProgress();
            assertTrue(SenshiCanvas.hasSavedLevel);
            assertEquals("after level index " + index, index + 1, SenshiCanvas.levelIndex);
        }
        SenshiCanvas.levelIndex = 14;
        SenshiCanvas.levelChoiceUnlocked = false;
        GameScene.saveNextLevel();
        assertTrue(SenshiCanvas.levelChoiceUnlocked);
        SenshiCanvas.levelChoiceUnlocked = false;
        SenshiCanvas.continuesLeft = 2;
        SenshiCanvas.loadLevelProgress();
        assertTrue(SenshiCanvas.levelChoiceUnlocked);
        assertEquals(0, SenshiCanvas.levelIndex);
        assertEquals(5, SenshiCanvas.continuesLeft);
    }

    /** "level11" and an empty store mean no save at 0; other text keeps the index, unsaved. */
    @Test
    public void firstLevelEmptyAndUnknownRecordsMeanNoSave() throws Exception {
        levelRecord("level11");
        SenshiCanvas.levelIndex = 6;
        SenshiCanvas.loadLevelProgress();
        assertFalse(SenshiCanvas.hasSavedLevel);
        assertEquals(0, SenshiCanvas.levelIndex);

        SenshiCanvas.deleteLevelStore();
        SenshiCanvas.levelIndex = 6;
        SenshiCanvas.loadLevelProgress();
        assertFalse(SenshiCanvas.hasSavedLevel);
        assertEquals(0, SenshiCanvas.levelIndex);

        levelRecord("level99");
        SenshiCanvas.levelIndex = 6;
        SenshiCanvas.loadLevelProgress();
        assertFalse(SenshiCanvas.hasSavedLevel);
        assertEquals(6, SenshiCanvas.levelIndex);
    }

    /** Credits 1 to 10 are stored and read back; an empty store gives 5; 0 stores nothing. */
    @Test
    public void creditsKeyRoundTrip() throws Exception {
        for (int credits = 1; credits <= 10; credits++) {
            SenshiCanvas.continuesLeft = (byte) credits;
            GameScene.saveContinuesLeft();
            assertEquals(credits, SenshiCanvas.continuesLeft);
            SenshiCanvas.continuesLeft = 0;
            SenshiCanvas.loadContinues();
            assertEquals(credits, SenshiCanvas.continuesLeft);
        }
        SenshiCanvas.continuesLeft = 0;
        GameScene.saveContinuesLeft();
        SenshiCanvas.loadContinues();
        assertEquals(10, SenshiCanvas.continuesLeft);

        SenshiCanvas.deleteContinuesStore();
        SenshiCanvas.continuesLeft = 2;
        SenshiCanvas.loadContinues();
        assertEquals(5, SenshiCanvas.continuesLeft);
    }
}
