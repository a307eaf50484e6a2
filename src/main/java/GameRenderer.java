/*
 * Runs one frame of a side-scrolling runner on a 240 by 320 canvas each time drawGame is called. A
 * frame advances the scroll, draws the parallax background and the visible map columns, resolves
 * landings, pickups and hits, moves walkers, player shots and bouncer shock waves, and then draws
 * the HUD. All state is kept in static fields that persist between calls. The first call after
 * initialized is cleared rebuilds that state from the row arrays filled by a level setup class.
 * The paused flag swaps the frame for a menu and ending swaps it for a score tally with a grade,
 * while falling off the screen or reaching the map's end leads into loadContinue or loadLevel.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Every member is static, so the class holds exactly one game session; clearing initialized makes
 * the next drawGame call rebuild it.
 */
public final class GameRenderer {

    /**
     * Measured from GameState.groundTile during reinitialisation; used for the landing band at the
     * bottom of the screen and for lowerY and upperY.
     */
    private static int tileHeight;

    /**
     * Width of one map column in pixels, and the unit every scroll counter wraps against; a
     * column's screen x is column * tileWidth - scrollX.
     */
    private static int tileWidth;

    /**
     * Top of the ground surface, 320 minus the height of groundTileLow; ground-line objects,
     * walkers and the end-of-map landing snap all sit on it.
     */
    private static int groundY;

    /**
     * 320 minus half a tile height, so 288 for a 64 px tile; flags and altItemImage are
     * bottom-aligned on it.
     */
    private static int lowerY;

    /**
     * Half a tile above lowerY, so 256 for a 64 px tile; the far cloud strip is bottom-aligned on
     * it.
     */
    private static int upperY;

    /**
     * False makes the next drawGame call reset every counter, run a level setup and respawn
     * walkers before drawing anything.
     */
    public static boolean initialized;

    /**
     * Per-column ground codes: 6 is a solid ground tile and 0 a gap, which drawGroundAndEnd reads
     * to place edge pieces beside gaps.
     */
    public static byte[] groundRow;

    /**
     * Code 3 draws the flag image at that column; it has no collision.
     */
    public static byte[] flagRow;

    /**
     * Code 1 draws itemImage on the bottom edge and code 13 draws altItemImage on lowerY; neither
     * is tested against the player.
     */
    public static byte[] itemRow;

    /**
     * Code 9 places a platform whose top is at y 215; the player and walkers can land on it.
     */
    public static byte[] platformRow;

    /**
     * Code 10 places a platform whose top is at y 120, using the same image and landing rules as
     * the y 215 one.
     */
    public static byte[] platformBRow;

    /**
     * Object codes on the ground line: 2 spawns a walker during reinitialisation, 4 coin, 5
     * spring, 7 bouncer, 8 bonus, 11 roller, 12 spike.
     */
    public static byte[] trackRow;

    /**
     * Same object codes as trackRow for coins, bonuses, bouncers, rollers and spikes, placed on
     * the y 215 platform line.
     */
    public static byte[] lowTrackRow;

    /**
     * Same object codes again, placed on the y 120 platform line.
     */
    public static byte[] highTrackRow;

    /**
     * Screen x of the column being processed, rewritten for every column; updateBouncer reads it
     * too, so that method is only meaningful inside the column loop.
     */
    private static int screenX;

    /**
     * Length of groundRow; world objects are drawn only while lastColumn + 1 stays below it.
     */
    private static int columnCount;

    /**
     * Leftmost column drawn and the start of every per-column loop, including the shot tests in
     * drawProjectiles.
     */
    private static int firstColumn;

    /**
     * Rightmost column drawn, inclusive; starts at 240 / tileWidth + 2 and gains one column each
     * time pixelOffset passes a tile width.
     */
    private static int lastColumn;

    /**
     * World pixels scrolled so far, 4 per scrolling frame; subtracted from every column's world x.
     */
    private static int scrollX;

    /**
     * Offset of the near cloud strip, 2 px a frame, wrapping at two tile widths so the three
     * copies keep tiling.
     */
    private static int groundScroll;

    /**
     * Offset of the far cloud strip, 1 px a frame, wrapping at two tile widths like groundScroll.
     */
    private static int skyScroll;

    /**
     * Pixels scrolled since lastColumn last advanced; with a 32 px tile it wraps every 8 frames.
     */
    private static int pixelOffset;

    /**
     * Pixels scrolled since firstColumn last advanced; the first advance waits two tile widths and
     * later ones one, so the leftmost drawn column sits a full tile off the left edge, e.g. column
     * 1 at screen x -32 after 64 px with a 32 px tile.
     */
    private static int columnOffset;

    /**
     * A live bouncer switches to frame 1 and may launch a shock wave only while its screen x is
     * above this value and it still fits inside the right edge.
     */
    private static int spriteMinX = 120;

    /**
     * True for levels 10 to 14: ground columns draw groundTile top-aligned at groundY instead of
     * groundTileLow, and the bottom ground strip is skipped.
     */
    private static boolean darkStage;

    /**
     * Set by the first landing resolved in the column loop so no later surface in the same frame
     * snaps the player again; cleared after the loop.
     */
    private static boolean jumpLatched;

    /**
     * Starts at 5 and drops by one on each frame a pending hit is applied; the HUD bar is 11 px
     * wide per point.
     */
    private static byte health;

    /**
     * Starts at 20, rises by one per coin picked up and falls by one per shot fired; each coin
     * left is worth 125 in the tally.
     */
    private static int coins;

    /**
     * Points earned this level: 100 per walker or bouncer, 300 per destroyed roller, 150 per
     * bonus; the HUD counts toward it and the tally drains it.
     */
    private static int pendingPoints;

    /**
     * HUD score, rising 5 a frame toward pendingPoints; every award is a multiple of 5, so it
     * stops exactly on the total.
     */
    private static int displayPoints;

    /**
     * Latch that makes the zero-health effect and log line run only once.
     */
    private static boolean continuePending;

    /**
     * Used as the player's vertical velocity: added to playerY on airborne frames, set to -7 by a
     * hit and to 0 while standing.
     */
    public static int scrollSpeed = 1;

    /**
     * Player sprite height, used for the landing snap, the landing bands and the half-height
     * threshold for springs killing walkers.
     */
    private static int playerHeight;

    private static int playerWidth;

    /**
     * Top edge of the player sprite; its x is always 50, so only y moves.
     */
    private static int playerY;

    /**
     * Player sprite frame: 0 before scrolling, 1 to 4 running, 2 airborne, 5 running while
     * boosted, 6 firing.
     */
    private static int playerFrame;

    /**
     * While true the y 215 and y 120 landing bands are skipped, so only the ground band can catch
     * the player; cleared once vertical speed exceeds 8.
     */
    public static boolean holdSpeed;

    /**
     * Set on every airborne frame and shown as frame 5 while standing; cleared on the third
     * landing counted by boostCount or on the end-of-map landing.
     */
    private static boolean boosted;

    /**
     * True for the first frames after a shot, forcing frame 6 over whatever the state chose.
     */
    private static boolean boostedB;

    /**
     * Landings made while boosted; reaching 3 clears boosted and resets this to 0.
     */
    private static byte boostCount;

    /**
     * Player state: 0 waiting, 1 standing on a surface, 2 airborne, 3 rising after a hit, 4 hit
     * not yet applied, 5 fallen off the bottom of the screen.
     */
    public static byte playerState;

    /**
     * Lets the next frame land on the y 215 platform; set at the end of a frame from the player's
     * position.
     */
    private static boolean canLandTop;

    /**
     * Lets the next frame land on the y 120 platform; set in the same band check as canLandTop.
     */
    private static boolean canLandMid;

    /**
     * Lets the next frame land on ground tiles; set once the player's bottom is within a tile
     * height of the screen bottom.
     */
    private static boolean canLandGround;

    /**
     * Flips every frame; on its true frames the player is forced airborne, so a standing player
     * has to be re-caught by a surface, and walking off an edge starts a fall.
     */
    private static boolean toggle;

    /**
     * Raised by any collision; the damage itself, a white flash, knockback and one health point,
     * is applied near the start of the next pass.
     */
    private static boolean hitPending;

    /**
     * Set once the player lands on the flat ground past the map's end; it stops the airborne
     * toggle, the landing bands and firing.
     */
    public static boolean landed;

    /**
     * Raised when the drawn range nears the map's end and cleared when the level is finished.
     */
    public static boolean levelEnded;

    /**
     * Counts toward the 80 needed on the end ground before the level is marked finished.
     */
    private static byte landedTicks;

    /**
     * Animation frame per slot: bouncer code indexes it by column, where 2 means shot down, and
     * drawWalkers indexes it by walker number.
     */
    public static byte[] spriteFrame = new byte[100];

    private static int enemyWidth;

    private static int enemyHeight;

    /**
     * Per-column latch that lets a bouncer launch one shock wave per visit on screen; cleared when
     * it leaves the screen or is shot.
     */
    private static boolean[] enemyLanded = new boolean[100];

    private static int bouncerHeight;

    private static int bouncerWidth;

    /**
     * Number of walker slots filled during reinitialisation from trackRow code 2.
     */
    private static byte walkerCount;

    /**
     * Walker x in screen pixels, first set to its column's world x; drawWalkers moves it left 4 px
     * a frame while it is off the right edge, matching the scroll, then 2 px a frame on screen.
     */
    private static int[] walkerX = new int[100];

    private static int[] walkerY = new int[100];

    /**
     * Frame shown while a knocked-out walker falls.
     */
    private static byte walkerDeadFrame = 5;

    /**
     * Walker state: 0 on a surface, 1 jumping, 2 falling, 3 knocked out.
     */
    private static byte[] walkerState = new byte[100];

    private static int walkerHeight;

    private static int walkerWidth;

    /**
     * Walker vertical speed, +1 per airborne frame unless GameState.freezeTicks is non-zero; -14
     * starts a jump and -5 the knock-out hop.
     */
    private static int[] walkerVy = new int[100];

    /**
     * True once a walker found a surface in any column this frame, so later columns cannot set it
     * falling; cleared after the column loop.
     */
    private static boolean[] walkerBlocked = new boolean[100];

    /**
     * A jump wish that waits until the walker stands on a surface (state 0).
     */
    private static boolean[] walkerWantJump = new boolean[100];

    private static Random rng = new Random();

    /**
     * Holds abs(nextInt() % 2), so it is always 0 or 1.
     */
    private static int roll;

    /**
     * Doubles as the roller's sprite frame: 0 normal, 1 after a weak shot, 2 after touching the
     * player, 3 destroyed and falling.
     */
    private static byte[] rollerState = new byte[100];

    private static int rollerHeight;

    private static int rollerWidth;

    /**
     * Launch strength of the knock-off arc: with spriteFall counting 1, 2, 3 and on, spriteLift
     * gains 4, 3, 2, 1, 0, -1 and so on, reaching 10 px up after four frames and back to 0 after
     * nine.
     */
    private static byte gravity = 5;

    /**
     * Pixels a knocked-out bouncer or roller is raised above its row line; it goes negative as the
     * arc falls away.
     */
    public static int[] spriteLift = new int[100];

    /**
     * Frames since a bouncer or roller was knocked out, driving the arc described at gravity.
     */
    public static int[] spriteFall = new int[100];

    /**
     * Shock-wave slots launched by bouncers; a dropY above 0 marks a live wave and -100 retires
     * one.
     */
    private static int[] dropX = new int[30];

    private static int[] dropY = new int[30];

    /**
     * Extra x added to a knocked-out bouncer or roller, growing 4 px a frame so it drifts right as
     * it falls.
     */
    public static int[] spriteShift = new int[100];

    /**
     * Scratch copies of a target sprite's position, rewritten for every target tested in
     * drawProjectiles.
     */
    private static int tempY;

    private static int tempX;

    /**
     * False during the start delay; while false nothing scrolls and the start prompt is shown.
     */
    public static boolean scrolling;

    /**
     * 0 means the player can be hit; a hit sets it to 1, it counts up each frame and returns to 0
     * at 20, giving 19 protected frames. Shock waves ignore it.
     */
    private static byte invulnTicks;

    /**
     * Start-delay counter: +3 a frame, and scrolling begins once it passes 100, that is after 34
     * frames; the largest value, 102, fits in a byte.
     */
    private static byte bgUnused;

    /**
     * Set when the player has stood on the end ground long enough; freezes scrolling and player
     * updates and shows the clear message.
     */
    public static boolean finished;

    /**
     * Frames counted up to 30 on the clear and fallen screens before drawCredits is called.
     */
    public static byte endTicks;

    /**
     * When true drawGame draws the menu instead of advancing the game.
     */
    public static boolean paused;

    private static int scrollBaseX = 0;

    private static int scrollBaseY = 0;

    /**
     * Span of the opening-wipe triangles together with wipeHeight; the pair covers the whole 240
     * by 320 screen at offset 0.
     */
    private static int wipeWidth = 240;

    private static int spareC = 0;

    private static int spareD = 0;

    private static int wipeHeight = 320;

    /**
     * Opening-wipe progress, +10 a frame until it reaches 240, so the wipe lasts 24 frames.
     */
    private static int wipeOffset;

    /**
     * True from a shot until its cooldown ends; drives sparkTicks.
     */
    public static boolean sparkActive;

    /**
     * Frames since the last shot; a new shot needs it at 0, which it returns to only after passing
     * sparkLength, so shots are at least six frames apart.
     */
    private static byte sparkTicks;

    /**
     * Next slot for a player shot, and also the slot a bouncer uses for a new shock wave; advanced
     * by both and wrapped at the top of drawGame.
     */
    private static byte shotIndex;

    /**
     * Shot and shock-wave animation frame, alternating 0 and 1.
     */
    private static byte shotFrame;

    /**
     * Coin animation frame, cycling 0 to 4.
     */
    private static byte coinFrame;

    private static byte sparkLength = 5;

    /**
     * Per-slot player shots; a slot is live while projectileActive is true.
     */
    private static boolean[] projectileActive = new boolean[30];

    private static int[] projectileX = new int[30];

    private static int[] projectileY = new int[30];

    /**
     * Vertical spread of a slot's side shots, +5 a frame and reset to 0 when the slot is retired.
     */
    private static int[] projectileDrop = new int[30];

    /**
     * Weapon level from 1 to 4, raised by one per bonus up to weaponQuad; level 2 and 4 add side
     * shots, levels 3 and 4 use the second shot look and can destroy rollers.
     */
    private static byte weapon = 1;

    private static byte weaponSingle = 1;

    private static byte weaponDouble = 2;

    private static byte weaponTriple = 3;

    private static byte weaponQuad = 4;

    /**
     * Added to shotFrame when choosing the shot frame: 0 for single and double, 2 for triple and
     * quad.
     */
    private static byte shotFrameBase;

    private static int projectileWidth;

    /**
     * Bonus animation frame, cycling 0 to coinFrames - 1, that is 0, 1, 2.
     */
    private static byte coinAnim;

    private static byte coinFrames = 3;

    private static int bonusHeight;

    private static int spikeHeight;

    private static int spikeWidth;

    /**
     * How far each column's spring has risen above groundY.
     */
    private static int[] springOffset = new int[100];

    /**
     * Height of dropImage; it sets both the spring's rise limit and its per-frame step.
     */
    private static int dropHeight;

    /**
     * True only while the column being processed holds a spring; read by the walker checks in the
     * same column.
     */
    private static boolean springActive;

    /**
     * Ring position of the newest effect in the 10-entry effect arrays.
     */
    private static byte effectIndex;

    private static int[] effectX = new int[10];

    private static int[] effectY = new int[10];

    /**
     * Effect slot state: a slot shows frames 0 to 2 and is freed when its frame reaches 3;
     * effectDouble picks the two-layer sprites.
     */
    private static boolean[] effectActive = new boolean[10];

    private static byte[] effectFrame = new byte[10];

    private static boolean[] effectDouble = new boolean[10];

    /**
     * Frames the bonus spark has shown; it is hidden after 5.
     */
    private static byte sparkFrame;

    /**
     * Progress of the white band in drawWipe; only reinitialisation sets it back to 0.
     */
    private static int wipeY;

    /**
     * Flips on every drawWipe call so the band is drawn every other call.
     */
    private static boolean blink;

    /**
     * Colour of the health bar in the HUD, chosen from health; flashGreen also colours the tally
     * bar.
     */
    private static int flashRed = 0;

    public static int flashGreen = 255;

    /**
     * Width of the tally bar outline; each scoring step adds barMax / 100 = 1 px of fill.
     */
    private static int barMax = 144;

    /**
     * Current width of the tally bar fill, capped at barMax.
     */
    private static int barFill;

    /**
     * When true drawGame draws only the end-of-level tally.
     */
    public static boolean ending;

    /**
     * Set once pendingPoints has been drained; coin conversion waits for it.
     */
    private static boolean timeUp;

    /**
     * Set when the tally has converted both points and coins; the grade and credits then show.
     */
    public static boolean reachedEnd;

    /**
     * Score built up by the tally, 125 per step of points or coins.
     */
    public static int totalScore;

    /**
     * Letter from F to A chosen from totalScore once the tally is complete.
     */
    private static String grade;

    /**
     * Called once per displayed frame. Order matters: the column loop resolves landings before the
     * player's vertical update runs, and drawGroundAndEnd runs after the player is drawn, so its
     * end-of-map snap shows on the next frame.
     */
    public static void drawGame(final Graphics graphics) {
        // Reinitialisation block: runs on the first call and whenever initialized has been
        // cleared.
        if (!GameRenderer.initialized) {
            GameRenderer.landedTicks = 0;
            GameRenderer.landed = false;
            GameRenderer.levelEnded = false;
            GameRenderer.weapon = GameRenderer.weaponSingle;
            GameRenderer.finished = false;
            GameRenderer.invulnTicks = 0;
            GameRenderer.health = 5;
            GameRenderer.coins = 20;
            GameRenderer.pendingPoints = 0;
            GameRenderer.displayPoints = 0;
            GameRenderer.continuePending = false;
            // Sizes come from loaded images, so the GameState images must exist before the first
            // call.
            GameRenderer.tileHeight = GameState.groundTile.getHeight();
            GameRenderer.tileWidth = GameState.groundTile.getWidth();
            // With a 40 px groundTileLow, groundY is 280 and the player starts at 280 minus its
            // height.
            GameRenderer.groundY = 320 - GameState.groundTileLow.getHeight();
            GameRenderer.lowerY = 320 - (GameRenderer.tileHeight >> 1);
            GameRenderer.upperY = GameRenderer.lowerY - (GameRenderer.tileHeight >> 1);
            // initialized is set before the setup runs; the setup has to fill the row arrays
            // before columnCount is read below.
            GameRenderer.initialized = true;
            // Levels come in groups of five with their own setup class; only levels 10 to 14 use
            // the dark ground style, and other indexes run no group setup.
            switch (GameState.levelIndex) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4: {
                    LevelSetupOne.setup();
                    GameRenderer.darkStage = false;
                    break;
                }
                case 5:
                case 6:
                case 7:
                case 8:
                case 9: {
                    LevelSetupTwo.setup();
                    GameRenderer.darkStage = false;
                    break;
                }
                case 10:
                case 11:
                case 12:
                case 13:
                case 14: {
                    LevelSetupThree.setup();
                    GameRenderer.darkStage = true;
                    break;
                }
                default: {
                    break;
                }
            }

            // The other row arrays are indexed by the same columns as groundRow, so they need at
            // least as many entries.
            GameRenderer.columnCount = GameRenderer.groundRow.length;
            // Enough columns to cover 240 px plus two: with a 32 px tile, 240 / 32 = 7, so columns
            // 0 to 9 are drawn.
            GameRenderer.lastColumn = 240 / GameRenderer.tileWidth + 2;
            GameRenderer.playerWidth = GameState.player.getWidth();
            GameRenderer.playerHeight = GameState.player.getHeight();
            GameRenderer.bouncerHeight = GameState.bouncerSprites[0].getHeight();
            GameRenderer.bouncerWidth = GameState.bouncerSprites[0].getWidth();
            GameRenderer.walkerHeight = GameState.walkerSprites[0].getHeight();
            GameRenderer.walkerWidth = GameState.walkerSprites[0].getWidth();
            GameRenderer.rollerHeight = GameState.rollerSprites[0].getHeight();
            GameRenderer.rollerWidth = GameState.rollerSprites[0].getWidth();
            GameRenderer.projectileWidth = GameState.projectile.getWidth();
            GameRenderer.playerY = 320 - GameState.groundTileLow.getHeight() - GameRenderer.playerHeight;
            GameRenderer.playerState = 0;
            // Drops any fire press made before the level began.
            GameState.fireRequested = false;
            GameRenderer.enemyWidth = GameState.bouncerSprites[0].getWidth();
            GameRenderer.enemyHeight = GameState.bouncerSprites[0].getHeight();
            GameRenderer.bonusHeight = GameState.bonusSprites[0].getHeight();
            GameRenderer.spikeHeight = GameState.spikeImage.getHeight();
            GameRenderer.spikeWidth = GameState.spikeImage.getWidth();
            GameRenderer.scrolling = false;
            GameRenderer.scrollX = 0;
            GameRenderer.groundScroll = 0;
            GameRenderer.skyScroll = 0;
            GameRenderer.firstColumn = 0;
            GameRenderer.columnOffset = 0;
            GameRenderer.pixelOffset = 0;
            GameRenderer.walkerCount = 0;
            GameRenderer.bgUnused = 0;
            GameRenderer.wipeY = 0;
            GameRenderer.endTicks = 0;
            GameRenderer.wipeOffset = 0;
            GameRenderer.barFill = 0;
            GameRenderer.ending = false;
            GameRenderer.timeUp = false;
            GameRenderer.reachedEnd = false;
            GameRenderer.totalScore = 0;
            GameRenderer.dropHeight = GameState.dropImage.getHeight();

            // Walkers are created from trackRow code 2 in the first 100 columns, standing on the
            // ground at their column's world x; rollerState and springOffset are reset for the
            // same columns, so trackRow needs at least 100 entries.
            for (int column = 0; column < 100; ++column) {
                if (GameRenderer.trackRow[column] == 2) {
                    GameRenderer.walkerX[GameRenderer.walkerCount] = column * GameRenderer.tileWidth;
                    GameRenderer.walkerY[GameRenderer.walkerCount] = GameRenderer.groundY - GameRenderer.walkerHeight;
                    GameRenderer.walkerState[GameRenderer.walkerCount] = 0;
                    ++GameRenderer.walkerCount;
                }
                GameRenderer.rollerState[column] = 0;
                GameRenderer.springOffset[column] = 0;
            }
        }

        // On every other frame a player who is not rising, fallen or on the end ground is made
        // airborne, so staying on a surface depends on a landing being found again in the column
        // loop.
        GameRenderer.toggle = !GameRenderer.toggle;
        if (GameRenderer.toggle && GameRenderer.playerState != 3 && GameRenderer.playerState != 5 && !GameRenderer.landed) {
            GameRenderer.playerState = 2;
        }

        // Keeps shotIndex inside the 30-entry shot and shock-wave arrays at the start of each
        // frame.
        if (GameRenderer.shotIndex >= 30) {
            GameRenderer.shotIndex = 0;
        }

        // Normal play and the menu run only while the ending tally is not showing.
        if (!GameRenderer.ending) {
            if (!GameRenderer.paused) {
                // Scrolling stops once the player has fallen off the screen (state 5).
                if (GameRenderer.playerState != 5) {
                    if (GameRenderer.scrolling && !GameRenderer.finished) {
                        // Each scrolling frame moves the world 4 px, the near clouds 2 px and the
                        // far clouds 1 px, giving three parallax speeds.
                        GameRenderer.scrollX += 4;
                        if ((GameRenderer.groundScroll += 2) >= GameRenderer.tileWidth << 1) {
                            GameRenderer.groundScroll = 0;
                        }

                        if (++GameRenderer.skyScroll >= GameRenderer.tileWidth << 1) {
                            GameRenderer.skyScroll = 0;
                        }

                        // With a 32 px tile, lastColumn gains one column every 8 frames.
                        if ((GameRenderer.pixelOffset += 4) >= GameRenderer.tileWidth) {
                            ++GameRenderer.lastColumn;
                            GameRenderer.pixelOffset = 0;
                        }

                        // The first column waits two tile widths of scroll before dropping off,
                        // later ones one tile width; see columnOffset.
                        if (GameRenderer.firstColumn == 0) {
                            if ((GameRenderer.columnOffset += 4) >= GameRenderer.tileWidth << 1) {
                                ++GameRenderer.firstColumn;
                                GameRenderer.columnOffset = 0;
                            }
                        } else if ((GameRenderer.columnOffset += 4) >= GameRenderer.tileWidth) {
                            ++GameRenderer.firstColumn;
                            GameRenderer.columnOffset = 0;
                        }
                    } else {
                        // Before scrolling starts the player is held in state 0 and the delay
                        // counter runs.
                        GameRenderer.playerState = 0;
                        // short delay before the level starts scrolling
                        if ((GameRenderer.bgUnused += 3) > 100) {
                            GameRenderer.bgUnused = 0;
                            GameRenderer.scrolling = true;
                        }
                    }
                }

                // Background fill per level group: dark blue with the sky image, sand with the sky
                // image at the origin, or plain black for the dark stages.
                switch (GameState.levelIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        graphics.setColor(0, 0, 35);
                        graphics.fillRect(0, 0, 240, 320);
                        // Sky image top-left sits two tile widths in from the right edge and half
                        // a tile down.
                        graphics.drawImage(GameState.skyImage, 240 - (GameRenderer.tileWidth << 1), GameRenderer.tileWidth >> 1, 0);
                        break;
                    }
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9: {
                        graphics.setColor(222, 182, 117);
                        graphics.fillRect(0, 0, 240, 320);
                        graphics.drawImage(GameState.skyImage, 0, 0, 0);
                        break;
                    }
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14: {
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, 240, 320);
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // Three copies spaced two tile widths apart and shifted by a wrapping offset tile
                // without a seam; anchor 36 is BOTTOM | LEFT in the lcdui Graphics API.
                for (int part = 0; part < 3; ++part) {
                    graphics.drawImage(GameState.cloudFar, part * (GameRenderer.tileWidth << 1) - GameRenderer.skyScroll, GameRenderer.upperY, 36);
                }

                for (int part = 0; part < 3; ++part) {
                    graphics.drawImage(GameState.cloudNear, part * (GameRenderer.tileWidth << 1) - GameRenderer.groundScroll, 320, 36);
                }

                // Applies a hit raised in the previous frame: white flash, velocity -7, one health
                // point and a two-layer effect at the player. Rising by one a frame from -7, the
                // player turns airborne again after eight frames.
                if (GameRenderer.hitPending) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, 240, 320);
                    GameRenderer.scrollSpeed = -7;
                    GameRenderer.playerState = 3;
                    --GameRenderer.health;
                    GameState.flashing = true;
                    spawnEffect(50, GameRenderer.playerY, true, true);
                    GameRenderer.hitPending = false;
                }

                // Visits every drawn column from firstColumn to lastColumn inclusive, drawing its
                // objects and resolving their collisions in row order.
                for (int column = GameRenderer.firstColumn; column < GameRenderer.lastColumn + 1; ++column) {
                    GameRenderer.screenX = column * GameRenderer.tileWidth - GameRenderer.scrollX;
                    // World objects exist only while the last drawn column is short of the map's
                    // end; past that this body is skipped and drawGroundAndEnd draws flat ground
                    // instead.
                    if (GameRenderer.lastColumn + 1 < GameRenderer.columnCount) {
                        if (GameRenderer.flagRow[column] == 3) {
                            graphics.drawImage(GameState.flagImage, GameRenderer.screenX, GameRenderer.lowerY, 36);
                        }

                        if (GameRenderer.itemRow[column] == 1) {
                            graphics.drawImage(GameState.itemImage, GameRenderer.screenX, 320, 36);
                        }

                        if (GameRenderer.itemRow[column] == 13) {
                            graphics.drawImage(GameState.altItemImage, GameRenderer.screenX, GameRenderer.lowerY, 36);
                        }

                        // Landing on the y 215 platform needs the column within reach of the
                        // player's right edge (50 + width), no landing yet this frame, an airborne
                        // living player inside the band set last frame, and an overlap. The snap
                        // leaves the player's bottom one pixel inside the top edge, so the overlap
                        // still holds next frame.
                        if (GameRenderer.platformRow[column] == 9) {
                            graphics.drawImage(GameState.platformImage, GameRenderer.screenX, 215, 20);
                            if (GameRenderer.screenX < 50 + GameRenderer.playerWidth && !GameRenderer.jumpLatched && GameRenderer.canLandTop && GameRenderer.playerState == 2 && GameRenderer.health > 0 && GameState.player.collidesWith(GameState.platformImage, GameRenderer.screenX, 215, false)) {
                                GameRenderer.jumpLatched = true;
                                GameRenderer.playerState = 1;
                                GameRenderer.playerY = 215 - GameRenderer.playerHeight + 1;
                                // Landings while boosted are counted; the third clears boosted.
                                if (GameRenderer.boosted && ++GameRenderer.boostCount > 2) {
                                    GameRenderer.boosted = false;
                                    GameRenderer.boostCount = 0;
                                }
                            }
                        }

                        // Same landing rule as the y 215 platform, for the platform topped at y
                        // 120.
                        if (GameRenderer.platformBRow[column] == 10) {
                            graphics.drawImage(GameState.platformImage, GameRenderer.screenX, 120, 20);
                            if (GameRenderer.screenX < 50 + GameRenderer.playerWidth && !GameRenderer.jumpLatched && GameRenderer.canLandMid && GameRenderer.playerState == 2 && GameRenderer.health > 0 && GameState.player.collidesWith(GameState.platformImage, GameRenderer.screenX, 120, false)) {
                                GameRenderer.jumpLatched = true;
                                GameRenderer.playerState = 1;
                                GameRenderer.playerY = 120 - GameRenderer.playerHeight + 1;
                                if (GameRenderer.boosted && ++GameRenderer.boostCount > 2) {
                                    GameRenderer.boosted = false;
                                    GameRenderer.boostCount = 0;
                                }
                            }
                        }

                        // A spring column; springActive tells the walker checks in this column
                        // that a spring is present.
                        if (GameRenderer.trackRow[column] == 5) {
                            GameRenderer.springActive = true;
                            // The spring rises a tenth of dropHeight per frame once on screen
                            // until it is within 5 px of dropHeight: with dropHeight 40 it steps 4
                            // px and stops at 36.
                            if (GameRenderer.screenX < 240 && GameRenderer.springOffset[column] < GameRenderer.dropHeight - 5) {
                                GameRenderer.springOffset[column] += GameRenderer.dropHeight / 10;
                            }

                            // Touching the spring counts as a hit, switches it to its second frame
                            // and spawns a two-layer effect at the spring's x.
                            if (GameRenderer.screenX < 50 + GameRenderer.playerWidth && GameRenderer.screenX > -GameRenderer.spikeWidth && GameRenderer.invulnTicks == 0 && GameState.player.collidesWith(GameState.springSprites[column], false)) {
                                GameState.springSprites[column].setFrame(1);
                                GameRenderer.playerState = 4;
                                GameRenderer.hitPending = true;
                                GameRenderer.invulnTicks = 1;
                                spawnEffect(GameRenderer.screenX, GameRenderer.playerY, true, true);
                            }

                            // Drawn at groundY minus its rise, so it emerges upward from the
                            // ground line.
                            GameState.springSprites[column].setPosition(GameRenderer.screenX, GameRenderer.groundY - GameRenderer.springOffset[column]);
                            GameState.springSprites[column].paint(graphics);
                        } else {
                            GameRenderer.springActive = false;
                        }

                        // Ground tile at this column; the dark style reuses groundTile in place of
                        // groundTileLow.
                        if (GameRenderer.groundRow[column] == 6) {
                            if (!GameRenderer.darkStage) {
                                graphics.drawImage(GameState.groundTileLow, GameRenderer.screenX, GameRenderer.groundY, 20);
                            } else {
                                graphics.drawImage(GameState.groundTile, GameRenderer.screenX, GameRenderer.groundY, 20);
                            }

                            // Same landing rule as the platforms, snapping the player onto
                            // groundY.
                            if (GameRenderer.screenX < 50 + GameRenderer.playerWidth && !GameRenderer.jumpLatched && GameRenderer.canLandGround && GameRenderer.playerState == 2 && GameRenderer.health > 0 && GameState.player.collidesWith(GameState.groundTileLow, GameRenderer.screenX, GameRenderer.groundY, false)) {
                                GameRenderer.jumpLatched = true;
                                GameRenderer.playerState = 1;
                                GameRenderer.playerY = GameRenderer.groundY - GameRenderer.playerHeight + 1;
                                if (GameRenderer.boosted && ++GameRenderer.boostCount > 2) {
                                    GameRenderer.boosted = false;
                                    GameRenderer.boostCount = 0;
                                }
                            }
                        }

                        // Coins on all three lines share the sprite at their column's index, so
                        // hiding it on pickup removes any coin of that column from every line.
                        if (GameRenderer.trackRow[column] == 4) {
                            GameState.coinSprites[column].setPosition(GameRenderer.screenX, GameRenderer.groundY - 50);
                            GameState.coinSprites[column].setFrame(GameRenderer.coinFrame);
                            GameState.coinSprites[column].paint(graphics);
                            // A hidden coin is never collected again; each pickup adds one coin
                            // and a small effect at the coin.
                            if (GameRenderer.screenX < 50 + GameRenderer.playerWidth && GameState.coinSprites[column].isVisible() && GameState.player.collidesWith(GameState.coinSprites[column], false)) {
                                GameState.coinSprites[column].setVisible(false);
                                ++GameRenderer.coins;
                                spawnEffect(GameRenderer.screenX, GameRenderer.groundY - 50, false, false);
                            }
                        }

                        if (GameRenderer.lowTrackRow[column] == 4) {
                            GameState.coinSprites[column].setPosition(GameRenderer.screenX, 165);
                            GameState.coinSprites[column].setFrame(GameRenderer.coinFrame);
                            GameState.coinSprites[column].paint(graphics);
                            if (GameRenderer.screenX < 50 + GameRenderer.playerWidth && GameState.coinSprites[column].isVisible() && GameState.player.collidesWith(GameState.coinSprites[column], false)) {
                                GameState.coinSprites[column].setVisible(false);
                                ++GameRenderer.coins;
                                spawnEffect(GameRenderer.screenX, 165, false, false);
                            }
                        }

                        if (GameRenderer.highTrackRow[column] == 4) {
                            GameState.coinSprites[column].setPosition(GameRenderer.screenX, 70);
                            GameState.coinSprites[column].setFrame(GameRenderer.coinFrame);
                            GameState.coinSprites[column].paint(graphics);
                            if (GameRenderer.screenX < 50 + GameRenderer.playerWidth && GameState.coinSprites[column].isVisible() && GameState.player.collidesWith(GameState.coinSprites[column], false)) {
                                GameState.coinSprites[column].setVisible(false);
                                ++GameRenderer.coins;
                                spawnEffect(GameRenderer.screenX, 70, false, false);
                            }
                        }

                        // A bonus adds 150 points, shows the spark and raises the weapon one level
                        // up to weaponQuad.
                        if (GameRenderer.trackRow[column] == 8) {
                            GameState.bonusSprites[column].setPosition(GameRenderer.screenX, GameRenderer.groundY - GameRenderer.bonusHeight);
                            GameState.bonusSprites[column].setFrame(GameRenderer.coinAnim);
                            GameState.bonusSprites[column].paint(graphics);
                            if (GameRenderer.screenX < 50 + GameRenderer.playerWidth && GameState.bonusSprites[column].isVisible() && GameState.player.collidesWith(GameState.bonusSprites[column], false)) {
                                GameState.bonusSprites[column].setVisible(false);
                                GameRenderer.pendingPoints += 150;
                                GameState.sparkSprite.setVisible(true);
                                if (GameRenderer.weapon < GameRenderer.weaponQuad) {
                                    ++GameRenderer.weapon;
                                }
                            }
                        }

                        if (GameRenderer.lowTrackRow[column] == 8) {
                            GameState.bonusSprites[column].setPosition(GameRenderer.screenX, 215 - GameRenderer.bonusHeight);
                            GameState.bonusSprites[column].setFrame(GameRenderer.coinAnim);
                            GameState.bonusSprites[column].paint(graphics);
                            if (GameRenderer.screenX < 50 + GameRenderer.playerWidth && GameState.bonusSprites[column].isVisible() && GameState.player.collidesWith(GameState.bonusSprites[column], false)) {
                                GameState.bonusSprites[column].setVisible(false);
                                GameRenderer.pendingPoints += 150;
                                GameState.sparkSprite.setVisible(true);
                                if (GameRenderer.weapon < GameRenderer.weaponQuad) {
                                    ++GameRenderer.weapon;
                                }
                            }
                        }

                        if (GameRenderer.highTrackRow[column] == 8) {
                            GameState.bonusSprites[column].setPosition(GameRenderer.screenX, 120 - GameRenderer.bonusHeight);
                            GameState.bonusSprites[column].setFrame(GameRenderer.coinAnim);
                            GameState.bonusSprites[column].paint(graphics);
                            if (GameRenderer.screenX < 50 + GameRenderer.playerWidth && GameState.bonusSprites[column].isVisible() && GameState.player.collidesWith(GameState.bonusSprites[column], false)) {
                                GameState.bonusSprites[column].setVisible(false);
                                GameRenderer.pendingPoints += 150;
                                GameState.sparkSprite.setVisible(true);
                                if (GameRenderer.weapon < GameRenderer.weaponQuad) {
                                    ++GameRenderer.weapon;
                                }
                            }
                        }

                        // A shot bouncer (frame 2) drifts right 4 px a frame and its y includes
                        // spriteLift, so the knock-off arc shows.
                        if (GameRenderer.trackRow[column] == 7) {
                            if (GameRenderer.spriteFrame[column] == 2) {
                                GameRenderer.spriteShift[column] += 4;
                            }

                            GameState.bouncerSprites[column].setPosition(GameRenderer.screenX + GameRenderer.spriteShift[column], GameRenderer.groundY - GameRenderer.enemyHeight - GameRenderer.spriteLift[column]);
                            GameState.bouncerSprites[column].setFrame(GameRenderer.spriteFrame[column]);
                            GameState.bouncerSprites[column].paint(graphics);
                            // Row 0 tells updateBouncer to start any shock wave at ground height.
                            updateBouncer(column, GameRenderer.screenX, (byte) 0);
                        }

                        if (GameRenderer.lowTrackRow[column] == 7) {
                            if (GameRenderer.spriteFrame[column] == 2) {
                                GameRenderer.spriteShift[column] += 4;
                            }

                            GameState.bouncerSprites[column].setPosition(GameRenderer.screenX + GameRenderer.spriteShift[column], 215 - GameRenderer.enemyHeight - GameRenderer.spriteLift[column]);
                            GameState.bouncerSprites[column].setFrame(GameRenderer.spriteFrame[column]);
                            GameState.bouncerSprites[column].paint(graphics);
                            updateBouncer(column, GameRenderer.screenX, (byte) 1);
                        }

                        if (GameRenderer.highTrackRow[column] == 7) {
                            if (GameRenderer.spriteFrame[column] == 2) {
                                GameRenderer.spriteShift[column] += 4;
                            }

                            GameState.bouncerSprites[column].setPosition(GameRenderer.screenX + GameRenderer.spriteShift[column], 120 - GameRenderer.enemyHeight - GameRenderer.spriteLift[column]);
                            GameState.bouncerSprites[column].setFrame(GameRenderer.spriteFrame[column]);
                            GameState.bouncerSprites[column].paint(graphics);
                            updateBouncer(column, GameRenderer.screenX, (byte) 2);
                        }

                        // Rollers follow the same drift rule once destroyed (state 3); their frame
                        // is rollerState itself.
                        if (GameRenderer.trackRow[column] == 11) {
                            if (GameRenderer.rollerState[column] == 3) {
                                GameRenderer.spriteShift[column] += 4;
                            }

                            GameState.rollerSprites[column].setPosition(GameRenderer.screenX + GameRenderer.spriteShift[column], GameRenderer.groundY - GameRenderer.rollerHeight - GameRenderer.spriteLift[column]);
                            GameState.rollerSprites[column].setFrame(GameRenderer.rollerState[column]);
                            GameState.rollerSprites[column].paint(graphics);
                            updateRoller(column, GameRenderer.screenX);
                        }

                        if (GameRenderer.lowTrackRow[column] == 11) {
                            if (GameRenderer.rollerState[column] == 3) {
                                GameRenderer.spriteShift[column] += 4;
                            }

                            GameState.rollerSprites[column].setPosition(GameRenderer.screenX + GameRenderer.spriteShift[column], 215 - GameRenderer.rollerHeight - GameRenderer.spriteLift[column]);
                            GameState.rollerSprites[column].setFrame(GameRenderer.rollerState[column]);
                            GameState.rollerSprites[column].paint(graphics);
                            updateRoller(column, GameRenderer.screenX);
                        }

                        if (GameRenderer.highTrackRow[column] == 11) {
                            if (GameRenderer.rollerState[column] == 3) {
                                GameRenderer.spriteShift[column] += 4;
                            }

                            GameState.rollerSprites[column].setPosition(GameRenderer.screenX + GameRenderer.spriteShift[column], 120 - GameRenderer.rollerHeight - GameRenderer.spriteLift[column]);
                            GameState.rollerSprites[column].setFrame(GameRenderer.rollerState[column]);
                            GameState.rollerSprites[column].paint(graphics);
                            updateRoller(column, GameRenderer.screenX);
                        }

                        // For each on-screen walker, tests this column's spring and surfaces;
                        // walkers that are jumping or knocked out skip the surface tests so they
                        // move freely.
                        for (int walker = 0; walker < GameRenderer.walkerCount; ++walker) {
                            if (GameRenderer.walkerX[walker] < 240 && GameRenderer.walkerX[walker] > -GameRenderer.walkerWidth) {
                                // A spring kills a walker only after rising more than half the
                                // player's height: with a 48 px player that means 25 px or more.
                                if (GameRenderer.springActive && GameRenderer.walkerState[walker] != 3 && GameRenderer.springOffset[column] > GameRenderer.playerHeight >> 1 && GameState.walkerSprites[walker].collidesWith(GameState.springSprites[column], false)) {
                                    GameRenderer.walkerState[walker] = 3;
                                    spawnEffect(GameRenderer.walkerX[walker], GameRenderer.walkerY[walker], true, false);
                                    GameRenderer.walkerVy[walker] = -5;
                                    GameState.springSprites[column].setFrame(1);
                                    GameState.sfxPending = true;
                                }

                                // A surface overlap snaps the walker onto it, sets state 0, marks
                                // it blocked and skips this column's remaining checks for that
                                // walker.
                                if (GameRenderer.walkerState[walker] != 1 && GameRenderer.walkerState[walker] != 3) {
                                    if (GameRenderer.groundRow[column] == 6) {
                                        if (GameState.walkerSprites[walker].collidesWith(GameState.groundTileLow, GameRenderer.screenX, GameRenderer.groundY, false)) {
                                            GameRenderer.walkerY[walker] = GameRenderer.groundY - GameRenderer.walkerHeight;
                                            GameRenderer.walkerState[walker] = 0;
                                            GameRenderer.walkerBlocked[walker] = true;
                                            continue;
                                        }
                                        // With no support here and none found yet this frame, the
                                        // walker starts falling; a later column's surface can
                                        // still catch it.
                                        if (!GameRenderer.walkerBlocked[walker]) {
                                            GameRenderer.walkerState[walker] = 2;
                                        }
                                    }

                                    if (GameRenderer.platformRow[column] == 9) {
                                        if (GameState.walkerSprites[walker].collidesWith(GameState.platformImage, GameRenderer.screenX, 215, false)) {
                                            GameRenderer.walkerY[walker] = 215 - GameRenderer.walkerHeight;
                                            GameRenderer.walkerState[walker] = 0;
                                            GameRenderer.walkerBlocked[walker] = true;
                                            continue;
                                        }
                                        if (!GameRenderer.walkerBlocked[walker]) {
                                            GameRenderer.walkerState[walker] = 2;
                                        }
                                    }

                                    if (GameRenderer.platformBRow[column] == 10) {
                                        if (GameState.walkerSprites[walker].collidesWith(GameState.platformImage, GameRenderer.screenX, 120, false)) {
                                            GameRenderer.walkerY[walker] = 120 - GameRenderer.walkerHeight;
                                            GameRenderer.walkerState[walker] = 0;
                                            GameRenderer.walkerBlocked[walker] = true;
                                        } else if (!GameRenderer.walkerBlocked[walker]) {
                                            GameRenderer.walkerState[walker] = 2;
                                        }
                                    }
                                }
                            }
                        }

                        // Spikes on any line are hits unless the player is invulnerable; the
                        // effect appears when the hit is applied next frame.
                        if (GameRenderer.trackRow[column] == 12) {
                            graphics.drawImage(GameState.spikeImage, GameRenderer.screenX, GameRenderer.groundY - GameRenderer.spikeHeight, 0);
                            if (GameRenderer.screenX < 50 + GameRenderer.playerWidth && GameRenderer.screenX > -GameRenderer.spikeWidth && GameRenderer.invulnTicks == 0 && GameState.player.collidesWith(GameState.spikeImage, GameRenderer.screenX, GameRenderer.groundY - GameRenderer.spikeHeight, false)) {
                                GameRenderer.playerState = 4;
                                GameRenderer.hitPending = true;
                                GameRenderer.invulnTicks = 1;
                            }
                        }

                        if (GameRenderer.lowTrackRow[column] == 12) {
                            graphics.drawImage(GameState.spikeImage, GameRenderer.screenX, 215 - GameRenderer.spikeHeight, 0);
                            if (GameRenderer.screenX < 50 + GameRenderer.playerWidth && GameRenderer.screenX > -GameRenderer.spikeWidth && GameRenderer.invulnTicks == 0 && GameState.player.collidesWith(GameState.spikeImage, GameRenderer.screenX, 215 - GameRenderer.spikeHeight, false)) {
                                GameRenderer.playerState = 4;
                                GameRenderer.hitPending = true;
                                GameRenderer.invulnTicks = 1;
                            }
                        }

                        if (GameRenderer.highTrackRow[column] == 12) {
                            graphics.drawImage(GameState.spikeImage, GameRenderer.screenX, 120 - GameRenderer.spikeHeight, 0);
                            if (GameRenderer.screenX < 50 + GameRenderer.playerWidth && GameRenderer.screenX > -GameRenderer.spikeWidth && GameRenderer.invulnTicks == 0 && GameState.player.collidesWith(GameState.spikeImage, GameRenderer.screenX, 120 - GameRenderer.spikeHeight, false)) {
                                GameRenderer.playerState = 4;
                                GameRenderer.hitPending = true;
                                GameRenderer.invulnTicks = 1;
                            }
                        }
                    }

                    // Cleared after the loop so the next frame can resolve a new landing.
                    GameRenderer.jumpLatched = false;
                }

                // Support is found again from scratch every frame.
                for (int walker = 0; walker < GameRenderer.walkerCount; ++walker) {
                    GameRenderer.walkerBlocked[walker] = false;
                }

                // The spark after a bonus runs five frames centred over the player at the top
                // edge; its frames don't advance while freezeTicks is non-zero.
                if (GameState.sparkSprite.isVisible()) {
                    if (GameState.freezeTicks == 0) {
                        GameState.sparkSprite.nextFrame();
                        ++GameRenderer.sparkFrame;
                    }

                    if (GameRenderer.sparkFrame >= 5) {
                        GameState.sparkSprite.setVisible(false);
                        GameRenderer.sparkFrame = 0;
                    }

                    GameState.sparkSprite.setPosition(50 + (GameRenderer.playerWidth >> 1), 0);
                    GameState.sparkSprite.paint(graphics);
                }

                // Player vertical update and frame choice, skipped once the level is finished.
                if (!GameRenderer.finished) {
                    if (GameRenderer.playerState == 0) {
                        GameRenderer.playerFrame = 0;
                    }

                    // Standing zeroes the velocity and cycles run frames 1 to 4 unless animation
                    // is paused; boosted overrides them with frame 5.
                    if (GameRenderer.playerState == 1) {
                        GameRenderer.scrollSpeed = 0;
                        if (GameState.animationPaused == 0) {
                            ++GameRenderer.playerFrame;
                        }

                        if (GameRenderer.playerFrame > 4) {
                            GameRenderer.playerFrame = 1;
                        }

                        if (GameRenderer.boosted) {
                            GameRenderer.playerFrame = 5;
                        }
                    }

                    // Airborne, velocity grows by one per frame unless frozen and is added to y:
                    // starting from a stand the player drops 1, 2, 3, 4, 5 px, 15 px after five
                    // frames.
                    if (GameRenderer.playerState == 2) {
                        GameRenderer.boosted = true;
                        if (GameState.freezeTicks == 0) {
                            ++GameRenderer.scrollSpeed;
                        }

                        GameRenderer.playerY += GameRenderer.scrollSpeed;
                        GameRenderer.playerFrame = 2;
                    }

                    // Rising after a hit uses the same velocity rule and becomes airborne as soon
                    // as the velocity turns positive.
                    if (GameRenderer.playerState == 3) {
                        if (GameState.freezeTicks == 0) {
                            ++GameRenderer.scrollSpeed;
                        }

                        GameRenderer.playerY += GameRenderer.scrollSpeed;
                        GameRenderer.playerFrame = 2;
                        if (GameRenderer.scrollSpeed > 0) {
                            GameRenderer.playerState = 2;
                        }
                    }

                    if (GameRenderer.boostedB) {
                        GameRenderer.playerFrame = 6;
                    }

                    // Past a vertical speed of 8 the platforms can catch the player again.
                    if (GameRenderer.scrollSpeed > 8) {
                        GameRenderer.holdSpeed = false;
                    }
                }

                // The player is always drawn at x 50; collision checks elsewhere use 50 +
                // playerWidth as its right edge.
                GameState.player.setFrame(GameRenderer.playerFrame);
                GameState.player.setPosition(50, GameRenderer.playerY);
                GameState.player.paint(graphics);
                // Dropping below the screen costs one continue exactly once, since state 5 guards
                // it and also stops scrolling.
                if (GameRenderer.playerY > 320 && GameRenderer.playerState != 5) {
                    GameRenderer.playerState = 5;
                    --GameState.continues;
                }

                // Zero health doesn't end play here: it blocks the paint thread 100 ms once,
                // spawns an effect and logs the continues left; the player then falls, because
                // every landing requires health above 0.
                if (GameRenderer.health <= 0 && !GameRenderer.continuePending) {
                    GameRenderer.continuePending = true;

                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {
                    }

                    spawnEffect(50, GameRenderer.playerY, true, true);
                    System.out.println("Continue menos: " + GameState.continues);
                }

                // Invulnerability counts up from 1 and ends at 20.
                if (GameRenderer.invulnTicks > 0) {
                    ++GameRenderer.invulnTicks;
                }

                if (GameRenderer.invulnTicks >= 20) {
                    GameRenderer.invulnTicks = 0;
                }

                // Walkers move before shots are tested, so the hit tests read this frame's walker
                // sprite positions.
                drawWalkers(graphics);
                drawProjectiles(graphics);
                // Only the slot at effectIndex is drawn and advanced; since each spawn clears the
                // previous slot, a new effect cuts the old one short.
                if (GameRenderer.effectIndex == 10) {
                    GameRenderer.effectIndex = 0;
                }

                if (GameRenderer.effectActive[GameRenderer.effectIndex]) {
                    if (!GameRenderer.effectDouble[GameRenderer.effectIndex]) {
                        GameState.effectSprite.setFrame(GameRenderer.effectFrame[GameRenderer.effectIndex]);
                        GameState.effectSprite.setPosition(GameRenderer.effectX[GameRenderer.effectIndex], GameRenderer.effectY[GameRenderer.effectIndex]);
                        GameState.effectSprite.paint(graphics);
                    } else {
                        GameState.effectSpriteA.setFrame(GameRenderer.effectFrame[GameRenderer.effectIndex]);
                        GameState.effectSpriteA.setPosition(GameRenderer.effectX[GameRenderer.effectIndex], GameRenderer.effectY[GameRenderer.effectIndex]);
                        GameState.effectSpriteA.paint(graphics);
                        GameState.effectSpriteB.setFrame(GameRenderer.effectFrame[GameRenderer.effectIndex]);
                        GameState.effectSpriteB.setPosition(GameRenderer.effectX[GameRenderer.effectIndex], GameRenderer.effectY[GameRenderer.effectIndex]);
                        GameState.effectSpriteB.paint(graphics);
                    }

                    if (GameState.animationPaused == 0) {
                        ++GameRenderer.effectFrame[GameRenderer.effectIndex];
                    }

                    // Three frames, 0 to 2, then the slot frees itself.
                    if (GameRenderer.effectFrame[GameRenderer.effectIndex] == 3) {
                        GameRenderer.effectFrame[GameRenderer.effectIndex] = 0;
                        GameRenderer.effectActive[GameRenderer.effectIndex] = false;
                        GameRenderer.effectDouble[GameRenderer.effectIndex] = false;
                    }
                }

                // Ground strip and end handling come after the effects; the HUD is drawn over
                // everything.
                drawGroundAndEnd(graphics);
                graphics.drawImage(GameState.hudImage, 0, 0, 0);
                TextRenderer.drawText(graphics, 0, "" + GameRenderer.coins, 46, 56, 3, -1);
                TextRenderer.drawText(graphics, 0, "" + GameRenderer.displayPoints, 154, 23, 3, -1);
                // Counts up 5 a frame, so a 150-point bonus takes 30 frames to show fully.
                if (GameRenderer.pendingPoints > GameRenderer.displayPoints) {
                    GameRenderer.displayPoints += 5;
                }

                // Health bar colour goes from green through yellow-green, yellow and orange to red
                // as health falls from 5 to 1; below 1 the previous colour stays.
                if (GameRenderer.health >= 5) {
                    GameRenderer.flashRed = 0;
                    GameRenderer.flashGreen = 255;
                } else if (GameRenderer.health == 4) {
                    GameRenderer.flashRed = 213;
                    GameRenderer.flashGreen = 255;
                } else if (GameRenderer.health == 3) {
                    GameRenderer.flashRed = 255;
                    GameRenderer.flashGreen = 255;
                } else if (GameRenderer.health == 2) {
                    GameRenderer.flashRed = 255;
                    GameRenderer.flashGreen = 207;
                } else if (GameRenderer.health == 1) {
                    GameRenderer.flashRed = 255;
                    GameRenderer.flashGreen = 0;
                }

                graphics.setColor(GameRenderer.flashRed, GameRenderer.flashGreen, 0);
                // 11 px per health point: 55 px at full health.
                graphics.fillRect(30, 16, 11 * GameRenderer.health, 12);
                // The help image sits bottom-right (anchor 40) with keys or top-right (anchor 24)
                // in touch mode.
                if (!GameRenderer.finished && GameRenderer.playerState != 5) {
                    if (!GameState.touchMode) {
                        graphics.drawImage(GameState.helpImage, 240, 320, 40);
                    } else {
                        graphics.drawImage(GameState.helpImage, 240, 0, 24);
                    }
                }

                // Chooses which surface the next frame may land on. The platform bands need the
                // bottom past the line while the point 40 px below the top is still above it: a 48
                // px player at y 170 has its bottom at 218 and 210 above 215, so it is in the y
                // 215 band. Each branch sets only its own flag; all three clear only when none
                // applies.
                if (!GameRenderer.finished && GameRenderer.playerState != 5 && !GameRenderer.landed) {
                    if (GameRenderer.playerY + GameRenderer.playerHeight > 215 && GameRenderer.playerY + 40 < 215 && !GameRenderer.holdSpeed) {
                        GameRenderer.canLandTop = true;
                    } else if (GameRenderer.playerY + GameRenderer.playerHeight > 120 && GameRenderer.playerY + 40 < 120 && !GameRenderer.holdSpeed) {
                        GameRenderer.canLandMid = true;
                    } else if (GameRenderer.playerY + GameRenderer.playerHeight > 320 - GameRenderer.tileHeight) {
                        GameRenderer.canLandGround = true;
                    } else {
                        GameRenderer.canLandTop = false;
                        GameRenderer.canLandMid = false;
                        GameRenderer.canLandGround = false;
                    }

                    // firing costs one coin per shot
                    if (GameState.fireRequested && GameRenderer.sparkTicks == 0 && GameRenderer.coins > 0) {
                        // boostedB shows the firing frame for three frames and sparkActive starts
                        // the cooldown.
                        GameRenderer.boostedB = true;
                        GameRenderer.sparkActive = true;
                        GameState.fireRequested = false;
                        GameRenderer.projectileActive[GameRenderer.shotIndex] = true;
                        // The shot starts at x 75, 22 px below the player's top.
                        GameRenderer.projectileX[GameRenderer.shotIndex] = 75;
                        GameRenderer.projectileY[GameRenderer.shotIndex] = GameRenderer.playerY + 22;
                        ++GameRenderer.shotIndex;
                        --GameRenderer.coins;
                        if (GameRenderer.shotIndex >= 30) {
                            GameRenderer.shotIndex = 0;
                        }
                    } else {
                        // A press during the cooldown or with no coins is dropped, not queued.
                        GameState.fireRequested = false;
                    }

                    // sparkTicks goes 1, 2, 3, at which boostedB clears, and after 6 resets to 0,
                    // reopening firing.
                    if (GameRenderer.sparkActive) {
                        if (++GameRenderer.sparkTicks > 2) {
                            GameRenderer.boostedB = false;
                        }

                        if (GameRenderer.sparkTicks > GameRenderer.sparkLength) {
                            GameRenderer.sparkActive = false;
                            GameRenderer.sparkTicks = 0;
                        }
                    }

                    // Bonus animation cycles 0, 1, 2.
                    if (GameState.animationPaused == 0) {
                        ++GameRenderer.coinAnim;
                    }

                    if (GameRenderer.coinAnim == GameRenderer.coinFrames) {
                        GameRenderer.coinAnim = 0;
                    }
                }

                // The start prompt shows only during the start delay.
                if (!GameRenderer.scrolling) {
                    TextRenderer.drawText(graphics, 1, StringTable.promptStrings[0][Language.current], 120, 128, 17, -1);
                }

                // With continues left, the fallen screen shows its text and the remaining count,
                // runs the white band and calls drawCredits after 30 frames.
                if (GameState.continues > 0) {
                    if (GameRenderer.playerState == 5) {
                        TextRenderer.drawText(graphics, 1, StringTable.endStrings[0][Language.current], 120, 128, 17, -1);
                        TextRenderer.drawText(graphics, 0, StringTable.endStrings[1][Language.current] + GameState.continues + StringTable.endStrings[2][Language.current], 120, 160, 17, -1);
                        GameRenderer.playerState = 5;
                        drawWipe(graphics, 128, TextRenderer.fadeSteps[0]);
                        if (GameRenderer.endTicks < 30) {
                            GameRenderer.endTicks++;
                        } else {
                            GameState.drawCredits(graphics);
                        }

                        // endTicks is 1 only on the first frame of this screen, so the reset, the
                        // showingEnd flag and the continue music load happen once.
                        if (GameRenderer.endTicks == 1) {
                            GameState.reset();
                            GameState.showingEnd = true;
                            loadContinue();
                        }
                    }
                } else if (GameRenderer.playerY > 320) {
                    if (GameState.touchMode) {
                        GameState.saveProgress();
                        GameState.clearSave();
                    }

                    GameState.savedLevel = GameState.finalScore;
                }

                // opening wipe: two black triangles sliding apart
                if (GameRenderer.wipeOffset < 240) {
                    // Ten pixels a frame for 24 frames; at offset 0 the two triangles split the
                    // screen along the diagonal from the top-right to the bottom-left corner and
                    // together cover it.
                    GameRenderer.wipeOffset += 10;
                    graphics.setColor(0, 0, 0);
                    // The upper-left triangle slides left and the lower-right one slides right by
                    // the same offset.
                    graphics.fillTriangle(0 - GameRenderer.wipeOffset, 0, GameRenderer.wipeWidth - GameRenderer.wipeOffset, 0, 0 - GameRenderer.wipeOffset, GameRenderer.wipeHeight);
                    graphics.fillTriangle(GameRenderer.wipeWidth + GameRenderer.wipeOffset, 0, 0 + GameRenderer.wipeOffset, GameRenderer.wipeHeight, GameRenderer.wipeWidth + GameRenderer.wipeOffset, GameRenderer.wipeHeight);
                }
            } else {
                // Menu: the selected row is drawn in style 2 at MenuRenderer.pulseX, the others in
                // style 1 at x 120, on rows at y 96, 128, 160 and 192.
                BackgroundRenderer.drawBackground(graphics, GameState.bgIndex);
                if (!GameState.touchMode) {
                    MenuRenderer.updatePulse();
                }

                if (!GameState.settingsOpen) {
                    if (GameState.menuSelection == 0) {
                        TextRenderer.drawText(graphics, 2, StringTable.menuStrings[0][Language.current], MenuRenderer.pulseX, 96, 17, -1);
                        // optionA picks string 1 or 2 for the second row and optionB picks string
                        // 3 or 4 for the third.
                        if (GameState.optionA) {
                            TextRenderer.drawText(graphics, 1, StringTable.menuStrings[1][Language.current], 120, 128, 17, -1);
                        } else {
                            TextRenderer.drawText(graphics, 1, StringTable.menuStrings[2][Language.current], 120, 128, 17, -1);
                        }

                        if (GameState.optionB) {
                            TextRenderer.drawText(graphics, 1, StringTable.menuStrings[3][Language.current], 120, 160, 17, -1);
                        } else {
                            TextRenderer.drawText(graphics, 1, StringTable.menuStrings[4][Language.current], 120, 160, 17, -1);
                        }

                        TextRenderer.drawText(graphics, 1, StringTable.menuStrings[5][Language.current], 120, 192, 17, -1);
                    } else if (GameState.menuSelection == 1) {
                        TextRenderer.drawText(graphics, 1, StringTable.menuStrings[0][Language.current], 120, 96, 17, -1);
                        if (GameState.optionA) {
                            TextRenderer.drawText(graphics, 2, StringTable.menuStrings[1][Language.current], MenuRenderer.pulseX, 128, 17, -1);
                        } else {
                            TextRenderer.drawText(graphics, 2, StringTable.menuStrings[2][Language.current], MenuRenderer.pulseX, 128, 17, -1);
                        }

                        if (GameState.optionB) {
                            TextRenderer.drawText(graphics, 1, StringTable.menuStrings[3][Language.current], 120, 160, 17, -1);
                        } else {
                            TextRenderer.drawText(graphics, 1, StringTable.menuStrings[4][Language.current], 120, 160, 17, -1);
                        }

                        TextRenderer.drawText(graphics, 1, StringTable.menuStrings[5][Language.current], 120, 192, 17, -1);
                    } else if (GameState.menuSelection == 2) {
                        TextRenderer.drawText(graphics, 1, StringTable.menuStrings[0][Language.current], 120, 96, 17, -1);
                        if (GameState.optionA) {
                            TextRenderer.drawText(graphics, 1, StringTable.menuStrings[1][Language.current], 120, 128, 17, -1);
                        } else {
                            TextRenderer.drawText(graphics, 1, StringTable.menuStrings[2][Language.current], 120, 128, 17, -1);
                        }

                        if (GameState.optionB) {
                            TextRenderer.drawText(graphics, 2, StringTable.menuStrings[3][Language.current], MenuRenderer.pulseX, 160, 17, -1);
                        } else {
                            TextRenderer.drawText(graphics, 2, StringTable.menuStrings[4][Language.current], MenuRenderer.pulseX, 160, 17, -1);
                        }

                        TextRenderer.drawText(graphics, 1, StringTable.menuStrings[5][Language.current], 120, 192, 17, -1);
                    } else if (GameState.menuSelection == 3) {
                        TextRenderer.drawText(graphics, 1, StringTable.menuStrings[0][Language.current], 120, 96, 17, -1);
                        if (GameState.optionA) {
                            TextRenderer.drawText(graphics, 1, StringTable.menuStrings[1][Language.current], 120, 128, 17, -1);
                        } else {
                            TextRenderer.drawText(graphics, 1, StringTable.menuStrings[2][Language.current], 120, 128, 17, -1);
                        }

                        if (GameState.optionB) {
                            TextRenderer.drawText(graphics, 1, StringTable.menuStrings[3][Language.current], 120, 160, 17, -1);
                        } else {
                            TextRenderer.drawText(graphics, 1, StringTable.menuStrings[4][Language.current], 120, 160, 17, -1);
                        }

                        TextRenderer.drawText(graphics, 2, StringTable.menuStrings[5][Language.current], MenuRenderer.pulseX, 192, 17, -1);
                    }
                } else {
                    // Settings list: a title row and two choices, selection 0 highlighting string
                    // 8 at y 160 and selection 1 string 7 at y 192.
                    TextRenderer.drawText(graphics, 1, StringTable.menuStrings[6][Language.current], 120, 96, 17, -1);
                    if (GameState.menuSelection == 0) {
                        TextRenderer.drawText(graphics, 2, StringTable.menuStrings[8][Language.current], MenuRenderer.pulseX, 160, 17, -1);
                    } else {
                        TextRenderer.drawText(graphics, 1, StringTable.menuStrings[8][Language.current], 120, 160, 17, -1);
                    }

                    if (GameState.menuSelection == 1) {
                        TextRenderer.drawText(graphics, 2, StringTable.menuStrings[7][Language.current], MenuRenderer.pulseX, 192, 17, -1);
                    } else {
                        TextRenderer.drawText(graphics, 1, StringTable.menuStrings[7][Language.current], 120, 192, 17, -1);
                    }
                }
            }
        }

        if (GameRenderer.ending) {
            BackgroundRenderer.drawBackground(graphics, GameState.bgIndex);
            // tally: convert pending points, then coins, into the total score
            if (!GameRenderer.reachedEnd) {
                // Tally steps, one per frame: points are drained first, then coins.
                GameState.bonusTick = 0;
                // Each step drains 75 pending points for 125 score: 300 pending takes 4 steps and
                // gives 500; 100 takes 2 steps (100, 25, -50) and gives 250, the overshoot then
                // clamped to 0.
                if (GameRenderer.pendingPoints > 0) {
                    GameRenderer.pendingPoints -= 75;
                    GameRenderer.totalScore += 125;
                    // barMax / 100 is 1 for 144, so the bar grows one pixel a step until it
                    // reaches barMax.
                    if (GameRenderer.barFill < GameRenderer.barMax) {
                        if (GameRenderer.barMax / 100 > 0) {
                            GameRenderer.barFill += GameRenderer.barMax / 100;
                        } else {
                            ++GameRenderer.barFill;
                        }
                    }

                    // Green rises by 2 while under 250, moving the bar colour (255 - green, green,
                    // 0) toward green.
                    if (GameRenderer.flashGreen < 250) {
                        GameRenderer.flashGreen += 2;
                    }
                }

                if (GameRenderer.pendingPoints <= 0) {
                    GameRenderer.pendingPoints = 0;
                    GameRenderer.timeUp = true;
                }

                // Coins convert only after points are drained and only on frames when animation
                // isn't paused: 125 each, so 20 coins add 2500.
                if (GameRenderer.coins > 0 && GameRenderer.timeUp && GameState.animationPaused == 0) {
                    --GameRenderer.coins;
                    GameRenderer.totalScore += 125;
                    if (GameRenderer.barFill < GameRenderer.barMax) {
                        if (GameRenderer.barMax / 100 > 0) {
                            GameRenderer.barFill += GameRenderer.barMax / 100;
                        } else {
                            ++GameRenderer.barFill;
                        }
                    }

                    if (GameRenderer.flashGreen < 250) {
                        GameRenderer.flashGreen += 2;
                    }
                }

                // Both counters at zero completes the tally and drops any fire press.
                if (GameRenderer.coins <= 0 && GameRenderer.timeUp) {
                    GameRenderer.coins = 0;
                    GameRenderer.pendingPoints = 0;
                    GameRenderer.reachedEnd = true;
                    GameState.fireRequested = false;
                }
            }

            // Three labels at y 20, 90 and 160, each with its value 20 px below.
            TextRenderer.drawText(graphics, 1, StringTable.endStrings[3][Language.current], 120, 20, 17, -1);
            TextRenderer.drawText(graphics, 1, "" + GameRenderer.pendingPoints, 120, 40, 17, -1);
            TextRenderer.drawText(graphics, 1, StringTable.endStrings[4][Language.current], 120, 90, 17, -1);
            TextRenderer.drawText(graphics, 1, "" + GameRenderer.coins, 120, 110, 17, -1);
            TextRenderer.drawText(graphics, 1, StringTable.endStrings[5][Language.current], 120, 160, 17, -1);
            TextRenderer.drawText(graphics, 1, "" + GameRenderer.totalScore, 120, 180, 17, -1);
            // Fill first, then the red outline at full barMax width over it.
            graphics.setColor(255 - GameRenderer.flashGreen, GameRenderer.flashGreen, 0);
            graphics.fillRect(48, 220, GameRenderer.barFill, 10);
            graphics.setColor(255, 0, 0);
            graphics.drawRect(48, 220, GameRenderer.barMax, 10);
            // Above 9000 the Blinker flag flips each frame and the message is drawn when it
            // becomes false, so it blinks every other frame; at 9000 or less the flag isn't
            // touched.
            if (GameRenderer.totalScore > 9000 && !(Blinker.visible = !Blinker.visible)) {
                TextRenderer.drawText(graphics, 0, StringTable.endStrings[6][Language.current], 120, 240, 17, -1);
            }

            // Grade bands are 3000 wide: 500 + 2500 = 3000 gives E, and 15000 or more gives A.
            if (GameRenderer.reachedEnd) {
                if (GameRenderer.totalScore < 3000) {
                    GameRenderer.grade = "F";
                } else if (GameRenderer.totalScore >= 3000 && GameRenderer.totalScore < 6000) {
                    GameRenderer.grade = "E";
                } else if (GameRenderer.totalScore >= 6000 && GameRenderer.totalScore < 9000) {
                    GameRenderer.grade = "D";
                } else if (GameRenderer.totalScore >= 9000 && GameRenderer.totalScore < 12000) {
                    GameRenderer.grade = "C";
                } else if (GameRenderer.totalScore >= 12000 && GameRenderer.totalScore < 15000) {
                    GameRenderer.grade = "B";
                } else if (GameRenderer.totalScore >= 15000) {
                    GameRenderer.grade = "A";
                }

                TextRenderer.drawText(graphics, 1, StringTable.endStrings[7][Language.current] + GameRenderer.grade, 120, 280, 17, -1);
                GameState.drawCredits(graphics);
            }
        }
    }

    /**
     * Called for each bouncer drawn in the column loop with x equal to its column's screenX and
     * row 0, 1 or 2 for the ground, y 215 and y 120 lines. A live bouncer picks frame 1 inside the
     * firing zone and may launch a wave; a shot one follows the knock-off arc.
     */
    private static void updateBouncer(final int index, final int x, final byte row) {
        if (GameRenderer.spriteFrame[index] != 2) {
            // The firing zone: with a 40 px enemy, screen x from 121 to 199.
            if (x < 240 - GameRenderer.enemyWidth && x > GameRenderer.spriteMinX) {
                GameRenderer.spriteFrame[index] = 1;
                // launch a shock wave from this enemy's row
                if (GameRenderer.dropY[GameRenderer.shotIndex] <= 0 && !GameRenderer.enemyLanded[index]) {
                    GameRenderer.enemyLanded[index] = true;
                    if (row == 0) {
                        GameRenderer.dropY[GameRenderer.shotIndex] = GameRenderer.groundY - GameRenderer.enemyHeight + 13;
                    } else if (row == 1) {
                        GameRenderer.dropY[GameRenderer.shotIndex] = 215 - GameRenderer.enemyHeight + 13;
                    } else if (row == 2) {
                        GameRenderer.dropY[GameRenderer.shotIndex] = 120 - GameRenderer.enemyHeight + 13;
                    }

                    GameRenderer.dropX[GameRenderer.shotIndex] = x;
                    // shotIndex is shared with player shots, so both kinds take slots from the
                    // same counter.
                    if (++GameRenderer.shotIndex >= 30) {
                        GameRenderer.shotIndex = 0;
                    }
                }
            } else {
                GameRenderer.spriteFrame[index] = 0;
            }
        } else {
            // The arc only advances while the sprite is visible, and the sprite hides once its y
            // passes 320.
            if (GameState.bouncerSprites[index].isVisible()) {
                ++GameRenderer.spriteFall[index];
                GameRenderer.spriteLift[index] += GameRenderer.gravity - GameRenderer.spriteFall[index];
            }
            if (GameState.bouncerSprites[index].getY() > 320) {
                GameState.bouncerSprites[index].setVisible(false);
            }
        }

        // Visibility is recomputed on every call from the shared screenX; leaving the screen also
        // re-arms the wave latch.
        if (GameRenderer.screenX < 240 && GameRenderer.screenX > -GameRenderer.enemyWidth && GameState.bouncerSprites[index].getY() < 320) {
            GameState.bouncerSprites[index].setVisible(true);
        } else {
            GameState.bouncerSprites[index].setVisible(false);
            GameRenderer.enemyLanded[index] = false;
        }

        // Touching a live bouncer hurts only while the player is standing (state 1) and not
        // invulnerable.
        if (GameRenderer.screenX < 50 + GameRenderer.playerWidth && GameRenderer.spriteFrame[index] != 2 && x > -GameRenderer.bouncerWidth && GameState.player.collidesWith(GameState.bouncerSprites[index], false) && GameRenderer.invulnTicks == 0 && GameRenderer.playerState == 1) {
            GameRenderer.playerState = 4;
            GameRenderer.hitPending = true;
            GameRenderer.invulnTicks = 1;
        }
    }

    /**
     * Moves, animates and draws each walker slot and checks it against the player. A knocked-out
     * walker keeps falling with the dead frame until it is past 320 plus its height, and is
     * skipped after that.
     */
    private static void drawWalkers(final Graphics graphics) {
        for (int i = 0; i < GameRenderer.walkerCount; ++i) {
            if (GameRenderer.walkerState[i] != 3) {
                if (GameRenderer.walkerX[i] < 240) {
                    // On screen, walkers walk left 2 px a frame while the player is alive and not
                    // fallen, walk right 4 px once the player is below the screen, and otherwise
                    // stand still.
                    if (GameRenderer.health > 0 && GameRenderer.playerState != 5) {
                        GameRenderer.walkerX[i] -= 2;
                    } else if (GameRenderer.playerY > 320) {
                        GameRenderer.walkerX[i] += 4;
                    }
                } else {
                    // Off the right edge they close in at the scroll speed of 4 px a frame.
                    GameRenderer.walkerX[i] -= 4;
                }
                if (GameRenderer.walkerX[i] < 240 && GameRenderer.walkerX[i] > -GameRenderer.walkerWidth) {
                    // When noRandom is 0, each on-screen frame has about an even chance of setting
                    // a jump wish.
                    if (GameState.noRandom == 0 && (GameRenderer.roll = Math.abs(GameRenderer.roll = GameRenderer.rng.nextInt() % 2)) == 1) {
                        GameRenderer.walkerWantJump[i] = true;
                    }
                    // A jump starts at -14; since the velocity is raised before it is applied, the
                    // walker rises 91 px (13 + 12 + … + 1) before it turns positive and state 2
                    // takes over, unless frozen.
                    if (GameRenderer.walkerWantJump[i] && GameRenderer.walkerState[i] == 0) {
                        GameRenderer.walkerWantJump[i] = false;
                        GameRenderer.walkerState[i] = 1;
                        GameRenderer.walkerVy[i] = -14;
                    }
                    // On a surface, velocity is zero and frames cycle 0 to 3; airborne walkers
                    // show frame 4.
                    if (GameRenderer.walkerState[i] == 0) {
                        GameRenderer.walkerVy[i] = 0;
                        if (GameState.animationPaused == 0) {
                            ++GameRenderer.spriteFrame[i];
                        }
                        if (GameRenderer.spriteFrame[i] > 3) {
                            GameRenderer.spriteFrame[i] = 0;
                        }
                    }
                    if (GameRenderer.walkerState[i] == 1) {
                        if (GameState.freezeTicks == 0) {
                            ++GameRenderer.walkerVy[i];
                        }
                        GameRenderer.walkerY[i] += GameRenderer.walkerVy[i];
                        if (GameRenderer.walkerVy[i] > 0) {
                            GameRenderer.walkerState[i] = 2;
                        }
                        GameRenderer.spriteFrame[i] = 4;
                    }
                    if (GameRenderer.walkerState[i] == 2) {
                        if (GameState.freezeTicks == 0) {
                            ++GameRenderer.walkerVy[i];
                        }
                        GameRenderer.walkerY[i] += GameRenderer.walkerVy[i];
                        GameRenderer.spriteFrame[i] = 4;
                    }
                    GameState.walkerSprites[i].setFrame(GameRenderer.spriteFrame[i]);
                    GameState.walkerSprites[i].setPosition(GameRenderer.walkerX[i], GameRenderer.walkerY[i]);
                    GameState.walkerSprites[i].paint(graphics);
                }
                // Contact counts only while the walker is left of x 120 and the player is alive
                // and not invulnerable.
                if (GameRenderer.walkerX[i] < 120 && GameRenderer.invulnTicks == 0 && GameRenderer.health > 0 && GameState.walkerSprites[i].collidesWith(GameState.player, false)) {
                    GameRenderer.playerState = 4;
                    GameRenderer.hitPending = true;
                    GameRenderer.invulnTicks = 1;
                }
            } else if (GameRenderer.walkerY[i] < 320 + GameRenderer.walkerHeight) {
                if (GameState.freezeTicks == 0) {
                    ++GameRenderer.walkerVy[i];
                }
                GameRenderer.walkerY[i] += GameRenderer.walkerVy[i];
                GameState.walkerSprites[i].setFrame(GameRenderer.walkerDeadFrame);
                GameState.walkerSprites[i].setPosition(GameRenderer.walkerX[i], GameRenderer.walkerY[i]);
                GameState.walkerSprites[i].paint(graphics);
            }
        }
    }

    /**
     * Handles one roller per call with x equal to its column's screenX. While not destroyed,
     * touching the player sets frame 2 and raises a hit whatever the player's state, and
     * visibility follows the screen bounds; once destroyed it follows the bouncer's knock-off arc
     * and hides below 320.
     */
    private static void updateRoller(final int index, final int x) {
        if (GameRenderer.rollerState[index] != 3) {
            if (x < 50 + GameRenderer.playerWidth && x > -GameRenderer.rollerWidth && GameState.player.collidesWith(GameState.rollerSprites[index], false) && GameRenderer.invulnTicks == 0) {
                GameRenderer.rollerState[index] = 2;
                GameRenderer.playerState = 4;
                GameRenderer.hitPending = true;
                GameRenderer.invulnTicks = 1;
            }
            if (x < 240 && x > -GameRenderer.rollerWidth && GameState.rollerSprites[index].getY() < 320) {
                GameState.rollerSprites[index].setVisible(true);
            } else {
                GameState.rollerSprites[index].setVisible(false);
            }
        } else {
            if (GameState.rollerSprites[index].isVisible()) {
                ++GameRenderer.spriteFall[index];
                GameRenderer.spriteLift[index] += GameRenderer.gravity - GameRenderer.spriteFall[index];
            }
            if (GameState.rollerSprites[index].getY() > 320) {
                GameState.rollerSprites[index].setVisible(false);
            }
        }
    }

    /**
     * Advances the shared coin and shot frames, then for each slot moves a live player shot, draws
     * it with any side shots, tests it against walkers, bouncers and rollers, and moves that
     * slot's shock wave.
     */
    private static void drawProjectiles(final Graphics graphics) {
        // Frames only advance while animation isn't paused: coins cycle 0 to 4 and shots 0 to 1.
        if (GameState.animationPaused == 0) {
            if (++GameRenderer.coinFrame > 4) {
                GameRenderer.coinFrame = 0;
            }
            if (++GameRenderer.shotFrame > 1) {
                GameRenderer.shotFrame = 0;
            }
        }
        // The frame is set once before the loop, so a change of shotFrameBase inside the loop
        // shows from the next frame.
        GameState.projectile.setFrame(GameRenderer.shotFrame + GameRenderer.shotFrameBase);
        // The shock-wave check reads the next slot, which after slot 29 is slot 0.
        for (int i = 0; i < 30; ++i) {
            if (GameRenderer.projectileActive[i]) {
                // At 10 px a frame, a shot fired at x 75 passes x 240 after 17 frames and is
                // retired.
                GameRenderer.projectileX[i] += 10;
                if (GameRenderer.weapon != GameRenderer.weaponSingle && GameRenderer.weapon != GameRenderer.weaponDouble) {
                    if (GameRenderer.weapon == GameRenderer.weaponTriple || GameRenderer.weapon == GameRenderer.weaponQuad) {
                        GameRenderer.shotFrameBase = 2;
                    }
                } else {
                    GameRenderer.shotFrameBase = 0;
                }
                // spread weapons fire two extra shots drifting up and down
                if (GameRenderer.weapon == GameRenderer.weaponDouble || GameRenderer.weapon == GameRenderer.weaponQuad) {
                    // Side shots spread 5 px a frame above and below the main one: 50 px out after
                    // 10 frames.
                    GameRenderer.projectileDrop[i] += 5;
                    GameState.projectile.setPosition(GameRenderer.projectileX[i], GameRenderer.projectileY[i] - GameRenderer.projectileDrop[i]);
                    GameState.projectile.paint(graphics);
                    GameState.projectile.setPosition(GameRenderer.projectileX[i], GameRenderer.projectileY[i] + GameRenderer.projectileDrop[i]);
                    GameState.projectile.paint(graphics);
                }
                GameState.projectile.setPosition(GameRenderer.projectileX[i], GameRenderer.projectileY[i]);
                GameState.projectile.paint(graphics);
                // Resetting the spread means a reused slot starts with its side shots together.
                if (GameRenderer.projectileX[i] > 240) {
                    GameRenderer.projectileActive[i] = false;
                    GameRenderer.projectileDrop[i] = 0;
                }
                // Knocked-out walkers are skipped; a hit earns 100, sends the walker into its dead
                // fall with a -5 hop and retires the shot.
                for (int walker = 0; walker < GameRenderer.walkerCount; ++walker) {
                    if (GameRenderer.walkerState[walker] != 3) {
                        GameRenderer.tempY = GameState.walkerSprites[walker].getY();
                        GameRenderer.tempX = GameState.walkerSprites[walker].getX();
                        // Strict box test of the main shot's x, y point against the walker sprite.
                        if (GameRenderer.projectileX[i] > GameRenderer.tempX && GameRenderer.projectileX[i] < GameRenderer.tempX + GameRenderer.walkerWidth && GameRenderer.projectileY[i] > GameRenderer.tempY && GameRenderer.projectileY[i] < GameRenderer.tempY + GameRenderer.walkerHeight) {
                            GameRenderer.projectileActive[i] = false;
                            GameRenderer.projectileDrop[i] = 0;
                            GameRenderer.walkerState[walker] = 3;
                            spawnEffect(GameRenderer.tempX, GameRenderer.tempY, true, false);
                            GameRenderer.pendingPoints += 100;
                            GameRenderer.walkerVy[walker] = -5;
                            GameState.sfxPending = true;
                        }
                        // Side shots are tested at y minus and plus the spread, only for the
                        // double and quad weapons.
                        if ((GameRenderer.weapon == GameRenderer.weaponDouble || GameRenderer.weapon == GameRenderer.weaponQuad) && GameRenderer.projectileX[i] > GameRenderer.tempX && GameRenderer.projectileX[i] < GameRenderer.tempX + GameRenderer.walkerWidth) {
                            if (GameRenderer.projectileY[i] - GameRenderer.projectileDrop[i] > GameRenderer.tempY && GameRenderer.projectileY[i] - GameRenderer.projectileDrop[i] < GameRenderer.tempY + GameRenderer.walkerHeight) {
                                GameRenderer.projectileActive[i] = false;
                                GameRenderer.projectileDrop[i] = 0;
                                GameRenderer.walkerState[walker] = 3;
                                spawnEffect(GameRenderer.tempX, GameRenderer.tempY, true, false);
                                GameRenderer.pendingPoints += 100;
                                GameRenderer.walkerVy[walker] = -5;
                                GameState.sfxPending = true;
                            }
                            if (GameRenderer.projectileY[i] + GameRenderer.projectileDrop[i] > GameRenderer.tempY && GameRenderer.projectileY[i] + GameRenderer.projectileDrop[i] < GameRenderer.tempY + GameRenderer.walkerHeight) {
                                GameRenderer.projectileActive[i] = false;
                                GameRenderer.projectileDrop[i] = 0;
                                GameRenderer.walkerState[walker] = 3;
                                spawnEffect(GameRenderer.tempX, GameRenderer.tempY, true, false);
                                GameRenderer.pendingPoints += 100;
                                GameRenderer.walkerVy[walker] = -5;
                                GameState.sfxPending = true;
                            }
                        }
                    }
                }
                // Only columns below 100 with a visible, not yet shot bouncer are tested; a hit
                // sets frame 2, which starts the drift and knock-off arc in the column loop, and
                // re-arms its wave latch.
                for (int column = GameRenderer.firstColumn; column < GameRenderer.lastColumn + 1; ++column) {
                    if (column < 100 && GameState.bouncerSprites[column].isVisible() && GameRenderer.spriteFrame[column] != 2) {
                        GameRenderer.tempY = GameState.bouncerSprites[column].getY();
                        GameRenderer.tempX = GameState.bouncerSprites[column].getX();
                        if (GameRenderer.projectileX[i] > GameRenderer.tempX && GameRenderer.projectileX[i] < GameRenderer.tempX + GameRenderer.bouncerWidth && GameRenderer.projectileY[i] > GameRenderer.tempY && GameRenderer.projectileY[i] < GameRenderer.tempY + GameRenderer.bouncerHeight) {
                            GameRenderer.projectileActive[i] = false;
                            GameRenderer.projectileDrop[i] = 0;
                            GameRenderer.spriteFrame[column] = 2;
                            GameRenderer.enemyLanded[column] = false;
                            spawnEffect(GameRenderer.tempX, GameRenderer.tempY, true, false);
                            GameRenderer.pendingPoints += 100;
                            GameState.sfxPending = true;
                        }
                        if ((GameRenderer.weapon == GameRenderer.weaponDouble || GameRenderer.weapon == GameRenderer.weaponQuad) && GameRenderer.projectileX[i] > GameRenderer.tempX && GameRenderer.projectileX[i] < GameRenderer.tempX + GameRenderer.bouncerWidth) {
                            if (GameRenderer.projectileY[i] - GameRenderer.projectileDrop[i] > GameRenderer.tempY && GameRenderer.projectileY[i] - GameRenderer.projectileDrop[i] < GameRenderer.tempY + GameRenderer.bouncerHeight) {
                                GameRenderer.projectileActive[i] = false;
                                GameRenderer.projectileDrop[i] = 0;
                                GameRenderer.spriteFrame[column] = 2;
                                GameRenderer.enemyLanded[column] = false;
                                spawnEffect(GameRenderer.tempX, GameRenderer.tempY, true, false);
                                GameRenderer.pendingPoints += 100;
                                GameState.sfxPending = true;
                            }
                            if (GameRenderer.projectileY[i] + GameRenderer.projectileDrop[i] > GameRenderer.tempY && GameRenderer.projectileY[i] + GameRenderer.projectileDrop[i] < GameRenderer.tempY + GameRenderer.bouncerHeight) {
                                GameRenderer.projectileActive[i] = false;
                                GameRenderer.projectileDrop[i] = 0;
                                GameRenderer.spriteFrame[column] = 2;
                                GameRenderer.enemyLanded[column] = false;
                                spawnEffect(GameRenderer.tempX, GameRenderer.tempY, true, false);
                                GameRenderer.pendingPoints += 100;
                                GameState.sfxPending = true;
                            }
                        }
                    }
                }
                // Rollers take the same box test as walkers, limited to visible, not destroyed
                // ones in the drawn columns.
                for (int column = GameRenderer.firstColumn; column < GameRenderer.lastColumn + 1; ++column) {
                    if (column < 100 && GameState.rollerSprites[column].isVisible() && GameRenderer.rollerState[column] != 3) {
                        GameRenderer.tempY = GameState.rollerSprites[column].getY();
                        GameRenderer.tempX = GameState.rollerSprites[column].getX();
                        if (GameRenderer.projectileX[i] > GameRenderer.tempX && GameRenderer.projectileX[i] < GameRenderer.tempX + GameRenderer.rollerWidth && GameRenderer.projectileY[i] > GameRenderer.tempY && GameRenderer.projectileY[i] < GameRenderer.tempY + GameRenderer.rollerHeight) {
                            // The main shot destroys a roller only with the triple or quad weapon,
                            // for 300; a weaker weapon sets frame 1 and spends the shot with a
                            // small effect at the shot's position.
                            if (GameRenderer.weapon > GameRenderer.weaponDouble) {
                                GameRenderer.projectileActive[i] = false;
                                GameRenderer.projectileDrop[i] = 0;
                                GameRenderer.rollerState[column] = 3;
                                spawnEffect(GameRenderer.tempX, GameRenderer.tempY, true, false);
                                GameRenderer.pendingPoints += 300;
                                GameState.sfxPending = true;
                            } else {
                                GameRenderer.rollerState[column] = 1;
                                GameRenderer.projectileActive[i] = false;
                                GameRenderer.projectileDrop[i] = 0;
                                spawnEffect(GameRenderer.projectileX[i], GameRenderer.projectileY[i], false, false);
                            }
                        }
                        // Side shots destroy a roller only with the quad weapon; with the double
                        // weapon they behave like a weak hit.
                        if ((GameRenderer.weapon == GameRenderer.weaponDouble || GameRenderer.weapon == GameRenderer.weaponQuad) && GameRenderer.projectileX[i] > GameRenderer.tempX && GameRenderer.projectileX[i] < GameRenderer.tempX + GameRenderer.rollerWidth) {
                            if (GameRenderer.projectileY[i] - GameRenderer.projectileDrop[i] > GameRenderer.tempY && GameRenderer.projectileY[i] - GameRenderer.projectileDrop[i] < GameRenderer.tempY + GameRenderer.rollerHeight) {
                                if (GameRenderer.weapon == GameRenderer.weaponQuad) {
                                    GameRenderer.projectileActive[i] = false;
                                    GameRenderer.projectileDrop[i] = 0;
                                    GameRenderer.rollerState[column] = 3;
                                    spawnEffect(GameRenderer.tempX, GameRenderer.tempY, true, false);
                                    GameRenderer.pendingPoints += 300;
                                    GameState.sfxPending = true;
                                } else {
                                    GameRenderer.rollerState[column] = 1;
                                    GameRenderer.projectileActive[i] = false;
                                    GameRenderer.projectileDrop[i] = 0;
                                    spawnEffect(GameRenderer.projectileX[i], GameRenderer.projectileY[i], false, false);
                                }
                            }
                            if (GameRenderer.projectileY[i] + GameRenderer.projectileDrop[i] > GameRenderer.tempY && GameRenderer.projectileY[i] + GameRenderer.projectileDrop[i] < GameRenderer.tempY + GameRenderer.rollerHeight) {
                                if (GameRenderer.weapon == GameRenderer.weaponQuad) {
                                    GameRenderer.projectileActive[i] = false;
                                    GameRenderer.projectileDrop[i] = 0;
                                    GameRenderer.rollerState[column] = 3;
                                    spawnEffect(GameRenderer.tempX, GameRenderer.tempY, true, false);
                                    GameRenderer.pendingPoints += 300;
                                    GameState.sfxPending = true;
                                } else {
                                    GameRenderer.rollerState[column] = 1;
                                    GameRenderer.projectileActive[i] = false;
                                    GameRenderer.projectileDrop[i] = 0;
                                    spawnEffect(GameRenderer.projectileX[i], GameRenderer.projectileY[i], false, false);
                                }
                            }
                        }
                    }
                }
            }
            // A live wave moves left 6 px a frame, animated with shotFrame.
            if (GameRenderer.dropY[i] > 0) {
                GameRenderer.dropX[i] -= 6;
                GameState.shockSprite.setPosition(GameRenderer.dropX[i], GameRenderer.dropY[i]);
                GameState.shockSprite.setFrame(GameRenderer.shotFrame);
                GameState.shockSprite.paint(graphics);
                // A wave at the player's height is cancelled by the shot in the next slot when
                // that shot is on screen, ahead of the wave and overlapping it; both are retired.
                if (GameRenderer.dropY[i] > GameRenderer.playerY && GameRenderer.dropY[i] < GameRenderer.playerY + GameRenderer.playerHeight && GameRenderer.dropX[i] < GameRenderer.projectileX[(i + 1) % 30] && GameRenderer.projectileX[(i + 1) % 30] < 240 && GameRenderer.projectileX[(i + 1) % 30] > 0 && GameState.shockSprite.collidesWith(GameState.projectile, false)) {
                    spawnEffect(GameRenderer.projectileX[(i + 1) % 30], GameRenderer.projectileY[(i + 1) % 30], false, false);
                    GameRenderer.dropY[i] = -100;
                    GameRenderer.projectileY[(i + 1) % 30] = -100;
                    GameRenderer.projectileActive[(i + 1) % 30] = false;
                }
                // Leaving the left edge retires the wave and advances shotIndex.
                if (GameRenderer.dropX[i] < 0) {
                    GameRenderer.dropY[i] = -100;
                    if (++GameRenderer.shotIndex >= 30) {
                        GameRenderer.shotIndex = 0;
                    }
                }
                // A wave reaching the player causes a hit even during invulnerability and is
                // retired.
                if (GameRenderer.dropX[i] < 50 + GameRenderer.playerWidth && GameRenderer.dropY[i] > 0 && GameState.shockSprite.collidesWith(GameState.player, false)) {
                    GameRenderer.dropY[i] = -100;
                    GameRenderer.playerState = 4;
                    GameRenderer.hitPending = true;
                }
            }
        }
    }

    /**
     * Draws the bottom ground strip and handles the map's end: near the end it raises levelEnded,
     * and once the drawn range passes it, draws unbroken ground, lands the player on it and after
     * enough ticks finishes the level.
     */
    private static void drawGroundAndEnd(final Graphics graphics) {
        for (int i = GameRenderer.firstColumn; i < GameRenderer.lastColumn + 1; ++i) {
            if (GameRenderer.lastColumn + 1 < GameRenderer.columnCount) {
                // Light stages only: groundTile bottom-aligned at 320, with edge pieces on a gap
                // beside it.
                if (GameRenderer.groundRow[i] == 6 && !GameRenderer.darkStage) {
                    graphics.drawImage(GameState.groundTile, i * GameRenderer.tileWidth - GameRenderer.scrollX, 320, 36);
                    // i + 1 stays in range because this branch requires lastColumn + 1 below
                    // columnCount.
                    if (GameRenderer.groundRow[i + 1] == 0) {
                        graphics.drawImage(GameState.groundEdgeRight, (i + 1) * GameRenderer.tileWidth - GameRenderer.scrollX, 320, 36);
                    }
                    // The left edge piece is skipped for the first two columns.
                    if (i > 1 && GameRenderer.groundRow[i - 1] == 0) {
                        graphics.drawImage(GameState.groundEdgeLeft, (i - 1) * GameRenderer.tileWidth - GameRenderer.scrollX, 320, 36);
                    }
                }
                // Here lastColumn + 1 is at most columnCount - 1, so this fires when it is
                // columnCount - 2 or columnCount - 1.
                if (GameRenderer.lastColumn + 1 > GameRenderer.columnCount - 3) {
                    GameRenderer.levelEnded = true;
                    GameRenderer.boostedB = false;
                }
            } else {
                // Past the map's end every drawn column gets ground regardless of groundRow.
                if (!GameRenderer.darkStage) {
                    graphics.drawImage(GameState.groundTile, i * GameRenderer.tileWidth - GameRenderer.scrollX, 320, 36);
                } else {
                    graphics.drawImage(GameState.groundTile, i * GameRenderer.tileWidth - GameRenderer.scrollX, GameRenderer.groundY, 20);
                }
                if (!GameRenderer.finished) {
                    // The snap and tick run once per drawn column, so landedTicks grows by the
                    // column count each frame: with ten columns, 80 is reached after eight frames.
                    if (GameRenderer.playerY >= GameRenderer.groundY - GameRenderer.playerHeight) {
                        GameRenderer.landed = true;
                        GameRenderer.boosted = false;
                        GameRenderer.playerState = 1;
                        GameRenderer.playerY = GameRenderer.groundY - GameRenderer.playerHeight;
                        ++GameRenderer.landedTicks;
                    }
                    // Finishing fixes the player at the bottom, stops scrolling and player
                    // updates, and restarts the endTicks count for the clear screen.
                    if (GameRenderer.landedTicks >= 80) {
                        GameRenderer.levelEnded = false;
                        GameRenderer.playerState = 0;
                        GameState.player.setPosition(50, 320 - GameRenderer.playerHeight);
                        GameRenderer.finished = true;
                        GameRenderer.playerFrame = 0;
                        GameRenderer.endTicks = 0;
                        // loadLevel runs right away unless this is the final level, and
                        // pendingReset is raised for GameState.
                        if (!GameState.finalLevel) {
                            loadLevel();
                            GameState.pendingReset = true;
                        }
                    }
                }
            }
        }
        // The clear screen shows its text and the white band, counts 30 frames, then calls
        // drawCredits on every later frame.
        if (GameRenderer.finished) {
            TextRenderer.drawText(graphics, 1, StringTable.endStrings[8][Language.current], 120, 128, 17, -1);
            drawWipe(graphics, 128, TextRenderer.fadeSteps[0]);
            if (GameRenderer.endTicks < 30) {
                ++GameRenderer.endTicks;
                return;
            }
            GameState.drawCredits(graphics);
        }
    }

    /**
     * Stops sound, clears sprites and loads the music resource named for a continues count from 1
     * to 10; any other count does nothing, and the value written back is the one already there.
     */
    public static void loadContinue() {
        if (GameState.continues == 1) {
            GameState.stopSound();
            GameState.clearSprites();
            GameState.loadMusic("continues1");
            GameState.continues = 1;
            return;
        }
        if (GameState.continues == 2) {
            GameState.stopSound();
            GameState.clearSprites();
            GameState.loadMusic("continues2");
            GameState.continues = 2;
            return;
        }
        if (GameState.continues == 3) {
            GameState.stopSound();
            GameState.clearSprites();
            GameState.loadMusic("continues3");
            GameState.continues = 3;
            return;
        }
        if (GameState.continues == 4) {
            GameState.stopSound();
            GameState.clearSprites();
            GameState.loadMusic("continues4");
            GameState.continues = 4;
            return;
        }
        if (GameState.continues == 5) {
            GameState.stopSound();
            GameState.clearSprites();
            GameState.loadMusic("continues5");
            GameState.continues = 5;
            return;
        }
        if (GameState.continues == 6) {
            GameState.stopSound();
            GameState.clearSprites();
            GameState.loadMusic("continues6");
            GameState.continues = 6;
            return;
        }
        if (GameState.continues == 7) {
            GameState.stopSound();
            GameState.clearSprites();
            GameState.loadMusic("continues7");
            GameState.continues = 7;
            return;
        }
        if (GameState.continues == 8) {
            GameState.stopSound();
            GameState.clearSprites();
            GameState.loadMusic("continues8");
            GameState.continues = 8;
            return;
        }
        if (GameState.continues == 9) {
            GameState.stopSound();
            GameState.clearSprites();
            GameState.loadMusic("continues9");
            GameState.continues = 9;
            return;
        }
        if (GameState.continues == 10) {
            GameState.stopSound();
            GameState.clearSprites();
            GameState.loadMusic("continues10");
            GameState.continues = 10;
        }
    }

    /**
     * Chooses a level resource by levelIndex from 0 to 14, calling stopAll and releaseResources
     * before each load; other indexes do nothing.
     */
    public static void loadLevel() {
        if (GameState.levelIndex == 0) {
            GameState.stopAll();
            GameState.releaseResources();
            GameState.loadLevel("level12");
            GameState.levelIndex = 0;
            return;
        }
        if (GameState.levelIndex == 1) {
            GameState.stopAll();
            GameState.releaseResources();
            GameState.loadLevel("level13");
            GameState.levelIndex = 1;
            return;
        }
        if (GameState.levelIndex == 2) {
            GameState.stopAll();
            GameState.releaseResources();
            GameState.loadLevel("level14");
            GameState.levelIndex = 2;
            return;
        }
        if (GameState.levelIndex == 3) {
            GameState.stopAll();
            GameState.releaseResources();
            GameState.loadLevel("level15");
            GameState.levelIndex = 3;
            return;
        }
        if (GameState.levelIndex == 4) {
            GameState.stopAll();
            GameState.releaseResources();
            GameState.loadLevel("level21");
            GameState.levelIndex = 4;
            return;
        }
        if (GameState.levelIndex == 5) {
            GameState.stopAll();
            GameState.releaseResources();
            GameState.loadLevel("level22");
            GameState.levelIndex = 5;
            return;
        }
        if (GameState.levelIndex == 6) {
            GameState.stopAll();
            GameState.releaseResources();
            GameState.loadLevel("level23");
            GameState.levelIndex = 6;
            return;
        }
        if (GameState.levelIndex == 7) {
            GameState.stopAll();
            GameState.releaseResources();
            GameState.loadLevel("level24");
            GameState.levelIndex = 7;
            return;
        }
        if (GameState.levelIndex == 8) {
            GameState.stopAll();
            GameState.releaseResources();
            GameState.loadLevel("level25");
            GameState.levelIndex = 8;
            return;
        }
        if (GameState.levelIndex == 9) {
            GameState.stopAll();
            GameState.releaseResources();
            GameState.loadLevel("level31");
            GameState.levelIndex = 9;
            return;
        }
        if (GameState.levelIndex == 10) {
            GameState.stopAll();
            GameState.releaseResources();
            GameState.loadLevel("level32");
            GameState.levelIndex = 10;
            return;
        }
        if (GameState.levelIndex == 11) {
            GameState.stopAll();
            GameState.releaseResources();
            GameState.loadLevel("level33");
            GameState.levelIndex = 11;
            return;
        }
        if (GameState.levelIndex == 12) {
            GameState.stopAll();
            GameState.releaseResources();
            GameState.loadLevel("level34");
            GameState.levelIndex = 12;
            return;
        }
        if (GameState.levelIndex == 13) {
            GameState.stopAll();
            GameState.releaseResources();
            GameState.loadLevel("level35");
            GameState.levelIndex = 13;
            return;
        }
        // The last index also sets finalLevel, which makes drawGroundAndEnd skip further calls
        // here.
        if (GameState.levelIndex == 14) {
            GameState.stopAll();
            GameState.releaseResources();
            GameState.loadLevel("levelFinal");
            GameState.levelIndex = 14;
            GameState.finalLevel = true;
        }
    }

    /**
     * Writes an effect into the next slot of the 10-entry ring. The current slot is cleared first,
     * so only one effect is active at a time.
     */
    private static void spawnEffect(final int x, final int y, final boolean twoLayers, final boolean usePlayerWidth) {
        GameRenderer.effectFrame[GameRenderer.effectIndex] = 0;
        GameRenderer.effectActive[GameRenderer.effectIndex] = false;
        GameRenderer.effectDouble[GameRenderer.effectIndex] = false;
        ++GameRenderer.effectIndex;
        if (GameRenderer.effectIndex == 10) {
            GameRenderer.effectIndex = 0;
        }
        // x is shifted left by half the player's width or, when usePlayerWidth is false, half a
        // shot's width.
        GameRenderer.effectX[GameRenderer.effectIndex] = x;
        if (usePlayerWidth) {
            GameRenderer.effectX[GameRenderer.effectIndex] -= GameRenderer.playerWidth >> 1;
        } else {
            GameRenderer.effectX[GameRenderer.effectIndex] -= GameRenderer.projectileWidth >> 1;
        }
        GameRenderer.effectY[GameRenderer.effectIndex] = y;
        GameRenderer.effectActive[GameRenderer.effectIndex] = true;
        // twoLayers makes drawGame paint both effectSpriteA and effectSpriteB at this slot.
        if (twoLayers) {
            GameRenderer.effectDouble[GameRenderer.effectIndex] = true;
        }
    }

    /**
     * Draws a white band on every other call. Its top starts at 128 and moves down 1 px per drawn
     * step while its height shrinks by 2, so the bottom edge rises 1 px too; once height - 2 *
     * wipeY reaches 0 the band is no longer visible.
     */
    private static void drawWipe(final Graphics graphics, final int y, final int height) {
        GameRenderer.blink = !GameRenderer.blink;
        if (GameRenderer.wipeY >= 0 && GameRenderer.blink) {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 128 + GameRenderer.wipeY, 240, height - (GameRenderer.wipeY << 1));
            ++GameRenderer.wipeY;
        }
    }
}
