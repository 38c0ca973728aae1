// Stand-in for androidx.lifecycle's SavedStateHandleAttacher (recreated through its no-argument constructor).
package unnamed;

public final class StateHandleAttacher {
    public StateHandleAttacher() {
    }
}
