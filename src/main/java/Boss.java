import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Boss {
    // fighting: holds the level's end and sets stateFlags 0x40
    public static boolean active;
    // the weak point is open: shots and the nuke hurt it
    public static boolean exposed;
    // frames until the nuke may be used against it again
    public static int lockTimer;
    // this level has a boss and it has not appeared yet
    private static boolean waiting;
    private static int index;
    private static int x;
    private static int y;
    private static int hp;
    private static int timer;
    private static int flash;
    private static Image bodyImage;
    private static Image coreImage;
    private static boolean hintShown;

    // Every third level and the last one end with a boss; survival (255) has none.
    public static void init(int level) {
        index = level;
        waiting = level < 19 && (level % 3 == 2 || level == 18);
        active = false;
        exposed = false;
        lockTimer = 0;
        hp = 100 + 60 * level;
        timer = 0;
        flash = 0;
        bodyImage = Carrier.images[5];
        coreImage = Carrier.images[6];
        x = Screen.width;
        y = GameState.topBar.getHeight() + 50;
    }

    public static void update() {
        // It comes before the scroll passes its end, so GameState never ends the level first.
        if (waiting && Background.scroll >= Background.scrollEnd - 100) {
            waiting = false;
            active = true;
            GameLevel.stateFlags |= 0x40;
            Sound.playMusic(12);
            if (!hintShown) {
                GameLevel.showHint(249);
                hintShown = (GameLevel.stateFlags & 0x20) != 0;
            }
        }
        if (!active) {
            return;
        }
        if (x > Screen.width - bodyImage.getWidth() - 8) {
            x -= 2;
            return;
        }
        timer++;
        // closed for 80 frames, then open for 60
        exposed = timer % 140 >= 80;
        y = GameState.topBar.getHeight() + 50 + Tank.SIN16[(timer >> 2) & 15] / 3;
        if (!exposed && timer % 30 == 0 && (GameLevel.stateFlags & 0xb) == 0) {
            int gunX = x;
            int gunY = y + (bodyImage.getHeight() >> 1);
            for (int i = -1; i <= 1; i++) {
                Shots.spawn(gunX, gunY, 7, -4, i * 2 + (Tank.posY - gunY) / 60, 5 + index / 4);
            }
        }
    }

    public static void lateUpdate() {
        if (lockTimer > 0) {
            lockTimer--;
        }
        if (flash > 0) {
            flash--;
        }
        if (active && hp <= 0) {
            active = false;
            exposed = false;
            GameLevel.stateFlags &= ~0x40;
            for (int i = 0; i < 6; i++) {
                Effects.explode(x + Math.abs(Enemies.random.nextInt()) % bodyImage.getWidth(),
                        y + Math.abs(Enemies.random.nextInt()) % bodyImage.getHeight(), i * 4);
            }
            Sound.playEffect(1);
            Engine.vibrate(400);
            GameState.score += 2000 * (index + 1);
            if (GameLevel.level <= 255) {
                Sound.playMusic(14);
            }
        }
    }

    // A player shot's box: true when it struck the boss, which it hurts only while exposed.
    static boolean hit(int shotX, int shotY, int w, int h, int damage) {
        if (!active || !GameLevel.overlaps(shotX, shotY, w, h, x, y, bodyImage.getWidth(), bodyImage.getHeight())) {
            return false;
        }
        if (exposed) {
            hp -= damage;
            flash = 2;
        }
        return true;
    }

    static void nuke(int damage) {
        if (active && exposed) {
            hp -= damage;
            flash = 8;
            lockTimer = 100;
        }
    }

    public static void paint(Graphics graphics) {
        if (!active) {
            return;
        }
        graphics.drawImage(bodyImage, x, y, 20);
        if (exposed && (flash & 1) == 0) {
            graphics.drawImage(coreImage, x + 8, y + ((bodyImage.getHeight() - coreImage.getHeight()) >> 1), 20);
        }
    }

    public static void release() {
        active = false;
        exposed = false;
        waiting = false;
        lockTimer = 0;
        bodyImage = null;
        coreImage = null;
    }
}
