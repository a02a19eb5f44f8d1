/*
 * Lists the recorded .mp4 files in a folder the user picks, and lets the user change that folder.
 * onCreate requests permissions, binds views, sets up the blurred header and calls loadData.
 * loadData scans the folder stored under "path" in SharedPrefOthers user data on a background task
 * and hands the results to a RecordingAdapter. The directory chooser reports back through
 * onSelectDirectory or onCancelChooser, which this activity implements. onResume runs the
 * first-time setup of Constants.fetch, theme and background that other screens share, and
 * reapplies the immersive full-screen flags.
 */
package com.dortevik.iptvforgeo.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.Adapter.RecordingAdapter;
import com.dortevik.iptvforgeo.GetterSetter.ModelStatus;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.fetch.fetch2.Fetch;
import com.dortevik.iptvforgeo.fetch.fetch2.FetchConfiguration;
import com.dortevik.iptvforgeo.utility.BaseActivity;
import com.dortevik.iptvforgeo.utility.Constants;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

public class RecordingActivity extends BaseActivity implements DirectoryChooserFragment.OnFragmentInteractionListener {
    RecyclerView my_recycler_view;
    ProgressBar pb_loader;
    TextView tv_recording_dir_change;
    TextView tv_no_record_found;
    LinearLayout root;
    ImageView logo;
    LinearLayout buttonChange;
    BlurView headBlur;
    /**
     * Created once in initiate and reused for every tap on buttonChange; its results come back
     * through the OnFragmentInteractionListener methods below.
     */
    private DirectoryChooserFragment mDialog;
    /**
     * Replaced with a fresh list at the start of each loadData call, filled by the background
     * task, then handed by reference to the RecordingAdapter.
     */
    public ArrayList<ModelStatus> data = new ArrayList<>();

    @Override
    protected void onResume() {
        super.onResume();
        // Constants.fetch also acts as a process-wide "setup done" flag. The first screen to
        // resume while it is null builds the download manager, detects a TV device and applies the
        // saved theme; later resumes skip the whole block.
        if (Constants.fetch == null) {
            PackageManager pkg = getPackageManager();
            if (pkg.hasSystemFeature(PackageManager.FEATURE_LEANBACK))
                Constants.isRunningOnTv = true;
            else
                Constants.isRunningOnTv = false;

            // At most three downloads run at the same time under this configuration.
            final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)

                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);

            // themeType 0 follows the system night mode and leaves Constants.bgImage as it is. A
            // value of 1 forces light mode and loads "lightImage"; any other value, such as 2,
            // forces dark mode and loads "darkImage".
            int themeType = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getInt("themeType", 0);
            if (themeType == 0) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            } else if (themeType == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getString("lightImage", "default");
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getString("darkImage", "default");
            }

            // "default" means no custom image; any other value is treated as a file path and
            // decoded into the root background. root is already bound here because onCreate ran
            // initiate first.
            if (!Constants.bgImage.equals("default")) {
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }
        LinearLayout mainLayout = findViewById(R.id.main_layout);
        // Hides the navigation and status bars, with IMMERSIVE_STICKY so a swipe shows them only
        // for a moment. The flags are set again on every resume because the system can clear them
        // while the activity is away.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        mainLayout.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recording);
        // Order matters here. initiate binds logo and buttonChange, which setListener then uses.
        // loadData, which initiate calls last, needs the views bound just before it.
        setPermission();
        initiate();
        setListener();
        windowManger();
    }

    private BlurAlgorithm getBlurAlgorithm() {
        // RenderEffect blur is available from API 31 (S); older devices fall back to RenderScript.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new RenderEffectBlur();
        } else {
            return new RenderScriptBlur(this);
        }
    }

    private void setUpBlurView() {

        headBlur = findViewById(R.id.rl_settings);

        // The window's own background fills each blur frame before root's content is drawn into
        // it.
        final Drawable windowBackground = getWindow().getDecorView().getBackground();
        BlurAlgorithm blurAlgorithm = getBlurAlgorithm();

        // The header blurs whatever root draws beneath it, so root must already be bound in
        // initiate before this runs.
        headBlur.setupWith(root, blurAlgorithm)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(Constants.BLUR_VIEW_RADIUS);
    }
    private void setPermission() {
        // Asks for all four permissions in one request. When every one is granted and no
        // recording directory is stored yet, it is set to the fixed Movies path; a directory
        // chosen earlier is kept.
        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO ).withListener(
                new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted() && SharedPrefOthers.getLoginInstance(RecordingActivity.this).getUserData().getString("path", "").isEmpty()) {
                            SharedPrefOthers.getLoginInstance(RecordingActivity.this).setDirectory("/storage/emulated/0/Movies");
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    private void setListener() {
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             // Opens the dashboard on top of this screen; this activity is not finished.
             Intent intent=new Intent(RecordingActivity.this,NewDashboardActivity.class);
             startActivity(intent);
            }
        });
        buttonChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the same chooser instance each time; the result returns through
                // onSelectDirectory or onCancelChooser.
                mDialog.show(getFragmentManager(), null);
            }
        });
    }

    private void initiate() {
        logo= findViewById(R.id.logo);
        root=findViewById(R.id.main_layout);
        // Applies the cached background before the first onResume; onResume reloads it only when
        // its setup block runs.
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        setUpBlurView();

        tv_recording_dir_change=findViewById(R.id.tv_recording_dir_change);
        // Shows the directory currently stored under "path", or an empty string if none is stored.
        tv_recording_dir_change.setText(SharedPrefOthers.getLoginInstance(RecordingActivity.this).getUserData().getString("path",""));

        // The chooser offers "DialogSample" as the name when the user creates a new folder from
        // it.
        mDialog = DirectoryChooserFragment.newInstance(DirectoryChooserConfig.builder()
                .newDirectoryName("DialogSample")
                .build());
tv_no_record_found=findViewById(R.id.tv_no_record_found);
        my_recycler_view=findViewById(R.id.my_recycler_view);
        pb_loader=findViewById(R.id.pb_loader);
        buttonChange=findViewById(R.id.bt_change);
        loadData();
    }
    /**
     * Shows the spinner, rebuilds data, then ends in one of three states. A missing folder shows
     * the "no record" text. A folder whose listing is null only hides the spinner. Otherwise the
     * scan runs off the main thread and onPostExecute updates the UI.
     */
    public void loadData() {
        pb_loader.setVisibility(View.VISIBLE);
        data = new ArrayList<>();
        String path = SharedPrefOthers.getLoginInstance(RecordingActivity.this).getUserData().getString("path", "");
        File folder = new File(path);

        if (folder.exists()) {
            // listFiles returns null when the path is not a directory or cannot be read; the else
            // branch below handles that case.
            File[] files = folder.listFiles();
            if (files != null) {
                Log.d("Files", "Size: " + files.length);

                // The scan runs on a background thread; all view changes wait for onPostExecute,
                // which runs on the main thread.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        for (int i = 0; i < files.length; i++) {

                            // The suffix test is case-sensitive, so "Clip.MP4" is skipped. The
                            // display name drops the last four characters, so "match.mp4" becomes
                            // "match". The third ModelStatus argument is always 0 here.
                            if (files[i].getName().endsWith(".mp4")) {
                                data.add(new ModelStatus(files[i].getAbsolutePath(), files[i].getName().substring(0, files[i].getName().length() - 4),0));
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void unused) {
                        super.onPostExecute(unused);
                        pb_loader.setVisibility(View.GONE);
                        // If the folder exists but holds no .mp4 files, the list is swapped for
                        // the "no record" text. The adapter is attached below in either case.
                        if (data.isEmpty()) {
                            tv_no_record_found.setVisibility(View.VISIBLE);
                            my_recycler_view.setVisibility(View.GONE);
                        } else {
                            tv_no_record_found.setVisibility(View.GONE);
                            my_recycler_view.setVisibility(View.VISIBLE);
                        }

                        RecordingAdapter recordingAdapter = new RecordingAdapter(RecordingActivity.this, data);
                        my_recycler_view.setAdapter(recordingAdapter);
                        // A single span turns the grid into a one-column list.
                        GridLayoutManager glm = new GridLayoutManager(RecordingActivity.this, 1);
                        my_recycler_view.setLayoutManager(glm);
                    }
                }.execute();
            } else {
                pb_loader.setVisibility(View.GONE);
            }
        } else {

            // The folder is missing, so there is nothing to scan and the empty-state text is shown
            // straight away.
            pb_loader.setVisibility(View.GONE);
            my_recycler_view.setVisibility(View.GONE);
            tv_no_record_found.setVisibility(View.VISIBLE);
        }
    }


    private void windowManger() {
        Window w = getWindow();
        // The status bar colour only takes effect when translucency is cleared and the window
        // draws system bar backgrounds, so both flag changes come first.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(ContextCompat.getColor(RecordingActivity.this, R.color.colorPrimaryDark));
    }


    @Override
    public void onSelectDirectory(String path) {
        // Saves the picked folder, updates the label and lists the folder's recordings.
        SharedPrefOthers.getLoginInstance(RecordingActivity.this).setDirectory(path);
        tv_recording_dir_change.setText(path);
        mDialog.dismiss();
        loadData();
    }

    @Override
    public void onCancelChooser() {
        // Cancelling leaves the stored directory unchanged.
        mDialog.dismiss();
    }
}
