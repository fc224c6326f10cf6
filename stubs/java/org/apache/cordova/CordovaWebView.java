// STAND-IN for Apache Cordova's CordovaWebView, the bridge to the web front end; not Cordova's code.
package org.apache.cordova;

/** Takes a plugin's results back to the web front end. */
public interface CordovaWebView {
    void sendPluginResult(PluginResult result, String callbackId);
}
