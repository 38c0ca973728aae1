package unnamed;

/**
 * Throw helpers for the local files plugin: each call throws, so the {@code return null} written
 * after it is never reached.
 */
public final class Errors {
    private Errors() {
    }

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }
}
