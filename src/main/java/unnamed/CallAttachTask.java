package unnamed;

/** Connects the call media socket for a session: 0 the first attach, 1 a scheduled retry. */
public final class CallAttachTask implements Runnable {
    public final NativeCallSession media;
    public final CallSession session;
    public final byte kind;

    public CallAttachTask(NativeCallSession media, CallSession session, byte kind) {
        this.media = media;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Both kinds connect the same way. The kind only tells the first attach from a retry.
        media.connect(session);
    }
}
