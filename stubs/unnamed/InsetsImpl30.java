// Stands in for AndroidX WindowInsetsCompat.Impl30, with its CONSUMED insets (the platform's).
package unnamed;

import android.view.WindowInsets;

public class InsetsImpl30 extends InsetsImpl29 {
    public static final WindowInsetsCompat CONSUMED = new WindowInsetsCompat(WindowInsets.CONSUMED);

    public InsetsImpl30(WindowInsetsCompat host, WindowInsets platformInsets) {
        super(host, platformInsets);
    }
}
