// Stands in for kotlinx.coroutines' stack-trace recovery switch.
package unnamed;

public final class StackTraceRecovery {
    public static int mode;
}
