package com.elvario.playing11.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elvario.playing11.R;
import com.elvario.playing11.utils.UiUtil;

/**
 * Row of dots, one per page of a ViewPager; the dot of the current page is opaque and wider.
 * <p>
 * Attributes (styleable DotsIndicator): dotsColor, dotsSize (height and width of a dot) and
 * dotsWidthFactor (how much wider the selected dot is).
 */
public class DotsIndicator extends LinearLayout {

    private int dotsColor;
    private int dotsSize;
    private float dotsWidthFactor;

    private ViewPager viewPager;
    private PagerAdapter adapter;

    /**
     * The pager adapter may rebuild its pages at any time, so the dots follow its count.
     */
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshDots();
        }
    };

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            refreshSelection();
        }
    };

    public DotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DotsIndicator, 0, 0);
        try {
            dotsColor = a.getColor(R.styleable.DotsIndicator_dotsColor,
                    ContextCompat.getColor(context, R.color.colorPrimary));
            dotsSize = a.getDimensionPixelSize(R.styleable.DotsIndicator_dotsSize, UiUtil.dp2pix(8));
            dotsWidthFactor = a.getFloat(R.styleable.DotsIndicator_dotsWidthFactor, 2.5f);
        } finally {
            a.recycle();
        }
    }

    /**
     * Call after the pager's adapter is set; a later call moves the indicator to the pager's
     * current adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        // The old pager and adapter must be detached first, or they would keep driving these dots.
        if (this.viewPager != null)
            this.viewPager.removeOnPageChangeListener(pageListener);
        if (adapter != null)
            adapter.unregisterDataSetObserver(adapterObserver);

        this.viewPager = viewPager;
        // The adapter is captured now; if the pager is given a new adapter later, this must be
        // called again.
        adapter = viewPager.getAdapter();
        if (adapter != null)
            adapter.registerDataSetObserver(adapterObserver);
        viewPager.addOnPageChangeListener(pageListener);
        refreshDots();
    }

    private void refreshDots() {
        int count = adapter == null ? 0 : adapter.getCount();
        // Dots are trimmed or added to match the count, so existing dot views are reused rather
        // than rebuilt.
        while (getChildCount() > count)
            removeViewAt(getChildCount() - 1);
        while (getChildCount() < count) {
            View dot = LayoutInflater.from(getContext()).inflate(R.layout.dot_layout, this, false);
            // The colour is applied only when a dot is created.
            dot.setBackgroundTintList(ColorStateList.valueOf(dotsColor));
            addView(dot);
        }
        refreshSelection();
    }

    private void refreshSelection() {
        // With no pager, -1 matches no dot and none is selected.
        int current = viewPager == null ? -1 : viewPager.getCurrentItem();
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            boolean selected = i == current;
            LayoutParams params = (LayoutParams) dot.getLayoutParams();
            // E.g. an 8 dp size with the default factor 2.5 makes the selected dot 20 dp wide and
            // the others 8 dp. The half-size margins on both sides leave one dot size between
            // neighbours.
            params.width = selected ? (int) (dotsSize * dotsWidthFactor) : dotsSize;
            params.height = dotsSize;
            params.setMargins(dotsSize / 2, 0, dotsSize / 2, 0);
            dot.setLayoutParams(params);
            dot.setAlpha(selected ? 1f : .4f);
        }
    }
}
