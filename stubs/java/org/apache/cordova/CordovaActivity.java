// STAND-IN for Apache Cordova's CordovaActivity (the host of the web front end); not Cordova's code.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the web front end into a WebView and gives plugins a CordovaInterface; an activity result
 * goes to the plugin set by setActivityResultCallback.
 */
public class CordovaActivity extends Activity {

    protected String launchUrl = "file:///android_asset/www/index.html";

    private CordovaPlugin activityResultCallback;
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    public final CordovaInterface cordovaInterface = new CordovaInterface() {
        @Override
        public Activity getActivity() {
            return CordovaActivity.this;
        }

        @Override
        public ExecutorService getThreadPool() {
            return threadPool;
        }

        @Override
        public void setActivityResultCallback(CordovaPlugin plugin) {
            activityResultCallback = plugin;
        }
    };

    public void loadUrl(String url) {
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (activityResultCallback != null) {
            activityResultCallback.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
