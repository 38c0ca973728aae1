// Stand-in for WorkManager's WorkerFactory log tag holder.
package unnamed;

public final class WorkerFactory {
    public static final String a = "WM-WorkerFactory";
}
