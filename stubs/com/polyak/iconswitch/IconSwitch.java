package com.polyak.iconswitch;

// Stand-in for polyak's IconSwitch (com.polyak:icon-switch, not on the registry): a two-state
// switch, LEFT or RIGHT, that a tap toggles. It starts on RIGHT, the points side that
// StandingsActivity opens in (LEFT is its medal mode). It draws a dark rounded track with a round
// thumb on the checked half, amber for LEFT and light blue for RIGHT, and calls its
// CheckedChangeListener.

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class IconSwitch extends FrameLayout {

    public enum Checked {
        LEFT, RIGHT
    }

    public interface CheckedChangeListener {
        void onCheckChanged(Checked current);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Checked checked = Checked.RIGHT;
    private CheckedChangeListener listener;

    public IconSwitch(Context context) {
        this(context, null);
    }

    public IconSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (56 * density));
        setMinimumHeight((int) (28 * density));
        setWillNotDraw(false);
        setClickable(true);
        setOnClickListener(v -> {
            checked = checked == Checked.LEFT ? Checked.RIGHT : Checked.LEFT;
            invalidate();
            if (listener != null) {
                listener.onCheckChanged(checked);
            }
        });
    }

    public void setCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight(), r = h / 2;
        paint.setColor(Color.argb(0x99, 0x20, 0x20, 0x20));
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(checked == Checked.LEFT ? Color.rgb(0xFF, 0xC1, 0x07) : Color.rgb(0x81, 0xD4, 0xFA));
        canvas.drawCircle(checked == Checked.LEFT ? r : w - r, r, r * 0.8f, paint);
    }
}
