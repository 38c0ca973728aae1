// Stand-in for WorkManager's ListenableWorker (only the "used" flag is read).
package unnamed;

public abstract class ListenableWorker {
    public boolean d;
}
