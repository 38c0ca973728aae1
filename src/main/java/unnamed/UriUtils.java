package unnamed;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Parses a download address; only absolute http and https addresses with a host are accepted.
 * It runs again on every redirect, so a redirect to another scheme is refused.
 */
public final class UriUtils {
    private UriUtils() {
    }

    public static URI parse(String address) {
        URI uri;
        try {
            uri = new URI(address);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("The download address is not valid.", e);
        }
        String scheme = uri.getScheme();
        // The comparison ignores case, so HTTP passes. A relative address has no scheme and fails
        // here.
        if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
            throw new IllegalArgumentException("Only http and https downloads are supported.");
        }
        String host = uri.getHost();
        // getHost is null when the authority is not a valid server name, for example one
        // containing an underscore.
        if (host == null || host.length() == 0) {
            throw new IllegalArgumentException("The download address has no host.");
        }
        return uri;
    }
}
