package unnamed;

import java.util.Map;

/**
 * Reads an Agent Browser wake push ("prism.browser"), in the manner of the call pushes.
 */
public final class WakeRequests {
    private WakeRequests() {
    }

    /**
     * Returns the wake request, or null unless the payload is a version-1 browser wake for
     * expectedUserId that is issued no more than 2 minutes ahead, not yet expired and valid for at
     * most 2 minutes.
     */
    public static BrowserWakeEvent parse(Map data, String expectedUserId, long now) {
        // Both type and version must match exactly; any other version is ignored.
        if (!"prism.browser".equals(data.get("type")) || !"1".equals(data.get("version"))) {
            return null;
        }
        // A value that is not a String throws ClassCastException here rather than returning null.
        String userId = (String) data.get("userId");
        // Blank, longer than 160 characters, or another user's id: rejected.
        if (userId == null || StringChecks.isBlank(userId) || userId.length() > 160 || !userId.equals(expectedUserId)) {
            return null;
        }
        String requestId = (String) data.get("requestId");
        if (requestId == null || StringChecks.isBlank(requestId) || requestId.length() > 256) {
            return null;
        }
        Long issuedAt = toLongOrNull((String) data.get("issuedAt"));
        Long expiresAt = toLongOrNull((String) data.get("expiresAt"));
        if (issuedAt == null || expiresAt == null) {
            return null;
        }
        // With now = 1,000,000: issuedAt may be up to 1,120,000, and expiresAt must be above both
        // now and issuedAt and at most 120,000 above issuedAt.
        if (!(issuedAt > 0L && issuedAt <= now + 120000L && expiresAt > now && expiresAt > issuedAt
                && expiresAt - issuedAt <= 120000L)) {
            return null;
        }
        return new BrowserWakeEvent(userId, requestId);
    }

    /**
     * Null or non-numeric text gives null, so a bad timestamp rejects the push instead of
     * throwing.
     */
    private static Long toLongOrNull(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
