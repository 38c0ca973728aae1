/*
 * Exposes download operations to the web layer and runs each one on a background thread pool,
 * which resolves or rejects the plugin call with the result. A URL download follows redirects by
 * hand, attaches WebView cookies, and hands the response to the shared DownloadNotifier. A chunked
 * download is a session that must run in order: beginFile opens a target and returns an id,
 * appendFile writes base64 chunks, and finishFile or abortFile ends it. Open sessions live in a
 * concurrent map keyed by id, and each session is locked while its output is touched.
 */
package prism4.ai.by.lawestro;

import android.util.Base64;
import android.webkit.CookieManager;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ActiveTransfer;
import unnamed.PluginCall;
import unnamed.PluginMethod;
import unnamed.Plugin;
import unnamed.DownloadNotifier;
import unnamed.DownloadResult;
import unnamed.DownloadTarget;
import unnamed.ErrorReporter;
import unnamed.FileInfo;
import unnamed.JSObject;
import unnamed.IoUtils;
import unnamed.StringConcats;
import unnamed.PhoneDownloadsCompanion;
import unnamed.CapacitorPlugin;
import unnamed.StringChecks;
import unnamed.UriUtils;
import unnamed.ValueSupplier;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

@CapacitorPlugin(name = "PhoneDownloads")
public final class PhoneDownloadsPlugin extends Plugin {
    @Deprecated
    public static final int MAX_CHUNK_BASE64_LENGTH = 5592408;
    private static final PhoneDownloadsCompanion Companion = new PhoneDownloadsCompanion();
    /**
     * A cached pool, so separate calls run at the same time on different threads, which is why
     * each transfer is locked while its output is used.
     */
    private final ExecutorService worker = Executors.newCachedThreadPool();
    /**
     * Open chunked downloads by id; an entry lives from beginFile until finishFile, abortFile or
     * destroy removes it.
     */
    private final ConcurrentHashMap<String, ActiveTransfer> transfers = new ConcurrentHashMap<>();
    /**
     * Set in load; every body checks it and fails with an uninitialized-property error while it is
     * still null.
     */
    private DownloadNotifier downloads;

    @Override
    public void load() {
        this.downloads = new DownloadNotifier(Objects.requireNonNull(getContext()));
    }

    @Override
    public void handleOnDestroy() {
        // The map is copied and cleared first so no later call can find a transfer. The aborts run
        // on the worker under each transfer's lock, so they wait for an append that is in
        // progress, and shutdown still lets this queued task run.
        List<ActiveTransfer> active = CollectionsKt.toList(this.transfers.values());
        this.transfers.clear();
        this.worker.execute(() -> {
            for (ActiveTransfer transfer : active) {
                synchronized (transfer) {
                    transfer.output.abort();
                }
            }
        });
        this.worker.shutdown();
    }

    private void run(PluginCall call, ValueSupplier work) {
        this.worker.execute(() -> deliverResult(call, work));
    }

    /**
     * A null result resolves with an empty object, and an exception with no message is rejected
     * with a default text.
     */
    private static void deliverResult(PluginCall call, ValueSupplier work) {
        try {
            JSObject result = (JSObject) work.get();
            if (result == null) {
                result = new JSObject();
            }
            call.resolve(result);
        } catch (Exception e) {
            String reason = e.getMessage();
            if (reason == null) {
                reason = "The download failed.";
            }
            call.reject(reason, null, e, null);
        }
    }

    private static final JSObject downloadUrlBody(PhoneDownloadsPlugin plugin, PluginCall call) {
        try {
            DownloadNotifier files = plugin.downloads;
            if (files == null) {
                Intrinsics.throwUninitializedPropertyAccessException("downloads");
                throw null;
            }
            String url = call.getString("url", null);
            if (url == null) {
                ErrorReporter.stateError("Missing download address.");
                return null;
            }
            String preferredName = call.getString("filename", null);
            URI downloadUrl = UriUtils.parse(url);
            // hop counts the redirects already followed: redirects seen at hops 0 to 4 are
            // followed, and a sixth redirect response (hop 5, so hop + 1 = 6) throws.
            for (int hop = 0; ; hop++) {
                HttpURLConnection connection = (HttpURLConnection) downloadUrl.toURL().openConnection();
                // Redirects are followed by this loop so each hop gets cookies for its own address
                // and the hop limit applies.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(120000);
                // WebView cookies are only attached when the address has a plain scheme://host[:port] origin.
                String downloadOrigin = null;
                URI parsed;
                try {
                    parsed = new URI(downloadUrl.toString());
                } catch (Exception e) {
                    parsed = null;
                }
                // Addresses with user info, or with no host, get no origin and so are sent without
                // cookies.
                if (parsed != null && parsed.getRawUserInfo() == null) {
                    String host = parsed.getHost();
                    if (host != null && host.length() != 0) {
                        // A port of -1 means the address names no port, so no suffix is added to
                        // the origin.
                        String port = parsed.getPort() == -1 ? "" : StringConcats.withPrefix(parsed.getPort(), ":");
                        downloadOrigin = IoUtils.normalizeOrigin(parsed.getScheme() + "://" + parsed.getHost() + port);
                    }
                }
                if (downloadOrigin != null) {
                    String cookie = CookieManager.getInstance().getCookie(downloadUrl.toString());
                    if (cookie != null) {
                        // A blank cookie string counts as absent, so no empty Cookie header is
                        // sent.
                        if (StringChecks.isBlank(cookie)) {
                            cookie = null;
                        }
                        if (cookie != null) {
                            connection.setRequestProperty("Cookie", cookie);
                        }
                    }
                }
                try {
                    int status = connection.getResponseCode();
                    if (status >= 300 && status < 400) {
                        String redirect = connection.getHeaderField("Location");
                        if (redirect == null) {
                            throw new IllegalStateException("The download redirect has no destination.");
                        }
                        if (hop + 1 > 5) {
                            throw new IllegalStateException("The download redirected too many times.");
                        }
                        // A relative Location is resolved against the current address; the finally
                        // block disconnects this hop before the loop opens the next one.
                        downloadUrl = UriUtils.parse(downloadUrl.resolve(redirect).toString());
                    } else {
                        if (status < 200 || status >= 300) {
                            throw new IllegalStateException("The server answered HTTP " + status + '.');
                        }
                        // Only a 2xx response reaches here; the file info is built from the
                        // caller's name, Content-Disposition, the final address and the content
                        // type, and the open connection is passed on with it.
                        DownloadResult saved = files.download(
                                DownloadNotifier.buildFileInfo(
                                        preferredName,
                                        connection.getHeaderField("Content-Disposition"),
                                        downloadUrl.toString(),
                                        connection.getContentType()
                                ),
                                connection
                        );
                        JSObject response = new JSObject();
                        response.put("filename", saved.name);
                        return response;
                    }
                } finally {
                    connection.disconnect();
                }
            }
        } catch (Throwable thrown) {
            // Lets checked exceptions from the network and file calls leave this supplier;
            // deliverResult then turns them into a rejection.
            throw rethrowUnchecked(thrown);
        }
    }

    private static final JSObject beginFileBody(PluginCall call, PhoneDownloadsPlugin plugin) {
        // The default of -1 marks a missing size. Zero is allowed, and then any chunk with bytes
        // fails, so only a finish with nothing written succeeds.
        long size = call.data.optLong("size", -1L);
        if (size < 0) {
            ErrorReporter.argumentError("Missing download size.");
            return null;
        }
        if (plugin.downloads == null) {
            Intrinsics.throwUninitializedPropertyAccessException("downloads");
            throw null;
        }
        FileInfo info = DownloadNotifier.buildFileInfo(call.getString("filename", null), null, null, call.getString("mimeType", null));
        String id = UUID.randomUUID().toString();
        Map<String, ActiveTransfer> map = plugin.transfers;
        DownloadNotifier files = plugin.downloads;
        if (files == null) {
            Intrinsics.throwUninitializedPropertyAccessException("downloads");
            throw null;
        }
        // The target is opened now, before any bytes arrive, and the random id is the caller's
        // only handle to it.
        map.put(id, new ActiveTransfer(files.openDownloadTarget(info), size));

        JSObject response = new JSObject();
        response.put("id", id);
        return response;
    }

    private static final JSObject appendFileBody(PhoneDownloadsPlugin plugin, PluginCall call) {
        try {
            // get rather than remove, so the transfer stays active for later chunks.
            ActiveTransfer transfer = plugin.transfers.get(plugin.transferId(call));
            if (transfer == null) {
                ErrorReporter.stateError("This download is no longer active.");
                return null;
            }

            String base64 = call.getString("data", null);
            if (base64 == null) {
                ErrorReporter.stateError("Missing download bytes.");
                return null;
            }
            if (base64.length() > MAX_CHUNK_BASE64_LENGTH) {
                ErrorReporter.argumentError("The download chunk is too large.");
                return null;
            }

            // Decoding happens before the lock is taken, so the locked section holds only the size
            // check and the write.
            byte[] bytes = Base64.decode(base64, 2);
            synchronized (transfer) {
                DownloadTarget output = transfer.output;
                // The check runs before the write, so an oversized chunk writes nothing: with size
                // 10 and 8 bytes written, a 3-byte chunk gives 11 > 10 and throws, and the
                // transfer stays open at 8.
                if (output.written + bytes.length > transfer.size) {
                    throw new IllegalArgumentException("The download is larger than announced.");
                }
                output.output.write(bytes, 0, bytes.length);
                output.written += bytes.length;
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static final JSObject finishFileBody(PhoneDownloadsPlugin plugin, PluginCall call) {
        // The entry is removed before the checks, so a failed finish also ends the session and
        // later appends see it as inactive.
        ActiveTransfer transfer = plugin.transfers.remove(plugin.transferId(call));
        if (transfer == null) {
            ErrorReporter.stateError("This download is no longer active.");
            return null;
        }

        DownloadResult saved;
        synchronized (transfer) {
            try {
                DownloadTarget output = transfer.output;
                // The byte count must match the announced size exactly; any failure here,
                // including one inside finish, aborts the output and rethrows.
                if (output.written != transfer.size) {
                    throw new IllegalArgumentException("The download is incomplete.");
                }
                saved = output.finish();
            } catch (Exception e) {
                transfer.output.abort();
                throw e;
            }
        }

        DownloadNotifier files = plugin.downloads;
        if (files == null) {
            Intrinsics.throwUninitializedPropertyAccessException("downloads");
            throw null;
        }
        // Each completed download gets a new notification id from the shared counter.
        files.showCompleted(DownloadNotifier.idCounter.incrementAndGet(), saved);
        JSObject response = new JSObject();
        response.put("filename", saved.name);
        return response;
    }

    private static final JSObject abortFileBody(PhoneDownloadsPlugin plugin, PluginCall call) {
        // An unknown or already ended id is not an error, so repeated aborts just resolve.
        ActiveTransfer active = plugin.transfers.remove(plugin.transferId(call));
        if (active != null) {
            synchronized (active) {
                active.output.abort();
            }
        }

        return null;
    }

    @PluginMethod
    public final void downloadUrl(PluginCall call) {
        run(call, () -> downloadUrlBody(this, call));
    }

    @PluginMethod
    public final void beginFile(PluginCall call) {
        final PhoneDownloadsPlugin p = this;
        run(call, () -> beginFileBody(call, p));
    }

    @PluginMethod
    public final void appendFile(PluginCall call) {
        run(call, () -> appendFileBody(this, call));
    }

    @PluginMethod
    public final void finishFile(PluginCall call) {
        run(call, () -> finishFileBody(this, call));
    }

    @PluginMethod
    public final void abortFile(PluginCall call) {
        run(call, () -> abortFileBody(this, call));
    }

    /**
     * Reads the session id that appendFile, finishFile and abortFile share; a missing id is
     * reported through ErrorReporter.stateError.
     */
    private final String transferId(PluginCall call) {
        String id = call.getString("id", null);
        if (id != null) {
            return id;
        }
        ErrorReporter.stateError("Missing download ID.");
        return null;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
