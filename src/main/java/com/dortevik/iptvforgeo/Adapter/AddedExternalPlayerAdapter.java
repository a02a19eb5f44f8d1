/*
 * Shows the saved external players as tiles with their names, the "ADD PLAYER" tile last. A tap on
 * a tile only reports its position, name and package to the host, which decides between adding
 * and removing a player.
 */
package com.dortevik.iptvforgeo.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.GetterSetter.AppInfo;
import com.dortevik.iptvforgeo.R;

import java.util.ArrayList;

public class AddedExternalPlayerAdapter extends RecyclerView.Adapter<AddedExternalPlayerAdapter.DataHolder> {

    private ArrayList<AppInfo> infoList;
    private Context mContext;
    OnPlayerSelect mListener;

    public AddedExternalPlayerAdapter(Context mContext, ArrayList<AppInfo> infoList, OnPlayerSelect mListener) {
        this.mContext = mContext;
        this.infoList = infoList;
        this.mListener = mListener;
    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view1 = LayoutInflater.from(mContext).inflate(R.layout.item_menu_stream, null);
        return new DataHolder(view1);
    }

    @Override
    public void onBindViewHolder(final DataHolder holder, final int position) {
        final AppInfo c = infoList.get(position);
        holder.txtTitle.setText(c.getAppName());
        holder.txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSelectPlayer(position, c.getAppName(), c.getPkgName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public interface OnPlayerSelect {
        void onSelectPlayer(int pos, String appName, String pkgName);
    }

    public class DataHolder extends RecyclerView.ViewHolder {

        TextView txtTitle;

        public DataHolder(final View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            // The tile fills its grid cell instead of the row width the shared layout gives it.
            itemView.findViewById(R.id.parentLayout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }
}
