// Stands in for AndroidX's API-level dispatch base of the PrecomputedText check.
package unnamed;

public abstract class CharSequenceMatcher {
    public abstract boolean isPrecomputed(CharSequence charSequence);
}
