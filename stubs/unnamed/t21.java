// Stand-in for AndroidX ViewCompat (compile-only).
package unnamed;

import android.view.View;

import java.util.WeakHashMap;

public final class t21 {
    public static final WeakHashMap a = new WeakHashMap();

    public static g31 a(View view) {
        return new g31();
    }
}
