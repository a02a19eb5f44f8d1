/*
 * File and resource helpers: the cache file of the raw catalogue strings that SplashActivity keeps
 * for its one-day refresh window, theme drawables, .svg category logos, folder sizes, the file path
 * of a picked gallery image and rounding for ratings.
 */
package com.dortevik.iptvforgeo.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.dortevik.iptvforgeo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import needle.Needle;

public class FileUtils {

    private static final String DATA_FILE = "all_data.ser";

    /**
     * Writes the raw answers of the catalogue requests, keyed as SplashActivity put them
     * ("liveCategories", "movieStreams", ...), to the app's files folder.
     */
    public static void saveStringsToFile(Context context, Map<String, String> data) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), DATA_FILE)))) {
            out.writeObject(new HashMap<>(data));
        } catch (IOException e) {
            Log.e("FileUtils", "saveStringsToFile: " + e.getMessage());
        }
    }

    /**
     * Reads back the map saveStringsToFile wrote; with no file yet, or an unreadable one, the map is
     * empty, so every list of SplashActivity.fetchData stays as it is.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, String> readStringsFromFile(Context context) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), DATA_FILE)))) {
            return (HashMap<String, String>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.e("FileUtils", "readStringsFromFile: " + e.getMessage());
            return new HashMap<>();
        }
    }

    /**
     * The drawable that a theme attribute (e.g. R.attr.no_poster_cat) points to in the current theme.
     */
    public static Drawable getAttributeDrawable(Context context, int attr) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{attr});
        Drawable drawable = typedArray.getDrawable(0);
        typedArray.recycle();
        return drawable;
    }

    /**
     * Downloads a category logo on a background thread and shows it in the ImageView. The platform
     * has no .svg decoder, so a logo it cannot decode shows the theme's no_poster_cat image, as the
     * Glide branches do on error. A malformed address throws at once.
     */
    public static void fetchSvg(Context context, String url, ImageView imageView) throws IOException {
        URL logoUrl = new URL(url);
        Needle.onBackgroundThread().execute(() -> {
            Drawable drawable = null;
            try (InputStream in = logoUrl.openStream()) {
                drawable = Drawable.createFromStream(in, url);
            } catch (IOException e) {
                Log.e("FileUtils", "fetchSvg: " + e.getMessage());
            }
            Drawable logo = drawable != null ? drawable : getAttributeDrawable(context, R.attr.no_poster_cat);
            Needle.onMainThread().execute(() -> imageView.setImageDrawable(logo));
        });
    }

    /**
     * Size of a file or of everything under a folder, e.g. "1.4 GB".
     */
    public static String getDirSize(File dir) {
        double size = sizeOf(dir);
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return roundDoubleValue(size, 1) + " " + units[unit];
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /**
     * File path of a picked gallery image: the MediaStore DATA column of a content URI, or the
     * URI's own path where the resolver has none (a file URI).
     */
    public static String getPath(Context context, Uri uri) {
        String path = uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Rounds half up to the given number of decimal places, e.g. (7.25, 1) gives 7.3.
     */
    public static double roundDoubleValue(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
