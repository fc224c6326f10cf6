/*
 * Records or plays back one voice clip in step with a clock passed to act. In recording mode it
 * records to the converted output path for _duration seconds; in preview mode it plays the earlier
 * recording through a player node from connectNode, after loadVoiceFile has loaded it. Status runs
 * WAIT, then READY after prepare, ACT after the first act, and WAIT again at the clip's end. The
 * mode switches choose which of these paths prepare and act take.
 */
package jp.co.norlalin.sayu.SayuSingleDirector;

import jp.co.norlalin.sayu.ASLib;
import jp.co.norlalin.sayu.Frameworks.LLIOSAudioFile;
import jp.co.norlalin.sayu.Frameworks.LLIOSAudioFilePlayerNode;
import jp.co.norlalin.sayu.Frameworks.LLIOSAudioRecorder;
import jp.co.norlalin.sayu.RevoBase.RevoFoundation;

public class SayuSingleActor {

    /**
     * isReady, prepare and act compare these with >= and <, so READY and ACT must stay the highest
     * values.
     */
    public final static int ACTOR_STATUS_WAIT	= 0;
    public final static int ACTOR_STATUS_PREPARED = 1;
    public final static int ACTOR_STATUS_READY  = 2;
    public final static int ACTOR_STATUS_ACT	= 3;

    private LLIOSAudioFile _media_file;
    /**
     * transient excludes these from Java serialization; the node comes from connectNode and the
     * recorder is recreated by changeRecordingMode.
     */
    private transient LLIOSAudioFilePlayerNode _node;
    private transient LLIOSAudioRecorder _recorder;

    public String _user_id;
    private double _duration;
    private String _output_path;
    private boolean _is_preview;
    protected int _status;

    public SayuSingleActor(double duration, String output_path) {
        this._duration = duration;
        this._output_path = output_path;
        this._node = null;
        this._recorder = new LLIOSAudioRecorder();
        this._is_preview = false;
        this._status = SayuSingleActor.ACTOR_STATUS_WAIT;
    }

    /**
     * Leaves _recorder null, so recording again needs changeRecordingMode first; also deletes the
     * preview files and the loaded audio.
     */
    public void disposeData() {
        if (this._recorder != null)
            this._recorder.stop(false); // discard
        this._recorder = null;

        clearLocalPreviewFile();
        if (this._media_file != null) {
            this._media_file.disposeFile();
            this._media_file = null;
        }
    }

    public void connectNode(LLIOSAudioFilePlayerNode node_arg) {
        this._node = node_arg;
    }

    /**
     * Replaces any previous file object; the file is only loaded when the converted output path
     * exists, and prepare treats an _audio_file_ID of 0 as not loaded.
     */
    public void loadVoiceFile() {
        if (this._media_file != null)
            this._media_file.disposeFile();

        this._media_file = new LLIOSAudioFile();
        String preview_voice_path = RevoFoundation.SayuPathConvert(this._output_path);
        if (RevoFoundation.LLFileIsExist(preview_voice_path)) {
            this._media_file.loadFileWithURL(preview_voice_path);
            RevoFoundation.SayuLog("[*]Load preview voice on SingleTextRec");
        }
    }

    /**
     * Deletes both the .caf variant and the converted path of the output file.
     */
    public void clearLocalPreviewFile() {
        String preview_path_caf = RevoFoundation.SayuChangeExtension(this._output_path, "caf");
        String preview_path_zdef = RevoFoundation.SayuPathConvert(this._output_path);
        RevoFoundation.LLFileDelete(preview_path_caf);
        RevoFoundation.LLFileDelete(preview_path_zdef);
        RevoFoundation.SayuLog("preview file clean up. SayuSingleActor");
    }

    public boolean isExistPreviewFile(int item_id_arg) {
        String preview_path = RevoFoundation.SayuPathConvert(this._output_path);
        return RevoFoundation.LLFileIsExist(preview_path);
    }

    /**
     * Only computes the converted path; the file itself is not touched.
     */
    public String deflatePreviewFile() {
        return RevoFoundation.SayuPathConvert(this._output_path);
    }

    /**
     * Does nothing without a recorder or an active recording; encode is passed on to stop.
     */
    public void stopRecording(boolean encode) {
        if (this._recorder == null) {
            return;
        }

        if (this._recorder.is_recording() == false) {
            return;
        }

        this._recorder.stop(encode);
    }

    public void abortRecording() {
        if (this._recorder == null) {
            return;
        }

        if (this._recorder.is_recording() == false) {
            return;
        }

        this._recorder.abort();
    }

    public void changeRecordingMode() {
        if (this._recorder == null) {
            this._recorder = new LLIOSAudioRecorder();
        } else {
            this._recorder.abort();
        }
        this._is_preview = false;
    }

    /**
     * After disposeData, requires changeRecordingMode to have run; otherwise _recorder is null.
     */
    public void changePreviewModeAndLoadPreviewVoice() {
        this._recorder.abort();
        this._is_preview = true;
    }

    public boolean isReady() {
        return (this._status >= SayuSingleActor.ACTOR_STATUS_READY);
    }

    /**
     * Runs once until reset; in preview mode it hands the loaded file, or null when loading
     * failed, to channel 0 of the node, so loadVoiceFile and connectNode must have run.
     */
    public void prepare() {
        if (this._status >= SayuSingleActor.ACTOR_STATUS_READY) {
            return;
        }

        this._status = SayuSingleActor.ACTOR_STATUS_READY;

        if (this._is_preview) {
            if (this._media_file._audio_file_ID == 0) {
                RevoFoundation.SayuLog("オーディオファイルを読み込めませんでした");
                this._node.setAudio(0, null);
            } else {
                RevoFoundation.SayuLog("オーディオファイル読み込み完了");
                this._node.setAudio(0, this._media_file);
            }
        }
    }

    public void reset() {
        this._status = SayuSingleActor.ACTOR_STATUS_WAIT;
    }

    /**
     * Time is relative to a clip starting at 0 and lasting _duration; the first call after prepare
     * starts recording or playback, and later calls only watch for the end.
     */
    public void act(float now_time_arg) {

        if (this._status < SayuSingleActor.ACTOR_STATUS_READY) {
            return;
        }

        float start_time = 0.0f;
        float end_time   = (float)this._duration;

        // Positive while now is before the start, giving a start delay; negative once past it,
        // giving a skip into the audio: now -0.3 gives delay 0.3, and now 1.2 in preview gives
        // region_start 1.2 with no delay.
        float d_time = start_time - now_time_arg;

        if (this._status == SayuSingleActor.ACTOR_STATUS_READY) {
            if (this._is_preview == false) {
                if (this._recorder.is_recording()) {
                    return; // すでに始まってる
                }

                String url = RevoFoundation.SayuPathConvert(this._output_path);

                this._recorder.prepareRecord(url);
                float delay = 0.0f;
                if (d_time > 0.0f) {
                    delay = d_time;
                }

                RevoFoundation.SayuLog("レコード あと%f(s)後開始", delay);
                // The third argument is the clip length in milliseconds: _duration 5.0 gives 5000.
                this._recorder.recordWithDelay(ASLib.AS_ENCODE_FORMAT_ZDEF, -1, (int) (1000.0f * (end_time - start_time)), delay);

            } else {
                float delay = 0.0f;
                if (d_time > 0.0f) {
                    delay = d_time;
                }

                float region_start = 0.0f;

                if(d_time < 0.0f) {
                    region_start = -d_time;
                }

                // The full clip length is passed even when region_start skips into it.
                this._node.setupRegionWithStartSecond(region_start, end_time - start_time, delay, 0);
                this._node.play();
            }

            this._status = SayuSingleActor.ACTOR_STATUS_ACT;
        } else if (this._status == SayuSingleActor.ACTOR_STATUS_ACT) {

            // Once now reaches _duration the recorder is stopped with false, the flag disposeData
            // also uses, and preview playback is not stopped here; back in WAIT, act does nothing
            // until prepare runs again.
            if (end_time <= now_time_arg) {
                if (this._is_preview == false) {
                    this._recorder.stop(false);
                }
                this._status = SayuSingleActor.ACTOR_STATUS_WAIT;
            }
        }

    }

}
