// Stands in for AppCompat's AppCompatSpinner.DropDownAdapter; compile-only.
package unnamed;

import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

public abstract class DropDownAdapter implements ListAdapter, SpinnerAdapter {
}
