// Stands in for Kotlin's Continuation: a context and a resume with a result (a FailureBox for a failure).
package unnamed;

public interface Continuation {
    ExecutionContext getContext();

    void resumeWith(Object result);
}
