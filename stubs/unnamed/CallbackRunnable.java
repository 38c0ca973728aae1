// Stand-in for the merged callback runnables of AndroidX (kind 4: androidx.core's font-request success callback).
package unnamed;

public final class CallbackRunnable implements Runnable {
    public final byte kind;
    public final Object first;
    public final Object second;
    public final boolean flag;

    public CallbackRunnable(byte kind, Object first, Object second, boolean flag) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.flag = flag;
    }

    /**
     * Does nothing, unlike the AndroidX callbacks, which deliver their results.
     */
    @Override
    public void run() {
    }

    /** kind 9: ComponentContainer's published-event callback (its message). */
    public CallbackRunnable(ComponentContainer container, Object message, byte kind) {
        this(kind, container, message, false);
    }
}
