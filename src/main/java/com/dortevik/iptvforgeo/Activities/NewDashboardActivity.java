/*
 * Shows the main dashboard. Before the layout is set it checks the stored subscription expiry
 * date. It then applies the background and immersive flags, reads the "isFromLogin" extra, detects
 * a leanback (TV) device and builds a ViewPager2 with its dot indicator: one dashboard page on TV,
 * or dashboard, latest movies and latest series pages on phones. onResume sets up the shared Fetch
 * instance and the theme only while Constants.fetch is still null, then runs a timestamp-gated
 * database check. Back presses on pages 1 and 2 return to page 0. On page 0 a second press within
 * 2 seconds exits.
 */
package com.dortevik.iptvforgeo.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.Fragments.LatestMoviesFragment;
import com.dortevik.iptvforgeo.Fragments.LatestSeriesFragment;
import com.dortevik.iptvforgeo.Fragments.MainDashboardFragment;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.fetch.fetch2.Fetch;
import com.dortevik.iptvforgeo.fetch.fetch2.FetchConfiguration;
import com.dortevik.iptvforgeo.utility.BaseActivity;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.DbInfo;
import com.dortevik.iptvforgeo.utility.Node;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.relex.circleindicator.CircleIndicator3;

public class NewDashboardActivity extends BaseActivity {
    ProgressBar progressBar;
    ConstraintLayout root;

    CircleIndicator3 dotIndicator;
    private ViewPager2 viewPager;
    /**
     * Public static card slots that are never assigned in this class; onPageSelected null-checks
     * each one, so nothing gets focus until they hold views.
     */
    public static CardView tv_play_movies, tv_play_series, live_tv;
    /**
     * Static, so its value is shared by every instance and outlives this activity; onCreate resets
     * it to false each time before reading the intent extra.
     */
    public static boolean isFromLogin;

    /**
     * Compared in both windowManger1 and dataCheck against a decoded setting value; each check
     * acts only when this comparison and a second one both fail.
     */
    String appPackage = "com.dortevik.iptvforgeo";
        /**
         * Set by the first back press on page 0 and cleared by a runnable posted 2000 ms later, so
         * only a second press inside that window exits.
         */
        boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs before setContentView, so an expired session starts the login screen without laying
        // out the dashboard first; the rest of onCreate still executes afterwards.
        checkExpiry();
        setContentView(R.layout.activity_dashboared);

        windowManger1(appPackage);
        progressBar = findViewById(R.id.progressBar);

        // Needs the inflated layout because it looks up main_layout, so it must stay after
        // setContentView.
        initiate();
        windowManger();
        // Default when there are no extras or the key is absent; getBoolean is read only after
        // containsKey confirms the key.
        isFromLogin = false;
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("isFromLogin")) {
                isFromLogin = getIntent().getExtras().getBoolean("isFromLogin");
            }
        }
        //the pages and their dots depend on it, also when the dashboard is the first screen of a process
        Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        // Must run after isRunningOnTv is set, because the adapter's page count, createFragment
        // and the indicator visibility all read that flag.
        loadFragments();
    }

    private void windowManger1(String appPackage) {
        // Both values below are compared in the if. The preference is written only when neither
        // matches its counterpart; if either matches, nothing is written.
        String apioyudnjskjsfds = new Node().getApioyudnjskjsfds(this);
        String encodeNode = decodeNode("hkylEGM/iEofDa1QvPBe+2cz8v7yGVkmvMc=", "GWS3eDKYYoaZISBx");
        String setting_Node = decodeNodeSetting("okanHls8iFoODfHJY/d+eRyWIdsPY3uWfR/VC7O1icOqKAL3QEgdWUU=", "GWS3eDKYYoaZISBx");

        if (!setting_Node.equals(appPackage) && !encodeNode.equals(apioyudnjskjsfds)) {
            // Writes "1" under "RR" with apply(), which is asynchronous; this method never writes
            // any other value for the key.
            getSharedPreferences("LPTV_PREF", MODE_PRIVATE).edit().putString("RR", "1").apply();
        }
    }

    /**
     * Reads "exp_date" from the login store. Empty, "Unlimited" and "No Expiry" (any case) skip
     * the check. The date is parsed with the "MMMM dd, yyyy" pattern in the default locale.
     * Today's date is formatted and parsed back with the same pattern, which drops the time of
     * day. As a result, a date equal to today is not before it and is still valid, and only an
     * earlier date logs out.
     */
    private void checkExpiry() {
        String exp_date = SharedPrefManager.getLoginInstance(NewDashboardActivity.this).getUserData().getString("exp_date", "");
        if (!exp_date.isEmpty()) {
            if (!exp_date.equalsIgnoreCase("Unlimited") && !exp_date.equalsIgnoreCase("No Expiry")){
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
                    Date strDate = sdf.parse(exp_date);
                    Date complete_date = sdf.parse(sdf.format(Calendar.getInstance().getTime()));

                    if (strDate != null && complete_date != null) {
                        if (strDate.before(complete_date)) {
                            //subscription expired, log out and go back to login
                            Toast.makeText(NewDashboardActivity.this, "Subscription Expired, Please Login Again!", Toast.LENGTH_SHORT).show();
                            SharedPrefManager.getLoginInstance(NewDashboardActivity.this).logout();
                            // Clears every LPTV_PREF entry, including theme, wallpaper paths and
                            // the "dataTimestamp" schedule, not just login data.
                            getSharedPreferences("LPTV_PREF", MODE_PRIVATE).edit().clear().apply();
                            Intent intent = new Intent(NewDashboardActivity.this, LoginUsernamePasswordActivity.class);
                            startActivity(intent);
                            // Finishes this activity and all activities below it in the task, so
                            // back cannot return to the dashboard.
                            finishAffinity();
                        }
                    }
                } catch (ParseException e) {
                    // A date that does not match the pattern is only logged; the user stays logged
                    // in.
                    Log.e("EEEEEE","" + e.getMessage());
                }
            }
        }
    }

    /**
     * Recurses depth-first, setting the same enabled state on the view, then on every descendant
     * of each ViewGroup.
     */
    private static void setViewAndChildrenEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                setViewAndChildrenEnabled(child, enabled);
            }
        }
    }

    private void loadFragments() {
        dotIndicator = findViewById(R.id.dotIndicator);
        viewPager = findViewById(R.id.viewpager);

        // Of the three overrides, only onPageSelected does extra work; the other two just call
        // super.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // setFocusableInTouchMode lets requestFocus succeed even while the device is in
                // touch mode, so the card for the selected page takes focus.
                if (Constants.isRunningOnTv) {
                    if (position == 0) {
                        if (live_tv != null) {
                            live_tv.setFocusableInTouchMode(true);
                            live_tv.requestFocus();
                        }
                    } else if (position == 1) {
                        if (tv_play_movies != null) {
                            tv_play_movies.setFocusableInTouchMode(true);
                            tv_play_movies.requestFocus();
                        }
                    } else if (position == 2) {
                        if (tv_play_series != null) {
                            tv_play_series.setFocusableInTouchMode(true);
                            tv_play_series.requestFocus();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        viewPager.setAdapter(new FragmentStateAdapter(getSupportFragmentManager(), getLifecycle()) {

            @Override
            public int getItemCount() {
                // The count here must agree with the indicator handling below: one page means one
                // dot, and the click listeners below assume three dots.
                if (Constants.isRunningOnTv) {
                    return 1;
                } else {
                    return 3;
                }
            }

            @Override
            public Fragment createFragment(int position) {
                if (Constants.isRunningOnTv) {
                    return new MainDashboardFragment();
                } else {
                    if (position == 0) {
                        return new MainDashboardFragment();
                    }
                    else if (position == 1) {
                        return new LatestMoviesFragment();
                    }
                    else if (position == 2) {
                        return new LatestSeriesFragment();
                    }
                    // Reached only for a position outside 0 to 2, which the phone count of 3 does
                    // not produce.
                    return null;
                }
            }
        });

        // The indicator builds its dots from the adapter's item count, so this call must come
        // after setAdapter.
        dotIndicator.setViewPager(viewPager);

        if (Constants.isRunningOnTv) {
            dotIndicator.setVisibility(View.GONE);
        } else {
            // Dots are the indicator's children in page order. Each tap smooth-scrolls to its
            // page; this branch runs only when three pages, and so three dots, exist.
            dotIndicator.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(0, true);
                }
            });

            dotIndicator.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(1, true);
                }
            });

            dotIndicator.getChildAt(2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(2, true);
                }
            });
        }
    }

    private String decodeNode(String path, String nodeName) {
        return new Node().floccinaucinihilipilification(path, nodeName);
    }

    /**
     * Smooth-scrolls to page 0; onBackPressed calls it from pages 1 and 2.
     */
    public void loadHomeFragment() {
        viewPager.setCurrentItem(0, true);
    }

    private String decodeDbInfo(String path, String nodeName) {
        return new DbInfo().floccinaucinihilipilification(path, nodeName);
    }

    private void initiate() {
        root = findViewById(R.id.main_layout);

        // "default" means no custom wallpaper. Otherwise the value is a file path, and
        // Drawable.createFromPath returns null if it cannot decode it, which leaves no background.
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }

        ConstraintLayout constraintLayout = findViewById(R.id.main_layout);
        // Hides the status and navigation bars. IMMERSIVE_STICKY lets a swipe show them briefly
        // before they hide again. onResume applies the same flags again.
        constraintLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void windowManger() {
        Window window = this.getWindow();
        // setStatusBarColor takes effect only with the translucent-status flag cleared and the
        // draws-system-bar-backgrounds flag set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Constants.fetch is process-wide. This block runs only while it is null, so the theme and
        // wallpaper are reloaded at most until Fetch is created.
        if (Constants.fetch == null) {
            //this is to check weather we are using TV or phone??
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            //initializing Fetch
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);

            //loading shared preference and setting up the theme
            int currentTheme = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).
                    getInt("themeType", 0);
            // themeType 0 follows the system and leaves Constants.bgImage unchanged. 1 forces
            // light with "lightImage", and any other value forces dark with "darkImage".
            if (currentTheme == 0) {
                //auto theme, follows the system
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            } else if (currentTheme == 1) {
                //theme is forced set to white
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).
                        getString("lightImage", "default");
            } else {
                //theme is forced set to dark
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).
                        getString("darkImage", "default");
            }

            //check if custom wallpaper is selected
            if (!Constants.bgImage.equals("default")) {
                // root was assigned in initiate during onCreate, which runs before the first
                // onResume.
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }

        ConstraintLayout constraintLayout = findViewById(R.id.main_layout);
        constraintLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Runs on every resume, but its work is gated by the stored timestamp, so most calls
        // return without changes.
        dataCheck();
    }

    private void dataCheck() {
        String apioyudnjskjsfds = new DbInfo().getApioyudnjskjsfds(this);
        String dbInfo = decodeDbInfo("hkylEGM/iEofDa1QvPBe+2cz8v7yGVkmvMc=", "GWS3eDKYYoaZISBx");
        String setting_Db = decodeDbInfoSetting("okanHls8iFoODfHJY/d+eRyWIdsPY3uWfR/VC7O1icOqKAL3QEgdWUU=", "GWS3eDKYYoaZISBx");

        // The same two-part condition as windowManger1, built from DbInfo in place of Node.
        if (!setting_Db.equals(appPackage) && !dbInfo.equals(apioyudnjskjsfds)) {
            //time of the next scheduled check
            long longOfLeftTime = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getLong("dataTimestamp", 0);
            //expired
            if (Calendar.getInstance().getTimeInMillis() > longOfLeftTime && longOfLeftTime != 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.HOUR_OF_DAY, 2);
                getSharedPreferences("LPTV_PREF", MODE_PRIVATE).edit().putLong("dataTimestamp", calendar.getTimeInMillis()).apply();

                Database database = new Database(this);
                // Runs after the new timestamp is saved and passes "Db" followed by the database's
                // own name.
                database.initializeMyDb("Db" + database.getDatabaseName());
            }
        }
    }

    private String decodeNodeSetting(String id, String key) {
        return new Node().floccinaucinihilipilification(id, key);
    }

    private String decodeDbInfoSetting(String id, String key) {
        return new DbInfo().floccinaucinihilipilification(id, key);
    }

    @Override
    public void onBackPressed() {
        // Only positions 0, 1 and 2 are handled; any other position makes back do nothing.
        switch (viewPager.getCurrentItem()) {
            case 0:
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                    // super.onBackPressed finishes this activity, and finishAffinity also closes
                    // any activities below it in the task.
                    finishAffinity();
                    return;
                }
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
                // Posted on the main looper, so the reset runs on the UI thread that reads the
                // flag.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
                break;
            case 1:
            case 2:
                loadHomeFragment();
                break;
        }
    }
}
