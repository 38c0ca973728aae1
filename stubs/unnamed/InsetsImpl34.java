// Stands in for AndroidX WindowInsetsCompat.Impl34, with its CONSUMED insets (the platform's).
package unnamed;

import android.view.WindowInsets;

public class InsetsImpl34 extends InsetsImpl31 {
    public static final WindowInsetsCompat CONSUMED = new WindowInsetsCompat(WindowInsets.CONSUMED);

    public InsetsImpl34(WindowInsetsCompat host, WindowInsets platformInsets) {
        super(host, platformInsets);
    }
}
