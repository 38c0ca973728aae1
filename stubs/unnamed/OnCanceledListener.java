// Stands in for GMS Tasks' OnCanceledListener.
package unnamed;

public interface OnCanceledListener {
    void onComplete();
}
