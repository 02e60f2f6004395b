import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Carrier {
    // The level pak's pictures: 0 carrier hull, 1 walker leg, 2 walker body, 3 walker shot (2
    // frames), 4 blast (3 frames), 5 boss body, 6 boss core.
    public static Image[] images;
    public static Image hullImage;
    public static Image legImage;
    public static Image bodyImage;
    public static Image shotImage;
    public static Image blastImage;
    // 0 nothing, 1 the walker strides in the background, 3 the end-of-level pick-up
    public static int mode;
    // walker, x in quarter pixels; posY -10000 hides it
    public static int posX;
    public static int posY;
    public static int bodyOffset;
    // the walker's shells on the road, 3 ints each: type (-1 free; 0 and 1 the blinking
    // shell, 5 the blast), x, timer
    public static int[] shots;
    public static int shotCount;
    public static int shotY;
    // pick-up: hull x, its height above the tank, frames since it began
    public static int x;
    public static int offset;
    public static int timer;
    private static int fireTimer;

    public static void init(int roadY, int walkerY) {
        hullImage = images[0];
        legImage = images[1];
        bodyImage = images[2];
        shotImage = images[3];
        blastImage = images[4];
        posY = walkerY;
        posX = Screen.width * 4;
        bodyOffset = 0;
        mode = 0;
        if (walkerY != -10000) {
            mode = 1;
        }
        shotCount = 3;
        shots = new int[shotCount * 3];
        for (int i = 0; i < shotCount; i++) {
            shots[i * 3] = -1;
        }
        shotY = Screen.height - GameState.bottomBar.getHeight() - roadY - blastImage.getHeight() - 3;
        fireTimer = 100;
        timer = 0;
    }

    public static void update() {
        if (mode == 3) {
            pickUp();
        } else if (mode == 1) {
            // two steps a frame in quarter pixels, round again when it has passed
            posX -= 2;
            if (posX < -(bodyImage.getWidth() << 3)) {
                posX = Screen.width * 4;
            }
            bodyOffset = (posX >> 4) & 3;
            if (bodyOffset > 2) {
                bodyOffset = 1;
            }
            if (--fireTimer <= 0 && (GameLevel.stateFlags & 0xb) == 0 && posX < Screen.width * 4) {
                fireTimer = 90 + Math.abs(Enemies.random.nextInt()) % 60;
                for (int base = 0; base < shotCount * 3; base += 3) {
                    if (shots[base] == -1) {
                        shots[base] = 0;
                        shots[base + 1] = Tank.posX + (Tank.frameWidth >> 1) - (blastImage.getWidth() / 6);
                        shots[base + 2] = 30;
                        break;
                    }
                }
            }
        }
        for (int base = 0; base < shotCount * 3; base += 3) {
            if (shots[base] == -1) {
                continue;
            }
            // both ride the road
            shots[base + 1] -= 2;
            if (shots[base] < 5) {
                // the shell blinks, then blows up
                shots[base] = (shots[base + 2] >> 2) & 1;
                if (--shots[base + 2] <= 0) {
                    shots[base] = 5;
                    shots[base + 2] = 0;
                    Sound.playEffect(1);
                }
            } else {
                if (shots[base + 2] == 12 && GameLevel.overlaps(shots[base + 1], shotY, blastImage.getWidth() / 3,
                        blastImage.getHeight(), Tank.posX, Tank.posY, Tank.frameWidth, Tank.frameHeight)) {
                    Tank.damage(6);
                }
                if (++shots[base + 2] >= 36) {
                    shots[base] = -1;
                }
            }
        }
    }

    // The hull comes in with the road, settles on the tank, which drives under it, and lifts it
    // away. The level is over once the scroll passes the end GameLevel.scrollLevel moved on.
    private static void pickUp() {
        if (timer++ == 0) {
            Tank.levelUp(GameLevel.level);
        }
        x -= 2;
        int spot = x + ((hullImage.getWidth() - Tank.frameWidth) >> 1);
        if ((GameLevel.stateFlags & 4) != 0) {
            Tank.posX = spot;
            Tank.altitude += 32;
            return;
        }
        if (offset > 0) {
            offset -= 2;
        }
        if (Tank.posX < spot) {
            Tank.posX += Math.min(4, spot - Tank.posX);
        } else {
            Tank.posX -= Math.min(4, Tank.posX - spot);
        }
        if (offset <= 0 && Tank.posX == spot) {
            offset = 0;
            GameLevel.stateFlags |= 4;
        }
    }

    // The nuke: the walker's shells are gone and it holds fire for a while.
    public static void trigger() {
        for (int base = 0; base < shotCount * 3; base += 3) {
            shots[base] = -1;
        }
        fireTimer = 150;
    }

    public static void paint(Graphics graphics) {
        Props.paint(graphics);
        if (mode == 3) {
            graphics.drawImage(hullImage, x, Tank.posY - (Tank.altitude >> 4) - hullImage.getHeight() - offset, 20);
        }
    }
}
