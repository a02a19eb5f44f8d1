/*
 * Runs the launch screen: it applies the saved language, theme and background, asks Google Play
 * whether an update exists, and then sends the user to login or loads the catalogue. For a
 * logged-in user it either downloads fresh data or, when the one-day refresh window has not
 * passed, reloads raw strings that FileUtils saved earlier. A download is a chain of Volley
 * requests to player_api.php, where each success handler stores the raw text in
 * Constants.AllDataMap and starts the next request. fetchData then parses those strings into typed
 * lists in Constants.AllData, records counts in LPTV_PREF and opens the dashboard. Touch stays
 * disabled until a navigation method or the update dialog re-enables it.
 */
package com.dortevik.iptvforgeo.Activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.AllData;
import com.dortevik.iptvforgeo.GetterSetter.LiveCategoryGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.LiveEpg;
import com.dortevik.iptvforgeo.GetterSetter.LiveStreamGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.MovieCategoryGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.MovieStreamsGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.SeriesCategoryGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.SeriesStreamsGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.XMLTVCallback;
import com.dortevik.iptvforgeo.GetterSetter.XMLTVProgrammePojo;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.fetch.fetch2.Fetch;
import com.dortevik.iptvforgeo.fetch.fetch2.FetchConfiguration;
import com.dortevik.iptvforgeo.utility.CheckInternetConnection;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.FileUtils;
import com.dortevik.iptvforgeo.utility.KtUtil;
import com.dortevik.iptvforgeo.utility.Node;
import com.dortevik.iptvforgeo.utility.Test;

import java.io.ByteArrayInputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import needle.Needle;
import needle.UiRelatedTask;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.core.Persister;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

/**
 * All results leave this activity through static Constants fields: AllData, AllDataMap, fetch,
 * bgImage and isRunningOnTv. Activities started afterwards read whatever this screen last stored
 * there, so any change to what is stored, or when it is stored, reaches past this class.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Shows the custom background chosen for the current theme; Glide fills it only when the saved
     * image value is not the "default" marker.
     */
    ImageView ivSplashBg;
    Database database;
    private AppUpdateManager appUpdateManager;
    private ProgressDialog loadingBar;
    private TextView txtApiNum;
    /**
     * Passed to runSplash, which compares it with the string getExpectedPackage returns.
     */
    private String expectedPackageName = "com.dortevik.iptvforgeo";
    /**
     * These five values are filled in onCreate from the login preferences, with empty strings for
     * missing keys, and every request URL is built from them. They must be set before the update
     * check's callbacks reach checkIsLoggedIn, which is why they are read before checkUpdate runs.
     */
    private String userName = "";
    private String password = "";
    private String server_protocol = "";
    private String url = "";
    private String port = "";
    /**
     * True only when the launching intent carried an "isFromLogin" extra set to true. It makes
     * checkIsLoggedIn download at once instead of checking the refresh window, and
     * GotoDashboardActivity passes it on.
     */
    private boolean isFromLogin = false;

    /**
     * Parses XMLTV stop times: fourteen digits from year down to seconds, a space, then a numeric
     * zone offset such as +0200. outputFormat keeps only minutes, with a 12-hour clock and AM/PM
     * marker, and get_live_epg2 uses it to drop the seconds before comparing.
     */
    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMddHHmmss Z");
    SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
    /**
     * Filled lazily by getSharedPreferences() and getEditableSharedPreferences(). The editor is a
     * single shared object, so each apply() commits every change queued on it by any caller up to
     * that point, including a clear() from the account-expired handlers.
     */
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences.Editor spEditor = null;

    /**
     * Undoes disableTouch by clearing FLAG_NOT_TOUCHABLE. Any exception, such as a missing window,
     * is swallowed so navigation still goes ahead.
     */
    private void enableTouch() {
        try {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } catch (Exception ignored) {
        }
    }

    /**
     * While FLAG_NOT_TOUCHABLE is set the window ignores every touch, so the user cannot act on
     * the screen while data loads. The second argument is the mask, which limits the change to
     * this one flag.
     */
    private void disableTouch() {
        try {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets up the screen in one pass and ends by starting the asynchronous update check. Nothing
     * here navigates directly: login, download, cache load and the update dialog are all reached
     * from checkUpdate's callbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches are blocked from here until GotoLoginActivity, GotoDashboardActivity, updateApp
        // or an account-expired handler calls enableTouch.
        disableTouch();
        // Runs before setContentView, so whatever locale SettingActivity.setLanguage applies is
        // already in place when the layout's strings are resolved.
        loadLanguage(this);
        setContentView(R.layout.activity_splash);

        ivSplashBg = findViewById(R.id.iv_splash_bg);

        txtApiNum = findViewById(R.id.txtApiNum);
        // True on devices that report the leanback feature. It is kept statically so that later
        // screens can adapt without querying the package manager again.
        Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        // Besides the preference check, runSplash creates the shared Fetch download instance in
        // Constants.fetch, so that instance exists before any later screen runs.
        runSplash(expectedPackageName);
        database = new Database(this);
        loadingBar = new ProgressDialog(this);
        loadingBar.setMessage("Loading.....");
        loadingBar.setCanceledOnTouchOutside(false);

        // themeType 0 follows the system night mode and leaves Constants.bgImage as it was. 1
        // forces light mode and reads "lightImage". Any other value, for example 2, forces dark
        // mode and reads "darkImage". Both image keys fall back to the "default" marker.
        int themeType = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getInt("themeType", 0);
        if (themeType == 0) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        } else if (themeType == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            Constants.bgImage = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getString("lightImage", "default");
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            Constants.bgImage = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getString("darkImage", "default");

        }
        // Any stored value other than "default" is handed to Glide as the image source, and
        // bg_light shows while it loads or if it fails.
        if (!Constants.bgImage.equals("default"))
            Glide.with(SplashActivity.this).load(Constants.bgImage).placeholder(R.drawable.bg_light).into(ivSplashBg);

        // The field is reset on every create. The extras are checked in two steps because
        // getExtras() returns null when the intent carries no extras at all.
        isFromLogin = false;
        // If null that means no extras found so no need to initialize
        if (getIntent().getExtras() != null) {
            // Only read the flag when the extra is actually present
            if (getIntent().getExtras().containsKey("isFromLogin")) {
                isFromLogin = getIntent().getExtras().getBoolean("isFromLogin");
            }
        }

        // Credentials and server address come from the separate login store kept by
        // SharedPrefManager, not from LPTV_PREF. A missing key yields an empty string in the
        // matching field.
        SharedPreferences sp = SharedPrefManager.getLoginInstance(SplashActivity.this).getUserData();
        userName = sp.getString("username", "");
        password = sp.getString("password", "");
        url = sp.getString("url", "");
        port = sp.getString("port", "");
        server_protocol = sp.getString("server_protocol", "");

        View decorView = findViewById(R.id.main_layout);
        // Immersive sticky mode hides both the status and navigation bars. A swipe shows them for
        // a moment and they then hide again. The LAYOUT flags keep the content from shifting when
        // the bars appear.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);

        // Must be created before checkUpdate, which calls getAppUpdateInfo on it at once.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        // checkUpdate only registers listeners and returns, so windowManger styles the status bar
        // before the update result arrives and any navigation begins.
        checkUpdate();
        windowManger();
    }

    /**
     * Passes input and key to the Node method and returns its string unchanged.
     */
    private String getNodeValue(String input, String key) {
        return new Node().floccinaucinihilipilification(input, key);
    }

    /**
     * Writes "RR" = "1" to LPTV_PREF only when both checks differ. The first is the string that
     * getExpectedPackage builds from its fixed input, compared with packageName. The second is
     * nodeValue compared with the Test result for this activity. If either pair matches, nothing
     * is written, and nothing in this class ever clears the value again.
     */
    private void runSplash(String packageName) {
        String RR = new Test().getApioyudnjskjsfds(SplashActivity.this);
        String nodeValue = getTestValue("hkylEGM/iEofDa1QvPBe+2cz8v7yGVkmvMc=", "GWS3eDKYYoaZISBx");
        if (!getExpectedPackage("okanHls8iFoODfHJY/d+eRyWIdsPY3uWfR/VC7O1icOqKAL3QEgdWUU=", "GWS3eDKYYoaZISBx").equals(packageName) && !(nodeValue.equals(RR))) {
            getSharedPreferences("LPTV_PREF", MODE_PRIVATE).edit().putString("RR", "1").apply();
        }


        // Builds the download manager configuration with logging on and at most three downloads
        // running at once. Fetch.Impl.getInstance then stores that shared instance for every other
        // screen.
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(SplashActivity.this)
                .enableLogging(true)
                .setDownloadConcurrentLimit(3)
                .build();
        Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
    }

    /**
     * Every outcome except a flexible update leads to checkIsLoggedIn. A failed Play query takes
     * that same path, so the app still starts when update information cannot be fetched.
     */
    private void checkUpdate() {
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // The dialog appears only when an update is available and the flexible type is
                // allowed. An update that allows only the immediate type falls to the else branch,
                // and the normal start-up goes on.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    updateApp();
                } else {
                    checkIsLoggedIn();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                checkIsLoggedIn();
            }
        });
    }

    /**
     * Passes input and key to the Test method and returns its string unchanged.
     */
    private String getTestValue(String input, String key) {
        return new Test().floccinaucinihilipilification(input, key);
    }

    /**
     * Touch is enabled first, otherwise the dialog's buttons could not be pressed.
     * setCancelable(false) means Back and outside taps cannot dismiss it, so only the two buttons
     * decide what happens next.
     */
    private void updateApp() {
        enableTouch();
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        builder.setMessage("An Update is Available, Please Update to the Latest Version!!")
                .setCancelable(false)
                .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        final String appPackageName = getPackageName();
                        try {
                            // The market scheme opens the installed store app.
                            // ActivityNotFoundException means no app handles that scheme, and the
                            // same package id is then opened as a web page instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel closes the splash screen, so neither login nor data loading is
                        // ever started.
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("App Update");
        alert.show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * finish() takes the splash off the back stack, so pressing Back on the login screen does not
     * come back here.
     */
    public void GotoLoginActivity() {
        enableTouch();
        Intent intent = new Intent(SplashActivity.this, LoginUsernamePasswordActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the dashboard once the data is in Constants.AllData. finish() removes the splash so it
     * cannot be returned to.
     */
    public void GotoDashboardActivity() {
        enableTouch();
        Intent intent = new Intent(SplashActivity.this, NewDashboardActivity.class);
        // The extra is added only when true, so the dashboard never receives an explicit false.
        if (isFromLogin) {
            intent.putExtra("isFromLogin", isFromLogin);
        }
        startActivity(intent);
        finish();
    }

    /**
     * setStatusBarColor only takes effect when FLAG_TRANSLUCENT_STATUS is cleared and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so both flag changes must come before it.
     */
    private void windowManger() {
        Window window = SplashActivity.this.getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        window.setStatusBarColor(ContextCompat.getColor(SplashActivity.this, R.color.colorPrimaryDark));
    }

    /**
     * Passes input and key to the same Test method as getTestValue.
     */
    private String getExpectedPackage(String input, String key) {
        return new Test().floccinaucinihilipilification(input, key);
    }


    /**
     * Reads "my_lang" from the separate "language" preferences file and passes it on, as an empty
     * string when no language was ever saved.
     */
    public void loadLanguage(Context context) {
        //load language saved in preferences
        SharedPreferences sp = context.getSharedPreferences("language", Context.MODE_PRIVATE);
        String lang = sp.getString("my_lang", "");
        SettingActivity.setLanguage(context, lang);
    }

    /**
     * Turns the raw JSON array into live categories. Each element needs category_id, category_name
     * and parent_id, while count and logo are optional. The setter is reached only after the whole
     * loop succeeds, so one bad element throws into the empty catch and leaves AllData's existing
     * list untouched. Null or empty input also leaves it untouched.
     */
    private void get_live_categories2(String response) {
        ArrayList<LiveCategoryGetterSetter> data_list = new ArrayList<>();
        if (response != null && !response.isEmpty()) {

            try {
                JSONArray jsonArray = new JSONArray(response);
                int categoryId;
                String categoryName;
                int parentId;
                String logo;
                int count;
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    // org.json getInt accepts both the number 12 and the numeric string "12". A
                    // value such as "abc" throws, which abandons the whole list.
                    categoryId = jsonObject.getInt("category_id");
                    categoryName = jsonObject.getString("category_name");
                    if (jsonObject.has("count")) {
                        // count is read as text and parsed, so 12 and "12" both give 12. An empty
                        // or non-numeric count throws NumberFormatException, and every category is
                        // then lost, not just this one.
                        count = Integer.parseInt(jsonObject.getString("count"));
                    } else {
                        count = 0;
                    }
                    if (jsonObject.has("logo")) {
                        // get(...).toString() turns a JSON null into the text "null", which the
                        // next check converts to an empty logo.
                        logo = jsonObject.get("logo").toString();
                    } else {
                        logo = "";
                    }
                    if (logo.equals("null")) {
                        logo = "";
                    }
                    parentId = jsonObject.getInt("parent_id");
                    // Every apostrophe is removed, so "Kid's Zone" is stored as "Kids Zone". A
                    // name without one passes unchanged, and the two branches differ in nothing
                    // else.
                    if (categoryName.contains("'")) {
                        String newCategoryName = categoryName.replaceAll("'", "");
                        LiveCategoryGetterSetter s = new LiveCategoryGetterSetter(categoryId, newCategoryName, parentId, count, logo);
                        data_list.add(s);
                    } else {
                        LiveCategoryGetterSetter s = new LiveCategoryGetterSetter(categoryId, categoryName, parentId, count, logo);
                        data_list.add(s);
                    }
                }
                // The list is replaced as a whole, and get_live_streams2 later reads it to count
                // streams per category.
                Constants.AllData.setLiveCategoryGetterSetters(data_list);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same rules as get_live_categories2 for movie categories: required id, name and parent,
     * optional count and logo, and all-or-nothing replacement of the list.
     */
    private void get_movie_categories2(String response) {
        ArrayList<MovieCategoryGetterSetter> data_list = new ArrayList<>();
        if (response != null && !response.isEmpty()) {

            try {
                int categoryId;
                String categoryName;
                int parentId;
                String logo;
                int count;
                JSONArray jsonArray = new JSONArray(response);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    categoryId = jsonObject.getInt("category_id");
                    categoryName = jsonObject.getString("category_name");
                    // parent_id is read before count here. Order does not change the outcome,
                    // since any failure still discards the whole list.
                    parentId = jsonObject.getInt("parent_id");
                    if (jsonObject.has("count")) {
                        count = Integer.parseInt(jsonObject.getString("count"));
                    } else {
                        count = 0;
                    }
                    if (jsonObject.has("logo")) {
                        logo = jsonObject.get("logo").toString();
                    } else {
                        logo = "";
                    }
                    if (logo.equals("null")) {
                        logo = "";
                    }
                    if (categoryName.contains("'")) {
                        String newCategoryName = categoryName.replaceAll("'", "");
                        MovieCategoryGetterSetter s = new MovieCategoryGetterSetter(categoryId, newCategoryName, parentId, count, logo);
                        data_list.add(s);
                    } else {
                        MovieCategoryGetterSetter s = new MovieCategoryGetterSetter(categoryId, categoryName, parentId, count, logo);
                        data_list.add(s);
                    }
                }
                // Must be set before get_movie_streams2 runs, because its per-category count reads
                // this list.
                Constants.AllData.setMovieCategoryGetterSetters(data_list);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same as the other category parsers, except that entries whose category_id is empty or JSON
     * null are skipped instead of failing the whole list.
     */
    private void get_series_categories2(String response) {
        ArrayList<SeriesCategoryGetterSetter> data_list = new ArrayList<>();
        if (response != null && !response.isEmpty()) {

            try {
                JSONArray jsonArray = new JSONArray(response);
                int categoryId;
                String categoryName;
                int parentId;
                String logo;
                int count;
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    // get(...).toString() accepts a string or a number: "7" and 7 both give "7",
                    // and JSON null gives "null", which is skipped. An absent key makes get throw,
                    // which discards the whole list.
                    String categoryIdStr = jsonObject.get("category_id").toString();
                    if (categoryIdStr.isEmpty() || categoryIdStr.equals("null")) {
                        continue;
                    }
                    // Parsed by hand because the id may come as text. A skipped entry never
                    // reaches this line, while "abc" throws NumberFormatException and abandons
                    // every entry.
                    categoryId = Integer.parseInt(categoryIdStr);
                    categoryName = jsonObject.getString("category_name");
                    parentId = jsonObject.getInt("parent_id");
                    if (jsonObject.has("count")) {
                        count = Integer.parseInt(jsonObject.getString("count"));
                    } else {
                        count = 0;
                    }
                    if (jsonObject.has("logo")) {
                        logo = jsonObject.get("logo").toString();
                    } else {
                        logo = "";
                    }
                    if (logo.equals("null")) {
                        logo = "";
                    }
                    if (categoryName.contains("'")) {
                        String newCategoryName = categoryName.replaceAll("'", "");
                        SeriesCategoryGetterSetter s = new SeriesCategoryGetterSetter(categoryId, newCategoryName, parentId, count, logo);
                        data_list.add(s);
                    } else {
                        SeriesCategoryGetterSetter s = new SeriesCategoryGetterSetter(categoryId, categoryName, parentId, count, logo);
                        data_list.add(s);
                    }
                }
                Constants.AllData.setSeriesCategoryGetterSetters(data_list);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Turns the live streams JSON into LiveStreamGetterSetter objects, then stores per-category
     * counts and a total through the shared editor. Null, empty or any malformed element leaves
     * AllData and the counts untouched.
     */
    private void get_live_streams2(String response) {

        ArrayList<LiveStreamGetterSetter> data_list = new ArrayList<>();

        if (response != null && !response.isEmpty()) {

            try {
                int num;
                String liveStreamName;
                String liveStreamType;
                int liveStreamId;
                int categoryId;
                int customSid;
                String liveStreamIcon;
                String added;
                String tvArchive;
                String directSource;
                String tvArchiveDuration;
                String epgChannelId;

                JSONArray jsonArray = new JSONArray(response);

                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    // The opt* reads never throw. num, category_id and custom_sid become 0 when
                    // absent or non-numeric, and name, epg_channel_id and direct_source become "".
                    num = jsonObject.optInt("num");
                    liveStreamName = jsonObject.optString("name");
                    // These get* reads throw when the key is absent, so stream_type, stream_id,
                    // stream_icon, added, tv_archive and tv_archive_duration are required in every
                    // element.
                    liveStreamType = jsonObject.getString("stream_type");
                    liveStreamId = jsonObject.getInt("stream_id");
                    liveStreamIcon = jsonObject.getString("stream_icon");
                    categoryId = jsonObject.optInt("category_id");
                    added = jsonObject.getString("added");
                    epgChannelId = jsonObject.optString("epg_channel_id");
                    customSid = jsonObject.optInt("custom_sid");
                    tvArchive = jsonObject.getString("tv_archive");
                    directSource = jsonObject.optString("direct_source");
                    tvArchiveDuration = jsonObject.getString("tv_archive_duration");

                    // Only the name loses its apostrophes. Icon, archive and source fields keep
                    // theirs.
                    if (liveStreamName.contains("'")) {
                        String newLiveStreamName = liveStreamName.replaceAll("'", "");
                        LiveStreamGetterSetter s = new LiveStreamGetterSetter(num, newLiveStreamName, liveStreamType, liveStreamId, liveStreamIcon, added, categoryId, tvArchive, customSid, epgChannelId, tvArchiveDuration, directSource);
                        data_list.add(s);
                    } else {
                        LiveStreamGetterSetter s = new LiveStreamGetterSetter(num, liveStreamName, liveStreamType, liveStreamId, liveStreamIcon, added, categoryId, tvArchive, customSid, epgChannelId, tvArchiveDuration, directSource);
                        data_list.add(s);
                    }
                }
                // Stored before counting so that the KtUtil call below reads the new stream list,
                // not an older one.
                Constants.AllData.setLiveStreamGetterSetters(data_list);
                // KtUtil gets the shared editor, the user name, the categories parsed earlier by
                // get_live_categories2 and the new streams. This is why fetchData parses every
                // category list before any stream list.
                KtUtil.Companion.setLiveCategoriesCount(getEditableSharedPreferences(), userName, Constants.AllData.getLiveCategoryGetterSetters(),
                        Constants.AllData.getLiveStreamGetterSetters());
                // The total is written as decimal text, so 250 streams become "250". apply() also
                // commits anything else already queued on the shared editor.
                getEditableSharedPreferences().putString("channelsCount", data_list.size() + "").apply();

            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps the whole XMLTV document onto XMLTVCallback with Simple XML, then keeps only programmes
     * that have not yet ended. The EPG list in AllData changes only when the document parses and
     * holds at least one programme.
     */
    private void get_live_epg2(String response) {
        if (response != null && !response.isEmpty()) {
            try {
                // Persister.read builds the full object tree in memory and throws on a document it
                // cannot map, which the outer catch logs.
                XMLTVCallback xmltvCallback = new Persister().read(XMLTVCallback.class, response);
                if (xmltvCallback != null) {
                    if (xmltvCallback.programmes != null && !xmltvCallback.programmes.isEmpty()) {
                        // The current time is taken once, so every programme is compared with the
                        // same instant.
                        Date currentDate = Calendar.getInstance().getTime();
                        List<LiveEpg> epgList = new ArrayList<>();
                        for (XMLTVProgrammePojo xmlProgrammePojo : xmltvCallback.programmes) {
                            String stop = xmlProgrammePojo.stop;
                            try {
                                // Parsing, formatting and parsing again drops the seconds in the
                                // device's default time zone. A stop at mm:45 therefore compares
                                // as mm:00 of the same minute. An unparseable stop throws inside
                                // the inner catch, so only that programme is skipped.
                                Date stopDate = inputFormat.parse(stop);

                                String formattedDate = outputFormat.format(stopDate);
                                Date currentEpgDate = outputFormat.parse(formattedDate);
                                // The test is strictly after now, so a programme whose stop,
                                // truncated to the minute, equals the current instant is left out.
                                if (currentEpgDate.after(currentDate)) {
                                    epgList.add(new LiveEpg(xmlProgrammePojo.title, xmlProgrammePojo.desc, xmlProgrammePojo.start, xmlProgrammePojo.stop, xmlProgrammePojo.channel));
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        Log.e("EEEEEEEEEEEE", "Epg: " + epgList.size());
                        // Reached only when programmes is non-empty. A document with none leaves
                        // the previous EPG list in place.
                        Constants.AllData.setLiveEpgGetterSetters(epgList);
                    }
                }
            } catch (Exception e) {
                Log.e("EEEEEEEEEEEE", "Epg Error: " + e.getMessage());
            }
        } else {
            Log.e("EEEEEEEEEEEE", "Empty Epg");
        }
    }

    /**
     * Builds the same kind of LiveEpg list with a streaming SAX parser instead of an object
     * mapper, and keeps every programme without any time filter. Failures are only logged.
     */
    private void parseXMLUsingSAX(String response) {

        try {

            // First, create a new SAXParserFactory
            SAXParserFactory factory = SAXParserFactory.newInstance();

            // Then, create a SAXParser
            SAXParser parser = factory.newSAXParser();
            // The text is encoded as UTF-8 bytes for the parser. A null response throws here, and
            // the catch below logs it.
            ByteArrayInputStream bis = new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8));
            // Create the handler to handle each of the start, text and end elements
            DefaultHandler handler = new DefaultHandler() {

                // Handler state: the finished programmes, the programme being filled, and the text
                // gathered since the last opening tag.
                private List<LiveEpg> epgList = new ArrayList<>();
                private LiveEpg currentEpg = null;
                private StringBuilder currentValue = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes)
                        throws SAXException {


                    // The tag name is matched without regard to case. The channel comes from the
                    // opening tag's attribute, and every other field comes from child element
                    // text.
                    if ("programme".equalsIgnoreCase(qName)) {
                        this.currentEpg = new LiveEpg();
                        this.currentEpg.setChannelId(attributes.getValue("channel"));
                    }
                    // The buffer is cleared at every opening tag, so at a closing tag it holds
                    // only the text that followed the most recent opening tag.
                    currentValue.setLength(0);
                }

                @Override
                public void characters(char[] ch, int start, int length)
                        throws SAXException {
                    // SAX may deliver one element's text in several chunks, so chunks are
                    // appended, never assigned.
                    this.currentValue.append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String qName)
                        throws SAXException {
                    // Closing tags that come before the first programme are ignored, since there
                    // is no programme to fill yet.
                    if (currentEpg == null) {
                        return;
                    }
                    // Child fields are set at their own closing tags, and the programme is added
                    // at its closing tag after them. Tags other than the five listed are ignored.
                    switch (qName.toLowerCase()) {
                        case "programme":
                            this.epgList.add(currentEpg);
                            break;
                        case "desc":
                            this.currentEpg.setDesc(this.currentValue.toString());
                            break;
                        case "stop":
                            this.currentEpg.setStop(this.currentValue.toString());
                            break;
                        case "start":
                            this.currentEpg.setStart(this.currentValue.toString());
                            break;
                        case "title":
                            this.currentEpg.setTitle(this.currentValue.toString());
                            break;
                    }
                }

                @Override
                public void endDocument() {
                    // Runs only after the whole document parsed. A SAXException part-way through
                    // skips it, leaving AllData's EPG list unchanged.
                    Constants.AllData.setLiveEpgGetterSetters(this.epgList);
                    Log.e("SAX Parser", "EPG Size: " + this.epgList.size());
                }
            };

            // Then, use the parse() method with the stream as a parameter
            parser.parse(bis, handler);
        } catch (Exception e) {
            Log.e("SAX Parser", "Error: " + e.getMessage());
        }
    }

    /**
     * Parses the movie streams JSON into MovieStreamsGetterSetter objects, skipping elements
     * without a usable category, and then stores per-category counts and a total. As in the other
     * parsers, one malformed element discards the whole result.
     */
    private void get_movie_streams2(String response) {

        ArrayList<MovieStreamsGetterSetter> data_list = new ArrayList<>();
        if (response != null && !response.isEmpty()) {
            try {
                int num;
                String movieName;
                String streamType;
                int streamId;
                int categoryId;
                int customSid;
                String streamIcon;
                String added;
                String ratingFive;
                String directSource;
                String containerExtension;
                String rating;
                JSONArray jsonArray = new JSONArray(response);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    // On Android, org.json getString turns numbers and JSON null into text, so a
                    // null category arrives as "null" and is skipped. An absent key throws and
                    // ends the parse.
                    String categoryIdStr = jsonObject.getString("category_id");
                    if (categoryIdStr.isEmpty() || categoryIdStr == null || categoryIdStr.equals("null")) {
                        continue;
                    }
                    // The same key is read again as a number. "12" or 12 gives 12, while a
                    // non-numeric string throws and discards every movie.
                    categoryId = jsonObject.getInt("category_id");
                    // num, stream_type, stream_id, stream_icon, added, rating_5based and
                    // container_extension are required. rating, custom_sid and direct_source fall
                    // back to "" or 0.
                    num = jsonObject.getInt("num");
                    movieName = jsonObject.optString("name");
                    streamType = jsonObject.getString("stream_type");
                    streamId = jsonObject.getInt("stream_id");
                    streamIcon = jsonObject.getString("stream_icon");
                    rating = jsonObject.optString("rating");
                    added = jsonObject.getString("added");
                    customSid = jsonObject.optInt("custom_sid");
                    ratingFive = jsonObject.getString("rating_5based");
                    directSource = jsonObject.optString("direct_source");
                    containerExtension = jsonObject.getString("container_extension");
                    // Only the title loses its apostrophes, as in the live parser.
                    if (movieName.contains("'")) {
                        String newMovieName = movieName.replaceAll("'", "");
                        MovieStreamsGetterSetter s = new MovieStreamsGetterSetter(num, newMovieName, streamType, streamId, streamIcon, rating, ratingFive, added, categoryId, containerExtension, customSid, directSource);
                        data_list.add(s);
                    } else {
                        MovieStreamsGetterSetter s = new MovieStreamsGetterSetter(num, movieName, streamType, streamId, streamIcon, rating, ratingFive, added, categoryId, containerExtension, customSid, directSource);
                        data_list.add(s);
                    }
                }
                Constants.AllData.setMovieStreamsGetterSetters(data_list);
                // Counts movies per category using the movie categories that get_movie_categories2
                // set earlier.
                KtUtil.Companion.setMovieCategoriesCount(getEditableSharedPreferences(), userName, Constants.AllData.getMovieCategoryGetterSetters(),
                        Constants.AllData.getMovieStreamsGetterSetters());
                // Stored as text, so 1200 movies become "1200".
                getEditableSharedPreferences().putString("moviesCount", data_list.size() + "").apply();

            } catch (Exception e) {
            }
        }
    }

    /**
     * Parses the series list. Unlike the stream parsers, it reads every field optionally and the
     * response is not checked for null. A null response throws inside the try and is swallowed, so
     * the series list and its counts stay as they were.
     */
    private void get_series_streams2(String response) {
        ArrayList<SeriesStreamsGetterSetter> data_list = new ArrayList<>();
        try {
            // An empty string skips all parsing, so AllData keeps its previous series list.
            if (!response.isEmpty()) {
                int num;
                int categoryId;
                String seriesName;
                int seriesId;
                String cover;
                String plot;
                String cast;
                String director;
                String genre;
                String releaseDate;
                String lastModified;
                String youtubeTrailer;
                String ratingFive;
                String episodeRunTime;
                JSONArray jsonArray = new JSONArray(response);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    // Same category_id handling as get_series_categories2: text or number
                    // accepted, "" and "null" skipped, and an absent key fails the whole list.
                    String categoryIdStr = jsonObject.get("category_id").toString();
                    if (categoryIdStr.isEmpty() || categoryIdStr.equals("null")) {
                        continue;
                    }
                    categoryId = Integer.parseInt(categoryIdStr);
                    // All remaining fields are optional, so a sparse element such as one with only
                    // a category_id and a name still becomes an entry, with 0 and "" defaults.
                    num = jsonObject.optInt("num");
                    seriesName = jsonObject.optString("name");
                    seriesId = jsonObject.optInt("series_id");
                    cover = jsonObject.optString("cover");
                    plot = jsonObject.optString("plot");
                    cast = jsonObject.optString("cast");
                    director = jsonObject.optString("director");
                    genre = jsonObject.optString("genre");
                    releaseDate = jsonObject.optString("releaseDate");
                    lastModified = jsonObject.optString("last_modified");
                    String ratingTen = jsonObject.optString("rating");
                    ratingFive = jsonObject.optString("rating_5based");
                    // The first backdrop of the array, or "" when there is none.
                    JSONArray backdrops = jsonObject.optJSONArray("backdrop_path");
                    String backdropPath = backdrops != null ? backdrops.optString(0) : "";
                    youtubeTrailer = jsonObject.optString("youtube_trailer");
                    episodeRunTime = jsonObject.optString("episode_run_time");
                    // If any one of name, plot, cast, director or genre contains an apostrophe,
                    // all five are stripped. Cover, dates, ratings, trailer and run time are
                    // always stored as received.
                    if (seriesName.contains("'") || plot.contains("'") || cast.contains("'") || director.contains("'") ||
                            genre.contains("'")) {
                        String newSeriesName = seriesName.replaceAll("'", "");
                        String newPlot = plot.replaceAll("'", "");
                        String newCast = cast.replaceAll("'", "");
                        String newDirector = director.replaceAll("'", "");
                        String newGenre = genre.replaceAll("'", "");
                        SeriesStreamsGetterSetter s = new SeriesStreamsGetterSetter(num, newSeriesName, seriesId, cover, newPlot, newCast, newDirector, newGenre, releaseDate, lastModified, ratingTen, ratingFive
                                , backdropPath, youtubeTrailer, episodeRunTime, categoryId);
                        data_list.add(s);
                    } else {
                        SeriesStreamsGetterSetter s = new SeriesStreamsGetterSetter(num, seriesName, seriesId, cover, plot, cast, director, genre, releaseDate, lastModified, ratingTen, ratingFive
                                , backdropPath, youtubeTrailer, episodeRunTime, categoryId);
                        data_list.add(s);
                    }
                }
                Constants.AllData.setSeriesStreamsGetterSetters(data_list);
                // Counts series per category using the list that get_series_categories2 set
                // earlier.
                KtUtil.Companion.setSeriesCategoriesCount(getEditableSharedPreferences(), userName,
                        Constants.AllData.getSeriesCategoryGetterSetters(),
                        Constants.AllData.getSeriesStreamsGetterSetters());
                getEditableSharedPreferences().putString("seriesCount", data_list.size() + "").apply();

            }
        } catch (Exception e) {
        }

    }

    /**
     * Applies exactly the rules of get_movie_streams2 to the latest-movies response, but stores
     * into the latest list and latestMoviesCount, with no per-category counting.
     */
    private void get_latest_movie_streams2(String response) {

        ArrayList<MovieStreamsGetterSetter> data_list = new ArrayList<>();
        if (response != null && !response.isEmpty()) {
            try {
                int num;
                String movieName;
                String streamType;
                int streamId;
                int categoryId;
                int customSid;
                String streamIcon;
                String added;
                String ratingFive;
                String directSource;
                String containerExtension;
                String rating;
                JSONArray jsonArray = new JSONArray(response);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    String categoryIdStr = jsonObject.getString("category_id");
                    if (categoryIdStr.isEmpty() || categoryIdStr == null || categoryIdStr.equals("null")) {
                        continue;
                    }
                    categoryId = jsonObject.getInt("category_id");
                    num = jsonObject.getInt("num");
                    movieName = jsonObject.optString("name");
                    streamType = jsonObject.getString("stream_type");
                    streamId = jsonObject.getInt("stream_id");
                    streamIcon = jsonObject.getString("stream_icon");
                    rating = jsonObject.optString("rating");
                    added = jsonObject.getString("added");
                    customSid = jsonObject.optInt("custom_sid");
                    ratingFive = jsonObject.getString("rating_5based");
                    directSource = jsonObject.optString("direct_source");
                    containerExtension = jsonObject.getString("container_extension");
                    if (movieName.contains("'")) {
                        String newMovieName = movieName.replaceAll("'", "");
                        MovieStreamsGetterSetter s = new MovieStreamsGetterSetter(num, newMovieName, streamType, streamId, streamIcon, rating, ratingFive, added, categoryId, containerExtension, customSid, directSource);
                        data_list.add(s);
                    } else {
                        MovieStreamsGetterSetter s = new MovieStreamsGetterSetter(num, movieName, streamType, streamId, streamIcon, rating, ratingFive, added, categoryId, containerExtension, customSid, directSource);
                        data_list.add(s);
                    }
                }
                // Kept apart from the main movie list, so the two never overwrite each other.
                Constants.AllData.setLatestMovieStreamsGetterSetters(data_list);
                getEditableSharedPreferences().putString("latestMoviesCount", data_list.size() + "").apply();

            } catch (Exception e) {
            }
        }
    }

    /**
     * Applies exactly the rules of get_series_streams2 to the latest-series response, including the
     * unchecked null, and stores into the latest list and latestSeriesCount.
     */
    private void get_latest_series_streams2(String response) {
        ArrayList<SeriesStreamsGetterSetter> data_list = new ArrayList<>();
        try {
            if (!response.isEmpty()) {
                int num;
                int categoryId;
                String seriesName;
                int seriesId;
                String cover;
                String plot;
                String cast;
                String director;
                String genre;
                String releaseDate;
                String lastModified;
                String youtubeTrailer;
                String ratingFive;
                String episodeRunTime;
                JSONArray jsonArray = new JSONArray(response);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    String categoryIdStr = jsonObject.get("category_id").toString();
                    if (categoryIdStr.isEmpty() || categoryIdStr.equals("null")) {
                        continue;
                    }
                    categoryId = Integer.parseInt(categoryIdStr);
                    num = jsonObject.optInt("num");
                    seriesName = jsonObject.optString("name");
                    seriesId = jsonObject.optInt("series_id");
                    cover = jsonObject.optString("cover");
                    plot = jsonObject.optString("plot");
                    cast = jsonObject.optString("cast");
                    director = jsonObject.optString("director");
                    genre = jsonObject.optString("genre");
                    releaseDate = jsonObject.optString("releaseDate");
                    lastModified = jsonObject.optString("last_modified");
                    String ratingTen = jsonObject.optString("rating");
                    ratingFive = jsonObject.optString("rating_5based");
                    JSONArray backdrops = jsonObject.optJSONArray("backdrop_path");
                    String backdropPath = backdrops != null ? backdrops.optString(0) : "";
                    youtubeTrailer = jsonObject.optString("youtube_trailer");
                    episodeRunTime = jsonObject.optString("episode_run_time");
                    if (seriesName.contains("'") || plot.contains("'") || cast.contains("'") || director.contains("'") ||
                            genre.contains("'")) {
                        String newSeriesName = seriesName.replaceAll("'", "");
                        String newPlot = plot.replaceAll("'", "");
                        String newCast = cast.replaceAll("'", "");
                        String newDirector = director.replaceAll("'", "");
                        String newGenre = genre.replaceAll("'", "");
                        SeriesStreamsGetterSetter s = new SeriesStreamsGetterSetter(num, newSeriesName, seriesId, cover, newPlot, newCast, newDirector, newGenre, releaseDate, lastModified, ratingTen, ratingFive
                                , backdropPath, youtubeTrailer, episodeRunTime, categoryId);
                        data_list.add(s);
                    } else {
                        SeriesStreamsGetterSetter s = new SeriesStreamsGetterSetter(num, seriesName, seriesId, cover, plot, cast, director, genre, releaseDate, lastModified, ratingTen, ratingFive
                                , backdropPath, youtubeTrailer, episodeRunTime, categoryId);
                        data_list.add(s);
                    }
                }
                // Kept apart from the main series list; no per-category counts are computed for
                // it.
                Constants.AllData.setLatestSeriesStreamsGetterSetters(data_list);
                getEditableSharedPreferences().putString("latestSeriesCount", data_list.size() + "").apply();

            }
        } catch (Exception e) {
        }
    }

    /**
     * A no-argument overload that caches the LPTV_PREF handle. Calls with a name and mode still go
     * to the inherited Context method, as getEditableSharedPreferences does.
     */
    private SharedPreferences getSharedPreferences() {
        if (sharedPreferences != null) {
            return sharedPreferences;
        }
        sharedPreferences = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    /**
     * Returns one editor shared by every caller. Edits from the parsers, the blanking in
     * initiateData and clear() in the account-expired handlers all queue on it, and each apply()
     * commits whatever is pending.
     */
    private SharedPreferences.Editor getEditableSharedPreferences() {
        if (spEditor != null) {
            return spEditor;
        }
        spEditor = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).edit();
        return spEditor;
    }

    /**
     * Three outcomes: not logged in goes to login; just logged in forces a download when online;
     * otherwise the refresh-window check decides between downloading and the cache.
     */
    private void checkIsLoggedIn() {
        if (SharedPrefManager.getLoginInstance(this).isUserLogin()) {

            if (isFromLogin) {
                // A fresh login always downloads, because a cache from an earlier account or
                // session is never used on this path.
                if (new CheckInternetConnection().netCheck(this)) {
                    initiateData();
                } else {
                    Toast.makeText(this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    // Repeats the login and connectivity checks two seconds later, while this
                    // screen is still open.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                checkIsLoggedIn();
                            }
                        }
                    }, 2000);
                }
            } else {
                // Returning users go through checkDate instead of downloading every launch.
                checkDate();
            }
        } else {
            GotoLoginActivity();
        }
    }

    /**
     * Keeps at most one download per day: the saved timestamp is the earliest time the next
     * download may start.
     */
    private void checkDate() {
        long savedTimestamp = getSharedPreferences().getLong("savedTimestamp", 0);
        // With 0 (never stored) the cache branch runs. Example: the saved value is an hour before
        // now, so a download starts and the value becomes now plus 24 hours. A relaunch three
        // hours later then loads the cache.
        if (Calendar.getInstance().getTimeInMillis() > savedTimestamp && savedTimestamp != 0) {
            Calendar c = Calendar.getInstance();
            // Calendar.DATE adds one calendar day to the current time, in the device's zone.
            c.add(Calendar.DATE, 1);
            getEditableSharedPreferences().putLong("savedTimestamp", c.getTimeInMillis()).apply();
            initiateData();
        } else {
            // Loads the raw strings from the last finished download. The keys must match those put
            // by the request chain, because fetchData looks them up by name.
            Constants.AllDataMap = FileUtils.readStringsFromFile(this);
            fetchData();
        }
    }

    /**
     * Turns whatever raw strings Constants.AllDataMap holds, fresh or cached, into typed lists and
     * then opens the dashboard. It is the single exit for both the download and the cache paths.
     */
    private void fetchData() {
        txtApiNum.setText("Getting Ready...");
        // doWork does the parsing and its return value is not used. thenDoUiRelatedWork runs after
        // it and touches the views.
        Needle.onMainThread().execute(new UiRelatedTask<Integer>() {
            @Override
            protected Integer doWork() {
                // Categories are parsed before streams because the stream parsers' KtUtil counting
                // reads the category lists. A missing key gives null, which each parser turns into
                // "leave that list unchanged".
                get_live_categories2(Constants.AllDataMap.get("liveCategories"));
                get_movie_categories2(Constants.AllDataMap.get("movieCategories"));
                get_series_categories2(Constants.AllDataMap.get("seriesCategories"));
                get_live_streams2(Constants.AllDataMap.get("liveStreams"));
                get_movie_streams2(Constants.AllDataMap.get("movieStreams"));
                get_latest_movie_streams2(Constants.AllDataMap.get("latestMovieStreams"));
                get_series_streams2(Constants.AllDataMap.get("seriesStreams"));
                get_latest_series_streams2(Constants.AllDataMap.get("latestSeriesStreams"));
                return 0;
            }

            @Override
            protected void thenDoUiRelatedWork(Integer integer) {
                // Navigation happens only after all eight parsers have returned, so the dashboard
                // starts with every list already in place.
                txtApiNum.setText("Done");
                GotoDashboardActivity();
            }
        });
    }

    /**
     * Initializing all data
     */
    private void initiateData() {
        // The five counts read as "" until the parsers write new values, so a list that fails to
        // parse shows no count instead of an older one.
        getEditableSharedPreferences().putString("latestMoviesCount", "").apply();
        getEditableSharedPreferences().putString("latestSeriesCount", "").apply();
        getEditableSharedPreferences().putString("moviesCount", "").apply();
        getEditableSharedPreferences().putString("seriesCount", "").apply();
        getEditableSharedPreferences().putString("channelsCount", "").apply();
        // A new AllData and map ensure that lists from an earlier session cannot mix with the
        // download about to start.
        Constants.AllData = new AllData();
        Constants.AllDataMap = new HashMap<>();
        try {
            // Starts the request chain. Only exceptions thrown while building or queuing the first
            // request land in this catch; later failures are handled by each request's listeners.
            get_live_categories();
        } catch (Exception e) {
        }
    }

    /**
     * Fetch Live Tv Categories JSONArray
     */
    private void get_live_categories() {
        // First link of the chain: live categories. Success moves to live streams, while an empty
        // response or any error replaces the in-memory map with the saved file and parses that
        // instead.
        txtApiNum.setText("Loading Live TV...");
        // Clears the map again, so anything put before this request is dropped.
        Constants.AllDataMap = new HashMap<>();
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, server_protocol + "://" + url + ":" + port + "/player_api.php?username=" + Uri.encode(userName) + "&password=" + Uri.encode(password) + "&action=get_live_categories",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A null or empty body is treated like a failure: the cached strings are
                        // loaded and parsed instead.
                        if (response != null && !response.isEmpty()) {

                            try {
                                Constants.AllDataMap.put("liveCategories", response);
                                Log.d("EEEEEEEEEEEEEEEE", "Live Categories Loaded");
                                // Stored under "liveCategories", the key fetchData reads, before
                                // the next request starts.
                                get_live_streams();
                            } catch (Exception e) {
                                Constants.AllDataMap = FileUtils.readStringsFromFile(SplashActivity.this);
                                fetchData();
                            }
                        } else {
                            Constants.AllDataMap = FileUtils.readStringsFromFile(SplashActivity.this);
                            fetchData();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The fallback runs before the error is classified, so the cached data loads and
                // the dashboard opens while the toast explains what went wrong.
                Constants.AllDataMap = FileUtils.readStringsFromFile(SplashActivity.this);
                fetchData();
                try {
                    // The first matching branch wins. NoConnectionError comes first and is split
                    // by whether the device itself has an active network: with one, the server is
                    // blamed; without one, the device.
                    if (volleyError instanceof NoConnectionError) {
                        ConnectivityManager cm =
                                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo activeNetwork = null;
                        if (cm != null) {
                            activeNetwork = cm.getActiveNetworkInfo();
                        }
                        boolean isConnected = activeNetwork != null &&
                                activeNetwork.isConnectedOrConnecting();
                        if (isConnected) {
                            Toast.makeText(SplashActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SplashActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (volleyError instanceof NetworkError || volleyError.getCause() instanceof ConnectException || (volleyError.getCause() != null && volleyError.getCause().getMessage() != null && volleyError.getCause().getMessage().contains("connection"))) {
                        // Reached for NetworkError, for a ConnectException cause, or for a cause
                        // whose message contains lowercase "connection". An error with no cause,
                        // such as a ServerError, goes on to the branches below.
                        Toast.makeText(SplashActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError.getCause() instanceof MalformedURLException) {
                        // A MalformedURLException cause points at the URL built from the stored
                        // address fields.
                        Toast.makeText(SplashActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof ParseError || volleyError.getCause() instanceof IllegalStateException || volleyError.getCause() instanceof JSONException ||
                            volleyError.getCause() instanceof XmlPullParserException) {
                        // Volley ParseError, or a cause from JSON, XML or illegal-state parsing.
                        Toast.makeText(SplashActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (volleyError.getCause() instanceof OutOfMemoryError) {
                        // An OutOfMemoryError cause gets its own message, separate from the parse
                        // branch above.
                        Toast.makeText(SplashActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof AuthFailureError) {
                        // AuthFailureError is the Volley type for authentication failures.
                        Toast.makeText(SplashActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof ServerError || volleyError.getCause() instanceof ServerError) {
                        // ServerError, either as the error itself or wrapped as its cause.
                        Toast.makeText(SplashActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof TimeoutError || volleyError.getCause() instanceof SocketTimeoutException
                            || volleyError.getCause() instanceof ConnectTimeoutException ||
                            volleyError.getCause() instanceof SocketException || (volleyError.getCause() != null && volleyError.getCause().getMessage() != null
                            && volleyError.getCause().getMessage().contains("Connection timed out"))) {
                        // Besides TimeoutError, any SocketException or connect-timeout cause, or a
                        // cause message containing "Connection timed out", counts as a timeout.
                        Toast.makeText(SplashActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SplashActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception thrown while classifying ends here.
                    Toast.makeText(SplashActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 120000 ms timeout, one retry, multiplier 1. Volley adds timeout × multiplier before
        // retrying, so the retry waits 240000 ms, about six minutes worst case for one request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                1,
                1));
        try {
            // The request goes into the app-wide queue. An exception while queuing is swallowed,
            // and then no listener of this request ever runs.
            SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Fetch Movies Categories JSONArray
     */
    private void get_movie_categories() {
        // Movie categories. A non-empty body moves to movie streams, an empty body is treated as
        // an expired account, and a Volley error goes on from series categories, as an exception
        // does.
        txtApiNum.setText("Loading Movies...");
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, server_protocol + "://" + url + ":" + port + "/player_api.php?username=" + Uri.encode(userName) + "&password=" + Uri.encode(password) + "&action=get_vod_categories",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Both null and empty count as an empty body here.
                        if (response != null && !response.isEmpty()) {

                            try {
                                Constants.AllDataMap.put("movieCategories", response);
                                txtApiNum.setText("Movie Categories Loaded");
                                Log.d("EEEEEEEEEEEEEEEE", "Movie Categories Loaded");
                                // Stored under "movieCategories" before the next request.
                                get_movie_streams();
                            } catch (Exception e) {
                                txtApiNum.setText("Movie Categories Error: " + e.getMessage());
                                Log.d("EEEEEEEEEEEEEEEE", "Movie Categories Error: " + e.getMessage());
                                // If storing or starting the next request throws, movie streams
                                // and latest movies are skipped and the chain goes on from series
                                // categories.
                                get_series_categories();
                            }
                        } else {
                            // An empty body logs the user out, wipes LPTV_PREF through the shared
                            // editor and returns to login, with touch re-enabled first.
                            enableTouch();
                            Toast.makeText(SplashActivity.this, "Account is no longer available, Please Login Again!", Toast.LENGTH_SHORT).show();
                            SharedPrefManager.getLoginInstance(SplashActivity.this).logout();
                            getEditableSharedPreferences().clear().apply();
                            Intent intent = new Intent(SplashActivity.this, LoginUsernamePasswordActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The status text shows Volley's message, which may be null and then reads "null".
                txtApiNum.setText("Movie Categories Error: " + volleyError.getMessage());
                get_series_categories();
                try {
                    if (volleyError instanceof NoConnectionError) {
                        ConnectivityManager cm =
                                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo activeNetwork = null;
                        if (cm != null) {
                            activeNetwork = cm.getActiveNetworkInfo();
                        }
                        boolean isConnected = activeNetwork != null &&
                                activeNetwork.isConnectedOrConnecting();
                        if (isConnected) {
                            Toast.makeText(SplashActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SplashActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (volleyError instanceof NetworkError || volleyError.getCause() instanceof ConnectException || (volleyError.getCause() != null && volleyError.getCause().getMessage() != null && volleyError.getCause().getMessage().contains("connection"))) {
                        Toast.makeText(SplashActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError.getCause() instanceof MalformedURLException) {
                        Toast.makeText(SplashActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof ParseError || volleyError.getCause() instanceof IllegalStateException || volleyError.getCause() instanceof JSONException ||
                            volleyError.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(SplashActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (volleyError.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(SplashActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof AuthFailureError) {
                        Toast.makeText(SplashActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof ServerError || volleyError.getCause() instanceof ServerError) {
                        Toast.makeText(SplashActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof TimeoutError || volleyError.getCause() instanceof SocketTimeoutException
                            || volleyError.getCause() instanceof ConnectTimeoutException ||
                            volleyError.getCause() instanceof SocketException || (volleyError.getCause() != null && volleyError.getCause().getMessage() != null
                            && volleyError.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(SplashActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SplashActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(SplashActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same retry policy as every request in the chain: 120000 ms, then one retry at 240000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                1,
                1));
        try {
            SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Fetch Series Categories JSONArray
     */
    private void get_series_categories() {
        // Series categories. A non-empty body moves to the series list, an empty body is treated
        // as an expired account, and an error parses whatever has been gathered so far.
        txtApiNum.setText("Loading Series...");
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, server_protocol + "://" + url + ":" + port + "/player_api.php?username=" + Uri.encode(userName) + "&password=" + Uri.encode(password) + "&action=get_series_categories",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Null and empty both count as an empty body.
                        if (response != null && !response.isEmpty()) {

                            try {
                                Constants.AllDataMap.put("seriesCategories", response);
                                Log.d("EEEEEEEEEEEEEEEE", "Series Categories Loaded");
                                // Stored under "seriesCategories" before the next request.
                                get_series_streams();
                            } catch (Exception e) {
                                Log.d("EEEEEEEEEEEEEEEE", "Series Categories Error: " + e.getMessage());
                                // On an exception, fetchData parses the partial in-memory map
                                // (live and movie data) without saving it, so the file keeps the
                                // previous full download.
                                fetchData();
                            }
                        } else {
                            // Same account-expired handling as movie categories, but
                            // finishAffinity closes every activity of this task, not just the
                            // splash.
                            enableTouch();
                            Toast.makeText(SplashActivity.this, "Account is no longer available, Please Login Again!", Toast.LENGTH_SHORT).show();
                            SharedPrefManager.getLoginInstance(SplashActivity.this).logout();
                            getEditableSharedPreferences().clear().apply();
                            Intent intent = new Intent(SplashActivity.this, LoginUsernamePasswordActivity.class);
                            startActivity(intent);
                            finishAffinity();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The partial map is parsed and the dashboard opened while the toast shows;
                // nothing is saved to file on this path.
                fetchData();
                try {
                    if (volleyError instanceof NoConnectionError) {
                        ConnectivityManager cm =
                                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo activeNetwork = null;
                        if (cm != null) {
                            activeNetwork = cm.getActiveNetworkInfo();
                        }
                        boolean isConnected = activeNetwork != null &&
                                activeNetwork.isConnectedOrConnecting();
                        if (isConnected) {
                            Toast.makeText(SplashActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SplashActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (volleyError instanceof NetworkError || volleyError.getCause() instanceof ConnectException || (volleyError.getCause() != null && volleyError.getCause().getMessage() != null && volleyError.getCause().getMessage().contains("connection"))) {
                        Toast.makeText(SplashActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError.getCause() instanceof MalformedURLException) {
                        Toast.makeText(SplashActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof ParseError || volleyError.getCause() instanceof IllegalStateException || volleyError.getCause() instanceof JSONException ||
                            volleyError.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(SplashActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (volleyError.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(SplashActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof AuthFailureError) {
                        Toast.makeText(SplashActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof ServerError || volleyError.getCause() instanceof ServerError) {
                        Toast.makeText(SplashActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof TimeoutError || volleyError.getCause() instanceof SocketTimeoutException
                            || volleyError.getCause() instanceof ConnectTimeoutException ||
                            volleyError.getCause() instanceof SocketException || (volleyError.getCause() != null && volleyError.getCause().getMessage() != null
                            && volleyError.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(SplashActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SplashActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(SplashActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();

                }
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                1,
                1));
        try {
            SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Fetch Live Tv Streams JSONArray
     */
    private void get_live_streams() {
        // Live streams. Every outcome moves on to movie categories, so a failure here never stops
        // the chain; the live list is simply missing or stale.
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, server_protocol + "://" + url + ":" + port + "/player_api.php?username=" + Uri.encode(userName) + "&password=" + Uri.encode(password) + "&action=get_live_streams",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {

                            // The body is stored without a null or empty check. fetchData's parser
                            // later treats either as "leave the live stream list unchanged".
                            Constants.AllDataMap.put("liveStreams", response);
                            Log.d("EEEEEEEEEEEEEEEE", "Live Streams Loaded");
                            get_movie_categories();
                        } catch (Exception e) {
                            Log.d("EEEEEEEEEEEEEEEE", "Live Streams Error: " + e.getMessage());
                            get_movie_categories();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Continues the chain before classifying the error.
                get_movie_categories();
                try {
                    if (volleyError instanceof NoConnectionError) {
                        ConnectivityManager cm =
                                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo activeNetwork = null;
                        if (cm != null) {
                            activeNetwork = cm.getActiveNetworkInfo();
                        }
                        boolean isConnected = activeNetwork != null &&
                                activeNetwork.isConnectedOrConnecting();
                        if (isConnected) {
                            Toast.makeText(SplashActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SplashActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (volleyError instanceof NetworkError || volleyError.getCause() instanceof ConnectException || (volleyError.getCause() != null && volleyError.getCause().getMessage() != null && volleyError.getCause().getMessage().contains("connection"))) {
                        Toast.makeText(SplashActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError.getCause() instanceof MalformedURLException) {
                        Toast.makeText(SplashActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof ParseError || volleyError.getCause() instanceof IllegalStateException || volleyError.getCause() instanceof JSONException ||
                            volleyError.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(SplashActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (volleyError.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(SplashActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof AuthFailureError) {
                        Toast.makeText(SplashActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof ServerError || volleyError.getCause() instanceof ServerError) {
                        Toast.makeText(SplashActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof TimeoutError || volleyError.getCause() instanceof SocketTimeoutException
                            || volleyError.getCause() instanceof ConnectTimeoutException ||
                            volleyError.getCause() instanceof SocketException || (volleyError.getCause() != null && volleyError.getCause().getMessage() != null
                            && volleyError.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(SplashActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SplashActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(SplashActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();

                }
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                1,
                1));
        try {
            SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Requests xmltv.php, which takes only the credentials and no action parameter. The body is
     * stored under "liveEpg" and the chain then moves to movie categories; fetchData does not read
     * this key, so it is only kept in the map and the saved file.
     */
    private void get_live_epg() {
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, server_protocol + "://" + url + ":" + port + "/xmltv.php?username=" + Uri.encode(userName) + "&password=" + Uri.encode(password),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            Needle.onMainThread().execute(new UiRelatedTask<Integer>() {
                                @Override
                                protected Integer doWork() {
                                    // The map write runs in doWork, and the next request starts
                                    // only afterwards from thenDoUiRelatedWork.
                                    Constants.AllDataMap.put("liveEpg", response);
                                    return 0;
                                }

                                @Override
                                protected void thenDoUiRelatedWork(Integer integer) {
                                    Log.d("EEEEEEEEEEEEEEEE", "Live Epg Loaded");
                                    get_movie_categories();
                                }
                            });
                        } catch (Exception e) {
                            Log.d("EEEEEEEEEEEEEEEE", "Live Epg Error: " + e.getMessage());
                            get_movie_categories();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // As with live streams, an EPG failure never stops the chain.
                get_movie_categories();
                try {
                    if (volleyError instanceof NoConnectionError) {
                        ConnectivityManager cm =
                                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo activeNetwork = null;
                        if (cm != null) {
                            activeNetwork = cm.getActiveNetworkInfo();
                        }
                        boolean isConnected = activeNetwork != null &&
                                activeNetwork.isConnectedOrConnecting();
                        if (isConnected) {
                            Toast.makeText(SplashActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SplashActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (volleyError instanceof NetworkError || volleyError.getCause() instanceof ConnectException || (volleyError.getCause() != null && volleyError.getCause().getMessage() != null && volleyError.getCause().getMessage().contains("connection"))) {
                        Toast.makeText(SplashActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError.getCause() instanceof MalformedURLException) {
                        Toast.makeText(SplashActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof ParseError || volleyError.getCause() instanceof IllegalStateException || volleyError.getCause() instanceof JSONException ||
                            volleyError.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(SplashActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (volleyError.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(SplashActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof AuthFailureError) {
                        Toast.makeText(SplashActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof ServerError || volleyError.getCause() instanceof ServerError) {
                        Toast.makeText(SplashActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof TimeoutError || volleyError.getCause() instanceof SocketTimeoutException
                            || volleyError.getCause() instanceof ConnectTimeoutException ||
                            volleyError.getCause() instanceof SocketException || (volleyError.getCause() != null && volleyError.getCause().getMessage() != null
                            && volleyError.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(SplashActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SplashActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(SplashActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();

                }
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                1,
                1));
        try {
            SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Fetch Movies Streams JSONArray
     */
    private void get_movie_streams() {
        // Movie streams. Success moves to latest movies, and an exception or a Volley error skips
        // to series categories.
        txtApiNum.setText("Loading Movie Streams...");
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, server_protocol + "://" + url + ":" + port + "/player_api.php?username=" + Uri.encode(userName) + "&password=" + Uri.encode(password) + "&action=get_vod_streams",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            // Stored under "movieStreams" without a null or empty check; the
                            // parser treats either as "leave unchanged".
                            Constants.AllDataMap.put("movieStreams", response);
                            txtApiNum.setText("Movie Streams Loaded");
                            Log.d("EEEEEEEEEEEEEEEE", "Movie Streams Loaded");
                            getLatestMovies();
                        } catch (Exception e) {
                            txtApiNum.setText("Movie Streams Error: " + e.getMessage());
                            Log.d("EEEEEEEEEEEEEEEE", "Movie Streams Error: " + e.getMessage());
                            get_series_categories();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // As in get_movie_categories, the status text shows Volley's message, which may be
                // null.
                txtApiNum.setText("Movie Streams Error: " + volleyError.getMessage());
                get_series_categories();
                try {
                    if (volleyError instanceof NoConnectionError) {
                        ConnectivityManager cm =
                                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = null;
                        if (cm != null) {
                            activeNetwork = cm.getActiveNetworkInfo();
                        }
                        boolean isConnected = activeNetwork != null &&
                                activeNetwork.isConnectedOrConnecting();
                        if (isConnected) {
                            Toast.makeText(SplashActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SplashActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (volleyError instanceof NetworkError || volleyError.getCause() instanceof ConnectException || (volleyError.getCause() != null && volleyError.getCause().getMessage() != null && volleyError.getCause().getMessage().contains("connection"))) {
                        Toast.makeText(SplashActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError.getCause() instanceof MalformedURLException) {
                        Toast.makeText(SplashActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof ParseError || volleyError.getCause() instanceof IllegalStateException || volleyError.getCause() instanceof JSONException ||
                            volleyError.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(SplashActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (volleyError.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(SplashActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof AuthFailureError) {
                        Toast.makeText(SplashActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof ServerError || volleyError.getCause() instanceof ServerError) {
                        Toast.makeText(SplashActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof TimeoutError || volleyError.getCause() instanceof SocketTimeoutException
                            || volleyError.getCause() instanceof ConnectTimeoutException ||
                            volleyError.getCause() instanceof SocketException || (volleyError.getCause() != null && volleyError.getCause().getMessage() != null
                            && volleyError.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(SplashActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SplashActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(SplashActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();

                }
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                1,
                1));
        try {
            SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Fetch Series Stream JSONArray
     */
    private void get_series_streams() {
        // Series list. A non-empty body moves to latest series, an empty body ends the download
        // early with a save, and errors or exceptions parse the in-memory map without saving.
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, server_protocol + "://" + url + ":" + port + "/player_api.php?username=" + Uri.encode(userName) + "&password=" + Uri.encode(password) + "&action=get_series",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // An empty body saves what has been gathered so far and parses it,
                            // skipping latest series. A null body throws here and goes to the
                            // catch, which parses without saving.
                            if (response.isEmpty()) {
                                FileUtils.saveStringsToFile(SplashActivity.this, Constants.AllDataMap);
                                fetchData();
                            } else {
                                // Stored under "seriesStreams" before the last request.
                                Constants.AllDataMap.put("seriesStreams", response);
                                Log.d("EEEEEEEEEEEEEEEE", "Series Streams Loaded");
                                getLatestSeries();
                            }
                        } catch (Exception e) {
                            Log.e("EEEEEEEEEEEEEEEE", "Series Streams Error: " + e.getMessage());
                            fetchData();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The chain ends here on error: the partial map is parsed and the saved file keeps
                // the previous full download.
                fetchData();
                try {
                    if (volleyError instanceof NoConnectionError) {
                        ConnectivityManager cm =
                                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo activeNetwork = null;
                        if (cm != null) {
                            activeNetwork = cm.getActiveNetworkInfo();
                        }
                        boolean isConnected = activeNetwork != null &&
                                activeNetwork.isConnectedOrConnecting();
                        if (isConnected) {
                            Toast.makeText(SplashActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SplashActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (volleyError instanceof NetworkError || volleyError.getCause() instanceof ConnectException || (volleyError.getCause() != null && volleyError.getCause().getMessage() != null && volleyError.getCause().getMessage().contains("connection"))) {
                        Toast.makeText(SplashActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError.getCause() instanceof MalformedURLException) {
                        Toast.makeText(SplashActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof ParseError || volleyError.getCause() instanceof IllegalStateException || volleyError.getCause() instanceof JSONException ||
                            volleyError.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(SplashActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (volleyError.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(SplashActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof AuthFailureError) {
                        Toast.makeText(SplashActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof ServerError || volleyError.getCause() instanceof ServerError) {
                        Toast.makeText(SplashActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof TimeoutError || volleyError.getCause() instanceof SocketTimeoutException
                            || volleyError.getCause() instanceof ConnectTimeoutException ||
                            volleyError.getCause() instanceof SocketException || (volleyError.getCause() != null && volleyError.getCause().getMessage() != null
                            && volleyError.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(SplashActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SplashActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(SplashActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                1,
                1));
        try {
            SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Fetch Latest movies
     */
    private void getLatestMovies() {
        // Latest movies. Every response, empty or not, and every Volley error moves on to series
        // categories.
        txtApiNum.setText("Latest Movie Streams...");
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, server_protocol + "://" + url + ":" + port + "/player_api.php?username=" + Uri.encode(userName) + "&password=" + Uri.encode(password) + "&action=get_vod_latest",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response != null && !response.isEmpty()) {

                            try {
                                // Stored under "latestMovieStreams". An empty body is logged and
                                // skipped, so that key stays absent and the latest-movies list is
                                // left unchanged.
                                Constants.AllDataMap.put("latestMovieStreams", response);
                                txtApiNum.setText("Latest Movie Streams Loaded");
                                Log.d("EEEEEEEEEEEEEEEE", "Latest Movie Streams Loaded");
                                get_series_categories();
                            } catch (Exception e) {
                                txtApiNum.setText("Latest Movie Streams Error: " + e.getMessage());
                                Log.d("EEEEEEEEEEEEEEEE", "Latest Movie Streams Error: " + e.getMessage());
                                get_series_categories();
                            }
                        } else {
                            Log.d("EEEEEEEEEEEEEEEE", "Latest Movie Streams Empty Response");
                            get_series_categories();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                txtApiNum.setText("Latest Movie Streams Error: " + volleyError.getMessage());
                Log.d("EEEEEEEEEEEEEEEE", "Latest Movie Streams Error: " + volleyError.getMessage());
                get_series_categories();
                try {
                    if (volleyError instanceof NoConnectionError) {
                        ConnectivityManager cm =
                                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo activeNetwork = null;
                        if (cm != null) {
                            activeNetwork = cm.getActiveNetworkInfo();
                        }
                        boolean isConnected = activeNetwork != null &&
                                activeNetwork.isConnectedOrConnecting();
                        if (isConnected) {
                            Toast.makeText(SplashActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SplashActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (volleyError instanceof NetworkError || volleyError.getCause() instanceof ConnectException || (volleyError.getCause() != null && volleyError.getCause().getMessage() != null && volleyError.getCause().getMessage().contains("connection"))) {
                        Toast.makeText(SplashActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError.getCause() instanceof MalformedURLException) {
                        Toast.makeText(SplashActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof ParseError || volleyError.getCause() instanceof IllegalStateException || volleyError.getCause() instanceof JSONException ||
                            volleyError.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(SplashActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (volleyError.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(SplashActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof AuthFailureError) {
                        Toast.makeText(SplashActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof ServerError || volleyError.getCause() instanceof ServerError) {
                        Toast.makeText(SplashActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof TimeoutError || volleyError.getCause() instanceof SocketTimeoutException
                            || volleyError.getCause() instanceof ConnectTimeoutException ||
                            volleyError.getCause() instanceof SocketException || (volleyError.getCause() != null && volleyError.getCause().getMessage() != null
                            && volleyError.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(SplashActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SplashActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(SplashActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                1,
                1));
        try {
            SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Fetch Latest series
     */
    private void getLatestSeries() {
        // Last link of the chain. On success the whole map is saved so a later launch inside the
        // refresh window can load it, and then the data is parsed and the dashboard opened.
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, server_protocol + "://" + url + ":" + port + "/player_api.php?username=" + Uri.encode(userName) + "&password=" + Uri.encode(password) + "&action=get_series_latest",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body is stored without a check; get_latest_series_streams2 later
                            // swallows a null and skips an empty one.
                            Constants.AllDataMap.put("latestSeriesStreams", response);
                            Log.d("EEEEEEEEEEEEEEEE", "Latest Series Streams Loaded");
                            // The save comes before fetchData, so the file matches what the
                            // dashboard is about to show. If saving throws, the catch still parses
                            // the in-memory map.
                            FileUtils.saveStringsToFile(SplashActivity.this, Constants.AllDataMap);
                            fetchData();
                        } catch (Exception e) {
                            Log.d("EEEEEEEEEEEEEEEE", "Latest Series Streams Error: " + e.getMessage());
                            fetchData();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("EEEEEEEEEEEEEEEE", "Latest Series Streams Error: " + volleyError.getMessage());
                // On error the in-memory map is parsed without saving, so the next cached launch
                // reads the older file.
                fetchData();
                try {
                    if (volleyError instanceof NoConnectionError) {
                        ConnectivityManager cm =
                                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo activeNetwork = null;
                        if (cm != null) {
                            activeNetwork = cm.getActiveNetworkInfo();
                        }
                        boolean isConnected = activeNetwork != null &&
                                activeNetwork.isConnectedOrConnecting();
                        if (isConnected) {
                            Toast.makeText(SplashActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SplashActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (volleyError instanceof NetworkError || volleyError.getCause() instanceof ConnectException || (volleyError.getCause() != null && volleyError.getCause().getMessage() != null && volleyError.getCause().getMessage().contains("connection"))) {
                        Toast.makeText(SplashActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError.getCause() instanceof MalformedURLException) {
                        Toast.makeText(SplashActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof ParseError || volleyError.getCause() instanceof IllegalStateException || volleyError.getCause() instanceof JSONException ||
                            volleyError.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(SplashActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (volleyError.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(SplashActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof AuthFailureError) {
                        Toast.makeText(SplashActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof ServerError || volleyError.getCause() instanceof ServerError) {
                        Toast.makeText(SplashActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof TimeoutError || volleyError.getCause() instanceof SocketTimeoutException
                            || volleyError.getCause() instanceof ConnectTimeoutException ||
                            volleyError.getCause() instanceof SocketException || (volleyError.getCause() != null && volleyError.getCause().getMessage() != null
                            && volleyError.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(SplashActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SplashActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(SplashActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                1,
                1));
        try {
            SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        } catch (Exception e) {
        }
    }
}
