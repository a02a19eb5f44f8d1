/*
 * Shows a grid of series episodes and lets the user search, sort, send feedback on an episode, and
 * open other screens. The episodes come either from the user's recently watched series in the
 * local Database or from a remote get_series_info request. onCreate calls initiate, which reads
 * the intent's key extra to choose the data source, and then SetListener, which wires the toolbar
 * cards and the search box. The remote request fills episodeGetterSetters asynchronously and
 * installs an adapter when the response arrives. The saved "episodeSort" preference is reapplied
 * on every response and every resume, and the sort dialog rewrites it. Two feedback dialogs share
 * the feedbackReason field before submitFeedback posts it.
 */
package com.dortevik.iptvforgeo.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.dortevik.iptvforgeo.Adapter.EpisodeAdapter;
import com.dortevik.iptvforgeo.Adapter.FeedbackReasonsAdapter;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.EpisodeGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.FeedbackReason;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.fetch.fetch2.Fetch;
import com.dortevik.iptvforgeo.fetch.fetch2.FetchConfiguration;
import com.dortevik.iptvforgeo.utility.BaseActivity;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.Node;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Passes itself as the callback object for both EpisodeAdapter and FeedbackReasonsAdapter, so the
 * feedback, reason and removal callbacks below run on this activity.
 */
public class EpisodeActivity extends BaseActivity implements EpisodeAdapter.OnFeedbackClick, FeedbackReasonsAdapter.OnReasonClick,
        EpisodeAdapter.OnMenuChange {
    GridLayoutManager gridLayoutManager;
    RecyclerView episodeStreamRecyclerView;
    /**
     * One list backs every EpisodeAdapter built here. Sorting and onRemoveRw change it in place,
     * and the adapter only shows the new order after notifyDataSetChanged or after a new adapter
     * is built.
     */
    ArrayList<EpisodeGetterSetter> episodeGetterSetters = new ArrayList<>();
    RelativeLayout mainAppLayout;
    SharedPreferences prefManager;
    CardView itemSearch;
    CardView itemHome;
    CardView itemDownloads;
    CardView itemSort;
    CardView itemSettings;
    CardView searchLayout1;
    BlurView headBlur;
    CardView itemLogout;
    CardView itemRefreshAll;
    EpisodeAdapter episodeAdapter;
    /**
     * Holds "Normal", "A-Z", "Z-A" or an empty string. showSortDialogue loads it from preferences,
     * the radio listeners update it, and the save button writes it back.
     */
    String sort = "";
    /**
     * Set by OnReasonClick and read when Submit is pressed. An empty value blocks submission, and
     * the field is reset to empty only after a successful submit.
     */
    String feedbackReason = "";
    Dialog sortDialogue;
    Dialog logoutDialogue;
    LinearLayout root;
    TextView seriesName;

    String userName;
    String password;
    ProgressBar pb_loader;
    String name = "";
    /**
     * Comes from the launching intent. "main" selects the local recently watched list; any other
     * value triggers the remote season fetch.
     */
    String key = "";
    int seriesID;
    /**
     * Season number to show from the server response. The value 500 makes the parser take every
     * season.
     */
    int season;
    /**
     * Tracks whether the user opened the search bar with the search card. The scroll listener only
     * shows or hides searchLayout1 while this is true.
     */
    private boolean isSearchShowing = false;


    /**
     * Filled once in initiate. get_series_Info appends its query parameters directly after this
     * value.
     */
    private String baseUrl = "";
    Dialog FeedbackDialog, FeedbackReasonsDialog;
    EditText searchViewEpisodes;

    /**
     * Delegates to Node with the given key and ciphertext and returns its result unchanged.
     */
    private String decrypt(String key, String value) {
        return new Node().floccinaucinihilipilification(key, value);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, so this call stays above the
        // layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Constants.mFragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_episode_detail);
        searchViewEpisodes = findViewById(R.id.search_view_episodes);
        // initiate must run before SetListener because the listeners are attached to card views
        // that initiate looks up. searchViewEpisodes is found earlier, above.
        windowManger();

        initiate();
        SetListener();
    }

    /**
     * RenderEffectBlur needs API 31 (S) or newer; older devices fall back to the
     * RenderScript-based blur, which needs this activity as its context.
     */
    private BlurAlgorithm getBlurAlgorithm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return new RenderEffectBlur();
        else return new RenderScriptBlur(this);
    }

    /**
     * The immersive-sticky flags hide the status and navigation bars and let a swipe bring them
     * back only briefly. onResume calls this every time so the bars are hidden again after
     * returning to the screen.
     */
    private void hideNavigationBar() {
        findViewById(R.id.main_layout).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Builds a new dialog on each call, sized to 95% of the screen. For example, a 1920x1080
     * display gives a 1824x1026 window.
     */
    private void showLogoutDialogue() {
        logoutDialogue = new Dialog(EpisodeActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        logoutDialogue.setContentView(R.layout.custom_logout_dilogue);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        logoutDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        logoutDialogue.getWindow().setLayout(width, height);
        // Not cancelable, so back or an outside tap does nothing; only the Yes or No buttons close
        // it.
        logoutDialogue.setCancelable(false);
        Button btn_yes = logoutDialogue.findViewById(R.id.btn_yes);
        Button btn_no = logoutDialogue.findViewById(R.id.btn_no);

        logoutDialogue.show();

        btn_yes.setOnClickListener(view -> {
            // Clears the login data through SharedPrefManager and also wipes the whole "LPTV_PREF"
            // file, which includes the theme and background image settings read in onResume.
            SharedPrefManager.getLoginInstance(EpisodeActivity.this).logout();
            SharedPreferences sp = getSharedPreferences("LPTV_PREF", MODE_PRIVATE);
            sp.edit().clear().apply();
            Intent intent = new Intent(EpisodeActivity.this, LoginUsernamePasswordActivity.class);
            startActivity(intent);
            // finishAffinity closes every activity in this task, so back from the login screen
            // cannot return to the episode list.
            finishAffinity();
        });

        btn_no.setOnClickListener(view -> {

            logoutDialogue.dismiss();

        });
    }

    private void setUpBlurView() {
        headBlur = findViewById(R.id.header);

        // set background, if your root layout doesn't have one
        Drawable windowBackground = getWindow().getDecorView().getBackground();
        BlurAlgorithm blurAlgorithm = getBlurAlgorithm();
        // Blurs root's content behind the header. initiate assigns root before calling this
        // method, and that order has to stay.
        headBlur.setupWith(root, blurAlgorithm)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(Constants.BLUR_VIEW_RADIUS);
    }

    private void SetListener() {
        // Toggles the search bar and records the state, so the scroll listener knows whether it
        // may show the bar again.
        itemSearch.setOnClickListener((view) -> {
            if (searchLayout1.getVisibility() == View.VISIBLE) {
                searchLayout1.setVisibility(View.GONE);
                isSearchShowing = false;
            } else {
                searchLayout1.setVisibility(View.VISIBLE);
                isSearchShowing = true;
            }
        });

        itemHome.setOnClickListener(v -> {
            Intent intent = new Intent(EpisodeActivity.this, NewDashboardActivity.class);
            startActivity(intent);
        });

        itemRefreshAll.setOnClickListener(v -> {
            // Restarts from the splash screen with isFromLogin set to true and closes the current
            // task, so all data is loaded again.
            Intent intent = new Intent(EpisodeActivity.this, SplashActivity.class);
            intent.putExtra("isFromLogin", true);
            startActivity(intent);
            finishAffinity();
        });

        itemDownloads.setOnClickListener(v -> {
            Intent intent = new Intent(EpisodeActivity.this, DownloadsActivity.class);
            startActivity(intent);
        });

        itemSort.setOnClickListener(v -> {
            showSortDialogue();
        });

        itemSettings.setOnClickListener(v -> {
            Intent intent = new Intent(EpisodeActivity.this, SettingActivity.class);
            startActivity(intent);
        });

        itemLogout.setOnClickListener(v -> {
            showLogoutDialogue();
        });

        searchViewEpisodes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the EditText directly instead of the charSequence argument and passes the
                // whole text to the adapter's Filter on every keystroke.
                String text = searchViewEpisodes.getText().toString();
                episodeAdapter.getFilter().filter(text);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void showSortDialogue() {
        // Starts from the stored order, so opening the dialog and saving without a change writes
        // the same value back.
        sort = SharedPrefOthers.getLoginInstance(EpisodeActivity.this).getUserData().getString("episodeSort", "");
        sortDialogue = new Dialog(EpisodeActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        sortDialogue.setContentView(R.layout.sort_layout);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        sortDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        sortDialogue.getWindow().setLayout(width, height);
        sortDialogue.setCancelable(false);
        Button button = sortDialogue.findViewById(R.id.bt_save_password);
        RadioButton rb_atoz = sortDialogue.findViewById(R.id.rb_atoz);
        RadioButton rb_ztoa = sortDialogue.findViewById(R.id.rb_ztoa);
        RadioButton rb_normal = sortDialogue.findViewById(R.id.rb_normal);
        RadioButton rb_lastadded = sortDialogue.findViewById(R.id.rb_lastadded);
        RadioButton rb_channel_asc = sortDialogue.findViewById(R.id.rb_channel_asc);
        RadioButton rb_channel_desc = sortDialogue.findViewById(R.id.rb_channel_desc);
        // The last-added and channel orderings are hidden here; only Normal, A-Z and Z-A apply to
        // episodes.
        rb_lastadded.setVisibility(View.GONE);
        rb_channel_asc.setVisibility(View.GONE);
        rb_channel_desc.setVisibility(View.GONE);
        Button bt_close = sortDialogue.findViewById(R.id.bt_close);
        // If the stored value is empty or unknown, no button is preselected, and sort stays empty
        // until the user picks one.
        if (sort.equals("Normal")) {
            rb_normal.setChecked(true);
        } else if (sort.equals("A-Z")) {
            rb_atoz.setChecked(true);
        } else if (sort.equals("Z-A")) {
            rb_ztoa.setChecked(true);
        }


        // Each listener unchecks the other two options when its own button becomes checked, so
        // only one of the three can stay checked.
        rb_normal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    sort = "Normal";
                    rb_atoz.setChecked(false);
                    rb_ztoa.setChecked(false);
                }
            }
        });
        rb_atoz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    sort = "A-Z";
                    rb_normal.setChecked(false);
                    rb_ztoa.setChecked(false);
                }
            }
        });
        rb_ztoa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    sort = "Z-A";
                    rb_atoz.setChecked(false);
                    rb_normal.setChecked(false);
                }
            }
        });
        sortDialogue.show();
        // Sorts the shared list in place and notifies the adapter, so the grid reorders without
        // being rebuilt.
        button.setOnClickListener(view -> {
            if (sort.equals("Normal")) {
                Collections.sort(episodeGetterSetters, new Comparator<EpisodeGetterSetter>() {
                    public int compare(EpisodeGetterSetter obj1, EpisodeGetterSetter obj2) {
                        // "Normal" means descending episode ID. For example, IDs 3, 1, 2 become 3,
                        // 2, 1.
                        return Integer.compare(obj2.getEpisodeID(), obj1.getEpisodeID());
                    }
                });
                episodeAdapter.notifyDataSetChanged();
                sortDialogue.dismiss();
            } else if (sort.equals("A-Z")) {
                Collections.sort(episodeGetterSetters, new Comparator<EpisodeGetterSetter>() {
                    public int compare(EpisodeGetterSetter obj1, EpisodeGetterSetter obj2) {
                        // compareTo is case sensitive and compares character codes, so "Zebra"
                        // sorts before "apple" in this order.
                        return obj1.getTitle().compareTo(obj2.getTitle());
                    }
                });
                episodeAdapter.notifyDataSetChanged();
                sortDialogue.dismiss();
            } else if (sort.equals("Z-A")) {
                Collections.sort(episodeGetterSetters, new Comparator<EpisodeGetterSetter>() {
                    public int compare(EpisodeGetterSetter obj1, EpisodeGetterSetter obj2) {
                        // Reverse alphabetical order that ignores case, so "apple" comes after
                        // "Zebra" here.
                        return obj2.getTitle().compareToIgnoreCase(obj1.getTitle());
                    }
                });

                episodeAdapter.notifyDataSetChanged();

                sortDialogue.dismiss();
            } else {
                sortDialogue.dismiss();
            }
            // Runs for every button press, including the no-selection branch, so an empty sort is
            // also saved.
            SharedPrefOthers.getLoginInstance(EpisodeActivity.this).setEpisodeSort(sort);
        });
        bt_close.setOnClickListener(view -> sortDialogue.dismiss());
    }

    private void initiate() {

        // The base URL is held encrypted in the code and decrypted once each time the activity is
        // created.
        baseUrl = decrypt("qV2+QEBpxhwPD+jJbPR+dwmNes0McGWWYEKknrIGvLHTChQX4E7evSMrn+xwCDxaBGpOE9vtubpze+ZuDmVxaCtDv20=", "YOUR_DECRYPTION_KEY");
        root = findViewById(R.id.main_layout);

        // "default" means no custom background. Any other value is treated as a file path for the
        // background image.
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        setUpBlurView();
        key = getIntent().getStringExtra("key");
        name = getIntent().getStringExtra("name");
        prefManager = SharedPrefManager.getLoginInstance(EpisodeActivity.this).getUserData();
        userName = prefManager.getString("username", "");
        password = prefManager.getString("password", "");
        episodeStreamRecyclerView = findViewById(R.id.my_recycler_view);
        // Only acts when scrolling settles and the search bar is open. The bar shows when item 0
        // is fully visible and hides otherwise, so it appears only at the top of the grid.
        episodeStreamRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isSearchShowing) {
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();

                    if (firstVisiblePosition == 0) {
                        searchLayout1.setVisibility(View.VISIBLE);
                    } else {
                        searchLayout1.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mainAppLayout = findViewById(R.id.layout_app);
        seriesName = findViewById(R.id.tv_settings);
        pb_loader = findViewById(R.id.pb_loader);
        seriesName.setText(name);

        itemSearch = findViewById(R.id.itemSearch);
        searchLayout1 = findViewById(R.id.searchLayout1);
        itemHome = findViewById(R.id.itemHome);
        itemRefreshAll = findViewById(R.id.itemRefreshAll);
        itemDownloads = findViewById(R.id.itemDownloads);
        itemSort = findViewById(R.id.itemSort);
        itemSettings = findViewById(R.id.itemSettings);
        itemLogout = findViewById(R.id.itemLogout);


        // The "main" path reads the user's recently watched series from the local Database
        // synchronously. No request is made, so the spinner is hidden at once.
        if (key.equals("main")) {
            episodeGetterSetters = new Database(EpisodeActivity.this).getRecWatchSeries(userName);
            episodeAdapter = new EpisodeAdapter(EpisodeActivity.this, episodeGetterSetters, "grid", this, this);
            // The grid has five columns. onResume and the network callback build the same
            // five-column layout.
            gridLayoutManager = new GridLayoutManager(EpisodeActivity.this, 5);
            episodeStreamRecyclerView.setLayoutManager(gridLayoutManager);
            episodeStreamRecyclerView.setAdapter(episodeAdapter);
            episodeStreamRecyclerView.setNestedScrollingEnabled(false);
            episodeStreamRecyclerView.setFocusable(false);
            episodeAdapter.notifyDataSetChanged();
            pb_loader.setVisibility(View.GONE);

        } else {
            // Both extras default to 0 when missing. A season of 0 matches none of the loop keys,
            // which start at 1, so no episodes would be added.
            season = getIntent().getIntExtra("season", 0);
            seriesID = getIntent().getIntExtra("seriesID", 0);

            // Returns immediately. The list stays empty until the response arrives, and onResume,
            // which runs first, installs an adapter over that empty list.
            get_series_Info(userName, password, seriesID);
        }
    }

    private void windowManger() {
        Window window = EpisodeActivity.this.getWindow();

        // Clearing the translucent flag and allowing system bar backgrounds to draw is required
        // for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(EpisodeActivity.this, R.color.colorPrimaryDark));
    }

    /**
     * Shows the spinner and queues a GET on the shared Volley queue. All parsing, adapter setup
     * and sorting happen later in the response callback on the main thread.
     */
    private void get_series_Info(final String userName, final String password, int sid) {
        pb_loader.setVisibility(View.VISIBLE);
        // The username and password go into the query string URI-encoded, and sid is the
        // series ID passed in by initiate.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                baseUrl + "user=" + Uri.encode(userName) + "&pass=" + Uri.encode(password) + "&action=get_series_info&sid=" + sid, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body reaches here as null through parseNetworkResponse and is ignored.
                // In that case the spinner stays visible and no adapter is installed.
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject episodes = jsonObject.getJSONObject("episodes");

                        // Expects the "episodes" object to use the keys "1" through "n" with no
                        // gaps. A missing key throws JSONException, which skips all of the adapter
                        // setup below.
                        for (int i = 1; i <= episodes.length(); i++) {
                            // Get the array of episodes for the current season
                            JSONArray seasonArray = episodes.getJSONArray(String.valueOf(i));

                            // 500 loads the episodes of every season
                            if (season == 500) {


                                for (int j = 0; j < seasonArray.length(); j++) {
                                    JSONObject episodeObject = seasonArray.getJSONObject(j);
                                    int id = episodeObject.optInt("id");
                                    String title = episodeObject.optString("title");
                                    int seasons = episodeObject.optInt("season");

                                    String containerExtension = episodeObject.optString("container_extension");
                                    String added = episodeObject.optString("added");
                                    String directSource = episodeObject.optString("direct_source");
                                    int customSid = episodeObject.optInt("custom_sid");

                                    JSONObject info = episodeObject.getJSONObject("info");
                                    String kinopoiskUrl = info.optString("kinopoisk_url");
                                    int tmdbId = info.optInt("tmdb_id");
                                    String name = info.optString("name");
                                    String oName = info.optString("o_name");
                                    String coverBig = info.optString("cover_big");
                                    String movieImage = info.optString("movie_image");
                                    String releaseDate = info.optString("releasedate");
                                    String episodeRunTime = info.optString("episode_run_time");
                                    String youtubeTrailer = info.optString("youtube_trailer");
                                    String director = info.optString("director");
                                    String actors = info.optString("actors");
                                    String cast = info.optString("cast");
                                    String description = info.optString("description");
                                    String plot = info.optString("plot");
                                    String age = info.optString("age");
                                    String mpaaRating = info.optString("mpaa_rating");
                                    String ratingCountKinopoisk = info.optString("rating_count_kinopoisk");
                                    String country = info.optString("country");
                                    String genre = info.optString("genre");
                                    String durationSecs = info.optString("duration_secs");
                                    String duration = info.optString("duration");
                                    String bitrate = info.optString("bitrate");
                                    String rating = info.optString("rating");
                                    int customSidInfo = info.optInt("custom_sid");
                                    String addedInfo = info.optString("added");
                                    int seasonInfo = info.optInt("season");
                                    String directSourceInfo = info.optString("direct_source");

                                    // Every episode record gets -1 as its first argument and the
                                    // requested series ID as sid, whatever the episode's own
                                    // fields say.
                                    episodeGetterSetters.add(new EpisodeGetterSetter(-1, id, title, kinopoiskUrl, tmdbId, coverBig, movieImage, seasons, sid, containerExtension));
                                }
                            } else {
                                // For one season only the matching key is read. For example, with
                                // season 2 and keys "1", "2", "3", only the array under "2" is
                                // added.
                                if (i == season) {
                                    for (int j = 0; j < seasonArray.length(); j++) {
                                        JSONObject episodeObject = seasonArray.getJSONObject(j);
                                        int id = episodeObject.optInt("id");
                                        String title = episodeObject.optString("title");
                                        int seasons = episodeObject.optInt("season");

                                        String containerExtension = episodeObject.optString("container_extension");
                                        String added = episodeObject.optString("added");
                                        String directSource = episodeObject.optString("direct_source");
                                        int customSid = episodeObject.optInt("custom_sid");

                                        JSONObject info = episodeObject.getJSONObject("info");
                                        String kinopoiskUrl = info.optString("kinopoisk_url");
                                        int tmdbId = info.optInt("tmdb_id");
                                        String name = info.optString("name");
                                        String oName = info.optString("o_name");
                                        String coverBig = info.optString("cover_big");
                                        String movieImage = info.optString("movie_image");
                                        String releaseDate = info.optString("releasedate");
                                        String episodeRunTime = info.optString("episode_run_time");
                                        String youtubeTrailer = info.optString("youtube_trailer");
                                        String director = info.optString("director");
                                        String actors = info.optString("actors");
                                        String cast = info.optString("cast");
                                        String description = info.optString("description");
                                        String plot = info.optString("plot");
                                        String age = info.optString("age");
                                        String mpaaRating = info.optString("mpaa_rating");
                                        String ratingCountKinopoisk = info.optString("rating_count_kinopoisk");
                                        String country = info.optString("country");
                                        String genre = info.optString("genre");
                                        String durationSecs = info.optString("duration_secs");
                                        String duration = info.optString("duration");
                                        String bitrate = info.optString("bitrate");
                                        String rating = info.optString("rating");
                                        int customSidInfo = info.optInt("custom_sid");
                                        String addedInfo = info.optString("added");
                                        int seasonInfo = info.optInt("season");
                                        String directSourceInfo = info.optString("direct_source");

                                        episodeGetterSetters.add(new EpisodeGetterSetter(-1, id, title, kinopoiskUrl, tmdbId, coverBig, movieImage, seasons, sid, containerExtension));
                                    }
                                }
                            }
                        }

                        // Replaces the adapter that onResume installed over the empty list with a
                        // new one over the filled list.
                        episodeAdapter = new EpisodeAdapter(EpisodeActivity.this, episodeGetterSetters, "grid", EpisodeActivity.this, EpisodeActivity.this);
                        gridLayoutManager = new GridLayoutManager(EpisodeActivity.this, 5);
                        episodeStreamRecyclerView.setLayoutManager(gridLayoutManager);
                        episodeStreamRecyclerView.setAdapter(episodeAdapter);
                        episodeStreamRecyclerView.setNestedScrollingEnabled(false);
                        episodeStreamRecyclerView.setFocusable(false);
                        episodeAdapter.notifyDataSetChanged();
                        pb_loader.setVisibility(View.GONE);


                        // Applies the saved order after the adapter is installed, so
                        // notifyDataSetChanged is needed to show the new order. An empty or
                        // unknown preference keeps the server's order.
                        if (SharedPrefOthers.getLoginInstance(EpisodeActivity.this).getUserData().getString("episodeSort", "").equals("Normal")) {
                            Collections.sort(episodeGetterSetters, new Comparator<EpisodeGetterSetter>() {
                                public int compare(EpisodeGetterSetter obj1, EpisodeGetterSetter obj2) {
                                    return Integer.compare(obj2.getEpisodeID(), obj1.getEpisodeID());
                                }
                            });

                            episodeAdapter.notifyDataSetChanged();
                        } else if (SharedPrefOthers.getLoginInstance(EpisodeActivity.this).getUserData().getString("episodeSort", "").equals("A-Z")) {
                            Collections.sort(episodeGetterSetters, new Comparator<EpisodeGetterSetter>() {
                                public int compare(EpisodeGetterSetter obj1, EpisodeGetterSetter obj2) {
                                    return obj1.getTitle().compareTo(obj2.getTitle());
                                }
                            });

                            episodeAdapter.notifyDataSetChanged();
                        } else if (SharedPrefOthers.getLoginInstance(EpisodeActivity.this).getUserData().getString("episodeSort", "").equals("Z-A")) {
                            Collections.sort(episodeGetterSetters, new Comparator<EpisodeGetterSetter>() {
                                public int compare(EpisodeGetterSetter obj1, EpisodeGetterSetter obj2) {
                                    return obj2.getTitle().compareToIgnoreCase(obj1.getTitle());
                                }
                            });

                            episodeAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        // When parsing fails, the spinner stays visible and the adapter built in
                        // onResume stays in place.
                        Log.d("call", "LoginException: " + e);
                        Toast.makeText(EpisodeActivity.this, "Failed" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Shows the raw error text first and then one more specific message chosen by
                    // the checks below.
                    Toast.makeText(EpisodeActivity.this, "tt" + error, Toast.LENGTH_SHORT).show();
                    // For NoConnectionError, the device's active network decides the message: if
                    // the device has a network, the server is blamed; otherwise the device is.
                    if (error instanceof NoConnectionError) {
                        ConnectivityManager cm = (ConnectivityManager) EpisodeActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo activeNetwork = null;
                        if (cm != null) {
                            activeNetwork = cm.getActiveNetworkInfo();
                        }

                        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                            Toast.makeText(EpisodeActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(EpisodeActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (error instanceof NetworkError || (error.getCause() instanceof ConnectException) || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection"))) {
                        Toast.makeText(EpisodeActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof MalformedURLException) {
                        Toast.makeText(EpisodeActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError || (error.getCause() instanceof IllegalStateException) || (error.getCause() instanceof org.json.JSONException) || (error.getCause() instanceof XmlPullParserException)) {
                        Toast.makeText(EpisodeActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(EpisodeActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(EpisodeActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if ((error instanceof ServerError) || (error.getCause() instanceof ServerError)) {
                        Toast.makeText(EpisodeActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof TimeoutError || (error.getCause() instanceof SocketTimeoutException)
                            || (error.getCause() instanceof ConnectTimeoutException)
                            || (error.getCause() instanceof SocketException)
                            || (error.getCause() != null && error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(EpisodeActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(EpisodeActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(EpisodeActivity.this, ex + "", Toast.LENGTH_SHORT).show();
                    Toast.makeText(EpisodeActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }
            }
        }
        ) {
            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
                if (response.data == null || response.data.length == 0) {
                    return com.android.volley.Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    return super.parseNetworkResponse(response);
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                return headers;

            }
        };
        // Each attempt has a 30000 ms timeout. The backoff multiplier of 1.0 keeps that timeout
        // the same on every retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs only while Constants.fetch is null, so the download client, the TV check and the
        // theme are set up once per process, not on every resume.
        if (Constants.fetch == null) {
            Constants.mFragmentManager = getSupportFragmentManager();
            Constants.isRunningOnTv = EpisodeActivity.this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(EpisodeActivity.this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            SharedPreferences sharedPreferences = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);

            // 0 follows the system theme. 1 forces light mode and uses "lightImage". Any other
            // value forces dark mode and uses "darkImage". With 0, bgImage keeps whatever value it
            // had.
            int themeType = sharedPreferences.getInt("themeType", 0);
            if (themeType == 0)
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            else if (themeType == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("lightImage", "default");
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("darkImage", "default");
            }
            if (!Constants.bgImage.equals("default")) {
                // root was set in initiate during onCreate, which always runs before the first
                // onResume.
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }
        hideNavigationBar();
        // Re-sorts by the saved order on every resume, so a change made in the settings screen
        // takes effect when the user returns.
        if (SharedPrefOthers.getLoginInstance(EpisodeActivity.this).getUserData().getString("episodeSort", "").equals("Normal")) {
            Collections.sort(episodeGetterSetters, new Comparator<EpisodeGetterSetter>() {
                public int compare(EpisodeGetterSetter obj1, EpisodeGetterSetter obj2) {
                    return Integer.compare(obj2.getEpisodeID(), obj1.getEpisodeID());
                }
            });
        } else if (SharedPrefOthers.getLoginInstance(EpisodeActivity.this).getUserData().getString("episodeSort", "").equals("A-Z")) {
            Collections.sort(episodeGetterSetters, new Comparator<EpisodeGetterSetter>() {
                public int compare(EpisodeGetterSetter obj1, EpisodeGetterSetter obj2) {
                    return obj1.getTitle().compareTo(obj2.getTitle());
                }
            });
        } else if (SharedPrefOthers.getLoginInstance(EpisodeActivity.this).getUserData().getString("episodeSort", "").equals("Z-A")) {
            Collections.sort(episodeGetterSetters, new Comparator<EpisodeGetterSetter>() {
                public int compare(EpisodeGetterSetter obj1, EpisodeGetterSetter obj2) {
                    return obj2.getTitle().compareToIgnoreCase(obj1.getTitle());
                }
            });
        }


        // Builds a new adapter and layout manager on every resume, over the same list, so the grid
        // always reflects the current list order.
        episodeAdapter = new EpisodeAdapter(EpisodeActivity.this, episodeGetterSetters, "grid", this, this);
        gridLayoutManager = new GridLayoutManager(EpisodeActivity.this, 5);
        episodeStreamRecyclerView.setLayoutManager(gridLayoutManager);
        episodeStreamRecyclerView.setAdapter(episodeAdapter);
        episodeStreamRecyclerView.setNestedScrollingEnabled(false);
        episodeStreamRecyclerView.setFocusable(false);
        episodeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRemoveRw(int streamId, int pos) {
        if (episodeGetterSetters.size() > pos)
            episodeGetterSetters.remove(pos);
    }

    @Override
    public void OnFeedbackClick(int streamId) {
        // Builds a new dialog on each click, sized to 99% of the screen.
        FeedbackDialog = new Dialog(EpisodeActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        FeedbackDialog.setContentView(R.layout.dialog_feedback);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        FeedbackDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        FeedbackDialog.getWindow().setLayout(width, height);
        // Consumes only the back key's up event to close the dialog. The down event returns false
        // and passes through.
        FeedbackDialog.setOnKeyListener((dialog, i, event) -> {
            if (i == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                FeedbackDialog.dismiss();
                return true;
            }
            return false;
        });
        // On a TV (leanback) device, the reason field takes focus so D-pad navigation starts
        // there.
        if (Constants.isRunningOnTv) {
            FeedbackDialog.findViewById(R.id.txtReason).setFocusableInTouchMode(true);
            FeedbackDialog.findViewById(R.id.txtReason).requestFocus();
        }

        FeedbackDialog.findViewById(R.id.txtReason).setOnClickListener(view -> showFeedbackReasonsDialog());

        FeedbackDialog.findViewById(R.id.btnSubmit).setOnClickListener(view -> {
            String description = ((EditText) FeedbackDialog.findViewById(R.id.edtQuery)).getText().toString();
            // A reason must be chosen first. The description is read even when its field is
            // hidden; in that case it is empty because OnReasonClick clears it.
            if (feedbackReason.isEmpty()) {
                Toast.makeText(EpisodeActivity.this, "Please Select Reason!", Toast.LENGTH_SHORT).show();
            } else {
                FeedbackDialog.dismiss();
                submitFeedback(streamId, feedbackReason, description);
                // Cleared only after a submit, so a reason picked before closing the dialog is
                // still set the next time it opens.
                feedbackReason = "";
            }
        });
        FeedbackDialog.findViewById(R.id.bt_close).setOnClickListener(view -> FeedbackDialog.dismiss());

        FeedbackDialog.show();
    }

    private void showFeedbackReasonsDialog() {
        FeedbackReasonsDialog = new Dialog(EpisodeActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        FeedbackReasonsDialog.setContentView(R.layout.feedback_reasons);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        FeedbackReasonsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        FeedbackReasonsDialog.getWindow().setLayout(width, height);
        // The reasons come from Constants.EPISODES_REASONS_LIST, and this activity handles each
        // reason click.
        FeedbackReasonsAdapter adapter = new FeedbackReasonsAdapter(this, Constants.EPISODES_REASONS_LIST, this);
        ((RecyclerView) FeedbackReasonsDialog.findViewById(R.id.reasonsRecycler)).setAdapter(adapter);
        FeedbackReasonsDialog.setOnKeyListener((dialog, i, event) -> {
            if (i == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                FeedbackReasonsDialog.dismiss();
                return true;
            }
            return false;
        });
        // Tapping the background view closes the reasons list without choosing a reason.
        FeedbackReasonsDialog.findViewById(R.id.bgView).setOnClickListener(view -> {
            FeedbackReasonsDialog.dismiss();
        });
        FeedbackReasonsDialog.show();
    }

    @Override
    public void OnReasonClick(FeedbackReason reason) {
        feedbackReason = reason.getValue();
        ((TextView) FeedbackDialog.findViewById(R.id.txtReason)).setText(reason.getTitle());
        // Only the "other" reason shows the free-text question and its label.
        if (reason.getValue().equals("other")) {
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
     * Builds the request URL from the stored protocol, host, port and credentials. The
     * credentials and the message are encoded with Uri.encode; the reason is appended as it is.
     */
    private void submitFeedback(int streamId, String reason, String msg) {
        String url = (SharedPrefManager.getLoginInstance(EpisodeActivity.this).getUserData().getString("server_protocol", ""))
                + "://" + SharedPrefManager.getLoginInstance(EpisodeActivity.this).getUserData().getString("url", "") + ":" +
                SharedPrefManager.getLoginInstance(EpisodeActivity.this).getUserData().getString("port", "")
                + "/player_api.php?username=" + Uri.encode(SharedPrefManager.getLoginInstance(EpisodeActivity.this).getUserData().getString("username", ""))
                + "&password=" + Uri.encode(SharedPrefManager.getLoginInstance(EpisodeActivity.this).getUserData().getString("password", ""))
                + "&action=feedback" + "&reason=" + reason + "&custom_msg=" + Uri.encode(msg) + "&type=series" + "&stream_id=" + streamId;
        // Sent as POST, but all parameters are in the query string. The reply must be JSON with
        // "status" and "msg" fields.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            if (response != null && !response.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String responseMsg = jsonObject.getString("msg");
                    if (status.equals("success")) {
                        // A success with an empty msg, or the text "null", gets the same
                        // outdated-provider message as a failure status or a reply that cannot be
                        // parsed.
                        if (responseMsg.isEmpty() || responseMsg.equals("null"))
                            Toast.makeText(EpisodeActivity.this, "Your provide use outdate version, the feedback feature not supported please contact to provide to update there software.", Toast.LENGTH_LONG).show();
                         else
                            Toast.makeText(EpisodeActivity.this, responseMsg, Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(EpisodeActivity.this, "Your provide use outdate version, the feedback feature not supported please contact to provide to update there software.", Toast.LENGTH_LONG).show();
                } catch (JSONException errr) {
                    Log.d("call", "Exception: " + errr);
                    Toast.makeText(EpisodeActivity.this, "Your provide use outdate version, the feedback feature not supported please contact to provide to update there software.", Toast.LENGTH_LONG).show();
                }
            }
        }, mError -> {
            // Same message-selection order as in get_series_Info, except that the raw error is not
            // shown first.
            try {
                if (mError instanceof NoConnectionError) {
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = null;
                    if (cm != null) {
                        activeNetwork = cm.getActiveNetworkInfo();
                    }
                    if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                        Toast.makeText(EpisodeActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(EpisodeActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    }
                } else if (mError instanceof NetworkError || (mError.getCause()instanceof java.net.ConnectException) || (mError.getCause() != null && mError.getCause().getMessage() != null && mError.getCause().getMessage().contains("connection"))) {
                    Toast.makeText(EpisodeActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                } else if ((mError.getCause() instanceof MalformedURLException)) {
                    Toast.makeText(EpisodeActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                } else if (mError instanceof ParseError || mError.getCause() instanceof IllegalStateException || mError.getCause() instanceof org.json.JSONException || mError.getCause() instanceof XmlPullParserException) {
                    Toast.makeText(EpisodeActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                } else if (mError.getCause() instanceof OutOfMemoryError) {
                    Toast.makeText(EpisodeActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                } else if (mError instanceof AuthFailureError) {
                    Toast.makeText(EpisodeActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                } else if (mError instanceof ServerError || mError.getCause() instanceof ServerError) {
                    Toast.makeText(EpisodeActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                }  else if (mError instanceof TimeoutError || mError.getCause() instanceof SocketTimeoutException
                        || mError.getCause() instanceof ConnectTimeoutException
                        || mError.getCause() instanceof SocketException
                        || (mError.getCause() != null && mError.getCause().getMessage() != null
                        && mError.getCause().getMessage().contains("Connection timed out"))) {
                    Toast.makeText(EpisodeActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(EpisodeActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(EpisodeActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
            }
        });
        // Each attempt has a 120000 ms timeout, and the backoff multiplier of 1.0 keeps it the
        // same on retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        SingeltonVolley.getInstance(EpisodeActivity.this).addToRequestQueue(stringRequest);
    }
}
