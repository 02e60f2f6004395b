import javax.microedition.lcdui.Image;

public final class Effects {
    public static Image explosionImage;
    public static Image sparkImage;
    public static Image smokeImage;
    public static Image debrisImage;
    public static Image flashImage;
    // 7 ints a slot: type (-1 free), x, y, dx, frame, last frame, dy. GameLevel moves and draws
    // them.
    public static int[] data;
    public static int slotCount;
    // Slots in use, so spawn gives up at once when all are taken.
    static int live;
    // The frame each type ends on: 0 and 4 explosion (8 frames), 1 flash (8), 2 and 10 spark (8),
    // 5 falling spark and 6 debris (each frame held 3 ticks), 7 smoke, 8 laser glare, 9 a pause.
    private static final int[] LAST_FRAME = {8, 8, 8, 8, 8, 24, 18, 12, 4, 10, 8};

    public static void init() {
        slotCount = 40;
        data = new int[slotCount * 7];
        for (int base = 0; base < slotCount * 7; base += 7) {
            data[base] = -1;
        }
        live = 0;
    }

    public static void spawn(int x, int y, int type, int delay) {
        if (live == slotCount) {
            return;
        }
        for (int base = 0; base < slotCount * 7; base += 7) {
            if (data[base] == -1) {
                data[base] = type;
                data[base + 1] = x;
                data[base + 2] = y;
                data[base + 3] = 0;
                data[base + 4] = -delay;
                data[base + 5] = LAST_FRAME[type];
                data[base + 6] = 0;
                // sparks and debris fly up and aside before they fall
                if (type == 5 || type == 6) {
                    data[base + 3] = Enemies.random.nextInt() % 3;
                    data[base + 6] = -4;
                }
                if (type == 6) {
                    data[base + 6] = 1;
                }
                live++;
                return;
            }
        }
    }

    public static void onEffectEnd() {
        if (live > 0) {
            live--;
        }
    }

    // An explosion centred on x, y with a few sparks.
    static void explode(int x, int y, int delay) {
        spawn(x - 31, y - 27, 0, delay);
        spawn(x - 4, y - 4, 5, delay + 2);
        spawn(x - 4, y - 4, 5, delay + 3);
        spawn(x - 10, y - 10, 6, delay + 1);
    }
}
