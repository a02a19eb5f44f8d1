/*
 * Shows live TV as two linked lists: channel categories on the left and the channels of the
 * picked category on the right. The category list starts with ALL, FAVOURITES and RECENTLY
 * WATCHED (ids -1 to -3), followed by the categories preloaded in Constants.AllData;
 * LiveCategoryAdapter asks the parental password for a locked category. ALL leaves out the
 * channels of locked categories, FAVOURITES and RECENTLY WATCHED come from the database for the
 * logged-in user. The first tap on a channel selects it and a second tap plays it with the player
 * saved under "liveValue": the built-in PlayerActivity, or a saved external player. A long press
 * opens the stream menu: play, play with one of the saved players, add to or remove from
 * favourites. Both lists can be searched by name.
 */
package com.dortevik.iptvforgeo.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.Adapter.EPGStreamAdapter;
import com.dortevik.iptvforgeo.Adapter.LiveCategoryAdapter;
import com.dortevik.iptvforgeo.Adapter.MenuStreamAppInfoAdapter;
import com.dortevik.iptvforgeo.CustomPlayerUI.PlayerActivity;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.AppInfo;
import com.dortevik.iptvforgeo.GetterSetter.LiveCategoryGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.LiveStreamGetterSetter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.utility.BaseActivity;
import com.dortevik.iptvforgeo.utility.CLinearLayoutManager;
import com.dortevik.iptvforgeo.utility.Constants;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;

/**
 * Answers three adapter callbacks: onSelectCategory from the category list, and onItemClick and
 * OnItemClickChannelItem from the channel rows. Both adapters are built with this activity as
 * their listener.
 */
public class ChannelLiveActivity extends BaseActivity implements LiveCategoryAdapter.OnCategorySelect, LiveCategoryAdapter.OnClick, EPGStreamAdapter.OnItemClickChannel {

    /**
     * True while the category search field has focus; LiveCategoryAdapter then draws no highlight.
     */
    public static boolean isSearchLiveCatFocused;
    RecyclerView categoryRecyclerView, channelRecyclerView;
    /**
     * Holds ALL, FAVOURITES and RECENTLY WATCHED at positions 0 to 2, then the preloaded
     * categories. initAdapterCategory fills it once.
     */
    ArrayList<LiveCategoryGetterSetter> liveCategoryGetterSetters = new ArrayList<>();
    /**
     * Starts empty and is replaced on every setChannels call, so the adapter built in onCreate
     * first shows nothing until initAdapterCategory runs.
     */
    ArrayList<LiveStreamGetterSetter> liveStreamGetterSetters = new ArrayList<>();
    LiveCategoryAdapter liveCategoryAdapter;
    EPGStreamAdapter channelAdapter;
    LinearLayout root, searchLayout1;
    CardView searchLayout2, itemSearch, itemHome, itemRefreshAll, itemSettings, itemLogout;
    EditText searchViewCat, searchViewChannels;
    ImageView logo;
    ProgressBar pb_loader;
    TextView tvNoStream;
    Dialog logoutDialogue;
    String userName;
    /**
     * Id of the category whose channels are shown. The remove-favourite handler compares it with
     * -2 to decide whether the channel list must be reloaded.
     */
    int currentCatId = -1;
    private Database database;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_channel_live);

        root = findViewById(R.id.main_layout);
        // The value "default" keeps the layout's own background; any other value is read as an
        // image file path.
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        ((BlurView) findViewById(R.id.header)).setupWith(root, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new RenderEffectBlur() : new RenderScriptBlur(this))
                .setFrameClearDrawable(getWindow().getDecorView().getBackground())
                .setBlurRadius(Constants.BLUR_VIEW_RADIUS);
        // Favourites and recently watched channels are stored per user name. An empty name is used
        // when none is saved.
        userName = SharedPrefManager.getLoginInstance(this).getUserData().getString("username", "");
        database = new Database(this);
        logo = findViewById(R.id.logo);
        searchLayout1 = findViewById(R.id.searchLayout1);
        searchLayout2 = findViewById(R.id.searchLayout2);
        searchViewCat = findViewById(R.id.search_view_cat);
        searchViewChannels = findViewById(R.id.search_view_channels);
        itemSearch = findViewById(R.id.itemSearch);
        itemHome = findViewById(R.id.itemHome);
        itemRefreshAll = findViewById(R.id.itemRefreshAll);
        itemSettings = findViewById(R.id.itemSettings);
        itemLogout = findViewById(R.id.itemLogout);
        pb_loader = findViewById(R.id.pb_loader);
        tvNoStream = findViewById(R.id.tv_noStream);
        categoryRecyclerView = findViewById(R.id.category_rcv);
        channelRecyclerView = findViewById(R.id.channel_rcv);

        // EPGStreamAdapter receives this activity as its tap listener. Its list is replaced later
        // through setInfoList rather than by rebuilding the adapter.
        channelAdapter = new EPGStreamAdapter(this, liveStreamGetterSetters, this);
        channelRecyclerView.setLayoutManager(new CLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        channelRecyclerView.setAdapter(channelAdapter);
        // EPGStreamAdapter handles taps only, so the long press that opens the stream menu is
        // attached to each row as it appears.
        channelRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull final View view) {
                view.findViewById(R.id.rootView).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The adapter position of the pressed row is the index that
                        // showMenuDialogue reads from EPGStreamAdapter.infoList.
                        showMenuDialogue(channelRecyclerView.getChildAdapterPosition(view));
                        return true;
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
        initAdapterCategory();
        SetListener();
    }

    private void SetListener() {
        itemSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both search bars toggle together, and the first bar's visibility decides the new
                // state for both, so they cannot drift apart.
                int visibility = searchLayout1.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                searchLayout1.setVisibility(visibility);
                searchLayout2.setVisibility(visibility);
            }
        });
        View.OnClickListener home = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the dashboard on top without finishing this screen, so Back can return
                // here.
                startActivity(new Intent(ChannelLiveActivity.this, NewDashboardActivity.class));
            }
        };
        itemHome.setOnClickListener(home);
        logo.setOnClickListener(home);
        itemRefreshAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back through SplashActivity with the same isFromLogin extra a fresh login
                // sends. finishAffinity removes this task's activities so none of them keep the
                // old data.
                Intent i = new Intent(ChannelLiveActivity.this, SplashActivity.class);
                i.putExtra("isFromLogin", true);
                startActivity(i);
                finishAffinity();
            }
        });
        itemSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChannelLiveActivity.this, SettingActivity.class));
            }
        });
        itemLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialogue();
            }
        });
        searchViewCat.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters on the whole current text rather than the changed part,
                // so deleting characters widens the list again.
                liveCategoryAdapter.getFilter().filter(searchViewCat.getText().toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        searchViewCat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Updates the static flag on every focus change, both gaining and losing focus.
                isSearchLiveCatFocused = b;
            }
        });
        searchViewChannels.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                channelAdapter.getFilter().filter(searchViewChannels.getText().toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void showLogoutDialogue() {
        // The dialog fills 95% of the screen. Because it is not cancelable, Back and outside taps
        // do nothing, and only the two buttons close it.
        logoutDialogue = new Dialog(ChannelLiveActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        logoutDialogue.setContentView(R.layout.custom_logout_dilogue);
        logoutDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        logoutDialogue.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * .95), (int) (getResources().getDisplayMetrics().heightPixels * .95));
        logoutDialogue.setCancelable(false);
        ((Button) logoutDialogue.findViewById(R.id.btn_yes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Besides the login data, clearing the whole LPTV_PREF file also drops the
                // per-category lock flags and the savedTimestamp and dataTimestamp reload marks.
                SharedPrefManager.getLoginInstance(ChannelLiveActivity.this).logout();
                getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).edit().clear().apply();
                startActivity(new Intent(ChannelLiveActivity.this, LoginUsernamePasswordActivity.class));
                finishAffinity();
            }
        });
        ((Button) logoutDialogue.findViewById(R.id.btn_no)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutDialogue.dismiss();
            }
        });
        logoutDialogue.show();
    }

    /**
     * Puts the fixed entries first, then the preloaded categories, and selects the first real
     * category that is not locked, as MovieStreamActivity does; ALL when there is none.
     */
    private void initAdapterCategory() {
        // setChannels tells the fixed entries apart from real categories only by these negative
        // ids. A real category with id -1, -2 or -3 would be handled as the matching fixed entry.
        liveCategoryGetterSetters.add(new LiveCategoryGetterSetter(-1, "ALL", 0, 0, ""));
        liveCategoryGetterSetters.add(new LiveCategoryGetterSetter(-2, "FAVOURITES", 0, 0, ""));
        liveCategoryGetterSetters.add(new LiveCategoryGetterSetter(-3, "RECENTLY WATCHED", 0, 0, ""));
        liveCategoryGetterSetters.addAll(Constants.AllData.getLiveCategoryGetterSetters());
        int selectedPosition = 0;
        // Starts at index 3 to skip the fixed entries. A category's lock flag is stored in
        // LPTV_PREF under its id as a string. For example, with [ALL, FAVOURITES, RECENTLY
        // WATCHED, News (locked), Sports], position 4 is selected; if every real category is
        // locked, or there are none, position 0 (ALL) stays selected.
        for (int i = 3; i < liveCategoryGetterSetters.size(); i++) {
            if (!getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getBoolean(String.valueOf(liveCategoryGetterSetters.get(i).getCategory_id()), false)) {
                selectedPosition = i;
                break;
            }
        }
        liveCategoryAdapter = new LiveCategoryAdapter(this, liveCategoryGetterSetters, this, this, selectedPosition);
        categoryRecyclerView.setLayoutManager(new CLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        categoryRecyclerView.setAdapter(liveCategoryAdapter);
        // The selected position is passed to LiveCategoryAdapter for highlighting, and its id is
        // loaded here so both lists agree on start.
        currentCatId = liveCategoryGetterSetters.get(selectedPosition).getCategory_id();
        setChannels(currentCatId);
    }

    /**
     * Loads the channels of a category and marks this user's favourites among them.
     */
    private void setChannels(int catId) {
        // FAVOURITES and RECENTLY WATCHED come straight from the database for this user and ignore
        // the lock flags.
        if (catId == -2) {
            liveStreamGetterSetters = database.getFavChannels(userName);
        } else if (catId == -3) {
            liveStreamGetterSetters = database.getRecentWatchChannels(userName);
        } else {
            liveStreamGetterSetters = new ArrayList<>();
            for (LiveStreamGetterSetter stream : Constants.AllData.getLiveStreamGetterSetters()) {
                // The lock flag is looked up per stream by that stream's category id, so each
                // channel of a locked category is tested on its own.
                boolean locked = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getBoolean(String.valueOf(stream.getCategory_id()), false);
                // ALL keeps every stream whose category is not locked. A real category keeps only
                // its own streams, locked or not, because LiveCategoryAdapter has already asked
                // for the password before selecting it. For example, for catId 5 a stream of
                // category 5 is kept even when 5 is locked.
                if (catId == -1 ? !locked : stream.getCategory_id() == catId) {
                    liveStreamGetterSetters.add(stream);
                }
            }
        }
        // Every stream's fave flag is first reset and then set when any favourite has the same
        // stream id. The stream menu relies on this flag, and in FAVOURITES it ends true for every
        // entry.
        ArrayList<LiveStreamGetterSetter> favourites = database.getFavChannels(userName);
        for (LiveStreamGetterSetter stream : liveStreamGetterSetters) {
            stream.setFave(false);
            for (LiveStreamGetterSetter favourite : favourites) {
                if (favourite.getStream_id() == stream.getStream_id()) {
                    stream.setFave(true);
                }
            }
        }
        // Hides the loader that onItemClick showed, once the new list is in place.
        channelAdapter.setInfoList(liveStreamGetterSetters);
        pb_loader.setVisibility(View.GONE);
        // The "no stream" text shows only when the loaded list is empty, which also covers a
        // search that matches nothing inside a category.
        tvNoStream.setVisibility(liveStreamGetterSetters.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSelectCategory(int position, int categoryId, String categoryName) {
        // Stored before loading so that the favourite handlers know which list is on screen.
        currentCatId = categoryId;
        setChannels(categoryId);
    }

    @Override
    public void onItemClick() {
        // Shown when a category is tapped. setChannels hides it again once the channels are set.
        pb_loader.setVisibility(View.VISIBLE);
    }

    /**
     * A tap on the highlighted channel plays it; the first tap only selects it.
     */
    @Override
    public void OnItemClickChannelItem(LiveStreamGetterSetter item, int position, int stream_id, String channelName, boolean isSelected) {
        // isSelected is reported by EPGStreamAdapter; a first tap on a row comes with false and
        // only moves the selection.
        if (isSelected) {
            playChannel(position);
        }
    }

    /**
     * Live URL of a stream in the saved StreamFormat: ".m3u8" gives
     * <protocol>://<url>:<port>/live/<user>/<pass>/<id>.m3u8, any other format
     * <protocol>://<url>:<port>/<user>/<pass>/<id>, as MultiScreenActivity builds them.
     */
    public static String liveUrl(Context context, int streamId) {
        // All server parts are read from the login data saved by LoginUsernamePasswordActivity.
        // Missing keys give empty strings.
        SharedPreferences login = SharedPrefManager.getLoginInstance(context).getUserData();
        String base = login.getString("server_protocol", "") + "://" + login.getString("url", "") + ":" + login.getString("port", "") + "/";
        String credentials = login.getString("username", "") + "/" + login.getString("password", "") + "/" + streamId;
        if (SharedPrefOthers.getLoginInstance(context).getUserData().getString("StreamFormat", "").equals(".m3u8")) {
            return base + "live/" + credentials + ".m3u8";
        }
        return base + credentials;
    }

    /**
     * Plays the channel at position in EPGStreamAdapter's list with the player saved under
     * "liveValue": "Build-In Player" (any case) opens PlayerActivity, any other name is looked up
     * among the saved external players and gets the stream URL.
     */
    private void playChannel(int position) {
        // position indexes the adapter's static list, so it must come from the list shown at tap
        // or long-press time.
        LiveStreamGetterSetter channel = EPGStreamAdapter.infoList.get(position);
        String player = SharedPrefOthers.getLoginInstance(this).getUserData().getString("liveValue", "");
        // Login saves "Build-In Player" as the live player, so the built-in player is the default.
        if (player.equalsIgnoreCase("Build-In Player")) {
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("id", channel.getStream_id());
            intent.putExtra("name", channel.getName());
            intent.putExtra("position", position);
            // isLive tells PlayerActivity that it is playing a live channel; position lets it find
            // the channel in the same list.
            intent.putExtra("isLive", true);
            startActivity(intent);
            return;
        }
        // The URL is only built for external players. The built-in player gets the stream id
        // instead.
        Uri uri = Uri.parse(liveUrl(this, channel.getStream_id()));
        // Each saved player whose name equals the setting is launched. If no name matches, for
        // example after the player was removed, nothing happens.
        for (AppInfo appInfo : database.getAllPlayer()) {
            if (appInfo.getAppName().equals(player)) {
                // Read and write permission on the stream URI is granted to the target package,
                // both explicitly and through the intent flags.
                grantUriPermission(appInfo.getPkgName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setPackage(appInfo.getPkgName());
                intent.setDataAndType(uri, "video/*");
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    // startActivity throws, for example ActivityNotFoundException, when the
                    // package no longer exists. The message is shown instead of crashing.
                    Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The stream menu of the channel at position: play, the saved players ("play with") and the
     * favourite entry that applies; recording and feedback are not offered for live channels.
     */
    private void showMenuDialogue(final int position) {
        final LiveStreamGetterSetter channel = EPGStreamAdapter.infoList.get(position);
        final Dialog MenuDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        MenuDialogue.setContentView(R.layout.menu_streams);
        MenuDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        MenuDialogue.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.95), (int) (getResources().getDisplayMetrics().heightPixels * 0.95));
        // Only one favourite entry is visible, chosen by the fave flag that setChannels or an
        // earlier menu action set.
        MenuDialogue.findViewById(R.id.itemAddFav).setVisibility(channel.isFave() ? View.GONE : View.VISIBLE);
        MenuDialogue.findViewById(R.id.itemRemoveFav).setVisibility(channel.isFave() ? View.VISIBLE : View.GONE);
        MenuDialogue.findViewById(R.id.itemRecording).setVisibility(View.GONE);
        MenuDialogue.findViewById(R.id.div2).setVisibility(View.GONE);
        MenuDialogue.findViewById(R.id.itemFeedback).setVisibility(View.GONE);
        RecyclerView appInfosRecycler = MenuDialogue.findViewById(R.id.appInfosRecycler);
        appInfosRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Each saved player row receives the stream id, so that adapter starts the chosen player
        // itself.
        appInfosRecycler.setAdapter(new MenuStreamAppInfoAdapter(this, database.getAllPlayer(), channel.getStream_id()));
        // On TV, focus is put on Play so the remote starts from the first entry.
        if (Constants.isRunningOnTv) {
            MenuDialogue.findViewById(R.id.itemPlay).setFocusableInTouchMode(true);
            MenuDialogue.findViewById(R.id.itemPlay).requestFocus();
        }
        MenuDialogue.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the release of Back closes the dialog and consumes the event. The press
                // itself returns false.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    MenuDialogue.dismiss();
                    return true;
                }
                return false;
            }
        });
        // bgView is the area around the menu; a tap there closes it.
        MenuDialogue.findViewById(R.id.bgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuDialogue.dismiss();
            }
        });
        MenuDialogue.findViewById(R.id.itemPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes before playback starts, so it is not left open behind the
                // player.
                MenuDialogue.dismiss();
                playChannel(position);
            }
        });
        MenuDialogue.findViewById(R.id.itemAddFav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuDialogue.dismiss();
                // The in-memory flag is set along with the database, so the star and the next menu
                // agree without reloading the list. Add is only offered for channels not yet
                // marked, which in FAVOURITES is none.
                database.addFavChannel(channel, userName);
                channel.setFave(true);
                Toast.makeText(ChannelLiveActivity.this, "Added to favorites", Toast.LENGTH_SHORT).show();
                channelAdapter.notifyDataSetChanged();
                liveCategoryAdapter.notifyDataSetChanged();
            }
        });
        MenuDialogue.findViewById(R.id.itemRemoveFav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuDialogue.dismiss();
                // Removal is by stream id for this user, matching how setChannels compares
                // favourites.
                database.RemoveFavChannel(channel.getStream_id(), userName);
                channel.setFave(false);
                Toast.makeText(ChannelLiveActivity.this, "Removed from favorites", Toast.LENGTH_SHORT).show();
                // In FAVOURITES the channel leaves the list; elsewhere only its star goes.
                if (currentCatId == -2) {
                    setChannels(-2);
                } else {
                    channelAdapter.notifyDataSetChanged();
                }
                // The category list is redrawn after each favourite change.
                liveCategoryAdapter.notifyDataSetChanged();
            }
        });
        MenuDialogue.show();
    }
}
