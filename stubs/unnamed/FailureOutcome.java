// Stand-in for WorkManager's Operation.State.FAILURE: a failed operation and its cause.
package unnamed;

public class FailureOutcome implements Outcome {
    public final Throwable throwable;

    public FailureOutcome(Throwable throwable) {
        this.throwable = throwable;
    }
}
