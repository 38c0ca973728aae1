// Stands in for AppCompat's ListPopupWindow: its handler, platform popup (A) and resize runnable.
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

public class PopupOwner {
    public final Handler handler = new Handler();
    public PopupWindow A;
    public final PopupRunnable runnable = new PopupRunnable(this);
    public View q;
    public boolean z;
    public AdapterView.OnItemClickListener r;
    public DropDownList e;
    public int h;
    public int g;

    public PopupOwner(Context context, AttributeSet attrs, int defStyleAttr) {
        this.A = new PopupWindow(context, attrs, defStyleAttr);
    }

    /** setAdapter; compile-only. */
    public void setAdapter(ListAdapter adapter) {
    }

    /** setContentWidth: the popup width g is the content width plus the background's padding. */
    public void r(int width) {
        Drawable background = this.A.getBackground();
        if (background != null) {
            Rect padding = new Rect();
            background.getPadding(padding);
            this.g = padding.left + padding.right + width;
        } else {
            this.g = width;
        }
    }

    /** show; compile-only. */
    public void d() {
    }
}
