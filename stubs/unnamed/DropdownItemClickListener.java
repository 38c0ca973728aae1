// Stands in for AppCompat's DropdownPopup item-click listener; compile-only.
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class DropdownItemClickListener implements AdapterView.OnItemClickListener {
    public final SpinnerDropdownPopup popup;

    public DropdownItemClickListener(SpinnerDropdownPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    }
}
