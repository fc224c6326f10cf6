/*
 * Opens SettingsActivity from a single-text recording screen started by the plugin's
 * "singleTextRec" action. Changes rows through the preference list and the dialogs they open, then
 * checks what Apply and Cancel leave in sound_setting and what the recording screen does when it
 * resumes.
 */
package jp.co.norlalin.sayu.RevoUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.norlalin.sayu.ASLib;
import jp.co.norlalin.sayu.Harness;
import jp.co.norlalin.sayu.R;
import jp.co.norlalin.sayu.SayuSingleDirector.SayuSingleTextRecViewController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Kept so each test can pause the recording screen at its end.
     */
    private ActivityController<SayuSingleTextRecViewController> screen;

    // A recording screen opened through the plugin, then its settings button tapped.
    private SettingsActivity openSettings() throws Exception {
        Harness harness = new Harness();
        JSONObject params = new JSONObject().put("output_voice_path", "/tmp/settings.caf").put("duration_ms", 2000).put("text", "t");
        harness.execute("singleTextRec", new JSONArray().put(params));
        screen = Harness.startedActivity(SayuSingleTextRecViewController.class);
        screen.get().findViewById(R.id.button_setting).performClick();
        // The settings screen is built and resumed from the intent that the recording screen's
        // button started.
        return Harness.startedActivity(SettingsActivity.class).get();
    }

    private static void tapRow(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        Preference preference = settings.findPreference(key);
        // Rows are matched to the preference by identity and clicked at their adapter position, as
        // a tap on the list would be.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        // idleFor(0) runs the work the click posted, such as showing the row's dialog.
        Harness.idleFor(0);
    }

    private static void choosePreset(SettingsActivity settings, int index) {
        tapRow(settings, "list_recording_preset");
        // index is the row in the preset dialog's list, not a stored preset number: row 5 stores
        // preset 1, and row 8 stores -1.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, index, index);
        Harness.idleFor(0);
    }

    private static SharedPreferences sound(Activity activity) {
        return activity.getSharedPreferences("sound_setting", Context.MODE_PRIVATE);
    }

    @Test
    public void appliedSettingsAreStoredAndReachASLibOnResume() throws Exception {
        SettingsActivity settings = openSettings();
        // Normalize starts on and maximize starts off, so one tap each turns them off and on.
        tapRow(settings, "checkbox_normalize");
        tapRow(settings, "checkbox_maximize");
        // The maximize amount row is keyed by the button_maximize string; its dialog is the
        // "category_dlg" fragment holding a NumberPicker.
        tapRow(settings, settings.getString(R.string.button_maximize));
        Dialog picker = ((DialogFragment) settings.getFragmentManager().findFragmentByTag("category_dlg")).getDialog();
        ((NumberPicker) picker.findViewById(R.id.numPicker)).setValue(5);
        picker.findViewById(R.id.buttonOK).performClick();
        // Picker value 5 is shown as 150% in the row's title and stored as 5.
        assertEquals("150%", settings.findPreference(settings.getString(R.string.button_maximize)).getTitle());
        choosePreset(settings, 5);
        assertEquals("録音プリセット [44.1kHz, Preset 1]", settings.findPreference("list_recording_preset").getTitle());
        settings.findViewById(R.id.button_apply).performClick();

        assertTrue(settings.isFinishing());
        SharedPreferences sound = sound(settings);
        assertEquals(false, sound.getBoolean("enableNormalize", true));
        assertEquals(true, sound.getBoolean("enableMaximize", false));
        assertEquals(5, sound.getInt("maximize", -1));
        assertEquals(1, sound.getInt("recording_preset_type", -1));
        assertEquals(ASLib.AS_SOUND_SAMPLINGRATE_22_05, sound.getInt("recording_sampl_type", -1));
        // Resuming the recording screen reads sound_setting back into ASLib.
        screen.pause().resume();
        assertEquals(1, ASLib.getRecordingPresetType());
        assertEquals(ASLib.AS_SOUND_SAMPLINGRATE_22_05, ASLib.getRecordingSamplType());
        screen.pause();
    }

    @Test
    public void reopenedSettingsShowTheAppliedPresetAtItsRate() throws Exception {
        SettingsActivity settings = openSettings();
        choosePreset(settings, 1);
        settings.findViewById(R.id.button_apply).performClick();

        // Lets the apply settle before the recording screen's settings button is tapped again.
        Harness.idleFor(350);
        screen.get().findViewById(R.id.button_setting).performClick();
        SettingsActivity reopened = Harness.startedActivity(SettingsActivity.class).get();
        // After row 1 is chosen and applied, the reopened list's value is "1".
        assertEquals("1", ((ListPreference) reopened.findPreference("list_recording_preset")).getValue());
        screen.pause();
    }

    @Test
    public void cancelStoresNothing() throws Exception {
        SettingsActivity settings = openSettings();
        tapRow(settings, "checkbox_maximize");
        choosePreset(settings, 6);
        // Cancel closes the screen and leaves the launch values, preset 0 and sampling type 7,
        // stored.
        settings.findViewById(R.id.button_cancel).performClick();

        assertTrue(settings.isFinishing());
        assertEquals(false, sound(settings).getBoolean("enableMaximize", false));
        assertEquals(0, sound(settings).getInt("recording_preset_type", -1));
        assertEquals(7, sound(settings).getInt("recording_sampl_type", -1));
        screen.pause();
    }

    @Test
    public void currentSettingEntryClearsThePresetAndTheScreenAsksForARestart() throws Exception {
        SettingsActivity settings = openSettings();
        // Row 8 is the current-setting entry; applying it stores -1 under both keys.
        choosePreset(settings, 8);
        settings.findViewById(R.id.button_apply).performClick();

        assertEquals(-1, sound(settings).getInt("recording_preset_type", 0));
        assertEquals(-1, sound(settings).getInt("recording_sampl_type", 0));
        screen.pause().resume();
        // With these -1 values stored, the recording screen closes itself when it resumes.
        assertTrue(screen.get().isFinishing());
        screen.pause();
    }
}
