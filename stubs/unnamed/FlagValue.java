// Stand-in for a byte flag value of the libraries (compile-only).
package unnamed;

public class FlagValue {
    public final byte value;

    public FlagValue(byte value) {
        this.value = value;
    }
}
