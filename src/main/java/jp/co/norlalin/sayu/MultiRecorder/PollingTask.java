/*
 * Runs a background loop that turns elapsed wall-clock time into a whole number of fixed-length
 * frames and reports that count to a callback. The fractional leftover is carried to the next pass
 * in remainderTime, so no time is lost. The loop runs, without any sleep, until the task is
 * cancelled or the Activity is collected.
 */
package jp.co.norlalin.sayu.MultiRecorder;

import android.app.Activity;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class PollingTask extends AsyncTask<Object, Void, Void> {
    private long prevTime;
    private double remainderTime;
    private final double ms_per_frame;

    public PollingTask(double interval_ms) {
        super();
        ms_per_frame = interval_ms;
    }

    @Override
    protected void onPreExecute() {
        prevTime = System.currentTimeMillis();
        remainderTime = 0;
    }

    @Override
    protected Void doInBackground(Object... params) {
        // params[0] must be the Activity and params[1] the Callback. Both are weakly held, so the
        // loop ends once the Activity is collected; the array, which the task keeps, lets go.
        WeakReference<Activity> act = new WeakReference<Activity>((Activity)params[0]);
        WeakReference<Callback> callback = new WeakReference<Callback>((Callback)params[1]);
        params[0] = params[1] = null;

        while (act.get() != null && !isCancelled()) {
            long crnt_time = System.currentTimeMillis();
            if (prevTime <= 0) {
                prevTime = crnt_time;
            }
            // Example: with 16.6 ms frames, 40 ms elapsed and no remainder gives 2 frames with 6.8
            // ms carried over.
            double past_time = (double)(crnt_time - prevTime) + remainderTime;
            prevTime = crnt_time;

            int process_cnt = 0;
            while (past_time >= ms_per_frame) {
                past_time -= ms_per_frame;
                process_cnt += 1;
            }
            remainderTime = past_time;

            if (process_cnt > 0) {
                // onUpdate runs on the background thread, not the UI thread, and gets every frame
                // owed since the last call.
                callback.get().onUpdate(process_cnt);
            }
        }
        return null;
    }

    public interface Callback {
        void onUpdate(int process_cnt);
    }

}
