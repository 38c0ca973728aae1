/*
 * Keeps an AgentBrowserPresentation's state current and keeps the web view off addresses that
 * CoroutineUtilsHelper.isAllowedUrl rejects. History updates, page starts and page finishes each
 * call pushState. A page start in the presentation's active view first calls resetControl. A
 * rejected resource request gets a 403 plain-text reply, and a rejected http or https navigation
 * is cancelled and logged.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class LocalNetworkWebViewClient
extends WebViewClient {
    public final AgentBrowserPresentation presentation;

    public LocalNetworkWebViewClient(AgentBrowserPresentation agentBrowserPresentation) {
        this.presentation = agentBrowserPresentation;
    }

    @Override
    public final void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        webView.getClass();
        url.getClass();
        this.presentation.pushState();
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        webView.getClass();
        url.getClass();
        this.presentation.pushState();
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        webView.getClass();
        url.getClass();
        // Pages starting in any other view only push state.
        if (webView == this.presentation.activeView) {
            this.presentation.resetControl();
        }
        this.presentation.pushState();
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        webView.getClass();
        request.getClass();
        if (CoroutineUtilsHelper.isAllowedUrl(request.getUrl().toString())) {
            // Returning null lets the WebView load the allowed request as usual.
            return null;
        }
        byte[] bytes = "Blocked local or private network request.".getBytes(StandardCharsets.UTF_8);
        Map<String, String> headers = Map.of("Cache-Control", "no-store");
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        // The body is UTF-8, matching the declared encoding, and Cache-Control no-store keeps this
        // reply out of caches.
        return new WebResourceResponse("text/plain", "UTF-8", 403, "Blocked", headers, stream);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        view.getClass();
        request.getClass();
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        // Allowed http and https links fall through to the scheme test below, which then returns
        // false for them.
        if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && !CoroutineUtilsHelper.isAllowedUrl(uri.toString())) {
            AgentBrowserPresentation.logInfo("Blocked a local or private network navigation.");
            return true;
        }
        // Schemes other than http, https, about and data are not loaded in the view.
        if (scheme != null) {
            // True cancels the load. For example, a mailto link returns true and an allowed https
            // link returns false.
            return !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme) && !"about".equalsIgnoreCase(scheme) && !"data".equalsIgnoreCase(scheme);
        }
        // A URI with no scheme is left for the WebView to load.
        return false;
    }
}
