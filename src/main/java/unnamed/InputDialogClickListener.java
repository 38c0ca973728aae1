/*
 * Dialog click listener that reads the EditText's current text on any button press and passes it
 * to the callback with the flag true.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

public final class InputDialogClickListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final TextInputCallback callback;

    public InputDialogClickListener(EditText editText, TextInputCallback callback) {
        this.input = editText;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.callback.onTextEntered(this.input.getText().toString(), true);
    }
}
