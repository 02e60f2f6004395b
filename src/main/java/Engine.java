/*
 * Full-screen canvas that runs the game on its own thread at about 20 frames a second. Each tick
 * calls the update of the current state, which returns the next state or -1. A new state makes it
 * run the old state's leave code, switch, then run the new state's enter code. paint uses the same
 * state to pick what to draw, then overlays the soft key icons. Key events build two bit masks:
 * one for keys pressed since the last tick and one for keys held now. The class also loads images,
 * text and byte resources, and any failure becomes a RuntimeException naming the path.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public final class Engine extends Canvas implements Runnable {
    /**
     * Set by the constructor. Other classes load images and vibrate through it.
     */
    public static Engine platform;
    // Key bits pressed since the previous update, and the same bits for the keys held down now.
    public static int keys;
    public static int keysHeld;
    /**
     * 2 language, 3 sound, 4 loading, 6 text screen, 8 gameplay, 9 and 10 start a run, 11 gameplay
     * results, 12 credits, 13 results screen, 255 quit. Any other number is a menu screen handled
     * by MenuScreens.
     */
    public static int state;
    public static Image softkeyImage;
    public static Sound audio = new Sound();
    private static boolean leftSoftKey;
    private static boolean rightSoftKey;
    private static int rightIcon;
    public MIDlet midlet;
    private String[] texts;
    private boolean vibration;
    private Thread thread;

    public Engine(MIDlet owner) {
        midlet = owner;
        platform = this;
        setFullScreenMode(true);
        // The screen size is read before any asset is loaded or screen entered, since those lay
        // out against Screen.width and Screen.height.
        Screen.width = getWidth();
        Screen.height = getHeight();
        TextRenderer.loadAssets();
        softkeyImage = loadImage("/softkeys.png");
        // The language picker is shown only while no save exists.
        if (Save.read()) {
            state = 4;
        } else {
            // hints are on in a fresh install
            Save.data[3] = 1;
            Save.reset();
            state = 2;
        }
        // Settings are applied in both branches, from the save that was read or from the fresh
        // one.
        Save.applySettings();
        enter(state);
    }

    public synchronized void start() {
        // Calling start again while running does nothing.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public synchronized void stop() {
        // The run loop compares the current thread with this field on every frame, so clearing it
        // ends the loop after the frame in progress.
        thread = null;
    }

    public void run() {
        while (thread == Thread.currentThread()) {
            long frameStart = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            // Keeps a 50 ms frame. A 30 ms frame sleeps 20 ms, and an overrun still sleeps 1 ms so
            // the key and paint threads get a turn.
            long wait = 50 - (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // One frame: the state's update, then a change of state when it asks for one.
    synchronized void tick() {
        int next = update();
        // Cleared after the update, so each press reaches one update. tick and the key handlers
        // are synchronized, so a press cannot land halfway through.
        keys = 0;
        if (next != -1) {
            // leave reads the old state to know what to unload, so the state is switched only
            // after it and before enter.
            leave(next);
            state = next;
            enter(next);
        }
    }

    private static int update() {
        switch (state) {
            case 2:
                return MenuScreens.updateLanguageScreen();
            case 3:
                return MenuScreens.updateSoundScreen();
            case 4:
                return MenuScreens.updateLoadingScreen();
            case 6:
                return TextRenderer.update();
            case 8:
                return GameLevel.updateGameplay();
            case 9:
            case 10:
                // States 9 and 10 do their work in enter, then go straight to gameplay, which
                // loads the level.
                return 8;
            case 11:
                return GameLevel.updateResults();
            case 12:
                return MenuScreens.updateCreditsScreen();
            case 13:
                return MenuScreens.updateResultsScreen();
            default:
                return MenuScreens.updateScreen(state);
        }
    }

    private void enter(int next) {
        switch (next) {
            case 2:
                MenuScreens.initLanguageScreen();
                break;
            case 3:
                MenuScreens.initSoundScreen();
                break;
            case 4:
                MenuScreens.initLoadingScreen();
                break;
            case 6:
                TextRenderer.setupMenu(0);
                break;
            case 8:
                GameLevel.loadLevel();
                break;
            case 9:
            case 10:
                // a fresh survival or chain run, as the results screen's replay starts one
                GameState.reset();
                Tank.reset();
                Enemies.reset();
                Hazards.reset();
                GameLevel.level = next == 9 ? 255 : 512;
                break;
            case 11:
                GameLevel.enterResults();
                break;
            case 12:
                MenuScreens.initCreditsScreen();
                break;
            case 13:
                MenuScreens.initResultsScreen();
                break;
            case 255:
                // Clearing the thread ends the loop once this tick returns.
                thread = null;
                midlet.notifyDestroyed();
                break;
            default:
                MenuScreens.initScreen(next);
                break;
        }
    }

    private static void leave(int next) {
        switch (state) {
            case 2:
                MenuScreens.unloadLanguageScreen();
                break;
            case 3:
                MenuScreens.unloadSoundScreen();
                break;
            case 4:
                MenuScreens.unloadLoadingScreen();
                break;
            case 6:
                TextRenderer.releaseAssets();
                break;
            case 8:
                // The results screens still draw the level behind them and unload it themselves.
                if (next != 11 && next != 13) {
                    GameLevel.unloadLevel();
                }
                break;
            case 9:
            case 10:
                break;
            case 11:
                GameLevel.exitResults();
                break;
            case 12:
                MenuScreens.unloadCreditsScreen();
                break;
            case 13:
                MenuScreens.unloadResultsScreen();
                break;
            default:
                MenuScreens.unloadScreen(state);
                break;
        }
    }

    protected synchronized void paint(Graphics graphics) {
        switch (state) {
            case 2:
                MenuScreens.drawLanguageScreen(graphics);
                break;
            case 3:
                MenuScreens.drawSoundScreen(graphics);
                break;
            case 4:
                MenuScreens.drawLoadingScreen(graphics);
                break;
            case 6:
                TextRenderer.render(graphics);
                break;
            case 8:
                GameLevel.paintGameplay(graphics);
                break;
            case 11:
                GameLevel.paintResults(graphics);
                break;
            case 12:
                MenuScreens.drawCreditsScreen(graphics);
                break;
            case 13:
                MenuScreens.drawResultsScreen(graphics);
                break;
            case 9:
            case 10:
            case 255:
                // These states draw nothing, not even the soft keys.
                return;
            default:
                MenuScreens.drawScreen(graphics, state);
                break;
        }
        // The soft key strip holds five icons: 0 ok, 1 no, 2 back, 3 menu, 4 exit.
        int iconWidth = softkeyImage.getWidth() / 5;
        if (leftSoftKey) {
            drawImagePart(softkeyImage, 0, 0, iconWidth, softkeyImage.getHeight(), graphics, 0,
                    Screen.height - softkeyImage.getHeight());
        }
        if (rightSoftKey && rightIcon > 0) {
            drawImagePart(softkeyImage, iconWidth * rightIcon, 0, iconWidth, softkeyImage.getHeight(), graphics,
                    Screen.width - iconWidth, Screen.height - softkeyImage.getHeight());
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        keys |= keyBit(keyCode);
        keysHeld |= keyBit(keyCode);
    }

    protected synchronized void keyReleased(int keyCode) {
        // Release clears only the held bit, so a press and release between two ticks still reaches
        // the next update.
        keysHeld &= ~keyBit(keyCode);
    }

    // Digit n gives 1 << n, '*' 0x400, '#' 0x800, the arrows 0x1000 to 0x8000, FIRE 0x10000 and the
    // soft keys 0x20000 and 0x40000.
    private int keyBit(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << (keyCode - KEY_NUM0);
        }
        if (keyCode == KEY_STAR) {
            return 0x400;
        }
        if (keyCode == KEY_POUND) {
            return 0x800;
        }
        // The raw soft key codes are tested before getGameAction, which would map them to no game
        // action.
        if (keyCode == -6) {
            return 0x20000;
        }
        if (keyCode == -7) {
            return 0x40000;
        }
        switch (getGameAction(keyCode)) {
            case LEFT:
                return 0x1000;
            case RIGHT:
                return 0x2000;
            case UP:
                return 0x4000;
            case DOWN:
                return 0x8000;
            case FIRE:
                return 0x10000;
            default:
                return 0;
        }
    }

    public static void setScreenMode(boolean left, boolean right, int icon) {
        leftSoftKey = left;
        rightSoftKey = right;
        rightIcon = icon;
    }

    public static void drawImagePart(Image image, int sx, int sy, int width, int height, Graphics graphics, int x, int y) {
        // Both draw helpers anchor at the top left, so x and y are the region's top-left corner on
        // screen.
        graphics.drawRegion(image, sx, sy, width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawImagePartMirrored(Image image, int sx, int sy, int width, int height, Graphics graphics, int x,
            int y) {
        graphics.drawRegion(image, sx, sy, width, height, Sprite.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void clearArray(Object[] array) {
        // A null array is allowed. Each entry is set to null to drop references to what it held.
        if (array != null) {
            for (int index = 0; index < array.length; index++) {
                array[index] = null;
            }
        }
    }

    public static boolean isSoundOn() {
        return audio.isEnabled();
    }

    public static void setSoundOn(boolean on) {
        audio.setEnabled(on);
    }

    public static boolean isVibrationOn() {
        return platform.vibration;
    }

    public static void setVibrationOn(boolean on) {
        platform.vibration = on;
    }

    public static void vibrate(int duration) {
        // Does nothing while vibration is off in the settings.
        if (platform.vibration) {
            Display.getDisplay(platform.midlet).vibrate(duration);
        }
    }

    /**
     * The instance accessors read and write the same field as the static isVibrationOn and
     * setVibrationOn.
     */
    public boolean isVibrationEnabled() {
        return vibration;
    }

    public void setVibrationEnabled(boolean on) {
        vibration = on;
    }

    public String getText(int id) {
        // loadTexts must have run first.
        return texts[id];
    }

    // UTF-8, one text a line; the line number is the id.
    public void loadTexts(String path) {
        try {
            InputStreamReader reader = new InputStreamReader(getClass().getResourceAsStream(path), "UTF-8");
            Vector lines = new Vector();
            StringBuffer line = new StringBuffer();
            int ch;
            // The text is split on LF and CR is dropped, so CRLF files work. Empty lines stay as
            // empty strings so later ids keep their numbers.
            while ((ch = reader.read()) != -1) {
                if (ch == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (ch != '\r') {
                    line.append((char) ch);
                }
            }
            // A last line with no newline after it is still kept.
            if (line.length() > 0) {
                lines.addElement(line.toString());
            }
            reader.close();
            texts = new String[lines.size()];
            lines.copyInto(texts);
        } catch (Exception e) {
            throw new RuntimeException(path);
        }
    }

    public Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            throw new RuntimeException(path);
        }
    }

    public byte[] loadBytes(String path) {
        try {
            InputStream input = getClass().getResourceAsStream(path);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Reads in 4 KB chunks until the stream ends and returns the whole resource as one
            // array.
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            input.close();
            return output.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(path);
        }
    }
}
