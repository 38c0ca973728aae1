// Stand-in for Guava/AndroidX AbstractFuture's state (waiters, listeners, value), as CoroutineUtilsHelper's synchronized helper updates it.
package unnamed;

public class FutureState {
    public volatile Link waiters;
    public volatile Listener listeners;
    public volatile Object value;
}
