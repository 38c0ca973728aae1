// Stand-in for Play services' CertData built from certificate bytes (compile-only).
package unnamed;

public class CertDataFromBytes extends CertData {
    public final byte[] bytes;

    public CertDataFromBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
