/*
 * Covers external players and the recordings screen. The @Before installs a player with
 * AppDriver.installPlayer and logs in. addPlayerForRecordings adds that installed "Example Player"
 * under Settings, selects it as the recordings player and returns the settings activity for later
 * returns. The recordings test writes files under Robolectric's external storage, grants
 * permissions, picks folders with the directory chooser, and checks both built-in playback and the
 * FileProvider intent sent to the external player.
 */
package com.dortevik.iptvforgeo.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;


import com.dortevik.iptvforgeo.AppDriver;
import com.dortevik.iptvforgeo.CustomPlayerUI.PlayerActivity;
import com.dortevik.iptvforgeo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** External players (added, chosen, removed) and the recordings screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayersAndRecordingsTest {

    private final AppDriver app = new AppDriver();

    @Before
    public void logIn() throws Exception {
        AppDriver.newProcess();
        AppDriver.installPlayer();
        app.login("demo", "demo123").until(NewDashboardActivity.class).settle(300);
    }

    /** Settings → External players → ADD PLAYER → the installed player; then Players → Recordings → it. */
    private Activity addPlayerForRecordings() {
        app.click("settings_new").until(SettingActivity.class);
        Activity settings = app.current;
        app.click("cv_external_players").until(AddedExternalPlayerActivity.class);
        app.click("ADD PLAYER").until(ExternalPlayerActivity.class);
        // Tapping the installed player adds it and returns to the list of added players.
        app.click("Example Player").until(AddedExternalPlayerActivity.class);
        assertTrue(app.shows("Example Player"));

        app.bringToFront(settings);
        app.click("cv_player_card_");
        // Kept before the next click, because sp_recordings opens its own chooser; the players
        // dialog is read afterwards for the label.
        Dialog players = ShadowDialog.getLatestDialog();
        app.click("sp_recordings");
        app.row("Example Player").performClick();
        app.settle(300);
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Example Player", ((android.widget.TextView) players.findViewById(R.id.sp_recordings)).getText().toString());
        // The choice is stored under recordingValue in the login's user data.
        assertEquals("Example Player", SharedPrefOthers.getLoginInstance(settings).getUserData().getString("recordingValue", ""));
        return settings;
    }

    @Test
    public void externalPlayerIsAddedChosenAndRemoved() {
        Activity settings = addPlayerForRecordings();

        app.bringToFront(settings);
        app.click("cv_external_players").until(AddedExternalPlayerActivity.class);
        Activity grid = app.current;
        app.click("Example Player");
        // btn_no cancels the removal, so the player stays listed.
        app.click("btn_no");
        assertTrue(app.shows("Example Player"));
        app.click("Example Player");
        app.click("btn_yes");
        assertEquals(app.current.getString(R.string.removed_external_player), ShadowToast.getTextOfLatestToast());
        // Removal leaves the grid activity; the wait ends once any other activity is current.
        app.until(() -> app.current != grid);
        assertFalse(app.shows("Example Player"));
        assertTrue(app.shows("ADD PLAYER"));

        app.bringToFront(settings);
        app.click("cv_player_card_");
        app.click("sp_live");
        // After removal the live player choices offer Build-In Player and no longer the removed
        // one.
        assertTrue(app.shows("Build-In Player"));
        assertFalse(app.shows("Example Player"));
    }

    /** Opens the directory chooser, goes up to the folder's parent and into it, and confirms it. */
    private void choose(String name) {
        app.click("bt_change");
        ListView folders = (ListView) app.find("directoryList");
        // The chooser may open below the wanted level, so up to three btnNavUp presses are made
        // until the name is listed; if it is still missing, indexOf gives -1 to performItemClick.
        for (int up = 0; up < 3 && indexOf(folders, name) < 0; up++) {
            app.click("btnNavUp");
        }
        folders.performItemClick(null, indexOf(folders, name), 0);
        app.click("btnConfirm");
    }

    /**
     * Linear search by equals over the adapter items; -1 when no item matches.
     */
    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void recordingsFolderIsChosenListedAndPlayed() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "Empty").mkdirs();
        File recordings = new File(storage, "Recordings");
        recordings.mkdirs();
        File match = new File(recordings, "match.mp4");
        // Three bytes, so the provider's SIZE of 3 identifies this file; notes.txt exists to check
        // that it is not listed.
        Files.write(match.toPath(), new byte[]{1, 2, 3});
        Files.write(new File(recordings, "notes.txt").toPath(), new byte[]{4});
        // Granted on the application's shadow before the recordings screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);

        app.click("iv_recording").until(RecordingActivity.class).settle(300);
        // No folder has been chosen yet, so the empty-state text shows.
        assertTrue(app.shows("tv_no_record_found"));
        choose("Recordings");
        assertEquals(recordings.getAbsolutePath(), app.text("tv_recording_dir_change"));
        assertFalse(app.shows("tv_no_record_found"));
        assertFalse(app.shows("notes"));
        Activity recordingsScreen = app.current;

        // The recordings player after login is the built-in one.
        app.row("match").performClick();
        app.until(PlayerActivity.class);
        // The cast needs PlayerActivity to be a PlayerScreenActivity; mUrl holds the local file's
        // absolute path.
        assertEquals(match.getAbsolutePath(), ((PlayerScreenActivity) app.current).mUrl);

        // With the external player chosen, the file goes to it through the app's FileProvider.
        app.bringToFront(recordingsScreen);
        app.click("logo").until(NewDashboardActivity.class);
        // addPlayerForRecordings starts from the dashboard, hence the logo click before it.
        addPlayerForRecordings();
        app.bringToFront(recordingsScreen);
        app.row("match").performClick();
        // The intent is taken from the recordings screen's shadow, since the external player's
        // activity is not started in the test.
        Intent sent = shadowOf(recordingsScreen).getNextStartedActivity();
        assertEquals("org.example.player", sent.getPackage());
        assertEquals("content", sent.getData().getScheme());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The provider serves that URI as the recorded file.
        try (Cursor file = recordingsScreen.getContentResolver().query(sent.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("match.mp4", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(3, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }

        // A folder without recordings.
        choose("Empty");
        assertTrue(app.shows("tv_no_record_found"));
        assertFalse(app.shows("match"));

        // The chosen folder stays when the screen is opened again.
        app.click("logo").until(NewDashboardActivity.class);
        app.click("iv_recording").until(RecordingActivity.class).settle(300);
        // The folder chosen last is shown again when the screen reopens.
        assertEquals(new File(storage, "Empty").getAbsolutePath(), app.text("tv_recording_dir_change"));
    }
}
