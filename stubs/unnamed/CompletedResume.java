// Stand-in for kotlinx.coroutines' CompletedContinuation: a resumed value with its cancel handler.
package unnamed;

public class CompletedResume {
    public final Object result;
    public final Object cancelHandler;

    public CompletedResume(Object result, Object cancelHandler) {
        this.result = result;
        this.cancelHandler = cancelHandler;
    }
}
