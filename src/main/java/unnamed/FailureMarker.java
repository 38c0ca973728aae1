/*
 * An object whose text form is always Failed.
 */
package unnamed;

public class FailureMarker {
    @Override
    public String toString() {
        return "Failed";
    }
}
