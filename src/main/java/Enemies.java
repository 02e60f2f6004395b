/*
 * Enemies live in 16 fixed slots of 8 ints in one shared array. Each level's init allocates it
 * with every slot free, and spawn fills the first free slot. Each frame, update moves every enemy
 * by its behaviour and lets it shoot. Player hits and the nuke only lower hp. Enemies that run out
 * of hp, or ram the tank, are removed in lateUpdate, which also adds the explosion, score and
 * streak bonus. The two paint calls draw enemies that start far behind apart from the rest, so
 * they can be layered behind the mid background.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemies {
    /**
     * Boss, Carrier and Effects draw from this same generator, so every random roll in a level
     * comes from one sequence.
     */
    public static Random random = new Random();
    /**
     * Cleared per level by init and per run by reset; only lateUpdate raises it, so enemies that
     * escape off the left edge are never counted.
     */
    public static int killed;
    // enemies spawned in this level
    public static int total;
    // streak bonuses earned in this run
    public static int bonusCount;
    /**
     * Raised once per update. Each enemy adds its own phase to it before indexing SIN16, so
     * enemies of a group bob out of step.
     */
    public static int animationTick;
    public static Image[] creditImages;
    // nmy1.png to nmy13.png, one per enemy type 1 to 13
    static Image[] images = new Image[13];
    // Slots of 8 ints: type (0 free), x, y, hp, fire timer, phase, behaviour, age.
    static final int SLOT = 8;
    /**
     * When all 16 slots are taken, spawn drops the new enemy without a word and total does not
     * grow.
     */
    static final int COUNT = 16;
    static int[] data;
    // the types this level uses, from its level data
    private static int[] levelTypes;
    // damage of one enemy shot in this level
    private static int power;
    // Per type 1 to 13. Behaviour 0 flies and aims at the tank, 1 drives along the road and
    // fires low, 2 flies high and bombs, 3 starts far behind the mid layer and then joins as a 0.
    private static final int[] BEHAVIOUR = {0, 0, 1, 2, 0, 1, 3, 0, 2, 1, 0, 3, 0};
    /**
     * Base hp by type, also used for the kill score HP*20+50. For type 1 that is 3 hp and 110
     * points.
     */
    private static final int[] HP = {3, 5, 8, 10, 6, 12, 6, 8, 14, 16, 10, 10, 20};
    /**
     * Pixels moved left per frame; road enemies get 2 more.
     */
    private static final int[] SPEED = {2, 3, 1, 2, 3, 1, 1, 4, 2, 2, 3, 2, 3};

    /**
     * Step 71 loads types 6 to 9, step 72 types 10 to 13, and any other step types 1 to 5. Each
     * call fills only its own range of images, so loads for different steps add up.
     */
    public static void load(int step) {
        int first = 1;
        int last = 5;
        if (step == 71) {
            first = 6;
            last = 9;
        } else if (step == 72) {
            first = 10;
            last = 13;
        }
        for (int type = first; type <= last; type++) {
            images[type - 1] = Engine.platform.loadImage("/nmy" + type + ".png");
        }
    }

    public static void init(short[] levelData) {
        data = new int[COUNT * SLOT];
        // levelData[10] is the number of types and the type numbers follow from index 11.
        levelTypes = new int[levelData[10]];
        for (int i = 0; i < levelTypes.length; i++) {
            levelTypes[i] = levelData[11 + i];
        }
        // Enemy shot damage grows one point per four levels: level 8 gives 3 + 2 = 5. Chain runs
        // at 512 mask to 0 and give 3, and survival at 255 is held at 4 instead of 66.
        power = 3 + (GameLevel.level & 0xff) / 4;
        if (GameLevel.level == 255) {
            power = 4;
        }
        killed = 0;
        total = 0;
    }

    // A new run.
    public static void reset() {
        killed = 0;
        total = 0;
        bonusCount = 0;
    }

    public static void release() {
        data = null;
        levelTypes = null;
    }

    static int randomType() {
        // Picks one of this level's types evenly; a type listed twice comes up twice as often.
        return levelTypes[Math.abs(random.nextInt()) % levelTypes.length];
    }

    // Enemy number index of a group of the given type; the group flies in one behind the other.
    static void spawn(int type, int index) {
        for (int base = 0; base < COUNT * SLOT; base += SLOT) {
            if (data[base] == 0) {
                Image image = images[type - 1];
                int top = GameState.topBar.getHeight();
                data[base] = type;
                // Starts past the right edge, and index spaces a group one width plus 12 px apart.
                // With a 20 px image, index 2 starts at width + 64.
                data[base + 1] = Screen.width + index * (image.getWidth() + 12);
                data[base + 6] = BEHAVIOUR[type - 1];
                switch (data[base + 6]) {
                    case 1:
                        // Road enemies stand with their bottom on the tank's bottom line.
                        data[base + 2] = Tank.posY + Tank.frameHeight - image.getHeight();
                        break;
                    case 2:
                        data[base + 2] = top + 8 + Math.abs(random.nextInt()) % 24;
                        break;
                    case 3:
                        data[base + 2] = Background.farY + 10 + Math.abs(random.nextInt()) % 40;
                        break;
                    default:
                        // Fliers start 16 to 125 px below the top bar.
                        data[base + 2] = top + 16 + Math.abs(random.nextInt()) % 110;
                        break;
                }
                // survival repeats make them tougher
                data[base + 3] = HP[type - 1] * (2 + Waves.stage) / 2;
                // The first shot comes after 30 to 89 frames, and the phase 0 to 15 sets where the
                // bob starts.
                data[base + 4] = 30 + Math.abs(random.nextInt()) % 60;
                data[base + 5] = Math.abs(random.nextInt()) % 16;
                data[base + 7] = 0;
                total++;
                return;
            }
        }
    }

    public static void update() {
        animationTick++;
        for (int base = 0; base < COUNT * SLOT; base += SLOT) {
            int type = data[base];
            if (type == 0) {
                continue;
            }
            Image image = images[type - 1];
            data[base + 7]++;
            switch (data[base + 6]) {
                case 0:
                    data[base + 1] -= SPEED[type - 1];
                    // A bob of at most a few pixels a frame, following SIN16.
                    data[base + 2] += Tank.SIN16[(animationTick + data[base + 5]) & 15] / 24;
                    break;
                case 1:
                    // the road itself moves 2 px a frame
                    data[base + 1] -= SPEED[type - 1] + 2;
                    break;
                case 2:
                    data[base + 1] -= SPEED[type - 1];
                    break;
                default:
                    // Starting-far enemies creep 1 px a frame for 60 frames, then become behaviour
                    // 0. From then on they can be hit and targeted and are drawn in front.
                    data[base + 1]--;
                    if (data[base + 7] > 60) {
                        data[base + 6] = 0;
                    }
                    break;
            }
            // Leaving by the left edge frees the slot with no score or kill, though total has
            // already counted it.
            if (data[base + 1] < -image.getWidth()) {
                // escaped
                data[base] = 0;
                continue;
            }
            // The timer keeps counting down while the enemy is only partly on screen or stateFlags
            // has any 0xb bit set, so it fires on the first frame all the checks pass.
            if (--data[base + 4] <= 0 && data[base + 1] > 0 && data[base + 1] < Screen.width - image.getWidth()
                    && (GameLevel.stateFlags & 0xb) == 0) {
                fire(base, image);
            }
        }
    }

    /**
     * Aims from the enemy's centre at the tank's centre and sets the next shot 50 to 99 frames
     * away.
     */
    private static void fire(int base, Image image) {
        int x = data[base + 1] + (image.getWidth() >> 1);
        int y = data[base + 2] + (image.getHeight() >> 1);
        int dx = Tank.posX + (Tank.frameWidth >> 1) - x;
        int dy = Tank.posY + (Tank.frameHeight >> 1) - y;
        data[base + 4] = 50 + Math.abs(random.nextInt()) % 50;
        switch (data[base + 6]) {
            case 0: {
                // Scales by the larger axis so that axis moves 4 px a frame. With dx = -80 and dy
                // = 40 the distance is 80 and the shot moves (-4, 2).
                int distance = Math.max(Math.abs(dx), Math.abs(dy));
                if (distance > 0) {
                    Shots.spawn(x, y, 7, dx * 4 / distance, dy * 4 / distance, power);
                }
                break;
            }
            case 1:
                // Road enemies fire straight left from their front edge, and only when the tank is
                // ahead of them.
                if (dx < 0) {
                    Shots.spawn(data[base + 1], y, 7, -5, 0, power);
                }
                break;
            case 2:
                // bombs only over the tank, then soon again
                if (Math.abs(dx) < 16) {
                    Shots.spawn(x, y + (image.getHeight() >> 1), 8, -1, 0, power + 2);
                } else {
                    // Not over the tank yet, so it tries again next frame.
                    data[base + 4] = 1;
                }
                break;
            default:
                break;
        }
    }

    public static void lateUpdate() {
        for (int base = 0; base < COUNT * SLOT; base += SLOT) {
            int type = data[base];
            if (type == 0) {
                continue;
            }
            Image image = images[type - 1];
            // road enemies ram the tank
            if (data[base + 6] == 1 && data[base + 3] > 0 && (GameLevel.stateFlags & 0xb) == 0
                    && GameLevel.overlaps(data[base + 1], data[base + 2], image.getWidth(), image.getHeight(), Tank.posX + 4,
                            Tank.posY, Tank.frameWidth - 8, Tank.frameHeight)) {
                Tank.damage(10);
                data[base + 3] = 0;
            }
            if (data[base + 3] <= 0) {
                Effects.explode(data[base + 1] + (image.getWidth() >> 1), data[base + 2] + (image.getHeight() >> 1), 0);
                Sound.playEffect(1);
                GameState.score += HP[type - 1] * 20 + 50;
                killed++;
                // every tenth kill without being hit earns a bonus
                if (++Tank.hitStreak % 10 == 0) {
                    bonusCount++;
                    GameState.score += Tank.hitStreak * 100;
                }
                data[base] = 0;
            }
        }
    }

    // A player shot's box; the first enemy in front it touches takes the damage.
    static boolean hit(int x, int y, int w, int h, int damage) {
        // Slots are checked in array order, not by distance. Enemies that start far behind,
        // already dead, or not yet on screen are skipped, and true tells the caller the shot was
        // used up.
        for (int base = 0; base < COUNT * SLOT; base += SLOT) {
            if (data[base] != 0 && data[base + 6] != 3 && data[base + 3] > 0 && data[base + 1] < Screen.width) {
                Image image = images[data[base] - 1];
                if (GameLevel.overlaps(x, y, w, h, data[base + 1], data[base + 2], image.getWidth(), image.getHeight())) {
                    data[base + 3] -= damage;
                    return true;
                }
            }
        }
        return false;
    }

    static void nuke(int damage) {
        // Unlike hit, this also hurts enemies that start far behind and ones already at 0 hp, as
        // long as they have reached the screen.
        for (int base = 0; base < COUNT * SLOT; base += SLOT) {
            if (data[base] != 0 && data[base + 1] < Screen.width) {
                data[base + 3] -= damage;
            }
        }
    }

    // The slot of the nearest enemy in front on screen, or -1.
    static int nearest(int x, int y) {
        // Uses the Manhattan distance of each enemy's top-left corner. It returns the slot number,
        // not the array offset, and a tie keeps the lower slot.
        int best = -1;
        int bestDistance = 100000;
        for (int slot = 0; slot < COUNT; slot++) {
            int base = slot * SLOT;
            if (data[base] != 0 && data[base + 6] != 3 && data[base + 3] > 0 && data[base + 1] < Screen.width) {
                int distance = Math.abs(data[base + 1] - x) + Math.abs(data[base + 2] - y);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = slot;
                }
            }
        }
        return best;
    }

    public static void paint(Graphics graphics) {
        paintLayer(graphics, false);
    }

    // those still behind the mid layer
    public static void paintBack(Graphics graphics) {
        paintLayer(graphics, true);
    }

    private static void paintLayer(Graphics graphics, boolean back) {
        for (int base = 0; base < COUNT * SLOT; base += SLOT) {
            // The back pass draws only behaviour 3 and the front pass draws all the others, so
            // each enemy is drawn once.
            if (data[base] != 0 && (data[base + 6] == 3) == back) {
                graphics.drawImage(images[data[base] - 1], data[base + 1], data[base + 2], 20);
            }
        }
    }
}
