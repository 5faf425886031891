/*
 * Sets each grid item's offsets so that successive rows of hexagons overlap and the n-1 items of
 * each small row shift sideways between the n items of the big row. Every size comes from the
 * measured width, so while that is 0 only the spacing remains.
 */
package com.elvario.playing11.view.hexview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The ItemDecorator class that overlaps all the items vertically.
 */
public class VerticalOverlapDecorator extends RecyclerView.ItemDecoration {
  private int mSpaceWidth;
  private int mSpaceHeight;
  private final int mRowSize;

  /**
   * Spacings are truncated to whole pixels and later halved by integer division, so 5 px gives 2
   * per side.
   */
  public VerticalOverlapDecorator(final int row_size, float horizontalSpacing, float verticalSpacing) {
    super();
    mSpaceHeight = (int) verticalSpacing;
    mSpaceWidth = (int) horizontalSpacing;
    mRowSize = row_size;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int index = parent.getChildAdapterPosition(view);

    final int cellsCountInOneSection = mRowSize * 2 - 1, cellsCountInSmallRow = mRowSize - 1;

    final int cellWidth = parent.getMeasuredWidth() / (2 * mRowSize);
    final int itemWidth = parent.getMeasuredWidth() / (cellsCountInSmallRow * mRowSize);

    // Negative bottom offset makes neighbouring rows overlap
    final int height = (int) ((cellWidth / Math.sqrt(3))) * -1 + mSpaceHeight;
    // With n = 3 and a 600 px width this is 0 and cellWidth and itemWidth are both 100, so each
    // small-row item gets 100 px on its outer side only.
    final double width = (cellsCountInSmallRow) * 1.5 - mRowSize;

    double left = 0;
    double right = 0;

    // Section positions n to 2n-2 form the small row.
    if (index % cellsCountInOneSection >= (mRowSize)) {
      // Items of the small row are shifted horizontally
      left = (width - (((index - mRowSize) % cellsCountInOneSection) - 1)) * itemWidth;
      right = (((index - mRowSize) % cellsCountInOneSection) - width) * itemWidth;
    }

    if (index % cellsCountInOneSection == mRowSize) {
      // First item of the small row
      left = cellWidth;
    }

    if (index % cellsCountInOneSection == cellsCountInOneSection - 1) {
      // Last item of the small row
      right = cellWidth;
    }

    outRect.set(
        (int) Math.ceil(left + mSpaceWidth / 2)
        , (int) Math.ceil(0)
        , (int) Math.ceil(right + mSpaceWidth / 2)
        , (int) Math.ceil(height)
    );
  }
}
