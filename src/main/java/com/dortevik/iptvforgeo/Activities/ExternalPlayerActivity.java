/*
 * Lists the installed apps that can play a video stream (those that answer ACTION_VIEW on an http
 * video), and saves the tapped one in Database as an external player. It then opens
 * AddedExternalPlayerActivity again, which finished itself when it started this screen, so the
 * saved players are read anew with the new one among them.
 */
package com.dortevik.iptvforgeo.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.Adapter.AddedExternalPlayerAdapter;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.AppInfo;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.utility.BaseActivity;
import com.dortevik.iptvforgeo.utility.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Reuses the saved-players adapter: its tap callback already reports name and package.
 */
public class ExternalPlayerActivity extends BaseActivity implements AddedExternalPlayerAdapter.OnPlayerSelect {

    RecyclerView recyclerView;
    ArrayList<AppInfo> appInfos = new ArrayList<>();
    LinearLayout root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_external_player);
        root = findViewById(R.id.main_layout);
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }

        // The same kind of intent the app sends to a saved player: a stream URL typed video/*.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("http://127.0.0.1/stream.mp4"), "video/*");
        PackageManager pm = getPackageManager();
        List<ResolveInfo> players = pm.queryIntentActivities(intent, 0);
        for (int i = 0; i < players.size(); i++) {
            appInfos.add(new AppInfo(players.get(i).loadLabel(pm).toString(), players.get(i).activityInfo.packageName));
        }
        if (appInfos.isEmpty()) {
            findViewById(R.id.txtNoPlayer).setVisibility(View.VISIBLE);
        }

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new AddedExternalPlayerAdapter(this, appInfos, this));
    }

    @Override
    public void onSelectPlayer(int pos, String appName, String pkgName) {
        new Database(this).addPlayer(appName, pkgName);
        startActivity(new Intent(this, AddedExternalPlayerActivity.class));
        finish();
    }
}
