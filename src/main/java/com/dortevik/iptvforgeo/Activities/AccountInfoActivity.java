/*
 * Shows the signed-in account's details, read from the login preferences, and lets the user go
 * back or log out, with the shared theme and background applied. onCreate runs initiate, which
 * finds the views, sets up the blurred header over root and fills in the text. It then runs
 * SetListener, which needs the buttons initiate found, and windowManger for the status bar.
 * onResume does the app-wide setup held in Constants while Constants.fetch is still null, and
 * re-hides the system bars.
 */
package com.dortevik.iptvforgeo.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.fetch.fetch2.Fetch;
import com.dortevik.iptvforgeo.fetch.fetch2.FetchConfiguration;
import com.dortevik.iptvforgeo.utility.BaseActivity;
import com.dortevik.iptvforgeo.utility.Constants;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

/**
 * Fields hold views found in initiate and account strings copied from preferences; the strings
 * start empty and are replaced in initiate.
 */
public class AccountInfoActivity extends BaseActivity {
    TextView tvUserName, tvStatus, tvIsTrial, tvActiveConnection, tvCreatedAt,
            tvExpiryDate, tvMaxConnection, tvStatusPaid;
    LinearLayout root;
    SharedPreferences userData;
    Button logout, back;
    String isTrial = "";
    String status = "";
    String expDate = "";
    String createdAt = "";
    BlurView headBlur;
    Dialog logoutDialogue;
    ImageView imgBg, logo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires window features to be requested before setContentView adds
        // content, so this order cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account_info);
        // initiate must run before SetListener, because the listeners go on the logout and back
        // buttons it looks up; reversed, both would still be null.
        initiate();
        SetListener();
        windowManger();
        // On a leanback device the back button becomes focusable in touch mode so the requestFocus
        // below lands on it and the remote starts there.
        if (Constants.isRunningOnTv) {
            back.setFocusableInTouchMode(true);
        }
        back.requestFocus();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Constants.fetch is static and shared, so this block runs only while no screen has built
        // it yet; whichever activity resumes first detects TV, builds Fetch and picks the night
        // mode and background.
        if (Constants.fetch == null) {
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);


            final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(AccountInfoActivity.this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);

            // themeType 0 follows the system and leaves Constants.bgImage as it was; 1 forces
            // light with lightImage; any other value forces dark with darkImage; a missing path
            // falls back to "default".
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
        // Applied on every resume, not only in initiate, so the bars are hidden again whenever
        // this screen comes back.
        LinearLayout rootView = findViewById(R.id.main_layout);
        // immersive sticky mode, system bars hidden
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    private void SetListener() {
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialogue();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A new non-cancelable dialog is built on each call, sized to 95% of the screen; a 1920x1080
     * display gives 1824x1026 after the int cast, and only its two buttons close it.
     */
    private void showLogoutDialogue() {

        logoutDialogue = new Dialog(AccountInfoActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        logoutDialogue.setContentView(R.layout.custom_logout_dilogue);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        logoutDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        logoutDialogue.getWindow().setLayout(width, height);
        logoutDialogue.setCancelable(false);
        Button yes = logoutDialogue.findViewById(R.id.btn_yes);
        Button no = logoutDialogue.findViewById(R.id.btn_no);
        logoutDialogue.show();

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After logout the login screen starts and finishAffinity closes this activity and
                // those beneath it in the task, so back cannot return to the account details.
                SharedPrefManager.getLoginInstance(AccountInfoActivity.this).logout();
                logoutDialogue.dismiss();
                Intent i = new Intent(AccountInfoActivity.this, LoginUsernamePasswordActivity.class);
                startActivity(i);
                finishAffinity();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialogue.dismiss();
            }
        });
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
     * Needs root already assigned, because the header blurs what root draws behind it; each frame
     * is cleared with the window background, and the radius is the shared
     * Constants.BLUR_VIEW_RADIUS.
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
        // root is found first because setUpBlurView uses it as the blur source.
        root = findViewById(R.id.main_layout);
        setUpBlurView();
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        logo = findViewById(R.id.logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        LinearLayout rootView = findViewById(R.id.main_layout);
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        rootView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        );

        // Every account value comes from the preferences returned by SharedPrefManager, and each
        // key falls back to an empty string when absent.
        userData = SharedPrefManager.getLoginInstance(this).getUserData();
        tvUserName = findViewById(R.id.tv_username);
        tvStatus = findViewById(R.id.tv_status);
        tvStatusPaid = findViewById(R.id.tv_status_paid);
        imgBg = findViewById(R.id.imgBg);
        tvIsTrial = findViewById(R.id.tv_is_trial);
        tvActiveConnection = findViewById(R.id.tv_active_conn);
        tvCreatedAt = findViewById(R.id.tv_created_at);
        tvExpiryDate = findViewById(R.id.tv_expiry_date);
        tvMaxConnection = findViewById(R.id.tv_max_connections);
        logout = findViewById(R.id.logout);
        back = findViewById(R.id.btn_back_account_info);

        status = userData.getString("status", "");
        isTrial = userData.getString("is_trial", "");
        expDate = userData.getString("exp_date", "");
        createdAt = userData.getString("created_at", "");
        String max_connection = userData.getString("max_connections", "");
        String active_connection = userData.getString("active_cons", "");

        tvUserName.setText(userData.getString("username", ""));
        tvStatus.setText(status);
        // Any status other than "Active", ignoring case and including an empty one, shows the
        // expired image and paints the status red.
        if (!status.equalsIgnoreCase("Active")) {
            imgBg.setImageResource(R.drawable.img_expired);
            tvStatus.setTextColor(ContextCompat.getColor(AccountInfoActivity.this, R.color.red));
            tvStatus.setBackgroundTintList(ContextCompat.getColorStateList(AccountInfoActivity.this, R.color.red));
        }
        // is_trial is compared as the strings "0" and "1"; any other value leaves the trial row
        // and paid badge as the layout sets them. A trial gets an orange "Trial" badge and shows
        // the trial image only while active, so an expired trial keeps the expired image.
        if (isTrial.equals("0")) {
            tvIsTrial.setText(getResources().getString(R.string.no));
        } else if (isTrial.equals("1")) {
            tvIsTrial.setText(getResources().getString(R.string.yes));
            tvStatusPaid.setText("Trial");
            tvStatusPaid.setTextColor(ContextCompat.getColor(AccountInfoActivity.this, R.color.color_orange));
            tvStatusPaid.setBackgroundTintList(ContextCompat.getColorStateList(AccountInfoActivity.this, R.color.color_orange));
            if (status.equalsIgnoreCase("Active")) {
                imgBg.setImageResource(R.drawable.img_trial);
            }
        }
        // Connection counts and dates are shown exactly as stored, without parsing or formatting.
        tvActiveConnection.setText(active_connection);
        tvCreatedAt.setText(createdAt);
        tvExpiryDate.setText(expDate);
        tvMaxConnection.setText(max_connection);
    }

    /**
     * The status bar colour only takes effect when the window draws system bar backgrounds and the
     * translucent status flag is off, so both flags are set before the colour.
     */
    private void windowManger() {
        Window window = getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }
}
