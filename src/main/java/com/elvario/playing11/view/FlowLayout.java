package com.elvario.playing11.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.elvario.playing11.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right and wraps them into rows when a row is full.
 * <p>
 * Attributes (styleable FlowLayout): android:gravity places the rows (horizontally within each row,
 * vertically for the block of rows); flFlow false keeps everything in one row; flChildSpacing,
 * flChildSpacingForLastRow and flRowSpacing take a dimension or "auto" (spread the free space),
 * the last-row spacing also "align" (same spacing as the row above); flMinChildSpacing is the
 * spacing used to fill rows when the child spacing is "auto"; flMaxRows limits the rows (children
 * beyond are not shown); flRtl lays rows out right to left.
 */
public class FlowLayout extends ViewGroup {

    /**
     * getSpacing returns the raw data of a non-dimension value, so these must equal the enum
     * values the styleable gives auto and align. Being far below zero, they never clash with a
     * real pixel spacing.
     */
    private static final int SPACING_AUTO = -65536;
    private static final int SPACING_ALIGN = -65537;
    private static final int SPACING_UNDEFINED = -65538;

    private boolean flow = true;
    private int childSpacing = 0;
    /**
     * Undefined means the last row uses childSpacing like the others.
     */
    private int childSpacingForLastRow = SPACING_UNDEFINED;
    private int rowSpacing = 0;
    private int minChildSpacing = 0;
    private int maxRows = Integer.MAX_VALUE;
    private boolean rtl = false;
    private int gravity = Gravity.START | Gravity.TOP;

    /**
     * Rows of the last measure: {first child index, end index (exclusive), children width,
     * height, visible children}.
     */
    private final List<int[]> rows = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, 0, 0);
        try {
            gravity = a.getInt(R.styleable.FlowLayout_android_gravity, gravity);
            flow = a.getBoolean(R.styleable.FlowLayout_flFlow, flow);
            childSpacing = getSpacing(a, R.styleable.FlowLayout_flChildSpacing, childSpacing);
            childSpacingForLastRow = getSpacing(a, R.styleable.FlowLayout_flChildSpacingForLastRow, childSpacingForLastRow);
            rowSpacing = getSpacing(a, R.styleable.FlowLayout_flRowSpacing, rowSpacing);
            minChildSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_flMinChildSpacing, minChildSpacing);
            maxRows = a.getInt(R.styleable.FlowLayout_flMaxRows, maxRows);
            rtl = a.getBoolean(R.styleable.FlowLayout_flRtl, rtl);
        } finally {
            a.recycle();
        }
    }

    /**
     * A spacing attribute holds either a dimension or one of the enum values auto / align.
     */
    private static int getSpacing(TypedArray a, int index, int defValue) {
        TypedValue value = a.peekValue(index);
        if (value == null)
            return defValue;
        if (value.type == TypedValue.TYPE_DIMENSION)
            return a.getDimensionPixelSize(index, defValue);
        return value.data;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width nothing ever wraps.
        int available = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();
        // Rows are filled as if auto spacing were the minimum; onLayout then spreads the free
        // space.
        int spacing = childSpacing == SPACING_AUTO ? minChildSpacing : childSpacing;

        rows.clear();
        int[] row = null;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Widths so far plus one gap per child already in the row plus the new child. E.g.
            // available 300, spacing 10, two children of 100: 200 + 20 + 100 = 320 > 300, so it
            // wraps. A child wider than the row still gets a row of its own.
            boolean wrap = row != null && flow && row[2] + row[4] * spacing + w > available;
            if (row == null || wrap) {
                // Once maxRows is reached, the remaining children are not measured and are hidden
                // in onLayout.
                if (rows.size() == maxRows)
                    break;
                row = new int[] {i, i, 0, 0, 0};
                rows.add(row);
            }
            // The end index covers GONE children between visible ones; onLayout skips those again.
            row[1] = i + 1;
            row[2] += w;
            row[3] = Math.max(row[3], h);
            row[4]++;
        }

        int contentWidth = 0;
        int contentHeight = 0;
        for (int[] r : rows) {
            // Only the gaps between children count, n - 1 per row.
            contentWidth = Math.max(contentWidth, r[2] + (r[4] - 1) * spacing);
            contentHeight += r[3];
        }
        // Auto row spacing adds nothing here; the gap is decided in onLayout from the height
        // actually given.
        if (rows.size() > 1 && rowSpacing != SPACING_AUTO)
            contentHeight += rowSpacing * (rows.size() - 1);

        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int available = width - getPaddingLeft() - getPaddingRight();
        int availableHeight = b - t - getPaddingTop() - getPaddingBottom();
        // START and END resolve to LEFT and RIGHT for the layout direction, so the checks below
        // test absolute sides only.
        int absGravity = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());

        int rowsHeight = 0;
        for (int[] row : rows)
            rowsHeight += row[3];
        // onLayout relies on rows from the last onMeasure, so child order must not change in
        // between.
        int rowGap = rowSpacing;
        if (rowSpacing == SPACING_AUTO)
            rowGap = rows.size() > 1 ? Math.max(0, (availableHeight - rowsHeight) / (rows.size() - 1)) : 0;
        int contentHeight = rowsHeight + rowGap * Math.max(0, rows.size() - 1);

        int y = getPaddingTop();
        int verticalGravity = absGravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (verticalGravity == Gravity.CENTER_VERTICAL)
            y += (availableHeight - contentHeight) / 2;
        else if (verticalGravity == Gravity.BOTTOM)
            y += availableHeight - contentHeight;

        // Seeds "align" when the last row is also the first, so it falls back to the child spacing
        // (the minimum when auto).
        int lastSpacing = childSpacing == SPACING_AUTO ? minChildSpacing : childSpacing;
        for (int k = 0; k < rows.size(); k++) {
            int[] row = rows.get(k);
            int n = row[4];
            int mode = childSpacing;
            if (k == rows.size() - 1 && childSpacingForLastRow != SPACING_UNDEFINED)
                mode = childSpacingForLastRow;

            int spacing;
            if (mode == SPACING_AUTO)
                spacing = n > 1 ? (available - row[2]) / (n - 1) : 0;
            else if (mode == SPACING_ALIGN)
                spacing = lastSpacing;
            else
                spacing = mode;
            // Kept so an "align" last row copies the spacing actually used by the row above.
            lastSpacing = spacing;

            int rowWidth = row[2] + spacing * Math.max(0, n - 1);
            int x = 0;
            int horizontalGravity = absGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontalGravity == Gravity.CENTER_HORIZONTAL)
                x = (available - rowWidth) / 2;
            else if (horizontalGravity == Gravity.RIGHT)
                x = available - rowWidth;

            for (int i = row[0]; i < row[1]; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE)
                    continue;
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                // Right to left mirrors the row within the content area.
                int left = getPaddingLeft() + (rtl ? available - x - w : x);
                child.layout(left, y, left + w, y + h);
                x += w + spacing;
            }
            y += row[3] + rowGap;
        }

        // Children beyond the last row (max rows reached) are not shown.
        int end = rows.isEmpty() ? 0 : rows.get(rows.size() - 1)[1];
        // A zero-size layout keeps children cut off by maxRows from showing where they were last
        // placed.
        for (int i = end; i < getChildCount(); i++)
            getChildAt(i).layout(0, 0, 0, 0);
    }
}
