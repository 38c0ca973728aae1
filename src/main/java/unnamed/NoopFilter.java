/*
 * A text filter that rejects every string, because isAllowed always returns false.
 */
package unnamed;

public final class NoopFilter implements TextFilter {

    public NoopFilter() {
    }

    @Override
    public final boolean isAllowed(String str) {
        return false;
    }
}
