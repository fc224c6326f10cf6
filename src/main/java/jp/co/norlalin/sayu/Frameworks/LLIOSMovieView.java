/*
 * Gives second-based and millisecond-based control over one LLIOSMovieFile; each call is skipped
 * while no file is set.
 */
package jp.co.norlalin.sayu.Frameworks;

public class LLIOSMovieView {

	public LLIOSMovieFile _movie_file;
	public boolean _is_ready = false;

	public void setMovie(LLIOSMovieFile movie_file) {

		_movie_file = movie_file;
		_is_ready = true;
	}

	public void play() {

		if(_movie_file != null)
			_movie_file.start();
	}

	public void pause() {

		if(_movie_file != null)
			_movie_file.pause();
	}

	public void seekMilliSecond(int seek_milli_second) {

		if(_movie_file != null)
			_movie_file.seekTo(seek_milli_second);
	}

	public void seekSecond(double seek_second) {

		if(_movie_file != null)
			_movie_file.seekTo((int)(1000.0 * seek_second));
	}

	public double currentTime() {

		// 秒を返す (小数点単位)

		if(_movie_file != null) {

			// The position is in milliseconds, so dividing by 1000.0 gives fractional seconds; for
			// example, 2500 ms gives 2.5.
			return (_movie_file.getCurrentPosition() / 1000.0);
		} else {

			// 0を返す
			return (0.0);
		}
	}

}
