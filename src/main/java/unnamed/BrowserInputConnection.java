/*
 * Forwards an input method's editing calls across a Binder to a remote browser input endpoint.
 * Each override packs its arguments into a Bundle and calls transact with its own code; boolean
 * results come from a "handled" flag in the reply, while queries read text or values from the
 * reply Bundle. Calls fail soft: while inactive, with a dead binder or after an error, transact
 * returns Bundle.EMPTY, so booleans become false, text and extracted results null, and caps mode
 * 0. Once active turns false, through closeConnection or a failed transaction, it stays false for
 * this instance.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

public final class BrowserInputConnection extends BaseInputConnection {

    public static final int NO_FLAGS;

    static {
        NO_FLAGS = 0;
    }

    /**
     * Each override sends one of these as the Binder transaction code.
     */
    private static final int CODE_COMMIT = 1;
    private static final int CODE_COMPOSE = 2;
    private static final int CODE_SET_REGION = 3;
    private static final int CODE_FINISH = 4;
    private static final int CODE_DELETE_SURROUNDING = 5;
    private static final int CODE_DELETE_SURROUNDING_CODE_POINTS = 6;
    private static final int CODE_SET_SELECTION = 7;
    private static final int CODE_EDITOR_ACTION = 8;
    private static final int CODE_KEY = 9;
    private static final int CODE_BATCH_BEGIN = 10;
    private static final int CODE_BATCH_END = 11;
    private static final int CODE_CONTEXT = 12;
    private static final int CODE_CLEAR_META_KEY_STATES = 13;
    private static final int CODE_GET_CURSOR_CAPS_MODE = 14;
    private static final int CODE_BEFORE_CURSOR = 15;
    private static final int CODE_AFTER_CURSOR = 16;
    private static final int CODE_SELECTED_TEXT = 17;
    private static final int CODE_EXTRACTED_TEXT = 18;
    private static final int CODE_COMMIT_COMPLETION = 19;
    private static final int CODE_COMMIT_CORRECTION = 20;
    private static final int CODE_PRIVATE_COMMAND = 21;

    /**
     * Limit in characters: longer commit or compose text is refused without a call, and
     * cursor-text queries are clamped to it.
     */
    private static final int MAX_TEXT = 16384;

    public final IBinder binder;
    public final Handler handler;
    /**
     * Volatile so that a false written by closeConnection or a failed transact is seen by later
     * calls on any thread.
     */
    public volatile boolean active;

    /**
     * Passing true to the superclass marks the target as a full editor; a null binder or handler
     * throws immediately.
     */
    public BrowserInputConnection(FocusableInputView target, IBinder binder, Handler handler) {
        super(target, true);
        if (binder == null) {
            throw new NullPointerException("binder");
        }
        if (handler == null) {
            throw new NullPointerException("handler");
        }
        this.binder = binder;
        this.handler = handler;
        this.active = true;
    }

    // Sends one input call to the remote browser; any failure disables the connection.
    public Bundle transact(int code, Bundle data) {
        if (active && binder.isBinderAlive()) {
            Parcel request = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            Bundle result;
            try {
                request.writeInterfaceToken("prism4.ai.by.lawestro.BrowserInput");
                request.writeBundle(data);
                // The check runs after the token and Bundle are written, so the 131072-byte limit
                // covers the whole request parcel.
                if (request.dataSize() > 131072) {
                    // Oversized requests are not sent.
                    result = Bundle.EMPTY;
                } else if (!binder.transact(code, request, reply, 0)) {
                    result = Bundle.EMPTY;
                } else {
                    // Rethrows an exception written by the remote side; the catch below then
                    // deactivates the connection.
                    reply.readException();
                    result = reply.readBundle(BrowserInputConnection.class.getClassLoader());
                    if (result == null) {
                        result = Bundle.EMPTY;
                    }
                }
            } catch (RemoteException | RuntimeException e) {
                active = false;
                return Bundle.EMPTY;
            } finally {
                request.recycle();
                reply.recycle();
            }
            return result;
        }
        return Bundle.EMPTY;
    }

    /**
     * A missing key or an empty reply reads as not handled.
     */
    public boolean handled(int code, Bundle data) {
        return transact(code, data).getBoolean("handled", false);
    }

    /**
     * Returning this handler makes the system deliver input calls on that handler's thread.
     */
    @Override public Handler getHandler() {
        return handler;
    }

    @Override public void closeConnection() {
        active = false;
        super.closeConnection();
    }

    @Override public boolean commitText(CharSequence text, int newCursorPosition) {
        // Null text or text over MAX_TEXT returns false without a call; the cursor position
        // travels in the shared argument bundle.
        if (text == null || text.length() > MAX_TEXT) return false;
        Bundle data = AudioRecordFactory.argsBundle(newCursorPosition, 0);
        data.putCharSequence("text", text);
        return handled(CODE_COMMIT, data);
    }

    @Override public boolean setComposingText(CharSequence text, int newCursorPosition) {
        if (text == null || text.length() > MAX_TEXT) return false;
        Bundle data = AudioRecordFactory.argsBundle(newCursorPosition, 0);
        data.putCharSequence("text", text);
        return handled(CODE_COMPOSE, data);
    }

    @Override public boolean finishComposingText() {
        return handled(CODE_FINISH, Bundle.EMPTY);
    }

    @Override public boolean setComposingRegion(int start, int end) {
        return handled(CODE_SET_REGION, AudioRecordFactory.argsBundle(start, end));
    }

    @Override public boolean beginBatchEdit() {
        return handled(CODE_BATCH_BEGIN, Bundle.EMPTY);
    }

    @Override public boolean endBatchEdit() {
        return handled(CODE_BATCH_END, Bundle.EMPTY);
    }

    @Override public boolean performContextMenuAction(int id) {
        return handled(CODE_CONTEXT, AudioRecordFactory.argsBundle(id, 0));
    }

    @Override public boolean setSelection(int start, int end) {
        return handled(CODE_SET_SELECTION, AudioRecordFactory.argsBundle(start, end));
    }

    /**
     * When validLengths rejects the pair, nothing is sent and false is returned.
     */
    @Override public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        return AudioRecordFactory.validLengths(beforeLength, afterLength)
                && handled(CODE_DELETE_SURROUNDING, AudioRecordFactory.argsBundle(beforeLength, afterLength));
    }

    @Override public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        return AudioRecordFactory.validLengths(beforeLength, afterLength)
                && handled(CODE_DELETE_SURROUNDING_CODE_POINTS, AudioRecordFactory.argsBundle(beforeLength, afterLength));
    }

    @Override public boolean sendKeyEvent(KeyEvent event) {
        if (event == null) return false;
        Bundle data = new Bundle();
        data.putParcelable("key", event);
        return handled(CODE_KEY, data);
    }

    @Override public boolean performEditorAction(int actionCode) {
        return handled(CODE_EDITOR_ACTION, AudioRecordFactory.argsBundle(actionCode, 0));
    }

    @Override public boolean clearMetaKeyStates(int states) {
        return handled(CODE_CLEAR_META_KEY_STATES, AudioRecordFactory.argsBundle(states, 0));
    }

    @Override public int getCursorCapsMode(int reqModes) {
        Bundle result = transact(CODE_GET_CURSOR_CAPS_MODE, AudioRecordFactory.argsBundle(reqModes, 0));
        return result.getInt("caps", 0);
    }

    @Override public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        Bundle data = AudioRecordFactory.argsBundle(flags, 0);
        data.putParcelable("request", request);
        Bundle result = transact(CODE_EXTRACTED_TEXT, data);
        // Null when the reply has no extracted value, which includes every failed call.
        return (ExtractedText) result.getParcelable("extracted");
    }

    @Override public CharSequence getTextBeforeCursor(int length, int flags) {
        // Negative lengths return null without a call, and larger lengths are clamped; for
        // example, 20000 becomes 16384.
        if (length < 0) return null;
        Bundle result = transact(CODE_BEFORE_CURSOR,
                AudioRecordFactory.argsBundle(Math.min(length, MAX_TEXT), flags));
        return result.getCharSequence("text");
    }

    @Override public CharSequence getTextAfterCursor(int length, int flags) {
        if (length < 0) return null;
        Bundle result = transact(CODE_AFTER_CURSOR,
                AudioRecordFactory.argsBundle(Math.min(length, MAX_TEXT), flags));
        return result.getCharSequence("text");
    }

    @Override public CharSequence getSelectedText(int flags) {
        Bundle result = transact(CODE_SELECTED_TEXT, AudioRecordFactory.argsBundle(flags, 0));
        return result.getCharSequence("text");
    }

    /**
     * Cursor updates are never forwarded, so this always reports them as unsupported.
     */
    @Override public boolean requestCursorUpdates(int cursorUpdateMode) {
        return false;
    }

    @Override public boolean commitCorrection(CorrectionInfo correctionInfo) {
        Bundle data = new Bundle();
        data.putParcelable("correction", correctionInfo);
        return handled(CODE_COMMIT_CORRECTION, data);
    }

    @Override public boolean commitCompletion(CompletionInfo text) {
        Bundle data = new Bundle();
        data.putParcelable("completion", text);
        return handled(CODE_COMMIT_COMPLETION, data);
    }

    /**
     * The action and data are nested under fixed keys inside a new Bundle, and a null data is sent
     * as null.
     */
    @Override public boolean performPrivateCommand(String action, Bundle data) {
        Bundle message = new Bundle();
        message.putString("action", action);
        message.putBundle("data", data);
        return handled(CODE_PRIVATE_COMMAND, message);
    }
}
