/*
 * Shows a TV-guide screen made of three linked lists: channel categories, the channels in the
 * picked category, and today's programme listings for the picked channel. The category list starts
 * with three fixed entries, ALL, FAVOURITES and RECENTLY WATCHED, with ids -1 to -3. The
 * categories preloaded in Constants.AllData follow them. Picking a category swaps the channel
 * list, which comes from that shared data or from the local database. Picking a channel sends a
 * Volley GET to the player API and fills the listing list from the JSON reply, keeping only
 * entries for the device's current day and month. Login details are read once in initiate, while
 * the current date and EPG time shift are refreshed in onResume before any listing request uses
 * them.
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
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.dortevik.iptvforgeo.Adapter.EPGCategoryAdapter;
import com.dortevik.iptvforgeo.Adapter.EPGStreamAdapter;
import com.dortevik.iptvforgeo.Adapter.StreamDetailsAdapter;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.LiveCategoryGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.LiveStreamGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.StreamDetailsGetterSetter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.fetch.fetch2.Fetch;
import com.dortevik.iptvforgeo.fetch.fetch2.FetchConfiguration;
import com.dortevik.iptvforgeo.utility.BaseActivity;
import com.dortevik.iptvforgeo.utility.CLinearLayoutManager;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.KtUtil;
import com.dortevik.iptvforgeo.utility.Node;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as the click callback for all three adapters, so each list reports selections straight back
 * into this activity.
 */
public class EpgCategoryActivity extends BaseActivity implements EPGCategoryAdapter.OnCategoryClick, EPGStreamAdapter.OnItemClickChannel, StreamDetailsAdapter.OnItemClick {
    /**
     * Login preferences; the server address parts and credentials below are copied out of it once
     * in initiate and reused for every listing request.
     */
    SharedPreferences prefManager;
    String userName, password, url, port, server_protocol;
    ProgressBar pbLoader, pbLoader2;
    RecyclerView CategoryRecyclerView, StreamsRecyclerView, StreamsDetailsRecyclerView;
    RelativeLayout mainAppLayout;
    TextView tvNoRecord, tvNoStream;
    /**
     * Indexes 0 to 2 always hold the fixed ALL, FAVOURITES and RECENTLY WATCHED entries, so real
     * categories start at index 3.
     */
    ArrayList<LiveCategoryGetterSetter> liveCategoryGetterSetters = new ArrayList<>();
    /**
     * Channels currently shown; replaced on each category pick and sorted in place by the sort
     * dialog.
     */
    ArrayList<LiveStreamGetterSetter> streamsGetterSetters = new ArrayList<>();
    /**
     * Programme rows for the last channel picked; replaced by a new list on every response.
     */
    ArrayList<StreamDetailsGetterSetter> streamDetailsGetterSetters = new ArrayList<>();
    /**
     * The listing request of the last channel picked; cancelled when another channel is picked.
     */
    StringRequest epgRequest;
    LinearLayout root;
    EPGCategoryAdapter categoryAdapter;
    EPGStreamAdapter streamsAdapter;
    StreamDetailsAdapter streamDetailsAdapter;
    Dialog logoutDialogue;
    /**
     * Sort choice: "Normal", "A-Z", "Z-A", or empty when nothing has been saved.
     */
    String sort = "";
    Dialog sortDialogue;
    LinearLayout searchLayout1;
    ImageView logo;
    CardView itemSearch, itemHome, itemRefreshAll, itemRefreshTvGuide, itemSort, itemSettings, itemLogout;
    private Database database = null;
    /**
     * Offset appended to "GMT" when formatting listing times, e.g. "+0" gives GMT+0; reloaded in
     * every onResume.
     */
    String timeShiftEpg = "+0";
    /**
     * Device's current day of month and 1-based month, used to keep only today's listings.
     */
    int currentDay = 0, currentMonth = 0;
    EditText searchViewStreams;
    /**
     * True while the user has the search bar open; the scroll listener changes the bar's
     * visibility only while this is set.
     */
    private boolean isSearchShowing = false;
    BlurView headBlur;
    /**
     * Creates the database on first use and returns the same instance on every later call.
     */
    private Database getDatabaseInstance() {
        if (database == null) {
            database = new Database(EpgCategoryActivity.this);
        }
        return database;
    }

    /**
     * Filled in initiate from decodeString.
     */
    private String decodedKey ="";

    /**
     * Builds a Node and returns the result of its method for the given key and value unchanged.
     */
    private String decodeString(String key, String value) {
        Node node = new Node();
        return node.floccinaucinihilipilification(key, value);
    }

    /**
     * Finds the search field and logo first, then lets initiate bind the menu cards, and only then
     * calls SetListener. SetListener attaches listeners to all of these views, so calling it
     * earlier would reach views that are still null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, because the platform rejects window features
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_epg_categories_new_flow);
        searchViewStreams = findViewById(R.id.search_view_streams);
        logo = findViewById(R.id.logo);
        windowManger();
        initiate();
        SetListener();
    }

    /**
     * Uses RenderEffectBlur on Android 12 (API S) and newer, and falls back to RenderScriptBlur on
     * older releases.
     */
    private BlurAlgorithm getBlurAlgorithm() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                new RenderEffectBlur() :
                new RenderScriptBlur(EpgCategoryActivity.this);
    }

    /**
     * Blurs the part of root that lies behind the settings header; root must already be assigned,
     * which is why initiate calls this only after finding main_layout.
     */
    private void setUpBlurView() {
        headBlur = findViewById(R.id.rl_settings);
        // Set up activity to pass content and background and blur into blurView
        // Set drawable to clear the view before blurring
        final Drawable windowBackground = getWindow().getDecorView().getBackground();

        headBlur.setupWith(root, getBlurAlgorithm())
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(Constants.BLUR_VIEW_RADIUS);
    }

    /**
     * Runs on every return to the screen, so the date and time shift are read fresh each time. The
     * Fetch and theme block runs only while the shared Constants.fetch is still null; once it is
     * set, later resumes skip that block.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.fetch == null) {
            // Stored globally so the listing callbacks know whether to put focus back for
            // remote-control navigation.
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);

            SharedPreferences themePrefs = EpgCategoryActivity.this.getSharedPreferences("LPTV_PREF", MODE_PRIVATE);
            // themeType 0 follows the system night mode and leaves the background image as it was.
            // 1 forces light mode and loads the light background path. Any other value forces dark
            // mode with the dark background path.
            int themeType = themePrefs.getInt("themeType", 0);
            if(themeType == 0) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            else if(themeType == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getString("lightImage", "default");
            }
            else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getString("darkImage", "default");
            }

            // The stored value is a file path; "default" keeps the layout's own background.
            if(!Constants.bgImage.equals("default")) root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        windowManger();
        hideNavigationBar();
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // Calendar months start at zero, so one is added to match the month in the formatted
        // listing date; e.g. March is 2 from Calendar and 3 here.
        currentMonth = (calendar.get(Calendar.MONTH) + 1);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        SharedPreferences userData = SharedPrefOthers.getLoginInstance(EpgCategoryActivity.this).getUserData();
        // Falls back to "+0" when the user never set a shift.
        timeShiftEpg = userData.getString("setTimeShiftEPG", "+0");
    }

    /**
     * Builds a non-cancelable dialog at 95% of the screen width and height, so it can only be
     * closed through its two buttons.
     */
    private void showLogoutDialogue() {
        logoutDialogue = new Dialog(EpgCategoryActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        logoutDialogue.setContentView(R.layout.custom_logout_dilogue);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        logoutDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        logoutDialogue.getWindow().setLayout(width, height);
        logoutDialogue.setCancelable(false);

        Button yes = logoutDialogue.findViewById(R.id.btn_yes);
        Button no = logoutDialogue.findViewById(R.id.btn_no);

        logoutDialogue.show();

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the login session and every LPTV_PREF value, including theme and
                // background choices. It then opens the login screen and finishes every activity
                // in this task, so back cannot return here.
                SharedPrefManager.getLoginInstance(EpgCategoryActivity.this).logout();
                SharedPreferences.Editor editor = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).edit();
                editor.clear().apply();
                Intent in = new Intent(EpgCategoryActivity.this, LoginUsernamePasswordActivity.class);
                startActivity(in);
                finishAffinity();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutDialogue.dismiss();
            }
        });
    }

    /**
     * Applies immersive sticky full-screen flags to main_layout, so the system bars stay hidden
     * and reappear only briefly after a swipe from the edge.
     */
    private void hideNavigationBar() {
        View mainLayout = findViewById(R.id.main_layout);
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        mainLayout.setSystemUiVisibility(uiOptions);
    }

    /**
     * Wires the menu cards, logo and search field; initiate must have bound these views before
     * this runs.
     */
    private void SetListener() {

        // Toggles the search bar and keeps isSearchShowing in step with its visibility for the
        // scroll listener.
        itemSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchLayout1.getVisibility() == View.VISIBLE) {
                    searchLayout1.setVisibility(View.GONE);
                    isSearchShowing = false;
                } else {
                    searchLayout1.setVisibility(View.VISIBLE);
                    isSearchShowing = true;
                }
            }
        });
        itemHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(EpgCategoryActivity.this, NewDashboardActivity.class);
                startActivity(in);
            }
        });
        // Both refresh cards restart the splash screen with isFromLogin set and finish every
        // activity in this task, leaving the splash screen in charge.
        itemRefreshAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(EpgCategoryActivity.this, SplashActivity.class);
                i.putExtra("isFromLogin", true);
                startActivity(i);
                finishAffinity();
            }
        });
        itemRefreshTvGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(EpgCategoryActivity.this, SplashActivity.class);
                i.putExtra("isFromLogin", true);
                startActivity(i);
                finishAffinity();
            }
        });
        itemSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialogue();
            }
        });
        itemSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(EpgCategoryActivity.this, SettingActivity.class);
                startActivity(in);
            }
        });
        itemLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialogue();
            }
        });
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(EpgCategoryActivity.this, NewDashboardActivity.class);
                startActivity(in);
            }
        });
        // Each change passes the whole current text to the channel adapter's filter, so clearing
        // the field passes an empty query.
        searchViewStreams.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String query;
                query = searchViewStreams.getText().toString();
                streamsAdapter.getFilter().filter(query);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Loads the saved sort and preselects its radio button. It hides the last-added and
     * channel-number options, which this screen does not offer. An empty or unknown saved value
     * leaves every button unchecked.
     */
    private void showSortDialogue() {
        SharedPreferences userData = SharedPrefOthers.getLoginInstance(EpgCategoryActivity.this).getUserData();
        sort = userData.getString("epgSort", "");
        sortDialogue = new Dialog(EpgCategoryActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);

        sortDialogue.setContentView(R.layout.sort_layout);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        sortDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        sortDialogue.getWindow().setLayout(width, height);
        sortDialogue.setCancelable(false);
        Button save = sortDialogue.findViewById(R.id.bt_save_password);
        RadioGroup rg_radio = sortDialogue.findViewById(R.id.rg_radio);
        RadioButton rb_normal = sortDialogue.findViewById(R.id.rb_normal);
        RadioButton rb_atoz = sortDialogue.findViewById(R.id.rb_atoz);
        RadioButton rb_ztoa = sortDialogue.findViewById(R.id.rb_ztoa);
        final RadioButton rb_lastadded = sortDialogue.findViewById(R.id.rb_lastadded);
        final RadioButton rb_channel_asc = sortDialogue.findViewById(R.id.rb_channel_asc);
        final RadioButton rb_channel_desc = sortDialogue.findViewById(R.id.rb_channel_desc);
        rb_lastadded.setVisibility(View.GONE);
        rb_channel_asc.setVisibility(View.GONE);
        rb_channel_desc.setVisibility(View.GONE);
        if (sort.equals("Normal")) {
            rb_normal.setChecked(true);
        } else if (sort.equals("A-Z")) {
            rb_atoz.setChecked(true);
        } else if (sort.equals("Z-A")) {
            rb_ztoa.setChecked(true);
        }

        Button close = sortDialogue.findViewById(R.id.bt_close);
        // The buttons uncheck each other by hand; each listener acts only when its button becomes
        // checked, so the unchecks it triggers do not call back into it.
        rb_normal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sort = "Normal";
                    rb_atoz.setChecked(false);
                    rb_ztoa.setChecked(false);
                }
            }
        });
        rb_atoz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sort = "A-Z";
                    rb_normal.setChecked(false);
                    rb_ztoa.setChecked(false);
                }
            }
        });
        rb_ztoa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sort = "Z-A";
                    rb_atoz.setChecked(false);
                    rb_normal.setChecked(false);
                }
            }
        });

        sortDialogue.show();
        // Sorts the shown channel list in place and then refreshes the adapter. "Normal" orders by
        // stream id, highest first; e.g. ids 5, 12, 8 become 12, 8, 5. A-Z and Z-A compare names
        // ignoring case. With no choice the dialog just closes.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sort.equals("Normal")) {
                    Collections.sort(streamsGetterSetters, new Comparator<LiveStreamGetterSetter>() {
                        @Override
                        public int compare(LiveStreamGetterSetter obj1, LiveStreamGetterSetter obj2) {
                            return Integer.compare(obj2.getStream_id(), obj1.getStream_id());
                        }
                    });
                    streamsAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                } else if (sort.equals("A-Z")) {
                    Collections.sort(streamsGetterSetters, new Comparator<LiveStreamGetterSetter>() {
                        @Override
                        public int compare(LiveStreamGetterSetter obj1, LiveStreamGetterSetter obj2) {
                            return obj1.getName().compareToIgnoreCase(obj2.getName());
                        }
                    });
                    streamsAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                } else if (sort.equals("Z-A")) {
                    Collections.sort(streamsGetterSetters, new Comparator<LiveStreamGetterSetter>() {
                        @Override
                        public int compare(LiveStreamGetterSetter obj1, LiveStreamGetterSetter obj2) {
                            return obj2.getName().compareToIgnoreCase(obj1.getName());
                        }
                    });
                    streamsAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                } else {
                    sortDialogue.dismiss();
                }
                // Saved in every branch, even when the choice is empty, so the next dialog opens
                // with the same selection.
                SharedPrefOthers.getLoginInstance(EpgCategoryActivity.this).setEpgSort(sort);
            }
        });
        // Close discards the choice without sorting or saving; the next opening rereads the saved
        // value anyway.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortDialogue.dismiss();
            }
        });
    }

    /**
     * Binds views, reads the stored server and login details, then builds the adapters. The
     * background and the blur both need root, so root is found first.
     */
    private void initiate() {
        decodedKey = decodeString("qV2+QEBpxhwPD+jJbPR+dwmNes0McGWWYEKknrIGvLHTChQX4E7evSMrn+xwCDxaBGpOE9vtubpze+ZuDmVxaCtDv20=", "GWS3eDKYYoaZISBx");
        root = findViewById(R.id.main_layout);
        if(!Constants.bgImage.equals("default")) root.setBackground(Drawable.createFromPath(Constants.bgImage));
        setUpBlurView();
        // Missing values become empty strings, which then go into the listing request URL.
        prefManager = SharedPrefManager.getLoginInstance(EpgCategoryActivity.this).getUserData();
        userName = prefManager.getString("username", "");
        password = prefManager.getString("password", "");
        url = prefManager.getString("url", "");
        port = prefManager.getString("port", "");
        server_protocol = prefManager.getString("server_protocol", "");
        findViewById(R.id.main_layout).setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        findViewById(R.id.main_layout).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        tvNoStream = findViewById(R.id.tv_noStream);
        tvNoRecord = findViewById(R.id.tv_no_record_found);
        pbLoader = findViewById(R.id.pb_loader);
        pbLoader2 = findViewById(R.id.pb_loader2);
        StreamsDetailsRecyclerView = findViewById(R.id.streamsDetailsRecycler);
        StreamsRecyclerView = findViewById(R.id.streams_rcv);
        CategoryRecyclerView = findViewById(R.id.series_category_recycler_view);
        mainAppLayout = findViewById(R.id.layout_app);
        searchLayout1 = findViewById(R.id.searchLayout1);
        itemSearch = findViewById(R.id.itemSearch);
        itemHome = findViewById(R.id.itemHome);
        itemRefreshAll = findViewById(R.id.itemRefreshAll);
        itemRefreshTvGuide = findViewById(R.id.itemRefreshTvGuide);
        itemSort = findViewById(R.id.itemSort);
        itemSettings = findViewById(R.id.itemSettings);
        itemLogout = findViewById(R.id.itemLogout);
        // Must run last, because it attaches adapters to the recycler views found above.
        initAdapterCategory();
    }

    /**
     * Loads the channels of the first real category, at index 3 after the three fixed entries,
     * which is also the index passed to the category adapter. With no preloaded streams or no
     * real category it shows an empty list and the no-stream label.
     */
    private void initAdapterLiveStream() {
        if (liveCategoryGetterSetters != null && liveCategoryGetterSetters.size() > 0) {
            streamsGetterSetters = new ArrayList<>();
            if (Constants.AllData.getLiveStreamGetterSetters().size() > 0 && liveCategoryGetterSetters.size() > 3) {
                streamsGetterSetters = (ArrayList<LiveStreamGetterSetter>) KtUtil.Companion.getLiveStreams(liveCategoryGetterSetters.get(3).getCategory_id(), Constants.AllData.getLiveStreamGetterSetters());
            }
            setStreams();
        }
    }

    /**
     * Puts the fixed entries first, then the preloaded categories, and passes 3 to the category
     * adapter. It then sets up the channel list, loads the first real category into it, and
     * attaches the listing adapter with the still-empty listing list.
     */
    private void initAdapterCategory() {
        liveCategoryGetterSetters = new ArrayList<>();
        // Negative ids mark the fixed entries so onCategoryClick can tell them apart from server
        // categories.
        liveCategoryGetterSetters.add(new LiveCategoryGetterSetter(-1, "ALL", 0, 0, ""));
        liveCategoryGetterSetters.add(new LiveCategoryGetterSetter(-2, "FAVOURITES", 0, 0, ""));
        liveCategoryGetterSetters.add(new LiveCategoryGetterSetter(-3, "RECENTLY WATCHED", 0, 0, ""));
        liveCategoryGetterSetters.addAll(Constants.AllData.getLiveCategoryGetterSetters());
        categoryAdapter = new EPGCategoryAdapter(EpgCategoryActivity.this, liveCategoryGetterSetters, this, 3);
        CategoryRecyclerView.setAdapter(categoryAdapter);
        streamsAdapter = new EPGStreamAdapter(EpgCategoryActivity.this, streamsGetterSetters, this);
        RecyclerView.LayoutManager mLayoutManager;
        // A vertical CLinearLayoutManager; the scroll listener below casts it to
        // LinearLayoutManager to read the first fully visible row.
        mLayoutManager = new CLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        StreamsRecyclerView.setLayoutManager(mLayoutManager);
        StreamsRecyclerView.setHasFixedSize(true);
        StreamsRecyclerView.setAdapter(streamsAdapter);
        StreamsRecyclerView.setNestedScrollingEnabled(false);
        StreamsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // While search is open, keep the search bar visible only when the list is at the top
                if (isSearchShowing) {
                    // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully
                    // visible, and that also hides the bar.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) StreamsRecyclerView.getLayoutManager();
                    int firstItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (firstItem == 0) searchLayout1.setVisibility(View.VISIBLE);
                    else searchLayout1.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        initAdapterLiveStream();
        streamDetailsAdapter = new StreamDetailsAdapter(EpgCategoryActivity.this, streamDetailsGetterSetters, this);
        StreamsDetailsRecyclerView.setAdapter(streamDetailsAdapter);
    }

    /**
     * Makes the status bar opaque and tints it with colorPrimaryDark; called from onCreate and
     * again on every resume.
     */
    private void windowManger() {
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    /**
     * Routes a category pick by id. -2 loads favourites and -3 loads recently watched channels
     * from the database for the logged-in user. -1 takes every preloaded stream, and any other id
     * filters the preloaded streams by that category. With no preloaded streams, every id except
     * -2 and -3 gives an empty list.
     */
    @Override
    public void onCategoryClick(int position, int categoryId, String title) {
        if (categoryId == -2) {
            streamsGetterSetters = getDatabaseInstance().getFavChannels(userName);
            setStreams();
        } else if (categoryId == -3) {
            streamsGetterSetters = getDatabaseInstance().getRecentWatchChannels(userName);
            setStreams();
        } else {
            streamsGetterSetters = new ArrayList<>();
            if (Constants.AllData.getLiveStreamGetterSetters().size() > 0) {
                if(categoryId == -1)streamsGetterSetters = (ArrayList<LiveStreamGetterSetter>) Constants.AllData.getLiveStreamGetterSetters();
                else streamsGetterSetters = (ArrayList<LiveStreamGetterSetter>) KtUtil.Companion.getLiveStreams(categoryId, Constants.AllData.getLiveStreamGetterSetters());
            }
            setStreams();
        }
    }

    /**
     * Hands the current channel list to the adapter and shows the no-stream label when the list is
     * empty. Both loader changes happen in one synchronous call, so no frame is drawn between
     * them.
     */
    private void setStreams() {
        pbLoader2.setVisibility(View.VISIBLE);
        streamsAdapter.setInfoList(streamsGetterSetters);
        pbLoader2.setVisibility(View.GONE);
        if (streamsGetterSetters.size() > 0) {
            tvNoStream.setVisibility(View.GONE);
        } else {
            tvNoStream.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the stored login; only the stream id comes from the clicked row.
     */
    @Override
    public void OnItemClickChannelItem(LiveStreamGetterSetter liveStreamGetterSetter, int Position, int streamId, String Name, boolean isLast) {
        get_EPG_Table(userName, password, streamId);
    }

    public void get_EPG_Table(final String userName, final String password, int streamId) {
        pbLoader.setVisibility(View.VISIBLE);
        tvNoRecord.setVisibility(View.GONE);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, server_protocol + "://" + url + ":" + port + "/player_api.php?username=" + Uri.encode(userName) + "&password=" + Uri.encode(password) + "&action=get_simple_data_table&stream_id=" + streamId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A new list for every response, so listings from the previous channel never mix
                // in.
                streamDetailsGetterSetters = new ArrayList<>();
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // getJSONArray throws when epg_listings is missing; that goes to the catch
                        // below and leaves the previous listings in the adapter.
                        JSONArray jsonarray = jsonObj.getJSONArray("epg_listings");
                        if (jsonarray.length() > 0) {
                            tvNoRecord.setVisibility(View.GONE);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonChildObject = jsonarray.getJSONObject(i);
                                int id = jsonChildObject.optInt("id");
                                int Epgid = jsonChildObject.optInt("epg_id");
                                String title = jsonChildObject.optString("title");
                                String lang = jsonChildObject.optString("lang");
                                String start = jsonChildObject.optString("start");
                                String endDate = jsonChildObject.optString("end");
                                String description = jsonChildObject.optString("description");
                                String channel_id = jsonChildObject.optString("channel_id");
                                String start_timestamp = jsonChildObject.optString("start_timestamp");
                                String stop_timestamp = jsonChildObject.optString("stop_timestamp");
                                String now_playing = jsonChildObject.optString("now_playing");
                                String has_archive = jsonChildObject.optString("has_archive");
                                // Title and description arrive Base64 encoded and are decoded as
                                // UTF-8 text.
                                title = new String(Base64.decode(title, Base64.DEFAULT), "UTF-8");

                                description = new String(Base64.decode(description, Base64.DEFAULT), "UTF-8");
                                // Unix seconds, to compare with the listing's timestamps, which
                                // are also in seconds.
                                long currentTimestamp = System.currentTimeMillis() / 1000L;
                                int total_time = 0;
                                // Duration in minutes, only for the programme that is on air now
                                if (currentTimestamp > Long.parseLong(start_timestamp) && currentTimestamp < Long.parseLong(stop_timestamp)) {
                                    // E.g. start 1000 and stop 4600 give 3600 seconds, so 60
                                    // minutes; the division drops any leftover seconds.
                                    total_time = (int) ((Long.parseLong(stop_timestamp) - Long.parseLong(start_timestamp)) / 60);
                                }

                                String date = "";
                                String Time = "";
                                try {
                                    // Reads the start text as GMT+2 wall time and rewrites it in
                                    // GMT plus the user's shift, in 12-hour form with AM/PM. E.g.
                                    // 20:00:00 read as GMT+2 becomes 07:00:00 PM under a shift of
                                    // "+1", and the date can move across midnight.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+2"));
                                    Date epochDate = simpleDateFormat.parse(start);
                                    SimpleDateFormat specificDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
                                    specificDateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + timeShiftEpg));
                                    start = specificDateFormat.format(epochDate);

                                    // Splitting on spaces gives the date first, then the time and
                                    // the AM/PM marker, which are joined back as the display time.
                                    date = start.split(" ")[0];
                                    Time = start.split(" ")[1] + " " + start.split(" ")[2];
                                } catch (Exception e) {
                                    Log.e("call", "Exception: " + e.getMessage());
                                }
                                // If the format step failed, date is still empty and mydate[1]
                                // throws; the outer catch logs that, which ends the loop and skips
                                // the adapter update.
                                String[] mydate = date.split("-");
                                int month = Integer.parseInt(mydate[1]);
                                int day = Integer.parseInt(mydate[2]);

                                // Keeps only listings whose shifted date falls on the device's
                                // current day and month; the year is not compared.
                                if (currentDay == day && currentMonth == month) {
                                    streamDetailsGetterSetters.add(new StreamDetailsGetterSetter(id, title, description.replaceAll("(?m)^\\s+$", "").replaceAll("(?m)^\\n", ""), date, Time, total_time));
                                    // Moves the on-air programme to the front by swapping it with
                                    // the first row; e.g. rows A, B, C with C on air become C, B,
                                    // A.
                                    if (total_time != 0)
                                        Collections.swap(streamDetailsGetterSetters, streamDetailsGetterSetters.size() - 1, 0);
                                }
                            }
                        } else {
                            tvNoRecord.setVisibility(View.VISIBLE);
                        }
                        // Also runs when epg_listings is empty, which clears the previous
                        // channel's rows from the list.
                        streamDetailsAdapter.setInfoList(streamDetailsGetterSetters);
                    } catch (Exception e) {
                        Log.d("call", "Exception: " + e);
                    }
                } else {
                    tvNoRecord.setVisibility(View.VISIBLE);
                    streamDetailsAdapter.setInfoList(streamDetailsGetterSetters);
                }
                // Runs after a success, an empty reply or a caught parse failure alike.
                pbLoader.setVisibility(View.GONE);
                // On TV, focus goes back to the last selected channel row so the remote can carry
                // on from it.
                if(Constants.isRunningOnTv)
                    if(EPGStreamAdapter.lastSelectedView != null) {
                        EPGStreamAdapter.lastSelectedView.setFocusableInTouchMode(true);
                        EPGStreamAdapter.lastSelectedView.requestFocus();
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Maps the Volley error to a short toast; the checks run in order, so the first
                // matching case wins.
                pbLoader.setVisibility(View.GONE);
                // Any exception raised inside these checks goes to the catch and shows a generic
                // toast with the exception text.
                try {
                    // A missing connection is split into two messages by asking the system whether
                    // the device itself has an active network.
                    if (error instanceof NoConnectionError) {
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                            Toast.makeText(EpgCategoryActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(EpgCategoryActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection"))) {
                        Toast.makeText(EpgCategoryActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof MalformedURLException) {
                        Toast.makeText(EpgCategoryActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException || error.getCause() instanceof JSONException || error.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(EpgCategoryActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(EpgCategoryActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(EpgCategoryActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                        Toast.makeText(EpgCategoryActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException || error.getCause() instanceof ConnectTimeoutException || error.getCause() instanceof SocketException || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(EpgCategoryActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(EpgCategoryActivity.this, "An unknown error occurred.\n" + error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(EpgCategoryActivity.this, e + "\nSomething Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }
                if(Constants.isRunningOnTv)
                    if(EPGStreamAdapter.lastSelectedView != null) {
                        EPGStreamAdapter.lastSelectedView.setFocusableInTouchMode(true);
                        EPGStreamAdapter.lastSelectedView.requestFocus();
                    }
            }
        }) {
            // An empty body becomes a successful null response, which onResponse treats as no
            // listings rather than as a parse error.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                if (response.data != null && response.data.length != 0) {
                    return super.parseNetworkResponse(response);
                }
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }

            // Asks for JSON; the Content-Type entry is sent even though this GET carries no body.
            @Override
            public Map<String, String> getHeaders() {
                //Creating Map String Params.
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                return params;
            }
        };
        // 80000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(80000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared queue from SingeltonVolley, obtained with the application context
        // rather than the activity.
        SingeltonVolley instance = SingeltonVolley.getInstance(getApplicationContext());
        if (epgRequest != null) epgRequest.cancel();
        epgRequest = stringRequest;
        instance.addToRequestQueue(stringRequest);
    }

    /**
     * Clicks on programme rows reach this callback but do nothing.
     */
    @Override
    public void onItemClick(int position) {

    }
    
}
