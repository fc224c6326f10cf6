package jp.co.norlalin.sayu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.norlalin.sayu.RevoUI.MainActivity;
import jp.co.norlalin.sayu.plugin.SayuViewPlugin;

/**
 * Launches the app as a user who grants its permissions, then plays the Cordova bridge's part:
 * a SayuViewPlugin initialised with MainActivity's CordovaInterface, whose results are kept.
 */
public class Harness implements CordovaWebView {

    public final List<PluginResult> results = Collections.synchronizedList(new ArrayList<PluginResult>());
    public final ActivityController<MainActivity> main;
    public final MainActivity activity;
    public final SayuViewPlugin plugin = new SayuViewPlugin();

    public Harness() {
        main = launch();
        activity = main.get();
        plugin.initialize(activity.cordovaInterface, this);
    }

    // MainActivity created and resumed with its permissions granted, once its URL is loaded.
    public static ActivityController<MainActivity> launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> loadedUrl(main.get()) != null, 10000);
        return main;
    }

    public static String loadedUrl(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View view = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        return view instanceof WebView ? shadowOf((WebView) view).getLastLoadedUrl() : null;
    }

    // Runs the main looper's work until condition holds or timeoutMs has passed.
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void idleFor(long ms) {
        idleUntil(() -> false, ms);
    }

    public boolean execute(String action, JSONArray args) throws JSONException {
        return plugin.execute(action, args, new CallbackContext(action, this));
    }

    // The next result of the plugin, waiting up to timeoutMs; null when none came.
    public PluginResult nextResult(long timeoutMs) {
        idleUntil(() -> !results.isEmpty(), timeoutMs);
        return results.isEmpty() ? null : results.remove(0);
    }

    // The screen the app asked Android to start, created and resumed as Android would.
    public static <T extends Activity> ActivityController<T> startedActivity(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Override
    public void sendPluginResult(PluginResult result, String callbackId) {
        results.add(result);
    }
}
