/*
 * Draws a bar per over, with height set by that over's score. setChartData replaces the
 * over-to-bar map and flags the bars for rebuild. onDraw rebuilds the bar rectangles only when
 * flagged, because they depend on the laid-out size. It then draws labelled horizontal grid lines,
 * followed by the bars with their rotated over numbers. The y range runs from 0 to the highest
 * score, and an empty map draws placeholder text instead.
 */
package com.elvario.playing11.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.elvario.playing11.R;
import com.elvario.playing11.utils.UiUtil;

import java.util.HashMap;
import java.util.Map;

public class BarChartView extends View {

    /**
     * Step bases for getLineDistance, scaled by powers of ten.
     */
    private static final int[] DISTANCES =  {1, 2, 5};

    private static final int MIN_LINES = 3;
    private static final int MAX_LINES = 8;

    /**
     * Left margin in dp kept free of bars for the grid labels. Only getXPos applies it.
     */
    private static final int LABEL_PADDING = 20;

    /**
     * Fraction of an over's slot width that a bar fills.
     */
    private static final float BAR_FACTOR = .7f;

    /**
     * Highest over index. Slots run from 0 to maxOvers, so there are maxOvers + 1 of them.
     */
    private int maxOvers = 0;
    private boolean recreateBars = false;
    /**
     * Score gap between grid lines.
     */
    private int bgDistance = 2;

    private Map<Integer, Bar> datapoints = new HashMap<>();
    private Paint paint = new Paint();

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only scores become bars, one per key, each with the same color. invalidate() schedules
     * onDraw, which rebuilds the bars.
     */
    public void setChartData(Map<Integer, Integer> scores,
            Map<Integer, Integer> wickets, int maxOvers) {
        datapoints.clear();
        this.maxOvers = maxOvers;

        int color = ContextCompat.getColor(getContext(), R.color.color_bg_300);
        for (Map.Entry<Integer, Integer> entry : scores.entrySet()) {
            Bar bar = new Bar(entry.getValue(), color);
            datapoints.put(entry.getKey(), bar);
        }

        recreateBars = true;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (datapoints.size() > 0) {
            float minY = getMinY();
            float maxY = getMaxY();

            if (recreateBars) {
                // Every rebuild sets grid lines to every 6 score units.
                bgDistance = 6;
                createBars(minY, maxY);
            }

            // The background is drawn first so the bars paint over the grid.
            drawBackground(canvas, minY, maxY);
            drawBarChart(canvas);
        } else {
            drawEmptyView(canvas);
        }
    }

    private void drawEmptyView(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(UiUtil.sp2pix(18));
        paint.setColor(ContextCompat.getColor(getContext(), R.color.color_bg_300));

        String text = "Nothing to show!";
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Offsets by the text bounds' center because drawText takes a baseline, which centers the
        // text in the canvas.
        canvas.drawText(text, canvas.getWidth() / 2 - bounds.centerX(),
                canvas.getHeight() / 2 - bounds.centerY(), paint);
    }

    private void drawBackground(Canvas canvas, float minY, float maxY) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(UiUtil.sp2pix(10));
        paint.setStrokeWidth(UiUtil.dp2pix(1));

        // Lines start at minY and stop below maxY. For example, maxY 20 with step 6 draws at 0, 6,
        // 12 and 18.
        for (int i = (int)minY; i < maxY; i = i + bgDistance) {

            float y = getYPos(i, minY, maxY);

            // Anti-aliasing is off for crisp 1dp lines and back on for the label text.
            paint.setAntiAlias(false);

            paint.setColor(ContextCompat.getColor(getContext(), R.color.color_bg_100));
            canvas.drawLine(0, y, getWidth(), y, paint);

            paint.setAntiAlias(true);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.color_bg_300));
            canvas.drawText(String.valueOf(i), getPaddingLeft(), y - UiUtil.dp2pix(2), paint);
        }
    }

    /**
     * Returns the first step from 1, 2, 5, 10, 20, 50 and so on that gives 3 to 8 lines. For max
     * 37: step 1 gives rint(37.5) = 38, step 2 gives 19, step 5 gives rint(7.9) = 8, so it returns
     * 5.
     */
    private int getLineDistance(float max) {
        long magnitude = 1;
        while (true) {
            for (int distance : DISTANCES) {
                long current = magnitude * distance;
                int count = (int) Math.rint(max / current + 0.5);
                if (count >= MIN_LINES && count <= MAX_LINES) {
                    return (int) current;
                }
            }
            magnitude *= 10;
        }
    }

    private void drawBarChart(Canvas canvas) {
        // Draw the bars.
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextSize(UiUtil.sp2pix(10));

        for (Map.Entry<Integer, Bar> entry : datapoints.entrySet()) {
            // Calculate coordinates.
            RectF rectF = entry.getValue().rectF;
            paint.setColor(entry.getValue().color);
            // Draw top line of each bar.
            canvas.drawRect(rectF.left, rectF.top - UiUtil.dp2pix(2), rectF.right, rectF.top, paint);
            // save/restore confines the rotation to the label, so the bar body is drawn unrotated.
            canvas.save();

            // draw over label
            Rect bounds = new Rect();
            paint.getTextBounds(String.valueOf(entry.getKey()), 0, (String.valueOf(entry.getKey())).length(), bounds);
            float x = rectF.centerX() - bounds.centerY();
            float y = rectF.top - UiUtil.dp2pix(5);
            // Turns the label 270 degrees about a point 5dp above the bar, so the over number
            // reads upward.
            canvas.rotate(270, x, y);
            canvas.drawText(String.valueOf(entry.getKey()), x, y, paint);
            canvas.restore();

            canvas.drawRect(rectF, paint);
        }
    }

    /**
     * The slot index advances for every over from 0 to maxOvers, including overs with no bar. This
     * keeps each bar at its over's position and leaves gaps empty.
     */
    private void createBars(float minY, float maxY) {
        int i = 0;
        float barWidth = getBarWidth();
        for (int key = 0; key <= maxOvers; ++key) {
            Bar bar = datapoints.get(key);
            if (bar != null) {
                float x = getXPos(i);
                float y = getYPos(bar.getValue(), minY, maxY);
                // The bar body spans from y down to the baseline, the y of minY.
                bar.rectF = new RectF(x, y, x + barWidth, getYPos(minY, minY, maxY));
            }
            ++i;
        }

        recreateBars = false;
    }

    /**
     * The baseline is always 0, so bars grow from the bottom.
     */
    private float getMinY() {
        return 0;
    }

    private float getMaxY() {
        float maxY = 0;
        for (Bar bar : datapoints.values()) {
            maxY = Math.max(bar.getValue(), maxY);
        }

        return maxY;
    }

    /**
     * Maps a score to a pixel y, with minY at the bottom of the padded area and maxY at its top.
     * For example, height 200, top padding 10, score 15 and max 30 give 200 - 100 + 10 = 110.
     */
    private float getYPos(float y, float minY, float maxY) {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        return h - (((y - minY) / (maxY - minY)) * h) + getPaddingTop();
    }

    private float getXPos(float x) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight() - UiUtil.dp2pix(LABEL_PADDING);
        // Divides by the slot count (overs 0..maxOvers), so with gaps the bars stay inside.
        return getPaddingLeft() + UiUtil.dp2pix(LABEL_PADDING) + (x / (maxOvers + 1)) * w;
    }

    /**
     * Uses the full padded width without LABEL_PADDING, then takes 70% of one slot.
     */
    private float getBarWidth() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float size = maxOvers + 1;
        // Guards against dividing by zero when no slot is set.
        size = (size > 0) ? size : 1;
        return (w / size) * BAR_FACTOR;
    }

    /**
     * Simple POJO-like class to represent a data point bar.
     */
    private class Bar {

        public int value;
        public int color;
        public RectF rectF;

        public Bar(int value, int color) {
            this.value = value;
            this.color = color;
            // The rectangle stays empty until createBars sets it from the view size.
            this.rectF = new RectF();
        }

        public float getValue() {
            return value;
        }
    }
}
