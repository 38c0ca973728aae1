// Stands in for GMS Tasks' Continuation: maps a finished task to a result.
package unnamed;

public interface TaskContinuation {
    Object parseResponse(TaskResult task) throws Exception;
}
