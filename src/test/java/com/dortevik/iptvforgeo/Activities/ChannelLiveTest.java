/*
 * Live TV from the dashboard's tile, as a user of the stand-in panel's demo account: browsing,
 * search, favourites, recently watched, the parental lock and playing in the built-in or an
 * external player.
 */
package com.dortevik.iptvforgeo.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.AppDriver;
import com.dortevik.iptvforgeo.CustomPlayerUI.PlayerActivity;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelLiveTest {

    private final AppDriver app = new AppDriver();

    @Before
    public void newProcess() throws Exception {
        AppDriver.newProcess();
    }

    private void login() throws Exception {
        app.login("demo", "demo123").until(NewDashboardActivity.class).settle(300);
    }

    private void openLiveTv() {
        app.click("live_tv").until(ChannelLiveActivity.class).settle(300);
    }

    /** The rows that a list shows: each name, with its count where one shows. */
    private List<String> rows(String list) {
        RecyclerView recycler = (RecyclerView) app.find(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            TextView count = row.findViewById(R.id.count);
            rows.add(((TextView) row.findViewById(R.id.category_name)).getText()
                    + (count != null && count.getVisibility() == View.VISIBLE ? " " + count.getText() : ""));
        }
        return rows;
    }

    /**
     * Clicks the row that shows the name, then settles so both lists have been rebound before the
     * next assertion reads them.
     */
    private void tap(String name) {
        app.row(name).performClick();
        app.settle(300);
    }

    /**
     * A long click opens the row's menu, and the item is then clicked by its id, e.g. itemAddFav
     * or itemRemoveFav.
     */
    private void menu(String channel, String item) {
        app.row(channel).performLongClick();
        app.settle(300).click(item);
    }

    @Test
    public void browseShowsTheFixedEntriesAndTheCategoriesWithCountsAndTheChosenCategorysChannels() throws Exception {
        login();
        openLiveTv();
        // The three fixed entries come before the panel's categories, and the channel list opens
        // on News rather than on ALL; ALL counts 2 + 2 + 2 = 6, while the empty FAVOURITES and
        // RECENTLY WATCHED show no count.
        assertEquals(Arrays.asList("ALL (6)", "FAVOURITES", "RECENTLY WATCHED", "News (2)", "Sports (2)", "Kids Corner (2)"), rows("category_rcv"));
        assertEquals(Arrays.asList("Morning Wire", "City Report 24"), rows("channel_rcv"));
        tap("Sports");
        assertEquals(Arrays.asList("Arena One", "Trackside"), rows("channel_rcv"));
        tap("ALL");
        assertEquals(6, rows("channel_rcv").size());
    }

    @Test
    public void searchNarrowsCategoriesAndChannelsByNameAndANameThatNothingHasShowsNoRow() throws Exception {
        login();
        openLiveTv();
        app.click("itemSearch");
        // The category search ignores case: "SPO" keeps only Sports.
        app.type("search_view_cat", "SPO").settle(300);
        assertEquals(Arrays.asList("Sports (2)"), rows("category_rcv"));
        app.type("search_view_channels", "report").settle(300);
        assertEquals(Arrays.asList("City Report 24"), rows("channel_rcv"));
        // With nothing matching either query, both lists are empty, so the sum of their row counts
        // is 0.
        app.type("search_view_cat", "zzz").type("search_view_channels", "zzz").settle(300);
        assertEquals(0, rows("category_rcv").size() + rows("channel_rcv").size());
        // Clearing the channel query brings back the channels of the chosen News category even
        // though the category query still holds "zzz".
        app.type("search_view_channels", "").settle(300);
        assertEquals(Arrays.asList("Morning Wire", "City Report 24"), rows("channel_rcv"));
    }

    @Test
    public void aSearchMovesTheHighlightOfTheCategoryAndOfTheChannelWithThem() throws Exception {
        login();
        openLiveTv();
        // "s" leaves ALL out: the chosen News moves up, and Kids Corner takes its place.
        app.click("itemSearch");
        app.type("search_view_cat", "s").settle(300);
        tap("Kids Corner");
        assertEquals(Arrays.asList("Paper Boats", "Little Lab"), rows("channel_rcv"));
        // The first tap on a channel only selects it, whatever stood at its place before the search.
        tap("Paper Boats");
        app.type("search_view_channels", "lab").settle(300);
        // Paper Boats is the selected channel, so this first tap on Little Lab only selects it and
        // the live screen stays in front.
        tap("Little Lab");
        assertTrue(app.current instanceof ChannelLiveActivity);
    }

    @Test
    public void aFavouriteChannelShowsUnderFavouritesUntilItIsRemoved() throws Exception {
        login();
        openLiveTv();
        tap("Sports");
        menu("Trackside", "itemAddFav");
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(rows("category_rcv").contains("FAVOURITES (1)"));
        tap("FAVOURITES");
        assertEquals(Arrays.asList("Trackside"), rows("channel_rcv"));
        // The channel row itself marks the favourite with its iv_favourite icon.
        assertEquals(View.VISIBLE, app.row("Trackside").findViewById(R.id.iv_favourite).getVisibility());
        menu("Trackside", "itemRemoveFav");
        // Removing the only favourite empties the list, shows the empty message and takes the
        // count off FAVOURITES.
        assertEquals(0, rows("channel_rcv").size());
        assertTrue(app.shows("No channels found"));
        assertTrue(rows("category_rcv").contains("FAVOURITES"));
    }

    @Test
    public void aChannelPlaysInTheBuiltInPlayerWithTheLiveUrlAndThenShowsUnderRecentlyWatched() throws Exception {
        login();
        openLiveTv();
        ChannelLiveActivity live = (ChannelLiveActivity) app.current;
        tap("Sports");
        // The first tap selects Arena One and the second starts the built-in player.
        tap("Arena One");
        assertTrue(app.current instanceof ChannelLiveActivity);
        tap("Arena One");
        PlayerScreenActivity player = (PlayerActivity) app.current;
        assertTrue(player.getIntent().getBooleanExtra("isLive", false));
        // The built-in player gets the address as panel/user/password/stream id, here 103 for
        // Arena One, with no format suffix.
        assertEquals(AppDriver.panel() + "/demo/demo123/103", player.mUrl);
        player.onBackPressed();
        // Back leaves the player, and the live screen is put in front again before its lists are
        // read.
        app.bringToFront(live);
        tap("RECENTLY WATCHED");
        assertEquals(Arrays.asList("Arena One"), rows("channel_rcv"));
        assertTrue(rows("category_rcv").contains("RECENTLY WATCHED (1)"));
    }

    /** An external player saved in the database as the player screen does, chosen for live TV as Settings saves it. */
    @Test
    public void anExternalPlayerGetsTheStreamUrlInTheSavedFormatFromTheLiveSettingAndFromTheStreamMenu() throws Exception {
        login();
        // The player is registered under a name and package and then chosen by that name for live
        // TV; the saved ".m3u8" is appended to the stream id.
        new Database(app.current).addPlayer("Other Player", "org.example.player");
        SharedPrefOthers.getLoginInstance(app.current).savePlayerLive("Other Player");
        SharedPrefOthers.getLoginInstance(app.current).saveStreamFormat(".m3u8");
        openLiveTv();
        // Unlike the built-in player's address, the external one has the /live/ segment and the
        // format, e.g. /live/demo/demo123/102.m3u8.
        String url = AppDriver.panel() + "/live/demo/demo123/102.m3u8";
        tap("City Report 24");
        // The second click, made without settling, starts the external player, and its Intent is
        // read at once as the next started activity.
        app.row("City Report 24").performClick();
        Intent played = shadowOf(app.current).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertEquals("org.example.player", played.getPackage());
        assertEquals(url, played.getDataString());
        app.row("City Report 24").performLongClick();
        // The long-press menu lists the saved player by its name, and choosing it sends the same
        // address.
        app.settle(300).find("Other Player").performClick();
        played = shadowOf(app.current).getNextStartedActivity();
        assertEquals("org.example.player", played.getPackage());
        assertEquals(url, played.getDataString());
    }

    /** The parental password set in Settings and the category locked on the parental control screen. */
    @Test
    public void aLockedCategoryOpensOnlyWithTheParentalPasswordAndIsLeftOutOfAll() throws Exception {
        login();
        Activity dashboard = app.current;
        app.click("settings_new").until(SettingActivity.class).click("rl_parental_card");
        app.type("tv_password", "1234").type("tv_confirm_password", "1234").click("bt_save_password");
        app.until(ParentalControlActivity.class).settle(300);
        ((View) app.find("Sports").getParent()).findViewById(R.id.chkLock).performClick();
        app.bringToFront(dashboard);
        openLiveTv();
        tap("ALL");
        // ALL leaves out the channels of the locked category.
        assertFalse(rows("channel_rcv").contains("Arena One"));
        tap("Sports");
        // Saving an empty password only shows a toast.
        app.click("bt_save_password");
        assertEquals("Please Enter Password!!", ShadowToast.getTextOfLatestToast());
        app.type("et_password", "4321").click("bt_save_password");
        assertEquals("Incorrect Password!!", ShadowToast.getTextOfLatestToast());
        // A wrong password keeps the dialog open and the channels hidden.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(rows("channel_rcv").contains("Arena One"));
        app.type("et_password", "1234").click("bt_save_password");
        // The right password closes the dialog and shows the category's channels.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("Arena One", "Trackside"), rows("channel_rcv"));
    }
}
