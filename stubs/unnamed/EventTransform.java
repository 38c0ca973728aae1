// Stand-in for a merged library name: Firebase's undeclared-dependency failure (RestrictedComponentContainer) among its roles.
package unnamed;

public class EventTransform {
    /** Throws IllegalArgumentException(prefix + key + suffix). */
    /** Throws IllegalStateException(message + value). */
    public static void fail(String message, Object value) {
        throw new IllegalStateException(message + value);
    }

    public static void fail(Object key, String suffix, String prefix) {
        throw new IllegalArgumentException(prefix + key + suffix);
    }
}
