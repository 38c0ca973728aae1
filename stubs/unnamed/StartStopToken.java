// Stand-in for WorkManager's StartStopToken (compile-only).
package unnamed;

public class StartStopToken {
}
