/*
 * Launches MainActivity under Robolectric, once with every permission it asks for already granted
 * and once with them denied. Checks what the first start sets up and when the web front end gets
 * loaded.
 */
package jp.co.norlalin.sayu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import jp.co.norlalin.sayu.RevoUI.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void grantedLaunchSetsUpAndLoadsTheFrontEnd() {
        MainActivity activity = Harness.launch().get();

        assertEquals("file:///android_asset/www/index.html", Harness.loadedUrl(activity));
        // A fresh start stores preset 0 and sampling type 7 in sound_setting, the same values
        // SettingsActivityTest expects to remain after a cancel.
        SharedPreferences sound = activity.getSharedPreferences("sound_setting", Context.MODE_PRIVATE);
        assertEquals(0, sound.getInt("recording_preset_type", -1));
        assertEquals(7, sound.getInt("recording_sampl_type", -1));
        assertEquals("/data/data/jp.co.norlalin.sayu/files/", Env.LOCAL_DOCUMENT_PATH);
        assertTrue(new File(Env.LOCAL_CACHES_PATH).isDirectory());
        assertTrue(new File(Env.LOCAL_DOCUMENT_PATH).isDirectory());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("jp.co.norlalin.sayu:dummy-sender", prefs.getString("gcm_reg_id", ""));
        assertTrue(MainActivity.isActive);
    }

    @Test
    public void deniedPermissionEndsInTheAppSettingsDialogAndAGrantThereLoadsThePage() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        // The user denies the request the activity made.
        activity.onRequestPermissionsResult(1000, new String[0], new int[0]);
        Harness.idleFor(200);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_title), shadowOf(dialog).getTitle());
        // While the permissions are missing, the page is not loaded at all.
        assertNull(Harness.loadedUrl(activity));

        // OK opens the app's settings, after the request made at start, where the user grants them
        // all, then comes back.
        shadowOf(activity).getNextStartedActivity();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idleFor(0) runs the main looper's pending work once, so the click's effects are in place
        // before the started intents are read.
        Harness.idleFor(0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The app goes through stop and restart, as when the user leaves for the settings screen
        // and comes back. The grant made in between is what lets the restart load the page.
        main.pause().stop();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.restart().resume();
        assertTrue(Harness.idleUntil(() -> Harness.loadedUrl(activity) != null, 10000));
    }
}
