public final class Waves {
    // The schedule: a group of spawnData[i] enemies of type spawnTypes[i] flies in once the
    // scroll reaches spawnTimes[i].
    public static int[] spawnTypes;
    public static int[] spawnTimes;
    public static int[] spawnData;
    // survival: how often the schedule has started over
    public static int stage;
    private static int next;
    // added to every spawn time: the nuke's respite and the survival repeats
    private static int delay;

    public static void init(short[] levelData, int start) {
        int count = levelData[start];
        spawnTypes = new int[count];
        spawnTimes = new int[count];
        spawnData = new int[count];
        for (int i = 0; i < count; i++) {
            spawnTimes[i] = levelData[start + 1 + i * 3];
            spawnTypes[i] = levelData[start + 2 + i * 3];
            spawnData[i] = levelData[start + 3 + i * 3];
        }
        next = 0;
        delay = 0;
        stage = 0;
    }

    public static void update() {
        if (GameLevel.level == 255) {
            // survival never reaches its end
            Background.scrollEnd = Background.scroll + 100;
            if (next == spawnTimes.length) {
                // again, one more enemy a group and tougher
                stage++;
                next = 0;
                delay = Background.scroll + 200 - spawnTimes[0];
            }
        }
        while (next < spawnTimes.length && Background.scroll >= spawnTimes[next] + delay) {
            for (int i = 0; i < spawnData[next]; i++) {
                Enemies.spawn(spawnTypes[next], i);
            }
            for (int i = 0; i < stage; i++) {
                Enemies.spawn(Enemies.randomType(), spawnData[next] + i);
            }
            next++;
        }
    }

    // The nuke outside a boss fight: the next groups come 120 scroll units later.
    public static void onShot() {
        delay += 120;
    }
}
