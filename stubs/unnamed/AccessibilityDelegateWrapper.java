// Stands in for androidx.core's AccessibilityDelegateCompat; compile-only.
package unnamed;

import android.view.View;

public class AccessibilityDelegateWrapper {
    public final View.AccessibilityDelegate originalDelegate;

    public AccessibilityDelegateWrapper() {
        // Null here; androidx.core's no-arg constructor uses a shared default platform delegate.
        this(null);
    }

    public AccessibilityDelegateWrapper(View.AccessibilityDelegate originalDelegate) {
        this.originalDelegate = originalDelegate;
    }
}
