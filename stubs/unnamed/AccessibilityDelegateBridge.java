// Stands in for androidx.core's AccessibilityDelegateCompat.AccessibilityDelegateAdapter (the platform delegate holding its compat wrapper).
package unnamed;

import android.view.View;

public class AccessibilityDelegateBridge extends View.AccessibilityDelegate {
    public AccessibilityDelegateWrapper wrapper;
}
