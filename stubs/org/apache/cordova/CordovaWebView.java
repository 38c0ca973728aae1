// Stand-in for Cordova's CordovaWebView (its plugin manager).
package org.apache.cordova;

public interface CordovaWebView {
    unnamed.PluginRegistry getPluginManager();
}
