/*
 * Wraps a ValueSupplier so that its result is cached once the first call completes. It uses
 * double-checked locking on volatile fields, with UNINITIALIZED marking "not yet computed".
 */
package unnamed;

public final class SingletonProvider implements ValueSupplier {
    public static final Object UNINITIALIZED = new Object();
    public volatile ValueSupplier delegate;
    public volatile Object value;

    /**
     * Suppliers that are already wrapped are returned as they are, so wrapping twice adds no
     * layer.
     */
    public static ValueSupplier asScoped(ValueSupplier provider) {
        if (provider instanceof SingletonProvider) {
            return provider;
        }
        SingletonProvider singletonProvider = new SingletonProvider();
        singletonProvider.value = UNINITIALIZED;
        singletonProvider.delegate = provider;
        return singletonProvider;
    }

    @Override
    public final Object get() {
        Object result = this.value;
        Object uninitialized = UNINITIALIZED;
        if (result == uninitialized) {
            synchronized (this) {
                result = this.value;
                if (result == uninitialized) {
                    result = this.delegate.get();
                    // Re-reading value catches a recursive get on the same thread, which the
                    // reentrant monitor lets through. If that inner call stored a different
                    // object, IllegalStateException is thrown; the same object is accepted.
                    Object current = this.value;
                    if (current == uninitialized || current == result) {
                        this.value = result;
                        // The delegate is released once the value is cached, since get no longer
                        // calls it.
                        this.delegate = null;
                    } else {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + current + " & " + result + ". This is likely due to a circular dependency.");
                    }
                }
            }
        }
        return result;
    }
}
