// Stand-in for an obfuscated flag holder of the libraries (compile-only).
package unnamed;

public class dj0 {
    public final byte value;

    public dj0(byte value) {
        this.value = value;
    }
}
