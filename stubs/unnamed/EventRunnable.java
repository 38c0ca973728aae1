// Stands in for GMS Tasks' listener runnables: 22 complete, 23 failure, 25 success, 27 continuation, run on the dispatcher's executor.
package unnamed;

public final class EventRunnable implements Runnable {
    public final ExecutorDispatcher dispatcher;
    public final TaskResult task;
    public final byte kind;

    public EventRunnable(ExecutorDispatcher dispatcher, TaskResult task, byte kind) {
        this.dispatcher = dispatcher;
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        ExecutorDispatcher dispatcher = this.dispatcher;
        switch (this.kind) {
            case 22:
                ((TaskListener) dispatcher.target).onComplete(this.task);
                return;
            case 23:
                ((FailureListener) dispatcher.target).onError(this.task.getException());
                return;
            case 25:
                ((SuccessListener) dispatcher.target).onValue(this.task.getResult());
                return;
            default:
                Object result;
                try {
                    result = ((TaskContinuation) dispatcher.lock).parseResponse(this.task);
                } catch (Exception e) {
                    dispatcher.onError(e);
                    return;
                }
                dispatcher.onValue(result);
                return;
        }
    }
}
