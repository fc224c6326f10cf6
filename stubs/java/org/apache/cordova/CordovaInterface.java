// STAND-IN for Apache Cordova's CordovaInterface; not Cordova's code.
package org.apache.cordova;

import android.app.Activity;

import java.util.concurrent.ExecutorService;

/** What a plugin gets from the activity that hosts it. */
public interface CordovaInterface {
    Activity getActivity();

    ExecutorService getThreadPool();

    void setActivityResultCallback(CordovaPlugin plugin);
}
