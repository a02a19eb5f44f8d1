/*
 * Shows downloads in two tabs, in progress and finished, over a background that may be a
 * user-chosen image, with a blurred header strip. onCreate builds the views, the blur and the
 * pager. onResume sets up the shared download client and the saved theme and background only while
 * Constants.fetch is still null, and it reapplies full-screen flags on every resume. State is
 * shared with other screens through static fields in Constants (fetch, bgImage, isRunningOnTv), so
 * whichever screen resumes first in a process does this setup. Tapping the logo opens
 * NewDashboardActivity.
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
import com.dortevik.iptvforgeo.Fragments.DownloadedMoviesFragment;
import com.dortevik.iptvforgeo.Fragments.DownloadingMoviesFragment;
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

public class DownloadedMoviesActivity extends BaseActivity {

    ImageView logo;
    LinearLayout root;

    ViewPagerAdapter viewPagerAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;
    BlurView headBlur;

    @Override
    protected void onResume() {
        super.onResume();
        // Constants.fetch doubles as a first-run flag: once any screen has set it, the theme and
        // background loading below is skipped here as well.
        if (Constants.fetch == null) {
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            // Logging is on and at most three downloads run at once; the instance is kept in
            // Constants.fetch so all screens share one client.
            final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            // themeType 0 follows the system, 1 forces light and loads lightImage, and any other
            // value forces dark and loads darkImage; with 0, bgImage keeps whatever value it
            // already had.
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
            // root was set in onCreate, which runs before onResume, so it is not null here;
            // "default" means no custom image.
            if (!Constants.bgImage.equals("default")) {
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }
        // Reapplied on every resume so the system bars are hidden again when the user comes back
        // to this screen.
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
        setContentView(R.layout.activity_downloaded_movies);
        logo = findViewById(R.id.logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(DownloadedMoviesActivity.this, NewDashboardActivity.class);
                startActivity(homeIntent);
            }
        });
        root = findViewById(R.id.main_layout);
        // Requires Constants.bgImage to be non-null; any value other than "default" is taken as a
        // file path.
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        // Must come after root is assigned, because the blur samples root.
        setUpBlurView();
        // Both lists are filled in the same order, so tab 0 pairs DownloadingMoviesFragment with
        // "Downloading" and tab 1 pairs DownloadedMoviesFragment with "Downloaded".
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        ArrayList<String> titleList = new ArrayList<>();
        fragmentList.add(new DownloadingMoviesFragment());
        fragmentList.add(new DownloadedMoviesFragment());
        titleList.add("Downloading");
        titleList.add("Downloaded");
        viewPager = findViewById(R.id.pager);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout = findViewById(R.id.tab_layout_invoices);
        // Called after the adapter is set, so the tabs are built from the pager's pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * API 31 and later use RenderEffectBlur; older versions fall back to RenderScriptBlur, which
     * needs a Context.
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
        // Blurs what root draws behind the header, filling the frame with the window background
        // first; the radius comes from Constants.BLUR_VIEW_RADIUS.
        headBlur.setupWith(root, algorithm)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(radius);
    }
}
