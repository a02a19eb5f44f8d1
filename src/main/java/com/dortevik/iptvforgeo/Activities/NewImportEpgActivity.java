/*
 * Downloads the live stream list for the stored account and saves it as the EPG stream table, then
 * opens EpgCategoryActivity. onCreate creates the database, applies the background and calls
 * initiate, which reads the stored credentials and the EPG automation flag and sends one Volley
 * GET. The success listener parses the JSON array on the main thread into a list. A Needle
 * background task then replaces the stored rows, and its UI step starts the next screen, finishes
 * this one and, if automation is on, saves the next import time. Failures become toasts that name
 * the error kind; onResume repeats the dashboard's lazy Fetch and theme setup and applies
 * immersive flags.
 */
package com.dortevik.iptvforgeo.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.LiveStreamGetterSetter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.fetch.fetch2.Fetch;
import com.dortevik.iptvforgeo.fetch.fetch2.FetchConfiguration;
import com.dortevik.iptvforgeo.utility.BaseActivity;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.Node;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import needle.Needle;
import needle.UiRelatedTask;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class NewImportEpgActivity extends BaseActivity {
    RelativeLayout root;
    private Database database;
    SharedPreferences prefManager;
    /**
     * The literal "true" is the only value that schedules the next automatic import; the default
     * "" does not.
     */
    String userName, password, CheckEPGAutomation = "";
    /**
     * Rebuilt on every request, filled on the main thread, then read by the background database
     * task.
     */
    ArrayList<LiveStreamGetterSetter> liveStreamGetterSetters;
    /**
     * Empty until initiate decodes it; the query text is appended directly, with no separator
     * added.
     */
    private String streamBaseUrl = "";

    private String decodeNode(String path, String nodeName) {
        return new Node().floccinaucinihilipilification(path, nodeName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same lazy, process-wide setup as the dashboard. root is assigned in onCreate before the
        // first onResume, so the wallpaper call below has a view.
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
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }

        // On this screen main_layout is a LinearLayout; the same flags are applied on every
        // resume.
        LinearLayout linearLayout = findViewById(R.id.main_layout);
        linearLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_import_epg_new);
        // Created before initiate because the response task writes through it.
        database = new Database(this);
        root = findViewById(R.id.rl_import_process);

        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }

        // initiate starts the request at once, so every onCreate, including a recreated activity,
        // sends a fresh download.
        initiate();
        SetListener();
        windowManger();
    }

    private void initiate() {
        streamBaseUrl = decodeNode("qV2+QEBpxhwPD+jJbPR+dwmNes0McGWWYEKknrIGvLHTChQX4E7evSMrn+xwCDxaBGpOE9vtubpze+ZuDmVxaCtDv20=", "GWS3eDKYYoaZISBx");
        // The automation flag comes from the SharedPrefOthers store, and the credentials from the
        // SharedPrefManager store; missing values become "".
        SharedPreferences manager = SharedPrefOthers.getLoginInstance(NewImportEpgActivity.this).getUserData();
        CheckEPGAutomation = manager.getString("automationEPG", "");
        prefManager = SharedPrefManager.getLoginInstance(NewImportEpgActivity.this).getUserData();
        userName = prefManager.getString("username", "");
        password = prefManager.getString("password", "");

        get_live_streams(userName, password);
    }


    private void get_live_streams(final String userName, final String password) {
        liveStreamGetterSetters = new ArrayList<>();

        // Uri.encode escapes each credential, so a password such as "a&b" is sent as "a%26b" and
        // cannot split into another query parameter.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, streamBaseUrl + "user=" + Uri.encode(userName) + "&pass=" + Uri.encode(password) + "&action=get_live_streams",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null or empty body shows the server-down toast, and the activity stays
                        // open without importing.
                        if (response != null && !response.isEmpty()) {
                            try {
                                // The body must be a JSON array; an object or other text throws a
                                // JSONException, which the catch below only logs.
                                JSONArray jsonArray = new JSONArray(response);
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    // optInt gives 0 and optString gives "" for a missing key, so
                                    // a malformed entry is stored with those defaults and is not
                                    // skipped.
                                    int num = obj.optInt("num");
                                    String name = obj.optString("name");
                                    String stream_type = obj.optString("stream_type");
                                    int stream_id = obj.optInt("stream_id");
                                    String stream_icon = obj.optString("stream_icon");
                                    int category_id = obj.optInt("category_id");
                                    String added = obj.optString("added");
                                    String EPGid = obj.optString("epg_channel_id");
                                    int custom_sid = obj.optInt("custom_sid");
                                    String tv_archive = obj.optString("tv_archive");
                                    String direct_source = obj.optString("direct_source");
                                    String tv_archive_duration = obj.optString("tv_archive_duration");

                                    // Apostrophes are stripped from the name before storing, e.g.
                                    // "Tom's TV" becomes "Toms TV"; both branches otherwise build
                                    // the same object.
                                    if (name.contains("'")) {
                                        String replace = name.replaceAll("'", "");
                                        liveStreamGetterSetters.add(new LiveStreamGetterSetter(num, replace, stream_type, stream_id, stream_icon, added, category_id, tv_archive, custom_sid, EPGid, tv_archive_duration, direct_source));
                                    } else {
                                        liveStreamGetterSetters.add(new LiveStreamGetterSetter(num, name, stream_type, stream_id, stream_icon, added, category_id, tv_archive, custom_sid, EPGid, tv_archive_duration, direct_source));
                                    }
                                }

                                // doWork runs on a Needle background thread, and
                                // thenDoUiRelatedWork runs on the UI thread after doWork returns.
                                Needle.onBackgroundThread().execute(new UiRelatedTask<Integer>() {
                                    @Override
                                    protected Integer doWork() {
                                        // Delete must come before add, because the reverse order
                                        // would wipe the rows just inserted.
                                        database.DeleteEPG_Streams();
                                        database.addEPGStreams(liveStreamGetterSetters);
                                        return 0;
                                    }

                                    @Override
                                    protected void thenDoUiRelatedWork(Integer integer) {
                                        Intent intent = new Intent(NewImportEpgActivity.this, EpgCategoryActivity.class);
                                        startActivity(intent);
                                        // Finishing removes the import screen from the back stack,
                                        // so back from the category screen skips it.
                                        finish();

                                        //schedule the next automatic EPG import in 24 hours
                                        if (CheckEPGAutomation.equals("true"))
                                            SharedPrefOthers.getLoginInstance(NewImportEpgActivity.this).SaveEPGTime(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1440));

                                    }
                                });
                            } catch (JSONException e) {
                                // Parse failures are only printed and logged; no toast appears and
                                // no navigation happens.
                                e.printStackTrace();
                                Log.d("call", "LoginException: " + e);
                            }
                        } else {
                            Toast.makeText(NewImportEpgActivity.this, getString(R.string.server_down_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The first matching branch wins. In Volley NoConnectionError extends
                    // NetworkError, so it must be tested first to reach its own connectivity
                    // check.
                    if (error instanceof NoConnectionError) {

                        ConnectivityManager cm = (ConnectivityManager) NewImportEpgActivity.this.getSystemService
                                (Context.CONNECTIVITY_SERVICE);

                        NetworkInfo activeNetwork = null;
                        if (cm != null) {
                            activeNetwork = cm.getActiveNetworkInfo();
                        }
                        // An active network here means the device is online, so the failure is
                        // reported as the server's side.
                        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                            // connected to the internet
                            Toast.makeText(NewImportEpgActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            // not connected to the internet
                            Toast.makeText(NewImportEpgActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                            || (error.getCause() != null && error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("connection"))) {
                        Toast.makeText(NewImportEpgActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof MalformedURLException) {
                        Toast.makeText(NewImportEpgActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                            || error.getCause() instanceof JSONException
                            || error.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(NewImportEpgActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(NewImportEpgActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(NewImportEpgActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                        Toast.makeText(NewImportEpgActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                            || error.getCause() instanceof ConnectTimeoutException
                            || error.getCause() instanceof SocketException
                            || (error.getCause() != null && error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(NewImportEpgActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(NewImportEpgActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(NewImportEpgActivity.this, "" + e, Toast.LENGTH_SHORT).show();
                    Toast.makeText(NewImportEpgActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Sets a 120,000 ms socket timeout with Volley's default retry count and backoff
        // multiplier, so a slow server can hold the request for several minutes before the error
        // listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The queue is obtained with the application context, so it is not tied to this activity,
        // though the listeners still reference it.
        SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void windowManger() {
        Window window = this.getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // finally change the color
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Same status bar setup as the dashboard: the translucent flag is cleared and bar
        // backgrounds are enabled before the color is applied.
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    private void SetListener() {

    }
}
