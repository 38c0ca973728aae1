// Stands in for AppCompat's AppCompatSpinner.DropDownAdapter (obfuscated c8); compile-only.
package unnamed;

import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

public abstract class c8 implements ListAdapter, SpinnerAdapter {
}
