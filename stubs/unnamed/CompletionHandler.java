// Stands in for kotlinx.coroutines' completion/cancellation handler.
package unnamed;

public interface CompletionHandler {
    void h(Throwable cause);
}
