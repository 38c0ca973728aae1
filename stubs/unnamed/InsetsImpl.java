// Stands in for AndroidX WindowInsetsCompat.Impl: the base implementation, holding no platform insets.
package unnamed;

import android.view.View;

public class InsetsImpl {
    public static final WindowInsetsCompat CONSUMED = new WindowInsetsCompat();
    public final WindowInsetsCompat host;

    public InsetsImpl(WindowInsetsCompat host) {
        this.host = host;
    }

    public InsetValues getSystemWindowInsets() {
        return InsetValues.NONE;
    }

    public void setOverriddenInsets(InsetValues[] insetsByType) {
    }

    public void setRootWindowInsets(WindowInsetsCompat rootInsets) {
    }

    public void copyRootViewBounds(View rootView) {
    }

    public void setRootView(View rootView) {
    }

    public void syncWithRootView() {
    }

    public void setSystemUiVisibility(int visibility) {
    }

    public void applyPrimaryConfig(Object config) {
    }

    public void applySecondaryConfig(Object config) {
    }
}
