// Stand-in for the runnable WorkManager's executeAsync hands to its executor (compile-only).
package unnamed;

public final class AsyncTaskRunnable implements Runnable {
    public AsyncTaskRunnable(TaskFuture source, String label, AsyncCallback callback, CancelFlag cancelFlag,
            FutureCompleter completer, byte kind) {
    }

    @Override
    public void run() {
    }
}
