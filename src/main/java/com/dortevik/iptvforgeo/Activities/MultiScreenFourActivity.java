/*
 * Shows two live TV channels side by side, each tile with its own ExoPlayer, and lets the user
 * fill a tile by picking a category and then a channel from a popup. A tap or long press records
 * which tile is being edited in the shared key field. The category popup then calls
 * onSelectCategory, which may first ask for a parental password, and loadData swaps the same
 * RecyclerView over to a channel grid. Picking a channel builds the stream URL from the saved
 * login and starts that tile's player. The videoUrl and videoType fields are shared by both tiles,
 * and both players are released on pause, stop and back.
 */
package com.dortevik.iptvforgeo.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

import androidx.annotation.Nullable;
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
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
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
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Hosts a two-tile multi-screen player. The field simpleExoplayer and playerViewOne serve tile
 * "one" (app_video_one), while simpleExoplayerTwo and playerViewTwo serve tile "two"
 * (app_video_box1_3). Keep this cross-named pairing in mind when editing either side.
 */
public class MultiScreenFourActivity extends BaseActivity   implements PopupCategoriesAdapter.OnCategorySelect {

    /**
     * Login preferences from SharedPrefManager; initiate reads username, password, url, port and
     * server_protocol from it, and every stream URL is built from those values.
     */
    SharedPreferences prefManager;

    /**
     * Tile containers: app_video_one and app_video_box1_3 take clicks and focus, while
     * ll_add_channel_1 and ll_add_channel_2 are the placeholders shown while a tile has no
     * channel.
     */
    LinearLayout ll_add_channel_1,ll_add_channel_2,app_video_box1_3,app_video_one;
    PlayerView playerViewOne,playerViewTwo;
    private SimpleExoPlayer simpleExoplayer;
    private SimpleExoPlayer simpleExoplayerTwo;
    private DefaultTrackSelector trackSelectorOne;
    private DefaultTrackSelector trackSelectorTwo;
    /**
     * ChannelDialogue holds both the category grid and the channel grid, so onSelectChannel can
     * dismiss it once a channel is chosen.
     */
    Dialog MultiDialogue,ChannelDialogue;
    ProgressBar pb_loader;
    String userName;
    String password;
    String url;
    String port ;
    /**
     * One RecyclerView from ChannelDialogue, reused for both grids: ShowCategoryLive and its back
     * handler set a category adapter on it, and loadData sets a channel adapter.
     */
    RecyclerView LiveCategoryRecyclerView;
    /**
     * Title of the popup; it holds either the categories string or the chosen category name, and
     * the back handler reads it to tell which grid is showing.
     */
    TextView Name;
    PopupCategoriesAdapter liveCategoryAdapter;
    String server_protocol;
    /**
     * Written by initializePlayer or initializePlayerTwo just before preparePlayer or
     * preparePlayerTwo reads it, so both tiles share it and it only holds the last URL built.
     */
    private String videoUrl;
    /**
     * Picks the media source type in preparePlayer; the init methods set only "m3u8" or "embed".
     */
    private String videoType;
    /**
     * Which tile the next channel choice goes to ("one" or "two"); initiate first sets it from the
     * intent extra, and ShowCategoryLive overwrites it.
     */
    String key = "";
    /**
     * Category list for the popup: three built-in entries with ids -1, -2 and -3, followed by the
     * categories from Constants.AllData.
     */
    ArrayList<LiveCategoryGetterSetter> servicesGetterSetters = new ArrayList<>();
    /**
     * Channels shown after a category is picked; loadData replaces it on each pick.
     */
    ArrayList<LiveStreamGetterSetter> liveStreamGetterSetters = new ArrayList<>();
    /**
     * Created on first use by getDatabaseInstance, so only the favourites and recently watched
     * paths open the database.
     */
    private Database database = null;
    /**
     * Stream format setting from SharedPrefOthers: "native" or ".m3u8" are matched, and any other
     * value builds the same URL as "native".
     */
    String StreamFormatCheck ="";
    /**
     * Background image view; Glide loads Constants.bgImage into it unless that value is "default".
     */
    ImageView root;


    /**
     * Builds the Database on the first call and returns the same instance on later calls within
     * this activity.
     */
    private Database getDatabaseInstance() {
        if (database == null) {
            database = new Database(MultiScreenFourActivity.this);
        }
        return database;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // A null Constants.fetch means this setup has not run yet in this process, so the TV
        // check, the Fetch client and the theme are set only once and then shared through
        // Constants.
        if (Constants.fetch == null) {

            // A device with the leanback feature counts as a TV; the tile listeners then use focus
            // instead of background swaps to mark the selected tile.
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);

            // Shared download client with logging on and at most three downloads at once.
            final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();

            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);

            SharedPreferences preferences = this.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
            // themeType 0 follows the system night mode, 1 forces light and 2 or any other value
            // forces dark; only the light and dark cases also pick a background image.
            int themeType = preferences.getInt("themeType", 0);

            if (themeType == 0) {

                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

            } else if (themeType == 1) {

                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                Constants.bgImage = preferences.getString("lightImage","default");
            } else {

                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                Constants.bgImage = preferences.getString("darkImage","default");
            }

            // "default" keeps the layout's own background; any other value is loaded as an image
            // with bg_light shown until it arrives.
            if (!Constants.bgImage.equals("default")){

                Glide.with(MultiScreenFourActivity.this).load(Constants.bgImage).placeholder(R.drawable.bg_light).into(root);

            }
        }
        // Immersive flags are applied again on every resume because the system can bring the bars
        // back while the activity is away; IMMERSIVE_STICKY lets a swipe show them briefly without
        // clearing the flags.
        FrameLayout mainLayout = findViewById(R.id.main_layout);
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        mainLayout.setSystemUiVisibility(uiOptions);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vlcplayer_multiplayer4);

        root = findViewById(R.id.rootImg);

        // onCreate runs before onResume, so this load uses whatever bgImage an earlier setup left
        // in Constants.
        if (!Constants.bgImage.equals("default")){
            Glide.with(MultiScreenFourActivity.this).load(Constants.bgImage).placeholder(R.drawable.bg_light).into(root);
        }


        // initiate must run before setListener, because the listeners are attached to views that
        // initiate looks up.
        initiate();
        windowManger();
        setListener();

    }

    /**
     * Wires the two tiles: a tap gives the tapped tile the sound, and on an empty tile opens the
     * channel picker; a long press opens the edit and remove menu.
     */
    private void setListener(){

        app_video_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If tile one is playing it is unmuted; if its player is null the tile is empty,
                // so the category picker opens for it instead.
                if (simpleExoplayer != null)
                    simpleExoplayer.setVolume(1f);

                else
                    ShowCategoryLive("one");

                // Tile two is muted whether or not tile one has a player, so at most one tile is
                // heard.
                if (simpleExoplayerTwo != null)
                    simpleExoplayerTwo.setVolume(0f);
                    
                // On TV the focus marks the active tile; on touch devices the two backgrounds are
                // swapped to show which one is selected.
                if (Constants.isRunningOnTv) {
                    app_video_one.setFocusableInTouchMode(true);
                    app_video_one.requestFocus();
                }else {
                    app_video_one.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                    app_video_box1_3.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                }

            }
        });

        app_video_box1_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the tile one handler: tile one is muted, and tile two is unmuted or,
                // when empty, gets the picker.
                if (simpleExoplayer != null)
                    simpleExoplayer.setVolume(0f);

                if (simpleExoplayerTwo != null)
                    simpleExoplayerTwo.setVolume(1f);
                else
                    ShowCategoryLive("two");

                if (Constants.isRunningOnTv) {
                    app_video_box1_3.setFocusableInTouchMode(true);
                    app_video_box1_3.requestFocus();
                }else {
                    app_video_one.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_3.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                }

            }
        });


        // Returning true consumes the long press, so no click, and no volume change, follows it.
        app_video_one.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                MultiMenu("one",v);
                return true;
            }
        });

        app_video_box1_3.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                MultiMenu("two",v);
                return true;
            }
        });

    }

    /**
     * key is set first so that loadData's channel callback later knows which tile to start.
     */
    private void ShowCategoryLive(String keys) {

        key = keys ;

        ChannelDialogue = new Dialog(MultiScreenFourActivity.this,R.style.Theme_AppCompat_DayNight_Dialog_Alert);

        ChannelDialogue.setContentView(R.layout.categories_popup);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The popup takes 99% of each screen side, truncated; on a 1920x1080 display that is
        // 1900x1069.
        int width = (int) (displayMetrics.widthPixels * .99);
        int height = (int) (displayMetrics.heightPixels * .99);
        ChannelDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ChannelDialogue.getWindow().setLayout(width, height);
        ChannelDialogue.setCancelable(true);

        LiveCategoryRecyclerView = ChannelDialogue.findViewById(R.id.my_recycler_view);
        pb_loader = ChannelDialogue.findViewById(R.id.pb_loader);
        Name = ChannelDialogue.findViewById(R.id.tv_settings);

        servicesGetterSetters = new ArrayList<>();

        // The negative ids are not real categories: onSelectCategory and loadData treat -1 as all
        // channels, -2 as favourites and -3 as recently watched.
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-1, "ALL",0,0,""));
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-2, "FAVOURITES",0,0,""));
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-3, "RECENTLY WATCHED",0,0,""));
        servicesGetterSetters.addAll(Constants.AllData.getLiveCategoryGetterSetters());

        ChannelDialogue.show();
        Name.setText(getString(R.string.categories));

        pb_loader.setVisibility(View.VISIBLE);

        liveCategoryAdapter = new PopupCategoriesAdapter(MultiScreenFourActivity.this, servicesGetterSetters,MultiScreenFourActivity.this);
        final GridLayoutManager manager = new GridLayoutManager(MultiScreenFourActivity.this, 2);
        LiveCategoryRecyclerView.setLayoutManager(manager);
        LiveCategoryRecyclerView.setAdapter(liveCategoryAdapter);
        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
        LiveCategoryRecyclerView.setFocusable(false);

        // The list is already in memory, so the loader is hidden right after the adapter is set.
        liveCategoryAdapter.notifyDataSetChanged();
        pb_loader.setVisibility(View.GONE);

        ChannelDialogue.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Only ACTION_UP of the back key is handled, so one press acts once; returning
                // true stops the dialog's default cancel.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {

                        // A title other than the categories string means the channel grid is
                        // showing, so back rebuilds the category grid; otherwise back closes the
                        // popup.
                        if (!Name.getText().equals(getString(R.string.categories))) {

                            Name.setText(R.string.categories);

                            liveCategoryAdapter = new PopupCategoriesAdapter(MultiScreenFourActivity.this, servicesGetterSetters,MultiScreenFourActivity.this);
                            final GridLayoutManager manager = new GridLayoutManager(MultiScreenFourActivity.this, 2);
                            LiveCategoryRecyclerView.setLayoutManager(manager);
                            LiveCategoryRecyclerView.setAdapter(liveCategoryAdapter);
                            LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
                            LiveCategoryRecyclerView.setFocusable(false);

                            liveCategoryAdapter.notifyDataSetChanged();
                        }else if (Name.getText().equals(getString(R.string.categories))){
                            ChannelDialogue.dismiss();
                        }
                        return true;
                    }
                }
                return false;
            }
        });

    }

    /**
     * A new player is built on each call; callers release any earlier one first, either through
     * the edit menu or through the null check that gates the picker.
     */
    private void initializePlayer(int streamID) {
        simpleExoplayer = new SimpleExoPlayer.Builder(MultiScreenFourActivity.this).build();

        if (StreamFormatCheck.equals("native")){

            videoUrl = server_protocol + "://" + url + ":" + port + "/" + userName + "/" + password + "/" + streamID;
            videoType = "embed";

        }else if (StreamFormatCheck.equals(".m3u8")){

            videoUrl = server_protocol + "://" + url + ":" + port + "/live/" + userName + "/" + password + "/" + streamID+".m3u8";
            videoType = "m3u8" ;

        }else{

            videoUrl = server_protocol + "://" + url + ":" + port + "/" + userName + "/" + password + "/" + streamID;
            videoType = "embed";

        }

        // preparePlayer prepares whatever simpleExoplayer holds, so the player has to be built
        // above before this call.
        preparePlayer(videoUrl,"");
        playerViewOne.setPlayer(simpleExoplayer);
        // Resumes from the position saved by releasePlayer; this is 0 until a player for tile one
        // has been released once.
        simpleExoplayer.seekTo(playbackPosition);
        simpleExoplayer.setPlayWhenReady(true);
        // Every callback is empty, so playback errors and state changes get no handling here.
        simpleExoplayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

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
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }

    /**
     * Same as initializePlayer(), but for tile "two": it uses simpleExoplayerTwo, playerViewTwo
     * and playbackPositionTwo.
     */
    private void initializePlayerTwo(int streamID) {

        // The same steps as initializePlayer, but it writes the shared videoUrl and videoType and
        // then prepares simpleExoplayerTwo.
        simpleExoplayerTwo = new SimpleExoPlayer.Builder(MultiScreenFourActivity.this).build();

        if (StreamFormatCheck.equals("native")){

            videoUrl = server_protocol + "://" + url + ":" + port + "/" + userName + "/" + password + "/" + streamID;
            videoType = "embed";

        }else if (StreamFormatCheck.equals(".m3u8")){

            videoUrl = server_protocol + "://" + url + ":" + port + "/live/" + userName + "/" + password + "/" + streamID+".m3u8";
            videoType = "m3u8" ;

        }else{

            videoUrl = server_protocol + "://" + url + ":" + port + "/" + userName + "/" + password + "/" + streamID;
            videoType = "embed";

        }

        preparePlayerTwo(videoUrl,"");
        playerViewTwo.setPlayer(simpleExoplayerTwo);
        simpleExoplayerTwo.seekTo(playbackPositionTwo);
        simpleExoplayerTwo.setPlayWhenReady(true);
        simpleExoplayerTwo.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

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
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });

    }

    /**
     * Reads the login and stream-format settings, shows the layout chooser when launched with key
     * "Home", and looks up the tile views. The launching intent must carry a "key" extra, because
     * equals is called on it.
     */
    private void initiate() {

        key = getIntent().getStringExtra("key");

        prefManager = SharedPrefManager.getLoginInstance(MultiScreenFourActivity.this).getUserData();
        SharedPreferences sharedPreferences = SharedPrefOthers.getLoginInstance(MultiScreenFourActivity.this).getUserData();
        StreamFormatCheck = sharedPreferences.getString("StreamFormat","");

        userName = prefManager.getString("username", "");
        password = prefManager.getString("password", "");
        url = prefManager.getString("url", "");
        port = prefManager.getString("port", "");
        server_protocol = prefManager.getString("server_protocol", "");

        // The layout chooser is shown only for "Home"; the chooser itself relaunches activities
        // with "Dialogue", so a chosen layout does not open it again.
        if (key.equals("Home")) {
            showMultiDialogue();
        }

        ll_add_channel_1 = findViewById(R.id.ll_add_channel_1);
        playerViewOne = findViewById(R.id.video_view_1);
        app_video_one = findViewById(R.id.app_video_box1_1);
        app_video_box1_3 = findViewById(R.id.app_video_box_3);

        // Tile one starts out as the selected tile, matching the first tap handler's highlight.
        if (Constants.isRunningOnTv) {
            app_video_one.setFocusableInTouchMode(true);
            app_video_one.requestFocus();
        }else {
            app_video_one.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));

        }

        // Tile two's placeholder and player view come from the layout's "_3" ids, the same box the
        // tile two click listener uses.
        ll_add_channel_2 = findViewById(R.id.ll_add_channel_3);
        playerViewTwo = findViewById(R.id.video_view_3);

    }
    /**
     * Chooses the media source from videoType: "dash" uses DASH, "m3u8" uses HLS, and "mp4" or any
     * other value uses a progressive source with the default extractors. The URL comes in as an
     * argument, but the type is read from the field, so both must come from the same init call.
     */
    public void preparePlayer(String videoUrl, String path) {

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        // The user agent string is built from this app's context with "ExoPlayer2" as the name;
        // the bandwidth meter is passed to the data source factory.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2"), bandwidthMeter);

        BaseMediaSource mediaSource;

        Uri videoUri = Uri.parse(videoUrl);

        if (videoType.equals("mp4")) {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(videoUri);
        } else if (videoType.equals("dash")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        } else if(videoType.equals("m3u8")){
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        } else {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(videoUri);
        }

        // With a single source in the array, the merging source plays just that source.
        MediaSource[] mediaSourceArray = {mediaSource};
        MergingMediaSource mediaSources = new MergingMediaSource(mediaSourceArray);

        // Acts on the tile one player only; tile two has its own copy below.
        simpleExoplayer.prepare(mediaSources);
    }

    /**
     * Same selection as preparePlayer, but it prepares simpleExoplayerTwo.
     */
    public void preparePlayerTwo(String videoUrl, String path) {

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2"), bandwidthMeter);

        BaseMediaSource mediaSource;

        Uri videoUri = Uri.parse(videoUrl);

        if (videoType.equals("mp4")) {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(videoUri);
        } else if (videoType.equals("dash")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        } else if(videoType.equals("m3u8")){
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        } else {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(videoUri);
        }

        MediaSource[] mediaSourceArray = {mediaSource};
        MergingMediaSource mediaSources = new MergingMediaSource(mediaSourceArray);

        simpleExoplayerTwo.prepare(mediaSources);
    }

    /**
     * Full-screen layout chooser. Each card starts the matching multi-screen activity with key
     * "Dialogue" and finishes this one, so the old layout leaves the back stack.
     */
    private void showMultiDialogue() {

        MultiDialogue = new Dialog(MultiScreenFourActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        MultiDialogue.setContentView(R.layout.screen_selector_popup);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = (int) (displayMetrics.widthPixels * .99);
        int height = (int) (displayMetrics.heightPixels * .99);
        MultiDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        MultiDialogue.getWindow().setLayout(width, height);
        // Touches outside do not cancel the chooser; only the back key handler or the cancel image
        // dismiss it.
        MultiDialogue.setCancelable(false);

        LinearLayout screenPopup = MultiDialogue.findViewById(R.id.screenPopup);
        CardView deafult = MultiDialogue.findViewById(R.id.deafult);
        CardView screen1 = MultiDialogue.findViewById(R.id.screen1);
        CardView screen2 = MultiDialogue.findViewById(R.id.screen2);
        CardView screen3 = MultiDialogue.findViewById(R.id.screen3);
        CardView screen4 = MultiDialogue.findViewById(R.id.screen4);
        CardView screen5 = MultiDialogue.findViewById(R.id.screen5);
        ImageView imgCancel = MultiDialogue.findViewById(R.id.img_cancel);


        MultiDialogue.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        MultiDialogue.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        deafult.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                Intent in = new Intent(MultiScreenFourActivity.this, MultiScreenActivity.class);
                in.putExtra("key", "Dialogue");
                startActivity(in);
                finish();
                MultiDialogue.dismiss();
            }
        });
        screen1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                Intent in = new Intent(MultiScreenFourActivity.this, MultiScreenOneActivity.class);
                in.putExtra("key", "Dialogue");
                startActivity(in);
                finish();
                MultiDialogue.dismiss();
            }
        });
        screen2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                Intent in = new Intent(MultiScreenFourActivity.this, MultiScreenTwoActivity.class);
                in.putExtra("key", "Dialogue");
                startActivity(in);
                finish();
                MultiDialogue.dismiss();
            }
        });
        screen3.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                Intent in = new Intent(MultiScreenFourActivity.this, MultiScreenThreeActivity.class);
                in.putExtra("key", "Dialogue");
                startActivity(in);
                finish();
                MultiDialogue.dismiss();
            }
        });
        screen4.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                // The screen4 card starts this same activity again, as a fresh instance.
                Intent in = new Intent(MultiScreenFourActivity.this, MultiScreenFourActivity.class);
                in.putExtra("key", "Dialogue");
                startActivity(in);
                finish();
                MultiDialogue.dismiss();
            }
        });
        screen5.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                Intent in = new Intent(MultiScreenFourActivity.this, MultiScreenFiveActivity.class);
                in.putExtra("key", "Dialogue");
                startActivity(in);
                finish();
                MultiDialogue.dismiss();
            }
        });
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                MultiDialogue.dismiss();
            }
        });

        MultiDialogue.show();

    }

    /**
     * Colours the status bar; the translucent flag has to be cleared and the bar background flag
     * added for setStatusBarColor to take effect.
     */
    private void windowManger() {

        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));

    }

    /**
     * Positions in milliseconds, saved when a player is released and passed to seekTo when that
     * tile's player is built again.
     */
    private long playbackPosition = 0;
    private long playbackPositionTwo = 0;

    LoudnessEnhancer loudnessEnhancerOne;
    LoudnessEnhancer loudnessEnhancerTwo;

    /**
     * Releases both players as the activity leaves; releasing a player that is already null does
     * nothing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        releasePlayer();
        releasePlayerTwo();
    }

    /**
     * onPause has usually released the players by now, so the null checks make this second release
     * do nothing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        releasePlayer();
        releasePlayerTwo();
    }

    /**
     * Leaving the foreground stops both streams; the shown resume path builds no new player, so a
     * tile plays again only after a channel is picked for it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
        releasePlayerTwo();
    }

    /**
     * The position is read before release, because the released player can no longer report it.
     * Nulling the field is what the tap handlers test to tell an empty tile from a playing one.
     */
    private void releasePlayer() {
        if (simpleExoplayer != null) {
            playbackPosition = simpleExoplayer.getCurrentPosition();
            simpleExoplayer.release();
            simpleExoplayer = null;
        }
    }

    private void releasePlayerTwo() {
        if (simpleExoplayerTwo != null) {
            playbackPositionTwo = simpleExoplayerTwo.getCurrentPosition();
            simpleExoplayerTwo.release();
            simpleExoplayerTwo = null;
        }
    }

    /**
     * Builds the per-tile popup menu. The key argument says which tile the edit and remove actions
     * target.
     */
    public void MultiMenu(final String key, View view) {

        // Applies the MenuItems style to the popup.
        Context wrapper = new ContextThemeWrapper(MultiScreenFourActivity.this, R.style.MenuItems);

        final PopupMenu popup = new PopupMenu(wrapper, view);
        popup.inflate(R.menu.menu_multiplayer);
        // If the reflection fails, the failure is logged and the menu is shown without icons.
        try {
            // Force the popup to show item icons via the hidden helper
            Field popupField = PopupMenu.class.getDeclaredField("mPopup");
            popupField.setAccessible(true);
            Object menuPopupHelper = popupField.get(popup);
            Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            Log.w("TAG", "error forcing menu icons to show", e);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.nav_edit_channel:
                        // As a tap on an empty tile does, the other tile is muted, so the new
                        // channel is the only one heard.
                        if (simpleExoplayer != null)
                            simpleExoplayer.setVolume(0f);
                        if (simpleExoplayerTwo != null)
                            simpleExoplayerTwo.setVolume(0f);
                        // The picker opens first and the old player is then released; the tile
                        // stays blank until a channel is picked, which builds a new player through
                        // loadData.
                        if (key.equals("one")) {

                            ShowCategoryLive("one");
                            releasePlayer();

                        } else if (key.equals("two")) {

                            ShowCategoryLive("two");
                            releasePlayerTwo();
                        }

                        break;
                    // Removing a channel releases the long-pressed tile's player and shows its
                    // placeholder again.
                    case R.id.nav_remove_channel:

                        if (key.equals("one")) {
                            releasePlayer();
                            ll_add_channel_1.setVisibility(View.VISIBLE);
                            playerViewOne.setVisibility(View.GONE);
                        } else if (key.equals("two")) {
                            releasePlayerTwo();
                            ll_add_channel_2.setVisibility(View.VISIBLE);
                            playerViewTwo.setVisibility(View.GONE);
                        }

                        break;

                }

                // Every item counts as handled, including ids that the switch does not match.
                return true;
            }
        });
        popup.show();
    }

    @Override
    public void onSelectCategory(int id, String name) {

        // The title becomes the category name, which the popup's back handler reads as a sign that
        // the channel grid is showing.
        pb_loader.setVisibility(View.VISIBLE);
        Name.setText(name);

        // Favourites and recently watched are never locked, so they load at once.
        if (id == -2 || id == -3) {

            loadData(id);
        }else {

            SharedPreferences myPrefs = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
            // A category is locked when LPTV_PREF holds true under its id as text; for example, id
            // 17 is looked up as "17". ALL (-1) is checked too, as "-1".
            String categoryId = String.valueOf(id);

            if (myPrefs.getBoolean(categoryId,false)){

                String password = myPrefs.getString("parentalPassword","");

                // An unlock lasts as long as Constants.unlockedCategoriesList keeps the id, so the
                // password is asked only once for each category.
                if (!Constants.unlockedCategoriesList.contains(id)) {
                    // this.password is the account password; the local password here is the
                    // parental one, which the dialog compares against.
                    showVerifyPasswordDialog(password,id, name,userName,this.password);
                } else {
                    loadData(id);
                }

            }else {
                //if category is not locked load data
                loadData(id);

            }
        }
    }

    /**
     * Fills the popup with channels for the chosen category, then waits for a pick that starts the
     * tile named by key.
     */
    private void loadData(int id) {

        liveStreamGetterSetters = new ArrayList<>();

        // If the full channel list is empty, every case, favourites and recent ones included,
        // shows an empty grid.
        if (Constants.AllData.getLiveStreamGetterSetters().size()>0) {

            if (id == -1) {

                liveStreamGetterSetters = (ArrayList<LiveStreamGetterSetter>) Constants.AllData.getLiveStreamGetterSetters();

            } else if (id == -2) {

                // Favourites and recent channels are stored per user, so they are looked up with
                // the logged-in userName.
                liveStreamGetterSetters = getDatabaseInstance().getFavChannels(userName);

            } else if(id == -3){

                liveStreamGetterSetters = getDatabaseInstance().getRecentWatchChannels(userName);

            } else {

                // Other ids are real categories, and KtUtil filters the full channel list by that
                // category id.
                liveStreamGetterSetters = (ArrayList<LiveStreamGetterSetter>) KtUtil.Companion.getLiveStreams(id, Constants.AllData.getLiveStreamGetterSetters());

            }
        }
        PopupStreamChannelAdapter popupStreamChannelAdapter = new PopupStreamChannelAdapter(MultiScreenFourActivity.this, liveStreamGetterSetters, new PopupStreamChannelAdapter.OnChannelSelect() {
            // Here id is the stream id of the chosen channel and hides the category id, and it
            // becomes the last part of the URL.
            @Override
            public void onSelectChannel(int id, String name) {

                // The channel goes to the tile recorded in key; the placeholder is hidden and the
                // player view shown in its place.
                if (key.equals("one")) {

                    initializePlayer(id);
                    ll_add_channel_1.setVisibility(View.GONE);
                    playerViewOne.setVisibility(View.VISIBLE);

                    ChannelDialogue.dismiss();
                } else if (key.equals("two")) {

                    initializePlayerTwo(id);
                    ll_add_channel_2.setVisibility(View.GONE);
                    playerViewTwo.setVisibility(View.VISIBLE);

                    ChannelDialogue.dismiss();
                }
            }
        });

        // Setting the channel adapter on the same RecyclerView turns the category grid into the
        // channel grid without opening a new dialog.
        final GridLayoutManager manager = new GridLayoutManager(MultiScreenFourActivity.this, 2);
        LiveCategoryRecyclerView.setLayoutManager(manager);
        LiveCategoryRecyclerView.setAdapter(popupStreamChannelAdapter);
        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
        LiveCategoryRecyclerView.setFocusable(false);

        popupStreamChannelAdapter.notifyDataSetChanged();

        pb_loader.setVisibility(View.GONE);
    }

    private Dialog VerifyPasswordDialog;

    /**
     * Asks for the parental password before a locked category is shown. An empty entry and a wrong
     * entry each only show a toast and keep the dialog open. A match closes it, records the id as
     * unlocked and loads the channels.
     */
    private void showVerifyPasswordDialog(String password, int id, String name, String username, String uPass) {

        //creating custom dialog
        VerifyPasswordDialog = new Dialog(MultiScreenFourActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        VerifyPasswordDialog.setContentView(R.layout.view_password_verification);

        //making it full screen
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = (int) (displayMetrics.widthPixels * .99);
        int height = (int) (displayMetrics.heightPixels * .99);
        VerifyPasswordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        VerifyPasswordDialog.getWindow().setLayout(width, height);
        // Outside touches cannot cancel it; back and the close button only dismiss it, without
        // loading the category.
        VerifyPasswordDialog.setCancelable(false);

        VerifyPasswordDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {

                        VerifyPasswordDialog.dismiss();

                        return true;
                    }
                }
                return false;
            }
        });

        VerifyPasswordDialog.findViewById(R.id.bt_save_password).setOnClickListener(v -> {

            String enteredPin = ((EditText) VerifyPasswordDialog.findViewById(R.id.et_password)).getText().toString();

            if (enteredPin.isEmpty()){
                Toast.makeText(MultiScreenFourActivity.this, "Please Enter Password!!", Toast.LENGTH_SHORT).show();
            }else if (!enteredPin.equals(password)){
                Toast.makeText(MultiScreenFourActivity.this, "Incorrect Password!!", Toast.LENGTH_SHORT).show();
            }else {

                VerifyPasswordDialog.dismiss();
                // Recording the id before loadData means a later pick of the same category skips
                // this dialog.
                Constants.unlockedCategoriesList.add(id);
                loadData(id);
            }

        });

        VerifyPasswordDialog.findViewById(R.id.bt_close).setOnClickListener(v -> VerifyPasswordDialog.dismiss());
        VerifyPasswordDialog.show();

    }

}
