/*
 * Builds a single-list sound settings screen whose preferences live in the "sound_setting" shared
 * preferences file. restorePreference loads the stored values into fields, the preference
 * listeners and the maximize picker change those fields, and updateUI copies them back onto the
 * widgets. The apply button writes the fields with storePreference and closes the screen, while
 * cancel closes it without that write. Normalize and maximize are kept from both being on, and a
 * recording preset pick is checked with ASLib before it is accepted.
 */
package jp.co.norlalin.sayu.RevoUI;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

import com.github.johnpersano.supertoasts.SuperToast;

import java.util.List;

import jp.co.norlalin.sayu.ASLib;
import jp.co.norlalin.sayu.R;
import jp.co.norlalin.sayu.RevoUI.util.DrumPickerDialog;
import jp.co.norlalin.sayu.RevoUI.util.OnClickListener;
import jp.co.norlalin.sayu.Util;

/**
 * A {@link PreferenceActivity} that presents the sound settings as a single
 * list.
 */

public class SettingsActivity extends PreferenceActivity {

    /**
     * Determines whether to always show the simplified settings UI, where
     * settings are presented in a single list.
     */
    private static final boolean ALWAYS_SIMPLE_PREFS = true;

    private static final int MAXIMIZE_RATIO_LIMIT = 10000;
    /**
     * Entry i reads (i*10)+100 percent, so the 991 entries run from "100%" at index 0 to "10000%"
     * at index 990 in steps of 10.
     */
    private static final int MAXIMIZE_LIST_NUM = 991;
    private static String[] maximizeItemList = new String[MAXIMIZE_LIST_NUM];

    private boolean enableNormalize;
    private boolean enableMaximize;
    private CheckBoxPreference normalizeCheckBoxPref;
    private CheckBoxPreference maximizeCheckBoxPref;
    private Preference maximizePref;
    private ListPreference recordingPresetPref;
    /**
     * Index into maximizeItemList, stored under "maximize"; it has to stay within 0..990 because
     * updateUI uses it directly as an array index.
     */
    private int selectedMaximizeIndex;
    /**
     * Stays -1 after the "current settings" entry is picked or when nothing is stored; otherwise
     * it holds the preset type computed from the list index.
     */
    private int recordingPresetType;
    /**
     * Stays -1 until a supported preset is accepted in this screen; after that it replaces the
     * library's preset type in the list title.
     */
    private int recordingPresetTypeTemporary = -1;
    private int recordingSampleType;

    static {

        for(int i=0; i<MAXIMIZE_LIST_NUM; i++){
            maximizeItemList[i] = String.format("%d%%", (i*10)+100);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes before the preferences are added, so every findPreference result reads and writes
        // the "sound_setting" file.
        getPreferenceManager().setSharedPreferencesName("sound_setting");
        setContentView(R.layout.activity_sound_setting);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has set the layout, so the apply and cancel buttons can be found in
        // it.
        setupSimplePreferencesScreen();
    }

    /**
     * Shows the simplified settings UI if the device configuration dictates
     * that a simplified, single-pane UI should be shown.
     */
    @SuppressWarnings("deprecation")
    private void setupSimplePreferencesScreen() {
        if (!isSimplePreferences(this)) {
            return;
        }
        // In the simplified UI, fragments are not used at all and we instead
        // use the older PreferenceActivity APIs.
        // Add 'general' preferences.
        addPreferencesFromResource(R.xml.pref_general);
        // The cast requires "checkbox_normalize" in pref_general to be a CheckBoxPreference.
        normalizeCheckBoxPref = (CheckBoxPreference) findPreference("checkbox_normalize");
        normalizeCheckBoxPref.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener(){
                    @Override
                    public boolean onPreferenceChange(
                            Preference preference, Object newValue) {
                        enableNormalize = (Boolean)newValue;
                        // Turning normalize on turns maximize off, but turning it off leaves
                        // maximize unchanged, so both may end up off and never both on.
                        if(enableNormalize){
                            enableMaximize = !enableNormalize;
                        }
                        // Returning true lets the checkbox take the new value, and updateUI also
                        // sets both boxes from the fields so the other box shows its cleared
                        // state.
                        updateUI();
                        return true;
                    }
                });

        maximizeCheckBoxPref = (CheckBoxPreference) findPreference("checkbox_maximize");
        maximizeCheckBoxPref.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener(){
                    @Override
                    public boolean onPreferenceChange(
                            Preference preference, Object newValue) {
                        enableMaximize = (Boolean)newValue;
                        // Mirrors the normalize listener: turning maximize on turns normalize off.
                        if(enableMaximize){
                            enableNormalize = !enableMaximize;
                        }
                        updateUI();
                        return true;
                    }
                });


        // The lookup key comes from a string resource rather than a literal.
        maximizePref = findPreference(getString(R.string.button_maximize));
        maximizePref.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The picker writes its result straight into the fields, so nothing is
                        // saved until apply.
                        showMaximizeDialog();
                        return true;
                    }
                });

        recordingPresetPref =  (ListPreference) findPreference("list_recording_preset");
        recordingPresetPref.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        int tmpListIndex = Integer.parseInt((String)newValue);
                        // 最後の「現在の設定」項目が選択された場合、
                        // recordingPresetTypeとrecordingSampleTypeをリセットする
                        if(tmpListIndex == 8) {
                            recordingPresetType = -1;
                            recordingSampleType = -1;
                        } else {
                            // リストのインデックスからプリセットタイプを計算し、
                            // 設定できるものかAPIでチェックする
                            int tmpPresetType = tmpListIndex % 4;
                            int tmpSamplingType =
                                    (tmpListIndex < 4) ? ASLib.AS_SOUND_SAMPLINGRATE_44_1
                                            : ASLib.AS_SOUND_SAMPLINGRATE_22_05;
                            // 設定できるプリセットの場合は、そのプリセットを選択し、
                            // できないプリセットの場合はエラーを表示し、選択もしない
                            if (ASLib.checkRecordingFormat(tmpPresetType, tmpSamplingType)) {
                                recordingPresetType = tmpPresetType;
                                recordingSampleType = tmpSamplingType;
                                // Keeps the accepted preset for updateRecordingPresetString, which
                                // otherwise shows the library's current preset.
                                recordingPresetTypeTemporary = recordingPresetType;
                            } else {
                                Util.showSuperToast(SettingsActivity.this,
                                        getResources().getString(R.string.not_supported_format),SuperToast.Background.RED, SuperToast.Duration.MEDIUM);
                                // The list keeps its value.
                                return false;
                            }
                            // Only an accepted preset refreshes the UI here; the reset branch
                            // returns true without calling updateUI.
                            updateUI();
                        }
                        return true;
                    }
                });
        // The OnClickListener base ignores taps that come within 300 ms of the previous one; with
        // no animation it calls onValidClick at once.
        findViewById(R.id.button_apply).setOnClickListener(new OnClickListener(){
            @Override
            public void onValidClick(View v) {
                // Saving happens before finish, so the values are written before the screen
                // closes.
                storePreference();
                finish();
            }
        });
        findViewById(R.id.button_cancel).setOnClickListener(new OnClickListener(){
            @Override
            public void onValidClick(View v) {
                finish();
            }
        });
        // Must run after the preferences are found, because it reads through their shared
        // preferences, and before updateUI, so the widgets show stored values rather than field
        // defaults.
        restorePreference();
        updateUI();
    }

    /**
     * Copies the in-memory fields onto every widget; the listeners and setup call it after
     * changing fields.
     */
    private void updateUI() {
        normalizeCheckBoxPref.setChecked(enableNormalize);
        maximizeCheckBoxPref.setChecked(enableMaximize);
        // The ratio entry can be tapped only while maximize is checked.
        maximizePref.setEnabled(enableMaximize);
        maximizePref.setTitle(maximizeItemList[selectedMaximizeIndex]);
        // A type of -1 skips this, so the list keeps whatever value it already holds.
        if(0<=recordingPresetType && recordingPresetType<=7) {
            // The stored sampling rate picks the half of the list: type 1 becomes "1" at 44.1 kHz
            // and "5" at 22.05 kHz.
            int listIndex = recordingPresetType % 4
                    + ((recordingSampleType == ASLib.AS_SOUND_SAMPLINGRATE_44_1) ? 0 : 4);
            recordingPresetPref.setValue(String.valueOf(listIndex));
        }
        updateRecordingPresetString();
    }

    /**
     * All four preferences share the "sound_setting" file, so each read uses the same store; the
     * defaults are false, false, 0, -1 and -1.
     */
    private void restorePreference() {
        enableNormalize = normalizeCheckBoxPref
                .getSharedPreferences().getBoolean("enableNormalize",false);
        enableMaximize = maximizeCheckBoxPref
                .getSharedPreferences().getBoolean("enableMaximize",false);
        selectedMaximizeIndex = maximizePref
                .getSharedPreferences().getInt("maximize",0);
        recordingPresetType = recordingPresetPref
                .getSharedPreferences().getInt( "recording_preset_type", -1);
        recordingSampleType = recordingPresetPref
                .getSharedPreferences().getInt("recording_sampl_type",-1);
    }

    /**
     * Each editor is committed on its own, so the keys are written in four separate synchronous
     * steps.
     */
    private void storePreference() {
        SharedPreferences.Editor editor = normalizeCheckBoxPref.getEditor();
        editor.putBoolean("enableNormalize",enableNormalize);
        editor.commit();
        editor = maximizeCheckBoxPref.getEditor();
        editor.putBoolean("enableMaximize",enableMaximize);
        editor.commit();
        editor = maximizePref.getEditor();
        editor.putInt("maximize",selectedMaximizeIndex);
        editor.commit();
        editor = recordingPresetPref.getEditor();
        editor.putInt("recording_preset_type", recordingPresetType);
        editor.putInt("recording_sampl_type",recordingSampleType);
        editor.commit();
    }

    /**
     * Opens the picker at the current index; OK updates the index and title directly, and cancel
     * changes nothing.
     */
    private void showMaximizeDialog() {
         DrumPickerDialog dlg = new DrumPickerDialog
                 (maximizeItemList,selectedMaximizeIndex,this,
                 new DrumPickerDialog.Listener() {
                     @Override
                     public void onClickOK(int index, String text, Object context) {
                         selectedMaximizeIndex = index;
                         maximizePref.setTitle(text);
                     }

                     @Override
                     public void onClickCancel(Object user_context) {

                     }
                 });
        dlg.show(getFragmentManager());
    }


    /**
     * Returning false keeps the activity in single-pane layout whatever the screen size.
     */
    @Override
    public boolean onIsMultiPane() {
        return false;
    }

    /**
     * Helper method to determine if the device has an extra-large screen. For
     * example, 10" tablets are extra-large.
     */
    private static boolean isXLargeTablet(Context context) {
        // Masks the size bits out of screenLayout and compares them with the extra-large size
        // constant.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Determines whether the simplified settings UI should be shown. This is
     * forced by ALWAYS_SIMPLE_PREFS above.
     */
    private static boolean isSimplePreferences(Context context) {
        // The constant is true, so setupSimplePreferencesScreen always builds the single list.
        return ALWAYS_SIMPLE_PREFS;
    }

    /**
     * {@inheritDoc}
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<Header> target) {
        if (!isSimplePreferences(this)) {
        }
    }

    /**
     * Sets the list title to the recording preset label followed by the sampling rate and preset
     * names in brackets; each name stays "auto" if its lookup throws, for example when the library
     * returns an index outside the string array.
     */
    private void updateRecordingPresetString() {
        String tmpSamplingRate = "auto";
        String tmpRecordingDevice = "auto";
        try {
            // The sampling rate is taken from the library, not from recordingSampleType, so a
            // preset picked but not yet applied still shows the library's rate.
            int tmp = ASLib.getRecordingSamplType();
            tmpSamplingRate = getResources().getStringArray(R.array.sampling_rates)[tmp];
        } catch (Exception e) {
        }
        try {
            int tmp = ASLib.getRecordingPresetType();
            // Once a preset has been accepted in this screen, its type is looked up instead of the
            // library value.
            if(recordingPresetTypeTemporary != -1){
                tmp = recordingPresetTypeTemporary;
            }
            tmpRecordingDevice = getResources().getStringArray(R.array.entries_list_recording_preset)[tmp];
        } catch (Exception e) {
        }
        String tmpTitle = String.format("%s [%s, %s]", getString(R.string.recording_preset), tmpSamplingRate, tmpRecordingDevice);
        recordingPresetPref.setTitle(tmpTitle);
    }
}
