import javax.microedition.rms.RecordStore;

public final class Save {
    // One record of 512 bytes. 0 audio, 1 language, 2 vibration, 3 hints, 4 survival unlocked, 5..
    // the hall of fame (see submitScore, submitTime, submitSurvivalScore), 399 a campaign is saved,
    // 400 its level, 401..406 the six upgrades, 407..410 hull, engine, gun and shield levels,
    // 411..414 its score, 510 chain mode unlocked.
    public static byte[] data = new byte[512];

    // Reads the record into data; false when there is none yet.
    public static boolean read() {
        try {
            RecordStore store = RecordStore.openRecordStore("save", true);
            boolean found = store.getNumRecords() > 0;
            if (found) {
                byte[] record = store.getRecord(1);
                System.arraycopy(record, 0, data, 0, Math.min(record.length, data.length));
            }
            store.closeRecordStore();
            return found;
        } catch (Exception e) {
            return false;
        }
    }

    public static void saveSettings() {
        data[0] = (byte) (Engine.isSoundOn() ? 1 : 0);
        try {
            RecordStore store = RecordStore.openRecordStore("save", true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // the settings stay for this session
        }
    }

    // Campaign progress only: survival and chain runs are not saved.
    public static void saveProgress() {
        if (GameLevel.level < 255) {
            data[399] = 1;
            data[400] = (byte) GameLevel.level;
            data[401] = (byte) Tank.upgradeLeftTop;
            data[402] = (byte) Tank.upgradeLeftMiddle;
            data[403] = (byte) Tank.upgradeLeftBottom;
            data[404] = (byte) Tank.upgradeRightTop;
            data[405] = (byte) Tank.upgradeRightMiddle;
            data[406] = (byte) Tank.upgradeRightBottom;
            data[407] = (byte) Tank.hullLevel;
            data[408] = (byte) Tank.engineLevel;
            data[409] = (byte) Tank.gunLevel;
            data[410] = (byte) Tank.maxEnergy;
            putNumber(411, 4, GameState.score);
        }
        saveSettings();
    }

    public static void applyProgress() {
        GameLevel.level = data[400];
        Tank.upgradeLeftTop = data[401];
        Tank.upgradeLeftMiddle = data[402];
        Tank.upgradeLeftBottom = data[403];
        Tank.upgradeRightTop = data[404];
        Tank.upgradeRightMiddle = data[405];
        Tank.upgradeRightBottom = data[406];
        Tank.hullLevel = data[407];
        Tank.engineLevel = data[408];
        Tank.gunLevel = data[409];
        Tank.maxEnergy = data[410];
        Tank.energy = Tank.maxEnergy;
        GameState.score = getNumber(411, 4);
    }

    public static void applySettings() {
        Engine.audio.setEnabled(data[0] != 0);
        Engine.platform.setVibrationEnabled(data[2] != 0);
    }

    // The values of a fresh install: records, progress and unlocks cleared; audio, language,
    // vibration and hints kept.
    public static void reset() {
        for (int index = 4; index < data.length; index++) {
            data[index] = 0;
        }
    }

    // Numbers are kept as base-100 bytes, lowest first.
    private static int getNumber(int offset, int length) {
        int value = 0;
        for (int index = offset + length - 1; index >= offset; index--) {
            value = value * 100 + data[index];
        }
        return value;
    }

    private static void putNumber(int offset, int length, int value) {
        for (int index = offset; index < offset + length; index++) {
            data[index] = (byte) (value % 100);
            value /= 100;
        }
    }

    // Insignia frames run 0 to 18.
    private static int insignia(int level) {
        return Math.min(level, 18);
    }

    // Moves the rows from row down by one, dropping the last of the eight.
    private static void shift(int row, int offset, int width) {
        System.arraycopy(data, offset + row * width, data, offset + (row + 1) * width, (7 - row) * width);
    }

    // Campaign table: score 55 + 4i, level reached 5 + i, insignia 15 + i.
    public static void submitScore(int score, int level) {
        insertScore(score, level, 55, 5, 15);
    }

    // Chain table: score 240 + 4i, stage 220 + i, insignia 230 + i.
    public static void submitSurvivalScore(int score, int stage) {
        insertScore(score, stage, 240, 220, 230);
    }

    private static void insertScore(int score, int level, int scores, int levels, int insignias) {
        for (int row = 0; row < 8; row++) {
            if (score > getNumber(scores + row * 4, 4)) {
                shift(row, scores, 4);
                shift(row, levels, 1);
                shift(row, insignias, 1);
                putNumber(scores + row * 4, 4, score);
                data[levels + row] = (byte) (level + 1);
                data[insignias + row] = (byte) insignia(level);
                saveSettings();
                return;
            }
        }
    }

    // Survival table: seconds 190 + 2i, minutes 191 + 2i, kills 25 + 2i, insignia 45 + i. A longer
    // time is better; true when the time is the new best.
    public static boolean submitTime(int time, int stage, int kills) {
        int seconds = time / 1000;
        for (int row = 0; row < 8; row++) {
            if (seconds > data[191 + row * 2] * 60 + data[190 + row * 2]) {
                shift(row, 190, 2);
                shift(row, 25, 2);
                shift(row, 45, 1);
                data[190 + row * 2] = (byte) (seconds % 60);
                data[191 + row * 2] = (byte) Math.min(seconds / 60, 99);
                putNumber(25 + row * 2, 2, kills);
                data[45 + row] = (byte) insignia(stage - 1);
                saveSettings();
                return row == 0;
            }
        }
        return false;
    }

    public static int getBestTime() {
        return (data[191] * 60 + data[190]) * 1000;
    }
}
