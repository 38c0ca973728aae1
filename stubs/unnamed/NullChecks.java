// Stand-in for Kotlin's requireNotNull failure: throws IllegalArgumentException.
package unnamed;

public final class NullChecks {
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
