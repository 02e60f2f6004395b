/*
 * Drives whole levels one frame at a time through Harness and checks the static state that Engine,
 * GameLevel, Tank, Enemies, Shots, Waves and Save share. Class setup reaches state 6 once and
 * caches the emulator's key codes. Each test calls startLevel, which resets game and enemy state,
 * sets GameLevel.level, enters state 8 and runs frames until bit 1 of stateFlags clears. The
 * @After method then turns off the debug unlock and Save.data[3] and returns to state 6, so every
 * test must start from that menu state. State numbers such as 8, 11, 13 and 16 are compared as raw
 * values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// A level from its start to its end or to game over. Each test starts a level from the main menu
// and goes back there.
public class GameplayTest {
    /**
     * Key codes come from the running emulator's mapping, so they are filled in startGame rather
     * than declared as constants.
     */
    static int UP;
    static int LEFT;
    static int RIGHT;
    static int FIRE;

    @BeforeClass
    public static void startGame() {
        Harness.toMenu();
        assertEquals(6, Engine.state);
        UP = Harness.action(Canvas.UP);
        LEFT = Harness.action(Canvas.LEFT);
        RIGHT = Harness.action(Canvas.RIGHT);
        FIRE = Harness.action(Canvas.FIRE);
    }

    @After
    public void backToMenu() throws Exception {
        // Reset even when a test fails halfway, so debug keys or hints from one test never leak
        // into the next.
        TextRenderer.unlocked = false;
        Save.data[3] = 0;
        // Harness.go runs leave and enter, so it is skipped when the test already ended in state
        // 6.
        if (Engine.state != 6) {
            Harness.go(6);
        }
    }

    // A new run at the level, hints off, until the tank has driven in.
    static void startLevel(int level) throws Exception {
        // Hints stay off here because hint flag 0x20 stops the scroll, as
        // hintsShowOnlyWhenSwitchedOn shows, and would stall every other test.
        Save.data[3] = 0;
        GameState.reset();
        Enemies.reset();
        GameLevel.level = level;
        Harness.go(8);
        // Right after entering, flag 1 is the drive-in phase and the tank still starts left of the
        // screen.
        assertEquals(1, GameLevel.stateFlags);
        assertTrue(Tank.posX < 0);
        // Gives the drive-in at most 60 frames; the assert after the loop fails if it takes
        // longer.
        for (int i = 0; i < 60 && (GameLevel.stateFlags & 1) != 0; i++) {
            Harness.tick();
        }
        assertEquals(0, GameLevel.stateFlags & 1);
    }

    /**
     * Counts slots whose first int equals type, stepping by size, e.g. a 10-int array with size 5
     * checks bases 0 and 5.
     */
    static int count(int[] slots, int size, int type) {
        int found = 0;
        for (int base = 0; base < slots.length; base += size) {
            if (slots[base] == type) {
                found++;
            }
        }
        return found;
    }

    // Puts a new enemy of type 1 on screen at x, y and returns its slot base.
    static int enemyAt(int x, int y) {
        // Finds the new enemy as a type 1 slot whose x (offset 1) is still at or past the right
        // edge, then moves it on screen by overwriting x and y (offset 2).
        Enemies.spawn(1, 0);
        for (int base = 0; base < Enemies.data.length; base += Enemies.SLOT) {
            if (Enemies.data[base] == 1 && Enemies.data[base + 1] >= Screen.width) {
                Enemies.data[base + 1] = x;
                Enemies.data[base + 2] = y;
                return base;
            }
        }
        throw new AssertionError("no slot");
    }

    @Test
    public void tankDrivesInMovesAimsAndFiresByItself() throws Exception {
        startLevel(1);
        assertTrue(Tank.posX >= 20);
        // The tank's bottom must rest on the bottom bar's top, raised by levelData[5].
        assertEquals(Screen.height - GameState.bottomBar.getHeight() - GameLevel.levelData[5], Tank.posY + Tank.frameHeight);
        int x = Tank.posX;
        Harness.hold(RIGHT, 10);
        assertTrue(Tank.posX > x);
        x = Tank.posX;
        Harness.hold(LEFT, 5);
        assertTrue(Tank.posX < x);
        // Holding UP must raise the turret angle and move the target up, which means a smaller y.
        int angle = Tank.turretAngle;
        int targetY = Tank.targetY;
        Harness.hold(UP, 8);
        assertTrue(Tank.turretAngle > angle);
        assertTrue(Tank.targetY < targetY);
        int shells = 0;
        // No FIRE key is pressed, and shells are summed over 15 frames because a single frame may
        // hold none.
        for (int i = 0; i < 15; i++) {
            Harness.tick();
            shells += count(Shots.data, Shots.SLOT, 0);
        }
        assertTrue(shells > 0);
        assertTrue(count(Tank.casings, 5, 1) > 0);
        Harness.paint();
    }

    @Test
    public void upgradesFireTheirOwnWeapons() throws Exception {
        startLevel(4);
        // All six upgrade slots at 3 and an empty shield, so a rise in energy can only come from
        // recharging.
        Tank.upgradeLeftTop = 3;
        Tank.upgradeLeftMiddle = 3;
        Tank.upgradeRightTop = 3;
        Tank.upgradeRightMiddle = 3;
        Tank.upgradeRightBottom = 3;
        Tank.upgradeLeftBottom = 3;
        Tank.energy = 0;
        int base = enemyAt(150, 60);
        int seen = 0;
        boolean recharged = false;
        for (int i = 0; i < 60; i++) {
            // Offset 3 is refilled every frame so the target survives all 60 frames and keeps
            // drawing fire.
            Enemies.data[base + 3] = 1000;
            int energy = Tank.energy;
            Harness.tick();
            recharged |= Tank.energy > energy;
            // Sets bit n of seen whenever shot type n is live in a frame.
            for (int type = 0; type <= 6; type++) {
                if (count(Shots.data, Shots.SLOT, type) > 0) {
                    seen |= 1 << type;
                }
            }
        }
        // every weapon but the nuke, and the shield has recharged
        assertEquals(Integer.toHexString(seen), 0x77, seen);
        assertTrue(recharged);
        Harness.paint();
    }

    @Test
    public void enemiesArriveByTheScheduleAndDieWithScore() throws Exception {
        startLevel(0);
        // level 0: the first group of two type 1 enemies at scroll 40
        assertEquals(40, Waves.spawnTimes[0]);
        assertEquals(2, Enemies.total);
        int base = enemyAt(120, 80);
        // One point at offset 3, so a single hit kills.
        Enemies.data[base + 3] = 1;
        int score = GameState.score;
        // The shot lies 10 pixels right of and below the enemy's position.
        Shots.spawn(130, 90, 0, 0, 0, 5);
        Harness.tick();
        assertEquals(1, Enemies.killed);
        // Type 0 at a slot base marks the slot as free again.
        assertEquals(0, Enemies.data[base]);
        assertTrue(GameState.score > score);
        assertTrue(Effects.live > 0);
        assertEquals(1, Tank.hitStreak);
    }

    @Test
    public void waveScheduleSpawnsGroupsByScrollAndTheNukeDelaysIt() throws Exception {
        startLevel(3);
        // The totals asserted below fit a group count followed by scroll, type and count per
        // group: 2 enemies at 100, then 3 more at 300.
        short[] data = {2, 100, 1, 2, 300, 2, 3};
        Waves.init(data, 0);
        int total = Enemies.total;
        // One short of the first group's scroll of 100, so nothing may spawn yet.
        Background.scroll = 99;
        Waves.update();
        assertEquals(total, Enemies.total);
        Background.scroll = 100;
        Waves.update();
        assertEquals(total + 2, Enemies.total);
        // After onShot the group due at 300 is still absent at 410 but present at 420, so the
        // delay is over 110 and at most 120 scroll units.
        Waves.onShot();
        Background.scroll = 410;
        Waves.update();
        assertEquals(total + 2, Enemies.total);
        Background.scroll = 420;
        Waves.update();
        assertEquals(total + 5, Enemies.total);
    }

    @Test
    public void survivalRepeatsHarderAndNeverEnds() throws Exception {
        startLevel(255);
        assertEquals(0, Waves.stage);
        // Just past the last scheduled spawn starts the next stage, and scrollEnd must move ahead
        // of the scroll.
        Background.scroll = Waves.spawnTimes[Waves.spawnTimes.length - 1] + 10;
        Harness.ticks(3);
        assertEquals(1, Waves.stage);
        assertTrue(Background.scrollEnd > Background.scroll);
        Harness.ticks(100);
        assertEquals(8, Engine.state);
        // After 100 more frames the run is still in state 8 with level-end flag 2 clear.
        assertEquals(0, GameLevel.stateFlags & 2);
    }

    @Test
    public void collisionsAndDamageTakeTheShieldBeforeHealth() throws Exception {
        // Edges that touch count as overlap: a box from 0 to 10 meets one starting at 10 but not
        // one at 11.
        assertTrue(GameLevel.overlaps(0, 0, 10, 10, 10, 0, 5, 5));
        assertFalse(GameLevel.overlaps(0, 0, 10, 10, 11, 0, 5, 5));
        startLevel(1);
        Tank.energy = 5;
        GameState.health = 100;
        Tank.hitStreak = 4;
        // Damage 8 against shield 5 empties the shield and the remaining 3 come off health, 100 to
        // 97; any hit also ends the hit streak.
        Tank.damage(8);
        assertEquals(0, Tank.energy);
        assertEquals(97, GameState.health);
        assertEquals(0, Tank.hitStreak);
        // an enemy bullet on the tank
        Tank.energy = 10;
        // A type 7 shot at the tank's centre with 4 damage takes only the shield, 10 to 6, and
        // leaves health alone.
        Shots.spawn(Tank.posX + Tank.frameWidth / 2, Tank.posY + Tank.frameHeight / 2, 7, 0, 0, 4);
        Harness.tick();
        assertEquals(6, Tank.energy);
        assertEquals(97, GameState.health);
    }

    @Test
    public void nukeWithAndWithoutAmmo() throws Exception {
        startLevel(1);
        int base = enemyAt(100, 60);
        GameState.ammo = 1;
        // Cooldown 0 lets FIRE act on this frame.
        GameLevel.cooldown = 0;
        Harness.press(FIRE);
        assertEquals(0, GameState.ammo);
        assertEquals(0, Enemies.data[base]);
        // Effects slots are 7 ints wide; exactly one type 1 effect is live after the nuke.
        assertEquals(1, count(Effects.data, 7, 1));
        assertEquals(49, GameLevel.cooldown);
        base = enemyAt(100, 60);
        GameLevel.cooldown = 0;
        Harness.press(FIRE);
        assertEquals(0, GameState.ammo);
        // With no ammo the enemy lives and GameState's private blinkTimer starts instead.
        assertEquals(1, Enemies.data[base]);
        assertTrue(((Integer) Harness.field(GameState.class, "blinkTimer")).intValue() > 0);
        Harness.paint();
    }

    @Test
    public void bossFightAllowsTheNukeOnlyWhileExposedThenTheLevelEnds() throws Exception {
        startLevel(2);
        // 100 units before the end starts the boss and sets flag 0x40.
        Background.scroll = Background.scrollEnd - 100;
        Harness.tick();
        assertTrue(Boss.active);
        assertEquals(0x40, GameLevel.stateFlags & 0x40);
        Harness.ticks(60);
        assertFalse(Boss.exposed);
        GameState.ammo = 3;
        GameLevel.cooldown = 0;
        Harness.press(FIRE);
        // While the boss is not exposed, FIRE spends no ammo.
        assertEquals(3, GameState.ammo);
        for (int i = 0; i < 100 && !Boss.exposed; i++) {
            Harness.tick();
        }
        assertTrue(Boss.exposed);
        Harness.press(FIRE);
        assertEquals(2, GameState.ammo);
        // An exposed boss takes the nuke and sets lockTimer to 99; during it a second press with
        // cooldown 0 still spends nothing.
        assertEquals(99, Boss.lockTimer);
        GameLevel.cooldown = 0;
        Harness.press(FIRE);
        assertEquals(2, GameState.ammo);
        Harness.paint();
        // it holds the level's end while it lives
        Harness.ticks(20);
        assertEquals(8, Engine.state);
        // A type 3 shot with 100000 damage kills the boss, which clears flag 0x40 and lets the run
        // reach state 11 within 200 frames.
        Shots.spawn(0, 0, 3, 0, 0, 100000);
        Harness.tick();
        assertFalse(Boss.active);
        assertEquals(0, GameLevel.stateFlags & 0x40);
        assertTrue(Harness.until(11, 200));
    }

    @Test
    public void levelEndCarrierPicksUpTheTankAndRaisesItsLevels() throws Exception {
        startLevel(0);
        // One unit before the end raises level-end flag 2 and puts the carrier in mode 3.
        Background.scroll = Background.scrollEnd - 1;
        Harness.tick();
        assertEquals(2, GameLevel.stateFlags & 2);
        assertEquals(3, Carrier.mode);
        boolean carried = false;
        for (int i = 0; i < 200 && Engine.state == 8; i++) {
            // Carried means flag 4 is set while the tank is above ground.
            carried |= (GameLevel.stateFlags & 4) != 0 && Tank.altitude > 0;
            Harness.tick();
            if (Engine.state == 8) {
                Harness.paint();
            }
        }
        assertTrue(carried);
        assertEquals(11, Engine.state);
        // Winning level 0 moves to level 1 and raises the hull to 2, which gives maxEnergy 21.
        assertEquals(1, GameLevel.level);
        assertEquals(2, Tank.hullLevel);
        assertEquals(21, Tank.maxEnergy);
        Harness.paint();
    }

    @Test
    public void chainLevelsGoStraightOnToTheNext() throws Exception {
        startLevel(512);
        // Level 512 ends at scroll 500; the next, 513, follows in state 8 without leaving the
        // level and ends at 1000.
        assertEquals(500, Background.scrollEnd);
        Background.scroll = Background.scrollEnd - 1;
        for (int i = 0; i < 200 && GameLevel.level == 512; i++) {
            Harness.tick();
        }
        assertEquals(513, GameLevel.level);
        assertEquals(8, Engine.state);
        assertEquals(1000, Background.scrollEnd);
    }

    @Test
    public void healthZeroBlowsUpTheTankAndEndsTheRun() throws Exception {
        startLevel(1);
        // as if level 0 was won: a saved campaign at level 1
        Save.saveProgress();
        GameState.health = 0;
        Harness.tick();
        assertEquals(8, GameLevel.stateFlags & 8);
        int frames = 1;
        while (Engine.state == 8 && frames < 100) {
            Harness.tick();
            frames++;
        }
        // State 13 must come only after more than 30 frames of the explosion, and FIRE there leads
        // to state 16 with health back at 100.
        assertEquals(13, Engine.state);
        assertTrue(frames > 30);
        Harness.paint();
        // replay: the armory of the saved campaign shows the sample tank
        Harness.press(FIRE);
        assertEquals(16, Engine.state);
        assertEquals(100, GameState.health);
        Harness.ticks(5);
        Harness.paint();
    }

    @Test
    public void hintsShowOnlyWhenSwitchedOn() throws Exception {
        startLevel(0);
        assertEquals(0, GameLevel.stateFlags & 0x20);
        Harness.go(6);
        GameState.reset();
        // Save.data[3] = 1 switches hints on for this run only; the @After method clears it.
        Save.data[3] = 1;
        GameLevel.level = 0;
        Harness.go(8);
        for (int i = 0; i < 60 && (GameLevel.stateFlags & 1) != 0; i++) {
            Harness.tick();
        }
        assertEquals(0x20, GameLevel.stateFlags & 0x20);
        int scroll = Background.scroll;
        Harness.ticks(5);
        // While a hint shows, the scroll does not move; FIRE dismisses it.
        assertEquals(scroll, Background.scroll);
        Harness.paint();
        Harness.press(FIRE);
        assertEquals(0, GameLevel.stateFlags & 0x20);
        // the first nuke explains itself
        GameLevel.cooldown = 0;
        Harness.press(FIRE);
        assertEquals(0x20, GameLevel.stateFlags & 0x20);
    }

    @Test
    public void debugKeys() throws Exception {
        TextRenderer.unlocked = true;
        startLevel(2);
        int scroll = Background.scroll;
        // With the debug unlock, '*' moves the scroll on by 1002 in one frame, '1' restores health
        // to 100 and FIRE nukes even with no ammo.
        Harness.press(Harness.key('*'));
        assertEquals(scroll + 1002, Background.scroll);
        GameState.health = 10;
        Harness.press(Harness.key('1'));
        assertEquals(100, GameState.health);
        GameState.ammo = 0;
        Harness.press(FIRE);
        assertEquals(1, count(Effects.data, 7, 1));
        // '#' ends the level at once, raising hull and gun to level 2.
        Harness.press(Harness.key('#'));
        assertEquals(11, Engine.state);
        assertEquals(2, Tank.hullLevel);
        assertEquals(2, Tank.gunLevel);
        Harness.go(6);
        startLevel(5);
        // '0' from level 5 jumps to level 18 with maxEnergy 24.
        Harness.press(Harness.key('0'));
        assertEquals(11, Engine.state);
        assertEquals(18, GameLevel.level);
        assertEquals(24, Tank.maxEnergy);
    }

    @Test
    public void everyLevelLoadsAndPlays() throws Exception {
        // 39 levels: 0 to 18, 512 to 530 and 255.
        int[] levels = new int[39];
        for (int i = 0; i < 19; i++) {
            levels[i] = i;
            levels[19 + i] = 512 + i;
        }
        levels[38] = 255;
        for (int i = 0; i < levels.length; i++) {
            startLevel(levels[i]);
            Harness.hold(RIGHT, 40);
            Harness.ticks(40);
            // on to the boss or the end
            Background.scroll = Background.scrollEnd - 120;
            Harness.ticks(80);
            Harness.paint();
            // After driving, scrolling and 80 frames near the end, each level must still be
            // running in state 8 at its own number.
            assertEquals("level " + levels[i], 8, Engine.state);
            assertEquals(levels[i], GameLevel.level);
            Harness.go(6);
        }
    }
}
