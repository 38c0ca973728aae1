// Stand-in for kotlinx.coroutines' CoroutineScope: a scope with its context.
package unnamed;

public interface LaunchScope {
    ExecutionContext scopeContext();
}
