/*
 * Settings screen for an IPTV app: a grid of cards, each opening a full-screen dialog or another
 * activity, with each dialog saving its choice to shared preferences. Preferences are split
 * between the "LPTV_PREF" file (theme type, background image paths, parental password) and
 * SharedPrefOthers (user agent, EPG shift, stream format, timeline, automation, players,
 * multi-screen). Most dialogs copy a stored value into local state when opened, let radio buttons
 * or pop-up pickers change that state, and write it only when Save is pressed. The theme-image
 * flow spans several methods: permission request, gallery pick, activity result, then the upload
 * dialog, which also refreshes the theme dialog's previews.
 */
package com.dortevik.iptvforgeo.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.iptvforgeo.Adapter.PlayerSelectionAdapter;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.AppInfo;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.fetch.fetch2.Fetch;
import com.dortevik.iptvforgeo.fetch.fetch2.FetchConfiguration;
import com.dortevik.iptvforgeo.utility.BaseActivity;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.FileUtils;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Activity that also serves as the click callback for PlayerSelectionAdapter, so a chosen player
 * name comes back through onItemClick and is routed by playerSpinnerPos.
 */
public class SettingActivity extends BaseActivity implements PlayerSelectionAdapter.OnItemClick {

    /**
     * Each dialog is held in a field so its own anonymous listeners can dismiss it.
     * onActivityResult also reads UploadThemeImageDialog to tell whether a newly picked image
     * should refresh the open dialog or open a new one.
     */
    private Dialog ChangeThemeDialog;
    private Dialog UploadThemeImageDialog;
    private Dialog VerifyPasswordDialog;
    private Dialog SetPasswordDialog;

    /**
     * Preview images in the theme dialog; kept as fields so the upload dialog's Save can reload
     * the light or dark preview with the newly saved path.
     */
    private ImageView imgLightPreview;
    private ImageView imgDarkPreview;

    /**
     * Every show method creates a new Dialog and overwrites these fields, so a field always refers
     * to the most recently opened instance.
     */
    private Dialog GeneralSettingsDialog;
    private Dialog EpgTimeShiftDialog;
    private Dialog StreamFormatDialog;
    private Dialog EpgTimelineDialog;
    private Dialog AutomationDialog;
    private Dialog MultiScreenDialogue;
    private Dialog MultiSettingDialog;
    private Dialog PlayerSelectionDialog;

    /**
     * Pop-up pickers opened from inside the general-settings and EPG-shift dialogs; a picked item
     * writes into the matching String field below and closes the picker.
     */
    private Dialog languageSpinnerDialog;
    private Dialog epgTimeSpinnerDialog;

    /**
     * Text view in the general-settings dialog that shows the picked language and opens the
     * language picker when tapped.
     */
    TextView generalSettingsSpinner;
    /**
     * Holds the label text of the last picked language, such as "English". It starts empty, and
     * while it is empty or matches no label, Save stores only the user agent.
     */
    String selectedLanguage = "";
    TextView epgTimeShiftSpinner;
    /**
     * Working copy of the EPG shift, reloaded from preferences each time the shift dialog opens
     * and replaced by the label text of the picked item.
     */
    String epgTimeShift = "";

    ImageView logo;
    /**
     * Cards on the main settings grid; initiate() binds them and SetListener() wires each one to a
     * dialog or to another activity.
     */
    LinearLayout rl_downloads,rl_dark_mode,rl_general_settings_card,rl_epg_shift_card,rl_stream_format_card,rl_epg_channel_update_card,rl_automation_card,rl_parental_card,cv_player_card_,cv_external_players,multiscreen,speed_test;

    /**
     * Preview image in the upload dialog, reloaded when a newer image is picked while that dialog
     * is showing.
     */
    private ImageView imgPreview;

    private Dialog playerSpinnerDialog;
    /**
     * Adapter for the player list; it is rebuilt each time the pop-up opens so that it marks the
     * currently stored player.
     */
    PlayerSelectionAdapter mPlayersAdapter;
    /**
     * Player names shown in the picker: index 0 is always "Build-In Player", followed by the
     * database players in the order getAllPlayer returns them.
     */
    ArrayList<String> playersArrayList;
    ArrayList<AppInfo> appInfos = new ArrayList<>();
    /**
     * Selects which content type a picked player is saved for: 0 live, 1 VOD, 2 series, 3
     * recordings, 4 EPG. The value -1, set when the player dialog opens, matches no case in
     * onItemClick.
     */
    int playerSpinnerPos = -1;
    /**
     * Player labels in the player-selection dialog; onItemClick updates the one matching
     * playerSpinnerPos.
     */
    TextView  playerLiveSpinner,  playerRecordingsSpinner,  playerVodSpinner,  playerSeriesSpinner,  playerEpgSpinner;
    /**
     * Preview image in the multi-screen settings dialog, updated both when that dialog opens and
     * when a layout card is picked.
     */
    ImageView multiScreenPic;
    /**
     * Layout picked in the layout chooser. It is a field that is not cleared when the settings
     * dialog reopens, so Save writes the last pick made since this activity was created; it stays
     * empty until the first pick.
     */
    String multiScreenValue="";

    /**
     * Blurred header panel that blurs the content of root (main_layout) drawn behind it.
     */
    BlurView headBlur;
    /**
     * root is the blur source; root2 receives the custom background image when one is set.
     */
    LinearLayout root,root2;


    /**
     * Runs on every resume. It sets up the shared download manager and the theme only while
     * Constants.fetch is null, and it reapplies full-screen mode every time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Constants.fetch is shared and static, so this block runs only while no instance exists,
        // typically once per process. Later resumes skip the theme and background setup here.
        if (Constants.fetch == null){
            // FEATURE_LEANBACK is the Android TV feature flag; the result is stored globally for
            // other screens to read.
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);

            // Download manager with logging enabled and at most 3 downloads running at once; the
            // built instance is stored in the shared Constants.fetch.
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            // themeType comes from "LPTV_PREF": 0 follows the system night mode, 1 forces light
            // and loads "lightImage", and any other value forces dark and loads "darkImage". Type
            // 0 leaves Constants.bgImage unchanged.
            int themeType = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getInt("themeType", 0);
            if (themeType == 0){
                AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            }else if (themeType == 1){
                AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_NO);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("lightImage", "default");
            }else {
                AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_YES);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("darkImage", "default");
            }
            // "default" means no custom image; otherwise the stored value is treated as a file
            // path and drawn as root2's background.
            if (!Constants.bgImage.equals("default")){
                root2.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }
        // These flags are applied again on every resume. Immersive sticky mode lets the bars
        // reappear briefly on a swipe and hide again, keeping the screen full screen after
        // returning from another activity.
        LinearLayout ll = findViewById(R.id.main_layout);
        ll.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    }

    /**
     * Builds the screen in a fixed order. The view fields must be bound by initiate() before
     * SetListener() uses them, and focus is requested last so the first card starts selected for
     * remote-control navigation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_settings);
        initiate();
        SetListener();
        windowManger();
       // On TV, making the card focusable in touch mode lets requestFocus succeed even when the
       // device is in touch mode, so D-pad navigation starts on General Settings.
       if (Constants.isRunningOnTv){
           rl_general_settings_card.setFocusableInTouchMode(true);
       }
        rl_general_settings_card.requestFocus();
    }

    /**
     * RenderEffectBlur is used on Android 12 (S) and later; older versions fall back to
     * RenderScriptBlur, which needs a Context.
     */
    private BlurAlgorithm getBlurAlgorithm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new RenderEffectBlur();
        }
        return new RenderScriptBlur(this);
    }
    /**
     * Connects the header blur to main_layout so the header shows a blurred copy of what lies
     * behind it, with the radius taken from Constants.BLUR_VIEW_RADIUS.
     */
    private void setUpBlurView()
    {
        root = findViewById(R.id.main_layout);

        headBlur=findViewById(R.id.rl_settings);
        // The window's decor background is used as the frame clear drawable, so transparent parts
        // of the blurred frame are filled with the window background instead of being left empty.
        Drawable windowBackground = getWindow().getDecorView().getBackground();
        BlurAlgorithm algorithm = getBlurAlgorithm();

        headBlur.setupWith(root, algorithm)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(Constants.BLUR_VIEW_RADIUS);

    }

    /**
     * Binds the views used by listeners and dialogs. It must run after setContentView, or every
     * findViewById returns null.
     */
    private void initiate() {
        root2 = findViewById(R.id.main_layout2);
        // Applies the background image already held in Constants.bgImage, such as one loaded on an
        // earlier resume, because onResume skips that step once Constants.fetch exists.
        if (!Constants.bgImage.equals("default")){
            root2.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        // Blur setup runs after root2's background is set, so the blur source already has its
        // final background.
        setUpBlurView();
        logo = findViewById(R.id.logo);
        rl_downloads = findViewById(R.id.downloads);
        rl_dark_mode = findViewById(R.id.dark_mode);
        rl_general_settings_card = findViewById(R.id.rl_general_settings_card);
        rl_epg_shift_card = findViewById(R.id.rl_epg_shift_card);
        rl_stream_format_card = findViewById(R.id.rl_stream_format_card);
        rl_epg_channel_update_card = findViewById(R.id.rl_epg_channel_update_card);
        rl_automation_card = findViewById(R.id.rl_automation_card);
        rl_parental_card = findViewById(R.id.rl_parental_card);
        cv_player_card_ = findViewById(R.id.cv_player_card_);
        cv_external_players = findViewById(R.id.cv_external_players);
        multiscreen = findViewById(R.id.multiscreen);
        speed_test = findViewById(R.id.speed_test);
    }

    /**
     * Handles the storage-permission result requested with code 201 from the change-images button
     * in the theme dialog. A grant continues straight to the gallery picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // A cancelled request delivers an empty grantResults array, so the length check comes
            // before reading index 0.
            case 201: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                pickImageFromGallery();
            } else {
                // permission denied
                Toast.makeText(this, "Permission denied...!", Toast.LENGTH_SHORT).show();
            }
            // Returning here ends handling for code 201; any other request code falls through the
            // switch and does nothing beyond the super call.
            return;
            }
        }
    }

    /**
     * Wires each card on the settings grid. Cards either open another activity or call a show*
     * method that builds a new dialog on every tap.
     */
    private void SetListener() {
        rl_downloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, DownloadsActivity.class);
                startActivity(intent);
            }
        });

        rl_dark_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeThemeDialog();
            }
        });

        rl_general_settings_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGeneralSettingsDialog();
            }
        });

        rl_epg_shift_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEpgTimeShiftDialog();
            }
        });

        // The logo opens the dashboard as a new activity; this screen is not finished and stays on
        // the back stack.
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, NewDashboardActivity.class);
                startActivity(intent);
            }
        });

        rl_stream_format_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStreamFormatDialog();
            }
        });

        rl_epg_channel_update_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEpgTimelineDialog();
            }
        });

        rl_automation_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAutomationDialog();
            }
        });

        speed_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, SpeetTestActivity.class);
                startActivity(intent);
            }
        });

        multiscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMultiSettingDialog();
            }
        });

        cv_player_card_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayerSelectionDialog();
            }
        });

        cv_external_players.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AddedExternalPlayerActivity.class);
                startActivity(intent);
            }
        });

        // The parental card always goes through a password dialog before ParentalControlActivity:
        // it sets a first password if none is stored, or verifies the stored one.
        rl_parental_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkData();
            }
        });
    }

    /**
     * Reads "parentalPassword" from "LPTV_PREF". An empty string, which is also the default when
     * the key is missing, means no password has been set yet.
     */
    private void checkData() {
            SharedPreferences sharedPreferences = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
            String password = sharedPreferences.getString("parentalPassword","");
            if (password.isEmpty()){
                showSetPasswordDialog();
            }else {
                showVerifyPasswordDialog(password);
            }
    }

    /**
     * Shows a password prompt and compares the input with the given stored password using exact,
     * case-sensitive equals. Only a match closes the dialog and opens ParentalControlActivity; an
     * empty or wrong entry shows a toast and leaves the dialog open.
     */
    private void showVerifyPasswordDialog(String password) {
        VerifyPasswordDialog = new Dialog(SettingActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        VerifyPasswordDialog.setContentView(R.layout.view_password_verification);
        // The dialog fills 99% of the screen. For example, a width of 1920 px gives 1920 × 0.99 =
        // 1900.8, which the int cast truncates to 1900.
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        VerifyPasswordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        VerifyPasswordDialog.getWindow().setLayout(dialogWidth, dialogHeight);
        // Non-cancelable dialogs ignore the back key and outside touches. The key listener below
        // adds back-to-close explicitly, on key release only.
        VerifyPasswordDialog.setCancelable(false);
        // Only the ACTION_UP of BACK is consumed and closes the dialog. The matching ACTION_DOWN
        // returns false and goes through normal handling, which does nothing here because the
        // dialog is non-cancelable.
        VerifyPasswordDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    VerifyPasswordDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        VerifyPasswordDialog.findViewById(R.id.bt_save_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText et_password = VerifyPasswordDialog.findViewById(R.id.et_password);
                String vpassword = et_password.getText().toString();
                // An empty entry is checked first so it gets its own message instead of "Incorrect
                // Password".
                if (vpassword.isEmpty()){
                    Toast.makeText(SettingActivity.this, "Please Enter Password!!", Toast.LENGTH_SHORT).show();
                }else if (!vpassword.equals(password)){
                    Toast.makeText(SettingActivity.this, "Incorrect Password!!", Toast.LENGTH_SHORT).show();
                }else {
                    VerifyPasswordDialog.dismiss();
                    Intent intent = new Intent(SettingActivity.this, ParentalControlActivity.class);
                    startActivity(intent);
                }
            }
        });

        VerifyPasswordDialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerifyPasswordDialog.dismiss();
            }
        });
        VerifyPasswordDialog.show();
    }

    /**
     * First-time password setup. Both fields must be non-empty and equal; on success the password
     * is saved to "LPTV_PREF" and the user goes straight to ParentalControlActivity without a
     * separate verification.
     */
    private void showSetPasswordDialog() {
        SetPasswordDialog = new Dialog(SettingActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        SetPasswordDialog.setContentView(R.layout.view_password_prompt);
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        SetPasswordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        SetPasswordDialog.getWindow().setLayout(dialogWidth, dialogHeight);
        SetPasswordDialog.setCancelable(false);
        SetPasswordDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    SetPasswordDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        SetPasswordDialog.findViewById(R.id.bt_save_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText et_password = SetPasswordDialog.findViewById(R.id.tv_password);
                String password = et_password.getText().toString();
                EditText et_confirm_password = SetPasswordDialog.findViewById(R.id.tv_confirm_password);
                String confirm_password = et_confirm_password.getText().toString();
                // Checks run in order (password empty, confirm empty, mismatch), so only the first
                // failing rule is reported. For example, "1234" and "" reports the missing
                // confirmation, not a mismatch.
                if (password.isEmpty()){
                    Toast.makeText(SettingActivity.this, "Please Enter Password!!", Toast.LENGTH_SHORT).show();
                }else if (confirm_password.isEmpty()){
                    Toast.makeText(SettingActivity.this, "Please Enter Confirm Password!!", Toast.LENGTH_SHORT).show();
                }else if (!password.equals(confirm_password)){
                    Toast.makeText(SettingActivity.this, "Password Didn't Matched!!", Toast.LENGTH_SHORT).show();
                }else {
                    // apply() writes asynchronously, but the in-memory preference value is updated
                    // at once, so a later checkData() in this process already sees the new
                    // password.
                    SharedPreferences sharedPreferences = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
                    sharedPreferences.edit().putString("parentalPassword", password).apply();
                    SetPasswordDialog.dismiss();
                    Intent intent = new Intent(SettingActivity.this, ParentalControlActivity.class);
                    startActivity(intent);
                }
            }
        });

        SetPasswordDialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetPasswordDialog.dismiss();
            }
        });
        SetPasswordDialog.show();
    }

    /**
     * Theme chooser: radio buttons change a local theme type that is persisted only on Save, which
     * then restarts the app from SplashActivity so the night mode and background are applied from
     * a fresh start.
     */
    private void showChangeThemeDialog() {
        ChangeThemeDialog = new Dialog(SettingActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        ChangeThemeDialog.setContentView(R.layout.dialog_changetheme);
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        ChangeThemeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ChangeThemeDialog.getWindow().setLayout(dialogWidth, dialogHeight);
        ChangeThemeDialog.setCancelable(false);
        // A one-element array lets the anonymous radio listeners change the value while still
        // capturing a final local; it starts as the stored theme type.
        final int[] themeType = {getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getInt("themeType", 0)};
        imgLightPreview = ChangeThemeDialog.findViewById(R.id.imgLightPreview);
        imgDarkPreview = ChangeThemeDialog.findViewById(R.id.imgDarkPreview);
        String lightImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("lightImage", "default");
        String darkImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("darkImage", "default");
        // Previews load only when a custom image path is stored; "default" leaves the layout's own
        // image in place.
        if (!lightImage.equals("default")){
            Glide.with(SettingActivity.this).load(lightImage).placeholder(R.drawable.noposter).into(imgLightPreview);
        }
        if (!darkImage.equals("default")){
            Glide.with(SettingActivity.this).load(darkImage).placeholder(R.drawable.noposter).into(imgDarkPreview);
        }
        // The initial radio selection mirrors themeType, with any value other than 0 or 1 shown as
        // Dark, matching how onResume treats it.
        if (themeType[0] == 0){
            ((RadioButton) ChangeThemeDialog.findViewById(R.id.rdbDefault)).setChecked(true);
        }else if (themeType[0] == 1){
            ((RadioButton) ChangeThemeDialog.findViewById(R.id.rdbLight)).setChecked(true);
        }else {
            ((RadioButton) ChangeThemeDialog.findViewById(R.id.rdbDark)).setChecked(true);
        }

        ChangeThemeDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    ChangeThemeDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        ((RadioButton) ChangeThemeDialog.findViewById(R.id.rdbDefault)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    themeType[0] = 0;
                }
            }
        });

        ((RadioButton) ChangeThemeDialog.findViewById(R.id.rdbLight)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    themeType[0] = 1;
                }
            }
        });

        ((RadioButton) ChangeThemeDialog.findViewById(R.id.rdbDark)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    themeType[0] = 2;
                }
            }
        });

        // On Android 6 (M) and later, reading storage needs a runtime permission. If it is denied,
        // the request with code 201 continues in onRequestPermissionsResult; otherwise the gallery
        // opens at once.
        ChangeThemeDialog.findViewById(R.id.btnChangeImages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                        String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE};
                        requestPermissions(permission, 201);
                    }
                    else {
                        pickImageFromGallery();
                    }
                }else {
                    pickImageFromGallery();
                }
            }
        });

        // Saving restarts the whole app. SplashActivity is launched in a new task with CLEAR_TOP,
        // and finishAffinity closes this activity and those below it in the same task.
        ChangeThemeDialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only themeType is stored here. The background image paths are saved separately
                // by the upload dialog, so Cancel here does not undo an image already saved there.
                getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).edit().putInt("themeType", themeType[0]).apply();
                Intent i = new Intent(SettingActivity.this, SplashActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finishAffinity();
            }
        });

        ChangeThemeDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeThemeDialog.dismiss();
            }
        });

        ChangeThemeDialog.show();
    }

    /**
     * Shows a picked image and lets the user assign it to the light or dark theme. The path
     * travels on btnChange's tag so a re-pick can replace it while the dialog stays open.
     */
    private void showUploadThemeImageDialog(String path) {
        UploadThemeImageDialog = new Dialog(SettingActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        UploadThemeImageDialog.setContentView(R.layout.dialog_uploadthemeimg);
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        UploadThemeImageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        UploadThemeImageDialog.getWindow().setLayout(dialogWidth, dialogHeight);
        UploadThemeImageDialog.setCancelable(false);
        // Defaults to 1 (light), so saving without touching the radio buttons stores the image as
        // "lightImage".
        final int[] imageType = {1};
        imgPreview = UploadThemeImageDialog.findViewById(R.id.imgPreview);
        // The tag is the single source of the path that Save reads; onActivityResult overwrites it
        // when a new image is picked while this dialog is showing.
        UploadThemeImageDialog.findViewById(R.id.btnChange).setTag(path);
        Glide.with(SettingActivity.this).load(path).placeholder(R.drawable.noposter).into(imgPreview);
        UploadThemeImageDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    UploadThemeImageDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        ((RadioButton) UploadThemeImageDialog.findViewById(R.id.rdbLight)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    imageType[0] = 1;
                }
            }
        });

        ((RadioButton) UploadThemeImageDialog.findViewById(R.id.rdbDark)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    imageType[0] = 2;
                }
            }
        });

        // Re-picking from here skips the permission check, since this dialog is reached only after
        // the gallery was already opened once.
        UploadThemeImageDialog.findViewById(R.id.btnChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImageFromGallery();
            }
        });

        UploadThemeImageDialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current tag rather than the method's path argument, so a replacement
                // image picked while the dialog was open is the one saved.
                String path = UploadThemeImageDialog.findViewById(R.id.btnChange).getTag().toString();
                // Any value other than 1 saves to "darkImage". The matching preview in the theme
                // dialog is reloaded, which assumes that dialog has been opened and its preview
                // fields bound.
                if (imageType[0] == 1){
                    SharedPreferences sharedPreferences = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
                    sharedPreferences.edit().putString("lightImage", path).apply();
                    Glide.with(SettingActivity.this).load(path).placeholder(R.drawable.noposter).into(imgLightPreview);
                }else {
                    SharedPreferences sharedPreferences = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
                    sharedPreferences.edit().putString("darkImage", path).apply();
                    Glide.with(SettingActivity.this).load(path).placeholder(R.drawable.noposter).into(imgDarkPreview);
                }
                UploadThemeImageDialog.dismiss();
            }
        });

        UploadThemeImageDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UploadThemeImageDialog.dismiss();
            }
        });

        UploadThemeImageDialog.show();
    }

    /**
     * Opens an image picker for any image type; the result arrives in onActivityResult with
     * request code 202.
     */
    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 202);
    }

    /**
     * Accepts a picked image only when it is at least 1500 px wide. It first checks the size by
     * decoding bounds only, then either updates the open upload dialog or opens a new one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the result code and request code must match, so cancelled picks and results from
        // other requests are ignored.
        if (resultCode == RESULT_OK && requestCode == 202){
            Uri selectedImage = data.getData();
            // FileUtils converts the content URI to a file path, because the preferences and
            // Drawable.createFromPath work with paths rather than URIs.
            String path = FileUtils.getPath(this, selectedImage);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only read the image dimensions, not the pixels
            options.inJustDecodeBounds = true;
            // If openInputStream throws, decodeStream never runs and outWidth keeps its initial 0,
            // so the image is rejected by the width check below.
            try (InputStream inputStream = this.getContentResolver().openInputStream(selectedImage)) {
                BitmapFactory.decodeStream(inputStream, null, options);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only width is checked, not height. For example, a 1280 × 2000 image is rejected,
            // while 1920 × 1080 passes because 1920 ≥ 1500.
            int imageWidth = options.outWidth;
            if (imageWidth >= 1500){
                    // An upload dialog already open is updated in place, both tag and preview,
                    // instead of stacking a second dialog on top of it.
                    if (UploadThemeImageDialog != null && UploadThemeImageDialog.isShowing()){
                        UploadThemeImageDialog.findViewById(R.id.btnChange).setTag(path);
                        Glide.with(SettingActivity.this).load(path).placeholder(R.drawable.noposter).into(imgPreview);
                    }else {
                        showUploadThemeImageDialog(path);
                    }
            }
            else
                Toast.makeText(this, "Image width should be more than 1500px!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the translucent status bar and lets the window draw the system bar backgrounds, both
     * of which setStatusBarColor needs before colorPrimaryDark can take effect.
     */
    private void windowManger()
    {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(SettingActivity.this, R.color.colorPrimaryDark));
    }

    /**
     * Edits the user agent and the app language. The user agent is always saved; a language change
     * is applied only when the picked label matches one of the known names.
     */
    private void showGeneralSettingsDialog() {
        GeneralSettingsDialog = new Dialog(SettingActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        GeneralSettingsDialog.setContentView(R.layout.dialog_generalsettings);
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        GeneralSettingsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        GeneralSettingsDialog.getWindow().setLayout(dialogWidth, dialogHeight);
        GeneralSettingsDialog.setCancelable(false);
        EditText et_user_agent = GeneralSettingsDialog.findViewById(R.id.et_user_agent);
        generalSettingsSpinner = GeneralSettingsDialog.findViewById(R.id.spinner1);
        // The field is pre-filled with the stored "userAgent", or left empty when none is stored.
        et_user_agent.setText(SharedPrefOthers.getLoginInstance(this).getUserData().getString("userAgent", ""));
        // The picked label survives closing and reopening this dialog during the activity's life,
        // so it is shown again, but it is never loaded from storage.
        if (!selectedLanguage.isEmpty()) {
            generalSettingsSpinner.setText(selectedLanguage);
        }
        GeneralSettingsDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    GeneralSettingsDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        GeneralSettingsDialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user agent is saved before the language check, so it is kept even when the
                // language block restarts the app.
                SharedPrefOthers.getLoginInstance(SettingActivity.this).saveUserAgent(et_user_agent.getText().toString());
                // Labels map to ISO 639-1 codes; for example, "Hungary" maps to "hu" and
                // "Albanian" to "sq". The comparison uses the exact text of the picked item, so
                // labels in selector_language must match these strings character for character. An
                // unmatched label skips setLanguage and restartApp.
                if (selectedLanguage.equals("English")) {
                    setLanguage(SettingActivity.this, "en");
                    restartApp();
                } else if (selectedLanguage.equals("Polish")) {
                    setLanguage(SettingActivity.this, "pl");
                    restartApp();
                } else if (selectedLanguage.equals("Portuguese")) {
                    setLanguage(SettingActivity.this, "pt");
                    restartApp();
                } else if (selectedLanguage.equals("Turkish")) {
                    setLanguage(SettingActivity.this, "tr");
                    restartApp();
                } else if (selectedLanguage.equals("Croatian")) {
                    setLanguage(SettingActivity.this, "hr");
                    restartApp();
                } else if (selectedLanguage.equals("Spanish")) {
                    setLanguage(SettingActivity.this, "es");
                    restartApp();
                } else if (selectedLanguage.equals("Arabic")) {
                    setLanguage(SettingActivity.this, "ar");
                    restartApp();
                } else if (selectedLanguage.equals("French")) {
                    setLanguage(SettingActivity.this, "fr");
                    restartApp();
                } else if (selectedLanguage.equals("German")) {
                    setLanguage(SettingActivity.this, "de");
                    restartApp();
                } else if (selectedLanguage.equals("Italian")) {
                    setLanguage(SettingActivity.this, "it");
                    restartApp();
                } else if (selectedLanguage.equals("Romanian")) {
                    setLanguage(SettingActivity.this, "ro");
                    restartApp();
                }
                else if (selectedLanguage.equals("Hungary")) {
                    setLanguage(SettingActivity.this, "hu");
                    restartApp();
                }
                else if (selectedLanguage.equals("Albanian")) {
                    setLanguage(SettingActivity.this, "sq");
                    restartApp();
                }
                // This toast and dismiss also run after restartApp, because restartApp starts the
                // launch activity without finishing this one.
                Toast.makeText(SettingActivity.this, "Saved successfully!", Toast.LENGTH_SHORT).show();
                GeneralSettingsDialog.dismiss();
            }
        });

        generalSettingsSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageSpinnerDialog();
            }
        });

        GeneralSettingsDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralSettingsDialog.dismiss();
            }
        });

        GeneralSettingsDialog.show();
    }

    /**
     * Pop-up language list at 95% of the screen. A tap on the background view or the back key
     * closes it without changing the selection.
     */
    private void showLanguageSpinnerDialog() {
        languageSpinnerDialog = new Dialog(SettingActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        languageSpinnerDialog.setContentView(R.layout.selector_language);
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        languageSpinnerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        languageSpinnerDialog.getWindow().setLayout(dialogWidth, dialogHeight);
        languageSpinnerDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    languageSpinnerDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        languageSpinnerDialog.findViewById(R.id.bgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageSpinnerDialog.dismiss();
            }
        });
        // item1 to item13 share one listener, which reads the tapped view's text, so each item
        // view must be a TextView.
        languageSpinnerDialog.findViewById(R.id.item1).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.findViewById(R.id.item2).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.findViewById(R.id.item3).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.findViewById(R.id.item4).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.findViewById(R.id.item5).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.findViewById(R.id.item6).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.findViewById(R.id.item7).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.findViewById(R.id.item8).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.findViewById(R.id.item9).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.findViewById(R.id.item10).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.findViewById(R.id.item11).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.findViewById(R.id.item12).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.findViewById(R.id.item13).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.show();
    }

    /**
     * Shared handler for the language items. It copies the tapped label into
     * selectedLanguage and the spinner text; nothing is stored until the general
     * settings Save.
     */
    private View.OnClickListener languageSpinnerItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            selectedLanguage = tv.getText().toString();
            generalSettingsSpinner.setText(tv.getText().toString());
            languageSpinnerDialog.dismiss();
        }
    };

    /**
     * Static, so other screens can apply a language too. It sets the JVM default locale, updates
     * this context's resources, and saves the code as "my_lang" in the "language" preferences
     * file.
     */
    public static void setLanguage(Context context, String language) {
        Locale locale = new Locale(language);
        // Setting the default locale also affects Locale-dependent formatting across the process,
        // not just resource lookups.
        Locale.setDefault(locale);
        Configuration conf = new Configuration();
        conf.locale = locale;
        context.getResources().updateConfiguration(conf, context.getResources().getDisplayMetrics());
        // The code is stored in a preferences file separate from "LPTV_PREF", so it can be read
        // back under the key "my_lang".
        SharedPreferences.Editor saveLanguage = context.getSharedPreferences("language", Context.MODE_PRIVATE).edit();
        saveLanguage.putString("my_lang", language);
        saveLanguage.apply();
    }

    /**
     * Relaunches the app's launcher activity with CLEAR_TOP so the new locale takes effect from a
     * fresh screen. Unlike the theme restart, it adds no NEW_TASK flag and does not call
     * finishAffinity.
     */
    private void restartApp() {
        // getLaunchIntentForPackage returns the intent the launcher would use for this package,
        // which avoids hard-coding the entry activity.
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(
                        getBaseContext().getPackageName()
                );
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * EPG time-shift setting. The stored value is shown in a spinner-like text view, a pop-up list
     * replaces it, and Save persists it only when it is non-empty.
     */
    private void showEpgTimeShiftDialog() {
        EpgTimeShiftDialog = new Dialog(SettingActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        EpgTimeShiftDialog.setContentView(R.layout.dialog_epgtimeshift);
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        EpgTimeShiftDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        EpgTimeShiftDialog.getWindow().setLayout(dialogWidth, dialogHeight);
        EpgTimeShiftDialog.setCancelable(false);
        // Reloaded on every opening, so a value picked and then cancelled in an earlier opening is
        // discarded.
        epgTimeShift = SharedPrefOthers.getLoginInstance(this).getUserData().getString("setTimeShiftEPG","");
        epgTimeShiftSpinner = EpgTimeShiftDialog.findViewById(R.id.spinner1);
        epgTimeShiftSpinner.setText(epgTimeShift);
        EpgTimeShiftDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    EpgTimeShiftDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        EpgTimeShiftDialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing stored and nothing picked the value stays empty, and Save just
                // closes the dialog without a toast or write.
                if (!epgTimeShift.isEmpty()) {
                    SharedPrefOthers.getLoginInstance(SettingActivity.this).setTimeShiftEPG(epgTimeShift);
                    Toast.makeText(SettingActivity.this, "Saved successfully!", Toast.LENGTH_SHORT).show();
                }
                EpgTimeShiftDialog.dismiss();
            }
        });

        epgTimeShiftSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEpgTimeSpinnerDialog();
            }
        });

        EpgTimeShiftDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EpgTimeShiftDialog.dismiss();
            }
        });
        EpgTimeShiftDialog.show();
    }

    /**
     * Pop-up list of 25 EPG shift options. A background tap or the back key closes it without
     * changing epgTimeShift.
     */
    private void showEpgTimeSpinnerDialog() {
        epgTimeSpinnerDialog = new Dialog(SettingActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        epgTimeSpinnerDialog.setContentView(R.layout.selector_epgtime);
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        epgTimeSpinnerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        epgTimeSpinnerDialog.getWindow().setLayout(dialogWidth, dialogHeight);
        epgTimeSpinnerDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    epgTimeSpinnerDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        epgTimeSpinnerDialog.findViewById(R.id.bgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                epgTimeSpinnerDialog.dismiss();
            }
        });
        // All 25 items share one listener that reads the tapped TextView's text, so the stored
        // shift is exactly the item label as shown in selector_epgtime.
        epgTimeSpinnerDialog.findViewById(R.id.item1).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item2).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item3).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item4).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item5).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item6).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item7).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item8).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item9).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item10).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item11).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item12).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item13).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item14).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item15).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item16).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item17).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item18).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item19).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item20).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item21).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item22).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item23).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item24).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item25).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.show();
    }

    /**
     * Copies the tapped label into epgTimeShift and the spinner text, then closes the pop-up;
     * persisting waits for the shift dialog's Save.
     */
    private View.OnClickListener epgTimeSelectItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            epgTimeShift = tv.getText().toString();
            epgTimeShiftSpinner.setText(tv.getText().toString());
            epgTimeSpinnerDialog.dismiss();
        }
    };

    /**
     * Stream-format choice among "native", ".ts" and ".m3u8", held in a one-element array changed
     * by the radio listeners and saved on Save.
     */
    private void showStreamFormatDialog() {
        StreamFormatDialog = new Dialog(SettingActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        StreamFormatDialog.setContentView(R.layout.dialog_streamformat);
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        StreamFormatDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        StreamFormatDialog.getWindow().setLayout(dialogWidth, dialogHeight);
        StreamFormatDialog.setCancelable(false);
        // A one-element array lets the radio listeners change a captured final local; it starts as
        // the stored "StreamFormat" or "" when none is stored.
        final String[] streamFormatCheck = {SharedPrefOthers.getLoginInstance(this).getUserData().getString("StreamFormat","")};
        // An empty or unknown stored value checks no radio button, and Save then writes nothing
        // until one is picked.
        if (streamFormatCheck[0].equals("native")){
            ((RadioButton) StreamFormatDialog.findViewById(R.id.rdbDefault)).setChecked(true);
        }else if (streamFormatCheck[0].equals(".ts")){
            ((RadioButton) StreamFormatDialog.findViewById(R.id.rdbts)).setChecked(true);
        }else if (streamFormatCheck[0].equals(".m3u8")){
            ((RadioButton) StreamFormatDialog.findViewById(R.id.rdbm3u8)).setChecked(true);
        }
        StreamFormatDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    StreamFormatDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        ((RadioButton) StreamFormatDialog.findViewById(R.id.rdbDefault)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    streamFormatCheck[0] = "native";
                }
            }
        });

        ((RadioButton) StreamFormatDialog.findViewById(R.id.rdbts)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    streamFormatCheck[0] = ".ts";
                }
            }
        });

        ((RadioButton) StreamFormatDialog.findViewById(R.id.rdbm3u8)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    streamFormatCheck[0] = ".m3u8";
                }
            }
        });

        StreamFormatDialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a first-time user who presses Save without choosing keeps the empty
                // value, so nothing is written and no toast appears.
                if (!streamFormatCheck[0].isEmpty()) {
                    SharedPrefOthers.getLoginInstance(SettingActivity.this).saveStreamFormat(streamFormatCheck[0]);
                    Toast.makeText(SettingActivity.this, "Saved successfully!", Toast.LENGTH_SHORT).show();
                }
                StreamFormatDialog.dismiss();
            }
        });

        StreamFormatDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StreamFormatDialog.dismiss();
            }
        });
        StreamFormatDialog.show();
    }

    /**
     * Chooses whether the EPG timeline lists "AllChannels" or only channels "WithEPG". Like stream
     * format, the choice is kept locally and written only on a non-empty Save.
     */
    private void showEpgTimelineDialog() {
        EpgTimelineDialog = new Dialog(SettingActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        EpgTimelineDialog.setContentView(R.layout.dialog_epgtimeline);
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        EpgTimelineDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        EpgTimelineDialog.getWindow().setLayout(dialogWidth, dialogHeight);
        EpgTimelineDialog.setCancelable(false);
        // Starts from the stored "timeLineEPG"; an empty value leaves both radio buttons
        // unchecked.
        final String[] TimeLineEPG = {SharedPrefOthers.getLoginInstance(this).getUserData().getString("timeLineEPG","")};
        if (TimeLineEPG[0].equals("AllChannels")){
            ((RadioButton) EpgTimelineDialog.findViewById(R.id.rdballchannels)).setChecked(true);
        }else if (TimeLineEPG[0].equals("WithEPG")){
            ((RadioButton) EpgTimelineDialog.findViewById(R.id.rdbwithepg)).setChecked(true);
        }

        EpgTimelineDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    EpgTimelineDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        ((RadioButton) EpgTimelineDialog.findViewById(R.id.rdbwithepg)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    TimeLineEPG[0] = "WithEPG";
                }
            }
        });

        ((RadioButton) EpgTimelineDialog.findViewById(R.id.rdballchannels)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    TimeLineEPG[0] = "AllChannels";
                }
            }
        });

        EpgTimelineDialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveTimeLineEPG is called only when a value exists, so an unset preference stays
                // unset after Save.
                if (!TimeLineEPG[0].isEmpty()) {
                    SharedPrefOthers.getLoginInstance(SettingActivity.this).saveTimeLineEPG(TimeLineEPG[0]);
                    Toast.makeText(SettingActivity.this, "Saved successfully!", Toast.LENGTH_SHORT).show();
                }
                EpgTimelineDialog.dismiss();
            }
        });

        EpgTimelineDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EpgTimelineDialog.dismiss();
            }
        });

        EpgTimelineDialog.show();
    }

    /**
     * Two automation switches, live/VOD and EPG, stored as the strings "true" and "false".
     * Enabling one also stores a time one minute from now.
     */
    private void showAutomationDialog() {
        AutomationDialog = new Dialog(SettingActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        AutomationDialog.setContentView(R.layout.dialog_automation);
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        AutomationDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        AutomationDialog.getWindow().setLayout(dialogWidth, dialogHeight);
        AutomationDialog.setCancelable(false);
        String live = SharedPrefOthers.getLoginInstance(this).getUserData().getString("automationLive","");
        String epg = SharedPrefOthers.getLoginInstance(this).getUserData().getString("automationEPG","");
        // Only the exact string "true" checks a box; an empty or missing value shows it unchecked.
        if (live.equals("true")){
            ((CheckBox) AutomationDialog.findViewById(R.id.cb_automation_live_vod)).setChecked(true);
        }else {
            ((CheckBox) AutomationDialog.findViewById(R.id.cb_automation_live_vod)).setChecked(false);
        }
        if (epg.equals("true")){
            ((CheckBox) AutomationDialog.findViewById(R.id.cb_automation_epg)).setChecked(true);
        }else {
            ((CheckBox) AutomationDialog.findViewById(R.id.cb_automation_epg)).setChecked(false);
        }
        AutomationDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    AutomationDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        AutomationDialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both boxes are written on every Save, so Save always stores explicit "true" or
                // "false" values even if the user changed nothing.
                if (((CheckBox) AutomationDialog.findViewById(R.id.cb_automation_live_vod)).isChecked()) {
                    SharedPrefOthers.getLoginInstance(SettingActivity.this).saveAutomationLiveVod("true");
                    // The next live time is now plus 60,000 ms. For example, at currentTimeMillis
                    // 1,000,000 the stored value is 1,060,000. The time is reset on every Save
                    // while the box stays checked.
                    SharedPrefOthers.getLoginInstance(SettingActivity.this).SaveLiveTime(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1));
                }else {
                    SharedPrefOthers.getLoginInstance(SettingActivity.this).saveAutomationLiveVod("false");
                }

                // For EPG the time is saved before the flag, the reverse of the live branch; both
                // are written before the dialog closes.
                if (((CheckBox) AutomationDialog.findViewById(R.id.cb_automation_epg)).isChecked()) {
                    SharedPrefOthers.getLoginInstance(SettingActivity.this).SaveEPGTime(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1));
                    SharedPrefOthers.getLoginInstance(SettingActivity.this).saveAutomationEPG("true");
                }else {
                    SharedPrefOthers.getLoginInstance(SettingActivity.this).saveAutomationEPG("false");
                }
                AutomationDialog.dismiss();
            }
        });

        AutomationDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutomationDialog.dismiss();
            }
        });

        AutomationDialog.show();
    }

    /**
     * Player assignment per content type. It builds the list of player names, binds five labels,
     * and each label opens a shared picker after setting playerSpinnerPos, so onItemClick knows
     * which preference to write.
     */
    private void showPlayerSelectionDialog() {
        PlayerSelectionDialog = new Dialog(SettingActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        PlayerSelectionDialog.setContentView(R.layout.dialog_playerselection);
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        PlayerSelectionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        PlayerSelectionDialog.getWindow().setLayout(dialogWidth, dialogHeight);
        PlayerSelectionDialog.setCancelable(false);

        // Reset when the dialog opens, so a picker callback cannot write to the type chosen in an
        // earlier opening until a label is tapped.
        playerSpinnerPos = -1;

        // External players are read from the local database on each opening, so players added
        // elsewhere appear the next time this dialog opens.
        appInfos = new Database(this).getAllPlayer();

        playersArrayList = new ArrayList<>();
        // The built-in player is always index 0, so a position i ≥ 1 in this list refers to
        // appInfos.get(i - 1).
        playersArrayList.add("Build-In Player");
        for (int i = 0; i < appInfos.size(); i++) {
            playersArrayList.add(appInfos.get(i).getAppName());
        }

        playerLiveSpinner = PlayerSelectionDialog.findViewById(R.id.sp_live);
        playerRecordingsSpinner = PlayerSelectionDialog.findViewById(R.id.sp_recordings);
        playerVodSpinner = PlayerSelectionDialog.findViewById(R.id.sp_vod);
        playerSeriesSpinner = PlayerSelectionDialog.findViewById(R.id.sp_series);
        playerEpgSpinner = PlayerSelectionDialog.findViewById(R.id.sp_epg);

        PlayerSelectionDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    PlayerSelectionDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        PlayerSelectionDialog.findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResetPlayersDialogue();
            }
        });

        // Finds the stored live player's index by name, defaulting to 0 (built-in) when nothing
        // matches. For example, if "liveValue" names the second database player, the index is 2.
        playerLiveSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerSpinnerPos = 0;//Players Live Spinner Selected.
                int selectedPlayerIn = 0;
                // The loop stops at the first equal name, so duplicate player names always resolve
                // to the earliest index.
                if (!SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("liveValue", "").equals("") ||
                        SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("liveValue", "") != null) {
                    //Find Selected player Pos for Spinner.
                    for (int i = 0; i < playersArrayList.size(); i++) {
                        if (playersArrayList.get(i).equals(SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("liveValue", ""))) {
                            selectedPlayerIn = i;
                            break;
                        }
                    }
                }
                // The index only marks the current choice in the picker; saving happens in
                // onItemClick.
                showPlayersSpinnerDialog(selectedPlayerIn);
            }
        });

        playerVodSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same lookup as for live, but against "movieValue"; position 1 makes onItemClick
                // save with savePlayerMovie.
                playerSpinnerPos = 1;//Players VOD Spinner Selected.
                int selectedPlayerIn = 0;
                if (!SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("movieValue", "").equals("") ||
                        SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("movieValue", "") != null) {
                    //Find Selected player Pos for Spinner.
                    for (int i = 0; i < playersArrayList.size(); i++) {
                        if (playersArrayList.get(i).equals(SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("movieValue", ""))) {
                            selectedPlayerIn = i;
                            break;
                        }
                    }
                }
                showPlayersSpinnerDialog(selectedPlayerIn);
            }
        });

        playerSeriesSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses "seriesValue"; position 2 routes the pick to savePlayerSeries.
                playerSpinnerPos = 2;//Players Series Spinner Selected.
                int selectedPlayerIn = 0;
                if (!SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("seriesValue", "").equals("") ||
                        SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("seriesValue", "") != null) {
                    //Find Selected player Pos for Spinner.
                    for (int i = 0; i < playersArrayList.size(); i++) {
                        if (playersArrayList.get(i).equals(SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("seriesValue", ""))) {
                            selectedPlayerIn = i;
                            break;
                        }
                    }
                }
                showPlayersSpinnerDialog(selectedPlayerIn);
            }
        });

        playerRecordingsSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 3 is recordings, although the label appears second in the dialog;
                // onItemClick relies on the number, not the layout order.
                playerSpinnerPos = 3;//Recordings Spinner Selected.
                int selectedPlayerIn = 0;
                if (!SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("recordingValue", "").equals("") ||
                        SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("recordingValue", "") != null) {
                    //Find Selected player Pos for Spinner.
                    for (int i = 0; i < playersArrayList.size(); i++) {
                        if (playersArrayList.get(i).equals(SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("recordingValue", ""))) {
                            selectedPlayerIn = i;
                            break;
                        }
                    }
                }
                showPlayersSpinnerDialog(selectedPlayerIn);
            }
        });

        playerEpgSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses "epgValue"; position 4 routes the pick to savePlayerEPG.
                playerSpinnerPos = 4;//Players EPG Spinner Selected.
                int selectedPlayerIn = 0;
                if (!SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("epgValue", "").equals("") ||
                        SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("epgValue", "") != null) {
                    //Find Selected player Pos for Spinner.
                    for (int i = 0; i < playersArrayList.size(); i++) {
                        if (playersArrayList.get(i).equals(SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("epgValue", ""))) {
                            selectedPlayerIn = i;
                            break;
                        }
                    }
                }
                showPlayersSpinnerDialog(selectedPlayerIn);
            }
        });

        PlayerSelectionDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerSelectionDialog.dismiss();
            }
        });
        PlayerSelectionDialog.show();
    }

    /**
     * Confirmation dialog that, on Yes, sets all five content types back to "Build-In Player" and
     * closes both this dialog and the player-selection dialog.
     */
    private void showResetPlayersDialogue() {
        Dialog dialogue = new Dialog(SettingActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        dialogue.setContentView(R.layout.playera_add_alert_box);
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        dialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogue.getWindow().setLayout(dialogWidth, dialogHeight);
        dialogue.setCancelable(false);
        TextView tv_desc = dialogue.findViewById(R.id.tv_description);
        tv_desc.setText(getResources().getString(R.string.are_you_sure_you_want_reset_player));
        Button yes = dialogue.findViewById(R.id.btn_yes);
        yes.setText(getString(R.string.yes));
        Button no = dialogue.findViewById(R.id.btn_no);

        // Listeners are attached after show(), which still works because they are in place before
        // any click can be processed.
        dialogue.show();
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the same label that playersArrayList uses for index 0, so the lookups map
                // a reset type back to the built-in entry.
                SharedPrefOthers.getLoginInstance(SettingActivity.this).savePlayerLive("Build-In Player");
                SharedPrefOthers.getLoginInstance(SettingActivity.this).savePlayerMovie("Build-In Player");
                SharedPrefOthers.getLoginInstance(SettingActivity.this).savePlayerSeries("Build-In Player");
                SharedPrefOthers.getLoginInstance(SettingActivity.this).savePlayerEPG("Build-In Player");
                SharedPrefOthers.getLoginInstance(SettingActivity.this).savePlayerRecording("Build-In Player");
                Toast.makeText(SettingActivity.this, "Reset Successfully", Toast.LENGTH_SHORT).show();
                dialogue.dismiss();
                // The player-selection dialog is also closed because its labels still show the old
                // names; the next opening starts fresh.
                PlayerSelectionDialog.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogue.dismiss();
            }
        });
    }

    /**
     * Picker at 45% of screen width with height fitting its content. For example, a 1920 px wide
     * screen gives int(1920 × 0.45) = 864 px.
     */
    private void showPlayersSpinnerDialog(int selectedPlayerIn) {
        playerSpinnerDialog = new Dialog(SettingActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        playerSpinnerDialog.setContentView(R.layout.selector_player);
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.45);
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        playerSpinnerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        playerSpinnerDialog.getWindow().setLayout(dialogWidth, dialogHeight);
        playerSpinnerDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    playerSpinnerDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        // The adapter receives this activity as its click callback and selectedPlayerIn to mark
        // the current player; a tap comes back through onItemClick.
        mPlayersAdapter = new PlayerSelectionAdapter(this, playersArrayList, this, selectedPlayerIn);

        RecyclerView rv_players = playerSpinnerDialog.findViewById(R.id.playersRecycler);
        rv_players.setAdapter(mPlayersAdapter);

        playerSpinnerDialog.show();
    }

    /**
     * Callback from the player adapter. It saves the picked name for the content type in
     * playerSpinnerPos, updates that label, then closes the picker.
     */
    @Override
    public void onItemClick(String selectedPlayer) {
        // Only positions 0 to 4 persist anything; with the reset value -1 no case matches, yet the
        // toast and dismiss below still run.
        switch (playerSpinnerPos) {
            case 0://Live Spinner.
                SharedPrefOthers.getLoginInstance(this).savePlayerLive(selectedPlayer);
                playerLiveSpinner.setText(selectedPlayer);
                break;
            case 1://VOD Spinner.
                SharedPrefOthers.getLoginInstance(this).savePlayerMovie(selectedPlayer);
                playerVodSpinner.setText(selectedPlayer);
                break;
            case 2://Series Spinner.
                SharedPrefOthers.getLoginInstance(this).savePlayerSeries(selectedPlayer);
                playerSeriesSpinner.setText(selectedPlayer);
                break;
            case 3://Recordings Spinner.
                SharedPrefOthers.getLoginInstance(this).savePlayerRecording(selectedPlayer);
                playerRecordingsSpinner.setText(selectedPlayer);
                break;
            case 4://Epg Spinner.
                SharedPrefOthers.getLoginInstance(this).savePlayerEPG(selectedPlayer);
                playerEpgSpinner.setText(selectedPlayer);
                break;
        }
        // The toast runs after the switch for every pick, including picks of the player that was
        // already selected.
        Toast.makeText(this, "Saved Successfully", Toast.LENGTH_SHORT).show();
        playerSpinnerDialog.dismiss();
    }

    private void showMultiSettingDialog() {
        MultiSettingDialog = new Dialog(SettingActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        MultiSettingDialog.setContentView(R.layout.dialog_multisetting);
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        MultiSettingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        MultiSettingDialog.getWindow().setLayout(dialogWidth, dialogHeight);
        MultiSettingDialog.setCancelable(false);
        multiScreenPic=MultiSettingDialog.findViewById(R.id.screen_pic);
        // Shows the stored layout as a preview: "screen1" to "screen5" have their own images, and
        // anything else, including an empty value or "deafult", shows the default image.
        String multi = SharedPrefOthers.getLoginInstance(this).getUserData().getString("screen", "");
        // With the default "" supplied, this branch is normally taken; the else covers a null
        // returned by getUserData.
        if (multi != null) {
            if (multi.equals("screen1")) {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_screen1));
            } else if (multi.equals("screen2")) {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_screen2));
            } else if (multi.equals("screen3")) {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_screen3));
            } else if (multi.equals("screen4")) {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_screen4));
            } else if (multi.equals("screen5")) {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_screen5));
            } else {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_default_));
            }
        } else {
            multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_default_));
        }
        MultiSettingDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    MultiSettingDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        MultiSettingDialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves only after a pick in the layout chooser; opening and saving without a pick
                // writes nothing and shows no toast.
                if (!multiScreenValue.isEmpty()) {
                    SharedPrefOthers.getLoginInstance(SettingActivity.this).saveMultiScreen(multiScreenValue);
                    Toast.makeText(SettingActivity.this, "Save successfully!", Toast.LENGTH_SHORT).show();
                }
                MultiSettingDialog.dismiss();
            }
        });

        MultiSettingDialog.findViewById(R.id.btn_multi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMultiScreenDialogue();
            }
        });

        MultiSettingDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiSettingDialog.dismiss();
            }
        });

        MultiSettingDialog.show();
    }

    /**
     * Layout chooser with a default card and five screen cards. Each card sets the preview image
     * and multiScreenValue and closes the chooser; the value is saved only by the settings
     * dialog's Save.
     */
    private void showMultiScreenDialogue() {
        MultiScreenDialogue = new Dialog(SettingActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        MultiScreenDialogue.setContentView(R.layout.screen_selector_popup);
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        MultiScreenDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        MultiScreenDialogue.getWindow().setLayout(dialogWidth, dialogHeight);
        MultiScreenDialogue.setCancelable(false);
        CardView default_card=MultiScreenDialogue.findViewById(R.id.deafult);
        CardView screen1=MultiScreenDialogue.findViewById(R.id.screen1);
        CardView screen2=MultiScreenDialogue.findViewById(R.id.screen2);
        CardView screen3=MultiScreenDialogue.findViewById(R.id.screen3);
        CardView screen4=MultiScreenDialogue.findViewById(R.id.screen4);
        CardView screen5=MultiScreenDialogue.findViewById(R.id.screen5);
        ImageView cancel=MultiScreenDialogue.findViewById(R.id.img_cancel);
        default_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_default_));
                // The stored string is "deafult", spelled this way; the settings dialog shows the
                // default image for it only because it matches none of the "screenN" values.
                multiScreenValue="deafult";
                MultiScreenDialogue.dismiss();
            }
        });
        screen1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_screen1));
                multiScreenValue="screen1";
                MultiScreenDialogue.dismiss();
            }
        });
        screen2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_screen2));
                multiScreenValue="screen2";
                MultiScreenDialogue.dismiss();
            }
        });
        screen3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_screen3));
                multiScreenValue="screen3";
                MultiScreenDialogue.dismiss();
            }
        });
        screen4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_screen4));
                multiScreenValue="screen4";
                MultiScreenDialogue.dismiss();
            }
        });
        screen5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_screen5));
                multiScreenValue="screen5";
                MultiScreenDialogue.dismiss();
            }
        });
        // Cancel closes the chooser without touching multiScreenValue, so any earlier pick stays
        // pending for Save.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MultiScreenDialogue.dismiss();
            }
        });
        MultiScreenDialogue.show();
    }
}
