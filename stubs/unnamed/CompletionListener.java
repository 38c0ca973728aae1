// Stands in for GMS Tasks' OnCanceledListener.
package unnamed;

public interface CompletionListener {
    void onComplete();
}
