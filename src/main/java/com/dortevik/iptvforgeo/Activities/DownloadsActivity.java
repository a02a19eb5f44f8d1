/*
 * Hub screen with two cards that open the movie and series download screens, plus a dialog to
 * choose where downloads are saved. Like those screens, onResume creates the shared download
 * client and loads the theme and background only while Constants.fetch is null, and it reapplies
 * full-screen flags each time. onCreate finds views (initiate), wires clicks (setListener) and
 * puts initial focus on the series card. The chosen location is stored in the LPTV_PREF
 * preferences under "path" as "phone" or "card".
 */
package com.dortevik.iptvforgeo.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;

import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.fetch.fetch2.Fetch;
import com.dortevik.iptvforgeo.fetch.fetch2.FetchConfiguration;
import com.dortevik.iptvforgeo.utility.BaseActivity;
import com.dortevik.iptvforgeo.utility.Constants;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

public class DownloadsActivity extends BaseActivity {

    ImageView logo;
    LinearLayout root;
    CardView cdMovies, cdSeries;
    BlurView headBlur;
    private Dialog mSelectPath;
    private LinearLayout itemChoosePath;

    @Override
    protected void onResume() {
        super.onResume();
        // Constants.fetch being null marks the first screen resumed in this process; later resumes
        // skip straight to the full-screen flags.
        if (Constants.fetch == null) {
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            // Client shared through Constants.fetch, with logging on and at most three downloads
            // at once.
            final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            // themeType 0 follows the system and leaves bgImage unchanged; 1 is light with
            // lightImage; any other value is dark with darkImage.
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
            // Safe to use root here only because onCreate, through initiate, has already assigned
            // it.
            if (!Constants.bgImage.equals("default")) {
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }
        // Reapplied on each resume so the bars are hidden again after returning from the download
        // screens.
        LinearLayout mainLayout = findViewById(R.id.main_layout);
        mainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        // initiate must come first: setListener and the focus code below use logo, itemChoosePath
        // and the two cards it looks up.
        initiate();
        setListener();
        // On TV the movies card can take focus even in touch mode; focus then starts on the series
        // card in either case.
        if (Constants.isRunningOnTv) {
            cdMovies.setFocusableInTouchMode(true);
        }
        cdSeries.requestFocus();
    }

    /**
     * RenderEffectBlur from API 31, otherwise RenderScriptBlur built with this Context.
     */
    private BlurAlgorithm getBlurAlgorithm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new RenderEffectBlur();
        } else {
            return new RenderScriptBlur(this);
        }
    }

    private void setUpBlurView() {
        headBlur = findViewById(R.id.rl_settings);
        float radius = Constants.BLUR_VIEW_RADIUS;

        View decorView = getWindow().getDecorView();
        Drawable windowBackground = decorView.getBackground();

        BlurAlgorithm algorithm = getBlurAlgorithm();
        // Blurs root's content behind the header, using the window background to clear each frame.
        headBlur.setupWith(root, algorithm)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(radius);
    }

    private void initiate() {
        logo = findViewById(R.id.logo);
        root = findViewById(R.id.main_layout);
        // Assumes Constants.bgImage is non-null; anything but "default" is treated as an image
        // file path.
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        // Needs root, so it runs after root is found.
        setUpBlurView();

        cdMovies = findViewById(R.id.cdMovies);
        cdSeries = findViewById(R.id.cdSeries);

        itemChoosePath = findViewById(R.id.itemChoosePath);
    }

    private void setListener() {
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(DownloadsActivity.this, NewDashboardActivity.class);
                startActivity(homeIntent);
            }
        });
        // Opens the storage location dialog; nothing is saved until Start is pressed there.
        itemChoosePath.setOnClickListener(view -> {
            showChoosePath();
        });
        cdMovies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(DownloadsActivity.this, DownloadedMoviesActivity.class);
                startActivity(homeIntent);
            }
        });
        cdSeries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(DownloadsActivity.this, DownloadedSeriesActivity.class);
                startActivity(homeIntent);
            }
        });
    }

    private void showChoosePath() {
        // Each call builds a fresh dialog and overwrites mSelectPath.
        mSelectPath = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        mSelectPath.setContentView(R.layout.dialog_choosepath);

        // The dialog covers 99% of the screen, truncated to whole pixels; for example, 1920 by
        // 1080 gives 1900 by 1069.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);

        mSelectPath.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mSelectPath.getWindow().setLayout(width, height);
        // Not cancelable, so back is handled by the key listener below rather than by the default
        // dismissal.
        mSelectPath.setCancelable(false);

        // A missing value counts as "phone", and any stored value other than "phone" checks the
        // card button.
        String path = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("path", "phone");
        // A one-element array so the lambdas can change the pending choice; it is written to
        // preferences only when Start is pressed.
        String[] pathNow = {"phone"};

        if (path.equals("phone")) {
            pathNow[0] = "phone";
            ((RadioButton) mSelectPath.findViewById(R.id.rdbPhone)).setChecked(true);
        } else {
            pathNow[0] = "card";
            ((RadioButton) mSelectPath.findViewById(R.id.rdbCard)).setChecked(true);
        }

        mSelectPath.setOnKeyListener((dialog, keyCode, event) -> {
            // Reacts only to the key release: the press returns false, and the release dismisses
            // the dialog and is consumed.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                mSelectPath.dismiss();
                return true;
            } else {
                return false;
            }
        });

        ((RadioButton) mSelectPath.findViewById(R.id.rdbPhone)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            // These listeners are attached after the initial setChecked calls, so those calls do
            // not reach them; only a button becoming checked updates pathNow.
            if (isChecked) {
                pathNow[0] = "phone";
            }
        });

        ((RadioButton) mSelectPath.findViewById(R.id.rdbCard)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                pathNow[0] = "card";
            }
        });

        mSelectPath.findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply writes asynchronously; Cancel and back close the dialog without saving, so
                // the stored path stays as it was.
                getSharedPreferences("LPTV_PREF", MODE_PRIVATE).edit().putString("path", pathNow[0]).apply();
                mSelectPath.dismiss();
            }
        });

        mSelectPath.findViewById(R.id.btnCancel).setOnClickListener(view -> {
            mSelectPath.dismiss();
        });

        mSelectPath.show();
    }

}
