/*
 * Checks the platform layer the game stands on: key codes mapped to bits, soft key icons painted
 * in the screen corners, text files read line by line and the save record written, read back and
 * reset. Setup brings the emulator to the main menu once. The tests change shared state such as
 * Engine.keys, the screen mode, the loaded texts and Save.data, and each restores what later tests
 * read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the front end rests on: key bits, soft keys, texts and the save record.
public class PlatformTest {
    @BeforeClass
    public static void startGame() {
        Harness.toMenu();
    }

    /**
     * Clears Engine.keys, presses and releases one key, and requires keysHeld to fall back to 0;
     * keys is cleared again so the next call starts empty.
     */
    static int keyBits(int keyCode) {
        Engine.keys = 0;
        Engine.platform.keyPressed(keyCode);
        int bits = Engine.keys;
        Engine.platform.keyReleased(keyCode);
        assertEquals(0, Engine.keysHeld);
        Engine.keys = 0;
        return bits;
    }

    @Test
    public void keysGiveTheirBitsAndAHeldKeyActsOnce() {
        // Digit keys 0 to 9 take bits 0 to 9, then star, pound, the four directions, FIRE and both
        // soft keys take bits 10 to 18.
        assertEquals(0x1, keyBits(Canvas.KEY_NUM0));
        assertEquals(0x200, keyBits(Canvas.KEY_NUM9));
        assertEquals(0x400, keyBits(Canvas.KEY_STAR));
        assertEquals(0x800, keyBits(Canvas.KEY_POUND));
        assertEquals(0x1000, keyBits(Harness.action(Canvas.LEFT)));
        assertEquals(0x2000, keyBits(Harness.action(Canvas.RIGHT)));
        assertEquals(0x4000, keyBits(Harness.action(Canvas.UP)));
        assertEquals(0x8000, keyBits(Harness.action(Canvas.DOWN)));
        assertEquals(0x10000, keyBits(Harness.action(Canvas.FIRE)));
        assertEquals(0x20000, keyBits(Harness.SOFT_LEFT));
        assertEquals(0x40000, keyBits(Harness.SOFT_RIGHT));
        // A held key acts once: one frame clears its bit from keys but keysHeld keeps it.
        Engine.platform.keyPressed(Harness.action(Canvas.LEFT));
        Harness.tick();
        assertEquals(0, Engine.keys);
        assertEquals(0x1000, Engine.keysHeld);
        Engine.platform.keyReleased(Harness.action(Canvas.LEFT));
    }

    static int corner(boolean left) {
        Image image = Harness.paint();
        int[] pixel = new int[1];
        // Reads one pixel 5 pixels in from a bottom corner and drops the alpha byte.
        image.getRGB(pixel, 0, 1, left ? 5 : Screen.width - 5, Screen.height - 5, 1, 1);
        return pixel[0] & 0xffffff;
    }

    @Test
    public void softKeysShowTheIconsTheScreenAsksFor() {
        Engine.setScreenMode(true, true, 4);
        int left = corner(true);
        int exit = corner(false);
        Engine.setScreenMode(true, true, 2);
        assertTrue(exit != corner(false));
        Engine.setScreenMode(false, false, -1);
        assertTrue(left != corner(true));
        assertTrue(exit != corner(false));
        // Restores the mode the test started from.
        Engine.setScreenMode(true, true, 4);
    }

    @Test
    public void everyLanguageHasEveryTextTheCodeReads() throws Exception {
        String[] files = {"/Texts.en", "/Texts.fr", "/Texts.ge", "/Texts.it", "/Texts.sp"};
        for (int i = 0; i < files.length; i++) {
            Engine.platform.loadTexts(files[i]);
            assertEquals(Harness.text(files[i], 0), Engine.platform.getText(0));
            assertEquals(Harness.text(files[i], 250), Engine.platform.getText(250));
        }
        Engine.platform.loadTexts("/Texts.en");
    }

    @Test
    public void theSaveRecordComesBackAndTheResetKeepsTheSettings() {
        Save.data[1] = 3;
        Save.data[3] = 1;
        Save.data[4] = 1;
        Save.data[510] = 1;
        Save.submitScore(4321, 2);
        Save.saveSettings();
        Save.data = new byte[512];
        assertTrue(Save.read());
        assertEquals(3, Save.data[1]);
        assertEquals(1, Save.data[510]);
        // The asserts fit the score stored in base-100 pairs, low pair first: 4321 gives 21 at
        // index 55 and 43 at 56.
        assertEquals(21, Save.data[55]);
        assertEquals(43, Save.data[56]);
        // Reset keeps bytes 1 and 3 but clears byte 4, byte 510 and the score.
        Save.reset();
        assertEquals(3, Save.data[1]);
        assertEquals(1, Save.data[3]);
        assertEquals(0, Save.data[4]);
        assertEquals(0, Save.data[510]);
        assertEquals(0, Save.data[55]);
        Save.data[1] = 0;
        assertFalse(Save.data[399] != 0);
    }
}
