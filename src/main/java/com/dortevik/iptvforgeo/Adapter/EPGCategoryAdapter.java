/*
 * The TV guide's category list: LiveCategoryAdapter's rows (name, logo, count, highlight, the
 * parental password for a locked category, the filter) with EpgCategoryActivity's own callback.
 * A selection accepted by LiveCategoryAdapter goes to OnCategoryClick; its pre-selection
 * onItemClick has nothing to do here.
 */
package com.dortevik.iptvforgeo.Adapter;

import android.content.Context;

import com.dortevik.iptvforgeo.GetterSetter.LiveCategoryGetterSetter;

import java.util.ArrayList;

public class EPGCategoryAdapter extends LiveCategoryAdapter {

    public EPGCategoryAdapter(Context context, ArrayList<LiveCategoryGetterSetter> categories, OnCategoryClick onCategoryClick, int selectedPosition) {
        super(context, categories, onCategoryClick::onCategoryClick, () -> { }, selectedPosition);
    }

    public interface OnCategoryClick {
        void onCategoryClick(int position, int categoryId, String title);
    }
}
