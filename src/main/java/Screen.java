public final class Screen {
    // Set by Engine from the canvas before the first screen.
    public static int width;
    public static int height;
}
