/*
 * Shows the parental-control screen: four tabs of category fragments (live, movies, series, radio)
 * and a dialog for changing the parental password. onCreate builds the views in a fixed order:
 * initiate() finds the root layout, sets up the header blur and the pager, then SetListener()
 * wires the update button, then windowManger() colours the status bar. The password lives in the
 * "LPTV_PREF" SharedPreferences under "parentalPassword". The dialog reads it again each time it
 * opens and writes the new value back only after every check passes. onResume creates the shared
 * Fetch instance and applies the saved theme if no instance exists yet, then re-applies fullscreen
 * flags.
 */
package com.dortevik.iptvforgeo.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dortevik.iptvforgeo.Adapter.ViewPagerAdapter;
import com.dortevik.iptvforgeo.Fragments.LiveCatFragment;
import com.dortevik.iptvforgeo.Fragments.MoviesCatFragment;
import com.dortevik.iptvforgeo.Fragments.RadioCatFragment;
import com.dortevik.iptvforgeo.Fragments.SeriesCatFragment;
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
 * Several fields are assigned in initiate() and used later by listeners and onResume, so they must
 * not be read before onCreate has run.
 */
public class ParentalControlActivity extends BaseActivity {
    /**
     * root is the main_layout view; it is the blur source for both the header and the dialog, and
     * the target of a custom background image.
     */
    LinearLayout root,mUpdatePassword;
    Dialog UpdatePasswordDialog;
    BlurView headBlur;
    TabLayout tabLayout;
    ViewPager viewPager;
    ViewPagerAdapter viewPagerAdapter;
    ImageView logo;
    /**
     * Cached copy of the stored password; showUpdatePassDialog reloads it on every open, so the
     * old-password check compares against the latest saved value.
     */
    String ParentalPassword="";
    @Override
    protected void onResume() {
        super.onResume();
        // Constants.fetch is static and shared across activities, so this setup runs only while no
        // Fetch instance exists: at most three concurrent downloads, with logging on.
        if (Constants.fetch == null) {
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);

            // themeType 0 follows the system, 1 forces light and loads "lightImage", any other
            // value forces dark and loads "darkImage"; with 0 the background image setting is left
            // as it was.
            int themeType = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getInt("themeType", 0);

            if (themeType == 0) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            }else if (themeType == 1){
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

                Constants.bgImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("lightImage", "default");
            }else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("darkImage","default");
            }
            // "default" means keep the layout's own background; any other value is treated as a
            // file path. root is safe to use here because onCreate has already assigned it.
            if (!Constants.bgImage.equals("default")){
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }
        LinearLayout decor = findViewById(R.id.main_layout);
        // The flags are OR-ed into one mask and set on every resume, so the fullscreen,
        // hidden-navigation state comes back each time the activity returns to the foreground.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;  // hide nav bar
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decor.setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_parental_control_activitity);
        // initiate() must run first: SetListener() uses mUpdatePassword, which initiate() assigns.
        initiate();
        SetListener();
        windowManger();
    }

    private BlurAlgorithm getBlurAlgorithm() {
        // API 31 and above blur through RenderEffect; older devices fall back to RenderScript.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new RenderEffectBlur() : new RenderScriptBlur(this);
    }
    private void setUpBlurView() {
        headBlur = findViewById(R.id.rl_settings);
        final Drawable windowBackground = getWindow().getDecorView().getBackground();
        BlurAlgorithm blurAlgorithm = getBlurAlgorithm();
        // The header blurs whatever root draws behind it. The window background is drawn first as
        // a base, and the blur strength comes from Constants.BLUR_VIEW_RADIUS.
        headBlur.setupWith(root,blurAlgorithm)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(Constants.BLUR_VIEW_RADIUS);
    }

    private void SetListener() {
        mUpdatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUpdatePassDialog();
            }
        });
    }
    private void showUpdatePassDialog() {
        // Read fresh here so a password saved from an earlier dialog is the one checked. An unset
        // password reads as "".
        ParentalPassword = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("parentalPassword","");
        UpdatePasswordDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        UpdatePasswordDialog.setContentView(R.layout.layout_update_parentalpass);
        // 99% of the screen in each axis, truncated to int; for example 1920×1080 gives 1900×1069.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        UpdatePasswordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        UpdatePasswordDialog.getWindow().setLayout(width, height);
        // Touching outside and the default back handling cannot close the dialog; back is handled
        // by the key listener below instead.
        UpdatePasswordDialog.setCancelable(false);
        final Drawable windowBackground = getWindow().getDecorView().getBackground();
        BlurAlgorithm blurAlgorithm = getBlurAlgorithm();
        BlurView dialogBlur = UpdatePasswordDialog.findViewById(R.id.blurView);
        // This is a local BlurView inside the dialog that also samples root, so the activity shows
        // blurred behind the dialog at radius BLUR_VIEW_RADIUS2.
        dialogBlur.setupWith(root,blurAlgorithm)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(Constants.BLUR_VIEW_RADIUS2);
        UpdatePasswordDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-up of BACK dismisses and consumes the event. The key-down returns
                // false, so one press closes the dialog once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    UpdatePasswordDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        UpdatePasswordDialog.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String old_password = ((EditText) UpdatePasswordDialog.findViewById(R.id.tv_old_password)).getText().toString();
                String new_password = ((EditText) UpdatePasswordDialog.findViewById(R.id.tv_new_password)).getText().toString();
                String confirm_password = ((EditText) UpdatePasswordDialog.findViewById(R.id.tv_confirm_password)).getText().toString();
                // The checks run in order: each field must be non-empty, then the old password
                // must match the stored one, then new must equal confirm. The first failure shows
                // a toast and leaves the dialog open.
                if (old_password.isEmpty()) {
                    Toast.makeText(ParentalControlActivity.this, "Please Enter Old Password!!", Toast.LENGTH_SHORT).show();
                } else if (new_password.isEmpty()) {
                    Toast.makeText(ParentalControlActivity.this, "Please Enter New Password!!", Toast.LENGTH_SHORT).show();
                } else if (confirm_password.isEmpty()) {
                    Toast.makeText(ParentalControlActivity.this, "Please Enter Confirm Password!!", Toast.LENGTH_SHORT).show();

                } else if (!old_password.equals(ParentalPassword)) {
                    Toast.makeText(ParentalControlActivity.this, "Old Password is not Correct!!", Toast.LENGTH_SHORT).show();
                } else if (!(new_password.equals(confirm_password))) {
                    Toast.makeText(ParentalControlActivity.this, "Password Didn't Matched!!", Toast.LENGTH_SHORT).show();
                } else {
                    // apply() writes asynchronously. The ParentalPassword field is not changed
                    // here; it is reloaded the next time the dialog opens.
                    getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).edit().putString("parentalPassword", new_password).apply();
                    Toast.makeText(ParentalControlActivity.this, "Updated Successfully", Toast.LENGTH_SHORT).show();
                    ((EditText) UpdatePasswordDialog.findViewById(R.id.tv_old_password)).setText("");
                    ((EditText) UpdatePasswordDialog.findViewById(R.id.tv_new_password)).setText("");
                    ((EditText) UpdatePasswordDialog.findViewById(R.id.tv_confirm_password)).setText("");
                    UpdatePasswordDialog.dismiss();
                }
            }
        });
        UpdatePasswordDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdatePasswordDialog.dismiss();
            }
        });
        UpdatePasswordDialog.show();
    }

    private void initiate() {
        root = findViewById(R.id.main_layout);
        // Uses whatever Constants.bgImage holds at creation; onResume may set it again if it
        // creates the Fetch instance.
        if (!Constants.bgImage.equals("default")){
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        logo = findViewById(R.id.logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the dashboard on top of this activity without finishing it.
                Intent intent = new Intent(ParentalControlActivity.this,NewDashboardActivity.class);
                startActivity(intent);
            }
        });
        setUpBlurView();
        // Two lists run in parallel: the title at index i labels the fragment at index i, so both
        // must keep the same order and length.
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        ArrayList<String> titleList = new ArrayList<>();
        fragmentList.add(new LiveCatFragment());
        fragmentList.add(new MoviesCatFragment());
        fragmentList.add(new SeriesCatFragment());
        fragmentList.add(new RadioCatFragment());
        titleList.add("LIVE CATEGORIES");
        titleList.add("MOVIES CATEGORIES");
        titleList.add("SERIES CATEGORIES");
        titleList.add("RADIO CATEGORIES");
        ParentalPassword = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("parentalPassword","");
        mUpdatePassword = findViewById(R.id.updatePassword);
        viewPager = findViewById(R.id.pager);
        // The adapter gets both lists. setupWithViewPager then takes the tab labels from the
        // adapter's page titles.
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout = findViewById(R.id.tab_layout_invoices);
        tabLayout.setupWithViewPager(viewPager);
    }
    private void windowManger() {
        Window window = getWindow();
        // The translucent status flag is cleared and the window is allowed to draw bar
        // backgrounds; without this, setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }
}
