// Stands in for AppCompat's MenuAdapter.
package unnamed;

import android.widget.BaseAdapter;

public abstract class MenuListAdapter extends BaseAdapter {
    public MenuModel menu;

    @Override
    public abstract MenuEntry getItem(int position);
}
