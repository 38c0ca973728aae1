// Stands in for kotlinx.coroutines.AbstractCoroutine; resume is its afterCompletion hook.
package unnamed;

public abstract class CoroutineBase {
    public CoroutineBase(ExecutionContext parentContext, boolean active) {
    }

    public void resume(Object state) {
    }
}
