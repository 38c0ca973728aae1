package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One incoming-call push ("prism.call" version 1) as accepted by RecordingPrefs.parseCallPayload.
 * The key names a call across pushes: user, provider and the provider's call id.
 */
public final class CallNotification {
    public final long issuedAt;
    public final long expiresAt;
    public final String userId;
    public final String provider;
    public final String callId;
    public final String caller;
    public final String url;
    public final String action;

    public CallNotification(long issuedAt, long expiresAt, String userId, String provider, String callId,
            String caller, String url, String action) {
        this.issuedAt = issuedAt;
        this.expiresAt = expiresAt;
        this.userId = userId;
        this.provider = provider;
        this.callId = callId;
        this.caller = caller;
        this.url = url;
        this.action = action;
    }

    /** Same format as CallNotificationHelper.endCall builds: "user:provider:callId". */
    public String key() {
        // For example, user "u1", provider "telegram" and call "42" give "u1:telegram:42".
        return userId + ":" + provider + ":" + callId;
    }

    /** The push payload again, so a stored call can be re-parsed (and re-checked for expiry). */
    public Map<String, String> toMap() {
        // LinkedHashMap keeps the insertion order used below.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("type", "prism.call");
        map.put("version", "1");
        map.put("userId", userId);
        map.put("provider", provider);
        map.put("callId", callId);
        map.put("action", action);
        // Times are written back as decimal strings.
        map.put("issuedAt", String.valueOf(issuedAt));
        map.put("expiresAt", String.valueOf(expiresAt));
        // A null url or caller is stored as a null value, which LinkedHashMap allows.
        map.put("url", url);
        map.put("caller", caller);
        return map;
    }
}
