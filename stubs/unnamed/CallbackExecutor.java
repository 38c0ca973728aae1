// Stand-in for androidx.core's CallbackWithHandler executor: runs font callbacks.
package unnamed;

public final class CallbackExecutor {
    public void execute(Runnable task) {
        // Runs inline, unlike androidx.core, which posts the callback to a Handler.
        task.run();
    }
}
