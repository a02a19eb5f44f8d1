/*
 * Lists the external players saved in Database as a four-column grid, with an "ADD PLAYER" tile
 * appended last, and handles taps that the adapter reports through onSelectPlayer. Tapping the
 * last tile opens ExternalPlayerActivity and closes this screen; any other tile asks whether to
 * remove that player. After a removal the activity starts a new copy of itself and finishes, so
 * the grid is rebuilt from the database. onResume does the same one-time shared setup in Constants
 * as the account screen, then re-hides the system bars.
 */
package com.dortevik.iptvforgeo.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.Adapter.AddedExternalPlayerAdapter;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.AppInfo;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.fetch.fetch2.Fetch;
import com.dortevik.iptvforgeo.fetch.fetch2.FetchConfiguration;
import com.dortevik.iptvforgeo.utility.BaseActivity;
import com.dortevik.iptvforgeo.utility.Constants;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;

/**
 * Implements the adapter's OnPlayerSelect callback, so tile taps arrive in onSelectPlayer
 * with position, name and package.
 */
public class AddedExternalPlayerActivity extends BaseActivity implements AddedExternalPlayerAdapter.OnPlayerSelect {

    RecyclerView recyclerView;
    /**
     * Holds the saved players plus the trailing add tile; onSelectPlayer treats the last index as
     * the add action.
     */
    ArrayList<AppInfo> appInfos = new ArrayList<>();
    AddedExternalPlayerAdapter externalPlayerAdapter;
    LinearLayout root, ll_progressbar;
    BlurView headBlur;


    @Override
    protected void onResume() {
        super.onResume();
        // Runs only while the static Constants.fetch is unset, so whichever activity resumes first
        // performs the shared setup and the rest skip it.
        if (Constants.fetch == null) {
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);


            final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);

            int themeType = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getInt("themeType", 0);
            if (themeType == 0) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            } else if (themeType == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("lightImage", "default");
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("darkImage", "default");
            }
            // "default" keeps the layout background; any other value is loaded as a file path into
            // root.
            if (!Constants.bgImage.equals("default")) {
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }
        LinearLayout rootView = findViewById(R.id.main_layout);
        // immersive sticky mode, system bars hidden
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_added_external_player);
        initiate();
        SetListener();
        windowManger();


    }

    private void SetListener() {

    }

    /**
     * API 31 (S) and above blur with RenderEffectBlur; older versions use RenderScriptBlur bound
     * to this activity.
     */
    private BlurAlgorithm getBlurAlgorithm() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new RenderEffectBlur()
                : new RenderScriptBlur(this);
    }

    /**
     * root must already be assigned, because the header blurs what root draws; frames are cleared
     * with the window background before blurring.
     */
    private void setUpBlurView() {
        headBlur = findViewById(R.id.rl_settings);
        Drawable windowBackground = getWindow().getDecorView().getBackground();
        BlurAlgorithm algorithm = getBlurAlgorithm();
        headBlur.setupWith(root, algorithm)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(Constants.BLUR_VIEW_RADIUS);
    }

    private void initiate() {
        root = findViewById(R.id.main_layout);
        // root is found first because setUpBlurView uses it as the blur source.
        setUpBlurView();
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        recyclerView = findViewById(R.id.recyclerView);
        ll_progressbar = findViewById(R.id.ll_progressbar);
        Database database = new Database(this);
         // The database list replaces the initial empty one rather than being merged into it; with
         // two saved players, appending the tile gives size 3 with the tile at index 2.
         appInfos = database.getAllPlayer();
        appInfos.add(new AppInfo("ADD PLAYER", ""));



        externalPlayerAdapter = new AddedExternalPlayerAdapter(this, appInfos, this);
        // Four tiles per row.
        GridLayoutManager manager = new GridLayoutManager(this, 4);

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(externalPlayerAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        // Keeps the list container itself from taking focus, leaving focus to the tiles.
        recyclerView.setFocusable(false);
        externalPlayerAdapter.notifyDataSetChanged();
        // The list is loaded in this same call, so the progress bar is hidden as soon as the
        // adapter is attached.
        ll_progressbar.setVisibility(View.GONE);
    }

    private void windowManger() {
        Window window = getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    @Override
    public void onSelectPlayer(int pos, String appName, String pkgName) {
        // The last index is always the add tile; with no saved players the list holds only that
        // tile, so position 0 opens the add screen.
        if (pos == appInfos.size()-1) {
             startActivity(new Intent(this,ExternalPlayerActivity.class));
            finish();
        }else {
            showRemovePlayerDialogue(appName,pkgName);
        }
    }
    /**
     * Confirms removal of one player, in a non-cancelable dialog sized to 95% of the screen, with
     * the confirm button relabelled Remove.
     */
    private void showRemovePlayerDialogue(String name, String pkg) {

        Dialog removePlayerDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        removePlayerDialogue.setContentView(R.layout.playera_add_alert_box);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        removePlayerDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        removePlayerDialogue.getWindow().setLayout(width, height);
        removePlayerDialogue.setCancelable(false);
        ((TextView) removePlayerDialogue.findViewById(R.id.tv_description)).setText(getResources().getString(R.string.are_you_sure_you_want_to_remove_palyer));
        Button yes = removePlayerDialogue.findViewById(R.id.btn_yes);
        yes.setText(getString(R.string.Remove));
        Button no = removePlayerDialogue.findViewById(R.id.btn_no);
        removePlayerDialogue.show();

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal is keyed by package name; a new instance of this screen then starts
                // before this one finishes, so the grid reloads from the database instead of the
                // adapter being patched.
                new Database(AddedExternalPlayerActivity.this).RemovePlayer(pkg);
                Toast.makeText(AddedExternalPlayerActivity.this, getString(R.string.removed_external_player), Toast.LENGTH_SHORT).show();
                removePlayerDialogue.dismiss();
                startActivity(new Intent(AddedExternalPlayerActivity.this, AddedExternalPlayerActivity.class));
                finish();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removePlayerDialogue.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
