/*
 * The app's host on these machines (not a test): Robolectric plays the Android device. It starts
 * the manifest's launcher activity as Android does, runs the main looper, follows the activities
 * that the app itself starts, and prints the screen that the app reaches (activity, visible texts,
 * dialog, popup menu and toasts, and the intents that the app sends to other apps) and saves a PNG
 * of it in target/screen.png. The device has one video player app (Example Player), and the user
 * allows each permission that the app asks for. The user's input, as on a device's screen and
 * keyboard, comes from -Dactions, separated by ';':
 *   type <view id name> <text>   types the text into that field
 *   click <view id name | text>  taps that view (or the row or button that holds it), or the
 *                                showing popup menu's item of that title
 *   hold <view id name | text>   long-presses that view (or the row that holds it)
 *   swipe                        moves the screen's pager one page on
 *   back                         presses the Back key (a showing dialog takes it first)
 *   file <path>                  writes a small file at that path under the device's storage
 *   restart                      ends the app's process and starts the app again
 *   wait <seconds>               lets the app run that long
 * Run it with the README's start command.
 */
package com.dortevik.iptvforgeo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.dortevik.iptvforgeo.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class AppHost {

    private final AppDriver app = new AppDriver();
    private int toastsSeen;
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void run() throws Exception {
        long settle = Long.getLong("settleMillis", 3000);
        AppDriver.installPlayer();
        app.launch().settle(settle);
        show();
        for (String action : System.getProperty("actions", "").split(";")) {
            String[] words = action.trim().split(" ", 3);
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + action.trim());
            switch (words[0]) {
                case "type":
                    app.type(words[1], words.length > 2 ? words[2] : "");
                    break;
                case "click":
                    String name = action.trim().substring(6);
                    if (!pickFromPopupMenu(name)) {
                        View view = app.find(name);
                        while (!view.isClickable() && !(view.getParent() instanceof AbsListView) && view.getParent() instanceof View) {
                            view = (View) view.getParent();
                        }
                        if (view.getParent() instanceof AbsListView) {
                            AbsListView list = (AbsListView) view.getParent();
                            int position = list.getPositionForView(view);
                            list.performItemClick(view, position, list.getItemIdAtPosition(position));
                        } else {
                            view.performClick();
                        }
                    }
                    break;
                case "hold":
                    View held = app.find(action.trim().substring(5));
                    while (!held.isLongClickable() && held.getParent() instanceof View) {
                        held = (View) held.getParent();
                    }
                    held.performLongClick();
                    break;
                case "swipe":
                    ViewPager2 pager = pager(app.current.getWindow().getDecorView());
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    break;
                case "back":
                    Dialog dialog = app.dialog();
                    for (int press : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                        KeyEvent key = new KeyEvent(press, KeyEvent.KEYCODE_BACK);
                        if (dialog != null) {
                            dialog.dispatchKeyEvent(key);
                        } else {
                            app.current.dispatchKeyEvent(key);
                        }
                    }
                    break;
                case "file":
                    File file = new File(Environment.getExternalStorageDirectory(), action.trim().substring(5));
                    file.getParentFile().mkdirs();
                    Files.write(file.toPath(), new byte[]{1, 2, 3});
                    break;
                case "restart":
                    AppDriver.newProcess();
                    app.launch();
                    break;
                case "wait":
                    app.settle((long) (Double.parseDouble(words[1]) * 1000));
                    break;
                default:
                    throw new IllegalArgumentException("unknown action: " + action);
            }
            app.settle(settle);
            if (allowPermissions()) {
                app.settle(settle);
            }
            show();
        }
    }

    /** Taps the showing popup menu's item of that title; false if no showing popup menu has one. */
    private boolean pickFromPopupMenu(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup == null || !shadowOf(popup).isShowing()) {
            return false;
        }
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (title.contentEquals(item.getTitle())) {
                popup.dismiss();
                popup.getMenu().performIdentifierAction(item.getItemId(), 0);
                return true;
            }
        }
        return false;
    }

    private static ViewPager2 pager(View view) {
        if (view instanceof ViewPager2) {
            return (ViewPager2) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager2 found = pager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user taps Allow on the permission request that the current screen made; false if none waits. */
    private boolean allowPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(app.current).getLastRequestedPermission();
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        shadowOf(app.current.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        app.current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    private void show() throws Exception {
        System.out.println("== " + app.current.getClass().getName() + (app.current.isFinishing() ? " (finishing)" : ""));
        System.out.print(texts(app.current.getWindow().getDecorView(), new StringBuilder()));
        Dialog dialog = app.dialog();
        if (dialog != null) {
            System.out.println("-- dialog");
            System.out.print(texts(dialog.getWindow().getDecorView(), new StringBuilder()));
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
        toastsSeen = ShadowToast.shownToastCount();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            System.out.println("-- popup menu");
            for (int i = 0; i < popup.getMenu().size(); i++) {
                System.out.println("  " + popup.getMenu().getItem(i).getTitle());
            }
        }
        for (Intent intent : app.toOtherApps) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                continue; // the system's permission request, which the user allows
            }
            System.out.println("-- to another app: " + intent.getAction() + " " + intent.getPackage() + " " + intent.getData());
        }
        app.toOtherApps.clear();
        View root = app.root();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("-- picture: " + png.getAbsolutePath());
        }
    }

    private StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() != View.NO_ID ? AppDriver.idName(view) : "";
            out.append("  ").append(id.isEmpty() ? "" : "[" + id + "] ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
