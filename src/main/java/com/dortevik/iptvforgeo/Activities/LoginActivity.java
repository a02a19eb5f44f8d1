/*
 * Runs the activation-code login screen: onCreate binds the views, decodes the request base URL
 * and wires the buttons, and onResume sets up the shared Fetch downloader and the theme once per
 * process. A click on submit goes through loginWithActivationCode to LoginAccountServiceCall, which
 * sends a Volley GET and reads the JSON reply. An active account has its details saved through
 * SharedPrefManager, gets a set of default player, sort and refresh settings through
 * SharedPrefOthers, and moves on to SplashActivity. Every failure path shows a toast and hides the
 * progress bar. Static helpers also delete the cache or app data directories recursively.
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
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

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
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.fetch.fetch2.Fetch;
import com.dortevik.iptvforgeo.fetch.fetch2.FetchConfiguration;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.Node;

import java.io.File;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class LoginActivity extends AppCompatActivity {

    /**
     * Empty until initiate fills it in onCreate; the request URL is built by plain concatenation,
     * so this value is used as the prefix exactly as decoded, with no separator added.
     */
    private String baseUrl = "";

    // Decodes an encoded value with the given key
    private String decodeValue(String encodedString, String key) {
        // A new Node is made on each call and its result is returned unchanged; initiate is the
        // only caller here.
        Node node = new Node();
        return node.floccinaucinihilipilification(encodedString, key);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Constants.fetch is static, so this block runs only while it is still null, normally once
        // per process. The TV check, the theme mode and the background image are set only on that
        // first pass.
        if (  Constants.fetch == null ) {
            //Fetch
            Constants.isRunningOnTv = (getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK));
            // Downloads through this shared instance run at most three at a time, and logging is
            // turned on.
            final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(LoginActivity.this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);

            // themeType 0 follows the system, 1 forces light, and any other value (2, 7, -1…)
            // forces dark. Only the light and dark branches replace Constants.bgImage; mode 0
            // keeps whatever it already held.
            int themeType = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getInt("themeType", 0);
            if (themeType == 0) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            } else if (themeType == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("lightImage", "default"); // light themes
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("darkImage", "default"); // dark
            }
            // root was assigned in onCreate, which always runs before onResume, so it is set here;
            // Constants.bgImage must not be null because equals is called on it.
            if (!Constants.bgImage.equals("default")) {
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }

        // Applied on every resume, not only the first, so the full-screen, low-profile,
        // hidden-navigation mode comes back each time the activity returns to the foreground.
        LinearLayout layout = findViewById(R.id.main_layout);
        layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Bound in initiate; SetListener and the request code use them, so initiate must run first.
     */
    EditText rl_activeCode;
    Button login, btnUserNamePassword, rl_bt_refresh;
    ProgressBar progressBar;
    LinearLayout root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        // The saved background is applied here on every create, while onResume applies it only
        // when Fetch is first built.
        root = findViewById(R.id.main_layout);
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        // Order matters: initiate binds the buttons and sets baseUrl, SetListener then attaches
        // click handlers to those same fields, and a login click needs baseUrl to be set already.
        initiate();
        SetListener();
        windowManger();
        // Starts input focus on the activation code field, so typing or D-pad navigation begins
        // there.
        rl_activeCode.requestFocus();
    }

    private void SetListener() {


        // Submit only validates the code here; the network call is made in
        // LoginAccountServiceCall.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWithActivationCode();
            }
        });

        btnUserNamePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the username/password login; finish removes this screen, so Back
                // does not return to it.
                Intent intent = new Intent(LoginActivity.this, LoginUsernamePasswordActivity.class);
                startActivity(intent);
                finish();
            }
        });
        rl_bt_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(LoginActivity.this, "Refreshed Successfully", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Any exception is caught and printed, and the deleteDir result is ignored, so the "Clear all
     * cache" toast appears even when some files were not removed.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
            Toast.makeText(context, "Clear all cache", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first recursion: children are deleted before their directory, since a non-empty
     * directory cannot be deleted. The first failing child makes it return false at once, so later
     * siblings and the parent stay in place. Example: dir holding a.txt and sub/b.txt deletes
     * a.txt, then b.txt, then sub, then dir, and returns true. A null path or one that is neither
     * file nor directory returns false.
     */
    public static boolean deleteDir(File dir) {

        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i=0; i< children.length; i++){
                boolean success = deleteDir(new File(dir, children[i]));
                if(!success){
                    return false;
                }
            }
            return dir.delete();

        }else if (dir!=null && dir.isFile()){
            return dir.delete();
        }else {
            return false;
        }
    }

    public void clearApplicationData(){
        // The parent of the cache directory is the app's data directory; every entry in it except
        // "lib" is passed to deleteFiles.
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if(appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteFiles(new File(appDir, s));
                }
            }
        }
    }
    /**
     * Unlike deleteDir, this keeps going after a failure and returns the combined result, and it
     * deletes only files, leaving the directory tree itself in place. A null argument returns
     * true.
     */
    public static boolean deleteFiles(File dir) {
        boolean success = true;
        if (dir != null)
        {
            if (dir.isDirectory())
            {
                String[] children = dir.list();
                for (int i=0; i<children.length; i++)
                {
                    // The recursive call comes before && success, so it still runs after an
                    // earlier failure; the other order would short-circuit and skip the remaining
                    // children.
                    success = deleteFiles(new File(dir, children[i])) && success;
                }
            }
            else
            {
                success = dir.delete();
            }
        }
        return success;
    }

    private void initiate() {
        // Must finish before any login request, because LoginAccountServiceCall appends the query
        // string straight onto baseUrl.
        baseUrl = decodeValue("qV2+QEBpxhwPD+jJbPR+dwmNes0McGWWYEKknrIGvLHTChQX4E7evSMrn+xwCDxaBGpOE9vtubpze+ZuDmVxaCtDv20=", "GWS3eDKYYoaZISBx");

        rl_activeCode = findViewById(R.id.rl_activeCode);
        login = findViewById(R.id.rl_bt_submit);
        btnUserNamePassword = findViewById(R.id.userName);
        rl_bt_refresh = findViewById(R.id.rl_bt_refresh);
        progressBar = findViewById(R.id.progressBar);

        // Both branches return false, so no key event is consumed and the button keeps its default
        // key handling, including click on the D-pad centre.
        login.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    return false;
                }
                return false;
            }
        });

    }



    private void windowManger() {
        Window window = LoginActivity.this.getWindow();
        // setStatusBarColor takes effect only when the window draws the system bar backgrounds and
        // the status bar is not translucent, so both flags are set before the colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(LoginActivity.this, R.color.colorPrimaryDark));
    }


    private void loginWithActivationCode() {


        // The activation code is sent as the user value, paired with a fixed pass value. An empty
        // field is the only input that is rejected; whitespace-only text is still sent.
        String activationCode = rl_activeCode.getText().toString();
        String pass = "SERVICE_PASSWORD_PLACEHOLDER";

        if (activationCode.isEmpty()) {
            Toast.makeText(this, "Please write your activation code", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pass)) {
            Toast.makeText(this, "Please write your  password....", Toast.LENGTH_SHORT).show();
        } else {
            LoginAccountServiceCall(activationCode, pass);
        }

    }

    private void LoginAccountServiceCall(final String activationCode, final String pass) {
        // Shown for the whole request. Every failure branch below hides it again; the success path
        // leaves it visible because the activity finishes.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, baseUrl + "user="+Uri.encode(activationCode)+"&pass="+Uri.encode(pass),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A null or empty body is treated the same as a failed login, without
                        // trying to parse it.
                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getJSONObject and getString throw JSONException when a key is
                                // missing, and the catch below handles that. So every field read
                                // here is required, even ones that are only stored.
                                JSONObject user_info = jsonObject.getJSONObject("user_info");
                                String auth = user_info.getString("auth");
                                // The comparison is on the string form, so auth given as the
                                // number 1 or the string "1" both pass; anything else counts as
                                // wrong credentials.
                                if (auth.equals("1")){
                                    String username = user_info.getString("username");
                                    String password = user_info.getString("password");
                                    String message = user_info.getString("message");
                                    String status = user_info.getString("status");
                                    String exp_date = user_info.getString("exp_date");
                                    String is_trial = user_info.getString("is_trial");
                                    String active_cons = user_info.getString("active_cons");
                                    String created_at = user_info.getString("created_at");
                                    String max_connections = user_info.getString("max_connections");
                                    JSONObject server_info = jsonObject.getJSONObject("server_info");
                                    String url = server_info.getString("url");
                                    String port = server_info.getString("port");
                                    String https_port = server_info.getString("https_port");
                                    String server_protocol = server_info.getString("server_protocol");
                                    String rtmp_port = server_info.getString("rtmp_port");
                                    String timezone = server_info.getString("timezone");
                                    String timestamp_now = server_info.getString("timestamp_now");
                                    String time_now = server_info.getString("time_now");

                                    if (status.equalsIgnoreCase("Banned")) {
                                        Toast.makeText(LoginActivity.this, "Activation code is Banned!", Toast.LENGTH_SHORT).show();
                                        progressBar.setVisibility(View.GONE);
                                    } else if (status.equalsIgnoreCase("Disabled")) {
                                        Toast.makeText(LoginActivity.this, "Activation code is Disabled!", Toast.LENGTH_SHORT).show();
                                        progressBar.setVisibility(View.GONE);
                                    } else if (status.equalsIgnoreCase("Active")) {
                                        String expDate;
                                        // exp_date is mapped like this: "Unlimited" (any case)
                                        // stays "Unlimited", "null" or empty becomes "No Expiry",
                                        // and anything else is read as epoch seconds and
                                        // formatted. Example: "86400" becomes 86,400,000 ms inside
                                        // getDate.
                                        if (!exp_date.equalsIgnoreCase("Unlimited")) {
                                            if (exp_date.equalsIgnoreCase("null") || exp_date.isEmpty()) {
                                                expDate = "No Expiry";
                                            } else {
                                                expDate = getDate(Long.parseLong(exp_date)); // Expiry Date of account
                                            }

                                        } else {
                                            expDate = "Unlimited";
                                        }
                                        // created_at has no special-case strings like exp_date, so
                                        // it must be numeric seconds for Long.parseLong to
                                        // succeed.
                                        String createdDate = getDate(Long.parseLong(created_at));
                                        // All account and server fields go out in one call in this
                                        // fixed order; the argument order must match
                                        // saveMarchentData's parameter list.
                                        SharedPrefManager.getLoginInstance(LoginActivity.this).saveMarchentData(username, password, message, auth, status, expDate, is_trial, active_cons, createdDate, max_connections, url, port, https_port, server_protocol, rtmp_port, timezone, timestamp_now, time_now);

                                        // check dates to reload data
                                        //Save reload times as a variable to be stored
                                        SharedPreferences sh = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
                                        // The daily reload mark is pushed forward only when it is
                                        // unset (0) or already past. Example: a stored mark five
                                        // minutes in the past becomes now plus one day, while a
                                        // mark still in the future is kept, so logging in again
                                        // does not postpone it.
                                        long save_ts = sh.getLong("savedTimestamp", 0);
                                        if (save_ts == 0 || Calendar.getInstance().getTimeInMillis() > save_ts) {
                                            Calendar timestampCal = Calendar.getInstance();
                                            timestampCal.add(Calendar.DATE, 1); // plus 1 day
                                            getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).edit().putLong("savedTimestamp", timestampCal.getTimeInMillis()).apply();
                                        }
                                        // The same rule with a two-hour window: an unset or
                                        // expired dataTimestamp becomes now plus 2 hours, and a
                                        // future one is left alone.
                                        long data_ts = sh.getLong("dataTimestamp", 0);
                                        if (data_ts == 0 || Calendar.getInstance().getTimeInMillis() > data_ts) {
                                            Calendar timestampCal = Calendar.getInstance();
                                            timestampCal.add(Calendar.HOUR_OF_DAY, 2); // plus 2 hours
                                            getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).edit().putLong("dataTimestamp", timestampCal.getTimeInMillis()).apply();
                                        }

                                        // These defaults are written on every successful login, so
                                        // any earlier player, format, EPG or sort choices are
                                        // reset to these values.
                                        SharedPrefOthers.getLoginInstance(LoginActivity.this).setDirectory("/storage/emulated/0/Movies");
                                        SharedPrefOthers.getLoginInstance(LoginActivity.this).saveUserAgent("UA");
                                        SharedPrefOthers.getLoginInstance(LoginActivity.this).savePlayerLive("Build-In Player");
                                        SharedPrefOthers.getLoginInstance(LoginActivity.this).savePlayerMovie("Build-In Player");
                                        SharedPrefOthers.getLoginInstance(LoginActivity.this).savePlayerSeries("Build-In Player");
                                        SharedPrefOthers.getLoginInstance(LoginActivity.this).savePlayerEPG("Build-In Player");
                                        SharedPrefOthers.getLoginInstance(LoginActivity.this).savePlayerRecording("Build-In Player");
                                        SharedPrefOthers.getLoginInstance(LoginActivity.this).saveStreamFormat("native");
                                        SharedPrefOthers.getLoginInstance(LoginActivity.this).setTimeShiftEPG("0");
                                        SharedPrefOthers.getLoginInstance(LoginActivity.this).saveTimeLineEPG("AllChannels");
                                        SharedPrefOthers.getLoginInstance(LoginActivity.this).saveTimeFormat("12Hours");
                                        SharedPrefOthers.getLoginInstance(LoginActivity.this).saveAutomationLiveVod("true");
                                        // 1440 minutes is 86,400,000 ms, so the next automatic
                                        // live/VOD and EPG refresh times are set 24 hours from
                                        // now.
                                        SharedPrefOthers.getLoginInstance(LoginActivity.this).SaveLiveTime(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1440));
                                        SharedPrefOthers.getLoginInstance(LoginActivity.this).saveAutomationEPG("true");
                                        SharedPrefOthers.getLoginInstance(LoginActivity.this).SaveEPGTime(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1440));

                                        //Sort
                                        SharedPrefOthers.getLoginInstance(LoginActivity.this).setLiveSort("Normal");
                                        SharedPrefOthers.getLoginInstance(LoginActivity.this).setMovieSort("Normal");
                                        SharedPrefOthers.getLoginInstance(LoginActivity.this).setSeriesSort("Normal");
                                        SharedPrefOthers.getLoginInstance(LoginActivity.this).setSeriesCatSort("Normal");
                                        SharedPrefOthers.getLoginInstance(LoginActivity.this).setEpisodeSort("Normal");
                                        SharedPrefOthers.getLoginInstance(LoginActivity.this).setSeasonSort("Normal");
                                        // Sort end

                                        Intent intent = new Intent(LoginActivity.this, SplashActivity.class);
                                        // Tells SplashActivity that it was opened straight after
                                        // login; finish keeps this screen out of the back stack.
                                        intent.putExtra("isFromLogin", true);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Toast.makeText(LoginActivity.this, "Activation code is " + status + "!", Toast.LENGTH_SHORT).show();
                                        progressBar.setVisibility(View.GONE);
                                    }
                                } else {
                                    Toast.makeText(LoginActivity.this, "Wrong Credential!", Toast.LENGTH_SHORT).show();
                                    progressBar.setVisibility(View.GONE);
                                }

                            } catch (JSONException | NumberFormatException ex) {
                                // Missing keys, malformed JSON or a non-numeric date end up here;
                                // the user only sees the generic retry toast.
                                Log.d("call","LoginException: " + ex);
                                Log.d("c",ex+"\n"+ex.getLocalizedMessage());
                                Toast.makeText(LoginActivity.this, "Login Failed. Please try again!", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                            }

                        } else {
                            Toast.makeText(LoginActivity.this, "Login Failed. Please try again!", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // NoConnectionError is a subclass of Volley's NetworkError, so it has
                            // to be tested before the NetworkError branch or that branch would
                            // catch it. The device's own connectivity decides which message is
                            // shown.
                            if (error instanceof NoConnectionError) {
                                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo activeNetwork = null;
                                if (cm != null) {
                                    activeNetwork = cm.getActiveNetworkInfo();
                                }
                                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                                    Toast.makeText(LoginActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                                    progressBar.setVisibility(View.GONE);
                                } else {
                                    Toast.makeText(LoginActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                                    progressBar.setVisibility(View.GONE);
                                }
                            } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection"))) {
                                Toast.makeText(LoginActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                            } else if (error.getCause() instanceof MalformedURLException) {
                                Toast.makeText(LoginActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                            } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException || error.getCause() instanceof JSONException || error.getCause() instanceof XmlPullParserException) {
                                Toast.makeText(LoginActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                            } else if (error.getCause() instanceof OutOfMemoryError) {
                                Toast.makeText(LoginActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                            } else if (error instanceof AuthFailureError) {
                                Toast.makeText(LoginActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                            } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                                Toast.makeText(LoginActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                            } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException || error.getCause() instanceof ConnectTimeoutException || error.getCause() instanceof SocketException || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out"))) {
                                Toast.makeText(LoginActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(LoginActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            Toast.makeText(LoginActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
        // Each attempt gets 6000 ms before it times out; the number of retries and the backoff
        // multiplier keep Volley's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(6000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue is reached through the application context, so it is not tied to this
        // activity's lifetime.
        SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Takes epoch seconds, not milliseconds, and multiplies by 1000L before formatting as the full
     * month name, a two-digit day and a four-digit year in the device's default time zone.
     */
    private String getDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time * 1000L);
        return DateFormat.format("MMMM dd, yyyy", cal).toString();
    }
}
