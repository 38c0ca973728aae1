// Stand-in for WorkManager's WorkerParameters.
package androidx.work;

/**
 * Carries nothing here, unlike WorkManager's class.
 */
public class WorkerParameters {
}
