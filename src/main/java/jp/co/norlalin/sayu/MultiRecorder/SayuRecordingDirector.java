/*
 * Coordinates movie and voice actors against one scene clock. Calls go in order:
 * prepareWithMovieView loads files and connects views and audio nodes, getReady is polled until
 * every actor is ready, playAndGo starts the clock once, then act runs each frame. Scene time is
 * wall-clock seconds minus _base_time; seek moves every actor and rewinds the clock slightly ahead
 * of the target. When a playing movie lags scene time by more than 0.02 s, act sets the clock back
 * to the last seek point and holds the voice actors. pause and the mode resets return to the
 * prepare stage or the start.
 */
package jp.co.norlalin.sayu.MultiRecorder;

import java.util.ArrayList;

import jp.co.norlalin.sayu.Data.SayuAction;
import jp.co.norlalin.sayu.Data.SayuTheme;
import jp.co.norlalin.sayu.Data.SayuThemeCharacterAsset;
import jp.co.norlalin.sayu.Frameworks.LLIOSAudioMaster;
import jp.co.norlalin.sayu.Frameworks.LLIOSMovieView;
import jp.co.norlalin.sayu.RevoBase.RevoFoundation;

public class SayuRecordingDirector {

    public SayuTheme _theme;
    public ArrayList<SayuThemeCharacterAsset> _character_assets;
    public ArrayList<SayuMovieActor> _movie_actors;
    public ArrayList<SayuVoiceActor> _voice_actors;

    // 場面が切り替わるなど、頭出しするときはシークが発生します。
    // そのときの状態を保存します。
    private double _core_seek_time;
    /**
     * Seconds subtracted when syncing after a seek: seeking to 5.0 starts the clock at 4.7, and
     * seeking to 0.2 clamps it to 0.
     */
    private double _offset_time = 0.3;

    // タイミングをコントロールの時間値に依存している実装です。
    private double _base_time;

    // 現在のシーン時間値です。
    private double _current_time;

    // 準備OKかをコントロールします。
    private boolean _is_prepare;

    // OKを出すかどうかをコントロールします。
    private boolean _is_ready;

    // update_methodがactになっているかです。
    private boolean _is_play;

    // リコーディングモードかどうかをコントロールします。
    public boolean _is_recording_mode;

    public SayuRecordingDirector(SayuTheme theme_arg,
                                 ArrayList<SayuThemeCharacterAsset> character_assets_arg,
                                 ArrayList<SayuMovieActor> movie_actors_arg,
                                 ArrayList<SayuVoiceActor> voice_actors_arg)
    {
        // The clock reads about zero from construction until the first sync.
        _base_time = LLClockNow();
        _current_time = 0;
        _is_prepare = false;
        _is_ready = false;
        _is_play = false;
        _is_recording_mode = false;

        _theme = theme_arg;
        _character_assets = character_assets_arg;
        _movie_actors = movie_actors_arg;
        _voice_actors = voice_actors_arg;
    }

    public void dealloc() {
        dispose();
    }

    /**
     * disposeDataします。
     */
    public void dispose() {
        // Flags are cleared before the actors free their media; the actor lists themselves are
        // kept.
        _is_prepare = false;
        _is_ready = false;
        _is_play = false;
        _is_recording_mode = false;

        int i;
        if (_movie_actors != null) {
            for (i = 0; i < _movie_actors.size(); i++) {
                _movie_actors.get(i).disposeData();
            }
        }
        if (_voice_actors != null) {
            for (i = 0; i < _voice_actors.size(); i++) {
                _voice_actors.get(i).disposeData();
            }
        }
    }

    /**
     * prepareします。このあとgetReadyがやってきます。
     */
    public void prepareWithMovieView(LLIOSMovieView movie_view_arg, LLIOSAudioMaster master_arg) {
        int i = 0;
        if (_movie_actors != null) {
            for (SayuMovieActor movie_actor : _movie_actors) {
                movie_actor.loadMovieAllFiles();
                // Every movie actor is connected to the same view.
                movie_actor.connectMovieView(movie_view_arg);
                i++;
            }
        }

        i = 0;
        if (_voice_actors != null) {
            for (SayuVoiceActor voice_actor : _voice_actors) {
                voice_actor.loadVoiceAllFiles();
                // Voice actor i gets master node i, so node order follows the list order.
                voice_actor.connectNode(master_arg.node_voice(i));
                i++;
            }
        }

        RevoFoundation.SayuLog("Director - prepare end.");
        // Set last; getReady returns false until this has run.
        _is_prepare  = true;
    }

    /**
     * getReady：完全にACTを開始して良いタイミングを取得します。
     * 全てのActorが準備完了のときにGOを出します。
     */
    public boolean getReady() {
        if (!_is_prepare) {
            _is_ready = false;
            return false;
        }

        boolean is_ready = true;
        if (_movie_actors != null) {
            for (SayuMovieActor movie_actor : _movie_actors) {
                // Each poll moves every actor at most one status step, so getReady must be called
                // repeatedly; every actor is prepared even after one is found not ready.
                movie_actor.prepare();
                is_ready &= movie_actor.isReady();
            }
        }

        if (_voice_actors != null) {
            for (SayuVoiceActor voice_actor : _voice_actors) {
                voice_actor.prepare();
                is_ready &= voice_actor.isReady();
            }
        }

        _is_ready = is_ready;
        return is_ready;
    }

    /**
     * playAndGo
     */
    public boolean playAndGo() {
        // Needs a successful getReady since the last pause.
        if (!_is_ready) {
            return false;
        }
        // The clock is rebased only on the first call after ready, so repeated calls do not
        // restart it; scene time continues from the stored _current_time.
        if (!_is_play) {
            // 時間をすり合わせます。
            syncTime(_current_time);
            _is_play = true;
        }
        return true;
    }

    /**
     * pause：一時停止し、録音中のActorの録音を止めます。
     */
    public void pause() {
        // With _is_prepare cleared, getReady fails until prepareWithMovieView runs again.
        _is_prepare = false;
        _is_ready = false;
        _is_play = false;

        // Unlike dispose, these loops, and those in the reset and seek methods, need non-null
        // actor lists.
        for (SayuVoiceActor voice_actor : _voice_actors) {
            if (voice_actor._is_record_role) {
                voice_actor.stopRecording();
            }
        }
    }

    /**
     * 録音モードと再生モードをコントロールします。
     */
    public void resetRecordingMode() {
        for (SayuVoiceActor voice_actor : _voice_actors) {
            if (voice_actor._is_record_role) {
                voice_actor.changeRecordingMode();
            }
        }

        // -1 means seek to scene time 0.
        seekToVoiceTimeline(-1);
        _is_recording_mode = true;
    }
    public void resetPreviewMode() {
        for (SayuVoiceActor voice_actor : _voice_actors) {
            if (voice_actor._is_record_role) {
                voice_actor.changePreviewModeAndLoadPreviewVoice();
            }
        }

        seekToVoiceTimeline(-1);
        _is_recording_mode = false;
    }

    /**
     * syncTime：渡されたシーク値から、コントローラがコントロールするための時間を仮設定します。
     */
    private void syncTime(double seek_time) {
        _core_seek_time = seek_time;
        // Example: wall clock 1000.0 and seek 4.7 give a base of 995.3, so currentTime reads 4.7
        // at once.
        _base_time = LLClockNow() - seek_time;
        _current_time = currentTime();
    }

    /**
     * waitTime。時間を揃えるための待ち。
     */
    private void waitTime() {
        // Rebases to the last synced seek point, not to the current time, so scene time is held
        // there while a movie lags.
        _base_time = LLClockNow() - _core_seek_time;
        _current_time = currentTime();
    }

    /**
     * currentTime：シーンが実行されている時間軸上の現在時間を返します。
     */
    public double currentTime() {
        // Also stores the result in _current_time, which playAndGo later resumes from.
        _current_time = LLClockNow() - _base_time;
        return _current_time;
    }

    /**
     * seek：全シーケンスへ遠隔指示を出します。
     */
    public void seek(double seek_time) {
        for (SayuMovieActor movie_actor : _movie_actors) {
            movie_actor.seek(seek_time);
        }
        for (SayuVoiceActor voice_actor : _voice_actors) {
            voice_actor.seek(seek_time);
        }

        // Actors seek to the exact time, while the clock starts _offset_time earlier, never below
        // 0.
        seek_time = seek_time >= _offset_time ? seek_time - _offset_time : 0;
        syncTime(seek_time);
    }

    /**
     * seekToVoiceTimeline
     */
    public void seekToVoiceTimeline(int voice_action_id_arg) {
        if (voice_action_id_arg < 0) {
            seek(0);
        } else {
            // The id indexes the theme's voice actions; an out-of-range id makes ArrayList throw.
            SayuAction action = _theme._voice_actions.get(voice_action_id_arg);
            double seek_time = action.start_time;
            seek(seek_time);
        }
    }

    public boolean act() {
        double time = currentTime();
        double real_time = time;
        // Each movie actor acts first; those now in ACT report their view's time, and the smallest
        // becomes real_time.
        for (SayuMovieActor movie_actor : _movie_actors) {
            movie_actor.act((float) time);
            if (movie_actor._status == SayuActor.ACTOR_STATUS_ACT) {
                double c_time = movie_actor._movie_view.currentTime();
                if (c_time < real_time) {
                    real_time = c_time;
                }
            }
        }

        boolean is_ok = false;
        // Example: scene 4.80 and movie 4.75 lag by 0.05 s, so the clock is reset, voice actors
        // wait, and false is returned.
        if (time - real_time > 0.02) {
            waitTime();
        } else {
            for (SayuVoiceActor voice_actor : _voice_actors) {
                voice_actor.act((float) time);
            }
            is_ok = true;
        }
        return is_ok;
    }

    private static double LLClockNow() {
        // Wall-clock time in seconds, with millisecond resolution.
        return (System.currentTimeMillis() / 1000.0);
    }
}
