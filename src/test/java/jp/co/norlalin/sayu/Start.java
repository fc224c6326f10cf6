package jp.co.norlalin.sayu;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not a test: mvn test -Dstart runs it instead of the tests): launches MainActivity under
 * Robolectric with its permissions granted and prints the URL it loads. Given -Daction=... and
 * -Dargs='[...]' it then plays the Cordova bridge: calls SayuViewPlugin.execute and prints every
 * PluginResult that came within half a second of the first, or within 60 s when none came.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Harness harness = new Harness();
        System.out.println("loaded: " + Harness.loadedUrl(harness.activity));
        SharedPreferences sound = harness.activity.getSharedPreferences("sound_setting", Context.MODE_PRIVATE);
        System.out.println("sound_setting: " + sound.getAll());
        System.out.println("gcm_reg_id: " + PreferenceManager.getDefaultSharedPreferences(harness.activity).getString("gcm_reg_id", ""));

        String action = System.getProperty("action");
        if (action == null) {
            return;
        }
        boolean handled = harness.execute(action, new JSONArray(System.getProperty("args", "[]")));
        System.out.println("execute " + action + ": " + handled);
        if (handled) {
            Harness.idleUntil(() -> !harness.results.isEmpty(), 60000);
            // Results that follow at once, such as a second answer, are printed too.
            Harness.idleFor(500);
        }
        synchronized (harness.results) {
            for (PluginResult result : harness.results) {
                System.out.println("result: " + result.getStatus() + " " + result.getMessage());
            }
        }
    }
}
