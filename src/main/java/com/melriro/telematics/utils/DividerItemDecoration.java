/*
 * Draws a horizontal divider under RecyclerView items. The drawable comes from a given resource or
 * from the theme's list divider. getItemOffsets reserves the divider's height below each item, and
 * onDraw paints the divider into that gap across the list's padded width.
 */
package com.melriro.telematics.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

  /**
   * Used to read the theme's listDivider attribute when no resource id is given.
   */
  private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

  private Drawable divider;

  private boolean drawLastDivider;

  public DividerItemDecoration(Context context) {
    this(context, -1, true);
  }

  public DividerItemDecoration(Context context, boolean drawLastDivider) {
    this(context, -1, drawLastDivider);
  }

  public DividerItemDecoration(Context context, int drawableResourceId, boolean drawLastDivider) {

    // Ids of 0 or below, including the -1 that the other constructors pass, select the theme
    // divider.
    if (drawableResourceId > 0) {
      divider = ContextCompat.getDrawable(context, drawableResourceId);
    } else {
      final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
      divider = styledAttributes.getDrawable(0);
      // Styled attribute arrays must be recycled after the drawable is read.
      styledAttributes.recycle();

    }
    this.drawLastDivider = drawLastDivider;

  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // Space is reserved under every item, including the last one, even when its divider is not
    // drawn.
    outRect.bottom = divider.getIntrinsicHeight();
  }

  @Override
  public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
    // Dividers span only the area inside the start and end padding.
    final int left = parent.getPaddingStart();
    final int right = parent.getWidth() - parent.getPaddingEnd();

    final int childCount = parent.getChildCount();

    // When drawLastDivider is false the last attached child is skipped; with 5 children, dividers
    // are drawn under the first 4 only.
    for (int i = 0; i < childCount - (!drawLastDivider ? 1 : 0); i++) {
      final View child = parent.getChildAt(i);

      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

      // Starts below the child's bottom margin so the divider fills the offset reserved after the
      // margin.
      final int top = child.getBottom() + params.bottomMargin;
      final int bottom = top + divider.getIntrinsicHeight();

      divider.setBounds(left, top, right, bottom);
      divider.draw(canvas);
    }
  }
}
