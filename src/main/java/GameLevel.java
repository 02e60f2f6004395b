/*
 * Runs one level of the game and the results screen that follows it. loadLevel reads a
 * length-prefixed pak file into background layers, a map image, levelData and the carrier images,
 * then initializes every subsystem from levelData. After that, updateGameplay and paintGameplay
 * run once per frame, and unloadLevel drops the level data again. updateGameplay and updateResults
 * return -1 when nothing else applies, or a code for the caller to act on. State is shared through
 * static fields: the stateFlags bits, paused with menuScreen, and a title/subtitle message that
 * updateMessages animates and paintWorld draws. enterResults must run before updateResults and
 * paintResults, because it loads the images they draw and advances level.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLevel {
    /**
     * Height of the results panel in units of 6 pixels. updateResults grows it by one per tick
     * until it covers the play area between the top and bottom bars.
     */
    private static int slideStep;
    private static Image insignia;
    private static Image shadeImage;
    /**
     * Set by enterResults so that paintResults starts music 11 once, on the first paint after the
     * panel is fully open.
     */
    private static boolean playFanfare;
    /**
     * Either -1, or 18 or 19 when enterResults sets the matching save flag for the first time.
     * updateResults returns it in place of its normal code.
     */
    private static int unlockDialog;
    public static boolean paused;
    /**
     * Current pause page: 0 is the main page, 1 is options, and 3 and 4 are confirmations. Page 5
     * is set after a confirmation is accepted; neither updateGameplay nor paintGameplay has a
     * branch for it.
     */
    private static int menuScreen;
    /**
     * Highlighted row 0 to 3 on the main pause page; moving past either end wraps to the other
     * end.
     */
    private static int pauseSelection;
    /**
     * Highlighted row 0 to 2 on the options page: sound, vibration and hints, in the order
     * updateGameplay handles them.
     */
    private static int optionSelection;
    /**
     * Choice on a confirmation page. 0 accepts; 1 declines and is the default each time a page
     * opens.
     */
    private static int confirmSelection;
    /**
     * Bit set shared across the level. Bit 1 is set by loadLevel and bit 2 by scrollLevel. Any of
     * the low four bits blocks pausing and firing. Bit 8 stops the message timer,
     * Hazards.lateUpdate and time counting. Bit 0x10 makes updateGameplay return 13, bit 0x20
     * marks an open hint, and bit 0x40 picks the music on resume.
     */
    public static int stateFlags = 0;
    /**
     * Current level number. Below 512, the pak index is level % 9, except that 18 and 255 keep
     * their own pak. From 512 up, the pak index is derived from level - 512, and many uses take
     * only the low byte, level & 0xff.
     */
    public static int level;
    /**
     * 0 means no reference frame yet. paintWorld then only records the time. paintGameplay zeroes
     * it while paused, so the pause does not count as elapsed time or as a long gap.
     */
    private static long lastFrameTime;
    /**
     * Shorts decoded from the level's data chunk. loadLevel passes fixed indices (0 to 8 and 10)
     * to the subsystems, and hands Waves the offset 11 + levelData[10].
     */
    public static short[] levelData;
    /**
     * Ticks left before the next shot on the normal firing path. It is set to 50 per shot and
     * counted down once per tick.
     */
    public static int cooldown;
    /**
     * Reveal fields give the width in pixels of the visible part of the title or subtitle. Hide
     * fields move the left edge of that window during the wipe-out. Both step by 6 pixels per
     * tick.
     */
    private static int titleReveal;
    private static int titleHide;
    private static int subtitleReveal;
    private static int subtitleHide;
    /**
     * Ticks the fully revealed message is held. It starts at 40, and the wipe begins once it drops
     * below 0.
     */
    private static int messageTimer;
    private static String title;
    private static String subtitle;

    /**
     * Awards (level + 1) * 10000 points while level still holds the finished level, then advances
     * level. For example, finishing level 2 adds 30000 and sets level to 3. Reaching level 3 or
     * level 9 sets save flag 4 or 510, and records dialog 18 or 19 only if that flag was still 0.
     * Progress and settings are saved before returning true.
     */
    public static boolean enterResults() {
        Engine.setScreenMode(true, true, 3);
        MenuScreens.busy = false;
        Tank.hitStreak = 0;
        // Both images stay loaded for the whole results screen; exitResults releases them.
        insignia = Engine.platform.loadImage("/smallinsignia.png");
        shadeImage = Engine.platform.loadImage("/trans.png");
        playFanfare = true;
        slideStep = 0;
        GameState.score += (level + 1) * 10000;
        Sound.playEffect(4);
        unlockDialog = -1;
        // From here on, level names the next level, so the results code uses level - 1 to refer to
        // the one just finished.
        if (++level >= 3) {
            if (Save.data[4] == 0) {
                unlockDialog = 18;
            }
            Save.data[4] = 1;
        }
        if (level >= 9) {
            if (Save.data[510] == 0) {
                unlockDialog = 19;
            }
            Save.data[510] = 1;
        }
        Save.saveProgress();
        Save.saveSettings();
        return true;
    }

    /**
     * unloadLevel runs first. Then the two result images and the wrapped lines that paintResults
     * builds on every frame are released.
     */
    public static void exitResults() {
        unloadLevel();
        insignia = null;
        shadeImage = null;
        Engine.clearArray(TextRenderer.wrappedLines);
        TextRenderer.wrappedLines = null;
    }

    /**
     * While the panel is still short of the play-area height, a press of a key in 0x30020 snaps
     * slideStep to height / 6. For an area of 200 pixels that gives 33 (198 pixels). The following
     * idle tick grows it to 34, and only a later press leaves the screen.
     */
    public static int updateResults() {
        TextRenderer.blinkTimer++;
        GameState.redrawFlags = 9;
        // While the pause menu is open it takes all input, and its result is returned unchanged.
        if (MenuScreens.busy) {
            return MenuScreens.updatePauseMenu(11);
        }
        if ((Engine.keys & 0x40000) != 0) {
            MenuScreens.openPauseMenu(11);
            return -1;
        }
        if ((Engine.keys & 0x30020) != 0) {
            // the first press completes the slide-in, the next one leaves the screen
            if (slideStep * 6 < Screen.height - GameState.topBar.getHeight() - GameState.bottomBar.getHeight()) {
                slideStep = (Screen.height - GameState.topBar.getHeight() - GameState.bottomBar.getHeight()) / 6;
                return -1;
            }
            // level was already advanced, so 9 means the ninth level was just finished. This test
            // comes before the < 19 branch, so music 10 is not started on this path.
            if (level == 9) {
                if (unlockDialog != -1) {
                    return unlockDialog;
                }
                return 17;
            }
            if (level < 19) {
                Sound.stopAll();
                Sound.playMusic(10);
                if (unlockDialog != -1) {
                    return unlockDialog;
                }
                return 16;
            }
            // Past the last level, level is clamped to 18 and 12 is returned; unlockDialog is not
            // consulted on this path.
            level = 18;
            return 12;
        }
        if (slideStep * 6 < Screen.height - GameState.topBar.getHeight() - GameState.bottomBar.getHeight()) {
            slideStep++;
        }
        return -1;
    }

    /**
     * Draws the gameplay frame underneath, then a black panel on the right third whose height is
     * slideStep * 6, with a white line down its left edge. Once the panel exceeds the play area,
     * the method also plays the fanfare once, shades the left part, and draws the insignia,
     * captions, level text and statistics column. The pause menu is drawn on top last.
     */
    public static void paintResults(Graphics graphics) {
        paintGameplay(graphics);
        // The panel and all result content are clipped to the strip between the top and bottom
        // bars.
        graphics.setClip(0, GameState.topBar.getHeight(), Screen.width,
                Screen.height - (GameState.topBar.getHeight() + GameState.bottomBar.getHeight()));
        // The comparison is strict, so the content appears only after the panel is strictly taller
        // than the play area, one step after updateResults stops growing it.
        if (slideStep * 6 > Screen.height - GameState.topBar.getHeight() - GameState.bottomBar.getHeight()) {
            int y = GameState.topBar.getHeight();
            if (playFanfare) {
                Sound.playMusic(11);
                playFanfare = false;
            }
            // shade the game view left of the panel
            for (; y < Screen.height - GameState.bottomBar.getHeight(); y += shadeImage.getHeight()) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT. The shade tiles run from x 0 up to
                // two thirds of the width minus 10, in steps of the shade image size.
                for (int x = 0; x < (Screen.width << 1) / 3 - 10; x += shadeImage.getWidth()) {
                    graphics.drawImage(shadeImage, x, y, 20);
                }
            }
        }
        graphics.setColor(0, 0, 0);
        int margin;
        // The panel starts 20 pixels left of the two-thirds line, or 12 when Save.data[1] is 2.
        if (Save.data[1] != 2) {
            margin = 20;
        } else {
            margin = 12;
        }
        // With a width of 240 and margin 20, the panel starts at x 140 and is 80 + 21 = 101 pixels
        // wide, so it reaches one pixel past the right edge.
        graphics.fillRect((Screen.width << 1) / 3 - margin, GameState.topBar.getHeight(), Screen.width / 3 + margin + 1,
                slideStep * 6);
        graphics.setColor(255, 255, 255);
        graphics.drawLine((Screen.width << 1) / 3 - margin, GameState.topBar.getHeight(), (Screen.width << 1) / 3 - margin,
                GameState.topBar.getHeight() + slideStep * 6);
        if (slideStep * 6 > Screen.height - GameState.topBar.getHeight() - GameState.bottomBar.getHeight()) {
            // The insignia image is a strip of 19 equal frames. Frame level - 1, the finished
            // level, is cut out; at level 3 its x offset is 2 * width / 19. It is centred in the
            // panel and sits just above mid-screen.
            Engine.drawImagePart(insignia, insignia.getWidth() / 19 * (level - 1), 0, insignia.getWidth() / 19,
                    insignia.getHeight(), graphics,
                    (Screen.width << 1) / 3 - 8 + (Screen.width / 3 + 8 - insignia.getWidth() / 19) / 2,
                    Screen.height / 2 - insignia.getHeight());
            String caption = Engine.platform.getText(142);
            graphics.setFont(TextRenderer.largeFont);
            // Each caption is drawn twice: dark grey offset by one pixel, then white on top, which
            // gives a drop shadow.
            graphics.setColor(64, 64, 64);
            graphics.drawString(caption,
                    (Screen.width << 1) / 3 - 9 + (Screen.width / 3 + 8 - TextRenderer.largeFont.stringWidth(caption)) / 2 + 1,
                    Screen.height / 2 - TextRenderer.largeFont.getHeight() - insignia.getHeight() + 1, 20);
            graphics.setColor(255, 255, 255);
            graphics.drawString(caption,
                    (Screen.width << 1) / 3 - 9 + (Screen.width / 3 + 8 - TextRenderer.largeFont.stringWidth(caption)) / 2,
                    Screen.height / 2 - TextRenderer.largeFont.getHeight() - insignia.getHeight(), 20);
            // Wraps into TextRenderer.wrappedLines on every paint; exitResults releases them.
            TextRenderer.wrapText(Engine.platform.getText(143 + (level - 1)), Screen.width / 3 + 8);
            // Each wrapped line is centred in the panel, one font height apart below mid-screen,
            // with the same shadow technique.
            for (int line = 0; line < TextRenderer.lineCount; line++) {
                graphics.setColor(64, 64, 64);
                graphics.drawString(TextRenderer.wrappedLines[line],
                        (Screen.width << 1) / 3 - 8
                                + (Screen.width / 3 + 8 - TextRenderer.largeFont.stringWidth(TextRenderer.wrappedLines[line])) / 2 + 1,
                        Screen.height / 2 + TextRenderer.largeFont.getHeight() * (line + 1) + 1, 20);
                graphics.setColor(255, 255, 255);
                graphics.drawString(TextRenderer.wrappedLines[line],
                        (Screen.width << 1) / 3 - 8
                                + (Screen.width / 3 + 8 - TextRenderer.largeFont.stringWidth(TextRenderer.wrappedLines[line])) / 2,
                        Screen.height / 2 + TextRenderer.largeFont.getHeight() * (line + 1), 20);
            }
            // The statistics column on the left starts at height / 8. Its heading is centred over
            // the left two thirds, and label and value rows follow, each font14 height + 4 pixels
            // apart.
            int y = Screen.height / 8;
            String heading = Engine.platform.getText(173);
            TextRenderer.drawText(graphics, heading, ((Screen.width << 1) / 3 - TextRenderer.measureText(heading)) / 2, y);
            y += Screen.height / 12;
            TextRenderer.drawText(graphics, Engine.platform.getText(174), Screen.width / 40, y);
            y += TextRenderer.font14Image.getHeight() + 4;
            TextRenderer.drawText(graphics, "" + GameState.score, Screen.width / 40, y);
            y += TextRenderer.font14Image.getHeight() + 4;
            TextRenderer.drawText(graphics, Engine.platform.getText(175), Screen.width / 40, y);
            y += TextRenderer.font14Image.getHeight() + 4;
            TextRenderer.drawText(graphics, "" + Enemies.killed, Screen.width / 40, y);
            y += TextRenderer.font14Image.getHeight() + 4;
            TextRenderer.drawText(graphics, Engine.platform.getText(176), Screen.width / 40, y);
            y += TextRenderer.font14Image.getHeight() + 4;
            // Integer arithmetic: 7 killed of 9 total gives 700 / 9 = 77%.
            TextRenderer.drawText(graphics, "" + Enemies.killed * 100 / Enemies.total + "%", Screen.width / 40, y);
            y += TextRenderer.font14Image.getHeight() + 4;
            TextRenderer.drawText(graphics, Engine.platform.getText(177), Screen.width / 40, y);
            y += TextRenderer.font14Image.getHeight() + 4;
            // level is already one past the finished level, so this equals the (finished + 1) *
            // 10000 bonus added in enterResults.
            TextRenderer.drawText(graphics, "" + level * 10000, Screen.width / 40, y);
        }
        // The clip is reset so the pause menu overlay can also cover the bars.
        graphics.setClip(0, 0, Screen.width, Screen.height);
        if (MenuScreens.busy) {
            MenuScreens.drawPauseMenu(graphics, 11);
        }
    }

    /**
     * Masks to 0..255, so the byte -16 gives 240.
     */
    public static int toUnsigned(byte value) {
        return value & 0xff;
    }

    // little-endian 32-bit value
    public static int readInt(byte[] data, int offset) {
        // Bytes 0x10, 0x02, 0x00, 0x00 give 0x0210 = 528. Reading past the array end throws
        // ArrayIndexOutOfBoundsException.
        return (data[offset] & 0xff) + ((data[offset + 1] & 0xff) << 8) + ((data[offset + 2] & 0xff) << 16)
                + ((data[offset + 3] & 0xff) << 24);
    }

    /**
     * Chooses the pak file, reads its chunks in a fixed order, decodes levelData, and initializes
     * every subsystem from it. It also shows the level's opening message and resets frame timing.
     * The order in which chunks are read and skipped depends on the level range, so a pak must
     * follow the layout its levels expect. Returns true once the level is set up.
     */
    public static boolean loadLevel() {
        int fileIndex;
        if (level >= 512) {
            // Levels from 512 map to level - 512 modulo 9, except index 18. For example, 521 uses
            // lvl0 and 530 uses lvl18.
            if ((fileIndex = level - 512) != 18) {
                fileIndex %= 9;
            }
        } else {
            fileIndex = level % 9;
        }
        // Without these overrides, 255 % 9 = 3 and 18 % 9 = 0 would load another level's pak.
        if (level == 255) {
            fileIndex = 255;
        }
        if (level == 18) {
            fileIndex = 18;
        }
        paused = false;
        String path = "/lvl" + fileIndex + ".pak";
        // the pak is a sequence of length-prefixed chunks
        byte[] pak = Engine.platform.loadBytes(path);
        // The first chunk's length is stored at byte 0 and its bytes start at 4.
        Background.farLayer = Image.createImage(pak, 4, readInt(pak, 0));
        // Each step moves past a 4-byte length plus that many bytes. A 1000-byte far layer puts
        // the next length at 1004 and its data at 1008.
        int offset = 4 + readInt(pak, 0);
        Background.nearLayer = Image.createImage(pak, offset + 4, readInt(pak, offset));
        offset += 4 + readInt(pak, offset);
        Background.midLayer = Image.createImage(pak, offset + 4, readInt(pak, offset));
        offset += 4 + readInt(pak, offset);
        Background.groundLayer = Image.createImage(pak, offset + 4, readInt(pak, offset));
        offset += 4 + readInt(pak, offset);
        // Levels from 512 still step past the pak's map chunk, but draw the shared /maplvl512.png
        // instead.
        if (level < 512) {
            GameState.mapImage = Image.createImage(pak, offset + 4, readInt(pak, offset));
        } else {
            GameState.mapImage = Engine.platform.loadImage("/maplvl512.png");
        }
        offset += 4 + readInt(pak, offset);
        // Levels 9 to 17, and 521 to 529, carry one extra chunk after the map; it is stepped over
        // unread.
        if (level > 8 && level < 18) {
            offset += 4 + readInt(pak, offset);
        }
        if (level >= 512 && level - 512 > 8 && level - 512 < 18) {
            offset += 4 + readInt(pak, offset);
        }
        // The length is read twice, once to size the copy and once as the copy count.
        byte[] raw = new byte[readInt(pak, offset)];
        System.arraycopy(pak, offset + 4, raw, 0, readInt(pak, offset));
        // level data is stored as big-endian shorts
        levelData = new short[raw.length / 2];
        for (int index = 0; index < levelData.length; index++) {
            // Bytes 0x01 and 0x2C give 300. raw.length / 2 drops an odd trailing byte.
            levelData[index] = (short) (((raw[index << 1] & 0xff) << 8) + (raw[(index << 1) + 1] & 0xff));
        }
        offset += 4 + readInt(pak, offset);
        // Levels below 9, and 512 to 520, step over one more chunk after the data. Level 255 steps
        // over only 4 bytes.
        if (level < 9) {
            offset += 4 + readInt(pak, offset);
        }
        if (level >= 512 && level - 512 < 9) {
            offset += 4 + readInt(pak, offset);
        }
        if (level == 255) {
            offset += 4;
        }
        // The image count is a single signed byte, so the format holds at most 127 carrier images.
        byte imageCount = pak[offset++];
        Carrier.images = new Image[imageCount];
        for (int index = 0; index < imageCount; index++) {
            Carrier.images[index] = Image.createImage(pak, offset + 4, readInt(pak, offset));
            offset += 4 + readInt(pak, offset);
        }
        GameState.initLevel();
        // levelData[6] is overwritten after the data is decoded but before Background.init reads
        // it: 500 for level 512 and 1000 for higher levels.
        if (level == 512) {
            levelData[6] = 500;
        } else if (level > 512) {
            levelData[6] = 1000;
        }
        // Background gets the same fileIndex that chose the pak.
        Background.init(fileIndex, levelData[6], levelData[3], levelData[4], levelData[0], levelData[1], levelData[2]);
        Tank.init(levelData[5]);
        Enemies.init(levelData);
        Waves.init(levelData, 11 + levelData[10]);
        Carrier.init(levelData[5], levelData[8]);
        Shots.init();
        Effects.init();
        Hazards.init();
        // Boss, and several texts, see only the low byte. Level 521 arrives as 9, and 512 as 0.
        Boss.init(level & 0xff);
        // Resets every other flag from the previous level.
        stateFlags = 1;
        if (level != 255) {
            if (level < 512) {
                // + binds tighter than &, so level 4 shows text 26 followed by " 5", and level 515
                // shows 516 & 0xff = 4.
                showMessage(Engine.platform.getText(26) + " " + (level + 1 & 0xff),
                        Engine.platform.getText(27 + (level & 0xff)));
            } else {
                showMessage(Engine.platform.getText(15) + " - " + (level + 1 & 0xff), null);
            }
        } else {
            showMessage(Engine.platform.getText(138), null);
        }
        // Zero makes the first painted frame only record the time, so loading time is not counted.
        lastFrameTime = 0L;
        cooldown = 0;
        // Sound effect 2 is started only after all subsystems are ready.
        Engine.setScreenMode(false, true, 3);
        Sound.playEffect(2);
        return true;
    }

    /**
     * Clears levelData and the Carrier, Waves, Effects and Tank arrays directly, and lets Boss,
     * Hazards, Shots, Enemies, Background and GameState release their own data. loadLevel must run
     * again before the gameplay update or paint methods are used.
     */
    public static void unloadLevel() {
        levelData = null;
        Boss.release();
        Hazards.release();
        Shots.release();
        Effects.data = null;
        Carrier.shots = null;
        Engine.clearArray(Carrier.images);
        Carrier.images = null;
        Waves.spawnTypes = null;
        Waves.spawnTimes = null;
        Waves.spawnData = null;
        Enemies.release();
        Tank.casings = null;
        Background.release();
        GameState.release();
    }

    /**
     * Axis-aligned rectangle test that returns false only when one rectangle lies wholly above,
     * below, left of or right of the other with a gap. Touching edges count as overlap. With x1 0
     * and width1 10, x2 at 10 overlaps, but x2 at 11 does not, since 0 + 10 < 11.
     */
    public static boolean overlaps(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
        if (y2 < y1 && y2 + height2 < y1) {
            return false;
        }
        if (y1 < y2 && y1 + height1 < y2) {
            return false;
        }
        if (x1 < x2 && x1 + width1 < x2) {
            return false;
        }
        if (x2 < x1 && x2 + width2 < x1) {
            return false;
        }
        return true;
    }

    public static void showHint(int textId) {
        // Hints appear only while Save.data[3] is 1. Bit 0x20 then freezes play until the hint is
        // dismissed.
        if (Save.data[3] == 1) {
            // The lines go to TextRenderer.wrappedLines; updateGameplay releases them when the
            // hint is dismissed.
            TextRenderer.wrapText(Engine.platform.getText(textId), Screen.width - 60);
            stateFlags |= 0x20;
        }
    }

    /**
     * Calling it again while already paused does nothing. Otherwise it stops all sound and opens
     * the main pause page.
     */
    public static void pauseGame() {
        if (paused) {
            return;
        }
        paused = true;
        menuScreen = 0;
        Sound.stopAll();
        // Row 3 is the one that resumes, so pausing and then pressing confirm goes straight back
        // to play.
        pauseSelection = 3;
        Engine.setScreenMode(true, true, 3);
    }

    /**
     * Music 12 restarts when bit 0x40 is set. Otherwise music 14 restarts on levels up to 255, and
     * levels from 512 resume silent.
     */
    private static void resumeGame() {
        paused = false;
        Engine.setScreenMode(false, true, 3);
        if ((stateFlags & 0x40) != 0) {
            Sound.playMusic(12);
            return;
        }
        if (level <= 255) {
            Sound.playMusic(14);
        }
    }

    /**
     * Runs its body once per level, because bit 2 guards it. When the scroll passes scrollEnd, it
     * refills energy, pushes scrollEnd further by half a screen plus half the carrier hull minus
     * 8, and, below level 512, moves the carrier to mode 3 at the right edge. With a width of 240
     * and a 64-pixel hull, the end moves 144 pixels, which takes 72 ticks at 2 pixels per tick.
     * updateGameplay ends the level once that new end is passed with bit 2 set.
     */
    public static void scrollLevel() {
        if (Background.scroll > Background.scrollEnd && (stateFlags & 2) == 0) {
            Tank.energy = Tank.maxEnergy;
            Background.scrollEnd += Screen.width / 2 + Carrier.hullImage.getWidth() / 2 - 8;
            if (level < 512) {
                Carrier.mode = 3;
                Carrier.timer = 0;
                Carrier.x = Screen.width;
                Carrier.offset = Carrier.hullImage.getWidth();
            }
            stateFlags |= 2;
            Engine.setScreenMode(false, false, -1);
        }
    }

    /**
     * Handles one game tick in a fixed order: the open hint, then the pause menu, then the pause
     * key, then subsystem updates, effects, scrolling, firing, hit checks, late updates and
     * messages, and finally the end-of-level tests. Pause outcomes return 6, 9, 10, 14 or 16, and
     * level ends return 8, 11, 12 or 13. Otherwise it returns -1.
     */
    public static int updateGameplay() {
        TextRenderer.blinkTimer++;
        Engine.setScreenMode(false, true, 3);
        // While any low state bit is set, the frame is marked for redraw with bit 8 and the screen
        // mode is switched.
        if ((stateFlags & 0xf) != 0) {
            GameState.redrawFlags |= 8;
            Engine.setScreenMode(false, false, -1);
        }
        // An open hint freezes the tick. Only a key in 0x30020 closes it, which frees the wrapped
        // lines and requests a full redraw; either way nothing else updates this tick.
        if ((stateFlags & 0x20) != 0) {
            GameState.redrawFlags |= 8;
            Engine.setScreenMode(true, false, -1);
            if ((Engine.keys & 0x30020) != 0) {
                Engine.setScreenMode(false, true, 3);
                stateFlags &= ~0x20;
                Engine.clearArray(TextRenderer.wrappedLines);
                TextRenderer.wrappedLines = null;
                GameState.redrawFlags = 9;
            }
            return -1;
        }
        // While paused, only the menu page logic runs and the world does not advance.
        if (paused) {
            Engine.setScreenMode(true, true, 2);
            GameState.redrawFlags |= 9;
            switch (menuScreen) {
                case 0:
                    if ((Engine.keys & 0x40000) != 0) {
                        Sound.playEffect(6);
                        resumeGame();
                        break;
                    }
                    if ((Engine.keys & 0x30020) != 0) {
                        Sound.playEffect(6);
                        // Row 0 opens options, row 1 opens confirmation page 3 (text 100 on level
                        // 255, text 99 otherwise), row 2 opens confirmation page 4, and row 3
                        // resumes.
                        switch (pauseSelection) {
                            case 0:
                                optionSelection = 0;
                                menuScreen = 1;
                                break;
                            case 1:
                                if (level == 255) {
                                    TextRenderer.wrapText(Engine.platform.getText(100), Screen.width - 60);
                                } else {
                                    TextRenderer.wrapText(Engine.platform.getText(99), Screen.width - 60);
                                }
                                confirmSelection = 1;
                                menuScreen = 3;
                                break;
                            case 2:
                                TextRenderer.wrapText(Engine.platform.getText(101), Screen.width - 60);
                                confirmSelection = 1;
                                menuScreen = 4;
                                break;
                            case 3:
                                resumeGame();
                                break;
                            default:
                                break;
                        }
                        // Returning here keeps navigation keys from also moving the selection in
                        // the same tick.
                        return -1;
                    }
                    // Keys in 0x4004 step back and wrap from 0 to 3; keys in 0x8100 step forward
                    // and wrap from 3 to 0.
                    if ((Engine.keys & 0x4004) != 0) {
                        if (pauseSelection > 0) {
                            pauseSelection--;
                        } else {
                            pauseSelection = 3;
                        }
                    }
                    if ((Engine.keys & 0x8100) != 0) {
                        if (pauseSelection < 3) {
                            pauseSelection++;
                            break;
                        }
                        pauseSelection = 0;
                    }
                    break;
                case 1:
                    // Keys in 0x1010 switch the highlighted setting on, keys in 0x2040 switch it
                    // off, and 0x30020 toggles it. Each change is saved at once. Save.data[2] mirrors
                    // vibration, and Save.data[3] is the hint setting read by showHint.
                    if ((Engine.keys & 0x1010) != 0) {
                        switch (optionSelection) {
                            case 0:
                                // The confirmation sound plays only after sound is turned on, so
                                // it can be heard.
                                if (!Engine.isSoundOn()) {
                                    Engine.setSoundOn(true);
                                    Sound.playEffect(6);
                                }
                                Save.saveSettings();
                                break;
                            case 1:
                                if (!Engine.isVibrationOn()) {
                                    Save.data[2] = 1;
                                    Engine.setVibrationOn(true);
                                    Engine.vibrate(250);
                                }
                                Save.saveSettings();
                                break;
                            case 2:
                                Save.data[3] = 1;
                                Save.saveSettings();
                                break;
                            default:
                                break;
                        }
                        Sound.playEffect(6);
                    }
                    if ((Engine.keys & 0x2040) != 0) {
                        switch (optionSelection) {
                            case 0:
                                if (Engine.isSoundOn()) {
                                    // Sound is stopped before it is disabled, so no effect keeps
                                    // playing.
                                    Sound.stopAll();
                                    Engine.setSoundOn(false);
                                }
                                Save.saveSettings();
                                break;
                            case 1:
                                if (Engine.isVibrationOn()) {
                                    Save.data[2] = 0;
                                    Engine.setVibrationOn(false);
                                }
                                Save.saveSettings();
                                break;
                            case 2:
                                Save.data[3] = 0;
                                Save.saveSettings();
                                break;
                            default:
                                break;
                        }
                        Sound.playEffect(6);
                    }
                    // Toggling returns at once, so the selection cannot move in the same tick.
                    if ((Engine.keys & 0x30020) != 0) {
                        switch (optionSelection) {
                            case 0:
                                if (Engine.isSoundOn()) {
                                    Engine.setSoundOn(false);
                                } else {
                                    Engine.setSoundOn(true);
                                    Sound.playEffect(6);
                                }
                                Save.saveSettings();
                                break;
                            case 1:
                                if (Engine.isVibrationOn()) {
                                    Save.data[2] = 0;
                                    Engine.setVibrationOn(false);
                                } else {
                                    Save.data[2] = 1;
                                    Engine.setVibrationOn(true);
                                    Engine.vibrate(250);
                                }
                                Save.saveSettings();
                                break;
                            case 2:
                                if (Save.data[3] == 1) {
                                    Save.data[3] = 0;
                                } else {
                                    Save.data[3] = 1;
                                }
                                Save.saveSettings();
                                break;
                            default:
                                break;
                        }
                        return -1;
                    }
                    // The options selection wraps over the three rows, 0 to 2, in both directions.
                    if ((Engine.keys & 0x4004) != 0) {
                        if (optionSelection > 0) {
                            optionSelection--;
                        } else {
                            optionSelection = 2;
                        }
                    }
                    if ((Engine.keys & 0x8100) != 0) {
                        if (optionSelection < 2) {
                            optionSelection++;
                        } else {
                            optionSelection = 0;
                        }
                    }
                    // Going back needs no save, because every change was saved when it was made.
                    if ((Engine.keys & 0x40000) != 0) {
                        Sound.playEffect(6);
                        menuScreen = 0;
                    }
                    break;
                case 3:
                    // On either confirmation page, any key in 0xc104 flips between the two
                    // choices.
                    if ((Engine.keys & 0xc104) != 0) {
                        if (confirmSelection == 0) {
                            confirmSelection = 1;
                        } else {
                            confirmSelection = 0;
                        }
                    }
                    if ((Engine.keys & 0x30020) != 0) {
                        Sound.playEffect(6);
                        // Accepting frees the message text, moves to page 5 and returns 6.
                        // Declining, or pressing a key in 0x40000, frees the text and returns to
                        // the main page.
                        if (confirmSelection == 0) {
                            Engine.clearArray(TextRenderer.wrappedLines);
                            TextRenderer.wrappedLines = null;
                            menuScreen = 5;
                            return 6;
                        }
                        Engine.clearArray(TextRenderer.wrappedLines);
                        TextRenderer.wrappedLines = null;
                        menuScreen = 0;
                    }
                    if ((Engine.keys & 0x40000) != 0) {
                        Sound.playEffect(6);
                        Engine.clearArray(TextRenderer.wrappedLines);
                        TextRenderer.wrappedLines = null;
                        menuScreen = 0;
                    }
                    break;
                case 4:
                    if ((Engine.keys & 0xc104) != 0) {
                        if (confirmSelection == 0) {
                            confirmSelection = 1;
                        } else {
                            confirmSelection = 0;
                        }
                    }
                    if ((Engine.keys & 0x30020) != 0) {
                        Sound.playEffect(6);
                        if (confirmSelection == 0) {
                            Engine.clearArray(TextRenderer.wrappedLines);
                            TextRenderer.wrappedLines = null;
                            menuScreen = 5;
                            // Accepting page 4 depends on the level. Level 0 resets four
                            // subsystems and returns 14, level 255 returns 9, and other levels
                            // below 512 reset GameState and Tank, set level to 0, reapply saved
                            // progress and return 16. Levels from 512 return 10.
                            if (level == 0) {
                                GameState.reset();
                                Hazards.reset();
                                Tank.reset();
                                Enemies.reset();
                                return 14;
                            }
                            if (level == 255) {
                                return 9;
                            }
                            if (level < 512) {
                                GameState.reset();
                                Tank.reset();
                                level = 0;
                                Save.applyProgress();
                                return 16;
                            }
                            return 10;
                        }
                        Engine.clearArray(TextRenderer.wrappedLines);
                        TextRenderer.wrappedLines = null;
                        menuScreen = 0;
                    }
                    if ((Engine.keys & 0x40000) != 0) {
                        Sound.playEffect(6);
                        Engine.clearArray(TextRenderer.wrappedLines);
                        TextRenderer.wrappedLines = null;
                        menuScreen = 0;
                    }
                    break;
                default:
                    break;
            }
            return -1;
        }
        // The pause key is ignored while any low state bit is set.
        if ((Engine.keys & 0x40000) != 0 && (stateFlags & 0xf) == 0) {
            Sound.playEffect(6);
            pauseGame();
            return -1;
        }
        Tank.update();
        Hazards.update();
        Enemies.update();
        Boss.update();
        Waves.update();
        Shots.update();
        // effect slots are 7 values each: type, x, y, dx, frame, last frame, dy
        int slot = 0;
        int base = 0;
        // Each live slot moves by dx and advances its frame. A type 9 slot whose frame reaches 0
        // is bumped to 1. Type 10 falls 4 pixels per tick, and type 6 moves by its fixed dy. Types
        // 5 and 7 add dy and then increment it, so a dy of -3 moves the effect -3, -2, -1, 0, 1
        // pixels. A slot is freed by setting its type to -1 when its frame reaches the last frame
        // or it drops below the top of the bottom bar.
        while (slot < Effects.slotCount) {
            if (Effects.data[base] != -1) {
                Effects.data[base + 1] += Effects.data[base + 3];
                Effects.data[base + 4]++;
                if (Effects.data[base] == 9 && Effects.data[base + 4] == 0) {
                    Effects.data[base + 4]++;
                }
                if (Effects.data[base] == 10) {
                    Effects.data[base + 2] += 4;
                }
                if (Effects.data[base] == 5 || Effects.data[base] == 7) {
                    Effects.data[base + 2] += Effects.data[base + 6];
                    Effects.data[base + 6]++;
                }
                if (Effects.data[base] == 6) {
                    Effects.data[base + 2] += Effects.data[base + 6];
                }
                if (Effects.data[base + 4] == Effects.data[base + 5]) {
                    Effects.data[base] = -1;
                    Effects.onEffectEnd();
                }
                if (Effects.data[base + 2] > Screen.height - GameState.bottomBar.getHeight()) {
                    Effects.data[base] = -1;
                    Effects.onEffectEnd();
                }
            }
            slot++;
            base += 7;
        }
        // The scroll advances 2 pixels per tick only up to scrollEnd. An end of 1000 stops it at
        // 1002, which is the state scrollLevel looks for.
        if (Background.scroll <= Background.scrollEnd) {
            Background.scroll += 2;
        }
        Carrier.update();
        GameState.update();
        // With TextRenderer.unlocked set, these keys bypass the normal rules. 0x800 finishes the
        // level with a 1-of-1 kill count and one upgrade, key 1 maxes every upgrade and jumps to
        // level 17, 0x400 adds 1000 to the scroll, and 2 sets health to 100. Firing then needs no
        // ammo or cooldown.
        if (TextRenderer.unlocked) {
            if ((Engine.keys & 0x800) != 0) {
                Enemies.killed = 1;
                Enemies.total = 1;
                // The hull rises on even levels while below 5 and hullLevel - 1 <= level / 2. At
                // level 4 with hull 2, 1 <= 2 holds, so the hull becomes 3 and maxEnergy grows by
                // one. The engine rises when level % 3 is 1 and the gun when it is 2, each capped
                // at 6.
                if ((level & 1) == 0 && Tank.hullLevel < 5 && Tank.hullLevel - 1 <= level / 2) {
                    Tank.hullLevel++;
                    Tank.maxEnergy++;
                }
                if (level % 3 == 1 && Tank.engineLevel < 6) {
                    Tank.engineLevel++;
                }
                if (level % 3 == 2 && Tank.gunLevel < 6) {
                    Tank.gunLevel++;
                }
                return 11;
            }
            if ((Engine.keys & 1) != 0) {
                Enemies.killed = 1;
                Enemies.total = 1;
                Tank.hullLevel = 5;
                Tank.maxEnergy = 24;
                Tank.engineLevel = 6;
                Tank.gunLevel = 6;
                level = 17;
                Tank.upgradeLeftTop = 3;
                Tank.upgradeLeftMiddle = 3;
                Tank.upgradeLeftBottom = 3;
                Tank.upgradeRightTop = 3;
                Tank.upgradeRightMiddle = 3;
                Tank.upgradeRightBottom = 3;
                return 11;
            }
            if ((Engine.keys & 0x400) != 0) {
                Background.scroll += 1000;
            }
            if ((Engine.keys & 2) != 0) {
                GameState.health = 100;
            }
            // Firing also needs no low state bit set, and either no active boss or an exposed one.
            if ((Engine.keys & 0x10020) != 0 && (stateFlags & 0xf) == 0 && (!Boss.active || Boss.exposed)) {
                if (!Boss.active) {
                    Waves.onShot();
                    // Without a boss, the shot carries 65535 and Waves is told about it. Against a
                    // boss it carries 75 * (low byte / 2 + 1), for example 225 on level 4 and 675
                    // on level 17.
                    Shots.spawn(0, 0, 3, 0, 0, 65535);
                } else {
                    Shots.spawn(0, 0, 3, 0, 0, 75 * ((level & 0xff) / 2 + 1));
                }
                Effects.spawn(0, 0, 1, 0);
                Carrier.trigger();
            }
        } else if ((Engine.keys & 0x10020) != 0 && (stateFlags & 0xf) == 0 && (!Boss.active || Boss.exposed)) {
            // Normal fire needs ammo, a zero cooldown and a zero Boss.lockTimer, and it uses one
            // round. If everything else is ready but ammo is 0, GameState.noAmmo runs on each
            // press.
            if (GameState.ammo > 0 && cooldown == 0 && Boss.lockTimer == 0) {
                GameState.ammo--;
                if (!Boss.active) {
                    Waves.onShot();
                    Shots.spawn(0, 0, 3, 0, 0, 65535);
                } else {
                    Shots.spawn(0, 0, 3, 0, 0, 75 * ((level & 0xff) / 2 + 1));
                }
                Effects.spawn(0, 0, 1, 0);
                Carrier.trigger();
                cooldown = 50;
            } else if (GameState.ammo == 0 && cooldown == 0 && Boss.lockTimer == 0) {
                GameState.noAmmo();
            }
        }
        // The cooldown is decremented in the same tick it is set, going 50 to 49. It reaches 0
        // after 50 ticks, so shots are at least 50 ticks apart.
        if (cooldown > 0) {
            cooldown--;
        }
        // Hits are checked only after every move and spawn of this tick. Dead shots are purged
        // only after the late updates.
        Shots.checkHits();
        Enemies.lateUpdate();
        Boss.lateUpdate();
        Tank.lateUpdate();
        if ((stateFlags & 8) == 0) {
            Hazards.lateUpdate();
        }
        Shots.purge();
        updateMessages();
        // The level ends once the scroll passes the end that scrollLevel extended. From level 512
        // up, level advances and 8 is returned while level - 512 stays below 19. Level 529 becomes
        // 530 and returns 8, but 530 becomes 531, is set back to 530 and returns 12. Below 512, 11
        // is returned without changing level, and enterResults advances it.
        if (Background.scroll > Background.scrollEnd && (stateFlags & 2) != 0) {
            if (level >= 512) {
                if (++level - 512 < 19) {
                    return 8;
                }
                level = 530;
                return 12;
            }
            return 11;
        }
        if ((stateFlags & 0x10) != 0) {
            return 13;
        }
        return -1;
    }

    /**
     * Paints the world back to front, clipped to the play area: the far layer and optional centre
     * image, the enemies' back layer, the mirrored carrier frame, the mid and near layers, and the
     * carrier. Then the ground, the carrier's shots, the boss and tank, enemies, effects, shots,
     * hazards, the target and casings follow. It then draws the HUD and the level message without
     * the clip, and measures frame time.
     */
    private static void paintWorld(Graphics graphics) {
        graphics.setClip(0, GameState.topBar.getHeight(), Screen.width,
                Screen.height - (GameState.topBar.getHeight() + GameState.bottomBar.getHeight()));
        // parallax layers scroll at 1/16, 1/4, 1/2 and full speed
        int farX = -(Background.scroll >> 4) % Background.farLayer.getWidth();
        // Java's % keeps the sign, so the start lies in (-width, 0]. With scroll 800 and a
        // 100-pixel far layer, 800 >> 4 = 50 gives -50, and tiles are drawn at -50, 50, 150 and so
        // on until the screen is covered. do-while draws at least one tile.
        do {
            graphics.drawImage(Background.farLayer, farX, Background.farY, 20);
        } while ((farX += Background.farLayer.getWidth()) < Screen.width);
        if (Background.centerImage != null) {
            // Subtraction and addition bind tighter than >>. The x is (width - image width) / 4,
            // and the y is the whole sum farY + height difference, halved.
            graphics.drawImage(Background.centerImage, Screen.width - Background.centerImage.getWidth() >> 2,
                    Background.farY + (Background.farLayer.getHeight() - Background.centerImage.getHeight()) >> 1, 20);
        }
        Enemies.paintBack(graphics);
        // posY -10000 means the carrier frame is hidden. Otherwise each leg and body image is
        // drawn once and once mirrored (transform 2) directly to its right, which forms a
        // symmetric shape around posX / 4 plus the body width.
        if (Carrier.posY != -10000) {
            graphics.drawImage(Carrier.legImage, Carrier.posX / 4 + Carrier.bodyImage.getWidth() - Carrier.legImage.getWidth(),
                    Carrier.posY + Carrier.bodyImage.getHeight(), 20);
            graphics.drawRegion(Carrier.legImage, 0, 0, Carrier.legImage.getWidth(), Carrier.legImage.getHeight(), 2,
                    Carrier.posX / 4 + Carrier.bodyImage.getWidth(), Carrier.posY + Carrier.bodyImage.getHeight(), 20);
            graphics.drawImage(Carrier.bodyImage, Carrier.posX / 4, Carrier.posY + Carrier.bodyOffset, 20);
            graphics.drawRegion(Carrier.bodyImage, 0, 0, Carrier.bodyImage.getWidth(), Carrier.bodyImage.getHeight(), 2,
                    Carrier.posX / 4 + Carrier.bodyImage.getWidth(), Carrier.posY + Carrier.bodyOffset, 20);
        }
        int midX = -(Background.scroll >> 2) % Background.midLayer.getWidth();
        do {
            graphics.drawImage(Background.midLayer, midX, Background.midY, 20);
        } while ((midX += Background.midLayer.getWidth()) < Screen.width);
        // The band between the bottom of the mid layer and the bottom of the near layer is filled
        // with the level's colour, so no gap shows under the mid layer.
        graphics.setColor(Background.fillRed, Background.fillGreen, Background.fillBlue);
        graphics.fillRect(0, Background.midY + Background.midLayer.getHeight(), Screen.width,
                Background.nearY + Background.nearLayer.getHeight() - (Background.midY + Background.midLayer.getHeight()));
        int nearX = -(Background.scroll >> 1) % Background.nearLayer.getWidth();
        do {
            graphics.drawImage(Background.nearLayer, nearX, Background.nearY, 20);
        } while ((nearX += Background.nearLayer.getWidth()) < Screen.width);
        // On levels whose low byte is 8 or 17, and on level 255, the carrier is painted behind the
        // ground unless it is in mode 3. On other levels, or in mode 3, it is painted in front, so
        // it is painted exactly once per frame.
        if (((level & 0xff) == 8 || (level & 0xff) == 17 || level == 255) && Carrier.mode != 3) {
            Carrier.paint(graphics);
        }
        int groundX = -Background.scroll % Background.groundLayer.getWidth();
        do {
            graphics.drawImage(Background.groundLayer, groundX, Background.groundY, 20);
        } while ((groundX += Background.groundLayer.getWidth()) < Screen.width);
        if ((level & 0xff) != 8 && (level & 0xff) != 17 && level != 255) {
            Carrier.paint(graphics);
        } else if (Carrier.mode == 3) {
            Carrier.paint(graphics);
        }
        int shot = 0;
        int shotBase = 0;
        // Carrier shots are 3 ints each: type, x and a counter. Types below 5 pick a half-width
        // frame of shotImage by type. Higher types pick a third of blastImage by counter / 12, so
        // a counter of 30 shows frame 2.
        while (shot < Carrier.shotCount) {
            if (Carrier.shots[shotBase] != -1) {
                if (Carrier.shots[shotBase] < 5) {
                    graphics.drawRegion(Carrier.shotImage, (Carrier.shotImage.getWidth() >> 1) * Carrier.shots[shotBase], 0,
                            Carrier.shotImage.getWidth() >> 1, Carrier.shotImage.getHeight(), 0, Carrier.shots[shotBase + 1],
                            Carrier.shotY + 3, 20);
                } else {
                    graphics.drawRegion(Carrier.blastImage,
                            Carrier.blastImage.getWidth() / 3 * (Carrier.shots[shotBase + 2] / 12), 0,
                            Carrier.blastImage.getWidth() / 3, Carrier.blastImage.getHeight(), 0, Carrier.shots[shotBase + 1],
                            Carrier.shotY + 3, 20);
                }
            }
            shot++;
            shotBase += 3;
        }
        // On levels whose low byte is 4 or 13, the boss is painted over the tank instead of behind
        // it.
        if ((level & 0xff) != 4 && (level & 0xff) != 13) {
            Boss.paint(graphics);
        }
        Tank.draw(graphics);
        if ((level & 0xff) == 4 || (level & 0xff) == 13) {
            Boss.paint(graphics);
        }
        Enemies.paint(graphics);
        int slot = 0;
        int base = 0;
        while (slot < Effects.slotCount) {
            // A negative frame is not drawn, so a slot that starts below 0 stays invisible until
            // its frame counts up to 0.
            if (Effects.data[base] != -1 && Effects.data[base + 4] >= 0) {
                switch (Effects.data[base]) {
                    case 0:
                    case 4:
                        // The explosion strip has 62x55 frames, so frame 3 starts at x 186.
                        graphics.drawRegion(Effects.explosionImage, 62 * Effects.data[base + 4], 0, 62, 55, 0,
                                Effects.data[base + 1], Effects.data[base + 2], 20);
                        break;
                    case 1:
                        // full screen flash
                        switch (Effects.data[base + 4]) {
                            case 0:
                            case 1:
                                graphics.setColor(0, 0, 0);
                                break;
                            case 2:
                                graphics.setColor(255, 0, 0);
                                break;
                            case 3:
                                graphics.setColor(255, 255, 255);
                                break;
                            case 4:
                                graphics.setColor(128, 128, 128);
                                break;
                            case 5:
                                graphics.setColor(128, 128, 128);
                                break;
                            case 6:
                                graphics.setColor(64, 64, 64);
                                break;
                            case 7:
                                graphics.setColor(64, 64, 64);
                                break;
                            default:
                                break;
                        }
                        graphics.fillRect(0, 0, Screen.width, Screen.height);
                        break;
                    case 2:
                    case 10:
                        graphics.drawRegion(Effects.sparkImage, 8 * Effects.data[base + 4], 0, 8, 8, 0,
                                Effects.data[base + 1], Effects.data[base + 2], 20);
                        break;
                    case 5:
                        // Types 5 and 6 show each frame for 3 ticks; type 5 uses 8x8 sparks and
                        // type 6 uses 20x20 debris.
                        graphics.drawRegion(Effects.sparkImage, 8 * (Effects.data[base + 4] / 3), 0, 8, 8, 0,
                                Effects.data[base + 1], Effects.data[base + 2], 20);
                        break;
                    case 6:
                        graphics.drawRegion(Effects.debrisImage, 20 * (Effects.data[base + 4] / 3), 0, 20, 20, 0,
                                Effects.data[base + 1], Effects.data[base + 2], 20);
                        break;
                    case 7:
                        graphics.drawImage(Effects.smokeImage, Effects.data[base + 1], Effects.data[base + 2], 20);
                        break;
                    case 8:
                        // One of three 30x30 frames is chosen at random on every paint.
                        graphics.drawRegion(Effects.flashImage, 30 * (Math.abs(Enemies.random.nextInt()) % 3), 0, 30, 30, 0,
                                Effects.data[base + 1], Effects.data[base + 2], 20);
                        break;
                    default:
                        break;
                }
            }
            slot++;
            base += 7;
        }
        Shots.paint(graphics);
        Hazards.paint(graphics);
        if ((stateFlags & 0xe) == 0) {
            // The sprite has 3 frames, and frame >> 1 shows each for 2 ticks. The target is hidden
            // while state bit 2, 4 or 8 is set.
            int frameWidth = Tank.targetImage.getWidth() / 3;
            int height = Tank.targetImage.getHeight();
            // The selected frame is centred on targetX and targetY.
            graphics.drawRegion(Tank.targetImage, (Tank.targetFrame >> 1) * frameWidth, 0, frameWidth, height, 0,
                    Tank.targetX - (frameWidth >> 1), Tank.targetY - (height >> 1), 20);
        }
        int casing = 0;
        int casingBase = 0;
        // Casings are 5 ints each; only those whose first value is 1 are drawn.
        while (casing < Tank.casingCount) {
            if (Tank.casings[casingBase] == 1) {
                graphics.drawImage(Tank.casingImage, Tank.casings[casingBase + 1], Tank.casings[casingBase + 2], 20);
            }
            casing++;
            casingBase += 5;
        }
        // The clip is removed before the HUD so the top and bottom bars can be drawn.
        graphics.setClip(0, 0, Screen.width, Screen.height);
        GameState.paint(graphics);
        if (title != null) {
            // A message takes one row, or three rows when there is a subtitle (title, gap,
            // subtitle), and is centred vertically.
            int rows = 1;
            if (subtitle != null) {
                rows = 3;
            }
            int titleY = (Screen.height - (TextRenderer.font14Image.getHeight() + 4) * rows) / 2;
            int titleX = (Screen.width - TextRenderer.measureText(title)) / 2;
            // The clip window is titleReveal wide and shifted right by titleHide. The title
            // therefore appears from its left end, then gets erased from the left as titleHide
            // grows.
            graphics.setClip(titleX + titleHide, titleY, titleReveal, TextRenderer.font14Image.getHeight() + 4);
            TextRenderer.drawText(graphics, title, titleX, titleY);
            if (subtitle != null) {
                int subtitleX = (Screen.width - TextRenderer.measureText(subtitle)) / 2;
                // + binds tighter than <<, so the subtitle sits two rows, 2 * (font height + 4),
                // below the title.
                int subtitleY = titleY + (TextRenderer.font14Image.getHeight() + 4 << 1);
                graphics.setClip(subtitleX + subtitleHide, subtitleY, subtitleReveal, TextRenderer.font14Image.getHeight() + 4);
                TextRenderer.drawText(graphics, subtitle, subtitleX, subtitleY);
            }
            graphics.setClip(0, 0, Screen.width, Screen.height);
        }
        // Time is measured only while unpaused and Engine.state is 8. A 40-millisecond frame adds
        // 40 to elapsedTime unless bit 8 is set. A gap of 2000 milliseconds or more adds nothing
        // and pauses the game.
        if (!paused && Engine.state == 8) {
            if (lastFrameTime == 0L) {
                lastFrameTime = System.currentTimeMillis();
                return;
            }
            int elapsed = (int) (System.currentTimeMillis() - lastFrameTime);
            lastFrameTime = System.currentTimeMillis();
            // a long gap between frames pauses the game
            if (elapsed < 2000) {
                if ((stateFlags & 8) == 0) {
                    GameState.elapsedTime += elapsed;
                    return;
                }
            } else {
                pauseGame();
            }
        }
    }

    /**
     * Replaces any running message and restarts its reveal from zero width. A null subtitle gives
     * a single-row message.
     */
    public static void showMessage(String newTitle, String newSubtitle) {
        title = newTitle;
        subtitle = newSubtitle;
        titleReveal = 0;
        titleHide = 0;
        subtitleReveal = 0;
        subtitleHide = 0;
        messageTimer = 40;
    }

    // reveals the message left to right, holds it, then wipes it away
    private static void updateMessages() {
        if (title == null) {
            return;
        }
        if (titleReveal < TextRenderer.measureText(title)) {
            // The reveal may overshoot by up to 5 pixels for one tick. A 100-pixel title grows 96
            // then 102, and the next tick clamps it to 100.
            titleReveal += 6;
        } else {
            titleReveal = TextRenderer.measureText(title);
            if (subtitle != null) {
                if (subtitleReveal < TextRenderer.measureText(subtitle)) {
                    subtitleReveal += 6;
                } else {
                    subtitleReveal = TextRenderer.measureText(subtitle);
                    // With a subtitle, the hold counts down even while bit 8 is set. A title alone
                    // holds while bit 8 is set.
                    messageTimer--;
                }
            } else if ((stateFlags & 8) == 0) {
                messageTimer--;
            }
        }
        // From 40, the timer falls below 0 after 41 ticks of full display. The title is then wiped
        // 6 pixels per tick, then the subtitle, and the message is cleared once both are gone.
        if (messageTimer < 0) {
            if (titleHide < titleReveal) {
                titleHide += 6;
                return;
            }
            if (subtitle != null) {
                if (subtitleHide < subtitleReveal) {
                    subtitleHide += 6;
                    return;
                }
                title = null;
                subtitle = null;
                return;
            }
            title = null;
        }
    }

    /**
     * Paints the world, then one overlay on top. An open hint shows a message box with a selected
     * button below it. When paused, the current pause page is drawn; page 5 and any other value
     * draw nothing extra.
     */
    public static void paintGameplay(Graphics graphics) {
        paintWorld(graphics);
        if ((stateFlags & 0x20) != 0) {
            // drawMessageBox returns the y at which the button is drawn; the button is 80 wide.
            TextRenderer.drawCenteredButton(graphics,
                    TextRenderer.drawMessageBox(graphics, 15, Screen.width - 30, Engine.platform.getText(185), 1), 80, true,
                    Engine.platform.getText(126));
            return;
        }
        if (paused) {
            // Zeroing lastFrameTime on each paused paint means the first frame after resuming only
            // records the time again.
            lastFrameTime = 0L;
            switch (menuScreen) {
                case 0: {
                    // The main page is a 166-pixel dialog with its caption 25 pixels down and four
                    // buttons 24 pixels apart, starting 50 pixels below the top. The buttons are
                    // width / 2 + width / 6 wide, so 160 on a 240-pixel screen.
                    int top = (Screen.height - 166) / 2;
                    TextRenderer.drawCenteredDialog(graphics, top, Screen.width - 40, 166);
                    String caption = Engine.platform.getText(137);
                    TextRenderer.drawText(graphics, caption, (Screen.width - TextRenderer.measureText(caption)) / 2, top + 25);
                    top += 50;
                    TextRenderer.drawCenteredButton(graphics, top, Screen.width / 2 + Screen.width / 6, pauseSelection == 0,
                            Engine.platform.getText(8));
                    TextRenderer.drawCenteredButton(graphics, top + 24, Screen.width / 2 + Screen.width / 6, pauseSelection == 1,
                            Engine.platform.getText(4));
                    TextRenderer.drawCenteredButton(graphics, top + 48, Screen.width / 2 + Screen.width / 6, pauseSelection == 2,
                            Engine.platform.getText(5));
                    TextRenderer.drawCenteredButton(graphics, top + 72, Screen.width / 2 + Screen.width / 6, pauseSelection == 3,
                            Engine.platform.getText(11));
                    return;
                }
                case 1: {
                    // The options page is a centred 240x167 frame. Three rows of 24 pixels start
                    // 75 pixels below its top, with shadowed column headings above the toggle
                    // images at left + 160 and left + 202.
                    int left = (Screen.width - 240) / 2;
                    int top = (Screen.height - 167) / 2;
                    TextRenderer.drawDialogFrame(graphics, left, top, 240, 167);
                    String caption = Engine.platform.getText(8);
                    TextRenderer.drawText(graphics, caption, (Screen.width - TextRenderer.measureText(caption)) / 2, top + 25);
                    top += 75;
                    graphics.setFont(TextRenderer.smallFont);
                    graphics.setColor(0, 0, 0);
                    graphics.drawString(Engine.platform.getText(2),
                            left + 160 + TextRenderer.checkedImage.getWidth() / 4
                                    - TextRenderer.smallFont.stringWidth(Engine.platform.getText(0)) / 2 + 1,
                            top - (TextRenderer.smallFont.getHeight() + TextRenderer.smallFont.getHeight() / 3) + 1, 20);
                    graphics.drawString(Engine.platform.getText(3),
                            left + 202 + TextRenderer.checkedImage.getWidth() / 4
                                    - TextRenderer.smallFont.stringWidth(Engine.platform.getText(1)) / 2 + 1,
                            top - (TextRenderer.smallFont.getHeight() + TextRenderer.smallFont.getHeight() / 3) + 1, 20);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(Engine.platform.getText(2),
                            left + 160 + TextRenderer.checkedImage.getWidth() / 4
                                    - TextRenderer.smallFont.stringWidth(Engine.platform.getText(0)) / 2,
                            top - (TextRenderer.smallFont.getHeight() + TextRenderer.smallFont.getHeight() / 3), 20);
                    graphics.drawString(Engine.platform.getText(3),
                            left + 202 + TextRenderer.checkedImage.getWidth() / 4
                                    - TextRenderer.smallFont.stringWidth(Engine.platform.getText(1)) / 2,
                            top - (TextRenderer.smallFont.getHeight() + TextRenderer.smallFont.getHeight() / 3), 20);
                    TextRenderer.drawButton(graphics, left + 20, top, 140, optionSelection == 0, Engine.platform.getText(18));
                    // Each toggle draws the two halves of TextRenderer.checkedImage at left + 160 and left +
                    // 202, swapped when the setting is off.
                    if (Engine.audio.isEnabled()) {
                        Engine.drawImagePart(TextRenderer.checkedImage, 0, 0, TextRenderer.checkedImage.getWidth() / 2,
                                TextRenderer.checkedImage.getHeight(), graphics, left + 160, top);
                        Engine.drawImagePart(TextRenderer.checkedImage, TextRenderer.checkedImage.getWidth() / 2, 0,
                                TextRenderer.checkedImage.getWidth() / 2, TextRenderer.checkedImage.getHeight(), graphics,
                                left + 202, top);
                    } else {
                        Engine.drawImagePart(TextRenderer.checkedImage, TextRenderer.checkedImage.getWidth() / 2, 0,
                                TextRenderer.checkedImage.getWidth() / 2, TextRenderer.checkedImage.getHeight(), graphics,
                                left + 160, top);
                        Engine.drawImagePart(TextRenderer.checkedImage, 0, 0, TextRenderer.checkedImage.getWidth() / 2,
                                TextRenderer.checkedImage.getHeight(), graphics, left + 202, top);
                    }
                    TextRenderer.drawButton(graphics, left + 20, top + 24, 140, optionSelection == 1,
                            Engine.platform.getText(19));
                    if (Engine.platform.isVibrationEnabled()) {
                        Engine.drawImagePart(TextRenderer.checkedImage, 0, 0, TextRenderer.checkedImage.getWidth() / 2,
                                TextRenderer.checkedImage.getHeight(), graphics, left + 160, top + 24);
                        Engine.drawImagePart(TextRenderer.checkedImage, TextRenderer.checkedImage.getWidth() / 2, 0,
                                TextRenderer.checkedImage.getWidth() / 2, TextRenderer.checkedImage.getHeight(), graphics,
                                left + 202, top + 24);
                    } else {
                        Engine.drawImagePart(TextRenderer.checkedImage, TextRenderer.checkedImage.getWidth() / 2, 0,
                                TextRenderer.checkedImage.getWidth() / 2, TextRenderer.checkedImage.getHeight(), graphics,
                                left + 160, top + 24);
                        Engine.drawImagePart(TextRenderer.checkedImage, 0, 0, TextRenderer.checkedImage.getWidth() / 2,
                                TextRenderer.checkedImage.getHeight(), graphics, left + 202, top + 24);
                    }
                    TextRenderer.drawButton(graphics, left + 20, top + 48, 140, optionSelection == 2,
                            Engine.platform.getText(95));
                    if (Save.data[3] == 1) {
                        Engine.drawImagePart(TextRenderer.checkedImage, 0, 0, TextRenderer.checkedImage.getWidth() / 2,
                                TextRenderer.checkedImage.getHeight(), graphics, left + 160, top + 48);
                        Engine.drawImagePart(TextRenderer.checkedImage, TextRenderer.checkedImage.getWidth() / 2, 0,
                                TextRenderer.checkedImage.getWidth() / 2, TextRenderer.checkedImage.getHeight(), graphics,
                                left + 202, top + 48);
                        // Returning here and breaking below have the same effect; both leave the
                        // method after the hint row is drawn.
                        return;
                    }
                    Engine.drawImagePart(TextRenderer.checkedImage, TextRenderer.checkedImage.getWidth() / 2, 0,
                            TextRenderer.checkedImage.getWidth() / 2, TextRenderer.checkedImage.getHeight(), graphics,
                            left + 160, top + 48);
                    Engine.drawImagePart(TextRenderer.checkedImage, 0, 0, TextRenderer.checkedImage.getWidth() / 2,
                            TextRenderer.checkedImage.getHeight(), graphics, left + 202, top + 48);
                    break;
                }
                case 3: {
                    // Both confirmation pages draw two buttons a third of the width wide, below
                    // the message box: texts 0 and 1, highlighted by confirmSelection. Page 3 uses
                    // text 131 and page 4 uses text 5.
                    int top = TextRenderer.drawMessageBox(graphics, 15, Screen.width - 30, Engine.platform.getText(131), 2);
                    TextRenderer.drawCenteredButton(graphics, top, Screen.width / 3, confirmSelection == 0, Engine.platform.getText(0));
                    TextRenderer.drawCenteredButton(graphics, top + 24, Screen.width / 3, confirmSelection == 1,
                            Engine.platform.getText(1));
                    return;
                }
                case 4: {
                    int top = TextRenderer.drawMessageBox(graphics, 15, Screen.width - 30, Engine.platform.getText(5), 2);
                    TextRenderer.drawCenteredButton(graphics, top, Screen.width / 3, confirmSelection == 0, Engine.platform.getText(0));
                    TextRenderer.drawCenteredButton(graphics, top + 24, Screen.width / 3, confirmSelection == 1,
                            Engine.platform.getText(1));
                    return;
                }
                default:
                    break;
            }
        }
    }
}
