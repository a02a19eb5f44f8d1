/*
 * Shows one series' seasons and episodes from a player API and lets the user sort seasons, report
 * a problem with an episode and queue an episode download. onCreate sets up the views through
 * initiate, which starts get_series_Info. That request builds the season list and then calls
 * get_season_episodes, which fills the episode grid for the season held in the season field.
 * Season clicks set that field and repeat the episode request, while the stored seasonSort and
 * episodeSort preferences decide list order after each load and on resume. Downloads go from
 * onEpisodeDownloadClick through isAnythingDownloading and a confirmation dialog to downloadVideo,
 * using the Fetch instance in Constants, which onResume, downloadVideo and isAnythingDownloading
 * each create if missing with the same configuration. Feedback goes from OnFeedbackClick through
 * the reasons dialog to submitFeedback, and the chosen reason is kept in feedbackReason between
 * the two dialogs.
 */
package com.dortevik.iptvforgeo.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.Adapter.Episode2Adapter;
import com.dortevik.iptvforgeo.Adapter.FeedbackReasonsAdapter;
import com.dortevik.iptvforgeo.Adapter.SeasonAdapter;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.EpisodeGetterSetter2;
import com.dortevik.iptvforgeo.GetterSetter.FeedbackReason;
import com.dortevik.iptvforgeo.GetterSetter.SeasonGetterSetter;
import com.dortevik.iptvforgeo.fetch.fetch2.Fetch;
import com.dortevik.iptvforgeo.fetch.fetch2.FetchConfiguration;
import com.dortevik.iptvforgeo.utility.BaseActivity;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.FileUtils;
import com.dortevik.iptvforgeo.utility.Infoo;
import com.dortevik.iptvforgeo.utility.KtUtil;
import com.dortevik.iptvforgeo.utility.Node;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Func;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The activity is the callback target for its adapters: season clicks, feedback clicks, reason
 * picks and download clicks all land in methods of this class, because this instance is passed as
 * the listener when each adapter is built.
 */
public class SeasonActivity extends BaseActivity implements SeasonAdapter.OnSeasonClick, Episode2Adapter.OnFeedbackClick, FeedbackReasonsAdapter.OnReasonClick, Episode2Adapter.OnEpisodeDownloadClick {

    RecyclerView SeriesSeasonRecyclerView;
    RecyclerView EpisodesRecyclerView;
    /**
     * Replaced with a new list by each get_series_Info response. The sorts in onResume, the sort
     * dialog and get_series_Info reorder it in place, and the season adapter is rebuilt or
     * notified after each change.
     */
    ArrayList<SeasonGetterSetter> seasonGetterSetters = new ArrayList<>();
    /**
     * Filled by get_season_episodes for the selected season, or for every season when season is
     * 500. For a single season it is replaced only when the response contains that season's key.
     */
    ArrayList<EpisodeGetterSetter2> episodeGetterSetters = new ArrayList<>();
    SharedPreferences prefManager;
    String userName, password;
    /**
     * Both come from the launching intent and default to 0. seriesID is sent as sid in every
     * series request, and catId selects the category name that becomes a folder level in the
     * download path.
     */
    int seriesID, catId = 0;
    String coverImageUrl;
    TextView tvName;
    Dialog logoutDialogue, sortDialogue, downloadAlertDialog, FeedbackReasonsDialog, FeedbackDialog;
    /**
     * Holds the last choice made in the sort dialog's radio group ("Normal", "A-Z" or "Z-A"). It
     * starts empty and keeps its value across dialog openings in this activity, and Save acts on
     * it rather than on the stored preference.
     */
    String sort = "";
    /**
     * Holds the value of the reason picked in the reasons dialog. An empty value means no reason
     * is picked, and Submit refuses it; the field is cleared after a successful submit.
     */
    String feedbackReason = "";
    /**
     * Series name from the intent, shown in the header and used as a folder level in the download
     * path.
     */
    String name = "";
    /**
     * Season whose episodes get_season_episodes shows. It starts at 1, so the first load shows
     * season 1, and the value 500 makes the request collect every season.
     */
    int season = 1;
    SeasonAdapter seasonAdapter;
    ProgressBar pb_loader;
    Episode2Adapter episodeAdapter;
    ImageView coverImage, coverImageShadow;
    RelativeLayout mainAppLayout;
    private Database database;
    LinearLayout root;
    BlurView headBlur;
    ImageView logo;
    public static FragmentManager fragmentManager;
    /**
     * Navigation cards, looked up in initiate and given their click handlers in SetListener, which
     * must run after initiate.
     */
    CardView itemHome, itemRefreshAll, itemSettings, itemLogout, itemDownloads;
    LinearLayoutManager seasonLayoutManager;

    /**
     * baseUrl is set once in initiate and is the prefix of both series requests.
     */
    private String baseUrl = "", pendingUrl = "";
    /**
     * pendingUrl and pendingEpisode hold the pending download while the check for running downloads
     * completes.
     */
    private EpisodeGetterSetter2 pendingEpisode = null;

    /**
     * Builds a new Node for each call and returns its result unchanged; initiate calls it once to
     * produce baseUrl.
     */
    private String readConfigValue(String key, String value) {
        Node node = new Node();
        return node.floccinaucinihilipilification(key, value);
    }

    /**
     * Order matters here: requestWindowFeature has to run before setContentView, and initiate has
     * to run before SetListener because the listeners are attached to card views that initiate
     * looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_series_season);
        // If any of the three cached category lists is empty, SplashActivity starts with
        // isFromLogin set, and finishAffinity closes this activity together with those below it in
        // the task.
        if (Constants.AllData.getLiveCategoryGetterSetters().isEmpty() || Constants.AllData.getMovieCategoryGetterSetters().isEmpty() || Constants.AllData.getSeriesCategoryGetterSetters().isEmpty()) {
            Intent intent = new Intent(SeasonActivity.this, SplashActivity.class);
            intent.putExtra("isFromLogin", true);
            startActivity(intent);
            finishAffinity();
        }
        database = new Database(this);
        // Publishes this activity's fragment manager through Constants.
        Constants.mFragmentManager = getSupportFragmentManager();
        windowManger();
        initiate();
        SetListener();
    }

    /**
     * Asks for confirmation before a download. The dialog takes 95% of the screen in each
     * direction, for example 1026 x 1824 px on a 1080 x 1920 display. It is not cancelable, so
     * only Yes or No close it. The "path" value in LPTV_PREF (default "phone") is read before the
     * dialog shows, and Yes passes it to downloadVideo with the URL and episode.
     */
    private void showDownloadAlertDialogue(final String url, final EpisodeGetterSetter2 data) {
        SharedPreferences sh = getSharedPreferences("LPTV_PREF", MODE_PRIVATE);
        final String appDirectoryName = sh.getString("path", "phone");

        downloadAlertDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        downloadAlertDialog.setContentView(R.layout.alert_download_limit);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);

        // The transparent window background leaves only the layout's own drawing visible around
        // its content.
        downloadAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        downloadAlertDialog.getWindow().setLayout(width, height);
        downloadAlertDialog.setCancelable(false);
        Button btnyes = downloadAlertDialog.findViewById(R.id.btn_yes);
        Button btnno = downloadAlertDialog.findViewById(R.id.btn_no);
        downloadAlertDialog.show();


        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadAlertDialog.dismiss();

                downloadVideo(appDirectoryName, url, data);
            }
        });
        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadAlertDialog.dismiss();
            }
        });


    }

    /**
     * Builds the destination under the app's external Downloads directory, checks that it stays
     * inside that directory, creates the season folder and enqueues the download with Fetch. The
     * loader appears first and is hidden again by a failed path check or by either enqueue
     * callback.
     */
    private void downloadVideo(String appDirectoryName, String url, EpisodeGetterSetter2 data) {
        pb_loader.setVisibility(View.VISIBLE);
        // Looks up the category name for catId in the cached series categories; it becomes the
        // folder below Series.
        String CatName = KtUtil.Companion.getSeriesCatName(catId,Constants.AllData.getSeriesCategoryGetterSetters());
        try {
            // Pauses the calling thread for one second. An interrupt is only printed, and the
            // method carries on.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // For a series named "Show" in category "Drama" and an episode of season 2, this gives
        // /<app_name>/Series/Drama/Show/S2. The file itself is named by the episode's getTitle
        // value.
        String downloadsDirectoryPath = "/" + getString(R.string.app_name) + "/Series/" + CatName + "/" + name + "/S" + data.getSeason();
        File downloadsBase = new File(String.valueOf(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)));
        File folder = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+downloadsDirectoryPath);
        File destinationFile = new File(folder, data.getTitle());
        // Both the folder and the final file are checked because the category, series name and
        // title come from server data. A segment such as ".." in any of them could resolve outside
        // the Downloads directory, and in that case nothing is created or enqueued.
        if (!isInsideFolder(downloadsBase, folder) || !isInsideFolder(downloadsBase, destinationFile)) {
            pb_loader.setVisibility(View.GONE);
            Toast.makeText(SeasonActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!folder.exists()) {
            folder.mkdir();
        }
        String file_path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + downloadsDirectoryPath;
        String finalDestination = "file://" + file_path;

        finalDestination += "/" + data.getTitle();
        // The URL is trimmed so surrounding whitespace in the server value does not reach the
        // request. HIGH priority and NetworkType.ALL let the download run on any connection type.
        final Request request = new Request(url.trim(), finalDestination);
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);
        // Constants.fetch is shared across the app. If it does not exist yet, it is built here
        // with logging and at most three concurrent downloads, the same configuration used in
        // onResume and isAnythingDownloading; both branches then enqueue in the same way.
        if (Constants.fetch == null) {
            Constants.mFragmentManager = getSupportFragmentManager();
            Constants.isRunningOnTv = (getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK));

            final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            // On success a toast shows, the loader hides and DownloadedSeriesActivity opens. On
            // error only the loader hides and a toast shows, so the user stays on this screen.
            Constants.fetch.enqueue(request, req -> {
                Toast.makeText(SeasonActivity.this, "Downloading...", Toast.LENGTH_SHORT).show();
                pb_loader.setVisibility(View.GONE);
                Intent intent = new Intent(SeasonActivity.this, DownloadedSeriesActivity.class);
                startActivity(intent);
            }, error -> {
                pb_loader.setVisibility(View.GONE);
                Toast.makeText(SeasonActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            });
        } else {
            Constants.fetch.enqueue(request, req -> {
                Toast.makeText(SeasonActivity.this, "Downloading...", Toast.LENGTH_SHORT).show();
                pb_loader.setVisibility(View.GONE);
                Intent intent = new Intent(SeasonActivity.this, DownloadedSeriesActivity.class);
                startActivity(intent);
            }, error -> {
                pb_loader.setVisibility(View.GONE);
                Toast.makeText(SeasonActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            });
        }

    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. Appending the separator to
     * the base makes a sibling with a shared prefix fail: base /d/Download accepts /d/Download/S1
     * but rejects /d/Download2/S1 and also rejects the base itself. An IOException while resolving
     * either path counts as outside.
     */
    private boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sets immersive-sticky flags on the main layout, so the status and navigation bars stay
     * hidden and a swipe shows them only for a moment. onResume calls it, so the flags are applied
     * again each time the activity returns.
     */
    private void hideNavigationBar() {
        View mainLayout = findViewById(R.id.main_layout);

        mainLayout.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    /**
     * Confirms logout. Yes logs out through SharedPrefManager and then clears every key in
     * LPTV_PREF, which also removes the theme, background and storage choices. It then opens the
     * login screen, and finishAffinity closes this activity and those below it in the task.
     */
    private void showLogoutDialogue() {
        logoutDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        logoutDialogue.setContentView(R.layout.custom_logout_dilogue);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        Objects.requireNonNull(logoutDialogue.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        logoutDialogue.getWindow().setLayout(width, height);
        logoutDialogue.setCancelable(false);
        Button btnyes = logoutDialogue.findViewById(R.id.btn_yes);
        Button btnno = logoutDialogue.findViewById(R.id.btn_no);
        logoutDialogue.show();
        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPrefManager.getLoginInstance(SeasonActivity.this).logout();
                SharedPreferences sh = getSharedPreferences("LPTV_PREF", MODE_PRIVATE);
                SharedPreferences.Editor myEdit = sh.edit();
                myEdit.clear().apply();
                Intent intent = new Intent(SeasonActivity.this, LoginUsernamePasswordActivity.class);
                startActivity(intent);
                finishAffinity();

            }
        });
        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialogue.dismiss();
            }
        });
    }

    /**
     * RenderEffectBlur needs API 31 (VERSION_CODES.S); older versions use RenderScriptBlur, which
     * takes this context.
     */
    private BlurAlgorithm getBlurAlgorithm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new RenderEffectBlur();
        } else {
            return new RenderScriptBlur(this);
        }
    }

    /**
     * The header BlurView blurs what root draws beneath it, so root must already be assigned,
     * which initiate does before calling here. The window background clears each frame, so
     * transparent parts of root blur against it instead of leftover pixels.
     */
    private void setUpBlurView() {
        headBlur = findViewById(R.id.top);
        final Drawable windowBackground = getWindow().getDecorView().getBackground();
        final BlurAlgorithm algo = getBlurAlgorithm();
        headBlur.setupWith(root, algo)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(Constants.BLUR_VIEW_RADIUS);
    }

    /**
     * Makes sure the shared Fetch instance exists, hides the system bars again, reapplies the
     * stored season order and resets the status bar colour. The theme and background from
     * LPTV_PREF are applied only in the branch where Fetch has just been created.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hideNavigationBar();
        if (Constants.fetch == null) {
            Constants.mFragmentManager = getSupportFragmentManager();
            Constants.isRunningOnTv = (getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK));

            final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            SharedPreferences shared = getSharedPreferences("LPTV_PREF", MODE_PRIVATE);
            // themeType 0 follows the system setting, 1 forces light mode with lightImage as the
            // background path, and any other value forces dark mode with darkImage. The value
            // "default" leaves the layout background as it is.
            int theme = shared.getInt("themeType", 0);
            if (theme == 0) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            } else if (theme == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                SharedPreferences sh = getSharedPreferences("LPTV_PREF", MODE_PRIVATE);
                Constants.bgImage = sh.getString("lightImage", "default");
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                SharedPreferences sh = getSharedPreferences("LPTV_PREF", MODE_PRIVATE);
                Constants.bgImage = sh.getString("darkImage", "default");
            }
            if (!Constants.bgImage.equals("default")) {
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }

        }
        // The stored seasonSort picks the order. A-Z compares season numbers as text, so seasons
        // 1, 2 and 10 become 1, 10, 2, and Z-A gives 2, 10, 1. Normal does not sort, so the list
        // keeps its current order. Each of these three rebuilds the adapter around the current
        // list; an empty or unknown value leaves the adapter as it is.
        if (SharedPrefOthers.getLoginInstance(this).getUserData().getString("seasonSort", "").equals("Normal")) {
            seasonAdapter = new SeasonAdapter(this, seasonGetterSetters, this);
            SeriesSeasonRecyclerView.setAdapter(seasonAdapter);
            seasonAdapter.notifyDataSetChanged();
        } else if (SharedPrefOthers.getLoginInstance(this).getUserData().getString("seasonSort", "").equals("A-Z")) {
            Collections.sort(seasonGetterSetters, new Comparator<SeasonGetterSetter>() {
                @Override
                public int compare(SeasonGetterSetter obj1, SeasonGetterSetter obj2) {
                    return String.valueOf(obj1.getSeason()).compareToIgnoreCase(String.valueOf(obj2.getSeason()));
                }
            });
            seasonAdapter = new SeasonAdapter(this, seasonGetterSetters, this);
            SeriesSeasonRecyclerView.setAdapter(seasonAdapter);
            seasonAdapter.notifyDataSetChanged();
        } else if (SharedPrefOthers.getLoginInstance(this).getUserData().getString("seasonSort", "").equals("Z-A")) {
            Collections.sort(seasonGetterSetters, new Comparator<SeasonGetterSetter>() {
                @Override
                public int compare(SeasonGetterSetter obj1, SeasonGetterSetter obj2) {
                    return String.valueOf(obj2.getSeason()).compareToIgnoreCase(String.valueOf(obj1.getSeason()));
                }
            });
            seasonAdapter = new SeasonAdapter(this, seasonGetterSetters, this);
            SeriesSeasonRecyclerView.setAdapter(seasonAdapter);
            seasonAdapter.notifyDataSetChanged();
        }
        windowManger();
    }

    /**
     * Home, Downloads and Settings open their activities on top of this one. Refresh All restarts
     * at SplashActivity with isFromLogin and closes this task's activities, the same restart
     * onCreate uses when cached categories are empty. Logout asks for confirmation first.
     */
    private void SetListener() {
        itemHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SeasonActivity.this, NewDashboardActivity.class);
                startActivity(intent);
            }
        });
        itemRefreshAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SeasonActivity.this, SplashActivity.class);
                intent.putExtra("isFromLogin", true);
                startActivity(intent);
                finishAffinity();

            }
        });
        itemDownloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SeasonActivity.this, DownloadsActivity.class);
                startActivity(intent);

            }
        });
        itemSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SeasonActivity.this, SettingActivity.class);
                startActivity(intent);

            }
        });
        itemLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialogue();

            }
        });
    }

    /**
     * Reuses the shared sort layout with only the Normal, A-Z and Z-A options visible. A choice is
     * stored through setSeasonSort as soon as the radio selection changes, even if Close is
     * pressed afterward; Save also reorders the current list.
     */
    private void showSortDialogue() {
        sortDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        sortDialogue.setContentView(R.layout.sort_layout);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        Objects.requireNonNull(sortDialogue.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        sortDialogue.getWindow().setLayout(width, height);
        sortDialogue.setCancelable(false);
        Button btnsave = sortDialogue.findViewById(R.id.bt_save_password);

        RadioGroup rg_radio = sortDialogue.findViewById(R.id.rg_radio);
        RadioButton rb_normal = sortDialogue.findViewById(R.id.rb_normal);
        RadioButton rb_lastadded = sortDialogue.findViewById(R.id.rb_lastadded);
        RadioButton rb_channel_asc = sortDialogue.findViewById(R.id.rb_channel_asc);
        RadioButton rb_channel_desc = sortDialogue.findViewById(R.id.rb_channel_desc);
        // Only three options stay visible, matching the three values that onResume and
        // get_series_Info understand.
        rb_lastadded.setVisibility(View.GONE);
        rb_channel_asc.setVisibility(View.GONE);
        rb_channel_desc.setVisibility(View.GONE);
        Button btn_close = sortDialogue.findViewById(R.id.bt_close);
        // The stored choice is checked before the change listener is attached, so restoring it
        // writes nothing and leaves the sort field unchanged. If the user saves without changing
        // the selection, Save acts on sort as it was last set in this activity and shows "Nothing
        // Selected" while it is still empty.
        if (SharedPrefOthers.getLoginInstance(this).getUserData().getString("seasonSort", "").equals("Normal")) {
            rg_radio.check(R.id.rb_normal);
        } else if (SharedPrefOthers.getLoginInstance(this).getUserData().getString("seasonSort", "").equals("A-Z")) {
            rg_radio.check(R.id.rb_atoz);
        } else if (SharedPrefOthers.getLoginInstance(this).getUserData().getString("seasonSort", "").equals("Z-A")) {
            rg_radio.check(R.id.rb_ztoa);
        }

        rg_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_atoz:
                        sort = "A-Z";
                        SharedPrefOthers.getLoginInstance(SeasonActivity.this).setSeasonSort(sort);
                        break;
                    case R.id.rb_normal:
                        sort = "Normal";
                        SharedPrefOthers.getLoginInstance(SeasonActivity.this).setSeasonSort(sort);
                        break;
                    case R.id.rb_ztoa:
                        sort = "Z-A";
                        SharedPrefOthers.getLoginInstance(SeasonActivity.this).setSeasonSort(sort);
                        break;

                    default:
                        break;
                }

            }
        });
        sortDialogue.show();
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Normal only refreshes the view without re-sorting, so an earlier A-Z or Z-A
                // order stays until the season list is loaded again. A-Z and Z-A compare season
                // numbers as text, as in onResume.
                if (sort.equals("Normal")) {
                    seasonAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                } else if (sort.equals("A-Z")) {
                    Collections.sort(seasonGetterSetters, new Comparator<SeasonGetterSetter>() {
                        @Override
                        public int compare(SeasonGetterSetter obj1, SeasonGetterSetter obj2) {

                            return String.valueOf(obj1.getSeason()).compareToIgnoreCase(String.valueOf(obj2.getSeason()));
                        }
                    });
                    seasonAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                } else if (sort.equals("Z-A")) {
                    Collections.sort(seasonGetterSetters, new Comparator<SeasonGetterSetter>() {
                        @Override
                        public int compare(SeasonGetterSetter obj1, SeasonGetterSetter obj2) {

                            return String.valueOf(obj2.getSeason()).compareToIgnoreCase(String.valueOf(obj1.getSeason()));
                        }
                    });
                    seasonAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                } else {
                    Toast.makeText(SeasonActivity.this, "Nothing Selected", Toast.LENGTH_SHORT).show();

                }
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortDialogue.dismiss();
            }
        });
    }

    /**
     * Looks up the views, reads the credentials and intent extras, loads the cover and then starts
     * get_series_Info. That call stays last because it shows pb_loader and uses userName, password
     * and seriesID, all of which are assigned earlier in this method.
     */
    private void initiate() {
        // Both series requests append "user=" directly to baseUrl, so the value returned here has
        // to end at the point where query parameters can begin.
        baseUrl = readConfigValue("qV2+QEBpxhwPD+jJbPR+dwmNes0McGWWYEKknrIGvLHTChQX4E7evSMrn+xwCDxaBGpOE9vtubpze+ZuDmVxaCtDv20=", "GWS3eDKYYoaZISBx");

        root = findViewById(R.id.main_layout);
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }

        // Set up blur view
        setUpBlurView();
        logo = findViewById(R.id.logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SeasonActivity.this, NewDashboardActivity.class);
                startActivity(intent);
            }
        });
        coverImage = findViewById(R.id.coverImage);
        coverImageShadow = findViewById(R.id.coverImageShadow);


        EpisodesRecyclerView = findViewById(R.id.channel_rcv);
        SeriesSeasonRecyclerView = findViewById(R.id.series_season_recycler_view);
        // Episodes use a two-column grid and seasons a vertical list. Neither recycler takes part
        // in nested scrolling or takes focus itself, and setHasFixedSize tells each that adapter
        // changes do not change its own size.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        EpisodesRecyclerView.setLayoutManager(gridLayoutManager);
        EpisodesRecyclerView.setHasFixedSize(true);
        EpisodesRecyclerView.setNestedScrollingEnabled(false);
        EpisodesRecyclerView.setFocusable(false);
        seasonLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        SeriesSeasonRecyclerView.setLayoutManager(seasonLayoutManager);
        SeriesSeasonRecyclerView.setHasFixedSize(true);
        SeriesSeasonRecyclerView.setNestedScrollingEnabled(false);
        SeriesSeasonRecyclerView.setFocusable(false);
        Infoo dm = new Infoo();
        dm.ldiufsdhfidfjosdfudsfdsfdofidinsudd(this, "com.dortevik.iptvforgeo");

        // The stored credentials default to empty strings and are URI-encoded wherever they go
        // into a request URL.
        prefManager = SharedPrefManager.getLoginInstance(this).getUserData();
        userName = prefManager.getString("username", "");
        password = prefManager.getString("password", "");
        // The intent extras give the series id, category id, display name and cover URL; the
        // numeric extras fall back to 0 when absent.
        seriesID = getIntent().getIntExtra("seriesID", 0);
        catId = getIntent().getIntExtra("catId", 0);
        name = getIntent().getStringExtra("name");

        coverImageUrl = getIntent().getStringExtra("cover");

        // An empty cover URL shows the no-poster drawable without making a request. Otherwise
        // Picasso loads into a Target: onPrepareLoad shows the placeholder, onBitmapLoaded swaps
        // in the bitmap, and onBitmapFailed changes nothing, so the placeholder stays when loading
        // fails.
        if (coverImageUrl.isEmpty()) {
            coverImage.setImageDrawable(FileUtils.getAttributeDrawable(this, R.attr.no_poster_backdrop));
        } else {
            Picasso.with(this)
                    .load(coverImageUrl)
                    .placeholder(FileUtils.getAttributeDrawable(this, R.attr.loading_poster_backdrop))//this is optional the image to display while the url image is downloading
                    .error(FileUtils.getAttributeDrawable(this, R.attr.no_poster_backdrop))//this is also optional if some error has occurred in downloading the image this image would be displayed
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                            coverImage.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(final Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(final Drawable placeHolderDrawable) {

                            coverImage.setImageDrawable(placeHolderDrawable);
                        }
                    });
        }
        pb_loader = findViewById(R.id.pb_loader);
        mainAppLayout = findViewById(R.id.layout_app);
        tvName = findViewById(R.id.tv_settings);
        // The header text view shows the series name passed in the intent.
        tvName.setText(name);
        itemHome = findViewById(R.id.itemHome);
        itemRefreshAll = findViewById(R.id.itemRefreshAll);
        itemDownloads = findViewById(R.id.itemDownloads);
        itemSettings = findViewById(R.id.itemSettings);
        itemLogout = findViewById(R.id.itemLogout);
        get_series_Info(userName, password, seriesID);
    }

    /**
     * For setStatusBarColor to take effect, FLAG_TRANSLUCENT_STATUS must be cleared and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added. The colour is colorPrimaryDark. This runs from
     * onCreate and again at the end of onResume.
     */
    private void windowManger() {
        Window main_window = this.getWindow();
        main_window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        main_window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        main_window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    /**
     * Requests the series info and turns the keys of its "episodes" object into SeasonGetterSetter
     * rows with id -1 and the given series id. After binding the season adapter it hides the
     * loader, starts get_season_episodes and then applies the stored seasonSort.
     */
    private void get_series_Info(String userName, String password, final int seriesId) {

        pb_loader.setVisibility(View.VISIBLE);
        // Uri.encode keeps characters such as & or spaces in the credentials from splitting the
        // query. The series id is an int and is appended as is.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET,
                baseUrl + "user=" + Uri.encode(userName) + "&pass=" + Uri.encode(password) + "&action=get_series_info&sid=" + seriesId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONObject obj = new JSONObject(response);

                                JSONObject info = obj.getJSONObject("info");
                                int cat_Id = info.optInt("category_id");
                                JSONObject jsonObject = obj.getJSONObject("episodes");
                                seasonGetterSetters = new ArrayList<>();

                                // Seasons are found by probing the keys "1" up to the number of
                                // keys in "episodes", so with keys "1", "2" and "3" the loop adds
                                // seasons 1, 2 and 3. The episode arrays are read, but only the
                                // key decides which seasons appear.
                                for (int i = 1; i <= jsonObject.length(); i++) {
                                    if (jsonObject.has(i + "")) {
                                        JSONArray jsonEpisodes = jsonObject.getJSONArray(String.valueOf(i));

                                        int season = i;
                                        seasonGetterSetters.add(new SeasonGetterSetter(-1, season, seriesId));

                                    }
                                }
                                // A new adapter is bound before the sort below, which then
                                // reorders the same list in place and notifies it.
                                seasonAdapter = new SeasonAdapter(SeasonActivity.this, seasonGetterSetters, SeasonActivity.this);
                                SeriesSeasonRecyclerView.setAdapter(seasonAdapter);
                                pb_loader.setVisibility(View.GONE);
                                // The episode request starts before the seasons are sorted. Volley
                                // delivers both responses on the main thread, and the episode list
                                // does not depend on the season order.
                                get_season_episodes(userName, password, seriesID);
                                if (SharedPrefOthers.getLoginInstance(SeasonActivity.this).getUserData().getString("seasonSort", "").equals("Normal")) {
                                    seasonAdapter.notifyDataSetChanged();
                                } else if (SharedPrefOthers.getLoginInstance(SeasonActivity.this).getUserData().getString("seasonSort", "").equals("A-Z")) {
                                    Collections.sort(seasonGetterSetters, new Comparator<SeasonGetterSetter>() {
                                        @Override
                                        public int compare(SeasonGetterSetter obj1, SeasonGetterSetter obj2) {
                                            return String.valueOf(obj1.getSeason()).compareToIgnoreCase(String.valueOf(obj2.getSeason()));
                                        }
                                    });
                                    seasonAdapter.notifyDataSetChanged();
                                } else if (SharedPrefOthers.getLoginInstance(SeasonActivity.this).getUserData().getString("seasonSort", "").equals("Z-A")) {
                                    Collections.sort(seasonGetterSetters, new Comparator<SeasonGetterSetter>() {
                                        @Override
                                        public int compare(SeasonGetterSetter obj1, SeasonGetterSetter obj2) {
                                            return String.valueOf(obj2.getSeason()).compareToIgnoreCase(String.valueOf(obj1.getSeason()));
                                        }
                                    });
                                    seasonAdapter.notifyDataSetChanged();
                                }

                            } catch (final JSONException e) {
                                // A parse failure is logged under the tag EXCEPTION, and no toast
                                // is shown.
                                Log.e("EXCEPTION", e.getMessage());

                            }
                        } else {
                            Toast.makeText(SeasonActivity.this, getString(R.string.server_down_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // A toast with the raw error text appears first, then one of the
                            // classified messages below.
                            Toast.makeText(SeasonActivity.this, "tt" + error, Toast.LENGTH_SHORT).show();
                            // In Volley, NoConnectionError is a subclass of NetworkError, so it
                            // has to be tested first. The ConnectivityManager check then separates
                            // a device with no network from one that is online but cannot reach
                            // the server.
                            if (error instanceof NoConnectionError) {
                                ConnectivityManager cm = (ConnectivityManager)
                                        SeasonActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo activeNetwork = null;
                                if (cm != null) {
                                    activeNetwork = cm.getActiveNetworkInfo();
                                }
                                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                                    Toast.makeText(SeasonActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(SeasonActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                                }

                            } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                                    || (error.getCause() != null && error.getCause().getMessage() != null
                                    && error.getCause().getMessage().contains("connection"))) {
                                // Reached for a NetworkError, or for a cause that is a
                                // ConnectException or whose message contains lowercase
                                // "connection". The match is case-sensitive, so a message such as
                                // "Connection timed out" does not match here and falls through to
                                // the timeout branch.
                                Toast.makeText(SeasonActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();

                            } else if (error.getCause() instanceof MalformedURLException) {
                                Toast.makeText(SeasonActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                                    || error.getCause() instanceof JSONException
                                    || error.getCause() instanceof XmlPullParserException) {
                                // Volley's ParseError and cause types from JSON or XML parsing
                                // share this message.
                                Toast.makeText(SeasonActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                            } else if (error.getCause() instanceof OutOfMemoryError) {
                                Toast.makeText(SeasonActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof AuthFailureError) {
                                Toast.makeText(SeasonActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                                // A ServerError is reported before the timeout test, so only
                                // errors matching none of the earlier branches reach the next one.
                                Toast.makeText(SeasonActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                                    || error.getCause() instanceof ConnectTimeoutException
                                    || error.getCause() instanceof SocketException
                                    || (error.getCause() != null && error.getCause().getMessage() != null
                                    && error.getCause().getMessage().contains("Connection timed out"))) {
                                // Besides TimeoutError, a cause of SocketTimeoutException,
                                // ConnectTimeoutException or any SocketException, or a message
                                // containing "Connection timed out", is reported as a timeout.
                                Toast.makeText(SeasonActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SeasonActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception e) {
                            // Any exception while classifying is shown as raw text, followed by a
                            // generic retry message.
                            Toast.makeText(SeasonActivity.this, e + "", Toast.LENGTH_SHORT).show();
                            Toast.makeText(SeasonActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // The first attempt waits up to 30 s. With Volley's default single retry and backoff
        // multiplier of 1, the retry waits up to 60 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Fetches the same get_series_info response again and builds EpisodeGetterSetter2 rows for the
     * selected season, or for every season when season is 500. Each row carries id -1, the episode
     * id, title and season, the series id and the container extension. From the episode's info
     * object it also takes kinopoisk_url, tmdb_id, cover_big, movie_image, description and
     * duration, using empty strings and 0 when info is absent.
     */
    private void get_season_episodes(String userName, String password, final int seriesId) {
        pb_loader.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET,
                baseUrl + "user=" + Uri.encode(userName) + "&pass=" + Uri.encode(password) + "&action=get_series_info&sid=" + seriesId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONObject jsonObject = obj.getJSONObject("episodes");

                                // Season 500 loads every season; otherwise only the selected one
                                if (season == 500) episodeGetterSetters = new ArrayList<>();
                                // Keys are probed from "1" up to the key count, as in
                                // get_series_Info. Inside the episode loops the local int season
                                // and String name shadow the fields, so there season is the
                                // episode's own season and the field is left untouched.
                                for (int i = 1; i <= jsonObject.length(); i++) {
                                    if (jsonObject.has(i + "")) {
                                        JSONArray jsonEpisodes = jsonObject.getJSONArray(String.valueOf(i));
                                        if (season == 500) {
                                            // Every season's episodes are appended in key order to
                                            // the single list created above.
                                            for (int j = 0; j < jsonEpisodes.length(); j++) {
                                                JSONObject obj2 = jsonEpisodes.getJSONObject(j);


                                                int stream_id = obj2.optInt("id");
                                                String name = obj2.optString("title");
                                                // From here to the end of the loop body, this local
                                                // shadows the season field. The episode keeps the
                                                // season the server reports for it, or 0 if that is
                                                // missing.
                                                int season = obj2.optInt("season");


                                                String containerExtension = obj2.optString("container_extension");
                                                String added = obj2.optString("added");
                                                String direct_source = obj2.optString("direct_source");
                                                int custom_sid = obj2.optInt("custom_sid");

                                                // Any exception while reading info or adding the row
                                                // skips only this episode. A malformed entry in the
                                                // array itself throws JSONException from
                                                // getJSONObject outside this try, which ends the
                                                // whole parse in the outer catch.
                                                try {
                                                    JSONObject info = obj2.optJSONObject("info");
                                                    if (info != null) {
                                                        String kinopoisk_url = info.optString("kinopoisk_url");
                                                        int tmdb_id = info.optInt("tmdb_id");
                                                        String name2 = info.optString("name");
                                                        String o_name = info.optString("o_name");


                                                        String cover_big = info.optString("cover_big");
                                                        String movie_imageInfo = info.optString("movie_image");
                                                        String releasedate = info.optString("releasedate");
                                                        String episode_run_time = info.optString("episode_run_time");

                                                        String youtube_trailer = info.optString("youtube_trailer");
                                                        String director = info.optString("director");

                                                        String actors = info.optString("actors");
                                                        String cast = info.optString("cast");
                                                        String description = info.optString("description");
                                                        String plot = info.optString("plot");
                                                        String age = info.optString("age");
                                                        String mpaa_rating = info.optString("mpaa_rating");


                                                        String rating_count_kinopoisk = info.optString("rating_count_kinopoisk");
                                                        String country = info.optString("country");
                                                        String genre = info.optString("genre");
                                                        String duration_secs = info.optString("duration_secs");
                                                        String duration = info.optString("duration");
                                                        String bitrate = info.optString("bitrate");
                                                        String rating = info.optString("rating");
                                                        int custom_sid2 = info.optInt("custom_sid");
                                                        String added2 = info.optString("added");
                                                        int season2 = info.optInt("season");
                                                        String direct_source2 = info.optString("direct_source");
                                                        episodeGetterSetters.add(new EpisodeGetterSetter2(-1, stream_id, name, kinopoisk_url, tmdb_id, cover_big, movie_imageInfo, season, seriesId, containerExtension, description, duration));


                                                    } else {
                                                        episodeGetterSetters.add(new EpisodeGetterSetter2(-1, stream_id, name, "", 0, "", "", season, seriesId, containerExtension, "", ""));

                                                    }
                                                } catch (Exception ex) {

                                                }
                                            }
                                        } else {
                                            // This test uses the field, because the shadowing
                                            // local is declared only inside the inner loop. The
                                            // list is replaced only when a key equals the selected
                                            // season; if no key matches, the previous episodes
                                            // stay and are bound again below.
                                            if (i == season) {
                                                episodeGetterSetters = new ArrayList<>();
                                                for (int j = 0; j < jsonEpisodes.length(); j++) {
                                                    JSONObject obj2 = jsonEpisodes.getJSONObject(j);


                                                    int stream_id = obj2.optInt("id");
                                                    String name = obj2.optString("title");
                                                    int season = obj2.optInt("season");


                                                    String containerExtension = obj2.optString("container_extension");
                                                    String added = obj2.optString("added");
                                                    String direct_source = obj2.optString("direct_source");
                                                    int custom_sid = obj2.optInt("custom_sid");

                                                    try {
                                                        JSONObject info = obj2.optJSONObject("info");
                                                        if (info != null) {
                                                            String kinopoisk_url = info.optString("kinopoisk_url");
                                                            int tmdb_id = info.optInt("tmdb_id");
                                                            String name2 = info.optString("name");
                                                            String o_name = info.optString("o_name");


                                                            String cover_big = info.optString("cover_big");
                                                            String movie_imageInfo = info.optString("movie_image");
                                                            String releasedate = info.optString("releasedate");
                                                            String episode_run_time = info.optString("episode_run_time");

                                                            String youtube_trailer = info.optString("youtube_trailer");
                                                            String director = info.optString("director");

                                                            String actors = info.optString("actors");
                                                            String cast = info.optString("cast");
                                                            String description = info.optString("description");
                                                            String plot = info.optString("plot");
                                                            String age = info.optString("age");
                                                            String mpaa_rating = info.optString("mpaa_rating");


                                                            String rating_count_kinopoisk = info.optString("rating_count_kinopoisk");
                                                            String country = info.optString("country");
                                                            String genre = info.optString("genre");
                                                            String duration_secs = info.optString("duration_secs");
                                                            String duration = info.optString("duration");
                                                            String bitrate = info.optString("bitrate");
                                                            String rating = info.optString("rating");
                                                            int custom_sid2 = info.optInt("custom_sid");
                                                            String added2 = info.optString("added");
                                                            int season2 = info.optInt("season");
                                                            String direct_source2 = info.optString("direct_source");
                                                            episodeGetterSetters.add(new EpisodeGetterSetter2(-1, stream_id, name, kinopoisk_url, tmdb_id, cover_big, movie_imageInfo, season, seriesId, containerExtension, description, duration));


                                                        } else {
                                                            episodeGetterSetters.add(new EpisodeGetterSetter2(-1, stream_id, name, "", 0, "", "", season, seriesId, containerExtension, "", ""));

                                                        }
                                                    } catch (Exception ex) {

                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // A new adapter is built on each load with the cover URL, and this
                                // activity serves as both the feedback listener and the download
                                // listener.
                                episodeAdapter = new Episode2Adapter(SeasonActivity.this, episodeGetterSetters, coverImageUrl, SeasonActivity.this, SeasonActivity.this);
                                EpisodesRecyclerView.setAdapter(episodeAdapter);
                                episodeAdapter.notifyDataSetChanged();
                                pb_loader.setVisibility(View.GONE);
                                // episodeSort is applied after binding and then notified. A-Z uses
                                // compareTo, which is case-sensitive, so "Zulu" sorts before
                                // "alpha"; Z-A uses compareToIgnoreCase. Normal keeps the order
                                // the server returned.
                                if (SharedPrefOthers.getLoginInstance(SeasonActivity.this).getUserData().getString("episodeSort", "").equals("Normal")) {
                                    episodeAdapter.notifyDataSetChanged();
                                } else if (SharedPrefOthers.getLoginInstance(SeasonActivity.this).getUserData().getString("episodeSort", "").equals("A-Z")) {
                                    Collections.sort(episodeGetterSetters, new Comparator<EpisodeGetterSetter2>() {
                                        @Override
                                        public int compare(EpisodeGetterSetter2 obj1, EpisodeGetterSetter2 obj2) {
                                            return obj1.getTitle().compareTo(obj2.getTitle());
                                        }
                                    });
                                    episodeAdapter.notifyDataSetChanged();
                                } else if (SharedPrefOthers.getLoginInstance(SeasonActivity.this).getUserData().getString("episodeSort", "").equals("Z-A")) {
                                    Collections.sort(episodeGetterSetters, new Comparator<EpisodeGetterSetter2>() {
                                        @Override
                                        public int compare(EpisodeGetterSetter2 obj1, EpisodeGetterSetter2 obj2) {
                                            return obj2.getTitle().compareToIgnoreCase(obj1.getTitle());
                                        }
                                    });
                                    episodeAdapter.notifyDataSetChanged();
                                }
                            } catch (final JSONException e) {
                                // A parse failure is logged under the tag EXCEPTION1; the grid
                                // keeps whatever it showed before.
                                Log.e("EXCEPTION1", e.getMessage());

                            }
                        } else {
                            Toast.makeText(SeasonActivity.this, getString(R.string.server_down_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Uses the same classification as in get_series_Info, but without the
                            // raw error toast first.
                            if (error instanceof NoConnectionError) {
                                ConnectivityManager cm = (ConnectivityManager)
                                        SeasonActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo activeNetwork = null;
                                if (cm != null) {
                                    activeNetwork = cm.getActiveNetworkInfo();
                                }
                                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                                    Toast.makeText(SeasonActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(SeasonActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                                }

                            } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                                    || (error.getCause() != null && error.getCause().getMessage() != null
                                    && error.getCause().getMessage().contains("connection"))) {
                                Toast.makeText(SeasonActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();

                            } else if (error.getCause() instanceof MalformedURLException) {
                                Toast.makeText(SeasonActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                                    || error.getCause() instanceof JSONException
                                    || error.getCause() instanceof XmlPullParserException) {
                                Toast.makeText(SeasonActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                            } else if (error.getCause() instanceof OutOfMemoryError) {
                                Toast.makeText(SeasonActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof AuthFailureError) {
                                Toast.makeText(SeasonActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                                Toast.makeText(SeasonActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                                    || error.getCause() instanceof ConnectTimeoutException
                                    || error.getCause() instanceof SocketException
                                    || (error.getCause() != null && error.getCause().getMessage() != null
                                    && error.getCause().getMessage().contains("Connection timed out"))) {
                                Toast.makeText(SeasonActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SeasonActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception e) {
                            Toast.makeText(SeasonActivity.this, e + "", Toast.LENGTH_SHORT).show();
                            Toast.makeText(SeasonActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                        }

                    }
                }) {

            // A missing or empty body becomes a successful null response with parsed cache
            // headers. The success listener then shows the server-down toast, and the error
            // listener does not fire.
            @Override
            protected Response<String> parseNetworkResponse(final NetworkResponse response) {
                if (response.data == null || response.data.length == 0) {
                    return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                }
                return super.parseNetworkResponse(response);
            }

            // Adds Accept and Content-Type headers of application/json to this GET request.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // The first attempt waits up to 30 s, and the single default retry waits up to 60 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);


    }


    /**
     * Stores the chosen season and requests the full series info again; get_season_episodes then
     * takes that season's episodes out of the response.
     */
    @Override
    public void onSeasonItemClick(int season) {

        this.season = season;
        get_season_episodes(userName, password, seriesID);
    }

    /**
     * Opens the feedback form for one episode at 99% of the screen. The form is created anew on
     * each click and kept in FeedbackDialog, so OnReasonClick can fill in its reason and query
     * views. Submit needs a chosen reason and sends it with the typed text and this stream id.
     */
    @Override
    public void OnFeedbackClick(int streamId) {
        FeedbackDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        FeedbackDialog.setContentView(R.layout.dialog_feedback);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        FeedbackDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        FeedbackDialog.getWindow().setLayout(width, height);
        FeedbackDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface readerDialog, int keyCode, KeyEvent event) {
                // Back is handled on key-up, where the listener dismisses the form and returns
                // true. Other keys and the key-down return false and pass through.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    FeedbackDialog.dismiss();

                    return (true);
                }
                return (false);
            }
        });

        // On a TV the reason field becomes focusable in touch mode and takes focus, so a remote's
        // D-pad starts there.
        if (Constants.isRunningOnTv) {
            FeedbackDialog.findViewById(R.id.txtReason).setFocusableInTouchMode(true);
            FeedbackDialog.findViewById(R.id.txtReason).requestFocus();
        }

        FeedbackDialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackDialog.dismiss();
            }
        });
        FeedbackDialog.findViewById(R.id.txtReason).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackReasonsDialog();
            }
        });
        FeedbackDialog.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query text is read even when its field is hidden. OnReasonClick clears it on
                // every pick, so it is empty unless the user typed after choosing "other".
                String query = ((EditText) FeedbackDialog.findViewById(R.id.edtQuery)).getText().toString();
                if (feedbackReason.isEmpty()) {
                    Toast.makeText(SeasonActivity.this, "Please Select Reason!", Toast.LENGTH_SHORT).show();
                } else {
                    FeedbackDialog.dismiss();
                    submitFeedback(streamId, feedbackReason, query);
                    // Cleared after submitting, so the next form starts with no reason.
                    feedbackReason = "";
                }
            }
        });

        FeedbackDialog.show();
    }

    /**
     * Lists Constants.EPISODES_REASONS_LIST with this activity as the click listener. Tapping
     * bgView or pressing Back closes the list without changing the chosen reason.
     */
    private void showFeedbackReasonsDialog() {
        FeedbackReasonsDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        FeedbackReasonsDialog.setContentView(R.layout.feedback_reasons);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        FeedbackReasonsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        FeedbackReasonsDialog.getWindow().setLayout(width, height);

        FeedbackReasonsAdapter reasonsAdapter = new FeedbackReasonsAdapter(SeasonActivity.this, Constants.EPISODES_REASONS_LIST, this);
        RecyclerView reasonsRecycler = FeedbackReasonsDialog.findViewById(R.id.reasonsRecycler);

        reasonsRecycler.setAdapter(reasonsAdapter);
        FeedbackReasonsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface readerDialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    FeedbackReasonsDialog.dismiss();

                    return (true);
                }
                return (false);
            }
        });

        FeedbackReasonsDialog.findViewById(R.id.bgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackReasonsDialog.dismiss();
            }
        });

        FeedbackReasonsDialog.show();
    }

    /**
     * Writes into FeedbackDialog's views, so it has to run while that form exists; the reasons
     * list is opened only from it. It stores the reason's value for Submit and shows its title.
     * Only the value "other" shows the free-text field and its label, and every pick clears that
     * text.
     */
    @Override
    public void OnReasonClick(FeedbackReason item) {
        feedbackReason = item.getValue();
        ((TextView) FeedbackDialog.findViewById(R.id.txtReason)).setText(item.getTitle());
        if (item.getValue().equals("other")) {
            FeedbackDialog.findViewById(R.id.edtQuery).setVisibility(View.VISIBLE);
            FeedbackDialog.findViewById(R.id.txtQuery).setVisibility(View.VISIBLE);
        } else {
            FeedbackDialog.findViewById(R.id.edtQuery).setVisibility(View.GONE);
            FeedbackDialog.findViewById(R.id.txtQuery).setVisibility(View.GONE);
        }


        ((EditText) FeedbackDialog.findViewById(R.id.edtQuery)).setText("");
        FeedbackReasonsDialog.dismiss();
    }

    /**
     * Sends the report as a POST with every parameter in the query string and type fixed to
     * series. A success status with a message that is neither empty nor the text "null" (what
     * getString returns for a JSON null) shows that message. Any other status, an empty message, a
     * missing field, invalid JSON or an empty body all show the same unsupported-feature notice.
     */
    private void submitFeedback(int streamId, String reason, String custom_msg) {
        // The host, port, protocol and credentials come from the stored login. The credentials
        // and custom_msg are URI-encoded. reason is inserted as given, so reason values must
        // already be URL-safe.
        String url = SharedPrefManager.getLoginInstance(this).getUserData().getString("server_protocol", "") + "://" + SharedPrefManager.getLoginInstance(this).getUserData().getString("url", "") + ":" + SharedPrefManager.getLoginInstance(this).getUserData().getString("port", "") + "/"
                + "player_api.php?" + "username=" + Uri.encode(SharedPrefManager.getLoginInstance(this).getUserData().getString("username", "")) + "&password=" + Uri.encode(SharedPrefManager.getLoginInstance(this).getUserData().getString("password", "")) + "&action=feedback&reason=" + reason + "&custom_msg=" + Uri.encode(custom_msg) + "&type=" + "series" + "&stream_id=" + streamId;

        StringRequest strRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // getString throws when either field is missing, and the catch
                                // below turns that into the unsupported-feature notice.
                                String status = json.getString("status");
                                String message = json.getString("msg");

                                if (status.equals("success")) {
                                    if (message.isEmpty() || message.equals("null")) {

                                        Toast.makeText(SeasonActivity.this, "Your provide use outdate version, the feedback feature not supported please contact to provide to update there software.", Toast.LENGTH_LONG).show();


                                    } else {
                                        Toast.makeText(SeasonActivity.this, message, Toast.LENGTH_LONG).show();
                                    }

                                } else {

                                    Toast.makeText(SeasonActivity.this, "Your provide use outdate version, the feedback feature not supported please contact to provide to update there software.", Toast.LENGTH_LONG).show();

                                }

                            } catch (JSONException e) {
                                Log.d("call", "Exception: " + e);
                                Toast.makeText(SeasonActivity.this, "Your provide use outdate version, the feedback feature not supported please contact to provide to update there software.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(SeasonActivity.this, "Your provide use outdate version, the feedback feature not supported please contact to provide to update there software.", Toast.LENGTH_LONG).show();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {

                        try {
                            // Uses the same error classification as the series requests.
                            if (error instanceof NoConnectionError) {
                                ConnectivityManager cm = (ConnectivityManager)
                                        SeasonActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo activeNetwork = null;
                                if (cm != null) {
                                    activeNetwork = cm.getActiveNetworkInfo();
                                }
                                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                                    Toast.makeText(SeasonActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(SeasonActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                                }

                            } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                                    || (error.getCause() != null && error.getCause().getMessage() != null
                                    && error.getCause().getMessage().contains("connection"))) {
                                Toast.makeText(SeasonActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();

                            } else if (error.getCause() instanceof MalformedURLException) {
                                Toast.makeText(SeasonActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                                    || error.getCause() instanceof JSONException
                                    || error.getCause() instanceof XmlPullParserException) {
                                Toast.makeText(SeasonActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                            } else if (error.getCause() instanceof OutOfMemoryError) {
                                Toast.makeText(SeasonActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof AuthFailureError) {
                                Toast.makeText(SeasonActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                                Toast.makeText(SeasonActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                                    || error.getCause() instanceof ConnectTimeoutException
                                    || error.getCause() instanceof SocketException
                                    || (error.getCause() != null && error.getCause().getMessage() != null
                                    && error.getCause().getMessage().contains("Connection timed out"))) {
                                Toast.makeText(SeasonActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SeasonActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception e) {
                            Toast.makeText(SeasonActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                        }


                    }
                });

        // The first attempt waits up to 120 s. With Volley's default single retry and multiplier
        // of 1, the retry waits up to 240 s.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SingeltonVolley.getInstance(this).addToRequestQueue(strRequest);
    }

    /**
     * The URL and episode go into the pending fields because the check in isAnythingDownloading
     * finishes asynchronously and reads them from its callback.
     */
    @Override
    public void onEpisodeDownloadClick(String videoURL, EpisodeGetterSetter2 data) {
        pendingUrl = videoURL;
        pendingEpisode = data;
        isAnythingDownloading();

    }

    /**
     * Stops a new download while any download of this app is queued, running or paused. Fetch is
     * created first if needed, with the shared configuration. getDownloads then lists all
     * downloads: any with one of those three statuses and a file path containing the app name
     * produces a toast and stops the check. Otherwise the confirmation dialog opens.
     */
    private void isAnythingDownloading() {
        if (Constants.fetch == null) {
            Constants.mFragmentManager = getSupportFragmentManager();
            Constants.isRunningOnTv = (getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK));

            final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            Constants.fetch.getDownloads(new Func<List<Download>>() {
                @Override
                public void call(List<Download> result) {
                    for (int i = 0; i < result.size(); i++) {
                        // Completed, failed, cancelled or removed downloads do not block. The
                        // app-name test matches because downloadVideo places files under a folder
                        // named after the app.
                        if (result.get(i).getStatus() == Status.QUEUED || result.get(i).getStatus() == Status.DOWNLOADING || result.get(i).getStatus() == Status.PAUSED) {
                            if (result.get(i).getFile() != null && result.get(i).getFile().contains(getString(R.string.app_name))) {
                                Toast.makeText(SeasonActivity.this, "Wait until previous downloads are completed!", Toast.LENGTH_SHORT).show();

                                return;
                            }
                        }

                    }
                    // The pending fields are read when the callback runs, so if a second episode
                    // was clicked before the list arrived, the dialog offers the later one.
                    showDownloadAlertDialogue(pendingUrl, pendingEpisode);

                }
            });
        } else {
            // The same check runs when the shared Fetch instance already exists.
            Constants.fetch.getDownloads(new Func<List<Download>>() {
                @Override
                public void call(List<Download> result) {
                    for (int i = 0; i < result.size(); i++) {
                        if (result.get(i).getStatus() == Status.QUEUED || result.get(i).getStatus() == Status.DOWNLOADING || result.get(i).getStatus() == Status.PAUSED) {
                            if (result.get(i).getFile() != null && result.get(i).getFile().contains(getString(R.string.app_name))) {
                                Toast.makeText(SeasonActivity.this, "Wait until previous downloads are completed!", Toast.LENGTH_SHORT).show();

                                return;
                            }
                        }

                    }
                    showDownloadAlertDialogue(pendingUrl, pendingEpisode);

                }
            });
        }
    }


}
