// Stand-in for WorkManager's WorkGenerationalId: the work's name (compile-only).
package unnamed;

public class JobKey {
    public final String name;

    public JobKey(String name) {
        this.name = name;
    }
}
