/*
 * The movie jobs as a user does them, against the stand-in panel: from the dashboard's movies tile
 * the categories and grid, search and sort, favourites and recently watched, the details screen,
 * playing in the built-in or an external player, the dashboard's latest-movies page and feedback.
 */
package com.dortevik.iptvforgeo.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.AppDriver;
import com.dortevik.iptvforgeo.CustomPlayerUI.PlayerActivity;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.MovieStreamsGetterSetter;
import com.dortevik.iptvforgeo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Tests of the movie screens. Each one starts from a fresh process and logs in as demo. The rows
 * of a list are reached through row(), which lays out the list so that view holders exist before
 * they are clicked. After a click that loads data, settle lets the reload finish before the grid
 * is read.
 */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest {

    // Rows of the category list: the four fixed ones, then the panel's Action, Comedy, Drama.
    private static final int ALL = 0, FAVOURITES = 1, RECENTLY_WATCHED = 2, COMEDY = 5;

    /**
     * A new driver for each test instance, so app.current never carries over from one test to the
     * next.
     */
    private final AppDriver app = new AppDriver();

    @Before
    public void newProcess() throws Exception {
        // Clears what an earlier test loaded, so each test's favourites, sort order and catalogue
        // start from the login.
        AppDriver.newProcess();
    }

    /**
     * The movies screen opens on the first server category, not on ALL.
     */
    private void openMovies() throws Exception {
        app.login("demo", "demo123").until(NewDashboardActivity.class).settle(300);
        app.click("on_demand").until(MovieStreamActivity.class);
    }

    /**
     * Measuring and laying out the list at 2000 by 4000 pixels binds view holders for every row
     * that fits. A position outside that area has no holder, so findViewHolderForAdapterPosition
     * returns null and the call that follows fails.
     */
    private View row(String recycler, int position) {
        RecyclerView list = (RecyclerView) app.find(recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The settle gives the grid time to reload for the category just chosen.
     */
    private void category(int position) {
        row("category_rcv", position).performClick();
        app.settle(300);
    }

    /**
     * The card inside the row takes the clicks and long-presses, not the row itself.
     */
    private View card(int position) {
        return row("channel_rcv", position).findViewById(R.id.card_view);
    }

    /**
     * The long-press opens the movie's menu, and the item is then clicked by its id name.
     */
    private void longPress(int position, String menuItem) {
        card(position).performLongClick();
        app.click(menuItem);
    }

    /** The names the grid shows, as drawn. */
    private List<String> grid() {
        List<String> names = new ArrayList<>();
        // Goes by the adapter's item count and lays out each position in turn, so rows outside the
        // visible area are still read.
        for (int i = 0; i < ((RecyclerView) app.find("channel_rcv")).getAdapter().getItemCount(); i++) {
            names.add(((TextView) row("channel_rcv", i).findViewById(R.id.tv_movie_name1)).getText().toString());
        }
        return names;
    }

    /**
     * The count view is hidden when a category has nothing in it, so an empty category gives ""
     * instead of "(0)".
     */
    private String count(int position) {
        TextView count = row("category_rcv", position).findViewById(R.id.count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /**
     * The sort dialog uses bt_save_password as its confirm button.
     */
    private void sort(String radio) {
        app.click("itemSort").click(radio).click("bt_save_password");
    }

    private Dialog showing() {
        // Keeps the last dialog that is still showing. get throws NoSuchElementException when no
        // dialog is showing.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).reduce((a, b) -> b).get();
    }

    @Test
    public void categoriesWithCountsAndChoosingOneShowsItsMovies() throws Exception {
        openMovies();
        // ALL counts the 6 movies and Comedy its 2, while FAVOURITES is empty and so shows no
        // count.
        assertEquals("(6)", count(ALL));
        assertEquals("", count(FAVOURITES));
        assertEquals("(2)", count(COMEDY));
        // The first server category opens, in the login's Normal order (newest id first).
        assertEquals(List.of("Iron Orchard", "The Long Relay"), grid());
        category(COMEDY);
        assertEquals(List.of("The Wrong Wedding", "Soup for Seven"), grid());
        category(ALL);
        // ALL holds all 6 movies.
        assertEquals(6, grid().size());
    }

    @Test
    public void lockedCategoryIsLeftOutAndOpensOnlyWithTheParentalPassword() throws Exception {
        app.login("demo", "demo123").until(NewDashboardActivity.class).settle(300);
        // Key "12" is the category id that Soup for Seven carries later in this file, so it locks
        // Comedy, and the locked category's movies leave ALL.
        app.current.getSharedPreferences("LPTV_PREF", 0).edit().putBoolean("12", true).putString("parentalPassword", "4321").apply();
        app.click("on_demand").until(MovieStreamActivity.class);
        category(ALL);
        // With Comedy locked, ALL shows 4 of the 6 movies: The Wrong Wedding and Soup for Seven
        // are left out.
        assertEquals(List.of("Quiet Hours", "Northern Light House", "Iron Orchard", "The Long Relay"), grid());
        // A search typed and cleared in ALL comes back to the same list.
        app.click("itemSearch").type("search_view_movies", "the").type("search_view_movies", "");
        assertEquals(List.of("Quiet Hours", "Northern Light House", "Iron Orchard", "The Long Relay"), grid());

        category(COMEDY);
        // A wrong password shows the toast and leaves the grid on the 4 movies of ALL.
        app.type("et_password", "1111").click("bt_save_password");
        assertEquals("Incorrect Password!!", ShadowToast.getTextOfLatestToast());
        assertEquals(4, grid().size());
        app.type("et_password", "4321").click("bt_save_password");
        assertEquals(List.of("The Wrong Wedding", "Soup for Seven"), grid());
        // Once unlocked it opens without the dialog.
        category(ALL);
        category(COMEDY);
        // The unlock lasts for the rest of the visit, so opening Comedy a second time shows no
        // dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, grid().size());
    }

    @Test
    public void searchAndTheSortOrdersThatAreKeptForTheNextVisit() throws Exception {
        openMovies();
        category(ALL);
        app.click("itemSearch").type("search_view_movies", "the");
        // The match ignores case and finds the text anywhere in the title, which is why Northern
        // Light House is included.
        assertEquals(List.of("The Long Relay", "The Wrong Wedding", "Northern Light House"), grid());
        app.type("search_view_movies", "");

        // A to Z sorts by the whole title, so Iron Orchard comes first and the two "The" titles
        // come last.
        sort("rb_atoz");
        assertEquals(List.of("Iron Orchard", "Northern Light House", "Quiet Hours", "Soup for Seven", "The Long Relay", "The Wrong Wedding"), grid());
        // Normal order is the panel's newest id first, the same order the grid uses after login.
        sort("rb_normal");
        assertEquals(List.of("Quiet Hours", "Northern Light House", "The Wrong Wedding", "Soup for Seven", "Iron Orchard", "The Long Relay"), grid());
        sort("rb_ztoa");
        // The chosen order is saved in the user data under movieSort, which is where the next
        // visit reads it from.
        assertEquals("Z-A", SharedPrefOthers.getLoginInstance(app.current).getUserData().getString("movieSort", ""));

        app.click("itemHome").until(NewDashboardActivity.class);
        app.click("on_demand").until(MovieStreamActivity.class);
        // On the next visit the first category, Action, opens already in Z to A order, so The Long
        // Relay comes before Iron Orchard.
        assertEquals(List.of("The Long Relay", "Iron Orchard"), grid());
    }

    @Test
    public void aCategorySearchMovesTheHighlightWithItsCategory() throws Exception {
        openMovies();
        category(COMEDY);
        // "a" leaves Comedy out, and Drama takes its place in the list: Drama is not the chosen one.
        app.click("itemSearch").type("search_view_cat", "a").settle(300);
        // selectedBg marks the chosen category; filtering shifts Drama into Comedy's row, and the
        // highlight must not move with the row.
        assertEquals(View.GONE, app.row("Drama").findViewById(R.id.selectedBg).getVisibility());
        app.row("Drama").performClick();
        app.settle(300);
        // Clicking the shifted row opens Drama's own movies.
        assertEquals(List.of("Quiet Hours", "Northern Light House"), grid());
    }

    @Test
    public void aFavouriteOrRecentlyWatchedMovieRemovedWhileSearchingStaysOutWhenTheSearchIsCleared() throws Exception {
        openMovies();
        // Cards 0 and 1 of the first category are Iron Orchard and The Long Relay.
        longPress(0, "itemAddFav");
        longPress(1, "itemAddFav");
        category(FAVOURITES);
        app.click("itemSearch").type("search_view_movies", "relay").settle(300);
        // With the search on "relay", card 0 is The Long Relay, so that is the movie removed.
        longPress(0, "itemRemoveFav");
        app.type("search_view_movies", "");
        assertEquals(List.of("Iron Orchard"), grid());

        // The recently watched rows are written straight into the database for user demo, with
        // stream ids 202 and 201.
        Database db = new Database(app.current);
        db.addRecWatchMovie(new MovieStreamsGetterSetter(2, "Iron Orchard", "movie", 202, "", "6.1", "3.1", "", 11, "mkv", 0, ""), "demo");
        db.addRecWatchMovie(new MovieStreamsGetterSetter(1, "The Long Relay", "movie", 201, "", "7.4", "3.7", "", 11, "mp4", 0, ""), "demo");
        category(RECENTLY_WATCHED);
        app.type("search_view_movies", "relay").settle(300);
        longPress(0, "itemRemoveRw");
        app.type("search_view_movies", "");
        assertEquals(List.of("Iron Orchard"), grid());
    }

    @Test
    public void favouritesAndRecentlyWatchedAreKeptPerUser() throws Exception {
        openMovies();
        MovieStreamsGetterSetter other = new MovieStreamsGetterSetter(3, "Soup for Seven", "movie", 203, "", "6.8", "3.4", "", 12, "mp4", 0, "");
        // Stored under another user name, so the demo user's FAVOURITES below still counts only
        // its own two movies.
        new Database(app.current).addFavMovie(other, "someone-else");
        longPress(0, "itemAddFav");
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        longPress(1, "itemAddFav");
        category(FAVOURITES);
        assertEquals(List.of("Iron Orchard", "The Long Relay"), grid());
        assertEquals("(2)", count(FAVOURITES));

        longPress(0, "itemRemoveFav");
        // The settle lets the grid redraw before the first drawn child is read.
        app.settle(300);
        // The grid drops the removed movie, not the one left.
        assertEquals("The Long Relay", ((TextView) ((RecyclerView) app.find("channel_rcv")).getChildAt(0).findViewById(R.id.tv_movie_name1)).getText());
        assertEquals("(1)", count(FAVOURITES));

        category(ALL);
        // In ALL under Normal order, card 0 is Quiet Hours, the newest id.
        card(0).performClick();
        app.until(MovieDetailActivity.class).settle(300);
        app.click("tv_play").until(PlayerActivity.class);
        // The movies screen is started anew so its counts are read again after the play was
        // recorded.
        app.start(MovieStreamActivity.class);
        assertEquals("(1)", count(RECENTLY_WATCHED));
        category(RECENTLY_WATCHED);
        assertEquals(List.of("Quiet Hours"), grid());
        // Removing the only entry leaves the grid empty.
        longPress(0, "itemRemoveRw");
        assertEquals(0, grid().size());
    }

    @Test
    public void detailsComeFromThePanelAndSetTheFavourite() throws Exception {
        openMovies();
        card(1).performClick();
        app.until(MovieDetailActivity.class).settle(500);
        assertEquals("The Long Relay", app.text("tv_movie_name"));
        assertEquals("Olek Varga, Tess Hollin", app.text("tv_cast_info"));
        assertEquals("Mara Quint", app.text("tv_director_info"));
        assertEquals("Action, Thriller", app.text("tv_genre_info"));
        assertEquals("2019-05-03", app.text("tv_release_date_info"));
        assertEquals("01:47:00", app.text("tv_movie_duration_info"));
        assertTrue(app.text("tv_movie_info").startsWith("A courier has one night"));
        // The 0.5 tolerance lets the bar's step size round the panel's 7.4.
        assertEquals(7.4f, ((android.widget.RatingBar) app.find("rating")).getRating(), 0.5f);

        Database db = new Database(app.current);
        app.click("iconNotFavorite");
        // 201 is the stream id of The Long Relay, the movie on this details screen.
        assertEquals(201, db.getFavMovie("demo").get(0).getStream_id());
        assertTrue(app.shows("iconFavorite"));
        app.click("iconFavorite");
        assertEquals(0, db.getCountFavMovie("demo"));
        assertTrue(app.shows("iconNotFavorite"));
    }

    @Test
    public void playInTheBuiltInPlayerOrTheExternalPlayerOfTheSetting() throws Exception {
        openMovies();
        card(0).performClick();
        app.until(MovieDetailActivity.class).settle(300);
        MovieDetailActivity detail = (MovieDetailActivity) app.current;
        app.click("tv_play").until(PlayerActivity.class);
        assertEquals("movie", app.current.getIntent().getStringExtra("type"));
        // The URL is the panel address, then /movie/, the username, the password, and the stream
        // id with its extension: 202.mkv for Iron Orchard.
        assertEquals(AppDriver.panel() + "/movie/demo/demo123/202.mkv", ((PlayerScreenActivity) app.current).mUrl);

        // The external player is registered under a name, and the movie player setting holds that
        // name.
        new Database(detail).addPlayer("VLC", "org.videolan.vlc");
        SharedPrefOthers.getLoginInstance(detail).savePlayerMovie("VLC");
        // The button is clicked on the kept details activity, because app.current is now the
        // built-in player.
        detail.findViewById(R.id.tv_play).performClick();
        // The started intent is read from the shadow, which records it without opening VLC.
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("org.videolan.vlc", view.getPackage());
        assertEquals("video/*", view.getType());
        assertEquals(AppDriver.panel() + "/movie/demo/demo123/202.mkv", view.getDataString());
    }

    @Test
    public void latestMoviesPageCountsFavouritesPlaysAndDownloads() throws Exception {
        app.login("demo", "demo123").until(NewDashboardActivity.class).settle(300);
        ((ViewGroup) app.find("dotIndicator")).getChildAt(1).performClick();
        // A longer settle lets the latest-movies page fill its list before the first item is read.
        app.settle(1000);
        assertEquals("1 of 6 Records", app.text("txtPageCount"));
        RecyclerView latest = (RecyclerView) app.find("lmRecycler");
        View first = latest.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Quiet Hours", ((TextView) first.findViewById(R.id.tv_movie_name_info)).getText());
        assertEquals("Drama", ((TextView) first.findViewById(R.id.tv_category_name_info)).getText());
        assertTrue(((TextView) first.findViewById(R.id.tv_movie_info)).getText().toString().startsWith("A night nurse"));
        first.findViewById(R.id.iconNotFavorite).performClick();
        // The heart on the page adds the movie to demo's favourites in the database.
        assertEquals("Quiet Hours", new Database(app.current).getFavMovie("demo").get(0).getName());

        // A swipe that settles on the third movie moves the counter.
        latest.smoothScrollToPosition(2);
        // Two seconds of looper time lets the smooth scroll finish and settle on the third item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        app.settle(300);
        assertEquals("3 of 6 Records", app.text("txtPageCount"));
        assertEquals(2, ((LinearLayoutManager) latest.getLayoutManager()).findFirstVisibleItemPosition());
        View third = latest.findViewHolderForAdapterPosition(2).itemView;

        // The dashboard is kept because the play intent is recorded on it and is read back from
        // its shadow.
        Activity dashboard = app.current;
        third.findViewById(R.id.tv_play).performClick();
        Intent play = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("latestMovie", play.getStringExtra("type"));
        // The recorded intent is started by hand so that the player's URL can be checked.
        app.start(play);
        // The third latest movie plays stream 204 as mp4.
        assertEquals(AppDriver.panel() + "/movie/demo/demo123/204.mp4", ((PlayerScreenActivity) app.current).mUrl);

        // The download button reaches the download: its confirmation, then the downloads screen.
        third.findViewById(R.id.tv_download).performClick();
        app.settle(300);
        // The confirmation is found as the last dialog still showing, and its yes button starts
        // the download.
        showing().findViewById(R.id.btn_yes).performClick();
        app.until(DownloadedMoviesActivity.class);
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackOnAMovieGoesToThePanel() throws Exception {
        openMovies();
        longPress(0, "itemFeedback");
        app.click("btnSubmit");
        // Submitting with no reason chosen only shows the toast.
        assertEquals("Please Select Reason!", ShadowToast.getTextOfLatestToast());
        app.click("txtReason");
        // The second reason in the list is chosen, which fills the dialog's reason field.
        row("reasonsRecycler", 1).performClick();
        Dialog feedback = showing();
        assertEquals("Movie keeps buffering", ((TextView) feedback.findViewById(R.id.txtReason)).getText().toString());
        feedback.findViewById(R.id.btnSubmit).performClick();
        // The thank-you toast comes only after the panel answers, so the test waits for it.
        app.until(() -> ShadowToast.getTextOfLatestToast().startsWith("Thank you"));
        // The report names the first movie of the grid, Iron Orchard.
        assertEquals("Thank you, your report on \"Iron Orchard\" has been sent to the provider.", ShadowToast.getTextOfLatestToast());
    }
}
