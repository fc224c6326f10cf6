/*
 * Turns one still image and an audio track into a movie with ffmpeg on a background AsyncTask, and
 * can append a second video to it. doInBackground is a polled state machine: 0 loads the ffmpeg
 * binary, 2 crops and scales the image to a square PNG, 3 encodes image and audio, 5 concatenates
 * with video_path, and 7 finishes; each ffmpeg launch bumps the state once and its onFinish
 * callback bumps it again. Any failure sets error, which ends the loop. onPostExecute deletes the
 * temporary files and passes success to the Callback, and getProgress can be polled meanwhile.
 */
package jp.co.norlalin.sayu.SayuSingleDirector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.norlalin.sayu.Env;
import jp.co.norlalin.sayu.RevoBase.RevoFoundation;

public class SayuOneShotMovieEncoder {

    /**
     * Receives true only when every step finished without error; it is called from onPostExecute
     * on the UI thread.
     */
    public interface Callback {
        void onCompleted(boolean result);
    }

    /**
     * Terminal state: ends the worker loop and makes getProgress report 1.0 whatever progressRatio
     * holds.
     */
    private final static int STATE_COMPLETED    = 100;

    /**
     * Holds only the latest task; calling encode again replaces the reference, and cancel clears
     * it.
     */
    private AsyncTask<Void, Void, Boolean> ffmpegTask;
    // Volatile: the ffmpeg callbacks advance the state from another thread while the worker polls
    // it.
    private volatile int encodeState;
    private boolean cancelled;
    /**
     * Coarse progress set as steps end: 0.1 after loading, 0.2 after resizing, 0.5 after the first
     * encode and 1.0 after the concatenation.
     */
    private float progressRatio;

    public void encode(
            final Context context,
            final String output_path,
            final String audio_path,
            final String image_path,
            final String video_path,
            final Callback callback) {

        ffmpegTask = new AsyncTask<Void, Void, Boolean>() {

            private String tempMoviePath, tempImagePath;
            private FFmpeg ffmpeg;
            // Nonzero once any step or ffmpeg callback fails; the callbacks write it from another
            // thread, and the loop stops on its next check.
            private volatile int error;

            // Runs before doInBackground and resets the shared state, so one encoder instance can
            // be reused for another encode.
            @Override
            protected void onPreExecute() {
                tempMoviePath   = Env.LOCAL_CACHES_PATH + "oneshot_temp.mp4";
                tempImagePath   = Env.LOCAL_CACHES_PATH + "resize_image.png";
                encodeState     = 0;
                error           = 0;
                progressRatio   = 0.0f;
            }

            // When the task is cancelled AsyncTask calls this instead of onPostExecute, so a
            // cancelled run deletes no temporary files and never calls the Callback.
            @Override
            protected void onCancelled() {
                ffmpeg          = null;
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                // An empty video_path means no second video; equals requires video_path to be
                // non-null.
                Boolean withoutLogoMovie = video_path.equals("");

                // States 1, 4 and 6 wait for the asynchronous ffmpeg callbacks to advance the state
                while(error == 0 && encodeState != STATE_COMPLETED) {

                    RevoFoundation.SayuLog(
                            "SayuOneShotMovieEncoder.doInBackground : encodeState = %d", encodeState);

                    // Cancellation is only noticed here, once per loop pass, between steps.
                    if(isCancelled()) {
                        break;
                    }

                    switch (encodeState) {
                        case 0:
                            //ffmpeg load
                            ffmpeg = FFmpeg.getInstance(context);
                            try {
                                ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                                    @Override
                                    public void onFailure() {
                                        error = 1;
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onFinish() {
                                        // onFinish follows a failure too, so the state only
                                        // advances when no failure was reported.
                                        if(error == 0) {
                                            ++encodeState;
                                            progressRatio = 0.1f;
                                        }
                                    }
                                });
                            } catch (FFmpegNotSupportedException e) {
                                //Handle if FFmpeg is not supported by device
                                error = 1;
                            }
                            // Moves to waiting state 1 right after starting the load; the onFinish
                            // callback then moves it to 2, and a thrown exception ends the loop
                            // through error instead.
                            ++encodeState;
                            break;
                        case 2:
                            //resize image
                            try {
                                // Center-crops to a square and scales to 512 by 512 before writing
                                // it as PNG.
                                Bitmap bitmap = resizeImage(image_path, 512);
                                FileOutputStream os = new FileOutputStream(tempImagePath);
                                if (os != null) {
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                                    os.close();
                                }
                                bitmap.recycle();
                                ++encodeState;
                                progressRatio = 0.2f;
                            } catch (IOException e) {
                                e.printStackTrace();
                                error = 1;
                            }
                            break;
                        case 3:
                            //Exec1
                            String resized_image_path = tempImagePath;
                            // Without a second video the first encode writes straight to
                            // output_path, and tempMoviePath is pointed at it.
                            tempMoviePath = (withoutLogoMovie) ? output_path : tempMoviePath;
                            // Loops the still image at 30000/1001 frames per second against the
                            // audio, encoded as stereo AAC at 48 kHz and 320k; -shortest ends at
                            // the audio's end, and -y overwrites an existing file.
                            String cmd = String.format("-y -loop 1 -r 30000/1001 -i %s -i %s -vcodec libx264 -acodec aac -strict experimental -ab 320k -ac 2 -ar 48000 -pix_fmt yuv420p -shortest -preset ultrafast %s", resized_image_path, audio_path, tempMoviePath);
                            try {
                                ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                                    @Override
                                    public void onProgress(String message) {
                                        RevoFoundation.SayuLog("ffmpeg1 encoding : %s", message);
                                    }

                                    @Override
                                    public void onFailure(String message) {
                                        RevoFoundation.SayuLog("ffmpeg onFailure : %s", message);
                                        error = 1;
                                    }

                                    @Override
                                    public void onSuccess(String message) {
                                        RevoFoundation.SayuLog("ffmpeg onSuccess : %s", message);
                                    }

                                    @Override
                                    public void onFinish() {
                                        // Clearing tempMoviePath in the no-video case keeps
                                        // onPostExecute's cleanup from being handed output_path,
                                        // which tempMoviePath pointed at since step 3.
                                        if(error == 0) {
                                            //movie update -> no logo
                                            if(withoutLogoMovie) tempMoviePath = "";
                                            ++encodeState;
                                            progressRatio = 0.5f;
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                RevoFoundation.SayuLog("SayuOneShotMovieEncoder.doInBackground : %s", e.getLocalizedMessage());
                                error = 1;
                            }
                            // Same launch-then-wait pattern: this moves to 4, and onFinish moves
                            // it to 5.
                            ++encodeState;
                            break;
                        case 5:
                            if(withoutLogoMovie) {
                                // Skips waiting state 6 and goes straight to 7, since output_path
                                // already holds the finished movie.
                                encodeState += 2;
                            } else {
                                //Exec2
                                String cmd2 = String.format("-y -vsync vfr -r 15 -i %s -i %s -filter_complex concat=n=2:v=1:a=1 -c:v libx264 -c:a aac -strict -2 -preset ultrafast -s 360*360 %s -threads 0", tempMoviePath, video_path, output_path);
                                try {
                                    ffmpeg.execute(cmd2, new ExecuteBinaryResponseHandler() {
                                        @Override
                                        public void onProgress(String message) { RevoFoundation.SayuLog("ffmpeg2 encoding : %s", message);}

                                        @Override
                                        public void onFailure(String message) {
                                            RevoFoundation.SayuLog("ffmpeg onFailure : %s", message);
                                            error = 1;
                                        }

                                        @Override
                                        public void onSuccess(String message) {
                                            RevoFoundation.SayuLog("ffmpeg onSuccess : %s", message);
                                        }

                                        @Override
                                        public void onFinish() {
                                            if(error == 0) {
                                                ++encodeState;
                                                progressRatio = 1.0f;
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    RevoFoundation.SayuLog("SayuOneShotMovieEncoder.doInBackground : %s", e.getLocalizedMessage());
                                    error = 1;
                                }
                                // Moves to waiting state 6; onFinish moves to 7 and sets progress
                                // to 1.0.
                                ++encodeState;
                            }
                            break;
                        case 7:
                            // The while condition ends the loop on its next check.
                            encodeState = STATE_COMPLETED;
                            break;
                    }

                    try {
                        // Polls every 10 ms while the ffmpeg callbacks run.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                RevoFoundation.SayuLog("SayuOneShotMovieEncoder.doInBackground : end(%d)", error);
                // True only when no step reported an error.
                return error == 0;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                RevoFoundation.SayuLog("SayuOneShotMovieEncoder.onPostExecute");
                // Deletes the intermediate image and, when a second video was used, the
                // intermediate movie, before the callback runs.
                RevoFoundation.LLFileDelete(tempMoviePath);
                RevoFoundation.LLFileDelete(tempImagePath);
                callback.onCompleted(result);
            }
        };
        // The thread pool executor lets this task run alongside other AsyncTasks rather than
        // queueing on the default serial executor.
        ffmpegTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * cancel(true) also interrupts the worker thread; because onCancelled replaces onPostExecute,
     * no Callback is delivered for the cancelled run.
     */
    public void cancel(Callback callback) {
        if(ffmpegTask != null) {
            ffmpegTask.cancel(true);
            ffmpegTask  = null;
        }
    }

    /**
     * Reports 1.0 once the state reaches STATE_COMPLETED even if the last ratio set was lower,
     * such as 0.5 when no second video ran.
     */
    public float getProgress() {
        return encodeState == STATE_COMPLETED ? 1.0f : this.progressRatio;
    }

    /**
     * Reads only the bounds first, then decodes just the centered square region and scales it to
     * resize_width square: 1920x1080 gives x 420, y 0 and side 1080, so region 420 to 1500, then
     * 512 by 512 for resize_width 512.
     */
    public static Bitmap resizeImage(String image_path, int resize_width) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        InputStream input = new FileInputStream(image_path);
        if (input != null) {
            BitmapFactory.decodeStream(input, null, options);
            input.close();
        }

        // Center square crop
        int x, y, width, height;
        if (options.outWidth > options.outHeight) {
            x = (options.outWidth - options.outHeight) / 2;
            y = 0;
            width = height = options.outHeight;
        } else {
            x = 0;
            y = (options.outHeight - options.outWidth) / 2;
            width = height = options.outWidth;
        }

        // Second pass decodes real pixels at full resolution, with no subsampling.
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;

        input = new FileInputStream(image_path);
        Bitmap bitmap;
        try {
            // Decoding only the region avoids building the full-size bitmap before cropping.
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(
                    input, true);
            bitmap = decoder.decodeRegion(new Rect(x, y, x + width, y + height), options);
        } finally {
            input.close();
        }

        // Resize
        bitmap = Bitmap.createScaledBitmap(bitmap, resize_width, resize_width, true);

        // The bitmap is resize_width square; encode recycles it after writing the PNG.
        return bitmap;
    }
}
