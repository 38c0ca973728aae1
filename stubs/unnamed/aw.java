// Stand-in for firebase-encoders' EncodingException.
package unnamed;

public class aw extends RuntimeException {
    public aw(String message) {
        super(message);
    }
}
