/*
 * Forwards WebView page events to a CapacitorUpdaterPlugin through its static helpers: a page
 * start passes the current time in milliseconds to i0, a page finish calls r0, and both then call
 * m0 with the WebView and the stored serverUrl.
 */
package unnamed;

import android.webkit.WebView;

import ee.forgr.capacitor_updater.CapacitorUpdaterPlugin;

public final class CapacitorPageListener extends WebViewListener {
    public final CapacitorUpdaterPlugin plugin;
    public final String serverUrl;

    public CapacitorPageListener(final CapacitorUpdaterPlugin plugin, final String serverUrl) {
        this.plugin = plugin;
        this.serverUrl = serverUrl;
    }

    @Override
    public final void onPageFinished(final WebView webView) {
        CapacitorUpdaterPlugin.r0(this.plugin, webView);
        CapacitorUpdaterPlugin.m0(this.plugin, webView, this.serverUrl);
    }

    @Override
    public final void onPageStarted(final WebView webView) {
        CapacitorUpdaterPlugin.i0(this.plugin, System.currentTimeMillis());
        CapacitorUpdaterPlugin.m0(this.plugin, webView, this.serverUrl);
    }
}
