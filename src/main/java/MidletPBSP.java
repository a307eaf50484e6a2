import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet. The first startApp creates the one SenshiCanvas, shows it and starts its
 * loop on a new thread; a later startApp, after a pause, only shows the canvas again.
 */
public final class MidletPBSP extends MIDlet {
    private static MidletPBSP instance;
    private SenshiCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            instance = this;
            canvas = new SenshiCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Ends the MIDlet; SenshiCanvas calls it once Exit is confirmed.
     */
    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
