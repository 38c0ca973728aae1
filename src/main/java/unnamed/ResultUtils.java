package unnamed;

/** Helpers for results that hold either a value or a FailureBox. */
public final class ResultUtils {
    private ResultUtils() {
    }

    /** The exception of a failed result, or null for a value. */
    public static Throwable exceptionOrNull(Object result) {
        // Anything that is not a FailureBox, null included, counts as a value.
        return result instanceof FailureBox ? ((FailureBox) result).exception : null;
    }
}
