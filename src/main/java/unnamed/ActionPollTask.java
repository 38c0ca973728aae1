package unnamed;

import android.webkit.WebView;

/** First poll after an action on the page; previousUrl tells whether it navigated. */
public final class ActionPollTask implements Runnable {
    public final BrowserCommands commands;
    public final String commandId;
    public final WebView view;
    public final String previousUrl;
    public final long deadline;

    public ActionPollTask(BrowserCommands commands, String commandId, WebView view, String previousUrl, long deadline) {
        this.commands = commands;
        this.commandId = commandId;
        this.view = view;
        this.previousUrl = previousUrl;
        this.deadline = deadline;
    }

    @Override
    public void run() {
        commands.pollLoad(commandId, view, previousUrl, false, deadline);
    }
}
