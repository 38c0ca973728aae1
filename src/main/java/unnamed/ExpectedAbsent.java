package unnamed;

/**
 * Commit precondition: nothing exists at the target path.
 */
public final class ExpectedAbsent {
    public static final ExpectedAbsent INSTANCE = new ExpectedAbsent();

    private ExpectedAbsent() {
    }
}
