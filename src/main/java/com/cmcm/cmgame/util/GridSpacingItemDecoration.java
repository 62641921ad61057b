/*
 * Adds a top offset and column-dependent horizontal offsets to items of a grid RecyclerView with a
 * fixed span count.
 */
package com.cmcm.cmgame.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

  private int topSpacing;
  private int spacing;
  private int spanCount;

  public GridSpacingItemDecoration(int topSpacing, int spacing, int spanCount) {
    this.topSpacing = topSpacing;
    this.spacing = spacing;
    this.spanCount = spanCount;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int itemIndex = parent.getChildAdapterPosition(view);
    if (isBelowFirstRow(itemIndex)) {
      outRect.top = topSpacing;
    }

    // Width share per column minus spacing: a 1080 px parent with 3 spans and 60 px spacing gives
    // 360 - 60 = 300. A parent not yet measured (width 0) yields zero or less and stops here,
    // leaving horizontal offsets at 0.
    int itemWidth = parent.getMeasuredWidth() / spanCount - spacing;
    if (itemWidth <= 0) {
      return;
    }
    if (isFirstColumn(itemIndex)) {
      // the first column keeps its default horizontal offsets
    } else if (isLastColumn(itemIndex)) {
      outRect.left = itemWidth;
      outRect.right = -itemWidth;
    } else {
      outRect.left = itemWidth / 2;
      outRect.right = -itemWidth / 2;
    }
  }

  private boolean isBelowFirstRow(int itemIndex) {
    return itemIndex >= spanCount;
  }

  private boolean isFirstColumn(int itemIndex) {
    return itemIndex % spanCount == 0;
  }

  /**
   * The item just before a span boundary: with 3 spans, index 5 is last since 6 % 3 == 0.
   */
  private boolean isLastColumn(int itemIndex) {
    return isFirstColumn(itemIndex + 1);
  }
}
