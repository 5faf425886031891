package com.elvario.playing11.view.hexview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;

/**
 * A GridLayoutManager based hexagonal recycler view with a hexagonal shaped grid.
 * <p>
 * Can be used to scroll horizontally or vertically.
 */
public class HexagonRecyclerView extends RecyclerView {
  public HexagonRecyclerView(Context context) {
    super(context);
    configure(null);
  }

  public HexagonRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    configure(attrs);
  }

  public HexagonRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    configure(attrs);
  }

  private void configure(AttributeSet attributeSet) {
    final float horizontalSpacing, verticalSpacing;
    int items_in_one_row, orientation;
    TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
        attributeSet,
        R.styleable.HexagonRecyclerView,
        0,
        0);

    try {
      // Spacing defaults to zero and row size to 2; orientation 0 selects horizontal, any other
      // value vertical.
      horizontalSpacing = typedArray.getDimension(R.styleable.HexagonRecyclerView_items_horizontal_spacing, 0);
      verticalSpacing = typedArray.getDimension(R.styleable.HexagonRecyclerView_items_vertical_spacing, 0);
      items_in_one_row = typedArray.getInt(R.styleable.HexagonRecyclerView_items_count_in_row, 2);
      orientation = typedArray.getInt(R.styleable.HexagonRecyclerView_orientation, 0);

    } finally {
      // The TypedArray must be recycled even if reading an attribute throws.
      typedArray.recycle();
    }

    // A row size of 1 would give a small row of zero items and a span count of zero, so it is
    // rejected.
    if (items_in_one_row < 2)
      throw new RuntimeException("Hexagon RecyclerView row_size can't be smaller than 2");

    /*
     Number of items in one cycle of a big and a small row is n+(n-1)
     */
    final int itemsInTwoRows = 2 * items_in_one_row - 1;
    final int itemsCountInSmallRow = items_in_one_row - 1;

    // The span count is (n-1)*n so that a big row of n items at n-1 spans each and a small row of
    // n-1 items at n spans each both fill the line exactly; with n=3 that is 6 spans, 3 items of 2
    // or 2 items of 3.
    final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), (itemsCountInSmallRow) * items_in_one_row);
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // Within each cycle of 2n-1 positions, the first n take n-1 spans and the remaining n-1
        // take n spans; with n=3, positions 0..2 get 2 spans and 3..4 get 3.
        int curPos = position % itemsInTwoRows;
        if (curPos > (itemsCountInSmallRow)) return items_in_one_row;
        else return (itemsCountInSmallRow);
      }
    });
    setLayoutManager(gridLayoutManager);

    // Padding is added after layout; without disabling clipping, items would not draw into that
    // padded edge.
    setClipToPadding(false);

    if (orientation == 0) {
      gridLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
      addItemDecoration(new HorizontalOverlapDecorator(items_in_one_row, horizontalSpacing, verticalSpacing));
    } else { // set default vertical behaviour
      gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
      addItemDecoration(new VerticalOverlapDecorator(items_in_one_row, horizontalSpacing, verticalSpacing));
    }

    // Runs once after the first layout because the padding needs the measured height; the listener
    // removes itself so later layouts keep the same padding.
    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // The padding depends on the measured height, so it is set once the layout is known
        int padding = (int) ((getHeight() / (2 * items_in_one_row) / Math.sqrt(3)));

        if (orientation == 0) {
          // horizontal
          HexagonRecyclerView.this.setPadding(0, 0, padding, 0);
        } else {
          // vertical
          HexagonRecyclerView.this.setPadding(0, 0, 0, padding);
        }

        // Remove this listener as soon as it was called, nothing else will change
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
    });
  }
}
