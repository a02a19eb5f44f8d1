/*
 * Lists live channels with their names and icons, and passes the tapped channel's stream id and
 * name to OnChannelSelect.
 */
package com.dortevik.iptvforgeo.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.iptvforgeo.GetterSetter.LiveStreamGetterSetter;
import com.dortevik.iptvforgeo.R;

import java.util.ArrayList;
import java.util.List;

public class PopupStreamChannelAdapter extends RecyclerView.Adapter<PopupStreamChannelAdapter.DataHolder> {

    private Context mContext;
    public List<LiveStreamGetterSetter> infoList;
    private List<LiveStreamGetterSetter> fullList;
    OnChannelSelect channelListener;

    public PopupStreamChannelAdapter(Context mContext, ArrayList<LiveStreamGetterSetter> arrayList, OnChannelSelect channelListener) {
        this.mContext = mContext;
        this.infoList = arrayList;
        this.fullList = arrayList;
        this.channelListener = channelListener;
    }

    @Override
    public PopupStreamChannelAdapter.DataHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_channels_on_video, null);
        return new PopupStreamChannelAdapter.DataHolder(v);
    }

    @Override
    public void onBindViewHolder(PopupStreamChannelAdapter.DataHolder dataHolder, final int position) {
        // The channel object is captured for this bind, so the click listener reports the entry
        // that was bound to the row.
        final LiveStreamGetterSetter channel = infoList.get(position);

        dataHolder.channelName.setText(channel.getName());

        // Glide shows the noposter drawable while the channel icon loads.
        Glide.with(mContext)
                .load(channel.getStream_icon())
                .placeholder(R.drawable.noposter)
                .into(dataHolder.channelIcon);

        // Clicks register on the row layout rather than the whole item view.
        dataHolder.rl_list_of_categories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channelListener.onSelectChannel(channel.getStream_id(), channel.getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts infoList, which the constructor sets to the caller's list.
        return infoList.size();
    }

    /**
     * Implemented by the host to receive the stream id and name of the tapped channel.
     */
    public interface OnChannelSelect {
        void onSelectChannel(int streamId, String streamName);
    }

    /**
     * The channel name goes into the view with id tv_movie_category_name, and the icon into
     * channelIcon.
     */
    public class DataHolder extends RecyclerView.ViewHolder {
        TextView channelName;
        ImageView channelIcon;
        RelativeLayout rl_list_of_categories;

        public DataHolder(final View itemView) {
            super(itemView);
            channelName = itemView.findViewById(R.id.tv_movie_category_name);
            rl_list_of_categories = itemView.findViewById(R.id.rl_list_of_categories);
            channelIcon = itemView.findViewById(R.id.channelIcon);
        }
    }
}
