/*
 * Draws the game's menus, help pages, intro, banner and dialog screens onto a 240x320 canvas.
 * Every input comes from static fields: GameState supplies selection, mode, state and images, and
 * StringTable strings are picked by Language.languageIndex. Each method paints a backdrop first,
 * then the bottom-corner images, then text, so later calls overlay earlier ones. In keypad mode
 * the selected row is drawn with style 2 at the moving pulseX that updatePulse advances once per
 * frame. The pulse and the scrolling-sprite arrays are static, so their animation carries over
 * between frames and between screens. drawStageBanner also writes the GameState banner fields that
 * drawDialogScreen later reads.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuRenderer {

    /**
     * X position of the highlighted row, shared by every menu; 120 is the horizontal centre of the
     * 240-wide screen and the resting value in touch mode.
     */
    public static int pulseX = 120;
    /**
     * Pixels moved per updatePulse call; 108, 120 and 132 are all reachable from 120 in steps of
     * 2, so the bounds are hit exactly.
     */
    private static int pulseStep = 2;
    /**
     * Starts false, so the first keypad frame moves the highlight left, from 120 to 118.
     */
    private static boolean pulseUp = false;

    /**
     * Parallel per-sprite arrays indexed alike; all start at zero, so a sprite sits at (0,0) with
     * speed 0 until its coordinates fail the on-screen test in drawScrollingSprites and it is
     * respawned.
     */
    private static int[] spriteX = new int[10];
    public static int[] spriteY = new int[10];
    /**
     * Per-call step applied to both x and y, so each sprite moves on a 45-degree diagonal; byte
     * keeps speeds small.
     */
    private static byte[] spriteSpeed = new byte[10];
    /**
     * Set when a sprite has left the screen; cleared once that sprite is respawned, at most one
     * per call.
     */
    private static boolean[] spriteReset = new boolean[10];

    /**
     * Multiplier for the respawn columns; with 24, sprite 0 reappears at x 240 (right edge) and
     * sprite 3 at x 48.
     */
    private static int spawnSpacing = 24;
    /**
     * Speed that respawned sprites get, with some sprites given one more or one less.
     */
    private static byte baseSpeed = 1;

    /**
     * Five-row main menu with rows 45 px apart (y 98, 143, 188, 233, 278); in keypad mode the row
     * equal to menuSelection is drawn with style 2 at pulseX, the others with style 1 at 120.
     */
    public static void drawFiveItemMenu(Graphics g) {
        // Anchor 20 is Graphics.TOP|LEFT, so the background fills from the top-left corner.
        g.drawImage(GameState.bgImage, 0, 0, 20);
        if (!GameState.isTouchMode) {
            // Anchor 36 is BOTTOM|LEFT, pinning the image to the screen's bottom-left corner at y
            // 320.
            g.drawImage(GameState.bottomLeftImage, 0, 320, 36);
            // Advanced once per frame before drawing, so the highlight moves 2 px per repaint;
            // calling it twice in one frame would double the speed.
            updatePulse();
            // A menuSelection outside 0..4 matches no branch and draws no labels, only the
            // background and corner image.
            if (GameState.menuSelection == 0) {
                TextRenderer.drawText(g, 2, StringTable.mainMenuLabels[0][Language.languageIndex], pulseX, 98, 3, -1);
                TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[1][Language.languageIndex], 120, 143, 3, -1);
                TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[2][Language.languageIndex], 120, 188, 3, -1);
                TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[3][Language.languageIndex], 120, 233, 3, -1);
                TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[4][Language.languageIndex], 120, 278, 3, -1);
            } else if (GameState.menuSelection == 1) {
                TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[0][Language.languageIndex], 120, 98, 3, -1);
                TextRenderer.drawText(g, 2, StringTable.mainMenuLabels[1][Language.languageIndex], pulseX, 143, 3, -1);
                TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[2][Language.languageIndex], 120, 188, 3, -1);
                TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[3][Language.languageIndex], 120, 233, 3, -1);
                TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[4][Language.languageIndex], 120, 278, 3, -1);
            } else if (GameState.menuSelection == 2) {
                TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[0][Language.languageIndex], 120, 98, 3, -1);
                TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[1][Language.languageIndex], 120, 143, 3, -1);
                TextRenderer.drawText(g, 2, StringTable.mainMenuLabels[2][Language.languageIndex], pulseX, 188, 3, -1);
                TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[3][Language.languageIndex], 120, 233, 3, -1);
                TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[4][Language.languageIndex], 120, 278, 3, -1);
            } else if (GameState.menuSelection == 3) {
                TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[0][Language.languageIndex], 120, 98, 3, -1);
                TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[1][Language.languageIndex], 120, 143, 3, -1);
                TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[2][Language.languageIndex], 120, 188, 3, -1);
                TextRenderer.drawText(g, 2, StringTable.mainMenuLabels[3][Language.languageIndex], pulseX, 233, 3, -1);
                TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[4][Language.languageIndex], 120, 278, 3, -1);
            } else if (GameState.menuSelection == 4) {
                TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[0][Language.languageIndex], 120, 98, 3, -1);
                TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[1][Language.languageIndex], 120, 143, 3, -1);
                TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[2][Language.languageIndex], 120, 188, 3, -1);
                TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[3][Language.languageIndex], 120, 233, 3, -1);
                TextRenderer.drawText(g, 2, StringTable.mainMenuLabels[4][Language.languageIndex], pulseX, 278, 3, -1);
            }
        } else {
            // Touch mode draws all rows in style 1 and does not call updatePulse, so row 0 sits at
            // whatever pulseX the last updatePulse call left.
            TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[0][Language.languageIndex], pulseX, 98, 3, -1);
            TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[1][Language.languageIndex], 120, 143, 3, -1);
            TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[2][Language.languageIndex], 120, 188, 3, -1);
            TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[3][Language.languageIndex], 120, 233, 3, -1);
            TextRenderer.drawText(g, 1, StringTable.mainMenuLabels[4][Language.languageIndex], 120, 278, 3, -1);
        }
    }

    /**
     * Two-row menu with both bottom corner images; highlights row 0 or 1 by menuSelection in
     * keypad mode.
     */
    public static void drawTwoItemMenu(Graphics g) {
        g.drawImage(GameState.bgImage, 0, 0, 20);
        if (!GameState.isTouchMode) {
            // Anchor 40 is BOTTOM|RIGHT, so the image's bottom-right corner lands on (240, 320).
            g.drawImage(GameState.bottomRightImage, 240, 320, 40);
            g.drawImage(GameState.bottomLeftImage, 0, 320, 36);
            updatePulse();
            if (GameState.menuSelection == 0) {
                TextRenderer.drawText(g, 2, StringTable.twoItemMenuLabels[0][Language.languageIndex], pulseX, 98, 3, -1);
                TextRenderer.drawText(g, 1, StringTable.twoItemMenuLabels[1][Language.languageIndex], 120, 143, 3, -1);
            } else if (GameState.menuSelection == 1) {
                TextRenderer.drawText(g, 1, StringTable.twoItemMenuLabels[0][Language.languageIndex], 120, 98, 3, -1);
                TextRenderer.drawText(g, 2, StringTable.twoItemMenuLabels[1][Language.languageIndex], pulseX, 143, 3, -1);
            } else if (GameState.menuSelection == 2) {
                TextRenderer.drawText(g, 1, StringTable.twoItemMenuLabels[0][Language.languageIndex], 120, 98, 3, -1);
                TextRenderer.drawText(g, 1, StringTable.twoItemMenuLabels[1][Language.languageIndex], 120, 143, 3, -1);
            }
        } else {
            // Touch mode shows only the right corner image and does not advance the pulse.
            g.drawImage(GameState.bottomRightImage, 240, 320, 40);
            TextRenderer.drawText(g, 1, StringTable.twoItemMenuLabels[0][Language.languageIndex], pulseX, 98, 3, -1);
            TextRenderer.drawText(g, 1, StringTable.twoItemMenuLabels[1][Language.languageIndex], 120, 143, 3, -1);
        }
    }

    /**
     * Three-page help pager: menuSelection picks the page, each page shows a title from
     * helpPageTexts[0..2], a body from helpPageTexts[3..5] and a page icon, plus arrows toward the
     * neighbouring pages.
     */
    public static void drawOptionsMenu(Graphics g) {
        g.drawImage(GameState.bgImage, 0, 0, 20);
        if (!GameState.isTouchMode) {
            g.drawImage(GameState.bottomRightImage, 240, 320, 40);
            g.drawImage(GameState.bottomLeftImage, 0, 320, 36);
        } else {
            g.drawImage(GameState.bottomRightImage, 240, 320, 40);
        }
        // Page 0 is the first page, so it gets only the right arrow.
        if (GameState.menuSelection == 0) {
            TextRenderer.drawText(g, 2, StringTable.helpPageTexts[0][Language.languageIndex], 120, 98, 3, -1);
            // The body is wrapped as a one-element array starting at x 48 and y GameState.textY,
            // with the string's own length passed as the count, so the whole text is drawn.
            TextRenderer.drawTextLines(g, 0, new String[]{StringTable.helpPageTexts[3][Language.languageIndex]}, 48, GameState.textY, 160, 20, 0, 0, StringTable.helpPageTexts[3][Language.languageIndex].length(), true);
            // Anchor 33 is BOTTOM|HCENTER, centring the page icon on the bottom edge at x 120.
            g.drawImage(GameState.bottomIconA, 120, 320, 33);
            // The right arrow sits arrowOffset px in from the right edge; e.g. an offset of 10
            // puts it at x 230.
            TextRenderer.drawText(g, 0, ">", 240 - GameState.arrowOffset, 160, 9, -1);
        } else if (GameState.menuSelection == 1) {
            TextRenderer.drawText(g, 2, StringTable.helpPageTexts[1][Language.languageIndex], 120, 98, 3, -1);
            // Page 1's body differs by input mode: helpPageTexts[4] for keypad, helpPageTexts[6]
            // for touch.
            if (!GameState.isTouchMode) {
                TextRenderer.drawTextLines(g, 0, new String[]{StringTable.helpPageTexts[4][Language.languageIndex]}, 48, GameState.textY, 160, 20, 0, 0, StringTable.helpPageTexts[4][Language.languageIndex].length(), true);
            } else {
                TextRenderer.drawTextLines(g, 0, new String[]{StringTable.helpPageTexts[6][Language.languageIndex]}, 48, GameState.textY, 160, 20, 0, 0, StringTable.helpPageTexts[6][Language.languageIndex].length(), true);
            }
            g.drawImage(GameState.bottomIconB, 120, 320, 33);
            TextRenderer.drawText(g, 0, ">", 240 - GameState.arrowOffset, 160, 9, -1);
            // The middle page has neighbours on both sides, so it shows both arrows, mirrored
            // arrowOffset px in from each edge.
            TextRenderer.drawText(g, 0, "<", GameState.arrowOffset, 160, 5, -1);
        } else if (GameState.menuSelection == 2) {
            TextRenderer.drawText(g, 2, StringTable.helpPageTexts[2][Language.languageIndex], 120, 98, 3, -1);
            TextRenderer.drawTextLines(g, 0, new String[]{StringTable.helpPageTexts[5][Language.languageIndex]}, 48, GameState.textY, 160, 20, 0, 0, StringTable.helpPageTexts[5][Language.languageIndex].length(), true);
            g.drawImage(GameState.bottomIconC, 120, 320, 33);
            // The last page shows only the left arrow; a menuSelection above 2 draws no page
            // content.
            TextRenderer.drawText(g, 0, "<", GameState.arrowOffset, 160, 5, -1);
        }
    }

    /**
     * Three labels where label 0 is a fixed heading at y 98 that is never highlighted;
     * menuSelection 0 highlights label 1 and 1 highlights label 2, and any other value draws no
     * labels in keypad mode.
     */
    public static void drawThreeItemMenu(Graphics g) {
        g.drawImage(GameState.bgImage, 0, 0, 20);
        if (!GameState.isTouchMode) {
            g.drawImage(GameState.bottomRightImage, 240, 320, 40);
            g.drawImage(GameState.bottomLeftImage, 0, 320, 36);
            updatePulse();
            if (GameState.menuSelection == 0) {
                TextRenderer.drawText(g, 1, StringTable.threeItemMenuLabels[0][Language.languageIndex], 120, 98, 3, -1);
                TextRenderer.drawText(g, 2, StringTable.threeItemMenuLabels[1][Language.languageIndex], pulseX, 143, 3, -1);
                TextRenderer.drawText(g, 1, StringTable.threeItemMenuLabels[2][Language.languageIndex], 120, 188, 3, -1);
            } else if (GameState.menuSelection == 1) {
                TextRenderer.drawText(g, 1, StringTable.threeItemMenuLabels[0][Language.languageIndex], 120, 98, 3, -1);
                TextRenderer.drawText(g, 1, StringTable.threeItemMenuLabels[1][Language.languageIndex], 120, 143, 3, -1);
                TextRenderer.drawText(g, 2, StringTable.threeItemMenuLabels[2][Language.languageIndex], pulseX, 188, 3, -1);
            }
        } else {
            // Touch mode puts label 1 at pulseX in plain style 1 without advancing the pulse.
            g.drawImage(GameState.bottomRightImage, 240, 320, 40);
            TextRenderer.drawText(g, 1, StringTable.threeItemMenuLabels[0][Language.languageIndex], 120, 98, 3, -1);
            TextRenderer.drawText(g, 1, StringTable.threeItemMenuLabels[1][Language.languageIndex], pulseX, 143, 3, -1);
            TextRenderer.drawText(g, 1, StringTable.threeItemMenuLabels[2][Language.languageIndex], 120, 188, 3, -1);
        }
    }

    /**
     * Static five-line screen; every line reads column 0 of summaryLines, so it does not change
     * with Language.languageIndex.
     */
    public static void drawSummaryScreen(Graphics g) {
        g.drawImage(GameState.bgImage, 0, 0, 20);
        boolean touchMode = GameState.isTouchMode;
        g.drawImage(GameState.bottomRightImage, 240, 320, 40);
        TextRenderer.drawText(g, 0, StringTable.summaryLines[0][0], 120, 98, 3, -1);
        TextRenderer.drawText(g, 0, StringTable.summaryLines[1][0], 120, 143, 3, -1);
        TextRenderer.drawText(g, 0, StringTable.summaryLines[2][0], 120, 188, 3, -1);
        // The fourth line switches by language index: indices 0–2 show summaryLines[3], any higher
        // index shows summaryLines[5].
        if (Language.languageIndex < 3) TextRenderer.drawText(g, 0, StringTable.summaryLines[3][0], 120, 233, 3, -1);
        else TextRenderer.drawText(g, 0, StringTable.summaryLines[5][0], 120, 233, 3, -1);
        TextRenderer.drawText(g, 0, StringTable.summaryLines[4][0], 120, 278, 3, -1);
    }

    /**
     * Character choice screen with one sprite on each side and a centred label between them at row
     * y 188.
     */
    public static void drawCharacterSelect(Graphics g) {
        g.drawImage(GameState.bgImage, 0, 0, 20);
        if (!GameState.isTouchMode) {
            g.drawImage(GameState.bottomRightImage, 240, 320, 40);
            g.drawImage(GameState.bottomLeftImage, 0, 320, 36);
            updatePulse();
        } else {
            g.drawImage(GameState.bottomRightImage, 240, 320, 40);
        }
        // Subtracting half the width and height turns the centre point (30, 188) into the sprite's
        // top-left position; e.g. a 40x60 frame is placed at (10, 158).
        GameState.leftSprite.setPosition(30 - (GameState.leftSprite.getWidth() >> 1), 188 - (GameState.leftSprite.getHeight() >> 1));
        GameState.leftSprite.paint(g);
        GameState.rightSprite.setPosition(210 - (GameState.rightSprite.getWidth() >> 1), 188 - (GameState.rightSprite.getHeight() >> 1));
        GameState.rightSprite.paint(g);
        // Always drawn in style 2 at pulseX; in touch mode pulseX is not advanced here.
        TextRenderer.drawText(g, 2, StringTable.characterSelectLabels[0][Language.languageIndex], pulseX, 188, 3, -1);
    }

    /**
     * Black full-screen menu with a title at y 53 and two choices; the choices reuse
     * threeItemMenuLabels[1] and [2], highlighted for menuSelection 1 or 2.
     */
    public static void drawDarkMenu(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        // Called before the mode check, so in touch mode it resets pulseX to 120 even though the
        // touch branch does not use it.
        updatePulse();
        if (!GameState.isTouchMode) {
            // Selection 0 matches neither branch, leaving only the black fill.
            if (GameState.menuSelection == 1) {
                TextRenderer.drawText(g, 1, StringTable.darkMenuTitle[0][Language.languageIndex], 120, 53, 3, -1);
                TextRenderer.drawText(g, 2, StringTable.threeItemMenuLabels[1][Language.languageIndex], pulseX, 143, 3, -1);
                TextRenderer.drawText(g, 1, StringTable.threeItemMenuLabels[2][Language.languageIndex], 120, 188, 3, -1);
            } else if (GameState.menuSelection == 2) {
                TextRenderer.drawText(g, 1, StringTable.darkMenuTitle[0][Language.languageIndex], 120, 53, 3, -1);
                TextRenderer.drawText(g, 1, StringTable.threeItemMenuLabels[1][Language.languageIndex], 120, 143, 3, -1);
                TextRenderer.drawText(g, 2, StringTable.threeItemMenuLabels[2][Language.languageIndex], pulseX, 188, 3, -1);
            }
        } else {
            TextRenderer.drawText(g, 1, StringTable.darkMenuTitle[0][Language.languageIndex], 120, 53, 3, -1);
            TextRenderer.drawText(g, 1, StringTable.threeItemMenuLabels[1][Language.languageIndex], 120, 143, 3, -1);
            TextRenderer.drawText(g, 1, StringTable.threeItemMenuLabels[2][Language.languageIndex], 120, 188, 3, -1);
        }
    }

    /**
     * Settings screen: a heading, two on/off rows with toggle images and a third row with one of
     * four option icons; the selected row uses style 2 at a fixed x 60, with no pulse.
     */
    public static void drawSettingsScreen(Graphics g) {
        g.drawImage(GameState.bgImage, 0, 0, 20);
        if (!GameState.isTouchMode) {
            g.drawImage(GameState.bottomRightImage, 240, 320, 40);
            g.drawImage(GameState.bottomLeftImage, 0, 320, 36);
            if (GameState.menuSelection == 0) {
                TextRenderer.drawText(g, 1, StringTable.settingsLabels[0][Language.languageIndex], 120, 109, 3, -1);
                // Unselected rows use style 0 here rather than 1, unlike the other menus.
                TextRenderer.drawText(g, 2, StringTable.settingsLabels[1][Language.languageIndex], 60, 154, 6, -1);
                TextRenderer.drawText(g, 0, StringTable.settingsLabels[2][Language.languageIndex], 60, 199, 6, -1);
                TextRenderer.drawText(g, 0, StringTable.settingsLabels[3][Language.languageIndex], 60, 244, 6, -1);
            } else if (GameState.menuSelection == 1) {
                TextRenderer.drawText(g, 1, StringTable.settingsLabels[0][Language.languageIndex], 120, 109, 3, -1);
                TextRenderer.drawText(g, 0, StringTable.settingsLabels[1][Language.languageIndex], 60, 154, 6, -1);
                TextRenderer.drawText(g, 2, StringTable.settingsLabels[2][Language.languageIndex], 60, 199, 6, -1);
                TextRenderer.drawText(g, 0, StringTable.settingsLabels[3][Language.languageIndex], 60, 244, 6, -1);
            } else if (GameState.menuSelection == 2) {
                TextRenderer.drawText(g, 1, StringTable.settingsLabels[0][Language.languageIndex], 120, 109, 3, -1);
                TextRenderer.drawText(g, 0, StringTable.settingsLabels[1][Language.languageIndex], 60, 154, 6, -1);
                TextRenderer.drawText(g, 0, StringTable.settingsLabels[2][Language.languageIndex], 60, 199, 6, -1);
                TextRenderer.drawText(g, 2, StringTable.settingsLabels[3][Language.languageIndex], 60, 244, 6, -1);
            }
        } else {
            g.drawImage(GameState.bottomRightImage, 240, 320, 40);
            TextRenderer.drawText(g, 1, StringTable.settingsLabels[0][Language.languageIndex], 120, 109, 3, -1);
            // In touch mode the two toggle labels start at x 80 while the third stays at 60.
            TextRenderer.drawText(g, 0, StringTable.settingsLabels[1][Language.languageIndex], 80, 154, 6, -1);
            TextRenderer.drawText(g, 0, StringTable.settingsLabels[2][Language.languageIndex], 80, 199, 6, -1);
            TextRenderer.drawText(g, 0, StringTable.settingsLabels[3][Language.languageIndex], 60, 244, 6, -1);
        }
        // Anchor 6 is VCENTER|LEFT, so each toggle image is centred on the same y as its text row
        // and starts at x 180.
        if (GameState.toggleA) g.drawImage(GameState.toggleOnImage, 180, 154, 6);
        else g.drawImage(GameState.toggleOffImage, 180, 154, 6);
        if (GameState.toggleB) g.drawImage(GameState.toggleOnImage, 180, 199, 6);
        else g.drawImage(GameState.toggleOffImage, 180, 199, 6);
        // selectedOption 0..3 picks the icon shown on the third row; any other value shows no
        // icon.
        if (GameState.selectedOption == 0) {
            g.drawImage(GameState.optionIcon0, 120, 244, 6);
        } else if (GameState.selectedOption == 1) {
            g.drawImage(GameState.optionIcon1, 120, 244, 6);
        } else if (GameState.selectedOption == 2) {
            g.drawImage(GameState.optionIcon2, 120, 244, 6);
        } else if (GameState.selectedOption == 3) {
            g.drawImage(GameState.optionIcon3, 120, 244, 6);
        }
    }

    /**
     * Intro page showing one of three images and texts by introState (1..3), with falling sprites
     * between image and text; other states draw only the backdrop and corner images.
     */
    public static void drawLevelIntro(Graphics g) {
        BackgroundRenderer.draw(g, GameState.backdrop);
        if (!GameState.isTouchMode) {
            g.drawImage(GameState.bottomRightImage, 240, 320, 40);
            g.drawImage(GameState.bottomLeftImage, 0, 320, 36);
        } else {
            g.drawImage(GameState.bottomRightImage, 240, 320, 40);
        }
        if (GameState.introState == 1) {
            // Anchor 17 is HCENTER|TOP, centring the image at the top of the screen.
            g.drawImage(GameState.introImage1, 120, 0, 17);
            // Drawn after the image and before the text, so sprites pass over the picture but
            // under the caption.
            drawScrollingSprites(g);
            // Subtracting the margin twice gives a box centred between both edges; e.g. margin 20
            // starts at x 20 and passes 200.
            TextRenderer.drawTextLines(g, 0, new String[]{StringTable.introTexts[0][Language.languageIndex]}, GameState.textMargin, 160, 240 - (GameState.textMargin << 1), 20, 0, 0, GameState.textWidth, true);
        } else if (GameState.introState == 2) {
            g.drawImage(GameState.introImage2, 120, 0, 17);
            drawScrollingSprites(g);
            TextRenderer.drawTextLines(g, 0, new String[]{StringTable.introTexts[1][Language.languageIndex]}, GameState.textMargin, 160, 240 - (GameState.textMargin << 1), 20, 0, 0, GameState.textWidth, true);
        } else if (GameState.introState == 3) {
            g.drawImage(GameState.introImage3, 120, 0, 17);
            drawScrollingSprites(g);
            TextRenderer.drawTextLines(g, 0, new String[]{StringTable.introTexts[2][Language.languageIndex]}, GameState.textMargin, 160, 240 - (GameState.textMargin << 1), 20, 0, 0, GameState.textWidth, true);
        }
    }

    /**
     * Title page for introState 1 or 2; both states show the same titleImage and differ only in
     * levelTitleTexts, pushed down by titleOffset.
     */
    public static void drawLevelTitle(Graphics g) {
        BackgroundRenderer.draw(g, GameState.backdrop);
        if (!GameState.isTouchMode) {
            g.drawImage(GameState.bottomRightImage, 240, 320, 40);
            g.drawImage(GameState.bottomLeftImage, 0, 320, 36);
        } else {
            g.drawImage(GameState.bottomRightImage, 240, 320, 40);
        }
        if (GameState.introState == 1) {
            g.drawImage(GameState.titleImage, 120, 0, 17);
            TextRenderer.drawTextLines(g, 0, new String[]{StringTable.levelTitleTexts[0][Language.languageIndex]}, GameState.textMargin, 160 + GameState.titleOffset, 240 - GameState.textMargin, 20, 0, 0, GameState.textWidth, true);
        } else if (GameState.introState == 2) {
            g.drawImage(GameState.titleImage, 120, 0, 17);
            TextRenderer.drawTextLines(g, 0, new String[]{StringTable.levelTitleTexts[1][Language.languageIndex]}, GameState.textMargin, 160 + GameState.titleOffset, 240 - GameState.textMargin, 20, 0, 0, GameState.textWidth, true);
        }
    }

    /**
     * Banner page for introState 1 or 2; both modes draw only the bottom-left image.
     */
    public static void drawStageBanner(Graphics g) {
        BackgroundRenderer.draw(g, GameState.backdrop);
        if (!GameState.isTouchMode) {
            g.drawImage(GameState.bottomLeftImage, 0, 320, 36);
            // Drawing has side effects here: in keypad mode each frame sets bannerShown and zeroes
            // bannerTimer, and drawDialogScreen reads bannerShown to choose its first label.
            GameState.bannerShown = true;
            GameState.bannerTimer = 0;
        } else {
            g.drawImage(GameState.bottomLeftImage, 0, 320, 36);
        }
        if (GameState.introState == 1) {
            g.drawImage(GameState.bannerImage, 120, 0, 17);
            TextRenderer.drawTextLines(g, 0, new String[]{StringTable.stageBannerTexts[0][Language.languageIndex]}, GameState.textMargin, 160 + GameState.titleOffset, 240 - GameState.textMargin, 20, 0, 0, GameState.textWidth, true);
        } else if (GameState.introState == 2) {
            g.drawImage(GameState.bannerImage, 120, 0, 17);
            TextRenderer.drawTextLines(g, 0, new String[]{StringTable.stageBannerTexts[1][Language.languageIndex]}, GameState.textMargin, 160 + GameState.titleOffset, 240 - GameState.textMargin, 20, 0, 0, GameState.textWidth, true);
        }
    }

    /**
     * Dialog over a backdrop with two layouts: while dialogActive is false it lists one or two
     * choices, and once true it shows body text plus one or two answer choices.
     */
    public static void drawDialogScreen(Graphics g) {
        BackgroundRenderer.draw(g, GameState.backdrop);
        // The dialog image is centred horizontally with its top at y 53.
        g.drawImage(GameState.dialogImage, 120, 53, 17);
        if (!GameState.dialogActive) {
            if (!GameState.isTouchMode) {
                g.drawImage(GameState.bottomRightImage, 240, 320, 40);
                g.drawImage(GameState.bottomLeftImage, 0, 320, 36);
                updatePulse();
                if (GameState.menuSelection == 0) {
                    // First-row text: with a single choice it is dialogTexts[0]; with two choices
                    // it is dialogTexts[1] before the banner was shown and dialogTexts[5] after,
                    // and dialogTexts[0] moves down to the second row.
                    if (!GameState.dialogTwoChoices) TextRenderer.drawText(g, 2, StringTable.dialogTexts[0][Language.languageIndex], pulseX, 98, 3, -1);
                    else if (!GameState.bannerShown) TextRenderer.drawText(g, 2, StringTable.dialogTexts[1][Language.languageIndex], pulseX, 98, 3, -1);
                    else TextRenderer.drawText(g, 2, StringTable.dialogTexts[5][Language.languageIndex], pulseX, 98, 3, -1);
                    // The second row exists only when dialogTwoChoices is set.
                    if (GameState.dialogTwoChoices) TextRenderer.drawText(g, 1, StringTable.dialogTexts[0][Language.languageIndex], 120, 143, 3, -1);
                } else if (GameState.menuSelection == 1) {
                    if (!GameState.dialogTwoChoices) TextRenderer.drawText(g, 1, StringTable.dialogTexts[0][Language.languageIndex], 120, 98, 3, -1);
                    else if (!GameState.bannerShown) TextRenderer.drawText(g, 1, StringTable.dialogTexts[1][Language.languageIndex], 120, 98, 3, -1);
                    else TextRenderer.drawText(g, 1, StringTable.dialogTexts[5][Language.languageIndex], 120, 98, 3, -1);
                    if (GameState.dialogTwoChoices) TextRenderer.drawText(g, 2, StringTable.dialogTexts[0][Language.languageIndex], pulseX, 143, 3, -1);
                }
            } else {
                g.drawImage(GameState.bottomRightImage, 240, 320, 40);
                // Touch mode draws the same rows in style 1 without advancing the pulse.
                if (!GameState.dialogTwoChoices) TextRenderer.drawText(g, 1, StringTable.dialogTexts[0][Language.languageIndex], pulseX, 98, 3, -1);
                else if (!GameState.bannerShown) TextRenderer.drawText(g, 1, StringTable.dialogTexts[1][Language.languageIndex], pulseX, 98, 3, -1);
                else TextRenderer.drawText(g, 1, StringTable.dialogTexts[5][Language.languageIndex], pulseX, 98, 3, -1);
                if (GameState.dialogTwoChoices) TextRenderer.drawText(g, 1, StringTable.dialogTexts[0][Language.languageIndex], 120, 143, 3, -1);
            }
        } else {
            // Body text starts at 120 plus half the dialog image height; e.g. a 100 px image puts
            // it at y 170.
            TextRenderer.drawTextLines(g, 0, new String[]{StringTable.dialogTexts[4][Language.languageIndex]}, GameState.textMargin, 120 + (GameState.dialogImage.getHeight() >> 1), 240 - GameState.textMargin, 20, 0, 0, GameState.textWidth, true);
            if (!GameState.isTouchMode) {
                g.drawImage(GameState.bottomRightImage, 240, 320, 40);
                g.drawImage(GameState.bottomLeftImage, 0, 320, 36);
                updatePulse();
                // Row 0 shows dialogTexts[2] and the optional row 1 shows dialogTexts[3]; the
                // highlight follows menuSelection 0 or 1.
                if (GameState.menuSelection == 0) {
                    TextRenderer.drawText(g, 2, StringTable.dialogTexts[2][Language.languageIndex], pulseX, 98, 3, -1);
                    if (GameState.dialogTwoChoices) TextRenderer.drawText(g, 1, StringTable.dialogTexts[3][Language.languageIndex], 120, 143, 3, -1);
                } else if (GameState.menuSelection == 1) {
                    TextRenderer.drawText(g, 1, StringTable.dialogTexts[2][Language.languageIndex], 120, 98, 3, -1);
                    if (GameState.dialogTwoChoices) TextRenderer.drawText(g, 2, StringTable.dialogTexts[3][Language.languageIndex], pulseX, 143, 3, -1);
                }
            } else {
                g.drawImage(GameState.bottomRightImage, 240, 320, 40);
                TextRenderer.drawText(g, 1, StringTable.dialogTexts[2][Language.languageIndex], pulseX, 98, 3, -1);
                if (GameState.dialogTwoChoices) TextRenderer.drawText(g, 1, StringTable.dialogTexts[3][Language.languageIndex], 120, 143, 3, -1);
            }
        }
    }

    /**
     * Start prompt over the background; keypad mode hands drawing to GameState.drawPromptText, and
     * touch mode draws two lines that can blink.
     */
    public static void drawBlinkingPrompt(Graphics g) {
        g.drawImage(GameState.bgImage, 0, 0, 20);
        if (!GameState.isTouchMode) {
            GameState.drawPromptText(g, StringTable.promptTexts[0][Language.languageIndex], 120, 199);
        } else {
            // With blinkMode 0, blinkOn flips on every call, so the lines appear on every other
            // frame; any other blinkMode leaves blinkOn fixed, keeping them steadily shown or
            // hidden.
            if (GameState.blinkMode == 0) {
                if (GameState.blinkOn) GameState.blinkOn = false;
                else if (!GameState.blinkOn) GameState.blinkOn = true;
            }
            // The lines are drawn when blinkOn is false, not when it is true.
            if (!GameState.blinkOn) {
                TextRenderer.drawText(g, 0, StringTable.promptTexts[1][Language.languageIndex], 120, 199, 3, -1);
                TextRenderer.drawText(g, 0, StringTable.promptTexts[2][Language.languageIndex], 120, 244, 3, -1);
            }
        }
    }

    // Swings the highlighted entry's x position between 108 and 132; centred in touch mode.
    public static void updatePulse() {
        if (!GameState.isTouchMode) {
            // Trace from the start: 120 steps down 2 per call to 108 in six calls, flips, then
            // climbs to 132 in twelve calls and flips back, so one full swing takes 24 calls.
            if (pulseUp) {
                pulseX += pulseStep;
                if (pulseX >= 132) pulseUp = false;
            } else {
                pulseX -= pulseStep;
                if (pulseX <= 108) pulseUp = true;
            }
        } else {
            // Touch mode pins pulseX at the centre but keeps pulseUp, so keypad mode later resumes
            // in the last direction.
            pulseX = 120;
        }
    }

    // Respawns off-screen sprites above the screen and moves them diagonally down-left.
    private static void drawScrollingSprites(Graphics g) {
        // The shared sprite advances one frame only while spriteAnimState is 0, and before any
        // copy is painted, so every copy in a frame shows the same frame.
        if (GameState.spriteAnimState == 0) {
            GameState.scrollSprite.nextFrame();
        }
        // A sprite is off-screen when it is fully past the left edge (x below minus its width) or
        // its top is below y 320.
        for (int i = 0; i < 6; i++) {
            if (spriteX[i] < -GameState.scrollSprite.getWidth() || spriteY[i] > 320) {
                spriteReset[i] = true;
            }
        }
        // The else-if chain respawns at most one sprite per call, taking the lowest flagged index
        // first, so several sprites leaving together come back on successive frames.
        if (spriteReset[0]) {
            // Respawn places the sprite just above the top edge; e.g. sprite 0 restarts at x 240
            // with speed 1 and drops out of view after 320 plus its height plus one calls.
            spriteX[0] = spawnSpacing * 10;
            spriteY[0] = -GameState.scrollSpriteImage.getHeight();
            spriteSpeed[0] = baseSpeed;
            spriteReset[0] = false;
        } else if (spriteReset[1]) {
            spriteX[1] = spawnSpacing * 3;
            spriteY[1] = -GameState.scrollSpriteImage.getHeight();
            spriteSpeed[1] = (byte) (baseSpeed - 1);
            spriteReset[1] = false;
        } else if (spriteReset[2]) {
            spriteX[2] = spawnSpacing * 6;
            spriteY[2] = -GameState.scrollSpriteImage.getHeight();
            spriteSpeed[2] = (byte) (baseSpeed + 1);
            spriteReset[2] = false;
        } else if (spriteReset[3]) {
            spriteX[3] = spawnSpacing << 1;
            spriteY[3] = -GameState.scrollSpriteImage.getHeight();
            spriteSpeed[3] = baseSpeed;
            spriteReset[3] = false;
        } else if (spriteReset[4]) {
            spriteX[4] = spawnSpacing * 9;
            spriteY[4] = -GameState.scrollSpriteImage.getHeight();
            spriteSpeed[4] = (byte) (baseSpeed + 1);
            spriteReset[4] = false;
        } else if (spriteReset[5]) {
            spriteX[5] = spawnSpacing * 13;
            spriteY[5] = -GameState.scrollSpriteImage.getHeight();
            spriteSpeed[5] = (byte) (baseSpeed + 1);
            spriteReset[5] = false;
        } else if (spriteReset[6]) {
            spriteX[6] = spawnSpacing * 15;
            spriteY[6] = -GameState.scrollSpriteImage.getHeight();
            spriteSpeed[6] = (byte) (baseSpeed - 1);
            spriteReset[6] = false;
        }
        // Each sprite moves left and down by its speed every call, and the same Sprite object is
        // repositioned and painted once per index, stamping several copies.
        for (int i = 0; i < 5; i++) {
            spriteX[i] -= spriteSpeed[i];
            spriteY[i] += spriteSpeed[i];
            // Even and odd indices alternate between transform 7 and 0, so neighbouring copies are
            // drawn with different transforms.
            if (i % 2 == 0) {
                GameState.scrollSprite.setTransform(7);
            } else {
                GameState.scrollSprite.setTransform(0);
            }
            GameState.scrollSprite.setPosition(spriteX[i], spriteY[i]);
            GameState.scrollSprite.paint(g);
        }
    }
}
