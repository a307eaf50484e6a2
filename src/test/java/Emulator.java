import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: starts MidletPBSP once per test JVM under MicroEmulator's headless launcher and
 * drives its canvas with the canvas's own key and pointer calls. The game loop runs in real time,
 * so every wait polls with a deadline.
 */
final class Emulator {
    static final int SELECT = -5, SOFT = -6, BACK = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static SenshiCanvas canvas;

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the MIDlet (with the given microedition.locale, or none) and waits for the canvas. */
    static SenshiCanvas start(String locale) throws Exception {
        if (canvas == null) {
            if (locale != null) {
                System.setProperty("microedition.locale", locale);
            }
            Headless.main(new String[] {"--resizableDevice", "240", "400", "--appclassloader", "system", "MidletPBSP"});
            waitFor("canvas shown", () -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof SenshiCanvas);
            canvas = (SenshiCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        return canvas;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        waitFor(what, 20000, condition);
    }

    static void waitFor(String what, long millis, Condition condition) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what + " in state " + SenshiCanvas.gameState);
            }
            Thread.sleep(10);
        }
    }

    /** Waits until the loop has run the given number of passes (stateTimer grows by 3 a pass). */
    static void passes(int count) throws Exception {
        int seen = 0;
        int last = SenshiCanvas.stateTimer;
        long deadline = System.currentTimeMillis() + 20000;
        while (seen < count) {
            int now = SenshiCanvas.stateTimer;
            if (now != last) {
                seen++;
                last = now;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("loop stalled");
            }
            Thread.sleep(5);
        }
    }

    /**
     * Holds a key until the condition holds, then releases it. One pass first lets a transition
     * still under way finish, since it clears the keys it saw.
     */
    static void key(int code, String what, Condition until) throws Exception {
        passes(1);
        canvas.keyPressed(code);
        try {
            waitFor(what, until);
        } finally {
            canvas.keyReleased(code);
        }
    }

    /** Holds a key for a few loop passes, long enough for a handler to see it. */
    static void key(int code) throws Exception {
        passes(1);
        canvas.keyPressed(code);
        passes(3);
        canvas.keyReleased(code);
    }

    static void tap(int x, int y) throws Exception {
        passes(1);
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
        passes(3);
    }

    /** The frame MicroEmulator last painted. */
    static BufferedImage frame() {
        J2SEMutableImage image = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        return (BufferedImage) image.getImage();
    }

    static int rgb(int x, int y) {
        return frame().getRGB(x, y) & 0xffffff;
    }

    /** How many pixels of the colour lie in the rectangle. */
    static int count(int color, int x, int y, int width, int height) {
        BufferedImage frame = frame();
        int found = 0;
        for (int i = x; i < x + width; i++) {
            for (int j = y; j < y + height; j++) {
                if ((frame.getRGB(i, j) & 0xffffff) == color) {
                    found++;
                }
            }
        }
        return found;
    }

    /** From the sound question (locale en): No, skip the intro, continue, to the main menu. */
    static void toMenu() throws Exception {
        waitFor("sound question", () -> SenshiCanvas.gameState == 2);
        key(SELECT, "intro", () -> SenshiCanvas.gameState == 5);
        key(BACK, "continue screen", () -> SenshiCanvas.gameState == 11);
        key(SELECT, "main menu", () -> SenshiCanvas.gameState == 6);
    }

    /** Starts the game (locale en) and reaches the main menu, or goes back to it from anywhere. */
    static void menu() throws Exception {
        if (canvas == null) {
            start("en");
            toMenu();
            return;
        }
        GameScene.pausedFlag = false;
        SenshiCanvas.abandonQuestionOpen = false;
        SenshiCanvas.deleteQuestionOpen = false;
        SenshiCanvas.resetPointer();
        passes(2);
        call(SenshiCanvas.class, "releaseAssets");
        SenshiCanvas.menuSelection = 0;
        SenshiCanvas.gameState = 6;
        waitFor("menu", () -> SenshiCanvas.backImage != null);
        passes(2);
    }

    /** From the main menu on Play: New game (or Continue), the map, then the level until it scrolls. */
    static void playFromMenu() throws Exception {
        key(SELECT, "play menu", () -> SenshiCanvas.gameState == 13);
        key(SELECT, "map", () -> SenshiCanvas.gameState == 3);
        key(SELECT, "level", () -> SenshiCanvas.gameState == 4 && GameScene.initialized);
        waitFor("level start", () -> GameScene.levelStarted);
    }

    /**
     * Moves the scroll to the level's last columns, where the end ground begins; again if the
     * running frame wrote its own count over it.
     */
    static void skipToEnd() throws Exception {
        do {
            set(GameScene.class, "enemyCount", (byte) 0);
            set(GameScene.class, "firstVisibleColumn", 91);
            set(GameScene.class, "scrollOffset", 91 * 40);
            set(GameScene.class, "visibleColumnCount", 99);
            passes(2);
        } while ((Integer) get(GameScene.class, "visibleColumnCount") < 99);
    }

    static Object get(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Object call(Class<?> owner, String name) throws Exception {
        Method method = owner.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(null);
    }
}
