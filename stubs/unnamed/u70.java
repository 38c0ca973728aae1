// Stand-in for protobuf's Internal (the shared empty byte array).
package unnamed;

public final class u70 {
    public static final byte[] b = new byte[0];
}
