/*
 * Tracks a running total and an acknowledged amount for one stream id, where unacknowledged is
 * their difference. update adds non-negative deltas while holding the counter's lock. It requires
 * that acknowledged never ends up above total.
 */
package unnamed;

public final class WindowCounter {
    public final int streamId;
    public long total;
    public long acknowledged;

    public WindowCounter(int streamId) {
        this.streamId = streamId;
    }

    // Bit 1 of defaultsMask zeroes totalDelta, bit 2 zeroes acknowledgedDelta.
    public static void update(WindowCounter windowCounter, long totalDelta, long acknowledgedDelta, int defaultsMask) {
        if ((defaultsMask & 1) != 0) { totalDelta = 0; }
        if ((defaultsMask & 2) != 0) { acknowledgedDelta = 0; }
        synchronized (windowCounter) {
            // Negative deltas throw before any field changes. The final check runs after both
            // fields are written, so a failing update leaves them changed. For example, with total
            // 10 and acknowledged 8, update(c, 0, 5, 0) sets acknowledged to 13, then throws,
            // leaving 10 and 13.
            if (totalDelta < 0) { throw new IllegalStateException("Check failed.".toString()); }
            if (acknowledgedDelta < 0) { throw new IllegalStateException("Check failed.".toString()); }
            long newTotal = totalDelta + windowCounter.total;
            windowCounter.total = newTotal;
            long newAcknowledged = acknowledgedDelta + windowCounter.acknowledged;
            windowCounter.acknowledged = newAcknowledged;
            if (newAcknowledged > newTotal) { throw new IllegalStateException("Check failed.".toString()); }
        }
    }

    public final synchronized long unacknowledged() {
        return this.total - this.acknowledged;
    }

    @Override
    public final String toString() {
        return "WindowCounter(streamId=" + this.streamId + ", total=" + this.total + ", acknowledged=" + this.acknowledged + ", unacknowledged=" + unacknowledged() + ')';
    }
}
