// Stand-in for Capacitor's WebViewListener (page start/finish notifications).
package unnamed;

import android.webkit.WebView;

public abstract class WebViewListener {
    public void onPageStarted(WebView webView) {
    }

    public void onPageFinished(WebView webView) {
    }
}
