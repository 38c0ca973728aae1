// Stands in for the owner of a Kotlin suspend function (the function SuspendingContinuation re-enters).
package unnamed;

public interface SuspendHandler {
    Object perform(Object receiver, int first, int second, ContinuationBase continuation);
}
