// Stands in for a Kotlin function-base interface that reports a priority (shared by Bindable, FunctionReferenceBase, PriorityProvider).
package unnamed;

public interface PrioritySource {
    int getPriority();
}
