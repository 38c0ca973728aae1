// Stand-in for kotlinx.coroutines flow's BufferOverflow (compile-only).
package unnamed;

public enum OverflowPolicy {
    SUSPEND, DROP_OLDEST, DROP_LATEST
}
