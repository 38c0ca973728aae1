// Stands in for AndroidX CoordinatorLayout; n(int) is its onChildViewsChanged(type).
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.view.ViewGroup;

public class CoordinatorLayout extends ViewGroup {
    public CoordinatorLayout(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /** Lets dependent children react to changed sibling views (0 = before a draw). */
    public void n(int type) {
    }
}
