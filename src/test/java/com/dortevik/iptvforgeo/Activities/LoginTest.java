/*
 * Robolectric tests that drive the app from the launcher through AppDriver: a test logs in with
 * one of the panel's accounts, waits for a given activity with until, lets queued work run with
 * settle, and then checks views by their id names, the latest toast, the LPTV_PREF preferences and
 * the log entries under CHAIN_LOG. Every test starts from AppDriver.newProcess, and some call it
 * again partway through to act out the app being started again or brought back by Android. The
 * static helpers read the login flag, the preferences and the toast from the application context,
 * so they still work after app.current has moved to another screen.
 */
package com.dortevik.iptvforgeo.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.dortevik.iptvforgeo.AppDriver;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/**
 * Issue 7, from the launcher: start, log in, start again while logged in, expired account, log
 * out, account info and the activation-code login, with the stand-in panel's demo, lapsed and
 * family accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** The tag of SplashActivity's request chain: its entries show that the panel was asked. */
    private static final String CHAIN_LOG = "EEEEEEEEEEEEEEEE";

    /**
     * JUnit makes a new instance for each test, so each test gets its own driver and its own
     * app.current.
     */
    private final AppDriver app = new AppDriver();

    /**
     * Runs before each test so that nothing loaded into memory by an earlier test, such as
     * Constants.AllData, is seen by the next one.
     */
    @Before
    public void newProcess() throws Exception {
        AppDriver.newProcess();
    }

    /**
     * Read through the application context rather than app.current, because by the time the tests
     * check it the screen that logged out may already be finished.
     */
    private static boolean loggedIn() {
        return SharedPrefManager.getLoginInstance(RuntimeEnvironment.getApplication()).isUserLogin();
    }

    /**
     * The same preferences file the app uses; tests read it directly to check what logout clears
     * and to age savedTimestamp.
     */
    private static SharedPreferences pref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
    }

    /**
     * Only the most recent toast is kept, so each check has to follow the action that shows it
     * before any other toast replaces it.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The demo account's exp_date (2099-12-31 in the panel's accounts.tsv) as the app shows it. */
    private static String demoExpiry() {
        // The seconds are multiplied as a long: 4102358400 is already above the int limit of
        // 2147483647, and times 1000 gives the milliseconds that Date expects. The pattern uses
        // the default locale and zone.
        return new SimpleDateFormat("MMMM dd, yyyy").format(new Date(4102358400L * 1000));
    }

    @Test
    public void startWithNoSavedLoginOpensTheLoginScreen() {
        app.launch().until(LoginUsernamePasswordActivity.class);
    }

    @Test
    public void loginLoadsTheCatalogueAndShowsTheDashboard() throws Exception {
        app.login("demo", "demo123").until(NewDashboardActivity.class).settle(300);
        // Each count comes from the catalogue the login loaded: 6 live channels, 6 movies and 3
        // series.
        assertEquals("6 Channels", app.text("txtTVChannelsCount"));
        assertEquals("6 Movies", app.text("txtMoviesCount"));
        assertEquals("3 Series", app.text("txtSeriesCount"));
        assertEquals(demoExpiry(), app.text("expiration_date"));
        // all eight answers of the chain are saved for the next start
        assertEquals(8, FileUtils.readStringsFromFile(app.current).size());

        ViewGroup dots = (ViewGroup) app.find("dotIndicator");
        // The second dot opens the latest-movies page, and its counter starts at the first of the
        // 6 movies.
        dots.getChildAt(1).performClick();
        app.settle(300);
        assertEquals("1 of 6 Records", app.text("txtPageCount"));
        // The third dot opens the series page, which counts the 3 series.
        dots.getChildAt(2).performClick();
        app.settle(300);
        assertEquals("1 of 3 Records", app.text("txtPageCount"));
    }

    @Test
    public void aPasswordWithAnAmpersandLogsInAndLoadsTheCatalogue() throws Exception {
        // A raw & would split a query parameter, so this checks that the password reaches the
        // panel whole and the full catalogue still loads.
        app.login("family", "one&two").until(NewDashboardActivity.class).settle(300);
        assertEquals("6 Channels", app.text("txtTVChannelsCount"));
        assertEquals("6 Movies", app.text("txtMoviesCount"));
        assertEquals("3 Series", app.text("txtSeriesCount"));
    }

    @Test
    public void aLoginWhileTheDeviceIsOfflineWaitsOnTheSplashScreenUntilItIsOnline() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The network is kept so it can be put back later; a null active network makes the app see
        // the device as offline.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.login("demo", "demo123").until(SplashActivity.class).settle(300);
        assertEquals("Your device is not connected to internet.", toast());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Moves the main looper's clock two seconds forward, so that any delayed check posted by
        // the splash screen runs now that the network is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        app.until(NewDashboardActivity.class).settle(300);
        assertEquals("6 Movies", app.text("txtMoviesCount"));
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordStaysOnTheLoginScreenWithItsToast() throws Exception {
        // Each submit with one more field filled in brings up the toast for the next empty field,
        // in the order server, username, password. The double space in the password toast matches
        // the app's text.
        app.launch().settle(300).click("rl_bt_submit");
        assertEquals("Please write your server address", toast());
        app.type("et_server", AppDriver.panel()).click("rl_bt_submit");
        assertEquals("Please write your username", toast());
        app.type("et_username", "demo").click("rl_bt_submit");
        assertEquals("Please write your  password....", toast());

        // The wrong-password toast only comes after the panel answers, so the test waits for it
        // before checking the screen and the login flag.
        app.type("et_password", "wrong").click("rl_bt_submit").until(() -> "Wrong Credential!".equals(toast())).settle(300);
        assertTrue(app.current instanceof LoginUsernamePasswordActivity);
        assertFalse(loggedIn());
    }

    @Test
    public void anExpiredAccountIsLoggedOutByTheDashboardsExpiryCheck() throws Exception {
        // The panel accepts the credentials; the logout comes later, from the dashboard's expiry
        // check, so the test waits for that toast instead of a screen.
        app.login("lapsed", "lapsed123").until(() -> "Subscription Expired, Please Login Again!".equals(toast())).settle(300);
        assertTrue(app.current instanceof LoginUsernamePasswordActivity);
        assertFalse(loggedIn());
    }

    @Test
    public void startingAgainWithinTheDayReadsTheSavedCatalogueAndAfterItDownloads() throws Exception {
        app.login("demo", "demo123").until(NewDashboardActivity.class);

        AppDriver.newProcess();
        // Clearing the log means the empty-chain check below covers only this second start.
        ShadowLog.reset();
        app.launch().until(NewDashboardActivity.class).settle(300);
        assertEquals(6, Constants.AllData.getMovieStreamsGetterSetters().size());
        assertEquals(3, Constants.AllData.getLatestSeriesStreamsGetterSetters().size());
        // No chain entries at all shows that this start read the saved catalogue and never asked
        // the panel.
        assertTrue(ShadowLog.getLogsForTag(CHAIN_LOG).isEmpty());

        // a day later
        pref().edit().putLong("savedTimestamp", System.currentTimeMillis() - 1000).commit();
        AppDriver.newProcess();
        ShadowLog.reset();
        app.launch().until(NewDashboardActivity.class).settle(300);
        assertEquals(6, Constants.AllData.getMovieStreamsGetterSetters().size());
        assertFalse(ShadowLog.getLogsForTag(CHAIN_LOG).isEmpty());
        // savedTimestamp holds the time when the saved catalogue runs out, not when it was saved,
        // so after the fresh download it lies ahead of now.
        assertTrue(pref().getLong("savedTimestamp", 0) > System.currentTimeMillis());
    }

    @Test
    public void aTileWithNoCatalogueInMemoryReloadsItFromThePanel() throws Exception {
        app.login("demo", "demo123").until(NewDashboardActivity.class);
        // Android brings the dashboard back in a new process, with nothing in Constants.AllData
        AppDriver.newProcess();
        ShadowLog.reset();
        // The dashboard is started directly, without the splash screen that would normally fill
        // the catalogue.
        app.start(NewDashboardActivity.class).settle(300);

        // The first tap finds no catalogue and reloads it while staying on the dashboard; only the
        // second tap reaches the movies screen.
        app.click("on_demand").until(NewDashboardActivity.class).settle(300);
        assertFalse(ShadowLog.getLogsForTag(CHAIN_LOG).isEmpty());
        assertEquals(6, Constants.AllData.getMovieStreamsGetterSetters().size());
        app.click("on_demand").until(MovieStreamActivity.class);
    }

    @Test
    public void aDashboardBroughtBackOnATvShowsItsOnePageWithNoDots() throws Exception {
        // The leanback feature is what marks the device as a TV.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        app.login("demo", "demo123").until(NewDashboardActivity.class);
        // Android brings the dashboard back in a new process, where no screen has checked for a TV yet
        AppDriver.newProcess();
        Constants.isRunningOnTv = false;
        app.start(NewDashboardActivity.class).settle(300);
        assertFalse(app.shows("dotIndicator"));
    }

    @Test
    public void logoutFromTheDashboardAndTheOtherScreensOpensTheLoginScreen() throws Exception {
        // the dashboard's dialog, then the logout items of Movies, Live TV, the TV guide and a series' seasons
        String[][] paths = {{"switch_user"}, {"on_demand", "itemLogout"}, {"live_tv", "itemLogout"},
                {"epg", "itemLogout"}, {"catch_up", "card_view", "tv_add_to_fav", "itemLogout"}};
        // Every path starts with a fresh login, so each logout must also leave the app in a state
        // that can log in again.
        for (String[] path : paths) {
            app.login("demo", "demo123").until(NewDashboardActivity.class).settle(300);
            for (String view : path) {
                app.click(view);
            }
            // The screen's name is kept only to label the assertion messages, since the screen is
            // gone after the logout.
            String screen = app.current.getClass().getSimpleName();
            app.click("btn_yes").until(LoginUsernamePasswordActivity.class);
            assertFalse(screen, loggedIn());
            // Logging out also removes the saved catalogue counts, not just the login flag.
            assertFalse(screen, pref().contains("moviesCount"));
        }
    }

    @Test
    public void accountInfoShowsTheSavedAccountAndLogsOut() throws Exception {
        app.login("demo", "demo123").until(NewDashboardActivity.class).settle(300);
        // Every field on this screen shows what the panel returned for the demo account at login.
        app.click("account_info").until(AccountInfoActivity.class);
        assertEquals("demo", app.text("tv_username"));
        assertEquals("Active", app.text("tv_status"));
        assertEquals("No", app.text("tv_is_trial"));
        assertEquals("0", app.text("tv_active_conn"));
        assertEquals("2", app.text("tv_max_connections"));
        assertEquals(demoExpiry(), app.text("tv_expiry_date"));

        app.click("logout").click("btn_yes").until(LoginUsernamePasswordActivity.class);
        assertFalse(loggedIn());
    }

    @Test
    public void theActivationCodeLoginEndsInItsOwnErrorToast() {
        // The activationCode button switches to a separate login screen with its own empty-field
        // toast.
        app.launch().settle(300).click("activationCode").until(LoginActivity.class);
        app.click("rl_bt_submit");
        assertEquals("Please write your activation code", toast());
        // the code's request goes to the hidden address, which nothing here decodes
        app.type("rl_activeCode", "123456").click("rl_bt_submit")
                .until(() -> !"Please write your activation code".equals(toast()));
        // The request for the code fails, and the test checks the toast, the screen and the login
        // flag left by that failure.
        assertEquals("An unknown error occurred.", toast());
        assertTrue(app.current instanceof LoginActivity);
        assertFalse(loggedIn());

        // userName switches back to the username and password login screen.
        app.click("userName").until(LoginUsernamePasswordActivity.class);
    }
}
