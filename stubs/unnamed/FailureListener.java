// Stands in for GMS Tasks' OnFailureListener.
package unnamed;

public interface FailureListener {
    void onError(Exception error);
}
