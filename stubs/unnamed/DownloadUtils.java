// Stand-in for the live-update plugin's download check: whether a running download is for the given version.
package unnamed;

public final class DownloadUtils {
    private DownloadUtils() {
    }

    public static boolean matches(DownloadTask download, String version) {
        return download.version != null && download.version.equals(version);
    }
}
