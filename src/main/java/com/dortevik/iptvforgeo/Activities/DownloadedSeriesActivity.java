/*
 * Series counterpart of the movie downloads screen: two tabs for series still downloading and
 * series already downloaded, under a blurred header over an optional custom background. onCreate
 * calls initiate to find views, apply the background, set up the blur and the pager, then calls
 * setListener to wire the logo back to NewDashboardActivity. onResume creates the shared download
 * client and applies the saved theme only while Constants.fetch is null, and it reapplies
 * immersive full-screen flags every time. Theme, background path and TV detection live in static
 * Constants fields that other screens read and write.
 */
package com.dortevik.iptvforgeo.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dortevik.iptvforgeo.Adapter.ViewPagerAdapter;
import com.dortevik.iptvforgeo.Fragments.DownloadedSeriesFragment;
import com.dortevik.iptvforgeo.Fragments.DownloadingSeriesFragment;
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

public class DownloadedSeriesActivity extends BaseActivity {

    ImageView logo;
    LinearLayout root;

    ViewPagerAdapter viewPagerAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;
    BlurView headBlur;

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped once another screen has already created the client, so the theme and background
        // are loaded only once per process.
        if (Constants.fetch == null) {
            // A device reporting the leanback feature is treated as a TV by every screen that
            // reads this flag.
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            // One shared client with logging and a cap of three concurrent downloads.
            final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            // 0 follows the system setting, 1 is light with the lightImage path, and anything else
            // is dark with the darkImage path; "default" is the fallback when no path is stored.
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
            // root is already set, because initiate ran in onCreate before this resume.
            if (!Constants.bgImage.equals("default")) {
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }
        // Runs on every resume, not only the first, so the bars stay hidden after returning to
        // this screen.
        LinearLayout mainLayout = findViewById(R.id.main_layout);
        mainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded_series);
        // initiate must run before setListener, because setListener uses logo, which initiate
        // looks up.
        initiate();
        setListener();
    }

    /**
     * The blur backend depends on the API level: RenderEffectBlur from 31, RenderScriptBlur below.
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
        // root is the blur source; the window background clears each frame before the blurred
        // content is drawn.
        headBlur.setupWith(root, algorithm)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(radius);
    }

    private void initiate() {
        logo = findViewById(R.id.logo);
        root = findViewById(R.id.main_layout);
        // Constants.bgImage must not be null here; a value other than "default" is read as an
        // image file path.
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        // Placed after root is found, since the blur view needs it as its source.
        setUpBlurView();
        // Lists are index-aligned: position 0 is DownloadingSeriesFragment with "Downloading",
        // position 1 is DownloadedSeriesFragment with "Downloaded".
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        ArrayList<String> titleList = new ArrayList<>();
        fragmentList.add(new DownloadingSeriesFragment());
        fragmentList.add(new DownloadedSeriesFragment());
        titleList.add("Downloading");
        titleList.add("Downloaded");
        viewPager = findViewById(R.id.pager);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout = findViewById(R.id.tab_layout_invoices);
        // Linked after setAdapter so the tab row reflects the pager's two pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setListener() {
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(DownloadedSeriesActivity.this, NewDashboardActivity.class);
                startActivity(homeIntent);
            }
        });
    }

}
