// Stand-in for the Capgo live-update plugin's registry of running downloads.
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public class DownloadRegistry {
    private static final DownloadRegistry INSTANCE = new DownloadRegistry();
    public final ConcurrentHashMap<String, Object> downloads = new ConcurrentHashMap<>();

    public static DownloadRegistry getInstance() {
        return INSTANCE;
    }

    public Object remove(String id) {
        return downloads.remove(id);
    }
}
