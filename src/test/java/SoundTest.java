import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 20 and 21: songs and hit sounds gated by their settings, and the host hiding the game. */
public class SoundTest {
    @Before
    public void toMenu() throws Exception {
        Emulator.menu();
    }

    private static Player song() throws Exception {
        return (Player) Emulator.get(SenshiCanvas.class, "mainMusic");
    }

    /**
     * Job 20: the menu song plays only with music on, at the volume step; off stops it, and on
     * again after the song has run a while starts it again.
     */
    @Test
    public void menuSongFollowsMusicSettingAndVolume() throws Exception {
        SenshiCanvas.musicEnabled = false;
        SenshiCanvas.stopMusic();
        Emulator.passes(3);
        assertTrue(song() == null || song().getState() != Player.STARTED);

        SenshiCanvas.volumeStep = 2;
        SenshiCanvas.musicEnabled = true;
        Emulator.waitFor("song playing", () -> song() != null && song().getState() == Player.STARTED);
        assertEquals(75, ((Byte) Emulator.get(SenshiCanvas.class, "volumeLevel")).intValue());
        Thread.sleep(3000);
        assertEquals(Player.STARTED, song().getState());

        SenshiCanvas.menuSelection = 1;
        Emulator.key(Emulator.SELECT, "options", () -> SenshiCanvas.gameState == 7);
        Emulator.key(Emulator.SELECT, "settings", () -> SenshiCanvas.gameState == 12);
        Emulator.key(Emulator.LEFT, "music off", () -> !SenshiCanvas.musicEnabled);
        Emulator.waitFor("song stopped", () -> song() == null);
        Emulator.key(Emulator.RIGHT, "music on", () -> SenshiCanvas.musicEnabled);
        Emulator.waitFor("song playing again", () -> song() != null && song().getState() == Player.STARTED);
    }

    /**
     * Job 20: a hit sound plays only with effects on; with them off the request waits. (The
     * sound itself stays silent under MicroEmulator, whose WAV player has no VolumeControl.)
     */
    @Test
    public void hitSoundGatedByEffectsSetting() throws Exception {
        SenshiCanvas.sfxEnabled = false;
        SenshiCanvas.hitSoundPending = true;
        Emulator.passes(3);
        assertTrue(SenshiCanvas.hitSoundPending);
        SenshiCanvas.sfxEnabled = true;
        Emulator.waitFor("hit played", () -> !SenshiCanvas.hitSoundPending);
    }

    /** Job 21: when the host hides the game, music stops and a running level pauses. */
    @Test
    public void hidingStopsMusicAndPausesLevel() throws Exception {
        SenshiCanvas.musicEnabled = true;
        Emulator.playFromMenu();
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        display.setCurrent(new Form("call"));
        Emulator.waitFor("paused", () -> GameScene.pausedFlag);
        assertNull(song());
        display.setCurrent(Emulator.canvas);
        Emulator.waitFor("shown", () -> Emulator.canvas.isShown());
        Emulator.passes(2);
        assertTrue(GameScene.pausedFlag);
        assertFalse(GameScene.levelStarted && !GameScene.pausedFlag);
    }
}
