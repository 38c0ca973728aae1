// Stands in for AppCompat's AppCompatSpinner.SpinnerPopup.
package unnamed;

import android.widget.ListAdapter;

public interface SpinnerPopup {
    CharSequence getPrompt();

    void setAdapter(ListAdapter adapter);

    void setPrompt(CharSequence prompt);

    void setHorizontalOffset(int offset);

    void show(int textDirection, int textAlignment);
}
