/*
 * WebView client that serves the plugin's local file previews from a reserved path under the
 * plugin's base URL and passes every other request to the bridge client. When a page starts
 * loading, it gathers each preview's pending BinarySave, empties the preview map and hands the
 * saves to the plugin's worker. An intercepted request must be GET or HEAD. Its preview is then
 * looked up by id: PDFs are rendered by the PreviewServer, and other files are streamed with
 * support for a Range header. Any exception while serving becomes an empty 403 response.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import prism4.ai.by.lawestro.LocalFilesPlugin;

public final class LocalFilesWebViewClient extends BridgeWebViewClient {
   public final LocalFilesPlugin plugin;

   public LocalFilesWebViewClient(LocalFilesPlugin plugin, Bridge bridge) {
      super(bridge);
      this.plugin = plugin;
   }

   @Override
   public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      view.getClass();
      url.getClass();
      LocalFilesPlugin plugin = this.plugin;
      Iterable previews = plugin.previews.values();
      previews.getClass();
      ArrayList files = new ArrayList();
      Iterator iterator = previews.iterator();

      while (iterator.hasNext()) {
         BinarySave file = ((FilePreview) iterator.next()).binarySave;
         if (file != null) {
            files.add(file);
         }
      }

      // The map is emptied after copying, so the worker receives only the gathered saves and the
      // new page starts with no previews.
      plugin.previews.clear();
      plugin.worker.execute((Runnable) (new ExecuteRunnable(files, plugin, (byte) 25)));
      super.onPageStarted(view, url, favicon);
   }

   @Override
   public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      view.getClass();
      request.getClass();
      String url = request.getUrl().toString();
      url.getClass();
      LocalFilesPlugin plugin = this.plugin;
      // The prefix match is case-sensitive because ignoreCase is false.
      if (!StringsKt.startsWith(url, plugin.getBaseUrl() + "/_prism_local_files_/", false)) {
         return super.shouldInterceptRequest(view, request);
      } else {
         PreviewServer server = plugin.previewServer;
         String rangeHeader = null;
         if (server == null) {
            // A previewServer that was never set throws UninitializedPropertyAccessException here,
            // outside the 403 handler.
            Intrinsics.throwUninitializedPropertyAccessException("previewServer");
            throw null;
         }
         FileStore store = server.provider;
         try {
            String requestUrl = request.getUrl().toString();
            requestUrl.getClass();
            // The URL is checked again against the server's own base URL; a mismatch throws and
            // ends as a 403.
            if (!StringsKt.startsWith(requestUrl, server.baseUrl + "/_prism_local_files_/", false)) {
               throw new IllegalArgumentException("Failed requirement.");
            }
            if (!Intrinsics.areEqual(request.getMethod(), "GET") && !Intrinsics.areEqual(request.getMethod(), "HEAD")) {
               throw new IllegalArgumentException("Failed requirement.");
            }
            String path = request.getUrl().getPath();
            path.getClass();
            // The id is everything after the reserved segment, so "/_prism_local_files_/abc"
            // yields "abc"; a path without that segment is used whole.
            String previewId = StringsKt.substringAfter(path, "/_prism_local_files_/", path);
            FilePreview preview = (FilePreview) server.previews.get(previewId);
            if (preview == null) {
               // An id not found among the server's previews gets an empty 404 plain-text
               // response.
               return PreviewServer.createResponseWithDefaults(404, "Not Found", "text/plain", new ByteArrayInputStream(new byte[0]), null, false, 48);
            }
            String filePath = preview.path;
            store.resolveContentUri(filePath, false);
            if (preview.mimeType.equals("application/pdf")) {
               Uri requestUri = request.getUrl();
               requestUri.getClass();
               return server.renderPdfResponse(preview, previewId, requestUri);
            }
            // A negative size means the length is unknown, so the whole file is served as a 200
            // response and any Range header is ignored.
            long size = store.describeFile(preview.path).getLong("size");
            if (size < 0L) {
               return PreviewServer.createResponseWithDefaults(200, "OK", preview.mimeType,
                     Intrinsics.areEqual(request.getMethod(), "HEAD") ? new ByteArrayInputStream(new byte[0]) : store.openStream(preview.path),
                     null, preview.browserRuntime, 16);
            }
            // Finds the first header named Range, compared without regard to case; without one,
            // rangeHeader stays null.
            Iterator<Map.Entry<String, String>> headers = request.getRequestHeaders().entrySet().iterator();
            Object header;
            do {
               if (!headers.hasNext()) {
                  header = null;
                  break;
               }
               header = headers.next();
            } while (!StringsKt.equals((String) ((Map.Entry) header).getKey(), "Range", true));
            Map.Entry rangeEntry = (Map.Entry) header;
            if (rangeEntry != null) {
               rangeHeader = (String) rangeEntry.getValue();
            }
            LocalFileByteRange range = RangeParser.parse(size, rangeHeader);
            // A range the parser cannot satisfy gets a 416 response whose Content-Range reports
            // only the total size.
            if (range == null) {
               String mimeType = preview.mimeType;
               ByteArrayInputStream emptyStream = new ByteArrayInputStream(new byte[0]);
               Map rangeHeaders = Collections.singletonMap("Content-Range", "bytes */" + size);
               rangeHeaders.getClass();
               return PreviewServer.createResponseWithDefaults(416, "Range Not Satisfiable", mimeType, emptyStream, rangeHeaders, false, 32);
            }
            Pair[] pairs = new Pair[2];
            long start = range.start;
            long end = range.end;
            pairs[0] = new Pair("Accept-Ranges", "bytes");
            // Start and end are inclusive, so a range of 0 to 99 gives Content-Length 100 and
            // Content-Range "bytes 0-99/size".
            String contentLength = String.valueOf(Math.max(0L, end - start + 1L));
            pairs[1] = new Pair("Content-Length", contentLength);
            Map responseHeaders = new LinkedHashMap<>(MapsKt.mapCapacity(2));
            for (int index = 0; index < 2; index++) {
               Pair pair = pairs[index];
               responseHeaders.put(pair.getFirst(), pair.getSecond());
            }
            // Content-Range is sent only when the client asked for a range, matching the 206
            // status chosen below.
            if (rangeHeader != null) {
               responseHeaders.put("Content-Range", "bytes " + start + "-" + end + "/" + size);
            }
            InputStream stream;
            if (Intrinsics.areEqual(request.getMethod(), "HEAD")) {
               // HEAD returns an empty body while still sending the computed length headers.
               stream = new ByteArrayInputStream(new byte[0]);
            } else {
               InputStream input = store.openStream(preview.path);
               long remaining = start;
               try {
                  // skip to the start of the range, reading a byte when skip makes no progress
                  while (remaining > 0L) {
                     long skipped = input.skip(remaining);
                     if (skipped > 0L) {
                        remaining -= skipped;
                        continue;
                     }
                     // Reaching the end of the stream before the range start throws, and the
                     // request ends as a 403.
                     if (input.read() < 0) {
                        throw new IllegalStateException("Check failed.");
                     }
                     remaining += -1L;
                  }
                  // The stream is capped at the range length, so bytes after the end offset are
                  // never sent.
                  stream = new LimitedInputStream(input, Math.max(0L, end - start + 1L), (byte) 1);
               } catch (Exception failure) {
                  // The opened file stream is closed before the failure is rethrown, so a failed
                  // skip does not leave it open.
                  input.close();
                  throw failure;
               }
            }
            return PreviewServer.createResponse(rangeHeader == null ? 200 : 206, rangeHeader == null ? "OK" : "Partial Content", preview.mimeType, stream, responseHeaders, preview.browserRuntime);
         } catch (Exception e) {
            return PreviewServer.createResponseWithDefaults(403, "Forbidden", "text/plain", new ByteArrayInputStream(new byte[0]), null, false, 48);
         }
      }
   }
}
