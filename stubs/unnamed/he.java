// Stand-in for okio's ByteString: immutable bytes with a cached UTF-8 form.
package unnamed;

public class he {
    public static final he f = new he(new byte[0]);
    public final byte[] data;
    /** The UTF-8 text of data, cached once decoded. */
    public String e;

    public he(byte[] data) {
        this.data = data;
    }
}
