package jp.co.norlalin.sayu.Frameworks;

import jp.co.norlalin.sayu.ASLib;

public class LLIOSAudioFile {

	// file id
	public int _audio_file_ID;

	public void loadFileWithURL(String fname) {

		// start and status check
		_audio_file_ID = ASLib.loadAudio(fname);
		if(_audio_file_ID <= 0) {
		}
	}

	public void disposeFile() {

		// Ids of 0 or below count as not loaded and are never released.
		if(_audio_file_ID > 0) {
			ASLib.releaseAudio(_audio_file_ID);
		}
	}
}
