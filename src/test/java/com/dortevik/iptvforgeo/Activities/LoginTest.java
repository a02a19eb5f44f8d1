package com.dortevik.iptvforgeo.Activities;

import static org.junit.Assert.assertEquals;

import com.dortevik.iptvforgeo.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final AppDriver app = new AppDriver();

    @Before
    public void newProcess() throws Exception {
        AppDriver.newProcess();
    }

    @Test
    public void startWithNoSavedLoginOpensTheLoginScreen() {
        app.launch().until(LoginUsernamePasswordActivity.class);
    }

    @Test
    public void loginLoadsTheCatalogueAndShowsTheDashboard() throws Exception {
        app.login("demo", "demo123").until(NewDashboardActivity.class).settle(300);
        assertEquals("6 Channels", app.text("txtTVChannelsCount"));
        assertEquals("6 Movies", app.text("txtMoviesCount"));
    }
}
