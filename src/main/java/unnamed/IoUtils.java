package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.URI;
import java.util.Locale;

/** Shared I/O and URL helpers. */
public final class IoUtils {
    private IoUtils() {
    }

    /**
     * The web origin of an API base URL: "scheme://host[:port]" with lower-case scheme and host and
     * no trailing slash, so callers can append "/api/...". Only http and https with a host are
     * accepted; user info, a path other than "/", a query or a fragment give null.
     */
    public static String normalizeOrigin(String value) {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        if (text.isEmpty()) {
            return null;
        }
        URI uri = absoluteUri(text);
        if (uri == null) {
            return null;
        }
        // getScheme and getHost are non-null here because absoluteUri rejects URIs without a
        // scheme or host.
        String scheme = uri.getScheme().toLowerCase(Locale.ROOT);
        String host = uri.getHost();
        if (!scheme.equals("http") && !scheme.equals("https")) {
            return null;
        }
        String path = uri.getRawPath();
        // An empty path or "/" alone is allowed. Any other path, user info, query or fragment
        // rejects the value.
        if (uri.getRawUserInfo() != null || uri.getRawQuery() != null || uri.getRawFragment() != null
                || (path != null && !path.isEmpty() && !path.equals("/"))) {
            return null;
        }
        int port = uri.getPort();
        return scheme + "://" + host.toLowerCase(Locale.ROOT) + (port == -1 ? "" : ":" + port);
    }

    /**
     * SafeParcel writer: opens an object header (0xFFFF0000 | id, then a length placeholder) and
     * returns the position after it, for finishObjectHeader.
     */
    public static int beginObjectHeader(Parcel parcel, int id) {
        // The id must fit in the low 16 bits, or it spills into the marker. Example: id 2 is
        // written as 0xFFFF0002.
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        // The returned start is the position right after the length placeholder, so the
        // placeholder sits at start - 4.
        return parcel.dataPosition();
    }

    /** SafeParcel writer: back-fills the object's length into the placeholder before start. */
    public static void finishObjectHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        // Example: with start 8 and end 28, a length of 20 is written at position 4. Moving back
        // to end lets writing continue after the object.
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /** SafeParcel writer: a field header, size in the high half and id in the low half. */
    public static void writeHeader(Parcel parcel, int id, int size) {
        // Both size and id must fit in 16 bits. Example: size 4 and id 3 give 0x00040003.
        parcel.writeInt(size << 16 | id);
    }

    /** SafeParcel writer: a nested parcelable as its own object; a null value is left out. */
    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        if (value == null) {
            return;
        }
        int start = beginObjectHeader(parcel, id);
        value.writeToParcel(parcel, flags);
        finishObjectHeader(parcel, start);
    }

    /**
     * The agent-browser control socket URL from a device-ticket response: the trimmed text when it
     * is an absolute ws, wss, http or https URL with a host, no user info, no fragment and no
     * whitespace, at most 2048 characters; otherwise null.
     */
    public static String normalizeControlUrl(String value) {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        // The length cap runs before the character scan, so the scan covers at most 2048
        // characters.
        if (text.isEmpty() || text.length() > 2048) {
            return null;
        }
        for (int i = 0; i < text.length(); i++) {
            // Any whitespace or control character inside the value rejects it, because trim only
            // removes them at the ends.
            if (Character.isWhitespace(text.charAt(i)) || Character.isISOControl(text.charAt(i))) {
                return null;
            }
        }
        URI uri = absoluteUri(text);
        if (uri == null || uri.getRawUserInfo() != null || uri.getRawFragment() != null) {
            return null;
        }
        String scheme = uri.getScheme().toLowerCase(Locale.ROOT);
        if (!scheme.equals("wss") && !scheme.equals("ws") && !scheme.equals("https") && !scheme.equals("http")) {
            return null;
        }
        // The trimmed text is returned as given, keeping its case, path and query, unlike
        // normalizeOrigin.
        return text;
    }

    /** The parsed URI when the text is an absolute URI with a scheme and a host; otherwise null. */
    private static URI absoluteUri(String text) {
        try {
            URI uri = new URI(text);
            // A URI such as "mailto:x" has a scheme but no host, so it is rejected. An authority
            // that does not parse as a server host also leaves getHost null.
            return uri.getScheme() == null || uri.getHost() == null || uri.getHost().isEmpty() ? null : uri;
        } catch (Exception error) {
            // Syntax errors from the URI constructor become null.
            return null;
        }
    }

    /** SafeParcel writer: a string field as its own length-prefixed block; a null value is left out. */
    public static void writeString(Parcel parcel, int id, String value) {
        if (value == null) {
            return;
        }
        int start = beginObjectHeader(parcel, id);
        parcel.writeString(value);
        finishObjectHeader(parcel, start);
    }

    /**
     * The continuation to resume a suspended call through. No context here carries a dispatcher
     * that wraps continuations, so it is the continuation itself.
     */
    public static Continuation intercepted(Continuation continuation) {
        return continuation;
    }
}
