package com.dortevik.iptvforgeo.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.dortevik.iptvforgeo.AppDriver;
import com.dortevik.iptvforgeo.GetterSetter.EpisodeGetterSetter2;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.fetch.fetch2.Fetch;
import com.dortevik.iptvforgeo.utility.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

/**
 * Downloads of movies and episodes from the stand-in panel, the downloads hub and the movie and
 * series download screens, as a logged-in user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private final AppDriver app = new AppDriver();

    @Before
    public void newProcess() throws Exception {
        AppDriver.newProcess();
        app.login("demo", "demo123").until(NewDashboardActivity.class).settle(300);
    }

    @Test
    public void movieFromItsDetailsLandsAsThePanelFileUnderDownloadedAndDeleteRemovesIt() throws Exception {
        app.click("on_demand").until(MovieStreamActivity.class);
        app.click("card_view").until(MovieDetailActivity.class).settle(300);
        app.click("tv_download");
        assertTrue(app.shows("txtMessage"));
        app.click("btn_yes").until(DownloadedMoviesActivity.class);
        File file = download("Movies/Action/202.mkv");
        byte[] panelFile = panelFile("/movie/demo/demo123/202.mkv");
        app.until(() -> file.length() == panelFile.length && "Completed 100%".equals(status()));
        assertArrayEquals(panelFile, Files.readAllBytes(file.toPath()));

        app.click("btnDelete").click("btn_yes").until(() -> app.shows("txtNoDownloaded"));
        assertFalse(file.exists());
    }

    @Test
    public void aRunningDownloadBlocksTheNextAndPausesAndResumesOnTheDownloadingTab() throws Exception {
        // The panel's small file would be done at once: holding the download manager's lock keeps
        // the transfer from starting (as a slow network would) until the user has paused it.
        synchronized (engine()) {
            latestMoviesPage().click("tv_download").click("btn_yes").until(DownloadedMoviesActivity.class);
            app.until(() -> "Downloading".equals(status()));
            String name = app.text("txtFileName");

            app.click("logo").until(NewDashboardActivity.class).settle(300);
            latestMoviesPage().click("tv_download");
            assertEquals("Wait until previous downloads are completed!", ShadowToast.getTextOfLatestToast());
            assertFalse(app.shows("txtMessage"));

            ((ViewGroup) app.find("dotIndicator")).getChildAt(0).performClick();
            app.settle(500).click("on_demand").until(MovieStreamActivity.class);
            app.click("itemDownloads").until(DownloadsActivity.class);
            app.click("cdMovies").until(DownloadedMoviesActivity.class);
            app.until(() -> "Downloading".equals(status()));
            assertEquals(name, app.text("txtFileName"));
            app.click("Pause");
            assertEquals("Paused", status());
        }
        app.click("Resume");
        File file = download("Movies/Drama/206.mp4");
        byte[] panelFile = panelFile("/movie/demo/demo123/206.mp4");
        app.until(() -> file.length() == panelFile.length && app.shows("txtNoDownloading") && "Completed 100%".equals(status()));
        assertArrayEquals(panelFile, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void hubSavesTheChosenLocationAndOpensBothDownloadScreens() {
        app.click("on_demand").until(MovieStreamActivity.class);
        app.click("itemDownloads").until(DownloadsActivity.class);
        Activity hub = app.current;
        app.click("itemChoosePath");
        assertTrue(((RadioButton) app.find("rdbPhone")).isChecked());
        app.click("rdbCard").click("btnStart");
        assertEquals("card", hub.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("path", ""));
        app.click("itemChoosePath");
        assertTrue(((RadioButton) app.find("rdbCard")).isChecked());
        app.click("btnCancel");

        app.click("cdMovies").until(DownloadedMoviesActivity.class);
        app.bringToFront(hub);
        app.click("cdSeries").until(DownloadedSeriesActivity.class);
    }

    @Test
    public void episodeFromTheSeasonScreenFailsRetriesAndIsListedAsASeriesToRenameAndDelete() throws Exception {
        app.click("catch_up").until(SeriesCategoryActivity.class);
        row("Harbour Files", "card_view").performClick();
        app.until(SeriesDetailActivity.class);
        app.click("Seasons").until(SeasonActivity.class).settle(300);
        // A folder where the file goes: the first try fails.
        File file = download("Series/Crime/Harbour Files/S1/Low Tide");
        assertTrue(file.mkdirs());
        // The season's episode list comes from the hidden address and stays empty, so the episode
        // is handed on as its Download button (Episode2Adapter) hands it on. The transfer waits
        // (as in the test above) until the Downloading tab shows it, and then fails there.
        synchronized (engine()) {
            ((SeasonActivity) app.current).onEpisodeDownloadClick(AppDriver.panel() + "/series/demo/demo123/3001.mp4",
                    new EpisodeGetterSetter2(-1, 3001, "Low Tide", "", 0, "", "", 1, 301, "mp4", "", ""));
            app.settle(300).click("btn_yes").until(DownloadedSeriesActivity.class);
            app.until(() -> "Downloading".equals(status()));
        }
        app.until(() -> status().startsWith("Failed"));
        assertTrue(file.delete());
        app.click("Retry");
        byte[] panelFile = panelFile("/series/demo/demo123/3001.mp4");
        app.until(() -> file.length() == panelFile.length && app.shows("txtNoDownloading"));
        assertArrayEquals(panelFile, Files.readAllBytes(file.toPath()));

        app.click("layoutRename").type("edtName", "Harbour").click("btnSave");
        File renamed = download("Series/Crime/Harbour/S1/Low Tide");
        assertTrue(renamed.exists());
        row("Harbour", "main_layout").performClick();
        app.settle(300);
        assertTrue(app.shows("S1 / Low Tide"));
        app.click("btnBack").click("layoutDelete").click("btn_yes");
        assertFalse(renamed.getParentFile().getParentFile().exists());
        assertTrue(app.shows("txtNoDownloaded"));
    }

    @Test
    public void eachDownloadingTabCountsOnlyItsOwnDownloadsAsTheyAreAddedAndFinish() throws Exception {
        Activity dashboard = app.current;
        // Download screens that were opened and closed again take no part in what follows.
        app.click("on_demand").until(MovieStreamActivity.class);
        app.click("itemDownloads").until(DownloadsActivity.class);
        app.click("cdMovies").until(DownloadedMoviesActivity.class);
        app.current.onBackPressed();
        app.settle(300).click("cdSeries").until(DownloadedSeriesActivity.class);
        app.current.onBackPressed();
        app.settle(300).bringToFront(dashboard);

        // A movie and an episode whose files can't be written fail on their screens (each waits
        // until its screen shows it, as in the tests above).
        assertTrue(download("Movies/Drama/206.mp4").mkdirs());
        synchronized (engine()) {
            latestMoviesPage().click("tv_download").click("btn_yes").until(DownloadedMoviesActivity.class);
            app.until(() -> "Downloading".equals(status()));
        }
        app.until(() -> status().startsWith("Failed"));
        Activity movies = app.current;
        ((ViewGroup) app.bringToFront(dashboard).find("dotIndicator")).getChildAt(0).performClick();
        app.settle(500).click("catch_up").until(SeriesCategoryActivity.class);
        row("Harbour Files", "card_view").performClick();
        app.until(SeriesDetailActivity.class);
        app.click("Seasons").until(SeasonActivity.class).settle(300);
        Activity season = app.current;
        assertTrue(download("Series/Crime/Harbour Files/S1/Low Tide").mkdirs());
        synchronized (engine()) {
            downloadEpisode(3001, "Low Tide");
            app.until(() -> "Downloading".equals(status()));
        }
        app.until(() -> status().startsWith("Failed"));
        Activity series = app.current;

        // A movie is added and finishes: the movie screen counts it, the series screen keeps its
        // count.
        app.bringToFront(dashboard).click("on_demand").until(MovieStreamActivity.class);
        app.click("card_view").until(MovieDetailActivity.class).settle(300);
        app.click("tv_download").click("btn_yes").until(DownloadedMoviesActivity.class);
        app.until(() -> "Completed 100%".equals(status()));
        assertEquals("1", app.bringToFront(movies).text("txtTotalDownloading"));
        assertEquals("1", app.bringToFront(series).text("txtTotalDownloading"));

        // And the same for an episode.
        synchronized (engine()) {
            app.bringToFront(season);
            downloadEpisode(3002, "Ballast");
            app.until(() -> "Downloading".equals(status()));
        }
        app.until(() -> app.shows("txtNoDownloading"));
        assertEquals("1", app.bringToFront(series).text("txtTotalDownloading"));
        assertEquals("1", app.bringToFront(movies).text("txtTotalDownloading"));
    }

    /** Hands on an episode of Harbour Files as its Download button does (see the test above). */
    private void downloadEpisode(int id, String title) throws Exception {
        ((SeasonActivity) app.current).onEpisodeDownloadClick(AppDriver.panel() + "/series/demo/demo123/" + id + ".mp4",
                new EpisodeGetterSetter2(-1, id, title, "", 0, "", "", 1, 301, "mp4", "", ""));
        app.settle(300).click("btn_yes").until(DownloadedSeriesActivity.class);
    }

    private AppDriver latestMoviesPage() {
        ((ViewGroup) app.find("dotIndicator")).getChildAt(1).performClick();
        return app.settle(500);
    }

    /** The first row's status on the download screen, "" while it has none. */
    private String status() {
        return app.shows("txtStatus") ? app.text("txtStatus") : "";
    }

    /** The list row (the view with that id) that shows the text. */
    private View row(String text, String id) {
        View view = app.find(text);
        while (!id.equals(AppDriver.idName(view))) {
            view = (View) view.getParent();
        }
        return view;
    }

    private File download(String path) {
        return new File(app.current.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), app.current.getString(R.string.app_name) + "/" + path);
    }

    private static byte[] panelFile(String path) throws Exception {
        try (InputStream in = new URL(AppDriver.panel() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private static Object engine() throws Exception {
        Field field = Fetch.class.getDeclaredField("engine");
        field.setAccessible(true);
        return field.get(Constants.fetch);
    }
}
