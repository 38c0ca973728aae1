/*
 * Redeclares getPriority from PrioritySource, returning an int priority.
 */
package unnamed;

public interface PriorityProvider extends PrioritySource {
    @Override // unnamed.PrioritySource
    int getPriority();
}
