// Stand-in for protobuf's CodedOutputStream over an OutputStream.
package unnamed;

public class CodedOutputStream {
    public int d;

    /**
     * Ignores both arguments; protobuf's stream writes through a buffer of that size.
     */
    public CodedOutputStream(UncloseableOutputStream output, int bufferSize) {
    }

    public void k() {
    }
}
