package unnamed;

/** The live view rectangle and the page viewport it is measured in, all in CSS px. */
public final class BrowserBounds {
    public final double left;
    public final double top;
    public final double width;
    public final double height;
    public final double viewportWidth;
    public final double viewportHeight;

    /**
     * Each argument is unboxed, so a null throws NullPointerException here and no field is ever
     * left unset.
     */
    public BrowserBounds(Double left, Double top, Double width, Double height, Double viewportWidth,
            Double viewportHeight) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
    }
}
