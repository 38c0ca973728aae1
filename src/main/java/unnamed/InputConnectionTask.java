/*
 * Runs one numbered command against an InputSession's InputConnection, reads its arguments from a
 * Bundle and answers in a new Bundle. Most commands store their boolean outcome under "handled".
 * Text and caps queries store "text", "caps" or "extracted" instead, and those keys are left out
 * when the reply is too long. An inactive session gets Bundle.EMPTY without touching the
 * connection. Editor actions and Enter key events also run the session's submit callback.
 */
package unnamed;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import java.util.concurrent.Callable;

public final class InputConnectionTask implements Callable {
    public final InputSession session;
    /**
     * Codes 1 through 21 each select an InputConnection method; any other code falls through every
     * test and returns an empty Bundle.
     */
    public final int command;
    /**
     * May be null; call then treats it as an empty Bundle, so "first" and "second" read as 0 and
     * "text" as null.
     */
    public final Bundle args;

    public InputConnectionTask(InputSession session, int command, Bundle args) {
        this.session = session;
        this.command = command;
        this.args = args;
    }

    @Override
    public final Object call() {
        InputSession inputSession = this.session;
        boolean handled = true;
        int command = this.command;
        Bundle args = this.args;
        // The shared Bundle.EMPTY is returned here, not a fresh Bundle, so the reply has no
        // "handled" key.
        if (!inputSession.active) {
            return Bundle.EMPTY;
        }
        if (args == null) {
            args = Bundle.EMPTY;
        }
        args.getClass();
        SubmitCallback submitCallback = inputSession.submitCallback;
        InputConnection inputConnection = inputSession.connection;
        // Bundle.getInt gives 0 for a missing key, so commands that read positions or flags
        // default to 0.
        int first = args.getInt("first");
        int second = args.getInt("second");
        CharSequence charSequence = args.getCharSequence("text");
        Bundle result = new Bundle();
        // Texts longer than 16384 characters are never passed through.
        if (command == 1 || command == 2) {
            // A null or over-long text returns the empty result, so the reply lacks "handled"
            // rather than holding false.
            if (charSequence != null && charSequence.length() <= 16384) {
                // Command 1 commits the text and command 2 sets it as composing text; in both,
                // "first" is the new cursor position.
                handled = command == 1 ? inputConnection.commitText(charSequence, first) : inputConnection.setComposingText(charSequence, first);
                result.putBoolean("handled", handled);
                return result;
            }
            return result;
        }
        if (command != 3) {
            if (command != 4) {
                if (command != 5 && command != 6) {
                    if (command != 7) {
                        handled = false;
                        if (command != 8) {
                            if (command != 9) {
                                if (command == 10) {
                                    // Commands 10 and 11 begin and end a batch edit.
                                    handled = inputConnection.beginBatchEdit();
                                } else if (command != 11) {
                                    if (command == 19) {
                                        // Commands 19 and 20 pass the parcelable from "completion"
                                        // or "correction" as is, null included.
                                        handled = inputConnection.commitCompletion((CompletionInfo)args.getParcelable("completion"));
                                    } else if (command == 20) {
                                        handled = inputConnection.commitCorrection((CorrectionInfo)args.getParcelable("correction"));
                                    } else if (command == 12) {
                                        // Command 12 runs the context menu action whose id is in
                                        // "first".
                                        handled = inputConnection.performContextMenuAction(first);
                                    } else if (command != 13) {
                                        if (command == 14) {
                                            // Command 14 puts the caps mode for the requested mode
                                            // bits in "first" under "caps", with no "handled" key.
                                            result.putInt("caps", inputConnection.getCursorCapsMode(first));
                                            return result;
                                        }
                                        if (command != 15 && command != 16 && command != 17) {
                                            if (command == 18) {
                                                // Command 18 fetches extracted text for the
                                                // "request" parcelable with flags 0. "extracted" is
                                                // set only when the result is non-null and its text
                                                // is at most 16384 characters or null.
                                                ExtractedText extractedText = inputConnection.getExtractedText((ExtractedTextRequest)args.getParcelable("request"), 0);
                                                if (extractedText != null) {
                                                    charSequence = extractedText.text;
                                                    if (charSequence != null && charSequence.length() > 16384) {
                                                        return result;
                                                    }
                                                    result.putParcelable("extracted", extractedText);
                                                    return result;
                                                }
                                                return result;
                                            }
                                            if (command == 21) {
                                                // Command 21 sends the private command named by
                                                // "action" with the "data" bundle.
                                                handled = inputConnection.performPrivateCommand(args.getString("action"), args.getBundle("data"));
                                            } else {
                                                return result;
                                            }
                                        } else {
                                            // Command 15 reads text before the cursor, 16 reads
                                            // text after it, and 17 reads the selection. `second`
                                            // carries the flags of 15 and 16, `first` those of 17
                                            // (as BrowserInputConnection sends them). For 15 and
                                            // 16 the requested length goes through clampMax with
                                            // 16384. A reply longer than 16384 characters leaves
                                            // out "text".
                                            charSequence = command != 15 ? (command != 16 ? inputConnection.getSelectedText(first) : inputConnection.getTextAfterCursor(EmojiInitCallback.clampMax(first, 16384), second)) : inputConnection.getTextBeforeCursor(EmojiInitCallback.clampMax(first, 16384), second);
                                            if (charSequence != null && charSequence.length() <= 16384) {
                                                result.putCharSequence("text", charSequence);
                                                return result;
                                            }
                                            return result;
                                        }
                                    } else {
                                        // Command 13 clears the meta key states in the mask given
                                        // by "first".
                                        handled = inputConnection.clearMetaKeyStates(first);
                                    }
                                } else {
                                    handled = inputConnection.endBatchEdit();
                                }
                            } else {
                                KeyEvent keyEvent = (KeyEvent)args.getParcelable("key");
                                // Command 9 sends the "key" event; a missing event leaves handled
                                // false and sends nothing.
                                boolean sent = keyEvent != null && inputConnection.sendKeyEvent(keyEvent);
                                handled = sent;
                                if (keyEvent != null) {
                                    handled = sent;
                                    // For KEYCODE_ENTER (66) the submit callback runs even when
                                    // sendKeyEvent returned false.
                                    if (keyEvent.getKeyCode() == 66) {
                                        submitCallback.run();
                                        handled = sent;
                                    }
                                }
                            }
                        } else {
                            // Command 8 performs the editor action whose code is in "first", then
                            // runs the submit callback whatever the outcome.
                            handled = inputConnection.performEditorAction(first);
                            submitCallback.run();
                        }
                    } else {
                        // Command 7 selects from "first" to "second".
                        handled = inputConnection.setSelection(first, second);
                    }
                } else {
                    int flags = BrowserInputConnection.NO_FLAGS;
                    // Commands 5 and 6 return the empty result, without "handled", when
                    // AudioRecordFactory.isValidRange rejects the pair.
                    if (!AudioRecordFactory.isValidRange(first, second)) {
                        return result;
                    }
                    // Both delete "first" units before and "second" after the cursor; command 5
                    // counts chars and command 6 counts code points.
                    handled = command == 5 ? inputConnection.deleteSurroundingText(first, second) : inputConnection.deleteSurroundingTextInCodePoints(first, second);
                }
            } else {
                // Command 4 finishes the composing text.
                handled = inputConnection.finishComposingText();
            }
        } else {
            // Command 3 marks "first" to "second" as the composing region.
            handled = inputConnection.setComposingRegion(first, second);
        }
        result.putBoolean("handled", handled);
        return result;
    }
}
