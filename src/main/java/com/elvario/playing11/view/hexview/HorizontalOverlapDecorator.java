package com.elvario.playing11.view.hexview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The ItemDecorator class that overlaps all the items horizontally.
 */
public class HorizontalOverlapDecorator extends RecyclerView.ItemDecoration {
  private int mSpaceWidth;
  private int mSpaceHeight;
  private final int mRowSize;

  public HorizontalOverlapDecorator(final int row_size, float horizontalSpacing, float verticalSpacing) {
    mSpaceHeight = (int) verticalSpacing;
    mSpaceWidth = (int) horizontalSpacing;
    mRowSize = row_size;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int index = parent.getChildAdapterPosition(view);

    final int itemsCountInBigRow = mRowSize, itemsCountInSmallRow = mRowSize - 1;
    final int cellHeight = parent.getMeasuredHeight() / (2 * mRowSize);
    // With n=3 and height 600, this is 600/6 = 100.
    final int itemWidth = parent.getMeasuredHeight() / (itemsCountInBigRow * itemsCountInSmallRow);

    // Negative right offset makes neighbouring columns overlap
    final int width = (int) ((cellHeight / Math.sqrt(3))) * -1 + mSpaceWidth;
    final double height = itemsCountInSmallRow * 1.5 - itemsCountInBigRow;

    double bottom = 0;
    double top = 0;

    // Position within the small column, counted from its start (positions n..2n-2 of each cycle
    // of 2n-1 items); the big column's items fall outside 0..n-2.
    int spaceNumber = (index - itemsCountInBigRow) % (itemsCountInBigRow + itemsCountInSmallRow);

    // Only the small column's n-1 items get the staggered top and bottom offsets.
    if (spaceNumber >= 0 && spaceNumber < itemsCountInSmallRow) {
      top = (height - (spaceNumber - 1)) * itemWidth;
      bottom = (spaceNumber - height) * itemWidth;
    }

    // The first and last small-column items get a full cell height, pushing them off the edges.
    if (spaceNumber == 0) top = cellHeight;
    if (spaceNumber == itemsCountInSmallRow - 1) bottom = cellHeight;

    outRect.set(
        (int) Math.ceil(0)
        , (int) Math.ceil(top + mSpaceHeight / 2)
        , (int) Math.ceil(width)
        , (int) Math.ceil(bottom + mSpaceHeight / 2)
    );
  }
}
