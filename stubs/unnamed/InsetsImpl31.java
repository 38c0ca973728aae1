// Stands in for AndroidX WindowInsetsCompat.Impl31.
package unnamed;

import android.view.WindowInsets;

public class InsetsImpl31 extends InsetsImpl30 {
    public InsetsImpl31(WindowInsetsCompat host, WindowInsets platformInsets) {
        super(host, platformInsets);
    }
}
