/*
 * Shows live channels as a list that can be filtered and in which one row at a time can be
 * selected, reporting taps to an OnItemClickChannel listener. infoList holds the rows on screen
 * and fullList holds the full list the filter searches. prevPosition marks the
 * highlighted row, and every change to it rebinds all rows. The first tap on a row highlights it
 * and reports false. A tap on a row that is already highlighted reports true and leaves the
 * selection as it is.
 */
package com.dortevik.iptvforgeo.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.iptvforgeo.GetterSetter.LiveStreamGetterSetter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class EPGStreamAdapter extends RecyclerView.Adapter<EPGStreamAdapter.DataHolder> implements Filterable {

    /**
     * Static, so every instance of this adapter and any other class reads and replaces the same
     * displayed list.
     */
    public static List<LiveStreamGetterSetter> infoList;
    /**
     * Holds the whole unfiltered list, whatever the filter shows; the filter always searches this
     * list.
     */
    private List<LiveStreamGetterSetter> fullList;
    private Context mContext;
    /**
     * Makes sure focus is pulled to the first row only once on TV, until setInfoList clears it.
     */
    private boolean isFirstTimeSet = false;
    OnItemClickChannel onItemClickChannel;
    /**
     * Index of the highlighted row in infoList; -1 means no row is highlighted.
     */
    int prevPosition = -1;
    /**
     * The highlighted row while the search query hides it, so that it is highlighted again when
     * the query shows it; null otherwise.
     */
    private LiveStreamGetterSetter hiddenSelection;
    /**
     * Static reference to the root of the row that was last tapped or bound as selected, shared
     * across instances.
     */
    public static LinearLayout lastSelectedView;

    public EPGStreamAdapter(Context mContext, ArrayList<LiveStreamGetterSetter> infoList, OnItemClickChannel onItemClickChannel) {
        this.mContext = mContext;
        this.infoList = infoList;
        this.fullList = infoList;
        this.onItemClickChannel = onItemClickChannel;
    }

    /**
     * Replaces both lists and clears the selection and the focus flag, so a new list starts with
     * no highlight and can take first focus again.
     */
    public void setInfoList(ArrayList<LiveStreamGetterSetter> infoList) {
        this.infoList = infoList;
        this.fullList = infoList;
        prevPosition = -1;
        hiddenSelection = null;
        isFirstTimeSet = false;
        lastSelectedView=null;
        notifyDataSetChanged();
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        ImageView imgChannel, shadowImg, iv_favourite;
        LinearLayout rootView;
        TextView tvChannelName;
        RelativeLayout mainLayout;
        View bgSelected;

        public DataHolder(final View itemView) {
            super(itemView);
            bgSelected = itemView.findViewById(R.id.selectedBg);
            tvChannelName = itemView.findViewById(R.id.category_name);
            shadowImg = itemView.findViewById(R.id.shadowImg);
            iv_favourite = itemView.findViewById(R.id.iv_favourite);
            imgChannel = itemView.findViewById(R.id.imgChannel);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            rootView = itemView.findViewById(R.id.rootView);

        }
    }

    @Override
    public EPGStreamAdapter.DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with a null parent, so layout params from the parent are not applied here.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_livestreams, null);
        return new EPGStreamAdapter.DataHolder(view);
    }

    @Override
    public void onBindViewHolder(final EPGStreamAdapter.DataHolder holder, final int position) {
        final LiveStreamGetterSetter item = infoList.get(position);
        // On TV, the first time row 0 is bound it takes focus so remote navigation has a starting
        // point.
        if (!isFirstTimeSet && position == 0 && Constants.isRunningOnTv) {
            holder.rootView.setFocusableInTouchMode(true);
            holder.rootView.requestFocus();
            isFirstTimeSet=true;
        }
        holder.tvChannelName.setText(item.getName());
        Glide.with(mContext)
                .load(item.getStream_icon())
                .placeholder(FileUtils.getAttributeDrawable(mContext, R.attr.loading_poster_cat))
                .error(FileUtils.getAttributeDrawable(mContext, R.attr.no_poster_cat))
                .into(holder.imgChannel);
        if (infoList.get(position).isFave()) {
            holder.iv_favourite.setVisibility(View.VISIBLE);
            holder.shadowImg.setVisibility(View.VISIBLE);
        } else {
            holder.iv_favourite.setVisibility(View.GONE);
            holder.shadowImg.setVisibility(View.GONE);
        }

        // Only the row at prevPosition shows the selected background and takes focus; all other
        // rows are reset, because recycled holders keep the state of the row they showed before.
        if (prevPosition == position) {

            holder.bgSelected.setVisibility(View.VISIBLE);
            holder.tvChannelName.setSelected(true);
            lastSelectedView = holder.rootView;
            holder.rootView.setFocusableInTouchMode(true);
            holder.rootView.requestFocus();
        } else {
            holder.bgSelected.setVisibility(View.GONE);
            holder.tvChannelName.setSelected(false);
        }



        // position is captured when the row is bound, but the stream id and name are read from
        // whatever infoList holds when the tap happens.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastSelectedView = holder.rootView;
                // The selected background is visible only on the row at prevPosition, so a visible
                // background means the row was already highlighted and the tap reports true.
                if(holder.bgSelected.getVisibility()==View.VISIBLE)
                    onItemClickChannel.OnItemClickChannelItem(item, position, infoList.get(position).getStream_id(), infoList.get(position).getName(), true);
                else {
                    onItemClickChannel.OnItemClickChannelItem(item, position, infoList.get(position).getStream_id(), infoList.get(position).getName(), false);
                    if (prevPosition == position) {
                        prevPosition = -1;
                        notifyDataSetChanged();
                    } else {
                        // Example: if row 2 is highlighted and row 5 is tapped, prevPosition
                        // becomes 5 and the full rebind moves the highlight to row 5.
                        prevPosition = position;
                        notifyDataSetChanged();
                    }
                }
            }
        });




        final DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Stretches every row to the full screen width; this casts mContext to Activity.
        holder.mainLayout.getLayoutParams().width = displayMetrics.widthPixels;

    }

    /**
     * Lets callers toggle the selection without a tap. With prevPosition 3, a call with 3 clears
     * it to -1 and a call with 5 moves it to 5.
     */
    public void toggleSelection(int position) {
        if (prevPosition == position) {
            prevPosition = -1;
            notifyDataSetChanged();
        } else {
            prevPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // An empty query restores the full list. Runs on the filter's worker thread, so the
                // result goes into a local list and infoList is left to publishResults.
                String charString = constraint.toString();
                List<LiveStreamGetterSetter> shownList;
                if (charString.isEmpty()) {

                    shownList = fullList;
                } else {
                    List<LiveStreamGetterSetter> filteredList = new ArrayList<>();
                    for (LiveStreamGetterSetter row : fullList) {

                        // case-insensitive or exact name match
                        if (row.getName().toLowerCase().contains(charString.toLowerCase()) || row.getName().contains(constraint)) {
                            filteredList.add(row);
                        }
                    }

                    shownList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The highlight follows its channel into the new list, or is kept aside while the
                // query hides that channel.
                LiveStreamGetterSetter selected = prevPosition >= 0 && prevPosition < infoList.size() ? infoList.get(prevPosition) : hiddenSelection;
                infoList = (ArrayList<LiveStreamGetterSetter>) results.values;
                prevPosition = infoList.indexOf(selected);
                hiddenSelection = prevPosition == -1 ? selected : null;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so positions always index infoList and never
        // fullList.
        return infoList.size();
    }

    public interface OnItemClickChannel {

        /**
         * isSelected is true when the tapped row was already highlighted before the tap.
         */
        void OnItemClickChannelItem(LiveStreamGetterSetter item, int position, int stream_id, String channelName, boolean isSelected);
    }
}
