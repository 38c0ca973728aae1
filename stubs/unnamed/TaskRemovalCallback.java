// Stand-in for Play services' OnCompleteListener-style removal callback (compile-only).
package unnamed;

public interface TaskRemovalCallback {
    void removeListener(xx0 result);
}
