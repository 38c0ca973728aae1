// Stands in for GMS Tasks' internal listener callback (zzq): told when a task finishes.
package unnamed;

public interface TaskCallback {
    void dispatch(TaskResult result);
}
