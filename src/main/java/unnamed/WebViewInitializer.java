package unnamed;

import android.webkit.WebView;

/** Process-wide WebView setup, run once before the first tab. */
public final class WebViewInitializer {
    private WebViewInitializer() {
    }

    /** Full-page screenshots draw the whole document, not only the visible part. */
    public static void initialize() {
        // Takes effect only if called before any WebView is created in the process.
        WebView.enableSlowWholeDocumentDraw();
    }
}
