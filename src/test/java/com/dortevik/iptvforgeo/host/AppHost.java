/*
 * The app's host on these machines (not a test): Robolectric plays the Android device. It starts
 * the manifest's launcher activity as Android does, runs the main looper, follows the activities
 * that the app itself starts, and prints the screen that the app reaches (activity, visible texts,
 * dialog and toasts) and saves a PNG of it in target/screen.png. The user's input, as on a device's
 * screen and keyboard, comes from -Dactions, separated by ';':
 *   type <view id name> <text>   types the text into that field
 *   click <view id name | text>  taps that view (or the row or button that holds it)
 *   back                         presses Back
 *   wait <seconds>               lets the app run that long
 * Run it with the README's start command.
 */
package com.dortevik.iptvforgeo.host;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevik.iptvforgeo.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class AppHost {

    private final AppDriver app = new AppDriver();
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        long settle = Long.getLong("settleMillis", 3000);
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
                    View view = app.find(action.trim().substring(6));
                    while (!view.isClickable() && view.getParent() instanceof View) {
                        view = (View) view.getParent();
                    }
                    view.performClick();
                    break;
                case "back":
                    app.current.onBackPressed();
                    break;
                case "wait":
                    app.settle((long) (Double.parseDouble(words[1]) * 1000));
                    break;
                default:
                    throw new IllegalArgumentException("unknown action: " + action);
            }
            app.settle(settle);
            show();
        }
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
