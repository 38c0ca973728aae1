// Stands in for AppCompat's DropdownPopup dismiss listener (obfuscated e8) that removes the layout listener; compile-only.
package unnamed;

import android.widget.PopupWindow;

public final class e8 implements PopupWindow.OnDismissListener {
    public final SpinnerDropdownPopup popup;
    public final a8 layoutListener;

    public e8(SpinnerDropdownPopup popup, a8 layoutListener) {
        this.popup = popup;
        this.layoutListener = layoutListener;
    }

    @Override
    public void onDismiss() {
    }
}
