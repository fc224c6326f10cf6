/*
 * A movie performer that loads one movie file per asset and plays its actions, one after another,
 * on a shared movie view. prepare, polled repeatedly, hands the file for the current action's
 * item_id to the view (WAIT to PREPARED), then waits for the view to be ready (READY). act seeks
 * into the movie, starts it (ACT), and at the action's end time advances progress and drops back
 * to WAIT for the next action. seek resets progress and status so that cycle restarts from the
 * seek point.
 */
package jp.co.norlalin.sayu.MultiRecorder;

import java.util.ArrayList;

import jp.co.norlalin.sayu.Data.SayuAction;
import jp.co.norlalin.sayu.Data.SayuThemeMovieAsset;
import jp.co.norlalin.sayu.Frameworks.LLIOSMovieFile;
import jp.co.norlalin.sayu.Frameworks.LLIOSMovieView;
import jp.co.norlalin.sayu.RevoBase.RevoFoundation;

public class SayuMovieActor extends SayuActor {

    // 録画シーン用movieViewです。
    public transient LLIOSMovieView _movie_view;

    public SayuMovieActor(String theme_id_arg, String language_arg,
                          int role_id_arg, String role_name_arg, int pattern_id_arg,
                          ArrayList<?> assets_arg) {
        super(theme_id_arg, language_arg, role_id_arg, role_name_arg, pattern_id_arg, assets_arg);
        _self_progress = 0;
        _movie_view = null;
    }

    @Override
    public void dealloc() {
        disposeData();
    }

    /**
     * ディスポーズします。
     */
    @Override
    public void disposeData() {
        if (_media_files != null) {
            for (int i = 0; i < _media_files.size(); i++) {
                LLIOSMovieFile media_file = (LLIOSMovieFile)_media_files.get(i);
                if (media_file != null) {
                    media_file.disposeFile();
                }
            }
            _media_files.clear();
        }
        _assets = null;
    }

    /**
     * assetsに書いてあるすべてのファイルを読み込みます。
     */
    public void loadMovieAllFiles() {
        SayuThemeMovieAsset asset;
        LLIOSMovieFile movie_file;
        _media_files.clear();
        // Files are added in asset order, so action.item_id indexes both lists; a missing file
        // still adds an unloaded entry to keep the indices aligned.
        for (int i = 0; i < _assets.size(); i++) {
            asset = (SayuThemeMovieAsset)_assets.get(i);
            movie_file = new LLIOSMovieFile();
            movie_file.init();
            // The prefix is removed in place on the asset, so later readers see the bare path.
            asset._file_path = asset._file_path.replace("file://", "");
            if (RevoFoundation.LLFileIsExist(asset._file_path) == false) {
                RevoFoundation.SayuLog("MovieFile not found:%s", asset._file_path);
                _media_files.add(movie_file);
            } else {
                movie_file.setAVPlayerItem(asset._file_path);
                _media_files.add(movie_file);
            }
        }
    }

    /**
     * connectMovieViewこのMovieViewをこのActorに紐づけします。
     */
    public void connectMovieView(LLIOSMovieView view_movie_arg) {
        _movie_view = view_movie_arg;
    }

    /**
     * seekあるポジションへシークし、アクションを解決します。
     */
    public void seek(double seek_time_arg) {

        int progress = 0;
        // If actions are in time order this counts those already finished; ends at 2, 5 and 9 with
        // seek 5 give progress 2, the third action.
        for (SayuAction action : _actions) {
            if (action.end_time <= seek_time_arg) {
                progress += 1;
            }
        }

        if (_movie_view != null) {
            _movie_view.pause();
        }

        _self_progress = progress;
        // Back to WAIT so the next prepare loads the movie for the new current action.
        _status = ACTOR_STATUS_WAIT;
    }

    @Override
    public void prepare() {
        if (_status < ACTOR_STATUS_READY) {
            SayuAction action = currentAction();
            // No action left counts as ready, so the director is not held up; act then returns
            // early.
            if(action == null) {
                _status = ACTOR_STATUS_READY;
            }
            else if(action.item_id >= _media_files.size()) {
                // revomemo : アクションが存在し、対応するファイルが無い場合
                _status = ACTOR_STATUS_READY;
            }
            else if (_status == ACTOR_STATUS_PREPARED) {
                // Stays PREPARED while no view is connected or the view is not yet ready.
                if (_movie_view != null) {
                    if (_movie_view._is_ready) {
                        _status = ACTOR_STATUS_READY;
                    }
                }
            } else {
                // _status = ACTOR_STATUS_WAIT
                _movie_view.setMovie((LLIOSMovieFile)_media_files.get(action.item_id));
                // The next prepare call waits for the view to report ready.
                _status = ACTOR_STATUS_PREPARED;
            }
        }
    }

    @Override
    public void act(float now_time_arg) {
        if (_status < ACTOR_STATUS_READY) {
            return;
        }

        SayuAction action = currentAction();
        if(action == null) {
            return;
        }

        float start_time = action.start_time;
        float end_time = action.end_time;

        // Start 3.0 with now 3.4 gives -0.4, so the movie is entered 0.4 s in; start 5.0 with now
        // 3.4 gives 0, playing from the beginning at once.
        float d_time = start_time - now_time_arg;
        if (_status == ACTOR_STATUS_READY) {
            if (d_time < 0) {
                d_time = -d_time;
            } else {
                d_time = 0;
            }

            _movie_view.seekSecond(d_time);
            _movie_view.play();
            _status = ACTOR_STATUS_ACT;

        } else if (_status == ACTOR_STATUS_ACT) {
            // The movie is not stopped here; the next prepare swaps in the following action's
            // file.
            if (end_time <= now_time_arg) {
                _self_progress += 1;
                _status = ACTOR_STATUS_WAIT;
            }
        }
    }

}
