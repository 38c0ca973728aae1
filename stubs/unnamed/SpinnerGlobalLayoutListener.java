// Stands in for AppCompat's merged global-layout listener (kind 1 re-lays out the spinner popup while showing); compile-only.
package unnamed;

import android.view.ViewTreeObserver;

public final class SpinnerGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Object owner;
    public final byte kind;

    public SpinnerGlobalLayoutListener(SpinnerDropdownPopup owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /**
     * Empty, unlike AppCompat's, which re-lays out the showing popup.
     */
    @Override
    public void onGlobalLayout() {
    }
}
