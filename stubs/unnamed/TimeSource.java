// Stand-in for a datatransport lifecycle interface whose only member SystemHelper implements (compile-only).
package unnamed;

public interface TimeSource {
    void reset();
}
