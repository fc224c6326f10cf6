/*
 * Runs a single-take voice recording screen that shows a text prompt, records up to the duration
 * given in the Intent into the output path, and lets the user play it back, discard it, or send it
 * back. onPrepareLayout reads the Intent extras; initProcess then builds the views, one
 * SayuSingleDirector with its actor and an LLIOSAudioMaster, and starts a PollingTask. Each tick
 * posts polling() to the Handler, which drives the director, refreshes the remaining-seconds label
 * and the timeline, and stops the take when the current time reaches the duration. The play
 * button's listener is swapped between record and play/pause modes, and touchesUpload passes the
 * Cordova params plus the path from deflatePreviewFile to SayuViewPlugin before finishing.
 */
package jp.co.norlalin.sayu.SayuSingleDirector;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.norlalin.sayu.ASLib;
import jp.co.norlalin.sayu.Frameworks.LLIOSAudioFilePlayerNode;
import jp.co.norlalin.sayu.Frameworks.LLIOSAudioMaster;
import jp.co.norlalin.sayu.MultiRecorder.PollingTask;
import jp.co.norlalin.sayu.R;
import jp.co.norlalin.sayu.RevoBase.RevoFoundation;
import jp.co.norlalin.sayu.RevoUI.BaseActivity;
import jp.co.norlalin.sayu.RevoUI.util.OnClickListener;
import jp.co.norlalin.sayu.plugin.SayuViewPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PollingTask.Callback lets the task started in startPolling call onUpdate on each tick.
 */
public class SayuSingleTextRecViewController extends BaseActivity implements PollingTask.Callback{




    /*** [ Params ] ***/

    /* 共通 */

    // Cordovaパラメータ.
    private JSONObject _cdv_params = new JSONObject();




    // 自分の出力先Wave
    private String _output_path;

    /* 音声 */

    // デュレーション(msec).
    private long _duration_ms;

    // ディレクタ(アプリ).
    private SayuSingleDirector _director;
    // オーディオマスター(アプリ).
    private LLIOSAudioMaster _audio_master;


    /* UI */
    private PollingTask pollingTask;
    /**
     * Tick interval for PollingTask, 1000/60.0 ≈ 16.67; polling() runs once per tick, so the
     * counter and timeline update at this rate.
     */
    private static final double UPDATE_INTERVAL_UI = 1000/60.0;

    // カウンタ.
    private int _counter;
    /**
     * Seconds from _duration_ms / 1000.0 (30000 ms gives 30.0); used for the counter, the progress
     * fraction and the end-of-take test.
     */
    private double _duration;
    // タイムライン.
    private RevoTimelineColView timeLine;
    private TextView timeLineRemain;
    // Button, ImageButton
    private Button backButton;
    private View pollingView;
    private Button postButton;
    private ImageButton playButton;
    private Button resetButton;
    private TextView textView;
    /**
     * Replaced in initProcess; onUpdate posts polling() to the current one, since polling()
     * updates views.
     */
    private Handler pollingThreadHandler;


    /* イベントハンドラ */

    // ポーリング時間.
    private static double _prev_time = 0.0;

    /**
     * Prompt text from the Intent, shown in textView.
     */
    private String _text;

    //***********************************************************************************
    //****************************************************************** ライフサイクル関数
    //***********************************************************************************

    @Override
    protected void onPrepareLayout() {
        setLayoutID(R.layout.activity_single_text_rec_view);

        // ディレクタ初期化.
        _director = null;
        _audio_master = null;
        // 状態.
        isPlaying = false;
        // カウンタ初期化.
        _counter = 0;

        // Intentデータ受け取り.
        Intent intent = getIntent();

        String param;
        try {
            param = intent.getStringExtra("param");
            // A missing param, or invalid JSON, which is only logged, leaves _cdv_params empty, so
            // touchesUpload sends output_path alone.
            if (param != null) {
                this._cdv_params = new JSONObject(param);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The converted path is used both by the actor and by checkOutputWav.
        _output_path = intent.getStringExtra("output_path");
        _output_path = RevoFoundation.SayuPathConvert(_output_path);

        // A missing duration extra gives 0, which makes polling end the take on the first tick
        // that reaches its end check with any non-negative time.
        _duration_ms = intent.getLongExtra("duration", 0);
        _duration = _duration_ms / 1000.0;

        _text = intent.getStringExtra("text");

        // With no arguments the Handler binds to the looper of the thread calling this method.
        pollingThreadHandler = new android.os.Handler();
    }

    @Override
    protected void onUpdateLayout() {
        initProcess();
    }



    /**
     * Director and audio master are created only when null, but the player slot, listeners and
     * Handler are rebuilt on every call.
     */
    private void initProcess(){
        // 音声アクター情報(統合).
        LLIOSAudioFilePlayerNode.soundPlayerID = new int [1];
        // One new ASLib player in a fresh single-slot static array shared through
        // LLIOSAudioFilePlayerNode; onDestroy releases players with destroyPlayers.
        LLIOSAudioFilePlayerNode.soundPlayerID[0] = ASLib.createPlayer();

        // ステータスUIポーリング.
        pollingView = findViewById(R.id.layout_recording_cursor);
        pollingThreadHandler = new android.os.Handler();

        // ボタンsetup.
        backButton = (Button) findViewById(R.id.button_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onValidClick(View v) {
                onBackClick(v);
            }
        });

        postButton = (Button) findViewById(R.id.button_upload);
        // Hidden at first; checkOutputWav shows it once a file exists at _output_path.
        postButton.setVisibility(View.GONE);
        postButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onValidClick(View v) {
                touchesUpload();
            }
        });

        playButton = (ImageButton) findViewById(R.id.button_play);

        resetButton = (Button) findViewById(R.id.button_reset);
        // Becomes visible only through touchesRecStop or touchesPause.
        resetButton.setVisibility(View.INVISIBLE);
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onValidClick(View v) {
                touchesReset();
            }
        });

        // ラベル
        textView = (TextView) findViewById(R.id.text_view);
        textView.setText(_text);

        timeLine = (RevoTimelineColView) findViewById(R.id.layout_colview);

        timeLine.prepareDraw();
        // Must be found before calcCounter below, which writes into this label.
        timeLineRemain = (TextView) timeLine.findViewById(R.id.text_timelime_remain);

        // カウンタ更新.
        calcCounter(0.0);


        // ディレクタの初期状態.
        if (_director == null) {
            _director = generateDirector();
        }

        if (_audio_master == null) {
            _audio_master = new LLIOSAudioMaster(1);
        }

        // 再生ボタンをON状態に.
        changeOnToggle();

        // Tick task starts right away; until a take begins, polling() fails its ready checks and
        // onUpdate draws the timeline as full.
        startPolling();


    }

    /**
     * Nothing restarts polling here; after onPause, ticks resume only when touchesRecord or
     * touchesPlay calls startPolling.
     */
    public void onResume() {
        super.onResume();

    }
    public void onPause() {
        super.onPause();

        // Ticks stop before a running take or playback is paused with save_preview false.
        stopPolling();
        if (isPlaying) {

            touchesPause();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops ticks, destroys the ASLib players, disposes and nulls the director and audio
        // master, so a later polling() returns false.
        stopPolling();

        ASLib.destroyPlayers();

        if (_director != null) {
            _director.dispose();
            _director = null;
        }
        if (_audio_master != null) {
            _audio_master.dispose();
            _audio_master = null;
        }
    }

    //***********************************************************************************
    //*********************************************************************** Updateメソッド
    //***********************************************************************************

    /**
     * 再生ボタン状態を「録音」状態に.
     */
    private void changeOnToggle(){
        // Record mode: idle taps start recording; a tap while recording stops with save_preview
        // true, refills the counter and switches to play mode for review.
        final ImageButton bt = (ImageButton) findViewById(R.id.button_play);
        bt.setImageDrawable(getResources().getDrawable(R.drawable.icon_rec));
        bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onValidClick(View v) {
                if(isPlaying == false){
                    touchesRecord();
                }else{
                    touchesRecStop(true);
                    calcCounter(0.0);
                    changeOffToggle();
                }
            }
        });
    }

    /**
     * 再生ボタン状態を「再生」状態に.
     */
    private void changeOffToggle(){
        // Play mode: taps start or pause playback of the take; record mode comes back only through
        // touchesReset.
        final ImageButton bt = (ImageButton) findViewById(R.id.button_play);
        bt.setImageDrawable(getResources().getDrawable(R.drawable.icon_play));
        bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onValidClick(View v) {
                if(isPlaying == false){
                    touchesPlay();
                }else{
                    touchesPause();

                }
            }
        });
    }


    private void startPolling(){
        // Creates a task only if none exists, so repeated calls do not start extra tick loops.
        if(pollingTask == null){
            pollingTask = new PollingTask(UPDATE_INTERVAL_UI);
            pollingTask.execute(this, this);
        }
    }

    private void stopPolling(){
        if(pollingTask == null){
            return;
        }

        // Nulling after the cancel lets startPolling create a fresh task later.
        pollingTask.cancel(true);
        pollingTask = null;
    }
    /**
     * step_cnt is unused; a false result from polling() (no director, or a failed getReady,
     * playAndGo or act) fills the timeline.
     */
    public void onUpdate(int step_cnt){

        if (pollingThreadHandler != null) {
            pollingThreadHandler.post(new Runnable() {
                @Override
                public void run() {

                    if(!polling()){
                        timeLine.updateProgress(1.0f);
                    }
                }
            });
        }
    }


    /**
     * カウンター値を更新
     * (タイムカウンタを算出・更新)
     *
     * @param current_time 再生位置
     */
    private void calcCounter(double current_time){
        // The remaining time is rounded up unless its fraction is 0.1 or less: of 30.0 s, at 26.5
        // s it is 4.4 → 4 and at 26.95 s it is 3.95 → 3.
        int time = (int)(_duration - current_time + 0.9);

        // True for any non-negative current_time, so the label is rewritten on each such call.
        if (time != _counter || current_time >= 0) {

            // Past the end the value can go negative (time 31.2 of 30.0 gives -0.3 → 0, and 32.0
            // gives -1.1 → -1), so it is clamped to 0.
            if (time < 0) { time = 0; }
            _counter = time;

            timeLineRemain.setText(String.format("%d", _counter));
        }
    }



    /**
     * Director, Actor を新規生成.
     *
     * @return  - [SayuSingleDirector]  : 生成したDirector.
     */
    private SayuSingleDirector generateDirector(){
        // Clears the actor's local preview file before wrapping it in a director, so no earlier
        // take is left to post.
        SayuSingleActor actor = new SayuSingleActor(_duration, _output_path);
        actor.clearLocalPreviewFile();
        SayuSingleDirector director = new SayuSingleDirector(actor);
        return director;
    }


    private void checkOutputWav(){
        String voice_path = _output_path;

        if (postButton != null) {
            // Checks the converted _output_path only; runs from polling at most once per 1.0 of
            // LLClockNow.
            postButton.setVisibility(RevoFoundation.LLFileIsExist(voice_path) ? View.VISIBLE : View.INVISIBLE);
        }
    }


    //***********************************************************************************
    //*********************************************************************** タッチイベント
    //***********************************************************************************
    private void touchesRecord(){

        // Recording mode and a seek to 0.0 precede starting the audio master and preparing the
        // director with it, so each take begins at zero.
        _director.resetRecordingMode();
        _director.seek(0.0);

        // 音声同時再生.
        _audio_master.start();
        _director.prepareWithAudioMaster(_audio_master);

        backButton.setVisibility(View.GONE);
        postButton.setVisibility(View.GONE);

        // Pop-in animation from zero to full size around the button's centre over 100 ms.
        ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, playButton.getWidth()/2, playButton.getHeight()/2);
        scale.setDuration(100);
        playButton.startAnimation(scale);
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_rec_stop));
        isPlaying = true;
        // Restarts ticks if onPause stopped them.
        startPolling();
    }

    /**
     * save_preview is true from a user tap and false when polling ends the take at the duration;
     * it is passed unchanged to director.pause.
     */
    private void touchesRecStop(boolean save_preview){

        _audio_master.pause();
        _director.pause(save_preview);

        backButton.setVisibility(View.VISIBLE);
        // Post visibility is left to the next checkOutputWav.
        resetButton.setVisibility(View.VISIBLE);

        ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, playButton.getWidth()/2, playButton.getHeight()/2);
        scale.setDuration(100);
        playButton.startAnimation(scale);
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_play));
        timeLine.stopProgress();
        isPlaying = false;


    }


    private void touchesPlay()
    {
        // Preview mode with the same start order as touchesRecord, so the take plays back from
        // zero.
        _director.resetPreviewMode();
        _director.seek(0.0);

        // 音声同時再生.
        _audio_master.start();
        _director.prepareWithAudioMaster(_audio_master);

        // INVISIBLE keeps layout space; checkOutputWav can show postButton again during playback.
        backButton.setVisibility(View.INVISIBLE);
        postButton.setVisibility(View.INVISIBLE);
        resetButton.setVisibility(View.INVISIBLE);

        ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, playButton.getWidth()/2, playButton.getHeight()/2);
        scale.setDuration(100);
        playButton.startAnimation(scale);
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_stop));
        isPlaying = true;
        startPolling();
    }

    /**
     * Called from the play listener, at the end of playback and from onPause in either mode;
     * save_preview is false here.
     */
    private void touchesPause(){

        _audio_master.pause();
        _director.pause(false);

        backButton.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.VISIBLE);

        ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, playButton.getWidth()/2, playButton.getHeight()/2);
        scale.setDuration(100);
        playButton.startAnimation(scale);
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_play));
        timeLine.stopProgress();
        isPlaying = false;

    }


    /**
     * 吹き込んだ声の破棄
     */
    private void touchesReset()
    {
        // Drops the take through the actor, hides reset and post, refills the counter and returns
        // to record mode.
        _director._actor.clearLocalPreviewFile();

        resetButton.setVisibility(View.INVISIBLE);
        postButton.setVisibility(View.INVISIBLE);

        calcCounter(0.0);

        changeOnToggle();
    }

    /**
     * アップロード実行
     */
    private void touchesUpload(){

        // The returned path, not _output_path, is what goes back to the caller.
        String output_path = _director._actor.deflatePreviewFile();

        try {
            // Copying through toString keeps _cdv_params unchanged; put overwrites any output_path
            // the caller sent.
            JSONObject output_params = new JSONObject(_cdv_params.toString());
            output_params.put("output_path", output_path);

            SayuViewPlugin.singleTextRecResult(output_params);


            // Closes only after the result is passed on; a JSONException is logged and the screen
            // stays open.
            finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean polling() {
        if (_director == null) {
            return false;
        }

        double now = LLClockNow();
        // _prev_time is static, shared by all instances of this screen and kept between them; the
        // file check runs before the ready gates, so it works while idle.
        if (now - _prev_time > 1.0) {
            checkOutputWav();
            _prev_time = now;
        }

        // Any failed gate returns false without moving the counter or timeline.
        if (!_director.getReady()) {
            return false;
        }
        if (!_director.playAndGo()) {
            return false;
        }

        if (!_director.act()) {
            return false;
        }

        double current_time = _director.currentTime();

        calcCounter(current_time);
        // Fraction done, e.g. 15.0 s of 30.0 s gives 0.5.
        timeLine.updateProgress((float) (current_time / _duration));

        // 再生完了？
        if (current_time >= _duration) {
            // At the end, recording stops with save_preview false and playback pauses; the counter
            // then reads 0 and the button switches to play mode.
            if (_director._is_recording_mode) {
                touchesRecStop(false);
            } else {
                touchesPause();
            }
            calcCounter(current_time);
            changeOffToggle();
        }

        // Redraws the cursor view on each tick that passed all gates.
        pollingView.invalidate();

        return true;
    }




}
