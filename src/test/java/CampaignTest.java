/*
 * Drives the game through JUnit tests that run in name order on one shared session. Each test
 * starts from whatever Engine.state the previous one left, so none can run alone. The helpers
 * press keys and tick through Harness, read private fields through Harness.field, and check
 * records in Save.data. number decodes the base-100 values that the records use.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The screens between levels, the two modes, records and saved progress, played in one run of the
// game with the cheat on, so '#' ends a level at once.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignTest {
    /**
     * Key codes for the canvas game actions, looked up once.
     */
    static int UP, DOWN, LEFT, RIGHT, FIRE;

    @BeforeClass
    public static void startGame() {
        Harness.toMenu();
        UP = Harness.action(Canvas.UP);
        DOWN = Harness.action(Canvas.DOWN);
        LEFT = Harness.action(Canvas.LEFT);
        RIGHT = Harness.action(Canvas.RIGHT);
        FIRE = Harness.action(Canvas.FIRE);
        // Byte 3 starts at 0 so test d can watch its pause option flip it to 1.
        Save.data[3] = 0;
        // Set directly, as typing FrontEndTest's code would set it.
        TextRenderer.unlocked = true;
    }

    static void pressKey(char key) {
        Harness.press(Harness.key(key));
    }

    // From the main menu into the play menu's entry.
    static void playMenu(int entry) {
        Harness.press(FIRE);
        for (int i = 0; i < entry; i++) {
            Harness.press(DOWN);
        }
        Harness.press(FIRE);
    }

    // Plays the level until the tank has driven in.
    static void driveIn() {
        // The loop waits while stateFlags bit 1, the drive-in, is set; 100 ticks bound the wait.
        for (int i = 0; i < 100 && (GameLevel.stateFlags & 1) != 0; i++) {
            Harness.tick();
        }
    }

    // Ends the level at once with the debug key, then leaves the results panel.
    static void finishLevel() {
        driveIn();
        // Kept for comparison with the score after the bonus.
        int score = GameState.score;
        pressKey('#');
        // '#' must switch straight to state 11.
        assertEquals(11, Engine.state);
        Harness.press(FIRE);
        Harness.tick();
        // the panel has opened past the play area, so its details show
        int area = Screen.height - GameState.topBar.getHeight() - GameState.bottomBar.getHeight();
        assertTrue(((Integer) Harness.field(GameLevel.class, "slideStep")).intValue() * 6 > area);
        // the bonus row shows the bonus just added: drawing it there again changes no pixel
        Image panel = Harness.paint();
        int[] shown = pixels(panel);
        // The bonus row is row 7, counting from 0, below Screen.height / 8 + Screen.height / 12,
        // with rows font14 height + 4 apart.
        TextRenderer.drawText(panel.getGraphics(), "" + (GameState.score - score), Screen.width / 40,
                Screen.height / 8 + Screen.height / 12 + 7 * (TextRenderer.font14Image.getHeight() + 4));
        assertArrayEquals(shown, pixels(panel));
        // The second FIRE leaves the panel.
        Harness.press(FIRE);
    }

    static int[] pixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        // The scan length equals the width, so pixel x, y lands at index y * width + x.
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    static void loseRun() {
        driveIn();
        // Both health and shield charge go to 0, and up to 200 ticks are allowed to reach state
        // 13.
        GameState.health = 0;
        Tank.energy = 0;
        assertTrue(Harness.until(13, 200));
        Harness.paint();
    }

    // The record as the next start reads it from the store.
    static void readBack() {
        // Blanked first, so no value left in memory can pass the later checks.
        Save.data = new byte[512];
        assertTrue(Save.read());
    }

    // The pause menu's restart, confirmed with the upper button.
    static void restartFromThePause() {
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(UP);
        Harness.press(FIRE);
        Harness.press(UP);
        Harness.press(FIRE);
        // One tick lets the restart take effect before the asserts.
        Harness.tick();
    }

    static int number(int offset, int length) {
        int value = 0;
        // Base 100 with the lowest pair first: reading bytes 77, 77, 7, 0 from the top down gives
        // 0, 7, 777 and then 77777.
        for (int i = offset + length - 1; i >= offset; i--) {
            value = value * 100 + Save.data[i];
        }
        return value;
    }

    @Test
    public void a_newCampaignShowsTheMapThenTheBriefingThenLevelZero() {
        playMenu(0);
        assertEquals(14, Engine.state);
        // FIRE is ignored at first; after 41 ticks it moves on to state 15.
        Harness.press(FIRE);
        assertEquals(14, Engine.state);
        Harness.ticks(41);
        Harness.paint();
        Harness.press(FIRE);
        assertEquals(15, Engine.state);
        Harness.ticks(60);
        Harness.paint();
        // level 0's briefing does not fit under the map and scrolls
        assertTrue(((Boolean) Harness.field(MenuScreens.class, "scrollVisible")).booleanValue());
        Harness.press(DOWN);
        assertEquals(1, ((Integer) Harness.field(MenuScreens.class, "scrollTop")).intValue());
        Harness.paint();
        Harness.press(UP);
        assertEquals(0, ((Integer) Harness.field(MenuScreens.class, "scrollTop")).intValue());
        Harness.press(FIRE);
        assertEquals(8, Engine.state);
        assertEquals(0, GameLevel.level);
    }

    @Test
    public void b_aFinishedLevelShowsItsResultsThenTheArmory() {
        int score = GameState.score;
        finishLevel();
        // '#' adds a 10000 bonus at level 0 and moves on to level 1, with bytes 399 and 400 saved
        // as 1.
        assertEquals(score + 10000, GameState.score);
        assertEquals(16, Engine.state);
        assertEquals(1, GameLevel.level);
        assertEquals(1, Save.data[399]);
        assertEquals(1, Save.data[400]);
    }

    @Test
    public void c_theArmorySpendsAndRefundsPointsAndSavesOnLeaving() {
        // There is one point to spend: RIGHT leaves the selection at 0, DOWN and FIRE buy
        // upgradeLeftMiddle, and a second FIRE refunds it.
        assertEquals(1, ((Integer) Harness.field(MenuScreens.class, "armoryPoints")).intValue());
        Harness.press(RIGHT);
        assertEquals(0, ((Integer) Harness.field(MenuScreens.class, "armorySelection")).intValue());
        Harness.press(DOWN);
        Harness.press(FIRE);
        assertEquals(1, Tank.upgradeLeftMiddle);
        Harness.press(FIRE);
        assertEquals(0, Tank.upgradeLeftMiddle);
        // With the point unspent, the first SOFT_LEFT only shows a message and stays in state 16.
        // After UP and FIRE, the next SOFT_LEFT reaches state 14 and byte 401 is saved as 1.
        Harness.press(Harness.SOFT_LEFT);
        assertEquals(16, Engine.state);
        assertTrue(((Boolean) Harness.field(MenuScreens.class, "armoryMessageShown")).booleanValue());
        Harness.paint();
        Harness.press(Harness.SOFT_LEFT);
        Harness.press(UP);
        Harness.press(FIRE);
        Harness.paint();
        Harness.press(Harness.SOFT_LEFT);
        assertEquals(14, Engine.state);
        assertEquals(1, Save.data[401]);
    }

    @Test
    public void d_thePauseDialogTogglesOptionsAndQuitsOnConfirm() {
        // SOFT_RIGHT on the map opens the pause dialog, which sets MenuScreens.busy.
        Harness.press(Harness.SOFT_RIGHT);
        assertTrue(MenuScreens.busy);
        Harness.press(UP);
        Harness.press(UP);
        Harness.press(FIRE);
        Harness.press(DOWN);
        Harness.press(DOWN);
        assertEquals(0, Save.data[3]);
        // The option row two steps down toggles byte 3 from 0 to 1.
        Harness.press(FIRE);
        assertEquals(1, Save.data[3]);
        Harness.paint();
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(DOWN);
        Harness.press(FIRE);
        Harness.press(FIRE);
        assertTrue(MenuScreens.busy);
        // After DOWN and two FIREs the dialog is still open; SOFT_RIGHT closes it and returns to
        // the map.
        Harness.press(Harness.SOFT_RIGHT);
        assertFalse(MenuScreens.busy);
        assertEquals(14, Engine.state);
        // Set back to 0 for the tests that follow.
        Save.data[3] = 0;
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(UP);
        Harness.press(FIRE);
        Harness.paint();
        // Quitting, confirmed with the upper button, leads to state 6, the main menu.
        Harness.press(UP);
        Harness.press(FIRE);
        assertEquals(6, Engine.state);
    }

    @Test
    public void e_savedProgressContinuesAfterARestart() {
        // A new Engine restarts the game; byte 3 is cleared before loading, and SOFT_RIGHT passes
        // state 3 on to the menu.
        new Engine(Engine.platform.midlet);
        Save.data[3] = 0;
        assertTrue(Harness.until(3, 200));
        Harness.press(Harness.SOFT_RIGHT);
        // Cleared so that the upgrade and score seen next can only come from the saved progress.
        Tank.upgradeLeftTop = 0;
        GameState.score = 0;
        playMenu(0);
        String prompt = "";
        for (int i = 0; i < TextRenderer.lineCount; i++) {
            prompt += TextRenderer.wrappedLines[i] + " ";
        }
        // The prompt must contain " 2 - " when progress is saved at level 1.
        assertTrue(prompt.indexOf(" 2 - ") > 0);
        Harness.press(FIRE);
        assertEquals(16, Engine.state);
        assertEquals(1, GameLevel.level);
        assertEquals(1, Tank.upgradeLeftTop);
        assertEquals(10000, GameState.score);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(UP);
        Harness.press(FIRE);
        Harness.press(UP);
        Harness.press(FIRE);
        assertEquals(6, Engine.state);
        // Choosing a new campaign from the play menu and confirming starts over at level 0 with no
        // upgrade and no score.
        playMenu(0);
        Harness.press(DOWN);
        Harness.press(FIRE);
        Harness.press(UP);
        Harness.press(FIRE);
        assertEquals(14, Engine.state);
        assertEquals(0, GameLevel.level);
        assertEquals(0, Tank.upgradeLeftTop);
        assertEquals(0, GameState.score);
    }

    @Test
    public void f_unlockNoticesComeAfterLevelsThreeAndNine() throws Exception {
        // Both notice flags are cleared so that each notice shows.
        Save.data[4] = 0;
        Save.data[510] = 0;
        // Level index 2 is the third level; index 8 is the ninth.
        GameLevel.level = 2;
        Harness.go(8);
        finishLevel();
        assertEquals(18, Engine.state);
        assertEquals(1, Save.data[4]);
        Harness.paint();
        Harness.press(FIRE);
        assertEquals(16, Engine.state);
        GameLevel.level = 8;
        Harness.go(8);
        finishLevel();
        // The second notice passes through state 17 before the armory.
        assertEquals(19, Engine.state);
        assertEquals(1, Save.data[510]);
        Harness.press(FIRE);
        assertEquals(17, Engine.state);
        Harness.ticks(20);
        Harness.paint();
        Harness.press(FIRE);
        assertEquals(16, Engine.state);
    }

    @Test
    public void g_gameOverRecordsTheScoreAndRetryRestoresTheSavedProgress() throws Exception {
        GameLevel.level = 9;
        Harness.go(8);
        GameState.score = 77777;
        loseRun();
        readBack();
        assertEquals(77777, number(55, 4));
        // Byte 5 holds the level plus one, so 10 for level 9.
        assertEquals(10, Save.data[5]);
        Harness.press(FIRE);
        // Retrying after this loss reopens the armory at the saved level 9.
        assertEquals(16, Engine.state);
        assertEquals(9, GameLevel.level);
        GameLevel.level = 0;
        Harness.go(8);
        loseRun();
        Harness.press(FIRE);
        // At level 0, retry goes straight back to play; on the third loss, the lower entry quits
        // to the menu.
        assertEquals(8, Engine.state);
        loseRun();
        Harness.press(DOWN);
        Harness.press(FIRE);
        assertEquals(6, Engine.state);
    }

    @Test
    public void h_survivalRecordsItsTimeAndRestartsFromThePause() throws Exception {
        playMenu(1);
        assertEquals(255, GameLevel.level);
        driveIn();
        // 125000 ms is 2 min 5 s, stored as seconds in byte 190 and minutes in byte 191.
        GameState.elapsedTime = 125000;
        Enemies.killed = 12;
        loseRun();
        readBack();
        assertTrue(((Boolean) Harness.field(MenuScreens.class, "newBestTime")).booleanValue());
        assertEquals(5, Save.data[190]);
        assertEquals(2, Save.data[191]);
        // The kill count is stored in base 100 as well, with the low pair in byte 25.
        assertEquals(Enemies.killed, Save.data[25] + 100 * Save.data[26]);
        assertEquals(125000, Save.getBestTime());
        Harness.press(FIRE);
        assertEquals(8, Engine.state);
        assertEquals(255, GameLevel.level);
        assertEquals(0, GameState.elapsedTime);
        driveIn();
        GameState.elapsedTime = 4000;
        restartFromThePause();
        assertEquals(8, Engine.state);
        assertEquals(255, GameLevel.level);
        // Restarting from the pause resets the clock, so it reads less than the 4000 set before.
        assertTrue(GameState.elapsedTime < 4000);
        Harness.go(6);
    }

    @Test
    public void i_chainModeRecordsScoreAndStageAndRestartsAt512() throws Exception {
        playMenu(2);
        // Chain mode numbers its stages from 512.
        assertEquals(512, GameLevel.level);
        GameLevel.level = 514;
        Harness.go(8);
        GameState.score = 3000;
        loseRun();
        readBack();
        assertEquals(3000, number(240, 4));
        // Stage byte 220 holds 514 - 512 + 1 = 3.
        assertEquals(3, Save.data[220]);
        Harness.press(FIRE);
        assertEquals(512, GameLevel.level);
        driveIn();
        GameLevel.level = 520;
        restartFromThePause();
        assertEquals(8, Engine.state);
        assertEquals(512, GameLevel.level);
        GameLevel.level = 530;
        Harness.go(8);
        driveIn();
        pressKey('*');
        // Any active Boss is hit by a strength-100000 shot on each tick, and the loop stops once
        // play leaves state 8. The run must end in state 12, the state test j reaches at the
        // credits.
        for (int i = 0; i < 600 && Engine.state == 8; i++) {
            if (Boss.active) {
                Shots.spawn(0, 0, 3, 0, 0, 100000);
            }
            Harness.tick();
        }
        assertEquals(12, Engine.state);
        Harness.go(6);
    }

    @Test
    public void j_theLastLevelEndsInTheCreditsAndTheHallOfFame() throws Exception {
        GameLevel.level = 18;
        Harness.go(8);
        GameState.score = 5000000;
        finishLevel();
        assertEquals(12, Engine.state);
        // 5000000 plus the last level's 190000 bonus becomes the top of the score table.
        assertEquals(5190000, number(55, 4));
        int start = ((Integer) Harness.field(MenuScreens.class, "creditsY")).intValue();
        Harness.ticks(30);
        Harness.paint();
        // The credits move up 1 px per tick.
        assertEquals(start - 30, ((Integer) Harness.field(MenuScreens.class, "creditsY")).intValue());
        Harness.press(FIRE);
        assertEquals(6, Engine.state);
        byte[] records = new byte[512];
        System.arraycopy(Save.data, 0, records, 0, 512);
        Save.data = new byte[512];
        new Engine(Engine.platform.midlet);
        // With a blank array and a new Engine, the records must come back from the store.
        assertEquals(records[55], Save.data[55]);
        assertEquals(records[190], Save.data[190]);
        assertEquals(records[240], Save.data[240]);
    }

    @Test
    public void k_tablesKeepTheBestEightInOrder() {
        Save.reset();
        for (int i = 1; i <= 9; i++) {
            Save.submitScore(i * 1000, i);
        }
        Save.submitScore(4500, 0);
        // Of the ten scores, the best eight stay: 9000 down to 3000, with 4500 in row 5, and 1000
        // and 2000 dropped. Rows are 4 bytes wide starting at byte 55, and byte 5 + row holds the
        // level plus one.
        assertEquals(9000, number(55, 4));
        assertEquals(4500, number(55 + 5 * 4, 4));
        assertEquals(1, Save.data[5 + 5]);
        assertEquals(3000, number(55 + 7 * 4, 4));
        // submitTime returns true only for a new best: 60000, then not 30000, then 61000. Time
        // rows are 2 bytes wide starting at byte 190, so 30000 sits in the third row with 30
        // seconds in byte 194.
        assertTrue(Save.submitTime(60000, 1, 3));
        assertFalse(Save.submitTime(30000, 1, 3));
        assertTrue(Save.submitTime(61000, 2, 3));
        assertEquals(61000, Save.getBestTime());
        assertEquals(30, Save.data[190 + 2 * 2]);
    }
}
