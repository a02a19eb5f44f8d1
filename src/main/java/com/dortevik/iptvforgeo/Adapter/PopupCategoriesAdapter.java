/*
 * Shows live TV categories with their channel counts and reports the chosen category's id and name
 * through OnCategorySelect. Counts come from three sources. ALL uses a stored total. The
 * favourites and recently-watched entries use per-user Database counts. Every other category uses
 * a preference entry keyed by its id and the logged-in username.
 */
package com.dortevik.iptvforgeo.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.Activities.SharedPrefManager;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.LiveCategoryGetterSetter;
import com.dortevik.iptvforgeo.R;

import java.util.ArrayList;
import java.util.List;

public class PopupCategoriesAdapter extends RecyclerView.Adapter<PopupCategoriesAdapter.DataHolder> {

    OnCategorySelect categoryListener;
    public List<LiveCategoryGetterSetter> infoList;
    private Context mContext;
    /**
     * Read once from the login preferences; it keys both the database counts and the per-category
     * preference entries.
     */
    private String userName;

    public PopupCategoriesAdapter(Context mContext, ArrayList<LiveCategoryGetterSetter> arrayList, OnCategorySelect categoryListener) {
        this.mContext = mContext;
        this.infoList = arrayList;
        this.categoryListener = categoryListener;
        userName = SharedPrefManager.getLoginInstance(mContext).getUserData().getString("username", "");
    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_live_new_flow_list_item, null);

        return new DataHolder(v);
    }

    @Override
    public void onBindViewHolder(final DataHolder dataHolder, final int position) {
        final LiveCategoryGetterSetter category = infoList.get(position);
        dataHolder.categoryName.setText(category.getCategory_name());

        String channelsCount;
        // Names are compared exactly, so "ALL", "FAVOURITES" and "RECENTLY WATCHED" must arrive
        // with that spelling and case; any other name falls through to the id-based lookup.
        if (category.getCategory_name().equals("ALL")) {
            // Stored as text in LPTV_PREF; a missing entry reads as "0".
            channelsCount = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("channelsCount", "0");
            dataHolder.count.setText("(" + channelsCount + ")");
        } else if (category.getCategory_name().equals("FAVOURITES")) {
            // A new Database is created on each bind of these rows, and the integer count is
            // turned into text for the visibility test below.
            Database database = new Database(mContext);
            channelsCount = database.getCountFavLive(userName) + "";
            dataHolder.count.setText("(" + channelsCount + ")");
        } else if (category.getCategory_name().equals("RECENTLY WATCHED")) {
            Database database = new Database(mContext);
            channelsCount = database.getCountRecWatchLive(userName) + "";
            dataHolder.count.setText("(" + channelsCount + ")");
        } else {
            // The key is "tv_" + category id + "_" + username; e.g. category 12 for user u1 reads
            // "tv_12_u1", and a missing key gives "0".
            channelsCount = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("tv_" + category.getCategory_id() + "_" + userName, "0");
            dataHolder.count.setText("(" + channelsCount + ")");
        }

        // The count is hidden only for the exact text "0"; its text is set either way, so a reused
        // holder always carries this row's value.
        if (!channelsCount.equals("0")) {
            dataHolder.count.setVisibility(View.VISIBLE);
        } else {
            dataHolder.count.setVisibility(View.GONE);
        }

        dataHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the row layout is clickable; it reports the category's id and name.
                categoryListener.onSelectCategory(category.getCategory_id(), category.getCategory_name());
            }
        });
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public interface OnCategorySelect {
        void onSelectCategory(int categoryId, String categoryName);
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        TextView categoryName, count;
        RelativeLayout rowLayout;

        public DataHolder(final View itemView) {
            super(itemView);
            count = itemView.findViewById(R.id.tv_sub_cat_count);
            categoryName = itemView.findViewById(R.id.tv_movie_category_name);
            rowLayout = itemView.findViewById(R.id.rl_list_of_categories);
        }
    }
}
