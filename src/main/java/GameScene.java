/*
 * Runs one level of a sideways-scrolling platform game and then its end-of-level score tally,
 * keeping all state in static fields shared with SenshiCanvas. renderFrame is called once per
 * frame and advances and draws the game in a single pass. On the first call of a level it resets
 * counters, loads the column maps and reads sprite sizes. Each later call scrolls the map, then
 * walks the visible columns, drawing each layer and testing the player against it. After that it
 * moves the player and hands off to drawWalkers, moveShots and drawTiles before drawing the HUD,
 * the pause menu or the tally. The helpers pass results back through shared fields such as
 * hitPending, hitCooldown, playerState and the per-column arrays; saveNextLevel and
 * saveContinuesLeft write progress through SenshiCanvas.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Holds only static state and methods. The 100-entry arrays are indexed by map column or by walker
 * slot, the 30-entry arrays by shot slot, and the 10-entry arrays by effect slot.
 */
public final class GameScene {

      private static int grassHeight, tileWidth, groundY, baseRowY, shadowRowY; // grass size and y positions of the tile rows
      /**
       * While false, the next renderFrame call rebuilds all per-level state and then sets it to
       * true. Nothing in this class sets it back to false.
       */
      public static boolean initialized = false;

      /**
       * Values read by renderFrame: A 6 is ground; B 3 is a background piece; C 1 and 13 are
       * column sprites; D 9 and E 10 are platforms. In F, G and H, 4 is a star item, 7 a throwing
       * ninja, 8 a bonus item, 11 a blocking ninja and 12 an obstacle. F alone uses 2 for a walker
       * spawn and 5 for a spike. The column index is also the index into the matching SenshiCanvas
       * sprite arrays.
       */
      public static byte[] columnTypesA;   // column types: main ground tiles
      public static byte[] columnTypesB;   // column types: background layer 1 tiles
      public static byte[] columnTypesC;   // column types: column sprites on ground level
      public static byte[] columnTypesD;   // column types: platform at y 295
      public static byte[] columnTypesE;   // column types: platform at y 200
      public static byte[] columnTypesF;   // column types: collectibles/enemies on ground level
      public static byte[] columnTypesG;   // column types: hazard/sprites second row up
      public static byte[] columnTypesH;   // column types: hazard/sprites third row up

      /**
       * Screen x of the column being processed, set at the top of each column iteration.
       * updateThrower reads this field as well as its x argument, so both must hold the current
       * column's x when it runs.
       */
      private static int drawX;
      /**
       * The column loops run from firstVisibleColumn to visibleColumnCount inclusive.
       * visibleColumnCount starts at 240 / tileWidth + 2, and both bounds move up one column per
       * tile width scrolled.
       */
      private static int mapColumns, firstVisibleColumn, visibleColumnCount; // total tile columns, first and last visible column
      private static int scrollOffset;                        // global horizontal scroll (4px/tick)
      private static int bgScrollFront, bgScrollBack;         // parallax bg scroll offsets
      private static int tileScrollFront, tileScrollBack;     // ground tile fractional scroll accumulators

      private static int throwMinX = 120;                     // min x at which a moving ninja throws

      private static boolean useAltSprites = false;         // true for world 3 (grass sprites instead of platforms)
      /**
       * Limits the landing checks to one landing per column: once the player lands on one surface
       * of a column, the later surfaces in that column are skipped. It is cleared at the end of
       * every column iteration.
       */
      private static boolean landedFlag;
      /**
       * Hit points. A level starts with 5, each applied hit takes one, and the HUD bar is 11 px
       * wide per point.
       */
      private static byte lives;
      /**
       * score starts at 20 and each shot spends one, so it is also the ammunition count.
       */
      private static int score, bonus, shownScore;        // score=collectibles, shownScore=animated counter

      /**
       * Positive values move the player down. An applied hit sets -7, standing sets 0, and while
       * airborne it grows by 1 on ticks where tick3 is 0.
       */
      public static int velocityY = 1;                     // vertical speed of the player
      /**
       * animFrame is the player's sprite frame: 0 while held still, 1 to 4 for the running cycle,
       * 2 in the air, 5 for the landing pose and 6 while throwing.
       */
      private static int playerHeight, playerWidth, playerY, animFrame;
      /**
       * While set, the contact windows ignore both raised platforms, so only the ground can catch
       * the player. renderFrame clears it once velocityY passes 8.
       */
      public static boolean droppingThrough;
      private static boolean landingShown;                // shows the landing frame after a fall
      /**
       * Selects throwing frame 6. It is set when a shot fires and cleared a few ticks later by the
       * fire timer, or by drawTiles near the map end.
       */
      private static boolean fireActive;
      private static byte bounceCount;
      private static byte hitCooldown;                    // frames since the last hit; hits only count at 0

      /**
       * Player mode: 0 held still, 1 standing, 2 falling, 3 knocked up by a hit, 4 hit during this
       * tick, 5 fallen below the screen.
       */
      public static byte playerState;
      private static boolean onPlatformHigh, onPlatformMid, onGround; // ground-contact flags
      /**
       * frameToggle flips on every call. outEffectShown limits the out-of-lives effect to once per
       * level. hitPending carries a hit found during drawing over to the next call.
       */
      private static boolean frameToggle, outEffectShown, hitPending;
      /**
       * drawTiles sets nearEnd once the visible range is within three columns of the map end. It
       * sets reachedEnd once the player stands on the final ground, which stops the forced falling
       * each second tick.
       */
      public static boolean reachedEnd, nearEnd;
      private static byte fallCounter;                    // frames spent on the final ground before the level ends

      /**
       * Indexed by column for type 7 ninjas (frame 2 = hit).
       */
      public static byte[] throwerFrames = new byte[100];
      private static int throwerW, throwerH;
      /**
       * Per column. It is set once the type 7 ninja there has thrown, which limits it to one
       * shuriken while on screen. It is cleared when the ninja leaves the screen or is hit.
       */
      private static boolean[] throwerFired = new boolean[100];

      private static byte enemyCount;                     // number of enemies placed in this level
      /**
       * Walker positions are screen coordinates. They start at column * tileWidth with
       * scrollOffset 0, and drawWalkers moves them itself rather than through scrollOffset.
       */
      private static int[] enemyX = new int[100];
      private static int[] enemyY = new int[100];
      /**
       * Sprite frame shown for a defeated walker while it drops off the screen.
       */
      private static byte enemyFallFrame = 5;
      /**
       * Per walker: 0 walking on footing, 1 rising from a jump, 2 falling, 3 defeated.
       */
      private static byte[] enemyState = new byte[100];
      private static byte[] enemyWalkFrames = new byte[100]; // frame of each walking enemy
      private static int enemyW, enemyH;
      /**
       * Per walker vertical speed, positive downward. A jump sets -14 and a defeat sets -5.
       */
      private static int[] enemyVelY = new int[100];
      private static boolean[] enemyFooting = new boolean[100]; // marks enemy as standing on a platform this tick
      /**
       * Set at random on ticks where tick100 is 0. The jump itself starts only once the walker is
       * in state 0, so a queued jump waits for footing.
       */
      private static boolean[] enemyJumpPending = new boolean[100];

      /**
       * Decides walker jumps. nextInt() % 2 can be -1, 0 or 1, so Math.abs is taken before
       * comparing with 1, which gives roughly even odds.
       */
      private static Random rng = new Random();

      /**
       * Per column for type 11 ninjas, and also their sprite frame: 0 idle, 1 blocking a weak
       * shot, 2 after striking the player, 3 beaten and falling.
       */
      private static byte[] blockerState = new byte[100];
      private static int blockerH;
      private static int blockerW;
      /**
       * A beaten ninja's offsetY grows by gravityBase - fallTicks each tick, which adds 4, 3, 2,
       * 1, 0, -1 and so on. It rises 10 px over four ticks, holds for one, then falls faster each
       * tick.
       */
      private static byte gravityBase = 5;
      /**
       * Upward offset per column for a beaten type 7 or type 11 ninja, subtracted from its drawn
       * y. fallTicks counts the ticks of that arc, and both arrays are shared by the two ninja
       * types.
       */
      public static int[] offsetY = new int[100];
      public static int[] fallTicks = new int[100];
      /**
       * Enemy shuriken slots, indexed by projectileCount like the player's shots. A slot whose
       * projectileY is 0 or less is free, and -100 is written to retire a shot.
       */
      private static int[] projectileX = new int[30];
      private static int[] projectileY = new int[30];

      /**
       * Rightward drift per column for a beaten ninja. It grows 4 px per tick and is added to the
       * column's screen x, so the body drifts right while falling.
       */
      public static int[] jitterX = new int[100];

      /**
       * Scratch copies of the target sprite position being tested against a shot in moveShots.
       */
      private static int tmpY, tmpX;

      /**
       * False during the intro. transitionCounter then climbs 3 per tick and passes 100 on the
       * 34th tick (102), which sets this and starts scrolling.
       */
      public static boolean levelStarted;
      public static boolean inputLocked, attackRequested;
      private static byte transitionCounter;
      /**
       * Set when the level ends. It stops scrolling, player physics and fire input, and drawTiles
       * shows the end message with the OK button.
       */
      public static boolean exitingLevel;
      /**
       * Counts up to 30 on the retry and level-end screens, and the OK button appears only after
       * that. On the retry screen, its first tick also triggers the fail music and saves the
       * continue count.
       */
      public static byte transitionTimer;
      /**
       * While set, renderFrame draws only the pause menu and advances no game state.
       */
      public static boolean pausedFlag;

      /**
       * Size of the two black curtain triangles, matching the 240 x 400 screen.
       */
      private static int triWidth = 240, triHeight = 400;
      /**
       * Curtain offset. It grows by 10 per tick until 240, so the curtain is fully open after 24
       * ticks.
       */
      private static int wipeProgress;
      public static boolean fireEffectShown;
      private static byte fireTimer;                      // ticks since the last shot
      private static byte projectileCount;                // next slot for player and enemy shots
      private static byte projFrame;                      // shuriken animation frame (0..1)
      private static byte starItemFrame;                  // star item animation frame (0..4)
      /**
       * Fire cooldown limit: fireTimer must pass this value and return to 0 before the next shot.
       */
      private static byte fireDuration = 5;

      /**
       * Player shot slots. An active slot moves 10 px right per tick until it passes x 240 or hits
       * something.
       */
      private static boolean[] projActive = new boolean[30];

      private static int[] projX = new int[30], projY = new int[30];

      /**
       * Spread of the two side shots at weapon levels 2 and 4. It grows by 5 per tick, and the
       * side shots are drawn and tested at projY minus and plus this value.
       */
      private static int[] projVelY = new int[30];

      /**
       * Ranges from 1 to 4. It starts at 1 each level and each bonus item raises it by one, up to
       * weaponMax. Level 2 adds the spread shots; level 3 switches the shuriken frames and lets
       * the middle shot beat type 11 ninjas; level 4 has both.
       */
      private static byte weaponLevel = 1;

      private static byte weaponBase = 1, weaponDouble = 2, weaponTriple = 3, weaponMax = 4;
      /**
       * Either 0 or 2, added to projFrame so that weapon levels 3 and 4 use shuriken frames 2 and
       * 3.
       */
      private static byte projAnimBase;
      private static int projWidth;

      /**
       * Frame shared by all bonus items. It runs 0, 1, 2 (animCycle 3 wraps it) and steps on ticks
       * where tick5 is 0.
       */
      private static byte animSubFrame;
      private static byte animCycle = 3;
      private static int budaH, obstacleH, obstacleW;

      private static int[] spikeRise = new int[100];
      private static int spikeHeight;
      private static boolean spikeColumn;

      /**
       * Ring slot of the newest effect, from 0 to 9. spawnEffect clears the old slot before moving
       * on, and renderFrame draws only the slot at effectIndex, so at most one effect shows at a
       * time.
       */
      private static byte effectIndex;
      private static int[] effectX = new int[10], effectY = new int[10];

      private static boolean[] effectActive = new boolean[10];

      /**
       * Frame of each effect. It runs 0 to 2 and steps when tick5 is 0, and the slot is freed when
       * it reaches 3.
       */
      private static byte[] effectFrame = new byte[10];
      /**
       * When true, the slot draws the blood and impact sprites; when false, it draws the particle
       * sprite.
       */
      private static boolean[] effectFlag = new boolean[10];
      /**
       * Counts thunder frames. The thunder sprite is hidden after its fifth frame.
       */
      private static byte thunderFrame;

      private static int wipeShift;

      private static boolean toggle;
      /**
       * Life bar colour during play. On the tally screen, colorG also drives the bar colour (255 -
       * colorG, colorG, 0).
       */
      private static int colorR = 0;
      public static int colorG = 255;

      /**
       * Width of the tally bar outline. The fill grows by tallyBarW / 100 for each counted step
       * and stops at this width.
       */
      private static int tallyBarW = 144;
      private static int barFill;
      /**
       * When set, renderFrame skips play and the pause menu and draws the score tally instead.
       */
      public static boolean gameOverFlag;
      private static boolean bonusCounted;
      /**
       * Set once bonus and shurikens have both been counted down. After that the rank and the OK
       * button show.
       */
      public static boolean finished;

      /**
       * Running total of the tally: 125 for each 75 of bonus drained and 125 for each leftover
       * shuriken.
       */
      public static int totalScore;

      private static String rank;

      /**
       * Advances the game by one tick and draws it in one pass, so the order of steps decides
       * which state each check sees. A hit found while drawing only sets hitPending. Its flash,
       * life loss and knock-up are applied on the next call.
       */
      public static void renderFrame(Graphics g) {
            // Level setup runs on the first call only. Lives start at 5, shurikens at 20 and the
            // weapon at level 1, and every counter that a later step reads is zeroed here first.
            if (!GameScene.initialized) {
                  fallCounter = 0;
                  reachedEnd = false;
                  nearEnd = false;
                  weaponLevel = weaponBase;
                  exitingLevel = false;
                  hitCooldown = 0;
                  lives = 5;
                  score = 20;
                  bonus = 0;
                  shownScore = 0;
                  outEffectShown = false;

                  // Row heights are derived from image sizes and the 400 px screen height. groundY
                  // is the top edge of the ground platform. baseRowY sits half a grass tile above
                  // the bottom and shadowRowY a further half tile up; with 40 px grass these are
                  // 380 and 360.
                  grassHeight = SenshiCanvas.grassImage.getHeight();
                  tileWidth = SenshiCanvas.grassImage.getWidth();
                  groundY = 400 - SenshiCanvas.platformImage.getHeight();
                  baseRowY = 400 - (grassHeight >> 1);
                  shadowRowY = baseRowY - (grassHeight >> 1);
                  GameScene.initialized = true;

                  // Levels 0 to 4, 5 to 9 and 10 to 14 load the maps of the three worlds. In the
                  // third world, grass is drawn in place of the ground platform.
                  switch (SenshiCanvas.levelIndex) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                              WorldOneLevels.loadLevels();
                              useAltSprites = false;
                              break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                              WorldTwoLevels.loadLevels();
                              useAltSprites = false;
                              break;
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                              WorldThreeLevels.loadLevels();
                              useAltSprites = true;
                              break;
                        default:
                              break;
                  }

                  WorldOneLevels.loadLevels();
                  // mapColumns is the length of the ground map. The column loops and drawTiles
                  // compare the visible range against it to find the map end.
                  mapColumns = columnTypesA.length;
                  // This covers the 240 px width plus two partial columns; with 32 px tiles it is
                  // 240 / 32 + 2 = 9.
                  visibleColumnCount = 240 / tileWidth + 2;

                  playerWidth = SenshiCanvas.senshiSprite.getWidth();
                  playerHeight = SenshiCanvas.senshiSprite.getHeight();
                  throwerH = SenshiCanvas.ninja2Sprites[0].getHeight();
                  throwerW = SenshiCanvas.ninja2Sprites[0].getWidth();

                  enemyH = SenshiCanvas.ninja1Sprites[0].getHeight();
                  enemyW = SenshiCanvas.ninja1Sprites[0].getWidth();
                  blockerH = SenshiCanvas.ninja3Sprites[0].getHeight();
                  blockerW = SenshiCanvas.ninja3Sprites[0].getWidth();

                  projWidth = SenshiCanvas.starsSprite.getWidth();
                  // The player starts standing on the ground platform, with its top at the
                  // platform top minus the sprite height.
                  playerY = 400 - SenshiCanvas.platformImage.getHeight() - playerHeight;
                  playerState = 0;

                  // Drops any fire press left over from the menus, so the level does not open with
                  // a shot.
                  SenshiCanvas.selectPressed = false;
                  budaH = SenshiCanvas.budaSprites[0].getHeight();
                  obstacleH = SenshiCanvas.obstacleImage.getHeight();
                  obstacleW = SenshiCanvas.obstacleImage.getWidth();

                  levelStarted = false;

                  scrollOffset = 0;
                  bgScrollFront = 0;
                  bgScrollBack = 0;
                  firstVisibleColumn = 0;
                  tileScrollBack = 0;
                  tileScrollFront = 0;
                  enemyCount = 0;
                  transitionCounter = 0;
                  wipeShift = 0;
                  transitionTimer = 0;
                  wipeProgress = 0;
                  barFill = 0;
                  gameOverFlag = false;
                  bonusCounted = false;
                  finished = false;
                  totalScore = 0;
                  spikeHeight = SenshiCanvas.spikeImage.getHeight();

                  // Scans the first 100 columns, the size of the per-column arrays. Each type 2 in
                  // row F becomes a walker standing on the ground at that column's x. Spike rise
                  // and blocker state are zeroed for every column.
                  for (int i = 0; i < 100; i++) {
                        if (GameScene.columnTypesF[i] == 2) {
                              GameScene.enemyX[enemyCount] = i * tileWidth;
                              GameScene.enemyY[enemyCount] = groundY - enemyH;
                              GameScene.enemyState[enemyCount] = 0;
                              enemyCount++;
                        }
                        GameScene.blockerState[i] = 0;
                        GameScene.spikeRise[i] = 0;
                  }
            }

            // On every second call, the player is put back into falling (2) unless knocked up (3),
            // fallen off (5) or at the end. A landing check later in the same pass must then find
            // footing and restore state 1, so standing is re-tested every second tick, and walking
            // off an edge lets the fall continue.
            if ((frameToggle = !frameToggle) && playerState != 3 && playerState != 5 && !reachedEnd) playerState = 2;

            // Wraps the shared shot slot before anything indexes the 30-slot shot arrays this
            // tick. Every step of it wraps at 30 as well, so it never reaches 30 mid-tick.
            if (projectileCount >= 30) projectileCount = 0;

            // Play and the pause menu run only until gameOverFlag is set. After that, only the
            // tally block at the end of this method draws.
            if (!gameOverFlag) {
                  if (!pausedFlag) {
                        // Scrolling stops once the player has fallen below the screen (state 5).
                        if (playerState != 5) {
                              // Each scrolling tick moves the map 4 px, and the two parallax
                              // layers loop over two tile widths at 2 px and 1 px. With 32 px
                              // tiles, visibleColumnCount grows every 8 ticks. firstVisibleColumn
                              // first waits 16 ticks (two tile widths) and then steps every 8, so
                              // the column that scrolled out is dropped one tile late.
                              if (levelStarted && !exitingLevel) {
                                    scrollOffset += 4;
                                    if ((bgScrollFront = bgScrollFront + 2) >= tileWidth << 1) bgScrollFront = 0;
                                    if ((bgScrollBack = bgScrollBack + 1) >= tileWidth << 1) bgScrollBack = 0;
                                    if ((tileScrollFront += 4) >= tileWidth) {
                                          visibleColumnCount++;
                                          tileScrollFront = 0;
                                    }
                                    if (firstVisibleColumn == 0) {
                                          if ((tileScrollBack += 4) >= tileWidth << 1) {
                                                firstVisibleColumn++;
                                                tileScrollBack = 0;
                                          }
                                    } else if ((tileScrollBack += 4) >= tileWidth) {
                                          firstVisibleColumn++;
                                          tileScrollBack = 0;
                                    }
                              } else {
                                    playerState = 0;
                                    if ((transitionCounter += 3) > 100) {
                                          transitionCounter = 0;
                                          levelStarted = true;
                                    }
                              }
                        }

                        // World background: a flat fill plus a moon image in the first two worlds.
                        switch (SenshiCanvas.levelIndex) {
                              case 0:
                              case 1:
                              case 2:
                              case 3:
                              case 4:
                                    g.setColor(0, 0, 35);
                                    g.fillRect(0, 0, 240, 400);
                                    g.drawImage(SenshiCanvas.moonImage, 240 - (tileWidth << 1), tileWidth >> 1, 0);
                                    break;
                              case 5:
                              case 6:
                              case 7:
                              case 8:
                              case 9:
                                    g.setColor(220, 176, 106);
                                    g.fillRect(0, 0, 240, 400);
                                    g.drawImage(SenshiCanvas.moonImage, 0, 0, 0);
                                    break;
                              case 10:
                              case 11:
                              case 12:
                              case 13:
                              case 14:
                                    g.setColor(0, 0, 0);
                                    g.fillRect(0, 0, 240, 400);
                                    break;
                              default:
                                    break;
                        }

                        // Two parallax strips, each with copies spaced two tile widths apart.
                        // Anchor 36 is Graphics BOTTOM|LEFT, so the y given is the bottom edge of
                        // each strip.
                        for (int i = 0; i < 3; i++) g.drawImage(SenshiCanvas.bgLayer3Image, i * (tileWidth << 1) - bgScrollBack, shadowRowY, 36);
                        for (int i = 0; i < 3; i++) g.drawImage(SenshiCanvas.bgLayer2Image, i * (tileWidth << 1) - bgScrollFront, 400, 36);

                        // Applies a hit found during the previous pass: white flash, knock-up
                        // speed -7, state 3, one life lost and a blood effect at the player.
                        // Because this runs before the column loop, this pass's landing checks,
                        // which need state 2, cannot cancel the knock-up.
                        if (hitPending) {
                              g.setColor(255, 255, 255);
                              g.fillRect(0, 0, 240, 400);
                              velocityY = -7;
                              playerState = 3;
                              lives--;
                              SenshiCanvas.senshiHitPending = true;
                              spawnEffect(50, playerY, true, true);
                              hitPending = false;
                        }

                        // Visits the visible columns left to right. In each one it draws the
                        // layers in order and tests the player, walkers and items against them.
                        // Anchor 20 is TOP|LEFT, so platforms hang from the y given (295 or 200).
                        for (int col = firstVisibleColumn; col < visibleColumnCount + 1; col++) {
                              drawX = col * tileWidth - scrollOffset;
                              // Column contents are drawn only while the visible range stays short
                              // of the map end. Past that point, drawTiles draws plain ground
                              // instead.
                              if (visibleColumnCount + 1 < mapColumns) {
                                    if (GameScene.columnTypesB[col] == 3) g.drawImage(SenshiCanvas.bgLayer1Image, drawX, baseRowY, 36);
                                    if (GameScene.columnTypesC[col] == 1) g.drawImage(SenshiCanvas.columnImage, drawX, 400, 36);
                                    if (GameScene.columnTypesC[col] == 13) g.drawImage(SenshiCanvas.columnStoneImage, drawX, baseRowY, 36);
                                    if (GameScene.columnTypesD[col] == 9) {
                                          g.drawImage(SenshiCanvas.platformAltImage, drawX, 295, 20);
                                          // Landing on the 295 platform requires the column to
                                          // reach the player's x (the player sits at x 50), no
                                          // earlier landing in this column, onPlatformHigh from
                                          // the previous tick, state 2, lives left and pixel
                                          // overlap. The player is then placed with a one-pixel
                                          // overlap into the platform top.
                                          if (drawX < 50 + playerWidth && !landedFlag && onPlatformHigh && playerState == 2 && lives > 0 && SenshiCanvas.senshiSprite.collidesWith(SenshiCanvas.platformAltImage, drawX, 295, false)) {
                                                landedFlag = true;
                                                playerState = 1;
                                                playerY = (295 - playerHeight) + 1;
                                                // landingShown keeps the landing frame (5) on
                                                // screen. The player relands every second tick, so
                                                // the third landing after a fall (bounceCount 3)
                                                // ends that frame.
                                                if (landingShown && ++bounceCount > 2) { landingShown = false; bounceCount = 0; }
                                          }
                                    }

                                    // Same landing rule for the platform at y 200, gated by
                                    // onPlatformMid.
                                    if (GameScene.columnTypesE[col] == 10) {
                                          g.drawImage(SenshiCanvas.platformAltImage, drawX, 200, 20);
                                          if (drawX < 50 + playerWidth && !landedFlag && onPlatformMid && playerState == 2 && lives > 0 && SenshiCanvas.senshiSprite.collidesWith(SenshiCanvas.platformAltImage, drawX, 200, false)) {
                                                landedFlag = true;
                                                playerState = 1;
                                                playerY = (200 - playerHeight) + 1;
                                                if (landingShown && ++bounceCount > 2) { landingShown = false; bounceCount = 0; }
                                          }
                                    }

                                    // Spike column: once on screen, the spike rises by a tenth of
                                    // spikeImage's height per tick until it is within 5 px of that
                                    // height. With a 40 px image it rises 4 per tick and stops at
                                    // 36 after 9 ticks. spikeColumn describes only the current column
                                    // and is read by the enemy loop later in the same pass.
                                    if (GameScene.columnTypesF[col] == 5) {
                                          GameScene.spikeColumn = true;
                                          if (drawX < 240 && GameScene.spikeRise[col] < spikeHeight - 5) GameScene.spikeRise[col] += spikeHeight / 10;
                                          // Spike and obstacle hits need hitCooldown 0 and the
                                          // column between -obstacleW and the player's right edge (50
                                          // + playerWidth).
                                          if (drawX < 50 + playerWidth && drawX > -obstacleW && hitCooldown == 0 && SenshiCanvas.senshiSprite.collidesWith(SenshiCanvas.spikeSprites[col], false)) {
                                                // The spike switches to frame 1 once it strikes the
                                                // player or a walker.
                                                SenshiCanvas.spikeSprites[col].setFrame(1);
                                                playerState = 4;
                                                hitPending = true;
                                                hitCooldown = 1;
                                                spawnEffect(drawX, playerY, true, true);
                                          }
                                          // The spike is positioned after the hit test, so that
                                          // test sees the spike where it was drawn on the previous
                                          // tick. It is drawn at groundY minus its rise, so it
                                          // emerges from the ground as spikeRise grows.
                                          SenshiCanvas.spikeSprites[col].setPosition(drawX, groundY - GameScene.spikeRise[col]);
                                          SenshiCanvas.spikeSprites[col].paint(g);
                                    } else GameScene.spikeColumn = false;

                                    // In world 3 this draws grass, but the landing test below
                                    // still uses platformImage's shape at groundY.
                                    if (GameScene.columnTypesA[col] == 6) {
                                          if (!useAltSprites) g.drawImage(SenshiCanvas.platformImage, drawX, groundY, 20);
                                          else g.drawImage(SenshiCanvas.grassImage, drawX, groundY, 20);
                                          if (drawX < 50 + playerWidth && !landedFlag && onGround && playerState == 2 && lives > 0 && SenshiCanvas.senshiSprite.collidesWith(SenshiCanvas.platformImage, drawX, groundY, false)) {
                                                landedFlag = true;
                                                playerState = 1;
                                                playerY = (groundY - playerHeight) + 1;
                                                if (landingShown && ++bounceCount > 2) { landingShown = false; bounceCount = 0; }
                                          }
                                    }
                                    // Star items sit at groundY - 50, 245 and 150 for rows F, G
                                    // and H. Collecting one hides it and adds one shuriken to
                                    // score. The three rows share starItemSprites[col], so a
                                    // hidden star stays hidden in every row of that column.
                                    if (GameScene.columnTypesF[col] == 4) {
                                          SenshiCanvas.starItemSprites[col].setPosition(drawX, groundY - 50);
                                          SenshiCanvas.starItemSprites[col].setFrame(starItemFrame);
                                          SenshiCanvas.starItemSprites[col].paint(g);
                                          if (drawX < 50 + playerWidth && SenshiCanvas.starItemSprites[col].isVisible() && SenshiCanvas.senshiSprite.collidesWith(SenshiCanvas.starItemSprites[col], false)) {
                                                SenshiCanvas.starItemSprites[col].setVisible(false);
                                                score++;
                                                spawnEffect(drawX, groundY - 50, false, false);
                                          }
                                    }
                                    if (GameScene.columnTypesG[col] == 4) {
                                          SenshiCanvas.starItemSprites[col].setPosition(drawX, 245);
                                          SenshiCanvas.starItemSprites[col].setFrame(starItemFrame);
                                          SenshiCanvas.starItemSprites[col].paint(g);
                                          if (drawX < 50 + playerWidth && SenshiCanvas.starItemSprites[col].isVisible() && SenshiCanvas.senshiSprite.collidesWith(SenshiCanvas.starItemSprites[col], false)) {
                                                SenshiCanvas.starItemSprites[col].setVisible(false);
                                                score++;
                                                spawnEffect(drawX, 245, false, false);
                                          }
                                    }
                                    if (GameScene.columnTypesH[col] == 4) {
                                          SenshiCanvas.starItemSprites[col].setPosition(drawX, 150);
                                          SenshiCanvas.starItemSprites[col].setFrame(starItemFrame);
                                          SenshiCanvas.starItemSprites[col].paint(g);
                                          if (drawX < 50 + playerWidth && SenshiCanvas.starItemSprites[col].isVisible() && SenshiCanvas.senshiSprite.collidesWith(SenshiCanvas.starItemSprites[col], false)) {
                                                SenshiCanvas.starItemSprites[col].setVisible(false);
                                                score++;
                                                spawnEffect(drawX, 150, false, false);
                                          }
                                    }
                                    // A bonus item adds 150 to bonus, starts the thunder effect
                                    // and raises weaponLevel by one, up to 4. The rows sit on the
                                    // ground, the 295 platform and the 200 platform, and share
                                    // budaSprites[col].
                                    if (GameScene.columnTypesF[col] == 8) {
                                          SenshiCanvas.budaSprites[col].setPosition(drawX, groundY - budaH);
                                          SenshiCanvas.budaSprites[col].setFrame(animSubFrame);
                                          SenshiCanvas.budaSprites[col].paint(g);
                                          if (drawX < 50 + playerWidth && SenshiCanvas.budaSprites[col].isVisible() && SenshiCanvas.senshiSprite.collidesWith(SenshiCanvas.budaSprites[col], false)) {
                                                SenshiCanvas.budaSprites[col].setVisible(false);
                                                bonus += 150;
                                                SenshiCanvas.thunderSprite.setVisible(true);
                                                if (weaponLevel < weaponMax) weaponLevel++;
                                          }
                                    }
                                    if (GameScene.columnTypesG[col] == 8) {
                                          SenshiCanvas.budaSprites[col].setPosition(drawX, 295 - budaH);
                                          SenshiCanvas.budaSprites[col].setFrame(animSubFrame);
                                          SenshiCanvas.budaSprites[col].paint(g);
                                          if (drawX < 50 + playerWidth && SenshiCanvas.budaSprites[col].isVisible() && SenshiCanvas.senshiSprite.collidesWith(SenshiCanvas.budaSprites[col], false)) {
                                                SenshiCanvas.budaSprites[col].setVisible(false);
                                                bonus += 150;
                                                SenshiCanvas.thunderSprite.setVisible(true);
                                                if (weaponLevel < weaponMax) weaponLevel++;
                                          }
                                    }
                                    if (GameScene.columnTypesH[col] == 8) {
                                          SenshiCanvas.budaSprites[col].setPosition(drawX, 200 - budaH);
                                          SenshiCanvas.budaSprites[col].setFrame(animSubFrame);
                                          SenshiCanvas.budaSprites[col].paint(g);
                                          if (drawX < 50 + playerWidth && SenshiCanvas.budaSprites[col].isVisible() && SenshiCanvas.senshiSprite.collidesWith(SenshiCanvas.budaSprites[col], false)) {
                                                SenshiCanvas.budaSprites[col].setVisible(false);
                                                bonus += 150;
                                                SenshiCanvas.thunderSprite.setVisible(true);
                                                if (weaponLevel < weaponMax) weaponLevel++;
                                          }
                                    }

                                    // Type 7 ninja: frame 2 marks a hit one, which drifts right 4
                                    // px per tick while updateThrower makes it arc and fall.
                                    // All rows share ninja2Sprites[col], throwerFrames[col],
                                    // jitterX[col] and offsetY[col].
                                    if (GameScene.columnTypesF[col] == 7) {
                                          if (GameScene.throwerFrames[col] == 2) GameScene.jitterX[col] += 4;
                                          SenshiCanvas.ninja2Sprites[col].setPosition(drawX + GameScene.jitterX[col], (groundY - throwerH) - GameScene.offsetY[col]);
                                          SenshiCanvas.ninja2Sprites[col].setFrame(GameScene.throwerFrames[col]);
                                          SenshiCanvas.ninja2Sprites[col].paint(g);
                                          // updateThrower is called after the sprite has been
                                          // positioned, so its collision and visibility checks use
                                          // this tick's position.
                                          updateThrower(col, drawX, (byte) 0);
                                    }
                                    if (GameScene.columnTypesG[col] == 7) {
                                          if (GameScene.throwerFrames[col] == 2) GameScene.jitterX[col] += 4;
                                          SenshiCanvas.ninja2Sprites[col].setPosition(drawX + GameScene.jitterX[col], (295 - throwerH) - GameScene.offsetY[col]);
                                          SenshiCanvas.ninja2Sprites[col].setFrame(GameScene.throwerFrames[col]);
                                          SenshiCanvas.ninja2Sprites[col].paint(g);
                                          updateThrower(col, drawX, (byte) 1);
                                    }
                                    if (GameScene.columnTypesH[col] == 7) {
                                          if (GameScene.throwerFrames[col] == 2) GameScene.jitterX[col] += 4;
                                          SenshiCanvas.ninja2Sprites[col].setPosition(drawX + GameScene.jitterX[col], (200 - throwerH) - GameScene.offsetY[col]);
                                          SenshiCanvas.ninja2Sprites[col].setFrame(GameScene.throwerFrames[col]);
                                          SenshiCanvas.ninja2Sprites[col].paint(g);
                                          updateThrower(col, drawX, (byte) 2);
                                    }

                                    // Type 11 ninja: blockerState 3 marks it beaten and makes it
                                    // drift and fall like type 7. The rows share ninja3Sprites,
                                    // blockerState and the offsets per column.
                                    if (GameScene.columnTypesF[col] == 11) {
                                          if (GameScene.blockerState[col] == 3) GameScene.jitterX[col] += 4;
                                          SenshiCanvas.ninja3Sprites[col].setPosition(drawX + GameScene.jitterX[col], (groundY - blockerH) - GameScene.offsetY[col]);
                                          SenshiCanvas.ninja3Sprites[col].setFrame(GameScene.blockerState[col]);
                                          SenshiCanvas.ninja3Sprites[col].paint(g);
                                          updateBlocker(col, drawX);
                                    }
                                    if (GameScene.columnTypesG[col] == 11) {
                                          if (GameScene.blockerState[col] == 3) GameScene.jitterX[col] += 4;
                                          SenshiCanvas.ninja3Sprites[col].setPosition(drawX + GameScene.jitterX[col], (295 - blockerH) - GameScene.offsetY[col]);
                                          SenshiCanvas.ninja3Sprites[col].setFrame(GameScene.blockerState[col]);
                                          SenshiCanvas.ninja3Sprites[col].paint(g);
                                          updateBlocker(col, drawX);
                                    }
                                    if (GameScene.columnTypesH[col] == 11) {
                                          if (GameScene.blockerState[col] == 3) GameScene.jitterX[col] += 4;
                                          SenshiCanvas.ninja3Sprites[col].setPosition(drawX + GameScene.jitterX[col], (200 - blockerH) - GameScene.offsetY[col]);
                                          SenshiCanvas.ninja3Sprites[col].setFrame(GameScene.blockerState[col]);
                                          SenshiCanvas.ninja3Sprites[col].paint(g);
                                          updateBlocker(col, drawX);
                                    }

                                    // Settles each walking enemy on whatever this column offers;
                                    // jumping (1) and dead (3) enemies are skipped. enemyFooting
                                    // records that an earlier column already gave footing this
                                    // tick, so a later column without contact does not turn the
                                    // enemy back to falling.
                                    for (int e = 0; e < enemyCount; e++) {
                                          // Only walkers between -enemyW and 240 are settled here.
                                          // A walker that finds footing on one surface uses
                                          // continue to skip the remaining surfaces of this
                                          // column.
                                          if (GameScene.enemyX[e] < 240 && GameScene.enemyX[e] > -enemyW) {
                                                // A spike risen above half the player's height kills
                                                // any walker it touches: state 3, upward speed -5, a
                                                // blood effect and the hit sound. The spike also
                                                // switches to frame 1.
                                                if (GameScene.spikeColumn && GameScene.enemyState[e] != 3 && GameScene.spikeRise[col] > (playerHeight >> 1) && SenshiCanvas.ninja1Sprites[e].collidesWith(SenshiCanvas.spikeSprites[col], false)) {
                                                      GameScene.enemyState[e] = 3;
                                                      spawnEffect(GameScene.enemyX[e], GameScene.enemyY[e], true, false);
                                                      GameScene.enemyVelY[e] = -5;
                                                      SenshiCanvas.spikeSprites[col].setFrame(1);
                                                      SenshiCanvas.hitSoundPending = true;
                                                }
                                                if (GameScene.enemyState[e] != 1 && GameScene.enemyState[e] != 3) {
                                                      if (GameScene.columnTypesA[col] == 6) {
                                                            if (SenshiCanvas.ninja1Sprites[e].collidesWith(SenshiCanvas.platformImage, drawX, groundY, false)) {
                                                                  GameScene.enemyY[e] = groundY - enemyH;
                                                                  GameScene.enemyState[e] = 0;
                                                                  GameScene.enemyFooting[e] = true;
                                                                  continue;
                                                            }
                                                            if (!GameScene.enemyFooting[e]) GameScene.enemyState[e] = 2;
                                                      }
                                                      if (GameScene.columnTypesD[col] == 9) {
                                                            if (SenshiCanvas.ninja1Sprites[e].collidesWith(SenshiCanvas.platformAltImage, drawX, 295, false)) {
                                                                  GameScene.enemyY[e] = 295 - enemyH;
                                                                  GameScene.enemyState[e] = 0;
                                                                  GameScene.enemyFooting[e] = true;
                                                                  continue;
                                                            }
                                                            if (!GameScene.enemyFooting[e]) GameScene.enemyState[e] = 2;
                                                      }
                                                      if (GameScene.columnTypesE[col] == 10) {
                                                            if (SenshiCanvas.ninja1Sprites[e].collidesWith(SenshiCanvas.platformAltImage, drawX, 200, false)) {
                                                                  GameScene.enemyY[e] = 200 - enemyH;
                                                                  GameScene.enemyState[e] = 0;
                                                                  GameScene.enemyFooting[e] = true;
                                                            } else if (!GameScene.enemyFooting[e]) {
                                                                  GameScene.enemyState[e] = 2;
                                                            }
                                                      }
                                                }
                                          }
                                    }

                                    // Obstacles hurt like spikes but do not move. They share the
                                    // hitCooldown gate, so touching several hazards in one tick
                                    // counts as a single hit.
                                    if (GameScene.columnTypesF[col] == 12) {
                                          g.drawImage(SenshiCanvas.obstacleImage, drawX, groundY - obstacleH, 0);
                                          if (drawX < 50 + playerWidth && drawX > -obstacleW && hitCooldown == 0 && SenshiCanvas.senshiSprite.collidesWith(SenshiCanvas.obstacleImage, drawX, groundY - obstacleH, false)) {
                                                playerState = 4;
                                                hitPending = true;
                                                hitCooldown = 1;
                                          }
                                    }
                                    if (GameScene.columnTypesG[col] == 12) {
                                          g.drawImage(SenshiCanvas.obstacleImage, drawX, 295 - obstacleH, 0);
                                          if (drawX < 50 + playerWidth && drawX > -obstacleW && hitCooldown == 0 && SenshiCanvas.senshiSprite.collidesWith(SenshiCanvas.obstacleImage, drawX, 295 - obstacleH, false)) {
                                                playerState = 4;
                                                hitPending = true;
                                                hitCooldown = 1;
                                          }
                                    }
                                    if (GameScene.columnTypesH[col] == 12) {
                                          g.drawImage(SenshiCanvas.obstacleImage, drawX, 200 - obstacleH, 0);
                                          if (drawX < 50 + playerWidth && drawX > -obstacleW && hitCooldown == 0 && SenshiCanvas.senshiSprite.collidesWith(SenshiCanvas.obstacleImage, drawX, 200 - obstacleH, false)) {
                                                playerState = 4;
                                                hitPending = true;
                                                hitCooldown = 1;
                                          }
                                    }
                              }
                              landedFlag = false;
                        }

                        // Footing marks last for one pass over the columns. Clearing them here
                        // lets the next pass start with every walker unsupported until a column
                        // finds contact.
                        for (int e = 0; e < enemyCount; e++) GameScene.enemyFooting[e] = false;

                        // Thunder advances one frame on ticks where tick3 is 0 and hides itself
                        // after five frames. Its sprite is placed at x 50 + half the player width,
                        // at the top of the screen.
                        if (SenshiCanvas.thunderSprite.isVisible()) {
                              if (SenshiCanvas.tick3 == 0) {
                                    SenshiCanvas.thunderSprite.nextFrame();
                                    thunderFrame++;
                              }
                              if (thunderFrame >= 5) {
                                    SenshiCanvas.thunderSprite.setVisible(false);
                                    thunderFrame = 0;
                              }
                              SenshiCanvas.thunderSprite.setPosition(50 + (playerWidth >> 1), 0);
                              SenshiCanvas.thunderSprite.paint(g);
                        }

                        // Player physics. State 1 holds still and cycles frames 1 to 4, or shows
                        // frame 5 after a fall. States 2 and 3 add velocityY to playerY, and
                        // velocityY gains 1 on ticks where tick3 is 0. From a hit's -7, the player
                        // rises for seven speed steps and then state 3 turns into falling.
                        if (!GameScene.exitingLevel) {
                              if (playerState == 0) animFrame = 0;
                              if (playerState == 1) {
                                    velocityY = 0;
                                    if (SenshiCanvas.tick5 == 0) animFrame++;
                                    if (animFrame > 4) animFrame = 1;
                                    if (landingShown) animFrame = 5;
                              }
                              // Falling sets landingShown, so the next landing shows frame 5 until
                              // the bounce count ends it.
                              if (playerState == 2) {
                                    landingShown = true;
                                    if (SenshiCanvas.tick3 == 0) velocityY++;
                                    playerY += velocityY;
                                    animFrame = 2;
                              }
                              if (playerState == 3) {
                                    if (SenshiCanvas.tick3 == 0) velocityY++;
                                    playerY += velocityY;
                                    animFrame = 2;
                                    if (velocityY > 0) playerState = 2;
                              }
                              if (fireActive) animFrame = 6;
                              // Past falling speed 8, droppingThrough is cleared, so a long fall can
                              // land on the raised platforms again.
                              if (velocityY > 8) droppingThrough = false;
                        }

                        // The player is drawn at a fixed x of 50 while the world scrolls past.
                        // This is why the collision windows compare a column's x with 50 +
                        // playerWidth.
                        SenshiCanvas.senshiSprite.setFrame(animFrame);
                        SenshiCanvas.senshiSprite.setPosition(50, playerY);
                        SenshiCanvas.senshiSprite.paint(g);

                        // Dropping below the 400 px screen bottom ends this life. It sets state 5
                        // and spends one continue, and the state check stops this from repeating
                        // on later ticks.
                        if (playerY > 400 && playerState != 5) {
                              playerState = 5;
                              SenshiCanvas.continuesLeft--;
                        }

                        // Runs once per level, since outEffectShown is reset only when the level is
                        // rebuilt. The sleep stalls this frame for 100 ms.
                        if (lives <= 0 && !outEffectShown) {
                              outEffectShown = true;
                              try {
                                    Thread.sleep(100L);
                              } catch (Exception ignored) {}
                              spawnEffect(50, playerY, true, true);
                              System.out.println("Continue menos: " + SenshiCanvas.continuesLeft);
                        }

                        // Hits count only while hitCooldown is 0. After a hit it counts up each
                        // tick and wraps to 0 at 20, so further hits are ignored for 19 ticks.
                        if (hitCooldown > 0) hitCooldown++;
                        if (hitCooldown >= 20) hitCooldown = 0;
                        // Walkers, shots and the newest effect are drawn after the player, so they
                        // appear over it. Hits found by drawWalkers or moveShots only set
                        // hitPending, which the next call applies.
                        drawWalkers(g);
                        moveShots(g);
                        if (effectIndex == 10) effectIndex = 0;

                        // Blood and impact sprites are drawn together for effects of the true
                        // type, the particle sprite otherwise. Each effect lasts three frames
                        // stepped on tick5, and then frees its slot.
                        if (effectActive[effectIndex]) {
                              if (!effectFlag[effectIndex]) {
                                    SenshiCanvas.particleSprite.setFrame(effectFrame[effectIndex]);
                                    SenshiCanvas.particleSprite.setPosition(effectX[effectIndex], effectY[effectIndex]);
                                    SenshiCanvas.particleSprite.paint(g);
                              } else {
                                    SenshiCanvas.bloodSprite.setFrame(effectFrame[effectIndex]);
                                    SenshiCanvas.bloodSprite.setPosition(effectX[effectIndex], effectY[effectIndex]);
                                    SenshiCanvas.bloodSprite.paint(g);
                                    SenshiCanvas.impactSprite.setFrame(effectFrame[effectIndex]);
                                    SenshiCanvas.impactSprite.setPosition(effectX[effectIndex], effectY[effectIndex]);
                                    SenshiCanvas.impactSprite.paint(g);
                              }
                              if (SenshiCanvas.tick5 == 0) effectFrame[effectIndex]++;
                              if (effectFrame[effectIndex] == 3) {
                                    effectFrame[effectIndex] = 0;
                                    effectActive[effectIndex] = false;
                                    effectFlag[effectIndex] = false;
                              }
                        }
                        // Grass and the end-of-map handling come after the effects, so the grass
                        // covers what stands on its row. drawTiles may start the level's exit on
                        // this call.
                        drawTiles(g);
                        g.drawImage(SenshiCanvas.panelUpImage, 0, 0, 0);
                        // Shuriken count at the left and the animated bonus counter at the right.
                        // shownScore climbs 5 per tick toward bonus, so a 150 pickup takes 30
                        // ticks to show in full.
                        TextDraw.drawText(g, 0, "" + score, 46, 56, 3, -1);
                        TextDraw.drawText(g, 0, "" + shownScore, 154, 23, 3, -1);
                        if (bonus > shownScore) shownScore += 5;

                        // life bar goes from green to red
                        if (lives >= 5) { colorR = 0; colorG = 255; }
                        else if (lives == 4) { colorR = 213; colorG = 255; }
                        else if (lives == 3) { colorR = 255; colorG = 255; }
                        else if (lives == 2) { colorR = 255; colorG = 207; }
                        else if (lives == 1) { colorR = 255; colorG = 0; }
                        g.setColor(colorR, colorG, 0);
                        // The bar is 11 px per life: 55 px at 5 lives and 11 px at 1.
                        g.fillRect(30, 16, 11 * lives, 12);

                        // Anchor 40 (BOTTOM|RIGHT) puts the pause button in the bottom-right
                        // corner without a pointer; anchor 24 (TOP|RIGHT) puts it top-right with
                        // one.
                        if (!exitingLevel && playerState != 5) {
                              if (!SenshiCanvas.pointerSupported) g.drawImage(SenshiCanvas.pauseButtonImage, 240, 400, 40);
                              else g.drawImage(SenshiCanvas.pauseButtonImage, 240, 0, 24);
                        }
                        if (!exitingLevel && playerState != 5 && !reachedEnd) {
                              // A contact flag is set only inside a window around a platform top.
                              // For the 295 platform, playerY must lie between 295 - playerHeight
                              // and 255 (40 px above the top). While droppingThrough is set, the two
                              // raised platforms are skipped and only the ground counts. Flags are
                              // cleared only on a tick that matches no window, so a flag set
                              // earlier can stay set while another window matches.
                              if (playerY + playerHeight > 295 && playerY + 40 < 295 && !droppingThrough) onPlatformHigh = true;
                              else if (playerY + playerHeight > 200 && playerY + 40 < 200 && !droppingThrough) onPlatformMid = true;
                              else if (playerY + playerHeight > 400 - grassHeight) onGround = true;
                              else {
                                    onPlatformHigh = false;
                                    onPlatformMid = false;
                                    onGround = false;
                              }
                              // A shot fires when select was pressed, the fire timer is at 0 and
                              // shurikens remain. It starts at x 75, 22 px below the player's top,
                              // in the shared slot, and costs one shuriken. A press that cannot
                              // fire is dropped rather than queued.
                              if (SenshiCanvas.selectPressed && fireTimer == 0 && score > 0) {
                                    fireActive = true;
                                    fireEffectShown = true;
                                    SenshiCanvas.selectPressed = false;
                                    projActive[projectileCount] = true;
                                    projX[projectileCount] = 75;
                                    projY[projectileCount] = playerY + 22;
                                    projectileCount++;
                                    score--;
                                    if (projectileCount >= 30) projectileCount = 0;
                              } else SenshiCanvas.selectPressed = false;

                              // The firing tick sets fireTimer to 1. Frame 6 shows on the next two
                              // ticks, the throw frame ends when the timer reaches 3, and at 6 it
                              // resets to 0, so shots are at least 6 ticks apart.
                              if (fireEffectShown) {
                                    if (++fireTimer > 2) fireActive = false;
                                    if (fireTimer > fireDuration) {
                                          fireEffectShown = false;
                                          fireTimer = 0;
                                    }
                              }

                              // Steps the shared bonus-item frame 0, 1, 2, but only while play is
                              // active.
                              if (SenshiCanvas.tick5 == 0) animSubFrame++;
                              if (animSubFrame == animCycle) animSubFrame = 0;
                        }

                        // Anchor 17 is TOP|HCENTER, so the text is centred on x 120.
                        if (!levelStarted) TextDraw.drawText(g, 1, StringTable.startText[0][LanguageIndex.index], 120, 160, 17, -1);

                        // With continues left, falling off shows the retry text and the wipe. On
                        // the first of these ticks, music stops, the fail song is queued and the
                        // continue count is saved; the OK button appears after 30 ticks. With 1
                        // continue left, the fall takes it to 0 on the same call, so the game-over
                        // branch below runs instead.
                        if (SenshiCanvas.continuesLeft > 0) {
                              if (playerState == 5) {
                                    TextDraw.drawText(g, 1, StringTable.endText[0][LanguageIndex.index], 120, 160, 17, -1);
                                    TextDraw.drawText(g, 0, StringTable.endText[1][LanguageIndex.index] + SenshiCanvas.continuesLeft + StringTable.endText[2][LanguageIndex.index], 120, 200, 17, -1);
                                    playerState = 5;
                                    drawWipe(g, 160, TextDraw.lineHeights[0]);
                                    if (transitionTimer < 30) transitionTimer++;
                                    else SenshiCanvas.drawOkButton(g);
                                    if (transitionTimer == 1) {
                                          SenshiCanvas.stopMusic();
                                          SenshiCanvas.failSongPending = true;
                                          saveContinuesLeft();
                                    }
                              }
                        } else if (playerY > 400) {
                              if (SenshiCanvas.pointerSupported) {
                                    SenshiCanvas.resetPressAnchor();
                                    SenshiCanvas.resetPointer();
                              }
                              // With no continues left, the canvas moves to its game-over state
                              // once the player is below the screen; pointer anchors are reset
                              // first on touch devices.
                              SenshiCanvas.gameState = SenshiCanvas.stateGameOver;
                        }

                        // opening curtain
                        if (wipeProgress < 240) {
                              // The two black triangles slide apart 10 px per tick and uncover the
                              // scene over 24 ticks.
                              wipeProgress = wipeProgress + 10;
                              g.setColor(0, 0, 0);
                              g.fillTriangle(0 - wipeProgress, 0, triWidth - wipeProgress, 0, 0 - wipeProgress, triHeight);
                              g.fillTriangle(triWidth + wipeProgress, 0, 0 + wipeProgress, triHeight, triWidth + wipeProgress, triHeight);
                        }
                  } else {
                        // Pause screen. The entry at menuSelection is drawn in font 2 at
                        // ScreenRenderer.centerX and the others in font 1 at x 120. The music and
                        // sound lines show the string for their current on/off setting. With the
                        // abandon question open, strings 8 and 7 are the choices for selections 0
                        // and 1.
                        TileDrawer.tileImage(g, SenshiCanvas.tileImage);
                        if (!SenshiCanvas.pointerSupported) ScreenRenderer.updateSway();
                        if (!SenshiCanvas.abandonQuestionOpen) {
                              if (SenshiCanvas.menuSelection == 0) {
                                    TextDraw.drawText(g, 2, StringTable.pauseStrings[0][LanguageIndex.index], ScreenRenderer.centerX, 120, 17, -1);
                                    if (SenshiCanvas.musicEnabled) TextDraw.drawText(g, 1, StringTable.pauseStrings[1][LanguageIndex.index], 120, 160, 17, -1);
                                    else TextDraw.drawText(g, 1, StringTable.pauseStrings[2][LanguageIndex.index], 120, 160, 17, -1);
                                    if (SenshiCanvas.sfxEnabled) TextDraw.drawText(g, 1, StringTable.pauseStrings[3][LanguageIndex.index], 120, 200, 17, -1);
                                    else TextDraw.drawText(g, 1, StringTable.pauseStrings[4][LanguageIndex.index], 120, 200, 17, -1);
                                    TextDraw.drawText(g, 1, StringTable.pauseStrings[5][LanguageIndex.index], 120, 240, 17, -1);
                              } else if (SenshiCanvas.menuSelection == 1) {
                                    TextDraw.drawText(g, 1, StringTable.pauseStrings[0][LanguageIndex.index], 120, 120, 17, -1);
                                    if (SenshiCanvas.musicEnabled) TextDraw.drawText(g, 2, StringTable.pauseStrings[1][LanguageIndex.index], ScreenRenderer.centerX, 160, 17, -1);
                                    else TextDraw.drawText(g, 2, StringTable.pauseStrings[2][LanguageIndex.index], ScreenRenderer.centerX, 160, 17, -1);
                                    if (SenshiCanvas.sfxEnabled) TextDraw.drawText(g, 1, StringTable.pauseStrings[3][LanguageIndex.index], 120, 200, 17, -1);
                                    else TextDraw.drawText(g, 1, StringTable.pauseStrings[4][LanguageIndex.index], 120, 200, 17, -1);
                                    TextDraw.drawText(g, 1, StringTable.pauseStrings[5][LanguageIndex.index], 120, 240, 17, -1);
                              } else if (SenshiCanvas.menuSelection == 2) {
                                    TextDraw.drawText(g, 1, StringTable.pauseStrings[0][LanguageIndex.index], 120, 120, 17, -1);
                                    if (SenshiCanvas.musicEnabled) TextDraw.drawText(g, 1, StringTable.pauseStrings[1][LanguageIndex.index], 120, 160, 17, -1);
                                    else TextDraw.drawText(g, 1, StringTable.pauseStrings[2][LanguageIndex.index], 120, 160, 17, -1);
                                    if (SenshiCanvas.sfxEnabled) TextDraw.drawText(g, 2, StringTable.pauseStrings[3][LanguageIndex.index], ScreenRenderer.centerX, 200, 17, -1);
                                    else TextDraw.drawText(g, 2, StringTable.pauseStrings[4][LanguageIndex.index], ScreenRenderer.centerX, 200, 17, -1);
                                    TextDraw.drawText(g, 1, StringTable.pauseStrings[5][LanguageIndex.index], 120, 240, 17, -1);
                              } else if (SenshiCanvas.menuSelection == 3) {
                                    TextDraw.drawText(g, 1, StringTable.pauseStrings[0][LanguageIndex.index], 120, 120, 17, -1);
                                    if (SenshiCanvas.musicEnabled) TextDraw.drawText(g, 1, StringTable.pauseStrings[1][LanguageIndex.index], 120, 160, 17, -1);
                                    else TextDraw.drawText(g, 1, StringTable.pauseStrings[2][LanguageIndex.index], 120, 160, 17, -1);
                                    if (SenshiCanvas.sfxEnabled) TextDraw.drawText(g, 1, StringTable.pauseStrings[3][LanguageIndex.index], 120, 200, 17, -1);
                                    else TextDraw.drawText(g, 1, StringTable.pauseStrings[4][LanguageIndex.index], 120, 200, 17, -1);
                                    TextDraw.drawText(g, 2, StringTable.pauseStrings[5][LanguageIndex.index], ScreenRenderer.centerX, 240, 17, -1);
                              }
                        } else {
                              TextDraw.drawText(g, 1, StringTable.pauseStrings[6][LanguageIndex.index], 120, 120, 17, -1);
                              if (SenshiCanvas.menuSelection == 0) TextDraw.drawText(g, 2, StringTable.pauseStrings[8][LanguageIndex.index], ScreenRenderer.centerX, 200, 17, -1);
                              else TextDraw.drawText(g, 1, StringTable.pauseStrings[8][LanguageIndex.index], 120, 200, 17, -1);
                              if (SenshiCanvas.menuSelection == 1) TextDraw.drawText(g, 2, StringTable.pauseStrings[7][LanguageIndex.index], ScreenRenderer.centerX, 240, 17, -1);
                              else TextDraw.drawText(g, 1, StringTable.pauseStrings[7][LanguageIndex.index], 120, 240, 17, -1);
                        }
                  }
            }

            if (gameOverFlag) {
                  TileDrawer.tileImage(g, SenshiCanvas.tileImage);
                  if (!finished) {
                        // Tally: bonus first drains 75 per tick, each tick adding 125 to
                        // totalScore, then each remaining shuriken adds 125 whenever tick5 is 0. A
                        // bonus of 300 becomes 500 in 4 ticks. The bar grows tallyBarW / 100 = 1
                        // px per step up to 144. Its colour (255 - colorG, colorG, 0) shifts
                        // toward green while colorG climbs by 2 below 250.
                        SenshiCanvas.stateTimer = 0;
                        // count the bonus into the total first, then the remaining shurikens
                        if (bonus > 0) {
                              bonus -= 75;
                              totalScore += 125;
                              if (barFill < tallyBarW) {
                                    if (tallyBarW / 100 > 0) barFill += tallyBarW / 100;
                                    else barFill++;
                              }
                              if (colorG < 250) colorG += 2;
                        }
                        // bonus can drop below 0 when it is not a multiple of 75. For example, 100
                        // becomes 25 and then -50, adding 250 to totalScore. It is clamped to 0,
                        // and counting moves on to the shurikens.
                        if (bonus <= 0) {
                              bonus = 0;
                              bonusCounted = true;
                        }
                        if (score > 0 && bonusCounted && SenshiCanvas.tick5 == 0) {
                              score--;
                              totalScore += 125;
                              if (barFill < tallyBarW) {
                                    if (tallyBarW / 100 > 0) barFill += tallyBarW / 100;
                                    else barFill++;
                              }
                              if (colorG < 250) colorG += 2;
                        }
                        // The tally ends when the shurikens run out. A press made during the count
                        // is dropped, so the OK button needs a new press.
                        if (score <= 0 && bonusCounted) {
                              score = 0;
                              bonus = 0;
                              finished = true;
                              SenshiCanvas.selectPressed = false;
                        }
                  }
                  TextDraw.drawText(g, 1, StringTable.endText[3][LanguageIndex.index], 120, 20, 17, -1);
                  TextDraw.drawText(g, 1, "" + bonus, 120, 40, 17, -1);
                  TextDraw.drawText(g, 1, StringTable.endText[4][LanguageIndex.index], 120, 90, 17, -1);
                  TextDraw.drawText(g, 1, "" + score, 120, 110, 17, -1);
                  TextDraw.drawText(g, 1, StringTable.endText[5][LanguageIndex.index], 120, 160, 17, -1);
                  TextDraw.drawText(g, 1, "" + totalScore, 120, 180, 17, -1);
                  g.setColor(255 - colorG, colorG, 0);
                  g.fillRect(48, 220, barFill, 10);
                  g.setColor(255, 0, 0);
                  g.drawRect(48, 220, tallyBarW, 10);
                  // Above 9000, ToggleFlag.value flips each time this check runs, and the extra
                  // line is drawn when the new value is false, so it blinks on every second frame.
                  if (totalScore > 9000 && !(ToggleFlag.value = !ToggleFlag.value)) {
                        TextDraw.drawText(g, 0, StringTable.endText[6][LanguageIndex.index], 120, 240, 17, -1);
                  }
                  // Ranks step every 3000 points, from F below 3000 up to A at 15000 and over; for
                  // example, 10250 ranks C.
                  if (finished) {
                        if (totalScore < 3000) rank = "F";
                        else if (totalScore >= 3000 && totalScore < 6000) rank = "E";
                        else if (totalScore >= 6000 && totalScore < 9000) rank = "D";
                        else if (totalScore >= 9000 && totalScore < 12000) rank = "C";
                        else if (totalScore >= 12000 && totalScore < 15000) rank = "B";
                        else if (totalScore >= 15000) rank = "A";
                        TextDraw.drawText(g, 1, StringTable.endText[7][LanguageIndex.index] + rank, 120, 280, 17, -1);
                        SenshiCanvas.drawOkButton(g);
                  }
            }
      }

      /**
       * Per-tick logic for a type 7 ninja in column i at screen x. row is 0 on the ground, 1 on the
       * 295 platform and 2 on the 200 platform. While it is between throwMinX and the right
       * screen edge, it shows the throw frame.
       */
      private static void updateThrower(int i, int x, byte row) {
            // An unhit ninja (frame not 2) may throw. A hit one only follows the fall arc.
            if (GameScene.throwerFrames[i] != 2) {
                  // Between throwMinX and 240 - throwerW the ninja shows frame 1. A throw needs
                  // the enemy shot in the shared slot to be free and no throw yet on this
                  // appearance. The shot starts at the ninja's x, 13 px below its top on its row,
                  // and the slot then advances.
                  if (x < 240 - throwerW && x > throwMinX) {
                        GameScene.throwerFrames[i] = 1;
                        // throw one shuriken per appearance
                        if (projectileY[projectileCount] <= 0 && !GameScene.throwerFired[i]) {
                              GameScene.throwerFired[i] = true;
                              if (row == 0) projectileY[projectileCount] = (groundY - throwerH) + 13;
                              else if (row == 1) projectileY[projectileCount] = (295 - throwerH) + 13;
                              else if (row == 2) projectileY[projectileCount] = (200 - throwerH) + 13;
                              projectileX[projectileCount] = x;
                              if (++projectileCount >= 30) projectileCount = 0;
                        }
                  } else GameScene.throwerFrames[i] = 0;
            } else {
                  // A hit ninja moves through offsetY along the arc described at gravityBase while
                  // it is visible, and is hidden once its top passes y 400.
                  if (SenshiCanvas.ninja2Sprites[i].isVisible()) {
                        GameScene.fallTicks[i]++;
                        GameScene.offsetY[i] += gravityBase - GameScene.fallTicks[i];
                  }
                  if (SenshiCanvas.ninja2Sprites[i].getY() > 400) SenshiCanvas.ninja2Sprites[i].setVisible(false);
            }

            // This reads the field drawX, which renderFrame sets to the same value it passes as x.
            // Leaving the screen hides the ninja and clears throwerFired.
            if (drawX < 240 && drawX > -throwerW && SenshiCanvas.ninja2Sprites[i].getY() < 400) SenshiCanvas.ninja2Sprites[i].setVisible(true);
            else {
                  SenshiCanvas.ninja2Sprites[i].setVisible(false);
                  GameScene.throwerFired[i] = false;
            }

            // Touching an unhit type 7 ninja hurts only while the player is standing (state 1), so
            // it can be passed during a jump or a fall.
            if (drawX < 50 + playerWidth && GameScene.throwerFrames[i] != 2 && x > -throwerW && SenshiCanvas.senshiSprite.collidesWith(SenshiCanvas.ninja2Sprites[i], false) && hitCooldown == 0 && playerState == 1) {
                  playerState = 4;
                  hitPending = true;
                  hitCooldown = 1;
            }
      }

      /**
       * Moves, animates and draws every walker and tests each one against the player. Defeated
       * walkers only fall until they are below the screen.
       */
      private static void drawWalkers(Graphics g) {
            for (int e = 0; e < enemyCount; e++) {
                  if (GameScene.enemyState[e] != 3) {
                        // Walkers off screen to the right move 4 px per tick, the scroll speed, so
                        // they keep their place in the level; on screen they move 2 px per tick.
                        // When the player has no lives or is in state 5, on-screen walkers instead
                        // drift right 4 px per tick once the player is below the screen.
                        if (GameScene.enemyX[e] < 240) {
                              if (lives > 0 && playerState != 5) GameScene.enemyX[e] = GameScene.enemyX[e] - 2;
                              else if (playerY > 400) GameScene.enemyX[e] = GameScene.enemyX[e] + 4;
                        } else GameScene.enemyX[e] = GameScene.enemyX[e] - 4;

                        if (GameScene.enemyX[e] < 240 && GameScene.enemyX[e] > -enemyW) {
                              // On ticks where tick100 is 0, each on-screen walker queues a jump
                              // about half the time.
                              if (SenshiCanvas.tick100 == 0 && Math.abs(rng.nextInt() % 2) == 1) GameScene.enemyJumpPending[e] = true;
                              // A jump starts at -14 and gains 1 on ticks where tick3 is 0. It
                              // switches to falling once moving down, and the column loop in
                              // renderFrame returns the walker to state 0 when it touches a
                              // surface.
                              if (GameScene.enemyJumpPending[e] && GameScene.enemyState[e] == 0) {
                                    GameScene.enemyJumpPending[e] = false;
                                    GameScene.enemyState[e] = 1;
                                    GameScene.enemyVelY[e] = -14;
                              }
                              if (GameScene.enemyState[e] == 0) {
                                    GameScene.enemyVelY[e] = 0;
                                    if (SenshiCanvas.tick5 == 0) GameScene.enemyWalkFrames[e]++;
                                    if (GameScene.enemyWalkFrames[e] > 3) GameScene.enemyWalkFrames[e] = 0;
                              }
                              if (GameScene.enemyState[e] == 1) {
                                    if (SenshiCanvas.tick3 == 0) GameScene.enemyVelY[e]++;
                                    GameScene.enemyY[e] = GameScene.enemyY[e] + GameScene.enemyVelY[e];
                                    if (GameScene.enemyVelY[e] > 0) GameScene.enemyState[e] = 2;
                                    GameScene.enemyWalkFrames[e] = 4;
                              }
                              if (GameScene.enemyState[e] == 2) {
                                    if (SenshiCanvas.tick3 == 0) GameScene.enemyVelY[e]++;
                                    GameScene.enemyY[e] = GameScene.enemyY[e] + GameScene.enemyVelY[e];
                                    GameScene.enemyWalkFrames[e] = 4;
                              }
                              SenshiCanvas.ninja1Sprites[e].setFrame(GameScene.enemyWalkFrames[e]);
                              SenshiCanvas.ninja1Sprites[e].setPosition(GameScene.enemyX[e], GameScene.enemyY[e]);
                              SenshiCanvas.ninja1Sprites[e].paint(g);
                        }
                        // Walker contact counts only left of x 120, while the player has lives and
                        // hitCooldown is 0. It hurts whatever state the player is in.
                        if (GameScene.enemyX[e] < 120 && hitCooldown == 0 && lives > 0 && SenshiCanvas.ninja1Sprites[e].collidesWith(SenshiCanvas.senshiSprite, false)) {
                              playerState = 4;
                              hitPending = true;
                              hitCooldown = 1;
                        }
                  } else if (GameScene.enemyY[e] < 400 + enemyH) {
                        // A defeated walker rises from its -5 speed and then falls with the same
                        // gravity until it is enemyH below the screen bottom.
                        if (SenshiCanvas.tick3 == 0) GameScene.enemyVelY[e]++;
                        GameScene.enemyY[e] = GameScene.enemyY[e] + GameScene.enemyVelY[e];
                        SenshiCanvas.ninja1Sprites[e].setFrame(enemyFallFrame);
                        SenshiCanvas.ninja1Sprites[e].setPosition(GameScene.enemyX[e], GameScene.enemyY[e]);
                        SenshiCanvas.ninja1Sprites[e].paint(g);
                  }
            }
      }

      /**
       * Type 11 ninjas do not throw. Contact hurts the player and sets frame 2; until beaten,
       * visibility follows the on-screen range, and once beaten the ninja falls like a hit type 7.
       */
      private static void updateBlocker(int i, int x) {
            if (GameScene.blockerState[i] != 3) {
                  // Contact needs the column between -blockerW and the player's right edge, pixel
                  // overlap and hitCooldown 0. Unlike type 7, it ignores the player's state.
                  if (x < 50 + playerWidth && x > -blockerW && SenshiCanvas.senshiSprite.collidesWith(SenshiCanvas.ninja3Sprites[i], false) && hitCooldown == 0) {
                        GameScene.blockerState[i] = 2;
                        playerState = 4;
                        hitPending = true;
                        hitCooldown = 1;
                  }
                  if (x < 240 && x > -blockerW && SenshiCanvas.ninja3Sprites[i].getY() < 400) SenshiCanvas.ninja3Sprites[i].setVisible(true);
                  else SenshiCanvas.ninja3Sprites[i].setVisible(false);
            } else {
                  // A beaten type 11 ninja shares the fall arc and the hide-below-400 rule with
                  // type 7.
                  if (SenshiCanvas.ninja3Sprites[i].isVisible()) {
                        GameScene.fallTicks[i]++;
                        GameScene.offsetY[i] += gravityBase - GameScene.fallTicks[i];
                  }
                  if (SenshiCanvas.ninja3Sprites[i].getY() > 400) SenshiCanvas.ninja3Sprites[i].setVisible(false);
            }
      }

      /**
       * Moves every player shot and enemy shuriken and tests each active player shot against
       * walkers and both ninja types in the visible columns.
       */
      private static void moveShots(Graphics g) {
            if (SenshiCanvas.tick5 == 0) {
                  // starItemFrame runs 0..4 for the star items and projFrame 0..1 for shurikens;
                  // both step whenever tick5 is 0.
                  if (++starItemFrame > 4) starItemFrame = 0;
                  if (++projFrame > 1) projFrame = 0;
            }
            // One frame is set for all player shots before the loop, while projAnimBase is updated
            // inside it, so a weapon change shows on the next tick.
            SenshiCanvas.starsSprite.setFrame(projFrame + projAnimBase);
            for (int b = 0; b < 30; b++) {
                  if (projActive[b]) {
                        // Each shot moves 10 px per tick. It is retired, and its spread reset,
                        // once it passes x 240.
                        projX[b] += 10;
                        if (weaponLevel != weaponBase && weaponLevel != weaponDouble) {
                              if (weaponLevel == weaponTriple || weaponLevel == weaponMax) projAnimBase = 2;
                        } else projAnimBase = 0;
                        // At weapon levels 2 and 4, two extra copies are drawn above and below the
                        // middle shot, spreading 5 px further apart each tick.
                        if (weaponLevel == weaponDouble || weaponLevel == weaponMax) {
                              projVelY[b] += 5;
                              SenshiCanvas.starsSprite.setPosition(projX[b], projY[b] - projVelY[b]);
                              SenshiCanvas.starsSprite.paint(g);
                              SenshiCanvas.starsSprite.setPosition(projX[b], projY[b] + projVelY[b]);
                              SenshiCanvas.starsSprite.paint(g);
                        }
                        SenshiCanvas.starsSprite.setPosition(projX[b], projY[b]);
                        SenshiCanvas.starsSprite.paint(g);
                        if (projX[b] > 240) {
                              projActive[b] = false;
                              projVelY[b] = 0;
                        }

                        // Hits are tested using the shot's position point against each target's
                        // box, with strict comparisons. A hit defeats the walker, adds 100 to
                        // bonus, starts its -5 knock-up and retires the shot; the spread copies
                        // are tested the same way at projY minus and plus projVelY.
                        for (int e = 0; e < enemyCount; e++) {
                              if (GameScene.enemyState[e] != 3) {
                                    tmpY = SenshiCanvas.ninja1Sprites[e].getY();
                                    tmpX = SenshiCanvas.ninja1Sprites[e].getX();

                                    if (projX[b] > tmpX && projX[b] < tmpX + enemyW
                                                && projY[b] > tmpY && projY[b] < tmpY + enemyH) {
                                          projActive[b] = false;
                                          projVelY[b] = 0;
                                          GameScene.enemyState[e] = 3;
                                          spawnEffect(tmpX, tmpY, true, false);
                                          bonus += 100;
                                          GameScene.enemyVelY[e] = -5;
                                          SenshiCanvas.hitSoundPending = true;
                                    }

                                    if ((weaponLevel == weaponDouble || weaponLevel == weaponMax) && projX[b] > tmpX && projX[b] < tmpX + enemyW) {
                                          if (projY[b] - projVelY[b] > tmpY && projY[b] - projVelY[b] < tmpY + enemyH) {
                                                projActive[b] = false;
                                                projVelY[b] = 0;
                                                GameScene.enemyState[e] = 3;
                                                spawnEffect(tmpX, tmpY, true, false);
                                                bonus += 100;
                                                GameScene.enemyVelY[e] = -5;
                                                SenshiCanvas.hitSoundPending = true;
                                          }
                                          if (projY[b] + projVelY[b] > tmpY && projY[b] + projVelY[b] < tmpY + enemyH) {
                                                projActive[b] = false;
                                                projVelY[b] = 0;
                                                GameScene.enemyState[e] = 3;
                                                spawnEffect(tmpX, tmpY, true, false);
                                                bonus += 100;
                                                GameScene.enemyVelY[e] = -5;
                                                SenshiCanvas.hitSoundPending = true;
                                          }
                                    }
                              }
                        }

                        // col < 100 keeps the index within the 100 columns of the per-column
                        // arrays. Only visible, unhit type 7 ninjas are tested.
                        for (int col = firstVisibleColumn; col < visibleColumnCount + 1; col++) {
                              if (col < 100
                                          && SenshiCanvas.ninja2Sprites[col].isVisible()
                                          && GameScene.throwerFrames[col] != 2) {

                                    tmpY = SenshiCanvas.ninja2Sprites[col].getY();
                                    tmpX = SenshiCanvas.ninja2Sprites[col].getX();

                                    // A type 7 ninja counts as hit once the shot is within its
                                    // width and height. It switches to frame 2 and adds 100.
                                    if (projX[b] > tmpX && projX[b] < tmpX + throwerW
                                                && projY[b] > tmpY
                                                && projY[b] < tmpY + throwerH) {
                                          projActive[b] = false;
                                          projVelY[b] = 0;
                                          GameScene.throwerFrames[col] = 2;
                                          GameScene.throwerFired[col] = false;
                                          spawnEffect(tmpX, tmpY, true, false);
                                          bonus += 100;
                                          SenshiCanvas.hitSoundPending = true;
                                    }

                                    if ((weaponLevel == weaponDouble || weaponLevel == weaponMax) && projX[b] > tmpX && projX[b] < tmpX + throwerW) {
                                          if (projY[b] - projVelY[b] > tmpY && projY[b] - projVelY[b] < tmpY + throwerH) {
                                                projActive[b] = false;
                                                projVelY[b] = 0;
                                                GameScene.throwerFrames[col] = 2;
                                                GameScene.throwerFired[col] = false;
                                                spawnEffect(tmpX, tmpY, true, false);
                                                bonus += 100;
                                                SenshiCanvas.hitSoundPending = true;
                                          }
                                          if (projY[b] + projVelY[b] > tmpY && projY[b] + projVelY[b] < tmpY + throwerH) {
                                                projActive[b] = false;
                                                projVelY[b] = 0;
                                                GameScene.throwerFrames[col] = 2;
                                                GameScene.throwerFired[col] = false;
                                                spawnEffect(tmpX, tmpY, true, false);
                                                bonus += 100;
                                                SenshiCanvas.hitSoundPending = true;
                                          }
                                    }
                              }
                        }

                        for (int col = firstVisibleColumn; col < visibleColumnCount + 1; col++) {
                              if (col < 100
                                          && SenshiCanvas.ninja3Sprites[col].isVisible()
                                          && GameScene.blockerState[col] != 3) {

                                    tmpY = SenshiCanvas.ninja3Sprites[col].getY();
                                    tmpX = SenshiCanvas.ninja3Sprites[col].getX();

                                    // The middle shot beats a type 11 ninja for 300 only at weapon
                                    // level 3 or 4, while the spread copies need level 4. Weaker
                                    // hits set state 1, retire the shot and show a spark where the
                                    // shot was.
                                    if (projX[b] > tmpX && projX[b] < tmpX + blockerW
                                                && projY[b] > tmpY && projY[b] < tmpY + blockerH) {
                                          // weaker shots only make the ninja block
                                          if (weaponLevel > weaponDouble) {
                                                projActive[b] = false;
                                                projVelY[b] = 0;
                                                GameScene.blockerState[col] = 3;
                                                spawnEffect(tmpX, tmpY, true, false);
                                                bonus += 300;
                                                SenshiCanvas.hitSoundPending = true;
                                          } else {
                                                GameScene.blockerState[col] = 1;
                                                projActive[b] = false;
                                                projVelY[b] = 0;
                                                spawnEffect(projX[b], projY[b], false, false);
                                          }
                                    }

                                    if ((weaponLevel == weaponDouble || weaponLevel == weaponMax) && projX[b] > tmpX && projX[b] < tmpX + blockerW) {
                                          if (projY[b] - projVelY[b] > tmpY && projY[b] - projVelY[b] < tmpY + blockerH) {
                                                if (weaponLevel == weaponMax) {
                                                      projActive[b] = false;
                                                      projVelY[b] = 0;
                                                      GameScene.blockerState[col] = 3;
                                                      spawnEffect(tmpX, tmpY, true, false);
                                                      bonus += 300;
                                                      SenshiCanvas.hitSoundPending = true;
                                                } else {
                                                      GameScene.blockerState[col] = 1;
                                                      projActive[b] = false;
                                                      projVelY[b] = 0;
                                                      spawnEffect(projX[b], projY[b], false, false);
                                                }
                                          }
                                          if (projY[b] + projVelY[b] > tmpY && projY[b] + projVelY[b] < tmpY + blockerH) {
                                                if (weaponLevel == weaponMax) {
                                                      projActive[b] = false;
                                                      projVelY[b] = 0;
                                                      GameScene.blockerState[col] = 3;
                                                      spawnEffect(tmpX, tmpY, true, false);
                                                      bonus += 300;
                                                      SenshiCanvas.hitSoundPending = true;
                                                } else {
                                                      GameScene.blockerState[col] = 1;
                                                      projActive[b] = false;
                                                      projVelY[b] = 0;
                                                      spawnEffect(projX[b], projY[b], false, false);
                                                }
                                          }
                                    }
                              }
                        }
                  }

                  // enemy shuriken flying towards the player
                  if (projectileY[b] > 0) {
                        // Enemy shurikens move 6 px left per tick and are drawn with the mirrored
                        // sprite, using the same spin frame as the player's shots.
                        projectileX[b] -= 6;
                        SenshiCanvas.starsSpriteMirror.setPosition(projectileX[b], projectileY[b]);
                        SenshiCanvas.starsSpriteMirror.setFrame(projFrame);
                        SenshiCanvas.starsSpriteMirror.paint(g);
                        if (projectileY[b] > playerY && projectileY[b] < playerY + playerHeight && projectileX[b] < projX[(b + 1) % 30] && projX[(b + 1) % 30] < 240 && projX[(b + 1) % 30] > 0 && SenshiCanvas.starsSpriteMirror.collidesWith(SenshiCanvas.starsSprite, false)) {
                              spawnEffect(projX[(b + 1) % 30], projY[(b + 1) % 30], false, false);
                              projectileY[b] = -100;
                              projY[(b + 1) % 30] = -100;
                              projActive[(b + 1) % 30] = false;
                        }
                        // When an enemy shuriken passes the left edge, its slot is freed and
                        // projectileCount advances.
                        if (projectileX[b] < 0) {
                              projectileY[b] = -100;
                              if (++projectileCount >= 30) projectileCount = 0;
                        }
                        // An enemy shuriken hurts on overlap with the player while hitCooldown is
                        // 0, and is retired at once.
                        if (projectileX[b] < 50 + playerWidth && projectileY[b] > 0 && hitCooldown == 0 && SenshiCanvas.starsSpriteMirror.collidesWith(SenshiCanvas.senshiSprite, false)) {
                              projectileY[b] = -100;
                              playerState = 4;
                              hitPending = true;
                              hitCooldown = 1;
                        }
                  }
            }
      }

      /**
       * Draws the front grass row. Once the visible range reaches the map end, it draws the final
       * ground, where the player stops and the level ends.
       */
      private static void drawTiles(Graphics g) {
            for (int col = firstVisibleColumn; col < visibleColumnCount + 1; col++) {
                  if (visibleColumnCount + 1 < mapColumns) {
                        // Outside world 3, each ground column gets front grass at the bottom.
                        // Empty (type 0) neighbours get edge pieces: grassRightImage on the column
                        // to the right, grassLeftImage on the column to the left when col is above
                        // 0.
                        if (GameScene.columnTypesA[col] == 6 && !useAltSprites) {
                              g.drawImage(SenshiCanvas.grassImage, col * tileWidth - scrollOffset, 400, 36);
                              if (GameScene.columnTypesA[col + 1] == 0) g.drawImage(SenshiCanvas.grassRightImage, (col + 1) * tileWidth - scrollOffset, 400, 36);
                              if (col > 0 && GameScene.columnTypesA[col - 1] == 0) g.drawImage(SenshiCanvas.grassLeftImage, (col - 1) * tileWidth - scrollOffset, 400, 36);
                        }
                        // Within three columns of the map end, nearEnd is set and the throw frame
                        // is cleared.
                        if (visibleColumnCount + 1 > mapColumns - 3) {
                              nearEnd = true;
                              fireActive = false;
                        }
                  } else {
                        // Past the map end, every visible column is plain ground. In world 3 it is
                        // grass on the platform row at groundY.
                        if (!useAltSprites) g.drawImage(SenshiCanvas.grassImage, col * tileWidth - scrollOffset, 400, 36);
                        else g.drawImage(SenshiCanvas.grassImage, col * tileWidth - scrollOffset, groundY, 20);
                        if (!exitingLevel) {
                              // A player at or below standing height on the final ground is
                              // snapped onto it in state 1. reachedEnd stops the forced falling,
                              // and fallCounter counts the ticks spent standing there.
                              if (playerY >= groundY - playerHeight) {
                                    reachedEnd = true;
                                    landingShown = false;
                                    playerState = 1;
                                    playerY = groundY - playerHeight;
                                    ++fallCounter;
                              }
                              // After 80 ticks on the final ground the level ends. Progress is
                              // saved only while level choice is still locked.
                              if (fallCounter >= 80) {
                                    nearEnd = false;
                                    playerState = 0;
                                    SenshiCanvas.senshiSprite.setPosition(50, 400 - playerHeight);
                                    exitingLevel = true;
                                    animFrame = 0;
                                    transitionTimer = 0;
                                    if (!SenshiCanvas.levelChoiceUnlocked) {
                                          saveNextLevel();
                                          levelStarted = true;
                                    }
                              }
                        }
                  }
            }
            // End screen: message and wipe, with the return skipping the OK button until
            // transitionTimer has counted 30 ticks.
            if (exitingLevel) {
                  TextDraw.drawText(g, 1, StringTable.endText[8][LanguageIndex.index], 120, 160, 17, -1);
                  drawWipe(g, 160, TextDraw.lineHeights[0]);
                  if (transitionTimer < 30) {
                        ++transitionTimer;
                        return;
                  }
                  SenshiCanvas.drawOkButton(g);
            }
      }

      /**
       * For counts 1 to 10, the continues store is deleted, reloaded and written with the key for
       * that count, for example "continues3" for 3; continuesLeft is then set back to that count.
       * Any other count writes nothing.
       */
      public static void saveContinuesLeft() {
            if (SenshiCanvas.continuesLeft == 1) {
                  SenshiCanvas.deleteContinuesStore();
                  SenshiCanvas.loadContinues();
                  SenshiCanvas.saveContinues("continues1");
                  SenshiCanvas.continuesLeft = 1;
            } else if (SenshiCanvas.continuesLeft == 2) {
                  SenshiCanvas.deleteContinuesStore();
                  SenshiCanvas.loadContinues();
                  SenshiCanvas.saveContinues("continues2");
                  SenshiCanvas.continuesLeft = 2;
            } else if (SenshiCanvas.continuesLeft == 3) {
                  SenshiCanvas.deleteContinuesStore();
                  SenshiCanvas.loadContinues();
                  SenshiCanvas.saveContinues("continues3");
                  SenshiCanvas.continuesLeft = 3;
            } else if (SenshiCanvas.continuesLeft == 4) {
                  SenshiCanvas.deleteContinuesStore();
                  SenshiCanvas.loadContinues();
                  SenshiCanvas.saveContinues("continues4");
                  SenshiCanvas.continuesLeft = 4;
            } else if (SenshiCanvas.continuesLeft == 5) {
                  SenshiCanvas.deleteContinuesStore();
                  SenshiCanvas.loadContinues();
                  SenshiCanvas.saveContinues("continues5");
                  SenshiCanvas.continuesLeft = 5;
            } else if (SenshiCanvas.continuesLeft == 6) {
                  SenshiCanvas.deleteContinuesStore();
                  SenshiCanvas.loadContinues();
                  SenshiCanvas.saveContinues("continues6");
                  SenshiCanvas.continuesLeft = 6;
            } else if (SenshiCanvas.continuesLeft == 7) {
                  SenshiCanvas.deleteContinuesStore();
                  SenshiCanvas.loadContinues();
                  SenshiCanvas.saveContinues("continues7");
                  SenshiCanvas.continuesLeft = 7;
            } else if (SenshiCanvas.continuesLeft == 8) {
                  SenshiCanvas.deleteContinuesStore();
                  SenshiCanvas.loadContinues();
                  SenshiCanvas.saveContinues("continues8");
                  SenshiCanvas.continuesLeft = 8;
            } else if (SenshiCanvas.continuesLeft == 9) {
                  SenshiCanvas.deleteContinuesStore();
                  SenshiCanvas.loadContinues();
                  SenshiCanvas.saveContinues("continues9");
                  SenshiCanvas.continuesLeft = 9;
            } else if (SenshiCanvas.continuesLeft == 10) {
                  SenshiCanvas.deleteContinuesStore();
                  SenshiCanvas.loadContinues();
                  SenshiCanvas.saveContinues("continues10");
                  SenshiCanvas.continuesLeft = 10;
            }
      }

      /**
       * Stores a level key for the finished level index after wiping and reloading the store, e.g.
       * index 0 stores "level12" and index 4 "level21". Index 14 stores "levelFinal" and sets
       * levelChoiceUnlocked, after which renderFrame stops calling this.
       */
      public static void saveNextLevel() {
            // Each branch sets levelIndex back to its value at entry after the store has been
            // reloaded.
            if (SenshiCanvas.levelIndex == 0) {
                  SenshiCanvas.deleteLevelStore();
                  SenshiCanvas.loadLevelProgress();
                  SenshiCanvas.saveLevel("level12");
                  SenshiCanvas.levelIndex = 0;
            } else if (SenshiCanvas.levelIndex == 1) {
                  SenshiCanvas.deleteLevelStore();
                  SenshiCanvas.loadLevelProgress();
                  SenshiCanvas.saveLevel("level13");
                  SenshiCanvas.levelIndex = 1;
            } else if (SenshiCanvas.levelIndex == 2) {
                  SenshiCanvas.deleteLevelStore();
                  SenshiCanvas.loadLevelProgress();
                  SenshiCanvas.saveLevel("level14");
                  SenshiCanvas.levelIndex = 2;
            } else if (SenshiCanvas.levelIndex == 3) {
                  SenshiCanvas.deleteLevelStore();
                  SenshiCanvas.loadLevelProgress();
                  SenshiCanvas.saveLevel("level15");
                  SenshiCanvas.levelIndex = 3;
            } else if (SenshiCanvas.levelIndex == 4) {
                  SenshiCanvas.deleteLevelStore();
                  SenshiCanvas.loadLevelProgress();
                  SenshiCanvas.saveLevel("level21");
                  SenshiCanvas.levelIndex = 4;
            } else if (SenshiCanvas.levelIndex == 5) {
                  SenshiCanvas.deleteLevelStore();
                  SenshiCanvas.loadLevelProgress();
                  SenshiCanvas.saveLevel("level22");
                  SenshiCanvas.levelIndex = 5;
            } else if (SenshiCanvas.levelIndex == 6) {
                  SenshiCanvas.deleteLevelStore();
                  SenshiCanvas.loadLevelProgress();
                  SenshiCanvas.saveLevel("level23");
                  SenshiCanvas.levelIndex = 6;
            } else if (SenshiCanvas.levelIndex == 7) {
                  SenshiCanvas.deleteLevelStore();
                  SenshiCanvas.loadLevelProgress();
                  SenshiCanvas.saveLevel("level24");
                  SenshiCanvas.levelIndex = 7;
            } else if (SenshiCanvas.levelIndex == 8) {
                  SenshiCanvas.deleteLevelStore();
                  SenshiCanvas.loadLevelProgress();
                  SenshiCanvas.saveLevel("level25");
                  SenshiCanvas.levelIndex = 8;
            } else if (SenshiCanvas.levelIndex == 9) {
                  SenshiCanvas.deleteLevelStore();
                  SenshiCanvas.loadLevelProgress();
                  SenshiCanvas.saveLevel("level31");
                  SenshiCanvas.levelIndex = 9;
            } else if (SenshiCanvas.levelIndex == 10) {
                  SenshiCanvas.deleteLevelStore();
                  SenshiCanvas.loadLevelProgress();
                  SenshiCanvas.saveLevel("level32");
                  SenshiCanvas.levelIndex = 10;
            } else if (SenshiCanvas.levelIndex == 11) {
                  SenshiCanvas.deleteLevelStore();
                  SenshiCanvas.loadLevelProgress();
                  SenshiCanvas.saveLevel("level33");
                  SenshiCanvas.levelIndex = 11;
            } else if (SenshiCanvas.levelIndex == 12) {
                  SenshiCanvas.deleteLevelStore();
                  SenshiCanvas.loadLevelProgress();
                  SenshiCanvas.saveLevel("level34");
                  SenshiCanvas.levelIndex = 12;
            } else if (SenshiCanvas.levelIndex == 13) {
                  SenshiCanvas.deleteLevelStore();
                  SenshiCanvas.loadLevelProgress();
                  SenshiCanvas.saveLevel("level35");
                  SenshiCanvas.levelIndex = 13;
            } else if (SenshiCanvas.levelIndex == 14) {
                  SenshiCanvas.deleteLevelStore();
                  SenshiCanvas.loadLevelProgress();
                  SenshiCanvas.saveLevel("levelFinal");
                  SenshiCanvas.levelIndex = 14;
                  SenshiCanvas.levelChoiceUnlocked = true;
            }
      }

      /**
       * Clears the current ring slot, moves to the next one (wrapping 10 to 0) and fills it. x is
       * shifted left by half the player's width or half a shuriken's width, and type chooses blood
       * and impact over particles.
       */
      private static void spawnEffect(int x, int y, boolean type, boolean offsetPlayerHalf) {
            effectFrame[GameScene.effectIndex] = 0;
            effectActive[GameScene.effectIndex] = false;
            effectFlag[GameScene.effectIndex] = false;
            if (++GameScene.effectIndex == 10) GameScene.effectIndex = 0;
            effectX[GameScene.effectIndex] = x;
            if (offsetPlayerHalf) {
                  effectX[GameScene.effectIndex] -= playerWidth >> 1;
            } else effectX[GameScene.effectIndex] -= projWidth >> 1;
            effectY[GameScene.effectIndex] = y;
            effectActive[GameScene.effectIndex] = true;
            if (type) effectFlag[GameScene.effectIndex] = true;
      }

      /**
       * On every second call, draws a white bar starting at y 160 + wipeShift with height height -
       * 2 * wipeShift, so the bar shrinks by 1 px from each edge per drawn frame. With a 20 px
       * line height it is gone after 10 draws, which takes 20 calls.
       */
      private static void drawWipe(Graphics g, int y, int height) {
            toggle = !toggle;
            if (wipeShift >= 0 && toggle) {
                  g.setColor(255, 255, 255);
                  g.fillRect(0, 160 + wipeShift, 240, height - (wipeShift << 1));
                  wipeShift = wipeShift + 1;
            }
      }
}
