package unnamed;

import android.view.inputmethod.InputConnection;

/** The browser tab's input connection while the app's keyboard drives it; inactive once replaced. */
public final class InputSession {
    /**
     * This is volatile so that clearing it on one thread is seen by readers on other threads.
     */
    public volatile boolean active;
    public final SubmitCallback submitCallback;
    public final InputConnection connection;

    public InputSession(InputConnection connection, SubmitCallback submitCallback) {
        this.connection = connection;
        this.submitCallback = submitCallback;
        this.active = true;
    }
}
