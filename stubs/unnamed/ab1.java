// Stand-in for Play services' CertData built from certificate bytes (compile-only).
package unnamed;

public class ab1 extends wa1 {
    public final byte[] bytes;

    public ab1(byte[] bytes) {
        this.bytes = bytes;
    }
}
