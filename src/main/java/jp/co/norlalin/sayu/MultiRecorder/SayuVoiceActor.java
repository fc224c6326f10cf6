/*
 * Drives one role's voice track in a multi-role performance. loadVoiceAllFiles fills the inherited
 * _media_files list with one LLIOSAudioFile per action, taking the user's local preview take when
 * it exists and otherwise the theme asset with the same item id. On each tick the caller runs
 * prepare, which hands the current action's file to the connected player node, then act, which
 * either plays that file through the node or records the action into its preview path, and
 * advances _self_progress once the action's end time passes. seek and changeUser reset progress
 * and status between runs. connectNode must be called before a playing role reaches prepare,
 * because setup clears the node.
 */
package jp.co.norlalin.sayu.MultiRecorder;

import java.util.ArrayList;

import jp.co.norlalin.sayu.ASLib;
import jp.co.norlalin.sayu.Data.SayuAction;
import jp.co.norlalin.sayu.Data.SayuThemeVoiceAsset;
import jp.co.norlalin.sayu.Data.SayuUser;
import jp.co.norlalin.sayu.Frameworks.LLIOSAudioFile;
import jp.co.norlalin.sayu.Frameworks.LLIOSAudioFilePlayerNode;
import jp.co.norlalin.sayu.Frameworks.LLIOSAudioRecorder;
import jp.co.norlalin.sayu.RevoBase.RevoFoundation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Voice actor for one role. It plays one voice file per action, or, as the recording role outside
 * preview mode, records each action into its preview file. _status goes from ACTOR_STATUS_WAIT to
 * ACTOR_STATUS_READY to ACTOR_STATUS_ACT, then back to ACTOR_STATUS_WAIT.
 */
public class SayuVoiceActor extends SayuActor{    
    // これが役者自信なのかの判別
    public boolean _is_record_role;
    
    // ユーザーの情報
    public String _user_id;
    public String _user_name;
    
    // プライベート変数
    private transient LLIOSAudioFilePlayerNode _node;
    /**
     * Owned by this actor: created by setup or changeRecordingMode, and stopped and set to null by
     * disposeData.
     */
    private transient LLIOSAudioRecorder  _recorder;
    
    /**
     * When true, a recording role plays its files through the node like any other role instead of
     * recording. changePreviewModeAndLoadPreviewVoice sets it; changeRecordingMode and setup clear
     * it.
     */
    private boolean _is_preview;
    
    //------------------------------------------------------------
    // セットアップ
    //------------------------------------------------------------
    public SayuVoiceActor(
        String theme_id_arg,
        String language_arg,
        int role_id_arg,
        String role_name_arg,
        int pattern_id_arg,
        ArrayList<?> assets_arg,
        String user_id_arg,
        String user_name_arg
        ){
        super(theme_id_arg,
              language_arg,
              role_id_arg,
              role_name_arg,
              pattern_id_arg,
              assets_arg);
        
        _user_id = user_id_arg;
        _user_name = user_name_arg;
        // A new actor plays rather than records until the caller sets _is_record_role; changeUser
        // keeps whatever value it has.
        _is_record_role = false;
        
        setup();
    }
    
    private void setup(){
        // _self_progress is the index of the next action; prepare uses it to pick the entry in
        // _media_files, and act increments it after each action ends.
        _self_progress = 0;
        _node = null;
        _recorder = new LLIOSAudioRecorder();
        _is_preview = false;
        // WAIT means the next prepare loads the current action before act can start it.
        _status = ACTOR_STATUS_WAIT;        
    }
    
    //------------------------------------------------------------
    // Dealloc
    //------------------------------------------------------------    
    @Override
    public void dealloc(){
        disposeData();
    }
    
    @Override
    public void disposeData() {
        // stop(false) ends any running take before the reference is dropped and the inherited
        // cleanup runs.
        if( _recorder != null ) _recorder.stop(false);
        _recorder = null;
        
        super.disposeData();
    }
    
    //------------------------------------------------------------
    // ファクトリー
    //------------------------------------------------------------    
    // ノード関係
    public void connectNode(LLIOSAudioFilePlayerNode node_arg){
        // The node is held by reference; in playback mode prepare and act call it directly, so it
        // must be connected before them.
        _node = node_arg;        
    }
    
    //------------------------------------------------------------
    // ファイルをロードする
    //------------------------------------------------------------
    public void loadVoiceAllFiles(){
        // Rebuilds _media_files so that entry n belongs to _actions entry n: old files are
        // disposed first, and an action with no usable file still gets an empty LLIOSAudioFile so
        // the indices stay aligned.
        int i;
        int j;
        
        // 一度出ているヤツを削除する
        for(i = 0; i < _media_files.size(); ++i){
            LLIOSAudioFile voice_file = (LLIOSAudioFile) _media_files.get(i);
            voice_file.disposeFile();
        }
        _media_files.clear();
        
        // ロードする
        for(i = 0; i < _actions.size(); ++i){
            SayuAction action = _actions.get(i);
            int item_id = action.item_id;
            
            // ボイスファイル
            LLIOSAudioFile voice_audio_file = new LLIOSAudioFile();
            
            // Same arguments (pattern 0, version 0, aiff) as the path act records into, so a take
            // recorded earlier is found here on the next load.
            String preview_voice_path = RevoFoundation.SayuPathVoice(
                  _theme_id,
                  _language,
                  _user_id,
                  _role_id,
                  item_id,
                  0, // pattern id
                  0, // version
                  "aiff"
            );
            
            // まずプレビュー音源フォルダをチェックする
            if( !RevoFoundation.LLFileIsExist(preview_voice_path)){
                // プレビューが無い場合はアセットから探す
                SayuThemeVoiceAsset target_asset = null;
                // The first asset with a matching item id wins; later duplicates are ignored.
                for(j = 0; j < _assets.size(); ++j){
                    SayuThemeVoiceAsset asset = (SayuThemeVoiceAsset) _assets.get(j);
                    if( asset._item_id == item_id){
                        target_asset = asset;
                        break;
                    }
                }
                
                // 無かった場合
                if( target_asset == null || !RevoFoundation.LLFileIsExist(target_asset._file_path)){
                    // とりあえず現状は空を読み込むことにする
                    RevoFoundation.SayuLog("[ ]VoiceFile not found:role=%d, item=%d", action.role_id, action.item_id);
                    
                    // The unloaded entry keeps the list aligned with _actions; prepare sends null
                    // to the node for an entry whose _audio_file_ID is 0.
                    _media_files.add(voice_audio_file);
                }else{
                    voice_audio_file.loadFileWithURL(target_asset._file_path);
                    _media_files.add(voice_audio_file);
                }
            }else{
                // プレビュー
                voice_audio_file.loadFileWithURL(preview_voice_path);
                _media_files.add(voice_audio_file);
                RevoFoundation.SayuLog("[*]Load preview voice:role=%d, item=%d", action.role_id, action.item_id);
            }
        }
    }// end func

    /**
     * Deletes each action's preview take for the current user, so the next loadVoiceAllFiles falls
     * back to theme assets; a path that is not an existing file is passed over by LLFileDelete.
     */
    public void clearLocalPreviewFiles(){
        for(SayuAction action: _actions){
            int item_id = action.item_id;
            
            String preview_path_aiff = RevoFoundation.SayuPathVoice(
                  _theme_id,
                  _language,
                  _user_id,
                  _role_id,
                  item_id,
                  0, // pattern id
                  0, // version
                  "aiff"
                  );
            
            RevoFoundation.LLFileDelete(preview_path_aiff);


        }// end for
        RevoFoundation.SayuLog("preview file clean up. role=%d",_role_id);
    }// end func
    
    /**
     * Checks the same path that act records into for the given item.
     */
    public boolean isExistPreviewFile(int item_id_arg) {
        String preview_path = RevoFoundation.SayuPathVoice(
                _theme_id,
                _language,
                _user_id,
                _role_id,
                item_id_arg,
                0, // pattern id
                0, // version
                "aiff"
        );

        return RevoFoundation.LLFileIsExist(preview_path);
    }

    /**
     * Builds a JSON array of {item_id, path} objects in action order, one for each action whose
     * preview take exists; actions without a take are skipped, so an empty array means no takes
     * are on disk.
     */
    public JSONArray deflatePreviewFiles(){
        JSONArray zdefs = new JSONArray();
        
        for(SayuAction action: _actions){
            int item_id = action.item_id;
            
            String preview_path_zdef = RevoFoundation.SayuPathVoice(
                  _theme_id,
                  _language,
                  _user_id,
                  _role_id,
                  item_id,
                  0, // pattern id
                  0, // version
                  "aiff"
                  );

            if( RevoFoundation.LLFileIsExist(preview_path_zdef) ){
                JSONObject zdef = new JSONObject();
                try{
                    zdef.put("item_id",item_id);
                    zdef.put("path",preview_path_zdef);                    
                }catch(JSONException e){
                    e.printStackTrace();
                }
                zdefs.put(zdef);
            }

        }// end for            
        
        return zdefs;
    }
    
    //------------------------------------------------------------
    // シーク
    //------------------------------------------------------------
    public void seek(double seek_time_arg){
        // Counts the actions already finished at seek_time. For actions ending at 2, 5 and 8 and a
        // seek to 5.0, two end at or before 5.0, so progress becomes 2 and the action ending at 8
        // is next.
        int progress = 0;
        for(SayuAction action: _actions){
            if( action.end_time <= seek_time_arg ){
                progress++;
            }
        }
        
        if( _node != null ){
            _node.pause();
        }
        // A take in progress ends here, so the next act can start the new current action's take.
        stopRecording();
        _self_progress = progress;
        // WAIT makes prepare load the new current file before act starts it.
        _status = ACTOR_STATUS_WAIT;
    }
    
    //------------------------------------------------------------
    // 録音停止・録音フラッシュ
    //------------------------------------------------------------
    public void stopRecording(){
        if( _recorder != null && _recorder.is_recording() ){
            _recorder.stop(false);
        }
    }
    
    public void abortRecording(){
        if( _recorder != null && _recorder.is_recording() ){
            _recorder.abort();
        }        
    }
    
    /**
     * Switching back to recording aborts any take on the existing recorder, or creates one if
     * disposeData had cleared it; progress and status are left unchanged.
     */
    public void changeRecordingMode(){
        if( _recorder == null ){
            _recorder = new LLIOSAudioRecorder();
        }else{
            _recorder.abort();
        }
        _is_preview = false;
    }
    
    public void changePreviewModeAndLoadPreviewVoice(){
        // After this, prepare and act play each action's file through the node instead of
        // recording.
        _recorder.abort();

        // ここで、recorderと録音フラグを落とす                 
        // もう一度録音できるようにする
        
        _is_preview = true;        
    }
    
    // ユーザーチェンジ
    public void changeUser(SayuUser user_arg){
        // A take in progress is stopped before setup replaces the recorder and clears the node, so
        // connectNode must be called again before prepare. _is_record_role is kept.
        stopRecording();
        _user_id   = user_arg._user_id;
        _user_name = user_arg._user_name;
        
        // リセットする
        setup();
    }
    
    //------------------------------------------------------------
    // 時の流れ
    //------------------------------------------------------------
    
    @Override
    public void prepare(){
        // Only an actor in WAIT loads audio, so repeated prepare calls during one action do
        // nothing.
        if( _status < ACTOR_STATUS_READY ){
            _status = ACTOR_STATUS_READY;

            SayuAction action = currentAction();
            if( action != null ){        
                // A recording role outside preview loads nothing here; act records instead.
                if( _is_record_role == false || _is_preview){
                    // 普通に音楽を登録
                    // _media_files holds one file per action, in action order.
                    if( _self_progress >= _media_files.size() ){
                        // Once progress has passed the last file, this role's audio on the node is
                        // cleared.
                        _node.setAudio(_role_id, null);
                    }else{
                        LLIOSAudioFile audio_file = (LLIOSAudioFile) _media_files.get(_self_progress);
                        if( audio_file._audio_file_ID  == 0 ){
                            // オーディオなし
                            _node.setAudio(_role_id, null);
                        }else{
                            // オーディオあり
                            _node.setAudio(_role_id, audio_file);
                        }                    
                    }
                }                
            }
        }        
    }
    
    @Override
    public void act(float now_time_arg){
        // Nothing happens until prepare has moved the actor out of WAIT.
        if( _status < ACTOR_STATUS_READY ){
            return;
        }            
        
        SayuAction action = currentAction();
        if( action != null ){
            float start_time = action.start_time;            
            float end_time   = action.end_time;   
            
            // 開始遅延
            float d_time = (start_time - now_time_arg); // 開始までの残り時間を取得する

            //--------------------------------------------------------
            // アクションをスタートさせる
            //--------------------------------------------------------
            if( d_time < 0.1 && _status == ACTOR_STATUS_READY ){
                // Reached when the action starts within 0.1 s or has already started. With start
                // 10.0 and now 9.95, d_time is 0.05, so the start is delayed by 0.05 s.
                if( _is_record_role == true && _is_preview == false){
                    // 録音開始       
                    // 録音中の場合はパス
                    if( _recorder.is_recording() == true ){
                        // Returning here leaves status at READY, so the new take starts on a later
                        // tick, once the previous one has stopped.
                        return;
                    }          
                    
                    // 録音オプションをセットアップ
                    String url = RevoFoundation.SayuPathVoice(
                        _theme_id,
                        _language,
                        _user_id,
                        _role_id,
                        action.item_id,
                        0, // pattern id
                        0, // version
                        "aiff"
                    );
                    
                    // URLにセットアップ
                    _recorder.prepareRecord(url);
                    
                    // 録音を開始
                    float delay = (d_time > 0)? d_time : 0;
                    RevoFoundation.SayuLog("レコード あと%f(s)後開始",delay);
                    // The duration is passed in milliseconds: an action from 2.5 s to 4.0 s passes
                    // 1500. The take is still stopped explicitly once act sees end_time pass.
                    _recorder.recordWithDelay(
                        ASLib.AS_ENCODE_FORMAT_CAF,
                        -1, // Automaticな停止はしない
                        (int)((end_time-start_time) * 1000),// 終了時間は手動で停止させる
                        delay                               
                    );
                }else{
                    // 再生する
                    // 開始秒数
                    float delay = (d_time > 0)? d_time : 0;
                    // A late start skips into the file. With start 10.0 and now 10.3, d_time is
                    // -0.3, so the delay is 0 and playback begins 0.3 s into the region.
                    float start = (d_time < 0)? -d_time : 0;
                    
                    _node.setupRegionWithStartSecond(
                        start,
                        (end_time-start_time), // 再生時間
                        delay,            
                        0                           
                    );
                    _node.play();
                }
                
                // アクションをアクティブにする
                _status = ACTOR_STATUS_ACT;
            }else if( _status == ACTOR_STATUS_ACT && end_time <= now_time_arg ){
                //----------------------------------------------------
                // 終了判定
                //----------------------------------------------------    
                // 録音停止
                if( _is_record_role == true && _is_preview == false){
                   // The action ends once now reaches end_time; stopping here closes the take for
                   // that item.
                   _recorder.stop(false);
                }
                // Advancing progress and returning to WAIT lets the next prepare load the
                // following action.
                _self_progress++;
                _status = ACTOR_STATUS_WAIT;                
            }
        }// end if
        
    }// end act func    
}// end class
