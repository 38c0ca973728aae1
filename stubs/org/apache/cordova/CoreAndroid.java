// Stand-in for Cordova's CoreAndroid plugin (the web view it posts telephone events to).
package org.apache.cordova;

public class CoreAndroid {
    public CordovaWebView webView;
}
