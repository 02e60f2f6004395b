/*
 * Keeps the run's shared numbers (score, play time, health, nukes) and paints the top and bottom
 * HUD bars around the play field. update runs each frame. It ends the drive-in once the tank
 * reaches Tank.START_X, starts the level music and may show the first hint. It scrolls the level
 * unless a boss is active. When health reaches zero it plays a short death sequence and then
 * raises flag 0x10 in GameLevel.stateFlags. GameLevel and Tank read and write these static fields
 * directly, and paint needs topBar, bottomBar and mapImage to be set before it is called.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState {
    public static Image topBar;
    public static Image bottomBar;
    // the level's progress map, drawn in the top bar with a marker
    public static Image mapImage;
    public static int score;
    // play time in ms
    public static int elapsedTime;
    // the tank's, 0 to 100
    public static int health = 100;
    // nukes
    public static int ammo = 3;
    public static int redrawFlags;
    // frames since the tank blew up
    private static int deathTimer;
    // frames the nuke count still blinks after a refused nuke
    private static int blinkTimer;
    /**
     * Becomes true only once showHint has raised flag 0x20, so a hint that did not show is tried
     * again the next time level 0 starts.
     */
    private static boolean hintShown;

    /**
     * Load steps 40 and 41 fetch the two HUD bars; every other step does nothing here.
     */
    public static void load(int step) {
        if (step == 40) {
            topBar = Engine.platform.loadImage("/topbar.png");
        } else if (step == 41) {
            bottomBar = Engine.platform.loadImage("/bottombar.png");
        }
    }

    // A new run.
    public static void reset() {
        score = 0;
        elapsedTime = 0;
        health = 100;
        ammo = 3;
        Tank.reset();
    }

    // Every level starts with at least three nukes.
    public static void initLevel() {
        // A larger nuke count carried over from the last level is kept.
        if (ammo < 3) {
            ammo = 3;
        }
        deathTimer = 0;
        blinkTimer = 0;
    }

    public static void release() {
        mapImage = null;
    }

    public static void noAmmo() {
        Sound.playEffect(5);
        // paint tests bit 2 of the timer, so the red backdrop shows while the timer is 19, 18, 15,
        // 14 and so on, two frames on and two off.
        blinkTimer = 20;
    }

    public static void update() {
        if (blinkTimer > 0) {
            blinkTimer--;
        }
        // the tank has driven in: the level begins
        if ((GameLevel.stateFlags & 1) != 0 && Tank.posX >= Tank.START_X) {
            GameLevel.stateFlags &= ~1;
            if (GameLevel.level <= 255) {
                Sound.playMusic(14);
            }
            if (GameLevel.level == 0 && !hintShown) {
                GameLevel.showHint(248);
                hintShown = (GameLevel.stateFlags & 0x20) != 0;
            }
        }
        if (!Boss.active) {
            GameLevel.scrollLevel();
        }
        // Bit 8 marks the destroyed tank. Until it is set, update only checks health and returns.
        if ((GameLevel.stateFlags & 8) == 0) {
            if (health <= 0) {
                // the tank blows up; the run ends a little later
                GameLevel.stateFlags |= 8;
                deathTimer = 0;
                Sound.stopAll();
                Engine.vibrate(500);
                Effects.explode(Tank.posX + (Tank.frameWidth >> 1), Tank.posY + (Tank.frameHeight >> 1), 0);
            }
            return;
        }
        // After the blast, extra explosions land at random points on the tank at frames 6, 12, 18
        // and 24. Flag 0x10 is raised once, at frame 40.
        deathTimer++;
        if (deathTimer < 30 && deathTimer % 6 == 0) {
            Effects.explode(Tank.posX + Math.abs(Enemies.random.nextInt()) % Tank.frameWidth,
                    Tank.posY + Math.abs(Enemies.random.nextInt()) % Tank.frameHeight, 0);
            Sound.playEffect(1);
        }
        if (deathTimer == 40) {
            GameLevel.stateFlags |= 0x10;
        }
    }

    public static void paint(Graphics graphics) {
        // bottom is the y where the bottom bar starts.
        int bottom = Screen.height - bottomBar.getHeight();
        graphics.drawImage(topBar, 0, 0, 20);
        graphics.drawImage(bottomBar, 0, bottom, 20);
        TextRenderer.drawText(graphics, "" + score, 4, (topBar.getHeight() - TextRenderer.font14Image.getHeight()) >> 1);
        int mapX = Screen.width - mapImage.getWidth() - 4;
        int mapY = (topBar.getHeight() - mapImage.getHeight()) >> 1;
        graphics.drawImage(mapImage, mapX, mapY, 20);
        if (GameLevel.level != 255 && Background.scrollEnd > 0) {
            // The marker sits in proportion to scroll within scrollEnd. For example, scroll 500 of
            // 2000 on an 80 px map puts it at 20 px. It is clamped at the map's right edge once
            // scroll passes scrollEnd.
            int at = Background.scroll * mapImage.getWidth() / Background.scrollEnd;
            if (at > mapImage.getWidth()) {
                at = mapImage.getWidth();
            }
            graphics.setColor(255, 0, 0);
            graphics.fillRect(mapX + at - 1, mapY - 1, 2, mapImage.getHeight() + 2);
        }
        // health above the shield charge, between the soft key icons
        int barX = 26;
        graphics.setColor(0, 0, 0);
        graphics.fillRect(barX, bottom + 6, 82, 8);
        graphics.fillRect(barX, bottom + 16, 82, 8);
        graphics.setColor(220, 30, 30);
        // Health from 0 to 100 is scaled to the 80 px inside the black frame, so health 50 fills
        // 40 px.
        graphics.fillRect(barX + 1, bottom + 7, health * 80 / 100, 6);
        graphics.setColor(60, 140, 255);
        // The shield bar is energy as a share of maxEnergy, which must not be zero here.
        graphics.fillRect(barX + 1, bottom + 17, Tank.energy * 80 / Tank.maxEnergy, 6);
        if ((blinkTimer & 2) != 0) {
            graphics.setColor(255, 0, 0);
            // The red box is drawn before paintNukes, so the nuke icons stay on top of it.
            graphics.fillRect(barX + 88, bottom + 3, Screen.width - barX * 2 - 88, bottomBar.getHeight() - 6);
        }
        Props.paintNukes(graphics, barX + 90, bottom + 4, ammo);
    }
}
