// Stands in for GMS Tasks' task implementation (zzw) behind TaskCompletionSource.
package unnamed;

public class CompletableTask extends TaskResult {
    public boolean complete;
    public boolean canceled;
    public Object value;
    public Exception error;

    @Override
    public boolean isSuccessful() {
        return this.complete && !this.canceled && this.error == null;
    }

    @Override
    public Object getResult() {
        return this.value;
    }

    @Override
    public Exception getException() {
        return this.error;
    }

    /** Marks the task canceled. */
    public void complete() {
        this.complete = true;
        this.canceled = true;
    }

    public void setValue(Object value) {
        // No duplicate check; GMS throws when a completed task is set again.
        this.value = value;
        this.complete = true;
    }

    public void setError(Exception error) {
        this.error = error;
        this.complete = true;
    }
}
