/*
 * Serves as the shared base for the app's screens. onCreate is final and runs a fixed sequence:
 * onPrepareLayout, which must call setLayoutID, then setContentView, then the back and settings
 * buttons are wired up, and onUpdateLayout runs last. Subclasses supply only those two hooks. On
 * each resume the stored sound settings are pushed into ASLib and audio focus on the music stream
 * is taken, and on pause that focus is released. The protected isPlaying flag gates the settings
 * button so the settings screen cannot open during playback.
 */
package jp.co.norlalin.sayu.RevoUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.github.johnpersano.supertoasts.SuperToast;

import jp.co.norlalin.sayu.ASLib;
import jp.co.norlalin.sayu.R;
import jp.co.norlalin.sayu.RevoBase.RevoFoundation;
import jp.co.norlalin.sayu.RevoUI.util.OnClickListener;
import jp.co.norlalin.sayu.Util;

public abstract class BaseActivity extends Activity
{
    /**
     * Child view with id container in the inflated layout, looked up right after setContentView;
     * it is null if the layout has no such view.
     */
    public ViewGroup containerLayout;

    protected boolean isPlaying;

    // レイアウトを準備する。
    protected abstract void onPrepareLayout();

    // レイアウトを更新する。
    protected abstract void onUpdateLayout();
    /**
     * Layout resource that subclasses set through setLayoutID during onPrepareLayout; 0 means it
     * was never set.
     */
    private   int    layoutID;

    //---------------------------------------------------------------------------
    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        // This method is final so the order below holds for every subclass. onPrepareLayout must
        // run before setContentView because it supplies layoutID, and onUpdateLayout runs last,
        // once the buttons and containerLayout exist.
        super.onCreate(savedInstanceState);

        // 再生中フラグ
        isPlaying = false;

        // 派生クラスで必ず、setLayoutID関数を呼んでいる必要があります。
        onPrepareLayout();

        // レイアウト
        if (0 == layoutID) {
            // getClass called on super still returns the runtime class, so the log names the
            // concrete subclass that forgot its layout.
            RevoFoundation.SayuLog(String.format("レイアウト未設定 : %s", super.getClass().toString()));
            finish();
        }

        setContentView(layoutID);

        // コンテナとして使うレイアウトを取得しておく。
        containerLayout = (ViewGroup)findViewById(R.id.container);

        // レイアウトに戻るボタンがない場合は、何もしない。
        View button_back = findViewById(R.id.button_back);
        if( ( button_back != null ) ){
           // ダブルクリック防止を実装
           button_back.setOnClickListener(new OnClickListener(){
             @Override
             public void onValidClick(View button){
                // Goes through onBackPressed so the fade transition and OnClickListener.cancel
                // apply just as they do for the hardware back key.
                BaseActivity.this.onBackPressed();
             }
           });
        }

        // 設定ボタンを押したとき
        ImageButton settingButton = (ImageButton)findViewById(R.id.button_setting);
        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onValidClick(View button) {

                // 再生中は押させない。
                if (!BaseActivity.this.isPlaying) {

                    // 設定画面を表示
                    Intent intent = new Intent(button.getContext(), SettingsActivity.class);
                    BaseActivity.this.startActivity(intent);

                    // Uses the same fade pair as onBackPressed, so opening and leaving settings
                    // look alike.
                    BaseActivity.this.overridePendingTransition(R.anim.transition_fade_in, R.anim.transition_fade_out);
                }
            }
        });

        // レイアウトの更新
        onUpdateLayout();
    }

    // 音の設定を反映させる。
    @Override
    public void onResume() {
        super.onResume();

        // This is the same sound_setting store that MainActivity writes the recording preset and
        // sample type into. The -1 defaults mark keys that were never written.
        SharedPreferences pref = getSharedPreferences("sound_setting", Context.MODE_PRIVATE);
        boolean enable_normalize = pref.getBoolean("enableNormalize", false);
        boolean enable_maximize  = pref.getBoolean("enableMaximize" , false);
        int     maximize         = pref.getInt("maximize", 0);
        int recording_preset_type = pref.getInt("recording_preset_type", -1);
        int recording_sampl_type  = pref.getInt("recording_sampl_type" , -1);

        // Bit flags: 1 is normalize and 2 is maximize, so both on gives 3 and both off gives 0.
        int normalize_type       = 0;
        if (enable_normalize) normalize_type |= 1;
        if (enable_maximize ) normalize_type |= 2;

        // The gain factor grows by 0.1 per maximize step: a stored 5 gives 1.5, and the default 0
        // gives 1.0.
        ASLib.setRecordingSetting(normalize_type, 1.0f + 0.1f * maximize);

        // Either value missing means no recorder settings were stored, since MainActivity writes
        // them only when a recorder is available. The user is then told to restart and the screen
        // closes. The message shows both raw values, e.g. [-1,-1].
        if (recording_preset_type == -1 || recording_sampl_type == -1) {
            String message = String.format("%s [%d,%d]", getResources().getString(R.string.pls_reboot_app), recording_preset_type, recording_sampl_type);
            Util.showSuperToast(this, message, SuperToast.Background.RED, SuperToast.Duration.LONG);
            finish();
        }
        else {
            ASLib.setRecordingPresetType(recording_preset_type);
            ASLib.setRecordingSamplType(recording_sampl_type);
        }

        // Focus is taken after the settings are applied and released again in onPause, so it is
        // held only while this screen is in front.
        requestAudioFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();

        abandonAudioFocus();
    }

    //---------------------------------------------------------------------------
    @Override
    public void onBackPressed()
    {
        OnClickListener.cancel();
        super.onBackPressed();
        overridePendingTransition(R.anim.transition_fade_in, R.anim.transition_fade_out);
    }

    //---------------------------------------------------------------------------
    public void onBackClick(View view)
    {
        // Click handler that takes a View, usable from an onClick attribute in layout XML; it
        // behaves the same as pressing back.
        onBackPressed();
    }

    //---------------------------------------------------------------------------
    public void setLayoutID(int layout_id)
    {
        // Must be called from onPrepareLayout; a later call has no effect because setContentView
        // has already run.
        layoutID = layout_id;
    }

    //---------------------------------------------------------------------------
    // 現在の時刻の取得
    //---------------------------------------------------------------------------
    public static double LLClockNow()
    {
        // Wall-clock time in seconds with a millisecond fraction, e.g. 1500 ms gives 1.5.
        return System.currentTimeMillis() / 1000.0;
    }

    //---------------------------------------------------------------------------
    // AudioFocus
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener()
    {
        // Focus changes are ignored. The listener exists so that abandonAudioFocus can release the
        // same request it was registered with.
        @Override
        public void onAudioFocusChange(int focusChange)
        {
            // なにもしない。
        }
    };

    //--------------------------------------------------------------------------------------
    public void requestAudioFocus()
    {
        AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
        // Requests lasting focus on the music stream and makes the hardware volume keys control
        // that stream while this activity is shown.
        am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    //--------------------------------------------------------------------------------------
    public void abandonAudioFocus()
    {
        AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
        // Must pass the same listener instance that requestAudioFocus used, or the request is not
        // released.
        am.abandonAudioFocus(audioFocusListener);
    }
}
