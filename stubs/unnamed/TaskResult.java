// Stands in for GMS Tasks' Task (also named ResultTask, PendingTask, Task).
package unnamed;

public abstract class TaskResult {
    public abstract boolean isSuccessful();

    public abstract Object getResult();

    public abstract Exception getException();
}
