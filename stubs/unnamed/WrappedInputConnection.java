// Stand-in for androidx.emoji2's EmojiInputConnection.
package unnamed;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public final class WrappedInputConnection extends InputConnectionWrapper {
    public WrappedInputConnection(EditorInfo editorInfo, InputConnection target, EditText editText) {
        // Only forwards to the target; emoji2's connection also deletes a whole emoji as one unit.
        super(target, false);
    }
}
