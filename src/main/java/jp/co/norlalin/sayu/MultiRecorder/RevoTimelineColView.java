/*
 * A timeline column that paints a background, then either a full selection fill or a gradient bar
 * covering the played part, before drawing its children. _is_recording chooses red or white for
 * the background and red or orange for the bar. prepareDraw must run after _is_recording changes
 * so the background paint follows it. updateProgress sizes the bar from a 0 to 1 fraction and
 * redraws only on a whole-pixel change. selectLayout and deselectLayout set the selection flags
 * that dispatchDraw checks first.
 */
package jp.co.norlalin.sayu.MultiRecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import jp.co.norlalin.sayu.Env;
import jp.co.norlalin.sayu.R;

public class RevoTimelineColView extends RelativeLayout {

    /**
     * Paints shared by every instance are built once in the static block from Env.appContext,
     * which must be set before this class is first used.
     */
    private static Paint unselectedPaint = new Paint();
    private static Paint selectedPaint = new Paint();
    /**
     * A multiply filter tinted with revoRedLight, applied to the bar only while recording.
     */
    private static PorterDuffColorFilter baseFilter;
    private Paint backgroundPaint;
    private Paint foregroundPaint;

    private boolean _is_selected;
    private RectF gradientRect;

    public boolean _disp_recording_ok;
    /**
     * Read by prepareDraw, dispatchDraw and selectLayout; set directly by callers.
     */
    public boolean _is_recording;
    private boolean _is_selected_recording;

    static {
        unselectedPaint.setColor(Env.appContext.getResources().getColor(R.color.white));
        unselectedPaint.setStyle(Paint.Style.FILL);

        selectedPaint.setColor(Env.appContext.getResources().getColor(R.color.timeline_selected));
        selectedPaint.setStyle(Paint.Style.FILL);

        baseFilter = new PorterDuffColorFilter(
                Env.appContext.getResources().getColor(R.color.revoRedLight),
                PorterDuff.Mode.MULTIPLY);
    }

    public RevoTimelineColView(Context context) {
        super(context);
        backgroundPaint = new Paint();
        foregroundPaint = new Paint();
        setup();
    }

    public RevoTimelineColView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint = new Paint();
        foregroundPaint = new Paint();
        setup();
    }

    private void setup() {
        _is_selected = false;
        gradientRect = new RectF();

        _is_recording = false;
        _is_selected_recording = false;
        _disp_recording_ok = false;
    }


    /**
     * Until the first call, backgroundPaint keeps the default Paint colour.
     */
    public void prepareDraw() {
        //
        // 背景用Paintを作成
        //
        foregroundPaint.setStyle(Paint.Style.FILL);

        if (_is_recording == true) {
            backgroundPaint.setColor(getResources().getColor(R.color.revoRedLight));
            backgroundPaint.setStyle(Paint.Style.FILL);
        } else {
            backgroundPaint.setColor(getResources().getColor(R.color.white));
            backgroundPaint.setStyle(Paint.Style.FILL);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int color1;
        int color2;
        RectF wholeRect = new RectF(0, 0, getWidth(), getHeight());
        // 全体を背景色で塗りつぶし
        canvas.drawRect(wholeRect, backgroundPaint);

        if (_is_selected == true || _is_selected_recording == true) {
            // 選択状態
            // 全体を選択色で塗りつぶし
            canvas.drawRect(wholeRect, selectedPaint);
        } else {
            // 選択されていない状態
            if (_is_recording) {
                color2 = getResources().getColor(R.color.revoRedLight);
                // If the colour is 0xFFrrggbb, color1 is 0x00rrggbb, fully transparent, and color2
                // is 0xCCrrggbb, about 80% opaque, so the bar fades in from the left.
                color1 = (color2 & 0xFFFFFF);
                color2 = (color2 & 0xCCFFFFFF);
                foregroundPaint.setColorFilter(baseFilter);
            } else {
                color2 = getResources().getColor(R.color.revoOrangeLight);
                // Here color2 keeps the resource's own alpha and only color1 is made transparent.
                color1 = (color2 & 0xFFFFFF);
                foregroundPaint.setColorFilter(null);
            }
            // The shader is rebuilt on each draw to span gradientRect; an empty rect after
            // clearProgress draws nothing.
            foregroundPaint.setShader(new LinearGradient(
                    gradientRect.left,
                    gradientRect.top,
                    gradientRect.right,
                    gradientRect.bottom,
                    color1,
                    color2,
                    Shader.TileMode.CLAMP));
            canvas.drawRect(gradientRect, foregroundPaint);

        }
        // ...Viewの表示
        super.dispatchDraw(canvas);
    }

    public boolean updateProgress(float progress_arg, boolean isForce) {
        // x is in the parent's coordinates: getX 40, width 200 and progress 0.5 give 140.
        float x = getX() + (getWidth() * progress_arg);
        if (isForce == false) {
            // The cast truncates, so growing from 100 to 100.7 pixels gives 0 and skips the
            // redraw.
            float ox = getX() + gradientRect.width();
            // 1ピクセル以上変化したときだけ更新します。
            if ((int)(x - ox) != 0) {
                isForce = true;
            }
        }

        if (isForce == true) {
            // dispatchDraw draws in the column's own coordinates.
            gradientRect.set(0, 0, x - getX(), getHeight());
            invalidate();
        }
        // Tells the caller whether the bar was resized and a redraw requested.
        return isForce;
    }

    public void stopProgress() {
        invalidate();
    }

    public void clearProgress() {
        // Clears both selection flags, because deselectLayout clears only the recording one.
        gradientRect.setEmpty();
        _is_selected = false;
        deselectLayout();
        invalidate();
    }

    public void selectLayout() {
        // While recording, selection sets only the recording flag and leaves the bar as it is;
        // otherwise the bar fills the whole column.
        if (_is_recording) {
            _is_selected_recording = true;
            invalidate();
        } else {
            _is_selected = true;
            _is_selected_recording = false;
            gradientRect.set(0, 0, getWidth(), getHeight());
            invalidate();
        }
    }

    public void deselectLayout() {
        // _is_selected is left set; only clearProgress resets it.
        _is_selected_recording = false;
        invalidate();
    }

}
