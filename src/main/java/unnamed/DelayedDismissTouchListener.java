/*
 * Touch listener that posts the owner's runnable 250 ms after a press lands inside a showing popup
 * and cancels it when the finger lifts, so the runnable fires only if the press is held past 250
 * ms. It always returns false, so the event is never consumed.
 */
package unnamed;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public final class DelayedDismissTouchListener implements View.OnTouchListener {
    public final PopupOwner owner;

    public DelayedDismissTouchListener(PopupOwner popupOwner) {
        this.owner = popupOwner;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        PopupOwner popupOwner = this.owner;
        PopupRunnable popupRunnable = popupOwner.runnable;
        Handler handler = popupOwner.handler;
        PopupWindow popupWindow = popupOwner.A;
        int action = motionEvent.getAction();
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        // Action 0 is ACTION_DOWN. Coordinates are checked against the popup's own size; with a
        // width of 300, x of 299 is inside and x of 300 is not.
        if (action == 0 && popupWindow != null && popupWindow.isShowing() && x >= 0 && x < popupWindow.getWidth() && y >= 0 && y < popupWindow.getHeight()) {
            handler.postDelayed(popupRunnable, 250L);
            return false;
        }
        if (action != 1) {
            return false;
        }
        handler.removeCallbacks(popupRunnable);
        return false;
    }
}
