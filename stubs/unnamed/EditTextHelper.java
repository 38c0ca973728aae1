// Stand-in for androidx.emoji2's EmojiEditTextHelper: holds its implementation.
package unnamed;

import android.widget.EditText;

public final class EditTextHelper {
    public final Object impl;

    public EditTextHelper(EditText editText) {
        this.impl = new EditTextHelperImpl(editText);
    }
}
