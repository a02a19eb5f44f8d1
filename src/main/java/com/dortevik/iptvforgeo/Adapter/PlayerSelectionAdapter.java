/*
 * Lists player names as plain strings and gives focus to the row at the preselected index. The
 * divider under the last row is hidden. A click passes the row's string to OnItemClick, and
 * setInfoList swaps the list and rebinds.
 */
package com.dortevik.iptvforgeo.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.R;

import java.util.ArrayList;

public class PlayerSelectionAdapter extends RecyclerView.Adapter<PlayerSelectionAdapter.DataHolder> {

    public ArrayList<String> infoList;
    OnItemClick mListener;
    private Context mContext;
    /**
     * Index of the row that requests focus when bound; a value outside the list focuses no row.
     */
    private int selection;

    public PlayerSelectionAdapter(Context context, ArrayList<String> arrayList, OnItemClick listener, int pos) {
        this.mContext = context;
        this.infoList = arrayList;
        this.mListener = listener;
        this.selection = pos;
    }
    
    public void setInfoList(ArrayList<String> list) {
        this.infoList = list;
        notifyDataSetChanged();
    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_player_selection, null);

        return new DataHolder(v);
    }

    @Override
    public void onBindViewHolder(DataHolder dataHolder, final int position) {

        String item = infoList.get(position);

        // Focus goes to the row at selection, so on a remote the preselected player starts
        // highlighted.
        if (position == selection) {
            dataHolder.itemView.setFocusableInTouchMode(true);
            dataHolder.itemView.requestFocus();
        }
        dataHolder.name.setText(item);

        // The last row loses its divider line, and nothing in the bind sets it back to visible.
        if (position == infoList.size() - 1) {
            dataHolder.lineView.setVisibility(View.GONE);
        }

        dataHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onItemClick(item);
            }
        });

        // With recycling off, every row keeps its own holder, so a hidden divider or a focus
        // request never carries over to another position.
        dataHolder.setIsRecyclable(false);

    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public interface OnItemClick {
        void onItemClick(String item);
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        TextView name;
        LinearLayout root;
        ImageView lineView;

        public DataHolder(final View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.rootView);
            name = itemView.findViewById(R.id.txtPlayer);
            lineView = itemView.findViewById(R.id.lineView);
        }
    }
}
