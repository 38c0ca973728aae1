// Stands in for androidx.work's ListenableWorker.Result (type only).
package unnamed;

public abstract class WorkerResult {
}
