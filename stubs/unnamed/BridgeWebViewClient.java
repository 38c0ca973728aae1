// Stand-in for Capacitor's BridgeWebViewClient: tells the bridge's page listeners when a page starts and finishes.
package unnamed;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

public class BridgeWebViewClient extends WebViewClient {
    protected final Bridge bridge;

    public BridgeWebViewClient(Bridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Null here, so requests go to the network; Capacitor serves the app's assets locally.
        return null;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        for (WebViewListener listener : new ArrayList<>(bridge.pageListeners)) {
            listener.onPageStarted(view);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        for (WebViewListener listener : new ArrayList<>(bridge.pageListeners)) {
            listener.onPageFinished(view);
        }
    }
}
