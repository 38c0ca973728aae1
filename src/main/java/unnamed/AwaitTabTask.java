package unnamed;

import android.webkit.WebView;

/** First poll of a tab that was opened, switched to or left after a close. */
public final class AwaitTabTask implements Runnable {
    public final BrowserCommands commands;
    public final String commandId;
    public final WebView view;
    public final long deadline;

    public AwaitTabTask(BrowserCommands commands, String commandId, WebView view, long deadline) {
        this.commands = commands;
        this.commandId = commandId;
        this.view = view;
        this.deadline = deadline;
    }

    @Override
    public void run() {
        commands.pollLoad(commandId, view, null, true, deadline);
    }
}
