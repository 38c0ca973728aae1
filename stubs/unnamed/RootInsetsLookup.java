// Stands in for androidx.core ViewCompat.getRootWindowInsets: the root window insets of an attached view, or null.
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public final class RootInsetsLookup {
    public static WindowInsetsCompat getRootWindowInsets(View view) {
        WindowInsets insets = view.getRootWindowInsets();
        return insets == null ? null : new WindowInsetsCompat(insets);
    }
}
