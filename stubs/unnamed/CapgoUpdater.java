// Stand-in for the Capgo live-update plugin's downloader/API client, as the "list channels" callback uses it.
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CapgoUpdater {
    public UpdaterLogger a = new UpdaterLogger();

    // Download bookkeeping, as the download-state observer and the failed-download task use it.
    /** The same logger as a, under its unobfuscated name. */
    public UpdaterLogger logger = a;
    public final Map<String, CompletableFuture<BundleRecord>> downloadFutures = new ConcurrentHashMap<>();
    public final Map<String, CompletableFuture<BundleRecord>> pendingDownloads = new ConcurrentHashMap<>();
    public final Map<String, Object> observedDownloads = new ConcurrentHashMap<>();
    public final Map<String, BundleRecord> savedBundles = new ConcurrentHashMap<>();
    public Boolean directUpdatePending = Boolean.FALSE;
    public boolean launchCompleted;
    public Executor executor = Runnable::run;
    public Object logTarget;
    public BundleRecord currentBundle;

    public void notifyDownloadProgress(String id, int percent) {
        logger.info("Download " + id + ": " + percent + "%");
    }

    public void saveBundleInfo(BundleRecord bundle, String id) {
        savedBundles.put(id, bundle);
    }

    public void sendStats(String action, String version) {
        logger.info("stats " + action + " " + version);
    }

    public void emitEvent(String name, HashMap data) {
        logger.info("event " + name + " " + data);
    }

    /** The bundle download that is running, if any. */
    public DownloadTask download;

    /** Deletes a stored bundle; this stand-in stores no bundle files, so there is nothing to delete. */
    public Boolean removeBundle(String id, Boolean removeInfo, boolean force) throws java.io.IOException {
        savedBundles.remove(id);
        return Boolean.TRUE;
    }

    public BundleRecord getCurrentBundle() {
        return currentBundle;
    }

    /** Parses a channel list response: a JSON array of channel objects, returned under "channels". */
    public static HashMap W(String text) throws JSONException {
        JSONArray array = new JSONArray(text);
        ArrayList channels = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject channel = array.getJSONObject(i);
            HashMap entry = new HashMap();
            for (java.util.Iterator<String> keys = channel.keys(); keys.hasNext(); ) {
                String key = keys.next();
                entry.put(key, channel.get(key));
            }
            channels.add(entry);
        }
        HashMap result = new HashMap();
        result.put("channels", channels);
        return result;
    }

    /** Checks a response for a server error: a JSON body with "error" gives a = true, b = error, c = message. */
    public ResponseCheckResult f(HttpResponse response, String text) {
        ResponseCheckResult result = new ResponseCheckResult();
        try {
            JSONObject json = new JSONObject(text);
            if (json.has("error")) {
                result.a = true;
                result.b = json.optString("error");
                result.c = json.optString("message", "server did not provide a message");
            }
        } catch (JSONException ignored) {
            // not an error object
        }
        return result;
    }
}
