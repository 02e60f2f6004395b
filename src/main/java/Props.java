import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Props {
    public static Image mileMarkerImage;
    public static Image mileTextImage;
    public static Image gasStationImage;
    public static Image craterImage;
    public static Image bulletGlowImage;
    public static Image nukeTopImage;
    public static Image nukeBottomImage;
    // where mines blew up, as scroll positions, the last four
    static int[] craters = new int[4];
    static int craterCount;

    static void addCrater(int at) {
        craters[craterCount & 3] = at;
        craterCount++;
    }

    // The road side: the gas station the tank leaves from, a marker every 1000 scroll units and
    // the craters. Carrier.paint draws it on the road layer.
    static void paint(Graphics graphics) {
        int road = Tank.posY + Tank.frameHeight;
        int x = 8 - Background.scroll;
        if (x > -gasStationImage.getWidth()) {
            graphics.drawImage(gasStationImage, x, road - gasStationImage.getHeight() - 6, 20);
        }
        x = 1000 - Background.scroll % 1000;
        if (x < Screen.width) {
            graphics.drawImage(mileMarkerImage, x, road - mileMarkerImage.getHeight() - 8, 20);
            graphics.drawImage(mileTextImage, x + ((mileMarkerImage.getWidth() - mileTextImage.getWidth()) >> 1),
                    road - mileMarkerImage.getHeight() - 8, 20);
        }
        for (int i = 0; i < craterCount && i < 4; i++) {
            x = craters[i] - Background.scroll - (craterImage.getWidth() >> 1);
            if (x > -craterImage.getWidth() && x < Screen.width) {
                graphics.drawImage(craterImage, x, road - craterImage.getHeight(), 20);
            }
        }
    }

    // The HUD's nuke count: one small missile per nuke.
    static void paintNukes(Graphics graphics, int x, int y, int count) {
        int width = Math.max(nukeTopImage.getWidth(), nukeBottomImage.getWidth()) + 2;
        for (int i = 0; i < count; i++) {
            graphics.drawImage(nukeTopImage, x + i * width, y, 20);
            graphics.drawImage(nukeBottomImage, x + i * width, y + nukeTopImage.getHeight(), 20);
        }
    }
}
