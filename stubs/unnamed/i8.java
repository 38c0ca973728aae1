// Stands in for AppCompat's AppCompatSpinner (obfuscated i8): temp rect j, drop-down width i, content-width measure a(); compile-only.
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.Spinner;

public class i8 extends Spinner {
    public final Rect j = new Rect();
    public int i;

    public i8(Context context) {
        super(context);
    }

    public int a(c8 adapter, Drawable background) {
        return 0;
    }
}
