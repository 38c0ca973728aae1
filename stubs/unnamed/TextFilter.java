// Stands in for a string predicate interface of an outside library (not identified).
package unnamed;

public interface TextFilter {
    boolean isAllowed(String text);
}
