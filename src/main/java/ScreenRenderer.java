/*
 * Draws the game's menu, help, settings and story screens into a 240 by 400 Graphics. It reads the
 * state to show (menuSelection, pointerSupported, chapterIndex, sound flags, timers) from
 * SenshiCanvas and each text from StringTable at LanguageIndex.index, and draws text through
 * TextDraw. Each public draw method starts with a background (backImage, a tiled image or a black
 * fill), then adds the button images and then the rows. In key mode most menus call updateSway
 * once and draw the selected row in style 2 at centerX, with the other rows at x 120; because
 * centerX and its direction are static, every screen continues one shared swing. The intro screens
 * also step falling sprites, which are kept in static slot arrays that persist from frame to
 * frame. Apart from sprites and its own fields, the class writes only levelChoiceUnlocked and
 * levelIndex on the victory screen and blinkVisible on the continue prompt.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ScreenRenderer {
	  
	    // Offset pro houpavou animaci vybrané položky:
	    public static int centerX       = 0x78;   // pozice středu anim.
	    /**
	     * Pixels that centerX moves per updateSway call. The bounds 108 and 132 are 24 apart, so
	     * with 2 a full swing takes 12 calls each way. A step that does not divide the distance to
	     * a bound lets centerX pass that bound by up to step - 1 before it turns; with 5, starting
	     * from 120, it goes 115, 110, 105 and only then reverses.
	     */
	    private static int swayStep  = 2;    // rychlost naklánění
	    /**
	     * Sway direction: false moves centerX left (decreasing) and true moves it right. It starts
	     * false, so the first key-mode call gives 118.
	     */
	    private static boolean swayingRight = false;
	    
	    // Padající překážky v úvodních obrazovkách
	    private static int[]    obstacleX     ;
	    /**
	     * Vertical position of each slot in pixels, growing downward. A slot is flagged for
	     * respawn once this passes 400, the screen height. This array is public, unlike the other
	     * slot arrays.
	     */
	    public static int[]    obstacleY     ;
	    /**
	     * Pixels a slot moves per call on both axes: the value is subtracted from x and added to
	     * y, so slots travel diagonally down and to the left at 45 degrees. Respawned slots get
	     * lane, lane + 1 or lane - 1.
	     */
	    private static byte[]   obstacleSpeed ;
	    /**
	     * Set by drawObstacles when a slot leaves the screen and cleared when the slot gets a new
	     * spawn position. Slots start unflagged, with position (0, 0) and speed 0 from the array
	     * defaults.
	     */
	    private static boolean[] obstacleReset;
	    
	    /**
	     * Horizontal unit for spawn positions: each slot spawns at a multiple of 24, e.g. 24 * 10
	     * = 240 for slot 0 and 24 * 3 = 72 for slot 1.
	     */
	    private static int    obstacleSpacing  = 0x18;
	    /**
	     * Base speed for respawned slots. Slots 0, 1 and 3 get lane itself (1), slots 2, 4 and 5
	     * get lane + 1 (2), and slot 6 gets lane - 1.
	     */
	    private static byte     lane           = 1;  // střed = 1
	 
	
	static {
	     // Ten slots are allocated once, when the class loads. drawObstacles indexes slots 0 to 6.
	     obstacleX      = new int[10];
	     obstacleY      = new int[10];
	     obstacleSpeed  = new byte[10];
	     obstacleReset  = new boolean[10];
	   }
	 
	
	/**
	 * Paints the five main-menu rows at y 123, 180, 237, 294 and 351, 57 pixels apart. With keys,
	 * the row matching menuSelection 0 to 4 gets style 2 at the swaying centerX. Any other
	 * selection value draws no rows at all in key mode.
	 */
	public static void drawMainMenu(Graphics g) {
		// Anchor 20 is TOP | LEFT, so the background's top-left corner sits at the screen origin.
		g.drawImage(SenshiCanvas.backImage, 0, 0, 20);
	    // Key-only devices get the OK image and a swaying highlight on the selected row. Touch
	    // devices get the same rows with no highlight.
	    if (!SenshiCanvas.pointerSupported) 
	    {
	    	// BOTTOM | LEFT at (0, 400) puts the image's bottom-left corner on the screen's
	    	// bottom-left corner.
	    	g.drawImage(SenshiCanvas.okButtonImage,
	              0,                // X
	              400,              // Y
	              Graphics.BOTTOM | Graphics.LEFT
	              );
	    
			// Vlastní animovaný posun
			updateSway();
			
			// updateSway has already moved centerX one step for this frame. The five branches
			// differ only in which row takes style 2 and centerX instead of style 1 and x 120.
			if (SenshiCanvas.menuSelection == 0) 
			{
				TextDraw.drawText(g, 0x02, StringTable.menuStrings[0][LanguageIndex.index], centerX, 0x7b, (Graphics.HCENTER | Graphics.VCENTER), -1);
				TextDraw.drawText(g, 0x01, StringTable.menuStrings[1][LanguageIndex.index], 0x78, 0xb4, (Graphics.HCENTER | Graphics.VCENTER), -1);
				TextDraw.drawText(g, 0x01, StringTable.menuStrings[2][LanguageIndex.index], 0x78, 0xed, (Graphics.HCENTER | Graphics.VCENTER), -1);
				TextDraw.drawText(g, 0x01, StringTable.menuStrings[3][LanguageIndex.index], 0x78, 0x126, (Graphics.HCENTER | Graphics.VCENTER), -1);
				TextDraw.drawText(g, 0x01, StringTable.menuStrings[4][LanguageIndex.index], 0x78, 0x15f, (Graphics.HCENTER | Graphics.VCENTER), -1);
		    } 
			
			else if (SenshiCanvas.menuSelection == 1) 
			{
				TextDraw.drawText(g, 0x01, StringTable.menuStrings[0][LanguageIndex.index], 0x78, 0x7b, (Graphics.HCENTER | Graphics.VCENTER), -1);
				TextDraw.drawText(g, 0x02, StringTable.menuStrings[1][LanguageIndex.index], centerX, 0xb4, (Graphics.HCENTER | Graphics.VCENTER), -1);
				TextDraw.drawText(g, 0x01, StringTable.menuStrings[2][LanguageIndex.index], 0x78, 0xed, (Graphics.HCENTER | Graphics.VCENTER), -1);
				TextDraw.drawText(g, 0x01, StringTable.menuStrings[3][LanguageIndex.index], 0x78, 0x126, (Graphics.HCENTER | Graphics.VCENTER), -1);
				TextDraw.drawText(g, 0x01, StringTable.menuStrings[4][LanguageIndex.index], 0x78, 0x15f, (Graphics.HCENTER | Graphics.VCENTER), -1);
		    } 
			
			else if (SenshiCanvas.menuSelection == 2) 
			{
				TextDraw.drawText(g, 0x01, StringTable.menuStrings[0][LanguageIndex.index], 0x78, 0x7b, (Graphics.HCENTER | Graphics.VCENTER), -1);
				TextDraw.drawText(g, 0x01, StringTable.menuStrings[1][LanguageIndex.index], 0x78, 0xb4, (Graphics.HCENTER | Graphics.VCENTER), -1);
				TextDraw.drawText(g, 0x02, StringTable.menuStrings[2][LanguageIndex.index], centerX, 0xed, (Graphics.HCENTER | Graphics.VCENTER), -1);
				TextDraw.drawText(g, 0x01, StringTable.menuStrings[3][LanguageIndex.index], 0x78, 0x126, (Graphics.HCENTER | Graphics.VCENTER), -1);
				TextDraw.drawText(g, 0x01, StringTable.menuStrings[4][LanguageIndex.index], 0x78, 0x15f, (Graphics.HCENTER | Graphics.VCENTER), -1);
		    } 
			
			else if (SenshiCanvas.menuSelection == 3) 
			{
				TextDraw.drawText(g, 0x01, StringTable.menuStrings[0][LanguageIndex.index], 0x78, 0x7b, (Graphics.HCENTER | Graphics.VCENTER), -1);
				TextDraw.drawText(g, 0x01, StringTable.menuStrings[1][LanguageIndex.index], 0x78, 0xb4, (Graphics.HCENTER | Graphics.VCENTER), -1);
				TextDraw.drawText(g, 0x01, StringTable.menuStrings[2][LanguageIndex.index], 0x78, 0xed, (Graphics.HCENTER | Graphics.VCENTER), -1);
				TextDraw.drawText(g, 0x02, StringTable.menuStrings[3][LanguageIndex.index], centerX, 0x126, (Graphics.HCENTER | Graphics.VCENTER), -1);
				TextDraw.drawText(g, 0x01, StringTable.menuStrings[4][LanguageIndex.index], 0x78, 0x15f, (Graphics.HCENTER | Graphics.VCENTER), -1);
		    } 
			
			else if (SenshiCanvas.menuSelection == 4) 
			{
				TextDraw.drawText(g, 0x01, StringTable.menuStrings[0][LanguageIndex.index], 0x78, 0x7b, (Graphics.HCENTER | Graphics.VCENTER), -1);
				TextDraw.drawText(g, 0x01, StringTable.menuStrings[1][LanguageIndex.index], 0x78, 0xb4, (Graphics.HCENTER | Graphics.VCENTER), -1);
				TextDraw.drawText(g, 0x01, StringTable.menuStrings[2][LanguageIndex.index], 0x78, 0xed, (Graphics.HCENTER | Graphics.VCENTER), -1);
				TextDraw.drawText(g, 0x01, StringTable.menuStrings[3][LanguageIndex.index], 0x78, 0x126, (Graphics.HCENTER | Graphics.VCENTER), -1);
				TextDraw.drawText(g, 0x02, StringTable.menuStrings[4][LanguageIndex.index], centerX, 0x15f, (Graphics.HCENTER | Graphics.VCENTER), -1);
		    }	
		}
		
		else
	    {
	    	 // Row 0 is placed at centerX. This branch does not call updateSway, so it uses
	    	 // whatever value the last call left, which is 120 if that call ran in pointer mode.
	    	 TextDraw.drawText(g, 0x01, StringTable.menuStrings[0][LanguageIndex.index], centerX, 0x7b, (Graphics.HCENTER | Graphics.VCENTER), -1);
			 TextDraw.drawText(g, 0x01, StringTable.menuStrings[1][LanguageIndex.index], 0x78, 0xb4, (Graphics.HCENTER | Graphics.VCENTER), -1);
			 TextDraw.drawText(g, 0x01, StringTable.menuStrings[2][LanguageIndex.index], 0x78, 0xed, (Graphics.HCENTER | Graphics.VCENTER), -1);
		     TextDraw.drawText(g, 0x01, StringTable.menuStrings[3][LanguageIndex.index], 0x78, 0x126, (Graphics.HCENTER | Graphics.VCENTER), -1);
			 TextDraw.drawText(g, 0x01, StringTable.menuStrings[4][LanguageIndex.index], 0x78, 0x15f, (Graphics.HCENTER | Graphics.VCENTER), -1);  
	    }
     }
	
     
     /**
      * Two-row options screen. In key mode, menuSelection 0 or 1 highlights that row, 2 draws both
      * rows plain, and any other value draws no rows. Key mode shows both the back and OK images;
      * pointer mode shows only back.
      */
     public static void drawOptionsMenu(Graphics g) {
 	    g.drawImage(SenshiCanvas.backImage, 0, 0, 20);
		    
		if (!SenshiCanvas.pointerSupported)
		{
		    // BOTTOM | RIGHT at (240, 400) pins the back image to the bottom-right corner,
		    // mirroring the OK image on the left.
		    g.drawImage(SenshiCanvas.backButtonImage,
		              240,              // X
		              400,              // Y
		              Graphics.BOTTOM | Graphics.RIGHT
		              );
		    g.drawImage(SenshiCanvas.okButtonImage,
		              0,                // X
		              400,              // Y
		              Graphics.BOTTOM | Graphics.LEFT
		              );
			// Vlastní animovaný posun
			updateSway();
		
		if (SenshiCanvas.menuSelection == 0) 
		{
			// Anchor 3 equals Graphics.HCENTER | Graphics.VCENTER, as spelled out in
			// drawMainMenu.
			TextDraw.drawText(g, 0x02, StringTable.optionsStrings[0][LanguageIndex.index], centerX, 0x7b, 3, -1);
			TextDraw.drawText(g, 0x01, StringTable.optionsStrings[1][LanguageIndex.index], 0x78, 0xb4, 3, -1);
	    } 
		else if (SenshiCanvas.menuSelection == 1) 
		{
			TextDraw.drawText(g, 0x01, StringTable.optionsStrings[0][LanguageIndex.index], 0x78, 0x7b, 3, -1);
			TextDraw.drawText(g, 0x02, StringTable.optionsStrings[1][LanguageIndex.index], centerX, 0xb4, 3, -1);
	    }
		else if (SenshiCanvas.menuSelection == 2) 
		{
			// Selection 2 has no row of its own here, so both rows are plain while the sway keeps
			// running.
			TextDraw.drawText(g, 0x01, StringTable.optionsStrings[0][LanguageIndex.index], 0x78, 0x7b, 3, -1);
			TextDraw.drawText(g, 0x01, StringTable.optionsStrings[1][LanguageIndex.index], 0x78, 0xb4, 3, -1);
	    }  
		}
		
		else
	    {
			g.drawImage(SenshiCanvas.backButtonImage,
		              240,              // X
		              400,              // Y
		              Graphics.BOTTOM | Graphics.RIGHT
		              );
			// As in the main menu, row 0 takes centerX, which this branch does not update.
			TextDraw.drawText(g, 0x01, StringTable.optionsStrings[0][LanguageIndex.index], centerX, 0x7b, 3, -1);
			TextDraw.drawText(g, 0x01, StringTable.optionsStrings[1][LanguageIndex.index], 0x78, 0xb4, 3, -1);  
	    }
     }
     
     /**
      * Shows one of three help pages, chosen by menuSelection 0, 1 or 2. Each page has a title, a
      * wrapped text block, a picture and page arrows. The back image is drawn in both modes and OK
      * only without pointer support. Other selection values draw only the background and buttons.
      */
     public static void drawHelpPages(Graphics g) {
 		g.drawImage(SenshiCanvas.backImage, 0, 0, 20);

 		if (!SenshiCanvas.pointerSupported) {
 		    // Anchor 40 is BOTTOM | RIGHT and 36 is BOTTOM | LEFT, the numeric forms of the
 		    // constants spelled out in the menus above.
 		    g.drawImage(SenshiCanvas.backButtonImage, 240, 400, 40);
 		    g.drawImage(SenshiCanvas.okButtonImage, 0, 400, 36);
 		} else {
 		    g.drawImage(SenshiCanvas.backButtonImage, 240, 400, 40);
 		}
 		
 		// Page 0 draws only '>', page 1 draws both arrows, and page 2 draws only '<'.
 		if (SenshiCanvas.menuSelection == 0) {
 	 	    // Titulek sekce
 	 	    TextDraw.drawText(g, 2, StringTable.helpStrings[0][LanguageIndex.index], 
 	 	        0x78, 0x7b, 3, -1);
 	 		// Vykreslení rámečku pro text
 	 		TextDraw.drawTextLines(g, 0,
 	 	    new String[]{ StringTable.helpStrings[3][LanguageIndex.index] },
 	 	        0x30, SenshiCanvas.screenMargin, 0xa0, 0x14,
 	 	        0x00, 0x00, StringTable.helpStrings[3][LanguageIndex.index].length(), true
 	 	    );
 	 		// Pokyny pro vybraný prvek
 	 	    g.drawImage(SenshiCanvas.help1Image, 0x78, 0x190, 33);
 	 	   // The picture above uses anchor 33, BOTTOM | HCENTER, which centres it on x 120 against
 	 	   // the bottom edge at y 400. '>' sits gridSize in from the right edge (240 - gridSize)
 	 	   // at y 200.
 	 	   TextDraw.drawText(g, 0, ">", 0xf0 - SenshiCanvas.gridSize, 0xc8, 0x09, -1);
 		} 
 		
 		else if (SenshiCanvas.menuSelection == 1) {
 	 	    // Titulek sekce
 	 	    TextDraw.drawText(g, 2, StringTable.helpStrings[1][LanguageIndex.index], 
 	 	        0x78, 0x7b, 3, -1);

 	 	    // Vykreslení rámečku pro text
 	 	    if (!SenshiCanvas.pointerSupported) {
 	 	        // Page 1 text depends on the input mode: entry 4 for keys and entry 6 for touch.
 	 	        // The last count argument is the string's full length here, where the story
 	 	        // screens pass stateTimer instead.
 	 	        TextDraw.drawTextLines(g, 0,
 	 	            new String[]{ StringTable.helpStrings[4][LanguageIndex.index] },
 	 	            0x30, SenshiCanvas.screenMargin, 0xa0, 0x14, 0x00, 0x00, StringTable.helpStrings[4][LanguageIndex.index].length(), true
 	 	        );
 	 	    } else {
 	 	        TextDraw.drawTextLines(g, 0,
 	 	            new String[]{ StringTable.helpStrings[6][LanguageIndex.index] },
 	 	            0x30, SenshiCanvas.screenMargin, 0xa0, 0x14, 0x00, 0x00, StringTable.helpStrings[6][LanguageIndex.index].length(), true
 	 	        );
 	 	    }

 	 	    // Pokyny pro vybraný prvek

 	 	    g.drawImage(SenshiCanvas.help2Image, 0x78, 0x190, 33);
 	 	   TextDraw.drawText(g, 0, ">", 0xf0 - SenshiCanvas.gridSize, 0xc8, 0x09, -1);
 	 	   // '<' sits gridSize in from the left edge, mirroring '>' at 240 - gridSize; both are at
 	 	   // y 200.
 	 	   TextDraw.drawText(g, 0, "<", 0 + SenshiCanvas.gridSize, 0xc8, 0x05, -1);
 	 	} 

 		// Pokud je vybrán třetí prvek menu (index 2)
 		else if (SenshiCanvas.menuSelection == 2) {
 	 	    // Titulek sekce
 	 	   TextDraw.drawText(g, 2, StringTable.helpStrings[2][LanguageIndex.index],
 	 	        0x78, 0x7b, 3, -1);

 	 	    // Vykreslení rámečku pro text
 	 	TextDraw.drawTextLines(g, 0,
 	 	        new String[]{ StringTable.helpStrings[5][LanguageIndex.index] },
 	 	        0x30, SenshiCanvas.screenMargin, 0xa0, 0x14, 0x00, 0x00, StringTable.helpStrings[5][LanguageIndex.index].length(), true
 	 	    );

 	 	    // Pokyny pro vybraný prvek
 	 	    g.drawImage(SenshiCanvas.help3Image, 0x78, 0x190, 33);
 	 	   // Last page: only '<' is drawn.
 	 	   TextDraw.drawText(g, 0, "<", 0 + SenshiCanvas.gridSize, 0xc8, 0x05, -1);
 	 	}
 }
 
     
     /**
      * Three rows, where entry 0 at y 123 is never highlighted. menuSelection 0 and 1 therefore
      * map to rows 1 and 2. Other selection values draw no rows in key mode.
      */
     public static void drawExitMenu(Graphics g) {
  	    g.drawImage(SenshiCanvas.backImage, 0, 0, 20);
 		    
 		if (!SenshiCanvas.pointerSupported)
 		{
 		    g.drawImage(SenshiCanvas.backButtonImage,
 		              240,              // X
 		              400,              // Y
 		              Graphics.BOTTOM | Graphics.RIGHT
 		              );
 		    g.drawImage(SenshiCanvas.okButtonImage,
 		              0,                // X
 		              400,              // Y
 		              Graphics.BOTTOM | Graphics.LEFT
 		              );
 			// Vlastní animovaný posun
 			updateSway();
 		
 		if (SenshiCanvas.menuSelection == 0) 
 		{
 			TextDraw.drawText(g, 0x01, StringTable.exitStrings[0][LanguageIndex.index], 0x78, 0x7b, 3, -1);
 			TextDraw.drawText(g, 0x02, StringTable.exitStrings[1][LanguageIndex.index], centerX, 0xb4, 3, -1);
 			TextDraw.drawText(g, 0x01, StringTable.exitStrings[2][LanguageIndex.index], 0x78, 0xed, 3, -1);

 	    } 
 		else if (SenshiCanvas.menuSelection == 1) 
 		{
 			TextDraw.drawText(g, 0x01, StringTable.exitStrings[0][LanguageIndex.index], 0x78, 0x7b, 3, -1);
 			TextDraw.drawText(g, 0x01, StringTable.exitStrings[1][LanguageIndex.index], 0x78, 0xb4, 3, -1);
 			TextDraw.drawText(g, 0x02, StringTable.exitStrings[2][LanguageIndex.index], centerX, 0xed, 3, -1);
 	    }

 		}
 		
 		else
 	    {
 			// Touch mode draws all rows plain. Here row 1 takes centerX, not row 0 as in the main
 			// and options menus.
 			g.drawImage(SenshiCanvas.backButtonImage,
 		              240,              // X
 		              400,              // Y
 		              Graphics.BOTTOM | Graphics.RIGHT
 		              );
			TextDraw.drawText(g, 0x01, StringTable.exitStrings[0][LanguageIndex.index], 0x78, 0x7b, 3, -1);
			TextDraw.drawText(g, 0x01, StringTable.exitStrings[1][LanguageIndex.index], centerX, 0xb4, 3, -1);
			TextDraw.drawText(g, 0x01, StringTable.exitStrings[2][LanguageIndex.index], 0x78, 0xed, 3, -1);
			    
  	    }
      }
     
     /**
      * Always reads column 0 of aboutStrings, whatever the language, and always draws the back
      * button.
      */
     public static void drawAbout(Graphics g) {
 	    g.drawImage(SenshiCanvas.backImage, 0, 0, 20);
		    
 		    // Only the back image is drawn; this screen has no OK image in either input mode.
 		    g.drawImage(SenshiCanvas.backButtonImage,
 		              240,              // X
 		              400,              // Y
 		              Graphics.BOTTOM | Graphics.RIGHT);
		
 		    TextDraw.drawText(g, 0x00, StringTable.aboutStrings[0][0], 0x78, 0x7b, 3, -1);
 			TextDraw.drawText(g, 0x00, StringTable.aboutStrings[1][0], 0x78, 0xb4, 3, -1);
 			TextDraw.drawText(g, 0x00, StringTable.aboutStrings[2][0], 0x78, 0xed, 3, -1);
 			
 			// Language indices 0 to 2 show entry 3 on the row at y 294, and every higher index
 			// shows entry 5. Entry 4 stays on the bottom row at y 351 in both cases.
 			if(LanguageIndex.index < 3) {
 			TextDraw.drawText(g, 0x00, StringTable.aboutStrings[3][0], 0x78, 0x126, 3, -1);
 			} else {
 			TextDraw.drawText(g, 0x00, StringTable.aboutStrings[5][0], 0x78, 0x126, 3, -1);	
 			}
 			TextDraw.drawText(g, 0x00, StringTable.aboutStrings[4][0], 0x78, 0x15f, 3, -1);
 			    
       }
     
   
     /**
      * Shows the current language's name between two arrow sprites, all centred on y 237. The name
      * is always style 2 at centerX, so it sways in key mode. With a pointer it keeps its last
      * centerX, since that branch skips updateSway.
      */
     public static void drawLanguagePicker(Graphics g) {
    	    g.drawImage(SenshiCanvas.backImage, 0, 0, 20);
    	    if (!SenshiCanvas.pointerSupported) {
    	        g.drawImage(SenshiCanvas.backButtonImage, 240, 400, 40);
    	        g.drawImage(SenshiCanvas.okButtonImage, 0, 400, 36);
    	        updateSway();
    	    } else {
    	        g.drawImage(SenshiCanvas.backButtonImage, 240, 400, 40);
    	    }
    	    
    	    // x = 240 / 8 - width / 2 = 30 - width / 2 centres the left arrow on x 30, and
    	    // subtracting half the height centres it on y 237. For example, a 20 by 20 sprite goes
    	    // to (20, 227).
    	    SenshiCanvas.leftArrowSprite.setPosition(
	    		 (240 / 8) - (SenshiCanvas.leftArrowSprite.getWidth() >> 1), 
	    		 0xed - (SenshiCanvas.leftArrowSprite.getHeight() >> 1));
    	    SenshiCanvas.leftArrowSprite.paint(g);
    	    
    	    // Aims at x 210 (0xd2), which is 30 in from the right edge. The offsets come from
    	    // leftArrowSprite's size, so the right arrow is centred on (210, 237) only when both
    	    // sprites have the same dimensions.
    	    SenshiCanvas.rightArrowSprite.setPosition(
   	    		 0xd2 - (SenshiCanvas.leftArrowSprite.getWidth() >> 1), 
   	    		 0xed - (SenshiCanvas.leftArrowSprite.getHeight() >> 1));
       	    SenshiCanvas.rightArrowSprite.paint(g);
    	 
    	    // Row 0 of languageStrings at the current language index, so the shown name changes
    	    // whenever LanguageIndex.index changes.
    	    TextDraw.drawText(g, 0x02, StringTable.languageStrings[0][LanguageIndex.index], centerX, 0xed, 3, -1);

     }
     
     /**
      * Asks its question on a plain black 240 by 400 screen and reuses exitStrings entries 1 and 2
      * as the two answers. Key mode highlights the answer for menuSelection 1 or 2. With any other
      * value, including 0, nothing is drawn, not even the question.
      */
     public static void drawSoundQuestion(Graphics g) {
    	    g.setColor(0x00,0x00,0x00);
    	    g.fillRect(0, 0, 240, 400);
    	    
    	    // Called in both modes, unlike in the menus. With a pointer it resets centerX to 120.
    	    updateSway();
    	    
    	    if (!SenshiCanvas.pointerSupported) {
    	        if (SenshiCanvas.menuSelection == 1) {
    	     		TextDraw.drawText(g, 0x01, StringTable.soundQuestionStrings[0][LanguageIndex.index], 0x78, 0x42, 3, -1);
    	    		TextDraw.drawText(g, 0x02, StringTable.exitStrings[1][LanguageIndex.index], centerX, 0xb4, 3, -1);
    	    		TextDraw.drawText(g, 0x01, StringTable.exitStrings[2][LanguageIndex.index], 0x78, 0xed, 3, -1);
    	        } else if (SenshiCanvas.menuSelection == 2) {
    	    		TextDraw.drawText(g, 0x01, StringTable.soundQuestionStrings[0][LanguageIndex.index], 0x78, 0x42, 3, -1);
    	    		TextDraw.drawText(g, 0x01, StringTable.exitStrings[1][LanguageIndex.index], 0x78, 0xb4, 3, -1);
    	    		TextDraw.drawText(g, 0x02, StringTable.exitStrings[2][LanguageIndex.index], centerX, 0xed, 3, -1);
    	        }
    	    } else {
    	        TextDraw.drawText(g, 0x01, StringTable.soundQuestionStrings[0][LanguageIndex.index], 0x78, 0x42, 3, -1);
    	        TextDraw.drawText(g, 0x01, StringTable.exitStrings[1][LanguageIndex.index], 0x78, 0xb4, 3, -1);
    	        TextDraw.drawText(g, 0x01, StringTable.exitStrings[2][LanguageIndex.index], 0x78, 0xed, 3, -1);
    	    }
     }
     
     /**
      * Draws a heading and three left-anchored rows, with the on/off icons and the volume bar to
      * their right. Key mode marks the row for menuSelection 0 to 2 with style 2 and the others
      * with style 0. There is no updateSway call here, so this highlight does not sway.
      */
     public static void drawSoundSettings(Graphics g) {
         g.drawImage(SenshiCanvas.backImage, 0, 0, 20);

         if (!SenshiCanvas.pointerSupported) {
             // Vykreslení tlačítek pro navigaci (zpět a OK)
             g.drawImage(SenshiCanvas.backButtonImage, 240, 400, 40);
             g.drawImage(SenshiCanvas.okButtonImage, 0, 400, 36);

             // Vykreslení nadpisů a popisků podle aktuálního výběru
             if (SenshiCanvas.menuSelection == 0) {
                 // Anchor 6 is LEFT | VCENTER. The labels start at x 60 and are centred on y 194,
                 // 251 and 308, the same y values used for the icons and bar below, so each label
                 // lines up with its indicator.
                 TextDraw.drawText(g, 0x01, StringTable.soundSettingsStrings[0][LanguageIndex.index], 0x78, 0x89, 3, -1);
                 TextDraw.drawText(g, 0x02, StringTable.soundSettingsStrings[1][LanguageIndex.index], 0x3c, 0xc2, 6, -1);
                 TextDraw.drawText(g, 0x00, StringTable.soundSettingsStrings[2][LanguageIndex.index], 0x3c, 0xfb, 6, -1);
                 TextDraw.drawText(g, 0x00, StringTable.soundSettingsStrings[3][LanguageIndex.index], 0x3c, 0x134, 6, -1);
             } else if (SenshiCanvas.menuSelection == 1) {
                 TextDraw.drawText(g, 0x01, StringTable.soundSettingsStrings[0][LanguageIndex.index], 0x78, 0x89, 3, -1);
                 TextDraw.drawText(g, 0x00, StringTable.soundSettingsStrings[1][LanguageIndex.index], 0x3c, 0xc2, 6, -1);
                 TextDraw.drawText(g, 0x02, StringTable.soundSettingsStrings[2][LanguageIndex.index], 0x3c, 0xfb, 6, -1);
                 TextDraw.drawText(g, 0x00, StringTable.soundSettingsStrings[3][LanguageIndex.index], 0x3c, 0x134, 6, -1);
             } else if (SenshiCanvas.menuSelection == 2) {
                 TextDraw.drawText(g, 0x01, StringTable.soundSettingsStrings[0][LanguageIndex.index], 0x78, 0x89, 3, -1);
                 TextDraw.drawText(g, 0x00, StringTable.soundSettingsStrings[1][LanguageIndex.index], 0x3c, 0xc2, 6, -1);
                 TextDraw.drawText(g, 0x00, StringTable.soundSettingsStrings[2][LanguageIndex.index], 0x3c, 0xfb, 6, -1);
                 TextDraw.drawText(g, 0x02, StringTable.soundSettingsStrings[3][LanguageIndex.index], 0x3c, 0x134, 6, -1);
             }
         } else {
             // Pro zařízení se "pointerem" (dotykovým displejem)
             g.drawImage(SenshiCanvas.backButtonImage, 240, 400, 40);

             // Vykreslení popisků
             TextDraw.drawText(g, 0x01, StringTable.soundSettingsStrings[0][LanguageIndex.index], 0x78, 0x89, 3, -1);
             // Touch mode moves the first two labels to x 80, while the third stays at x 60.
             TextDraw.drawText(g, 0x00, StringTable.soundSettingsStrings[1][LanguageIndex.index], 0x50, 0xc2, 6, -1);
             TextDraw.drawText(g, 0x00, StringTable.soundSettingsStrings[2][LanguageIndex.index], 0x50, 0xfb, 6, -1);
             TextDraw.drawText(g, 0x00, StringTable.soundSettingsStrings[3][LanguageIndex.index], 0x3c, 0x134, 6, -1);
         }

         // Ikony pro zvuk a hudbu
         if (SenshiCanvas.musicEnabled) {
             // Icons also use anchor 6, starting at x 180 on the music row's y 194.
             g.drawImage(SenshiCanvas.soundOnImage, 0xb4, 0xc2, 6); // Music on
         } else {
             g.drawImage(SenshiCanvas.soundOffImage, 0xb4, 0xc2, 6); // Music off
         }

         // The same two images serve the effects row at y 251, chosen by sfxEnabled.
         if (SenshiCanvas.sfxEnabled) {
             g.drawImage(SenshiCanvas.soundOnImage, 0xb4, 0xfb, 6); // Effects on
         } else {
             g.drawImage(SenshiCanvas.soundOffImage, 0xb4, 0xfb, 6); // Effects off
         }
         
         // Ikony hlasitosti
         if (SenshiCanvas.volumeStep == 0)
         {
       	  // volumeStep 0 to 3 picks one of four bar images at (120, 308). Any other value leaves
       	  // that row without a bar.
       	  g.drawImage(SenshiCanvas.volumeBar1Image, 0x78, 0x134, 6);
           
         } else if (SenshiCanvas.volumeStep == 1)
         {
       	  g.drawImage(SenshiCanvas.volumeBar2Image, 0x78, 0x134, 6);
       		   
         } else if (SenshiCanvas.volumeStep == 2)
         {
       	  g.drawImage(SenshiCanvas.volumeBar3Image, 0x78, 0x134, 6);
       	   
         }
         else if (SenshiCanvas.volumeStep == 3)
         {
       	  g.drawImage(SenshiCanvas.volumeBar4Image, 0x78, 0x134, 6);
       	   
         }
         
     }
     
     /**
      * Story intro for chapterIndex 1 to 3: a tiled background, a picture at the top, falling
      * sprites, then the chapter text from y 200. drawObstacles runs only inside these branches,
      * so the sprites move only while a valid chapter's intro is drawn. Other chapter values draw
      * just the background and buttons.
      */
     public static void drawIntro(Graphics g) {
         // Pozadí
         TileDrawer.tileImage(g, SenshiCanvas.tileImage);

         // Navigační tlačítka
         if (!SenshiCanvas.pointerSupported) {
             g.drawImage(SenshiCanvas.backButtonImage, 240, 400, 40);
             g.drawImage(SenshiCanvas.okButtonImage, 0, 400, 36);
         } else {
             g.drawImage(SenshiCanvas.backButtonImage, 240, 400, 40);
         }

         // Vykreslení podle chapterIndex
         if (SenshiCanvas.chapterIndex == 1) {
             // Anchor 17 is TOP | HCENTER, which centres the picture on x 120 at the top edge. The
             // sprites are painted after the picture so they appear over it, and before the text
             // so the text stays on top.
             g.drawImage(SenshiCanvas.introOneImage, 0x78, 0, 17);
             drawObstacles(g);
             // The text starts at x cellSize, and 240 - (cellSize << 1) leaves a cellSize margin
             // on each side; e.g. cellSize 16 gives x 16 and 208. stateTimer fills the slot where
             // the help pages pass the full text length.
             TextDraw.drawTextLines(g, 0,
            		 new String[]{ StringTable.introStrings[0][LanguageIndex.index] },
            		 SenshiCanvas.cellSize, 0xC8, (240 - (SenshiCanvas.cellSize << 1)), 0x14,
                     0, 0, SenshiCanvas.stateTimer, true);
         } else if (SenshiCanvas.chapterIndex == 2) {
             g.drawImage(SenshiCanvas.intro2Image, 0x78, 0, 17);
             drawObstacles(g);
             TextDraw.drawTextLines(g, 0,
            		 new String[]{ StringTable.introStrings[1][LanguageIndex.index] },
            		 SenshiCanvas.cellSize, 0xC8, (240 - (SenshiCanvas.cellSize << 1)), 0x14,
                     0, 0, SenshiCanvas.stateTimer, true);
         } else if (SenshiCanvas.chapterIndex == 3) {
             g.drawImage(SenshiCanvas.intro3Image, 0x78, 0, 17);
             drawObstacles(g);
             TextDraw.drawTextLines(g, 0,
            		 new String[]{ StringTable.introStrings[2][LanguageIndex.index] },
            		 SenshiCanvas.cellSize, 0xC8, (240 - (SenshiCanvas.cellSize << 1)), 0x14,
                     0, 0, SenshiCanvas.stateTimer, true);
         }
     }

     /**
      * Same layout as the intro, but only for chapters 1 and 2. Both chapters use one shared
      * picture, there are no falling sprites, and the text is lowered by spacing. Other chapter
      * values draw only the background and buttons.
      */
     public static void drawGameOverStory(Graphics g) {
         // Pozadí
         TileDrawer.tileImage(g, SenshiCanvas.tileImage);

         // Navigační tlačítka
         if (!SenshiCanvas.pointerSupported) {
             g.drawImage(SenshiCanvas.backButtonImage, 240, 400, 40);
             g.drawImage(SenshiCanvas.okButtonImage, 0, 400, 36);
         } else {
             g.drawImage(SenshiCanvas.backButtonImage, 240, 400, 40);
         }

         if (SenshiCanvas.chapterIndex == 1) {
             g.drawImage(SenshiCanvas.gameOverImage, 0x78, 0, 17);
            // Text starts at y 200 + spacing. The width value is 240 - cellSize, one cellSize
            // short of the screen rather than two as on the intro; e.g. cellSize 16 gives x 16 and
            // 224.
            TextDraw.drawTextLines(g, 0,
            		 new String[]{ StringTable.gameOverStrings[0][LanguageIndex.index] },
            		 SenshiCanvas.cellSize, 0xC8 + SenshiCanvas.spacing, 240 - SenshiCanvas.cellSize, 0x14,
                     0, 0, SenshiCanvas.stateTimer, true);
         } else if (SenshiCanvas.chapterIndex == 2) {
             g.drawImage(SenshiCanvas.gameOverImage, 0x78, 0, 17);
            TextDraw.drawTextLines(g, 0,
            		new String[]{ StringTable.gameOverStrings[1][LanguageIndex.index] },
            		SenshiCanvas.cellSize, 0xC8 + SenshiCanvas.spacing, 240 - SenshiCanvas.cellSize, 0x14,
                     0, 0, SenshiCanvas.stateTimer, true);
         }
     }
     
     /**
      * Chapters 1 and 2 share victoryImage and differ only in their text. Only the OK image is
      * drawn, in both modes; there is no back button on this screen.
      */
     public static void drawVictoryStory(Graphics g) {
         // Pozadí
         TileDrawer.tileImage(g, SenshiCanvas.tileImage);

         // Navigační tlačítka
         if (!SenshiCanvas.pointerSupported) {
             g.drawImage(SenshiCanvas.okButtonImage, 0, 400, 36);
             // In key mode, drawing this screen also sets levelChoiceUnlocked and resets levelIndex
             // to 0, on every frame it is shown. The pointer branch changes neither.
             SenshiCanvas.levelChoiceUnlocked = true;
             SenshiCanvas.levelIndex = 0;
         } else {
             g.drawImage(SenshiCanvas.okButtonImage, 0, 400, 36);
         }

         // Text placement matches the game-over story: y 200 + spacing and width value 240 -
         // cellSize.
         if (SenshiCanvas.chapterIndex == 1) {
             g.drawImage(SenshiCanvas.victoryImage, 0x78, 0, 17);
            TextDraw.drawTextLines(g, 0,
            		 new String[]{ StringTable.victoryStrings[0][LanguageIndex.index] },
            		 SenshiCanvas.cellSize, 0xC8 + SenshiCanvas.spacing, (240 - SenshiCanvas.cellSize), 0x14,
                     0, 0, SenshiCanvas.stateTimer, true);
         } else if (SenshiCanvas.chapterIndex == 2) {
             g.drawImage(SenshiCanvas.victoryImage, 0x78, 0, 17);
            TextDraw.drawTextLines(g, 0,
            		new String[]{ StringTable.victoryStrings[1][LanguageIndex.index] },
            		SenshiCanvas.cellSize,  0xC8 + SenshiCanvas.spacing, (240 - SenshiCanvas.cellSize), 0x14,
                     0, 0, SenshiCanvas.stateTimer, true);
         }
     }

     /**
      * deleteQuestionOpen chooses between two pairs of rows. The second row exists only with a
      * saved level; without one, selection 1 leaves no row highlighted.
      */
     public static void drawPlayMenu(Graphics g) {
         // Pozadí
         TileDrawer.tileImage(g, SenshiCanvas.tileImage);

         // Rámeček menu
         g.drawImage(SenshiCanvas.borderMenuImage, 0x78, 0x51, 17);

         // Výpis textu dle aktuálního nastavení menu
         if (!SenshiCanvas.deleteQuestionOpen) {
             // Key mode draws the back and OK images and advances the sway. Rows are drawn only
             // for menuSelection 0 or 1.
             if (!SenshiCanvas.pointerSupported) {
            	g.drawImage(SenshiCanvas.backButtonImage,
            			  240,              // X
            			  400,              // Y
            			  Graphics.BOTTOM | Graphics.RIGHT
            	 );
            	g.drawImage(SenshiCanvas.okButtonImage,
            	          0,                // X
            	          400,              // Y
            	          Graphics.BOTTOM | Graphics.LEFT
            	);
            	updateSway();

                if (SenshiCanvas.menuSelection == 0) {
                    // Without a saved level the top row shows entry 0. With one it shows entry 1,
                    // or entry 5 once levelChoiceUnlocked is set, and entry 0 moves to the second
                    // row.
                    if (!SenshiCanvas.hasSavedLevel)
                    {
                     	  TextDraw.drawText(g, 0x02, StringTable.playMenuStrings[0][LanguageIndex.index], centerX, 0x7b, 3, -1);
                       }
              	    else
              	    {
              		    if(!SenshiCanvas.levelChoiceUnlocked)
              		    {
              		    	TextDraw.drawText(g, 0x02, StringTable.playMenuStrings[1][LanguageIndex.index], centerX, 0x7b, 3, -1);
              		    } else
              		    {
              		    	TextDraw.drawText(g, 0x02, StringTable.playMenuStrings[5][LanguageIndex.index], centerX, 0x7b, 3, -1);
              		    }
              	    }
                    // The second row, at y 180, appears only with a saved level and always shows
                    // entry 0.
                    if (SenshiCanvas.hasSavedLevel) {
                      	  TextDraw.drawText(g, 0x01, StringTable.playMenuStrings[0][LanguageIndex.index], 0x78, 0xb4, 3, -1);
                    }
                } else if (SenshiCanvas.menuSelection == 1) {
                    
                	 // Same choice of text as selection 0, but style 2 and centerX move to the
                	 // second row.
                	 if (!SenshiCanvas.hasSavedLevel)
                     {
                      	  TextDraw.drawText(g, 0x01, StringTable.playMenuStrings[0][LanguageIndex.index], 0x78, 0x7b, 3, -1);
                        }
               	    else
               	    {
               		    if(!SenshiCanvas.levelChoiceUnlocked)
               		    {
               		    	TextDraw.drawText(g, 0x01, StringTable.playMenuStrings[1][LanguageIndex.index], 0x78, 0x7b, 3, -1);
               		    } else
               		    {
               		    	TextDraw.drawText(g, 0x01, StringTable.playMenuStrings[5][LanguageIndex.index], 0x78, 0x7b, 3, -1);
               		    }
               	    }
                    if (SenshiCanvas.hasSavedLevel) {
                      	  TextDraw.drawText(g, 0x02, StringTable.playMenuStrings[0][LanguageIndex.index], centerX, 0xb4, 3, -1);
                    }
                }
            } 
            else
            {
                g.drawImage(SenshiCanvas.backButtonImage,
              		  240,              // X
              		  400,              // Y
              		  Graphics.BOTTOM | Graphics.RIGHT
              	 );
            	
                                
                // Touch mode draws the same two rows with no highlight. The top row takes centerX,
                // left as the last updateSway call set it.
                if (!SenshiCanvas.hasSavedLevel)
                {
                 	  TextDraw.drawText(g, 0x01, StringTable.playMenuStrings[0][LanguageIndex.index], centerX, 0x7b, 3, -1);
                   }
         	    else
         	    {
         		    if(!SenshiCanvas.levelChoiceUnlocked)
         		    {
         		    	TextDraw.drawText(g, 0x01, StringTable.playMenuStrings[1][LanguageIndex.index], centerX, 0x7b, 3, -1);
         		    } else
         		    {
         		    	TextDraw.drawText(g, 0x01, StringTable.playMenuStrings[5][LanguageIndex.index], centerX, 0x7b, 3, -1);
         		    }
         	    }
               if (SenshiCanvas.hasSavedLevel) {
           	    TextDraw.drawText(g, 0x01, StringTable.playMenuStrings[0][LanguageIndex.index], 0x78, 0xb4, 3, -1);
               }
            }
         } else {
        	
             // The question text sits below the border image at y = 120 + half its height + 90.
             // For example, a 100-pixel border gives 120 + 50 + 90 = 260, and a 101-pixel one also
             // gives 260 because >> 1 drops the remainder.
             TextDraw.drawTextLines(g, 0,
                new String[]{ StringTable.playMenuStrings[4][LanguageIndex.index] },
                SenshiCanvas.cellSize, (120 + (SenshiCanvas.borderMenuImage.getHeight() >> 1)) + 50 + 40, (240 - SenshiCanvas.cellSize), 0x14,
                0, 0, SenshiCanvas.stateTimer, true);

            // The answers come from entries 2 and 3. As with the play rows, the second answer
            // appears only with a saved level.
            if (!SenshiCanvas.pointerSupported) {
            	g.drawImage(SenshiCanvas.backButtonImage,
              		  240,              // X
              		  400,              // Y
              		  Graphics.BOTTOM | Graphics.RIGHT
              	 );
            	g.drawImage(SenshiCanvas.okButtonImage,
              	          0,                // X
              	          400,              // Y
              	          Graphics.BOTTOM | Graphics.LEFT
              	);
            	updateSway();
                // Selection 0 highlights the first answer and selection 1 the second. With no
                // saved level, selection 1 leaves no row highlighted.
                if (SenshiCanvas.menuSelection == 0) {
                	TextDraw.drawText(g, 0x02, StringTable.playMenuStrings[2][LanguageIndex.index], centerX, 0x7b, 3, -1);
                    if (SenshiCanvas.hasSavedLevel) {
                    	TextDraw.drawText(g, 0x01, StringTable.playMenuStrings[3][LanguageIndex.index], 0x78, 0xb4, 3, -1);
                    }
                } else if (SenshiCanvas.menuSelection == 1) {
                	TextDraw.drawText(g, 0x01, StringTable.playMenuStrings[2][LanguageIndex.index], 0x78, 0x7b, 3, -1);
                    if (SenshiCanvas.hasSavedLevel) {
                    	TextDraw.drawText(g, 0x02, StringTable.playMenuStrings[3][LanguageIndex.index], centerX, 0xb4, 3, -1);
                    }
                }
             } else
             {
                g.drawImage(SenshiCanvas.backButtonImage,
              		  240,              // X
              		  400,              // Y
              		  Graphics.BOTTOM | Graphics.RIGHT
              	 );
            	
            	// Touch mode draws both answers plain, the first at centerX.
            	TextDraw.drawText(g, 0x01, StringTable.playMenuStrings[2][LanguageIndex.index], centerX, 0x7b, 3, -1);
                if (SenshiCanvas.hasSavedLevel) {
                	TextDraw.drawText(g, 0x01, StringTable.playMenuStrings[3][LanguageIndex.index], 0x78, 0xb4, 3, -1);
                }
             } 
         }
     } 

     /**
      * Key mode passes entry 0 to SenshiCanvas.drawBlinkText. Touch mode blinks entries 1 and 2
      * itself, using blinkVisible and tick20.
      */
     public static void drawContinuePrompt(Graphics g) {
         // Pozadí
         g.drawImage(SenshiCanvas.backImage, 0, 0, 20);

         if (!SenshiCanvas.pointerSupported) {
             // Nápověda
        	 SenshiCanvas.drawBlinkText(g, StringTable.continueStrings[0][LanguageIndex.index], 0x78, 0xfb);
         } else {
             // Blikající nápověda
             if (SenshiCanvas.tick20 == 0) {
                 // The flag flips on every call made while tick20 is 0, so drawing twice in
                 // such a frame flips it back.
                 if (SenshiCanvas.blinkVisible) {
                	 SenshiCanvas.blinkVisible = false;
                 } else if (!SenshiCanvas.blinkVisible) {
                	 SenshiCanvas.blinkVisible = true;
                 }
             }
             // The text is drawn while blinkVisible is false, so the prompt shows in the phases
             // when the flag is cleared. Both lines, at y 251 and 308, share the same phase.
             if (!SenshiCanvas.blinkVisible) {
            	 TextDraw.drawText(g, 0x00, StringTable.continueStrings[1][LanguageIndex.index], 
                     0x78, 0xfb, 3, -1);
           	    TextDraw.drawText(g, 0x00, StringTable.continueStrings[2][LanguageIndex.index], 
                     0x78, 0x134, 3, -1);
             }
         }
     }
     
 	/**
 	 * Moves the highlighted row's x back and forth by swayStep per call, between 0x78 - 0x0c
 	 * and 0x78 + 0x0c (108 and 132). From 120 with speed 2 it goes 118, 116 ... 108, turns, then
 	 * climbs to 132. centerX is static and shared by every screen, so each extra call in one frame
 	 * speeds up the sway. With pointer support it stays at 120.
 	 */
 	public static void updateSway() {
 		if (!SenshiCanvas.pointerSupported) 
 		{
 			  if (swayingRight) {
 			    centerX += swayStep;
 			    // The turn is checked after the step, so centerX reaches the bound, or passes it
 			    // when swayStep does not divide 12, before it reverses.
 			    if (centerX >= 0x78 + 0x0c) {
 			      swayingRight = false;
 			    }
 			  } else {
 			    centerX -= swayStep;
 			    if (centerX <= 0x78 - 0x0c) {
 			      swayingRight = true;
 			    }
 			  }
 			} 
 			
 		else
 			{
 				// With a pointer, centerX is pinned to 120 and swayingRight keeps its value.
 				centerX = 0x78;
 			}	
 	}
 	
 	/**
 	 * Advances and paints the falling sprites for one call. It flags slots that have left the
 	 * screen, respawns at most one flagged slot, then moves and paints the slots. Every slot is
 	 * drawn with the one cherrySprite, so its transform and position are set again for each slot
 	 * before painting.
 	 */
 	private static void drawObstacles (Graphics g)
 	 {
 	// Aktualizace animace cherry
 		if (SenshiCanvas.tick5 == 0) 
 		{
 			// The animation frame advances only when tick5 is 0, separately from the per-call
 			// movement below.
 			SenshiCanvas.cherrySprite.nextFrame();
 		}
 		
         for (int i = 0; i < 3*2; i++) {
        	 // Off-screen test for slots 0 to 5: a slot counts as gone when it is left of the edge
        	 // by its full width (x < -width) or below y 400. The flag stays set until the respawn
        	 // chain reaches that slot.
        	 if (obstacleX[i] < -SenshiCanvas.cherrySprite.getWidth()
        			 || obstacleY[i] > 400) {
        	     obstacleReset[i] = true;
        	 }
        	}

      	 
         // This else-if chain respawns at most one slot per call, lowest index first. Other
         // flagged slots wait for later calls and are still moved and drawn in the meantime.
         if (obstacleReset[0]) 
         {
        	 // Spawns just above the top edge (y = -cherryImage height), at x 24 * 10 = 240, the
        	 // right edge.
        	 obstacleX[0] = obstacleSpacing * 10;
        	 obstacleY[0] = - SenshiCanvas.cherryImage.getHeight();;
        	 obstacleSpeed[0] = lane;
        	 obstacleReset[0] = false;
         } else 
         if (obstacleReset[1]) 
         {
        	 // Slot 1 starts at x 72 with speed 1. Moving one pixel left and down per call, it
        	 // gets below x = -width after 73 + width calls; with width 16 that is 89 calls, by
        	 // which point y has only reached 89 - height.
        	 obstacleX[1] = obstacleSpacing * 3;
        	 obstacleY[1] = - SenshiCanvas.cherryImage.getHeight();;
        	 obstacleSpeed[1] = lane;
        	 obstacleReset[1] = false;
         } else 
         if (obstacleReset[2]) 
         {
        	 // Slot 2 starts at x 144 and moves two pixels per call on each axis.
        	 obstacleX[2] = obstacleSpacing * 6;
        	 obstacleY[2] = - SenshiCanvas.cherryImage.getHeight();;
        	 obstacleSpeed[2] = (byte) (lane + 1);
           	 obstacleReset[2] = false;
         } else 
         if (obstacleReset[3]) 
         {
        	 // 24 << 1 gives x 48.
        	 obstacleX[3] = (obstacleSpacing << 1);
        	 obstacleY[3] = - SenshiCanvas.cherryImage.getHeight();;
        	 obstacleSpeed[3] = lane;
        	 obstacleReset[3] = false;
         } else 
         if (obstacleReset[4]) 
         {
        	 obstacleX[4] = obstacleSpacing * 9;
        	 obstacleY[4] = - SenshiCanvas.cherryImage.getHeight();;
        	 obstacleSpeed[4] = (byte) (lane + 1);
        	 obstacleReset[4] = false;
         } else 
         if (obstacleReset[5]) 
         {
        	 obstacleX[5] = obstacleSpacing * 13;
        	 obstacleY[5] = - SenshiCanvas.cherryImage.getHeight();;
        	 obstacleSpeed[5] = (byte) (lane + 1);
           	 obstacleReset[5] = false;
         } else 
         if (obstacleReset[6]) 
         {
        	 obstacleX[6] = obstacleSpacing * 15;
        	 obstacleY[6] = - SenshiCanvas.cherryImage.getHeight();;
        	 obstacleSpeed[6] = (byte) (lane - 1);
        	 obstacleReset[6] = false;
         } 
         
         // Moves and paints slots 0 to 4 (3*2 - 1 = 5). Each step subtracts the speed from x and
         // adds it to y, so a slot at speed 2 goes from (144, -h) to (142, 2 - h).
         for (int i = 0; i < 3*2 - 1; i++) 
         {

        	// posun 
        		
        	 obstacleX[i] -= obstacleSpeed[i];
        	 obstacleY[i] += obstacleSpeed[i];
                     	
        	// natočení obrázku překážky
        	 if (i % 2 == 0)
        	 {
        		 // Even slots are painted mirrored and rotated 90 degrees, and odd slots
        		 // untransformed. The transform has to be set for each slot because the same
        		 // sprite paints them all.
        		 SenshiCanvas.cherrySprite.setTransform(Sprite.TRANS_MIRROR_ROT90);
        	 } else
        	 {
        		 SenshiCanvas.cherrySprite.setTransform(Sprite.TRANS_NONE);
        	 }
        	 
             // umístění a vykreslení
        	 SenshiCanvas.cherrySprite.setPosition(obstacleX[i], obstacleY[i]);
        	 // Painting right after setPosition draws this slot. After the loop, the sprite keeps
        	 // the last slot's transform and position.
        	 SenshiCanvas.cherrySprite.paint(g);
         }
 	  
 	 }
  
}
