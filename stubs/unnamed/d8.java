// Stands in for AppCompat's DropdownPopup item-click listener (obfuscated d8); compile-only.
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class d8 implements AdapterView.OnItemClickListener {
    public final SpinnerDropdownPopup popup;

    public d8(SpinnerDropdownPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    }
}
