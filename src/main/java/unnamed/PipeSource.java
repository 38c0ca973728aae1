/*
 * Reads incoming data for a single stream out of receiveBuffer while holding the owning stream's
 * monitor. When the buffer is empty and the stream is neither finished nor failed, the reader
 * waits on that monitor until notified. Consumed bytes are counted against the read window, and a
 * window update is scheduled once half of the initial window is unacknowledged. close() discards
 * buffered bytes, gives them back to the connection window and wakes blocked readers.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Objects;

import okhttp3.internal.http2.StreamResetException;

public final class PipeSource implements ReadableSource {

    public final DataBuffer readBuffer;
    public final DataBuffer receiveBuffer;
    public final long streamId;
    public final FrameStream owner;
    /**
     * Set by close() under the stream lock; every later read throws "stream closed".
     */
    public boolean closed;
    /**
     * When true, an empty buffer returns -1 at once instead of waiting, and no stream error is
     * raised.
     */
    public boolean sendWindowOpen;

    public PipeSource(FrameStream owner, long streamId, boolean sendWindowOpen) {
        this.owner = owner;
        this.streamId = streamId;
        this.sendWindowOpen = sendWindowOpen;
        this.readBuffer = new DataBuffer();
        this.receiveBuffer = new DataBuffer();
    }

    @Override
    public final StreamTimeout timeout() {
        return this.owner.readTimeout;
    }

    @Override
    public final long read(long byteCount, DataBuffer sink) {
        try {
            boolean tryAgain;
            IOException errorToDeliver;
            long bytesRead;
            do {
                FrameStream stream = this.owner;
                synchronized (stream) {
                    FrameSink outgoing = stream.sink;
                    tryAgain = true;
                    // The read timeout is armed only while the outgoing side is finished or closed
                    boolean timeoutEntered = outgoing.finished || outgoing.closed;
                    if (timeoutEntered) {
                        stream.readTimeout.enter();
                    }
                    try {
                        // The error is only noted here, so bytes already buffered are still
                        // returned first and the error is thrown only once the buffer is empty.
                        if (stream.currentErrorCode() != null && !this.sendWindowOpen) {
                            errorToDeliver = stream.errorException;
                            if (errorToDeliver == null) {
                                errorToDeliver = new StreamResetException(Objects.requireNonNull(stream.currentErrorCode()));
                            }
                        } else {
                            errorToDeliver = null;
                        }
                        if (this.closed) {
                            throw new IOException("stream closed");
                        }
                        DataBuffer buffer = this.receiveBuffer;
                        long available = buffer.size;
                        if (available > 0L) {
                            // At most byteCount bytes are moved per call even if more is buffered.
                            bytesRead = buffer.readTo(Math.min(byteCount, available), sink);
                            WindowCounter.update(stream.readWindow, bytesRead, 0L, 2);
                            long unacknowledged = stream.readWindow.unacknowledged();
                            // For example, with a local initial window of 65536 an update is
                            // scheduled once 32768 or more bytes are unacknowledged, and that
                            // amount is then recorded in the read window counter.
                            if (errorToDeliver == null && unacknowledged >= stream.connection.localSettings.initialWindowSize() / 2) {
                                stream.connection.scheduleWindowUpdate(stream.id, unacknowledged);
                                WindowCounter.update(stream.readWindow, 0L, unacknowledged, 1);
                            }
                            tryAgain = false;
                        } else if (!this.sendWindowOpen && errorToDeliver == null) {
                            try {
                                // wait releases the monitor. tryAgain stays true, so after a
                                // notify the loop re-checks the error, the closed flag and the
                                // buffer, re-arming the timeout on each pass.
                                stream.wait();
                                bytesRead = -1L;
                            } catch (InterruptedException interrupted) {
                                Thread.currentThread().interrupt();
                                throw new InterruptedIOException();
                            }
                        } else {
                            bytesRead = -1L;
                            tryAgain = false;
                        }
                    } finally {
                        if (timeoutEntered) {
                            stream.readTimeout.exitAndCheck();
                        }
                    }
                }
            } while (tryAgain);
            // Data takes priority over any pending error.
            if (bytesRead != -1L) {
                return bytesRead;
            }
            if (errorToDeliver != null) {
                throw errorToDeliver;
            }
            return -1L;
        } catch (Throwable thrown) {
            // Checked exceptions such as IOException are passed on unchanged even though read
            // declares none.
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public final void close() {
        long discarded;
        FrameStream stream = this.owner;
        synchronized (stream) {
            this.closed = true;
            DataBuffer buffer = this.receiveBuffer;
            discarded = buffer.size;
            buffer.skip(discarded);
            // Wakes any reader blocked in read so that it sees closed and throws.
            stream.notifyAll();
        }
        if (discarded > 0) {
            // Runs outside the stream lock and only when bytes were actually thrown away.
            this.owner.connection.releaseConnectionWindow(discarded);
        }
        this.owner.onSourceClosed();
    }

    // Lets checked exceptions pass through a method that does not declare them
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
