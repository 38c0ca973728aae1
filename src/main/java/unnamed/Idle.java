/*
 * Stateless singleton for the idle state, printed as "Idle()".
 */
package unnamed;

public final class Idle extends ContextCompat {

    public static final Idle INSTANCE = new Idle();

    @Override
    public final String toString() {
        return "Idle()";
    }
}
