/*
 * Reads the Full-Version and More-Games-URL descriptor properties, creates the Engine canvas and
 * shows it on the first startApp. Later startApp calls only restart the engine, pauseApp stops it,
 * and destroyApp also silences every sound.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
    // Read from the descriptor. Without Full-Version: true the main menu drops its fifth entry.
    public static boolean fullVersion;
    public static String moreGamesUrl;
    private Engine engine;

    public void startApp() {
        // startApp runs again after each resume, so setup happens only while engine is still null.
        if (engine == null) {
            fullVersion = "true".equals(getAppProperty("Full-Version"));
            moreGamesUrl = getAppProperty("More-Games-URL");
            engine = new Engine(this);
            Display.getDisplay(this).setCurrent(engine);
        }
        engine.start();
    }

    public void pauseApp() {
        engine.stop();
    }

    public void destroyApp(boolean unconditional) {
        if (engine != null) {
            engine.stop();
        }
        Sound.stopAll();
    }
}
