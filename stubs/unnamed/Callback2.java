// Stand-in for the merged callback runnables of AndroidX (kind 4: androidx.core's font-request success callback).
package unnamed;

public final class Callback2 implements Runnable {
    public final byte kind;
    public final Object first;
    public final Object second;
    public final boolean flag;

    public Callback2(byte kind, Object first, Object second, boolean flag) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.flag = flag;
    }

    @Override
    public void run() {
    }

    /** kind 9: ComponentContainer's published-event callback (its message). */
    public Callback2(ComponentContainer container, Object message, byte kind) {
        this(kind, container, message, false);
    }
}
