/*
 * Plays the front end through JUnit tests that run in name order on one game session, so state
 * carries from test to test, such as French picked in the first test and English chosen again in
 * the third. Harness sends keys and ticks, and Harness.field reads private TextRenderer and
 * MenuScreens fields. screen() gives the menu screen number, while Engine.state tracks the game as
 * a whole.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The front end as a player meets it, in one run of the game: each test starts and ends on the main
// menu, except the first (a fresh install) and the last (which ends the MIDlet).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndTest {
    /**
     * Key codes for the canvas game actions, looked up once.
     */
    static int UP, DOWN, LEFT, RIGHT, FIRE;

    @BeforeClass
    public static void startGame() {
        Harness.start();
        UP = Harness.action(Canvas.UP);
        DOWN = Harness.action(Canvas.DOWN);
        LEFT = Harness.action(Canvas.LEFT);
        RIGHT = Harness.action(Canvas.RIGHT);
        FIRE = Harness.action(Canvas.FIRE);
    }

    static int screen() {
        // TextRenderer's private screenState: 0 is the main menu and 255 the exit prompt.
        return ((Integer) Harness.field(TextRenderer.class, "screenState")).intValue();
    }

    static void pressKeys(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            // Harness.key maps each character to a key code, so digits and '8' are typed as keys.
            Harness.press(Harness.key(keys.charAt(i)));
        }
    }

    // Main-menu entry n: down n times from the top, then confirm.
    static void openMenuEntry(int entry) {
        assertEquals(0, screen());
        for (int i = 0; i < entry; i++) {
            Harness.press(DOWN);
        }
        Harness.press(FIRE);
    }

    // Leaves to the main menu, resetting its cursor by wrapping to the top.
    static void backToMenu() {
        while (screen() != 0) {
            Harness.press(Harness.SOFT_RIGHT);
        }
        while (((Integer) Harness.field(TextRenderer.class, "menuSelection")).intValue() != 0) {
            Harness.press(UP);
        }
    }

    @Test
    public void a_firstStartPicksLanguageLoadsAsksSoundAndPlaysTheIntro() throws Exception {
        assertEquals(2, Engine.state);
        // RIGHT, RIGHT, LEFT leaves the picker on entry 1, which is saved in byte 1 and, as the
        // text check shows, is French.
        Harness.press(RIGHT);
        Harness.press(RIGHT);
        Harness.press(LEFT);
        Harness.press(FIRE);
        assertEquals(4, Engine.state);
        assertEquals(1, Save.data[1]);
        // Loading must reach state 3 within 200 ticks.
        assertTrue(Harness.until(3, 200));
        assertEquals(Harness.text("/Texts.fr", 6), Engine.platform.getText(6));
        // SOFT_RIGHT answers the sound question: state 6 with sound off.
        Harness.press(Harness.SOFT_RIGHT);
        assertEquals(6, Engine.state);
        assertFalse(Engine.isSoundOn());
        Harness.ticks(5);
        assertFalse(((Boolean) Harness.field(TextRenderer.class, "introDone")).booleanValue());
        // The intro is still running after 5 ticks; FIRE ends it.
        Harness.press(FIRE);
        assertTrue(((Boolean) Harness.field(TextRenderer.class, "introDone")).booleanValue());
        Harness.paint();
    }

    @Test
    public void b_secondStartSkipsThePickerAndKeepsTheLanguage() throws Exception {
        // A new Engine over the same store skips the picker and goes straight to state 4.
        new Engine(Engine.platform.midlet);
        assertEquals(4, Engine.state);
        assertTrue(Harness.until(3, 200));
        assertEquals(Harness.text("/Texts.fr", 13), Engine.platform.getText(13));
        Harness.press(Harness.SOFT_RIGHT);
        assertEquals(6, Engine.state);
    }

    @Test
    public void c_languageListSwitchesEveryText() throws Exception {
        openMenuEntry(2);
        assertEquals(4, screen());
        // Three presses of '8' and FIRE open the language list, screen 14, on the current choice
        // 1. UP and FIRE then pick entry 0, English, saved in byte 1.
        pressKeys("888");
        Harness.press(FIRE);
        assertEquals(14, screen());
        assertEquals(1, TextRenderer.optionChoice);
        Harness.press(UP);
        Harness.press(FIRE);
        assertEquals(4, screen());
        assertEquals(0, Save.data[1]);
        assertEquals(Harness.text("/Texts.en", 6), Engine.platform.getText(6));
        Harness.paint();
        backToMenu();
    }

    @Test
    public void d_playMenuShowsLockedNoticesUntilTheCheat() {
        openMenuEntry(0);
        // Both locked modes show notice screen 13, and FIRE returns to the play menu.
        assertEquals(9, screen());
        Harness.press(DOWN);
        Harness.press(FIRE);
        assertEquals(13, screen());
        Harness.paint();
        Harness.press(FIRE);
        assertEquals(9, screen());
        Harness.press(DOWN);
        Harness.press(FIRE);
        assertEquals(13, screen());
        Harness.press(FIRE);
        backToMenu();
        // Typing 0212 sets the unlock, and a further 0 clears it.
        pressKeys("0212");
        assertTrue(TextRenderer.unlocked);
        pressKeys("0");
        assertFalse(TextRenderer.unlocked);
        pressKeys("0212");
        backToMenu();
        openMenuEntry(0);
        Harness.press(DOWN);
        Harness.press(FIRE);
        assertEquals(8, Engine.state);
        assertEquals(255, GameLevel.level);
        // Waits up to 300 ticks for the low four stateFlags bits to clear before pausing.
        for (int i = 0; i < 300 && (GameLevel.stateFlags & 0xf) != 0; i++) {
            Harness.tick();
        }
        // pause menu: quit, then confirm with the upper button
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(UP);
        Harness.press(UP);
        Harness.press(FIRE);
        Harness.press(UP);
        Harness.press(FIRE);
        assertEquals(6, Engine.state);
        // A 0 typed on the main menu locks the modes again for the later tests.
        pressKeys("0");
        assertFalse(TextRenderer.unlocked);
        backToMenu();
    }

    @Test
    public void e_hallOfFameHasThreePages() {
        openMenuEntry(1);
        assertEquals(1, screen());
        // The pages stop at both ends: LEFT on page 1 and the third RIGHT change nothing.
        Harness.press(LEFT);
        assertEquals(1, screen());
        Harness.press(RIGHT);
        Harness.press(RIGHT);
        Harness.press(RIGHT);
        assertEquals(3, screen());
        Harness.paint();
        Harness.press(LEFT);
        assertEquals(2, screen());
        Harness.paint();
        backToMenu();
    }

    @Test
    public void f_optionsTogglesSurviveARestart() {
        openMenuEntry(2);
        Harness.press(DOWN);
        Harness.press(FIRE);
        // Read after the first toggle, to compare once a restart reloads the settings.
        boolean vibration = Engine.isVibrationOn();
        Harness.press(DOWN);
        Harness.press(FIRE);
        assertEquals(0, Save.data[3]);
        Harness.paint();
        backToMenu();
        // With a blank array and a new Engine, both settings must come back from the store.
        Save.data = new byte[512];
        new Engine(Engine.platform.midlet);
        assertEquals(0, Save.data[3]);
        assertEquals(vibration, Engine.isVibrationOn());
        assertTrue(Harness.until(3, 200));
        Harness.press(Harness.SOFT_RIGHT);
    }

    @Test
    public void g_resetPromptClearsRecordsOnlyOnTheUpperButton() {
        Save.submitScore(12345, 3);
        Save.data[4] = 1;
        openMenuEntry(2);
        // Four presses of '8' and FIRE open the reset prompt, screen 12. FIRE alone, the lower
        // button, returns to options and keeps byte 4.
        pressKeys("8888");
        Harness.press(FIRE);
        assertEquals(12, screen());
        Harness.press(FIRE);
        assertEquals(4, screen());
        assertEquals(1, Save.data[4]);
        // Confirming with UP and FIRE clears byte 4, the score table at byte 55, and the language
        // in byte 1.
        Harness.press(FIRE);
        Harness.press(UP);
        Harness.press(FIRE);
        assertEquals(0, Save.data[4]);
        assertEquals(0, Save.data[55]);
        assertEquals(0, Save.data[1]);
        backToMenu();
    }

    @Test
    public void h_textPagesPageThroughAndShowTheVersion() {
        openMenuEntry(3);
        assertEquals(5, screen());
        Harness.press(FIRE);
        assertEquals(6, screen());
        // The page is taller than the screen, so DOWN scrolls to a negative offset and UP returns
        // to 0.
        assertTrue(TextRenderer.lineCount * TextRenderer.smallFont.getHeight() > Screen.height);
        Harness.press(DOWN);
        int paged = ((Integer) Harness.field(TextRenderer.class, "scrollOffset")).intValue();
        assertTrue(paged < 0);
        Harness.paint();
        Harness.press(UP);
        assertEquals(0, ((Integer) Harness.field(TextRenderer.class, "scrollOffset")).intValue());
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(DOWN);
        Harness.press(FIRE);
        assertEquals(8, screen());
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(DOWN);
        Harness.press(FIRE);
        // The last text page reached must include the version line.
        assertEquals(7, screen());
        boolean version = false;
        for (int i = 0; i < TextRenderer.lineCount; i++) {
            version |= TextRenderer.wrappedLines[i].equals("V1.0.0");
        }
        assertTrue(version);
        backToMenu();
    }

    @Test
    public void i_moreGamesHandsTheLocalAddressToThePlatform() {
        final Vector messages = new Vector();
        // The platform's message for the request is collected here; the wait is bounded at 5 s.
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.addElement(text);
            }
        });
        assertTrue(GameMIDlet.fullVersion);
        openMenuEntry(4);
        long end = System.currentTimeMillis() + 5000;
        while (messages.isEmpty() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        assertTrue(messages.toString().indexOf("http://localhost:8080/moregames.html") >= 0);
        // Afterwards the game stays on the main menu, state 6.
        assertEquals(6, Engine.state);
        backToMenu();
    }

    @Test
    public void j_exitPromptReturnsOnTheLowerButtonAndEndsOnTheUpper() {
        Harness.press(Harness.SOFT_RIGHT);
        // SOFT_RIGHT on the main menu opens the exit prompt, and FIRE, the lower button, goes
        // back.
        assertEquals(255, screen());
        Harness.press(FIRE);
        assertEquals(0, screen());
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(UP);
        Harness.press(FIRE);
        // UP and FIRE confirm, and Engine.state 255 ends the MIDlet, so this test has to run last.
        assertEquals(255, Engine.state);
    }
}
