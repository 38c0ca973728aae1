// Stand-in for Kotlin's MatchResult.groupValues list (compile-only).
package unnamed;

public class GroupValueList {
    /**
     * Always null, unlike Kotlin's groupValues, which holds a string per group.
     */
    public Object get(int index) {
        return null;
    }
}
