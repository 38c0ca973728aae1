// Stand-in for AndroidX lifecycle's SavedStateRegistry (compile-only).
package unnamed;

public class StateRegistry {
    public void runOnNextRecreation() {
    }
}
