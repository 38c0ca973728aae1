package unnamed;

import java.io.IOException;

/**
 * Shared failure helpers: each one throws, so code written after a call (a {@code return null}) is
 * never reached. State problems throw IllegalStateException, bad arguments
 * IllegalArgumentException.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void error(String message) {
        throw new IllegalStateException(message);
    }

    public static void warn(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void reportError(String message) {
        throw new IllegalStateException(message);
    }

    public static void reportWarning(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void failInvalid(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void rejectArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void rejectState(String message) {
        throw new IllegalStateException(message);
    }

    public static void requireFailed(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void invalidArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void invalidArgument(String prefix, String name) {
        throw new IllegalArgumentException(prefix + name);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void report(String message) {
        throw new IllegalStateException(message);
    }

    public static void stateError(String message) {
        throw new IllegalStateException(message);
    }

    public static void argumentError(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void ioFailure(String message) throws IOException {
        throw new IOException(message);
    }

    /** A user-facing refusal (for example why the call-sound test cannot start). */
    public static void info(String message) {
        throw new IllegalStateException(message);
    }

    /** Instance form: a continuation handed to a task (the scheduler it reports for, if any). */
    public Object owner;

    public ErrorReporter(byte kind) {
        this.owner = null;
    }

    public ErrorReporter(TaskScheduler scheduler) {
        this.owner = scheduler;
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void reportUnsupported(String prefix, String name) {
        throw new IllegalArgumentException(prefix + name);
    }

    public static void reportInvalid(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void reportAssertion(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void reportFailure(String message) throws IOException {
        throw new IOException(message);
    }

    public static void reportException(String prefix, String message, Throwable cause) throws IOException {
        throw new IOException(prefix + message, cause);
    }

    /** Throws the IOException without declaring it, for callers that declare no exceptions. */
    public static void throwIOException(String message) {
        ErrorReporter.<RuntimeException>sneakyThrow(new IOException(message));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
