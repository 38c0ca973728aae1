// Stands in for AndroidX WindowInsetsCompat.Impl35.
package unnamed;

import android.view.WindowInsets;

public class InsetsImpl35 extends InsetsImpl34 {
    public InsetsImpl35(WindowInsetsCompat host, WindowInsets platformInsets) {
        super(host, platformInsets);
    }
}
