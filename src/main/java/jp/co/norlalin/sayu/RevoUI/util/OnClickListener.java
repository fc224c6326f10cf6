/*
 * Click handler base that drops clicks arriving within 300 ms of the last accepted one on the same
 * instance, then calls the subclass's onValidClick. With animation on, it plays the button
 * animation and posts itself to a Handler, so run() calls onValidClick after delayTime. Instances
 * waiting on such a post sit in a static list, and cancel() removes every pending post at once.
 */
package jp.co.norlalin.sayu.RevoUI.util;

import android.os.Handler;
import android.view.View;

import java.util.ArrayList;

import jp.co.norlalin.sayu.Util;

abstract public class OnClickListener implements Runnable ,View.OnClickListener {
    /**
     * The debounce window is measured per instance, using the lastClickTime field.
     */
    private static final long CLICK_INVALID_TIME = 300; // msec
    private long lastClickTime = 0l;
    private boolean doAnim;
    private View _view;
    private Handler _handler;
    private long delayTime;

    /**
     * Instances with a pending delayed run, so cancel() can drop it. Each leaves the list when its
     * run fires or is cancelled.
     */
    static ArrayList<OnClickListener> clickListenerList = new ArrayList<OnClickListener>();

    public static void cancel () {
        for(OnClickListener onclick: clickListenerList){
            if(onclick._handler != null){
                onclick._handler.removeCallbacks(onclick);
            }
        }
        clickListenerList.clear();
    }

    /**
     * No animation, so delayTime stays 0 and clicks are handled at once.
     */
    public OnClickListener(){
        doAnim = false;
    }

    public OnClickListener(boolean anim){
        doAnim = anim;
        // The animated delay equals the 300 ms debounce window.
        delayTime = CLICK_INVALID_TIME;
    }

    public OnClickListener(boolean anim, long delay){
        doAnim = anim;
        delayTime = delay;
    }

    @Override
    final public void onClick(View v) {
        if (isValidClick()) {
            _view = v;
            if(doAnim) {
                v.startAnimation(Util.makeButtonAnimation(v));
                // A new Handler is made for each animated click on the clicking thread, and the
                // post runs this object's run().
                _handler = new Handler();
                _handler.postDelayed(this, delayTime);
                clickListenerList.add(this);
            }else{
                onValidClick(v);
            }
        }
    }

    @Override
    public void run() {
        if(_handler!=null){
            _handler.removeCallbacks(this);
            // Clearing the handler means a later cancel() skips this instance, and the next click
            // creates a new handler.
            _handler = null;
        }
        clickListenerList.remove(this);
        // Uses the view from the latest accepted click.
        onValidClick(_view);
    }

    abstract public void onValidClick(final View v);

    private boolean isValidClick() {
        final long time = System.currentTimeMillis();
        // With lastClickTime 1000, a click at 1250 is dropped (250 < 300) and leaves lastClickTime
        // unchanged, so a click at 1320 passes; the starting 0 lets the first click through.
        if ( (time - lastClickTime) < CLICK_INVALID_TIME) return false;
        lastClickTime = time;
        return true;
    }
}
