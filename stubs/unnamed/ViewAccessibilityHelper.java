// Stands in for androidx.core ViewCompat's accessibility-delegate statics.
package unnamed;

import android.view.View;

public final class ViewAccessibilityHelper {
    public static View.AccessibilityDelegate getAccessibilityDelegate(View view) {
        return view.getAccessibilityDelegate();
    }

    /**
     * Does nothing here; ViewCompat installs the delegate on the view.
     */
    public static void setAccessibilityDelegate(View view, AccessibilityDelegateWrapper delegate) {
    }

    public static void notifyContentChanged(View view, int changeType) {
    }
}
