// Stands in for AndroidX WindowInsetsCompat.Impl21 (below API 28).
package unnamed;

import android.view.WindowInsets;

public class LegacyInsetsImpl extends PlatformInsetsImpl {
    public LegacyInsetsImpl(WindowInsetsCompat host, WindowInsets platformInsets) {
        super(host, platformInsets);
    }
}
