// Stand-in for Capacitor's MockCordovaWebViewImpl: the WebView it evaluates scripts in (compile-only).
package com.getcapacitor.cordova;

import android.webkit.WebView;

public class MockCordovaWebViewImpl {
    public WebView h;
}
