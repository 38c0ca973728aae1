// Stands in for the file facade class of a Kotlin top-level suspend function (`suspends`); compile-only.
package unnamed;

public final class SuspendsKt {
    public static Object suspends(Object first, Object second, ContinuationBase continuation) {
        return null;
    }
}
