/*
 * The LinearLayoutManager of the category and channel lists (movie, series and EPG screens).
 */
package com.dortevik.iptvforgeo.utility;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class CLinearLayoutManager extends LinearLayoutManager {

    public CLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
