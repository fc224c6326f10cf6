/*
 * Runs a single-take voice recording screen that shows an image with a title and comment. It
 * records up to the duration given in the Intent into the output path, then lets the user play the
 * take back, discard it, or hand it back. onPrepareLayout reads the Intent extras, and
 * onUpdateLayout builds the views, one SayuSingleDirector with its actor, and an LLIOSAudioMaster,
 * then starts a PollingTask. Each tick posts polling() onto the Handler, which advances the
 * director, updates the remaining-seconds label and the timeline, and ends the take once the
 * current time reaches the duration. touchesUpload sends the Cordova params plus the path from
 * deflatePreviewFile to SayuViewPlugin and closes the screen.
 */
package jp.co.norlalin.sayu.SayuSingleDirector;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
 * Implements PollingTask.Callback so the task started in startPolling can call onUpdate on every
 * tick.
 */
public class SayuSingleImageRecViewController extends BaseActivity implements PollingTask.Callback{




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
     * Tick interval passed to PollingTask; polling() runs once per tick, so the counter and
     * timeline refresh at this rate, while checkOutputWav is limited separately by _prev_time.
     */
    private static final double UPDATE_INTERVAL_UI = 1000;

    // カウンタ.
    private int _counter;
    // タイムライン.
    private RevoTimelineColView timeLine;
    private TextView timeLineRemain;
    /**
     * Take length in seconds, _duration_ms / 1000.0 (15000 ms gives 15.0); it is the counter's
     * start value, the timeline's denominator and the end-of-take threshold in polling.
     */
    private double _duration;
    // Button, ImageButton
    private Button backButton;
    private View pollingView;
    private Button postButton;
    private ImageButton playButton;
    private Button resetButton;
    private ImageView imageView;
    /**
     * Created in onPrepareLayout and replaced in prepareViews; onUpdate posts polling() to
     * whichever instance is current, and polling() touches views.
     */
    private Handler pollingThreadHandler;


    /* イベントハンドラ */

    // ポーリング時間.
    private static double _prev_time = 0.0;

    /**
     * Filled from the Intent; prepareViews parses _image_path as a URI for the image view and puts
     * _title and _comment into the two labels.
     */
    private String _image_path;
    private String _title;
    private String _comment;


    //***********************************************************************************
    //****************************************************************** ライフサイクル関数
    //***********************************************************************************

    @Override
    protected void onPrepareLayout() {
        setLayoutID(R.layout.activity_single_image_rec_view);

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

        // Missing extras leave these strings null and _duration_ms at 0; with a zero duration the
        // end check in polling is true on the first tick that gets that far with any non-negative
        // time.
        _output_path = intent.getStringExtra("output_path");
        _duration_ms = intent.getLongExtra("duration", 0);
        _image_path = intent.getStringExtra("image_path");
        _title = intent.getStringExtra("title");
        _comment = intent.getStringExtra("comment");

        // The converted path is what the actor receives and what checkOutputWav tests for
        // existence, so both use the same location.
        _output_path = RevoFoundation.SayuPathConvert(_output_path);
        _duration = _duration_ms / 1000.0;

        // A Handler created with no arguments binds to the looper of the thread running this
        // method.
        pollingThreadHandler = new android.os.Handler();
    }

    @Override
    protected void onUpdateLayout() {
        // initProcess creates the director and audio master only when they are null, but it
        // recreates the player slot, the listeners and the Handler on every call.
        initProcess();
    }

    /**
     * Polling is not restarted here; after onPause it starts again only when touchesRecord or
     * touchesPlay calls startPolling.
     */
    public void onResume() {
        super.onResume();

    }
    /**
     * Ticks stop first, then a running take or playback is paused through touchesPause, which
     * passes save_preview false to the director.
     */
    public void onPause() {
        super.onPause();
        stopPolling();
        if (isPlaying) {
            touchesPause();
        }
    }
    @Override
    protected void onDestroy() {
        // Teardown follows initProcess in reverse: stop ticks, destroy the ASLib players, dispose
        // the director and audio master, and null them so a later polling() returns false at its
        // null check.
        super.onDestroy();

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

    private void initProcess(){
        // 音声アクター情報(統合).
        LLIOSAudioFilePlayerNode.soundPlayerID = new int [1];
        // A fresh single-slot static array holding one new ASLib player; it is shared through
        // LLIOSAudioFilePlayerNode and released by destroyPlayers in onDestroy.
        LLIOSAudioFilePlayerNode.soundPlayerID[0] = ASLib.createPlayer();

        // Must run before calcCounter, which writes to the timeLineRemain looked up here.
        prepareViews();

        // カウンタ更新.
        calcCounter(0.0);

        // ディレクタの初期状態.
        if (_director == null) {
            // Created only when absent, so a repeated initProcess keeps the current take.
            _director = generateDirector();
        }

        if (_audio_master == null) {
            _audio_master = new LLIOSAudioMaster(1);
        }

        // 再生ボタンをON状態に.
        changeOnToggle();

        // ポーリング開始.
        startPolling();
    }


    /**
     * 各 UI パーツの初期化処理
     */
    private void prepareViews(){

        // ステータスUIポーリング.
        pollingView = findViewById(R.id.layout_recording_cursor);
        // Replaces the Handler made in onPrepareLayout; onUpdate posts here from now on.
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

        // Starts hidden; checkOutputWav later makes it visible whenever a file exists at
        // _output_path.
        postButton = (Button) findViewById(R.id.button_upload);
        postButton.setVisibility(View.GONE);
        postButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onValidClick(View v) {
                touchesUpload();
            }
        });

        playButton = (ImageButton) findViewById(R.id.button_play);

        resetButton = (Button) findViewById(R.id.button_reset);
        // Stays hidden until touchesRecStop or touchesPause makes it visible.
        resetButton.setVisibility(View.INVISIBLE);
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onValidClick(View v) {
                touchesReset();
            }
        });

        // ラベル
        TextView titleView = (TextView) findViewById(R.id.text_title);
        titleView.setText(_title);

        TextView commentView = (TextView) findViewById(R.id.text_comment);
        commentView.setText(_comment);

        imageView = (ImageView) findViewById(R.id.image_view);
        imageView.setImageURI(Uri.parse(_image_path));

        // タイムライン.
        timeLine = (RevoTimelineColView) findViewById(R.id.layout_colview);

        // prepareDraw runs before the remaining-time label is looked up inside the timeline view.
        timeLine.prepareDraw();
        timeLineRemain = (TextView)timeLine.findViewById(R.id.text_timelime_remain);
    }

    /**
     * Director, Actor を新規生成.
     *
     * @return  - [SayuSingleDirector]  : 生成したDirector.
     */
    private SayuSingleDirector generateDirector(){
        // The actor gets the duration in seconds and the converted output path; its local preview
        // file is cleared up front, so a new screen starts with no take.
        SayuSingleActor actor = new SayuSingleActor(_duration, _output_path);
        actor.clearLocalPreviewFile();
        SayuSingleDirector director = new SayuSingleDirector(actor);
        return director;
    }

    /**
     * 再生ボタン状態を「録音」状態に.
     */
    private void changeOnToggle(){
        // Record mode: when idle a tap starts recording; while recording a tap stops with
        // save_preview true, resets the counter to the full duration and switches to play mode so
        // the take can be reviewed.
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
        // Play mode: a tap plays the take from the start or pauses it; only touchesReset brings
        // back record mode.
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

    /**
     * カウンター値を更新
     * (タイムカウンタを算出・更新)
     *
     * @param current_time 再生位置
     */
    private void calcCounter(double current_time){
        // Adding 0.9 before truncating rounds the remaining time up unless its fraction is 0.1 or
        // less: with 15.0 s, time 0.5 gives 15.4 → 15, time 11.85 gives 4.05 → 4, and time 11.95
        // gives 3.95 → 3.
        int time = (int)(_duration - current_time + 0.9);

        // The test passes for any non-negative current_time, so the label is rewritten on each
        // such call; a negative time with an unchanged count is skipped.
        if (time != _counter || current_time >= 0) {

            // Past the end the sum can drop below zero (time 16.5 of 15.0 gives -0.6 → 0, and 17.0
            // gives -1.1 → -1), so the value is clamped to 0.
            if (time < 0) { time = 0; }
            _counter = time;

            timeLineRemain.setText(String.format("%d", _counter));
        }
    }




    //***********************************************************************************
    //*********************************************************************** タッチイベント
    //***********************************************************************************
    private void touchesRecord(){

        // Mode reset and seek to 0.0 come before the audio master starts and the director is
        // prepared with it, so every take starts at time zero.
        _director.resetRecordingMode();
        _director.seek(0.0);

        // 音声同時再生.
        _audio_master.start();
        _director.prepareWithAudioMaster(_audio_master);

        backButton.setVisibility(View.GONE);
        postButton.setVisibility(View.GONE);

        // Pops the button from zero to full size around its centre in 100 ms while its icon
        // changes.
        ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, playButton.getWidth()/2, playButton.getHeight()/2);
        scale.setDuration(100);
        playButton.startAnimation(scale);
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_rec_stop));
        // Setting isPlaying makes the next tap take the stop branch of the current listener.
        isPlaying = true;
        // Restarts ticks if onPause stopped them; otherwise the running task is kept.
        startPolling();
    }

    /**
     * save_preview is true when the user taps stop and false when polling ends the take at the
     * duration; it goes straight to director.pause.
     */
    private void touchesRecStop(boolean save_preview){

        _audio_master.pause();
        _director.pause(save_preview);

        backButton.setVisibility(View.VISIBLE);
        // The post button is not set here; the next checkOutputWav decides it from the file on
        // disk.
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
        // Same start sequence as touchesRecord, but in preview mode, so the director plays the
        // take back.
        _director.resetPreviewMode();
        _director.seek(0.0);

        // 音声同時再生.
        _audio_master.start();
        _director.prepareWithAudioMaster(_audio_master);

        // INVISIBLE keeps the buttons' layout space; checkOutputWav may show postButton again on
        // its next run while playback continues.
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
     * Used for a tap on stop during playback, at the end of playback, and from onPause whatever
     * the mode; it always passes false to director.pause.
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
        // Drops the take through the director's actor, then hides reset and post, refills the
        // counter and returns the button to record mode.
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
        // The path returned by deflatePreviewFile, not _output_path, is what goes back to the
        // caller.
        String output_path = _director._actor.deflatePreviewFile();

        try {
            // Copying through toString leaves _cdv_params unchanged for a retry; put replaces any
            // output_path key the caller already sent.
            JSONObject output_params = new JSONObject(_cdv_params.toString());
            output_params.put("output_path", output_path);

            SayuViewPlugin.singleImageRecResult(output_params);

            // The screen closes only after the result is handed over; on a JSONException it is
            // only logged and the screen stays open.
            finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    //***********************************************************************************
    //*************************************************************************** Polling
    //***********************************************************************************

    private void startPolling(){
        // Only one task runs at a time; a call while one exists does nothing.
        if(pollingTask == null){
            pollingTask = new PollingTask(UPDATE_INTERVAL_UI);
            pollingTask.execute(this, this);
        }
    }

    private void stopPolling(){
        if(pollingTask == null){
            return;
        }

        // The field is cleared after cancelling so the next startPolling can create a new task.
        pollingTask.cancel(true);
        pollingTask = null;
    }
    /**
     * step_cnt is ignored; each tick posts polling() to the Handler, and when polling() returns
     * false (no director, or getReady, playAndGo or act fails) the timeline is drawn as full.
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


    public boolean polling(){
        // _director is null before initProcess and after onDestroy.
        if (_director == null) { return false; }

        double now = LLClockNow();
        // _prev_time is static, so it is shared by every instance of this screen and kept between
        // them; the check runs at most once per 1.0 of LLClockNow and comes before the ready
        // checks, so it runs even when the director is idle.
        if(now - _prev_time > 1.0){
            checkOutputWav();
            _prev_time = now;
        }

        // Each gate returns false and leaves the counter untouched; only a tick where the director
        // is ready, goes and acts moves the display.
        if(!_director.getReady()){ return false; }
        if(!_director.playAndGo()){ return false; }

        if(!_director.act()){ return false; }

        double current_time = _director.currentTime();

        calcCounter(current_time);
        // Progress is the fraction of the take done, e.g. 7.5 s of 15.0 s gives 0.5.
        timeLine.updateProgress((float)(current_time / _duration));

        // 再生完了？
        if (current_time >= _duration) {
            // At or past the duration, a recording stops with save_preview false and playback
            // pauses; then the counter is recomputed (clamped to 0) and the button switches to
            // play mode.
            if (_director._is_recording_mode)
            {
                touchesRecStop(false);
            }
            else
            {
                touchesPause();
            }
            calcCounter(current_time);
            changeOffToggle();
        }

        // Redraws the recording cursor view on each tick that got through the gates.
        pollingView.invalidate();



        return true;
    }


    private void checkOutputWav(){
        String voice_path = _output_path;

        if (postButton != null) {
            // Tests _output_path, not the path from deflatePreviewFile: visible when that file
            // exists, otherwise invisible.
            postButton.setVisibility(RevoFoundation.LLFileIsExist(voice_path)?View.VISIBLE:View.INVISIBLE);
        }
    }

}
