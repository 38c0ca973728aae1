// Stands in for AppCompat's DropdownPopup dismiss listener that removes the layout listener; compile-only.
package unnamed;

import android.widget.PopupWindow;

public final class DropdownDismissListener implements PopupWindow.OnDismissListener {
    public final SpinnerDropdownPopup popup;
    public final SpinnerGlobalLayoutListener layoutListener;

    public DropdownDismissListener(SpinnerDropdownPopup popup, SpinnerGlobalLayoutListener layoutListener) {
        this.popup = popup;
        this.layoutListener = layoutListener;
    }

    @Override
    public void onDismiss() {
    }
}
