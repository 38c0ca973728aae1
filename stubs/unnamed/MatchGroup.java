// Stand-in for Kotlin's MatchGroup (compile-only).
package unnamed;

public class MatchGroup {
    public String value;
}
