/*
 * Lists the recorded files by name. A tap opens the file in the player that the recordings setting
 * ("recordingValue") names: "Build-In Player" (any case) opens PlayerActivity with the file's path,
 * any other name is looked up among the saved external players, which get the file with
 * ACTION_VIEW through the app's FileProvider.
 */
package com.dortevik.iptvforgeo.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.Activities.SharedPrefOthers;
import com.dortevik.iptvforgeo.CustomPlayerUI.PlayerActivity;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.AppInfo;
import com.dortevik.iptvforgeo.GetterSetter.ModelStatus;
import com.dortevik.iptvforgeo.R;

import java.io.File;
import java.util.ArrayList;

public class RecordingAdapter extends RecyclerView.Adapter<RecordingAdapter.DataHolder> {

    private ArrayList<ModelStatus> infoList;
    private Context mContext;

    public RecordingAdapter(Context context, ArrayList<ModelStatus> arrayList) {
        this.mContext = context;
        this.infoList = arrayList;
    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_recording, viewGroup, false);
        return new DataHolder(v);
    }

    @Override
    public void onBindViewHolder(DataHolder dataHolder, final int position) {
        final ModelStatus item = infoList.get(position);
        dataHolder.name.setText(item.getName());
        dataHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String player = SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("recordingValue", "");
                if (player.equalsIgnoreCase("Build-In Player")) {
                    Intent intent = new Intent(mContext, PlayerActivity.class);
                    intent.putExtra("type", "recording");
                    intent.putExtra("path", item.getPath());
                    mContext.startActivity(intent);
                    return;
                }
                // Other apps get the file through the app's FileProvider, with read access granted.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", new File(item.getPath())), "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ArrayList<AppInfo> appInfo = new Database(mContext).getAllPlayer();
                for (int i = 0; i < appInfo.size(); i++) {
                    if (appInfo.get(i).getAppName().equals(player)) {
                        intent.setPackage(appInfo.get(i).getPkgName());
                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        TextView name;

        public DataHolder(final View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txtName);
        }
    }
}
