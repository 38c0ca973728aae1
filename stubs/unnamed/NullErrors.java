// Stand-in for the null check of AutoValue-generated builders: throws NullPointerException.
package unnamed;

public final class NullErrors {
    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }
}
