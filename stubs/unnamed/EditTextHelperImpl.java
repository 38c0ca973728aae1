// Stand-in for androidx.emoji2's EmojiEditTextHelper.HelperInternal19: the edit text and its watcher.
package unnamed;

import android.widget.EditText;

public final class EditTextHelperImpl {
    public final Object editText;
    public final Object textWatcher;

    public EditTextHelperImpl(EditText editText) {
        this.editText = editText;
        this.textWatcher = new EmojiTextWatcher(editText);
    }
}
