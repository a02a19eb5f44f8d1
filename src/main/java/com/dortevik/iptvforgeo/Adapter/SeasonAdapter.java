/*
 * Lists the seasons of one series as "Season N" rows on the category row layout, with no logo and
 * no count. One row is highlighted, as SeriesCategoryAdapter highlights its category: the row of
 * the chosen season, which starts at season 1, the season SeasonActivity loads first. A tap moves
 * the highlight and passes the row's season number to OnSeasonClick.
 */
package com.dortevik.iptvforgeo.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.GetterSetter.SeasonGetterSetter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.utility.Constants;

import java.util.ArrayList;

public class SeasonAdapter extends RecyclerView.Adapter<SeasonAdapter.DataHolder> {

    private Context mContext;
    private ArrayList<SeasonGetterSetter> infoList;
    OnSeasonClick onSeasonClick;
    /**
     * Season number of the highlighted row; kept by number, not position, so a sort of the list
     * keeps the highlight on the same season.
     */
    private int selectedSeason = 1;

    public SeasonAdapter(Context mContext, ArrayList<SeasonGetterSetter> infoList, OnSeasonClick onSeasonClick) {
        this.mContext = mContext;
        this.infoList = infoList;
        this.onSeasonClick = onSeasonClick;
    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayout = LayoutInflater.from(mContext).inflate(R.layout.custom_category_live_layout, parent, false);

        return new DataHolder(itemLayout);
    }

    @Override
    public void onBindViewHolder(final DataHolder dataHolder, final int position) {
        final int season = infoList.get(position).getSeason();
        dataHolder.seasonName.setText("Season " + season);
        dataHolder.count.setVisibility(View.GONE);
        dataHolder.imageLayout.setVisibility(View.GONE);

        // On TV the highlighted row also requests focus each time it is bound.
        if (season == selectedSeason) {
            dataHolder.bottomLine.setVisibility(View.VISIBLE);
            dataHolder.bgSelection.setVisibility(View.VISIBLE);
            if (Constants.isRunningOnTv) {
                dataHolder.itemView.setFocusableInTouchMode(true);
                dataHolder.itemView.requestFocus();
            }
        } else {
            dataHolder.bottomLine.setVisibility(View.GONE);
            dataHolder.bgSelection.setVisibility(View.GONE);
        }

        dataHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap is reported, also on the highlighted row: SeasonActivity builds a new
                // adapter on resume, which highlights season 1 again whatever season is shown.
                selectedSeason = season;
                notifyDataSetChanged();
                onSeasonClick.onSeasonItemClick(season);
            }
        });

        if (Constants.isRunningOnTv) {
            dataHolder.itemView.setFocusableInTouchMode(true);
        }
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public interface OnSeasonClick {
        void onSeasonItemClick(int season);
    }

    public class DataHolder extends RecyclerView.ViewHolder {

        TextView count, seasonName;
        View bgSelection;
        View bottomLine;
        CardView imageLayout;

        public DataHolder(final View itemView) {
            super(itemView);

            count = itemView.findViewById(R.id.count);
            seasonName = itemView.findViewById(R.id.category_name);
            imageLayout = itemView.findViewById(R.id.imageLayout);
            bgSelection = itemView.findViewById(R.id.selectedBg);
            bottomLine = itemView.findViewById(R.id.bottomLine);
        }
    }
}
