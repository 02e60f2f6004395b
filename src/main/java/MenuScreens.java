/*
 * Drives the game's menu screens: language choice, sound question, staged resource loading,
 * credits, end-of-run results, screens numbered 14 to 19, and a pause dialog drawn over those
 * numbered screens. Each screen follows the same sequence of calls: init loads images and wraps
 * text, update runs once per frame, reads bit masks from Engine.keys and returns -1 to stay or the
 * number of the screen to switch to, draw paints from static state, and unload nulls what init
 * loaded. All state is static and shared between screens. Some fields, such as mapTop, mapScrollX,
 * creditsY, mapPosX and TextRenderer.wrappedLines, serve more than one screen, so the order of
 * init calls matters.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// MENU SCREEN HANDLERS
public final class MenuScreens
{
    /**
     * Loaded by initLoadingScreen and nulled by unloadLoadingScreen; drawn centred near the top of
     * the loading screen.
     */
    private static	Image			logoImage;
    /**
     * Public, and unlike the other loading images it is not nulled by unloadLoadingScreen, so it
     * stays loaded after loading ends.
     */
    public static	Image			wwwImage;
        
    /**
     * Frame, slider and bullet images make up the loading bar; drawLoadingScreen clips the slider
     * and bullet to the frame's inner area.
     */
    private static	Image			loadingFrameImage;
    private static	Image			loadingSliderImage;
    private static	Image			loadingBulletImage;

    /**
     * Prepares the language picker. The flags image is a strip of five equal frames and the arrows
     * image a strip of two. The arrow swing step depends on screen size, the picker always starts
     * on frame 0, and the method always returns true.
     */
    public static boolean initLanguageScreen()
    {
    	flagsImage = Engine.platform.loadImage("/Flags.png");
    	
        arrowsImage = Engine.platform.loadImage("/Arrows.png");
        arrowOffset = 0;
        
        // Width 240 or more gives a step of 4, otherwise height 176 or more gives 2, otherwise 1.
        // The swing amplitude in updateLanguageScreen scales with the step, so a step of 4 swings
        // out to 24 pixels.
        if (Screen.width >= 240) arrowStep = 4;
        else if (Screen.height >= 176) arrowStep = 2;
        else arrowStep = 1;
    	
        flagIndex = 0;
        Engine.setScreenMode(true, false, -1);
    	return true;
    }
    
    /**
     * Drops only the two picker images; flagIndex and the arrow state stay as they are until
     * initLanguageScreen sets them again.
     */
    public static void unloadLanguageScreen()
    {
        flagsImage = null;
        arrowsImage = null;
    }
    
    /**
     * Runs one frame of the picker and returns -1 until a confirm bit (0x30020) is seen, then
     * stores the choice and returns 4.
     */
    public static int updateLanguageScreen()
    {
        // Change flag index     
        if ((Engine.keys & 0x1010) != 0 && flagIndex > 0) flagIndex--;
        // flagIndex is kept within 0 to 4, matching the five frames of the flags image; presses
        // past either end are ignored.
        if ((Engine.keys & 0x2040) != 0 && flagIndex < 4) flagIndex++;
        
        // Swing the arrows back and forth
        arrowOffset += arrowStep;
        if (arrowOffset > Math.abs(arrowStep * 5)) arrowStep = -arrowStep;
        if (arrowOffset == 0) arrowStep = -arrowStep;
        
        // Save.data[1] is the byte initLoadingScreen switches on to pick a text file, so the value
        // written here decides which texts load. Settings are applied before they are saved.
        if ((Engine.keys & 0x30020) != 0)
        {
            // Store the selected language
            Save.data[1] = (byte)flagIndex;
            Save.applySettings();
            Save.saveSettings();
            return 4;
        }

        return -1;
    }

    /**
     * Paints the current flag centred inside a frame 25 pixels larger on every side. The
     * neighbouring flags peek in from the screen edges, and an arrow is drawn only on a side where
     * a neighbour exists.
     */
    public static void drawLanguageScreen(Graphics g)
    {              
        // Each flag is one fifth of the strip width, and frame n starts at n * flagWidth; the
        // current flag and both neighbours are cut out this way.
        int flagWidth = flagsImage.getWidth() / 5;
        int flagHeight = flagsImage.getHeight();
        
        // The arrows strip has two frames: frame 0 is drawn left of the flag and frame 1 to its
        // right.
        int arrowWidth = arrowsImage.getWidth() / 2;
        int arrowHeight = arrowsImage.getHeight();
               
        // offsetX and offsetY centre the current flag. The left neighbour is drawn at -(2 *
        // flagWidth / 3) so only its right third shows, and the right neighbour at Screen.width -
        // flagWidth / 3 so only its left third shows. The arrows sit 4 pixels outside the current
        // flag plus arrowOffset.
        int offsetX = (Screen.width - flagWidth) / 2;
        int offsetY = (Screen.height - flagHeight) / 2;
        
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, Screen.width, Screen.height);
              
        // Put a frame around the image
        TextRenderer.drawDialogFrame(g, offsetX - 25, offsetY - 25, flagWidth + 50, flagHeight + 50);
        
        // Draw current flag
        Engine.drawImagePart
        (
        	flagsImage, flagIndex * flagWidth, 0, flagWidth, flagHeight,
            g, offsetX, offsetY
        );
        
        // And highlight
        if (arrowStep > 0)
        {
	        // The two nested rectangles form a 2-pixel red border. The sizes add 1 and 3 because
	        // MIDP drawRect covers width + 1 by height + 1 pixels.
	        g.setColor(255, 0, 0);
	        g.drawRect(offsetX - 1, offsetY - 1, flagWidth + 1, flagHeight + 1);
	        g.drawRect(offsetX - 2, offsetY - 2, flagWidth + 3, flagHeight + 3);
        }
        
        // Draw left flag
        if (flagIndex > 0)
        {
            // Left arrow
            Engine.drawImagePart
            (
            	arrowsImage, 0, 0, arrowWidth, arrowHeight,
                g, offsetX - arrowWidth - 4 - arrowOffset, (Screen.height - arrowHeight) / 2
            );
            
            // Left flag
            Engine.drawImagePart
            (
            	flagsImage, (flagIndex - 1) * flagWidth, 0, flagWidth, flagHeight,
                g, -((flagWidth << 1) / 3), (Screen.height - flagHeight) / 2
            );
        }
        
        // Draw right flag
        if (flagIndex < 4)
        {
            // Right arrow
            Engine.drawImagePart
            (
            	arrowsImage, arrowWidth, 0, arrowWidth, arrowHeight,
                g, offsetX + flagWidth + 4 + arrowOffset, (Screen.height - arrowHeight) / 2
            );
            
	        // Right flag
	        Engine.drawImagePart
	        (
	        	flagsImage, (flagIndex + 1) * flagWidth, 0, flagWidth, flagHeight,
                g, (Screen.width - (flagWidth / 3)), (Screen.height - (flagHeight)) / 2
	        );
        }  
    }
    
    /**
     * Wraps text 128 to the screen width minus 60 into the shared TextRenderer.wrappedLines buffer, which
     * unloadSoundScreen clears. Always returns true.
     */
    public static boolean initSoundScreen()
    {
        Engine.setScreenMode(true, true, 1);
        
        // Wrap the question text
        TextRenderer.wrapText
        (
        	Engine.platform.getText(128),
            Screen.width - 60
        );
                
        return true;
    }
    
    /**
     * Empties the shared TextRenderer.wrappedLines array through Engine.clearArray, then drops the reference.
     */
    public static void unloadSoundScreen()
    {
        // Release the wrapped text
        Engine.clearArray(TextRenderer.wrappedLines);
        TextRenderer.wrappedLines = null;        
    }
        
    /**
     * Either answer sets the audio flag and moves on to 6. The 0x20000 bit is tested first, so
     * when both bits are set audio ends up enabled. With neither bit set, -1 keeps the screen.
     */
    public static int updateSoundScreen()
    {        
        if ((Engine.keys & 0x20000) != 0)
        {
            Engine.audio.setEnabled(true);
            return 6;
        }
        else if ((Engine.keys & 0x40000) != 0)
        {
            Engine.audio.setEnabled(false);
            return 6;
        }
        
        return -1;
    }
    
    /**
     * Clears to black and leaves the layout of text 127 to TextRenderer.drawMessageBox, with a 15-pixel margin
     * and a width of the screen minus 30.
     */
    public static void drawSoundScreen(Graphics g)
    {
    	// Clear the screen
    	g.setColor(0,0,0);
        g.fillRect(0, 0, Screen.width, Screen.height);
        
        TextRenderer.drawMessageBox
        (
        	g,
        	15,
            Screen.width - 30,
            Engine.platform.getText(127),
            0
        );
    }

    /**
     * Resets both loading counters, loads the texts chosen by Save.data[1], and loads the images
     * the loading screen itself draws. Every other resource is loaded one group per frame by
     * updateLoadingScreen.
     */
    public static boolean initLoadingScreen()
    {              
        loadStep = 0;
        loadProgress = 0;
        
        Engine.setScreenMode(false, false, -1);
        
        // First set the language        
        switch (Save.data[1])
        {
            // Values 0 to 4 match the five flags of the language picker; any other value loads no
            // text file at all.
            case 0:
                Engine.platform.loadTexts("/Texts.en");
                break;
        
            case 1:
                Engine.platform.loadTexts("/Texts.fr");
                break;
        
            case 2:
                Engine.platform.loadTexts("/Texts.ge");
                break;
                
            case 3:
                Engine.platform.loadTexts("/Texts.it");
                break;
                
            case 4:
                Engine.platform.loadTexts("/Texts.sp");
                break;
        }
        
        // WWW and Logo bitmaps
        wwwImage = Engine.platform.loadImage("/www.png");
        logoImage = Engine.platform.loadImage("/PopcapLogo.png");
        
        // Bitmaps needed for loading bar
        loadingFrameImage = Engine.platform.loadImage("/loadingframe.png");
        loadingSliderImage = Engine.platform.loadImage("/loadingslider.png");
        loadingBulletImage = Engine.platform.loadImage("/loadingbullet.png");
        return true;
    }
    
    // Game ivars
    
    private static	int 			arrowOffset;
    /**
     * Signed per-frame change of arrowOffset; its sign also drives the highlight blink in
     * drawLanguageScreen.
     */
    private static	int			    arrowStep;
    /**
     * Counts from 0 to 100, one per frame; each value selects at most one load group in
     * updateLoadingScreen.
     */
    private static	int				loadStep;
    /**
     * Stays 0 until loadStep reaches 100, then doubles each frame up to 100. The loading bar is
     * drawn from loadStep - loadProgress.
     */
    private static	int				loadProgress;
    /**
     * Holds the result of Save.submitTime when GameLevel.level is 255 and is false otherwise.
     * drawResultsScreen uses it to pick the time caption and passes it to TextRenderer.drawOptionsBox.
     */
    private static	boolean			newBestTime;
    
    /**
     * The picker images are only valid between initLanguageScreen and unloadLanguageScreen.
     */
    private static	Image 			flagsImage;
    private static	Image 			arrowsImage;
    /**
     * The selected frame of the flags image, 0 to 4; confirming the picker stores it in
     * Save.data[1].
     */
    private static	int 			flagIndex;
        
    /**
     * Releases the logo and loading bar images but keeps the public wwwImage.
     */
    public static void unloadLoadingScreen()
    {
        logoImage = null;
        loadingFrameImage = null;
        loadingSliderImage = null;
        loadingBulletImage = null;
    }
    
    /**
     * Spreads resource loading over frames: each call does the work for the current loadStep, if
     * any, then advances it. Gaps in the numbering (0 to 2, 18, 19, 51 to 59, 64 to 69, 73 to 79,
     * 87 to 89) are empty frames that still advance the bar. After step 99 the bar fills, and the
     * call returns 3 once loadProgress reaches 100. Every other call returns -1.
     */
    public static int updateLoadingScreen()
    {              
        // Load one resource group per step
        switch (loadStep)
        {
            case 3:                
				Tank.gunImage = Engine.platform.loadImage("/gun.png");
				break;
				
            case 4:                
                Tank.tankImage = Engine.platform.loadImage("/tank.png");
                // The tank image is a strip of ten equal frames, so one frame is a tenth of its
                // width.
                Tank.frameWidth = Tank.tankImage.getWidth() / 10;
                Tank.frameHeight = Tank.tankImage.getHeight();
				break;
				
            case 5:				
                Tank.homingImage = Engine.platform.loadImage("/homing.png");
				break;
				
            case 6:
                Tank.rocketPodImage  = Engine.platform.loadImage("/rocketpod.png");
				break;
				
            case 7:				
                Tank.flakGunsImage = Engine.platform.loadImage("/flakguns.png");
				break;
				
            case 8:                
                Tank.lasersImage = Engine.platform.loadImage("/lasers.png");
				break;
				
            case 9:				
				Tank.shadowImage = Engine.platform.loadImage("/tankshadow.png");
				break;
				
            case 10:                
                Tank.orbImage = Engine.platform.loadImage("/orb.png");
                // The orbs array is created with six entries in the same step as the orb image.
                Tank.orbs = new int[6];
				break;

			case 11:                
                Tank.staticStrikeImage = Engine.platform.loadImage("/staticstrike.png");
				break;
				
			case 12:                
                Tank.tracksImage = Engine.platform.loadImage("/tracks.png");
				break;
			
			case 13:
                Tank.targetImage = Engine.platform.loadImage("/target.png");
				break;
				
			case 14:
                Tank.casingImage = Engine.platform.loadImage("/casing.png");
				break;
			
			case 15:
                Tank.shieldImage = Engine.platform.loadImage("/shield.png");
                Tank.shieldColorImage = Engine.platform.loadImage("/shieldcolor.png");
				break;
				
			case 16:
                Tank.muzzleFlashImage = Engine.platform.loadImage("/muzzleflash.png");
                break;
                
            case 17:
                Tank.megaBaseImage = Engine.platform.loadImage("/megabase.png");
                break;
                
			case 20:            
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
			    // Steps 20 to 34 pass the step number itself to Shots.load, which chooses what
			    // to load from it. GameState, Hazards and Enemies below are called the same way
			    // for their ranges.
			    Shots.load(loadStep);
			    break;
			    
            case 35:
                Effects.explosionImage = Engine.platform.loadImage("/explosion.png");
                break;
                
            case 36:
                Effects.sparkImage = Engine.platform.loadImage("/spark.png");
                break;
                
            case 37:
                Effects.smokeImage = Engine.platform.loadImage("/smoke.png");
                break;
                
            case 38:
                Effects.debrisImage = Engine.platform.loadImage("/smallrock.png");
                break;
                
            case 39:
                Effects.flashImage = Engine.platform.loadImage("/laserglare.png");
                break;
                
            case 40:           
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
                GameState.load(loadStep);
                break;
                
            case 60:            
            case 61:
            case 62:
            case 63:
                Hazards.load(loadStep);
                break;
                
            case 70:            
            case 71:
            case 72:
                Enemies.load(loadStep);
                break;
                
            case 80:
                Props.mileMarkerImage = Engine.platform.loadImage("/milemarker.png");
                break;
                
            case 81:
                Props.mileTextImage = Engine.platform.loadImage("/miletext.png");
                break;
                
            case 82:
                Props.gasStationImage = Engine.platform.loadImage("/gasstation.png");
                break;
                
            case 83:
                Props.craterImage = Engine.platform.loadImage("/crater.png");
                break;
                
            case 84:
                Props.bulletGlowImage = Engine.platform.loadImage("/bulletglow.png");
                break;
                
            case 85:
                Props.nukeTopImage = Engine.platform.loadImage("/nuketop.png");
                break;
                
            case 86:
                Props.nukeBottomImage = Engine.platform.loadImage("/nukebot.png");
                break;
                
            case 90:
                // Steps 90 to 94 load effects 0 to 9 in pairs, each with 1 as the second argument.
                // Steps 95 to 99 load music 10 to 14, each with -1.
                Sound.loadEffect(0, 1);
                Sound.loadEffect(1, 1);                
                break;
                
            case 91:
                Sound.loadEffect(2, 1);
                Sound.loadEffect(3, 1);                
                break;
                
            case 92:
                Sound.loadEffect(4, 1);
                Sound.loadEffect(5, 1);                
                break;
                
            case 93:
                Sound.loadEffect(6, 1);
                Sound.loadEffect(7, 1);                
                break;
                
            case 94:
                Sound.loadEffect(8, 1);
                Sound.loadEffect(9, 1);                
                break;
                
            case 95:
                Sound.loadMusic(10, -1);                
                break;
                
            case 96:
                Sound.loadMusic(11, -1);                
                break;
                
            case 97:
                Sound.loadMusic(12, -1);                
                break;
                
            case 98:
                Sound.loadMusic(13, -1);                
                break;
               
            case 99:
                Sound.loadMusic(14, -1);                
                break;
        }
               
        // All steps done, fill the progress bar before moving on
        if (loadStep == 100)
        {        
            // Reached only after all steps are done. loadStep is no longer advanced, so it stays
            // at 100 while the bar fills.
            if (loadProgress == 100)
            {
                return 3;
            }
            
            // Progress doubles each frame
            if (loadProgress == 0) loadProgress = 1;
            else loadProgress += loadProgress;
            
            // Doubling from 1 gives 1, 2, 4, ..., 64, then 128, which is cut to 100. The ninth
            // call after reaching step 100 therefore sees 100 and returns 3.
            if (loadProgress > 100) loadProgress = 100;           
            return -1;
        }
        
        // Because the increment comes after the switch, step 0 runs on the first call, and the
        // switch never sees step 100.
        loadStep ++;
        return -1;
    }
    
    /**
     * Draws the logo, the loading bar with its caption, and wwwImage centred in a 30-pixel strip
     * at the bottom. Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER in the MIDP Graphics API.
     */
    public static void drawLoadingScreen(Graphics g)
    {
    	// Clear the screen
        g.setColor(0,0,0);
        // The logo is centred horizontally but placed only one eighth of the way into the spare
        // vertical space, using shifts for both divisions.
        g.fillRect(0, 0, Screen.width, Screen.height);
               
        // Draw logo
        g.drawImage
        (
        	logoImage,
            (Screen.width - logoImage.getWidth()) >> 1,
            (Screen.height - logoImage.getHeight()) >> 3,
            20
        );
        
        // Draw loading bar frame
        int frameHeight = loadingFrameImage.getHeight();
        // Puts the bar two and a half frame heights above the bottom edge: a 320-pixel screen with
        // a 20-pixel frame gives 320 - 40 - 10 = 270.
        int frameOffsetY = Screen.height - (frameHeight << 1) - frameHeight / 2; 
        
        int frameWidth = loadingFrameImage.getWidth();
        int frameOffsetX = (Screen.width - frameWidth) / 2;
                      
        // While loading, loadProgress is 0, so the slider shift is loadStep percent of the slider
        // width. Once loading ends, loadProgress grows and the shift shrinks back towards 0. For a
        // 200-pixel slider at step 50, sliderWidth and sliderOffsetX are both 100.
        int sliderWidth = (loadingSliderImage.getWidth() * (loadStep - loadProgress)) / 100;      
        int sliderOffsetX = (loadingSliderImage.getWidth() * loadStep) / 100;
        
        g.drawImage
        (
        	loadingFrameImage,
        	frameOffsetX,
            frameOffsetY,
            20
        );
        
        // Paint the bullets and the slider inside the frame
        g.setClip(frameOffsetX + 7, frameOffsetY + 7, frameWidth - 14, frameHeight - 14);
        
        // The bullet follows the slider's leading edge. At step 50 with a 200-pixel slider it
        // lands at frameOffsetX + 7 - 100 + 200, which is 107 pixels into the frame. The clip set
        // above keeps both images inside the frame's 7-pixel border.
        g.drawImage
        (
        	loadingBulletImage,
            frameOffsetX + 7 - sliderOffsetX + loadingSliderImage.getWidth(),
            frameOffsetY + 7, 
            20
        );
        
        // The slider is pushed left by sliderWidth. While loadProgress is 0, its right edge ends
        // at the same x as the bullet.
        g.drawImage
        (
        	loadingSliderImage,
            frameOffsetX + 7 - sliderWidth,
            frameOffsetY + 7, 
            20
        );
        
        // The clip goes back to the full screen so the caption and the bottom image are not cut
        // off.
        g.setClip(0, 0, Screen.width, Screen.height);
        
        // Draw caption above the bar
        g.setColor(255, 255, 255);
        
        // The caption is centred on Screen.width / 2 by anchor 17 and sits one default-font line
        // plus 4 pixels above the bar.
        g.drawString
        (
        	Engine.platform.getText(17),
        	Screen.width / 2,
            frameOffsetY - 4 - Font.getDefaultFont().getHeight(),
            17
        );
        
        // Small WWW text at bottom
    	g.drawImage
    	(
    		wwwImage,
	        (Screen.width - wwwImage.getWidth()) >> 1,
	        (Screen.height - 30) + ((30 - wwwImage.getHeight()) / 2),
	        20
    	);
    }
    
    /**
     * Submits the finished run through the same three-way branch as initResultsScreen, saves
     * records, loads the eight images shown between credit lines, wraps text 243 and starts music
     * 10. Always returns true.
     */
    public static boolean initCreditsScreen()
    {
        // Submit the result of the finished run
        if (GameLevel.level == 255)
        {
            // When GameLevel.level is 255 the run is submitted as a time with stage and kill count.
            // Below 512 it is submitted as a score for that level. Otherwise it is a survival
            // score keyed by the low byte, so 515 is submitted under 3.
            newBestTime = Save.submitTime(GameState.elapsedTime, Waves.stage + 1, Enemies.killed);
        }
        else if (GameLevel.level < 512)
        {
            newBestTime = false;
            Save.submitScore(GameState.score, GameLevel.level);
        }
        else
        {
            newBestTime = false;
            Save.submitSurvivalScore(GameState.score, GameLevel.level & 0xff);
        }
        
        Save.saveSettings();
        
        // Images shown between the credit lines
        Enemies.creditImages = new Image[8];
        // Order matters: drawCreditsScreen takes the images in sequence, one per '#' line of the
        // wrapped text, so the n-th '#' line shows entry n.
        Enemies.creditImages[0] = Engine.platform.loadImage("/PopcapLogo.png");
        Enemies.creditImages[1] = Engine.platform.loadImage("/banner.png");
        Enemies.creditImages[2] = Engine.platform.loadImage("/www.png");
        Enemies.creditImages[3] = Engine.platform.loadImage("/banner4.png");
        Enemies.creditImages[4] = Engine.platform.loadImage("/banner3.png");
        Enemies.creditImages[5] = Engine.platform.loadImage("/banner2.png");
        Enemies.creditImages[6] = Engine.platform.loadImage("/banner1.png");
        Enemies.creditImages[7] = Engine.platform.loadImage("/www.png");
        
        // Starting at Screen.height puts the first line just below the visible area.
        creditsY = Screen.height;
        Engine.setScreenMode(true, false, -1);
        
        TextRenderer.wrapText
        (
        	Engine.platform.getText(243),
            Screen.width - 60
        );
        
        Sound.playMusic(10);
        return true;
    }
    
    /**
     * Releases both the credit images and the shared wrapped lines.
     */
    public static void unloadCreditsScreen()
    {
        Engine.clearArray(Enemies.creditImages);
        Enemies.creditImages = null;
        Engine.clearArray(TextRenderer.wrappedLines);
        TextRenderer.wrappedLines = null;
    }
    
    /**
     * A confirm bit leaves with 6. Otherwise the text rises one pixel per frame, and
     * drawCreditsScreen resets creditsY once everything has scrolled off.
     */
    public static int updateCreditsScreen()
    {
        if ((Engine.keys & 0x30020) != 0)
        {
            return 6;
        }
        
        // Scroll the credits upwards
        creditsY --;
        return -1;
    }
    
    /**
     * Lays the credits out from creditsY downwards. A normal line takes one font height. A '#'
     * line instead shows the next credit image and takes the image height plus two font heights,
     * with the image drawn one font height below the line's top.
     */
    public static void drawCreditsScreen(Graphics g)
    {
        int lineY = creditsY;
        int line = 0;
        int image = 0;
        
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, Screen.width, Screen.height);
        g.setColor(255, 255, 255);
        
        // Once the top is above 0, entries lying fully above the screen are skipped, advancing
        // lineY and the image index, so drawing starts at the first entry that is partly visible.
        // With a 16-pixel font and lineY at -20, the first line ends at -4 and is skipped; the
        // next ends at 12 and is drawn from -4.
        if (lineY < 0)
        {
            // Skip the lines above the screen, "#" lines stand for an image
            for (; line != TextRenderer.lineCount; line ++)
            {
                if (!TextRenderer.wrappedLines[line].startsWith("#"))
                {
                    if (lineY + TextRenderer.largeFont.getHeight() > 0) break;
                    
                    lineY += TextRenderer.largeFont.getHeight();
                }
                else
                {
                    // An image entry is skipped only when the image and both spacing lines are
                    // above the top, the same height the drawing loop advances by.
                    if (lineY + Enemies.creditImages[image].getHeight() + (TextRenderer.largeFont.getHeight() << 1) > 0) break;
                    
                    lineY += Enemies.creditImages[image ++].getHeight() + (TextRenderer.largeFont.getHeight() << 1);
                }
            }
            
            // Everything scrolled out, start again from the bottom
            if (line == TextRenderer.lineCount)
            {
                // After the last entry has passed, scrolling restarts from the bottom and nothing
                // is drawn this frame.
                creditsY = Screen.height;
                return;
            }
        }
        
        g.setFont(TextRenderer.largeFont);
        
        // Drawing stops at the bottom edge or when the lines run out.
        while (lineY < Screen.height)
        {
            if (line == TextRenderer.lineCount) return;
            
            if (!TextRenderer.wrappedLines[line].startsWith("#"))
            {
                g.drawString
                (
                	TextRenderer.wrappedLines[line],
                	(Screen.width - TextRenderer.largeFont.stringWidth(TextRenderer.wrappedLines[line])) / 2,
                	lineY,
                	20
                );
                lineY += TextRenderer.largeFont.getHeight();
            }
            else
            {
                // The image gets one font height of space above and below it.
                int imageY = lineY + TextRenderer.largeFont.getHeight();
                
                g.drawImage
                (
                	Enemies.creditImages[image],
                	(Screen.width - Enemies.creditImages[image].getWidth()) / 2,
                	imageY,
                	20
                );
                lineY = imageY + (Enemies.creditImages[image ++].getHeight() + TextRenderer.largeFont.getHeight());
            }
            
            line ++;
        }
    }
    
    /**
     * Submits the run the same way as initCreditsScreen, then selects the first button and starts
     * music 13. Unlike the credits screen it does not call Save.saveSettings.
     */
    public static boolean initResultsScreen()
    {
        // Submit the result of the finished run
        if (GameLevel.level == 255)
        {
            newBestTime = Save.submitTime(GameState.elapsedTime, Waves.stage + 1, Enemies.killed);
        }
        else if (GameLevel.level < 512)
        {
            newBestTime = false;
            Save.submitScore(GameState.score, GameLevel.level);
        }
        else
        {
            newBestTime = false;
            Save.submitSurvivalScore(GameState.score, GameLevel.level & 0xff);
        }
        
        TextRenderer.optionChoice = 0;
        Sound.playMusic(13);
        Engine.setScreenMode(true, false, -1);
        return true;
    }
    
    /**
     * Releases the level through GameLevel.unloadLevel and resets the button choice.
     */
    public static void unloadResultsScreen()
    {
        GameLevel.unloadLevel();
        TextRenderer.optionChoice = 0;
    }
    
    /**
     * Handles the two-button choice after a run. A bit from either mask, 0x4004 or 0x8100, toggles
     * between buttons 0 and 1. Confirm stops all sounds; button 0 resets the run state for another
     * go, and button 1 returns 6.
     */
    public static int updateResultsScreen()
    {
        TextRenderer.blinkTimer ++;
        
        // Toggle between the two buttons
        if ((Engine.keys & 0x4004) != 0 || (Engine.keys & 0x8100) != 0)
        {
            if (TextRenderer.optionChoice != 0)
                TextRenderer.optionChoice = 0;
            else
                TextRenderer.optionChoice = 1;
        }
        
        if ((Engine.keys & 0x30020) != 0)
        {
            Sound.stopAll();
            
            if (TextRenderer.optionChoice == 0)
            {
                Sound.playEffect(6);
                GameState.reset();
                Tank.reset();
                Enemies.reset();
                
                // Replay depends on the GameLevel.level range. Below 255, level 0 resets structures
                // and any other level restores saved progress through Save.applyProgress. From
                // 255 up, structures are reset and any value of 512 or more is set back to 512, so
                // its low byte becomes 0.
                if (GameLevel.level < 255)
                {
                    if (GameLevel.level == 0)
                        Hazards.reset();
                    else
                        Save.applyProgress();
                }
                else
                {
                    Hazards.reset();
                    
                    if (GameLevel.level >= 512) GameLevel.level = 512;
                }
                
                // Levels 1 to 254 restart music 10 and go to 16; level 0, 255 to 511, and 512 and
                // above go to 8.
                if (GameLevel.level != 0 && GameLevel.level < 255)
                {
                    Sound.playMusic(10);
                    return 16;
                }
                
                return 8;
            }
            
            return 6;
        }
        
        return -1;
    }
    
    /**
     * Builds label and value pairs for TextRenderer.drawOptionsBox: score rows below 255, time rows from 255 to
     * 511, and survival rows from 512. It then draws two buttons under the table at the y the
     * table returns.
     */
    public static void drawResultsScreen(Graphics g)
    {
        GameLevel.paintGameplay(g);
        
        String[] rows;
        
        if (GameLevel.level < 255)
        {
            rows = new String[]
            {
            	Engine.platform.getText(174), "" + GameState.score,
            	Engine.platform.getText(175), "" + Enemies.killed,
            	Engine.platform.getText(176), "" + (Enemies.killed * 100 / Enemies.total) + "%",
            	Engine.platform.getText(180), "" + Enemies.bonusCount
            };
        }
        else if (GameLevel.level < 512)
        {
            // Times are shown as minutes'seconds"
            if (newBestTime)
            {
                String timeText;
                
                // elapsedTime is split as milliseconds: minutes from / 60000 and seconds from %
                // 60000 / 1000, with a '0' inserted when seconds are under 10. Example: 125000
                // gives 2 minutes and 5 seconds, shown as 2'05".
                if (GameState.elapsedTime % 60000 / 1000 > 9)
                    timeText = "" + GameState.elapsedTime / 60000 + "'" + GameState.elapsedTime % 60000 / 1000 + "\"";
                else
                    timeText = "" + GameState.elapsedTime / 60000 + "'0" + GameState.elapsedTime % 60000 / 1000 + "\"";
                
                String bestText;
                
                // The best time uses the same format, calling Save.getBestTime once for each
                // part.
                if (Save.getBestTime() % 60000 / 1000 > 9)
                    bestText = "" + Save.getBestTime() / 60000 + "'" + Save.getBestTime() % 60000 / 1000 + "\"";
                else
                    bestText = "" + Save.getBestTime() / 60000 + "'0" + Save.getBestTime() % 60000 / 1000 + "\"";
                
                // With newBestTime set, the first caption is text 184 instead of 182; the rows
                // are otherwise the same.
                rows = new String[]
                {
                	Engine.platform.getText(184), timeText,
                	Engine.platform.getText(183), bestText,
                	Engine.platform.getText(175), "" + Enemies.killed,
                	Engine.platform.getText(176), "" + (Enemies.killed * 100 / Enemies.total) + "%",
                	Engine.platform.getText(180), "" + Enemies.bonusCount
                };
            }
            else
            {
                String timeText;
                
                if (GameState.elapsedTime % 60000 / 1000 > 9)
                    timeText = "" + GameState.elapsedTime / 60000 + "'" + GameState.elapsedTime % 60000 / 1000 + "\"";
                else
                    timeText = "" + GameState.elapsedTime / 60000 + "'0" + GameState.elapsedTime % 60000 / 1000 + "\"";
                
                String bestText;
                
                if (Save.getBestTime() % 60000 / 1000 > 9)
                    bestText = "" + Save.getBestTime() / 60000 + "'" + Save.getBestTime() % 60000 / 1000 + "\"";
                else
                    bestText = "" + Save.getBestTime() / 60000 + "'0" + Save.getBestTime() % 60000 / 1000 + "\"";
                
                rows = new String[]
                {
                	Engine.platform.getText(182), timeText,
                	Engine.platform.getText(183), bestText,
                	Engine.platform.getText(175), "" + Enemies.killed,
                	Engine.platform.getText(176), "" + (Enemies.killed * 100 / Enemies.total) + "%",
                	Engine.platform.getText(180), "" + Enemies.bonusCount
                };
            }
        }
        else
        {
            // For survival runs the second row shows the low byte of GameLevel.level.
            rows = new String[]
            {
            	Engine.platform.getText(174), "" + GameState.score,
            	Engine.platform.getText(175), "" + (GameLevel.level & 0xff),
            	Engine.platform.getText(180), "" + Enemies.bonusCount
            };
        }
        
        // The table starts at y 10 with width Screen.width - 20 and returns the y of the first
        // button; the second button sits 24 pixels lower.
        int buttonY = TextRenderer.drawOptionsBox(g, 10, Screen.width - 20, Engine.platform.getText(179), rows, 2, newBestTime);
        
        TextRenderer.drawCenteredButton(g, buttonY, Screen.width / 2 + Screen.width / 6, TextRenderer.optionChoice == 0, Engine.platform.getText(181));
        TextRenderer.drawCenteredButton(g, buttonY + 24, Screen.width / 2 + Screen.width / 6, TextRenderer.optionChoice == 1, Engine.platform.getText(16));
    }
    
    // Game ivars
    
    private static	int[]	mapCoords =
    {
    	5,   0,
    	4,  88,
    	58, 57,
    	56, 101,
    	126, 42,
    	122, 3,
    	217, 22,
    	152, 79,
    	196, 108,
    	125, 158
    };
    
    /**
     * Coordinate arrays whose meaning depends on the screen. On 14, entries 0 to 3 are
     * corner-marker offsets scaled by 256 / 20 and entry 4 is the country's map position. On 15
     * they hold the country image and two caption lines. On 17 they hold ten alien slots.
     * mapCoords holds ten x,y pairs indexed by country type times two.
     */
    private static 	int[]		mapPosX; 
	private static 	int[]		mapPosY;
	
	/**
	 * Screen 14 images, loaded by initScreen and nulled by unloadScreen; screen 15 loads
	 * countryImage again.
	 */
	private static 	Image		mapImage;
	private static 	Image		countryImage;
	private static 	Image		mapRectImage;
	
	/**
	 * True while the pause dialog is open. updateScreen then hands every frame to updatePauseMenu,
	 * and drawScreen overlays drawPauseMenu. openPauseMenu ignores calls while it is set.
	 */
	public 	static	boolean		busy;
	/**
	 * mapScrollX shifts the map by 0, -40 or -80 pixels, and mapTop is the map's top edge. Both
	 * are set only by screen 14 and reused by screen 15, so 14 must be initialised first.
	 */
	private static	int			mapScrollX;
	private static	int			mapTop;
	/**
	 * Text 26, a space and GameLevel.level + 1; drawn as the title on screens 14 and 15.
	 */
	private static	String		titleText;	
	/**
	 * True when two caption lines fit below the map; when false only the first line is drawn.
	 */
	private static  boolean		secondCaptionFits;
	
	/**
	 * Counts frames on screen 14 and drives the country blink and the corner-marker animation;
	 * screen 15 assigns it but does not advance it.
	 */
	private static	int			introTimer;	
	/**
	 * True on a frame where every screen 15 element was already in place; only then is the
	 * briefing text drawn.
	 */
	private static 	boolean		piecesInPlace;
	/**
	 * Describe the window of wrapped briefing lines: scrollCount lines from scrollTop are drawn.
	 * scrollVisible enables the 0x8100 and 0x4004 keys and the blinking markers when the text does
	 * not fit.
	 */
	private static  boolean		scrollVisible;
	private static  int			scrollTop;
	private static  int			scrollCount;
	
	/**
	 * Initialises screens 14 to 19 and always returns true, for other values too. busy is cleared
	 * first, so a newly entered screen never starts with the pause dialog open.
	 */
	public static boolean initScreen(int screenType)
	{
		busy = false;
		
		switch (screenType)
		{
			// Picks the country from GameLevel.level: level 18 uses type 9, any other level uses
			// level % 9, so 0 and 9 both use type 0. coordIndex is the index of that type's x in
			// mapCoords; for level 18 both are set directly to 9 and 18.
			case 14:				
		        int coordIndex;
		        
		    	int countryType;
		    	
		    	if (GameLevel.level != 18)
		    	{
		    		countryType = GameLevel.level % 9;
					coordIndex = countryType << 1;
		    	}
		    	else
		    	{
		    		countryType = 9;
		    		coordIndex = 18;
		    	}
		    	
		    	// Draw map with texts
				mapImage = Engine.platform.loadImage("/map.jpg");
				
			    countryImage = Engine.platform.loadImage("/country" + countryType + ".png");
			    
				// Levels whose remainder modulo 9 is 4 to 8 shift the map 80 pixels left.
				// Remainders 0 to 3 use no shift, except level 18, whose remainder is 0, which
				// shifts 40.
				if ((GameLevel.level % 9) < 4)
				{
					if (GameLevel.level == 18) mapScrollX = -40;
					else mapScrollX = 0;
				} else mapScrollX = -80;
								
				mapRectImage = Engine.platform.loadImage("/maprect.png");				
				// Starts true and is cleared when the title, the map, two font lines and 2 pixels
				// of margin are taller than the screen.
				secondCaptionFits = true;
				
				// Room for a second line of text below the map?
				if ((Screen.height - 2 - (TextRenderer.largeFont.getHeight() << 1) -
					TextRenderer.font14Image.getHeight() - mapImage.getHeight() < 0)) secondCaptionFits = false;
				
				// mapTop is the title height plus half the leftover space, which centres the map
				// in the area below the title. When only one caption fits, only one font height is
				// reserved.
				if (secondCaptionFits)
				{
					mapTop = TextRenderer.font14Image.getHeight() 
						     + (Screen.height
						     - 2 - (TextRenderer.largeFont.getHeight() << 1) 
						     - TextRenderer.font14Image.getHeight() 
							 - mapImage.getHeight()) / 2;
				}
				else
				{
					mapTop = TextRenderer.font14Image.getHeight() 
				     + (Screen.height
				     - 2 - (TextRenderer.largeFont.getHeight()) 
				     - TextRenderer.font14Image.getHeight() 
					 - mapImage.getHeight()) / 2;
		
				}
				
				introTimer = 0;
				
				// X, Y vectors
				mapPosX = new int[5];
				// Entries 0 to 3 are target offsets for the four corner markers, scaled by 256 /
				// 20 so that drawScreen can multiply by phaseIntro (0 to 20) and divide by 256.
				// Example: startX 58 with no map shift gives ((58 - 4) << 8) / 20 = 691, and at
				// phase 20, 691 * 20 / 256 = 53.
				mapPosY = new int[5];
				
				int startX = mapCoords[coordIndex];
				int startY = mapCoords[coordIndex + 1];
				
				mapPosX[4] = startX;
				mapPosY[4] = startY;

				// Negative offsets become 0, so markers for a country near the map's left or top
				// edge stay on that edge.
				mapPosX[0] = ((startX + mapScrollX - 4) << 8) / 20;
				if (mapPosX[0] < 0) mapPosX[0] = 0;
				
				mapPosY[0] = ((startY - 4) << 8) / 20;
				if (mapPosY[0] < 0) mapPosY[0] = 0;
		
				// The right-hand markers are measured from their resting place at the right screen
				// edge. This offset is the country's right edge plus 4 minus that resting x, where
				// a marker is a quarter of mapRectImage wide.
				mapPosX[1] = 
					((startX + mapScrollX + countryImage.getWidth() 
				    - (mapRectImage.getWidth() / 4) + 4
					- (Screen.width - (mapRectImage.getWidth() / 4))) << 8) / 20;
					
				mapPosY[1] = mapPosY[0];
				
				mapPosX[2] = mapPosX[0];
				// The bottom markers rest at the map's bottom edge. This offset is the country's
				// bottom edge plus 4 minus that resting y.
				mapPosY[2] = (((startY + countryImage.getHeight() 
					- mapRectImage.getHeight() + 4) 
					- (mapImage.getHeight() - mapRectImage.getHeight())) << 8) / 20;
					
				mapPosX[3] = mapPosX[1];
				mapPosY[3] = mapPosY[2];
							
		        titleText = Engine.platform.getText(26) + " " + (GameLevel.level + 1);
		        return true;
						
			// Map screen: the country image and two caption lines start away from their final
			// places and slide in during updateScreen. Text 65 + GameLevel.level is wrapped to width
			// - 32 as the briefing and can scroll once everything is in place.
			case 15:		        
		        int coordCountryType;
		        
		    	if (GameLevel.level != 18)
					coordCountryType = GameLevel.level % 9;
		    	else
					coordCountryType = 9;
		    	
		        countryImage = Engine.platform.loadImage("/country" + coordCountryType + ".png");
		        
		        int coordX = coordCountryType << 1;
				mapPosX = new int[3];
				mapPosY = new int[3];
				
				// The country starts at its map coordinates shifted by mapScrollX, a value left by
				// screen 14, and without mapTop added.
				mapPosX[0] = mapCoords[coordX] + mapScrollX;
				mapPosY[0] = mapCoords[coordX + 1];
				
				// Center both description lines, starting below the screen
				String line1 = Engine.platform.getText(27 + GameLevel.level);
				String line2 = Engine.platform.getText(46 + GameLevel.level);
				
				mapPosX[1] = (Screen.width - TextRenderer.largeFont.stringWidth(line1)) / 2;
				// Both caption lines start 222 pixels below mapTop and slide up to just under the
				// country image.
				mapPosY[1] = mapTop + 222;
				mapPosX[2] = (Screen.width - TextRenderer.largeFont.stringWidth(line2)) / 2;
				mapPosY[2] = mapTop + 222 + TextRenderer.largeFont.getHeight();
				
				TextRenderer.wrapText
		        (
		        	Engine.platform.getText(65 + GameLevel.level),
		            Screen.width - 32
		        );
		        
		        titleText = Engine.platform.getText(26) + " " + (GameLevel.level + 1);
		        
		        // Scrolling starts disabled with every wrapped line counted; updateScreen narrows
		        // scrollCount if the text does not fit.
		        scrollTop = 0;
		        scrollCount = TextRenderer.lineCount;
		        piecesInPlace = false;
                introTimer = (Screen.width - TextRenderer.measureText(titleText)) / 2;

                Engine.setScreenMode(true, true, 3);
				return true;
				
			// Armory: loads its images, places the sample tank at the bottom centre and works out
			// the spendable points.
			case 16:
                // Load Armory bitmaps
		        armoryTitleImage = Engine.platform.loadImage("/armorytitle.png");		        
		        armorySideImage = Engine.platform.loadImage("/armoryside.png");		             
		        armoryBottomImage = Engine.platform.loadImage("/armorybottom.png");
		        upgradesImage = Engine.platform.loadImage("/upgrades.png");
		        upgradeLevelImage = Engine.platform.loadImage("/upgradelvl.png");
		        armoryBigButtonImage = Engine.platform.loadImage("/armorybigbtn.png");
                        
		        // Upgrade scrolling text
                creditsY = Screen.width / 3;
                
            	// Reuse tank info for armory screen
            	Background.scroll = 0;
            	
        		// creditsY is reused here as the x of the scrolling upgrade description, starting
        		// a third of the way across. The Tank globals set below are shared with the game
        		// tank, which Tank.animate and Tank.draw use for the sample.
        		Tank.posX = (Screen.width - Tank.frameWidth) / 2;
                Tank.posY = Screen.height - 75;
                                                
        		Tank.barrelOffset = 0;
        		Tank.gunPhase = 0;
        		
                Tank.altitude = 64;
                Tank.energy = Tank.maxEnergy;

    			Tank.turretAngle = 0;    			
                Tank.turretSpeed = 0;
                
    			GameLevel.stateFlags = 0;
    			
    			// armorySelection runs 0 to 2 down the left column and 3 to 5 down the right.
    			// armoryPoints below is GameLevel.level minus the six upgrade levels: at level 5 with
    			// two upgrades at 2 and 1, 2 points remain.
    			armorySelection = 0;
    			
    			// Calculate available points
				armoryPoints = GameLevel.level
							  - Tank.upgradeLeftTop - Tank.upgradeRightTop - Tank.upgradeLeftMiddle
							  - Tank.upgradeRightBottom - Tank.upgradeLeftBottom - Tank.upgradeRightMiddle;
				
			    armoryMessageShown = false;
    			
                Engine.setScreenMode(true, true, 3);                
    			return true;	
    			
			// Summary screen: wraps text 235 to width - 20, starts the text just above the softkey
			// bar, and prepares ten empty alien slots (-1 means free) with six images to pick
			// from.
			case 17:
		        TextRenderer.bannerImage = Engine.platform.loadImage("/banner.png");
		        TextRenderer.rockImage = Engine.platform.loadImage("/rock.png");
		        
		        TextRenderer.menuTankImage = Engine.platform.loadImage("/menutank.png");
		        TextRenderer.wheelImage = Engine.platform.loadImage("/wheel.png");
		        
		        TextRenderer.wrapText
		        (
		        	Engine.platform.getText(235),
		            Screen.width - 20
		        );
                
                Engine.setScreenMode(true, true, 3);
                
                // The y of the first summary line; it decreases one pixel per frame.
                summaryY = Screen.height - Engine.softkeyImage.getHeight();
                
		        // Slots for the aliens flying in the background
		        mapPosX = new int[10];
		        mapPosY = new int[10];
		        
		        speeds = new int[10];
		        imageIndex = new int[10];
		        
		        for (int n = 0; n < 10; n++)
		        {
		       		imageIndex[n] = -1;		        	
		        }
		        
		        // Use specific aliens to display
		        enemyImages = new Image[6];
		        enemyImages[0] = Engine.platform.loadImage("/nmy2.png");
		        enemyImages[1] = Engine.platform.loadImage("/nmy4.png");
		        enemyImages[2] = Engine.platform.loadImage("/nmy8.png"); 
		        enemyImages[3] = Engine.platform.loadImage("/nmy9.png");
		        enemyImages[4] = Engine.platform.loadImage("/nmy13.png");
		        enemyImages[5] = Engine.platform.loadImage("/nmy1.png");
		        
		        // Start music
		        Sound.playMusic(10);
				return true;
				
			// Screens 18 and 19 differ only in the text they wrap, 121 or 123; both reset the
			// selection.
			case 18:
		        // Reset selection
		        TextRenderer.optionChoice = 0;
		        TextRenderer.wrapText
		        (
		        	Engine.platform.getText(121),
		            Screen.width - 60
		        );
                
                Engine.setScreenMode(true, true, 3);                
                return true;
                
			case 19:
		        // Reset selection
		        TextRenderer.optionChoice = 0;
		        TextRenderer.wrapText
		        (
		        	Engine.platform.getText(123),
		            Screen.width - 60
		        );
                
                Engine.setScreenMode(true, true, 3);                
                return true;
		}
			
		return true;
	}
	
    /**
     * Releases what initScreen loaded for the given screen. Screen 15 falls through to release
     * TextRenderer.wrappedLines as 18 and 19 do. Screen 16 also clears TextRenderer.wrappedLines,
     * which it fills when it shows the unspent-points message.
     */
    public static void unloadScreen(int screenType)
    {
		switch (screenType)
		{
			case 14:
				titleText = null;
				mapImage = null;
				mapRectImage = null;
				countryImage = null;
				mapPosX = null;
				mapPosY = null;
				return;
				
			case 15:
				titleText = null;
				countryImage = null;
				// Fall through to release the wrapped text
				
			case 18:
			case 19:
				// Release the wrapped text
		        Engine.clearArray(TextRenderer.wrappedLines);
		        TextRenderer.wrappedLines = null;
		        return;
		        
			case 16:
				armoryTitleImage = null;
				armorySideImage = null;
				upgradesImage = null;
				armoryBottomImage = null;
				upgradeLevelImage = null;
				armoryBigButtonImage = null;
				
		        Engine.clearArray(TextRenderer.wrappedLines);
		        TextRenderer.wrappedLines = null;
				break;
		
			case 17:
				TextRenderer.menuTankImage = null;
				TextRenderer.rockImage = null;
				TextRenderer.wheelImage = null;
				TextRenderer.bannerImage = null;
				
				// Release the wrapped text
		        Engine.clearArray(TextRenderer.wrappedLines);
		        TextRenderer.wrappedLines = null;
				
				mapPosX = null;
				mapPosY = null;
				
				speeds = null;
				imageIndex = null;
				
				Engine.clearArray(enemyImages);
				enemyImages = null;
				return;
		}
		
	}
    
    /**
     * 0 is the main pause list, 1 the options list and 3 the confirmation; 4 is set when the
     * confirmation is accepted. Any other value draws nothing, and updatePauseMenu just returns
     * -1.
     */
    private static int        	dialogStage;
    /**
     * Selections wrap around: mainSelection and optionSelection run 0 to 2, and confirmSelection
     * is 0 or 1.
     */
    private static int          mainSelection;
    private static int          optionSelection;
    private static int 			confirmSelection;
   
    /**
     * Opens the dialog once; a second call while busy is ignored. All sounds stop, and the
     * highlight starts on item 2, the entry that closes the dialog.
     */
    public static void openPauseMenu(int musicId)
    {
		if (busy) return;
		busy = true;
		dialogStage = 0;        
		// Stop all sounds
		Sound.stopAll();
		mainSelection = 2;		
        Engine.setScreenMode(true, true, 2);
    }
    
    /**
     * Resumes with Sound.playMusic(musicId), so the value passed in is used as a music id;
     * updateScreen always passes 10.
     */
    private static void closePauseMenu(int musicId)
    {
    	busy = false;
    	
        Engine.setScreenMode(true, true, 3);
               
        // Resume music        
        Sound.playMusic(musicId);
    }
    
    /**
     * Runs one frame of the pause dialog and returns -1, or 6 when the confirmation is accepted.
     * In the main list the 0x40000 bit is checked before confirm and movement.
     */
    public static int updatePauseMenu(int musicId)
    {
		switch (dialogStage)
		{
	        case 0:

				// The 0x40000 bit closes the dialog straight from the main list.
				if ((Engine.keys & 0x40000) != 0)
				{
                    // Back to the screen
                    Sound.playEffect(6);
					closePauseMenu(musicId);
					return -1;
				}
	                        	
	            if
	            ((Engine.keys & 0x30020) != 0)
	            {            			
                    // Click sound
                    Sound.playEffect(6);
	            	
	            	// Item 0 opens the options with the first option selected, item 1 opens the
	            	// confirmation with its second button preselected, and item 2 closes the
	            	// dialog.
	            	switch (mainSelection)
	            	{
		            	case 0:
		            		optionSelection = 0;
		            		dialogStage = 1;
		            		break;
	
		            	case 1:
		            		confirmSelection = 1;
		            		dialogStage = 3;
		            		break;
		            		
		            	case 2:
		            		closePauseMenu(musicId);
		            		break;

		            	default:
		            	    break;
	            	}
	
	                return -1;	            	
	            }
	            
	            // Move up or down
	            if ((Engine.keys & 0x4004) != 0)
	            {
	            	if (mainSelection > 0)
	            		mainSelection --;	            	
	            	else
	            		mainSelection = 2;
	            }
	            
	            if ((Engine.keys & 0x8100) != 0)
	            {
	            	if (mainSelection < 2)
	            		mainSelection ++;
	            	else
	            		mainSelection = 0;            	
	            }
	            
	            break;
	            
	        case 1:
	       		// In the options list the 0x1010 bits switch the selected option on and the 0x2040
	       		// bits switch it off. Settings are saved each time, and a click plays after
	       		// either.
	       		if ((Engine.keys & 0x1010) != 0)
	       		{
	       			switch (optionSelection)
	       			{
		       			case 0:
		       				// Check if toggle is needed
		       				if (!Engine.audio.isEnabled())
		       				{
		       	                // Turn sound on and play a click
		       					Engine.audio.setEnabled(true);
		       					// Enabling audio plays an extra click here, followed by the common
		       					// click below.
		       					Sound.playEffect(6);
		       				}
		       				
		       				// Save for later
		       				Save.saveSettings();
		       				break;
		       				
		       			case 1:
		       				if (!Engine.platform.isVibrationEnabled())
		       				{
		       					// Save.data[2] records the vibration flag alongside the platform
		       					// call, and enabling also calls vibrate(250).
		       					Save.data[2] = 1;
		       					Engine.platform.setVibrationEnabled(true);
		       					Engine.platform.vibrate(250);
		       				}
		       				
		       				// Save for later
		       				Save.saveSettings();
		       				break;
		       				
		       			case 2:
		       				// The third option has no platform call, only the stored byte
		       				// Save.data[3], which drawPauseMenu reads to show its toggle.
		       				Save.data[3] = 1;
		       				Save.saveSettings();
		       				break;
	       			}
	       			
	                Sound.playEffect(6);
	       		}
	       		
	            if ((Engine.keys & 0x2040) != 0)
	            {
	       			switch (optionSelection)
	       			{
		       			case 0:
		       				// Check if toggle is needed
		       				if (Engine.audio.isEnabled())
		       				{
		       					Sound.stopAll();
		       					Engine.audio.setEnabled(false);
		       				}
		       				
		       				// Save for later
		       				Save.saveSettings();		       				
		       				break;
		       				
		       			case 1:
		       				if (Engine.platform.isVibrationEnabled())
		       				{
		       					Save.data[2] = 0;
		       					Engine.platform.setVibrationEnabled(false);
		       				}
		       				
		       				// Save for later
		       				Save.saveSettings();
		       				break;
		       				
		       			case 2:
		       				Save.data[3] = 0;
		       				Save.saveSettings();
		       				break;
	       			}
	       			
	                Sound.playEffect(6);
	            }
	            
	            // Confirm flips the selected option instead of setting it. Unlike the keys above
	            // it returns at once, so the movement and 0x40000 bits are not checked that frame.
	            if
	            ((Engine.keys & 0x30020) != 0)
	            {
	       			switch (optionSelection)
	       			{
		       			case 0:
		       				// Check if toggle is needed
		       				if (Engine.audio.isEnabled())
		       				{
		       					Engine.audio.setEnabled(false);
		       				}
		       				else
		       				{
		       					Engine.audio.setEnabled(true);
		       					Sound.playEffect(6);
		       				}
		       				
		       				// Save for later
		       				Save.saveSettings();
		       				break;
		       				
		       			case 1:
		       				if (Engine.platform.isVibrationEnabled())
		       				{
		       					Save.data[2] = 0;
		       					Engine.platform.setVibrationEnabled(false);		       					
		       				}
		       				else
		       				{
		       					Save.data[2] = 1;
		       					Engine.platform.setVibrationEnabled(true);
		       					Engine.platform.vibrate(250);
		       				}	       				
		       				
		       				// Save for later
		       				Save.saveSettings();
		       				break;
		       				
		       			case 2:
		       				if (Save.data[3] == 1)
		       					Save.data[3] = 0;
		       				else
		       					Save.data[3] = 1;
		       				
		       				// Save for later
		       				Save.saveSettings();
		       				break;
	       			}
	       			
	                return -1;
	            }
	            
	            // The movement bits wrap the option selection around 0 to 2.
	            if ((Engine.keys & 0x4004) != 0)
	            {
	            	if (optionSelection > 0)
	            		optionSelection --;
	            	else
	            		optionSelection = 2;
	            }
	            
	            if ((Engine.keys & 0x8100) != 0)
	            {
	            	if (optionSelection < 2)
	            		optionSelection ++;
	            	else
	            		optionSelection = 0;            	
	            }
	            
                if ((Engine.keys & 0x40000) != 0)
                {
                    Sound.playEffect(6);
                    
                    // Back to main
                    dialogStage = 0;
                    return -1;
                }
	            
	            break;
	            
	        case 3:
	        	// Any of the 0xc104 bits switches between the two confirmation buttons.
	        	if ((Engine.keys & 0xc104) != 0)
	        	{
	        		if (confirmSelection == 0)
						confirmSelection = 1;
					else
						confirmSelection = 0;
	        	}
	            
				if ((Engine.keys & 0x30020) != 0)
				{
                    Sound.playEffect(6);

                    // Button 0 accepts: the shared wrapped lines are released, the stage becomes 4
                    // and 6 is returned to the caller. Any other choice goes back to the main
                    // list.
                    if (confirmSelection == 0)
					{
						// Release the wrapped text
						Engine.clearArray(TextRenderer.wrappedLines);
				        TextRenderer.wrappedLines = null; 
				        
				        dialogStage = 4;
				        return 6;
					}
					else
					{						
						dialogStage = 0;					
					}
				}
	            
				if ((Engine.keys & 0x40000) != 0)
				{
                    Sound.playEffect(6);    					
					dialogStage = 0;
				}
				break;
		}
		
		return -1;
    }
    
    /**
     * Per-frame update for screens 14 to 19. While the pause dialog is open it owns the frame;
     * otherwise the 0x40000 bit opens it on any of these screens. Returns -1 to stay or the next
     * screen.
     */
    public static int updateScreen(int gameScreen)
    {
		TextRenderer.blinkTimer ++;
		
		if (busy)
		{
			// 10 travels through updatePauseMenu to closePauseMenu as the music to resume.
			return updatePauseMenu(10);
		}

		// Handle return command for all screens
		if ((Engine.keys & 0x40000) != 0)
		{
			openPauseMenu(10);
			return -1;
		}

		// Specific stuff
		switch (gameScreen)
		{
			// For the first 40 frames the mode is set with false as its first argument. From frame
			// 41 the mode changes and a confirm bit goes on to screen 15.
			case 14:
				introTimer ++;
				
				if (introTimer >= 41)
		            Engine.setScreenMode(true, true, 3);
				else
					Engine.setScreenMode(false, true, 3);
				
				if (introTimer > 40)
				{
					if ((Engine.keys & 0x30020) != 0)
					{
                        // Go to map
                        return 15;
					}
				}
				
				break;
				
			// Pieces move 8 pixels per frame towards their targets: the country first slides up to
			// mapTop, then sideways to the centre, while both captions slide up at the same time.
			// piecesInPlace stays true only when every piece was already in place at the start of
			// the frame.
			case 15:
				piecesInPlace = true;
				
                // Slide map pieces into place
				if (mapPosY[0] != mapTop)
				{
					piecesInPlace = false;
					// Overshoot is cut back to mapTop, and a start already above mapTop snaps to
					// it on the first frame.
					mapPosY[0] -= 8;
					if (mapPosY[0] <= mapTop) mapPosY[0] = mapTop;
				}
				else
				{
					// The horizontal target centres the country image; the two ifs cover approach
					// from either side and cut off overshoot.
					if (mapPosX[0] != (Screen.width - countryImage.getWidth()) / 2)
					{
						if (mapPosX[0] > (Screen.width - countryImage.getWidth()) / 2)
						{
							mapPosX[0] -= 8;
							
							if (mapPosX[0] <= (Screen.width - countryImage.getWidth()) / 2)
								mapPosX[0] = (Screen.width - countryImage.getWidth()) / 2;
						}
						
						if (mapPosX[0] < (Screen.width - countryImage.getWidth()) / 2)
						{
							mapPosX[0] += 8;
							if (mapPosX[0] >= (Screen.width - countryImage.getWidth()) / 2) mapPosX[0] = (Screen.width - countryImage.getWidth()) / 2;
						}
						
						piecesInPlace = false;
					}
				}
				
				// Caption targets are 2 pixels below the country image, with the second line one
				// font height lower. The lines start below their targets and only move up.
				if (mapPosY[1] != mapTop + countryImage.getHeight() + 2)
				{
					if (mapPosY[1] > mapTop + countryImage.getHeight() + 2)
					{
						mapPosY[1] -= 8;
						if (mapPosY[1] <= mapTop + countryImage.getHeight() + 2)
							mapPosY[1] = mapTop + countryImage.getHeight() + 2;					
					}
				
					piecesInPlace = false;				
				}
				
				if (mapPosY[2] != mapTop + countryImage.getHeight() + 2 + TextRenderer.largeFont.getHeight())
				{
					if (mapPosY[2] > mapTop + countryImage.getHeight() + 2 + TextRenderer.largeFont.getHeight())
					{
						mapPosY[2] -= 8;
						if (mapPosY[2] <= mapTop + countryImage.getHeight() + 2 + TextRenderer.largeFont.getHeight())
							mapPosY[2] = mapTop + countryImage.getHeight() + 2 + TextRenderer.largeFont.getHeight();
					}
					
					piecesInPlace = false;
				}

				if (piecesInPlace)
				{
					// The test below takes half the height left under the captions after all wrapped lines
					// (font height + 1 each) and the softkey bar. When it is negative the text
					// scrolls, and scrollCount becomes the number of whole lines that fit.
					// Example: 100 pixels with a 15-pixel font gives 100 / 16 = 6 lines.
					
					// Scroll the text if it does not fit below the map
					if ((Screen.height - Engine.softkeyImage.getHeight() - (mapPosY[2] + TextRenderer.largeFont.getHeight()
						+ TextRenderer.lineCount * (TextRenderer.largeFont.getHeight() + 1))) / 2 < 0)
					{
						scrollVisible = true;
						// Number of lines that fit
						scrollCount = (Screen.height - Engine.softkeyImage.getHeight()
							- mapPosY[2] - TextRenderer.largeFont.getHeight()) / (TextRenderer.largeFont.getHeight() + 1);
					}
				}
				
				if ((Engine.keys & 0x30020) != 0)
				{
					Sound.stopAll();
					return 8;
				}
				
				if (scrollVisible)
				{
			        // The frame counter advances a second time per frame here, which doubles the
			        // blink rate of the scroll markers.
			        TextRenderer.blinkTimer ++;
			        				
					// scrollTop is bounded so that the window of scrollCount lines never passes
					// the last line or goes above the first.
					if
					(
						(Engine.keys & 0x8100) != 0
						&& scrollTop + scrollCount < TextRenderer.lineCount
					)
					{
						scrollTop ++;
					}
					if ((Engine.keys & 0x4004) != 0 && scrollTop > 0) scrollTop --;				
				}
				
				break;
				
	        // Armory frame: the background scrolls, the enemy animation ticks, and the sample
	        // tank's gunPhase advances by 16, 12 or 8 for upgradeLeftTop 1, 2 or 3, and not at all
	        // at 0.
	        case 16:		        
				Background.scroll += 2;
				Enemies.animationTick ++;
	        
				TextRenderer.blinkTimer ++;
				
	            switch (Tank.upgradeLeftTop)
	            {
	            	case 1:
	            		Tank.gunPhase += 16;	            		
	            		break;
	            		
					case 2:
						Tank.gunPhase += 12;						
						break;
						
					case 3:
						Tank.gunPhase += 8;						
						break;
						
					default:
						break;
	            }
				
				// Right-column slots 3, 4 and 5 unlock once GameLevel.level exceeds 1, 2 and 3, so
				// maxArmorySelection, the highest selectable index, runs from 2 to 5.
				int maxArmorySelection = 2;
				
				if (GameLevel.level > 1) maxArmorySelection ++;				
				if (GameLevel.level > 2) maxArmorySelection ++;				
				if (GameLevel.level > 3) maxArmorySelection ++;
				
				// 0x8100 moves down a column: in the left column up to slot 2, in the right column
				// only while below maxArmorySelection. Every move resets the frame counter and
				// restarts the description text at width / 3.
				if ((Engine.keys & 0x8100) != 0)
				{
					if (armorySelection < 2)
					{
						armorySelection ++;
						TextRenderer.blinkTimer = 0;
						creditsY = Screen.width / 3;
					}
					
					if (armorySelection > 2
						&& armorySelection < maxArmorySelection)
					{
						armorySelection ++;
						TextRenderer.blinkTimer = 0;
						creditsY = Screen.width / 3;
					}
	            }
				
				// 0x4004 moves up: slots 1 and 2 go to the slot above, as do 4 and 5, while 0 and
				// 3 stay.
				if ((Engine.keys & 0x4004) != 0)
				{
					if (armorySelection > 0 && armorySelection < 3)
					{
						armorySelection --;
						TextRenderer.blinkTimer = 0;
						creditsY = Screen.width / 3;
					}
					
					if (armorySelection > 3)
					{
						armorySelection --;
						TextRenderer.blinkTimer = 0;
						creditsY = Screen.width / 3;
					}
	            }
				
				// 0x2040 jumps from the left column to the same row on the right when that slot is
				// unlocked; 0x1010 below jumps back from the right.
				if ((Engine.keys & 0x2040) != 0)
				{
					if (armorySelection + 3 <= maxArmorySelection)
					{
						armorySelection += 3;
						TextRenderer.blinkTimer = 0;
						creditsY = Screen.width / 3;
					}
	            }
				
				if ((Engine.keys & 0x1010) != 0)
				{
					if (armorySelection > 2)
					{
						armorySelection -= 3;
						TextRenderer.blinkTimer = 0;
						creditsY = Screen.width / 3;
					}
	            }
				
				// The action bits first dismiss the unspent-points message. Otherwise, with points
				// left, the selected upgrade rises by one up to 3, and pressing on a level-3
				// upgrade refunds its points and sets it to 0. With no points left, a press
				// refunds the selected upgrade. Example: an upgrade at 2 with 1 point rises to 3
				// with 0 points, and the next press returns it to 0 with 3 points.
				if ((Engine.keys & 0x10020) != 0)
				{
					if (armoryMessageShown)
					{
						armoryMessageShown = false;
					}
					else
					{
						if (armoryPoints > 0)
						{
							// Raise the level, past the maximum return the points
							switch (armorySelection)
							{
								case 0:
									if (Tank.upgradeLeftTop < 3)
									{
										Tank.upgradeLeftTop += 1;										
										armoryPoints --;
									}
									else
									{
										// Return point
										armoryPoints += Tank.upgradeLeftTop;
										Tank.upgradeLeftTop = 0;										
									}
									break;
									
								case 1:
									if (Tank.upgradeLeftMiddle < 3)
									{
										Tank.upgradeLeftMiddle += 1;										
										armoryPoints --;
									}
									else
									{
										// Return point
										armoryPoints += Tank.upgradeLeftMiddle;
										Tank.upgradeLeftMiddle = 0;										
									}
									break;
									
								case 2:
									if (Tank.upgradeLeftBottom < 3)
									{
										Tank.upgradeLeftBottom += 1;										
										armoryPoints --;
									}
									else
									{
										// Return point
										armoryPoints += Tank.upgradeLeftBottom;
										Tank.upgradeLeftBottom = 0;										
									}
									break;
									
								case 3:
									if (Tank.upgradeRightTop < 3)
									{
										Tank.upgradeRightTop += 1;										
										armoryPoints --;
									}
									else
									{
										// Return point
										armoryPoints += Tank.upgradeRightTop;
										Tank.upgradeRightTop = 0;										
									}
									break;
	
								case 4:
									if (Tank.upgradeRightMiddle < 3)
									{
										Tank.upgradeRightMiddle += 1;
										armoryPoints --;
									}
									else
									{
										// Return point
										armoryPoints += Tank.upgradeRightMiddle;
										Tank.upgradeRightMiddle = 0;										
									}
									break;
	
								case 5:
									if (Tank.upgradeRightBottom < 3)
									{
										Tank.upgradeRightBottom += 1;										
										armoryPoints --;
									}
									else
									{
										// Return point
										armoryPoints += Tank.upgradeRightBottom;
										Tank.upgradeRightBottom = 0;										
									}
									break;
							}						
						}
						else
						{										
							switch (armorySelection)
							{
								case 0:
									// Return point
									armoryPoints += Tank.upgradeLeftTop;
									Tank.upgradeLeftTop = 0;
									break;
									
								case 1:
									// Return point
									armoryPoints += Tank.upgradeLeftMiddle;
									Tank.upgradeLeftMiddle = 0;
									break;
									
								case 2:
									// Return point
									armoryPoints += Tank.upgradeLeftBottom;
									Tank.upgradeLeftBottom = 0;
									break;
									
								case 3:
									// Return point
									armoryPoints += Tank.upgradeRightTop;
									Tank.upgradeRightTop = 0;
									break;
	
								case 4:
									// Return point
									armoryPoints += Tank.upgradeRightMiddle;
									Tank.upgradeRightMiddle = 0;
									break;
	
								case 5:
									// Return point
									armoryPoints += Tank.upgradeRightBottom;
									Tank.upgradeRightBottom = 0;
									break;
							}						
						}
					}
				}
				
		        // Animate the sample tank
				Tank.animate();
				
		        // The description moves 2 pixels left per frame and restarts at the right edge
		        // once it has fully left the screen, measured by the width of text 236 +
		        // armorySelection.
		        creditsY -= 2;
		        
		        // Wrap the scrolling text
		        if (creditsY < -TextRenderer.largeFont.stringWidth(Engine.platform.getText(236 + armorySelection)))
		        	creditsY = Screen.width;
	        
				// 0x20000 leaves the armory. With points left it instead wraps text 141 and sets
				// armoryMessageShown; with none it saves upgrades and settings and returns 14.
				if ((Engine.keys & 0x20000) != 0)
				{
					if (armoryMessageShown)
					{
						armoryMessageShown = false;
					}
					else
					{
						if (armoryPoints > 0)
						{
							// Warn about unspent points
							armoryMessageShown = true;
							
							TextRenderer.wrapText
		                	(
		                		Engine.platform.getText(141),
		                		Screen.width - 60
		                	);
							
							Sound.playEffect(5);
							
			                Engine.setScreenMode(true, true, 3);
						}
						else
						{
						    // We are done here
					        Sound.playEffect(6);					        
					        
					        // Store the upgrades
					        Save.saveProgress();
					        
					        Save.saveSettings();				
							return 14;
						}
					}
				}
				
				break;
				
			// Summary frame: the text rises one pixel, at most one alien is launched into the
			// first free slot, every active alien moves, and a confirm bit goes to 16.
			case 17:
		        // Animate stuff
		        summaryY --;
				
				// Launch an alien in the first free slot
				for (int n = 0; n < 10; n ++)
				{
					if (imageIndex[n] == -1)
					{
						// Each alien gets a random image from 0 to 5, a y within the band between
						// banner and rock, and a speed of 2 to 5 pixels with a random sign. It
						// starts just off the edge it flies in from.
						imageIndex[n] = Math.abs(Enemies.random.nextInt()) % 6;
						mapPosY[n] = Math.abs(Enemies.random.nextInt()) % (Screen.height - TextRenderer.bannerImage.getHeight() - TextRenderer.rockImage.getHeight());
						speeds[n] = (Math.abs(Enemies.random.nextInt()) % 4) + 2;
						
						if ((Math.abs(Enemies.random.nextInt()) & 1) == 1) speeds[n] = - speeds[n];
						
						if (speeds[n] > 0)
							mapPosX[n] = -enemyImages[imageIndex[n]].getWidth();
						else
							mapPosX[n] = Screen.width;
				
						break;
					}
				}
				
				for (int n = 0; n < 10; n ++)
				{
					if (imageIndex[n] != -1)
					{
						// A slot is freed once its alien is fully off either edge and can be
						// relaunched on a later frame.
						mapPosX[n] += speeds[n];
						
						if
						(
							mapPosX[n] < -enemyImages[imageIndex[n]].getWidth()
							|| mapPosX[n] > Screen.width
						)
						{
							imageIndex[n] = -1;
						}
					}
				}		
								
				if ((Engine.keys & 0x30020) != 0) return 16;				
				break;
				
			// Screens 19 and 18 wait for a confirm bit and go to 17 and 16 respectively.
			case 19:
				if ((Engine.keys & 0x30020) != 0)
				{
					Sound.playEffect(6);
					return 17;
				}
				
				break;
			
			case 18:
				// Return to tank upgrades
				if ((Engine.keys & 0x30020) != 0)
				{
					Sound.playEffect(6);
					return 16;
				}
				
				break;
				
        }     
			
		return -1;
	}

    /**
     * Paints screens 14 to 19, then the pause dialog on top while busy.
     */
    public static void drawScreen(Graphics g, int gameScreen)
	{
		// Screen specific drawings
		switch (gameScreen)
		{
			case 14:
            	g.setColor(0, 0, 0);
            	g.fillRect(0, 0, Screen.width, Screen.height);
			
            	// The title is centred horizontally in the band above mapTop.
            	TextRenderer.drawText(g, titleText, (Screen.width - TextRenderer.measureText(titleText)) / 2, (mapTop - TextRenderer.font14Image.getHeight()) / 2);
            	            	
            	if (mapImage.getWidth() < Screen.width) // Fill the sea beside the map
            	{
	                g.setColor(1, 143, 191);
	                g.fillRect(0, mapTop, Screen.width, mapImage.getHeight());
            	}
            	
				g.drawImage(mapImage, mapScrollX, mapTop, 20);           	
            	            	
            	// Blink the country
            	if ((introTimer / 16 & 1) != 0)
            	{
					// introTimer / 16 & 1 shows the country for 16 frames, then hides it for 16.
					g.drawImage(countryImage, mapScrollX + mapPosX[4], mapTop + mapPosY[4], 20);
            	}
        	
				// phaseIntro is 0 for the first 20 frames, then counts 1 to 20 and stays at 20
				// after frame 40. The markers therefore move from the map corners to the country
				// over 20 frames, and they blink every 5 frames throughout.
				int phaseIntro = 0; 
				
				if (introTimer > 20) phaseIntro = (introTimer - 20);

				if (introTimer > 40) phaseIntro = 20;
				
				// Corner markers close in on the country
				if ((introTimer / 5 & 1) != 0)
				{
					// Marker frames are the four quarters of mapRectImage, drawn top-left,
					// top-right, bottom-left and bottom-right for indices 0 to 3. Each is placed
					// at its corner plus offset * phaseIntro / 256.
					Engine.drawImagePart
					(
						mapRectImage,
						0, 0, mapRectImage.getWidth() / 4, mapRectImage.getHeight(),
						g,
						(mapPosX[0] * phaseIntro) / 256,
						mapTop + (mapPosY[0] * phaseIntro) / 256
					);
				
					Engine.drawImagePart
					(
						mapRectImage,
						mapRectImage.getWidth() / 4,
						0,
						mapRectImage.getWidth() / 4,
						mapRectImage.getHeight(),
						g,
						Screen.width - (mapRectImage.getWidth() / 4) + (mapPosX[1] * phaseIntro) / 256,
						mapTop + (mapPosY[1] * phaseIntro) / 256
					);
		
					Engine.drawImagePart
					(
						mapRectImage,
						(mapRectImage.getWidth() / 4) << 1,
						0,
						mapRectImage.getWidth() / 4,
						mapRectImage.getHeight(),
						g,
						(mapPosX[2] * phaseIntro) / 256,
						mapTop + mapImage.getHeight() - mapRectImage.getHeight() + (mapPosY[2] * phaseIntro) / 256
					);
		
					Engine.drawImagePart
					(
						mapRectImage,
						((mapRectImage.getWidth() / 4)) * 3,
						0,
						mapRectImage.getWidth() / 4,
						mapRectImage.getHeight(),
						g,
						Screen.width - mapRectImage.getWidth() / 4 + (mapPosX[3] * phaseIntro) / 256,
						mapTop + mapImage.getHeight() - mapRectImage.getHeight() + (mapPosY[3] * phaseIntro) / 256
					);
				}

				g.setColor(0, 255, 0);
				g.setFont(TextRenderer.largeFont);
				
				// The captions sit 2 pixels below the map; the second is drawn only when secondCaptionFits
				// is true.
				int captionY = mapTop + mapImage.getHeight() + 2;
				
				String line1 = Engine.platform.getText(27 + GameLevel.level);
				String line2 = Engine.platform.getText(46 + GameLevel.level);
				
				g.drawString(line1, (Screen.width - TextRenderer.largeFont.stringWidth(line1)) / 2, captionY, 20);
				if (secondCaptionFits) g.drawString(line2, (Screen.width - TextRenderer.largeFont.stringWidth(line2)) / 2, captionY + TextRenderer.largeFont.getHeight(), 20);				
				break;
				
			case 15:
				// Paint background
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, Screen.width, Screen.height);
				// The country image is drawn at its sliding position, and the title goes where
				// screen 14 puts it.
				g.drawImage(countryImage, mapPosX[0], mapPosY[0], 20);
                
                // Paint title
                TextRenderer.drawText(g, titleText, (Screen.width - TextRenderer.measureText(titleText)) / 2, (mapTop - TextRenderer.font14Image.getHeight()) / 2);
                
                // line1 and line2 reuse the variables declared in case 14, which share this
                // switch's scope.
                line1 = Engine.platform.getText(27 + GameLevel.level);
				line2 = Engine.platform.getText(46 + GameLevel.level);
				
                g.setColor(0, 255, 0);
                g.setFont(TextRenderer.largeFont);
                
				g.drawString(line1, (Screen.width - TextRenderer.largeFont.stringWidth(line1)) / 2, mapPosY[1], 20);
				g.drawString(line2, (Screen.width - TextRenderer.largeFont.stringWidth(line2)) / 2, mapPosY[2], 20);
				
				if (piecesInPlace)
				{
                    // Centres the visible window using half of what is left after scrollCount
                    // lines. When the text scrolls, this is only the remainder left after whole
                    // lines.
                    int spaceBot = (Screen.height - Engine.softkeyImage.getHeight() - (mapPosY[2] + TextRenderer.largeFont.getHeight()
                    		+ scrollCount * (TextRenderer.largeFont.getHeight() + 1))) / 2;
                    
                    // Lines are drawn one pixel right of centre, font height + 1 apart.
                    for (int n = scrollTop; n < scrollTop + scrollCount; n ++)
                    {
	                    // Paint lines of briefing text
	                    g.drawString
	                    (
	                    	TextRenderer.wrappedLines[n],
	                    	((Screen.width - TextRenderer.largeFont.stringWidth(TextRenderer.wrappedLines[n])) / 2) + 1,
	                    	mapPosY[2] + TextRenderer.largeFont.getHeight() + (spaceBot)
	                    	+ ((n - scrollTop) * (TextRenderer.largeFont.getHeight() + 1)),
	                    	20
	                    );
                    }
					
					// The markers blink on bit 16 of the frame counter. The left triangle shows
					// when lines are hidden above, and the right one when lines remain below.
					if (scrollVisible && (TextRenderer.blinkTimer & 16) != 0)
					{
						// Paint up pointing
						if (scrollTop > 0)
						{
							g.drawLine(Screen.width / 2 - 20, Screen.height - 1, Screen.width / 2 - 10, Screen.height - 1);
							g.drawLine(Screen.width / 2 - 20, Screen.height - 1, Screen.width / 2 - 15, Screen.height - 6);
							g.drawLine(Screen.width / 2 - 10, Screen.height - 1, Screen.width / 2 - 15, Screen.height - 6);
						}
						
						// Paint down pointing
						if (scrollTop + scrollCount < TextRenderer.lineCount)
						{
							g.drawLine(Screen.width / 2 + 20, Screen.height - 6, Screen.width / 2 + 10, Screen.height - 6);
							g.drawLine(Screen.width / 2 + 20, Screen.height - 6, Screen.width / 2 + 15, Screen.height - 1);
							g.drawLine(Screen.width / 2 + 10, Screen.height - 6, Screen.width / 2 + 15, Screen.height - 1);
						}
					}
				}
				
			    break;

            case 16:
                // While the message is shown, only the message and its button are drawn; the rest
                // of the armory is not painted that frame.
                if (armoryMessageShown)
                {
                	g.fillRect(103, 142, 40, 18);
                	
                	TextRenderer.drawCenteredButton
                	(
                		g,
                		TextRenderer.drawMessageBox(g, 15, Screen.width - 30, Engine.platform.getText(140), 1),
                		Screen.width / 3,
                		true,
                		Engine.platform.getText(126)
                	);
                }
                else
                {
                	// Draw background and overlays pieces
                	drawArmoryBackground(g);
                	
                	g.setColor(0, 0, 0);
                	g.fillRect(0, Screen.height - 20, Screen.width, 20);
                	
					g.drawImage
					(
						armoryTitleImage,
						(Screen.width - armoryTitleImage.getWidth()) / 2,
            			2, 20
					);
					
					// sidePanelY is used as the y of the side panels: 2 plus a third of the title
					// height. Icon rows sit at 37, 92 and 148 below it, and their level bars 10
					// pixels lower.
					int sidePanelY = 2 + armoryTitleImage.getHeight() / 3;
					
					g.drawImage(armorySideImage, 0, sidePanelY, 20);
					
					// The right panel is the left panel image mirrored.
					Engine.drawImagePartMirrored
					(
						armorySideImage,
						0, 0, armorySideImage.getWidth(), armorySideImage.getHeight(),
						g,
						Screen.width - armorySideImage.getWidth(),
						sidePanelY
					);

					// Draw the upgrade icons and their levels
					Engine.drawImagePart
					(
						upgradesImage,
						0, 0, upgradesImage.getWidth() / 6, upgradesImage.getHeight(),
						g,
						3,
						37 + sidePanelY
					);
					
					// Left level bars are drawn at x 55; right-column bars are placed
					// symmetrically using a quarter of the upgradeLevelImage width.
					drawUpgradeLevel
					(
						g,
						55,
						47 + sidePanelY,
						Tank.upgradeLeftTop
					);
		
					Engine.drawImagePart
					(
						upgradesImage,
						upgradesImage.getWidth() / 6, 0, upgradesImage.getWidth() / 6, upgradesImage.getHeight(),
						g,
						3,
						92 + sidePanelY						
					);
					
					drawUpgradeLevel
					(
						g,
						55,
						102 + sidePanelY,
						Tank.upgradeLeftMiddle
					);
					
					Engine.drawImagePart
					(
						upgradesImage,
						(upgradesImage.getWidth() / 6) << 1, 0, upgradesImage.getWidth() / 6, upgradesImage.getHeight(),
						g,
						3,
						148 + sidePanelY					
					);
					
					drawUpgradeLevel
					(
						g,
						55,
						158 + sidePanelY,
						Tank.upgradeLeftBottom
					);
					
					// Right-column icons appear under the same GameLevel.level limits that unlock
					// their selection in updateScreen.
					if (GameLevel.level > 1)
					{
						Engine.drawImagePart
						(
							upgradesImage,
							(upgradesImage.getWidth() / 6) * 3, 0, upgradesImage.getWidth() / 6, upgradesImage.getHeight(),
							g,
							Screen.width - (upgradesImage.getWidth() / 6) - 3,
							37 + sidePanelY						
						);
						
						drawUpgradeLevel
						(
							g,
							Screen.width - 55 - upgradeLevelImage.getWidth() / 4,
							47 + sidePanelY,
							Tank.upgradeRightTop
						);
					}
					
					if (GameLevel.level > 2)
					{
						Engine.drawImagePart
						(
							upgradesImage,
							(upgradesImage.getWidth() / 6) << 2, 0, upgradesImage.getWidth() / 6, upgradesImage.getHeight(),
							g,
							Screen.width - (upgradesImage.getWidth() / 6) - 3,
							92 + sidePanelY						
						);
							
						drawUpgradeLevel
						(
							g,
							Screen.width - 55 - upgradeLevelImage.getWidth() / 4,
							102 + sidePanelY,
							Tank.upgradeRightMiddle
						);
					}
					
					if (GameLevel.level > 3)
					{
						Engine.drawImagePart
						(
							upgradesImage,
							(upgradesImage.getWidth() / 6) * 5, 0, upgradesImage.getWidth() / 6, upgradesImage.getHeight(),
							g,
							Screen.width - (upgradesImage.getWidth() / 6) - 3,
							148 + sidePanelY					
						);
						
						drawUpgradeLevel
						(
							g,
							Screen.width - 55 - upgradeLevelImage.getWidth() / 4,
							158 + sidePanelY,
							Tank.upgradeRightBottom
						);
					}
					
					// The selection frame is hidden while bit 8 of the frame counter is set, so it
					// blinks every 8 frames. updateScreen resets the counter on each move, so the
					// frame shows at once.
					if ((TextRenderer.blinkTimer & 8) == 0)
					{
						// Paint currently selected upgrade
						switch (armorySelection)
						{
							case 0:
								g.drawImage
								(
									armoryBigButtonImage,
									2 + ((upgradesImage.getWidth() / 6) - armoryBigButtonImage.getWidth()) / 2,
									36 + sidePanelY + (upgradesImage.getHeight() - armoryBigButtonImage.getHeight()) / 2,
									20
								);
								break;
								
							case 1:
								g.drawImage
								(
									armoryBigButtonImage,
									2 + ((upgradesImage.getWidth() / 6) - armoryBigButtonImage.getWidth()) / 2,
									91 + sidePanelY + (upgradesImage.getHeight() - armoryBigButtonImage.getHeight()) / 2,
									20
								);
								break;
								
							case 2:
								g.drawImage
								(
									armoryBigButtonImage,
									2 + ((upgradesImage.getWidth() / 6) - armoryBigButtonImage.getWidth()) / 2,
									147 + sidePanelY + (upgradesImage.getHeight() - armoryBigButtonImage.getHeight()) / 2,
									20
								);
								break;
								
							case 3:
								g.drawImage
								(
									armoryBigButtonImage,
									Screen.width - 3 - ((upgradesImage.getWidth() / 6)) + ((upgradesImage.getWidth() / 6) - armoryBigButtonImage.getWidth()) / 2,
									36 + sidePanelY + (upgradesImage.getHeight() - armoryBigButtonImage.getHeight()) / 2,
									20
								);
								break;
								
							case 4:
								g.drawImage
								(
									armoryBigButtonImage,
									Screen.width - 3 - ((upgradesImage.getWidth() / 6)) + ((upgradesImage.getWidth() / 6) - armoryBigButtonImage.getWidth()) / 2,
									91 + sidePanelY + (upgradesImage.getHeight() - armoryBigButtonImage.getHeight()) / 2,
									20
								);
								break;
								
							case 5:
								g.drawImage
								(
									armoryBigButtonImage,
									Screen.width - 3 - ((upgradesImage.getWidth() / 6)) + ((upgradesImage.getWidth() / 6) - armoryBigButtonImage.getWidth()) / 2,
									147 + sidePanelY + (upgradesImage.getHeight() - armoryBigButtonImage.getHeight()) / 2,
									20
								);
								break;							
						}
					}
					
					// The bottom piece is drawn twice: once normally, ending at the centre, and
					// once mirrored, starting there.
					int bottomY = (Screen.height - 20 - armoryBottomImage.getHeight());
					
					g.drawImage(armoryBottomImage, Screen.width / 2 - armoryBottomImage.getWidth(), bottomY, 20);
					
					Engine.drawImagePartMirrored
					(
						armoryBottomImage,
						0, 0, armoryBottomImage.getWidth(), armoryBottomImage.getHeight(),
						g,
						Screen.width / 2,
						bottomY
					);
					
					// The points caption is drawn in the small font just above the 20-pixel black
					// strip.
					String armoryPointsText = Engine.platform.getText(136) + " " + armoryPoints;
					g.setColor(0, 255, 0);
					g.setFont(TextRenderer.smallFont);
					
					g.drawString
					(
						armoryPointsText,
						(Screen.width - TextRenderer.smallFont.stringWidth(armoryPointsText)) / 2,
						(Screen.height - 20) - TextRenderer.smallFont.getHeight(),
						20
					);
					
					// Draw tank and scrolling text
					Tank.draw(g);
					
					// Clip the text between the softkeys
					int textStart = Engine.softkeyImage.getWidth() / 5 + 2;
	            	
	            	// The description scrolls inside the bottom strip, clipped to leave a fifth of
	            	// the softkey image width plus 2 on each side.
	            	g.setClip
	            	(
	            		textStart,
	            		Screen.height - 20,
	            		Screen.width - (textStart << 1),
	            		20
	            	);
	            	           	
	            	g.setColor(255, 192, 32);
					g.setFont(TextRenderer.largeFont);
					
					g.drawString
					(
						Engine.platform.getText(236 + armorySelection),
						creditsY,
						Screen.height - 20 + ((20 - TextRenderer.largeFont.getHeight())
						/ 2),
						20
					);
					
					g.setClip(0, 0, Screen.width, Screen.height);
                }
				break;

		case 17:
			// A local copy of summaryY lets the skip loop below advance without changing the
			// scroll position.
			int currentSummaryY = summaryY;
			
			// Paint the sky
			for (int r = 0; r < Screen.height / 2; r += 2)
			{				
				// The sky is three gradients of 2-pixel rows, each ending near the next band's
				// start colour. The top half goes from (41,50,45) towards (83,52,45), the third
				// quarter from (83,52,45) towards (241,137,87), and the last quarter from there
				// towards (255,213,124). Each step is the total change times 256 divided by the
				// band height, so 10752 / 256 = 42 is the first red gain. Integer division leaves
				// the last row slightly short.
				g.setColor
				(
					41 + ((10752 / (Screen.height / 2) * r) >> 8),
					50 + ((512 / (Screen.height / 2) * r) >> 8),
					45 + ((0 / (Screen.height / 2) * r) >> 8)
				);
				
				g.fillRect(0, r, Screen.width, 2);
			}
			
			// Third quarter gradient
			for (int r = 0; r < Screen.height / 4; r += 2)
			{				
				g.setColor
				(
					83 + ((40448 / (Screen.height / 4) * r) >> 8),
					52 + ((21760 / (Screen.height / 4) * r) >> 8),
					45 + ((10752 / (Screen.height / 4) * r) >> 8)
				);
				
				g.fillRect(0, Screen.height / 2 + r, Screen.width, 2);
			}
			
			// Last quarter gradient
			for (int r = 0; r < Screen.height / 4; r += 2)
			{				
				g.setColor
				(
					241 + ((3584 / (Screen.height / 4) * r) >> 8),
					137 + ((19456 / (Screen.height / 4) * r) >> 8),
					87 + ((9472 / (Screen.height / 4) * r) >> 8)
				);
				
				g.fillRect(0, Screen.height / 2 + Screen.height / 4 + r, Screen.width, 2);
			}
			
            // Paint aliens in the background, mirrored when flying left
            for (int n = 0; n < 10; n ++)
            {
            	// Aliens flying left are drawn with drawRegion transform 2, which is
            	// Sprite.TRANS_MIRROR, so they face the way they move. Their y is offset by the
            	// banner height.
            	if (imageIndex[n] != -1)
            	{
		        	if (speeds[n] > 0)
		        	g.drawImage
		        	(
		        		enemyImages[imageIndex[n]],
		        		mapPosX[n],
		        		TextRenderer.bannerImage.getHeight() + mapPosY[n],
		        		20
		        	);
		        	else
		        	g.drawRegion
		        	(
		        		enemyImages[imageIndex[n]],
		        		0, 0,
		        		enemyImages[imageIndex[n]].getWidth(),
		        		enemyImages[imageIndex[n]].getHeight(),
		        		2,
		        		mapPosX[n],
		        		TextRenderer.bannerImage.getHeight() + mapPosY[n],
		        		20
		        	);
            	}
            }
            			
	        // Banner on top
	        g.drawImage
	        (
	        	TextRenderer.bannerImage,
	        	(Screen.width - TextRenderer.bannerImage.getWidth()) / 2,
	        	0,
	        	20
	        );
	        
	        // Draw the tank in the corner
			g.drawImage
			(
				TextRenderer.menuTankImage,
				9,
	            (Screen.height - TextRenderer.rockImage.getHeight() - TextRenderer.menuTankImage.getHeight()) + 22,
		        20
			);
			
			// Draw the wheels
			g.drawImage(TextRenderer.wheelImage, 14, (Screen.height
				- TextRenderer.rockImage.getHeight() - TextRenderer.menuTankImage.getHeight()) + 22 + 76, 20);
				
					
			g.drawImage(TextRenderer.wheelImage, 40, (Screen.height
				- TextRenderer.rockImage.getHeight() - TextRenderer.menuTankImage.getHeight()) + 22 + 71, 20);
				
			g.drawImage(TextRenderer.wheelImage, 66, (Screen.height
				- TextRenderer.rockImage.getHeight() - TextRenderer.menuTankImage.getHeight()) + 22 + 64, 20);
					
	        // Rock at the bottom
	        g.drawImage(TextRenderer.rockImage, 0, Screen.height - TextRenderer.rockImage.getHeight(), 20);			
				        
	        // Clip the scrolling text between banner and softkeys
	        g.setClip
	        (
	        	0,
	        	TextRenderer.bannerImage.getHeight() + 2,
	        	Screen.width,
	        	Screen.height - TextRenderer.bannerImage.getHeight() - 4 - Engine.softkeyImage.getHeight()
	        );
	        	       	
	        int n = 0;        
	        
	        // Skip the lines above the visible area
	        g.setFont(TextRenderer.largeFont);
	        
	        // Lines whose top lies more than a font height above the bottom of the banner are
	        // skipped. If every line is skipped, summaryY restarts just above the softkey bar and
	        // nothing is drawn this frame.
	        while (currentSummaryY < TextRenderer.bannerImage.getHeight() - TextRenderer.largeFont.getHeight())
	        {
	        	currentSummaryY += TextRenderer.largeFont.getHeight();
	        	
	        	if
	        	(
	        		++ n >= TextRenderer.lineCount
	        	)
	        	{
	        		// Start again from the bottom
	        		summaryY = Screen.height - Engine.softkeyImage.getHeight();
	        	
	        		// Restore graphics
	        		g.setClip(0, 0, Screen.width, Screen.height);
	        		return;
	        	}
	        }
	        
	        // Visible lines are drawn at x 10 in white over a black copy shifted one pixel right
	        // and down, until the softkey bar or the last line.
	        while (currentSummaryY < Screen.height - Engine.softkeyImage.getHeight())
	        {
				// Contour of text for readability
				g.setColor(0, 0, 0);
				g.drawString
				(
					TextRenderer.wrappedLines[n],
					11,
					currentSummaryY + 1,
					20
				);
				
				g.setColor(255, 255, 255);
				g.drawString
				(
					TextRenderer.wrappedLines[n],
					10,
					currentSummaryY,
					20
				);
				
	        	currentSummaryY += TextRenderer.largeFont.getHeight();
	        	
	        	if
	        	(
	        		++ n >= TextRenderer.lineCount
	        	) break;
	        }
	        
	        g.setClip(0, 0, Screen.width, Screen.height);	        
			break;
			
		// Screens 18 and 19 share one drawing: text 130 in a message with a single highlighted
		// button.
		case 18:
		case 19:
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, Screen.width, Screen.height);
			
			TextRenderer.drawCenteredButton
			(
				g,
				TextRenderer.drawMessageBox(g, 15, Screen.width - 30, Engine.platform.getText(130), 1),
				Screen.width / 3,
				true,
				Engine.platform.getText(126)
			);
			break;
		}
		
		// Dialogues
		if (busy) drawPauseMenu(g, gameScreen);
    }
    
    /**
     * Draws whichever stage updatePauseMenu is in. Stage 3 also wraps text, so drawing it changes
     * TextRenderer.wrappedLines.
     */
    public static void drawPauseMenu(Graphics g, int gameScreen)
    {
		switch (dialogStage)
        {
            case 0:
            	// The main dialog is 142 pixels high and centred. Its three buttons start 50
            	// pixels below the top, 24 apart, and mainSelection picks the highlighted one.
            	int dlgY = (Screen.height - 142) / 2;
            	
            	TextRenderer.drawCenteredDialog
            	(
            		g,
            		dlgY,
            		Screen.width - 40,
            		142
            	);
            	
            	String menuHeaderText = Engine.platform.getText(137);

            	TextRenderer.drawText
            	(
            		g,
            		menuHeaderText,
            		(Screen.width - TextRenderer.measureText(menuHeaderText)) / 2,
            		dlgY + 25
            	);
            	
            	dlgY += 50;
            	
            	int buttonWidth = (Screen.width / 2) + Screen.width / 6;
            	
            	TextRenderer.drawCenteredButton(g, dlgY, buttonWidth, (mainSelection == 0), Engine.platform.getText(8));
            	TextRenderer.drawCenteredButton(g, dlgY + 24, buttonWidth, (mainSelection == 1), Engine.platform.getText(4));
            	TextRenderer.drawCenteredButton(g, dlgY + 48, buttonWidth, (mainSelection == 2), Engine.platform.getText(11));
            	
				break;

            case 1:
            	// The options frame has a fixed 240 by 167 size centred on the screen, so dlgX is
            	// negative on screens narrower than 240.
            	int menuWidth = 240;
                int menuDlgHeight = 167;
                
                int dlgX = (Screen.width - menuWidth) / 2;
                dlgY = (Screen.height - menuDlgHeight) / 2;
                
                TextRenderer.drawDialogFrame
                (
                    g,
                    dlgX,
                    dlgY,
                    menuWidth,
                    menuDlgHeight
                );
                
            	menuHeaderText = Engine.platform.getText(8);
            	
            	TextRenderer.drawText
            	(
            		g,
            		menuHeaderText,
            		(Screen.width - TextRenderer.measureText(menuHeaderText)) / 2,
            		dlgY + 25
            	);

            	// Rows start 75 pixels below the frame top, 24 apart. The two column labels, texts
            	// 2 and 3, sit above the toggles at +160 and +202 and are first drawn in black one
            	// pixel down and right as a shadow.
            	dlgY += 75;
            	
            	g.setFont(TextRenderer.smallFont);
            	
            	// Shadow text
            	g.setColor(0, 0, 0);
            	g.drawString
                (
                	Engine.platform.getText(2),
                	dlgX + 160 + (TextRenderer.checkedImage.getWidth() / 4)
                	- (TextRenderer.smallFont.stringWidth(Engine.platform.getText(0)) / 2) + 1,
                	dlgY - (TextRenderer.smallFont.getHeight()
                	+ (TextRenderer.smallFont.getHeight() / 3)) + 1,
                	20
                );
                
            	g.drawString
                (
                	Engine.platform.getText(3),
                	dlgX + 202 + (TextRenderer.checkedImage.getWidth() / 4)
                	- (TextRenderer.smallFont.stringWidth(Engine.platform.getText(1)) / 2) + 1,
                	dlgY - (TextRenderer.smallFont.getHeight()
                	+ (TextRenderer.smallFont.getHeight() / 3)) + 1,
                	20
                );
            	
                g.setColor(255, 255, 255);
            	g.drawString
                (
                	Engine.platform.getText(2),
                	dlgX + 160 + (TextRenderer.checkedImage.getWidth() / 4)
                	- (TextRenderer.smallFont.stringWidth(Engine.platform.getText(0)) / 2),
                	dlgY - (TextRenderer.smallFont.getHeight()
                	+ (TextRenderer.smallFont.getHeight() / 3)),
                	20
                );
                
            	g.drawString
                (
                	Engine.platform.getText(3),
                	dlgX + 202 + (TextRenderer.checkedImage.getWidth() / 4)
                	- (TextRenderer.smallFont.stringWidth(Engine.platform.getText(1)) / 2),
                	dlgY - (TextRenderer.smallFont.getHeight()
                	+ (TextRenderer.smallFont.getHeight() / 3)),
                	20
                );

            	// Paint sound toggle
            	TextRenderer.drawButton(g, dlgX + 20, dlgY,
            		140, (optionSelection == 0), Engine.platform.getText(18));
            	
            	// Each toggle uses the two halves of TextRenderer.checkedImage. When the option is on, half 0 is
            	// drawn at +160 and half 1 at +202; when off, they swap.
            	if (Engine.audio.isEnabled())
            	{
	                Engine.drawImagePart
	                (
	                	TextRenderer.checkedImage,
	                	0, 0,
	                	TextRenderer.checkedImage.getWidth() / 2, TextRenderer.checkedImage.getHeight(),
	                	g,
	                	dlgX + 160, dlgY
	                );
	                
	                Engine.drawImagePart
	                (
	                	TextRenderer.checkedImage,
	                	TextRenderer.checkedImage.getWidth() / 2, 0,
	                	TextRenderer.checkedImage.getWidth() / 2, TextRenderer.checkedImage.getHeight(),
	                	g,
	                	dlgX + 202, dlgY
	                );	                
            	}
            	else
            	{
	                Engine.drawImagePart
	                (
	                	TextRenderer.checkedImage,
	                	TextRenderer.checkedImage.getWidth() / 2, 0,
	                	TextRenderer.checkedImage.getWidth() / 2, TextRenderer.checkedImage.getHeight(),
	                	g,
	                	dlgX + 160, dlgY
	                );
	                
	                Engine.drawImagePart
	                (
	                	TextRenderer.checkedImage,
	                	0, 0,
	                	TextRenderer.checkedImage.getWidth() / 2, TextRenderer.checkedImage.getHeight(),
	                	g,
	                	dlgX + 202, dlgY
	                );
            	}

            	// Paint vibration toggle
            	TextRenderer.drawButton(g, dlgX + 20, dlgY + 24,
            		140, (optionSelection == 1), Engine.platform.getText(19));
            	            	
            	if (Engine.platform.isVibrationEnabled())
            	{
	                Engine.drawImagePart
	                (
	                	TextRenderer.checkedImage,
	                	0, 0,
	                	TextRenderer.checkedImage.getWidth() / 2, TextRenderer.checkedImage.getHeight(),
	                	g,
	                	dlgX + 160, dlgY + 24
	                );
	                
	                Engine.drawImagePart
	                (
	                	TextRenderer.checkedImage,
	                	TextRenderer.checkedImage.getWidth() / 2, 0,
	                	TextRenderer.checkedImage.getWidth() / 2, TextRenderer.checkedImage.getHeight(),
	                	g,
	                	dlgX + 202, dlgY  + 24
	                );	                
            	}
            	else
            	{
	                Engine.drawImagePart
	                (
	                	TextRenderer.checkedImage,
	                	TextRenderer.checkedImage.getWidth() / 2, 0,
	                	TextRenderer.checkedImage.getWidth() / 2, TextRenderer.checkedImage.getHeight(),
	                	g,
	                	dlgX + 160, dlgY + 24
	                );
	                
	                Engine.drawImagePart
	                (
	                	TextRenderer.checkedImage,
	                	0, 0,
	                	TextRenderer.checkedImage.getWidth() / 2, TextRenderer.checkedImage.getHeight(),
	                	g,
	                	dlgX + 202, dlgY + 24
	                );
            	}
            	
            	// Paint third toggle
            	TextRenderer.drawButton(g, dlgX + 20, dlgY + 48,
            		140, (optionSelection == 2), Engine.platform.getText(95));
            	            	
            	// The third toggle reads Save.data[3] == 1 directly.
            	if (Save.data[3] == 1)
            	{
	                Engine.drawImagePart
	                (
	                	TextRenderer.checkedImage,
	                	0, 0,
	                	TextRenderer.checkedImage.getWidth() / 2, TextRenderer.checkedImage.getHeight(),
	                	g,
	                	dlgX + 160, dlgY + 48
	                );
	                
	                Engine.drawImagePart
	                (
	                	TextRenderer.checkedImage,
	                	TextRenderer.checkedImage.getWidth() / 2, 0,
	                	TextRenderer.checkedImage.getWidth() / 2, TextRenderer.checkedImage.getHeight(),
	                	g,
	                	dlgX + 202, dlgY + 48
	                );
            	}
            	else
            	{
	                Engine.drawImagePart
	                (
	                	TextRenderer.checkedImage,
	                	TextRenderer.checkedImage.getWidth() / 2, 0,
	                	TextRenderer.checkedImage.getWidth() / 2, TextRenderer.checkedImage.getHeight(),
	                	g,
	                	dlgX + 160, dlgY + 48
	                );
	                
	                Engine.drawImagePart
	                (
	                	TextRenderer.checkedImage,
	                	0, 0,
	                	TextRenderer.checkedImage.getWidth() / 2, TextRenderer.checkedImage.getHeight(),
	                	g,
	                	dlgX + 202, dlgY + 48
	                );
            	}
            	
				break;

            case 3:
                // Stage 3 wraps text 100 into the shared TextRenderer.wrappedLines every frame and shows message
                // 131. It then wraps the current screen's own text again, so that screen still has
                // its lines when the dialog closes; for any other screen the lines are released.
                TextRenderer.wrapText
                (
                	Engine.platform.getText(100),
                    Screen.width - 60
                );
                        
                // The y drawMessageBox returns places the two buttons.
                int buttonY = TextRenderer.drawMessageBox(g, 15, Screen.width - 30, Engine.platform.getText(131), 2);
                
	            // Wrap the screen's own text again
	            switch (gameScreen)
	            {
	                case 15:
		                TextRenderer.wrapText
		                (
		                	Engine.platform.getText(65 + GameLevel.level),
		                	Screen.width - 32
		                );
	                	break;
	                	
	                // Screen 16 has wrapped lines only while its message is shown, so its text is
	                // wrapped again only then.
	                case 16:
		                if (armoryMessageShown)
		                {
			                TextRenderer.wrapText
			                (
			                	Engine.platform.getText(141),
			                	Screen.width - 60
			                );
		                }
		                
		                break;
		                
	                case 17:
		                TextRenderer.wrapText
		                (
		                	Engine.platform.getText(235),
		                	Screen.width - 20
		                );
		                
	                	break;
	                	
	                case 18:
		                TextRenderer.wrapText
		                (
		                	Engine.platform.getText(121),
		                	Screen.width - 60
		                );
		                
	                	break;
	                	
	                case 19:
		                TextRenderer.wrapText
		                (
		                	Engine.platform.getText(123),
		                	Screen.width - 60
		                );
		                
	                	break;
	                	
	                default:
	    		        // Release the wrapped text
	    				Engine.clearArray(TextRenderer.wrappedLines);
	    		        TextRenderer.wrappedLines = null; 
	                	break;
	            }
                
				// Button 0 (text 0) accepts and button 1 (text 1) goes back, matching
				// updatePauseMenu.
				TextRenderer.drawCenteredButton(g, buttonY, Screen.width / 3, (confirmSelection == 0), Engine.platform.getText(0));
				TextRenderer.drawCenteredButton(g, buttonY + 24, Screen.width / 3, (confirmSelection == 1), Engine.platform.getText(1));
				break;
        }
    }
    
    /**
     * The y of the first summary line on screen 17.
     */
    private static int        		summaryY;

    /**
     * Armory images, valid between initScreen(16) and unloadScreen(16).
     */
    private static 	Image			armoryTitleImage;
    private static 	Image			armorySideImage;
    private static 	Image			armoryBottomImage;
    private static 	Image			upgradesImage;
    private static 	Image			upgradeLevelImage;
    private static 	Image			armoryBigButtonImage;
    
    /**
     * The scroll y on the credits screen and the x of the description text in the armory.
     */
    private static 	int				creditsY;
    /**
     * The selected armory slot, 0 to 5.
     */
    private static	int				armorySelection;
    
    /**
     * Per-slot speed and image index for the ten aliens of screen 17; a imageIndex value of -1 marks
     * a free slot.
     */
    private static	int[]			speeds; 
	private static	int[]			imageIndex;
	
	/**
	 * The six alien images that imageIndex values index.
	 */
	private static	Image[]			enemyImages;
	
	/**
	 * Unspent armory points, computed in initScreen(16) and changed only by upgrades and refunds.
	 */
	private static	int				armoryPoints;
	
	/**
	 * True while the unspent-points message covers the armory.
	 */
	private static	boolean			armoryMessageShown;
	
	/**
	 * Draws one of the four frames of upgradeLevelImage, chosen by level 0 to 3, at the given
	 * position.
	 */
	private static void drawUpgradeLevel(Graphics g, int posX, int posY, int level)
	{
        // Pick the frame of the level indicator
		Engine.drawImagePart
		(
			upgradeLevelImage,
			(upgradeLevelImage.getWidth() / 4) * level, 0,
			upgradeLevelImage.getWidth() / 4, upgradeLevelImage.getHeight(),
			g,
			posX,
			posY
		);
	}
	
	/**
	 * Fills the armory background with grey rows. From row height - 21 upward it paints shades 63
	 * to 183, one per row. It then fills a flat block from row 71 down in the last shade, and
	 * finally paints rows 70 up to 0 with shades 184 down to 114. On a 320-pixel screen the first
	 * loop covers rows 299 to 179 and the block rows 71 to 178.
	 */
	private static void drawArmoryBackground(Graphics g)
	{
		// Paint gray gradient background
		int rowY = Screen.height - 21;
		
		for (int shade = 63; shade < 184; shade ++)
		{
			g.setColor(shade, shade, shade);
			g.fillRect(0, rowY, Screen.width, 1);
			rowY --;
		}
		
		// The block uses the colour left by the loop, 183, and ends on the row just above the last
		// row the loop painted.
		g.fillRect(0, 71, Screen.width, rowY - 71 + 1);
		
		rowY = 70;
		
		for (int shade = 184; shade > 113; shade --)
		{
			g.setColor(shade, shade, shade);
			g.fillRect(0, rowY, Screen.width, 1);
			rowY --;
		}
    }
}
