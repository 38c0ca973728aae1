/*
 * Subclasses LinearLayout.LayoutParams with four constructors that pass width and height, XML
 * attributes read through a Context, or an existing plain or margin layout params object straight
 * to the superclass, adding no fields or behavior of its own.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AppLinearLayoutParams extends LinearLayout.LayoutParams {
    public AppLinearLayoutParams(int width, int height) {
        super(width, height);
    }

    public AppLinearLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AppLinearLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
    }

    public AppLinearLayoutParams(ViewGroup.MarginLayoutParams marginLayoutParams) {
        super(marginLayoutParams);
    }
}
