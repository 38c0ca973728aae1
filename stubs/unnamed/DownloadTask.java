// Stand-in for the live-update plugin's running bundle download (compile-only).
package unnamed;

public class DownloadTask {
    public String version;
}
