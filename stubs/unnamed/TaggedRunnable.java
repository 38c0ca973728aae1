// Stands in for GMS Tasks' canceled-listener runnable (kind 18): tells the dispatcher's listener the task was canceled.
package unnamed;

public final class TaggedRunnable implements Runnable {
    public final ExecutorDispatcher dispatcher;
    public final byte kind;

    public TaggedRunnable(ExecutorDispatcher dispatcher, byte kind) {
        this.dispatcher = dispatcher;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((OnCanceledListener) this.dispatcher.target).onComplete();
    }
}
