// Stands in for AppCompat's merged global-layout listener (obfuscated a8; kind 1 re-lays out the spinner popup while showing); compile-only.
package unnamed;

import android.view.ViewTreeObserver;

public final class a8 implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Object owner;
    public final byte kind;

    public a8(SpinnerDropdownPopup owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onGlobalLayout() {
    }
}
