// Stands in for the owner of a Kotlin suspend function that CoroutineImpl re-enters on resume.
package unnamed;

public interface SuspendingBlock {
    Object execute(Object arg, ContinuationBase continuation);
}
