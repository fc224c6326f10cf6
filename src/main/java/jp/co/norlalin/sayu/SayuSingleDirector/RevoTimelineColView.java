/*
 * Draws one timeline column as a filled background plus either a rounded, diagonally graded
 * progress bar with an outline or, when selected, one rounded highlight over the whole view. The
 * bar's bounds come from updateProgress, selectLayout and clearProgress, which each request a
 * redraw, and dispatchDraw reads them together with the selection and recording flags. The
 * background color is fixed by prepareDraw from _is_recording, not by dispatchDraw. The static
 * paints and filter are shared by all instances.
 */
package jp.co.norlalin.sayu.SayuSingleDirector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import jp.co.norlalin.sayu.Env;
import jp.co.norlalin.sayu.R;

public class RevoTimelineColView extends RelativeLayout {

    /**
     * setup reassigns these shared paints and the filter below from each new instance's context.
     */
    private static Paint bgPaint                = new Paint();
    private static Paint selectedPaint          = new Paint();
    /**
     * Multiplies the foreground by revoRedLight; dispatchDraw sets it only while _is_recording,
     * and it stays on the paint for the outline drawn right after the gradient.
     */
    private static PorterDuffColorFilter baseFilter;

    /**
     * Set only by selectLayout outside recording and cleared only by clearProgress; deselectLayout
     * leaves it set, so that highlight stays until clearProgress.
     */
    private boolean _is_selected;
    /**
     * Written directly by callers; prepareDraw, dispatchDraw and selectLayout each read it at call
     * time, so prepareDraw must run after a change for the background to follow.
     */
    public boolean _is_recording;
    private boolean _is_selected_recording;
    /**
     * Bar bounds in view coordinates: updateProgress and selectLayout set it, and clearProgress
     * empties it.
     */
    private RectF gradientRect;
    private Paint backgroundPaint = new Paint();
    private Paint foregroundPaint = new Paint();

    public RevoTimelineColView(Context context) {
        super(context);
        setup(context);
    }

    public RevoTimelineColView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        RevoTimelineColView.bgPaint.setColor(
                ContextCompat.getColor(context, R.color.white));
        RevoTimelineColView.bgPaint.setStyle(Paint.Style.FILL);
        RevoTimelineColView.selectedPaint.setColor(
                ContextCompat.getColor(context, R.color.timeline_selected));
        RevoTimelineColView.selectedPaint.setStyle(Paint.Style.FILL);
        RevoTimelineColView.baseFilter = new PorterDuffColorFilter(
                ContextCompat.getColor(context, R.color.revoRedLight), PorterDuff.Mode.MULTIPLY);

        this._is_selected = false;
        this.gradientRect = new RectF();
        this._is_recording = false;
        this._is_selected_recording = false;
    }

    /**
     * Only the background color depends on _is_recording; dispatchDraw reuses backgroundPaint as
     * left here, so before the first call it draws with the paint's initial settings.
     */
    public void prepareDraw() {

        this.foregroundPaint.setStyle(Paint.Style.FILL);
        if(_is_recording) {
            this.backgroundPaint.setColor(this.getResources().getColor(R.color.revoRedLight));
            this.backgroundPaint.setStyle(Paint.Style.FILL);
        } else {
            this.backgroundPaint.setColor(this.getResources().getColor(R.color.white));
            this.backgroundPaint.setStyle(Paint.Style.FILL);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        RectF wholeRect = new RectF(0.0f, 0.0f, getWidth(), getHeight());
        // The background fills the whole view first, so the bar or highlight always sits over it.
        canvas.drawRect(wholeRect, this.backgroundPaint);

        // Either selection flag replaces the bar and its outline with one rounded highlight over
        // the whole view.
        if(!this._is_selected && ! this._is_selected_recording) {

            int color2, color1;
            if (_is_recording) {
                color2 = this.getResources().getColor(R.color.revoRedLight);
                // Masking with 0xFFFFFF keeps the RGB and zeroes alpha, and 0xCCFFFFFF caps alpha
                // at 0xCC: an opaque 0xFFAABBCC gives 0x00AABBCC and 0xCCAABBCC, so the bar fades
                // in from fully transparent.
                color1 = color2 & 0xFFFFFF;
                color2 = color2 & 0xCCFFFFFF;
                foregroundPaint.setColorFilter(baseFilter);
            } else {
                // Outside recording only the start color is made transparent, the end keeps
                // revoOrangeLight's own alpha, and the filter is removed because the paint is
                // reused.
                color2 = this.getResources().getColor(R.color.revoOrangeLight);
                color1 = color2 & 0xFFFFFF;
                foregroundPaint.setColorFilter(null);
            }

            float round = 5.0f * Env.displayScale;
            // The gradient runs diagonally from the top-left to the bottom-right corner of
            // gradientRect, so its span follows the current bar width.
            foregroundPaint.setShader(
                    new LinearGradient(gradientRect.left, gradientRect.top, gradientRect.right,
                            gradientRect.bottom, color1, color2, Shader.TileMode.CLAMP));
            foregroundPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(gradientRect, round, round, foregroundPaint);

            // Clearing the shader lets the outline use solid revoOrangeDark; the 4-unit stroke
            // width is not multiplied by Env.displayScale.
            foregroundPaint.setShader(null);
            foregroundPaint.setColor(this.getResources().getColor(R.color.revoOrangeDark));
            foregroundPaint.setStrokeWidth(4.0f);
            foregroundPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(gradientRect, round, round, foregroundPaint);

        } else {

            canvas.drawRoundRect(wholeRect,
                    8.0f * Env.displayScale, 8.0f * Env.displayScale, selectedPaint);

        }

        // Children are drawn last, on top of the background and bar.
        super.dispatchDraw(canvas);
    }

    /**
     * The bar is inset 4 units left and right and 3 top and bottom, times Env.displayScale, in
     * the view's own coordinates, where dispatchDraw draws it. Below 1.0 the right edge is
     * scaled: right 200 and progress 0.25 give 150. Always returns true.
     */
    public boolean updateProgress(float progress_arg) {
        float margin_left  = 4.0f * Env.displayScale;
        float margin_right = 4.0f * Env.displayScale;
        float margin_top   = 3.0f * Env.displayScale;
        float margin_bottom = 3.0f * Env.displayScale;

        float left   = margin_left;
        float top    = margin_top;
        float right  = getWidth() - margin_right;
        float bottom = getHeight() - margin_bottom;

        if(progress_arg >= 1.0f) {
            gradientRect.set(left, top, right, bottom);
        } else {
            gradientRect.set(left, top, right * (1.0f - progress_arg), bottom);
        }
        invalidate();
        return true;
    }

    /**
     * Leaves gradientRect as it is and only requests a redraw.
     */
    public void stopProgress() {
        invalidate();
    }

    /**
     * Empties the bar and clears both selection flags, so dispatchDraw goes back to the bar
     * branch.
     */
    public void clearProgress() {
        gradientRect.setEmpty();
        _is_selected = false;
        deselectLayout();
        invalidate();
    }

    /**
     * While recording only the whole-clip flag is set and gradientRect is untouched; otherwise the
     * bar is stretched to the full view and _is_selected is set.
     */
    public void selectLayout() {
        //クリップごと選択
        if(_is_recording) {
            _is_selected_recording = true;
            invalidate();
        } else {
            //先頭から選択
            this._is_selected = true;
            this._is_selected_recording = false;
            gradientRect.set(0, 0, getWidth(), getHeight());
            invalidate();
        }
    }

    /**
     * Clears only the recording selection.
     */
    public void deselectLayout() {
        this._is_selected_recording = false;
        invalidate();
    }
}
