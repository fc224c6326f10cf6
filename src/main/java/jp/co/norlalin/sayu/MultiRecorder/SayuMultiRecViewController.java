/*
 * Runs a screen where a theme's voice timeline plays back, or is recorded, against a movie, and
 * then returns the caller's parameters plus any recorded voices. Setup reads the intent extras. It
 * builds a SayuRecordingDirector with one voice actor per voice role and one movie actor per movie
 * role. It then fills a scroll list with a white top cell followed by one cell per voice action.
 * The play or record button starts the director, the audio master and a PollingTask. Each tick is
 * posted through a Handler into polling and pollingUI, which update cell progress, scroll forward
 * and stop everything when the movie ends. Selection, playback start and polling all share
 * _current_id and _scroll_pos, where -1 means the top cell.
 */
package jp.co.norlalin.sayu.MultiRecorder;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.norlalin.sayu.ASLib;
import jp.co.norlalin.sayu.Data.SayuAction;
import jp.co.norlalin.sayu.Data.SayuTheme;
import jp.co.norlalin.sayu.Data.SayuThemeCharacterAsset;
import jp.co.norlalin.sayu.Data.SayuThemeVoiceAsset;
import jp.co.norlalin.sayu.Env;
import jp.co.norlalin.sayu.Frameworks.LLIOSAudioFilePlayerNode;
import jp.co.norlalin.sayu.Frameworks.LLIOSAudioMaster;
import jp.co.norlalin.sayu.Frameworks.LLIOSMovieFile;
import jp.co.norlalin.sayu.Frameworks.LLIOSMovieView;
import jp.co.norlalin.sayu.R;
import jp.co.norlalin.sayu.RevoBase.RevoFoundation;
import jp.co.norlalin.sayu.RevoUI.BaseActivity;
import jp.co.norlalin.sayu.RevoUI.util.OnClickListener;
import jp.co.norlalin.sayu.Util;
import jp.co.norlalin.sayu.plugin.SayuViewPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PollingTask.Callback so onUpdate receives each tick; startPolling passes this
 * activity to the task.
 */
public class SayuMultiRecViewController extends BaseActivity implements PollingTask.Callback {

    /**
     * Created in generateDirector_downloaded_after with one fader per voice actor, started by
     * touchesPlay and touchesRecord, paused on every stop, and disposed in onDestroy.
     */
    private LLIOSAudioMaster _audio_master;

    /**
     * The single movie view handed to the director on every start; didFinishTimeline reads its
     * _movie_file to detect the end of the run.
     */
    private LLIOSMovieView _movie_view = new LLIOSMovieView();

    private SayuRecordingDirector _director;
    private ArrayList<SayuThemeCharacterAsset> _chara_assets;
    private SayuTheme _theme;
    private ArrayList<?> _movies;
    /**
     * Indexed by voice role: element i becomes the asset list of voice actor i in
     * generateDirector.
     */
    private ArrayList<ArrayList<?>> _voices;
    private ArrayList<?> _users;
    /**
     * One entry per voice role, in the same order; it also sets how many native players
     * initProcess creates.
     */
    private ArrayList<CastUser> _cast_users;

    /**
     * Parsed from the "param" extra; if that JSON is malformed this stays null. touchesUpload
     * copies it before adding voices.
     */
    private JSONObject _cdv_params;
    /**
     * polling ignores every tick until this is set at the very end of
     * generateDirector_downloaded_after, once the timeline cells exist.
     */
    private boolean _is_download_ready;

    /**
     * Passed as-is to the PollingTask constructor.
     */
    private static final double UPDATE_INTERVAL_UI = 100.0;
    /**
     * Index of the selected or currently sounding voice action, used as the seek target when play
     * or record starts; -1 means start from the top cell.
     */
    private int _current_id;
    /**
     * Last voice-action index the list was scrolled to. pollingUI only scrolls when the active
     * index goes past it, so the list moves forward once per cell.
     */
    private int _scroll_pos;
    private SayuVoiceActor _changing_actor;

    private Button backButton;
    private Button uploadButton;
    private Button cheerButton;
    private ToggleButton recordingSwitch;
    private ImageButton playButton;
    private LinearLayout layoutTimeline;
    private ScrollView scrollTimeline;
    private View pollingView;
    private Handler pollingThreadHandler;
    private PollingTask pollingTask;
    private View viewTimeLineTop;
    /**
     * False while playing or recording; timeline cell taps are ignored then.
     */
    private boolean allowUserInteraction;
    /**
     * When false, the recording switch's touch listener consumes every touch so the switch cannot
     * be flipped.
     */
    private boolean toggleModeUserInteractionEnabled;
    /**
     * Cached result of checkAllowUpload; upload button clicks do nothing while it is false.
     */
    private boolean uploadUserInteractionEnabled;

    /**
     * One map per voice action, in the same order as _director._theme._voice_actions; the "view"
     * key holds that action's inflated cell, and every progress loop looks cells up here by index.
     */
    private ArrayList<HashMap<String, Object>> paramsList = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onPrepareLayout() {
        // Runs before onUpdateLayout: it sets the layout, resets the flags, and reads every extra
        // that initProcess and generateDirector depend on.
        setLayoutID(R.layout.activity_recording_studio);
        _director = null;
        _is_download_ready = false;
        allowUserInteraction = true;
        isPlaying = false;
        toggleModeUserInteractionEnabled = true;
        // gather params
        Intent intent = getIntent();
        try {
            String param = intent.getStringExtra("param");
            _cdv_params = new JSONObject(param);
        } catch (JSONException e) {
            // A parse failure is only logged and setup continues, so later use of _cdv_params must
            // cope with null.
            e.printStackTrace();
        }
        _theme = (SayuTheme) intent.getSerializableExtra("theme");
        _chara_assets = (ArrayList<SayuThemeCharacterAsset>) intent.getSerializableExtra("chara_assets");
        _movies = (ArrayList<?>) intent.getSerializableExtra("movies");
        _voices = (ArrayList<ArrayList<?>>) intent.getSerializableExtra("voices");
        _users = (ArrayList<?>) intent.getSerializableExtra("users");
        // These casts do not check element types. The cast users list must line up by position
        // with the theme's voice roles.
        _cast_users = (ArrayList<CastUser>) intent.getSerializableExtra("cast_assets");
    }

    @Override
    protected void onUpdateLayout() {
        // All view wiring and director setup happen here, after onPrepareLayout has set the layout
        // and read the extras.
        initProcess();
    }

    private void initProcess() {
        // Player設定
        LLIOSAudioFilePlayerNode.soundPlayerID = new int[_cast_users.size()];
        // Creates one native player per cast user. The IDs go into a static array on
        // LLIOSAudioFilePlayerNode that is replaced whenever this runs, and onDestroy releases the
        // players through ASLib.destroyPlayers.
        for (int i = 0; i < _cast_users.size(); i++) {
            LLIOSAudioFilePlayerNode.soundPlayerID[i] = ASLib.createPlayer();
        }
        // Polling view for status animation.
        pollingView = findViewById(R.id.scroll_timeline);
        // This Handler belongs to the thread running initProcess. onUpdate posts every tick
        // through it, so polling and the view work in pollingUI run there rather than on whatever
        // thread PollingTask calls back from.
        pollingThreadHandler = new Handler();
        // The same scroll view also serves as pollingView, which pollingUI invalidates at the end
        // of every tick.
        scrollTimeline = (ScrollView) pollingView;
        layoutTimeline = (LinearLayout) findViewById(R.id.layout_timeline);
        // MovieFile に videoView を設定
        VideoView video = (VideoView) findViewById(R.id.videoView);
        // Stored in a static field on LLIOSMovieFile, so movie files find the view without it
        // being passed to them.
        LLIOSMovieFile.videoView = video;
        ViewGroup.LayoutParams lp = video.getLayoutParams();
        lp.width = Env.displayWidth;
        // The width fills the display and the height is 0.5625 of it, a 16:9 box; for example,
        // 1080 px wide gives 607 px high after the int cast.
        lp.height = (int) (Env.displayWidth * 0.5625f);
        // 戻るボタン, 投稿ボタン
        backButton = (Button) findViewById(R.id.button_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onValidClick(View v) {
                onBackClick(v);
            }
        });
        uploadButton = (Button) findViewById(R.id.button_upload);
        uploadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onValidClick(View v) {
                // The dimmed (0.33 alpha) upload button still receives clicks, so this flag is the
                // actual gate.
                if (uploadUserInteractionEnabled) {
                    touchesUpload();
                }
            }
        });
        cheerButton = (Button) findViewById(R.id.button_cheer);
        cheerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onValidClick(View v) {
                // The cheer button is shown only when no role records, so this path sends the
                // parameters without any voices.
                touchesUpload(); // 同じ処理でいい。
            }
        });
        // 再生ボタン
        playButton = (ImageButton) findViewById(R.id.button_play);
        // Initial play/pause behaviour; generateDirector_downloaded_after calls changeOffToggle,
        // which replaces this listener, and changeOnToggle swaps it again for record mode.
        findViewById(R.id.button_play).setOnClickListener(new OnClickListener() {
            @Override
            public void onValidClick(View v) {
                if (!isPlaying) {
                    touchesPlay();
                } else {
                    touchesPause();
                }
            }
        });
        // Recording OnOffスイッチ
        recordingSwitch = (ToggleButton) findViewById(R.id.switch_recording);
        recordingSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the switch ignores touches while a run is
                // active.
                return !toggleModeUserInteractionEnabled;
            }
        });
        recordingSwitch.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means record mode: the play button gets the record icon and record/stop
                // handling; unchecked restores play/pause.
                if (isChecked) {
                    changeOnToggle();
                }
                else {
                    changeOffToggle();
                }
            }

        });

        // ディレクター作成 キャスト情報をもとに準備。
        if (_director == null) {
            // Built only once per activity, from the theme and cast users read in onPrepareLayout.
            _director = generateDirector(_theme, _cast_users);
        }
        // 録音キャラクタの有無に応じてボタン表示
        if (checkExistRecordRole()) {
            uploadButton.setVisibility(View.VISIBLE);
            // The upload button is dimmed rather than hidden while the recording role still lacks
            // files for some of its items.
            uploadButton.setAlpha(checkAllowUpload() ? 1.0f : 0.33f);
            cheerButton.setVisibility(View.GONE);
        }
        else {
            uploadButton.setVisibility(View.GONE);
            cheerButton.setVisibility(View.VISIBLE);
        }
        // Cached here and refreshed after every stop, because file existence changes only through
        // recording.
        uploadUserInteractionEnabled = checkAllowUpload();

        // Downloaded後の動作を直接呼び出す
        generateDirector_downloaded_after();
    }


    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops first, so no tick runs while the players are being paused.
        stopPolling();
        if (isPlaying) {
            // Through the stop for the current mode, so the button keeps its mode's icon.
            if (_director._is_recording_mode) {
                touchesRecStop();
            } else {
                touchesPause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // アニメーションなどを停止
        stopPolling();
        // Playerを破棄
        ASLib.destroyPlayers();
        // Director and audio master are disposed after the native players are destroyed, and their
        // fields are nulled so nothing uses them again.
        if (_director != null) {
            _director.dispose();
            _director = null;
        }
        if (_audio_master != null) {
            _audio_master.dispose();
            _audio_master = null;
        }
        // Resets the selection and scroll markers to the top-cell state.
        _current_id = -1;
        _scroll_pos = -1;
    }

    private void startPolling() {
        // The null check keeps repeated starts from creating a second task; stopPolling nulls the
        // field so the next start creates a fresh one.
        if (pollingTask == null) {
            pollingTask = new PollingTask(UPDATE_INTERVAL_UI);
            pollingTask.execute(this, this);
        }
    }

    private void stopPolling() {
        if (pollingTask != null) {
            // Cancels with interruption allowed, then drops the reference so startPolling can
            // create a new task.
            pollingTask.cancel(true);
            pollingTask = null;
        }
    }

    @Override
    public void onUpdate(int step_cnt) {
        // Ticks that arrive before initProcess has created the handler are dropped.
        if (pollingThreadHandler != null) {
            pollingThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    polling();
                }
            });
        }
    }

    /**
     * Builds actors by position: voice role i is paired with users_arg.get(i) and _voices.get(i),
     * so both lists need at least as many entries as _voice_roles, or get throws
     * IndexOutOfBoundsException. Every pattern ID is fixed at 1.
     */
    private SayuRecordingDirector generateDirector(SayuTheme theme_arg,
        ArrayList<CastUser> users_arg) {
        ArrayList<SayuVoiceActor> voice_actors = new ArrayList<SayuVoiceActor>();
        for (int voice_id_step = 0; voice_id_step < theme_arg._voice_roles.size(); voice_id_step++) {
            String voice_role_name = theme_arg._voice_roles.get(voice_id_step);
            boolean is_recording = users_arg.get(voice_id_step).is_recording;
            int voice_pattern_id = 1; // パターンIDなんてどうする？

            SayuVoiceActor voice_actor =
                new SayuVoiceActor(theme_arg._theme_id, theme_arg._language,
                    voice_id_step,
                    voice_role_name,
                    voice_pattern_id,
                    _voices.get(voice_id_step),
                    users_arg.get(voice_id_step).user_id,
                    users_arg.get(voice_id_step).user_name);
            voice_actor.setActionsForSelf(theme_arg.generateVoiceActionsForRoleID(voice_id_step));
            // Clears preview files left by an earlier session, so upload readiness starts from the
            // asset files plus whatever is recorded here.
            voice_actor.clearLocalPreviewFiles();
            voice_actor._is_record_role = is_recording;
            voice_actors.add(voice_actor);
        }

        ArrayList<SayuMovieActor> movie_actors = new ArrayList<SayuMovieActor>();
        for (int movie_id_step = 0; movie_id_step < theme_arg._movie_roles.size(); movie_id_step++) {
            String movie_role_name = theme_arg._movie_roles.get(movie_id_step);
            int movie_pattern_id = 1; // パターンIDなんてどうする？
            // Every movie actor receives the whole _movies list, not one element per role.
            SayuMovieActor movie_actor =
                new SayuMovieActor(theme_arg._theme_id, theme_arg._language,
                    movie_id_step,
                    movie_role_name,
                    movie_pattern_id,
                    _movies);
            movie_actor.setActionsForSelf(theme_arg.generateMovieActionsForRoleID(movie_id_step));
            movie_actors.add(movie_actor);
        }
        // Character assets are passed through unchanged from the intent.
        return new SayuRecordingDirector(theme_arg, _chara_assets, movie_actors, voice_actors);
    }

    private void generateDirector_downloaded_after() {
        // AudioMaster 作成 声優の数だけフェーダ用意
        _audio_master = new LLIOSAudioMaster(_director._voice_actors.size());
        _current_id = -1;
        _scroll_pos = -1;

        if (checkExistRecordRole()) {
            recordingSwitch.setVisibility(View.VISIBLE);
        }
        else {
            recordingSwitch.setVisibility(View.GONE);
        }

        // Starts in play mode by setting the play icon and listener; the switch's checked state is
        // not changed here.
        changeOffToggle();

        // 録音キャストのID確認
        int recording_role_id = -1;
        // Only the first actor marked for recording is used; cells whose action belongs to its
        // role are flagged as recording.
        for (SayuVoiceActor actor : _director._voice_actors) {
            if (actor._is_record_role) {
                recording_role_id = actor._role_id;
                break;
            }
        }

        // タイムラインの生成
        LinearLayout layout_top = (LinearLayout) findViewById(R.id.layout_timeline);
        // Both the layout and paramsList are emptied, so a rebuild does not duplicate cells or
        // leave stale maps.
        layout_top.removeAllViews();
        paramsList.clear();

        LayoutInflater inflater =
            (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 最上部の白いセル
        View inc_top = inflater.inflate(R.layout.inc_timeline_top, null);
        inc_top.setOnClickListener(new OnClickListener() {
            @Override
            public void onValidClick(View v) {
                selectedTimelineTop();
            }
        });

        viewTimeLineTop = inc_top;
        layout_top.addView(inc_top);

        // 下部のクリーンセル
        int index = 0;
        for (SayuAction action : _director._theme._voice_actions) {
            View inc_layout = inflater.inflate(R.layout.inc_timeline, null);
            // パラメーター保存
            HashMap<String, Object> params = new HashMap<String, Object>();
            boolean is_recording = action.role_id == recording_role_id;
            params.put("is_recording", is_recording);
            params.put("role_id", action.role_id);
            params.put("role_name", action.role_name);
            params.put("item_id", action.item_id);
            params.put("absolute_id", action.absolute_id);
            params.put("message", action.message);
            params.put("start_time", action.start_time);
            params.put("end_time", action.end_time);
            // Stored as end minus start; for example, start 1.5 and end 3.25 give 1.75.
            params.put("duration", action.end_time - action.start_time);
            params.put("view", inc_layout);
            paramsList.add(params);
            // カラムビューの設定
            RevoTimelineColView colview
                = (RevoTimelineColView) inc_layout.findViewById(R.id.layour_colview);
            colview._is_recording = is_recording;
            colview.prepareDraw();
            // ロール名、メッセージ、録音時間
            ((TextView) inc_layout.findViewById(R.id.text_role_name)).setText(action.role_name);
            ((TextView) inc_layout.findViewById(R.id.text_message)).setText(action.message);
            float duration = action.end_time - action.start_time;
            ((TextView) inc_layout.findViewById(R.id.text_duration))
                .setText(String.format("%4.2f", duration));
            // クリック動作を設定
            inc_layout.setTag(index);
            inc_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 再生・録音中は動作させない
                    if (allowUserInteraction) {
                        int index = (Integer) v.getTag();
                        selectedTimelineCell(paramsList.get(index));
                    }
                }
            });
            layout_top.addView(inc_layout);
            index++;
        }
        // Enables polling now that paramsList and the cells match _voice_actions one to one.
        _is_download_ready = true;
    }

    /**
     * True when at least one voice actor is marked for recording; false with no director or no
     * actors.
     */
    private boolean checkExistRecordRole() {
        boolean is_exist_record_role;

        if (_director == null) {
            is_exist_record_role = false;
        }
        else {
            // 録音キャラクターが存在しないとき、
            is_exist_record_role = false;

            for (SayuVoiceActor voice_actor : _director._voice_actors) {
                is_exist_record_role |= voice_actor._is_record_role;
            }
        }
        return is_exist_record_role;
    }

    /**
     * Because the loop does not break, the last record-role actor is the one checked. Upload is
     * allowed only when every action of that actor has a preview file or an existing asset file at
     * its item_id. An item_id beyond the asset list counts only the preview, and an actor with no
     * actions gives true.
     */
    private boolean checkAllowUpload() {
        boolean is_allow = false;
        if (checkExistRecordRole()) {
            // すべてのアイテムでファイルが存在しうる。このことをもって完了とみなす。
            if (_director != null) {
                // Voice Actor を取得
                SayuVoiceActor rec_actor = null;
                for (SayuVoiceActor voice_actor : _director._voice_actors) {
                    if (voice_actor._is_record_role) rec_actor = voice_actor;
                }
                // すべてのItemで存在する。。
                if (rec_actor != null) {
                    is_allow = true;
                    for (SayuAction action : rec_actor._actions) {
                        boolean preview_exist = rec_actor.isExistPreviewFile(action.item_id);
                        boolean normal_exist = false;
                        if (action.item_id < rec_actor._assets.size()) {
                            SayuThemeVoiceAsset asset =
                                (SayuThemeVoiceAsset) rec_actor._assets.get(action.item_id);
                            normal_exist = RevoFoundation.LLFileIsExist(asset._file_path);
                        }
                        is_allow &= (normal_exist || preview_exist);
                    }
                }
            }
        }
        return is_allow;
    }


    /**
     * Replaces the play button's listener rather than adding one. The speaker-volume toast appears
     * every time record mode is entered.
     */
    private void changeOnToggle() {
        ImageButton bt = (ImageButton) findViewById(R.id.button_play);
        bt.setImageDrawable(getResources().getDrawable(R.drawable.icon_rec));
        bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onValidClick(View v) {
                if (!isPlaying) {
                    touchesRecord();
                } else {
                    touchesRecStop();
                }
            }
        });
        Util.showToastMessage(getApplicationContext(),getResources().getString(R.string.attention_speaker_volume));
    }

    /**
     * Restores play/pause handling and the play icon; it does not change the switch or start
     * anything.
     */
    private void changeOffToggle() {
        ImageButton bt = (ImageButton) findViewById(R.id.button_play);
        bt.setImageDrawable(getResources().getDrawable(R.drawable.icon_play));
        bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onValidClick(View v) {
                if (!isPlaying) {
                    touchesPlay();
                } else {
                    touchesPause();
                }
            }
        });
    }



    /**
     * The chosen absolute_id becomes the seek target for the next play or record. _scroll_pos is
     * placed one below it.
     */
    public void selectedTimelineCell(HashMap<String, Object> params) {
        if (allowUserInteraction) {
            _current_id = (Integer) params.get("absolute_id");
            _scroll_pos = _current_id - 1;
            for (int i = 0; i < paramsList.size(); i++) {
                HashMap<String, Object> dict = paramsList.get(i);
                View col_layout = (View) dict.get("view");
                RevoTimelineColView timeline =
                    (RevoTimelineColView) col_layout.findViewById(R.id.layour_colview);
                // Compares the paramsList index with absolute_id, so a cell is highlighted only
                // when its absolute_id equals its position among the voice actions; all other
                // cells have their progress cleared.
                if (i == _current_id) {
                    timeline.selectLayout();
                } else {
                    timeline.clearProgress();
                }
            }
            viewTimeLineTop.setBackgroundColor(getResources().getColor(R.color.timeline_unselected));
        }
    }

    /**
     * Chooses a start from the top: both markers go to -1, all progress is cleared, and only the
     * top cell shows as selected.
     */
    public void selectedTimelineTop() {
        if (allowUserInteraction) {
            _current_id = -1;
            _scroll_pos = -1;
            for (int i = 0; i < paramsList.size(); i++) {
                HashMap<String, Object> dict = paramsList.get(i);
                View col_layout = (View) dict.get("view");
                RevoTimelineColView timeline =
                    (RevoTimelineColView) col_layout.findViewById(R.id.layour_colview);
                timeline.clearProgress();
            }
            viewTimeLineTop.setBackgroundColor(getResources().getColor(R.color.timeline_selected));
        }
    }

    private void touchesRecord() {

        // 音響ディレクター設定
        _director.resetRecordingMode();
        _director.seekToVoiceTimeline(_current_id);

        // プログレス設定
        int length = _director._theme._voice_actions.size();

        for (int i = 0; i < length; i++) {
            HashMap<String, Object> dict = paramsList.get(i);
            View col_layout = (View) dict.get("view");
            RevoTimelineColView tl_cell =
                (RevoTimelineColView) col_layout.findViewById(R.id.layour_colview);
            tl_cell.clearProgress();
        }

        // TOPのcolor effectも設定
        viewTimeLineTop.setBackgroundColor(getResources().getColor(R.color.timeline_unselected));
        // Scrolls to the starting cell (index 0 when starting from the top). _scroll_pos is then
        // overwritten with _current_id, so pollingUI's forward-only scroll counts from the start
        // point.
        setTimeLineScroll(_current_id < 0 ? 0 : _current_id, true);
        _scroll_pos = _current_id;

        // スイッチとアニメーション設定
        allowUserInteraction = false;
        // The audio master is started before the director is prepared with it and with the movie
        // view.
        _audio_master.start();
        _director.prepareWithMovieView(_movie_view, _audio_master);

        // Grows the button from zero size around its centre over 100 ms.
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, playButton.getWidth() / 2, playButton.getHeight() / 2);
        anim.setDuration(100);
        playButton.startAnimation(anim);

        playButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_rec_pause));
        // In record mode the switch stays visible but is faded to 0.2 and, via the flag below,
        // locked against touches.
        recordingSwitch.setVisibility(View.VISIBLE);
        recordingSwitch.setAlpha(0.2f);
        toggleModeUserInteractionEnabled = false;
        backButton.setVisibility(View.GONE);
        uploadButton.setVisibility(View.GONE);
        cheerButton.setVisibility(View.GONE);
        isPlaying = true;
        // Polling drives progress, auto-scroll and end detection from here on.
        startPolling();
    }

    /**
     * Pauses audio, movie and director. stopProgress keeps each cell's progress instead of
     * clearing it, and the controls return to their idle state with the record icon still shown.
     */
    private void touchesRecStop() {
        _audio_master.pause();
        _movie_view.pause();
        _director.pause();
        // プログレス設定
        int length = _director._theme._voice_actions.size();
        for (int i = 0; i < length; i++) {
            HashMap<String, Object> dict = paramsList.get(i);
            View col_layout = (View) dict.get("view");
            RevoTimelineColView tl_cell
                = (RevoTimelineColView) col_layout.findViewById(R.id.layour_colview);
            tl_cell.stopProgress();
        }

        // スイッチとアニメーション設定
        allowUserInteraction = true;

        // アップロードボタンを設定 録音条件を満たしている場合のみ表示
        float toggle_alpha = checkExistRecordRole() ? 1.0f : 0.33f;
        float cheer_alpha = checkExistRecordRole() ? 0.0f : 1.0f;

        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
            playButton.getWidth() / 2, playButton.getHeight() / 2);
        anim.setDuration(100);
        playButton.startAnimation(anim);

        playButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_rec));
        if (toggle_alpha > 0.0f) {
            recordingSwitch.setVisibility(View.VISIBLE);
            recordingSwitch.setAlpha(1.0f);
        }
        toggleModeUserInteractionEnabled = true;
        backButton.setVisibility(View.VISIBLE);
        if (checkExistRecordRole()) {
            uploadButton.setVisibility(View.VISIBLE);
            uploadButton.setAlpha(checkAllowUpload() ? 1.0f : 0.33f);
        }
        else {
            uploadButton.setVisibility(View.GONE);
        }
        // Rechecked after each take, since recording may have produced the files that
        // checkAllowUpload looks for.
        uploadUserInteractionEnabled = checkAllowUpload();
        if (cheer_alpha > 0.0f) {
            cheerButton.setVisibility(View.VISIBLE);
            cheerButton.setAlpha(cheer_alpha);
        }
        isPlaying = false;
    }


    /**
     * Same sequence as touchesRecord but in preview mode. The recording switch is hidden rather
     * than dimmed, and the icon becomes pause.
     */
    public void touchesPlay() {

        // 音響ディレクター設定
        _director.resetPreviewMode();
        _director.seekToVoiceTimeline(_current_id);

        // プログレス設定
        int length = _director._theme._voice_actions.size();
        for (int i = 0; i < length; i++) {
            HashMap<String, Object> dict = paramsList.get(i);
            View col_layout = (View) dict.get("view");
            RevoTimelineColView tl_cell =
                (RevoTimelineColView) col_layout.findViewById(R.id.layour_colview);
            tl_cell.clearProgress();
        }

        // TOPのcolor effectも設定
        viewTimeLineTop.setBackgroundColor(getResources().getColor(R.color.timeline_unselected));
        setTimeLineScroll(_current_id < 0 ? 0 : _current_id, true);
        _scroll_pos = _current_id;

        // スイッチとアニメーション設定
        allowUserInteraction = false;
        _audio_master.start();
        _director.prepareWithMovieView(_movie_view, _audio_master);

        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, playButton.getWidth() / 2, playButton.getHeight() / 2);
        anim.setDuration(100);
        playButton.startAnimation(anim);

        playButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause));
        recordingSwitch.setVisibility(View.GONE);
        toggleModeUserInteractionEnabled = false;
        backButton.setVisibility(View.GONE);
        uploadButton.setVisibility(View.GONE);
        cheerButton.setVisibility(View.GONE);
        isPlaying = true;
        startPolling();
    }


    /**
     * Like touchesRecStop, except that toggle_alpha is 0 when no role records, which leaves the
     * switch hidden, and the icon returns to play.
     */
    private void touchesPause() {
        _audio_master.pause();
        _movie_view.pause();
        _director.pause();

        // プログレス設定
        int length = _director._theme._voice_actions.size();
        for (int i = 0; i < length; i++) {
            HashMap<String, Object> dict = paramsList.get(i);
            View col_layout = (View) dict.get("view");
            RevoTimelineColView tl_cell =
                (RevoTimelineColView) col_layout.findViewById(R.id.layour_colview);
            tl_cell.stopProgress();
        }

        // スイッチとアニメーション設定
        allowUserInteraction = true;

        // アップロードボタンを設定 録音条件を満たしている場合のみ表示
        float toggle_alpha = checkExistRecordRole() ? 1.0f : 0.00f;
        float cheer_alpha = checkExistRecordRole() ? 0.0f : 1.0f;

        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
            playButton.getWidth() / 2, playButton.getHeight() / 2);
        anim.setDuration(100);
        playButton.startAnimation(anim);

        playButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_play));
        if (toggle_alpha > 0.0f) {
            recordingSwitch.setVisibility(View.VISIBLE);
            recordingSwitch.setAlpha(1.0f);
        }
        toggleModeUserInteractionEnabled = true;
        backButton.setVisibility(View.VISIBLE);
        if (checkExistRecordRole()) {
            uploadButton.setVisibility(View.VISIBLE);
            uploadButton.setAlpha(checkAllowUpload() ? 1.0f : 0.33f);
        }
        else {
            uploadButton.setVisibility(View.GONE);
        }
        uploadUserInteractionEnabled = checkAllowUpload();
        if (cheer_alpha > 0.0f) {
            cheerButton.setVisibility(View.VISIBLE);
            cheerButton.setAlpha(cheer_alpha);
        }
        isPlaying = false;
    }


    private void touchesUpload() {
        try {
            // Reparses _cdv_params from its string, so the added "upload_voices" key goes only
            // into the copy.
            JSONObject output_params = new JSONObject(_cdv_params.toString());
            // 録音キャストのプレビューファイルを deflate してパラメータに追加する。
            if (checkExistRecordRole()) {
                // Takes the first record-role actor's deflated previews. If that gives null, the
                // method returns without sending anything or closing the screen.
                JSONArray upload_voices = null;
                for (SayuVoiceActor v_actor : _director._voice_actors) {
                    if (v_actor._is_record_role) {
                        upload_voices = v_actor.deflatePreviewFiles();
                        break;
                    }
                }

                if (upload_voices != null) {
                    output_params.put("upload_voices", upload_voices);
                }
                else {
                    return;
                }
            }
            // When no role records, the copied parameters are sent unchanged; the screen closes
            // only after the hand-off.
            SayuViewPlugin.multiRecResult(output_params);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds up the heights of the first timeline_index-1 children. Child 0 is the top cell, so
     * timeline_index 3 adds the top cell and cell 0 and puts cell 1 at the top with cell 2 below
     * it. Indexes 0 and 1 give 0.
     */
    private void setTimeLineScroll(int timeline_index, boolean smooth) {
        int scroll_y = 0;
        for (int cell_index = 0; cell_index < timeline_index - 1; cell_index++) {
            scroll_y += layoutTimeline.getChildAt(cell_index).getHeight();
        }
        if (smooth) {
            scrollTimeline.smoothScrollTo(0, scroll_y);
        } else {
            scrollTimeline.scrollTo(0, scroll_y);
        }
        // Records the target as the scroll position; touchesPlay and touchesRecord overwrite this
        // right after calling.
        _scroll_pos = timeline_index;
        RevoFoundation.SayuLog("スクロール指定:%d", timeline_index);
    }

    /**
     * Returns the column view inside the cell stored at this paramsList index.
     */
    private RevoTimelineColView getTimeLineColView(int index) {
        HashMap<String, Object> dict = paramsList.get(index);
        View col_layout = (View) dict.get("view");
        return (RevoTimelineColView) col_layout.findViewById(R.id.layour_colview);
    }

    /**
     * True once the movie file exists and has finished playing. In recording mode it also needs
     * ASLib to report that recording has stopped.
     */
    private boolean didFinishTimeline() {
        return (_movie_view._movie_file != null) && _movie_view._movie_file.isPlayFinished &&
            !(_director._is_recording_mode && ASLib.isRecording());
    }

    /**
     * The empty branches skip ticks until setup and the director are ready. act() runs only when
     * playAndGo() returns true, and pollingUI only when both do.
     */
    public void polling() {
        if (_director == null || !_is_download_ready) {
            // 読み込み完了していない
        }
        else if (!_director.getReady()) {
            // ダウンロード中？
        }
        else if (_director.playAndGo() && _director.act()) {
            pollingUI();
        }
    }

    private void pollingUI() {
        // All cell progress and scrolling below is measured against the director's current time.
        double current_time = _director.currentTime();

        // REC actor を抜き出す。
        SayuVoiceActor rec_actor = null;
        // Like checkAllowUpload, this keeps the last record-role actor.
        for (SayuVoiceActor voice_actor : _director._voice_actors) {
            if (voice_actor._is_record_role) {
                rec_actor = voice_actor;
            }
        }

        // REC 状態を下から検査する。
        int length = _director._theme._voice_actions.size();

        // Walks from the last cell up. If time ranges overlap, the lowest index that contains
        // current_time is the one left in _current_id.
        for (int i = length - 1; i >= 0; i--) {
            SayuAction action = _director._theme._voice_actions.get(i);
            float start_time = action.start_time;
            float end_time = action.end_time;


            HashMap<String, Object> dict = paramsList.get(i);
            View layout = (View) dict.get("view");
            RevoTimelineColView tl_cell =
                (RevoTimelineColView) layout.findViewById(R.id.layour_colview);

            if (start_time <= current_time && current_time <= end_time) {
                // だいたいの時間の経過を算出
                float duration = end_time - start_time;
                float offset = (float) (current_time - start_time);
                // Fraction of the cell elapsed; for example, start 2.0, end 4.0 and current 3.0
                // give 0.5.
                float s_progress = offset / duration;
                tl_cell.updateProgress(s_progress, true);
                _current_id = i;
            } else if (current_time > end_time) {
                // A cell whose end has passed is pinned at full progress and passed false.
                tl_cell.updateProgress(1.0f, false);
            }

            // 録音完了テキストの設定 ///////////////////////////////////////////////////////////
            // 録音完了表示に変更
            if (rec_actor != null &&
                !tl_cell._disp_recording_ok &&
                tl_cell._is_recording) {
                // ファイルの存在を確認
                boolean preview_exist = rec_actor.isExistPreviewFile(action.item_id);
                boolean normal_exist = false;
                if (action.item_id < rec_actor._assets.size()) {
                    SayuThemeVoiceAsset asset =
                        (SayuThemeVoiceAsset) rec_actor._assets.get(action.item_id);
                    normal_exist = RevoFoundation.LLFileIsExist(asset._file_path);
                }
                // 存在する場合は ok を表示
                if (normal_exist || preview_exist) {
                    // The flag is set once, so a cell stops checking for files after its OK label
                    // appears. Only cells flagged as recording when the timeline was built are
                    // checked.
                    tl_cell._disp_recording_ok = true;
                    TextView text_ok =
                        (TextView) tl_cell.findViewById(R.id.text_recording_ok);
                    // The OK label is optional in the cell layout, so a missing view is skipped.
                    if (text_ok != null) {
                        text_ok.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // スクロール ////////////////////////////////////////////////
        for (int i = 0; i < length; i++) {
            SayuAction action = _director._theme._voice_actions.get(i);
            float start_time = action.start_time;
            float end_time = action.end_time;

            if (start_time <= current_time && current_time <= end_time) {
                // Scrolls only when the active cell moves past _scroll_pos, so each cell triggers
                // at most one smooth scroll. The offset uses the same sum as setTimeLineScroll,
                // keeping the previous cell in view.
                if (i > _scroll_pos) {
                    int scroll_y = 0;
                    for (int cell_index = 0; cell_index < i - 1; cell_index++) {
                        scroll_y += layoutTimeline.getChildAt(cell_index).getHeight();
                    }
                    scrollTimeline.smoothScrollTo(0, scroll_y);
                    _scroll_pos = i;
                }
            }
        }

        // 再生終了検査
        if (didFinishTimeline()) {
            // Stops through the method for the current mode so the play button gets that mode's
            // icon and the controls come back.
            if (_director._is_recording_mode) {
                touchesRecStop();
            } else {
                touchesPause();
            }
            // カーソル・選択肢を移動
            _director.seekToVoiceTimeline(-1);
            _current_id = -1;
            _scroll_pos = -1;
            setTimeLineScroll(0, false);
            // プログレスをクリア
            for (int i = 0; i < length; i++) {
                HashMap<String, Object> dict = paramsList.get(i);
                View layout = (View) dict.get("view");
                RevoTimelineColView tl_cell
                    = (RevoTimelineColView) layout.findViewById(R.id.layour_colview);
                tl_cell.clearProgress();
            }
        }
        // Invalidates the timeline scroll view so cells redraw with the progress updated on this
        // tick.
        pollingView.invalidate();
    }
}
