/*
 * Holds every shell in flight, the tank's and the enemies', in one flat int array of 48 slots. A
 * frame calls update to steer and move them, then checkHits to apply a pending nuke and resolve
 * hits on the tank, enemies, the boss and hazards, then purge to free spent and off-screen shots,
 * then paint. A nuke never takes a slot: spawn only stores its damage in nukeDamage, and the next
 * checkHits applies it. init must run before the other calls, and release drops the array.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Shots {
    // Slots of 8 ints: type (-1 free), x, y (the centre), dx, dy, damage, age, spare. Types 0 to
    // 6 are the tank's (0 shell, 1 homing, 2 flak, 4 laser, 5 rocket, 6 static strike), 7 and 8
    // the enemies' (bullet, bomb). Type 3, the nuke, never takes a slot.
    static final int SLOT = 8;
    /**
     * With all 48 slots busy, spawn drops the new shot.
     */
    static final int COUNT = 48;
    static int[] data;
    // one picture per type; the nuke has none and the strike uses Tank.staticStrikeImage
    static Image[] images = new Image[9];
    /**
     * Damage of the nuke awaiting checkHits; 0 means none is pending.
     */
    private static int nukeDamage;
    private static boolean hintShown;

    // Steps 20 to 28 load the shot pictures shot0.png to shot8.png (no 3 and 6).
    public static void load(int step) {
        // Step 26 copies Tank.staticStrikeImage as it stands at that moment, so Tank must have
        // loaded it before this step.
        if (step < 29 && step != 23 && step != 26) {
            images[step - 20] = Engine.platform.loadImage("/shot" + (step - 20) + ".png");
        }
        if (step == 26) {
            images[6] = Tank.staticStrikeImage;
        }
    }

    public static void init() {
        data = new int[COUNT * SLOT];
        for (int i = 0; i < COUNT; i++) {
            data[i * SLOT] = -1;
        }
        nukeDamage = 0;
    }

    public static void spawn(int x, int y, int type, int dx, int dy, int damage) {
        if (type == 3) {
            // the nuke hits everything on screen at the next checkHits
            nukeDamage = damage;
            if (!hintShown) {
                GameLevel.showHint(250);
                // As in GameState, the hint is marked shown only if showHint raised flag 0x20, so
                // the next nuke tries again.
                hintShown = (GameLevel.stateFlags & 0x20) != 0;
            }
            return;
        }
        for (int base = 0; base < COUNT * SLOT; base += SLOT) {
            if (data[base] == -1) {
                data[base] = type;
                data[base + 1] = x;
                data[base + 2] = y;
                data[base + 3] = dx;
                data[base + 4] = dy;
                data[base + 5] = damage;
                // Age restarts at 0; update counts it up and uses it for the flak and strike
                // lifetimes.
                data[base + 6] = 0;
                if (type == 7) {
                    Sound.playEffect(8);
                }
                return;
            }
        }
    }

    public static void update() {
        for (int base = 0; base < COUNT * SLOT; base += SLOT) {
            int type = data[base];
            if (type < 0) {
                continue;
            }
            data[base + 6]++;
            if (type == 1) {
                // homing: turn towards the nearest enemy, one step per frame
                int slot = Enemies.nearest(data[base + 1], data[base + 2]);
                if (slot >= 0) {
                    int target = slot * Enemies.SLOT;
                    // Enemy type values start at 1, so image index type - 1 is the enemy's
                    // picture, used to aim at its centre.
                    Image image = Enemies.images[Enemies.data[target] - 1];
                    int dx = Enemies.data[target + 1] + (image.getWidth() >> 1) - data[base + 1];
                    int dy = Enemies.data[target + 2] + (image.getHeight() >> 1) - data[base + 2];
                    // Each axis changes by at most 1 per frame and is capped at ±6. A shell moving
                    // at dx 6 with the target behind it slows to 5, 4 and so on, turning in an
                    // arc.
                    data[base + 3] += sign(dx);
                    data[base + 4] += sign(dy);
                    data[base + 3] = limit(data[base + 3], 6);
                    data[base + 4] = limit(data[base + 4], 6);
                }
            } else if (type == 5 && data[base + 3] < 10) {
                // Rockets gain 1 px of horizontal speed per frame up to 10; bombs gain 1 px of
                // fall speed per frame with no cap.
                data[base + 3]++;
            } else if (type == 8) {
                data[base + 4]++;
            }
            data[base + 1] += data[base + 3];
            data[base + 2] += data[base + 4];
            // flak bursts, strikes fade
            if (type == 2 && data[base + 6] > 24 || type == 6 && data[base + 6] > 4) {
                if (type == 2) {
                    Effects.spawn(data[base + 1] - 4, data[base + 2] - 4, 2, 0);
                }
                data[base] = -1;
            }
        }
    }

    private static int sign(int value) {
        if (value < 0) {
            return -1;
        }
        if (value > 0) {
            return 1;
        }
        return 0;
    }

    private static int limit(int value, int max) {
        if (value > max) {
            return max;
        }
        if (value < -max) {
            return -max;
        }
        return value;
    }

    public static void checkHits() {
        if (nukeDamage > 0) {
            nuke();
        }
        for (int base = 0; base < COUNT * SLOT; base += SLOT) {
            int type = data[base];
            // A strike that has hit has damage 0, so it stays visible until it fades but hits
            // nothing more.
            if (type < 0 || data[base + 5] == 0) {
                continue;
            }
            Image image = images[type];
            int w = image.getWidth();
            int h = image.getHeight();
            // Stored x and y are the centre; the box is moved to its top-left corner.
            int x = data[base + 1] - (w >> 1);
            int y = data[base + 2] - (h >> 1);
            if (type == 6) {
                // the strike image hangs above its target point
                y = data[base + 2] - h;
            }
            boolean hit = false;
            // Enemy shots, types 7 and 8, can only hit the tank before it is destroyed. The tank's
            // box is inset by 2 px on the left, 4 px narrower and 4 px shorter, and lifted by
            // altitude >> 4.
            if (type >= 7) {
                if ((GameLevel.stateFlags & 8) == 0 && GameLevel.overlaps(x, y, w, h, Tank.posX + 2,
                        Tank.posY - (Tank.altitude >> 4) + 4, Tank.frameWidth - 4, Tank.frameHeight - 4)) {
                    Tank.damage(data[base + 5]);
                    Effects.spawn(data[base + 1] - 4, data[base + 2] - 4, 2, 0);
                    hit = true;
                }
            } else if (Enemies.hit(x, y, w, h, data[base + 5]) || Boss.hit(x, y, w, h, data[base + 5])
                    || Hazards.hit(x, y, w, h, data[base + 5])) {
                Effects.spawn(data[base + 1] - 4, data[base + 2] - 4, 2, 0);
                hit = true;
            }
            if (hit) {
                if (type == 6) {
                    data[base + 5] = 0;
                } else {
                    // spent: purge frees it
                    data[base] = -2;
                }
            }
        }
    }

    // Everything on screen takes the nuke's damage; enemy shots vanish.
    private static void nuke() {
        // nukeDamage is cleared first, so each nuke is applied exactly once.
        int damage = nukeDamage;
        nukeDamage = 0;
        Enemies.nuke(damage);
        Boss.nuke(damage);
        Hazards.nuke();
        for (int base = 0; base < COUNT * SLOT; base += SLOT) {
            // Only types 7 and 8 are cleared; the tank's own shots keep flying.
            if (data[base] >= 7) {
                data[base] = -1;
            }
        }
        Sound.playEffect(1);
        Engine.vibrate(300);
    }

    public static void purge() {
        // Shots may rise up to 40 px above the top bar's lower edge, or go 30 px past either side,
        // before they are freed. They are also freed once below the bottom bar's top edge.
        int top = GameState.topBar.getHeight() - 40;
        int bottom = Screen.height - GameState.bottomBar.getHeight();
        for (int base = 0; base < COUNT * SLOT; base += SLOT) {
            // A spent shot (-2) is freed wherever it is.
            if (data[base] == -2 || data[base] >= 0 && (data[base + 1] < -30 || data[base + 1] > Screen.width + 30
                    || data[base + 2] < top || data[base + 2] > bottom)) {
                data[base] = -1;
            }
        }
    }

    public static void paint(Graphics graphics) {
        for (int base = 0; base < COUNT * SLOT; base += SLOT) {
            int type = data[base];
            if (type < 0) {
                continue;
            }
            Image image = images[type];
            int x = data[base + 1] - (image.getWidth() >> 1);
            int y = data[base + 2] - (image.getHeight() >> 1);
            if (type == 6) {
                y = data[base + 2] - image.getHeight();
            }
            if (type == 7) {
                // The glow goes on first so the bullet is drawn over it.
                graphics.drawImage(Props.bulletGlowImage, data[base + 1] - (Props.bulletGlowImage.getWidth() >> 1),
                        data[base + 2] - (Props.bulletGlowImage.getHeight() >> 1), 20);
            }
            graphics.drawImage(image, x, y, 20);
        }
    }

    public static void release() {
        data = null;
        nukeDamage = 0;
    }
}
