// Stand-in for androidx.core's Preconditions (checkNotNull with the message first).
package unnamed;

public final class Preconditions {
    private Preconditions() {
    }

    public static Object checkNotNull(String message, Object reference) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
