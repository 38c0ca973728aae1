package unnamed;

/**
 * Supplies a value on demand; each call may produce a new one.
 */
public interface ValueSupplier {
    Object get();
}
