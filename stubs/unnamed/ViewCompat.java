// Stand-in for AndroidX ViewCompat (compile-only).
package unnamed;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewCompat {
    public static final WeakHashMap a = new WeakHashMap();

    /**
     * A new animator on every call; ViewCompat keeps one per view in its map.
     */
    public static ViewPropertyAnimatorCompat a(View view) {
        return new ViewPropertyAnimatorCompat();
    }
}
