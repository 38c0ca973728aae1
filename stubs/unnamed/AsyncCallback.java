// Stand-in for the work lambda passed to WorkManager's executeAsync (compile-only).
package unnamed;

public interface AsyncCallback {
    void execute();
}
