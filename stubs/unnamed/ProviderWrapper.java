// Stand-in for androidx.webkit's WebViewProviderFactoryAdapter (compile-only: the glue is never present here).
package unnamed;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

public final class ProviderWrapper implements WebViewProviderFactory {
    public final WebViewProviderFactoryBoundaryInterface boundary;

    public ProviderWrapper(WebViewProviderFactoryBoundaryInterface boundary, byte kind) {
        this.boundary = boundary;
    }

    @Override
    public WebViewProviderBoundaryInterface createWebView(WebView webView) {
        throw new UnsupportedOperationException("WebView support-library glue is not available.");
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        throw new UnsupportedOperationException("WebView support-library glue is not available.");
    }

    @Override
    public String[] getSupportedFeatures() {
        // No features here; the real adapter asks the WebView provider.
        return new String[0];
    }
}
