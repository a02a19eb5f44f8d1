/*
 * Runs the username/password login screen, the one that SplashActivity and every logout open. The
 * user types the provider's server address (e.g. http://127.0.0.1:8080), a username and a
 * password; a click on login sends a Volley GET to <server>/player_api.php and reads user_info
 * and server_info as LoginActivity does. A banned or disabled account and a refused login (auth
 * not 1) only show a toast. Any other account, active or expired, has its details saved through
 * SharedPrefManager, gets LoginActivity's default settings through SharedPrefOthers and moves on to
 * SplashActivity; for an expired one the dashboard's own expiry check then logs out again. The
 * activation-code button opens LoginActivity.
 */
package com.dortevik.iptvforgeo.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.utility.CheckInternetConnection;
import com.dortevik.iptvforgeo.utility.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AppCompatActivity directly, unlike the other activities here, which extend BaseActivity.
 */
public class LoginUsernamePasswordActivity extends AppCompatActivity {

    EditText et_server, et_username, et_password;
    Button login, btnActivationCode;
    ProgressBar progressBar;
    LinearLayout root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_username_password);

        root = findViewById(R.id.main_layout);
        // Same background rule as the other screens: "default" keeps the layout background,
        // anything else is a file path.
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        et_server = findViewById(R.id.et_server);
        et_username = findViewById(R.id.et_username);
        et_password = findViewById(R.id.et_password);
        login = findViewById(R.id.rl_bt_submit);
        btnActivationCode = findViewById(R.id.activationCode);
        progressBar = findViewById(R.id.progressBar);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are checked in order: server, then username, then password. Only the
                // first empty one gets a toast. Text is not trimmed, so a field holding only
                // spaces passes.
                String server = et_server.getText().toString();
                String username = et_username.getText().toString();
                String password = et_password.getText().toString();
                if (server.isEmpty()) {
                    Toast.makeText(LoginUsernamePasswordActivity.this, "Please write your server address", Toast.LENGTH_SHORT).show();
                } else if (username.isEmpty()) {
                    Toast.makeText(LoginUsernamePasswordActivity.this, "Please write your username", Toast.LENGTH_SHORT).show();
                } else if (password.isEmpty()) {
                    Toast.makeText(LoginUsernamePasswordActivity.this, "Please write your  password....", Toast.LENGTH_SHORT).show();
                } else {
                    LoginAccountServiceCall(server, username, password);
                }
            }
        });
        // Switches to the activation-code login; finish removes this screen, as LoginActivity does
        // on its way back here.
        btnActivationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginUsernamePasswordActivity.this, LoginActivity.class));
                finish();
            }
        });
        // Focus starts on the server field, the first one to fill, which matters for
        // remote-control navigation.
        et_server.requestFocus();
    }

    private void LoginAccountServiceCall(String server, String username, String password) {
        // Every path that does not save the login hides the loader again. A successful login
        // leaves it visible until the screen finishes.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, server + "/player_api.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A body that is not JSON, or that lacks user_info, auth or status,
                            // throws JSONException and ends in the "Login Failed" toast below.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject user_info = jsonObject.getJSONObject("user_info");
                            String auth = user_info.getString("auth");
                            // auth is compared as a string; getString also turns a numeric 1 into
                            // "1".
                            if (!auth.equals("1")) {
                                Toast.makeText(LoginUsernamePasswordActivity.this, "Wrong Credential!", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                                return;
                            }
                            String status = user_info.getString("status");
                            // Statuses are compared ignoring case, so "banned" and "BANNED" are
                            // refused too.
                            if (status.equalsIgnoreCase("Banned")) {
                                Toast.makeText(LoginUsernamePasswordActivity.this, "Account is Banned!", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                            } else if (status.equalsIgnoreCase("Disabled")) {
                                Toast.makeText(LoginUsernamePasswordActivity.this, "Account is Disabled!", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                            } else {
                                // "Active" and "Expired" both go on: an expired date is saved as it
                                // is, and NewDashboardActivity.checkExpiry logs the account out.
                                saveLogin(user_info, jsonObject.getJSONObject("server_info"), auth, status);
                            }
                        } catch (JSONException | NumberFormatException ex) {
                            // NumberFormatException comes from saveLogin, when exp_date or
                            // created_at is not a number.
                            Log.d("call", "LoginException: " + ex);
                            Toast.makeText(LoginUsernamePasswordActivity.this, "Login Failed. Please try again!", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String message = "An unknown error occurred.";
                        if (error instanceof NoConnectionError) {
                            // A NoConnectionError is split using netCheck: if the device itself is
                            // online, the server is blamed.
                            message = new CheckInternetConnection().netCheck(LoginUsernamePasswordActivity.this) ? "Server is not connected to internet." : "Your device is not connected to internet.";
                        } else if (error instanceof TimeoutError) {
                            message = "Connection timeout error";
                        } else if (error instanceof ServerError) {
                            message = "Server is not responding.";
                        } else if (error instanceof ParseError) {
                            // Any other kind of VolleyError keeps the default message.
                            message = "Parse Error (because of invalid json or xml).";
                        }
                        Toast.makeText(LoginUsernamePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }
                });
        // Each attempt waits up to 6000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(6000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request queue is built from the application context, so it does not depend on this
        // activity's lifetime.
        SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Saves the account and server fields, the reload times and the default settings exactly as
     * LoginActivity does after a successful login, then opens SplashActivity to load the data.
     */
    private void saveLogin(JSONObject user_info, JSONObject server_info, String auth, String status) throws JSONException {
        // exp_date can be "Unlimited", a JSON null (which getString returns as "null"), empty, or
        // epoch seconds. Only the last form is turned into a date.
        String exp_date = user_info.getString("exp_date");
        String expDate;
        if (exp_date.equalsIgnoreCase("Unlimited")) {
            expDate = "Unlimited";
        } else if (exp_date.equalsIgnoreCase("null") || exp_date.isEmpty()) {
            expDate = "No Expiry";
        } else {
            expDate = getDate(Long.parseLong(exp_date));
        }
        // created_at is parsed without the null check applied to exp_date, so a missing value
        // there ends the login with the NumberFormatException handled by the caller.
        SharedPrefManager.getLoginInstance(this).saveMarchentData(user_info.getString("username"), user_info.getString("password"),
                user_info.getString("message"), auth, status, expDate, user_info.getString("is_trial"), user_info.getString("active_cons"),
                getDate(Long.parseLong(user_info.getString("created_at"))), user_info.getString("max_connections"),
                server_info.getString("url"), server_info.getString("port"), server_info.getString("https_port"),
                server_info.getString("server_protocol"), server_info.getString("rtmp_port"), server_info.getString("timezone"),
                server_info.getString("timestamp_now"), server_info.getString("time_now"));

        // The daily and two-hourly reload marks move forward only when unset or already past.
        SharedPreferences sh = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
        long now = Calendar.getInstance().getTimeInMillis();
        // A stored value of 0 means unset. Otherwise the mark moves only once it is in the past,
        // so a future reload time survives a new login. savedTimestamp moves one day ahead.
        if (sh.getLong("savedTimestamp", 0) == 0 || now > sh.getLong("savedTimestamp", 0)) {
            Calendar timestampCal = Calendar.getInstance();
            timestampCal.add(Calendar.DATE, 1);
            sh.edit().putLong("savedTimestamp", timestampCal.getTimeInMillis()).apply();
        }
        // dataTimestamp follows the same rule but moves two hours ahead.
        if (sh.getLong("dataTimestamp", 0) == 0 || now > sh.getLong("dataTimestamp", 0)) {
            Calendar timestampCal = Calendar.getInstance();
            timestampCal.add(Calendar.HOUR_OF_DAY, 2);
            sh.edit().putLong("dataTimestamp", timestampCal.getTimeInMillis()).apply();
        }

        // Every login overwrites all of these settings. That includes the "liveValue" player name
        // read by ChannelLiveActivity.playChannel and the "native" StreamFormat that makes liveUrl
        // build URLs without "/live/" and ".m3u8".
        SharedPrefOthers others = SharedPrefOthers.getLoginInstance(this);
        others.setDirectory("/storage/emulated/0/Movies");
        others.saveUserAgent("UA");
        others.savePlayerLive("Build-In Player");
        others.savePlayerMovie("Build-In Player");
        others.savePlayerSeries("Build-In Player");
        others.savePlayerEPG("Build-In Player");
        others.savePlayerRecording("Build-In Player");
        others.saveStreamFormat("native");
        others.setTimeShiftEPG("0");
        others.saveTimeLineEPG("AllChannels");
        others.saveTimeFormat("12Hours");
        others.saveAutomationLiveVod("true");
        // 1440 minutes puts the next automatic live/VOD reload 24 hours after login; the EPG time
        // below uses the same span.
        others.SaveLiveTime(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1440));
        others.saveAutomationEPG("true");
        others.SaveEPGTime(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1440));
        others.setLiveSort("Normal");
        others.setMovieSort("Normal");
        others.setSeriesSort("Normal");
        others.setSeriesCatSort("Normal");
        others.setEpisodeSort("Normal");
        others.setSeasonSort("Normal");

        // isFromLogin tells SplashActivity that it comes from a login. finish keeps Back from
        // returning to this form.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("isFromLogin", true);
        startActivity(intent);
        finish();
    }

    /**
     * Epoch seconds as "MMMM dd, yyyy", written with the same SimpleDateFormat pattern and locale
     * that NewDashboardActivity.checkExpiry parses it with (e.g. "March 01, 2024").
     */
    private String getDate(long time) {
        // The server sends seconds, so the value is multiplied by 1000 for Date. The formatter
        // uses the device's default locale.
        return new SimpleDateFormat("MMMM dd, yyyy").format(new Date(time * 1000L));
    }
}
