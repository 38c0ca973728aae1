// Stands in for kotlinx.coroutines' JobCancellingNode: a job node run when the job starts cancelling.
package unnamed;

public abstract class JobCancellingNode {
    public abstract boolean isCancellable();

    public abstract void cancelWith(Throwable cause);
}
