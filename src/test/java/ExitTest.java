/*
 * Drives the running MIDlet from the main menu through the exit question's Yes row, then reads
 * storage back to check that the level and continues were saved and that the MIDlet is no longer
 * current.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 10: Yes on the exit question saves the level and the credits and ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitYesSavesAndQuits() throws Exception {
        Emulator.menu();
        SenshiCanvas.levelIndex = 3;
        SenshiCanvas.continuesLeft = 7;
        SenshiCanvas.menuSelection = 4;
        Emulator.key(Emulator.SELECT, "exit question", () -> SenshiCanvas.gameState == 10);
        Emulator.key(Emulator.DOWN, "Yes row", () -> SenshiCanvas.menuSelection == 1);
        Emulator.key(Emulator.SELECT, "MIDlet ended", () -> !(MIDletBridge.getCurrentMIDlet() instanceof MidletPBSP));

        // Both values are overwritten in memory first, so the asserts pass only if the load calls
        // read back the saved 3 and 7.
        SenshiCanvas.levelIndex = 0;
        SenshiCanvas.continuesLeft = 5;
        SenshiCanvas.loadLevelProgress();
        SenshiCanvas.loadContinues();
        assertTrue(SenshiCanvas.hasSavedLevel);
        assertEquals(3, SenshiCanvas.levelIndex);
        assertEquals(7, SenshiCanvas.continuesLeft);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MidletPBSP);
    }
}
