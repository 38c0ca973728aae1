// Stand-in for protobuf's CodedOutputStream over an OutputStream.
package unnamed;

public class zi {
    public int d;

    public zi(x01 output, int bufferSize) {
    }

    public void k() {
    }
}
