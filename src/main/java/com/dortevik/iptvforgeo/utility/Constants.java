/*
 * Static state shared between the screens: the parsed catalogue (AllData) and its raw strings
 * (AllDataMap), the shared download manager, the chosen background image ("default" for none),
 * whether the device is a TV, the categories unlocked with the parental password during this run,
 * the blur radii of the headers and dialogs, and the reasons offered by the feedback dialogs.
 */
package com.dortevik.iptvforgeo.utility;

import androidx.fragment.app.FragmentManager;

import com.dortevik.iptvforgeo.GetterSetter.AllData;
import com.dortevik.iptvforgeo.GetterSetter.FeedbackReason;
import com.dortevik.iptvforgeo.fetch.fetch2.Fetch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Constants {

    public static AllData AllData = new AllData();
    public static HashMap<String, String> AllDataMap = new HashMap<>();
    public static Fetch fetch;
    public static String bgImage = "default";
    public static boolean isRunningOnTv = false;
    public static FragmentManager mFragmentManager;
    public static ArrayList<Integer> unlockedCategoriesList = new ArrayList<>();

    public static final float BLUR_VIEW_RADIUS = 20f;
    public static final float BLUR_VIEW_RADIUS2 = 25f;

    public static final ArrayList<FeedbackReason> MOVIES_REASONS_LIST = new ArrayList<>(Arrays.asList(
            new FeedbackReason("not_playing", "Movie is not playing"),
            new FeedbackReason("buffering", "Movie keeps buffering"),
            new FeedbackReason("audio", "No sound or wrong language"),
            new FeedbackReason("subtitles", "Subtitles are missing or wrong"),
            new FeedbackReason("wrong_info", "Wrong title, poster or description"),
            new FeedbackReason("other", "Other")));

    public static final ArrayList<FeedbackReason> EPISODES_REASONS_LIST = new ArrayList<>(Arrays.asList(
            new FeedbackReason("not_playing", "Episode is not playing"),
            new FeedbackReason("buffering", "Episode keeps buffering"),
            new FeedbackReason("audio", "No sound or wrong language"),
            new FeedbackReason("subtitles", "Subtitles are missing or wrong"),
            new FeedbackReason("wrong_episode", "Wrong episode or season"),
            new FeedbackReason("other", "Other")));
}
