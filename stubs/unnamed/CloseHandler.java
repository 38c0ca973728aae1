// Stand-in for awaitClose's close handler: resumes the waiting continuation when the channel closes.
package unnamed;

public final class CloseHandler {
    public final CancellableCont continuation;

    public CloseHandler(CancellableCont continuation) {
        this.continuation = continuation;
    }

    public void invoke(Throwable cause) {
        continuation.resumeWith(kotlin.Unit.INSTANCE);
    }
}
