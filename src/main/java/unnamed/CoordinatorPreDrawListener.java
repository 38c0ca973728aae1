/*
 * Pre-draw hook that calls the layout's n(0) before every frame and returns true so the pending
 * draw is not cancelled.
 */
package unnamed;

import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class CoordinatorPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final CoordinatorLayout layout;

    public CoordinatorPreDrawListener(CoordinatorLayout layout) {
        this.layout = layout;
    }

    @Override
    public final boolean onPreDraw() {
        this.layout.n(0);
        return true;
    }
}
