/*
 * The login store: one preferences file, apart from LPTV_PREF, that holds the account and server
 * fields of the panel's user_info and server_info as LoginActivity received them. Every screen reads
 * the credentials and the server address from getUserData(); logout empties the file.
 */
package com.dortevik.iptvforgeo.Activities;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {

    private static final String SHARED_PREF_NAME = "LPTV_LOGIN";
    private static SharedPrefManager mInstance;
    private final SharedPreferences sharedPreferences;

    private SharedPrefManager(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefManager getLoginInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    /**
     * Stores every field under the name it has in the panel's answer; exp_date and created_at
     * arrive already formatted by LoginActivity.
     */
    public void saveMarchentData(String username, String password, String message, String auth, String status,
                                 String exp_date, String is_trial, String active_cons, String created_at,
                                 String max_connections, String url, String port, String https_port,
                                 String server_protocol, String rtmp_port, String timezone,
                                 String timestamp_now, String time_now) {
        sharedPreferences.edit()
                .putString("username", username)
                .putString("password", password)
                .putString("message", message)
                .putString("auth", auth)
                .putString("status", status)
                .putString("exp_date", exp_date)
                .putString("is_trial", is_trial)
                .putString("active_cons", active_cons)
                .putString("created_at", created_at)
                .putString("max_connections", max_connections)
                .putString("url", url)
                .putString("port", port)
                .putString("https_port", https_port)
                .putString("server_protocol", server_protocol)
                .putString("rtmp_port", rtmp_port)
                .putString("timezone", timezone)
                .putString("timestamp_now", timestamp_now)
                .putString("time_now", time_now)
                .apply();
    }

    public SharedPreferences getUserData() {
        return sharedPreferences;
    }

    /**
     * A user counts as logged in while a username is stored.
     */
    public boolean isUserLogin() {
        return sharedPreferences.getString("username", null) != null;
    }

    public void logout() {
        sharedPreferences.edit().clear().apply();
    }
}
