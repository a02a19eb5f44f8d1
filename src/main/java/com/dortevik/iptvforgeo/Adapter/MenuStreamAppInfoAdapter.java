/*
 * Lists installed player apps by name in rows half the screen wide; tapping a row builds a live
 * stream URL from the saved login and server fields and passes it to that app with an ACTION_VIEW
 * intent limited to its package. prevPosition holds the last tapped row, so the full rebind after
 * notifyDataSetChanged puts focus back on it. toggleSelection lets the host toggle that same state
 * without launching anything.
 */
package com.dortevik.iptvforgeo.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.Activities.SharedPrefManager;
import com.dortevik.iptvforgeo.Activities.SharedPrefOthers;
import com.dortevik.iptvforgeo.GetterSetter.AppInfo;
import com.dortevik.iptvforgeo.R;

import java.util.ArrayList;
import java.util.List;

public class MenuStreamAppInfoAdapter extends RecyclerView.Adapter<MenuStreamAppInfoAdapter.DataHolder> {
    /**
     * Static, so constructing another adapter replaces the list that every instance reads.
     */
    public static List<AppInfo> infoList;
    private Context mContext;
    /**
     * -1 means no row is remembered; any other value is the index of the row that takes focus when
     * it is next bound.
     */
    int prevPosition=-1;
    String videoUrl="";
    private int streamId;

    public MenuStreamAppInfoAdapter(Context mContext, ArrayList<AppInfo> infoList, int streamId) {
        this.mContext = mContext;
        this.infoList = infoList;
        this.streamId = streamId;

    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_menu_stream, null);
        return new DataHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataHolder holder, final int position) {
        final AppInfo c = infoList.get(position);
        holder.txtTitle.setText(c.getAppName());

        // Only the remembered row asks for focus, and it does so on every rebind.
        if (prevPosition == position) {
            holder.txtTitle.setFocusableInTouchMode(true);
            holder.txtTitle.requestFocus();
        }
        holder.txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Credentials and server fields are read again on each tap, so the most recently
                // saved login is used.
                String name = SharedPrefManager.getLoginInstance(mContext).getUserData().getString("username", "");
                String password = SharedPrefManager.getLoginInstance(mContext).getUserData().getString("password", "");
                String server_protocol = SharedPrefManager.getLoginInstance(mContext).getUserData().getString("server_protocol", "");
                String url = SharedPrefManager.getLoginInstance(mContext).getUserData().getString("url", "");
                String port = SharedPrefManager.getLoginInstance(mContext).getUserData().getString("port", "");
                String streamFormat = SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("StreamFormat", "");
                if (streamFormat.equals("native")) {
                    videoUrl = server_protocol + "://" + url
                            + ":" + port + "/"
                            + name + "/" + password + "/" + streamId;
                }
                else if(streamFormat.equals(".m3u8"))
                {
                    videoUrl = server_protocol + "://" + url
                            + ":" + port + "/"
                            + "live/" + name + "/" + password + "/" + streamId+".m3u8";

                }
                else
                    videoUrl = server_protocol + "://" + url
                            + ":" + port + "/"
                            + name + "/" + password + "/" + streamId;

                // The read/write grant on the stream URI goes to the target package before the
                // launch; the intent carries the same two flags.
                mContext.grantUriPermission(c.getPkgName(), Uri.parse(videoUrl), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setPackage(c.getPkgName());
                i.setDataAndType(Uri.parse(videoUrl), "video/*");
                mContext.startActivity(i);

                // A second tap on the remembered row clears it, and any other tap moves it; the
                // rebind then applies focus.
                if (prevPosition == position) {
                    prevPosition = -1;
                    notifyDataSetChanged();
                } else {
                    prevPosition = position;
                    notifyDataSetChanged();
                }


            }
        });
        // mContext is cast to Activity, so the adapter must be built with an Activity context or
        // this throws ClassCastException; on a 1920-pixel-wide display each row gets 960.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        holder.mainLayout.getLayoutParams().width = width / 2;


    }

    /**
     * Same toggle as a tap on the row at pos, with no intent sent.
     */
    public void toggleSelection(int pos) {
        if (prevPosition == pos) {
            prevPosition = -1;
            notifyDataSetChanged();
        } else {
            prevPosition = pos;
            notifyDataSetChanged();
        }

    }


    @Override

    public int getItemCount() {
        return infoList.size();
    }


    public class DataHolder extends RecyclerView.ViewHolder {

        TextView txtTitle;
        LinearLayout mainLayout;

        public DataHolder(final View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.parentLayout);
            txtTitle = itemView.findViewById(R.id.txtTitle);

        }
    }
}
