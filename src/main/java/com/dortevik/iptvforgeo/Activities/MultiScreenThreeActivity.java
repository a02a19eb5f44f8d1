/*
 * Runs three live-stream players side by side on one screen. Each pane is filled by picking a
 * category and then a channel from a full-screen dialog. A tap on a pane that is already playing
 * makes it the only audible pane, and a tap on an empty pane opens the category dialog. A long
 * press offers replacing or removing that pane's channel. The shared field key records which pane
 * a pick is for, so ShowCategoryLive, onSelectCategory, loadData and the channel callback must run
 * in that order. Stream URLs are built from login values read in initiate, and all players are
 * released on pause or stop, keeping each position for that pane's next player.
 */
package com.dortevik.iptvforgeo.Activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.dortevik.iptvforgeo.Adapter.PopupCategoriesAdapter;
import com.dortevik.iptvforgeo.Adapter.PopupStreamChannelAdapter;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.LiveCategoryGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.LiveStreamGetterSetter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.fetch.fetch2.Fetch;
import com.dortevik.iptvforgeo.fetch.fetch2.FetchConfiguration;
import com.dortevik.iptvforgeo.utility.BaseActivity;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.KtUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Serves as the category-select callback for PopupCategoriesAdapter, so onSelectCategory receives
 * taps in the category grid that ShowCategoryLive builds.
 */
public class MultiScreenThreeActivity extends BaseActivity implements PopupCategoriesAdapter.OnCategorySelect {
    /**
     * Placeholders shown in place of each pane's player until a channel is chosen.
     * ll_add_channel_2 belongs to pane two and ll_add_channel_3 to pane three, though initiate
     * binds them to layout ids with the opposite suffixes.
     */
    LinearLayout ll_add_channel_1,ll_add_channel_3,ll_add_channel_2;
    /**
     * Clickable containers for panes one, two and three, in that order. Their listeners set
     * volumes, move the highlight and open the pickers.
     */
    LinearLayout app_video_one,app_video_box1_3,app_video_box1_2;

    /**
     * Login preferences read once in initiate; the credential fields below are copied from them.
     */
    SharedPreferences prefManager;
    RecyclerView LiveCategoryRecyclerView;
    /**
     * ChannelDialogue first shows categories and then a category's channels. MultiDialogue is the
     * layout selector shown on a launch keyed "Home".
     */
    Dialog ChannelDialogue, MultiDialogue;
    ProgressBar pb_loader;
    PopupCategoriesAdapter liveCategoryAdapter;
    TextView Name;
    /**
     * Server address parts and account credentials; each initializer joins them into the stream
     * URL.
     */
    String userName, password, url, port, server_protocol;
    /**
     * Starts as the launch intent's extra, then ShowCategoryLive overwrites it with "one", "two"
     * or "three", naming the pane that the next picked channel goes to.
     */
    String key = "";
    private Dialog VerifyPasswordDialog;
    /**
     * Rows of the category grid: three fixed entries with ids -1, -2 and -3, followed by the
     * server categories. The list is rebuilt on each ShowCategoryLive call.
     */
    ArrayList<LiveCategoryGetterSetter> servicesGetterSetters = new ArrayList<>();
    ArrayList<LiveStreamGetterSetter> liveStreamGetterSetters = new ArrayList<>();
    /**
     * Stream format preference. ".m3u8" selects the HLS path with a /live/ segment; any other
     * value, including an empty one, selects the plain path.
     */
    String StreamFormatCheck = "";
    /**
     * Created on first use by getDatabaseInstance rather than in onCreate.
     */
    private Database database = null;
    /**
     * Positions saved by the release methods and applied with seekTo when the same pane's next
     * player starts. Each stays 0 until its pane has been released once.
     */
    private long playbackPosition = 0;
    private long playbackPositionTwo = 0;
    private long playbackPositionThree = 0;
    /**
     * One player per pane. Null means the pane has no channel, and the click handlers rely on that
     * to choose between unmuting the pane and opening the picker.
     */
    private SimpleExoPlayer simpleExoplayer, simpleExoplayerTwo,simpleExoplayerThree;
    PlayerView playerViewOne,playerViewTwo,playerViewThree;
    /**
     * Scratch values written by each initializer just before its prepare call. The prepare methods
     * read videoType, so it must be set first.
     */
    private String videoUrl;
    private String videoType;

    /**
     * Creates the database helper on first use and reuses it afterwards; loadData calls it for the
     * favourites and recently watched lists.
     */
    private Database getDatabaseInstance() {
        if (database == null) {
            database = new Database(this);
        }
        return database;
    }



    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.fetch == null) {
            // FEATURE_LEANBACK marks a TV device. The pane handlers then move focus instead of
            // swapping backgrounds.
            Constants.isRunningOnTv=getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            // Download client with logging on and at most three downloads at once, kept in
            // Constants.
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();

            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            SharedPreferences prefs = getSharedPreferences("LPTV_PREF", MODE_PRIVATE);
            // themeType 0 follows the system. 1 forces light mode with the lightImage background,
            // and any other value forces dark mode with darkImage. For 0, bgImage keeps whatever
            // value it already had.
            int theme = prefs.getInt("themeType", 0);
            if (theme == 0) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            } else if (theme == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                Constants.bgImage=getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getString("lightImage","default");
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                Constants.bgImage=getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getString("darkImage","default");
            }
            // Only a stored custom image is loaded into root; bg_light shows while it loads.
            if (!Constants.bgImage.equals("default")){
                Glide.with(this).load(Constants.bgImage).placeholder(R.drawable.bg_light).into(root);
            }
        }

    /* IMMERSIVE MODE: Hide Android Bars */
        FrameLayout mainLayout = findViewById(R.id.main_layout);
        // LOW_PROFILE, HIDE_NAVIGATION and FULLSCREEN hide the bars. IMMERSIVE_STICKY lets a swipe
        // show them briefly without leaving the mode, and the LAYOUT flags keep the content from
        // resizing when they appear.
        mainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
    /**
     * Full-screen background image. It is assigned in onCreate, which always runs before onResume
     * loads an image into it.
     */
    ImageView root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps run in a set order: initiate finds the pane views that setListener then wires,
        // so swapping the two calls would leave the listeners attached to null views.
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vlcplayer_multiplayer3);
        root = findViewById(R.id.rootImg);
        // bgImage is a static value that onResume may already have set; "default" means there is
        // no custom picture.
        if (!Constants.bgImage.equals("default")){
            Glide.with(this).load(Constants.bgImage).placeholder(R.drawable.bg_light).into(root);
        }
        initiate();
        windowManger();
        setListener();
    }

    /**
     * Every pane gets the same pair of handlers: a tap makes it the active pane, and a long press
     * opens MultiMenu with that pane's name.
     */
    private void setListener() {
        app_video_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped pane gets volume 1 and the others 0, so only one stream is heard. An
                // empty pane instead opens the picker for "one". For example, with panes one and
                // three playing and two empty, tapping one leaves volumes 1, none and 0.
                if (simpleExoplayer != null) {
                    simpleExoplayer.setVolume(1);
                }else {
                    ShowCategoryLive("one");
                }
                if (simpleExoplayerTwo != null) {
                    simpleExoplayerTwo.setVolume(0);
                } if (simpleExoplayerThree != null) {
                    simpleExoplayerThree.setVolume(0);
                }
                // On TV the focused state draws the highlight. On touch devices the tapped pane
                // gets shape_checkbox_focused and the other two get selector_checkbox, so exactly
                // one pane is outlined.
                if (Constants.isRunningOnTv) {
                    app_video_one.setFocusableInTouchMode(true);
                    app_video_one.requestFocus();
                } else {
                    app_video_one.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                    app_video_box1_3.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_2.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                }
            }
        });
        // Pane two's container, which initiate bound to the ids ending in 3.
        app_video_box1_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (simpleExoplayer != null) {
                    simpleExoplayer.setVolume(0);
                }
                if (simpleExoplayerTwo != null) {
                    simpleExoplayerTwo.setVolume(1);
                }else {
                    ShowCategoryLive("two");
                }
                if (simpleExoplayerThree != null) {
                    simpleExoplayerThree.setVolume(0);
                }
                if (Constants.isRunningOnTv) {
                    app_video_box1_3.setFocusableInTouchMode(true);
                    app_video_box1_3.requestFocus();
                } else {
                    app_video_one.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_3.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                    app_video_box1_2.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));

                }
            }
        });
        // Pane three's container, which initiate bound to the ids ending in 2.
        app_video_box1_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (simpleExoplayer != null) {
                    simpleExoplayer.setVolume(0);
                }
                if (simpleExoplayerTwo != null) {
                    simpleExoplayerTwo.setVolume(0);
                }
                if (simpleExoplayerThree != null) {
                    simpleExoplayerThree.setVolume(1);
                }else {
                    ShowCategoryLive("three");
                }
                if (Constants.isRunningOnTv) {
                    app_video_box1_2.setFocusableInTouchMode(true);
                    app_video_box1_2.requestFocus();
                } else {
                    app_video_one.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_3.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_2.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                }
            }
        });

        // Returning true consumes the long press, so the ordinary click handler does not also fire
        // for it.
        app_video_one.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MultiMenu("one",v);
                return true;
            }
        });

        app_video_box1_3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MultiMenu("two",v);
                return true;
            }
        });

        app_video_box1_2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MultiMenu("three",v);
                return true;
            }
        });

    }

    /**
     * Stores the pane name in key, then opens a dialog sized to 99% of the screen with the
     * categories in a two-column grid. For example, on a 1920 by 1080 display the dialog is 1900
     * by 1069 pixels, because the int cast truncates 1900.8 and 1069.2.
     */
    private void ShowCategoryLive(String keys) {
        key=keys;
        ChannelDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        ChannelDialogue.setContentView(R.layout.categories_popup);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        // The transparent window background lets the shape drawn by categories_popup show instead
        // of the default dialog frame.
        ChannelDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ChannelDialogue.getWindow().setLayout(width, height);
        ChannelDialogue.setCancelable(true);

        // These views belong to the dialog's layout, so they are looked up on the dialog.
        // onSelectCategory and loadData reuse these fields, so they depend on this method having
        // run first.
        LiveCategoryRecyclerView = ChannelDialogue.findViewById(R.id.my_recycler_view);
        pb_loader = ChannelDialogue.findViewById(R.id.pb_loader);
        Name = ChannelDialogue.findViewById(R.id.tv_settings);

        servicesGetterSetters = new ArrayList<>();
        // The pseudo-categories go first. onSelectCategory and loadData recognise them by their
        // negative ids: -1 for all streams, -2 for favourites and -3 for recently watched.
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-1, "ALL", 0, 0, ""));
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-2, "FAVOURITES", 0, 0, ""));
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-3, "RECENTLY WATCHED", 0, 0, ""));
        // The server categories are read from Constants.AllData, which must already be loaded;
        // this method makes no request of its own.
        servicesGetterSetters.addAll(Constants.AllData.getLiveCategoryGetterSetters());
        ChannelDialogue.show();
        Name.setText(getString(R.string.categories));
        // The loader is shown and hidden within the same call, because the list is filled from
        // data already in memory.
        pb_loader.setVisibility(View.VISIBLE);
        liveCategoryAdapter = new PopupCategoriesAdapter(MultiScreenThreeActivity.this, servicesGetterSetters, MultiScreenThreeActivity.this);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(MultiScreenThreeActivity.this, 2);
        LiveCategoryRecyclerView.setLayoutManager(mLayoutManager);
        LiveCategoryRecyclerView.setAdapter(liveCategoryAdapter);
        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
        // The recycler view itself does not take focus, so D-pad focus goes to its items.
        LiveCategoryRecyclerView.setFocusable(false);
        liveCategoryAdapter.notifyDataSetChanged();
        pb_loader.setVisibility(View.GONE);

        // Back is acted on at key-up only, so one press is handled once. The title shows which
        // level is on screen. If it is not the categories title, a category's channels are
        // showing, and back rebuilds the category grid from servicesGetterSetters; otherwise back
        // closes the dialog.
        ChannelDialogue.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                    if (!Name.getText().equals(getString(R.string.categories))) {
                        Name.setText(R.string.categories);
                        liveCategoryAdapter = new PopupCategoriesAdapter(MultiScreenThreeActivity.this, servicesGetterSetters, MultiScreenThreeActivity.this);
                        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(MultiScreenThreeActivity.this, 2);
                        LiveCategoryRecyclerView.setLayoutManager(mLayoutManager);
                        LiveCategoryRecyclerView.setAdapter(liveCategoryAdapter);
                        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
                        LiveCategoryRecyclerView.setFocusable(false);
                        liveCategoryAdapter.notifyDataSetChanged();
                    } else if (Name.getText().equals(getString(R.string.categories))) {
                        ChannelDialogue.dismiss();
                    }
                    // Consuming back here stops the dialog's default cancel from also running.
                    return true;
                }
                return false;
            }
        });

    }
    /**
     * Builds a new player for pane one from the stream id, prepares it and attaches it to
     * playerViewOne. The URL is the protocol, host and port, then the user, password and id. The
     * ".m3u8" format adds a /live/ prefix and the extension. For example, id 42 with ".m3u8" gives
     * /live/{user}/{pass}/42.m3u8 and type m3u8, while "native" or any other value gives
     * /{user}/{pass}/42 and type embed.
     */
    private void initializePlayer(int Stream_id) {
        simpleExoplayer = new SimpleExoPlayer.Builder(this).build();
        if (StreamFormatCheck.equals("native")) {
            videoUrl = server_protocol+"://"+url + ":" + port + "/" + userName + "/" + password + "/" + Stream_id;
            videoType = "embed";
        } else if (StreamFormatCheck.equals(".m3u8")) {
            videoUrl = server_protocol+"://"+url + ":" + port + "/live/" + userName + "/" + password + "/" + Stream_id + ".m3u8";
            videoType = "m3u8";
        } else {
            videoUrl = server_protocol+"://"+url + ":" + port + "/" + userName + "/" + password + "/" + Stream_id;
            videoType = "embed";
        }
        // preparePlayer acts on simpleExoplayer and reads videoType, so both must be set before
        // this call.
        preparePlayer(videoUrl, "");

        playerViewOne.setPlayer(simpleExoplayer);
        // Seeks to the position saved when this pane's previous player was released, or 0 if there
        // was none. playWhenReady then starts playback as soon as enough is buffered.
        simpleExoplayer.seekTo(playbackPosition);
        simpleExoplayer.setPlayWhenReady(true);
        // Every callback in this listener is empty, so it does not change what the player does.
        simpleExoplayer.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }
        });
    }

    /**
     * Same as initializePlayer, for pane "two". That pane uses simpleExoplayerTwo, playerViewTwo
     * and playbackPositionTwo.
     */
    private void initializePlayerTwo(int Stream_id) {
        simpleExoplayerTwo = new SimpleExoPlayer.Builder(this).build();
        if (StreamFormatCheck.equals("native")) {
            videoUrl = server_protocol+"://"+url + ":" + port + "/" + userName + "/" + password + "/" + Stream_id;
            videoType = "embed";
        } else if (StreamFormatCheck.equals(".m3u8")) {
            videoUrl = server_protocol+"://"+url + ":" + port + "/live/" + userName + "/" + password + "/" + Stream_id + ".m3u8";
            videoType = "m3u8";
        } else {
            videoUrl = server_protocol+"://"+url + ":" + port + "/" + userName + "/" + password + "/" + Stream_id;
            videoType = "embed";
        }
        preparePlayerTwo(videoUrl, "");

        playerViewTwo.setPlayer(simpleExoplayerTwo);
        simpleExoplayerTwo.seekTo(playbackPositionTwo);
        simpleExoplayerTwo.setPlayWhenReady(true);
        simpleExoplayerTwo.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }
        });
    }

    /**
     * Follows the same steps for pane three, using simpleExoplayerThree, playerViewThree and
     * playbackPositionThree.
     */
    private void initializePlayerThree(int Stream_id) {
        simpleExoplayerThree = new SimpleExoPlayer.Builder(this).build();
        if (StreamFormatCheck.equals("native")) {
            videoUrl = server_protocol+"://"+url + ":" + port + "/" + userName + "/" + password + "/" + Stream_id;
            videoType = "embed";
        } else if (StreamFormatCheck.equals(".m3u8")) {
            videoUrl = server_protocol+"://"+url + ":" + port + "/live/" + userName + "/" + password + "/" + Stream_id + ".m3u8";
            videoType = "m3u8";
        } else {
            videoUrl = server_protocol+"://"+url + ":" + port + "/" + userName + "/" + password + "/" + Stream_id;
            videoType = "embed";
        }
        preparePlayerThree(videoUrl, "");

        playerViewThree.setPlayer(simpleExoplayerThree);
        simpleExoplayerThree.seekTo(playbackPositionThree);
        simpleExoplayerThree.setPlayWhenReady(true);
        simpleExoplayerThree.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }
        });
    }

    /**
     * Reads the launch key and the login values, shows the layout selector for a "Home" launch,
     * and binds the pane views that setListener needs.
     */
    private void initiate() {
        key = getIntent().getStringExtra("key");
        // Credentials come from the login preferences and the stream format from a separate
        // preference store. Missing values become empty strings.
        prefManager = SharedPrefManager.getLoginInstance(MultiScreenThreeActivity.this).getUserData();

        StreamFormatCheck = SharedPrefOthers.getLoginInstance(MultiScreenThreeActivity.this).getUserData().getString("StreamFormat", "");
        userName = prefManager.getString("username", "");
        password = prefManager.getString("password", "");
        url = prefManager.getString("url", "");
        port = prefManager.getString("port", "");
        server_protocol = prefManager.getString("server_protocol", "");

        // Only a launch keyed "Home" shows the layout selector. The selector relaunches with
        // "Dialogue", so reopening this screen from it does not prompt again.
        if (key.equals("Home")){
            showMultiDialogue();
        }


        ll_add_channel_1 = findViewById(R.id.ll_add_channel_1);
        playerViewOne = findViewById(R.id.video_view_1);
        app_video_one = findViewById(R.id.app_video_box1_1);
        // Pane one starts as the active pane: it is focused on TV and highlighted elsewhere,
        // matching what its click handler does.
        if (Constants.isRunningOnTv) {
            app_video_one.setFocusableInTouchMode(true);
            app_video_one.requestFocus();
        } else {
            app_video_one.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
        }

        // Pane two is bound to the views whose ids end in 3, and pane three to those ending in 2.
        // The fields follow pane order rather than the id suffixes, so a layout change must keep
        // this pairing.
        ll_add_channel_2 = findViewById(R.id.ll_add_channel_3);
        playerViewTwo = findViewById(R.id.video_view_3);
        app_video_box1_3 = findViewById(R.id.app_video_box_3);

        ll_add_channel_3= findViewById(R.id.ll_add_channel_2);
        playerViewThree = findViewById(R.id.video_view_2);
        app_video_box1_2 = findViewById(R.id.app_video_box_2);
    }

    /**
     * Chooses a media source from videoType. "mp4" and any unmatched type become a progressive
     * source with the default extractors, "dash" becomes DASH and "m3u8" becomes HLS. The
     * initializers here only set "embed" or "m3u8", so calls from them reach either the HLS branch
     * or the final progressive branch. simpleExoplayer must be non-null when this runs.
     */
    public void preparePlayer(String uri, String ext) {
        // Requests carry a user agent built from the app and "ExoPlayer2", through the default
        // data source, which handles network as well as local URIs.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2"), new DefaultBandwidthMeter());
        Uri mVideoUri = Uri.parse(uri);
        MediaSource firstSource = null;

        if (videoType.equals("mp4")) {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            firstSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(mVideoUri);
        } else if (videoType.equals("dash")) {
            firstSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(mVideoUri);
        } else if (videoType.equals("m3u8")) {
            firstSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mVideoUri);
        } else {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            firstSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(mVideoUri);
        }
        // A MergingMediaSource with a single input plays that input unchanged.
        MergingMediaSource mediaSource = new MergingMediaSource(firstSource);
        simpleExoplayer.prepare(mediaSource);

    }
    /**
     * Matches preparePlayer except that it prepares simpleExoplayerTwo; it still reads the shared
     * videoType field.
     */
    public void preparePlayerTwo(String uri, String ext) {
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2"), new DefaultBandwidthMeter());
        Uri mVideoUri = Uri.parse(uri);
        MediaSource firstSource = null;

        if (videoType.equals("mp4")) {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            firstSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(mVideoUri);
        } else if (videoType.equals("dash")) {
            firstSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(mVideoUri);
        } else if (videoType.equals("m3u8")) {
            firstSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mVideoUri);
        } else {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            firstSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(mVideoUri);
        }
        MergingMediaSource mediaSource = new MergingMediaSource(firstSource);
        simpleExoplayerTwo.prepare(mediaSource);

    }
    /**
     * Matches preparePlayer except that it prepares simpleExoplayerThree, which
     * initializePlayerThree must have created just before.
     */
    public void preparePlayerThree(String uri, String ext) {
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2"), new DefaultBandwidthMeter());
        Uri mVideoUri = Uri.parse(uri);
        MediaSource firstSource = null;

        if (videoType.equals("mp4")) {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            firstSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(mVideoUri);
        } else if (videoType.equals("dash")) {
            firstSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(mVideoUri);
        } else if (videoType.equals("m3u8")) {
            firstSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mVideoUri);
        } else {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            firstSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(mVideoUri);
        }
        MergingMediaSource mediaSource = new MergingMediaSource(firstSource);
        simpleExoplayerThree.prepare(mediaSource);

    }


    /**
     * Shows the layout selector. Each of the six cards opens a multi-screen activity with key
     * "Dialogue" and finishes this one. Outside taps cannot cancel it; only back or the cancel
     * icon closes it.
     */
    private void showMultiDialogue() {
        MultiDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        MultiDialogue.setContentView(R.layout.screen_selector_popup);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        MultiDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        MultiDialogue.getWindow().setLayout(width, height);
        MultiDialogue.setCancelable(false);
        LinearLayout parent = MultiDialogue.findViewById(R.id.screenPopup);
        CardView Default = MultiDialogue.findViewById(R.id.deafult);
        CardView Screen1 = MultiDialogue.findViewById(R.id.screen1);
        CardView Screen2 = MultiDialogue.findViewById(R.id.screen2);
        CardView Screen3 = MultiDialogue.findViewById(R.id.screen3);
        CardView Screen4 = MultiDialogue.findViewById(R.id.screen4);
        CardView Screen5 = MultiDialogue.findViewById(R.id.screen5);
        ImageView Cancel = MultiDialogue.findViewById(R.id.img_cancel);

        MultiDialogue.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // setCancelable(false) also blocks the default back handling, so back dismisses
                // the dialog here at key-up.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    MultiDialogue.dismiss();
                    return true;
                }
                return false;
            }
        });

        Default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MultiScreenThreeActivity.this, MultiScreenActivity.class);
                intent.putExtra("key", "Dialogue");
                startActivity(intent);
                // finish removes this screen from the stack, so back from the new layout does not
                // return here.
                finish();
                MultiDialogue.dismiss();
            }
        });

        Screen1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MultiScreenThreeActivity.this, MultiScreenOneActivity.class);
                intent.putExtra("key", "Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });

        Screen2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MultiScreenThreeActivity.this, MultiScreenTwoActivity.class);
                intent.putExtra("key", "Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });

        Screen3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the three-pane layout again still starts a fresh instance of this
                // activity with key "Dialogue".
                Intent intent = new Intent(MultiScreenThreeActivity.this, MultiScreenThreeActivity.class);
                intent.putExtra("key", "Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });

        Screen4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MultiScreenThreeActivity.this, MultiScreenFourActivity.class);
                intent.putExtra("key", "Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });

        Screen5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MultiScreenThreeActivity.this, MultiScreenFiveActivity.class);
                intent.putExtra("key", "Dialogue");
                // finish is called before startActivity here. The new activity still starts,
                // because finish only schedules this one's teardown.
                finish();
                startActivity(intent);
                MultiDialogue.dismiss();
            }
        });

        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiDialogue.dismiss();
            }
        });

        MultiDialogue.show();
    }

    /**
     * Gives the status bar the app's colorPrimaryDark. The bar is only visible when the immersive
     * mode set in onResume lets it show.
     */
    private void windowManger() {
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    @Override
    public void onBackPressed() {
        // By default super finishes the activity, so the extra finish adds nothing. Panes one and
        // two are released at once, and onPause and onStop then release all three.
        super.onBackPressed();
        finish();
        releasePlayer();
        releasePlayerTwo();
    }

    @Override
    protected void onStop() {
        // Runs after onPause has already released all three players. The null checks in the
        // release methods make this second pass do nothing.
        super.onStop();
        releasePlayer();
        releasePlayerTwo();
        releasePlayerThree();
    }

    @Override
    protected void onPause() {
        // Releasing on pause frees each player as soon as the screen is covered. On return the
        // players stay null, so tapping a pane opens the picker instead of resuming playback, and
        // the pane's next player seeks to the saved position.
        super.onPause();
        releasePlayer();
        releasePlayerTwo();
        releasePlayerThree();
    }


    private void releasePlayer() {
        // Saves pane one's position, releases the player and clears the field. A repeat call finds
        // null and does nothing.
        if (simpleExoplayer != null) {
            playbackPosition = simpleExoplayer.getCurrentPosition();
            simpleExoplayer.release();
            simpleExoplayer = null;
        }
    } private void releasePlayerTwo() {
        // Does the same for pane two, saving into playbackPositionTwo before the release.
        if (simpleExoplayerTwo != null) {
            playbackPositionTwo = simpleExoplayerTwo.getCurrentPosition();
            simpleExoplayerTwo.release();
            simpleExoplayerTwo = null;
        }
    }
    private void releasePlayerThree() {
        // Does the same for pane three, saving into playbackPositionThree before the release.
        if (simpleExoplayerThree != null) {
            playbackPositionThree = simpleExoplayerThree.getCurrentPosition();
            simpleExoplayerThree.release();
            simpleExoplayerThree = null;
        }
    }

    /**
     * Shows the long-press menu for the named pane. The key parameter hides the field of the same
     * name; the edit path sets that field through ShowCategoryLive.
     */
    public void MultiMenu(String key, View v) {
        // Wraps the context in the MenuItems style so the popup uses that theme.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.MenuItems);
        PopupMenu popup = new PopupMenu(wrapper, v);
        popup.inflate(R.menu.menu_multiplayer);

        try {
            // Forces menu icons to show by reflecting into PopupMenu's private mPopup. If that
            // fails, the menu is shown without icons.
            Field mFieldPopup = PopupMenu.class.getDeclaredField("mPopup");
            mFieldPopup.setAccessible(true);
            Object mPopup = mFieldPopup.get(popup);
            mPopup.getClass()
                    .getDeclaredMethod("setForceShowIcon", boolean.class)
                    .invoke(mPopup, true);
        } catch (Exception e) {
            Log.w("TAG", "error forcing menu icons to show", e);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_edit_channel:
                        // As a tap on an empty pane does, the others are muted, so the new
                        // channel is the only one heard.
                        if (simpleExoplayer != null) {
                            simpleExoplayer.setVolume(0);
                        }
                        if (simpleExoplayerTwo != null) {
                            simpleExoplayerTwo.setVolume(0);
                        }
                        if (simpleExoplayerThree != null) {
                            simpleExoplayerThree.setVolume(0);
                        }
                        // The picker opens before the old player is released. The release saves
                        // the old position, which the replacement player in this pane will seek
                        // to.
                        if (key.equals("one")){
                            ShowCategoryLive("one");
                            releasePlayer();

                        }else if (key.equals("two")){
                            ShowCategoryLive("two");
                            releasePlayerTwo();
                        }else if (key.equals("three")){
                            ShowCategoryLive("three");
                            releasePlayerThree();
                        }

                        break;
                    // Remove releases the long-pressed pane only and shows its placeholder again.
                    case R.id.nav_remove_channel:
                        if (key.equals("one")){
                            releasePlayer();
                            ll_add_channel_1.setVisibility(View.VISIBLE);
                            playerViewOne.setVisibility(View.GONE);
                        }else if (key.equals("two")){
                            releasePlayerTwo();
                            ll_add_channel_2.setVisibility(View.VISIBLE);
                            playerViewTwo.setVisibility(View.GONE);
                        }else if (key.equals("three")){
                            releasePlayerThree();
                            ll_add_channel_3.setVisibility(View.VISIBLE);
                            playerViewThree.setVisibility(View.GONE);
                        }

                        break;

                    default:
                        break;
                }
                // Returns true for every item, marking the click as handled.
                return true;
            }
        });

        popup.show();
    }

    @Override
    public void onSelectCategory(int id, String category_name) {
        pb_loader.setVisibility(View.VISIBLE);
        // The title now differs from the categories title, which the dialog's back handler reads
        // as meaning the channel list is showing.
        Name.setText(category_name);
        if (id!=-2 && id!=-3 ) {
            String categoryId = String.valueOf(id);
            boolean isProtected = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getBoolean(categoryId, false);
            if (isProtected) {
                // This local password is the parental code and hides the account field, which is
                // why the call passes this.password for the account password.
                String password = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getString("parentalPassword", "");
                if (!Constants.unlockedCategoriesList.contains(id)) {
                    showVerifyPasswordDialog(password, id, category_name, userName, this.password);
                } else {
                    loadData(id);
                }
            } else {
                loadData(id);
            }
        }else {
            loadData(id);

        }
    }

    /**
     * Picks the channel list for the id and shows it in the same recycler view, replacing the
     * category grid. If the shared stream list is empty, every id, including favourites and
     * recently watched, gives an empty list. -1 takes all streams, -2 and -3 read the current
     * user's favourites and recent channels from the database, and any other id filters the shared
     * list through KtUtil.
     */
    private void loadData(int id) {
        liveStreamGetterSetters = new ArrayList<>();

        if (Constants.AllData.getLiveStreamGetterSetters().size() > 0) {

            if (id == -1) {
                liveStreamGetterSetters = (ArrayList<LiveStreamGetterSetter>) Constants.AllData.getLiveStreamGetterSetters();
            } else if (id == -2) {
                liveStreamGetterSetters = getDatabaseInstance().getFavChannels(userName);
            } else if (id == -3) {
                liveStreamGetterSetters = getDatabaseInstance().getRecentWatchChannels(userName);
            } else {
                liveStreamGetterSetters = (ArrayList<LiveStreamGetterSetter>) KtUtil.Companion.getLiveStreams(id,Constants.AllData.getLiveStreamGetterSetters());
            }
        }
        // A channel tap is routed by key to the pane that opened the picker. That pane's player
        // starts, its placeholder hides, its view shows and the dialog closes. A key other than
        // the three pane names does nothing.
        PopupStreamChannelAdapter liveStreamCategoryAdapter = new PopupStreamChannelAdapter(this, liveStreamGetterSetters, new PopupStreamChannelAdapter.OnChannelSelect() {
            @Override
            public void onSelectChannel(int Stream_id, String stream_name) {
                if (key.equals("one")){
                    initializePlayer(Stream_id);
                    ll_add_channel_1.setVisibility(View.GONE);
                    playerViewOne.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                }else if (key.equals("two")){
                    initializePlayerTwo(Stream_id);
                    ll_add_channel_2.setVisibility(View.GONE);
                    playerViewTwo.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                } else if (key.equals("three")){
                    initializePlayerThree(Stream_id);
                    ll_add_channel_3.setVisibility(View.GONE);
                    playerViewThree.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                }
            }
        });
        RecyclerView.LayoutManager liveStreamCategoryLayoutManager = new GridLayoutManager(this, 2);
        LiveCategoryRecyclerView.setLayoutManager(liveStreamCategoryLayoutManager);
        LiveCategoryRecyclerView.setAdapter(liveStreamCategoryAdapter);
        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
        LiveCategoryRecyclerView.setFocusable(false);
        liveStreamCategoryAdapter.notifyDataSetChanged();
        // The loader can be hidden at once, because the list was built synchronously above.
        pb_loader.setVisibility(View.GONE);

    }

    /**
     * Asks for the parental code before a locked category is shown; password holds the stored code
     * to match. A correct entry closes the dialog, adds id to Constants.unlockedCategoriesList so
     * later picks skip the prompt, and loads the channels. An empty entry or a mismatch only shows
     * a toast and leaves the dialog open.
     */
    private void showVerifyPasswordDialog(String password, int id, String category_name, String userName, String pass) {

        VerifyPasswordDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        VerifyPasswordDialog.setContentView(R.layout.view_password_verification);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        VerifyPasswordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        VerifyPasswordDialog.getWindow().setLayout(width, height);
        // Outside taps cannot close it; back is handled by the key listener below, and there is
        // also a close button.
        VerifyPasswordDialog.setCancelable(false);


        VerifyPasswordDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    VerifyPasswordDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        VerifyPasswordDialog.findViewById(R.id.bt_save_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText et_password = VerifyPasswordDialog.findViewById(R.id.et_password);
                String enteredPassword = et_password.getText().toString();
                // The empty check comes first, so an empty field gets its own message instead of
                // "Incorrect Password!!".
                if (enteredPassword.isEmpty()) {
                    Toast.makeText(MultiScreenThreeActivity.this, "Please Enter Password!!", Toast.LENGTH_SHORT).show();
                } else {
                    if (enteredPassword.equals(password)) {
                        VerifyPasswordDialog.dismiss();
                        Constants.unlockedCategoriesList.add(id);
                        loadData(id);
                    } else {
                        Toast.makeText(MultiScreenThreeActivity.this, "Incorrect Password!!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        VerifyPasswordDialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing loads nothing; the channel picker stays open underneath.
                VerifyPasswordDialog.dismiss();
            }
        });


        VerifyPasswordDialog.show();

    }



}
