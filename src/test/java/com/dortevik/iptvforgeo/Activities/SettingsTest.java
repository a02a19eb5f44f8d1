/*
 * Tests the settings screen end to end under Robolectric by driving the app through AppDriver.
 * Before each test the app's static state is reset, the user logs in to the local panel, and
 * SettingActivity is opened from the dashboard. The helpers open a card's dialog, tap inside a
 * given dialog and then let the app settle, read the user-data preferences, and hand a generated
 * PNG back as the result of an image-pick intent. Each test then checks the saved preferences,
 * static fields or the screen the app ends on.
 */
package com.dortevik.iptvforgeo.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AppCompatDelegate;

import com.dortevik.iptvforgeo.AppDriver;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.utility.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Locale;

import javax.imageio.ImageIO;

/** The settings screen's cards, each reached from the dashboard as a user does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * A new folder for each test holds the generated images, and JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppDriver app = new AppDriver();
    /**
     * Captured when the test is constructed so restoreLocale can undo the language test's
     * Locale.setDefault.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void openSettings() throws Exception {
        // Runs before login so that singletons and Constants left by an earlier test do not carry
        // into this one.
        AppDriver.newProcess();
        app.login("demo", "demo123").until(NewDashboardActivity.class).settle(300);
        app.click("settings_new").until(SettingActivity.class);
    }

    /**
     * The theme and language tests change JVM-wide defaults, and Robolectric does not reset those
     * between tests.
     */
    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * Returns the newest dialog, taken to be the one that the card's click just showed.
     */
    private Dialog open(String card) {
        app.click(card);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Looks the view up in this dialog, not in AppDriver.root(), so an older dialog can still be
     * tapped after a newer one shows, as the theme test does.
     */
    private void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        app.settle(300);
    }

    private SharedPreferences others() {
        return SharedPrefOthers.getLoginInstance(app.current).getUserData();
    }

    /**
     * The image is width by 10 pixels. Only the width matters to the theme dialog: 800 is refused
     * and 1600 is accepted.
     */
    private Uri image(int width) throws Exception {
        File file = folder.newFile("wall" + width + ".png");
        ImageIO.write(new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    private void pick(Uri image) {
        // Delivers the result as if the picker had returned, matched to the pending request by an
        // equal pick intent.
        shadowOf(app.current).receiveResult(new Intent(Intent.ACTION_PICK).setType("image/*"), Activity.RESULT_OK, new Intent().setData(image));
        app.settle(300);
    }

    @Test
    public void themeAndItsBackgroundImageApplyAfterTheRestart() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Dialog theme = open("dark_mode");
        tap(theme, R.id.btnChangeImages);
        pick(image(800));
        // An 800 px image is under the 1500 px minimum, so it is refused with this toast.
        assertEquals("Image width should be more than 1500px!", ShadowToast.getTextOfLatestToast());

        Uri wide = image(1600);
        pick(wide);
        // The accepted 1600 px image opens a further dialog, which is now the latest one.
        Dialog upload = ShadowDialog.getLatestDialog();
        tap(upload, R.id.rdbDark);
        tap(upload, R.id.btnSave);
        tap(theme, R.id.rdbDark);
        tap(theme, R.id.btnSave);

        // Saving the theme leads back to the dashboard, so the checks wait until it is current.
        app.until(NewDashboardActivity.class).settle(300);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(wide.getPath(), Constants.bgImage);
        assertNotNull(app.find("main_layout").getBackground());
    }

    @Test
    public void languageRestartsTheAppInIt() throws Exception {
        Dialog general = open("rl_general_settings_card");
        app.type("et_user_agent", "TestAgent");
        app.click("spinner1");
        app.click("Polish");
        // Clicked without settle so the restart intent is still pending for
        // peekNextStartedActivity, rather than already started by the driver.
        general.findViewById(R.id.btnSave).performClick();

        assertEquals("Saved successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("TestAgent", others().getString("userAgent", ""));
        assertEquals(SplashActivity.class.getName(), shadowOf(app.current).peekNextStartedActivity().getComponent().getClassName());
        // The next start of the app, in a new process, comes up in Polish.
        Locale.setDefault(Locale.ENGLISH);
        AppDriver.newProcess();
        app.launch().until(NewDashboardActivity.class);
        // The default was set to English just before, so "pl" can only come from the app applying
        // the saved language.
        assertEquals("pl", Locale.getDefault().getLanguage());
    }

    @Test
    public void eachDialogKeepsItsChoice() {
        Dialog format = open("rl_stream_format_card");
        tap(format, R.id.rdbm3u8);
        tap(format, R.id.btnSave);
        // With m3u8 chosen, the live URL for stream 101 is built from the login's user and
        // password and ends in .m3u8.
        assertTrue(ChannelLiveActivity.liveUrl(app.current, 101).endsWith("/live/demo/demo123/101.m3u8"));

        Dialog shift = open("rl_epg_shift_card");
        app.click("spinner1");
        app.click("+2");
        tap(shift, R.id.btnSave);
        assertEquals("+2", others().getString("setTimeShiftEPG", ""));

        Dialog timeLine = open("rl_epg_channel_update_card");
        tap(timeLine, R.id.rdbwithepg);
        tap(timeLine, R.id.btnSave);
        assertEquals("WithEPG", others().getString("timeLineEPG", ""));

        Dialog automation = open("rl_automation_card");
        // Tapping only the EPG box turns automationEPG to "false", while automationLive keeps
        // "true".
        tap(automation, R.id.cb_automation_epg);
        tap(automation, R.id.btnSave);
        assertEquals("true", others().getString("automationLive", ""));
        assertEquals("false", others().getString("automationEPG", ""));

        Dialog multi = open("multiscreen");
        app.click("btn_multi");
        app.click("screen3");
        tap(multi, R.id.btnSave);
        assertEquals("screen3", others().getString("screen", ""));

        // Downloads opens a screen instead of a dialog.
        app.click("downloads");
        app.until(DownloadsActivity.class);
    }

    @Test
    public void speedTestMeasuresThePanel() {
        app.click("speed_test");
        // Waits up to 20 s for the measured speed, shown in Mbit/s.
        app.until(SpeetTestActivity.class).until(() -> app.text("txtSpeed").endsWith("Mbit/s"));
    }
}
