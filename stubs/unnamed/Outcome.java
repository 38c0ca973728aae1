// Stand-in for WorkManager's Operation.State (the outcome of an operation).
package unnamed;

public interface Outcome {
}
