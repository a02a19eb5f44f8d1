/*
 * Draws a row of page-indicator dots, one per entry in infoList, with the dot at curPosition
 * highlighted. The host calls changeItemTint when the page changes; it stores the new index and
 * rebinds every dot, so one dot shows the selected background and light blue colour while the rest
 * use the light white colour. Only the number of entries matters, not their values.
 */
package com.dortevik.iptvforgeo.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerDotsAdapter extends RecyclerView.Adapter<ViewPagerDotsAdapter.DataHolder> {
    /**
     * Static, so all instances share one list; setInfoList or a new constructor call replaces it
     * for every instance.
     */
    public static List<Integer> infoList ;
    private Context mContext;
    int curPosition;
    /**
     * No range check: a value outside 0 to size-1 leaves every dot unselected.
     */
    public void changeItemTint(int pos) {
        curPosition = pos;
        notifyDataSetChanged();
    }
    public void setInfoList(List<Integer> infoList) {
        this.infoList = infoList;
        notifyDataSetChanged();
    }
    public ViewPagerDotsAdapter(Context mContext, ArrayList<Integer> infoList, int curPosition) {
        this.mContext = mContext;
        this.infoList = infoList;
        this.curPosition = curPosition;
    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayout = LayoutInflater.from(mContext).inflate(R.layout.item_dot, parent, false);
        return new DataHolder(itemLayout);
    }

    @Override
    public void onBindViewHolder(final DataHolder dataHolder, final int position) {
        if (curPosition == position){
            dataHolder.bgSelection.setVisibility(View.VISIBLE);
            dataHolder.imageLayout.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.light_blue));
        }else{
            dataHolder.bgSelection.setVisibility(View.GONE);
            dataHolder.imageLayout.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.clr_light_white));
        }
        // Holders are never reused, so each dot keeps its own views and colours.
        dataHolder.setIsRecyclable(false);

    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public class DataHolder extends RecyclerView.ViewHolder {

        View bgSelection;
        CardView imageLayout;
        public DataHolder(final View itemView) {
            super(itemView);

            bgSelection = itemView.findViewById(R.id.selectedBg);
            imageLayout = itemView.findViewById(R.id.imageLayout);
        }
    }

}
