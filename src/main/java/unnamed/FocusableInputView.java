/*
 * Provides a transparent, focusable view that stands in as a text editor for the input method
 * while a token is set. When the input method asks for a connection, onCreateInputConnection
 * copies the editor attributes from remoteEditorInfo into the framework's EditorInfo. It then
 * creates a new BrowserInputConnection tied to a private input thread and deactivates the previous
 * one. dispatchKeyEvent posts every non-back key to the current connection on that thread. Both
 * token and remoteEditorInfo must be set before the connection request, or no connection is made.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public final class FocusableInputView extends View {
    /**
     * One thread per view instance; it is started in the constructor before the Handler is built,
     * since the Handler needs its looper.
     */
    public final HandlerThread inputThread = new HandlerThread("BrowserPortalInput");
    public final Handler inputHandler;
    /**
     * Source of the copied editor attributes; while it is null no connection is created, even when
     * token is set.
     */
    public EditorInfo remoteEditorInfo;
    public IBinder token;
    /**
     * The newest connection, replaced on each successful onCreateInputConnection call and used by
     * dispatchKeyEvent.
     */
    public BrowserInputConnection connection;

    public FocusableInputView(Context downloadTask) {
        super(downloadTask);
        this.inputThread.start();
        this.inputHandler = new Handler(this.inputThread.getLooper());
        // Fully transparent yet focusable, so it can take input focus without being seen;
        // accessibility importance 2 (no) keeps it out of accessibility services.
        setAlpha(0.0f);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setImportantForAccessibility(2);
        NotificationBuilderCompat.excludeFromAutofill(this);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        keyEvent.getClass();
        // Back keys always go to the framework, so normal back handling still runs while a
        // connection exists.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(keyEvent);
        }
        BrowserInputConnection browserInputConnection = this.connection;
        if (browserInputConnection == null) {
            return super.dispatchKeyEvent(keyEvent);
        }
        // Key events are handed to the input connection on the input thread.
        this.inputHandler.post(new ExecuteRunnable(browserInputConnection, keyEvent, (byte) 1));
        // Returns true right away, before the posted work runs, so the framework treats the key as
        // handled.
        return true;
    }

    @Override
    public final boolean onCheckIsTextEditor() {
        return this.token != null;
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        BrowserInputConnection browserInputConnection;
        editorInfo.getClass();
        IBinder iBinder = this.token;
        if (iBinder != null) {
            EditorInfo sourceInfo = this.remoteEditorInfo;
            if (sourceInfo != null) {
                editorInfo.inputType = sourceInfo.inputType;
                sourceInfo.getClass();
                // Adds the no-fullscreen and no-extract-UI IME flags.
                editorInfo.imeOptions = sourceInfo.imeOptions | 0x12000000;
                sourceInfo.getClass();
                editorInfo.privateImeOptions = sourceInfo.privateImeOptions;
                sourceInfo.getClass();
                editorInfo.actionLabel = sourceInfo.actionLabel;
                sourceInfo.getClass();
                editorInfo.actionId = sourceInfo.actionId;
                sourceInfo.getClass();
                editorInfo.initialSelStart = sourceInfo.initialSelStart;
                sourceInfo.getClass();
                editorInfo.initialSelEnd = sourceInfo.initialSelEnd;
                sourceInfo.getClass();
                editorInfo.initialCapsMode = sourceInfo.initialCapsMode;
                sourceInfo.getClass();
                editorInfo.hintText = sourceInfo.hintText;
                sourceInfo.getClass();
                editorInfo.label = sourceInfo.label;
                sourceInfo.getClass();
                editorInfo.hintLocales = sourceInfo.hintLocales;
                // packageName comes from this view's own context rather than from the source
                // attributes.
                editorInfo.packageName = getContext().getPackageName();
                BrowserInputConnection previousConnection = this.connection;
                if (previousConnection != null) {
                    // The old connection has its active flag cleared before it is replaced, so a
                    // stale connection does not stay flagged active.
                    previousConnection.active = false;
                }
                browserInputConnection = new BrowserInputConnection(this, iBinder, this.inputHandler);
                this.connection = browserInputConnection;
                return browserInputConnection;
            }
        }
        // Reached when token or remoteEditorInfo is null; the input method then gets no
        // connection, and the field keeps its previous value.
        browserInputConnection = null;
        return browserInputConnection;
    }
}
