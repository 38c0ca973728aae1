// Stands in for AppCompat's AppCompatSpinner: temp rect j, drop-down width i, content-width measure a(); compile-only.
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.Spinner;

public class AppCompatSpinner extends Spinner {
    public final Rect j = new Rect();
    public int i;

    public AppCompatSpinner(Context context) {
        super(context);
    }

    public int a(DropDownAdapter adapter, Drawable background) {
        // Always 0 here; AppCompat measures the widest adapter item plus background padding.
        return 0;
    }
}
