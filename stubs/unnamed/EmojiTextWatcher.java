// Stand-in for androidx.emoji2's EmojiTextWatcher.
package unnamed;

import android.widget.EditText;

public final class EmojiTextWatcher {
    public final EditText editText;
    public boolean enabled = true;
    public InitCallback initCallback;

    public EmojiTextWatcher(EditText editText) {
        this.editText = editText;
    }

    public static void updateText(EditText editText, int loadState) {
    }
}
