/*
 * Runs up to six road hazards in a fixed int array. Mines are placed by scroll distance and slide
 * in from the right edge. Boulders are timed by frames from level index 3 on and fall with growing
 * speed until they burst on the road. update moves and spawns hazards, lateUpdate damages the tank
 * on contact, and hit and nuke let player shots and nukes blow them up. Both of those go through
 * destroy, which also records mine craters in Props. init must run before update, lateUpdate, hit,
 * nuke or paint, and release drops the array.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hazards {
    // mines lie on the road, boulders fall from above
    static Image mineImage;
    static Image boulderImage;
    // Slots of 4 ints: type (-1 free, 0 mine, 1 boulder), x, y, dy.
    private static final int COUNT = 6;
    private static int[] data;
    // scroll at which the next mine shows up, frames until the next boulder
    private static int nextMine;
    private static int boulderTimer;

    public static void load(int step) {
        if (step == 60) {
            mineImage = Engine.platform.loadImage("/mine.png");
        } else if (step == 61) {
            boulderImage = Engine.platform.loadImage("/boulder.png");
        }
    }

    public static void init() {
        data = new int[COUNT * 4];
        // reset leaves data alone while it is null, before init or after release, but still rearms
        // both timers.
        reset();
    }

    public static void reset() {
        if (data != null) {
            for (int base = 0; base < COUNT * 4; base += 4) {
                data[base] = -1;
            }
        }
        // The first mine comes at scroll 700 and the first boulder after 300 frames. Clearing
        // craterCount also stops the old level's craters from being drawn.
        nextMine = 700;
        boulderTimer = 300;
        Props.craterCount = 0;
    }

    public static void release() {
        data = null;
    }

    private static void spawn(int type, int x, int y) {
        for (int base = 0; base < COUNT * 4; base += 4) {
            if (data[base] == -1) {
                data[base] = type;
                data[base + 1] = x;
                data[base + 2] = y;
                // A new boulder falls 1 px on its first frame; mines ignore dy.
                data[base + 3] = 1;
                return;
            }
        }
    }

    public static void update() {
        // road is the bottom edge of the tank frame, where mines sit and boulders burst.
        int road = Tank.posY + Tank.frameHeight;
        // none while the tank drives in, leaves or burns
        if ((GameLevel.stateFlags & 0xb) == 0) {
            if (Background.scroll >= nextMine) {
                spawn(0, Screen.width, road - mineImage.getHeight());
                // The next mine comes 500 to 899 scroll units later, so a mine at 700 is followed
                // by one between 1200 and 1599.
                nextMine = Background.scroll + 500 + Math.abs(Enemies.random.nextInt()) % 400;
            }
            // boulders from level 4 on
            if ((GameLevel.level & 0xff) >= 3 && --boulderTimer <= 0) {
                // x falls between 20 and Screen.width - 21. The boulder starts with its bottom at
                // the top bar's lower edge, so it drops out from behind the bar.
                spawn(1, 20 + Math.abs(Enemies.random.nextInt()) % (Screen.width - 40), GameState.topBar.getHeight() - boulderImage.getHeight());
                boulderTimer = 150 + Math.abs(Enemies.random.nextInt()) % 150;
            }
        }
        for (int base = 0; base < COUNT * 4; base += 4) {
            if (data[base] == 0) {
                // Mines move 2 px left per frame and are freed once they are fully past the left
                // edge.
                data[base + 1] -= 2;
                if (data[base + 1] < -mineImage.getWidth()) {
                    data[base] = -1;
                }
            } else if (data[base] == 1) {
                // Speed grows by 1 per frame up to 8, so the boulder falls 1, 2, ..., 8, 8 px, or
                // 36 px over the first eight frames.
                data[base + 2] += data[base + 3];
                if (data[base + 3] < 8) {
                    data[base + 3]++;
                }
                // A boulder that reaches the road bursts into two effects and frees its slot, with
                // no damage and no crater.
                if (data[base + 2] + boulderImage.getHeight() >= road) {
                    Effects.spawn(data[base + 1] - 3, data[base + 2] - 3, 6, 0);
                    Effects.spawn(data[base + 1] + 3, data[base + 2] - 6, 6, 1);
                    data[base] = -1;
                }
            }
        }
    }

    // hazards that reach the tank
    public static void lateUpdate() {
        for (int base = 0; base < COUNT * 4; base += 4) {
            if (data[base] != -1) {
                Image image = image(data[base]);
                // The tank's box is narrowed by 4 px on each side and lifted by altitude >> 4, so
                // a raised tank can clear a mine.
                if (GameLevel.overlaps(data[base + 1], data[base + 2], image.getWidth(), image.getHeight(), Tank.posX + 4,
                        Tank.posY - (Tank.altitude >> 4), Tank.frameWidth - 8, Tank.frameHeight)) {
                    // A mine (type 0) deals 8 and a boulder (type 1) deals 5, and either one is
                    // destroyed on contact.
                    Tank.damage(8 - 3 * data[base]);
                    destroy(base);
                }
            }
        }
    }

    private static Image image(int type) {
        if (type == 0) {
            return mineImage;
        }
        return boulderImage;
    }

    private static void destroy(int base) {
        Image image = image(data[base]);
        Effects.explode(data[base + 1] + (image.getWidth() >> 1), data[base + 2] + (image.getHeight() >> 1), 0);
        Sound.playEffect(1);
        if (data[base] == 0) {
            // Adding Background.scroll turns the screen x into a road position, so Props.paint
            // keeps the crater fixed to the road as it scrolls.
            Props.addCrater(data[base + 1] + (image.getWidth() >> 1) + Background.scroll);
        }
        data[base] = -1;
    }

    // A player shot's box: true when it blew up a hazard.
    static boolean hit(int x, int y, int w, int h, int damage) {
        // Only the first overlapping hazard is destroyed, so one shot clears at most one hazard.
        for (int base = 0; base < COUNT * 4; base += 4) {
            if (data[base] != -1) {
                Image image = image(data[base]);
                if (GameLevel.overlaps(x, y, w, h, data[base + 1], data[base + 2], image.getWidth(), image.getHeight())) {
                    GameState.score += 50;
                    destroy(base);
                    return true;
                }
            }
        }
        return false;
    }

    static void nuke() {
        for (int base = 0; base < COUNT * 4; base += 4) {
            // A mine just spawned at x = Screen.width is not yet on screen, so it survives the
            // nuke.
            if (data[base] != -1 && data[base + 1] < Screen.width) {
                destroy(base);
            }
        }
    }

    public static void paint(Graphics graphics) {
        for (int base = 0; base < COUNT * 4; base += 4) {
            if (data[base] != -1) {
                // Anchor 20 is TOP | LEFT, so x and y give the top-left corner.
                graphics.drawImage(image(data[base]), data[base + 1], data[base + 2], 20);
            }
        }
    }
}
