package jp.co.norlalin.sayu.Frameworks;

import jp.co.norlalin.sayu.ASLib;

public class LLIOSAudioFile {

	// file id
	public int _audio_file_ID;

	public void loadFileWithURL(String fname) {

		// An id of 0 or below means the file did not load.
		_audio_file_ID = ASLib.loadAudio(fname);
	}

	public void disposeFile() {

		// Ids of 0 or below count as not loaded and are never released.
		if(_audio_file_ID > 0) {
			ASLib.releaseAudio(_audio_file_ID);
		}
	}
}
