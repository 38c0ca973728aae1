// Stands in for kotlinx.coroutines' JobCancellingNode (obfuscated u80): a job node run when the job starts cancelling.
package unnamed;

public abstract class u80 {
    public abstract boolean isCancellable();

    public abstract void cancelWith(Throwable cause);
}
