/*
 * Shows a list of stream details entries with title, description, date and time, giving even rows
 * an alternate background and showing a marker view when an entry's diff is nonzero. Tapping a row
 * passes the entry's stream id to OnItemClick. Each bound row stretches its line view to the full
 * screen width, which needs the context to be an Activity because of the cast. Rows are marked
 * non-recyclable, so each position keeps its own holder.
 */
package com.dortevik.iptvforgeo.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.GetterSetter.StreamDetailsGetterSetter;
import com.dortevik.iptvforgeo.R;

import java.util.ArrayList;

public class StreamDetailsAdapter extends RecyclerView.Adapter<StreamDetailsAdapter.DataHolder> {
    private Context mContext;
    public ArrayList<StreamDetailsGetterSetter> infoList;

    //Listener to pass click to parent activity
    StreamDetailsAdapter.OnItemClick mListener;

    public StreamDetailsAdapter(Context mContext, ArrayList<StreamDetailsGetterSetter> infoList, StreamDetailsAdapter.OnItemClick listener) {
        this.mContext = mContext;
        this.infoList = infoList;
        this.mListener = listener;

    }
    /**
     * Replaces the list reference and redraws every row.
     */
    public void setInfoList(ArrayList<StreamDetailsGetterSetter> infoList) {
        this.infoList = infoList;
        notifyDataSetChanged();
    }


    @Override
    public DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayout = View.inflate(mContext, R.layout.item_streamdetails, null);
        return new DataHolder(itemLayout);
    }

    @Override
    public void onBindViewHolder(final DataHolder dataHolder, final int position) {
        final StreamDetailsGetterSetter detailsGetterSetter = infoList.get(position);
        // Positions 0, 2, 4 and so on get the alternate colour; odd rows keep the layout's own
        // background, which holds because holders are never reused.
        if(position % 2 == 0) {
            dataHolder.rootView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_profile_activity2));

        }
        // Only the description is trimmed of surrounding whitespace; the other fields are shown as
        // given.
        dataHolder.description.setText(detailsGetterSetter.getDescription().trim());
        dataHolder.title.setText(detailsGetterSetter.getTitle());
        dataHolder.date.setText(detailsGetterSetter.getDate());
        dataHolder.time.setText(detailsGetterSetter.getTime());

        // bgView marks entries whose diff is anything but zero, positive or negative.
        if (detailsGetterSetter.getDiff() != 0){
            dataHolder.bgView.setVisibility(View.VISIBLE);
        }else {
            dataHolder.bgView.setVisibility(View.GONE);
        }

        dataHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onItemClick(detailsGetterSetter.getStream_id());

            }
        });
        // Reads the default display's width in pixels and sets it straight onto lineView's layout
        // params.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        dataHolder.lineView.getLayoutParams().width = displayMetrics.widthPixels;


        // Keeps RecyclerView from reusing this holder for another position.
        dataHolder.setIsRecyclable(false);
    }

    private int calculateWidth(int minMaxDiff, int curDiff, int totalWidth) {
        int ratio = totalWidth / minMaxDiff;
        return  curDiff * ratio;
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public class DataHolder extends RecyclerView.ViewHolder {

        LinearLayout rootView;
        TextView description;
        TextView time;
        TextView title;
        TextView date;
        View lineView;
        View bgView;

        public DataHolder(final View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.rootView);
            description = (itemView.findViewById(R.id.description));
            time = (itemView.findViewById(R.id.time));
            title =  itemView.findViewById(R.id.title);
            date =  itemView.findViewById(R.id.date);
            lineView = itemView.findViewById(R.id.lineView);
            bgView = itemView.findViewById(R.id.bgView);
        }
    }
    /**
     * Reports the stream id of the tapped entry, not its adapter position.
     */
    public interface OnItemClick{
        void onItemClick(int id);
    }
}
