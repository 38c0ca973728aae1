// Stand-in for Cordova's SystemWebViewEngine: its WebView (obfuscated field "a").
package org.apache.cordova.engine;

import android.webkit.WebView;

public class SystemWebViewEngine {
    public WebView a;
}
