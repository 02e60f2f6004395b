import javax.microedition.lcdui.Image;

public final class Background {
    // The layers come from the level pak: the level loader and the menu set them before init.
    public static Image farLayer;
    public static Image midLayer;
    public static Image nearLayer;
    public static Image groundLayer;
    public static Image centerImage;
    public static int scroll;
    public static int scrollEnd;
    // The menu's far-layer drift.
    public static int farScroll;
    public static int farY;
    public static int midY;
    public static int nearY;
    public static int groundY;
    public static int fillRed;
    public static int fillGreen;
    public static int fillBlue;

    // The far layer starts a below the top bar and the mid layer overlaps its bottom by b. The
    // ground layer rests on the bottom bar with the near layer on top of it.
    public static void init(int index, int length, int a, int b, int red, int green, int blue) {
        scroll = 0;
        scrollEnd = length;
        farScroll = 0;
        farY = GameState.topBar.getHeight() + a;
        midY = farY + farLayer.getHeight() - b;
        groundY = Screen.height - GameState.bottomBar.getHeight() - groundLayer.getHeight();
        nearY = groundY - nearLayer.getHeight();
        fillRed = red;
        fillGreen = green;
        fillBlue = blue;
        // Only the last level shows a picture in the sky.
        if (index == 18) {
            centerImage = Engine.platform.loadImage("/mothership.png");
        } else {
            centerImage = null;
        }
    }

    public static void release() {
        farLayer = null;
        midLayer = null;
        nearLayer = null;
        groundLayer = null;
        centerImage = null;
    }
}
