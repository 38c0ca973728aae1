// Stands in for androidx.appcompat.view.menu.ListMenuItemView (a menu row view and its item).
package androidx.appcompat.view.menu;

import android.content.Context;
import android.view.MenuItem;
import android.widget.LinearLayout;

public class ListMenuItemView extends LinearLayout {
    public MenuItem itemData;

    public ListMenuItemView(Context context) {
        super(context);
    }

    public MenuItem getItemData() {
        return this.itemData;
    }
}
