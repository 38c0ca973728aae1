/*
 * When its list starts a touch scroll, runs the owner's popup runnable at once, unless the popup's
 * input method mode is 2.
 */
package unnamed;

import android.widget.AbsListView;
import android.widget.PopupWindow;

public final class ScrollListener implements AbsListView.OnScrollListener {
   public final PopupOwner owner;

   public ScrollListener(PopupOwner owner) {
      this.owner = owner;
   }

   @Override
   public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
   }

   @Override
   public final void onScrollStateChanged(AbsListView view, int scrollState) {
      PopupOwner owner = this.owner;
      PopupRunnable resizeRunnable = owner.runnable;
      PopupWindow popupWindow = owner.A;
      // 1 is SCROLL_STATE_TOUCH_SCROLL
      if (scrollState == 1) {
         // Mode 2 is PopupWindow.INPUT_METHOD_NOT_NEEDED, and in that mode nothing is done.
         if (popupWindow.getInputMethodMode() == 2) {
            return;
         }

         if (popupWindow.getContentView() != null) {
            // Any queued posting is removed first, so the runnable runs now and the handler does
            // not run it again later.
            owner.handler.removeCallbacks(resizeRunnable);
            resizeRunnable.run();
         }
      }

   }
}
