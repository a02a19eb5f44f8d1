/*
 * Runs a two-pane live video screen in which each pane can hold its own ExoPlayer stream. Tapping
 * or long-pressing a pane sets the field key to "one" or "two", and that key steers the whole pick
 * flow: ShowCategoryLive, then onSelectCategory, then an optional parental password check, then
 * loadData, then the channel callback, then initializePlayer or initializePlayerTwo, which build
 * the stream URL from stored login values and prepare the matching player. A null player field
 * marks an empty pane. The release methods null those fields and save each pane's position, and
 * the next start seeks to that position.
 */
package com.dortevik.iptvforgeo.Activities;

import android.app.Dialog;
import android.content.Context;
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
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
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
 * Implements OnCategorySelect so that PopupCategoriesAdapter can call onSelectCategory on this
 * activity when a category tile is chosen.
 */
public class MultiScreenFiveActivity extends BaseActivity implements PopupCategoriesAdapter.OnCategorySelect {
    /**
     * Scratch fields that initializePlayer and initializePlayerTwo write and that preparePlayer
     * and preparePlayerTwo read straight after. videoType decides which media source type is
     * built.
     */
    private String videoUrl;
    private String videoType;
    /**
     * Holds the launch extra (for example "Home") after initiate. Once a picker opens it holds
     * "one" or "two", the pane that a chosen channel will play in.
     */
    String key = "";
    /**
     * Login and server parts read in initiate and joined into every stream URL.
     */
    String userName, password, url, port, server_protocol;
    /**
     * Null means the pane has no player, so a tap opens the picker instead of unmuting.
     */
    private SimpleExoPlayer simpleExoplayer, simpleExoplayerTwo;
    private Dialog VerifyPasswordDialog;

    LinearLayout app_video_one, app_video_box1_2;
    Dialog MultiDialogue;
    RecyclerView LiveCategoryRecyclerView;
    PlayerView playerViewOne, playerViewTwo;

    PopupCategoriesAdapter liveCategoryAdapter;
    /**
     * Category rows for the picker. ShowCategoryLive rebuilds it on each open as three pseudo
     * categories with ids -1, -2 and -3, followed by the real categories.
     */
    ArrayList<LiveCategoryGetterSetter> servicesGetterSetters = new ArrayList<>();
    ArrayList<LiveStreamGetterSetter> liveStreamGetterSetters = new ArrayList<>();
    /**
     * Name, the dialog title, also acts as state. When it equals the categories string the grid
     * shows categories, and otherwise it shows a category's channels.
     */
    Dialog ChannelDialogue;
    TextView Name;

    /**
     * Like the recycler view and the title, this loader is looked up again from each new picker
     * dialog, so it points at the latest dialog.
     */
    ProgressBar pb_loader;
    ImageView rootImg;
    /**
     * "native" or ".m3u8" select URL formats. Any other value, including the empty default, takes
     * the same path as "native".
     */
    String StreamFormatCheck = "";
    private Database database = null;
    SharedPreferences prefManager;

    //Database Instance
    private Database getDatabaseInstance() {
        // Created on first use so that screens which never open favourites or recent channels
        // build no Database.
        if (database == null) {
            database = new Database(this);
        }
        return database;
    }

    /**
     * Positions in milliseconds, saved on release and passed to seekTo on the next start. Both are
     * 0 before the first release.
     */
    private long playbackPosition = 0;
    private long playbackPositionTwo = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // The one-time setup runs only while the shared Fetch instance is still null. It checks
        // for leanback to detect TV, builds Fetch with up to three concurrent downloads, and
        // applies the stored theme.
        if (Constants.fetch == null) {
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            // themeType 0 follows the system night mode, 1 forces light with the lightImage
            // background, and any other value forces dark with darkImage.
            int themeType = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getInt("themeType", 0);
            if (themeType == 0) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            } else if (themeType == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("lightImage", "default");
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("darkImage", "default");
            }
            // "default" keeps the layout's own background. Any other value is loaded by Glide into
            // rootImg, which onCreate has already found.
            if (!Constants.bgImage.equals("default")) {
                Glide.with(this).load(Constants.bgImage).placeholder(R.drawable.bg_light).into(rootImg);
            }
        }
        FrameLayout main_layout = findViewById(R.id.main_layout);
        // Reapplied on each resume so the status and navigation bars stay hidden in the immersive
        // sticky mode whenever the screen comes back.
        main_layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // rootImg must be found before the background load below. initiate must run before
        // setListener because it looks up the pane views that the listeners attach to.
        setContentView(R.layout.activity_vlcplayer_multiplayer5);
        rootImg = findViewById(R.id.rootImg);
        if (!Constants.bgImage.equals("default")) {
            Glide.with(this).load(Constants.bgImage).placeholder(R.drawable.bg_light).into(rootImg);
        }
        initiate();
        windowManger();
        setListener();
    }

    private void setListener() {
        // Pane one tap: a playing pane is unmuted, and an empty pane opens the picker for "one".
        // Pane two is muted in both cases, so at most these two players never sound together after
        // a tap.
        app_video_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (simpleExoplayer != null) {
                    simpleExoplayer.setVolume(1f);
                } else {
                    ShowCategoryLive("one");
                }
                if (simpleExoplayerTwo != null) {
                    simpleExoplayerTwo.setVolume(0f);
                }
                // On TV the selected pane is shown by focus. On touch devices the focused and
                // plain backgrounds are swapped between the two panes.
                if (Constants.isRunningOnTv) {
                    app_video_one.setFocusableInTouchMode(true);
                    app_video_one.requestFocus();
                } else {
                    app_video_one.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                    app_video_box1_2.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                }
            }
        });
        // Mirror of the pane one handler: it unmutes pane two or opens its picker, and it mutes
        // pane one.
        app_video_box1_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (simpleExoplayer != null) {
                    simpleExoplayer.setVolume(0f);
                }
                if (simpleExoplayerTwo != null) {
                    simpleExoplayerTwo.setVolume(1f);
                } else {
                    ShowCategoryLive("two");
                }
                if (Constants.isRunningOnTv) {
                    app_video_box1_2.setFocusableInTouchMode(true);
                    app_video_box1_2.requestFocus();
                } else {
                    app_video_one.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_2.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                }
            }
        });

        // Returning true consumes the long press, so the click handler does not also fire.
        app_video_one.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MultiMenu("one", v);
                return true;
            }
        });
        app_video_box1_2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MultiMenu("two", v);
                return true;
            }
        });
    }

    private void ShowCategoryLive(String keys) {
        // Stored first, because the channel callback in loadData reads this field to choose the
        // pane.
        key = keys;
        ChannelDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        ChannelDialogue.setContentView(R.layout.categories_popup);
        // The dialog takes 99% of each screen side, truncated. On a 1920 by 1080 display, 1920
        // times .99 is 1900.8, which becomes 1900, and 1080 times .99 is 1069.2, which becomes
        // 1069.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * .99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * .99);
        ChannelDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ChannelDialogue.getWindow().setLayout(width, height);
        ChannelDialogue.setCancelable(true);

        LiveCategoryRecyclerView = ChannelDialogue.findViewById(R.id.my_recycler_view);
        pb_loader = ChannelDialogue.findViewById(R.id.pb_loader);
        Name = ChannelDialogue.findViewById(R.id.tv_settings);

        // A fresh list is built each time, so the pseudo categories are not added twice across
        // opens. loadData branches on the ids -1 (all), -2 (favourites) and -3 (recently watched).
        servicesGetterSetters = new ArrayList<>();
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-1, "ALL", 0, 0, ""));
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-2, "FAVOURITES", 0, 0, ""));
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-3, "RECENTLY WATCHED", 0, 0, ""));
        // Constants.AllData must already hold the loaded categories when the picker opens.
        servicesGetterSetters.addAll(Constants.AllData.getLiveCategoryGetterSetters());
        ChannelDialogue.show();

        Name.setText(getString(R.string.categories));
        // The adapter is built synchronously, so the loader is shown and hidden within this same
        // call.
        pb_loader.setVisibility(View.VISIBLE);
        liveCategoryAdapter = new PopupCategoriesAdapter(MultiScreenFiveActivity.this, servicesGetterSetters, this);
        GridLayoutManager mLayoutManager = new GridLayoutManager(MultiScreenFiveActivity.this, 2);
        LiveCategoryRecyclerView.setLayoutManager(mLayoutManager);
        LiveCategoryRecyclerView.setAdapter(liveCategoryAdapter);
        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
        LiveCategoryRecyclerView.setFocusable(false);
        liveCategoryAdapter.notifyDataSetChanged();
        pb_loader.setVisibility(View.GONE);

        ChannelDialogue.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Only ACTION_UP of the back key is handled, so one press acts once. Consuming it
                // also keeps the dialog's default back handling from running.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                    // From a channel list, back rebuilds the category grid and resets the title.
                    // From the category grid, back closes the dialog.
                    if (!Name.getText().equals(getString(R.string.categories))) {
                        Name.setText(R.string.categories);
                        liveCategoryAdapter = new PopupCategoriesAdapter(MultiScreenFiveActivity.this, servicesGetterSetters, MultiScreenFiveActivity.this);
                        GridLayoutManager mLayoutManager = new GridLayoutManager(MultiScreenFiveActivity.this, 2);
                        LiveCategoryRecyclerView.setLayoutManager(mLayoutManager);
                        LiveCategoryRecyclerView.setAdapter(liveCategoryAdapter);
                        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
                        LiveCategoryRecyclerView.setFocusable(false);
                        liveCategoryAdapter.notifyDataSetChanged();
                    } else if (Name.getText().equals(getString(R.string.categories))) {
                        ChannelDialogue.dismiss();
                    }
                    return true; // pretend we've processed it
                } else
                    return false; // pass on to be processed as normal
            }
        });
    }

    private void initializePlayer(int streamId) {
        // A new player is built on every call. The MultiMenu edit path releases the old one after
        // opening the picker, so the field is empty before a channel is chosen.
        simpleExoplayer = new SimpleExoPlayer.Builder(this).build();
        if (StreamFormatCheck.equals("native")) {
            videoUrl = server_protocol + "://" + url + ":" + port + "/" + userName + "/" + password + "/" + streamId;
            videoType = "embed";
        } else if (StreamFormatCheck.equals(".m3u8")) {
            videoUrl = server_protocol + "://" + url + ":" + port + "/live/" + userName + "/" + password + "/" + streamId + ".m3u8";
            videoType = "m3u8";
        } else {
            videoUrl = server_protocol + "://" + url + ":" + port + "/" + userName + "/" + password + "/" + streamId;
            videoType = "embed";
        }
        // preparePlayer reads the videoType and simpleExoplayer fields, so both must be set before
        // this call, as they are above.
        preparePlayer(videoUrl, "");
        playerViewOne.setPlayer(simpleExoplayer);
        // Resumes from the position saved by the last releasePlayer, or from 0 the first time.
        simpleExoplayer.seekTo(playbackPosition);
        simpleExoplayer.setPlayWhenReady(true);
        simpleExoplayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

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
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }

    /**
     * Second-pane twin of initializePlayer. It uses playerViewTwo and its own saved position,
     * playbackPositionTwo.
     */
    private void initializePlayerTwo(int streamId) {
        simpleExoplayerTwo = new SimpleExoPlayer.Builder(this).build();
        // Uses the same format branches as pane one. The shared videoUrl and videoType fields are
        // overwritten here and are used at once by preparePlayerTwo.
        if (StreamFormatCheck.equals("native")) {
            videoUrl = server_protocol + "://" + url + ":" + port + "/" + userName + "/" + password + "/" + streamId;
            videoType = "embed";
        } else if (StreamFormatCheck.equals(".m3u8")) {
            videoUrl = server_protocol + "://" + url + ":" + port + "/live/" + userName + "/" + password + "/" + streamId + ".m3u8";
            videoType = "m3u8";
        } else {
            videoUrl = server_protocol + "://" + url + ":" + port + "/" + userName + "/" + password + "/" + streamId;
            videoType = "embed";
        }
        preparePlayerTwo(videoUrl, "");
        playerViewTwo.setPlayer(simpleExoplayerTwo);
        simpleExoplayerTwo.seekTo(playbackPositionTwo);
        // Starts playback as soon as enough of the stream is buffered.
        simpleExoplayerTwo.setPlayWhenReady(true);
        simpleExoplayerTwo.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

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
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }

    private void initiate() {
        // "Home" opens the screen selector on top of the panes. A launch from the selector passes
        // "Dialogue" and skips it.
        key = getIntent().getStringExtra("key");
        // Credentials come from the login preferences. The stream format comes from a separate
        // preferences store, and its empty default leads to the "embed" URL form.
        prefManager = SharedPrefManager.getLoginInstance(this).getUserData();
        StreamFormatCheck = SharedPrefOthers.getLoginInstance(this).getUserData().getString("StreamFormat", "");
        userName = prefManager.getString("username", "");
        password = prefManager.getString("password", "");
        url = prefManager.getString("url", "");
        port = prefManager.getString("port", "");
        server_protocol = prefManager.getString("server_protocol", "");
        if (key.equals("Home")) {
            showMultiDialogue();
        }
        playerViewOne = findViewById(R.id.video_view_1);
        app_video_one = findViewById(R.id.app_video_box1_1);
        app_video_box1_2 = findViewById(R.id.app_video_box_3);
        // Pane one starts as the selected pane, with focus on TV or the highlighted background
        // elsewhere.
        if (Constants.isRunningOnTv) {
            app_video_one.setFocusableInTouchMode(true);
            app_video_one.requestFocus();
        } else {
            app_video_one.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
        }
        playerViewTwo = findViewById(R.id.video_view_3);
    }

    /**
     * Chooses the media source from videoType: "dash" builds DASH, "m3u8" builds HLS, and "mp4" or
     * anything else builds a progressive source. The shown callers set only "embed" or "m3u8", so
     * in practice these reach the progressive or HLS branch.
     */
    public void preparePlayer(String videoUrl, String type) {
        DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter();
        // The data source factory carries a user agent built by Util.getUserAgent from this
        // context and the name "ExoPlayer2". The bandwidth meter is attached as its listener.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2"), bandwidthMeterA);
        Uri videoUri = Uri.parse(videoUrl);
        MediaSource videoSource;
        if (videoType.equals("mp4")) {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(videoUri);
        } else if (videoType.equals("dash")) {
            videoSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        } else if (videoType.equals("m3u8")) {
            videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        } else {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(videoUri);
        }
        // Wraps the single source; with only one input there is nothing else to merge.
        MergingMediaSource mediaSource = new MergingMediaSource(videoSource);
        // simpleExoplayer must already be non-null, because preparing a null field would throw.
        simpleExoplayer.prepare(mediaSource);
    }

    /**
     * This mirrors preparePlayer for the second pane and prepares simpleExoplayerTwo, so
     * initializePlayerTwo must create that player first.
     */
    public void preparePlayerTwo(String videoUrl, String type) {
        DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2"), bandwidthMeterA);
        Uri videoUri = Uri.parse(videoUrl);
        MediaSource videoSource;
        // The branch choice is the same as in preparePlayer; only the prepared player differs.
        if (videoType.equals("mp4")) {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(videoUri);
        } else if (videoType.equals("dash")) {
            videoSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        } else if (videoType.equals("m3u8")) {
            videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        } else {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(videoUri);
        }
        MergingMediaSource mediaSource = new MergingMediaSource(videoSource);
        simpleExoplayerTwo.prepare(mediaSource);
    }

    private void showMultiDialogue() {
        // Screen selector with six cards. Each card starts one multi-screen activity with key
        // "Dialogue" and finishes this one, so the old layout does not stay on the back stack.
        MultiDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        MultiDialogue.setContentView(R.layout.screen_selector_popup);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * .99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * .99);
        MultiDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        MultiDialogue.getWindow().setLayout(width, height);
        // Non-cancelable, so neither outside touches nor the default back handling close it. The
        // key listener below and the cancel image are the ways to dismiss it.
        MultiDialogue.setCancelable(false);
        LinearLayout screenPopup = MultiDialogue.findViewById(R.id.screenPopup);
        CardView deafult = MultiDialogue.findViewById(R.id.deafult);
        CardView screen1 = MultiDialogue.findViewById(R.id.screen1);
        CardView screen2 = MultiDialogue.findViewById(R.id.screen2);
        CardView screen3 = MultiDialogue.findViewById(R.id.screen3);
        CardView screen4 = MultiDialogue.findViewById(R.id.screen4);
        CardView screen5 = MultiDialogue.findViewById(R.id.screen5);
        ImageView img_cancel = MultiDialogue.findViewById(R.id.img_cancel);
        MultiDialogue.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    MultiDialogue.dismiss();
                    return true; // pretend we've processed it
                } else
                    return false; // pass on to be processed as normal
            }
        });
        deafult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent iv = new Intent(MultiScreenFiveActivity.this, MultiScreenActivity.class);
                iv.putExtra("key", "Dialogue");
                startActivity(iv);
                finish();
                MultiDialogue.dismiss();
            }
        });

        screen1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent iv = new Intent(MultiScreenFiveActivity.this, MultiScreenOneActivity.class);
                iv.putExtra("key", "Dialogue");
                startActivity(iv);
                finish();
                MultiDialogue.dismiss();
            }
        });

        screen2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent iv = new Intent(MultiScreenFiveActivity.this, MultiScreenTwoActivity.class);
                iv.putExtra("key", "Dialogue");
                startActivity(iv);
                finish();
                MultiDialogue.dismiss();
            }
        });

        screen3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent iv = new Intent(MultiScreenFiveActivity.this, MultiScreenThreeActivity.class);
                iv.putExtra("key", "Dialogue");
                startActivity(iv);
                finish();
                MultiDialogue.dismiss();
            }
        });

        screen4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent iv = new Intent(MultiScreenFiveActivity.this, MultiScreenFourActivity.class);
                iv.putExtra("key", "Dialogue");
                startActivity(iv);
                finish();
                MultiDialogue.dismiss();
            }
        });

        screen5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts this same class. The "Dialogue" key makes the new instance skip the
                // selector, and the current one finishes first.
                Intent iv = new Intent(MultiScreenFiveActivity.this, MultiScreenFiveActivity.class);
                iv.putExtra("key", "Dialogue");
                finish();
                startActivity(iv);
                MultiDialogue.dismiss();
            }
        });

        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiDialogue.dismiss();
            }
        });
        MultiDialogue.show();
    }

    private void windowManger() {
        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws system bar backgrounds and the
        // status bar is not translucent, so both flags are set before the color.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    @Override
    public void onBackPressed() {
        // super already finishes the activity. Releasing both players saves their positions.
        super.onBackPressed();
        finish();
        releasePlayer();
        releasePlayerTwo();
    }

    @Override
    protected void onStop() {
        // onPause has usually released both players by this point. The null checks in the release
        // methods make this second call do nothing.
        super.onStop();
        releasePlayer();
        releasePlayerTwo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
        releasePlayerTwo();
    }

    private void releasePlayer() {
        if (simpleExoplayer != null) {
            // The position is read before release, because the player cannot report it afterward.
            playbackPosition = simpleExoplayer.getCurrentPosition();
            simpleExoplayer.release();
            // Nulling the field marks the pane as empty, so the next tap on it opens the picker.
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

    public void MultiMenu(final String key, View v) {
        // The wrapper applies the MenuItems style to the popup and its rows.
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MenuItems);
        PopupMenu popup = new PopupMenu(ctw, v);
        popup.inflate(R.menu.menu_multiplayer);
        try {
            // Force the popup menu to show item icons via its hidden helper
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popup);
            Method method = menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class);
            method.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            Log.w("TAG", "error forcing menu icons to show", e);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_edit_channel:
                        // The picker opens and then this pane's player is released. The position
                        // is saved and the pane reads as empty until a channel is picked. As a tap
                        // on an empty pane does, the other pane is muted first.
                        if (simpleExoplayer != null) {
                            simpleExoplayer.setVolume(0f);
                        }
                        if (simpleExoplayerTwo != null) {
                            simpleExoplayerTwo.setVolume(0f);
                        }
                        // The key parameter shadows the field. The field changes only inside
                        // ShowCategoryLive.
                        if (key.equals("one")) {
                            ShowCategoryLive("one");
                            releasePlayer();
                        } else if (key.equals("two")) {
                            ShowCategoryLive("two");
                            releasePlayerTwo();
                        }
                        return true;
                    // This releases the long-pressed pane only and hides its player view.
                    case R.id.nav_remove_channel:
                        if (key.equals("one")) {
                            releasePlayer();
                            playerViewOne.setVisibility(View.GONE);
                        } else if (key.equals("two")) {
                            releasePlayerTwo();
                            playerViewTwo.setVisibility(View.GONE);
                        }
                        return true;
                    // Any other item is still consumed without doing anything.
                    default:
                        return true;
                }
            }
        });

        popup.show();
    }

    @Override
    public void onSelectCategory(int CatId, String categoryName) {
        pb_loader.setVisibility(View.VISIBLE);
        // The title is set before loading, so the picker's back handler treats the view as a
        // channel list.
        Name.setText(categoryName);
        // Only the favourites (-2) and recent (-3) ids skip the lock check. Any other id,
        // including -1, is locked when LPTV_PREF holds true under its decimal string. For example,
        // id 15 is looked up under "15".
        if (CatId != -2 && CatId != -3) {
            String id = String.valueOf(CatId);
            boolean isProtected = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getBoolean(id, false);
            if (isProtected) {
                String parentalPassword = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getString("parentalPassword", "");
                // Unlocked ids are kept in Constants.unlockedCategoriesList, so a category asks
                // for the password only until it has been entered once.
                if (!Constants.unlockedCategoriesList.contains(CatId)) {
                    showVerifyPasswordDialog(parentalPassword, CatId, categoryName, userName, password);
                } else {
                    loadData(CatId);
                }
            } else {
                loadData(CatId);
            }
        } else {
            loadData(CatId);
        }

    }

    private void loadData(int catId) {
        liveStreamGetterSetters = new ArrayList<>();
        // When the global stream list is empty, every branch is skipped and an empty list is
        // shown, even for favourites and recent channels.
        if (Constants.AllData.getLiveStreamGetterSetters().size() > 0) {
            if (catId == -1) {
                // The global list itself is used, with no filtering.
                liveStreamGetterSetters = (ArrayList<LiveStreamGetterSetter>) Constants.AllData.getLiveStreamGetterSetters();
            } else if (catId == -2) {
                // Favourites and recent channels are read from the database for the current
                // userName.
                liveStreamGetterSetters = getDatabaseInstance().getFavChannels(userName);
            } else if (catId == -3) {
                liveStreamGetterSetters = getDatabaseInstance().getRecentWatchChannels(userName);
            } else {
                // KtUtil returns the streams of this category from the global list.
                liveStreamGetterSetters = (ArrayList<LiveStreamGetterSetter>) KtUtil.Companion.getLiveStreams(catId, Constants.AllData.getLiveStreamGetterSetters());
            }
        }
        PopupStreamChannelAdapter liveStreamAdapter = new PopupStreamChannelAdapter(MultiScreenFiveActivity.this, liveStreamGetterSetters, new PopupStreamChannelAdapter.OnChannelSelect() {
            @Override
            public void onSelectChannel(int StreamId, String name) {
                // The key field set when the picker opened sends the channel to pane one or pane
                // two. The view is made visible again because a remove may have hidden it.
                if (key.equals("one")) {
                    initializePlayer(StreamId);
                    playerViewOne.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                } else if (key.equals("two")) {
                    initializePlayerTwo(StreamId);
                    playerViewTwo.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                }
            }
        });
        GridLayoutManager mLayoutManager = new GridLayoutManager(MultiScreenFiveActivity.this, 2);
        // The stream adapter replaces the category adapter in the same recycler view. The picker's
        // back handler puts the categories back.
        LiveCategoryRecyclerView.setLayoutManager(mLayoutManager);
        LiveCategoryRecyclerView.setAdapter(liveStreamAdapter);
        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
        LiveCategoryRecyclerView.setFocusable(false);
        liveStreamAdapter.notifyDataSetChanged();
        pb_loader.setVisibility(View.GONE);
    }

    /**
     * The password parameter is the parental password and shadows the account password field.
     */
    private void showVerifyPasswordDialog(String password, int catId, String categoryName, String userName, String pass) {
        VerifyPasswordDialog = new Dialog(MultiScreenFiveActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        VerifyPasswordDialog.setContentView(R.layout.view_password_verification);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * .99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * .99);
        VerifyPasswordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        VerifyPasswordDialog.getWindow().setLayout(width, height);
        // As with the screen selector, back is handled only by the key listener, and close is
        // handled by bt_close.
        VerifyPasswordDialog.setCancelable(false);
        VerifyPasswordDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    VerifyPasswordDialog.dismiss();
                    return true; // pretend we've processed it
                } else
                    return false; // pass on to be processed as normal
            }
        });
        VerifyPasswordDialog.findViewById(R.id.bt_save_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText et_password = VerifyPasswordDialog.findViewById(R.id.et_password);
                String etPassword = et_password.getText().toString();
                // Input must match exactly. An empty entry gets its own message, and both failures
                // leave the dialog open for another try.
                if (etPassword.isEmpty()) {
                    Toast.makeText(MultiScreenFiveActivity.this, "Please Enter Password!!", Toast.LENGTH_SHORT).show();
                } else if (!etPassword.equals(password)) {
                    Toast.makeText(MultiScreenFiveActivity.this, "Incorrect Password!!", Toast.LENGTH_SHORT).show();
                } else {
                    VerifyPasswordDialog.dismiss();
                    // The id is stored as unlocked before loading, so later picks of this category
                    // skip the dialog.
                    Constants.unlockedCategoriesList.add(catId);
                    loadData(catId);
                }
            }
        });
        VerifyPasswordDialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing does not load any channels; the picker stays on its current grid.
                VerifyPasswordDialog.dismiss();
            }
        });
        VerifyPasswordDialog.show();
    }
}
