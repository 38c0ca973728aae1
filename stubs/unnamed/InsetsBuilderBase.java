// Stands in for AndroidX WindowInsetsCompat.BuilderImpl: the per-type insets and configs a builder carries.
package unnamed;

public abstract class InsetsBuilderBase {
    public final WindowInsetsCompat insets;
    /** Per-type insets set through the type mask API; null until one is set. */
    public InsetValues[] insetsByType;
    public Object primaryConfig;
    public Object secondaryConfig;

    public InsetsBuilderBase() {
        this(new WindowInsetsCompat());
    }

    public InsetsBuilderBase(WindowInsetsCompat insets) {
        this.insets = insets;
    }

    /** Writes the per-type insets into the builder; with none set there is nothing to write. */
    public final void applyInsetTypes() {
        // Skips AndroidX's step that sets system window insets from status and navigation bars.
        InsetValues[] byType = this.insetsByType;
        if (byType == null) {
            return;
        }
        if (byType.length > 4 && byType[4] != null) {
            setSystemGestureInsets(byType[4]);
        }
        if (byType.length > 5 && byType[5] != null) {
            setMandatorySystemGestureInsets(byType[5]);
        }
        if (byType.length > 6 && byType[6] != null) {
            setTappableElementInsets(byType[6]);
        }
    }

    public abstract WindowInsetsCompat build();

    public void setSystemInsets(InsetValues value) {
    }

    public void setStableInsets(InsetValues value) {
    }

    public void setSystemGestureInsets(InsetValues value) {
    }

    public void setTappableElementInsets(InsetValues value) {
    }

    public void setMandatorySystemGestureInsets(InsetValues value) {
    }
}
