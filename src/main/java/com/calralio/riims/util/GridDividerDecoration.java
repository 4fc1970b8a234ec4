/*
 * Separates RecyclerView items with the theme's list divider. The constructor reads the divider
 * and its thickness. getItemOffsets reserves that thickness on each item's right and bottom, and
 * onDraw paints the divider into that space.
 */
package com.calralio.riims.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider below and to the right of every item, so the cells of a grid
 * (or the rows of a list) are separated by lines.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int size;

    public GridDividerDecoration(Context context) {
        TypedArray attrs = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = attrs.getDrawable(0);
        attrs.recycle();
        // Falls back to 1 px when there is no divider or its intrinsic height is not positive, for
        // example -1 for a drawable with no set size.
        int height = divider != null ? divider.getIntrinsicHeight() : -1;
        size = height > 0 ? height : 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, size, size);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            // Adding size extends the bottom line under the vertical line, so the corner is
            // filled. For a child spanning 0..100 with size 2, the bottom line runs from 0 to 102.
            int right = child.getRight() + params.rightMargin + size;
            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, bottom, right, bottom + size);
            divider.draw(canvas);
            // The vertical line sits just right of the child's right margin and spans from the top
            // margin to the bottom margin.
            divider.setBounds(child.getRight() + params.rightMargin, top, child.getRight() + params.rightMargin + size, bottom);
            divider.draw(canvas);
        }
    }
}
