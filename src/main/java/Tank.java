/*
 * Keeps the player's tank as static state that the rest of the game shares: position, aim, upgrade
 * levels, weapon countdowns, energy and ejected casings. init places the tank just off the left
 * edge on the road, and reset, levelUp and damage change the run's stats. Each frame, update reads
 * held keys to drive and turn, recomputes the aim point and calls fire, which spawns shots for
 * each weapon whose countdown has run out. lateUpdate then moves the casings and calls animate,
 * which applies the turret turn, counts down the recoil, flash and hit timers, and places the orbs
 * that fire and draw read. aim, fire and draw all use turretAngle >> 2 as the index into COS10 and
 * SIN10.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tank {
    /**
     * draw calls getWidth or getHeight on each of these images, and animate does so on orbImage,
     * so all of them must be loaded before either method runs.
     */
    public static Image gunImage;
    public static Image tankImage;
    public static Image homingImage;
    public static Image rocketPodImage;
    public static Image flakGunsImage;
    public static Image lasersImage;
    public static Image shadowImage;
    public static Image orbImage;
    public static Image staticStrikeImage;
    public static Image tracksImage;
    public static Image targetImage;
    public static Image casingImage;
    public static Image shieldImage;
    public static Image shieldColorImage;
    public static Image muzzleFlashImage;
    public static Image megaBaseImage;
    /**
     * Size of one tank frame. tankImage holds one frame per aim step side by side, and draw picks
     * frame turretAngle >> 2, so the strip needs ten frames.
     */
    public static int frameWidth;
    public static int frameHeight;
    /**
     * Left edge and top of the tank on the road, in px. draw lifts the body by altitude >> 4 but
     * keeps the shadow at posY.
     */
    public static int posX;
    public static int posY;
    // Height above the road in 1/16 px: the carrier lifts the tank by raising it.
    public static int altitude;
    // Aim in quarter steps of 10 degrees: 0 points straight ahead, 36 straight up.
    public static int turretAngle;
    /**
     * Always -1, 0 or 1; animate adds it to turretAngle.
     */
    public static int turretSpeed;
    /**
     * Recoil in px. Each main-gun shot sets it to 3 and animate counts it down, pulling the drawn
     * barrel back from its 10 px reach.
     */
    public static int barrelOffset;
    // Angle of the orbs in 1/256 turns.
    public static int gunPhase;
    // x, y of up to three orbs, one per upgradeLeftTop level.
    public static int[] orbs;
    /**
     * Shield charge. damage takes from it first, init and reset refill it to maxEnergy, and the
     * shield upgrade adds one unit at a time.
     */
    public static int energy;
    /**
     * Starts at 20, which equals reset's 19 + hullLevel with hullLevel 1; levelUp adds one with
     * each hull rise.
     */
    public static int maxEnergy = 20;
    public static int hullLevel = 1;
    public static int engineLevel = 1;
    public static int gunLevel = 1;
    /**
     * Upgrade levels, 0 when the upgrade is not fitted. fire gives each one its own countdown and
     * draw its own image.
     */
    public static int upgradeLeftTop;
    public static int upgradeLeftMiddle;
    public static int upgradeLeftBottom;
    public static int upgradeRightTop;
    public static int upgradeRightMiddle;
    public static int upgradeRightBottom;
    /**
     * The aim point 120 px along the barrel from the turret pivot, set by aim. targetFrame cycles
     * from 0 to 5, one step per update.
     */
    public static int targetX;
    public static int targetY;
    public static int targetFrame;
    // shell casings, 5 ints each: alive, x, y, dx, dy
    public static int[] casings;
    /**
     * init sets it to 8 and reallocates casings with 5 ints per slot, so no casing carries over
     * into a new level.
     */
    public static int casingCount;
    public static int hitStreak;
    // x where the tank stops driving in at a level's start
    static final int START_X = 20;
    // cos and sin of 0, 10, ..., 90 degrees, times 64
    static final int[] COS10 = {64, 63, 60, 55, 49, 41, 32, 22, 11, 0};
    static final int[] SIN10 = {0, 11, 22, 32, 41, 49, 55, 60, 63, 64};
    // sin of 16 directions, times 64
    static final int[] SIN16 = {0, 24, 45, 59, 64, 59, 45, 24, 0, -24, -45, -59, -64, -59, -45, -24};
    // Countdown per weapon: main gun, then the six upgrades in armory order.
    private static int[] timers = new int[7];
    /**
     * Grows by one on each animate while the tracks roll; draw takes it modulo the number of track
     * frames.
     */
    private static int trackFrame;
    private static boolean moving;
    private static int flashTimer;
    private static int shieldTimer;
    /**
     * Ring index into casings. A ninth shot reuses the oldest slot whether or not that casing has
     * landed.
     */
    private static int nextCasing;

    /**
     * Needs frameWidth, frameHeight and GameState.bottomBar set first. posY puts the tank's bottom
     * roadY px above the bottom bar, and posX = -frameWidth starts the tank wholly off the left
     * edge. While stateFlags bit 1 is set, update drives it right 3 px a frame, so with frameWidth
     * 40 it takes 20 frames to reach x 20.
     */
    public static void init(int roadY) {
        posY = Screen.height - GameState.bottomBar.getHeight() - roadY - frameHeight;
        posX = -frameWidth;
        altitude = 0;
        turretAngle = 8;
        turretSpeed = 0;
        barrelOffset = 0;
        energy = maxEnergy;
        casingCount = 8;
        casings = new int[casingCount * 5];
        // fire decrements before it tests, so each weapon's first shot comes on the 20th call to
        // fire.
        for (int i = 0; i < 7; i++) {
            timers[i] = 20;
        }
        flashTimer = 0;
        shieldTimer = 0;
        // Sets targetX and targetY before the first update.
        aim();
    }

    // A new run: no upgrades, the starting hull, engine and gun.
    public static void reset() {
        upgradeLeftTop = 0;
        upgradeLeftMiddle = 0;
        upgradeLeftBottom = 0;
        upgradeRightTop = 0;
        upgradeRightMiddle = 0;
        upgradeRightBottom = 0;
        hullLevel = 1;
        engineLevel = 1;
        gunLevel = 1;
        maxEnergy = 19 + hullLevel;
        energy = maxEnergy;
        hitStreak = 0;
    }

    // The end-of-level rise of hull, engine or gun; the debug '#' key in GameLevel mirrors it.
    static void levelUp(int level) {
        // The hull rises only on even levels, only while below 5, and only while hullLevel - 1 <=
        // level / 2. Called with 0, 2, 4 and 6, it goes from 1 to 2, 3, 4 and then 5. Called with
        // 0 and then 6, it only reaches 2 and then 3.
        if ((level & 1) == 0 && hullLevel < 5 && hullLevel - 1 <= level / 2) {
            hullLevel++;
            maxEnergy++;
        }
        // The engine rises when level % 3 is 1 (1, 4, 7, ...) and the gun when it is 2 (2, 5, 8,
        // ...); each stops at 6.
        if (level % 3 == 1 && engineLevel < 6) {
            engineLevel++;
        }
        if (level % 3 == 2 && gunLevel < 6) {
            gunLevel++;
        }
    }

    // Damage goes to the shield charge first, the rest to health.
    static void damage(int amount) {
        // No damage is taken while any of stateFlags bits 1, 2 or 8 is set; bit 1 is the drive-in
        // at the start of a level.
        if ((GameLevel.stateFlags & 0xb) != 0) {
            return;
        }
        // With energy 3 and amount 5, energy drops to 0 and GameState.health loses the remaining
        // 2, clamped at 0.
        if (energy >= amount) {
            energy -= amount;
        } else {
            GameState.health -= amount - energy;
            energy = 0;
            if (GameState.health < 0) {
                GameState.health = 0;
            }
        }
        hitStreak = 0;
        // shieldTimer makes draw show shieldColorImage for the next 4 animate calls.
        shieldTimer = 4;
        Sound.playEffect(7);
        Engine.vibrate(80);
    }

    /**
     * step runs from 0 to 9 because animate clamps turretAngle to 0..36. With turretAngle 8, step
     * 2 gives COS 60 and SIN 22, so the target lies 7200 / 64 = 112 px right of the pivot and 2640
     * / 64 = 41 px above it.
     */
    private static void aim() {
        int step = turretAngle >> 2;
        targetX = posX + (frameWidth >> 1) + COS10[step] * 120 / 64;
        targetY = posY + 8 - SIN10[step] * 120 / 64;
    }

    public static void update() {
        moving = false;
        // Advances before the early returns, so the target keeps animating while the tank is
        // frozen.
        targetFrame = (targetFrame + 1) % 6;
        // dead, or on the way out with the carrier
        if ((GameLevel.stateFlags & 0xe) != 0) {
            return;
        }
        // Drive-in: the tank moves 3 px right a frame with no input and does not fire.
        if ((GameLevel.stateFlags & 1) != 0) {
            posX += 3;
            moving = true;
            aim();
            return;
        }
        // engineLevel 1 to 6 gives speeds of 2, 2, 3, 3, 4 and 4 px a frame; if keys from both
        // move masks are held, the two steps cancel.
        int speed = 1 + (engineLevel + 1) / 2;
        if ((Engine.keysHeld & 0x1010) != 0 && posX > 0) {
            posX -= speed;
            moving = true;
        }
        if ((Engine.keysHeld & 0x2040) != 0 && posX < Screen.width - frameWidth) {
            posX += speed;
            moving = true;
        }
        // Cleared each frame, so the turret turns only while a key is held; when both masks are
        // held, the second test wins and the turret turns by -1.
        turretSpeed = 0;
        if ((Engine.keysHeld & 0x4004) != 0) {
            turretSpeed = 1;
        }
        if ((Engine.keysHeld & 0x8100) != 0) {
            turretSpeed = -1;
        }
        aim();
        // animate uses gunPhase >> 4 as one of 16 directions, so a single orb moves one direction
        // every 4 frames (64 frames a turn), and three orbs turn three times as fast.
        gunPhase += 4 * upgradeLeftTop;
        // fire reads turretAngle as the previous animate left it, since only animate applies
        // turretSpeed.
        fire();
    }

    private static void fire() {
        int step = turretAngle >> 2;
        int pivotX = posX + (frameWidth >> 1);
        int pivotY = posY + 8;
        int muzzleX = pivotX + COS10[step] * 20 / 64;
        int muzzleY = pivotY - SIN10[step] * 20 / 64;
        // Every countdown falls on each call, fitted or not; a weapon that fires reloads its own
        // countdown, so its period is that value in calls.
        for (int i = 0; i < 7; i++) {
            timers[i]--;
        }
        // main gun: faster and stronger with the gun level
        if (timers[0] <= 0) {
            // Reload is 14 - gunLevel: 13 calls at level 1 and 8 at level 6. At step 2 the spawn
            // gets 60 / 8 = 7 and -22 / 8 = -2 (integer division truncates toward zero), with
            // strength 1 + gunLevel.
            timers[0] = 14 - gunLevel;
            Shots.spawn(muzzleX, muzzleY, 0, COS10[step] / 8, -SIN10[step] / 8, 1 + gunLevel);
            barrelOffset = 3;
            flashTimer = 2;
            // The casing starts 4 px left of the pivot with dx -1 or -2 at random and dy -3.
            int base = nextCasing * 5;
            casings[base] = 1;
            casings[base + 1] = pivotX - 4;
            casings[base + 2] = pivotY;
            casings[base + 3] = -1 - (Enemies.random.nextInt() & 1);
            casings[base + 4] = -3;
            nextCasing = (nextCasing + 1) % casingCount;
        }
        // orbs: each fires a homing missile
        if (upgradeLeftTop > 0 && timers[1] <= 0) {
            // Period is 50 - 8 * level, so 42 calls at level 1. Each orb fires from the position
            // animate last gave it, so orbs must hold 2 * upgradeLeftTop ints.
            timers[1] = 50 - 8 * upgradeLeftTop;
            for (int i = 0; i < upgradeLeftTop; i++) {
                Shots.spawn(orbs[i << 1], orbs[(i << 1) + 1], 1, 4, -2, 2 + upgradeLeftTop);
            }
        }
        // flak: a fan of fragments upwards
        if (upgradeLeftMiddle > 0 && timers[2] <= 0) {
            // Spawns upgradeLeftMiddle + 1 fragments with dx counting up from -1: level 2 gives
            // three with dx -1, 0 and 1, every 28 calls.
            timers[2] = 40 - 6 * upgradeLeftMiddle;
            for (int i = 0; i <= upgradeLeftMiddle; i++) {
                Shots.spawn(posX + 8, posY, 2, i - 1, -7, 1 + upgradeLeftMiddle);
            }
        }
        // shield: recharges the energy
        if (upgradeLeftBottom > 0 && timers[3] <= 0) {
            // Adds one unit every 30 - 6 * level calls (24 at level 1), never past maxEnergy.
            timers[3] = 30 - 6 * upgradeLeftBottom;
            if (energy < maxEnergy) {
                energy++;
            }
        }
        // lasers: a fast beam straight ahead
        if (upgradeRightTop > 0 && timers[4] <= 0) {
            timers[4] = 48 - 8 * upgradeRightTop;
            Shots.spawn(posX + frameWidth + 12, posY + 6, 4, 14, 0, 2 + 2 * upgradeRightTop);
            Effects.spawn(posX + frameWidth - 15, posY - 9, 8, 0);
        }
        // rocket pods: rockets that speed up
        if (upgradeRightMiddle > 0 && timers[5] <= 0) {
            // Spawns upgradeRightMiddle rockets fanned out with dy -2, -3 and so on.
            timers[5] = 60 - 10 * upgradeRightMiddle;
            for (int i = 0; i < upgradeRightMiddle; i++) {
                Shots.spawn(posX + frameWidth - 6, posY + 4, 5, 2, -2 - i, 4 + 2 * upgradeRightMiddle);
            }
        }
        // static strike: hits the nearest enemy from above
        if (upgradeRightBottom > 0 && timers[6] <= 0) {
            // The countdown restarts even when Enemies.nearest returns a negative slot and nothing
            // spawns. The strike aims at the centre of the image picked by the slot's first int
            // minus 1.
            timers[6] = 90 - 15 * upgradeRightBottom;
            int slot = Enemies.nearest(pivotX, pivotY);
            if (slot >= 0) {
                int base = slot * Enemies.SLOT;
                Image image = Enemies.images[Enemies.data[base] - 1];
                Shots.spawn(Enemies.data[base + 1] + (image.getWidth() >> 1), Enemies.data[base + 2] + (image.getHeight() >> 1),
                        6, 0, 0, 6 + 4 * upgradeRightBottom);
            }
        }
    }

    public static void lateUpdate() {
        int base = 0;
        // Each live casing moves by dx and dy, then dy grows by 1: starting at dy -3, it rises 3,
        // 2 and 1 px, then falls. The slot is freed once y passes the bottom of the tank frame.
        for (int i = 0; i < casingCount; i++) {
            if (casings[base] == 1) {
                casings[base + 1] += casings[base + 3];
                casings[base + 2] += casings[base + 4];
                casings[base + 4]++;
                if (casings[base + 2] > posY + frameHeight) {
                    casings[base] = 0;
                }
            }
            base += 5;
        }
        animate();
    }

    // Tracks, turret, orbs and recoil; the armory calls it for its sample tank.
    public static void animate() {
        // In any state other than 8, such as the armory, the tracks roll without input.
        if (moving || Engine.state != 8) {
            trackFrame++;
        }
        // Clamping to 0..36 keeps aim's step inside the 10-entry tables.
        turretAngle += turretSpeed;
        if (turretAngle < 0) {
            turretAngle = 0;
        }
        if (turretAngle > 36) {
            turretAngle = 36;
        }
        if (barrelOffset > 0) {
            barrelOffset--;
        }
        if (flashTimer > 0) {
            flashTimer--;
        }
        if (shieldTimer > 0) {
            shieldTimer--;
        }
        // The orbs circle the centre of the lifted tank on an ellipse 34 px across and 14 px high.
        // Each is offset by half its image size so that its centre follows the path.
        int centerX = posX + (frameWidth >> 1) - (orbImage.getWidth() >> 1);
        int centerY = posY - (altitude >> 4) + (frameHeight >> 1) - (orbImage.getHeight() >> 1);
        for (int i = 0; i < upgradeLeftTop; i++) {
            // i * 16 / upgradeLeftTop spaces the orbs evenly: three orbs get offsets 0, 5 and 10.
            // SIN16 at dir + 4 acts as the cosine, so dir 0 puts an orb 34 px right of centre at
            // centre height.
            int dir = ((gunPhase >> 4) + i * 16 / upgradeLeftTop) & 15;
            orbs[i << 1] = centerX + SIN16[(dir + 4) & 15] * 34 / 64;
            orbs[(i << 1) + 1] = centerY + SIN16[dir] * 14 / 64;
        }
    }

    public static void draw(Graphics graphics) {
        // stateFlags bit 8 hides both the tank and its shadow.
        if ((GameLevel.stateFlags & 8) != 0) {
            return;
        }
        int y = posY - (altitude >> 4);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT. The shadow stays on the road at posY however
        // high altitude lifts the tank.
        graphics.drawImage(shadowImage, posX + ((frameWidth - shadowImage.getWidth()) >> 1),
                posY + frameHeight - (shadowImage.getHeight() >> 1), 20);
        // && binds before ||, so the shield shows while the shield upgrade is fitted and energy
        // remains, or during the hit flash from damage, which picks the coloured image.
        if (energy > 0 && upgradeLeftBottom > 0 || shieldTimer > 0) {
            Image shield = shieldImage;
            if (shieldTimer > 0) {
                shield = shieldColorImage;
            }
            graphics.drawImage(shield, posX + ((frameWidth - shield.getWidth()) >> 1), y + ((frameHeight - shield.getHeight()) >> 1),
                    20);
        }
        int step = turretAngle >> 2;
        // The body frame follows the aim step, taken from column step * frameWidth.
        Engine.drawImagePart(tankImage, step * frameWidth, 0, frameWidth, frameHeight, graphics, posX, y);
        if (hullLevel > 2) {
            graphics.drawImage(megaBaseImage, posX + ((frameWidth - megaBaseImage.getWidth()) >> 1),
                    y + frameHeight - megaBaseImage.getHeight() - 2, 20);
        }
        // the tracks image is a strip of square-ish frames when wider than the tank, else one frame
        int trackFrames = tracksImage.getWidth() / frameWidth;
        if (trackFrames < 1) {
            trackFrames = 1;
        }
        // A 120 px strip with frameWidth 40 gives 3 frames of 40 px; a strip narrower than the
        // tank counts as one frame.
        int trackWidth = tracksImage.getWidth() / trackFrames;
        // ((trackFrame >> 1) & 1) raises the tracks 1 px on two frames out of every four.
        Engine.drawImagePart(tracksImage, trackFrame % trackFrames * trackWidth, 0, trackWidth, tracksImage.getHeight(), graphics,
                posX, y + frameHeight - tracksImage.getHeight() - ((trackFrame >> 1) & 1));
        int pivotX = posX + (frameWidth >> 1);
        int pivotY = y + 8;
        // The barrel image is centred 10 px along the aim, less the recoil, so 7 px just after a
        // shot.
        graphics.drawImage(gunImage, pivotX + COS10[step] * (10 - barrelOffset) / 64 - (gunImage.getWidth() >> 1),
                pivotY - SIN10[step] * (10 - barrelOffset) / 64 - (gunImage.getHeight() >> 1), 20);
        // The flash sits 24 px out, beyond the 20 px muzzle point that fire uses.
        if (flashTimer > 0) {
            graphics.drawImage(muzzleFlashImage, pivotX + COS10[step] * 24 / 64 - (muzzleFlashImage.getWidth() >> 1),
                    pivotY - SIN10[step] * 24 / 64 - (muzzleFlashImage.getHeight() >> 1), 20);
        }
        if (upgradeLeftTop > 0) {
            graphics.drawImage(homingImage, posX, y - homingImage.getHeight() + 4, 20);
        }
        if (upgradeLeftMiddle > 0) {
            graphics.drawImage(flakGunsImage, posX - 4, y + 6, 20);
        }
        if (upgradeRightTop > 0) {
            graphics.drawImage(lasersImage, posX + frameWidth - lasersImage.getWidth(), y - lasersImage.getHeight() + 4, 20);
        }
        if (upgradeRightMiddle > 0) {
            graphics.drawImage(rocketPodImage, posX + frameWidth - rocketPodImage.getWidth() + 4, y + 6, 20);
        }
        if (upgradeRightBottom > 0) {
            // Only the top 6 rows of staticStrikeImage are drawn, just above the tank.
            Engine.drawImagePart(staticStrikeImage, 0, 0, staticStrikeImage.getWidth(), 6, graphics,
                    pivotX - (staticStrikeImage.getWidth() >> 1), y - 6);
        }
        // The orbs are drawn last, so they appear over the tank.
        for (int i = 0; i < upgradeLeftTop; i++) {
            graphics.drawImage(orbImage, orbs[i << 1], orbs[(i << 1) + 1], 20);
        }
    }
}
