// Stands in for AppCompat's DropDownListView (also the obfuscated fu); compile-only.
package unnamed;

import android.content.Context;
import android.widget.ListView;

public class DropDownList extends ListView {
    public DropDownList(Context context, boolean hijackFocus) {
        super(context);
    }

    public void setListSelectionHidden(boolean hideListSelection) {
    }
}
