// STAND-IN for Apache Cordova's CallbackContext; not Cordova's code.
package org.apache.cordova;

/** One call of the web front end; its results go back through the web view. */
public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void sendPluginResult(PluginResult pluginResult) {
        webView.sendPluginResult(pluginResult, callbackId);
    }
}
