// Stands in for GMS Tasks' OnCompleteListener.
package unnamed;

public interface TaskListener {
    void onComplete(TaskResult task);
}
