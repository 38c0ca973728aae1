// Stand-in for an AppCompat animation listener (compile-only).
package unnamed;

public class b7 {
    public b7(MessengerIpcClient owner, byte kind) {
    }
}
