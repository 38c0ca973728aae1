// Stands in for AppCompat ListPopupWindow's ResizePopupRunnable: lets the list take the space the keyboard held.
package unnamed;

import android.widget.PopupWindow;

public class PopupRunnable implements Runnable {
    public final PopupOwner owner;

    public PopupRunnable(PopupOwner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        PopupWindow popup = this.owner.A;
        if (popup != null && popup.isShowing()) {
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            popup.update();
        }
    }
}
