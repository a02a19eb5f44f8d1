/*
 * Shows the details of one movie taken from a list shared with the movie adapter, loads extra
 * information from the server's player API, and lets the user play the movie, download it or mark
 * it as a favorite. onCreate sets up the window and then calls initiate, which reads the intent
 * extras, the stored credentials and the views. get_movie_Detail then fills those views
 * asynchronously through Volley, and SetListener wires the buttons. Both play and download can
 * pass through isAnythingDownloading, which inspects the Fetch download manager shared in
 * Constants before it calls playMovie or showDownloadAlertDialogue, whose confirm button ends in
 * downloadVideo. Play and download build their stream URL the same way, from protocol, host, port,
 * credentials, stream id, a stored suffix and the container extension.
 */
package com.dortevik.iptvforgeo.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.Adapter.MovieStreamsAdapter;
import com.dortevik.iptvforgeo.CustomPlayerUI.PlayerActivity;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.AppInfo;
import com.dortevik.iptvforgeo.GetterSetter.MovieStreamsGetterSetter;
import com.dortevik.iptvforgeo.fetch.fetch2.Fetch;
import com.dortevik.iptvforgeo.fetch.fetch2.FetchConfiguration;
import com.dortevik.iptvforgeo.utility.BaseActivity;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.FileUtils;
import com.dortevik.iptvforgeo.utility.Infoo;
import com.dortevik.iptvforgeo.utility.KtUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.File;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Screen state comes from three places: views found in initiate, connection settings read from the
 * login preferences, and the selected movie, identified both by position in the shared list and by
 * streamID from the intent.
 */
public class MovieDetailActivity extends BaseActivity {
    /**
     * position indexes movieStreamsGetterSetters and drives every play, download and favorite
     * action. streamID comes from the intent and is used for the detail request and the favorite
     * check. Both default to 0 when the extras are absent.
     */
    int position, streamID;
    /**
     * These are read from the login preferences in initiate and joined by plain concatenation into
     * the API and stream URLs, so an empty value leaves a gap in the URL instead of causing a
     * failure.
     */
    String userName, password, url, port, server_protocol;
    SharedPreferences prefManager;
    TextView MovieName;
    CardView tvPlay, tvDownload;
    ImageView logo;
    ImageView iconFavorite, iconNotFavorite;
    LinearLayout btnBack;
    ProgressBar tv_detail_ProgressBar;
    TextView tv_director_info, tv_release_date_info, tv_movie_info, tv_movie_duration_info, tv_genre_info, tv_cast_info;
    ImageView iv_favourite, iv_movie_image, coverImage, coverImageShadow;
    RatingBar rating;
    private Database database;
    /**
     * Appended directly after the stream id in play and download URLs and loaded from the "UUU"
     * preference. It is empty by default, in which case that URL segment is just the id.
     */
    String streamSuffix = "";
    BlurView headBlur;
    /**
     * initiate and onResume assign the adapter's static list to this field, so afterwards it
     * refers to the same list object the adapter holds.
     */
    List<MovieStreamsGetterSetter> movieStreamsGetterSetters = new ArrayList<>();
    /**
     * Filled from the database in playMovie and matched by app name against the chosen player
     * preference.
     */
    ArrayList<AppInfo> appInfos=new ArrayList<>();
    /**
     * Kept in a field so that the confirm and cancel listeners, which run later, dismiss the same
     * dialog instance that was shown.
     */
    Dialog downloadAlertDialog;
    LinearLayout root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_movie_details);
        // If any of the live, movie or series category lists in the shared data is empty, the
        // splash screen is opened with isFromLogin set and finishAffinity closes the activities in
        // this task.
        if (Constants.AllData.getLiveCategoryGetterSetters().isEmpty() || Constants.AllData.getMovieCategoryGetterSetters().isEmpty() || Constants.AllData.getSeriesCategoryGetterSetters().isEmpty()) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("isFromLogin", true);
            startActivity(intent);
            finishAffinity();
        }
        windowManger();
        database = new Database(this);
        // initiate must run before the request and the listeners below, because it assigns the
        // credentials, views and movie list that both of them read.
        initiate();
        // Starts the asynchronous detail request. The views it fills are updated later, in the
        // Volley callbacks.
        get_movie_Detail(userName,
                password,
                streamID);
        SetListener();
        // On a TV device the play card is made focusable in touch mode so that requestFocus can
        // give it the initial D-pad focus.
        if (Constants.isRunningOnTv) {
            tvPlay.setFocusableInTouchMode(true);
        }
        tvPlay.requestFocus();
    }

    /**
     * Returns RenderEffect-based blur on Android 12 (API 31, S) and newer, and RenderScript-based
     * blur on older versions.
     */
    private BlurAlgorithm getBlurAlgorithm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return new RenderEffectBlur();
        else
            return new RenderScriptBlur(this);
    }

    /**
     * Shown instead of playing or downloading when the isProviderValid preference is "0". It
     * reuses the download dialog layout with its own message and button labels. Both buttons only
     * dismiss it, and setCancelable(false) keeps back presses and outside taps from closing it.
     */
    private void showUnknownProviderDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        dialog.setContentView(R.layout.alert_download_limit);
        // The dialog takes 95% of the screen in each direction. On a 1080 x 1920 pixel display
        // that is 1026 x 1824 pixels after the int cast.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        // The transparent window background lets the layout draw its own shape without the default
        // dialog background behind it.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(width, height);
        dialog.setCancelable(false);

        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        Button btn_yes = dialog.findViewById(R.id.btn_yes);
        Button btn_no = dialog.findViewById(R.id.btn_no);

        txtMessage.setText("Your Provider has not provided official app. Please contact to your service provider.");
        btn_yes.setText("Ok");
        btn_no.setText("Cancel");


        // The listeners are attached after show. Clicks are handled on the main thread, so none
        // can be delivered before this method returns.
        dialog.show();

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
    }

    /**
     * Asks for confirmation before downloading the selected movie. On confirm it builds the stream
     * URL and passes it to downloadVideo together with the stored "path" preference, which
     * defaults to "phone".
     */
    private void showDownloadAlertDialogue() {
        String location=getSharedPreferences("LPTV_PREF",MODE_PRIVATE).getString("path","phone");
        downloadAlertDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        downloadAlertDialog.setContentView(R.layout.alert_download_limit);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        downloadAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        downloadAlertDialog.getWindow().setLayout(width, height);
        downloadAlertDialog.setCancelable(false);


        Button btn_yes = downloadAlertDialog.findViewById(R.id.btn_yes);
        Button btn_no = downloadAlertDialog.findViewById(R.id.btn_no);


        downloadAlertDialog.show();

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so it is already gone when downloadVideo shows
                // the progress bar and its toasts.
                downloadAlertDialog.dismiss();
                // The URL is protocol, "://", host, ":", port, "/movie/", user name, password,
                // then the stream id with streamSuffix, a dot and the container extension. With
                // stream id 42, an empty suffix and extension mkv, the last segment is 42.mkv. The
                // local url shadows the field, which is why the host is read through
                // MovieDetailActivity.this.url.
                String url = server_protocol +
                        "://" +
                        MovieDetailActivity.this.url +
                        ":" +
                        port +
                        "/movie/" +
                        userName +
                        "/" +
                        password +
                        "/" +
                        movieStreamsGetterSetters
                                .get(position)
                                .getStream_id() +
                        streamSuffix +
                        "." +
                        movieStreamsGetterSetters
                                .get(position)
                                .getContainer_extension();
                downloadVideo(location,url,movieStreamsGetterSetters.get(position));

            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAlertDialog.dismiss();

            }
        });
    }

    /**
     * root must already be assigned, because it is the view whose drawing is blurred behind
     * headBlur. initiate sets root just before calling this method.
     */
    private void setUpBlurView() {
        new Infoo().ldiufsdhfidfjosdfudsfdsfdofidinsudd(this, "com.dortevik.iptvforgeo");
        headBlur = findViewById(R.id.rl_settings);
        View decorView = getWindow().getDecorView();
        // Each blur frame is first cleared with the window background, so transparent parts of
        // root don't leave old pixels in the blurred image.
        Drawable windowBackground = decorView.getBackground();
        BlurAlgorithm algorithm = getBlurAlgorithm();
        headBlur.setupWith(root, algorithm)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(Constants.BLUR_VIEW_RADIUS);
    }

    /**
     * Queues the movie file on the shared Fetch instance, creating that instance on first use. The
     * file goes under the app-specific Downloads folder, in "<app name>/Movies/<category name>",
     * and is named by stream id and container extension. The progress bar stays visible until
     * Fetch reports the result of the enqueue.
     */
    private void downloadVideo(String location, String fileURL, MovieStreamsGetterSetter movieStreamsGetterSetter) {

        tv_detail_ProgressBar.setVisibility(View.VISIBLE);
        // The category name is looked up from the movie's category id in the shared movie category
        // list and becomes the last folder in the path.
        String catName = KtUtil.Companion.getMovieCatName(movieStreamsGetterSetter.getCategory_id(), Constants.AllData.getMovieCategoryGetterSetters());
        String path1 = "/" + getString(R.string.app_name) + "/Movies/" + catName;
        String path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + path1;
        // File.mkdir creates only the last folder of the path and reports failure by returning
        // false rather than by throwing, so the catch only sees errors such as a
        // SecurityException.
        if (!(new File(path).exists())) {
            try {
                new File(path).mkdir();
            } catch (Exception e) {
                Log.e("CHECKING2", e.getMessage());
            }
        }
        final String file = "file://" + path + "/" + movieStreamsGetterSetter.getStream_id() + "." + movieStreamsGetterSetter.getContainer_extension();
        final Request request = new Request(fileURL.trim(), file);
        // High priority and any network type, so the download isn't held back waiting for a
        // particular kind of connection.
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);
        // Constants.fetch is shared across screens. When it is absent, it is built here with
        // logging enabled and at most three concurrent downloads, and the TV flag and fragment
        // manager globals are refreshed at the same time.
        if (Constants.fetch == null) {
            Constants.mFragmentManager = getSupportFragmentManager();
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true).setDownloadConcurrentLimit(3).build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);

            // Success here means the request was queued, not that the file has finished. The
            // callback then opens the downloaded-movies screen.
            Constants.fetch.enqueue(request, updatedRequest -> {
                Toast.makeText(MovieDetailActivity.this, "Downloading...", Toast.LENGTH_SHORT).show();
                tv_detail_ProgressBar.setVisibility(View.GONE);
                startActivity(new Intent(MovieDetailActivity.this, DownloadedMoviesActivity.class));
            }, error -> {
                tv_detail_ProgressBar.setVisibility(View.GONE);
                Toast.makeText(MovieDetailActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            });
        } else {
            Constants.fetch.enqueue(request, updatedRequest -> {
                Toast.makeText(MovieDetailActivity.this, "Downloading...", Toast.LENGTH_SHORT).show();
                tv_detail_ProgressBar.setVisibility(View.GONE);
                startActivity(new Intent(MovieDetailActivity.this, DownloadedMoviesActivity.class));
            }, error -> {
                tv_detail_ProgressBar.setVisibility(View.GONE);
                Toast.makeText(MovieDetailActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * Checks the shared Fetch downloads before a play or a download. A queued or running download
     * of this app blocks both actions, while a paused one blocks only a new download. Only entries
     * whose file path contains the app name string count. The first blocking entry shows a toast
     * and stops the scan. If nothing blocks, isFromDownload chooses between the confirmation
     * dialog and playback. For example, a single paused entry lets playback through but stops a
     * download.
     */
    private void isAnythingDownloading(boolean isFromDownload) {
        if (Constants.fetch == null) {
            Constants.mFragmentManager = getSupportFragmentManager();
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true).setDownloadConcurrentLimit(3).build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            // The list arrives in a callback, so the decision below runs after this method has
            // already returned.
            Constants.fetch.getDownloads(result -> {
                boolean isDownloading = false;
                for (int i = 0; i < result.size(); i++) {
                    // An entry with a null file path never counts, whatever its status.
                    if ((result.get(i).getStatus() == Status.QUEUED || result.get(i).getStatus() == Status.DOWNLOADING) && result.get(i).getFile() != null && result.get(i).getFile().contains(getString(R.string.app_name))) {
                        isDownloading = true;
                        Toast.makeText(this, "Wait until previous downloads are completed!", Toast.LENGTH_SHORT).show();
                        break;
                    } else if (result.get(i).getStatus() == Status.PAUSED && isFromDownload && result.get(i).getFile() != null && result.get(i).getFile().contains(getString(R.string.app_name))) {
                        isDownloading = true;
                        Toast.makeText(this, "Wait until previous downloads are completed!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                if (!isDownloading) {
                    if (isFromDownload) {
                        showDownloadAlertDialogue();
                    } else {
                        playMovie();
                    }
                }
            });
        } else {
            // Same scan as above, run against the instance that already exists.
            Constants.fetch.getDownloads(result -> {
                boolean isDownloading = false;
                for (int i = 0; i < result.size(); i++) {
                    if ((result.get(i).getStatus() == Status.QUEUED || result.get(i).getStatus() == Status.DOWNLOADING) && result.get(i).getFile() != null && result.get(i).getFile().contains(getString(R.string.app_name))) {
                        isDownloading = true;
                        Toast.makeText(this, "Wait until previous downloads are completed!", Toast.LENGTH_SHORT).show();
                        break;
                    } else if (result.get(i).getStatus() == Status.PAUSED && isFromDownload && result.get(i).getFile() != null && result.get(i).getFile().contains(getString(R.string.app_name))) {
                        isDownloading = true;
                        Toast.makeText(this, "Wait until previous downloads are completed!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                if (!isDownloading) {
                    if (isFromDownload) {
                        showDownloadAlertDialogue();
                    } else {
                        playMovie();
                    }


                }
            });
        }
    }

    /**
     * Wires the play card, the download card and the two favorite icons. It must run after
     * initiate has found these views.
     */
    private void SetListener() {
        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored isProviderValid of "0" blocks both actions with the provider dialog.
                // The default "1" lets them through.
                if (getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getString("isProviderValid", "1").equals("0")) {
                    showUnknownProviderDialog();
                } else {
                    isAnythingDownloading(true);
                }
            }
        });
        tvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getString("isProviderValid", "1").equals("0")) {
                    showUnknownProviderDialog();
                } else {
                    // max_connections from the login data decides whether playback skips the
                    // download check. With "2" or more, playback starts at once. With the default
                    // "1", it first goes through isAnythingDownloading(false).
                    if (Integer.parseInt(SharedPrefManager.getLoginInstance(MovieDetailActivity.this).getUserData().getString("max_connections", "1")) > 1) {
                        playMovie();
                    } else {
                        isAnythingDownloading(false);
                    }
                }
            }
        });
        // Shown when the movie is a favorite. It deletes the entry by stream id and user name,
        // clears the fave flag on the list item, and switches the marker and both icons to the
        // not-favorite state.
        iconFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Database db = new Database(MovieDetailActivity.this);
                db.RemoveFavMovie(movieStreamsGetterSetters.get(position).getStream_id(), userName);
                Toast.makeText(MovieDetailActivity.this, "Removed from favorites", Toast.LENGTH_SHORT).show();
                iv_favourite.setVisibility(View.GONE);
                movieStreamsGetterSetters.get(position).setFave(false);
                iconNotFavorite.setVisibility(View.VISIBLE);
                iconFavorite.setVisibility(View.GONE);
            }
        });
        iconNotFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Database db = new Database(MovieDetailActivity.this);
                // Stores a new entry built field by field from the selected list item and tagged
                // with the user name, so favorites are kept per account.
                db.addFavMovie(new MovieStreamsGetterSetter(movieStreamsGetterSetters.get(position).getNum(),
                        movieStreamsGetterSetters.get(position).getName(),
                        movieStreamsGetterSetters.get(position).getStream_type(),
                        movieStreamsGetterSetters.get(position).getStream_id(),
                        movieStreamsGetterSetters.get(position).getStream_icon(),
                        movieStreamsGetterSetters.get(position).getRating(),
                        movieStreamsGetterSetters.get(position).getRating_5based(),
                        movieStreamsGetterSetters.get(position).getAdded(),
                        movieStreamsGetterSetters.get(position).getCategory_id(),
                        movieStreamsGetterSetters.get(position).getContainer_extension(),
                        movieStreamsGetterSetters.get(position).getCustom_sid(),
                        userName), userName);
                // The in-memory list item is updated as well, so anything reading the shared list
                // sees the new favorite state.
                movieStreamsGetterSetters.get(position).setFave(true);
                Toast.makeText(MovieDetailActivity.this, "Added to favorites", Toast.LENGTH_SHORT).show();
                iv_favourite.setVisibility(View.VISIBLE);
                iconFavorite.setVisibility(View.VISIBLE);
                iconNotFavorite.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Chooses the player from the "movieValue" preference. A value equal to "Build-In Player",
     * ignoring case, opens the app's own PlayerActivity. Any other value is looked up by name
     * among the players stored in the database, and the stream URL is sent to the matching app as
     * a video view intent.
     */
    private void playMovie() {
        if (SharedPrefOthers.getLoginInstance(this).getUserData().getString("movieValue", "") != null || !SharedPrefOthers.getLoginInstance(this).getUserData().getString("movieValue", "").equals("")) {
            String url = server_protocol + "://" + this.url + ":" + port +
                    "/movie/" +
                    userName +
                    "/" +
                    password +
                    "/" +
                    movieStreamsGetterSetters.get(position).getStream_id() +
                    streamSuffix
                    + "."
                    + movieStreamsGetterSetters.get(position).getContainer_extension();
            if (SharedPrefOthers.getLoginInstance(this).getUserData().getString("movieValue", "").equalsIgnoreCase("Build-In Player")) {

                // A broadcast with the action closeNoInternetActivity is sent before the player
                // starts.
                sendBroadcast(new Intent("closeNoInternetActivity"));
                Constants.mFragmentManager = getSupportFragmentManager();
                // The built-in player receives the stream id, title and list position, with isLive
                // false, LiveCheck "Nothing" and type "movie". The URL built above is not passed
                // to it.
                Intent intent = new Intent(this, PlayerActivity.class);
                intent.putExtra("id", movieStreamsGetterSetters.get(position).getStream_id());
                intent.putExtra("name", movieStreamsGetterSetters.get(position).getName());
                intent.putExtra("position", position);
                intent.putExtra("isLive", false);
                intent.putExtra("LiveCheck", "Nothing");
                intent.putExtra("type", "movie");
                startActivity(intent);

            } else {
                // Every stored player whose app name equals the preference gets its own launch, so
                // two entries with the same name would each start an activity.
                appInfos=new Database(this).getAllPlayer();
                for (int i = 0; i < appInfos.size(); i++) {
                    if (appInfos.get(i).getAppName().equals(SharedPrefOthers.getLoginInstance(this).getUserData().getString("movieValue", ""))) {
                        // Read and write permission for the stream URI is granted to the target
                        // package before the intent is sent.
                        this.grantUriPermission(appInfos.get(i).getPkgName(), Uri.parse(url), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setPackage(appInfos.get(i).getPkgName());
                        intent.setDataAndType(Uri.parse(url), "video/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds views and loads state in a fixed order. First come root and its custom background, so
     * the blur has a view to attach to. Then come the intent extras, the shared movie list, the
     * credentials and the stream suffix, and finally the favorite state of streamID for the
     * current user.
     */
    private void initiate() {
        root=findViewById(R.id.main_layout);
        // Constants.bgImage holds either a file path or "default", which keeps the layout's own
        // background. A path is turned into a drawable by reading the file from disk.
        if(!Constants.bgImage.equals("default")){
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        setUpBlurView();
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        position = getIntent().getIntExtra("position", 0);
        streamID = getIntent().getIntExtra("streamID", 0);
        // The movie list is not passed in the intent. It is read from the adapter's static field,
        // so position only has meaning against that list.
        movieStreamsGetterSetters = MovieStreamsAdapter.infoList;
        // The credentials and server parts come from the login preferences and default to empty
        // strings.
        prefManager = SharedPrefManager.getLoginInstance(this).getUserData();
        userName = prefManager.getString("username", "");
        password = prefManager.getString("password", "");
        this.url = prefManager.getString("url", "");
        port = prefManager.getString("port", "");
        server_protocol = prefManager.getString("server_protocol", "");
        MovieName = findViewById(R.id.tv_movie_name);
        tv_detail_ProgressBar = findViewById(R.id.tv_detail_ProgressBar);
        tvPlay = findViewById(R.id.tv_play);
        tvDownload = findViewById(R.id.tv_download);
        iconFavorite = findViewById(R.id.iconFavorite);
        iconNotFavorite = findViewById(R.id.iconNotFavorite);
        tv_director_info = findViewById(R.id.tv_director_info);
        tv_release_date_info = findViewById(R.id.tv_release_date_info);
        tv_movie_info = findViewById(R.id.tv_movie_info);
        tv_movie_duration_info = findViewById(R.id.tv_movie_duration_info);
        tv_genre_info = findViewById(R.id.tv_genre_info);
        tv_cast_info = findViewById(R.id.tv_cast_info);
        iv_favourite = findViewById(R.id.iv_favourite);
        iv_movie_image = findViewById(R.id.iv_movie_image);
        coverImage = findViewById(R.id.coverImage);
        streamSuffix = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getString("UUU", "");
        coverImageShadow = findViewById(R.id.coverImageShadow);
        rating = findViewById(R.id.rating);
        // The title comes from the list at position, so position has to be within the list's
        // range. The detail request fills in the remaining fields later.
        if (movieStreamsGetterSetters != null) {
            MovieName.setText(movieStreamsGetterSetters.get(position).getName());
        }

        Database db = new Database(this);
        // The marker and icons follow whether streamID appears in this user's favorites. A
        // non-matching entry before the match shows the not-favorite state, and the match then
        // overrides it. With no favorites at all the loop doesn't run, and the layout's initial
        // visibility stays as it is.
        List favMovie = db.getFavMovie(userName);
        for (int i = 0; i < favMovie.size(); i++) {
            if (streamID == ((MovieStreamsGetterSetter) favMovie.get(i)).getStream_id()) {
                iv_favourite.setVisibility(View.VISIBLE);
                iconFavorite.setVisibility(View.VISIBLE);
                iconNotFavorite.setVisibility(View.GONE);
                // stop at the match so later favorites don't reset the icons
                break;
            } else {
                iv_favourite.setVisibility(View.GONE);
                iconNotFavorite.setVisibility(View.VISIBLE);
                iconFavorite.setVisibility(View.GONE);
            }
        }
        logo = findViewById(R.id.logo);
        // The logo opens the dashboard without finishing this screen.
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MovieDetailActivity.this, NewDashboardActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // On every resume, the status and navigation bars are hidden in sticky immersive mode.
        // Then position, streamID, the shared list and the favorite state are read again.
        findViewById(R.id.main_layout).setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        position = getIntent().getIntExtra("position", 0);
        streamID = getIntent().getIntExtra("streamID", 0);
        // When the shared Fetch is gone, it is rebuilt together with the theme. themeType 0
        // follows the system, 1 forces light mode and reads lightImage, and any other value forces
        // dark mode and reads darkImage. Each image path defaults to "default".
        if (Constants.fetch == null) {
            Constants.mFragmentManager = getSupportFragmentManager();
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true).setDownloadConcurrentLimit(3).build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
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
            if(!Constants.bgImage.equals("default")){
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }
        movieStreamsGetterSetters = MovieStreamsAdapter.infoList;
        Database db = new Database(this);
        List favMovie = db.getFavMovie(userName);
        // This loop only switches the icons to the favorite state when a match is found. With no
        // match, the icons keep whatever state they already had.
        for (int i = 0; i < favMovie.size(); i++) {
            if (streamID == ((MovieStreamsGetterSetter) favMovie.get(i)).getStream_id()) {
                iv_favourite.setVisibility(View.VISIBLE);
                iconFavorite.setVisibility(View.VISIBLE);
                iconNotFavorite.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The status bar colour only takes effect when translucent status is cleared and the window
     * draws system bar backgrounds, which is why both flag changes come first.
     */
    private void windowManger() {
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Requests the movie's details with the get_vod_info action of the server's player API. The
     * user name and password are URI-encoded, so characters such as "&" or spaces can't break the
     * query. The "info" object fills the poster, cast, rating, director, genre, release date,
     * duration, description and backdrop, using "N/A" or a fallback image for each missing key.
     */
    private void get_movie_Detail(final String userName, final String password, int stream_id) {
        tv_detail_ProgressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, server_protocol +
                "://" + this.url + ":" + this.port +
                "/player_api.php?username=" + Uri.encode(userName) + "&" + "password=" + Uri.encode(password) + "&action=get_vod_info&vod_id=" + stream_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // A null or empty body is treated as the server being down: a toast is shown and
                // the screen closes through onBackPressed.
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // getJSONObject throws if "info" is missing or is not an object. Control
                        // then jumps to the catch below, which leaves every view as laid out.
                        JSONObject finalObj = obj.getJSONObject("info");

                        if (finalObj.has("movie_image")) {
                            String movie_image = finalObj.getString("movie_image");

                            // Glide shows a loading drawable from the theme while the poster loads
                            // and a no-poster drawable if loading fails.
                            Glide.with(MovieDetailActivity.this)
                                    .load(movie_image)
                                    .placeholder(FileUtils.getAttributeDrawable(MovieDetailActivity.this, R.attr.loading_poster_thumbnail))
                                    .error(FileUtils.getAttributeDrawable(MovieDetailActivity.this, R.attr.no_poster_thumbnail))
                                    .into(iv_movie_image);
                        } else {
                            iv_movie_image.setImageDrawable(FileUtils.getAttributeDrawable(MovieDetailActivity.this, R.attr.no_poster_thumbnail));
                        }

                        if (finalObj.has("cast")) {
                            String cast = finalObj.getString("cast");
                            tv_cast_info.setText(cast);
                        } else {
                            tv_cast_info.setText("N/A");
                        }

                        if (finalObj.has("rating")) {
                            // A rating that is empty or isn't numeric counts as 0.
                            rating.setRating((float) finalObj.optDouble("rating", 0));
                        } else {
                            rating.setRating(0);
                        }

                        if (finalObj.has("director")) {
                            String director = finalObj.getString("director");
                            tv_director_info.setText(director);
                        } else {
                            tv_director_info.setText("N/A");
                        }

                        if (finalObj.has("genre")) {
                            String genre = finalObj.getString("genre");
                            tv_genre_info.setText(genre);
                        } else {
                            tv_genre_info.setText("N/A");
                        }

                        if (finalObj.has("releasedate")) {
                            String releaseDate = finalObj.getString("releasedate");
                            tv_release_date_info.setText(releaseDate);
                        } else {
                            tv_release_date_info.setText("N/A");
                        }

                        if (finalObj.has("duration")) {
                            String duration = finalObj.getString("duration");
                            tv_movie_duration_info.setText(duration);
                        } else {
                            tv_movie_duration_info.setText("N/A");
                        }

                        if (finalObj.has("description")) {
                            String description = finalObj.getString("description");
                            tv_movie_info.setVisibility(View.VISIBLE);
                            tv_movie_info.setText(description);
                        } else {
                            tv_movie_info.setVisibility(View.GONE);
                            // The text is still set while the view is hidden, so the view holds
                            // "N/A" if it is made visible again.
                            tv_movie_info.setText("N/A");
                        }

                        if (finalObj.has("backdrop_path")){

                            // Only the first backdrop URL is used. An empty array makes
                            // getString(0) throw and skips to the catch, while the fields already
                            // set above keep their values.
                            String path_url = finalObj.getJSONArray("backdrop_path").getString(0);

                            // Loaded through a Picasso Target so that the placeholder, the loaded
                            // bitmap and the error drawable are each set on coverImage from the
                            // callbacks.
                            Picasso.with(MovieDetailActivity.this)
                                    .load(path_url)
                                    .placeholder(FileUtils.getAttributeDrawable(MovieDetailActivity.this, R.attr.loading_poster_backdrop))
                                    .error(FileUtils.getAttributeDrawable(MovieDetailActivity.this, R.attr.no_poster_backdrop ))
                                    .into(new Target() {
                                        @Override
                                        public void onBitmapLoaded (final Bitmap bitmap, Picasso.LoadedFrom from){

                                            coverImage.setImageBitmap(bitmap);

                                        }

                                        @Override
                                        public void onBitmapFailed(Drawable errorDrawable) {
                                            coverImage.setImageDrawable(errorDrawable);
                                        }

                                        @Override
                                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                                            coverImage.setImageDrawable(placeHolderDrawable);
                                        }
                                    });

                        } else {
                            coverImage.setImageDrawable(FileUtils.getAttributeDrawable(MovieDetailActivity.this, R.attr.no_poster_backdrop ));
                        }

                        // Reached only when every field parsed, so the progress bar is hidden here
                        // on success and in the catch on failure.
                        tv_detail_ProgressBar.setVisibility(View.GONE);

                    }
                    catch (Exception e) {
                        Log.d("call", "Exception: " + e.toString());
                        tv_detail_ProgressBar.setVisibility(View.GONE);
                    }

                } else {
                    Toast.makeText(MovieDetailActivity.this, getString(R.string.server_down_error), Toast.LENGTH_SHORT).show();
                    tv_detail_ProgressBar.setVisibility(View.GONE);
                    onBackPressed();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    tv_detail_ProgressBar.setVisibility(View.GONE);
                    // This branch comes before the NetworkError check because Volley's
                    // NoConnectionError is a subclass of NetworkError. The active network state
                    // then separates a server that can't be reached from a device that is offline.
                    if (error instanceof NoConnectionError) {
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = null;
                        if (cm != null) {
                            activeNetwork = cm.getActiveNetworkInfo();
                        }
                        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                            // device is online but the server can't be reached.
                            Toast.makeText(MovieDetailActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            // no internet connection.
                            Toast.makeText(MovieDetailActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException || (error.getCause() != null && error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("connection"))) {
                        // Reached for a NetworkError, a ConnectException cause, or a cause message
                        // containing lowercase "connection". The test is case-sensitive, so a
                        // message such as "Connection timed out" doesn't match here and can reach
                        // the timeout branch below.
                        Toast.makeText(MovieDetailActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof MalformedURLException) {
                        Toast.makeText(MovieDetailActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                            || error.getCause() instanceof JSONException
                            || error.getCause() instanceof XmlPullParserException) {
                        // Covers Volley's ParseError and parse-related causes from JSON, XML or an
                        // illegal state.
                        Toast.makeText(MovieDetailActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(MovieDetailActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(MovieDetailActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                        // A ServerError is matched either as the error itself or as its cause.
                        Toast.makeText(MovieDetailActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                            || error.getCause() instanceof ConnectTimeoutException
                            || error.getCause() instanceof SocketException
                            || (error.getCause() != null && error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("Connection timed out"))) {
                        // Matches Volley's TimeoutError, socket and connect timeout causes, any
                        // SocketException, and cause messages containing "Connection timed out".
                        Toast.makeText(MovieDetailActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MovieDetailActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }

                }
                catch (Exception e) {
                    // If the classification itself throws, the exception text and a generic retry
                    // message are shown as two toasts.
                    Toast.makeText(MovieDetailActivity.this, "" + e, Toast.LENGTH_SHORT).show();
                    Toast.makeText(MovieDetailActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Each attempt may wait 60000 * 2 = 120000 ms, two minutes, before timing out. The retry
        // count and backoff keep Volley's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000 * 2,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes onto the app-wide Volley queue, obtained with the application context
        // rather than this activity.
        SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

}
