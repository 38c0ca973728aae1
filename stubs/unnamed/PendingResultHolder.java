// Stands in for GMS Tasks' TaskCompletionSource: completes the task it holds.
package unnamed;

public class PendingResultHolder {
    public final CompletableTask task = new CompletableTask();

    public void setException(Exception exception) {
        this.task.setError(exception);
    }

    public void complete(Object result) {
        setResult(result);
    }

    public void setResult(Object result) {
        this.task.setValue(result);
    }
}
