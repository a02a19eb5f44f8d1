/*
 * Drives the app under Robolectric as a user does, for the host (host.AppHost) and the job tests:
 * it starts the stand-in panel (stubs/panel) on 127.0.0.1 once, starts activities, runs the main
 * looper (where Volley and the app's other threads deliver their results) and starts each activity
 * that the app asks for, finds views by id name or text, types and taps. As on a device, a screen
 * that a new one covers is paused and stopped, and when a screen finishes the one below comes back.
 * newProcess() gives each test what a new app process has: the app's static state back at its
 * start values.
 */
package com.dortevik.iptvforgeo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.Activities.SharedPrefManager;
import com.dortevik.iptvforgeo.Activities.SharedPrefOthers;
import com.dortevik.iptvforgeo.Activities.SingeltonVolley;
import com.dortevik.iptvforgeo.GetterSetter.AllData;
import com.dortevik.iptvforgeo.fetch.fetch2.Fetch;
import com.dortevik.iptvforgeo.utility.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import panel.PanelServer;

public class AppDriver {

    private static int panelPort;
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    public Activity current;
    /** The intents that the app sent to other apps, in order. */
    public final List<Intent> toOtherApps = new ArrayList<>();

    /** The stand-in panel's address, as a user types it on the login screen. */
    public static synchronized String panel() throws java.io.IOException {
        if (panelPort == 0) {
            panelPort = PanelServer.start(0);
        }
        return "http://127.0.0.1:" + panelPort;
    }

    /** Robolectric gives each test a new application but keeps the classes: reset their statics. */
    public static void newProcess() throws Exception {
        // the last test's screens go with its process
        for (ActivityController<? extends Activity> screen : started) {
            try {
                screen.close();
            } catch (RuntimeException alreadyGone) {
                // finished or destroyed by the app itself
            }
        }
        started.clear();
        for (Class<?> type : new Class<?>[]{SharedPrefManager.class, SharedPrefOthers.class, SingeltonVolley.class}) {
            setStatic(type, "mInstance", null);
        }
        setStatic(Fetch.class, "instance", null);
        Constants.AllData = new AllData();
        Constants.AllDataMap.clear();
        Constants.fetch = null;
        Constants.bgImage = "default";
        Constants.unlockedCategoriesList.clear();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Installs a video player app on the device (Example Player, taking http and content video). */
    public static void installPlayer() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Play");
        ActivityInfo info = shadowOf(pm).addActivityIfNotPresent(player);
        info.nonLocalizedLabel = "Example Player";
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("content");
        filter.addDataType("video/*");
        shadowOf(pm).addIntentFilterForActivity(player, filter);
    }

    /** Starts the manifest's launcher activity, as the launcher does. */
    public AppDriver launch() {
        return start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    public AppDriver start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> covered = current != null && current.isResumed() ? screen(current) : null;
            if (covered != null) {
                covered.pause();
            }
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            started.add(screen);
            current = screen.get();
            if (covered != null) {
                covered.stop();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public AppDriver start(Class<? extends Activity> type) {
        return start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Runs the main looper and starts each activity that the app asks for, until nothing has
     * happened for quietMillis.
     */
    public AppDriver settle(long quietMillis) {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < quietMillis) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            }
        }
        return this;
    }

    /** Runs the app as settle does until the condition holds; fails after 20 seconds. */
    public AppDriver until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("still on " + current.getClass().getSimpleName() + " after 20 s");
            }
            step();
        }
        return this;
    }

    public AppDriver until(Class<? extends Activity> screen) {
        return until(() -> screen.isInstance(current));
    }

    private boolean step() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            start(next);
            return true;
        }
        if (next != null) {
            toOtherApps.add(next);
        }
        if (current.isFinishing() && backToScreenBelow()) {
            return true;
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return false;
    }

    private static ActivityController<? extends Activity> screen(Activity activity) {
        for (ActivityController<? extends Activity> screen : started) {
            if (screen.get() == activity) {
                return screen;
            }
        }
        return null;
    }

    /** The finished current screen is destroyed and the one below comes back; false if none is left. */
    private boolean backToScreenBelow() {
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> below = started.get(i);
            if (below.get() != current && !below.get().isFinishing() && !below.get().isDestroyed()) {
                ActivityController<? extends Activity> finished = screen(current);
                finished.close();
                started.remove(finished);
                current = below.get();
                resumeCurrent();
                return true;
            }
        }
        return false;
    }

    /** Brings an earlier screen back to the front, as the user returns to it; the current one is covered. */
    public AppDriver bringToFront(Activity screen) {
        if (current.isResumed()) {
            screen(current).pause().stop();
        }
        current = screen;
        resumeCurrent();
        return this;
    }

    private void resumeCurrent() {
        if (!current.isResumed()) {
            screen(current).restart().resume();
        }
    }

    /** Launches the app and logs in on its login screen; returns on the dashboard. */
    public AppDriver login(String user, String password) throws java.io.IOException {
        launch().settle(300);
        type("et_server", panel()).type("et_username", user).type("et_password", password).click("rl_bt_submit");
        return this;
    }

    /** The newest dialog that still shows on the current screen, if any. */
    public Dialog dialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null && latest.isShowing() && ownedByCurrent(latest)) {
            return latest;
        }
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && ownedByCurrent(dialog)) {
                found = dialog;
            }
        }
        return found;
    }

    private boolean ownedByCurrent(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == current;
    }

    /** The showing dialog's views if a dialog shows, else the current screen's. */
    public View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView();
    }

    public View find(String name) {
        View found = find(root(), name);
        if (found == null) {
            found = find(current.getWindow().getDecorView(), name);
        }
        if (found == null) {
            throw new AssertionError("no view '" + name + "' on " + current.getClass().getSimpleName());
        }
        return found;
    }

    public boolean shows(String name) {
        return find(root(), name) != null || find(current.getWindow().getDecorView(), name) != null;
    }

    private static View find(View view, String name) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() != View.NO_ID && name.equals(idName(view))
                || view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String idName(View view) {
        if ((view.getId() >>> 24) == 0) {
            return "";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }

    /** The RecyclerView row that shows this text. */
    public View row(String text) {
        View view = find(text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    public AppDriver type(String field, String text) {
        ((TextView) find(field)).setText(text);
        return this;
    }

    /** Taps the view, then lets the app run until it is quiet. */
    public AppDriver click(String view) {
        find(view).performClick();
        return settle(300);
    }

    public String text(String view) {
        return ((TextView) find(view)).getText().toString();
    }
}
