// Stands in for kotlinx.coroutines' onCancellation callback of a resumed or suspended waiter.
package unnamed;

public interface CancelHandler {
    void onCancel(Throwable cause);
}
