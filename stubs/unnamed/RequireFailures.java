// Stand-in for Kotlin's require/check failure helpers: both throw IllegalArgumentException.
package unnamed;

public final class RequireFailures {
    public static void c(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void m(String message) {
        throw new IllegalArgumentException(message);
    }
}
