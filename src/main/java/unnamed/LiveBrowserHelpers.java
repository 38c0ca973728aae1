package unnamed;

import android.os.Bundle;

/** Helpers for the live browser messages exchanged between the plugin and the service. */
public final class LiveBrowserHelpers {
    private LiveBrowserHelpers() {
    }

    /** A new message bundle carrying only the session id. */
    public static Bundle sessionBundle(String sessionId) {
        Bundle bundle = new Bundle();
        bundle.putString("sessionId", sessionId);
        return bundle;
    }

    /** Both sides of a live surface must be 1..8192 px. */
    public static void checkDimensions(int width, int height) {
        // Both sides are checked on the inclusive range 1..8192. For example, 0 by 600 throws.
        if (width < 1 || height < 1 || width > 8192 || height > 8192) {
            throw new IllegalArgumentException("Android live browser surface size is invalid.");
        }
    }

    /** Trimmed id, non-blank and at most 160 characters. */
    public static String requireSessionId(String sessionId) {
        String trimmed = PhoneControlKind.trimToNull(sessionId);
        // The 160-character limit applies after trimming. A null result also throws.
        if (trimmed == null || trimmed.length() > 160) {
            throw new IllegalArgumentException("Android browser session is invalid.");
        }
        return trimmed;
    }

    public static String errorMessage(Exception error) {
        return PhoneControlKind.errorText(error);
    }

    /** OkHttp Headers.name(index). */
    public static String headerName(HeaderList headers, int index) {
        // namesAndValues alternates names and values, so index 2 reads position 4. The index must
        // be below half the array length.
        return headers.namesAndValues[index * 2];
    }

    /** OkHttp Headers.value(index). */
    public static String headerValue(HeaderList headers, int index) {
        // Index 2 reads position 5, the value paired with name position 4.
        return headers.namesAndValues[index * 2 + 1];
    }
}
