// Stand-in for Kotlin's MatchResult (compile-only).
package unnamed;

public class RegexMatch {
    public Object matcher;
    public Object groups;

    public Object groupValues() {
        return null;
    }
}
