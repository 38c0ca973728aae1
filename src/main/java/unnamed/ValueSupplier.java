package unnamed;

/**
 * Supplies a value on demand; each call may produce a new one.
 */
public interface ValueSupplier {
    Object get();

    /** A producer's close hook (kotlinx ProducerScope.invokeOnClose); suppliers without a channel ignore it. */
    default void invokeOnClose(Object handler) {
    }
}
