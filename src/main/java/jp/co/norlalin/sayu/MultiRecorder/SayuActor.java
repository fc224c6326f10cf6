/*
 * Base performer in a multi-track scene: theme, language, role and pattern ids, a list of timed
 * actions, the index of the current action and a status. Status moves WAIT, PREPARED, READY, ACT,
 * with subclasses driving it through prepare and act. The base act only drops READY back to WAIT.
 * _actions and _media_files are transient, so after deserialization they are null.
 */
package jp.co.norlalin.sayu.MultiRecorder;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.norlalin.sayu.Data.SayuAction;
import jp.co.norlalin.sayu.Frameworks.LLIOSAudioFile;

public class SayuActor implements Serializable {
    /**
     * The order matters: isReady tests status at or above READY, so an acting actor also counts as
     * ready.
     */
    public static final int ACTOR_STATUS_WAIT = 0;
    public static final int ACTOR_STATUS_PREPARED = 1;
    public static final int ACTOR_STATUS_READY = 2;
    public static final int ACTOR_STATUS_ACT = 3;

    //アクターIDデータです。ThemeID,Language,Role_id
    public String _theme_id;
    public String _language;
    public int _role_id;
    public int _pattern_id;

    protected String _role_name;
    protected int _status;

    //演技のアクション集です。
    protected transient ArrayList<SayuAction> _actions;

    // 現在のPlayのProgress値です。
    protected int _self_progress;

    //メディアファイルの構造体です。
    protected transient ArrayList<? super Object> _media_files;

    /**
     * Not transient, unlike the action and media lists; disposeData drops it.
     */
    protected ArrayList<?> _assets;

    public SayuActor(String theme_id_arg, String language_arg,
                     int role_id_arg, String role_name_arg, int pattern_id_arg,
                     ArrayList<?> assets_arg)
    {
        _theme_id = theme_id_arg;
        _language = language_arg;
        _role_id = role_id_arg;
        _role_name = role_name_arg;
        _pattern_id = pattern_id_arg;

        _assets = assets_arg;
        // Media files are created empty here and filled by subclasses.
        _media_files = new ArrayList<Object>();
        _actions = new ArrayList<SayuAction>();
        _status = ACTOR_STATUS_WAIT;
    }

    public void dealloc() {
        disposeData();
    }

    /**
     * ディスポーズします。
     */
    public void disposeData() {
        if (_media_files != null) {
            for (int i = 0; i < _media_files.size(); i++) {
                // Entries must be LLIOSAudioFile here; SayuMovieActor overrides this for its movie
                // files.
                LLIOSAudioFile media_file = (LLIOSAudioFile)_media_files.get(i);
                if (media_file != null) {
                    media_file.disposeFile();
                }
            }
            _media_files.clear();
        }
        _assets = null;
    }

    /**
     * setActionsForSelfアクションをこのActorにセットします。
     */
    public void setActionsForSelf(ArrayList<SayuAction> self_actions_arg) {
        // The actions are copied into the actor's own list, so later changes to the argument do
        // not reach it.
        _actions.clear();
        _actions.addAll(self_actions_arg);
    }

    /**
     * self_actions_countこのActorのAction数です。
     */
    public int self_actions_count() {
        return _actions.size();
    }

    /**
     * isReadyこのActorが全て準備完了かをみます。
     */
    public boolean isReady() {
        return _status >= ACTOR_STATUS_READY;
    }

    /**
     * currentActionで現在のアクションを取得します。
     */
    public SayuAction currentAction() {
        // Gives null once progress passes the last action or the list is null, which callers treat
        // as having nothing left to play.
        return (_actions != null && _actions.size() > _self_progress) ? _actions.get(_self_progress) : null;
    }

    // Will be override.
    public void prepare() {
    }

    /**
     * actします。
     */
    public void act(float now_time_arg) {
        if (_status == ACTOR_STATUS_READY) {
            _status = ACTOR_STATUS_WAIT;

        }
    }

}
