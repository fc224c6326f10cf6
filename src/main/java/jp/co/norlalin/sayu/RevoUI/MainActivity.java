/*
 * Entry screen of the Cordova host app. On start it makes sure the audio and storage permissions
 * are granted, sending the user to the system app settings until they are, and then runs
 * initialize. initialize creates ASLib, restores and saves the recording preset, fills the Env
 * globals, starts Twitter and Crashlytics, and launches a background task that registers for GCM
 * push through Kii. The Cordova start page is loaded only after that task finishes. Audio focus is
 * held between onResume and onPause, and onDestroy tears down ASLib and kills the process.
 */
package jp.co.norlalin.sayu.RevoUI;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.Display;

import com.crashlytics.android.Crashlytics;
import com.github.johnpersano.supertoasts.SuperToast;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.kii.cloud.storage.Kii;
import com.kii.cloud.storage.KiiUser;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.norlalin.sayu.ASLib;
import jp.co.norlalin.sayu.Env;
import jp.co.norlalin.sayu.R;
import jp.co.norlalin.sayu.RevoBase.RevoFoundation;
import jp.co.norlalin.sayu.Util;

import net.app_c.sdk.AppC;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity implements AppC.OnItemStoreViewListener {

    /**
     * Ties onRequestPermissionsResult to the request made in requestPermissions.
     */
    private static final int REQUESTCODE_PERMISSION_RESULT = 1000;
    private static String[] sPermissions = {
            Manifest.permission.RECORD_AUDIO,               // audio
            Manifest.permission.READ_EXTERNAL_STORAGE,      // sdcard
            Manifest.permission.WRITE_EXTERNAL_STORAGE      // sdcard
    };

    /**
     * Static flag that is true only between onResume and onPause, readable elsewhere without a
     * reference to the activity.
     */
    public static boolean isActive = false;
    /**
     * Per-permission counter of how many times each permission has been requested; 0 means it was
     * never asked.
     */
    private SharedPreferences mSpRequestPermission;
    /**
     * True while the user is sent to app settings; onResume then checks the permissions again.
     */
    private boolean mOpenedAppSettings = false;

    //
    // AppC（ストア）のイベントをキャッチするメソッドをoverrideする。
    //
    @Override
    public void onClosedView(){
    }

    //---------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSpRequestPermission = getSharedPreferences("RequestPermission", Context.MODE_PRIVATE);

        // Below Android M, permissions are granted at install time, so this stays true and
        // initialize runs directly.
        boolean isGranted = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isGranted = isGranted();

            if (!isGranted) {
                // When a request dialog was shown, onCreate stops here and waits for
                // onRequestPermissionsResult.
                if (requestPermissions()) {
                return;
                }
            }
        }

        if (isGranted) {
            initialize();
        } else {
            // Reached when nothing could be requested: every denied permission was asked before
            // and the system shows no rationale for it, so only the settings screen can grant it.
            openAppSettings();
        }
    }

    private boolean isGranted() {
        // Any single denied permission makes the result false.
        for (String p: sPermissions) {
            if (ActivityCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }

    private boolean requestPermissions() {
        boolean result = true;

        ArrayList<String> reqPermissions = new ArrayList<>();
        for (String p: sPermissions) {
            // A permission is asked for if it was never asked before or the system says a
            // rationale should be shown. On first launch all three counters are 0, so all three
            // are requested.
            if (mSpRequestPermission.getInt(p, 0) == 0 || ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                reqPermissions.add(p);
            }
        }

        if (reqPermissions.size() > 0) {
            // Asks only for the filtered subset; the answer arrives in onRequestPermissionsResult
            // with the request code above.
            ActivityCompat.requestPermissions(this, reqPermissions.toArray(new String[0]), REQUESTCODE_PERMISSION_RESULT);
            SharedPreferences.Editor editor = mSpRequestPermission.edit();
            for (String p: reqPermissions) {
                // Counts each request, so later that permission is re-requested only while the
                // rationale flag is set.
                editor.putInt(p, mSpRequestPermission.getInt(p, 0) + 1);
            }
            editor.commit();
        } else {
            // false tells onCreate that no dialog was shown.
            result = false;
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] sPermissions, int[] grantResults) {
        if (requestCode == REQUESTCODE_PERMISSION_RESULT) {
            // Checks the actual permission state rather than grantResults, so a partial grant
            // still leads to the settings dialog.
            if (isGranted()) {
                initialize();
            } else {
                openAppSettings();
            }
        }
    }

    private void openAppSettings() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.permission_title))
                .setMessage(getString(R.string.permission_message))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    // Set before leaving so that onResume, on return, checks the permissions again
                    // and either initializes or shows this dialog again.
                    mOpenedAppSettings = true;
                    startActivity(intent);
                    }
                })
                .create()
                .show();
    }

    private void initialize() {
        //---------------------------------------------------------------------------
        if (!ASLib.CreateASLib()) {
            // The dialog's only button finishes the activity, so nothing else is initialized on an
            // unsupported device.
            showNotSupportDlg();    
        }
        else if (!ASLib.isAvailableSoundPlayer()) {
            showNotSupportDlg();
        }
        else {
            // 端末保存された録音プリセットデータの復元
            SharedPreferences pref = getSharedPreferences("sound_setting", Context.MODE_PRIVATE);

            // Check PresetType & SamplFreq
            int recording_preset_type = pref.getInt("recording_preset_type", -1);
            int recording_sampl_type = pref.getInt("recording_sampl_type", -1);

            // 更新
            if (recording_preset_type >= 0 && recording_sampl_type >= 0) {
                ASLib.setRecordingPresetType(recording_preset_type);
                ASLib.setRecordingSamplType(recording_sampl_type);
            }

            // Without a recorder the settings are not saved, so unless an earlier run stored them,
            // BaseActivity.onResume closes its screen with a restart message.
            if (!ASLib.isAvailableSoundRecorder()) {
                Util.showSuperToast(this, getResources().getString(R.string.not_supported_recording)
                            , SuperToast.Background.RED, SuperToast.Duration.MEDIUM);
            }
            else {
                // Read back from ASLib so the stored values reflect its state after the restore
                // above.
                recording_preset_type = ASLib.getRecordingPresetType();
                recording_sampl_type = ASLib.getRecordingSamplType();

                // 録音設定を端末に保存。
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("recording_preset_type", recording_preset_type);
                editor.putInt("recording_sampl_type", recording_sampl_type);
                editor.commit();
            }

            // アプリケーションコンテキスト
            Env.appContext = getApplicationContext();

            // Android側のキャッシュファイル・ドキュメントファイルの保存場所
            Env.LOCAL_CACHES_PATH = "/data/data/" + getPackageName() + "/cache/";
            // Built from the package name, e.g. package a.b gives /data/data/a.b/files/.
            Env.LOCAL_DOCUMENT_PATH = "/data/data/" + getPackageName() + "/files/";

            // ディレクトリの作成
            RevoFoundation.LLDirectoryCreate(Env.LOCAL_CACHES_PATH);
            RevoFoundation.LLDirectoryCreate(Env.LOCAL_DOCUMENT_PATH);

            // ディスプレイサイズ
            Display     display = getWindowManager().getDefaultDisplay();
            DisplayMetrics  met = new DisplayMetrics();
            display.getMetrics(met);
            Env.displayWidth    = met.widthPixels;
            Env.displayHeight   = met.heightPixels;
            Env.displayScale    = Util.getDisplayScale(this);

            // OTHER
            TwitterAuthConfig authConfig = new TwitterAuthConfig(ASLib.TWITTER_CONSUMER_KEY(), ASLib.TWITTER_CONSUMER_SECRET());

            TwitterConfig config = new TwitterConfig.Builder(this)
                    .twitterAuthConfig(authConfig)
                    .build();
            Twitter.initialize(config);

            // crashlytics
            Fabric.with(this, new Crashlytics());

            // GCM登録
            new GCMRegistrationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
    }
        
    /**
     * Called from GCMRegistrationTask's background thread. The steps run in order: register, log
     * in, install. Any failure logs a message and returns false before anything is saved.
     */
    private boolean initPushNotification(Context ctx) {
        String regId;

        // GCMレジストレーションIDの取得
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(ctx);
            // Blocking network call, which is why this runs in the background task.
            regId = gcm.register(ASLib.GCM_PRODUCT_ID());
        }
        catch(Exception e) {
            RevoFoundation.SayuLog("Failed to register GCM.");
            // Returning before any preferences are written leaves the cached id empty, so the next
            // launch retries.
            return false;
        }



        // ユーザIDの取得
        String lang = getString(R.string.lang);

        // ログイン ユーザID
        try {
            // The login id depends on the lang string resource, so each app language logs in as
            // its own shared user.
            String userid = String.format("revonance_original_norlalin_%s", lang);
            KiiUser.logIn(userid, ASLib.USER_PSEUDO_PASS());
        }
        catch (Exception e) {
            RevoFoundation.SayuLog("仮ユーザーログイン失敗");
            return false;
        }

        // regIdを登録
        try {
            // Binds the registration id to the logged-in user's push installation.
            KiiUser.pushInstallation().install(regId);
        }
        catch (Exception e) {
            RevoFoundation.SayuLog("デバイストークン登録失敗");
            return false;
        }

        // regIdを保存. Only once the device is installed, so a failed step is retried at the next
        // launch.
        GCMPreference.setRegistrationId(ctx, regId);

        return true;
    }

    //---------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
        requestAudioFocus();
        isActive = true;
        // Set only after returning from openAppSettings; other resumes skip the permission check.
        if (mOpenedAppSettings) {
            mOpenedAppSettings = false;
            if (isGranted()) {
                initialize();
            } else {
                openAppSettings();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        abandonAudioFocus();
        isActive = false;
    }

    @Override
    public void onDestroy()
    {
        // After the base cleanup, ASLib is destroyed and the process is killed, so native state
        // never outlives this activity; the next launch starts a fresh process and runs initialize
        // again.
        super.onDestroy();

        // ASLib の破棄
        ASLib.DestroyASLib();

        // NDKの終了保証
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    //---------------------------------------------------------------------------
    // AudioFocus
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener()
    {
        @Override
        public void onAudioFocusChange(int focusChange)
        {
            // なにもしない。
        }
    };

    //--------------------------------------------------------------------------------------
    private void requestAudioFocus()
    {
        AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
        am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    //--------------------------------------------------------------------------------------
    private void abandonAudioFocus()
    {
        AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
        am.abandonAudioFocus(audioFocusListener);
    }

    //--------------------------------------------------------------------------------------
    private void showNotSupportDlg()
    {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        // Not cancelable, so the only way out is OK, which finishes the activity.
        dlg.setCancelable(false);
        dlg.setMessage(getResources().getString(R.string.not_supported_device));
        dlg.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                MainActivity.this.finish();
            }
        });
        dlg.create().show();
    }

    /**
     * Runs the Kii setup and push registration off the main thread, then loads the Cordova launch
     * page on the main thread whether or not registration worked.
     */
    private class GCMRegistrationTask extends AsyncTask<Activity, Void, Boolean> {
        private WeakReference<Activity>   _act;

        @Override
        protected Boolean doInBackground(Activity... params) {
            // Kept as a weak reference; onPostExecute loads the page only if the reference is
            // still set.
            _act = new WeakReference<Activity>(params[0]);
            Context ctx = _act.get().getApplicationContext();

            // Kii初期化を保証
            Kii.initialize(ASLib.KII_ID_RELEASE(), ASLib.KII_KEY_RELEASE(), Kii.Site.JP);

            // GCM初期化
            String regId = GCMPreference.getRegistrationId(ctx);

            // A cached id for the current app version skips the network steps. An empty one, after
            // first install or an update, triggers full registration.
            if (regId.isEmpty()) {
                if (!initPushNotification(ctx)) {
                    return false;
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (_act.get() != null) {
                if (!result) {
                    RevoFoundation.SayuLog("GCM初期化失敗");
                }

                // Launch
                MainActivity.this.loadUrl(MainActivity.this.launchUrl);
            }
        }
    }
}
