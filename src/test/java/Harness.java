import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

// Starts the game in a headless MicroEmulator in this JVM, stops its loop and runs the frames
// itself, so a test decides exactly which keys reach each frame.
public final class Harness {
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;

    public static void start() {
        if (Engine.platform == null) {
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--propertiesjad", "tank.jad", "--appclassloader", "system", "GameMIDlet"});
            long end = System.currentTimeMillis() + 20000;
            while (Engine.platform == null && System.currentTimeMillis() < end) {
                sleep(20);
            }
        }
        ((GameMIDlet) Engine.platform.midlet).pauseApp();
        sleep(120);
    }

    public static int action(int gameAction) {
        return Engine.platform.getKeyCode(gameAction);
    }

    public static int key(char ch) {
        return ch == '*' ? Canvas.KEY_STAR : ch == '#' ? Canvas.KEY_POUND : ch;
    }

    public static void tick() {
        Engine.platform.tick();
    }

    public static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            tick();
        }
    }

    // One frame with the key pressed, then released.
    public static void press(int keyCode) {
        Engine.platform.keyPressed(keyCode);
        tick();
        Engine.platform.keyReleased(keyCode);
    }

    public static void hold(int keyCode, int frames) {
        Engine.platform.keyPressed(keyCode);
        ticks(frames);
        Engine.platform.keyReleased(keyCode);
    }

    // Runs frames until the state is reached; false after the limit.
    public static boolean until(int state, int limit) {
        for (int i = 0; i < limit && Engine.state != state; i++) {
            tick();
        }
        return Engine.state == state;
    }

    public static Image paint() {
        Image image = Image.createImage(Screen.width, Screen.height);
        Engine.platform.paint(image.getGraphics());
        return image;
    }

    // Start to main menu on a fresh install: English, sound off.
    public static void toMenu() {
        start();
        if (Engine.state == 2) {
            press(action(Canvas.FIRE));
        }
        until(3, 400);
        press(SOFT_RIGHT);
        until(6, 10);
        press(action(Canvas.FIRE));
    }

    // The state change Engine.tick makes when an update returns next.
    public static void go(int next) throws Exception {
        java.lang.reflect.Method leave = Engine.class.getDeclaredMethod("leave", new Class[] {int.class});
        java.lang.reflect.Method enter = Engine.class.getDeclaredMethod("enter", new Class[] {int.class});
        leave.setAccessible(true);
        enter.setAccessible(true);
        leave.invoke(null, new Object[] {Integer.valueOf(next)});
        Engine.state = next;
        enter.invoke(Engine.platform, new Object[] {Integer.valueOf(next)});
    }

    // A private field of the game's own classes, for tests that look at a screen's state.
    public static Object field(Class owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // The line of a text file that holds text id.
    public static String text(String path, int id) throws java.io.IOException {
        java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(
                Harness.class.getResourceAsStream(path), "UTF-8"));
        for (int i = 0; i < id; i++) {
            reader.readLine();
        }
        return reader.readLine();
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
