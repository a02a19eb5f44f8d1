/*
 * A LinearLayoutManager for the paged lists of the latest movies and series: each item takes
 * ITEM_RATIO of the list's length, so once PagerSnapHelper centres it the neighbouring items peek in
 * at both sides. Layouts name it in app:layoutManager.
 */
package com.dortevik.iptvforgeo.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PeekingLinearLayoutManager extends LinearLayoutManager {

    private static final float ITEM_RATIO = 0.85f;

    public PeekingLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return scaled(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return scaled(super.generateLayoutParams(c, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return scaled(super.generateLayoutParams(lp));
    }

    /**
     * The page shown is the first item seen whole; the neighbours before it only peek in.
     */
    @Override
    public int findFirstVisibleItemPosition() {
        int position = findFirstCompletelyVisibleItemPosition();
        return position != RecyclerView.NO_POSITION ? position : super.findFirstVisibleItemPosition();
    }

    private RecyclerView.LayoutParams scaled(RecyclerView.LayoutParams lp) {
        if (getOrientation() == HORIZONTAL) {
            lp.width = Math.round((getWidth() - getPaddingLeft() - getPaddingRight()) * ITEM_RATIO);
        } else {
            lp.height = Math.round((getHeight() - getPaddingTop() - getPaddingBottom()) * ITEM_RATIO);
        }
        return lp;
    }
}
