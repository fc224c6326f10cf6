/*
 * Controls movie playback through one VideoView held in a static field and shared by every
 * instance. Each method does nothing, or reports position 0, while that view is null. start
 * installs two listeners and then starts the view: one marks playback finished on completion, the
 * other deletes the file at file_path on a playback error.
 */
package jp.co.norlalin.sayu.Frameworks;

import android.media.MediaPlayer;
import android.widget.VideoView;

import jp.co.norlalin.sayu.RevoBase.RevoFoundation;

public class LLIOSMovieFile {

public static VideoView videoView = null;
    public String file_path;
    public boolean isPlayFinished;

	public LLIOSMovieFile() {
		super();
		init();
	}

	public void init() {

		file_path = "";
		isPlayFinished = false;
	}

	public void setAVPlayerItem(String path) {

		if(videoView != null) {
			file_path = path;
			videoView.setVideoPath(file_path);
		}
	}

	public void disposeFile() {

		if(videoView != null) {
			videoView.setVideoURI(null);
			init();
		}
	}

	public void start() {

		if(videoView != null) {
			isPlayFinished = false;
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
                	isPlayFinished = true;
                }
			});

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                	// Returning false makes the view go on to call its completion listener after
                	// the error, so isPlayFinished also becomes true.
                	RevoFoundation.LLFileDelete(file_path);
                	return false;
                }
            });
			videoView.start();
		}
	}

	public void pause() {

    	if(videoView != null) {
    		videoView.pause();
    	}
	}

	public void seekTo(int seek_milli_second) {

    	if(videoView != null) {
    		videoView.seekTo(seek_milli_second);
    	}
	}

	public long getCurrentPosition() {

		if(videoView == null) {
			return 0;
		} else {
			// After completion the full duration is returned instead of the live position, so a
			// finished movie reports its end time.
			if(!isPlayFinished) {
				return videoView.getCurrentPosition();
			} else {
				return videoView.getDuration();
			}
		}
	}
}
