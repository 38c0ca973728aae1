// Stand-in for protobuf's ByteString.
package unnamed;

public class ProtobufByteString {
    public static ProtobufByteString c(byte[] bytes, int offset, int length) {
        throw new UnsupportedOperationException("protobuf ByteString is not available.");
    }

    public int size() { throw new UnsupportedOperationException(); }

    public void d(int size, byte[] target) { throw new UnsupportedOperationException(); }
}
