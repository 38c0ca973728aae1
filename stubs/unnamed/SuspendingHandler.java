// Stands in for the owner of a Kotlin suspend function (the function ResumableStateMachine re-enters).
package unnamed;

public interface SuspendingHandler {
    Object handle(Object argument, ContinuationBase continuation);
}
