package com.elvario.playing11.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.elvario.playing11.R;

/**
 * Draws a drawable that can blink on and off.
 * <p>
 * Attributes (styleable BlinkerView): blink_drawable; blink_autostart starts blinking at once;
 * blink_interval is the on and the off time in milliseconds; blink_scale_type is stretch (fill the
 * view), constrain (fit inside, keeping the aspect ratio) or center (intrinsic size, centred);
 * blink_use_fading fades between on and off instead of switching.
 */
public class BlinkerView extends View {

    private static final int SCALE_STRETCH = 0;
    private static final int SCALE_CONSTRAIN = 1;
    private static final int SCALE_CENTER = 2;

    private Drawable drawable;
    private int interval = 500;
    private int scaleType = SCALE_CONSTRAIN;
    private boolean useFading = false;

    private boolean blinking = false;
    private boolean shown = true;

    /**
     * Toggles, then reposts itself, so one chain keeps running until callbacks are removed. With
     * the default 500 ms the drawable is on 500 ms and off 500 ms; when fading, each fade takes
     * the whole interval.
     */
    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            shown = !shown;
            if (useFading)
                animate().alpha(shown ? 1f : 0f).setDuration(interval);
            else
                setAlpha(shown ? 1f : 0f);
            postDelayed(this, interval);
        }
    };

    public BlinkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BlinkerView, 0, 0);
        boolean autostart;
        try {
            drawable = a.getDrawable(R.styleable.BlinkerView_blink_drawable);
            interval = a.getInt(R.styleable.BlinkerView_blink_interval, interval);
            scaleType = a.getInt(R.styleable.BlinkerView_blink_scale_type, scaleType);
            useFading = a.getBoolean(R.styleable.BlinkerView_blink_use_fading, useFading);
            autostart = a.getBoolean(R.styleable.BlinkerView_blink_autostart, false);
        } finally {
            a.recycle();
        }
        // Blinking starts false, so a false autostart leaves the view still and fully shown.
        setBlinking(autostart);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        requestLayout();
        invalidate();
    }

    /**
     * Starts or stops blinking; stopping leaves the drawable visible. Calling it again with the
     * current state keeps the running cycle.
     */
    public void setBlinking(boolean blinking) {
        if (this.blinking == blinking)
            return;
        this.blinking = blinking;
        // Drops a pending toggle and any running fade so stopping leaves it fully opaque, and
        // starting again begins with a full visible interval.
        removeCallbacks(blink);
        animate().cancel();
        shown = true;
        setAlpha(1f);
        if (blinking)
            postDelayed(blink, interval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Blinking pauses while detached (e.g. a recycled list row) and resumes here.
        if (blinking) {
            // Removing first keeps an attach from starting a second chain, which would toggle
            // twice per interval.
            removeCallbacks(blink);
            postDelayed(blink, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The blinking flag is kept, so a later attach resumes the cycle.
        removeCallbacks(blink);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Drawables without an intrinsic size report -1; that counts as zero here.
        int w = drawable == null ? 0 : Math.max(0, drawable.getIntrinsicWidth());
        int h = drawable == null ? 0 : Math.max(0, drawable.getIntrinsicHeight());
        setMeasuredDimension(
                resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null)
            return;

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        // A drawable with no intrinsic size fills the content area whatever the scale type.
        if (scaleType == SCALE_STRETCH || w <= 0 || h <= 0) {
            w = width;
            h = height;
        } else if (scaleType == SCALE_CONSTRAIN) {
            // The smaller ratio keeps the whole drawable inside. E.g. 100x50 in a 200x200 area
            // scales by min(2, 4) = 2 to 200x100, and is then centred 50 px from the top.
            float scale = Math.min((float) width / w, (float) height / h);
            w = (int) (w * scale);
            h = (int) (h * scale);
        }
        // In center mode a drawable larger than the area gets negative offsets and overhangs
        // equally on both sides.
        left += (width - w) / 2;
        top += (height - h) / 2;
        drawable.setBounds(left, top, left + w, top + h);
        drawable.draw(canvas);
    }
}
