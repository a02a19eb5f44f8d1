/*
 * Lists feedback reasons by title on the player selection row layout, as PlayerSelectionAdapter
 * lists players. The divider under the last row is hidden. A click marks the row as the chosen one
 * (it takes focus, as the preselected player does) and passes its FeedbackReason to
 * OnReasonClick.
 */
package com.dortevik.iptvforgeo.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.GetterSetter.FeedbackReason;
import com.dortevik.iptvforgeo.R;

import java.util.ArrayList;

public class FeedbackReasonsAdapter extends RecyclerView.Adapter<FeedbackReasonsAdapter.DataHolder> {

    private ArrayList<FeedbackReason> infoList;
    OnReasonClick mListener;
    private Context mContext;
    /**
     * Index of the chosen row, -1 until a reason is clicked.
     */
    private int selection = -1;

    public FeedbackReasonsAdapter(Context context, ArrayList<FeedbackReason> arrayList, OnReasonClick listener) {
        this.mContext = context;
        this.infoList = arrayList;
        this.mListener = listener;
    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_player_selection, null);

        return new DataHolder(v);
    }

    @Override
    public void onBindViewHolder(DataHolder dataHolder, final int position) {

        FeedbackReason item = infoList.get(position);

        if (position == selection) {
            dataHolder.itemView.setFocusableInTouchMode(true);
            dataHolder.itemView.requestFocus();
        }
        dataHolder.name.setText(item.getTitle());

        if (position == infoList.size() - 1) {
            dataHolder.lineView.setVisibility(View.GONE);
        }

        dataHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selection = position;
                notifyDataSetChanged();
                mListener.OnReasonClick(item);
            }
        });

        // As in PlayerSelectionAdapter, every row keeps its own holder, so the hidden divider and
        // the focus request stay with their position.
        dataHolder.setIsRecyclable(false);

    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public interface OnReasonClick {
        void OnReasonClick(FeedbackReason item);
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView lineView;

        public DataHolder(final View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txtPlayer);
            lineView = itemView.findViewById(R.id.lineView);
        }
    }
}
