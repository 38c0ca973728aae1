package unnamed;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

/**
 * After the tab has drawn its current state, asks it for the focused editor and hands that editor
 * to the app's keyboard, or tells the app there is none.
 */
public final class VisualStateCallback extends WebView.VisualStateCallback {
    public final int revision;
    public final AgentBrowserPresentation presentation;
    public final WebView view;

    public VisualStateCallback(int revision, AgentBrowserPresentation presentation, WebView view) {
        this.revision = revision;
        this.presentation = presentation;
        this.view = view;
    }

    @Override
    public void onComplete(long requestId) {
        // Every check below reads the shared presentation, so it matters when this callback fires
        // relative to other changes on it.
        AgentBrowserPresentation p = presentation;
        // A newer snapshot, a reset, another tab or a closed session supersedes this one.
        FileBridgeCommand request = p.pendingRequest;
        if (revision != p.revision || view != p.activeView || request == null || p.surfaceInvalid) {
            return;
        }
        EditorInfo info = new EditorInfo();
        // The tab builds the connection and fills info; inputType 0 there means the focused
        // element takes no text.
        InputConnection connection = view.onCreateInputConnection(info);
        // Not editable: the request is still answered, with null, so the app stops waiting for an
        // editor.
        if (connection == null || info.inputType == 0) {
            request.sendInputConnection(null, null);
            return;
        }
        // Marks the previous session inactive before replacing it, so at most one session in the
        // presentation is flagged active.
        InputSession previous = p.watchdog;
        if (previous != null) {
            previous.active = false;
        }
        InputSession session = new InputSession(connection, new SubmitCallback(p));
        p.watchdog = session;
        // The binder is given the main handler along with the session.
        request.sendInputConnection(info, new InputConnectionBinder(session, p.mainHandler));
    }
}
