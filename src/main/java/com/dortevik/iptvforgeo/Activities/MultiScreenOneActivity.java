/*
 * Runs a four-tile live TV screen in which each tile, called slot "one" to "four", can hold its
 * own ExoPlayer stream. A tap on a tile does one of two things: it unmutes that slot's player and
 * mutes the rest, or, when the slot has no player, it opens a picker dialog, and the shared key
 * field remembers which slot the picker fills. The picker first lists categories. onSelectCategory
 * applies the parental lock and loadData swaps in the channel list. A chosen channel builds a
 * stream URL from the login preferences and starts that slot's player. A long press offers
 * replacing or removing a tile's channel, and onPause, onStop and back release all four players
 * while saving each slot's playback position.
 */
package com.dortevik.iptvforgeo.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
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
import com.google.android.exoplayer2.source.BaseMediaSource;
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

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Implements OnCategorySelect so the category grid's adapter can call onSelectCategory when a
 * category is tapped; that callback turns the same picker dialog from a category grid into a
 * channel grid.
 */
public class MultiScreenOneActivity extends BaseActivity implements PopupCategoriesAdapter.OnCategorySelect {
    /**
     * Holds the launching intent's "key" extra until initiate checks it for "Home". After that,
     * ShowCategoryLive overwrites it with a slot name, and the channel callback in loadData reads
     * it to decide which player to start.
     */
    String key="";
    /**
     * Rebuilt on every ShowCategoryLive call; the channel callback in loadData dismisses whichever
     * instance is current.
     */
    Dialog ChannelDialogue;
    /**
     * One RecyclerView serves both stages of the picker: it holds the category adapter first and
     * the channel adapter after a category is chosen.
     */
    RecyclerView LiveCategoryRecyclerView;
    PopupCategoriesAdapter liveCategoryAdapter;
    /**
     * Category rows for the picker, recreated on each opening so the three fixed entries are added
     * once rather than piling up across openings.
     */
    ArrayList<LiveCategoryGetterSetter>servicesGetterSetters=new ArrayList<>();
    /**
     * Title of the picker and also its state flag: while it reads the categories string the grid
     * shows categories, otherwise it shows one category's channels, and the back key handler
     * branches on that.
     */
    TextView Name;
    ProgressBar pb_loader;
    /**
     * Login values read in initiate from the login preferences, each defaulting to an empty
     * string; all four initializePlayer variants join them into the stream URL.
     */
    String password,url,userName,port,server_protocol;
    /**
     * The channel list most recently loaded into the picker, replaced on each loadData call.
     */
    ArrayList<LiveStreamGetterSetter>liveStreamGetterSetters =new ArrayList<>();
    SharedPreferences prefManager;
    /**
     * Stream format setting: "native" and ".m3u8" pick the URL shape in the initializePlayer
     * variants, and any other value, including the empty default, takes the same shape as
     * "native".
     */
    String StreamFormatCheck="";
    int count=0;
    /**
     * Placeholders shown in empty tiles, numbered by slot. A placeholder is hidden when its slot
     * gets a channel and shown again when the channel is removed.
     */
    LinearLayout ll_add_channel_1,ll_add_channel_2,ll_add_channel_3,ll_add_channel_4;
    /**
     * Tile containers that receive taps and long presses. The names do not follow slot order:
     * app_video_box1_3 is slot "two" and app_video_box1_2 is slot "three", as wired in initiate
     * and setListener.
     */
    LinearLayout app_video_one;
    LinearLayout app_video_box1_2;
    LinearLayout app_video_box1_3;
    LinearLayout app_video_box1_4;
    PlayerView playerViewOne;
    PlayerView playerViewTwo;
    PlayerView playerViewThree;
    PlayerView playerViewFour;
    /**
     * Layout chooser dialog, created only when the activity is launched with key "Home".
     */
    Dialog MultiDialogue;
    /**
     * Background image view; Glide loads Constants.bgImage into it when that value is not
     * "default".
     */
    ImageView root;
    private Dialog VerifyPasswordDialog;
    /**
     * Created lazily by getDatabaseInstance; in this class it is only needed for the favourites
     * and recently watched lists.
     */
    private Database database = null;

    /**
     * Builds the Database on first use and returns the same instance afterwards, so an activity
     * that never opens those two lists never creates one.
     */
    private Database getDatabaseInstance() {
        if (database == null)
            database = new Database(this);
        return database;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Process-wide setup that runs only while Constants.fetch is still null, so once one
        // screen has set it, later resumes skip TV detection, theme selection and the background
        // reload.
        if (Constants.fetch == null) {
            // A leanback feature means a TV device; the tap handlers then highlight the chosen
            // tile by focus instead of by swapping background drawables.
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            // Builds the shared download client with logging on and at most three downloads
            // running at once, and stores it in Constants for other screens.
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            // Theme setting: 0 follows the system, 1 forces light and reads "lightImage", and any
            // other value forces dark and reads "darkImage". With 0, bgImage keeps whatever value
            // it already had.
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
            // Loads the background again here because bgImage may have just been read from
            // preferences after onCreate already checked it.
            if (!Constants.bgImage.equals("default")) {
                Glide.with(this).load(Constants.bgImage).placeholder(R.drawable.bg_light).into(root);
            }
        }
        // Immersive sticky fullscreen that hides the status and navigation bars. It is reapplied
        // on every resume because the system can show the bars again while the activity is in the
        // background.
        final int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // The layout must contain main_layout, or setSystemUiVisibility is called on null.
        FrameLayout mainLayout = findViewById(R.id.main_layout);
        mainLayout.setSystemUiVisibility(flags);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vlcplayer_multiplayer1);

        // The background is loaded here and again in onResume after first-time setup, so a custom
        // image shows whether or not Constants.bgImage was already known.
        root = findViewById(R.id.rootImg);
        if (!Constants.bgImage.equals("default")){
            Glide.with(this).load(Constants.bgImage).placeholder(R.drawable.bg_light).into(root);
        }

        // initiate must run first: setListener attaches listeners to the tile views that initiate
        // looks up, and initiate also reads the credentials the players need.
        initiate();
        windowManger();
        setListener();
    }

    /**
     * Wires a tap and a long-press listener onto each of the four tiles. Each tap handler gives
     * audio to one slot and highlights one tile; each long press opens the slot's menu.
     */
    private void setListener() {
        // Slot "one": unmute its player, or open the picker when the slot is empty, then mute
        // every other slot that has a player so only one tile is heard.
        app_video_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Volume 1 is full and 0 is silent; players keep decoding video while muted, so
                // every tile keeps moving.
                if (simpleExoplayer != null) {
                    simpleExoplayer.setVolume(1);
                }else {
                    ShowCategoryLive("one");
                }
                if (simpleExoplayerTwo != null) {
                    simpleExoplayerTwo.setVolume(0);
                }
                if (simpleExoplayerThree != null) {
                    simpleExoplayerThree.setVolume(0);
                }
                if (simpleExoplayerFour != null) {
                    simpleExoplayerFour.setVolume(0);
                }
                // On TV the tile takes focus and the focus drawable marks it; on touch devices the
                // tapped tile gets the focused shape and the other three get the normal selector.
                if (Constants.isRunningOnTv) {
                    app_video_one.setFocusableInTouchMode(true);
                    app_video_one.requestFocus();
                } else {
                    app_video_one.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                    app_video_box1_3.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_2.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_4.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                }
            }
        });
        // Slot "two" lives in app_video_box1_3; its handler mirrors slot one's with the roles
        // swapped.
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
                if (simpleExoplayerFour != null) {
                    simpleExoplayerFour.setVolume(0);
                }
                if (Constants.isRunningOnTv) {
                    app_video_box1_3.setFocusableInTouchMode(true);
                    app_video_box1_3.requestFocus();
                } else {
                    app_video_one.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_3.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                    app_video_box1_2.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_4.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                }
            }
        });
        // Slot "three" lives in app_video_box1_2.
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
                if (simpleExoplayerFour != null) {
                    simpleExoplayerFour.setVolume(0);
                }
                if (Constants.isRunningOnTv) {
                    app_video_box1_2.setFocusableInTouchMode(true);
                    app_video_box1_2.requestFocus();
                } else {
                    app_video_one.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_3.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_2.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                    app_video_box1_4.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                }
            }
        });
        // Slot "four" lives in app_video_box1_4.
        app_video_box1_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (simpleExoplayer != null) {
                    simpleExoplayer.setVolume(0);
                }
                if (simpleExoplayerTwo != null) {
                    simpleExoplayerTwo.setVolume(0);
                }
                if (simpleExoplayerThree != null) {
                    simpleExoplayerThree.setVolume(0);
                }
                if (simpleExoplayerFour != null) {
                    simpleExoplayerFour.setVolume(1);
                }else {
                    ShowCategoryLive("four");
                }
                if (Constants.isRunningOnTv) {
                    app_video_box1_4.setFocusableInTouchMode(true);
                    app_video_box1_4.requestFocus();
                } else {
                    app_video_one.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_3.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_2.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_4.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                }
            }
        });
        // Returning true consumes the long press, so the tile's tap handler does not also run, and
        // the menu does not mute players or open the picker.
        app_video_one.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                MultiMenu("one",view);
                return true;
            }
        });
        app_video_box1_3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                MultiMenu("two",view);
                return true;
            }
        });
        app_video_box1_2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                MultiMenu("three",view);
                return true;
            }
        });
        app_video_box1_4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                MultiMenu("four",view);
                return true;
            }
        });
    }

    /**
     * Picks RenderEffectBlur on Android 12 (API 31) and later and RenderScriptBlur before it,
     * returning a new instance on each call.
     */
    private BlurAlgorithm getBlurAlgorithm() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new RenderEffectBlur()
                : new RenderScriptBlur(this);
    }

    /**
     * Opens the picker for slot keys. The slot name is stored first because the channel callback
     * reads key only after the user has gone through categories and channels, possibly long after
     * this call returns.
     */
    private void ShowCategoryLive(String keys) {
        key=keys;
        ChannelDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        ChannelDialogue.setContentView(R.layout.categories_popup);
        // 99% of the screen in each direction, truncated by the int cast; for example a 1920 by
        // 1080 display gives 1900 by 1069.
        final int height = (int) ((getResources().getDisplayMetrics().heightPixels) * 0.99);
        final int width = (int) ((getResources().getDisplayMetrics().widthPixels) * 0.99);

        // A transparent window background lets the popup layout's own shapes show instead of the
        // dialog theme's frame.
        ChannelDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ChannelDialogue.getWindow().setLayout(width, height);

        ChannelDialogue.setCancelable(true);

        LiveCategoryRecyclerView = ChannelDialogue.findViewById(R.id.my_recycler_view);
        pb_loader = ChannelDialogue.findViewById(R.id.pb_loader);
        Name = ChannelDialogue.findViewById(R.id.tv_settings);
        // Fresh list on each opening; re-adding to the old list would duplicate the three fixed
        // entries every time the picker opened.
        servicesGetterSetters=new ArrayList<>();
        // Fixed entries with negative ids that no loaded category uses: -1 lists every channel, -2
        // favourites and -3 recently watched. onSelectCategory and loadData branch on these ids.
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-1, "ALL", 0, 0, ""));
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-2, "FAVOURITES", 0, 0, ""));
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-3, "RECENTLY WATCHED", 0, 0, ""));
        // Loaded categories follow the three fixed ones. Constants.AllData must already hold the
        // live categories, since this line calls straight into it.
        servicesGetterSetters.addAll(Constants.AllData.getLiveCategoryGetterSetters());

        ChannelDialogue.show();

        LiveCategoryRecyclerView.setVisibility(View.VISIBLE);
        Name.setText(getString(R.string.categories));
        // The loader is shown and hidden within this call because the categories are already in
        // memory; nothing here waits on the network.
        pb_loader.setVisibility(View.VISIBLE);
        liveCategoryAdapter = new PopupCategoriesAdapter(MultiScreenOneActivity.this,servicesGetterSetters,MultiScreenOneActivity.this);
        // Two-column grid, the same shape loadData uses for channels, so the dialog keeps its
        // layout when it switches lists.
        GridLayoutManager layoutManager = new GridLayoutManager(MultiScreenOneActivity.this, 2);
        LiveCategoryRecyclerView.setLayoutManager(layoutManager);
        LiveCategoryRecyclerView.setAdapter(liveCategoryAdapter);
        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
        LiveCategoryRecyclerView.setFocusable(false);
        liveCategoryAdapter.notifyDataSetChanged();
        pb_loader.setVisibility(View.GONE);


        // Back key handling for the picker: from a channel list it returns to the category grid,
        // and from the category grid it closes the dialog.
        ChannelDialogue.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Only ACTION_UP is acted on; a back press delivers both a down and an up event,
                // and acting on both would step back twice.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    // A title other than the categories string means onSelectCategory has switched
                    // the grid to channels, so the category adapter is rebuilt from
                    // servicesGetterSetters and the title reset.
                    if (!Name.getText().equals(getString(R.string.categories))) {
                        Name.setText(R.string.categories);
                        liveCategoryAdapter = new PopupCategoriesAdapter(MultiScreenOneActivity.this, servicesGetterSetters, MultiScreenOneActivity.this);
                        GridLayoutManager layoutManager = new GridLayoutManager(MultiScreenOneActivity.this, 2);
                        LiveCategoryRecyclerView.setLayoutManager(layoutManager);
                        LiveCategoryRecyclerView.setAdapter(liveCategoryAdapter);
                        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
                        LiveCategoryRecyclerView.setFocusable(false);
                        liveCategoryAdapter.notifyDataSetChanged();
                    }else {
                        if (Name.getText().equals(getString(R.string.categories))) {
                            ChannelDialogue.dismiss();
                        }
                    }
                    // Consuming the back key stops the dialog's default cancel from running as
                    // well, which would close the picker while it was only meant to go back one
                    // level.
                    return true;
                }
                return false;


            }
        });
    }

    /**
     * Shared by all four slots and overwritten by each initializePlayer variant. The prepare
     * methods read videoType from this field, not from a parameter, so it must be set before they
     * are called.
     */
    private String videoUrl;
    private String videoType;
    /**
     * Player fields pair with slots: simpleExoplayer is "one", simpleExoplayerTwo is "two",
     * simpleExoplayerThree is "three" and simpleExoplayerFour is "four". A null field means the
     * slot has no live player, and a tap on it opens the picker.
     */
    private SimpleExoPlayer simpleExoplayer,simpleExoplayerTwo,simpleExoplayerThree,simpleExoplayerFour;
    /**
     * Per-slot start positions in milliseconds, saved when a slot's player is released and passed
     * to seekTo when that slot gets a new player; each starts at 0.
     */
    private long playbackPosition=0;
    private long playbackPositionTwo=0;
    private long playbackPositionThree=0;
    private long playbackPositionFour=0;
    /**
     * Builds slot one's player, works out the stream URL and type from StreamFormatCheck, prepares
     * it, attaches it to playerViewOne and starts playback. Any player already in simpleExoplayer
     * is replaced without being released here.
     */
    private void initializePlayer(int streamID) {
        simpleExoplayer = new SimpleExoPlayer.Builder(this).build();
        if (StreamFormatCheck.equals("native")) {
            videoUrl = server_protocol + "://" + url + ":" + port + "/" + userName + "/" + password + "/" + String.valueOf(streamID);
            videoType = "embed";
        } else if (StreamFormatCheck.equals(".m3u8")) {
            videoUrl = server_protocol + "://" + url + ":" + port + "/live/" + userName + "/" + password + "/" + String.valueOf(streamID) + ".m3u8";
            videoType = "m3u8";
        } else {
            videoUrl = server_protocol + "://" + url + ":" + port + "/" + userName + "/" + password + "/" + String.valueOf(streamID);
            videoType = "embed";
        }
        // videoType was just set to "m3u8" or "embed"; preparePlayer maps "m3u8" to an HLS source,
        // and "embed" falls through to its progressive branch.
        preparePlayer(videoUrl, "");
        // Attached after prepare; the view renders the frames of whatever player it holds.
        playerViewOne.setPlayer(simpleExoplayer);
        // Resumes from the position saved the last time slot one was released; a slot that has
        // never held a player starts at 0.
        simpleExoplayer.seekTo(playbackPosition);
        // Playback starts as soon as enough has been buffered, with no extra user action.
        simpleExoplayer.setPlayWhenReady(true);
        simpleExoplayer.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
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
            public void onSeekProcessed() {
            }
        });
    }
    /**
     * Same as initializePlayer, but for slot "two", using simpleExoplayerTwo and playerViewTwo.
     */
    private void initializePlayerTwo(int streamID) {
        simpleExoplayerTwo = new SimpleExoPlayer.Builder(this).build();
        if (StreamFormatCheck.equals("native")) {
            videoUrl = server_protocol + "://" + url + ":" + port + "/" + userName + "/" + password + "/" + String.valueOf(streamID);
            videoType = "embed";
        } else if (StreamFormatCheck.equals(".m3u8")) {
            videoUrl = server_protocol + "://" + url + ":" + port + "/live/" + userName + "/" + password + "/" + String.valueOf(streamID) + ".m3u8";
            videoType = "m3u8";
        } else {
            videoUrl = server_protocol + "://" + url + ":" + port + "/" + userName + "/" + password + "/" + String.valueOf(streamID);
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
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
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
            public void onSeekProcessed() {
            }
        });
    }
    /**
     * Slot "three" counterpart of initializePlayer: builds simpleExoplayerThree, prepares it
     * through preparePlayerThree, shows it in playerViewThree and seeks to playbackPositionThree.
     */
    private void initializePlayerThree(int streamID) {
        simpleExoplayerThree = new SimpleExoPlayer.Builder(this).build();
        if (StreamFormatCheck.equals("native")) {
            videoUrl = server_protocol + "://" + url + ":" + port + "/" + userName + "/" + password + "/" + String.valueOf(streamID);
            videoType = "embed";
        } else if (StreamFormatCheck.equals(".m3u8")) {
            videoUrl = server_protocol + "://" + url + ":" + port + "/live/" + userName + "/" + password + "/" + String.valueOf(streamID) + ".m3u8";
            videoType = "m3u8";
        } else {
            videoUrl = server_protocol + "://" + url + ":" + port + "/" + userName + "/" + password + "/" + String.valueOf(streamID);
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
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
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
            public void onSeekProcessed() {
            }
        });
    }
    /**
     * Slot "four" counterpart of initializePlayer: builds simpleExoplayerFour, prepares it through
     * preparePlayerFour, shows it in playerViewFour and seeks to playbackPositionFour.
     */
    private void initializePlayerFour(int streamID) {
        simpleExoplayerFour = new SimpleExoPlayer.Builder(this).build();
        if (StreamFormatCheck.equals("native")) {
            videoUrl = server_protocol + "://" + url + ":" + port + "/" + userName + "/" + password + "/" + String.valueOf(streamID);
            videoType = "embed";
        } else if (StreamFormatCheck.equals(".m3u8")) {
            videoUrl = server_protocol + "://" + url + ":" + port + "/live/" + userName + "/" + password + "/" + String.valueOf(streamID) + ".m3u8";
            videoType = "m3u8";
        } else {
            videoUrl = server_protocol + "://" + url + ":" + port + "/" + userName + "/" + password + "/" + String.valueOf(streamID);
            videoType = "embed";
        }
        preparePlayerFour(videoUrl, "");
        playerViewFour.setPlayer(simpleExoplayerFour);
        simpleExoplayerFour.seekTo(playbackPositionFour);
        simpleExoplayerFour.setPlayWhenReady(true);
        simpleExoplayerFour.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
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
            public void onSeekProcessed() {
            }
        });
    }
    /**
     * Reads the launch key, login values and stream format, then looks up the tile views. The
     * launching intent must carry a "key" extra; without one, key is null and the equals check
     * throws.
     */
    private void initiate() {
        key = getIntent().getStringExtra("key");
        // Credentials come from the login preferences, while the stream format comes from a
        // separate preference store; a missing value becomes an empty string in each case.
        prefManager = SharedPrefManager.getLoginInstance(this).getUserData();
        StreamFormatCheck = SharedPrefOthers.getLoginInstance(this).getUserData().getString("StreamFormat", "");
        userName = prefManager.getString("username","");
        password = prefManager.getString("password","");
        url = prefManager.getString("url","");
        port = prefManager.getString("port","");
        server_protocol = prefManager.getString("server_protocol","");
        // Only a "Home" launch shows the layout chooser. The chooser's own buttons relaunch with
        // "Dialogue", so the new screen does not show the chooser again.
        if (key.equals("Home")) {
            showMultiDialogue();
        }


        ll_add_channel_1 = findViewById(R.id.ll_add_channel_1);
        playerViewOne = findViewById(R.id.video_view_1);
        app_video_one = findViewById(R.id.app_video_box1_1);
        // Slot one starts selected, matching the tap handlers: focus on TV, the focused background
        // on touch devices.
        if (Constants.isRunningOnTv) {
            app_video_one.setFocusableInTouchMode(true);
            app_video_one.requestFocus();
        } else {
            app_video_one.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
        }
        // Slot "two" is bound to the *_3 layout ids, which is why app_video_box1_3 carries its
        // handlers.
        ll_add_channel_2 = findViewById(R.id.ll_add_channel_3);
        playerViewTwo = findViewById(R.id.video_view_3);
        app_video_box1_3 = findViewById(R.id.app_video_box_3);
        // Slot "three" is bound to the *_2 layout ids.
        ll_add_channel_3 = findViewById(R.id.ll_add_channel_2);
        playerViewThree = findViewById(R.id.video_view_2);
        app_video_box1_2 = findViewById(R.id.app_video_box_2);
        // Slot "four" keeps matching ids.
        ll_add_channel_4 = findViewById(R.id.ll_add_channel_4);
        playerViewFour = findViewById(R.id.video_view_4);
        app_video_box1_4 = findViewById(R.id.app_video_box_4);
    }

    /**
     * Builds a media source for videoUrl according to the videoType field and prepares
     * simpleExoplayer with it. simpleExoplayer must already exist, so the initialize method
     * creates it before calling here.
     */
    public void preparePlayer(String videoUrl, String Type) {
        BaseMediaSource mediaSource;
        // A new bandwidth meter and data source factory are made on every call; the user agent
        // string is built by ExoPlayer's Util from this context and "ExoPlayer2".
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "ExoPlayer2"), bandwidthMeter);
        Uri videoUri = Uri.parse(videoUrl);
        // "mp4" and unknown types use the progressive source with default extractors, "dash" uses
        // DASH and "m3u8" uses HLS; the "embed" value set by the initialize methods falls to the
        // last branch.
        if (videoType.equals("mp4")) {
            DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(defaultExtractorsFactory)
                    .createMediaSource(videoUri);
        } else if (videoType.equals("dash")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(videoUri);
        } else if (videoType.equals("m3u8")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(videoUri);
        } else {
            DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(defaultExtractorsFactory)
                    .createMediaSource(videoUri);
        }
        // A one-element merge; MergingMediaSource with a single input plays just that source.
        MediaSource[] mediaSources = new MediaSource[1];
        mediaSources[0] = mediaSource;
        MergingMediaSource mergingMediaSource = new MergingMediaSource(mediaSources);
        // Uses the older prepare(MediaSource) form of the player API, which starts loading
        // immediately.
        simpleExoplayer.prepare(mergingMediaSource);
    }
    /**
     * Same as preparePlayer, but prepares simpleExoplayerTwo (slot "two").
     */
    public void preparePlayerTwo(String videoUrl, String Type) {
        BaseMediaSource mediaSource;
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "ExoPlayer2"), bandwidthMeter);
        Uri videoUri = Uri.parse(videoUrl);
        if (videoType.equals("mp4")) {
            DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(defaultExtractorsFactory)
                    .createMediaSource(videoUri);
        } else if (videoType.equals("dash")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(videoUri);
        } else if (videoType.equals("m3u8")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(videoUri);
        } else {
            DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(defaultExtractorsFactory)
                    .createMediaSource(videoUri);
        }
        MediaSource[] mediaSources = new MediaSource[1];
        mediaSources[0] = mediaSource;
        MergingMediaSource mergingMediaSource = new MergingMediaSource(mediaSources);
        simpleExoplayerTwo.prepare(mergingMediaSource);
    }
    /**
     * Slot "three" counterpart of preparePlayer: same source choice from videoType, prepared into
     * simpleExoplayerThree.
     */
    public void preparePlayerThree(String videoUrl, String Type) {
        BaseMediaSource mediaSource;
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "ExoPlayer2"), bandwidthMeter);
        Uri videoUri = Uri.parse(videoUrl);
        if (videoType.equals("mp4")) {
            DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(defaultExtractorsFactory)
                    .createMediaSource(videoUri);
        } else if (videoType.equals("dash")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(videoUri);
        } else if (videoType.equals("m3u8")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(videoUri);
        } else {
            DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(defaultExtractorsFactory)
                    .createMediaSource(videoUri);
        }
        MediaSource[] mediaSources = new MediaSource[1];
        mediaSources[0] = mediaSource;
        MergingMediaSource mergingMediaSource = new MergingMediaSource(mediaSources);
        simpleExoplayerThree.prepare(mergingMediaSource);
    }
    /**
     * Slot "four" counterpart of preparePlayer, prepared into simpleExoplayerFour.
     */
    public void preparePlayerFour(String videoUrl, String Type) {
        BaseMediaSource mediaSource;
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "ExoPlayer2"), bandwidthMeter);
        Uri videoUri = Uri.parse(videoUrl);
        if (videoType.equals("mp4")) {
            DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(defaultExtractorsFactory)
                    .createMediaSource(videoUri);
        } else if (videoType.equals("dash")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(videoUri);
        } else if (videoType.equals("m3u8")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(videoUri);
        } else {
            DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(defaultExtractorsFactory)
                    .createMediaSource(videoUri);
        }
        MediaSource[] mediaSources = new MediaSource[1];
        mediaSources[0] = mediaSource;
        MergingMediaSource mergingMediaSource = new MergingMediaSource(mediaSources);
        simpleExoplayerFour.prepare(mergingMediaSource);
    }
    /**
     * Shows the layout chooser. Each card launches the matching multi-screen activity with key
     * "Dialogue" and finishes this one; cancel and back just close the dialog and keep the current
     * four-tile screen.
     */
    private void showMultiDialogue() {
        MultiDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        MultiDialogue.setContentView(R.layout.screen_selector_popup);
        final int height = (int) ((getResources().getDisplayMetrics().heightPixels) * 0.99);
        final int width = (int) ((getResources().getDisplayMetrics().widthPixels) * 0.99);

        MultiDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        MultiDialogue.getWindow().setLayout(width, height);

        // Touches outside and the default back handling do not close it; the key listener below
        // handles back explicitly.
        MultiDialogue.setCancelable(false);


        LinearLayout screenPopup = MultiDialogue.findViewById(R.id.screenPopup);
        CardView deafult = MultiDialogue.findViewById(R.id.deafult);
        CardView screen1 = MultiDialogue.findViewById(R.id.screen1);
        CardView screen2 = MultiDialogue.findViewById(R.id.screen2);
        CardView screen3 = MultiDialogue.findViewById(R.id.screen3);
        CardView screen4 = MultiDialogue.findViewById(R.id.screen4);
        CardView screen5 = MultiDialogue.findViewById(R.id.screen5);
        ImageView img_cancel = MultiDialogue.findViewById(R.id.img_cancel);

        // Back on ACTION_UP dismisses and is consumed, so the single press closes only the dialog
        // and not the activity behind it.
        MultiDialogue.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    MultiDialogue.dismiss();
                    return true;
                }
                return false;

            }
        });
        // Each card follows the same steps: start the chosen layout, finish this activity, then
        // dismiss the dialog so its window does not outlive the finishing activity.
        deafult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MultiScreenOneActivity.this, MultiScreenActivity.class);
                intent.putExtra("key", "Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });
        screen1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relaunches this same class with "Dialogue", giving a fresh instance with four
                // empty slots and no chooser.
                Intent intent = new Intent(MultiScreenOneActivity.this, MultiScreenOneActivity.class);
                intent.putExtra("key", "Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });
        screen2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MultiScreenOneActivity.this, MultiScreenTwoActivity.class);
                intent.putExtra("key", "Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });
        screen3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MultiScreenOneActivity.this, MultiScreenThreeActivity.class);
                intent.putExtra("key", "Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });
        screen4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MultiScreenOneActivity.this, MultiScreenFourActivity.class);
                intent.putExtra("key", "Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });
        screen5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MultiScreenOneActivity.this, MultiScreenFiveActivity.class);
                intent.putExtra("key", "Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });
        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MultiDialogue.dismiss();
            }
        });


        MultiDialogue.show();
    }


    /**
     * Colours the status bar. The translucent flag is cleared and the bar-background flag added
     * because the window ignores setStatusBarColor unless it draws the system bar backgrounds
     * itself.
     */
    private void windowManger() {
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    /**
     * super finishes the activity; the four releases then stop audio and save each slot's
     * position. Each release method does nothing for a slot that is already empty.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        releasePlayer();
        releasePlayerTwo();
        releasePlayerThree();
        releasePlayerFour();
    }

    /**
     * Releases again after onPause; with the fields already null, these calls change nothing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        releasePlayer();
        releasePlayerTwo();
        releasePlayerThree();
        releasePlayerFour();
    }

    /**
     * Releasing on pause sets every player field to null, so when the activity returns, a tap on
     * any tile opens the picker instead of resuming. Picking a channel then seeks to the position
     * saved here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
        releasePlayerTwo();
        releasePlayerThree();
        releasePlayerFour();
    }

    /**
     * Saves slot one's position, frees the player and clears the field. The null field is what the
     * tap and channel handlers read as an empty slot, so it must be cleared after release.
     */
    private void releasePlayer() {
        if (simpleExoplayer != null) {
            // Read before release, while the player can still report it; for example, 12000 ms
            // saved here makes the next slot one player start 12 seconds in.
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
    private void releasePlayerThree() {
        if (simpleExoplayerThree != null) {
            playbackPositionThree = simpleExoplayerThree.getCurrentPosition();
            simpleExoplayerThree.release();
            simpleExoplayerThree = null;
        }
    }
    private void releasePlayerFour() {
        if (simpleExoplayerFour != null) {
            playbackPositionFour = simpleExoplayerFour.getCurrentPosition();
            simpleExoplayerFour.release();
            simpleExoplayerFour = null;
        }
    }


    /**
     * Long-press menu for one tile. key names the slot that the menu acts on.
     */
    public void MultiMenu(String key,View view) {
        // Wraps the activity in the MenuItems style so the popup menu takes that look instead of
        // the activity theme.
        Context wrapper = new ContextThemeWrapper(this, R.style.MenuItems);
        PopupMenu popup = new PopupMenu(wrapper, view);
        popup.inflate(R.menu.menu_multiplayer);
        // Shows the menu icons by reflecting into PopupMenu's private helper. If the field or
        // method cannot be found, the menu is shown without icons.
        try {
            // Force the popup to show the item icons
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popup);
            menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class)
                    .invoke(menuPopupHelper, true);
        } catch (Exception e) {
            Log.w("TAG", "error forcing menu icons to show", e);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Edit reopens the picker for the pressed slot; Remove releases the slot and
                // restores its placeholder. Both consume the click.
                switch (item.getItemId()) {
                    case R.id.nav_edit_channel:

                        // Edit opens the picker for the slot first and then releases that slot's
                        // player. The replacement player is only created when a channel is picked.
                        // As a tap on an empty tile does, the others are muted first.
                        if (simpleExoplayer != null) {
                            simpleExoplayer.setVolume(0);
                        }
                        if (simpleExoplayerTwo != null) {
                            simpleExoplayerTwo.setVolume(0);
                        }
                        if (simpleExoplayerThree != null) {
                            simpleExoplayerThree.setVolume(0);
                        }
                        if (simpleExoplayerFour != null) {
                            simpleExoplayerFour.setVolume(0);
                        }
                        if (key.equals("one")){
                            ShowCategoryLive("one");
                            releasePlayer();
                        }else if (key.equals("two")){
                            ShowCategoryLive("two");
                            releasePlayerTwo();
                        }else if (key.equals("three")){
                            ShowCategoryLive("three");
                            releasePlayerThree();
                        }else if (key.equals("four")){
                            ShowCategoryLive("four");
                            releasePlayerFour();
                        }
                        return true;
                    case R.id.nav_remove_channel:
                        // Only the long-pressed slot is released, and its placeholder shows again.
                        if (key.equals("one")){
                            releasePlayer();
                            // Reverses what the channel callback in loadData does: the placeholder
                            // becomes visible and the player view is removed from layout.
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
                        }else if (key.equals("four")){
                            releasePlayerFour();
                            ll_add_channel_4.setVisibility(View.VISIBLE);
                            playerViewFour.setVisibility(View.GONE);
                        }
                        return true;
                }
                // Any other menu item is also reported as handled without doing anything.
                return true;
            }
        });

        // The popup is anchored to the long-pressed tile, which was passed in as view.
        popup.show();
    }

    /**
     * Called by the category adapter when a category is picked. Favourites and recently watched
     * load at once; other ids, including -1 for all channels, pass through the parental lock
     * first.
     */
    @Override
    public void onSelectCategory(int categoryId, String categoryName) {
        // loadData hides the loader again once the channel grid is in place.
        pb_loader.setVisibility(View.VISIBLE);
        // Setting the title to the category name also makes the picker's back key return to the
        // category grid.
        Name.setText(categoryName);
        // The favourites and recently watched lists are never behind the lock.
        if (categoryId == -2 || categoryId == -3) {
            loadData(categoryId);
        } else {

            // A category is locked when the boolean preference keyed by its id is true; for
            // example, id 17 is locked when "17" is true.
            if (getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getBoolean(String.valueOf(categoryId), false)) {
                String savedPassword = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("parentalPassword","");
                // Categories unlocked earlier in this process are in
                // Constants.unlockedCategoriesList, so they skip the password dialog until the
                // process ends.
                if (!Constants.unlockedCategoriesList.contains(categoryId)) {
                    showVerifyPasswordDialog(savedPassword, categoryId, categoryName, userName, password);
                } else {
                    loadData(categoryId);
                }
            } else {
                loadData(categoryId);
            }
        }

    }

    /**
     * Puts one category's channels into the picker grid in place of the categories; picking a
     * channel starts the slot named by key.
     */
    private void loadData(int categoryId) {
        liveStreamGetterSetters = new ArrayList<>();
        // When the in-memory channel list is empty, every id, favourites included, yields an empty
        // grid.
        if (Constants.AllData.getLiveStreamGetterSetters().size() > 0) {
            if (categoryId == -1) {
                // The cast assumes the stored list is an ArrayList; any other List type would
                // throw ClassCastException here.
                liveStreamGetterSetters = (ArrayList<LiveStreamGetterSetter>) Constants.AllData.getLiveStreamGetterSetters();
            } else if (categoryId == -2) {
                // Favourites and recently watched are read from the database for the current user
                // name, so each login sees only its own lists.
                liveStreamGetterSetters = getDatabaseInstance().getFavChannels(userName);
            } else if (categoryId == -3) {
                liveStreamGetterSetters = getDatabaseInstance().getRecentWatchChannels(userName);
            } else {
                // A real category id is passed with the full channel list to the helper, which
                // returns that category's channels.
                liveStreamGetterSetters = (ArrayList<LiveStreamGetterSetter>) KtUtil.Companion.getLiveStreams(categoryId,Constants.AllData.getLiveStreamGetterSetters());
            }
        }
        // The channel callback reads key at tap time, so it always fills the slot that
        // ShowCategoryLive was last opened for.
        PopupStreamChannelAdapter liveStreamAdapter = new PopupStreamChannelAdapter(this, liveStreamGetterSetters, new PopupStreamChannelAdapter.OnChannelSelect() {
            @Override
            public void onSelectChannel(int streamId, String name) {
                // Each branch starts the slot's player, swaps the placeholder for the player view
                // and closes the picker. A key that names no slot does nothing, and the picker
                // stays open.
                if (key.equals("one")) {
                    // The slot is empty on each path that opens the picker here: a tap opens it
                    // only for a null player, and Edit releases the slot right after opening it.
                    initializePlayer(streamId);
                    ll_add_channel_1.setVisibility(View.GONE);
                    playerViewOne.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                }else if (key.equals("two")){
                    initializePlayerTwo(streamId);
                    ll_add_channel_2.setVisibility(View.GONE);
                    playerViewTwo.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                }else if (key.equals("three")){
                    initializePlayerThree(streamId);
                    ll_add_channel_3.setVisibility(View.GONE);
                    playerViewThree.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                }else if (key.equals("four")){
                    initializePlayerFour(streamId);
                    ll_add_channel_4.setVisibility(View.GONE);
                    playerViewFour.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                }

            }
        });
        // The same RecyclerView that showed categories now gets a new two-column layout and the
        // channel adapter.
        GridLayoutManager layoutManager = new GridLayoutManager(MultiScreenOneActivity.this, 2);
        LiveCategoryRecyclerView.setLayoutManager(layoutManager);
        LiveCategoryRecyclerView.setAdapter(liveStreamAdapter);
        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
        LiveCategoryRecyclerView.setFocusable(false);
        liveStreamAdapter.notifyDataSetChanged();
        pb_loader.setVisibility(View.GONE);
    }
    /**
     * Asks for the parental password before loading a locked category. A match unlocks the
     * category for the rest of the process and loads its channels; a wrong or empty entry shows a
     * toast and keeps the dialog open.
     */
    private void showVerifyPasswordDialog(String savedPassword, int categoryID, String catName, String userName, String password) {
        VerifyPasswordDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        VerifyPasswordDialog.setContentView(R.layout.view_password_verification);
        final int width = (int) ((getResources().getDisplayMetrics().widthPixels) * 0.99);
        final int height = (int) ((getResources().getDisplayMetrics().heightPixels) * 0.99);

        VerifyPasswordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        VerifyPasswordDialog.getWindow().setLayout(width, height);

        // Outside touches and default back handling cannot close it; back is handled by the key
        // listener and closes the dialog without loading.
        VerifyPasswordDialog.setCancelable(false);
        VerifyPasswordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    VerifyPasswordDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        VerifyPasswordDialog.findViewById(R.id.bt_save_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on each tap, so the user can correct the entry and try again without
                // reopening the dialog.
                String pass = ((EditText) VerifyPasswordDialog.findViewById(R.id.et_password)).getText().toString();
                // Checks run in order: an empty entry first, then an exact match against the saved
                // password, then success.
                if (pass.isEmpty()) {
                    Toast.makeText(MultiScreenOneActivity.this, "Please Enter Password!!", Toast.LENGTH_SHORT).show();
                } else if (!pass.equals(savedPassword)) {
                    Toast.makeText(MultiScreenOneActivity.this, "Incorrect Password!!", Toast.LENGTH_SHORT).show();
                } else {
                    VerifyPasswordDialog.dismiss();
                    // Recorded before loading so later selections of this category skip the
                    // dialog.
                    Constants.unlockedCategoriesList.add(categoryID);
                    loadData(categoryID);
                }
            }
        });
        // Close only dismisses the password dialog; nothing is loaded and the category is not
        // unlocked.
        VerifyPasswordDialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyPasswordDialog.dismiss();
            }
        });
        VerifyPasswordDialog.show();
    }

}
