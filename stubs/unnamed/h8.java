// Stands in for AppCompat's AppCompatSpinner.SpinnerPopup (obfuscated h8).
package unnamed;

import android.widget.ListAdapter;

public interface h8 {
    CharSequence getPrompt();

    void setAdapter(ListAdapter adapter);

    void setPrompt(CharSequence prompt);

    void setHorizontalOffset(int offset);

    void show(int textDirection, int textAlignment);
}
