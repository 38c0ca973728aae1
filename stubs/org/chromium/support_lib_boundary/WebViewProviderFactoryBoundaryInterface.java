// Stand-in for androidx.webkit's boundary interface to the WebView APK's provider factory (compile-only).
package org.chromium.support_lib_boundary;

public interface WebViewProviderFactoryBoundaryInterface {
}
