package com.dortevik.iptvforgeo.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.Adapter.StreamDetailsAdapter;
import com.dortevik.iptvforgeo.AppDriver;
import com.dortevik.iptvforgeo.GetterSetter.StreamDetailsGetterSetter;
import com.dortevik.iptvforgeo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class EpgTest {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm:ss a", Locale.US);
    private static final int[] MINUTES = {60, 30, 90};
    private final AppDriver app = new AppDriver();
    private final TimeZone machineZone = TimeZone.getDefault();
    /** The clock() reading while the guide last loaded. */
    private String clock;

    @Before
    public void newProcess() throws Exception {
        AppDriver.newProcess();
        // The device keeps the panel's day (UTC), whatever zone this machine is in.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void machineZone() {
        TimeZone.setDefault(machineZone);
    }

    @Test
    public void tvGuideShowsCategoriesChannelsAndTodaysProgrammes() throws Exception {
        app.login("demo", "demo123").until(NewDashboardActivity.class).settle(300);
        List<String> rows = programmes();
        assertEquals(morningWire(0), rows);
        assertEquals(List.of("ALL", "FAVOURITES", "RECENTLY WATCHED", "News", "Sports", "Kids Corner"), names("series_category_recycler_view"));
        assertEquals(List.of("Morning Wire", "City Report 24"), names("streams_rcv"));
        tap("series_category_recycler_view", 4);
        assertEquals(List.of("Arena One", "Trackside"), names("streams_rcv"));
    }

    @Test
    public void lockedCategoryAsksTheParentalPassword() throws Exception {
        app.login("demo", "demo123").until(NewDashboardActivity.class).settle(300);
        app.current.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).edit()
                .putString("parentalPassword", "1234").putBoolean("3", true).apply();
        app.click("epg").until(EpgCategoryActivity.class);
        tap("series_category_recycler_view", 5);
        app.type("et_password", "0000").click("bt_save_password");
        assertEquals("Incorrect Password!!", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Morning Wire", "City Report 24"), names("streams_rcv"));
        app.type("et_password", "1234").click("bt_save_password");
        assertFalse(app.shows("bt_save_password"));
        assertEquals(List.of("Paper Boats", "Little Lab"), names("streams_rcv"));
    }

    @Test
    public void timeShiftMovesTheTimesAndKeepsOnlyTodaysProgrammes() throws Exception {
        app.login("demo", "demo123").until(NewDashboardActivity.class).settle(300);
        SharedPrefOthers.getLoginInstance(app.current).setTimeShiftEPG("+5");
        List<String> rows = programmes();
        assertEquals(morningWire(5), rows);
        SharedPrefOthers.getLoginInstance(app.current).setTimeShiftEPG("-3");
        rows = programmes();
        assertEquals(morningWire(-3), rows);
    }

    @Test
    public void dueEpgImportRunsFromTheTileAndEndsInItsErrorPath() throws Exception {
        app.login("demo", "demo123").until(NewDashboardActivity.class).settle(300);
        // A day after the login: the saved EPG time has passed, with automatic refresh on.
        SharedPrefOthers.getLoginInstance(app.current).SaveEPGTime(System.currentTimeMillis() - 1);
        app.click("epg").until(NewImportEpgActivity.class).until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("An unknown error occurred.", ShadowToast.getTextOfLatestToast());
        app.settle(300);
        assertTrue(app.current instanceof NewImportEpgActivity);
    }

    /**
     * Opens the guide from the dashboard tile and taps its first channel (Morning Wire, in the first
     * category, News); rows as "date time title", with "*minutes" on the one on air. The guide keeps
     * the day of its onResume, the panel lays out the day of its request and the guide marks what is
     * on air at the reply: where the clock moved to another day or programme meanwhile, it opens
     * the guide again.
     */
    private List<String> programmes() {
        String before;
        do {
            before = clock();
            if (app.current instanceof NewDashboardActivity) {
                app.click("epg").until(EpgCategoryActivity.class);
            } else {
                app.start(EpgCategoryActivity.class);
            }
            tap("streams_rcv", 0);
            app.until(() -> app.current.findViewById(R.id.pb_loader).getVisibility() != View.VISIBLE);
            clock = clock();
        } while (!before.equals(clock));
        List<String> rows = new ArrayList<>();
        for (StreamDetailsGetterSetter row : ((StreamDetailsAdapter) ((RecyclerView) app.find("streamsDetailsRecycler")).getAdapter()).infoList) {
            rows.add(row.getDate() + " " + row.getTime() + " " + row.getTitle() + (row.getDiff() != 0 ? " *" + row.getDiff() : ""));
        }
        return rows;
    }

    /** The UTC day and the start minute of the Morning Wire programme on air (-1 at a change-over second). */
    private static String clock() {
        int now = LocalTime.now(ZoneOffset.UTC).toSecondOfDay(), onAir = -1;
        for (int start = 0, i = 0; start < 1440; start += MINUTES[i++ % 3]) {
            if (start * 60 < now && now < (start + MINUTES[i % 3]) * 60) {
                onAir = start;
            }
        }
        return LocalDate.now(ZoneOffset.UTC) + " " + onAir;
    }

    /**
     * Morning Wire's day on the panel (epg.tsv: 60, 30 and 90 minutes over and over from 00:00 UTC)
     * as the guide should show it under the shift: the programmes that start on the same day, the
     * one on air moved to the top.
     */
    private List<String> morningWire(int shiftHours) {
        String[] titles = {"Morning Wire", "Markets Now", "The Long Interview"};
        String day = clock.split(" ")[0];
        int onAir = Integer.parseInt(clock.split(" ")[1]);
        List<String> rows = new ArrayList<>();
        for (int start = 0, i = 0; start < 1440; start += MINUTES[i++ % 3]) {
            int shown = start + 60 * shiftHours;
            if (shown >= 0 && shown < 1440) {
                rows.add(day + " " + LocalTime.ofSecondOfDay(shown * 60L).format(TIME) + " " + titles[i % 3] + (start == onAir ? " *" + MINUTES[i % 3] : ""));
                if (start == onAir) {
                    Collections.swap(rows, rows.size() - 1, 0);
                }
            }
        }
        return rows;
    }

    private List<String> names(String list) {
        RecyclerView recycler = layOut(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            names.add(((TextView) recycler.getChildAt(i).findViewById(R.id.category_name)).getText().toString());
        }
        return names;
    }

    private void tap(String list, int position) {
        layOut(list).findViewHolderForAdapterPosition(position).itemView.performClick();
        app.settle(300);
    }

    private RecyclerView layOut(String list) {
        RecyclerView recycler = (RecyclerView) app.find(list);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 800, 2000);
        return recycler;
    }
}
