/*
 * Wraps one slot of the native audio player in ASLib. setAudio ties the node to a player index and
 * an audio file, and play, pause and stop pass the handle looked up in the shared static
 * soundPlayerID array. The region setters convert start, length and offset into sample frames at
 * 44100 Hz and store them with a loop count.
 */
package jp.co.norlalin.sayu.Frameworks;

import jp.co.norlalin.sayu.ASLib;

public class LLIOSAudioFilePlayerNode {

	long _offset;
	long _length;
	long _start_frame;
	int _loop_count;
	
    LLIOSAudioFile	_audio_file;

    /**
     * Shared by every node and indexed by _player_id. It must be assigned before play, pause or
     * stop is called, and a handle of 0 or less makes those calls do nothing.
     */
    public static int[] soundPlayerID;
    
    // sound player
    int _player_id;
    
    int m_current_frame;
    
    public void setAudio(int player_id, LLIOSAudioFile audio_file) {
    	_player_id = player_id;
        _audio_file = audio_file;
   }
    
	
	// playback
	private final int SAMP_RATE = 44100;
	
	public void setupRegionWithStartFrame
	(
		long		start_frame,
		long		length,
		long		offset,
		int	 		loop_count
	)
	{
		_start_frame = start_frame;
		_length = length;
		_offset = offset;
		_loop_count = loop_count;
	}


	public void setupRegionWithStartMilliSecond
	(
		long		start_time,
		long		length,
		long		offset,
		int	 		loop_count
	)
	{
		// Multiplying before dividing keeps precision in integer math; for example, 1500 ms gives
		// 44100 * 1500 / 1000 = 66150 frames.
		_start_frame = (SAMP_RATE * start_time) / 1000;
		_length = (SAMP_RATE * length) / 1000;
		_offset = (SAMP_RATE * offset) / 1000;
		_loop_count = loop_count;
	}
	
	public void setupRegionWithStartSecond
	(
		float		start_time,
		float		length,
		float		offset,
		int	 		loop_count
	)
	{
		// The float product is truncated toward zero when cast, so 1.5 s gives 66150 frames.
		_start_frame = (long) (SAMP_RATE * start_time);
		_length = (long) (SAMP_RATE * length);
		_offset = (long) (SAMP_RATE * offset);
		_loop_count = loop_count;
	}
	
	public void play() {
        if(_audio_file != null && soundPlayerID[_player_id] > 0) {
        	ASLib.playAudio(soundPlayerID[_player_id], _audio_file._audio_file_ID);
        }
	}
	
	public void pause() {
        if(soundPlayerID[_player_id] > 0)
        	ASLib.pauseAudio(soundPlayerID[_player_id]);
	}
	
	public void stop() {
        if(soundPlayerID[_player_id] > 0)
        	ASLib.stopAudio(soundPlayerID[_player_id]);
	}
	
	public void stopRecording(boolean encode) {
		ASLib.stopRecording(encode);
	}

}
