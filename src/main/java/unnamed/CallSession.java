package unnamed;

import android.net.Uri;

/** The web app's call that the native call audio is attached to. */
public final class CallSession {
    /** The API origin ("https://host[:port]") the media stream and hang-up go to. */
    public final String serverUrl;
    /** "telegram" or "whatsapp". */
    public final String provider;
    public final String callId;
    /** Shown as the ongoing-call notification title. */
    public final String title;

    public CallSession(String serverUrl, String provider, String callId, String title) {
        this.serverUrl = serverUrl;
        this.provider = provider;
        this.callId = callId;
        this.title = title;
    }

    /** The call's API path, the same shape the decline uses: /api/calls/{provider}/{callId}. */
    public String streamPath() {
        // Only callId is URI-encoded and provider goes in as is. For example, "telegram" with call
        // "a/b" gives /api/calls/telegram/a%2Fb.
        return "/api/calls/" + provider + "/" + Uri.encode(callId);
    }
}
