/*
 * Drives the multi-screen layouts through AppDriver after a demo login. Each test opens a layout
 * from the dashboard's card dialog, fills slots through the picker dialog (categories first, then
 * channels), and checks which stream URL each slot's ExoPlayer holds. The helpers share the
 * dashboard field that login sets, so login must run before openLayout. CARDS and SCREENS are
 * parallel lists: the card at index i opens the activity at the same index. Dialog lookups walk
 * Robolectric's shown dialogs from the newest back.
 */
package com.dortevik.iptvforgeo.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.AppDriver;
import com.dortevik.iptvforgeo.R;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiScreenTest {

    /**
     * Each entry is a view id name, resolved at run time by find or getIdentifier. The order must
     * match SCREENS entry for entry, since the loops run over CARDS.length and index SCREENS with
     * the same counter.
     */
    private static final String[] CARDS = {"deafult", "screen1", "screen2", "screen3", "screen4", "screen5"};
    private static final List<Class<? extends Activity>> SCREENS = List.of(MultiScreenActivity.class,
            MultiScreenOneActivity.class, MultiScreenTwoActivity.class, MultiScreenThreeActivity.class,
            MultiScreenFourActivity.class, MultiScreenFiveActivity.class);

    /**
     * One driver per test instance; its current field is read throughout as the activity on
     * screen.
     */
    private final AppDriver app = new AppDriver();
    /**
     * Only login sets this; openLayout and the stream-format change read it, so it stays null in a
     * test that skips login.
     */
    private Activity dashboard;

    @Before
    public void newProcess() throws Exception {
        AppDriver.newProcess();
    }

    private void login() throws Exception {
        app.login("demo", "demo123").until(NewDashboardActivity.class).settle(200);
        dashboard = app.current;
    }

    /** Back on the dashboard, taps the multi-screen tile and the layout dialog's card. */
    private void openLayout(int card) {
        // The dashboard comes back to the front before each tap, so openLayout can be called again
        // from inside a layout screen, as the first test's loop does.
        app.bringToFront(dashboard);
        // The multiscreen tile opens the layout dialog, and the card is looked up by its id name
        // there.
        app.click("multiscreen").find(CARDS[card]).performClick();
        app.until(SCREENS.get(card));
    }

    /** The last shown dialog that still shows (the driver looks at the latest one only). */
    private View dialog() {
        // Shown dialogs include ones already dismissed, so the scan runs from the end and returns
        // the first one whose isShowing is still true.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i).getWindow().getDecorView();
            }
        }
        // Null when no dialog shows; title and pick then fail with a NullPointerException rather
        // than a clear message.
        return null;
    }

    private String title() {
        // The picker's header shows the categories string at the top level and the picked
        // category's name one level down.
        return ((TextView) dialog().findViewById(R.id.tv_settings)).getText().toString();
    }

    /** Taps the picker's row (category or channel) with that name. */
    private void pick(String name) {
        RecyclerView list = dialog().findViewById(R.id.my_recycler_view);
        // The list is measured and laid out at a fixed 800 by 2000 so its rows exist as child
        // views; only rows bound within that height are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tv_movie_category_name)).getText())) {
                // The click goes to the row's rl_list_of_categories container, which is the view
                // that carries the listener here.
                row.findViewById(R.id.rl_list_of_categories).performClick();
                app.settle(100);
                return;
            }
        }
        // The message includes the picker's current title, which shows whether the search ran at
        // category or channel level.
        fail("no row " + name + " under " + title());
    }

    private SimpleExoPlayer player(String playerView) {
        // The PlayerView is resolved by id name, such as "video_view_1", under the current
        // activity. The cast to SimpleExoPlayer makes getVolume available.
        return (SimpleExoPlayer) ((PlayerView) app.current.findViewById(
                app.current.getResources().getIdentifier(playerView, "id", app.current.getPackageName()))).getPlayer();
    }

    private String playing(String playerView) {
        // Reads the URI of the player's current media item; this throws if the slot's player has
        // no item.
        return player(playerView).getCurrentMediaItem().playbackProperties.uri.toString();
    }

    private void menu(String tile, int item) {
        // The long press opens a PopupMenu. The latest popup's item is then fired by its id, and
        // the assertion fails if no item handles it.
        app.find(tile).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().performIdentifierAction(item, 0));
        app.settle(100);
    }

    @Test
    public void eachLayoutCardOpensItsOwnScreen() throws Exception {
        login();
        for (int card = 0; card < CARDS.length; card++) {
            openLayout(card);
            // The card name is the failure message; img_cancel must not show when a layout first
            // opens.
            assertFalse(CARDS[card], app.shows("img_cancel"));
        }
        // After the loop the last card's screen is on top, and it has the app_video_box_3 slot.
        assertTrue(app.shows("app_video_box_3"));
    }

    @Test
    public void aChannelFromTheCategoriesPopupPlaysInTheSlotInTheUsersStreamFormat() throws Exception {
        login();
        openLayout(0);
        app.click("app_video_box1_1");
        // The first tap on an empty slot opens the picker at the category level.
        assertEquals(app.current.getString(R.string.categories), title());
        pick("Sports");
        assertEquals("Sports", title());
        pick("Arena One");
        assertFalse(app.shows("ll_add_channel_1"));
        // With no stream format saved, the URL is the panel plus "/demo/demo123/103": the login's
        // user and password with no /live segment and no extension.
        assertEquals(AppDriver.panel() + "/demo/demo123/103", playing("video_view_1"));

        // Once ".m3u8" is saved, the next slot gets the panel plus "/live/demo/demo123/106.m3u8",
        // so the format adds both the /live segment and the suffix.
        SharedPrefOthers.getLoginInstance(dashboard).saveStreamFormat(".m3u8");
        openLayout(5);
        app.click("app_video_box_3");
        pick("ALL");
        pick("Little Lab");
        assertEquals(AppDriver.panel() + "/live/demo/demo123/106.m3u8", playing("video_view_3"));
    }

    @Test
    public void theSlotMenuEditsAndRemovesChannels() throws Exception {
        login();
        openLayout(3);
        app.click("app_video_box1_1");
        pick("News");
        pick("Morning Wire");
        app.click("app_video_box_3");
        pick("Kids Corner");
        pick("Paper Boats");

        // Edit reopens the picker for the long-pressed slot only; the new channel replaces Morning
        // Wire, while slot 3 keeps Paper Boats.
        menu("app_video_box1_1", R.id.nav_edit_channel);
        pick("Sports");
        pick("Trackside");
        assertEquals(AppDriver.panel() + "/demo/demo123/104", playing("video_view_1"));
        assertEquals(AppDriver.panel() + "/demo/demo123/105", playing("video_view_3"));
        // The edited slot is the only one heard.
        assertEquals(1f, player("video_view_1").getVolume(), 0f);
        assertEquals(0f, player("video_view_3").getVolume(), 0f);

        // Remove releases the long-pressed slot only: it shows "Add channel" and asks for a
        // channel again, while the other slot plays on.
        menu("app_video_box1_1", R.id.nav_remove_channel);
        assertTrue(app.shows("ll_add_channel_1"));
        assertFalse(app.shows("video_view_1"));
        assertEquals(AppDriver.panel() + "/demo/demo123/105", playing("video_view_3"));
        app.click("app_video_box1_1");
        assertEquals(app.current.getString(R.string.categories), title());
    }

    @Test
    public void theSelectorOfEachLayoutOpensTheOthers() throws Exception {
        // The default layout saved in Settings opens from the tile with its own selector.
        SharedPrefOthers.getLoginInstance(RuntimeEnvironment.getApplication()).saveMultiScreen("screen3");
        login();
        app.click("multiscreen").until(MultiScreenThreeActivity.class);
        // Inside a layout, a card id such as screen4 opens that layout straight away.
        app.click("screen4").until(MultiScreenFourActivity.class);

        // Each layout's selector, its cards tapped in turn (each one finishes the screen).
        for (Class<? extends Activity> from : SCREENS) {
            // Every screen is started with the extra key "Home"; the selector's views are then
            // found under the root view the driver returns.
            Activity screen = app.start(new Intent(dashboard, from).putExtra("key", "Home")).current;
            View selector = app.root();
            selector.findViewById(R.id.img_cancel).performClick();
            // Cancel must hide the selector and keep the screen open, so the check fails if
            // img_cancel still shows or the activity is finishing.
            assertFalse(from.getSimpleName(), app.shows("img_cancel") || screen.isFinishing());
            for (int card = 0; card < CARDS.length; card++) {
                // Card ids are resolved by name in each screen. Every card, including the screen's
                // own, must start SCREENS.get(card) with key "Dialogue".
                selector.findViewById(screen.getResources().getIdentifier(CARDS[card], "id", screen.getPackageName())).performClick();
                // getNextStartedActivity removes the intent it returns, so each card's check sees
                // only the start that card caused.
                Intent next = shadowOf(screen).getNextStartedActivity();
                assertEquals(from.getSimpleName() + " " + CARDS[card], SCREENS.get(card).getName(), next.getComponent().getClassName());
                assertEquals("Dialogue", next.getStringExtra("key"));
            }
        }
    }

    @Test
    public void aLockedCategoryAsksTheParentalPassword() throws Exception {
        login();
        // The lock flag under key "2" and the password are written to LPTV_PREF after login and
        // before the layout opens.
        dashboard.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).edit()
                .putBoolean("2", true).putString("parentalPassword", "4321").apply();
        openLayout(4);
        app.click("app_video_box1_1");
        pick("Sports");
        // Saving with an empty field gives one toast and a wrong password another; the right one
        // closes the prompt and leads to the channel rows.
        app.click("bt_save_password");
        assertEquals("Please Enter Password!!", ShadowToast.getTextOfLatestToast());
        app.type("et_password", "1234").click("bt_save_password");
        assertEquals("Incorrect Password!!", ShadowToast.getTextOfLatestToast());
        app.type("et_password", "4321").click("bt_save_password");
        assertFalse(app.shows("et_password"));
        pick("Arena One");
        assertEquals(AppDriver.panel() + "/demo/demo123/103", playing("video_view_1"));

        // Unlocked once, the category opens without the password for the rest of the process.
        app.click("app_video_box_3");
        pick("Sports");
        assertFalse(app.shows("et_password"));
        assertEquals("Sports", title());
    }
}
