/*
 * Owns a fixed number of player nodes, all created in the constructor, and forwards pause, stop
 * and stop-recording to each node in turn. dispose releases each node's audio file first and then
 * destroys the native players through ASLib.
 */
package jp.co.norlalin.sayu.Frameworks;

import jp.co.norlalin.sayu.ASLib;

public class LLIOSAudioMaster {
	
    // node
	public LLIOSAudioFilePlayerNode[] _node_voices;
	
	
	// constructor
	public LLIOSAudioMaster(int voice_num) {
		_node_voices = new LLIOSAudioFilePlayerNode[voice_num];
		for(int i = 0 ; i < _node_voices.length ; i++) {
			_node_voices[i] = new LLIOSAudioFilePlayerNode();
		}
	}

	// resource release
	public void dispose() {
		// すべてのリソースを解放する
		if(_node_voices != null) {
			for(int i = 0 ; i < _node_voices.length ; i++) {
				if(_node_voices[i]._audio_file != null)
					_node_voices[i]._audio_file.disposeFile();
			}
		}
		
		ASLib.destroyPlayers();
	}

	public void start() {

	}

	public void pause() {
		for(int i = 0 ; i < _node_voices.length ; i++) {
			_node_voices[i].pause();
		}
	}

	public void stop() {

		for(int i = 0 ; i < _node_voices.length ; i++) {
			_node_voices[i].stop();
		}
	}

	public void stopRecording(boolean encode) {
		// ASLib.stopRecording is called once per node with the same flag, so with N nodes it runs
		// N times.
		for(int i = 0 ; i < _node_voices.length ; i++) {
			_node_voices[i].stopRecording(encode);
		}
	}

	public LLIOSAudioFilePlayerNode node_voice(int index) {
		return _node_voices[index];
	}

}
