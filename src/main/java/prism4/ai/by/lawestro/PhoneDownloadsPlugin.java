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
import unnamed.BridgeCall;
import unnamed.BridgeMethod;
import unnamed.BridgePlugin;
import unnamed.Checks;
import unnamed.Concat;
import unnamed.DownloadStore;
import unnamed.Failures;
import unnamed.FileTarget;
import unnamed.JsonResult;
import unnamed.ListUtils;
import unnamed.Origins;
import unnamed.PendingFile;
import unnamed.PhoneDownloadsCompanion;
import unnamed.PluginInfo;
import unnamed.Producer;
import unnamed.SavedFile;
import unnamed.StringChecks;
import unnamed.UriUtils;

@PluginInfo(name = "PhoneDownloads")
public final class PhoneDownloadsPlugin extends BridgePlugin {
    @Deprecated
    public static final int MAX_CHUNK_BASE64_LENGTH = 5592408;
    private static final PhoneDownloadsCompanion Companion = new PhoneDownloadsCompanion();
    private final ExecutorService worker = Executors.newCachedThreadPool();
    private final ConcurrentHashMap<String, ActiveTransfer> transfers = new ConcurrentHashMap<>();
    private DownloadStore downloads;

    @Override
    public void load() {
        this.downloads = new DownloadStore(Objects.requireNonNull(getContext()));
    }

    @Override
    public void handleOnDestroy() {
        List<ActiveTransfer> active = ListUtils.toList(this.transfers.values());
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

    private void run(BridgeCall call, Producer work) {
        this.worker.execute(() -> deliverResult(call, work));
    }

    private static void deliverResult(BridgeCall call, Producer work) {
        try {
            JsonResult result = (JsonResult) work.invoke();
            if (result == null) {
                result = new JsonResult();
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

    private static final JsonResult downloadUrlBody(PhoneDownloadsPlugin plugin, BridgeCall call) {
        try {
            DownloadStore files = plugin.downloads;
            if (files == null) {
                Checks.throwUninitialized("downloads");
                throw null;
            }
            String url = call.getString("url", null);
            if (url == null) {
                Failures.stateError("Missing download address.");
                return null;
            }
            String preferredName = call.getString("filename", null);
            URI downloadUrl = UriUtils.parse(url);
            for (int hop = 0; ; hop++) {
                HttpURLConnection connection = (HttpURLConnection) downloadUrl.toURL().openConnection();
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
                if (parsed != null && parsed.getRawUserInfo() == null) {
                    String host = parsed.getHost();
                    if (host != null && host.length() != 0) {
                        String port = parsed.getPort() == -1 ? "" : Concat.withPrefix(parsed.getPort(), ":");
                        downloadOrigin = Origins.normalize(parsed.getScheme() + "://" + parsed.getHost() + port);
                    }
                }
                if (downloadOrigin != null) {
                    String cookie = CookieManager.getInstance().getCookie(downloadUrl.toString());
                    if (cookie != null) {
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
                        downloadUrl = UriUtils.parse(downloadUrl.resolve(redirect).toString());
                    } else {
                        if (status < 200 || status >= 300) {
                            throw new IllegalStateException("The server answered HTTP " + status + '.');
                        }
                        SavedFile saved = files.save(
                                DownloadStore.describe(
                                        preferredName,
                                        connection.getHeaderField("Content-Disposition"),
                                        downloadUrl.toString(),
                                        connection.getContentType()
                                ),
                                connection
                        );
                        JsonResult response = new JsonResult();
                        response.put("filename", saved.name);
                        return response;
                    }
                } finally {
                    connection.disconnect();
                }
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static final JsonResult beginFileBody(BridgeCall call, PhoneDownloadsPlugin plugin) {
        long size = call.data.optLong("size", -1L);
        if (size < 0) {
            Failures.argumentError("Missing download size.");
            return null;
        }
        if (plugin.downloads == null) {
            Checks.throwUninitialized("downloads");
            throw null;
        }
        FileTarget info = DownloadStore.describe(call.getString("filename", null), null, null, call.getString("mimeType", null));
        String id = UUID.randomUUID().toString();
        Map<String, ActiveTransfer> map = plugin.transfers;
        DownloadStore files = plugin.downloads;
        if (files == null) {
            Checks.throwUninitialized("downloads");
            throw null;
        }
        map.put(id, new ActiveTransfer(files.openOutput(info), size));

        JsonResult response = new JsonResult();
        response.put("id", id);
        return response;
    }

    private static final JsonResult appendFileBody(PhoneDownloadsPlugin plugin, BridgeCall call) {
        try {
            ActiveTransfer transfer = plugin.transfers.get(plugin.transferId(call));
            if (transfer == null) {
                Failures.stateError("This download is no longer active.");
                return null;
            }

            String base64 = call.getString("data", null);
            if (base64 == null) {
                Failures.stateError("Missing download bytes.");
                return null;
            }
            if (base64.length() > MAX_CHUNK_BASE64_LENGTH) {
                Failures.argumentError("The download chunk is too large.");
                return null;
            }

            byte[] bytes = Base64.decode(base64, 2);
            synchronized (transfer) {
                PendingFile output = transfer.output;
                if (output.written + bytes.length > transfer.size) {
                    throw new IllegalArgumentException("The download is larger than announced.");
                }
                output.stream.write(bytes, 0, bytes.length);
                output.written += bytes.length;
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static final JsonResult finishFileBody(PhoneDownloadsPlugin plugin, BridgeCall call) {
        ActiveTransfer transfer = plugin.transfers.remove(plugin.transferId(call));
        if (transfer == null) {
            Failures.stateError("This download is no longer active.");
            return null;
        }

        SavedFile saved;
        synchronized (transfer) {
            try {
                PendingFile output = transfer.output;
                if (output.written != transfer.size) {
                    throw new IllegalArgumentException("The download is incomplete.");
                }
                saved = output.commit();
            } catch (Exception e) {
                transfer.output.abort();
                throw e;
            }
        }

        DownloadStore files = plugin.downloads;
        if (files == null) {
            Checks.throwUninitialized("downloads");
            throw null;
        }
        files.announce(DownloadStore.nextId.incrementAndGet(), saved);
        JsonResult response = new JsonResult();
        response.put("filename", saved.name);
        return response;
    }

    private static final JsonResult abortFileBody(PhoneDownloadsPlugin plugin, BridgeCall call) {
        ActiveTransfer active = plugin.transfers.remove(plugin.transferId(call));
        if (active != null) {
            synchronized (active) {
                active.output.abort();
            }
        }

        return null;
    }

    @BridgeMethod
    public final void downloadUrl(BridgeCall call) {
        run(call, () -> downloadUrlBody(this, call));
    }

    @BridgeMethod
    public final void beginFile(BridgeCall call) {
        final PhoneDownloadsPlugin p = this;
        run(call, () -> beginFileBody(call, p));
    }

    @BridgeMethod
    public final void appendFile(BridgeCall call) {
        run(call, () -> appendFileBody(this, call));
    }

    @BridgeMethod
    public final void finishFile(BridgeCall call) {
        run(call, () -> finishFileBody(this, call));
    }

    @BridgeMethod
    public final void abortFile(BridgeCall call) {
        run(call, () -> abortFileBody(this, call));
    }

    private final String transferId(BridgeCall call) {
        String id = call.getString("id", null);
        if (id != null) {
            return id;
        }
        Failures.stateError("Missing download ID.");
        return null;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
