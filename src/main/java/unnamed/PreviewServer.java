/*
 * Builds WebView responses for file previews. createResponse gives every response no-store caching
 * and nosniff, adds a Content-Security-Policy for HTML, and then applies the caller's headers
 * last. renderPdfResponse opens a file descriptor, wraps it in a PdfRenderer and returns either an
 * HTML viewer for one page or that page as a PNG. The viewer's image points back at the same URL
 * with image=1, so each page view takes two requests.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jdk7.AutoCloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class PreviewServer {
    /**
     * Variant of the HTML policy that allows scripts: the leading sandbox directive becomes one
     * that allows scripts, and an inline script-src is added.
     */
    public static final String CONTENT_SECURITY_POLICY = StringsKt.replace("sandbox; default-src 'none'; style-src 'unsafe-inline'; img-src data:; font-src data:; media-src data:; base-uri 'none'; form-action 'none'", "sandbox;", "sandbox allow-scripts; script-src 'unsafe-inline';", false);
    public final String baseUrl;
    public final Map previews;
    public final FileStore provider;

    public PreviewServer(FileStore provider, String str, Map map) {
        str.getClass();
        map.getClass();
        this.provider = provider;
        this.baseUrl = str;
        this.previews = map;
    }

    public static WebResourceResponse createResponse(int i, String str, String str2, InputStream inputStream, Map map, boolean z) {
        Map responseHeaders = new LinkedHashMap(MapsKt.mapCapacity(2));
        for (Pair mimeEntry : new Pair[]{new Pair("Cache-Control", "no-store"), new Pair("X-Content-Type-Options", "nosniff")}) {
            responseHeaders.put(mimeEntry.getFirst(), mimeEntry.getSecond());
        }
        // Only text/html gets a policy here, and z chooses between the policy that allows scripts
        // and the one that does not.
        if (str2.equals("text/html")) {
            responseHeaders.put("Content-Security-Policy", z ? CONTENT_SECURITY_POLICY : "sandbox; default-src 'none'; style-src 'unsafe-inline'; img-src data:; font-src data:; media-src data:; base-uri 'none'; form-action 'none'");
        }
        // The caller's headers go in last, so they replace any default header with the same name,
        // as the PDF viewer does with its own policy.
        responseHeaders.putAll(map);
        return new WebResourceResponse(str2, "UTF-8", i, str, responseHeaders, inputStream);
    }

    public final WebResourceResponse renderPdfResponse(FilePreview filePreview, String str, Uri uri) {
        try {
            int i = 0;
            FileStore nativeFiles = this.provider;
            String str2 = filePreview.path;
            nativeFiles.getClass();
            // A non-null content URI is opened read-only through the ContentResolver, and a null
            // result there is reported and returned as null. Without a content URI, the path is
            // resolved against local storage.
            Uri contentUri = nativeFiles.resolveContentUri(str2, false);
            ParcelFileDescriptor parcelFileDescriptor;
            if (contentUri != null) {
                parcelFileDescriptor = nativeFiles.context.getContentResolver().openFileDescriptor(contentUri, "r");
                if (parcelFileDescriptor == null) {
                    ErrorReporter.report("Cannot read the document.");
                    return null;
                }
            } else {
                FileSystemAccess fileSystemAccess = nativeFiles.rootStorage;
                // 268435456 is ParcelFileDescriptor.MODE_READ_ONLY.
                parcelFileDescriptor = ParcelFileDescriptor.open(fileSystemAccess.resolve(str2, false).file, 268435456);
                parcelFileDescriptor.getClass();
            }
            WebResourceResponse response;
            try {
                PdfRenderer pdfRenderer = new PdfRenderer(parcelFileDescriptor);
                try {
                    // A missing or non-numeric page parameter leaves the index at 0, so page=abc
                    // shows the first page.
                    String queryParameter = uri.getQueryParameter("page");
                    if (queryParameter != null) {
                        Integer pageNumber = StringsKt.toIntOrNull(queryParameter, 10);
                        if (pageNumber != null) {
                            i = pageNumber.intValue();
                        }
                    }
                    // For a three-page document, page=3 or page=-1 throws here; the handlers below
                    // close the renderer and the descriptor before the error leaves.
                    if (i < 0 || i >= pdfRenderer.getPageCount()) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    if (Intrinsics.areEqual(uri.getQueryParameter("image"), "1")) {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        PdfRenderer.Page openPage = pdfRenderer.openPage(i);
                        try {
                            // The scale fits the page into 1200 by 1600 pixels and is capped at 2.
                            // A 612 by 792 page gives min(1.96, 2.02, 2) = 1.96, which makes a
                            // 1200 by 1552 bitmap.
                            double min = Math.min(1200.0d / openPage.getWidth(), Math.min(1600.0d / openPage.getHeight(), 2.0d));
                            Bitmap createBitmap = Bitmap.createBitmap(Math.max(1, (int) (openPage.getWidth() * min)), Math.max(1, (int) (openPage.getHeight() * min)), Bitmap.Config.ARGB_8888);
                            createBitmap.getClass();
                            try {
                                // The bitmap is first filled with -1 (opaque white), so blank
                                // areas of the page come out white in the PNG instead of
                                // transparent; render mode 1 renders for display.
                                createBitmap.eraseColor(-1);
                                openPage.render(createBitmap, null, null, 1);
                                createBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                            } finally {
                                createBitmap.recycle();
                            }
                        } catch (Throwable pageError) {
                            // closeFinally closes the page and adds any failure during close to
                            // the original error as a suppressed exception before the error is
                            // rethrown; the renderer and the descriptor are closed the same way.
                            AutoCloseableKt.closeFinally(openPage, pageError);
                            throw pageError;
                        }
                        AutoCloseableKt.closeFinally(openPage, null);
                        response = createResponseWithDefaults(200, "OK", "image/png", new ByteArrayInputStream(byteArrayOutputStream.toByteArray()), null, false, 48);
                    } else {
                        String str3 = TextUtils.htmlEncode(this.baseUrl + "/_prism_local_files_/" + str);
                        // Previous and next links appear only when such a page exists. The counter
                        // shows 1-based numbers, so index 0 of 3 pages reads 1 / 3.
                        String str4 = i > 0 ? "<a href='" + str3 + "?page=" + (i - 1) + "' aria-label='Previous page'>←</a>" : "";
                        int i2 = i + 1;
                        String str5 = i2 < pdfRenderer.getPageCount() ? "<a href='" + str3 + "?page=" + i2 + "' aria-label='Next page'>→</a>" : "";
                        String htmlEncode = TextUtils.htmlEncode(nativeFiles.describeFile(filePreview.path).getString("name"));
                        // The &amp; inside the src attribute decodes to &, so the image request
                        // carries both page and image=1.
                        byte[] bytes = ("<!doctype html><html><head><meta name='viewport' content='width=device-width,initial-scale=1'><title>" + htmlEncode + "</title><style>body{margin:0;background:#eee;text-align:center;font:16px system-ui}nav{position:sticky;top:0;background:white;padding:12px}a{padding:12px}img{max-width:100%;height:auto}</style></head><body><nav>" + str4 + " " + i2 + " / " + pdfRenderer.getPageCount() + " " + str5 + "</nav><img alt='" + htmlEncode + "' src='" + str3 + "?page=" + i + "&amp;image=1'></body></html>").getBytes(Charsets.UTF_8);
                        bytes.getClass();
                        // Because putAll runs last, this stricter policy, with img-src 'self',
                        // replaces the default HTML policy.
                        response = createResponseWithDefaults(200, "OK", "text/html", new ByteArrayInputStream(bytes), Collections.singletonMap("Content-Security-Policy", "default-src 'none'; img-src 'self'; style-src 'unsafe-inline'; sandbox"), false, 32);
                    }
                } catch (Throwable rendererError) {
                    AutoCloseableKt.closeFinally(pdfRenderer, rendererError);
                    throw rendererError;
                }
                AutoCloseableKt.closeFinally(pdfRenderer, null);
            } catch (Throwable descriptorError) {
                CloseableKt.closeFinally(parcelFileDescriptor, descriptorError);
                throw descriptorError;
            }
            parcelFileDescriptor.close();
            return response;
        } catch (Throwable undeclared) {
            // Checked exceptions, such as an IOException from opening the file, leave unwrapped
            // through sneakyThrow.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Bit 16 of i2 replaces the header map with an empty one, and bit 32 forces z to false. 48
     * does both, while 32 keeps the caller's map.
     */
    public static WebResourceResponse createResponseWithDefaults(int i, String str, String str2, InputStream inputStream, Map map, boolean z, int i2) {
        if ((i2 & 16) != 0) {
            map = MapsKt.emptyMap();
        }
        if ((i2 & 32) != 0) {
            z = false;
        }
        return createResponse(i, str, str2, inputStream, map, z);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
        // return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
