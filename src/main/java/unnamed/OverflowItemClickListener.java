/*
 * Click listener that turns a tap into a menu-item selection on a toolbar's window callback, using
 * one SimpleMenuItem built at construction from the toolbar's context and title.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.Window;

public final class OverflowItemClickListener
implements View.OnClickListener {
    public final SimpleMenuItem menuItem;
    public final ToolbarWrapper host;

    public OverflowItemClickListener(ToolbarWrapper toolbarWrapper) {
        this.host = toolbarWrapper;
        Context context = toolbarWrapper.toolbar.getContext();
        // The title is read once here, so a later change to the wrapper's title is not seen by
        // this item.
        CharSequence charSequence = toolbarWrapper.title;
        SimpleMenuItem item = new SimpleMenuItem();
        item.numericModifiers = 4096;
        item.alphabeticModifiers = 4096;
        item.iconTintList = null;
        item.iconTintMode = null;
        item.hasIconTint = false;
        item.hasIconTintMode = false;
        item.flags = 16;
        item.context = context;
        item.title = charSequence;
        this.menuItem = item;
    }

    @Override
    public final void onClick(View view) {
        ToolbarWrapper host = this.host;
        Window.Callback callback = host.windowCallback;
        // Nothing is sent until a callback exists and the menu is prepared; otherwise the click is
        // dropped.
        if (callback != null && host.menuPrepared) {
            callback.onMenuItemSelected(0, this.menuItem);
        }
    }
}
