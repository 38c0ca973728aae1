package unnamed;

/**
 * The live view in device pixels: its margins inside the activity root, its offset inside the app
 * WebView (for touches and hit tests), and its size.
 */
public final class PixelBounds {
    public final int leftMargin;
    public final int topMargin;
    /**
     * Measured from the app WebView, not the activity root, so the offsets and the margins can
     * differ for the same view.
     */
    public final int offsetX;
    public final int offsetY;
    public final int width;
    public final int height;

    public PixelBounds(int leftMargin, int topMargin, int offsetX, int offsetY, int width, int height) {
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
    }
}
