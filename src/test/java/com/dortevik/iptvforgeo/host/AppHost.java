/*
 * The app's host on these machines (not a test): Robolectric plays the Android device. It starts
 * the manifest's launcher activity as Android does, runs the main looper, follows the activities
 * that the app itself starts, and prints the screen that the app reaches (activity, visible texts,
 * dialog and toasts) and saves a PNG of it in target/screen.png. The user's input, as on a device's
 * screen and keyboard, comes from -Dactions, separated by ';':
 *   type <view id name> <text>   types the text into that field
 *   click <view id name | text>  taps that view
 *   back                         presses Back
 *   wait <seconds>               lets the app run that long
 * Run it with the README's start command.
 */
package com.dortevik.iptvforgeo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class AppHost {

    private Activity current;
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(launch);
        settle(Long.getLong("settleMillis", 4000));
        show();
        for (String action : System.getProperty("actions", "").split(";")) {
            String[] words = action.trim().split(" ", 3);
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + action.trim());
            switch (words[0]) {
                case "type":
                    ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : "");
                    break;
                case "click":
                    find(action.trim().substring(6)).performClick();
                    break;
                case "back":
                    current.onBackPressed();
                    break;
                case "wait":
                    settle((long) (Double.parseDouble(words[1]) * 1000));
                    break;
                default:
                    throw new IllegalArgumentException("unknown action: " + action);
            }
            settle(Long.getLong("settleMillis", 4000));
            show();
        }
    }

    private void start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        current = Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main looper, where Volley and the app's other threads deliver their results, and
     * starts each activity that the app asks for, until nothing has happened for quietMillis.
     */
    private void settle(long quietMillis) throws Exception {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < quietMillis) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                start(next);
                quietSince = System.currentTimeMillis();
            } else {
                Thread.sleep(50);
            }
        }
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return current.getWindow().getDecorView();
    }

    private View find(String name) {
        View found = find(root(), name);
        if (found == null && root() != current.getWindow().getDecorView()) {
            found = find(current.getWindow().getDecorView(), name);
        }
        if (found == null) {
            throw new IllegalArgumentException("no view '" + name + "' on " + current.getClass().getSimpleName());
        }
        return found;
    }

    private View find(View view, String name) {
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

    private String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }

    private void show() throws Exception {
        System.out.println("== " + current.getClass().getName() + (current.isFinishing() ? " (finishing)" : ""));
        StringBuilder texts = new StringBuilder();
        collect(current.getWindow().getDecorView(), texts);
        System.out.print(texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            StringBuilder dialogTexts = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.print(dialogTexts);
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
        toastsSeen = ShadowToast.shownToastCount();
        View root = root();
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

    private void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() != View.NO_ID ? idName(view) : "";
            out.append("  ").append(id.isEmpty() ? "" : "[" + id + "] ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
