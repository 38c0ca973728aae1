// Stand-in for Kotlin's MatchGroupCollection (compile-only).
package unnamed;

public class MatchGroups {
    public MatchGroup group(int index) {
        // Always null, even for a group that matched, unlike Kotlin.
        return null;
    }
}
