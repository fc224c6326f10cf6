/*
 * Drives native recording through ASLib. prepareRecord stores the output file name, which record
 * and recordWithDelay then pass to ASLib.startRecording, so prepareRecord must be called first.
 * The recording flag reflects only calls made through this object, and the control methods always
 * return true.
 */
package jp.co.norlalin.sayu.Frameworks;

import jp.co.norlalin.sayu.ASLib;

public class LLIOSAudioRecorder {

	private String _recording_fname;
	private boolean _is_recording;

	public boolean prepareRecord(String url_arg) {
		_recording_fname = url_arg;
		return true;
	}

	public boolean record(int encode_format, int auto_stop, int duration) {
		_is_recording = true;
		ASLib.startRecording(encode_format, auto_stop, duration, _recording_fname);
		return true;
	}

	public boolean recordWithDelay(int encode_format, int auto_stop, int duration, float time) {
		_is_recording = true;
		ASLib.startRecording(encode_format, auto_stop, duration, _recording_fname);
		return true;
	}

	public boolean stop(boolean encode) {
		_is_recording = false;
		ASLib.stopRecording(encode);
		return true;
	}

	public boolean abort() {
		_is_recording = false;
		ASLib.stopRecording(false);
		return true;
	}
	public boolean is_recording() {
		return _is_recording;
	}

}
