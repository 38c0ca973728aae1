package unnamed;

/**
 * Checks whose failure means the code went somewhere it cannot: each call throws.
 */
public final class FailFast {
    private FailFast() {
    }

    /** Marks a path that cannot be reached. */
    public static void unexpected() {
        throw new IllegalStateException("unexpected");
    }

    /** A required value was null: throws NullPointerException with the message. */
    public static void log(String message) {
        throw new NullPointerException(message);
    }
}
