/*
 * Tests the series features reached from the dashboard: categories with counts, the series of the
 * chosen category, search, sort, favourites, the parental lock, details, seasons, episodes,
 * recently watched, feedback and the latest series page. row and shown pick rows by adapter
 * position after forcing a fixed layout, while app.row matches rows by text. Favourites and
 * recently watched entries are written straight to Database under a user name before the screens
 * open. The parental password and locks go into LPTV_PREF.
 */
package com.dortevik.iptvforgeo.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.AppDriver;
import com.dortevik.iptvforgeo.CustomPlayerUI.PlayerActivity;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.EpisodeGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.SeriesStreamsGetterSetter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.utility.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The series jobs from the dashboard, as user demo with the stand-in panel's data. Seasons and
 * episodes are requested from the address the code hides, so those screens end in their error
 * path; recently watched episodes are put in the Database as the built-in player records them.
 */
@RunWith(RobolectricTestRunner.class)
public class SeriesTest {

    /** The category rows: ALL, FAVOURITES, RECENTLY WATCHED, RECENTLY ADDED, Crime (21), Science Fiction (22). */
    private static final int ALL = 0, FAVOURITES = 1, RECENTLY_WATCHED = 2, CRIME = 4, SCIENCE_FICTION = 5;
    /**
     * The toast that the season and episode screens show on their error path.
     */
    private static final String ERROR = "An unknown error occurred.";

    private final AppDriver app = new AppDriver();
    /**
     * The application context, usable for Database and preferences before any activity exists.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        AppDriver.newProcess();
    }

    private void openSeries() throws Exception {
        app.login("demo", "demo123").until(NewDashboardActivity.class).settle(300);
        openSeriesTile();
    }

    private void openSeriesTile() {
        // The tile with id catch_up opens SeriesCategoryActivity.
        app.click("catch_up").until(SeriesCategoryActivity.class).settle(300);
    }

    private View row(String recycler, int position) {
        RecyclerView list = (RecyclerView) app.find(recycler);
        // A fixed 1200 by 4000 layout lets rows bind; findViewHolderForAdapterPosition returns
        // null for a position not laid out, and itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1200, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(String recycler, int position) {
        row(recycler, position).performClick();
        app.settle(300);
    }

    /** The texts of one view of every row, in list order. */
    private List<String> shown(String recycler, int textId) {
        List<String> texts = new ArrayList<>();
        // The item count is read again on each pass, and row lays the list out again for every
        // index.
        for (int i = 0; i < ((RecyclerView) app.find(recycler)).getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(recycler, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private List<String> series() {
        return shown("channel_rcv", R.id.tv_movie_name1);
    }

    private String count(int category) {
        View count = row("series_category_recycler_view", category).findViewById(R.id.count);
        // Returns an empty string when the count view is hidden, as for favourites with none
        // stored for this user.
        return count.getVisibility() == View.VISIBLE ? ((TextView) count).getText().toString() : "";
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
    }

    private void untilToast(String text) {
        // Waits until the latest toast matches, for toasts that do not appear at once.
        app.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void recentlyWatched(int id, String title) {
        // What the built-in player records when an episode plays.
        new Database(context).addRecWatchSeries(new EpisodeGetterSetter(-1, id, title, "", 0, "", "", 1, 301, "mp4"), "demo");
    }

    @Test
    public void seriesTileListsTheCategoriesWithCountsAndTheSeriesOfTheChosenOne() throws Exception {
        openSeries();
        // ALL counts 3, the sum of Crime's 2 and Science Fiction's 1.
        assertEquals("(3)", count(ALL));
        assertEquals("(2)", count(CRIME));
        assertEquals("(1)", count(SCIENCE_FICTION));
        // The first category is chosen, its series newest first (the login's "Normal" sort).
        assertEquals(Arrays.asList("The Ledger", "Harbour Files"), series());
        tap("series_category_recycler_view", SCIENCE_FICTION);
        assertEquals(Arrays.asList("Orbit Nine"), series());
        tap("series_category_recycler_view", ALL);
        assertEquals(Arrays.asList("Orbit Nine", "The Ledger", "Harbour Files"), series());
    }

    @Test
    public void aCategorySearchMovesTheHighlightWithItsCategory() throws Exception {
        openSeries();
        // "e" leaves ALL out, so Science Fiction stands where the chosen Crime stood.
        app.click("itemSearch").type("search_view_cat", "e").settle(300);
        assertEquals(View.GONE, app.row("Science Fiction").findViewById(R.id.selectedBg).getVisibility());
        assertEquals(View.VISIBLE, app.row("Crime").findViewById(R.id.selectedBg).getVisibility());
        app.row("Science Fiction").performClick();
        app.settle(300);
        assertEquals(Arrays.asList("Orbit Nine"), series());
    }

    @Test
    public void lockedCategoryIsSkippedLeftOutOfAllAndAsksTheParentalPassword() throws Exception {
        app.login("demo", "demo123").until(NewDashboardActivity.class).settle(300);
        // As the parental control screen stores a password and a locked series category.
        prefs().edit().putString("parentalPassword", "4321").putBoolean("21", true).commit();
        openSeriesTile();
        // With Crime locked, Science Fiction's Orbit Nine is shown first, and ALL leaves the Crime
        // series out too.
        assertEquals(Arrays.asList("Orbit Nine"), series());
        tap("series_category_recycler_view", ALL);
        assertEquals(Arrays.asList("Orbit Nine"), series());

        tap("series_category_recycler_view", CRIME);
        // A wrong password keeps the previous list.
        app.type("et_password", "0000").click("bt_save_password");
        assertEquals("Incorrect Password!!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Orbit Nine"), series());
        app.type("et_password", "4321").click("bt_save_password");
        assertEquals(Arrays.asList("The Ledger", "Harbour Files"), series());

        // Unlocked for the rest of the session: no second prompt.
        tap("series_category_recycler_view", SCIENCE_FICTION);
        tap("series_category_recycler_view", CRIME);
        assertEquals(Arrays.asList("The Ledger", "Harbour Files"), series());
    }

    @Test
    public void searchBySeriesNameAndSortKeptForTheNextVisit() throws Exception {
        openSeries();
        tap("series_category_recycler_view", ALL);
        // "LEDG" still finds The Ledger, so the name search ignores case.
        app.click("itemSearch").type("search_view_movies", "LEDG").settle(300);
        assertEquals(Arrays.asList("The Ledger"), series());
        // Clearing the query brings back the full list before sorting.
        app.type("search_view_movies", "").settle(300);

        app.click("itemSort");
        app.find("rb_ztoa").performClick();
        app.click("bt_save_password");
        // Z-A by name gives The Ledger, Orbit Nine, Harbour Files.
        assertEquals(Arrays.asList("The Ledger", "Orbit Nine", "Harbour Files"), series());
        // Stored under seriesSort in the user data, which the next visit reads.
        assertEquals("Z-A", SharedPrefOthers.getLoginInstance(context).getUserData().getString("seriesSort", ""));

        app.click("itemHome").until(NewDashboardActivity.class);
        openSeriesTile();
        tap("series_category_recycler_view", ALL);
        assertEquals(Arrays.asList("The Ledger", "Orbit Nine", "Harbour Files"), series());
    }

    @Test
    public void favouritesFromTheDetailsAreKeptPerUser() throws Exception {
        // Another account's favourite on the same device.
        new Database(context).addFavSeries(new SeriesStreamsGetterSetter(3, "Orbit Nine", 303, "", "", "", "", "", "", "", "", "", "", "", "", 22), "lapsed");
        openSeries();
        assertEquals("", count(FAVOURITES));

        Activity list = app.current;
        tap("channel_rcv", 0);
        app.until(SeriesDetailActivity.class);
        // tv_detail_back_btn works as the favourite toggle here; its text switches to the remove
        // wording.
        app.click("tv_detail_back_btn");
        assertEquals("Remove from favourite", app.text("tv_detail_back_btn"));

        app.bringToFront(list);
        tap("series_category_recycler_view", FAVOURITES);
        assertEquals("(1)", count(FAVOURITES));
        assertEquals(Arrays.asList("The Ledger"), series());

        // Removing it in the favourites list drops the row.
        row("channel_rcv", 0).performLongClick();
        app.click("itemRemoveFav");
        assertEquals(new ArrayList<String>(), series());
        // Only demo's entry is removed; the "lapsed" favourite remains.
        assertEquals(0, new Database(context).getCountFavSeries("demo"));
        assertEquals(1, new Database(context).getCountFavSeries("lapsed"));
    }

    @Test
    public void detailsShowTheSeriesAndOpenItsSeasonsAndEpisodes() throws Exception {
        openSeries();
        tap("channel_rcv", 0);
        app.until(SeriesDetailActivity.class);
        Activity details = app.current;
        assertEquals("The Ledger", app.text("tv_movie_name"));
        assertEquals("Osman Teal", app.text("tv_director_info"));
        assertEquals("Crime", app.text("tv_genre_info"));
        assertEquals("Helen Marsh, Petr Lind", app.text("tv_cast_info"));
        assertEquals("Add to favourite", app.text("tv_detail_back_btn"));

        // SeasonActivity gets the series' category and cover; its request goes to the hidden
        // address and ends in its own error path.
        app.click("Seasons").until(SeasonActivity.class);
        Intent season = app.current.getIntent();
        // The Ledger's id 302 and category 21 (Crime) pass to SeasonActivity.
        assertEquals(302, season.getIntExtra("seriesID", 0));
        assertEquals(21, season.getIntExtra("catId", 0));
        assertTrue(season.getStringExtra("cover").endsWith("/images/series-302.png"));
        assertEquals("The Ledger", app.text("tv_settings"));
        untilToast(ERROR);

        app.bringToFront(details);
        // Cleared so the wait below needs a new toast from the episode screen, not the season
        // screen's identical one.
        ShadowToast.reset();
        app.click("Episodes").until(EpisodeActivity.class);
        assertEquals("series", app.current.getIntent().getStringExtra("key"));
        assertEquals(500, app.current.getIntent().getIntExtra("season", 0));
        untilToast(ERROR);
    }

    @Test
    public void recentlyWatchedEpisodesSortPlayInTheSeriesPlayerAndAreRemoved() throws Exception {
        recentlyWatched(3001, "Low Tide");
        recentlyWatched(3002, "Ballast");
        openSeries();
        assertEquals("(2)", count(RECENTLY_WATCHED));
        tap("series_category_recycler_view", RECENTLY_WATCHED);
        app.until(EpisodeActivity.class).settle(300);
        assertEquals("Recently Watched", app.text("tv_settings"));
        // By default the later-added Ballast comes before Low Tide.
        assertEquals(Arrays.asList("Ballast", "Low Tide"), shown("my_recycler_view", R.id.tv_movie_name1));

        app.click("itemSort");
        app.find("rb_ztoa").performClick();
        app.click("bt_save_password");
        // Z-A puts Low Tide before Ballast and is saved under episodeSort.
        assertEquals(Arrays.asList("Low Tide", "Ballast"), shown("my_recycler_view", R.id.tv_movie_name1));
        assertEquals("Z-A", SharedPrefOthers.getLoginInstance(context).getUserData().getString("episodeSort", ""));

        // The series player setting: the built-in player ...
        row("my_recycler_view", 0).performClick();
        Intent play = shadowOf(app.current).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("series", play.getStringExtra("type"));
        assertEquals(3001, play.getIntExtra("id", 0));
        // Row 0 is Low Tide (3001) after the sort; the intent carries the row index as position.
        assertEquals(0, play.getIntExtra("position", -1));

        // ... or an external player chosen in the settings, given the episode's stream.
        new Database(context).addPlayer("VLC", "org.videolan.vlc");
        // The series player is chosen by the name registered in Database.
        SharedPrefOthers.getLoginInstance(context).savePlayerSeries("VLC");
        row("my_recycler_view", 1).performClick();
        play = shadowOf(app.current).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("org.videolan.vlc", play.getPackage());
        // The stream URL is the panel plus /series/, the login's user and password, episode 3002
        // and .mp4.
        assertEquals(AppDriver.panel() + "/series/demo/demo123/3002.mp4", play.getDataString());

        // The long press on row 0 removes Low Tide, leaving Ballast and one database entry.
        row("my_recycler_view", 0).performLongClick();
        app.click("itemRemoveRw");
        assertEquals(Arrays.asList("Ballast"), shown("my_recycler_view", R.id.tv_movie_name1));
        assertEquals(1, new Database(context).getCountRecWatchSeries("demo"));
    }

    @Test
    public void episodeFeedbackNeedsAReasonAndReachesThePanel() throws Exception {
        recentlyWatched(3001, "Low Tide");
        openSeries();
        tap("series_category_recycler_view", RECENTLY_WATCHED);
        app.until(EpisodeActivity.class).settle(300);
        row("my_recycler_view", 0).performLongClick();
        app.click("itemFeedback");
        app.click("btnSubmit");
        assertEquals("Please Select Reason!", ShadowToast.getTextOfLatestToast());

        Dialog feedback = ShadowDialog.getLatestDialog();
        app.click("txtReason");
        // The last entry of EPISODES_REASONS_LIST, which the reason field shows as "Other".
        tap("reasonsRecycler", Constants.EPISODES_REASONS_LIST.size() - 1);
        assertEquals("Other", ((TextView) feedback.findViewById(R.id.txtReason)).getText().toString());
        ((TextView) feedback.findViewById(R.id.edtQuery)).setText("sound drops out");
        feedback.findViewById(R.id.btnSubmit).performClick();
        // The confirmation toast names the episode's title.
        untilToast("Thank you, your report on \"Low Tide\" has been sent to the provider.");
    }

    @Test
    public void latestSeriesPageFavouritesAndOpensTheSeasons() throws Exception {
        app.login("demo", "demo123").until(NewDashboardActivity.class).settle(300);
        ((ViewGroup) app.find("dotIndicator")).getChildAt(2).performClick();
        app.settle(300);
        // The first of three cards is shown.
        assertEquals("1 of 3 Records", app.text("txtPageCount"));
        View card = row("lsRecycler", 0);
        assertEquals("Orbit Nine", ((TextView) card.findViewById(R.id.tv_movie_name_info)).getText().toString());
        assertEquals("Science Fiction", ((TextView) card.findViewById(R.id.tv_category_name_info)).getText().toString());
        // The card's backdrop is the panel's.
        assertTrue(Constants.AllData.getLatestSeriesStreamsGetterSetters().get(0).getBackdrop_path().endsWith("/images/backdrop-series-303.png"));

        card.findViewById(R.id.iconNotFavorite).performClick();
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        // Favouriting from the card stores series 303 under demo.
        assertEquals(303, new Database(context).getFavSeries("demo").get(0).getSeries_id());

        card.findViewById(R.id.tv_play).performClick();
        app.until(SeasonActivity.class);
        Intent season = app.current.getIntent();
        assertEquals(303, season.getIntExtra("seriesID", 0));
        assertEquals(22, season.getIntExtra("catId", 0));
        assertEquals("Orbit Nine", season.getStringExtra("name"));
        assertTrue(season.getStringExtra("cover").endsWith("/images/series-303.png"));
        untilToast(ERROR);
    }
}
