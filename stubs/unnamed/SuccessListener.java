// Stands in for GMS Tasks' OnSuccessListener.
package unnamed;

public interface SuccessListener {
    void onValue(Object value);
}
