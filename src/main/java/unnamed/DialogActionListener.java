/*
 * Acts as the click handler for several dialogs and picks its behaviour by the action byte,
 * casting target and payload to the types that action expects; a listener built with mismatched
 * objects fails with ClassCastException on click. Action 1 and every action other than 0 both
 * dismiss the dialog and set the ShakeMenu's e field to false.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final byte action;
    public final Object target;
    public final Object payload;

    public DialogActionListener(final Object target, final Object payload, final byte action) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (this.action) {
            case 1: {
                final DialogInterface dialogInterface = dialog;
                final ee.forgr.capacitor_updater.ShakeMenu owner = (ee.forgr.capacitor_updater.ShakeMenu)this.target;
                final Runnable task = (Runnable)this.payload;
                dialogInterface.dismiss();
                // The dialog is dismissed and e is cleared before the task runs, so the task sees
                // the menu already in that state.
                owner.e = false;
                task.run();
                return;
            }
            // Handles every action other than 0 and 1; case 0 below still matches even though it
            // is written after default.
            default: {
                final DialogInterface dialogInterface2 = dialog;
                final ee.forgr.capacitor_updater.ShakeMenu owner = (ee.forgr.capacitor_updater.ShakeMenu)this.target;
                final boolean[] handled = (boolean[])this.payload;
                // The one-element array is the only way this click reports back to whoever holds
                // the same array.
                handled[0] = true;
                dialogInterface2.dismiss();
                owner.e = false;
                return;
            }
            // Action 0 answers a JavaScript prompt with the field's text as typed.
            case 0: {
                final EditText editText = (EditText)this.target;
                final JsPromptResult jsPromptResult = (JsPromptResult)this.payload;
                dialog.dismiss();
                jsPromptResult.confirm(editText.getText().toString());
            }
        }
    }
}
