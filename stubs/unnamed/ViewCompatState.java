// Stands in for androidx.core ViewCompat's static view-animator map (read only to load ViewCompat).
package unnamed;

import java.util.WeakHashMap;

public final class ViewCompatState {
    public static WeakHashMap viewRegistry;
}
