/*
 * Immutable value pairing a user id with a request id; equality, hashing and toString all use both
 * fields.
 */
package unnamed;

public final class BrowserWakeEvent {
    public final String requestId;
    public final String userId;

    public BrowserWakeEvent(String userId, String requestId) {
        // getClass() throws NullPointerException for a null userId; requestId gets no such check.
        userId.getClass();
        this.userId = userId;
        this.requestId = requestId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof BrowserWakeEvent) {
            BrowserWakeEvent browserWakeEvent = (BrowserWakeEvent) obj;
            // userId is compared through CommonUtils.areEqual, while requestId uses its own
            // equals.
            if (CommonUtils.areEqual(this.userId, browserWakeEvent.userId) && this.requestId.equals(browserWakeEvent.requestId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hash is userId.hashCode() * 31 + requestId.hashCode(), so both fields must be non-null
        // here.
        return this.requestId.hashCode() + (this.userId.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "BrowserWakeEvent(userId=" + this.userId + ", requestId=" + this.requestId + ")";
    }
}
