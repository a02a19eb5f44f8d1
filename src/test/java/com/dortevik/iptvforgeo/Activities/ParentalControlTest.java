/*
 * Exercises parental control from Settings. openSettings logs in as demo and keeps the settings
 * activity, so tests can bring it back with bringToFront. The first tap on rl_parental_card asks
 * for a new password and its confirmation. Once a password is stored, the same card asks for it
 * before opening ParentalControlActivity, whose tabs list categories with lock checkboxes. Toast
 * checks read Robolectric's latest toast after each click.
 */
package com.dortevik.iptvforgeo.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.AppDriver;
import com.dortevik.iptvforgeo.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Parental control: its password, reached from settings, and the category locks. */
@RunWith(RobolectricTestRunner.class)
public class ParentalControlTest {

    private final AppDriver app = new AppDriver();
    /**
     * Kept so a test can bring Settings back after ParentalControlActivity has opened.
     */
    private Activity settings;

    @Before
    public void openSettings() throws Exception {
        AppDriver.newProcess();
        app.login("demo", "demo123").until(NewDashboardActivity.class).settle(300);
        app.click("settings_new").until(SettingActivity.class);
        settings = app.current;
    }

    /**
     * A click that shows no toast leaves an earlier one as the latest, so the expected text must
     * be new to this step.
     */
    private void saveGives(String button, String toast) {
        app.click(button);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fits only while no password is stored: it fills the set-password form with the same value
     * twice.
     */
    private void setPassword(String password) {
        app.click("rl_parental_card");
        app.type("tv_password", password).type("tv_confirm_password", password).click("bt_save_password");
        app.until(ParentalControlActivity.class).settle(300);
    }

    @Test
    public void passwordIsSetAskedForAndChanged() {
        app.click("rl_parental_card");
        // The set form checks in order: empty password, then empty confirmation, then a mismatch.
        saveGives("bt_save_password", "Please Enter Password!!");
        app.type("tv_password", "1234");
        saveGives("bt_save_password", "Please Enter Confirm Password!!");
        app.type("tv_confirm_password", "4321");
        saveGives("bt_save_password", "Password Didn't Matched!!");
        app.type("tv_confirm_password", "1234").click("bt_save_password");
        app.until(ParentalControlActivity.class);

        app.bringToFront(settings);
        app.click("rl_parental_card");
        saveGives("bt_save_password", "Please Enter Password!!");
        // With a password stored, the card shows the et_password prompt instead of the set form.
        app.type("et_password", "0000");
        saveGives("bt_save_password", "Incorrect Password!!");
        app.type("et_password", "1234").click("bt_save_password");
        app.until(ParentalControlActivity.class);

        app.click("updatePassword");
        // Update checks in order: empty old password, empty confirmation, wrong old password, then
        // a mismatch. For example, old "0000" with matching "5678" fails on the old password
        // before the match is checked.
        saveGives("btn_update", "Please Enter Old Password!!");
        app.type("tv_old_password", "0000").type("tv_new_password", "5678");
        saveGives("btn_update", "Please Enter Confirm Password!!");
        app.type("tv_confirm_password", "5678");
        saveGives("btn_update", "Old Password is not Correct!!");
        app.type("tv_old_password", "1234").type("tv_confirm_password", "8765");
        saveGives("btn_update", "Password Didn't Matched!!");
        app.type("tv_confirm_password", "5678");
        saveGives("btn_update", "Updated Successfully");
        // The new password replaces the old one under parentalPassword in LPTV_PREF.
        assertEquals("5678", app.current.getSharedPreferences("LPTV_PREF", 0).getString("parentalPassword", ""));
    }

    @Test
    public void categoriesAreListedOnceWhenTheirTabsComeBack() {
        setPassword("1234");
        TabLayout tabs = (TabLayout) app.find("tab_layout_invoices");
        // The pager keeps only the tabs next to the shown one: going to the radio tab, back to
        // the live tab and on one tab drops and rebuilds the view of each category list.
        for (int tab : new int[]{1, 2, 3, 2, 1, 0, 1}) {
            tabs.getTabAt(tab).select();
            app.settle(300);
        }
        // Expected sizes are 3, 3 and 2; a list that added its categories again on each rebuild
        // would show more.
        assertEquals(3, categories(0));
        assertEquals(3, categories(1));
        assertEquals(2, categories(2));
    }

    private int categories(int tab) {
        // Reads a tab fragment's view through the activity's viewPagerAdapter field. getView is
        // null for a fragment without a view, so call this only for the shown tab or its
        // neighbours.
        View page = ((ParentalControlActivity) app.current).viewPagerAdapter.getItem(tab).getView();
        return ((RecyclerView) page.findViewById(R.id.catRecycler)).getAdapter().getItemCount();
    }

    @Test
    public void lockedCategoryAsksThePassword() {
        setPassword("1234");
        // The first tab lists the live categories, News and Sports among them.
        assertTrue(app.shows("News") && app.shows("Sports"));
        ((CheckBox) app.row("Comedy").findViewById(R.id.chkLock)).performClick();
        TabLayout tabs = (TabLayout) app.find("tab_layout_invoices");
        tabs.getTabAt(2).select();
        app.settle(300);
        assertTrue(app.shows("Crime") && app.shows("Science Fiction"));
        tabs.getTabAt(3).select();
        app.settle(300);
        // The panel sends no radio categories: the radio tab's list stays empty.
        View radio = ((ParentalControlActivity) app.current).viewPagerAdapter.getItem(3).getView();
        // Child count rather than item count, so this checks that no rows were laid out.
        assertEquals(0, ((RecyclerView) radio.findViewById(R.id.catRecycler)).getChildCount());

        // The lock holds outside the control screen: under On demand, Comedy asks for the
        // password, and once it is given the list shows Soup for Seven but not The Long Relay.
        app.click("logo").until(NewDashboardActivity.class);
        app.click("on_demand").until(MovieStreamActivity.class).settle(300);
        app.row("Comedy").performClick();
        app.settle(300);
        assertTrue(app.shows("et_password"));
        app.type("et_password", "1234").click("bt_save_password");
        assertTrue(app.shows("Soup for Seven"));
        assertFalse(app.shows("The Long Relay"));
    }
}
