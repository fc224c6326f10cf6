/*
 * Drives one SayuSingleActor from a wall clock counted in seconds. prepareWithAudioMaster loads
 * and connects the actor, getReady prepares it, playAndGo starts the clock from the current
 * position, and each act call passes the clock to the actor. pause clears those flags and stops
 * recording; seek resets the actor and moves the clock.
 */
package jp.co.norlalin.sayu.SayuSingleDirector;

import jp.co.norlalin.sayu.Frameworks.LLIOSAudioMaster;
import jp.co.norlalin.sayu.RevoBase.RevoFoundation;

public class SayuSingleDirector {

    public SayuSingleActor _actor;
    private double _core_seek_time;
    /**
     * Wall-clock second at which playback position 0 lies, so the position is now minus this.
     */
    private double _base_time;
    private double _current_time;
    /**
     * Lead in seconds that seek subtracts from the requested position.
     */
    private double _offset_time;
    private boolean _is_prepare;
    private boolean _is_ready;
    private boolean _is_play;
    public  boolean _is_recording_mode;

    public SayuSingleDirector(SayuSingleActor actor_arg) {
        this._offset_time = 0.3;
        this._actor = actor_arg;
        this._base_time = LLClockNow();
        this._current_time = 0.0;
        this._is_prepare = false;
        this._is_ready = false;
        this._is_play = false;
        this._is_recording_mode = true;
    }

    public void dispose() {
        this._is_prepare = false;
        this._is_ready = false;
        this._is_play = false;
        this._is_recording_mode = false;
    }

    public void prepareWithAudioMaster(LLIOSAudioMaster master_arg){
        this._actor.loadVoiceFile();
        this._actor.connectNode(master_arg.node_voice(0));
        RevoFoundation.SayuLog("Director - prepare end.");
        this._is_prepare = true;
    }

    /**
     * Stays false until prepareWithAudioMaster has run.
     */
    public boolean getReady() {
        if (!this._is_prepare) {
            this._is_ready = false;
            return this._is_ready;
        }

        this._actor.prepare();
        this._is_ready = this._actor.isReady();
        return this._is_ready;
    }

    /**
     * Rebases the clock on the last computed position, so time spent before playing is not
     * counted; returns false until getReady has succeeded.
     */
    public boolean playAndGo() {
        if(!this._is_ready) { return false; }
        if(!this._is_play) {
            syncTime(this._current_time); //timeをプレイ時間に合わせる
            this._is_play = true;
        }
        return true;
    }

    public void pause(boolean encode) {
        this._is_prepare = false;
        this._is_ready = false;
        this._is_play = false;
        this._actor.stopRecording(encode);
    }

    public void seek(double seek_time){
        this._actor.reset();
        // A seek to 2.0 lands at 1.7, and anything below 0.3 lands at 0.
        syncTime((seek_time >= this._offset_time) ? seek_time - this._offset_time : 0);
    }

    public void resetRecordingMode() {
        this._actor.changeRecordingMode();
        this._is_recording_mode = true;
    }

    public void resetPreviewMode() {
        this._actor.changePreviewModeAndLoadPreviewVoice();
        this._is_recording_mode = false;
    }

    /**
     * Sets the base so currentTime returns seek_time now and counts up from there.
     */
    private void syncTime(double seek_time) {
        this._core_seek_time = seek_time;
        this._base_time = LLClockNow() - seek_time;
        this._current_time = currentTime();
    }

    private void waitTime(){
        this._base_time = LLClockNow() - this._core_seek_time;
        this._current_time = currentTime();
    }

    public double currentTime(){
        this._current_time = LLClockNow() - this._base_time;
        return this._current_time;
    }

    private double currentTimeWithOffset(){
        this._current_time = LLClockNow() - this._base_time;
        return this._current_time + this._offset_time;
    }

    /**
     * Passes the position to the actor on every call; the actor's status decides whether anything
     * starts or ends.
     */
    public boolean act() {
        double time = currentTime();
        this._actor.act((float)time);

        return true;
    }

    private static double LLClockNow() {
        // Wall-clock milliseconds converted to seconds, so a change of the system clock shifts
        // every position.
        return System.currentTimeMillis() / 1000.0;
    }
}
