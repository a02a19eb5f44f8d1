/*
 * The settings store: players, stream format, EPG time shift and time line, user agent, recording
 * folder, multi-screen layout, automatic refresh and the sort orders. Each setter writes one key
 * that the screens read back through getUserData(). It is a file of its own, so clearing LPTV_PREF
 * on logout leaves it, and LoginActivity writes the defaults again on every login.
 */
package com.dortevik.iptvforgeo.Activities;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefOthers {

    private static final String SHARED_PREF_NAME = "LPTV_OTHERS";
    private static SharedPrefOthers mInstance;
    private final SharedPreferences sharedPreferences;

    private SharedPrefOthers(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefOthers getLoginInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefOthers(context);
        }
        return mInstance;
    }

    public SharedPreferences getUserData() {
        return sharedPreferences;
    }

    private void save(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    // Players: "Build-In Player" or the name of an external player
    public void savePlayerLive(String player) { save("liveValue", player); }

    public void savePlayerMovie(String player) { save("movieValue", player); }

    public void savePlayerSeries(String player) { save("seriesValue", player); }

    public void savePlayerRecording(String player) { save("recordingValue", player); }

    public void savePlayerEPG(String player) { save("epgValue", player); }

    public void saveStreamFormat(String format) { save("StreamFormat", format); }

    public void setTimeShiftEPG(String shift) { save("setTimeShiftEPG", shift); }

    public void saveTimeLineEPG(String timeLine) { save("timeLineEPG", timeLine); }

    public void saveTimeFormat(String timeFormat) { save("timeFormat", timeFormat); }

    public void saveUserAgent(String userAgent) { save("userAgent", userAgent); }

    // Recording folder
    public void setDirectory(String path) { save("path", path); }

    public void saveMultiScreen(String screen) { save("screen", screen); }

    // Automatic refresh: "true" or "false", and the time (ms) of the next refresh
    public void saveAutomationLiveVod(String automation) { save("automationLive", automation); }

    public void saveAutomationEPG(String automation) { save("automationEPG", automation); }

    public void SaveLiveTime(long time) {
        sharedPreferences.edit().putLong("liveTime", time).apply();
    }

    public void SaveEPGTime(long time) {
        sharedPreferences.edit().putLong("epgTime", time).apply();
    }

    // Sort orders: "Normal", "A-Z", "Z-A", ...
    public void setLiveSort(String sort) { save("liveSort", sort); }

    public void setMovieSort(String sort) { save("movieSort", sort); }

    public void setSeriesSort(String sort) { save("seriesSort", sort); }

    public void setSeriesCatSort(String sort) { save("seriesCatSort", sort); }

    public void setEpisodeSort(String sort) { save("episodeSort", sort); }

    public void setSeasonSort(String sort) { save("seasonSort", sort); }

    public void setEpgSort(String sort) { save("epgSort", sort); }
}
