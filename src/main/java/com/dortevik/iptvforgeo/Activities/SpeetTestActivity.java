/*
 * Measures the download speed from the logged-in provider's server: it downloads the first movie
 * of the catalogue in Constants.AllData on a background thread, for at most ten seconds, and shows
 * the rate in Mbit/s.
 */
package com.dortevik.iptvforgeo.Activities;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortevik.iptvforgeo.GetterSetter.MovieStreamsGetterSetter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.utility.BaseActivity;
import com.dortevik.iptvforgeo.utility.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import needle.Needle;
import needle.UiRelatedTask;

public class SpeetTestActivity extends BaseActivity {

    TextView txtSpeed;
    ProgressBar pb_loader;
    LinearLayout root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android throws when a window feature is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_speet_test);
        root = findViewById(R.id.main_layout);
        // "default" means no custom background; any other value is read as a file path, and a file
        // that cannot be decoded gives a null drawable, which leaves the layout without a
        // background.
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        txtSpeed = findViewById(R.id.txtSpeed);
        pb_loader = findViewById(R.id.pb_loader);
        startTest();
    }

    private void startTest() {
        List<MovieStreamsGetterSetter> movies = Constants.AllData.getMovieStreamsGetterSetters();
        // With no movie there is no URL to build, so the test ends here with a message and no
        // background work starts.
        if (movies.isEmpty()) {
            pb_loader.setVisibility(View.GONE);
            txtSpeed.setText("No stream to test with.");
            return;
        }
        // Missing login keys read as empty strings; the URL built from them is malformed,
        // openStream throws, and the user sees the unreachable message.
        SharedPreferences user = SharedPrefManager.getLoginInstance(this).getUserData();
        // The movie URL as the player builds it, "UUU" suffix included.
        String videoUrl = user.getString("server_protocol", "") + "://" + user.getString("url", "") + ":" + user.getString("port", "")
                + "/movie/" + user.getString("username", "") + "/" + user.getString("password", "") + "/" + movies.get(0).getStream_id()
                + getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getString("UUU", "") + "." + movies.get(0).getContainer_extension();

        // doWork runs off the main thread, where Android forbids network access, and its result is
        // passed to thenDoUiRelatedWork on the UI thread.
        Needle.onBackgroundThread().execute(new UiRelatedTask<Double>() {
            @Override
            protected Double doWork() {
                // The clock starts before the connection opens, so connect time counts; for
                // example 50,000,000 bytes in 10 s is 400,000,000 bits over 10,000,000 µs, which
                // is 40 Mbit/s.
                long start = System.nanoTime();
                long bytes = 0;
                try (InputStream in = new URL(videoUrl).openStream()) {
                    byte[] buffer = new byte[16384];
                    int read;
                    // The time check follows each read, so the chunk read just after the
                    // ten-second limit is not added, though its time is measured.
                    while ((read = in.read(buffer)) != -1 && System.nanoTime() - start < 10_000_000_000L) {
                        bytes += read;
                    }
                } catch (IOException e) {
                    // Any I/O failure, even after data has arrived, drops the partial count and
                    // reports null.
                    return null;
                }
                // bits per microsecond are Mbit/s.
                return bytes * 8 / ((System.nanoTime() - start) / 1000.0);
            }

            @Override
            protected void thenDoUiRelatedWork(Double mbps) {
                pb_loader.setVisibility(View.GONE);
                // Locale.US keeps a dot as the decimal sign whatever the device language.
                txtSpeed.setText(mbps == null ? "The server could not be reached." : String.format(Locale.US, "%.2f Mbit/s", mbps));
            }
        });
    }
}
