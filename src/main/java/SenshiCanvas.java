/*
 * Runs the whole game shell on a fixed 240 by 400 full-screen canvas. run() loops forever: it
 * requests a repaint, paces the frame, turns touch releases into the key codes that keyPressed
 * latches, then applies those latched flags to whichever screen gameState names. paint() draws
 * that screen, and whenever resourcesReady is false it first calls releaseAssets and then
 * loadStateAssets, so only the current screen's images and players are held. Music is driven from
 * paint through createSong and updateMusicPlayer, while queued sound effects play at the end of
 * each loop pass. Language, level progress and continues each persist as one text record in their
 * own RecordStore, and nearly all state is static and shared directly with GameScene,
 * ScreenRenderer, ToggleFlag, LanguageIndex and TextDraw.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The canvas implements Runnable so its run() can hold the endless loop. paint() is invoked by the
 * platform after each repaint() request, and the key and pointer callbacks only set flags that the
 * loop later reads and clears.
 */
public final class SenshiCanvas extends Canvas implements Runnable {
    /**
     * True only when the device reports both pointer presses and pointer motion. isTapInRect
     * returns false while it is false, so every touch branch in run() is skipped on keypad-only
     * devices.
     */
    public static boolean pointerSupported;
    /**
     * Set after the splash load attempt whether or not its images were created.
     */
    public static boolean assetsLoaded = false;

    /**
     * Handles for the three persistent stores. Each open method assigns one, and the matching load
     * method closes it only after reading a usable record.
     */
    private static RecordStore langStore = null;
    private static RecordStore memoryStore = null;
    private static RecordStore continuesStore = null;

    /**
     * Raw text of the last record read from each store, before it is mapped to a language, level
     * or continue count.
     */
    private static String langRecord;
    private static String levelRecord;
    private static String continuesRecord;
    /**
     * Set when the platform locale is missing or shorter than two characters, and again by
     * loadLanguageSetting when no language has been saved. Together with localeKnown being false,
     * it makes the Language screen show the picker.
     */
    private static boolean useDefaultLocale;

    /**
     * True when the level store holds a recognised record other than the first level. It decides
     * whether the play menu's second row can be reached.
     */
    public static boolean hasSavedLevel = false;
    /**
     * While true, the play menu's two rows confirm or cancel wiping saved progress instead of
     * starting a game or offering the wipe.
     */
    public static boolean deleteQuestionOpen = false;

    /**
     * frameDelta counts how many whole frame intervals the loop is behind, capped at 5 by
     * throttleFrame.
     */
    private static int frameDelta;
    private static long frameStartTime;
    /**
     * Target time of the next frame in milliseconds, advanced by throttleFrame in whole frame
     * intervals.
     */
    private static long nextFrameTime = System.currentTimeMillis();
    private static int targetFps = 10;
    /**
     * Computed once when the class loads: 1000 / 10 gives 100 ms per frame. Changing targetFps
     * later does not update it.
     */
    private static int frameIntervalMs = 1000 / targetFps;
    /**
     * fpsWindowStart, fpsValue and framesCounted form the frame counter in throttleFrame. A
     * nonzero fpsValue adds an extra sleep to each frame.
     */
    private static long fpsWindowStart;
    private static int fpsValue;
    private static int framesCounted;

    /**
     * Wrapping counters advanced by tickStep at the end of every pass and reset to 0 once they
     * reach their limit. With tickStep 3, tick3 is back at 0 after every pass and tick5 alternates
     * 3 and 0. tick20 runs 3, 6 and so on up to 18 and then 0, so it is 0 once every seven passes.
     */
    private static int tick10;
    public static int tick5;
    public static int tick3;
    private static int tick15;
    public static int tick20;
    public static int tick100;
    /**
     * Step added to every tick counter and to stateTimer on each loop pass.
     */
    private static byte tickStep = 3;
    /**
     * Last volume level chosen from volumeStep: 25, 50, 75 or 100. It is applied to the music
     * control and to each sound effect before the effect starts.
     */
    private static byte volumeLevel;

    /**
     * Shared cursor for whichever menu is showing. Its meaning and range change with gameState, so
     * each transition sets it for the screen it opens.
     */
    public static byte menuSelection;
    /**
     * Set when the Language screen is opened from Options, so paint keeps drawing the picker.
     * Cleared when a language is chosen.
     */
    private static boolean pickerRequested = false;
    /**
     * Flipped by drawBlinkText when tick20 is 0; the text is drawn while it is false.
     */
    public static boolean blinkVisible = false;
    /**
     * Gates songs: updateMusicPlayer returns at once while it is false.
     */
    public static boolean musicEnabled = false;
    /**
     * Gates the hit sounds played at the end of each loop pass.
     */
    public static boolean sfxEnabled = false;
    /**
     * Page counter for multi-page screens: 1 to 3 on the intro and 1 to 2 on the game over and
     * victory stories. Entering a level sets it back to 1.
     */
    public static int chapterIndex = 1;
    private static boolean resetPending = false;
    /**
     * While true, the pause menu shows the two-row abandon question instead of its four rows.
     */
    public static boolean abandonQuestionOpen;
    /**
     * Volume setting from 0 to 3. Each step becomes volumeLevel as 25 times the step plus one, so
     * step 2 gives 75.
     */
    public static int volumeStep = 1;
    /**
     * A byte. loadContinues restores it from the store and falls back to 5 when nothing usable is
     * saved.
     */
    public static byte continuesLeft = 5;
    /**
     * localeCode holds the platform locale string. localeKnown is true only when the constructor
     * matched it to a language.
     */
    private static String localeCode;
    private static boolean localeKnown;
    /**
     * Input latches. keyPressed sets them, and run() also calls it for touch. The state logic in
     * run() clears them once acted upon, and keyReleased or pointerReleased clear the direction
     * ones.
     */
    private static boolean nextPressed;
    private static boolean prevPressed;
    private static boolean upPressed;
    private static boolean downPressed;
    public static boolean selectPressed;
    private static boolean softKeyPressed;
    private static boolean cancelPressed;

    /**
     * These state values are plain fields and must stay distinct.
     */
    public static byte gameState = 0;
    /**
     * stateSplash equals the initial value of gameState, so the first paint shows the splash.
     */
    private static byte stateSplash = 0;
    private static byte stateLanguage = 1;
    private static byte stateSoundQuestion = 2;
    private static byte stateMap = 3;
    private static byte stateGame = 4;
    private static byte stateIntro = 5;
    private static byte stateMainMenu = 6;
    private static byte stateOptions = 7;
    private static byte stateHelp = 8;
    private static byte stateAbout = 9;
    private static byte stateQuitConfirm = 10;
    private static byte stateContinue = 11;
    private static byte stateSettings = 12;
    private static byte statePlayMenu = 13;
    public static byte stateGameOver = 14;
    private static byte stateVictory = 15;
    /**
     * Current level from 0 to 14. Levels come in three groups of five, shown on the map as 1-1 to
     * 3-5, and the group picks the background images in loadStateAssets.
     */
    public static byte levelIndex;
    /**
     * Counts splash paints after the splash assets load; the third one ends the splash.
     */
    private static int introTimer;
    public static int gridSize = 12;
    public static int cellSize = 24;
    /**
     * Read once at class load to derive screenMargin: 123 + 33 = 156.
     */
    private static int panelHeight = 33;

    public static int spacing = 8;
    public static int screenMargin = 123 + panelHeight;

    /**
     * Increased by tickStep every pass and reset by releaseAssets. The story screens compare it
     * with the length of the current text, so a first select jumps it to the full length and only
     * a second select turns the page.
     */
    public static int stateTimer;
    /**
     * True once loadStateAssets has run for the current screen. releaseAssets clears it, which
     * makes the next paint load again.
     */
    private static boolean resourcesReady = false;

    /**
     * Images for menus and dialogs. Each is loaded only by the states that use it and nulled by
     * releaseAssets.
     */
    private static Image logoImage;
    public static Image backImage;
    public static Image soundOnImage;
    public static Image soundOffImage;
    public static Image volumeBar1Image;
    public static Image volumeBar2Image;
    public static Image volumeBar3Image;
    public static Image volumeBar4Image;

    private static Image arrowImage;
    /**
     * Rotated 90 and 270 degrees at load so the shared picture points each way. Both are nulled
     * along with the other Language assets.
     */
    public static Sprite leftArrowSprite;
    public static Sprite rightArrowSprite;

    /**
     * Level and map images. The game state fills the shared platform, background, column and grass
     * fields from different files according to levelIndex.
     */
    public static Image mapImage;
    public static Image mapArrowImage;
    public static Image tileImage;
    public static Image grassImage;
    public static Image grassRightImage;
    public static Image grassLeftImage;
    public static Image platformImage;
    public static Image bgLayer1Image;
    public static Image bgLayer2Image;
    public static Image bgLayer3Image;
    public static Image columnImage;
    public static Image platformAltImage;
    public static Image moonImage;

    private static Image senshiImage;
    public static Sprite senshiSprite;
    private static Image starsImage;
    public static Sprite starsSprite;
    public static Sprite starsSpriteMirror;
    private static Image starItemImage;

    /**
     * Pools sized 110, of which loadStateAssets fills and releaseAssets clears slots 0 to 99.
     */
    public static Sprite[] starItemSprites = new Sprite[110];
    private static Image ninja2Image;
    public static Sprite[] ninja2Sprites = new Sprite[110];
    private static Image ninja1Image;
    public static Sprite[] ninja1Sprites = new Sprite[110];
    private static Image ninja3Image;
    public static Sprite[] ninja3Sprites = new Sprite[110];
    private static Image particlesImage;
    public static Sprite particleSprite;
    private static Image bloodImage;
    public static Sprite bloodSprite;

    public static Image okButtonImage;
    public static Image backButtonImage;
    public static Image help1Image;
    public static Image help2Image;
    public static Image help3Image;
    public static Image introOneImage;
    public static Image intro2Image;
    public static Image intro3Image;

    private static Image budaImage;
    public static Sprite[] budaSprites = new Sprite[110];

    private static Image thunderImage;
    public static Sprite thunderSprite;

    public static Image obstacleImage;

    private static Image impactImage;
    public static Sprite impactSprite;

    public static Image columnStoneImage;
    public static Image spikeImage;
    public static Sprite[] spikeSprites = new Sprite[110];

    public static Image gameOverImage;
    public static Image victoryImage;
    public static Image panelUpImage;
    public static Image borderMenuImage;
    public static Image pauseButtonImage;

    public static Image cherryImage;
    public static Sprite cherrySprite;

    /**
     * Advances from 0 to 4 only through prev, next, prev, next on the About screen; a key in the
     * wrong order leaves it unchanged. Nothing in this class sets it back to 0.
     */
    private static byte secretCodeStep;
    /**
     * Set when the level store holds the final record. It enables left and right level choice on
     * the map and draws the arrow hints there.
     */
    public static boolean levelChoiceUnlocked = false;
    /**
     * Chooses how updateMusicPlayer loops a song. False uses a fixed loop point per song type, and
     * true rewinds near the player's reported end; createSong clears it for each new song.
     */
    private static boolean introPlayed;
    /**
     * Song players are created by createSong and closed and nulled by stopMusic. The hit players
     * belong to the level and menu assets and are closed by releaseAssets.
     */
    private static Player mainMusic;
    private static Player gameOverMusic;
    private static Player gameOverTotalMusic;
    private static Player endingMusic;
    private static Player levelWinMusic;
    private static Player hitSound;
    private static Player hitSenshiSound;
    private static Player spareSound1;
    private static Player spareSound2;
    private static Player spareSound3;
    /**
     * musicVolume comes from the last song player realized and sfxVolume from the last effect
     * started. Both stay null until then, and every setLevel call on them sits inside a try block.
     */
    private static VolumeControl musicVolume;
    private static VolumeControl sfxVolume;
    /**
     * True after the current song's start(). It is cleared by createSong, and also when a finished
     * song is found back in the PREFETCHED state, which lets the song start again.
     */
    private static boolean songStarted;
    /**
     * Requests set from outside the input code and consumed near the end of each pass in run().
     */
    public static boolean failSongPending;
    public static boolean hitSoundPending;
    public static boolean senshiHitPending;
    private static InputStream sfxStream;
    private static InputStream songStream;

    /**
     * Makes one pointer release act only once on the map and in the level, where the pointer is
     * not reset after a match. pointerPressed clears it for the next touch.
     */
    private static boolean tapConsumed;
    /**
     * pointerState is 0 idle, 1 released, 2 pressed and 3 dragging. pointerX and pointerY hold the
     * last reported position; pressStartX and pressStartY hold the press point.
     */
    private static int pointerX;
    private static int pointerY;
    private static int pressStartX;
    private static int pressStartY;
    private static int pointerState = 0;
    private static int dragCount = 0;
    /**
     * The back hot zone is the bottom-right 60 by 66 rectangle, meaning x above 180 and y above
     * 334 on the 240 by 400 layout.
     */
    private static int backZoneWidth = 60;
    private static int backZoneHeight = 66;

    /**
     * Picks the first language from the locale prefix: "en" gives 0, "es" gives 1, and only the
     * exact string "pt-BR" gives 2. Any other locale leaves LanguageIndex.index as it is, with
     * useDefaultLocale and localeKnown both false.
     */
    public SenshiCanvas() {
        setFullScreenMode(true);
        pointerSupported = hasPointerEvents() && hasPointerMotionEvents();
        localeCode = System.getProperty("microedition.locale");
        // A missing or too-short locale only marks the default. Whether the picker appears is
        // decided later in paint, after loadLanguageSetting has looked for a saved choice. For
        // example, "fr-FR" with no saved language shows the picker, because the splash load sets
        // useDefaultLocale and localeKnown stays false; with "en-US", localeKnown is true and the
        // picker is skipped.
        if (localeCode == null || localeCode.length() < 2) {
            useDefaultLocale = true;
        } else if ("en".equals(localeCode.substring(0, 2))) {
            LanguageIndex.index = 0;
            useDefaultLocale = false;
            localeKnown = true;
        } else if ("es".equals(localeCode.substring(0, 2))) {
            LanguageIndex.index = 1;
            useDefaultLocale = false;
            localeKnown = true;
        } else if ("pt-BR".equals(localeCode)) {
            LanguageIndex.index = 2;
            useDefaultLocale = false;
            localeKnown = true;
        } else {
            return;
        }
    }

    /**
     * Runs forever on its own thread. Fonts, saved level and continues are loaded before the first
     * frame so the menus can show them.
     */
    public final void run() {
        TextDraw.load();
        loadLevelProgress();
        loadContinues();

        while (true) {
            repaint();
            throttleFrame();

            // Touch is turned into the key codes keyPressed understands: -3 prev, -4 next, -5
            // select, -7 cancel. Rows are placed by fixed pixel bounds on the 240 by 400 layout.
            // After a match the pointer and press anchor are reset, so the same release is not
            // matched again on the next pass.
            if (pointerSupported) {
                if (gameState == stateLanguage) {
                    // The language row spans y 217 to 257. The left 60 pixels step back, the
                    // middle band from x 100 to 140 confirms, and the right 60 pixels step
                    // forward.
                    if (isTapInRect(0, 217, 60, 257, true, false)) {
                        keyPressed(-3);
                        resetPressAnchor();
                        resetPointer();
                    } else if (isTapInRect(100, 217, 140, 257, true, false)) {
                        keyPressed(-5);
                        resetPressAnchor();
                        resetPointer();
                    } else if (isBackTapped(backZoneWidth)) {
                        keyPressed(-7);
                        resetPressAnchor();
                        resetPointer();
                    } else if (isTapInRect(180, 217, 240, 257, true, false)) {
                        keyPressed(-4);
                        resetPressAnchor();
                        resetPointer();
                    }
                } else if (gameState == stateMainMenu) {
                    // Five rows, each 40 pixels tall and 57 apart, starting at y 103. A tap sets
                    // menuSelection to its row before sending select, so the tapped row is the one
                    // chosen.
                    if (isTapInRect(0, 103, 240, 143, true, false)) {
                        menuSelection = 0;
                        keyPressed(-5);
                        resetPressAnchor();
                        resetPointer();
                    } else if (isTapInRect(0, 160, 240, 200, true, false)) {
                        menuSelection = 1;
                        keyPressed(-5);
                        resetPressAnchor();
                        resetPointer();
                    } else if (isTapInRect(0, 217, 240, 257, true, false)) {
                        menuSelection = 2;
                        keyPressed(-5);
                        resetPressAnchor();
                        resetPointer();
                    } else if (isTapInRect(0, 274, 240, 314, true, false)) {
                        menuSelection = 3;
                        keyPressed(-5);
                        resetPressAnchor();
                        resetPointer();
                    } else if (isTapInRect(0, 331, 240, 371, true, false)) {
                        menuSelection = 4;
                        keyPressed(-5);
                        resetPressAnchor();
                        resetPointer();
                    } else if (isBackTapped(backZoneWidth)) {
                        keyPressed(-7);
                        resetPressAnchor();
                        resetPointer();
                    }
                } else if (gameState == statePlayMenu) {
                    // The second row reacts only when a delete question is open or a saved level
                    // exists, the same rule the down key follows.
                    if (isTapInRect(0, 103, 240, 143, true, false)) {
                        menuSelection = 0;
                        keyPressed(-5);
                        resetPressAnchor();
                        resetPointer();
                    } else if (isTapInRect(0, 160, 240, 200, true, false)) {
                        if (deleteQuestionOpen) {
                            menuSelection = 1;
                            keyPressed(-5);
                            resetPressAnchor();
                            resetPointer();
                        } else if (hasSavedLevel) {
                            menuSelection = 1;
                            keyPressed(-5);
                            resetPressAnchor();
                            resetPointer();
                        }
                    } else if (isBackTapped(backZoneWidth)) {
                        keyPressed(-7);
                        resetPressAnchor();
                        resetPointer();
                    }
                } else if (gameState == stateOptions) {
                    if (isTapInRect(0, 103, 240, 143, true, false)) {
                        menuSelection = 0;
                        keyPressed(-5);
                        resetPressAnchor();
                        resetPointer();
                    } else if (isTapInRect(0, 160, 240, 200, true, false)) {
                        menuSelection = 1;
                        keyPressed(-5);
                        resetPressAnchor();
                        resetPointer();
                    } else if (!isTapInRect(0, 217, 240, 257, true, false)) {
                        if (isBackTapped(backZoneWidth)) {
                            keyPressed(-7);
                            resetPressAnchor();
                            resetPointer();
                        }
                    }
                } else if (gameState == stateHelp) {
                    // Back is tested before the right-hand column because the back zone lies
                    // inside it. The left column, x 0 to 100, pages back; the right one, x 140 to
                    // 240, pages forward.
                    if (isBackTapped(backZoneWidth)) {
                        keyPressed(-7);
                        resetPressAnchor();
                        resetPointer();
                    } else if (isTapInRect(0, 0, 100, 400, true, false)) {
                        keyPressed(-3);
                        resetPressAnchor();
                        resetPointer();
                    } else if (isTapInRect(140, 0, 240, 400, true, false)) {
                        keyPressed(-4);
                        resetPressAnchor();
                        resetPointer();
                    }
                } else if (gameState == stateQuitConfirm) {
                    // The exit question uses the second and third row positions: the upper one
                    // maps to selection 0, the lower one to 1.
                    if (isTapInRect(0, 160, 240, 200, true, false)) {
                        menuSelection = 0;
                        keyPressed(-5);
                        resetPressAnchor();
                        resetPointer();
                    } else if (isTapInRect(0, 217, 240, 257, true, false)) {
                        menuSelection = 1;
                        keyPressed(-5);
                        resetPressAnchor();
                        resetPointer();
                    } else if (isBackTapped(backZoneWidth)) {
                        menuSelection = 0;
                        keyPressed(-7);
                        resetPressAnchor();
                        resetPointer();
                    }
                } else if (gameState == stateAbout) {
                    // The full-screen test comes first, so a tap anywhere, including the back
                    // corner, is read as select.
                    if (isFullScreenTap()) {
                        keyPressed(-5);
                        resetPressAnchor();
                        resetPointer();
                    } else if (isBackTapped(backZoneWidth)) {
                        menuSelection = 3;
                        keyPressed(-7);
                        resetPressAnchor();
                        resetPointer();
                    }
                } else if (gameState == stateContinue) {
                    if (isFullScreenTap()) {
                        keyPressed(-5);
                        resetPressAnchor();
                        resetPointer();
                    }
                } else if (gameState == stateIntro) {
                    // Back is tested first. isBackTapped resets the pointer when it matches, so
                    // the full-screen test that follows no longer sees that tap.
                    if (isBackTapped(backZoneWidth)) {
                        keyPressed(-7);
                        resetPressAnchor();
                        resetPointer();
                    }
                    if (isFullScreenTap()) {
                        keyPressed(-5);
                        resetPressAnchor();
                        resetPointer();
                    }
                } else if (gameState == stateSoundQuestion) {
                    // The two answers are rows 1 and 2, matching the range the keys allow on this
                    // screen.
                    if (isTapInRect(0, 160, 240, 200, true, false)) {
                        menuSelection = 1;
                        keyPressed(-5);
                        resetPressAnchor();
                        resetPointer();
                    } else if (isTapInRect(0, 217, 240, 257, true, false)) {
                        menuSelection = 2;
                        keyPressed(-5);
                        resetPressAnchor();
                        resetPointer();
                    }
                } else if (gameState == stateSettings) {
                    if (isBackTapped(backZoneWidth)) {
                        keyPressed(-7);
                        resetPressAnchor();
                        resetPointer();
                    } else if (isTapInRect(0, 160, 240, 210, true, false)) {
                        menuSelection = 0;
                        if (musicEnabled) {
                            keyPressed(-3);
                        } else {
                            keyPressed(-4);
                        }
                        resetPressAnchor();
                        resetPointer();
                    } else if (isTapInRect(0, 217, 240, 267, true, false)) {
                        menuSelection = 1;
                        if (sfxEnabled) {
                            keyPressed(-3);
                        } else {
                            keyPressed(-4);
                        }
                        resetPressAnchor();
                        resetPointer();
                    } else if (isTapInRect(0, 274, 240, 324, true, false)) {
                        if (volumeStep >= 0 && volumeStep <= 2) {
                            volumeStep++;
                        } else if (volumeStep == 3) {
                            volumeStep = 0;
                        }
                        resetPressAnchor();
                        resetPointer();
                    }
                } else if (gameState == stateMap) {
                    // The map keeps the pointer after a match and relies on tapConsumed instead.
                    // The OK button fills the bottom-left corner by okButtonImage's size; above
                    // it, the left half of the screen steps back and the right half steps forward.
                    if (pointerState == 1 && !tapConsumed && isTapInRect(
                            0,
                            400 - okButtonImage.getHeight(),
                            okButtonImage.getWidth(),
                            400,
                            true,
                            false
                    )) {
                        tapConsumed = true;
                        keyPressed(-5);
                    } else if (pointerState == 1 && !tapConsumed && isTapInRect(0, 0, 120, 400 - okButtonImage.getHeight(), true, false)) {
                        tapConsumed = true;
                        keyPressed(-3);
                    } else if (pointerState == 1 && !tapConsumed && isTapInRect(120, 0, 240, 400 - okButtonImage.getHeight(), true, false)) {
                        tapConsumed = true;
                        keyPressed(-4);
                    }
                } else if (gameState == stateGameOver) {
                    // Same order as the intro: the back zone first, then a full-screen tap.
                    if (isBackTapped(backZoneWidth)) {
                        keyPressed(-7);
                        resetPressAnchor();
                        resetPointer();
                    }
                    if (isFullScreenTap()) {
                        keyPressed(-5);
                        resetPressAnchor();
                        resetPointer();
                    }
                } else if (gameState == stateGame) {
                    // While paused, there are four rows 50 pixels tall, starting every 40 pixels
                    // from y 100. Adjacent rows overlap by 10 pixels and the upper row wins, so y
                    // 145 selects row 0.
                    if (GameScene.pausedFlag) {
                        if (!abandonQuestionOpen) {
                            if (isTapInRect(0, 100, 240, 150, true, false)) {
                                menuSelection = 0;
                                keyPressed(-5);
                                resetPressAnchor();
                                resetPointer();
                            } else if (isTapInRect(0, 140, 240, 190, true, false)) {
                                menuSelection = 1;
                                keyPressed(-5);
                                resetPressAnchor();
                                resetPointer();
                            } else if (isTapInRect(0, 180, 240, 230, true, false)) {
                                menuSelection = 2;
                                keyPressed(-5);
                                resetPressAnchor();
                                resetPointer();
                            } else if (isTapInRect(0, 220, 240, 270, true, false)) {
                                menuSelection = 3;
                                keyPressed(-5);
                                resetPressAnchor();
                                resetPointer();
                            }
                        } else if (isTapInRect(0, 180, 240, 230, true, false)) {
                            menuSelection = 0;
                            keyPressed(-5);
                            resetPressAnchor();
                            resetPointer();
                        } else if (isTapInRect(0, 220, 240, 270, true, false)) {
                            menuSelection = 1;
                            keyPressed(-5);
                            resetPressAnchor();
                            resetPointer();
                        }
                    } else {
                        if (!GameScene.exitingLevel) {
                            // A drag of more than 10 pixels above or below the press point becomes
                            // up or down. pointerY is snapped back to the press point, so a long
                            // drag needs another 10 pixels to fire again.
                            if (pointerY < pressStartY - 10 && pointerState == 3) {
                                upPressed = true;
                                pointerY = pressStartY;
                            } else if (pointerY > pressStartY + 10 && pointerState == 3) {
                                downPressed = true;
                                pointerY = pressStartY;
                            } else if (pointerState == 1 && pointerY < pressStartY + 10 && pointerY > pressStartY - 10 && !tapConsumed && GameScene.playerState != 5) {
                                tapConsumed = true;
                                keyPressed(-5);
                            } else if (pressStartX > 240 - pauseButtonImage.getWidth() && pressStartY < pauseButtonImage.getHeight() && pointerState == 1) {
                                selectPressed = false;
                                keyPressed(-7);
                                resetPressAnchor();
                                resetPointer();
                            }
                        }

                        // With playerState 5, a tap counts only when pointerY still equals the
                        // press point.
                        if (pointerState == 1 && pointerY == pressStartY && !tapConsumed && GameScene.playerState == 5) {
                            tapConsumed = true;
                            keyPressed(-5);
                        } else if (pointerState == 1 && !tapConsumed && GameScene.playerState != 5 && GameScene.exitingLevel && GameScene.transitionTimer == 30 && !GameScene.gameOverFlag) {
                            tapConsumed = true;
                            keyPressed(-5);
                        }

                        // After gameOverFlag is set, a tap is passed on only once
                        // GameScene.finished is true.
                        if (GameScene.gameOverFlag && pointerState == 1 && !tapConsumed && GameScene.finished) {
                            tapConsumed = true;
                            keyPressed(-5);
                        }
                    }
                } else if (gameState == stateVictory && isFullScreenTap()) {
                    keyPressed(-5);
                    resetPressAnchor();
                    resetPointer();
                }
            }

            // Key-driven state logic. Each branch clears the latches it acts on; any it leaves set
            // stay set until a release or a later state clears them.
            if (gameState == stateLanguage) {
                // Unless TextDraw.latinOnly is set, index 3 is never kept. Moving forward onto it
                // jumps to 4 when bengaliFont is set and falls back to 2 otherwise, and moving
                // back onto it goes on to 2. For example, from 2 with bengaliFont set, next gives
                // 4.
                if (nextPressed && LanguageIndex.index < LanguageIndex.lastIndex) {
                    LanguageIndex.index++;
                    if (!TextDraw.latinOnly && LanguageIndex.index == 3 && TextDraw.bengaliFont) {
                        LanguageIndex.index++;
                    }
                    if (!TextDraw.latinOnly && LanguageIndex.index == 3 && !TextDraw.bengaliFont) {
                        LanguageIndex.index--;
                    }
                    nextPressed = false;
                } else if (prevPressed && LanguageIndex.index > 0) {
                    LanguageIndex.index--;
                    prevPressed = false;
                    if (!TextDraw.latinOnly && LanguageIndex.index == 3) {
                        LanguageIndex.index--;
                    }
                }

                // Select or the soft key stores the choice. deleteLangStore runs first;
                // loadLanguageSetting then reopens the now empty store and returns without closing
                // it, so saveLanguage has an open handle and writes the name as the single record.
                if (!selectPressed && !softKeyPressed) {
                    if (cancelPressed) {
                        releaseAssets();
                        gameState = stateOptions;
                        loadStateAssets();
                        // The cursor returns to the Language row of Options.
                        menuSelection = 1;
                        cancelPressed = false;
                    }
                } else {
                    if (LanguageIndex.index == 0) {
                        deleteLangStore();
                        loadLanguageSetting();
                        saveLanguage("ingles");
                    } else if (LanguageIndex.index == 1) {
                        deleteLangStore();
                        loadLanguageSetting();
                        saveLanguage("espanol");
                    } else if (LanguageIndex.index == 2) {
                        deleteLangStore();
                        loadLanguageSetting();
                        saveLanguage("brasil");
                    } else if (LanguageIndex.index == 3) {
                        deleteLangStore();
                        loadLanguageSetting();
                        saveLanguage("bengali");
                    } else if (LanguageIndex.index == 4) {
                        deleteLangStore();
                        loadLanguageSetting();
                        saveLanguage("arabe");
                    }
                    pickerRequested = false;
                    menuSelection = 1;
                    selectPressed = false;
                    softKeyPressed = false;
                    releaseAssets();
                    gameState = stateOptions;
                    loadStateAssets();
                }
            } else if (gameState == stateMainMenu) {
                // The cursor is clamped to rows 0 to 4. Cancel has no effect on this screen.
                if (downPressed) {
                    if (menuSelection < 4) {
                        menuSelection++;
                    }
                    downPressed = false;
                } else if (upPressed) {
                    if (menuSelection > 0) {
                        menuSelection--;
                    }
                    upPressed = false;
                } else if (!selectPressed && !softKeyPressed) {
                    if (cancelPressed) {
                    }
                } else {
                    // Only the play menu has its own assets; the other choices keep the ones
                    // already loaded.
                    if (menuSelection == 0) {
                        releaseAssets();
                        gameState = statePlayMenu;
                        loadStateAssets();
                    } else if (menuSelection == 1) {
                        // Options, Help, About and Exit reuse the assets loaded for this menu,
                        // so no releaseAssets is needed here.
                        gameState = stateOptions;
                        menuSelection = 0;
                    } else if (menuSelection == 2) {
                        gameState = stateHelp;
                        menuSelection = 0;
                    } else if (menuSelection == 3) {
                        gameState = stateAbout;
                        menuSelection = 0;
                    } else if (menuSelection == 4) {
                        gameState = stateQuitConfirm;
                        menuSelection = 0;
                    }
                    selectPressed = false;
                    softKeyPressed = false;
                }
            } else if (gameState == statePlayMenu) {
                // Down moves to row 1 only while the delete question is open or a saved level
                // exists, so without saved progress the cursor stays on row 0.
                if (downPressed) {
                    if (deleteQuestionOpen) {
                        if (menuSelection <= 0) {
                            menuSelection++;
                        }
                    } else if (hasSavedLevel && menuSelection <= 0) {
                        menuSelection++;
                    }
                    downPressed = false;
                } else if (upPressed) {
                    if (menuSelection > 0) {
                        menuSelection--;
                    }
                    upPressed = false;
                } else if (!selectPressed && !softKeyPressed) {
                    if (cancelPressed) {
                        deleteQuestionOpen = false;
                        menuSelection = 0;
                        releaseAssets();
                        gameState = stateMainMenu;
                        loadStateAssets();
                        cancelPressed = false;
                    }
                } else {
                    // Without the question, row 0 goes to the map and row 1 opens the question.
                    // With it, row 0 wipes progress and row 1 closes it.
                    if (!deleteQuestionOpen) {
                        if (menuSelection == 0) {
                            releaseAssets();
                            gameState = stateMap;
                            loadStateAssets();
                        } else if (menuSelection == 1) {
                            deleteQuestionOpen = true;
                        }
                    } else if (menuSelection == 0) {
                        // Deleting and then reloading resets through the empty-record paths:
                        // loadLevelProgress gives levelIndex 0 with hasSavedLevel false, and
                        // loadContinues gives 5.
                        deleteLevelStore();
                        loadLevelProgress();
                        deleteContinuesStore();
                        loadContinues();
                        deleteQuestionOpen = false;
                        levelChoiceUnlocked = false;
                    } else if (menuSelection == 1) {
                        deleteQuestionOpen = false;
                        menuSelection = 0;
                    }
                    selectPressed = false;
                    softKeyPressed = false;
                }
            } else if (gameState == stateOptions) {
                // Options has two rows, so the keys move the cursor only between 0 and 1.
                if (downPressed) {
                    if (menuSelection <= 0) {
                        menuSelection++;
                    }
                    downPressed = false;
                } else if (upPressed) {
                    if (menuSelection > 0) {
                        menuSelection--;
                    }
                    upPressed = false;
                } else if (!selectPressed && !softKeyPressed) {
                    // Cancel returns to the main menu with its cursor on the Options row, without
                    // reloading assets.
                    if (cancelPressed) {
                        menuSelection = 1;
                        gameState = stateMainMenu;
                        cancelPressed = false;
                    }
                } else {
                    // Row 1 opens the Language picker and row 0 opens the sound settings.
                    if (menuSelection == 2) {
                        gameState = stateMainMenu;
                        menuSelection = 1;
                    } else if (menuSelection == 1) {
                        releaseAssets();
                        gameState = stateLanguage;
                        loadStateAssets();
                        // The picker opens on the current language. Setting pickerRequested keeps
                        // its paint on the picker instead of forwarding to the sound question.
                        menuSelection = LanguageIndex.index;
                        pickerRequested = true;
                    } else if (menuSelection == 0) {
                        gameState = stateSettings;
                        menuSelection = 0;
                    }
                    selectPressed = false;
                    softKeyPressed = false;
                }
            } else if (gameState == stateHelp) {
                // Help has three pages, 0 to 2. Next, select and the soft key turn forward; prev
                // turns back; cancel returns to the main menu on the Help row.
                if (!nextPressed && !selectPressed && !softKeyPressed) {
                    if (prevPressed) {
                        if (menuSelection > 0) {
                            menuSelection--;
                        }
                        prevPressed = false;
                    } else if (cancelPressed) {
                        cancelPressed = false;
                        softKeyPressed = false;
                        selectPressed = false;
                        menuSelection = 2;
                        gameState = stateMainMenu;
                    }
                } else {
                    if (menuSelection < 2) {
                        menuSelection++;
                    }
                    nextPressed = false;
                    selectPressed = false;
                    softKeyPressed = false;
                }
            } else if (gameState == stateQuitConfirm) {
                // The exit question has rows 0 and 1. Row 0 or cancel returns to the main menu on
                // the Exit row.
                if (downPressed) {
                    if (menuSelection <= 0) {
                        menuSelection++;
                    }
                    downPressed = false;
                } else if (upPressed) {
                    if (menuSelection > 0) {
                        menuSelection--;
                    }
                    upPressed = false;
                } else if (!selectPressed && !softKeyPressed) {
                    if (cancelPressed) {
                        menuSelection = 4;
                        gameState = stateMainMenu;
                        cancelPressed = false;
                    }
                } else {
                    if (menuSelection == 0) {
                        gameState = stateMainMenu;
                        menuSelection = 4;
                    } else if (menuSelection == 1) {
                        // levelIndex is a byte lowered by one before saveNextLevel and
                        // saveContinuesLeft run; at 0 it becomes -1.
                        levelIndex--;
                        GameScene.saveNextLevel();
                        GameScene.saveContinuesLeft();
                        MidletPBSP.quitApp();
                    }
                    selectPressed = false;
                    softKeyPressed = false;
                }
            } else if (gameState == stateAbout) {
                // Any select or cancel returns to the main menu on the About row. prev and next
                // are not cleared here; they stay set until released.
                if (selectPressed || cancelPressed) {
                    gameState = stateMainMenu;
                    menuSelection = 3;
                }
                selectPressed = false;
                softKeyPressed = false;
                cancelPressed = false;
                // All four checks run in one pass, so with both prev and next latched the step can
                // go from 0 to 4 at once.
                if (prevPressed && secretCodeStep == 0) {
                    secretCodeStep = 1;
                }
                if (nextPressed && secretCodeStep == 1) {
                    secretCodeStep = 2;
                }
                if (prevPressed && secretCodeStep == 2) {
                    secretCodeStep = 3;
                }
                if (nextPressed && secretCodeStep == 3) {
                    secretCodeStep = 4;
                }
            } else if (gameState == stateContinue) {
                // Any confirming or cancelling key returns to the main menu on row 0.
                if (selectPressed || cancelPressed || softKeyPressed) {
                    gameState = stateMainMenu;
                    menuSelection = 0;
                }
                selectPressed = false;
                cancelPressed = false;
                softKeyPressed = false;
            } else if (gameState == stateIntro) {
                // Select or the soft key first reveals the rest of the current page's text; the
                // page turns only when stateTimer already covers it. Each page change calls
                // releaseAssets, so the next paint loads that page's image.
                if (selectPressed || softKeyPressed) {
                    if (chapterIndex == 1) {
                        // Page 1 is compared with introStrings[0], page 2 with introStrings[1] and
                        // page 3 with introStrings[2].
                        if (stateTimer < StringTable.introStrings[0][LanguageIndex.index].length()) {
                            stateTimer = StringTable.introStrings[0][LanguageIndex.index].length();
                        } else {
                            releaseAssets();
                            stateTimer = 0;
                            chapterIndex = 2;
                        }
                    } else if (chapterIndex == 2) {
                        if (stateTimer < StringTable.introStrings[1][LanguageIndex.index].length()) {
                            stateTimer = StringTable.introStrings[1][LanguageIndex.index].length();
                        } else {
                            releaseAssets();
                            stateTimer = 0;
                            chapterIndex = 3;
                        }
                    } else if (chapterIndex == 3) {
                        if (stateTimer < StringTable.introStrings[2][LanguageIndex.index].length()) {
                            stateTimer = StringTable.introStrings[2][LanguageIndex.index].length();
                        } else {
                            releaseAssets();
                            gameState = stateContinue;
                            menuSelection = 0;
                            loadStateAssets();
                            stateTimer = 0;
                        }
                    }
                    selectPressed = false;
                    softKeyPressed = false;
                }
                // Cancel skips the rest of the intro and goes straight to the continue screen.
                if (cancelPressed) {
                    releaseAssets();
                    gameState = stateContinue;
                    loadStateAssets();
                    menuSelection = 0;
                    cancelPressed = false;
                }
            } else if (gameState == stateSoundQuestion) {
                // The answers are rows 1 and 2; the cursor cannot move above row 1.
                if (downPressed) {
                    if (menuSelection < 2) {
                        menuSelection++;
                    }
                    downPressed = false;
                } else if (upPressed) {
                    if (menuSelection > 1) {
                        menuSelection--;
                    }
                    upPressed = false;
                } else if (selectPressed) {
                    stateTimer = 0;
                    // Row 1 turns music and effects off and row 2 turns both on. Either way the
                    // intro starts with its cursor reset.
                    if (menuSelection == 1) {
                        musicEnabled = false;
                        sfxEnabled = false;
                        menuSelection = 0;
                        releaseAssets();
                        gameState = stateIntro;
                        loadStateAssets();
                    } else if (menuSelection == 2) {
                        musicEnabled = true;
                        sfxEnabled = true;
                        menuSelection = 0;
                        releaseAssets();
                        gameState = stateIntro;
                        loadStateAssets();
                    }
                    selectPressed = false;
                }
            } else if (gameState == stateSettings) {
                // Three rows: 0 is music, 1 is effects, 2 is volume.
                if (downPressed) {
                    if (menuSelection < 2) {
                        menuSelection++;
                    }
                    downPressed = false;
                } else if (upPressed) {
                    if (menuSelection > 0) {
                        menuSelection--;
                    }
                    upPressed = false;
                }
                // The soft key toggles the selected row. Turning music off stops the songs.
                if (softKeyPressed) {
                    if (menuSelection == 0) {
                        musicEnabled = !musicEnabled;
                        stopMusic();
                    } else if (menuSelection == 1) {
                        sfxEnabled = !sfxEnabled;
                    } else if (menuSelection == 2 && ++volumeStep >= 4) {
                        volumeStep = 0;
                    }
                    softKeyPressed = false;
                }
                // Prev turns the selected setting off or lowers the volume; next turns it on or
                // raises it. On these keys volume stays within 0 to 3.
                if (prevPressed) {
                    if (menuSelection == 0) {
                        musicEnabled = false;
                        stopMusic();
                    } else if (menuSelection == 1) {
                        sfxEnabled = false;
                    } else if (menuSelection == 2 && volumeStep > 0) {
                        volumeStep--;
                    }
                    prevPressed = false;
                } else if (nextPressed) {
                    if (menuSelection == 0) {
                        musicEnabled = true;
                    } else if (menuSelection == 1) {
                        // Turning sfxEnabled on queues a hit sound, which plays at the end of
                        // this pass.
                        sfxEnabled = true;
                        hitSoundPending = true;
                    } else if (menuSelection == 2 && volumeStep < 3) {
                        volumeStep++;
                    }
                    nextPressed = false;
                }
                // The volume is applied on every pass in this state. volumeLevel is set before
                // setLevel, so it changes even when a control is still null and the call throws.
                if (volumeStep == 0) {
                    try {
                        volumeLevel = 25;
                        musicVolume.setLevel(25);
                        sfxVolume.setLevel(25);
                    } catch (Exception e) {
                    }
                } else if (volumeStep == 1) {
                    try {
                        volumeLevel = 50;
                        musicVolume.setLevel(50);
                        sfxVolume.setLevel(50);
                    } catch (Exception e) {
                    }
                } else if (volumeStep == 2) {
                    try {
                        volumeLevel = 75;
                        musicVolume.setLevel(75);
                        sfxVolume.setLevel(75);
                    } catch (Exception e) {
                    }
                } else if (volumeStep == 3) {
                    try {
                        volumeLevel = 100;
                        musicVolume.setLevel(100);
                        sfxVolume.setLevel(100);
                    } catch (Exception e) {
                    }
                }
                // Cancel returns to Options on row 0 and clears the other latches so none carries
                // over.
                if (cancelPressed) {
                    softKeyPressed = false;
                    cancelPressed = false;
                    selectPressed = false;
                    menuSelection = 0;
                    gameState = stateOptions;
                }
            } else if (gameState == stateMap) {
                // Choosing a level on the map works only once levelChoiceUnlocked is set, and the
                // index stays within 0 to 14. Resetting ToggleFlag.initialized rebuilds the labels
                // on the next paint.
                if (!softKeyPressed && !selectPressed) {
                    if (levelChoiceUnlocked) {
                        if (prevPressed) {
                            if (levelIndex > 0) {
                                levelIndex--;
                                ToggleFlag.initialized = false;
                            }
                            prevPressed = false;
                        } else if (nextPressed) {
                            if (levelIndex < 14) {
                                levelIndex++;
                                ToggleFlag.initialized = false;
                            }
                            nextPressed = false;
                        }
                    }
                } else {
                    // Select or the soft key starts the chosen level. Music stops, map assets are
                    // freed, the level assets load here on the loop thread, and GameScene is told
                    // to set up again.
                    stopMusic();
                    softKeyPressed = false;
                    selectPressed = false;
                    releaseAssets();
                    gameState = stateGame;
                    loadStateAssets();
                    GameScene.initialized = false;
                }
            } else if (gameState == stateGame) {
                // Cancel pauses only during normal play: not at game over, not with playerState 5,
                // not when already paused and not while the level is exiting. Music stops and any
                // queued hit sound is dropped.
                if (cancelPressed && !GameScene.gameOverFlag && GameScene.playerState != 5 && !GameScene.pausedFlag && !GameScene.exitingLevel) {
                    stopMusic();
                    hitSoundPending = false;
                    GameScene.pausedFlag = true;
                }
                if (GameScene.pausedFlag) {
                    if (!abandonQuestionOpen) {
                        // Pause menu rows: 0 resumes, 1 toggles music, 2 toggles effects and 3
                        // opens the abandon question.
                        if (selectPressed) {
                            if (menuSelection == 0) {
                                GameScene.pausedFlag = false;
                            } else if (menuSelection == 1) {
                                musicEnabled = !musicEnabled;
                            } else if (menuSelection == 2) {
                                sfxEnabled = !sfxEnabled;
                            } else if (menuSelection == 3) {
                                abandonQuestionOpen = true;
                                menuSelection = 0;
                            }
                            selectPressed = false;
                        }
                        // Up and down are cleared after this branch, so a held key moves the
                        // cursor once per press.
                        if (downPressed && menuSelection < 3) {
                            menuSelection++;
                        }
                        if (upPressed && menuSelection > 0) {
                            menuSelection--;
                        }
                    } else {
                        // In the abandon question, 0 closes it and 1 clears the pause and leaves
                        // the level for the main menu.
                        if (selectPressed) {
                            if (menuSelection == 0) {
                                abandonQuestionOpen = false;
                                menuSelection = 0;
                            } else if (menuSelection == 1) {
                                GameScene.pausedFlag = false;
                                abandonQuestionOpen = false;
                                menuSelection = 0;
                                releaseAssets();
                                gameState = stateMainMenu;
                                loadStateAssets();
                            }
                        }
                        if (downPressed) {
                            menuSelection = 1;
                        }
                        if (upPressed) {
                            menuSelection = 0;
                        }
                    }
                    // Clearing select after every paused pass keeps a menu press from reaching the
                    // play checks once the pause ends.
                    selectPressed = false;
                } else {
                    // With levelStarted false, select is dropped here, including a touch tap, so
                    // only the soft key reaches the checks below.
                    if (!GameScene.levelStarted) {
                        selectPressed = false;
                    }
                    // While GameScene.inputLocked is set, select and the soft key are dropped.
                    if (!GameScene.inputLocked) {
                        // A jump starts only from playerState 1 and away from the end, setting
                        // velocityY to -14 and playerState to 3. Down in the same state sets
                        // droppingThrough instead.
                        if (upPressed && GameScene.playerState == 1 && !GameScene.nearEnd) {
                            GameScene.velocityY = -14;
                            GameScene.playerState = 3;
                            upPressed = false;
                            GameScene.droppingThrough = false;
                        } else if (downPressed && GameScene.playerState == 1 && !GameScene.nearEnd) {
                            GameScene.droppingThrough = true;
                            downPressed = false;
                        } else if (selectPressed || softKeyPressed) {
                            // During normal play, select or the soft key requests an attack.
                            // Otherwise it acts only when transitionTimer is exactly 30: an
                            // exiting level sets gameOverFlag and colorG 0, and playerState 5
                            // returns to the map.
                            if (!GameScene.exitingLevel && GameScene.playerState != 5 && !GameScene.nearEnd) {
                                GameScene.attackRequested = true;
                            } else if (GameScene.transitionTimer == 30 && !GameScene.gameOverFlag) {
                                if (GameScene.exitingLevel) {
                                    GameScene.gameOverFlag = true;
                                    GameScene.colorG = 0;
                                } else if (GameScene.playerState == 5) {
                                    stopMusic();
                                    releaseAssets();
                                    gameState = stateMap;
                                    loadStateAssets();
                                }
                                // Clearing both here stops the same press that just set
                                // gameOverFlag from also passing the check below on this pass.
                                selectPressed = false;
                                softKeyPressed = false;
                            }
                        }
                        // Once the end sequence has finished, a press moves on. Levels below 14 go
                        // to the next one on the map, and level 14 opens the victory story from
                        // page 1. A score above 9000, for example 9001, adds a continue and saves
                        // the count.
                        if (GameScene.gameOverFlag && (selectPressed || softKeyPressed) && GameScene.finished) {
                            if (levelIndex < 14) {
                                levelIndex++;
                                if (GameScene.totalScore > 9000) {
                                    continuesLeft++;
                                    GameScene.saveContinuesLeft();
                                }
                                releaseAssets();
                                gameState = stateMap;
                                loadStateAssets();
                            } else {
                                releaseAssets();
                                gameState = stateVictory;
                                chapterIndex = 1;
                                loadStateAssets();
                            }
                            selectPressed = false;
                            softKeyPressed = false;
                        }
                    } else {
                        selectPressed = false;
                        softKeyPressed = false;
                    }
                }
                // Cleared after every level pass, so a held direction makes one jump or one drop.
                upPressed = false;
                downPressed = false;
            } else if (gameState == stateGameOver) {
                // The game over story has two pages, compared with introStrings[0] and then
                // introStrings[2]. Finishing the second page, or pressing the soft key at any
                // time, wipes the saved level and continues, sets continuesLeft to 5 and
                // levelIndex to 0, and goes to the continue screen.
                if (selectPressed || cancelPressed) {
                    if (chapterIndex == 1) {
                        if (stateTimer < StringTable.introStrings[0][LanguageIndex.index].length()) {
                            stateTimer = StringTable.introStrings[0][LanguageIndex.index].length();
                        } else {
                            // Going from page 1 to page 2 releases and reloads right away inside
                            // the same state, so paint does not have to notice a missing image.
                            releaseAssets();
                            loadStateAssets();
                            stateTimer = 0;
                            chapterIndex = 2;
                        }
                    } else if (chapterIndex == 2) {
                        if (stateTimer < StringTable.introStrings[2][LanguageIndex.index].length()) {
                            stateTimer = StringTable.introStrings[2][LanguageIndex.index].length();
                        } else {
                            releaseAssets();
                            gameState = stateContinue;
                            loadStateAssets();
                            menuSelection = 0;
                            stateTimer = 0;
                            deleteLevelStore();
                            deleteContinuesStore();
                            continuesLeft = 5;
                            levelIndex = 0;
                            hasSavedLevel = false;
                            chapterIndex = 1;
                            stopMusic();
                        }
                    }
                    selectPressed = false;
                    cancelPressed = false;
                }
                if (softKeyPressed) {
                    releaseAssets();
                    gameState = stateContinue;
                    loadStateAssets();
                    menuSelection = 0;
                    softKeyPressed = false;
                    deleteLevelStore();
                    deleteContinuesStore();
                    continuesLeft = 5;
                    levelIndex = 0;
                    hasSavedLevel = false;
                    chapterIndex = 1;
                    stopMusic();
                }
            } else if (gameState == stateVictory && (selectPressed || softKeyPressed)) {
                // The victory story pages the same way as the game over story but keeps saved
                // progress.
                if (chapterIndex == 1) {
                    if (stateTimer < StringTable.introStrings[0][LanguageIndex.index].length()) {
                        stateTimer = StringTable.introStrings[0][LanguageIndex.index].length();
                    } else {
                        releaseAssets();
                        loadStateAssets();
                        stateTimer = 0;
                        chapterIndex = 2;
                    }
                } else if (chapterIndex == 2) {
                    if (stateTimer < StringTable.introStrings[2][LanguageIndex.index].length()) {
                        stateTimer = StringTable.introStrings[2][LanguageIndex.index].length();
                    } else {
                        releaseAssets();
                        gameState = stateContinue;
                        menuSelection = 0;
                        loadStateAssets();
                        stateTimer = 0;
                        chapterIndex = 1;
                        stopMusic();
                    }
                }
                selectPressed = false;
                cancelPressed = false;
            }
            // Worked example for tick100 with tickStep 3: it counts 0, 3, 6 up to 99, then 102
            // wraps to 0, so it returns to 0 every 34 passes.
            if ((tick100 += tickStep) >= 100) {
                tick100 = 0;
            }
            if ((tick20 += tickStep) >= 20) {
                tick20 = 0;
            }
            if ((tick15 += tickStep) >= 15) {
                tick15 = 0;
            }
            if ((tick10 += tickStep) >= 10) {
                tick10 = 0;
            }
            if ((tick5 += tickStep) >= 5) {
                tick5 = 0;
            }
            if ((tick3 += tickStep) >= 3) {
                tick3 = 0;
            }
            // createSong runs first so that gameOverMusic already holds the new player when it is
            // passed on. With allowRestart false and music enabled, the player is realized,
            // prefetched and started in one call and plays through once.
            if (failSongPending) {
                createSong((byte) 4);
                songStarted = false;
                updateMusicPlayer(gameOverMusic, (byte) 4, false);
                failSongPending = false;
            }
            // Hit sounds are gated by sfxEnabled, while songs are gated by musicEnabled in
            // updateMusicPlayer.
            if (sfxEnabled) {
                if (hitSoundPending) {
                    // All effect players are stopped first, so a new hit restarts from the
                    // beginning rather than joining one already playing.
                    try {
                        hitSound.stop();
                        hitSenshiSound.stop();
                        // the spare players are never assigned, so this ends the try block
                        spareSound1.stop();
                        spareSound2.stop();
                        spareSound3.stop();
                    } catch (Exception e) {
                    }
                    // A null or failed player throws here and is skipped. The flag below is
                    // cleared either way, so a sound is never retried.
                    try {
                        hitSound.realize();
                        sfxVolume = (VolumeControl) hitSound.getControl("VolumeControl");
                        sfxVolume.setLevel(volumeLevel);
                        hitSound.prefetch();
                        hitSound.setMediaTime(0L);
                        hitSound.start();
                        System.out.println("FX_HIT");
                    } catch (Exception e) {
                    }
                    hitSoundPending = false;
                }
                // Same sequence for hitSenshiSound. If both flags are set in one pass, this
                // block's stop calls halt the hit sound that was just started.
                if (senshiHitPending) {
                    try {
                        hitSound.stop();
                        hitSenshiSound.stop();
                        spareSound1.stop();
                        spareSound2.stop();
                        spareSound3.stop();
                    } catch (Exception e) {
                    }
                    try {
                        hitSenshiSound.realize();
                        sfxVolume = (VolumeControl) hitSenshiSound.getControl("VolumeControl");
                        sfxVolume.setLevel(volumeLevel);
                        hitSenshiSound.prefetch();
                        hitSenshiSound.setMediaTime(0L);
                        hitSenshiSound.start();
                        System.out.println("FX_HIT_SENSHI");
                    } catch (Exception e) {
                    }
                    senshiHitPending = false;
                }
            }
            // stateTimer grows by tickStep on every pass, in every state.
            stateTimer += tickStep;
        }
    }

    /**
     * Loads the images and players for gameState once; resourcesReady blocks any reload until
     * releaseAssets clears it. Menu, Continue and Options share one set: the hit sound plus help,
     * sound-button and volume images. Sound question, Settings, Help, About and Exit load nothing
     * and use what the previous state left. Within each try block, the first load that fails skips
     * the rest of that block.
     */
    private void loadStateAssets() {
        // resourcesReady makes repeated calls harmless; callers clear it through releaseAssets
        // before switching screens.
        if (!resourcesReady) {
            if (gameState == stateSplash) {
                try {
                    logoImage = Image.createImage("/kitmaker.png");
                    okButtonImage = Image.createImage("/button_ok.png");
                    backButtonImage = Image.createImage("/button_back.png");
                } catch (Exception e) {
                }
                // Both flags are set even if an image failed to load, so the splash does not
                // retry.
                assetsLoaded = true;
                resourcesReady = true;
                // Reading the saved language here, before the Language screen, lets that screen's
                // paint decide whether to show the picker.
                loadLanguageSetting();
            } else if (gameState != stateSoundQuestion) {
                if (gameState == stateIntro) {
                    try {
                        cherryImage = Image.createImage("/cherry.png");
                        cherrySprite = new Sprite(cherryImage, cherryImage.getWidth() / 4, cherryImage.getHeight());
                        for (int i = 0; i < 10; i++) {
                            // The first ten entries of ScreenRenderer.obstacleY are set to 800,
                            // below the 400-pixel screen.
                            ScreenRenderer.obstacleY[i] = 800;
                        }
                        tileImage = Image.createImage("/maptile.png");
                        // Only the current page's image is loaded. A page turn calls
                        // releaseAssets, so this runs again for the next chapterIndex.
                        if (chapterIndex == 1) {
                            introOneImage = Image.createImage("/intro_01.png");
                        } else if (chapterIndex == 2) {
                            intro2Image = Image.createImage("/intro_02.png");
                        } else if (chapterIndex == 3) {
                            intro3Image = Image.createImage("/intro_03.png");
                        }
                    } catch (Exception e) {
                    }
                } else if (gameState != stateMainMenu && gameState != stateContinue && gameState != stateOptions) {
                    if (gameState == stateLanguage) {
                        try {
                            arrowImage = Image.createImage("/arrow.png");
                            backImage = Image.createImage("/back.png");
                            // Both arrows share one image.
                            leftArrowSprite = new Sprite(arrowImage, arrowImage.getWidth(), arrowImage.getHeight());
                            rightArrowSprite = new Sprite(arrowImage, arrowImage.getWidth(), arrowImage.getHeight());
                            leftArrowSprite.setTransform(Sprite.TRANS_ROT90);
                            rightArrowSprite.setTransform(Sprite.TRANS_ROT270);
                        } catch (Exception e) {
                        }
                    } else if (gameState == stateMap) {
                        try {
                            mapImage = Image.createImage("/map.png");
                            mapArrowImage = Image.createImage("/mapArrow.png");
                            tileImage = Image.createImage("/maptile.png");
                        } catch (Exception e) {
                        }
                    } else if (gameState == statePlayMenu) {
                        try {
                            tileImage = Image.createImage("/maptile.png");
                            borderMenuImage = Image.createImage("/bordermenu.png");
                        } catch (Exception e) {
                        }
                    } else if (gameState == stateGame) {
                        try {
                            // Reset so that a later game over or victory story starts on page 1.
                            chapterIndex = 1;
                            hitSound = Manager.createPlayer(
                                    sfxStream = getClass().getResourceAsStream("/hit.wav"), "audio/x-wav"
                            );
                            hitSenshiSound = Manager.createPlayer(
                                    sfxStream = getClass().getResourceAsStream("/hitsenshi.wav"), "audio/x-wav"
                            );
                            sfxStream = null;
                            // Levels 0 to 4, 5 to 9 and 10 to 14 each share one set of images. A
                            // levelIndex outside 0 to 14 matches no case, and these images stay
                            // null after releaseAssets.
                            switch (levelIndex) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    platformImage = Image.createImage("/platform1.png");
                                    bgLayer1Image = Image.createImage("/background1a.png");
                                    bgLayer2Image = Image.createImage("/background2a.png");
                                    bgLayer3Image = Image.createImage("/background3a.png");
                                    moonImage = Image.createImage("/moon.png");
                                    columnImage = Image.createImage("/column1.png");
                                    platformAltImage = Image.createImage("/platform1.png");
                                    grassImage = Image.createImage("/grass.png");
                                    grassRightImage = Image.createImage("/grassr.png");
                                    grassLeftImage = Image.createImage("/grassl.png");
                                    break;
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                    platformImage = Image.createImage("/platform1.png");
                                    bgLayer1Image = Image.createImage("/background1b.png");
                                    bgLayer2Image = Image.createImage("/background2b.png");
                                    bgLayer3Image = Image.createImage("/floor.png");
                                    moonImage = Image.createImage("/sky.png");
                                    columnImage = Image.createImage("/column2.png");
                                    platformAltImage = Image.createImage("/platform2.png");
                                    grassImage = Image.createImage("/grass.png");
                                    grassRightImage = Image.createImage("/grassr.png");
                                    grassLeftImage = Image.createImage("/grassl.png");
                                    break;
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                    platformImage = Image.createImage("/platform3.png");
                                    bgLayer1Image = Image.createImage("/background1c.png");
                                    bgLayer2Image = Image.createImage("/background2c.png");
                                    bgLayer3Image = Image.createImage("/floor.png");
                                    moonImage = Image.createImage("/floor.png");
                                    columnImage = Image.createImage("/column3.png");
                                    platformAltImage = Image.createImage("/platform3.png");
                                    grassImage = Image.createImage("/floor.png");
                                    grassRightImage = Image.createImage("/floorr.png");
                                    grassLeftImage = Image.createImage("/floorl.png");
                            }
                            tileImage = Image.createImage("/maptile.png");
                            columnStoneImage = Image.createImage("/columnstone.png");
                            senshiImage = Image.createImage("/senshi.png");
                            // The hero sheet is cut into 4 columns and 2 rows. Its collision box
                            // starts 15 pixels down and measures 40 by 55.
                            senshiSprite = new Sprite(senshiImage, senshiImage.getWidth() / 4, senshiImage.getHeight() / 2);
                            senshiSprite.defineCollisionRectangle(0, 15, 40, 55);
                            starsImage = Image.createImage("/stars.png");
                            // Two sprites over the same sheet, one of them mirrored, so the effect
                            // can face either way.
                            starsSprite = new Sprite(starsImage, starsImage.getWidth() / 4, starsImage.getHeight());
                            starsSpriteMirror = new Sprite(starsImage, starsImage.getWidth() / 4, starsImage.getHeight());
                            starsSpriteMirror.setTransform(Sprite.TRANS_MIRROR);
                            starItemImage = Image.createImage("/starsitem.png");
                            ninja1Image = Image.createImage("/ninja1.png");
                            ninja2Image = Image.createImage("/ninja2.png");
                            particlesImage = Image.createImage("/particles.png");
                            particleSprite = new Sprite(particlesImage, particlesImage.getWidth() / 4, particlesImage.getHeight());
                            bloodImage = Image.createImage("/blood.png");
                            bloodSprite = new Sprite(bloodImage, bloodImage.getWidth() / 4, bloodImage.getHeight());
                            budaImage = Image.createImage("/buda.png");
                            thunderImage = Image.createImage("/thunder.png");
                            thunderSprite = new Sprite(thunderImage, thunderImage.getWidth() / 3, thunderImage.getHeight());
                            // The thunder sprite starts hidden.
                            thunderSprite.setVisible(false);
                            ninja3Image = Image.createImage("/ninja3.png");
                            obstacleImage = Image.createImage("/obstacle1.png");
                            impactImage = Image.createImage("/impact.png");
                            impactSprite = new Sprite(impactImage, impactImage.getWidth() / 4, impactImage.getHeight());
                            spikeImage = Image.createImage("/spike.png");
                            panelUpImage = Image.createImage("/panel_up.png");
                            pauseButtonImage = Image.createImage("/button_pause.png");

                            // Builds the first 100 slots of each pool and zeroes the matching
                            // GameScene arrays, so each level starts from a fresh set. The ninja2
                            // and ninja3 sprites start hidden.
                            for (int i = 0; i < 100; i++) {
                                starItemSprites[i] = new Sprite(starItemImage, starItemImage.getWidth() / 5, starItemImage.getHeight());
                                ninja2Sprites[i] = new Sprite(ninja2Image, ninja2Image.getWidth() / 3, ninja2Image.getHeight());
                                ninja2Sprites[i].defineCollisionRectangle(25, 10, 30, 60);
                                ninja2Sprites[i].setVisible(false);
                                GameScene.throwerFrames[i] = 0;
                                GameScene.jitterX[i] = 0;
                                GameScene.offsetY[i] = 0;
                                GameScene.fallTicks[i] = 0;
                                ninja1Sprites[i] = new Sprite(ninja1Image, ninja1Image.getWidth() / 6, ninja1Image.getHeight());
                                ninja1Sprites[i].defineCollisionRectangle(15, 10, 30, 60);
                                ninja3Sprites[i] = new Sprite(ninja3Image, ninja3Image.getWidth() / 4, ninja3Image.getHeight());
                                ninja3Sprites[i].defineCollisionRectangle(40, 0, 20, 95);
                                ninja3Sprites[i].setVisible(false);
                                budaSprites[i] = new Sprite(budaImage, budaImage.getWidth() / 3, budaImage.getHeight());
                                spikeSprites[i] = new Sprite(spikeImage, spikeImage.getWidth() / 2, spikeImage.getHeight());
                                okButtonImage = Image.createImage("/button_ok.png");
                            }
                        } catch (Exception e) {
                        }
                    } else if (gameState == stateGameOver) {
                        try {
                            tileImage = Image.createImage("/maptile.png");
                            gameOverImage = Image.createImage("/gameover.png");
                        } catch (Exception e) {
                        }
                    } else if (gameState == stateVictory) {
                        try {
                            tileImage = Image.createImage("/maptile.png");
                            victoryImage = Image.createImage("/victory.png");
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // The menu group: the hit sound that the settings screen queues when effects
                    // are turned on, plus the back, help, sound-button and volume images.
                    try {
                        hitSound = Manager.createPlayer(
                                sfxStream = getClass().getResourceAsStream("/hit.wav"), "audio/x-wav"
                        );
                        backImage = Image.createImage("/back.png");
                        help1Image = Image.createImage("/help_01.png");
                        help2Image = Image.createImage("/help_02.png");
                        help3Image = Image.createImage("/help_03.png");
                        soundOnImage = Image.createImage("/sound_button_on.png");
                        soundOffImage = Image.createImage("/sound_button_off.png");
                        volumeBar1Image = Image.createImage("/volume_toolbar_01.png");
                        volumeBar2Image = Image.createImage("/volume_toolbar_02.png");
                        volumeBar3Image = Image.createImage("/volume_toolbar_03.png");
                        volumeBar4Image = Image.createImage("/volume_toolbar_04.png");
                    } catch (Exception e) {
                    }
                }
            }
            resourcesReady = true;
        }
    }

    /**
     * Drops every state image and sprite and clears resourcesReady, so the next paint reloads. It
     * also zeroes stateTimer, resets the map and game init flags, and clears selectPressed, so the
     * press that caused a transition does not act in the new state. The hit players are closed.
     * okButtonImage, pauseButtonImage and hitSenshiSound are not cleared; the map touch code reads
     * okButtonImage's size.
     */
    private static void releaseAssets() {
        // stateTimer restarts so text reveals on the new screen begin from nothing.
        stateTimer = 0;
        logoImage = null;
        tileImage = null;
        introOneImage = null;
        intro2Image = null;
        intro3Image = null;
        cherryImage = null;
        cherrySprite = null;
        backImage = null;
        help1Image = null;
        help2Image = null;
        help3Image = null;
        soundOnImage = null;
        soundOffImage = null;
        volumeBar1Image = null;
        volumeBar2Image = null;
        volumeBar3Image = null;
        volumeBar4Image = null;
        arrowImage = null;
        backImage = null;
        leftArrowSprite = null;
        rightArrowSprite = null;
        // Setting slideX back to 0 makes the map slide in again on the next visit, and clearing
        // ToggleFlag.initialized rebuilds its labels.
        ToggleFlag.slideX = 0;
        mapImage = null;
        mapArrowImage = null;
        tileImage = null;
        ToggleFlag.initialized = false;
        // GameScene.initialized and finished are cleared so a level sets up again on its next
        // start.
        GameScene.initialized = false;
        GameScene.finished = false;
        grassImage = null;
        grassRightImage = null;
        grassLeftImage = null;
        platformImage = null;
        bgLayer1Image = null;
        bgLayer2Image = null;
        bgLayer3Image = null;
        columnImage = null;
        platformAltImage = null;
        moonImage = null;
        senshiImage = null;
        senshiSprite = null;
        starsImage = null;
        starsSprite = null;
        starsSpriteMirror = null;
        starItemImage = null;
        ninja1Image = null;
        ninja2Image = null;
        particlesImage = null;
        particleSprite = null;
        bloodImage = null;
        bloodSprite = null;
        budaImage = null;
        thunderImage = null;
        thunderSprite = null;
        ninja3Image = null;
        obstacleImage = null;
        impactImage = null;
        impactSprite = null;
        columnStoneImage = null;
        panelUpImage = null;
        borderMenuImage = null;
        spikeImage = null;
        gameOverImage = null;
        victoryImage = null;

        // Clears only slots 0 to 99, the same range loadStateAssets fills.
        for (int i = 0; i < 100; i++) {
            starItemSprites[i] = null;
            ninja2Sprites[i] = null;
            ninja1Sprites[i] = null;
            ninja3Sprites[i] = null;
            budaSprites[i] = null;
            spikeSprites[i] = null;
        }

        // The two closes share one try block, so an exception from the first skips the second.
        try {
            hitSound.close();
            hitSenshiSound.close();
        } catch (Exception e) {
        }
        sfxStream = null;
        hitSound = null;
        spareSound1 = null;
        spareSound2 = null;
        spareSound3 = null;
        // Requests a collection right after the references are dropped, before the next screen
        // loads its images.
        System.gc();
        resourcesReady = false;
        selectPressed = false;
    }

    /**
     * Dispatches on gameState. Each branch draws one screen and returns, and most branches first
     * keep the screen's song running.
     */
    @Override
    public final void paint(Graphics graphics) {
        // Any exception while drawing is swallowed, so one failed frame leaves the screen as it
        // was and the loop carries on.
        try {
            if (gameState == stateSplash) {
                // On a screen whose assets are not loaded, the first paint only loads them and
                // draws nothing; drawing starts with the next repaint.
                if (!resourcesReady) {
                    releaseAssets();
                    loadStateAssets();
                    return;
                }

                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, 240, 400);
                // Anchor 3 is horizontal centre plus vertical centre, so the logo is centred on
                // the 240 by 400 screen.
                graphics.drawImage(logoImage, 120, 200, 3);
                menuSelection = 1;
                // The splash ends on the third frame drawn after loading. It then holds for two
                // seconds inside paint before switching to the Language screen.
                if (++introTimer > 2) {
                    try {
                        Thread.sleep(2000L);
                    } catch (Exception e) {
                    }

                    releaseAssets();
                    gameState = stateLanguage;
                    loadStateAssets();
                    introTimer = 0;
                }
                return;
            }

            // The level is drawn entirely by GameScene.renderFrame.
            if (gameState == stateGame) {
                if (!resourcesReady) {
                    releaseAssets();
                    loadStateAssets();
                    return;
                }

                GameScene.renderFrame(graphics);
                return;
            }

            if (gameState == stateLanguage) {
                if (!resourcesReady) {
                    releaseAssets();
                    loadStateAssets();
                    return;
                }

                // && binds before ||, so the picker is drawn either when pickerRequested is set or
                // when the locale was missing. Otherwise the saved language is loaded and play moves
                // to the sound question.
                if (useDefaultLocale && !localeKnown || pickerRequested) {
                    ScreenRenderer.drawLanguagePicker(graphics);
                    return;
                }

                // Loading the saved language here sets LanguageIndex.index before the sound
                // question is drawn.
                loadLanguageSetting();
                // The state changes without releaseAssets, so the sound question keeps the picker's
                // assets and resourcesReady stays set.
                gameState = stateSoundQuestion;
                return;
            }

            if (gameState == stateSoundQuestion) {
                if (!resourcesReady) {
                    releaseAssets();
                    loadStateAssets();
                    return;
                }

                ScreenRenderer.drawSoundQuestion(graphics);
                return;
            }

            if (gameState == stateIntro) {
                if (!resourcesReady) {
                    releaseAssets();
                    loadStateAssets();
                    return;
                }

                // The main song is created when absent, after stopMusic closes any other song.
                // Once it exists, each paint advances it through updateMusicPlayer with restart
                // allowed, so it plays again after it ends.
                if (mainMusic == null) {
                    stopMusic();
                    createSong((byte) 0);
                } else {
                    updateMusicPlayer(mainMusic, (byte) 0, true);
                }

                ScreenRenderer.drawIntro(graphics);
                return;
            }

            if (gameState == stateContinue) {
                if (!resourcesReady) {
                    releaseAssets();
                    loadStateAssets();
                    return;
                }

                if (mainMusic == null) {
                    stopMusic();
                    createSong((byte) 0);
                } else {
                    updateMusicPlayer(mainMusic, (byte) 0, true);
                }

                ScreenRenderer.drawContinuePrompt(graphics);
                return;
            }

            // The main menu loads its assets without releasing first, unlike the other screens.
            if (gameState == stateMainMenu) {
                if (!resourcesReady) {
                    loadStateAssets();
                    return;
                }

                if (mainMusic == null) {
                    stopMusic();
                    createSong((byte) 0);
                } else {
                    updateMusicPlayer(mainMusic, (byte) 0, true);
                }

                ScreenRenderer.drawMainMenu(graphics);
                return;
            }

            // The play menu, options, settings, help and about screens draw with whatever assets
            // are loaded and do not check resourcesReady.
            if (gameState == statePlayMenu) {
                if (mainMusic == null) {
                    stopMusic();
                    createSong((byte) 0);
                } else {
                    updateMusicPlayer(mainMusic, (byte) 0, true);
                }

                ScreenRenderer.drawPlayMenu(graphics);
                return;
            }

            if (gameState == stateOptions) {
                if (mainMusic == null) {
                    stopMusic();
                    createSong((byte) 0);
                } else {
                    updateMusicPlayer(mainMusic, (byte) 0, true);
                }

                ScreenRenderer.drawOptionsMenu(graphics);
                return;
            }

            if (gameState == stateSettings) {
                if (mainMusic == null) {
                    stopMusic();
                    createSong((byte) 0);
                } else {
                    updateMusicPlayer(mainMusic, (byte) 0, true);
                }

                ScreenRenderer.drawSoundSettings(graphics);
                return;
            }

            if (gameState == stateHelp) {
                if (mainMusic == null) {
                    stopMusic();
                    createSong((byte) 0);
                } else {
                    updateMusicPlayer(mainMusic, (byte) 0, true);
                }

                ScreenRenderer.drawHelpPages(graphics);
                return;
            }

            if (gameState == stateAbout) {
                if (mainMusic == null) {
                    stopMusic();
                    createSong((byte) 0);
                } else {
                    updateMusicPlayer(mainMusic, (byte) 0, true);
                }

                ScreenRenderer.drawAbout(graphics);
                return;
            }

            if (gameState == stateMap) {
                if (!resourcesReady) {
                    releaseAssets();
                    loadStateAssets();
                    return;
                }

                if (mainMusic == null) {
                    stopMusic();
                    createSong((byte) 0);
                } else {
                    updateMusicPlayer(mainMusic, (byte) 0, true);
                }

                if (!ToggleFlag.initialized) {
                    // Label and arrow placement are computed once per visit. stepWidth is a
                    // twentieth of the map width, and the arrow starts at 240 + stepWidth ×
                    // (levelIndex + 2); a 400-pixel map gives stepWidth 20, and level 3 then gives
                    // 340.
                    ToggleFlag.stepWidth = mapImage.getWidth() / 20;
                    ToggleFlag.startX = 240 + ToggleFlag.stepWidth * (levelIndex + 2);
                    // Each group of five levels uses its own title, from mapStrings rows 1, 3 or
                    // 4. The level label is mapStrings[2] followed by group and stage, from "1-1"
                    // to "3-5". Levels 0 to 4 have an empty subtitle, and the rest share one fixed
                    // subtitle.
                    switch (levelIndex) {
                        case 0:
                            ToggleFlag.titleText = StringTable.mapStrings[1][LanguageIndex.index];
                            ToggleFlag.levelText = StringTable.mapStrings[2][LanguageIndex.index] + "1-1";
                            ToggleFlag.subtitleText = "";
                            break;
                        case 1:
                            ToggleFlag.titleText = StringTable.mapStrings[1][LanguageIndex.index];
                            ToggleFlag.levelText = StringTable.mapStrings[2][LanguageIndex.index] + "1-2";
                            ToggleFlag.subtitleText = "";
                            break;
                        case 2:
                            ToggleFlag.titleText = StringTable.mapStrings[1][LanguageIndex.index];
                            ToggleFlag.levelText = StringTable.mapStrings[2][LanguageIndex.index] + "1-3";
                            ToggleFlag.subtitleText = "";
                            break;
                        case 3:
                            ToggleFlag.titleText = StringTable.mapStrings[1][LanguageIndex.index];
                            ToggleFlag.levelText = StringTable.mapStrings[2][LanguageIndex.index] + "1-4";
                            ToggleFlag.subtitleText = "";
                            break;
                        case 4:
                            ToggleFlag.titleText = StringTable.mapStrings[1][LanguageIndex.index];
                            ToggleFlag.levelText = StringTable.mapStrings[2][LanguageIndex.index] + "1-5";
                            ToggleFlag.subtitleText = "";
                            break;
                        case 5:
                            ToggleFlag.titleText = StringTable.mapStrings[3][LanguageIndex.index];
                            ToggleFlag.subtitleText = "HIMATSU";
                            ToggleFlag.levelText = StringTable.mapStrings[2][LanguageIndex.index] + "2-1";
                            break;
                        case 6:
                            ToggleFlag.titleText = StringTable.mapStrings[3][LanguageIndex.index];
                            ToggleFlag.subtitleText = "HIMATSU";
                            ToggleFlag.levelText = StringTable.mapStrings[2][LanguageIndex.index] + "2-2";
                            break;
                        case 7:
                            ToggleFlag.titleText = StringTable.mapStrings[3][LanguageIndex.index];
                            ToggleFlag.subtitleText = "HIMATSU";
                            ToggleFlag.levelText = StringTable.mapStrings[2][LanguageIndex.index] + "2-3";
                            break;
                        case 8:
                            ToggleFlag.titleText = StringTable.mapStrings[3][LanguageIndex.index];
                            ToggleFlag.subtitleText = "HIMATSU";
                            ToggleFlag.levelText = StringTable.mapStrings[2][LanguageIndex.index] + "2-4";
                            break;
                        case 9:
                            ToggleFlag.titleText = StringTable.mapStrings[3][LanguageIndex.index];
                            ToggleFlag.subtitleText = "HIMATSU";
                            ToggleFlag.levelText = StringTable.mapStrings[2][LanguageIndex.index] + "2-5";
                            break;
                        case 10:
                            ToggleFlag.titleText = StringTable.mapStrings[4][LanguageIndex.index];
                            ToggleFlag.subtitleText = "HIMATSU";
                            ToggleFlag.levelText = StringTable.mapStrings[2][LanguageIndex.index] + "3-1";
                            break;
                        case 11:
                            ToggleFlag.titleText = StringTable.mapStrings[4][LanguageIndex.index];
                            ToggleFlag.subtitleText = "HIMATSU";
                            ToggleFlag.levelText = StringTable.mapStrings[2][LanguageIndex.index] + "3-2";
                            break;
                        case 12:
                            ToggleFlag.titleText = StringTable.mapStrings[4][LanguageIndex.index];
                            ToggleFlag.subtitleText = "HIMATSU";
                            ToggleFlag.levelText = StringTable.mapStrings[2][LanguageIndex.index] + "3-3";
                            break;
                        case 13:
                            ToggleFlag.titleText = StringTable.mapStrings[4][LanguageIndex.index];
                            ToggleFlag.subtitleText = "HIMATSU";
                            ToggleFlag.levelText = StringTable.mapStrings[2][LanguageIndex.index] + "3-4";
                            break;
                        case 14:
                            ToggleFlag.titleText = StringTable.mapStrings[4][LanguageIndex.index];
                            ToggleFlag.subtitleText = "HIMATSU";
                            ToggleFlag.levelText = StringTable.mapStrings[2][LanguageIndex.index] + "3-5";
                            break;
                        default:
                            break;
                    }

                    ToggleFlag.initialized = true;
                    // Clearing select here keeps a press latched before the first map frame from
                    // starting the level at once.
                    selectPressed = false;
                }

                TileDrawer.tileImage(graphics, tileImage);
                // With tickStep 3, tick3 is 0 after every pass, so the arrow usually flips on each
                // map frame.
                if (tick3 == 0) {
                    ToggleFlag.arrowVisible = !ToggleFlag.arrowVisible;
                }

                if (!ToggleFlag.arrowVisible) {
                    // Anchor 36 is bottom plus left. The arrow sits on top of the map and moves
                    // with it by slideX.
                    graphics.drawImage(mapArrowImage, ToggleFlag.startX - ToggleFlag.slideX, 355 - mapImage.getHeight(), 36);
                }

                // The map enters from the right edge, 3 pixels per frame, until slideX reaches 120
                // + width/2 − 4. For a 400-pixel map, the last step takes slideX from 315 to 318,
                // leaving the map's centre at x 122.
                graphics.drawImage(mapImage, 240 - ToggleFlag.slideX, 355, 36);
                if (ToggleFlag.slideX < 120 + (mapImage.getWidth() >> 1) - 4) {
                    ToggleFlag.slideX += 3;
                }

                TextDraw.drawText(graphics, 1, ToggleFlag.titleText, 120, 40, 3, -1);
                TextDraw.drawText(graphics, 1, ToggleFlag.subtitleText, 120, 60, 3, -1);
                TextDraw.drawText(graphics, 0, ToggleFlag.levelText, 120, 100, 3, -1);
                // The continues line joins mapStrings[0] with continuesLeft.
                TextDraw.drawText(graphics, 0, StringTable.mapStrings[0][LanguageIndex.index] + continuesLeft, 120, 130, 3, -1);
                // The arrow hints are drawn only when level choice is unlocked. Anchor 68 is
                // baseline plus left, and 72 is baseline plus right.
                if (levelChoiceUnlocked) {
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("<--", 0, 100, 68);
                    graphics.drawString("-->", 240, 100, 72);
                }

                drawOkButton(graphics);
                return;
            }

            if (gameState == stateGameOver) {
                // The game over song is kept running before the check below. Here it is
                // gameOverImage being null, rather than resourcesReady, that triggers the reload.
                if (gameOverTotalMusic == null) {
                    stopMusic();
                    createSong((byte) 5);
                } else {
                    updateMusicPlayer(gameOverTotalMusic, (byte) 5, true);
                }

                if (gameOverImage == null) {
                    releaseAssets();
                    loadStateAssets();
                    // stateTimer is reset again after the load so the story text starts from
                    // nothing.
                    stateTimer = 0;
                    return;
                }

                ScreenRenderer.drawGameOverStory(graphics);
                return;
            }

            if (gameState == stateVictory) {
                if (endingMusic == null) {
                    stopMusic();
                    createSong((byte) 6);
                } else {
                    updateMusicPlayer(endingMusic, (byte) 6, true);
                }

                if (victoryImage == null) {
                    releaseAssets();
                    loadStateAssets();
                    stateTimer = 0;
                    return;
                }

                ScreenRenderer.drawVictoryStory(graphics);
                return;
            }

            if (gameState == stateQuitConfirm) {
                ScreenRenderer.drawExitMenu(graphics);
            }
        } catch (Exception e) {
        }
    }

    public static void drawOkButton(Graphics graphics) {
        // Anchor 36 places the button's bottom-left corner at the screen's bottom-left, (0, 400).
        graphics.drawImage(okButtonImage, 0, 400, 36);
    }

    /**
     * Paces the loop at frameIntervalMs. When frameDelta is 0, the method yields until a full
     * interval has passed since nextFrameTime. For example, being 250 ms late gives frameDelta 2,
     * so nextFrameTime advances 200 ms and no wait happens.
     */
    private static void throttleFrame() {
        frameStartTime = System.currentTimeMillis();
        frameDelta = (int) ((frameStartTime - nextFrameTime) / frameIntervalMs);
        if (frameDelta > 5) {
            frameDelta = 5;
        }
        if (frameDelta == 0) {
            frameDelta = 1;
            while (System.currentTimeMillis() - nextFrameTime < frameIntervalMs) {
                Thread.yield();
            }
        }
        nextFrameTime += frameDelta * frameIntervalMs;

        // The counting window is more than 1 ms, so fpsValue is usually the single frame counted
        // since the previous pass. Any fpsValue of 1 or more makes 1 × 100 > 10 true and adds a 40
        // ms sleep.
        framesCounted++;
        if (System.currentTimeMillis() - fpsWindowStart > 1) {
            fpsWindowStart = System.currentTimeMillis();
            fpsValue = framesCounted;
            framesCounted = 0;
        }
        if (fpsValue * 100 > 10) {
            try {
                Thread.sleep(40L);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only sets flags; run() consumes them. run() also calls this to inject touch input. Select
     * clears cancel and the soft key, and the soft key clears cancel.
     */
    protected final void keyPressed(int keyCode) {
        // -1 or keypad 2 is up, -2 or 8 down, -3 or 4 prev, -4 or 6 next, -5 or 5 select, -6 the
        // soft key and -7 cancel. Other codes are ignored.
        switch (keyCode) {
            case -7:
                // Cancel leaves the other latches as they are.
                cancelPressed = true;
                break;
            case -6:
                softKeyPressed = true;
                cancelPressed = false;
                return;
            case -5:
            case KEY_NUM5:
                selectPressed = true;
                cancelPressed = false;
                softKeyPressed = false;
                return;
            case -4:
            case KEY_NUM6:
                nextPressed = true;
                return;
            case -3:
            case KEY_NUM4:
                prevPressed = true;
                return;
            case -2:
            case KEY_NUM8:
                downPressed = true;
                return;
            case -1:
            case KEY_NUM2:
                upPressed = true;
                return;
            default:
                break;
        }
    }

    @Override
    protected final void keyReleased(int keyCode) {
        // Releasing the soft key clears it only once GameScene.finished is set; otherwise it stays
        // latched until run() uses it. Cancel has no release case and stays set until a state
        // handler clears it.
        switch (keyCode) {
            case -6:
                if (GameScene.finished) {
                    softKeyPressed = false;
                }
                break;
            case -5:
            case KEY_NUM5:
                selectPressed = false;
                return;
            case -4:
            case KEY_NUM6:
                nextPressed = false;
                return;
            case -3:
            case KEY_NUM4:
                prevPressed = false;
                return;
            case -2:
            case KEY_NUM8:
                downPressed = false;
                return;
            case -1:
            case KEY_NUM2:
                upPressed = false;
                return;
            default:
                break;
        }
    }

    /**
     * Left empty, so a held key latches once per press.
     */
    @Override
    protected final void keyRepeated(int keyCode) {
    }

    /**
     * Flips blinkVisible whenever tick20 is 0, which is once every seven passes with tickStep 3.
     * It draws the label centred at (120, 251) with font 0, only while blinkVisible is false.
     */
    public static void drawBlinkText(Graphics g, String label, int x, int y) {
        if (tick20 == 0) {
            if (blinkVisible) {
                blinkVisible = false;
            } else if (!blinkVisible) {
                blinkVisible = true;
            }
        }
        if (!blinkVisible) {
            TextDraw.drawText(g, 0, label, 120, 251, 3, -1);
        }
    }

    /**
     * Reads the last record of the language store. A missing, empty or "error" record marks the
     * default locale and returns with the store still open. A known name is mapped to
     * LanguageIndex.index after closing, and an unknown name leaves the index unchanged.
     */
    private static void loadLanguageSetting() {
        openLangStore();
        langRecord = readLangRecords();
        if (langRecord == null || langRecord.equals("error") || langRecord.equals("")) {
            useDefaultLocale = true;
            return;
        }

        closeLangStore();
        if (langRecord.equals("ingles")) {
            LanguageIndex.index = 0;
        } else if (langRecord.equals("espanol")) {
            LanguageIndex.index = 1;
        } else if (langRecord.equals("brasil")) {
            LanguageIndex.index = 2;
        } else if (langRecord.equals("bengali")) {
            LanguageIndex.index = 3;
        } else {
            if (langRecord.equals("arabe")) {
                LanguageIndex.index = 4;
                return;
            }
            return;
        }
    }

    /**
     * Opens the language store, creating it when absent. A failure only prints a message and
     * leaves langStore as it was.
     */
    private static void openLangStore() {
        try {
            langStore = RecordStore.openRecordStore("Senshilang", true);
        } catch (RecordStoreException e) {
            System.out.println("Error al abrir el Record Store");
        }
    }

    /**
     * The store keeps a single record: the first save adds record 1 and later saves overwrite it.
     * The text is encoded with the platform's default encoding, and langStore must already be
     * open.
     */
    private static void saveLanguage(String languageName) {
        byte[] recordData = languageName.getBytes();
        try {
            if (langStore.getNumRecords() <= 0) {
                langStore.addRecord(recordData, 0, recordData.length);
            } else {
                langStore.setRecord(1, recordData, 0, recordData.length);
            }
        } catch (RecordStoreException e) {
            System.out.println("Error al insertar registro");
        }
    }

    /**
     * Returns the text of the last record, "" when the store has none and "error" when reading
     * fails. Each record read is also printed.
     */
    private static String readLangRecords() {
        String record = "";
        try {
            for (int index = 1; index <= langStore.getNumRecords(); index++) {
                int size = langStore.getRecordSize(index);
                byte[] data = langStore.getRecord(index);
                record = new String(data, 0, size);
                System.out.println("Registro " + index + ": " + record);
            }
        } catch (RecordStoreException e) {
            System.out.println("Error al leer los registros");
            return "error";
        }
        return record;
    }

    private static void closeLangStore() {
        try {
            langStore.closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println("Error al cerrar el Record Store");
        }
    }

    /**
     * RecordStore.deleteRecordStore throws when the store is open or does not exist. In that case
     * the single record is written as "error", which loadLanguageSetting treats as no choice.
     */
    private static void deleteLangStore() {
        try {
            RecordStore.deleteRecordStore("Senshilang");
        } catch (RecordStoreException e) {
            openLangStore();
            saveLanguage("error");
            closeLangStore();
            System.out.println("Error al eliminar el Record Store");
        }
    }

    /**
     * Maps the saved text "levelWS" to (W − 1) × 5 + (S − 1), so "level23" gives 7, and "level11"
     * counts as no saved progress. "levelFinal" sets level 0, unlocks level choice and resets
     * continues to 5 while keeping hasSavedLevel true. Any other text clears hasSavedLevel but
     * leaves levelIndex unchanged.
     */
    public static void loadLevelProgress() {
        openLevelStore();
        levelRecord = readLevelRecords();
        if (levelRecord == null || levelRecord.equals("error") || levelRecord.equals("level11") || levelRecord.equals("")) {
            hasSavedLevel = false;
            levelIndex = 0;
            return;
        }

        hasSavedLevel = true;
        closeLevelStore();
        if (levelRecord.equals("level12")) {
            levelIndex = 1;
            return;
        } else if (levelRecord.equals("level13")) {
            levelIndex = 2;
            return;
        } else if (levelRecord.equals("level14")) {
            levelIndex = 3;
            return;
        } else if (levelRecord.equals("level15")) {
            levelIndex = 4;
            return;
        } else if (levelRecord.equals("level21")) {
            levelIndex = 5;
            return;
        } else if (levelRecord.equals("level22")) {
            levelIndex = 6;
            return;
        } else if (levelRecord.equals("level23")) {
            levelIndex = 7;
            return;
        } else if (levelRecord.equals("level24")) {
            levelIndex = 8;
            return;
        } else if (levelRecord.equals("level25")) {
            levelIndex = 9;
            return;
        } else if (levelRecord.equals("level31")) {
            levelIndex = 10;
            return;
        } else if (levelRecord.equals("level32")) {
            levelIndex = 11;
            return;
        } else if (levelRecord.equals("level33")) {
            levelIndex = 12;
            return;
        } else if (levelRecord.equals("level34")) {
            levelIndex = 13;
            return;
        } else if (levelRecord.equals("level35")) {
            levelIndex = 14;
            return;
        } else if (levelRecord.equals("levelFinal")) {
            levelIndex = 0;
            levelChoiceUnlocked = true;
            continuesLeft = 5;
            return;
        } else {
            hasSavedLevel = false;
            return;
        }
    }

    private static void openLevelStore() {
        try {
            memoryStore = RecordStore.openRecordStore("SenshiMemoryCard", true);
        } catch (RecordStoreException e) {
            System.out.println("Error al abrir el Record Store");
        }
    }

    /**
     * Writes the given text as the store's single record, using record 1 once it exists. The
     * caller must have opened memoryStore first.
     */
    public static void saveLevel(String recordData) {
        byte[] recordBytes = recordData.getBytes();
        try {
            if (memoryStore.getNumRecords() <= 0) {
                memoryStore.addRecord(recordBytes, 0, recordBytes.length);
            } else {
                memoryStore.setRecord(1, recordBytes, 0, recordBytes.length);
            }
            System.out.println("Guardando level " + recordData);
        } catch (RecordStoreException e) {
            System.out.println("Error al insertar registro");
        }
    }

    /**
     * Same reading rule as the language store: the last record's text, "" when empty, and "error"
     * on failure.
     */
    private static String readLevelRecords() {
        String record = "";
        try {
            for (int index = 1; index <= memoryStore.getNumRecords(); index++) {
                int size = memoryStore.getRecordSize(index);
                byte[] data = memoryStore.getRecord(index);
                record = new String(data, 0, size);
                System.out.println("Registro " + index + ": " + record);
            }
        } catch (RecordStoreException e) {
            System.out.println("Error al leer los registros");
            return "error";
        }
        return record;
    }

    private static void closeLevelStore() {
        try {
            memoryStore.closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println("Error al cerrar el Record Store");
        }
    }

    /**
     * Same fallback as deleteLangStore: when deletion throws, the record is written as "error",
     * which loadLevelProgress reads as no saved progress.
     */
    public static void deleteLevelStore() {
        try {
            RecordStore.deleteRecordStore("SenshiMemoryCard");
        } catch (RecordStoreException e) {
            openLevelStore();
            saveLevel("error");
            closeLevelStore();
            System.out.println("Error al eliminar el Record Store");
        }
    }

    /**
     * Maps "continues1" to "continues10" onto 1 to 10, so "continues7" gives 7. An empty, missing
     * or "error" record gives 5, and any other text leaves continuesLeft unchanged.
     */
    public static void loadContinues() {
        openContinuesStore();
        continuesRecord = readContinuesRecords();
        if (continuesRecord == null || continuesRecord.equals("error") || continuesRecord.equals("")) {
            continuesLeft = 5;
            return;
        }

        closeContinuesStore();
        if (continuesRecord.equals("continues1")) {
            continuesLeft = 1;
            return;
        } else if (continuesRecord.equals("continues2")) {
            continuesLeft = 2;
            return;
        } else if (continuesRecord.equals("continues3")) {
            continuesLeft = 3;
            return;
        } else if (continuesRecord.equals("continues4")) {
            continuesLeft = 4;
            return;
        } else if (continuesRecord.equals("continues5")) {
            continuesLeft = 5;
            return;
        } else if (continuesRecord.equals("continues6")) {
            continuesLeft = 6;
            return;
        } else if (continuesRecord.equals("continues7")) {
            continuesLeft = 7;
            return;
        } else if (continuesRecord.equals("continues8")) {
            continuesLeft = 8;
            return;
        } else if (continuesRecord.equals("continues9")) {
            continuesLeft = 9;
            return;
        } else if (continuesRecord.equals("continues10")) {
            continuesLeft = 10;
            return;
        } else {
            return;
        }
    }

    private static void openContinuesStore() {
        try {
            continuesStore = RecordStore.openRecordStore("SenshiContinues", true);
        } catch (RecordStoreException e) {
            System.out.println("Error al abrir el Record Store");
        }
    }

    /**
     * Same single-record rule as saveLevel; continuesStore must already be open.
     */
    public static void saveContinues(String recordData) {
        byte[] recordBytes = recordData.getBytes();
        try {
            if (continuesStore.getNumRecords() <= 0) {
                continuesStore.addRecord(recordBytes, 0, recordBytes.length);
            } else {
                continuesStore.setRecord(1, recordBytes, 0, recordBytes.length);
            }
        } catch (RecordStoreException e) {
            System.out.println("Error al insertar registro");
        }
    }

    private static String readContinuesRecords() {
        String record = "";
        try {
            for (int index = 1; index <= continuesStore.getNumRecords(); index++) {
                int size = continuesStore.getRecordSize(index);
                byte[] data = continuesStore.getRecord(index);
                record = new String(data, 0, size);
                System.out.println("Registro " + index + ": " + record);
            }
        } catch (RecordStoreException e) {
            System.out.println("Error al leer los registros");
            return "error";
        }
        return record;
    }

    private static void closeContinuesStore() {
        try {
            continuesStore.closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println("Error al cerrar el Record Store");
        }
    }

    /**
     * On a failed delete the record becomes "error", which loadContinues maps back to 5.
     */
    public static void deleteContinuesStore() {
        try {
            RecordStore.deleteRecordStore("SenshiContinues");
        } catch (RecordStoreException e) {
            openContinuesStore();
            saveContinues("error");
            closeContinuesStore();
            System.out.println("Error al eliminar el Record Store");
        }
    }

    /**
     * When the canvas is hidden, songs stop and the level is paused.
     */
    @Override
    public final void hideNotify() {
        stopMusic();
        GameScene.pausedFlag = true;
    }

    /**
     * On return, every screen except the level drops the pause flag. The level stays paused, so
     * play resumes through the pause menu.
     */
    @Override
    public final void showNotify() {
        if (GameScene.pausedFlag && gameState != stateGame) {
            GameScene.pausedFlag = false;
        }
    }

    /**
     * Drives one song and is called on every paint. It does nothing while musicEnabled is false. A
     * null player is created here and is only started on a later call. On first use the player is
     * realized, given a volume from volumeStep (25, 50, 75 or 100) and prefetched. It is then
     * started once for each time songStarted is cleared.
     */
    private void updateMusicPlayer(Player player, byte songType, boolean allowRestart) {
        if (!musicEnabled) {
            return;
        }
        if (player == null) {
            createSong(songType);
            return;
        }

        if (musicEnabled) {
            try {
                // First use only: realize, fetch the volume control, set the level from volumeStep
                // and prefetch. After prefetching, the player is ready to start on this same call.
                if (player.getState() == Player.UNREALIZED) {
                    player.realize();
                    musicVolume = (VolumeControl) player.getControl("VolumeControl");
                    if (volumeStep == 0) {
                        volumeLevel = 25;
                    } else if (volumeStep == 1) {
                        volumeLevel = 50;
                    } else if (volumeStep == 2) {
                        volumeLevel = 75;
                    } else if (volumeStep == 3) {
                        volumeLevel = 100;
                    }
                    musicVolume.setLevel(volumeLevel);
                    player.prefetch();
                }

                // A prefetched player that has not started yet is started. Song type 7 starts
                // whenever songStarted is false, whatever its state.
                if ((player.getState() == Player.PREFETCHED && !songStarted) || (songType == 7 && !songStarted)) {
                    player.start();
                    System.out.println("Playing " + player);
                    songStarted = true;
                }

                // getMediaTime reports microseconds, so this looks for playback between 1 and 2
                // ms. Setting introPlayed switches looping from the fixed points below to the
                // player's duration.
                if (player.getMediaTime() > 1000L && player.getMediaTime() < 2000L) {
                    introPlayed = true;
                }

                // Fixed loop points by song type: 0 rewinds after 29 s, 1 and 2 after 33 s, 3
                // after 48 s, 6 after 22 s and 5 after 11 s. Other types are not rewound here.
                if (!introPlayed) {
                    if (songType == 0) {
                        if (player.getMediaTime() > 29000000L) {
                            player.setMediaTime(0L);
                        }
                    } else if (songType == 1) {
                        if (player.getMediaTime() > 33000000L) {
                            player.setMediaTime(0L);
                        }
                    } else if (songType == 2) {
                        if (player.getMediaTime() > 33000000L) {
                            player.setMediaTime(0L);
                        }
                    } else if (songType == 3) {
                        if (player.getMediaTime() > 48000000L) {
                            player.setMediaTime(0L);
                        }
                    } else if (songType == 6) {
                        if (player.getMediaTime() > 22000000L) {
                            player.setMediaTime(0L);
                        }
                    } else if (songType == 5) {
                        if (player.getMediaTime() > 11000000L) {
                            player.setMediaTime(0L);
                        }
                    }
                } else if (player.getMediaTime() / 1000L > player.getDuration() / 1000L - 1000L) {
                    player.setMediaTime(0L);
                }

                // Right after start() the player is STARTED, so this does not fire. It fires once
                // a song has played out and dropped back to PREFETCHED, clearing songStarted so
                // the next call starts it again. With allowRestart false, a finished song stays
                // stopped.
                if (allowRestart && player.getState() == Player.PREFETCHED && songStarted) {
                    player.stop();
                    songStarted = false;
                }
            } catch (Exception e) {
                // Any player error is printed, and the volume is still reapplied below.
                System.out.println("La canci\u00f3n " + player + " da un ERROR");
            }

            try {
                // Reapplied on every call; while musicVolume is still null the call throws and is
                // ignored.
                musicVolume.setLevel(volumeLevel);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates a new, unrealized player for song types 0, 4, 5, 6 and 7 only; other types create
     * nothing. Each new song clears introPlayed, and songStarted is always cleared so the next
     * updateMusicPlayer call can start it.
     */
    private void createSong(byte songType) {
        try {
            if (songType == 0) {
                try {
                    mainMusic = Manager.createPlayer(
                            songStream = getClass().getResourceAsStream("/mainmenu.mid"), "audio/midi"
                    );
                    introPlayed = false;
                } catch (Exception e) {
                    System.out.println("Error cargarndo Cancion");
                }
            }

            if (songType == 4) {
                try {
                    gameOverMusic = Manager.createPlayer(
                            songStream = getClass().getResourceAsStream("/gameover.mid"), "audio/midi"
                    );
                    introPlayed = false;
                } catch (Exception e) {
                    System.out.println("Error cargarndo Cancion");
                }
            }

            if (songType == 5) {
                try {
                    gameOverTotalMusic = Manager.createPlayer(
                            songStream = getClass().getResourceAsStream("/gameovertotal.mid"), "audio/midi"
                    );
                    introPlayed = false;
                } catch (Exception e) {
                    System.out.println("Error cargarndo Cancion");
                }
            }

            if (songType == 6) {
                try {
                    endingMusic = Manager.createPlayer(
                            songStream = getClass().getResourceAsStream("/ending.mid"), "audio/midi"
                    );
                    introPlayed = false;
                } catch (Exception e) {
                    System.out.println("Error cargarndo Cancion");
                }
            }

            if (songType == 7) {
                try {
                    levelWinMusic = Manager.createPlayer(
                            songStream = getClass().getResourceAsStream("/levelwin.mid"), "audio/midi"
                    );
                    introPlayed = false;
                } catch (Exception e) {
                    System.out.println("Error cargarndo Cancion");
                }
            }
        } catch (Exception e) {
        }
        songStarted = false;
    }

    /**
     * Stops, closes and forgets each song player in a fixed order, and an exception from one skips
     * the ones after it. songStarted is left as is; createSong resets it.
     */
    public static void stopMusic() {
        try {
            if (mainMusic != null) {
                mainMusic.stop();
                mainMusic.close();
                mainMusic = null;
            }
            if (gameOverMusic != null) {
                gameOverMusic.stop();
                gameOverMusic.close();
                gameOverMusic = null;
            }
            if (gameOverTotalMusic != null) {
                gameOverTotalMusic.stop();
                gameOverTotalMusic.close();
                gameOverTotalMusic = null;
            }
            if (endingMusic != null) {
                endingMusic.stop();
                endingMusic.close();
                endingMusic = null;
            }
            if (levelWinMusic != null) {
                levelWinMusic.stop();
                levelWinMusic.close();
                levelWinMusic = null;
            }
        } catch (Exception e) {
            System.err.println(e);
            System.out.println("SotpMusica error");
        }
    }

    /**
     * A new touch records its start point and re-arms tapConsumed. pointerState 2 matches no tap
     * test until the release.
     */
    protected final void pointerPressed(int x, int y) {
        pointerState = 2;
        pointerX = x;
        pointerY = y;
        dragCount = 0;
        pressStartX = pointerX;
        pressStartY = pointerY;
        tapConsumed = false;
    }

    /**
     * Dragging sets state 3, which only the level's swipe code reads.
     */
    protected final void pointerDragged(int x, int y) {
        pointerState = 3;
        pointerX = x;
        pointerY = y;
        dragCount++;
    }

    /**
     * Moves the pointer to (-100, -100), outside every hot zone, and sets it idle.
     */
    protected static void resetPointer() {
        pointerX = -100;
        pointerY = -100;
        pointerState = 0;
    }

    /**
     * Moves the press point far off screen. The level's swipe and pause checks compare against it.
     */
    protected static void resetPressAnchor() {
        pressStartX = -500;
        pressStartY = -500;
    }

    /**
     * Releasing latches state 1 for the next loop pass and clears all four direction flags, so
     * both swipe-driven and held directions stop at release.
     */
    protected final void pointerReleased(int x, int y) {
        pointerState = 1;
        pointerX = x;
        pointerY = y;
        dragCount = 0;
        nextPressed = false;
        prevPressed = false;
        upPressed = false;
        downPressed = false;
    }

    /**
     * Matches a release anywhere strictly inside the screen. The pointer is reset on a match, so
     * later checks in the same pass do not see it.
     */
    private static boolean isFullScreenTap() {
        boolean tapped = false;
        if (isTapInRect(0, 0, 240, 400, true, false)) {
            tapped = true;
            resetPointer();
        }
        return tapped;
    }

    /**
     * True for a released pointer strictly inside the rectangle, edges excluded, and only when
     * pointerSupported. A match does not reset the pointer; callers must do that or use
     * tapConsumed, or the same release matches again on the next pass.
     */
    private static boolean isTapInRect(int x1, int y1, int x2, int y2, boolean requireCondition, boolean useAlternativeHandling) {
        boolean inside;
        if (inside = pointerState == 1 && pointerSupported && pointerX > x1 && pointerX < x2 && pointerY > y1 && pointerY < y2) {
            pointerState = 1;
            dragCount = 5;
        }
        return inside;
    }

    /**
     * The width comes from the argument and the height from backZoneHeight, with the rectangle
     * anchored to the bottom-right corner. A match resets the pointer.
     */
    private static boolean isBackTapped(int backZoneWidth) {
        boolean tapped = false;
        if (isTapInRect(240 - backZoneWidth, 400 - backZoneHeight, 240, 400, true, false)) {
            tapped = true;
            resetPointer();
        }
        return tapped;
    }
}
