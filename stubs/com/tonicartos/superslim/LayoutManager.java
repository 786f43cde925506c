// Stand-in for SuperSLiM's LayoutManager: sections of a full-width header over rows in a grid.
package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Headers and rows without grid params take the full width; the rows of a section fill its
 * number of columns, left to right, each line as tall as its tallest row.
 */
public class LayoutManager extends RecyclerView.LayoutManager {

    public LayoutManager(Context context) {
    }

    /**
     * Unlike SuperSLiM, which lays out only visible rows as the list scrolls and can keep headers
     * sticky, this places every child once, top to bottom.
     */
    @Override
    public int layoutChildren(RecyclerView parent, int width) {
        int top = 0;
        int column = 0;
        int lineHeight = 0;
        int section = -1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            GridSLM.LayoutParams grid =
                    params instanceof GridSLM.LayoutParams ? (GridSLM.LayoutParams) params : null;
            boolean fullWidth = grid == null || grid.isHeader;
            int columns = fullWidth ? 1 : Math.max(1, grid.getNumColumns());
            int sectionOfChild = grid == null ? -1 : grid.getFirstPosition();

            // A full-width row or a new section starts on a fresh line.
            if (column > 0 && (fullWidth || sectionOfChild != section)) {
                top += lineHeight;
                column = 0;
                lineHeight = 0;
            }
            section = sectionOfChild;

            int cellWidth = width / columns;
            int left = column * cellWidth;
            int height = place(child, left, top, cellWidth);
            lineHeight = Math.max(lineHeight, height);

            column++;
            if (column >= columns) {
                top += lineHeight;
                column = 0;
                lineHeight = 0;
            }
        }
        return top + lineHeight;
    }

    /**
     * Measures the child to the cell's width less its margins and lays it out; returns the height
     * it takes with its margins.
     */
    private int place(View child, int left, int top, int cellWidth) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        int marginLeft = 0, marginTop = 0, marginRight = 0, marginBottom = 0;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) params;
            marginLeft = m.leftMargin;
            marginTop = m.topMargin;
            marginRight = m.rightMargin;
            marginBottom = m.bottomMargin;
        }
        int childWidth = Math.max(0, cellWidth - marginLeft - marginRight);
        int heightSpec = params != null && params.height >= 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        child.measure(View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY), heightSpec);
        int x = left + marginLeft;
        int y = top + marginTop;
        child.layout(x, y, x + childWidth, y + child.getMeasuredHeight());
        return marginTop + child.getMeasuredHeight() + marginBottom;
    }
}
