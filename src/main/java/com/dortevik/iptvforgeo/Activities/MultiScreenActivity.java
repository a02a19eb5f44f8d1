/*
 * Shows up to four live channel players side by side, each tile filled from a picker dialog that
 * lists categories and then the channels in the chosen one. A tap on a tile makes its player the
 * only audible one or, if the tile has no player, opens the picker for it; a long press offers to
 * replace or remove its channel. The picker records the target slot in the key field, reuses one
 * RecyclerView for both the category grid and the channel grid, and may ask for the parental
 * password before listing a locked category. Choosing a channel builds the stream address from the
 * saved login and stream format, then creates, prepares and starts an ExoPlayer for that slot.
 * Every player is released on pause, stop and back, and a null player field is what marks a slot
 * as empty.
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
import com.dortevik.iptvforgeo.utility.KtUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Slots are addressed by the strings "one" to "four". The class is the category callback of the
 * picker's adapter, so onSelectCategory runs when a category tile in the open picker is chosen.
 */
public class MultiScreenActivity extends BaseActivity implements PopupCategoriesAdapter.OnCategorySelect{

    /**
     * Called by the category adapter with the id and name of the tapped tile. It shows the loader
     * and puts the category name in the picker title first; the picker's back handling relies on
     * that title differing from the categories string to know a channel list is showing. Ids -2
     * and -3 are the favourites and recent pseudo-categories and skip the lock check; every other
     * id, including -1 for all channels, goes through it.
     */
    @Override
    public void onSelectCategory(int categoryId, String categoryName) {
        pb_loader.setVisibility(View.VISIBLE);
        Name.setText(categoryName);
        if (categoryId == -2 || categoryId == -3) {
        loadData(categoryId);

        } else {
            // A category is locked when the preference file holds true under its id written as a
            // string, e.g. category 17 is locked when key "17" is true; a missing key counts as
            // unlocked.
            if (getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getBoolean(String.valueOf(categoryId), false)) {
                String password = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("parentalPassword", "");
                // Ids already unlocked by a correct password are kept in the shared list in
                // Constants, so the dialog is skipped for them. The first argument is the stored
                // parental password; the last two are the account user name and password fields.
                if (!com.dortevik.iptvforgeo.utility.Constants.unlockedCategoriesList.contains(categoryId)) {
                    showVerifyPasswordDialog(password, categoryId, categoryName, userName, this.password);
                } else {
                    loadData(categoryId);
                }
            } else {
                loadData(categoryId);
            }
        }
    }

    /**
     * Creates the database helper on first use and reuses it afterwards; loadData calls it for
     * favourites and recently watched channels.
     */
    private Database getDatabaseInstance() {
        if (database == null) {
            database = new Database(this);
        }
        return database;
    }
    /**
     * Background image view; onCreate and onResume load the chosen background into it with Glide.
     */
    ImageView root;
    /**
     * Title of the picker dialog, rebound each time ShowCategoryLive builds a picker. It holds the
     * categories string while categories are listed and the category name while channels are
     * listed, and the back key reads it to tell which.
     */
    TextView Name;
    /**
     * Account and server values read from the login preferences in initiate and joined into each
     * stream address; a missing key leaves an empty string.
     */
    String userName,password,url,port,server_protocol;
    /**
     * Placeholders shown while a slot has no channel. The field numbers follow the slot names, not
     * the layout ids: slot "two" uses the layout's ll_add_channel_3 and slot "three" uses
     * ll_add_channel_2.
     */
    LinearLayout ll_add_channel_1,ll_add_channel_2,ll_add_channel_3,ll_add_channel_4;
    /**
     * Clickable tiles around each player. Slot "one" is app_video_one, slot "two" is
     * app_video_box1_3, slot "three" is app_video_box1_2 and slot "four" is app_video_box1_4, so
     * the digit in a field name is its layout position, not its slot.
     */
    LinearLayout app_video_one,app_video_box1_2,app_video_box1_3,app_video_box1_4;
    SharedPreferences prefManager;

    /**
     * One player per slot; null means the slot is empty or its player was released, and every
     * handler checks for null before touching a player.
     */
    private com.google.android.exoplayer2.SimpleExoPlayer  simpleExoplayerOne,simpleExoplayerTwo,simpleExoplayerThree,simpleExoplayerFour;
    PlayerView playerViewOne,playerViewTwo,playerViewThree,playerViewFour;
    /**
     * ChannelDialogue is the current channel picker, rebuilt on each ShowCategoryLive call and
     * dismissed once a channel is chosen; MultiDialogue is the screen layout chooser.
     */
    Dialog ChannelDialogue,MultiDialogue;
    ProgressBar pb_loader;
    PopupCategoriesAdapter liveCategoryAdapter;
    RecyclerView LiveCategoryRecyclerView;
    /**
     * Category list of the current picker, pseudo-categories included; the back key rebuilds the
     * category grid from this list.
     */
    ArrayList<LiveCategoryGetterSetter> servicesGetterSetters = new ArrayList<>();
    /**
     * Channels of the category last opened, replaced by loadData on each call.
     */
    ArrayList<LiveStreamGetterSetter> liveStreamGetterSetters = new ArrayList<>();
    /**
     * Starts as the launching intent's extra, which initiate compares with "Home", and is then
     * overwritten by ShowCategoryLive with "one" to "four"; the channel callback in loadData reads
     * it to decide which slot to start.
     */
    String key="";
    /**
     * Stream format from the second preference store; "native", ".m3u8" or any other value decides
     * the address form in the initialize methods.
     */
    String StreamFormatCheck = "";

    private Database database = null;
    /**
     * Position in milliseconds saved when slot one's player is released and sought to when slot
     * one's next player is created. It is not reset between channels, so a new channel in slot one
     * also starts with a seek to the previous player's last position.
     */
    private long playbackPosition = 0;

    /**
     * The setup block runs only while Constants.fetch is null and is skipped once it has been set,
     * here or elsewhere; the full-screen flags after it are applied on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (com.dortevik.iptvforgeo.utility.Constants.fetch == null) {
            // The TV flag decides between focus and background highlighting in the tile handlers;
            // it is only assigned inside this block, so otherwise the value already in Constants
            // is used.
            com.dortevik.iptvforgeo.utility.Constants.isRunningOnTv = (getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK));
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            com.dortevik.iptvforgeo.utility.Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            // themeType 0 follows the system, 1 forces light and reads lightImage, any other value
            // forces dark and reads darkImage; with 0 the background keeps whatever
            // Constants.bgImage already held.
            int themeType = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getInt("themeType", 0);
            if (themeType == 0) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            } else if (themeType == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                com.dortevik.iptvforgeo.utility.Constants.bgImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("lightImage", "default");
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                com.dortevik.iptvforgeo.utility.Constants.bgImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("darkImage", "default");
            }

            // The value "default" keeps the layout's own background; any other value is loaded as
            // an image source, with bg_light shown until it arrives.
            if (!com.dortevik.iptvforgeo.utility.Constants.bgImage.equals("default")) {
                Glide.with(this)
                        .load(com.dortevik.iptvforgeo.utility.Constants.bgImage)
                        .placeholder(R.drawable.bg_light)
                        .into(root);
            }
        }
        // Hides the status and navigation bars and keeps the layout from shifting when they
        // appear; with IMMERSIVE_STICKY a swipe shows them briefly without leaving full screen.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        findViewById(R.id.main_layout).setSystemUiVisibility(uiOptions);
    }
    /**
     * The window feature has to be requested before setContentView, as Android requires. initiate
     * runs before setListener because the listeners are attached to the tile views that initiate
     * looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vlcplayer_multiplayer);
        root = findViewById(R.id.rootImg);
        // Shows the background already held in Constants right away; onResume may choose and load
        // it again during its first-time setup.
        if (!com.dortevik.iptvforgeo.utility.Constants.bgImage.equals("default")) {
            Glide.with(this)
                    .load(com.dortevik.iptvforgeo.utility.Constants.bgImage)
                    .placeholder(R.drawable.bg_light)
                    .into(root);
        }
        initiate();
        windowManger();
        setListener();
    }

    /**
     * Gives all four tiles the same behaviour: a tap selects the slot for sound, a long press
     * opens MultiMenu. Only one slot is audible at a time, because each tap sets its own player to
     * volume 1 and the other three to 0.
     */
    private void setListener() {
        app_video_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A live player is made audible; an empty slot opens the picker with "one" as
                // target instead. The other players are muted either way, so after a channel is
                // chosen for an empty slot only the new player is heard.
                if (simpleExoplayerOne != null) {
                    simpleExoplayerOne.setVolume(1);
                } else {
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

                // On a TV the focus highlight marks the selected tile, so it is made focusable and
                // focused; on touch devices the chosen tile gets shape_checkbox_focused and the
                // other three go back to selector_checkbox.
                if (com.dortevik.iptvforgeo.utility.Constants.isRunningOnTv) {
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

        // Tile app_video_box1_2 drives slot "three": it unmutes or fills simpleExoplayerThree and
        // highlights itself.
        app_video_box1_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (simpleExoplayerOne != null) {
                    simpleExoplayerOne.setVolume(0);
                }
                if (simpleExoplayerTwo != null) {
                    simpleExoplayerTwo.setVolume(0);
                }
                if (simpleExoplayerThree != null) {
                    simpleExoplayerThree.setVolume(1);
                } else {
                    ShowCategoryLive("three");
                }
                if (simpleExoplayerFour != null) {
                    simpleExoplayerFour.setVolume(0);
                }

                if (com.dortevik.iptvforgeo.utility.Constants.isRunningOnTv) {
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
        // Tile app_video_box1_3 drives slot "two", matching initiate, which binds it with
        // playerViewTwo.
        app_video_box1_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (simpleExoplayerOne != null) {
                    simpleExoplayerOne.setVolume(0);
                }
                if (simpleExoplayerTwo != null) {
                    simpleExoplayerTwo.setVolume(1);
                } else {
                    ShowCategoryLive("two");
                }
                if (simpleExoplayerThree != null) {
                    simpleExoplayerThree.setVolume(0);
                }
                if (simpleExoplayerFour != null) {
                    simpleExoplayerFour.setVolume(0);
                }
                if (com.dortevik.iptvforgeo.utility.Constants.isRunningOnTv) {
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

        app_video_box1_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (simpleExoplayerOne != null) {
                    simpleExoplayerOne.setVolume(0);
                }
                if (simpleExoplayerTwo != null) {
                    simpleExoplayerTwo.setVolume(0);
                }
                if (simpleExoplayerThree != null) {
                    simpleExoplayerThree.setVolume(0);
                }
                if (simpleExoplayerFour != null) {
                    simpleExoplayerFour.setVolume(1);
                } else {
                    ShowCategoryLive("four");
                }

                if (com.dortevik.iptvforgeo.utility.Constants.isRunningOnTv) {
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

        // Each long press returns true so the press is consumed and the tile's click listener does
        // not also fire; the tile is passed as the anchor for the popup.
        app_video_one.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MultiMenu("one", v);
                return true;
            }
        });

        app_video_box1_3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MultiMenu("two", v);
                return true;
            }
        });


        app_video_box1_2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MultiMenu("three", v);
                return true;
            }
        });

        app_video_box1_4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MultiMenu("four", v);
                return true;
            }
        });

    }

    /**
     * Opens the picker for slot keys and stores it in key for the channel callback. It rebinds
     * LiveCategoryRecyclerView, pb_loader and Name to views inside the new dialog, so
     * onSelectCategory and loadData, which use those fields, act on the latest picker. The picker
     * lists categories first; loadData then swaps the same RecyclerView's adapter for the channels
     * of the chosen one.
     */
    private void ShowCategoryLive(String keys) {
        key = keys;
        ChannelDialogue= new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        ChannelDialogue.setContentView(R.layout.categories_popup);
        // The dialog takes 99% of each screen side, truncated by the int cast: on a 1920 by 1080
        // display that is 1900 by 1069 pixels.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.99);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.99);
        ChannelDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ChannelDialogue.getWindow().setLayout(width, height);
        ChannelDialogue.setCancelable(true);
        LiveCategoryRecyclerView = ChannelDialogue.findViewById(R.id.my_recycler_view);
        pb_loader = ChannelDialogue.findViewById(R.id.pb_loader);
        Name = ChannelDialogue.findViewById(R.id.tv_settings);

        // Three pseudo-categories with ids -1, -2 and -3 come first, and onSelectCategory and
        // loadData treat these ids specially; the real categories from Constants.AllData follow. A
        // new list per picker keeps entries from piling up across pickers.
        servicesGetterSetters = new ArrayList<>();
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-1, "ALL", 0, 0,""));
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-2, "FAVOURITES", 0, 0,""));
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-3, "RECENTLY WATCHED", 0, 0,""));
        servicesGetterSetters.addAll(com.dortevik.iptvforgeo.utility.Constants.AllData.getLiveCategoryGetterSetters());


        // The loader is shown and hidden within this one call, since the category list is already
        // in memory.
        ChannelDialogue.show();
        Name.setText(getString(R.string.categories));
        pb_loader.setVisibility(View.VISIBLE);
        liveCategoryAdapter = new PopupCategoriesAdapter(MultiScreenActivity.this, servicesGetterSetters, this);
        GridLayoutManager mLayoutManager = new GridLayoutManager(MultiScreenActivity.this, 2);
        LiveCategoryRecyclerView.setLayoutManager(mLayoutManager);
        LiveCategoryRecyclerView.setAdapter(liveCategoryAdapter);
        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
        LiveCategoryRecyclerView.setFocusable(false);
        liveCategoryAdapter.notifyDataSetChanged();
        pb_loader.setVisibility(View.GONE);

        // Back first returns from a channel list to the category grid, and closes the picker only
        // when categories are already showing.
        ChannelDialogue.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-up of a back press is acted on and consumed; down events and other
                // keys return false and get the dialog's normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // onSelectCategory sets the title to the category name, so any text other than
                    // the categories string means channels are listed. A category whose name
                    // equals that string would close the picker instead of returning.
                    if (!Name.getText().equals(getString(R.string.categories))) {
                        Name.setText(R.string.categories);
                        liveCategoryAdapter = new PopupCategoriesAdapter(MultiScreenActivity.this, servicesGetterSetters, MultiScreenActivity.this);
                        GridLayoutManager mLayoutManager = new GridLayoutManager(MultiScreenActivity.this, 2);
                        LiveCategoryRecyclerView.setLayoutManager(mLayoutManager);
                        LiveCategoryRecyclerView.setAdapter(liveCategoryAdapter);
                        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
                        LiveCategoryRecyclerView.setFocusable(false);
                        liveCategoryAdapter.notifyDataSetChanged();
                    } else if (Name.getText().equals(getString(R.string.categories))) {
                        ChannelDialogue.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
    }




    /**
     * Creates slot one's player for streamId and starts it. Each path leaves simpleExoplayerOne
     * null before this runs: a tap reaches the picker only when the slot is empty, and the edit
     * menu releases the slot right after opening the picker. The address and media kind go into
     * the shared videoUrl and videoType fields, and preparePlayer reads videoType, so these steps
     * must keep this order.
     */
    private void initializePlayer(int streamId) {
        simpleExoplayerOne = new SimpleExoPlayer.Builder(this).build();
        // "native" and any other unmatched format give the same address without folder or
        // extension, e.g. <protocol>://<host>:<port>/<user>/<pass>/42 for stream 42, played as a
        // progressive stream. Only ".m3u8" adds the live folder and extension, giving
        // .../live/<user>/<pass>/42.m3u8, played through HLS.
        if (StreamFormatCheck.equals("native")){
            videoUrl = server_protocol+"://"+url+":"+port+"/"+userName+"/"+password+"/"+ streamId;
            videoType = "embed";
        }else  if (StreamFormatCheck.equals(".m3u8")){
            videoUrl = server_protocol+"://"+url+":"+port+"/live/"+userName+"/"+password+"/"+streamId+".m3u8";
            videoType = "m3u8";
        }else {

            videoUrl = server_protocol+"://"+url+":"+port+"/"+userName+"/"+password+"/"+ streamId;
            videoType = "embed";
        }

        preparePlayer(videoUrl, "");

        playerViewOne.setPlayer(simpleExoplayerOne);
        // Seeks to the position saved when slot one's previous player was released, or 0 if none
        // was; playWhenReady starts playback as soon as enough is buffered.
        simpleExoplayerOne.seekTo(playbackPosition);
        simpleExoplayerOne.setPlayWhenReady(true);
        simpleExoplayerOne.addListener(new Player.EventListener() {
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

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }
        });

    }

    /**
     * Like playbackPosition, it is not reset when slot two gets another channel.
     */
    private long playbackPositionTwo = 0;
    /**
     * Same as initializePlayer, but for slot "two", using preparePlayerTwo and
     * playbackPositionTwo.
     */
    private void initializePlayerTwo(int streamId) {
        // The shared videoUrl and videoType fields are overwritten here, so they describe
        // whichever slot was started last.
        simpleExoplayerTwo = new SimpleExoPlayer.Builder(this).build();
        if (StreamFormatCheck.equals("native")){
            videoUrl = server_protocol+"://"+url+":"+port+"/"+userName+"/"+password+"/"+ streamId;
            videoType = "embed";
        }else  if (StreamFormatCheck.equals(".m3u8")){
            videoUrl = server_protocol+"://"+url+":"+port+"/live/"+userName+"/"+password+"/"+streamId+".m3u8";
            videoType = "m3u8";
        }else {

            videoUrl = server_protocol+"://"+url+":"+port+"/"+userName+"/"+password+"/"+ streamId;
            videoType = "embed";
        }
        preparePlayerTwo(videoUrl, "");

        playerViewTwo.setPlayer(simpleExoplayerTwo);
        simpleExoplayerTwo.seekTo(playbackPositionTwo);
        simpleExoplayerTwo.setPlayWhenReady(true);
        simpleExoplayerTwo.addListener(new Player.EventListener() {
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

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }
        });

    }

    /**
     * Release position for slot three, written by releasePlayerThree and read back when the slot's
     * next player is created.
     */
    private long playbackPositionThree = 0;
    /**
     * Same steps as initializePlayer for slot three: build the address from StreamFormatCheck,
     * prepare through preparePlayerThree, bind to playerViewThree, seek and start.
     */
    private void initializePlayerThree(int streamId) {
        simpleExoplayerThree = new SimpleExoPlayer.Builder(this).build();
        if (StreamFormatCheck.equals("native")){
            videoUrl = server_protocol+"://"+url+":"+port+"/"+userName+"/"+password+"/"+ streamId;
            videoType = "embed";
        }else  if (StreamFormatCheck.equals(".m3u8")){
            videoUrl = server_protocol+"://"+url+":"+port+"/live/"+userName+"/"+password+"/"+streamId+".m3u8";
            videoType = "m3u8";
        }else {

            videoUrl = server_protocol+"://"+url+":"+port+"/"+userName+"/"+password+"/"+ streamId;
            videoType = "embed";
        }
        preparePlayerThree(videoUrl, "");

        playerViewThree.setPlayer(simpleExoplayerThree);
        simpleExoplayerThree.seekTo(playbackPositionThree);
        simpleExoplayerThree.setPlayWhenReady(true);
        simpleExoplayerThree.addListener(new Player.EventListener() {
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

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }
        });

    }

    /**
     * Release position for slot four, written by releasePlayerFour and read back when the slot's
     * next player is created.
     */
    private long playbackPositionFour = 0;
    /**
     * Same steps as initializePlayer for slot four, preparing through preparePlayerFour and
     * binding to playerViewFour.
     */
    private void initializePlayerFour(int streamId) {
        simpleExoplayerFour = new SimpleExoPlayer.Builder(this).build();
        if (StreamFormatCheck.equals("native")){
            videoUrl = server_protocol+"://"+url+":"+port+"/"+userName+"/"+password+"/"+ streamId;
            videoType = "embed";
        }else  if (StreamFormatCheck.equals(".m3u8")){
            videoUrl = server_protocol+"://"+url+":"+port+"/live/"+userName+"/"+password+"/"+streamId+".m3u8";
            videoType = "m3u8";
        }else {

            videoUrl = server_protocol+"://"+url+":"+port+"/"+userName+"/"+password+"/"+ streamId;
            videoType = "embed";
        }
        preparePlayerFour(videoUrl, "");

        playerViewFour.setPlayer(simpleExoplayerFour);
        simpleExoplayerFour.seekTo(playbackPositionFour);
        simpleExoplayerFour.setPlayWhenReady(true);
        simpleExoplayerFour.addListener(new Player.EventListener() {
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

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }
        });

    }

    /**
     * Address and media kind of the stream being started, shared by all four initialize methods;
     * the prepare methods read videoType, and this class writes only "m3u8" or "embed" into it.
     */
    private String videoUrl;
    private String videoType;

    /**
     * Reads the launch extra and the saved login, then binds the tiles and players. The launching
     * intent must carry a key extra, since equals is called on it directly. The chooser is shown
     * before the views are bound; its buttons only start activities and dismiss it, so they need
     * none of the tile fields.
     */
    private void initiate() {
        key = getIntent().getStringExtra("key");
        prefManager = SharedPrefManager.getLoginInstance(this).getUserData();
        // The stream format comes from a different preference store than the login fields; a
        // missing value gives an empty string, which takes the same address form as "native".
        StreamFormatCheck = SharedPrefOthers.getLoginInstance(this).getUserData().getString("StreamFormat","");
        userName = prefManager.getString("username","");
        password = prefManager.getString("password","");
        url = prefManager.getString("url","");
        port = prefManager.getString("port","");
        server_protocol = prefManager.getString("server_protocol","");
        // Only a launch with "Home" shows the layout chooser; the chooser relaunches with
        // "Dialogue", so the restarted screen does not show it again.
        if (key.equals("Home")){
            showMultiDialogue();
        }


        //TextView First Video
        ll_add_channel_1 = findViewById(R.id.ll_add_channel_1);
        // Slot one starts as the selected tile: focused on a TV, highlighted with
        // shape_checkbox_focused on touch devices.
        playerViewOne = findViewById(R.id.video_view_1);
        app_video_one = findViewById(R.id.app_video_box1_1);
        if (com.dortevik.iptvforgeo.utility.Constants.isRunningOnTv) {
            app_video_one.setFocusableInTouchMode(true);
            app_video_one.requestFocus();
        } else {
            app_video_one.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
        }

        //TextView Second Video
        ll_add_channel_2 = findViewById(R.id.ll_add_channel_3);
        // Slot two is bound to the layout's third views and slot three to its second ones;
        // setListener, MultiMenu and loadData all go through these fields, so they share this
        // pairing.
        playerViewTwo = findViewById(R.id.video_view_3);
        app_video_box1_3 = findViewById(R.id.app_video_box_3);
        //TextView Third Video
        ll_add_channel_3 = findViewById(R.id.ll_add_channel_2);
        playerViewThree = findViewById(R.id.video_view_2);
        app_video_box1_2 = findViewById(R.id.app_video_box_2);
        //TextView Forth Video
        ll_add_channel_4 = findViewById(R.id.ll_add_channel_4);
        playerViewFour = findViewById(R.id.video_view_4);
        app_video_box1_4 = findViewById(R.id.app_video_box_4);


    }

    /**
     * Builds a media source for slot one's player from videoUrl and the videoType field, then
     * prepares the player with it. "mp4" and any unlisted kind, "embed" included, become a
     * progressive source that detects the container with the default extractors; "dash" and "m3u8"
     * use the DASH and HLS sources. simpleExoplayerOne must already exist, which initializePlayer
     * ensures by creating it first.
     */
    public void preparePlayer(String videoUrl, String type) {
        // A new bandwidth meter and data source factory are built on every call, with a user agent
        // made from the app and the "ExoPlayer2" tag.
        DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2"), BANDWIDTH_METER);
        MediaSource mediaSource = null;
        Uri uri = Uri.parse(videoUrl);
        if (videoType.equals("mp4")){
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(uri);

        }else if (videoType.equals("dash")){
            mediaSource = new DashMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(uri);
        }else if (videoType.equals("m3u8")){
            mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(uri);
        }else {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(uri);
        }
        // The single source is wrapped in a MergingMediaSource before prepare; with one child it
        // plays that child's tracks.
        MediaSource[] mediaSources = new MediaSource[]{
                mediaSource
        };
        MediaSource mergedSource = new MergingMediaSource(mediaSources);
        simpleExoplayerOne.prepare(mergedSource);
    }

    /**
     * Same media source choice as preparePlayer, prepared into slot two's player, which
     * initializePlayerTwo creates beforehand.
     */
    public void preparePlayerTwo(String videoUrl, String type) {
        DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2"), BANDWIDTH_METER);
        MediaSource mediaSource = null;
        Uri uri = Uri.parse(videoUrl);
        if (videoType.equals("mp4")){
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(uri);

        }else if (videoType.equals("dash")){
            mediaSource = new DashMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(uri);
        }else if (videoType.equals("m3u8")){
            mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(uri);
        }else {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(uri);
        }
        MediaSource[] mediaSources = new MediaSource[]{
                mediaSource
        };
        MergingMediaSource mergedSource = new MergingMediaSource(mediaSources);
        simpleExoplayerTwo.prepare(mergedSource);
    }

    /**
     * Same media source choice as preparePlayer, prepared into slot three's player.
     */
    public void preparePlayerThree(String videoUrl, String type) {
        DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2"), BANDWIDTH_METER);
        MediaSource mediaSource = null;
        Uri uri = Uri.parse(videoUrl);
        if (videoType.equals("mp4")){
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(uri);

        }else if (videoType.equals("dash")){
            mediaSource = new DashMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(uri);
        }else if (videoType.equals("m3u8")){
            mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(uri);
        }else {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(uri);
        }
        MediaSource[] mediaSources = new MediaSource[]{
                mediaSource
        };
        MergingMediaSource mergedSource = new MergingMediaSource(mediaSources);
        simpleExoplayerThree.prepare(mergedSource);
    }

    /**
     * Same media source choice as preparePlayer, prepared into slot four's player.
     */
    public void preparePlayerFour(String videoUrl, String type) {
        DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2"), BANDWIDTH_METER);
        MediaSource mediaSource = null;
        Uri uri = Uri.parse(videoUrl);
        if (videoType.equals("mp4")){
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(uri);

        }else if (videoType.equals("dash")){
            mediaSource = new DashMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(uri);
        }else if (videoType.equals("m3u8")){
            mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(uri);
        }else {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(uri);
        }
        MediaSource[] mediaSources = new MediaSource[]{
                mediaSource
        };
        MergingMediaSource mergedSource = new MergingMediaSource(mediaSources);
        simpleExoplayerFour.prepare(mergedSource);
    }


    /**
     * Shows a nearly full-screen chooser of screen layouts. Each card starts the matching activity
     * with key "Dialogue" and finishes this one; the default card restarts this same class, which
     * then skips the chooser because initiate shows it only for "Home". Back and the cancel image
     * close the chooser and leave the four-tile screen as it is.
     */
    private void showMultiDialogue() {
        MultiDialogue= new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        MultiDialogue.setContentView(R.layout.screen_selector_popup);
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.99);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.99);
        MultiDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        MultiDialogue.getWindow().setLayout(width, height);
        // With setCancelable(false) neither back nor an outside touch would close it, so the key
        // listener below handles back itself.
        MultiDialogue.setCancelable(false);

        LinearLayout screenPopup = MultiDialogue.findViewById(R.id.screenPopup);
        MultiDialogue.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    MultiDialogue.dismiss();
                    return true;
                }
                return false;
            }
        });
        CardView DefaultScreen = MultiDialogue.findViewById(R.id.deafult);
        CardView Screen1 = MultiDialogue.findViewById(R.id.screen1);
        CardView Screen2 = MultiDialogue.findViewById(R.id.screen2);
        CardView Screen3 = MultiDialogue.findViewById(R.id.screen3);
        CardView Screen4 = MultiDialogue.findViewById(R.id.screen4);
        CardView Screen5 = MultiDialogue.findViewById(R.id.screen5);
       ImageView img_cancels = MultiDialogue.findViewById(R.id.img_cancel);

        DefaultScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next screen is started before finish() so it replaces this one, and the
                // chooser is dismissed while this activity is finishing.
                Intent intent = new Intent(MultiScreenActivity.this,MultiScreenActivity.class);
                intent.putExtra("key","Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });
        Screen1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MultiScreenActivity.this,MultiScreenOneActivity.class);
                intent.putExtra("key","Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });
        Screen2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MultiScreenActivity.this,MultiScreenTwoActivity.class);
                intent.putExtra("key","Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });
        Screen3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MultiScreenActivity.this,MultiScreenThreeActivity.class);
                intent.putExtra("key","Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });

        Screen4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MultiScreenActivity.this,MultiScreenFourActivity.class);
                intent.putExtra("key","Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });

        Screen5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MultiScreenActivity.this,MultiScreenFiveActivity.class);
                intent.putExtra("key","Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });

        // Closing the chooser keeps the current four-tile layout.
        img_cancels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    MultiDialogue.dismiss();
            }
        });

        MultiDialogue.show();




    }

    /**
     * Colours the status bar with colorPrimaryDark. setStatusBarColor takes effect only when the
     * window draws system bar backgrounds and the status bar is not translucent, hence the two
     * flag changes first.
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

    /**
     * The players are released right after finishing; the release methods skip null players, so
     * the onPause and onStop that follow do not release them again.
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
     * After onPause all four fields are already null, so each release call here returns at once.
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
     * All players are released on pause, so playback stops when the screen leaves the foreground.
     * onResume does not rebuild them: each slot's field is null afterwards, a tap on a tile opens
     * the picker, and the next player in that slot seeks to the position saved here.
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
     * Saves slot one's position, frees the player and sets the field to null; null is the
     * empty-slot marker checked by taps, menus and repeated release calls, so the three steps
     * belong together.
     */
    private void releasePlayer() {
        if (simpleExoplayerOne != null) {
            playbackPosition = simpleExoplayerOne.getCurrentPosition();
            simpleExoplayerOne.release();
            simpleExoplayerOne = null;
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
     * Shows the edit and remove menu for slot key, anchored on the long-pressed tile. Edit reopens
     * the picker for that slot and releases its player, so choosing a channel creates a new one;
     * remove releases it and shows the placeholder again. A key other than "one" to "four" does
     * nothing beyond the muting in edit.
     */
    public void MultiMenu(String key,View view) {
        // The wrapper applies the MenuItems style to the popup without changing the activity's
        // theme.
        ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.MenuItems);
        PopupMenu popup = new PopupMenu(ctw, view);
        popup.inflate(R.menu.menu_multiplayer);

        // Force the popup menu to show its icons via the hidden helper
        try {
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popup);
            menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class).invoke(menuPopupHelper, true);
        } catch (Exception e) {
            // If the internal field or method cannot be reached, the warning is logged and the
            // menu still opens, only without icons.
            Log.w("TAG", "error forcing menu icons to show", e);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_edit_channel:
                        // As a tap on an empty tile does, the others are muted, so the new channel
                        // is the only one heard.
                        if (simpleExoplayerOne != null) {
                            simpleExoplayerOne.setVolume(0);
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
                        // The picker is opened first and the player released right after, while
                        // the picker is still open, so by the time a channel is chosen the slot's
                        // field is null and its last position is saved for the new player's seek.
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

                        break;
                    case R.id.nav_remove_channel:
                        // Removing releases the long-pressed slot only and shows its placeholder
                        // again.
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
                        }else if (key.equals("four")){
                            releasePlayerFour();
                            ll_add_channel_4.setVisibility(View.VISIBLE);
                            playerViewFour.setVisibility(View.GONE);
                        }
                        break;
                }

                // Returning true marks every menu click as handled, including ids not matched
                // above.
                return true;

            }

        });
        popup.show();


    }




    /**
     * Fills the open picker with the channels for categoryId, replacing the categories in the same
     * RecyclerView. -1 gives all channels, -2 the user's favourites and -3 the user's recently
     * watched channels from the database, and any other id the channels KtUtil filters for that
     * category. When Constants.AllData holds no channels, the list stays empty, even for
     * favourites and recent.
     */
    private void loadData(int categoryId) {
        liveStreamGetterSetters = new ArrayList<>();
        if (com.dortevik.iptvforgeo.utility.Constants.AllData.getLiveStreamGetterSetters().size() > 0) {
            if (categoryId == -1) {
                liveStreamGetterSetters = (ArrayList<LiveStreamGetterSetter>) com.dortevik.iptvforgeo.utility.Constants.AllData.getLiveStreamGetterSetters();
            } else if (categoryId == -2) {
                liveStreamGetterSetters = getDatabaseInstance().getFavChannels(userName);
            } else if (categoryId == -3) {
                liveStreamGetterSetters = getDatabaseInstance().getRecentWatchChannels(userName);
            } else {
                liveStreamGetterSetters = (ArrayList<LiveStreamGetterSetter>) KtUtil.Companion.getLiveStreams(categoryId, com.dortevik.iptvforgeo.utility.Constants.AllData.getLiveStreamGetterSetters());
            }
        }
        // The callback's first argument is used as the stream id of the chosen channel. It starts
        // the player for the slot in key, swaps the placeholder for the player view and closes the
        // picker; a key other than "one" to "four" leaves the picker open.
        PopupStreamChannelAdapter liveStreamsAdapter = new PopupStreamChannelAdapter(MultiScreenActivity.this, liveStreamGetterSetters, new PopupStreamChannelAdapter.OnChannelSelect() {
            @Override
            public void onSelectChannel(int categoryId, String categoryName) {
                if (key.equals("one")){
                    initializePlayer(categoryId);
                    ll_add_channel_1.setVisibility(View.GONE);
                    playerViewOne.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                }else if (key.equals("two")){
                    initializePlayerTwo(categoryId);
                    ll_add_channel_2.setVisibility(View.GONE);
                    playerViewTwo.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                }else if (key.equals("three")){
                    initializePlayerThree(categoryId);
                    ll_add_channel_3.setVisibility(View.GONE);
                    playerViewThree.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                }else if (key.equals("four")){
                    initializePlayerFour(categoryId);
                    ll_add_channel_4.setVisibility(View.GONE);
                    playerViewFour.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                }
            }
        });


        // Same two-column grid as the category list; the loader shown by onSelectCategory is
        // hidden once the channel adapter is set.
        GridLayoutManager mLayoutManager = new GridLayoutManager(MultiScreenActivity.this, 2);
        LiveCategoryRecyclerView.setLayoutManager(mLayoutManager);
        LiveCategoryRecyclerView.setAdapter(liveStreamsAdapter);
        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
        LiveCategoryRecyclerView.setFocusable(false);
        liveStreamsAdapter.notifyDataSetChanged();
        pb_loader.setVisibility(View.GONE);

    }

    /**
     * Kept as a field so the listeners created in showVerifyPasswordDialog can reach the dialog
     * they belong to.
     */
    private Dialog VerifyPasswordDialog;
    /**
     * Asks for the parental password before listing a locked category. The password parameter is
     * the stored parental password and hides the account password field inside this method; the
     * last two parameters carry the account login. The dialog stays open until the right password
     * is entered, back is pressed or the close button is tapped.
     */
    private void showVerifyPasswordDialog(String password, int category_ID, String category_Name, String myUserNameTxt, String myPasswordTxt) {
        VerifyPasswordDialog= new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        VerifyPasswordDialog.setContentView(R.layout.view_password_verification);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        VerifyPasswordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        VerifyPasswordDialog.getWindow().setLayout(width, height);
        VerifyPasswordDialog.setCancelable(false);
        // setCancelable(false) keeps back from closing the dialog by itself, so back is handled
        // here; touches outside do nothing.
        VerifyPasswordDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    VerifyPasswordDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        View bt_save_password = VerifyPasswordDialog.findViewById(R.id.bt_save_password);
        bt_save_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = VerifyPasswordDialog.findViewById(R.id.et_password);
                String enteredPassword = editText.getText().toString();
                // An empty entry is rejected with a prompt before any comparison; a wrong one
                // shows a message and keeps the dialog open for another try.
                if (enteredPassword.isEmpty()) {
                    Toast.makeText(MultiScreenActivity.this, "Please Enter Password!!", Toast.LENGTH_SHORT).show();
                } else if (enteredPassword.equals(password)) {
                    VerifyPasswordDialog.dismiss();
                    // The id goes into the shared unlocked list before loading, so choosing the
                    // category again in a later picker goes straight to loadData.
                    com.dortevik.iptvforgeo.utility.Constants.unlockedCategoriesList.add(category_ID);
                    loadData(category_ID);
                } else {
                    Toast.makeText(MultiScreenActivity.this, "Incorrect Password!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        VerifyPasswordDialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyPasswordDialog.dismiss();
            }
        });

        VerifyPasswordDialog.show();
    }
}
