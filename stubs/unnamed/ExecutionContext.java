// Stands in for Kotlin's CoroutineContext (also named CoroutineContext in UnparkingTask).
package unnamed;

public interface ExecutionContext {
    /** The element stored under key, or null. */
    default Object get(Object key) {
        return null;
    }

    /** This context with the other's elements added (the other wins). */
    default ExecutionContext plus(ExecutionContext context) {
        return context == EmptyContext.INSTANCE ? this : context;
    }

    /** Folds the elements into initial with operation; a context without elements gives initial. */
    default Object fold(Object initial, Object operation) {
        return initial;
    }
}
