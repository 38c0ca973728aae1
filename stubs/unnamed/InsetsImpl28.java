// Stands in for AndroidX WindowInsetsCompat.Impl28.
package unnamed;

import android.view.WindowInsets;

public class InsetsImpl28 extends LegacyInsetsImpl {
    public InsetsImpl28(WindowInsetsCompat host, WindowInsets platformInsets) {
        super(host, platformInsets);
    }
}
