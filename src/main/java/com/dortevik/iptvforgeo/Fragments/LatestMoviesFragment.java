/*
 * Shows the latest movies as a snapping horizontal list, with a dot picker and an "N of M Records"
 * counter kept in step with it, and handles play, download and favorite actions for each item.
 * onViewCreated reads the login fields from shared preferences, wires both adapters and fills the
 * list from Constants.AllData, while the scroll listener moves the picker, the dot tint and the
 * counter to the first visible item. Play and download clicks store clickedMoviePos and then go
 * through isAnythingDownloading, which asks the shared Constants.fetch manager for its downloads
 * before calling playMovie or showDownloadAlertDialogue. Both of those build the stream URL from
 * the same login fields, and the shared Fetch instance is created lazily in several places with
 * the same configuration.
 */
package com.dortevik.iptvforgeo.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dortevik.iptvforgeo.Activities.DownloadedMoviesActivity;
import com.dortevik.iptvforgeo.Activities.NewDashboardActivity;
import com.dortevik.iptvforgeo.Activities.SharedPrefManager;
import com.dortevik.iptvforgeo.Activities.SharedPrefOthers;
import com.dortevik.iptvforgeo.Activities.SingeltonVolley;
import com.dortevik.iptvforgeo.Adapter.LatestMoviesAdapter;
import com.dortevik.iptvforgeo.Adapter.ViewPagerDotsAdapter;
import com.dortevik.iptvforgeo.CustomPlayerUI.PlayerActivity;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.AppInfo;
import com.dortevik.iptvforgeo.GetterSetter.MovieStreamsGetterSetter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.fetch.fetch2.Fetch;
import com.dortevik.iptvforgeo.fetch.fetch2.FetchConfiguration;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.Infoo;
import com.dortevik.iptvforgeo.utility.KtUtil;
import com.dortevik.iptvforgeo.utility.Node;
import com.dortevik.iptvforgeo.utility.PeekingLinearLayoutManager;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Func;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.io.File;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import needle.Needle;
import needle.UiRelatedTask;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class LatestMoviesFragment extends Fragment implements LatestMoviesAdapter.LatestMovieClickListener {
    private ImageView demoImage;
    private DiscreteScrollView picker;
    private ProgressBar progressBar;
    private RecyclerView lmRecycler;
    /**
     * One zero entry per movie, rebuilt by loadDots and handed to dotsAdapter; only the number of
     * entries is used here, not their values.
     */
    ArrayList<Integer> dotsList = new ArrayList<>();
    private ViewPagerDotsAdapter dotsAdapter;
    private LatestMoviesAdapter moviesAdapter;
    //    To Add Background Images
    private ConstraintLayout root;
    //    To Get Login Information
    private SharedPreferences prefManager;
    private String username;
    private String password;
    private String url;
    private String port;
    private String server_protocol;
    /**
     * Filled from Database.getAllPlayer in playMovie and searched by app name for the player
     * chosen in the "movieValue" preference.
     */
    ArrayList<AppInfo> appInfos = new ArrayList<>();
    private Dialog downloadAlertDialog;
    /**
     * Index into movieStreamsGetterSetters set by the click callbacks and read later, in the
     * dialog's Yes handler or in playMovie, so it must still be a valid index for the current list
     * at that time.
     */
    public int clickedMoviePos = 0;
    /**
     * Inserted between the stream id and the extension in both the play URL and the download URL;
     * it stays empty when the "UUU" preference is missing.
     */
    private String streamSuffix = "";
    /**
     * Reassigned in onViewCreated to the list from Constants.AllData, and that reference is what
     * the adapter, the scroll listener and the click handlers then work with.
     */
    private ArrayList<MovieStreamsGetterSetter> movieStreamsGetterSetters = new ArrayList<>();
    /**
     * Set once in onViewCreated; loadLatestMovies appends "user=..." directly to it, so the
     * resolved value must already end where a query parameter can follow.
     */
    private String apiUrl = "";
    private TextView txtPageCount;

    /**
     * prevPos is the last position pushed to the picker and starts at 0, so settling on the first
     * item does nothing; currentItemPos is the initial tinted dot given to dotsAdapter.
     */
    private int prevPos = 0, currentItemPos = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_latest_movies, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        new Infoo().ldiufsdhfidfjosdfudsfdsfdofidinsudd(requireContext(), "com.dortevik.iptvforgeo");
        // Login values are read once per view creation; missing keys become empty strings, which
        // then end up as empty parts of the stream URLs.
        prefManager = SharedPrefManager.getLoginInstance(requireContext()).getUserData();
        username = prefManager.getString("username", "");
        password = prefManager.getString("password", "");
        url = prefManager.getString("url", "");
        port = prefManager.getString("port", "");
        server_protocol = prefManager.getString("server_protocol", "");

        demoImage = view.findViewById(R.id.demoImg);
        // The listener does nothing, but setting it makes the image clickable.
        demoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        txtPageCount = view.findViewById(R.id.txtPageCount);
        lmRecycler = view.findViewById(R.id.lmRecycler);
        progressBar = view.findViewById(R.id.progressBar);
        root = view.findViewById(R.id.main_layout);
//        To Set Background Image
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        streamSuffix = requireActivity().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("UUU", "");
        picker = view.findViewById(R.id.picker);
        // Horizontal picker that slides on fling above a 1000 threshold with 150 ms transitions;
        // the ScaleTransformer shrinks off-centre items down to 60% of their size, pivoting at the
        // bottom edge.
        picker.setOrientation(DSVOrientation.HORIZONTAL);
        picker.setSlideOnFling(true);
        picker.setSlideOnFlingThreshold(1000);
        picker.setItemTransitionTimeMillis(150);
        picker.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.6f)
                .setPivotY(Pivot.Y.BOTTOM)
                .build());
        // The adapter starts with the empty dotsList; loadDots replaces it with one entry per
        // movie once the movie list is known.
        dotsAdapter = new ViewPagerDotsAdapter(requireContext(), dotsList, currentItemPos);
        picker.setAdapter(dotsAdapter);

        // The movies adapter receives the login fields, and this fragment as the listener for
        // play, download, favorite and focus callbacks.
        moviesAdapter = new LatestMoviesAdapter(requireContext(), movieStreamsGetterSetters, this, username, password, server_protocol, url, port);
        lmRecycler.setAdapter(moviesAdapter);

        // The snap helper makes the list settle on one item per swipe, so the first visible
        // position is the current page.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(lmRecycler);
        lmRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a settled list is handled; dragging and settling states are ignored so the
                // picker is not asked to scroll on every intermediate frame.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }

                if (movieStreamsGetterSetters.size() > 0) {
                    // The cast requires the RecyclerView's layout manager to be a
                    // PeekingLinearLayoutManager; any other manager throws ClassCastException
                    // here.
                    PeekingLinearLayoutManager layoutManager = (PeekingLinearLayoutManager) lmRecycler.getLayoutManager();
                    int pos = layoutManager.findFirstVisibleItemPosition();
                    // Example: with 20 movies, settling on position 3 after 2 scrolls the picker
                    // to 3, tints dot 3 and shows "4 of 20 Records"; settling again on 3 returns
                    // early.
                    if (prevPos == pos) {
                        return;
                    }
                    prevPos = pos;
                    picker.smoothScrollToPosition(pos);
                    dotsAdapter.changeItemTint(pos);
                    txtPageCount.setText((pos + 1) + " of " + movieStreamsGetterSetters.size() + " Records");
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        // apiUrl comes from resolveString with this text and key rather than from a literal;
        // loadLatestMovies is the only place here that reads it.
        apiUrl = resolveString("qV2+QEBpxhwPD+jJbPR+dwmNes0McGWWYEKknrIGvLHTChQX4E7evSMrn+xwCDxaBGpOE9vtubpze+ZuDmVxaCtDv20=", "GWS3eDKYYoaZISBx");
        // The unchecked cast needs the stored list to be an ArrayList at runtime. No request is
        // made on this path, so the progress bar is hidden at once and the dots are built from the
        // stored data.
        movieStreamsGetterSetters = (ArrayList<MovieStreamsGetterSetter>) Constants.AllData.getLatestMovieStreamsGetterSetters();
        moviesAdapter.setInfoList(movieStreamsGetterSetters);
        progressBar.setVisibility(View.GONE);
        loadDots();
    }

    /**
     * Delegates to Node.floccinaucinihilipilification with the encoded text and the key and
     * returns its result unchanged.
     */
    private String resolveString(String encoded, String key) {
        return new Node().floccinaucinihilipilification(encoded, key);
    }

    /**
     * Rebuilds the dot list with one 0 per movie and resets the counter text; for 20 movies that
     * gives twenty zeros and "1 of 20 Records". An empty list gives "1 of 0 Records" and no dots.
     */
    private void loadDots() {
        dotsList = new ArrayList<>();
        txtPageCount.setText("1 of " + movieStreamsGetterSetters.size() + " Records");
        for (int i = 0; i < movieStreamsGetterSetters.size(); i++) {
            dotsList.add(0);
        }
        if (dotsList.size() == movieStreamsGetterSetters.size()) {
            dotsAdapter.setInfoList(dotsList);
        }
        txtPageCount.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the latest movies with the stored username and password and action=get_vod_latest,
     * parses the JSON array into a fresh list and then publishes it to the adapter and dots.
     * Volley calls both listeners on the main thread.
     */
    private void loadLatestMovies() {
        movieStreamsGetterSetters = new ArrayList<>();
        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, apiUrl + "user=" + Uri.encode(username) + "&pass=" + Uri.encode(password) + "&action=get_vod_latest", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String categoryIdText = jsonObject.getString("category_id");
                            // Entries whose category_id is empty or the text "null" are skipped
                            // before getInt, which would throw JSONException on a non-numeric
                            // value and stop the whole parse.
                            if(categoryIdText.isEmpty() || categoryIdText == null || categoryIdText.equals("null")){
                                continue;
                            }
                            int category_id = jsonObject.getInt("category_id");
                            int num = jsonObject.getInt("num");
                            // Fields read with opt... default to "" or 0 when missing; fields read
                            // with get... are required, and a missing one throws JSONException,
                            // which skips publishing and only hides the progress bar.
                            String name = jsonObject.optString("name");
                            String stream_type = jsonObject.getString("stream_type");
                            int stream_id = jsonObject.getInt("stream_id");
                            String stream_icon = jsonObject.getString("stream_icon");
                            String rating = jsonObject.optString("rating");
                            String added = jsonObject.getString("added");
                            int customSid = jsonObject.optInt("custom_sid");
                            String rating_5based = jsonObject.getString("rating_5based");
                            String direct_source = jsonObject.optString("direct_source");
                            String container_extension = jsonObject.getString("container_extension");
                            // Apostrophes are stripped from names before storing, e.g. "Ocean's
                            // Eleven" becomes "Oceans Eleven"; all other fields are stored as
                            // parsed.
                            if (name.contains("'")) {
                                String updatedString = name.replaceAll("'", "");
                                movieStreamsGetterSetters.add(new MovieStreamsGetterSetter(num, updatedString,
                                        stream_type, stream_id, stream_icon, rating, rating_5based, added, category_id, container_extension, customSid, direct_source));
                            } else {
                                movieStreamsGetterSetters.add(new MovieStreamsGetterSetter(num, name,
                                        stream_type, stream_id, stream_icon, rating, rating_5based, added, category_id, container_extension, customSid, direct_source));
                            }
                            // Stops at 100 stored movies; skipped entries don't count toward the
                            // limit.
                            if (movieStreamsGetterSetters.size() == 100) {
                                break;
                            }
                        }
                        // doWork does no real work; the task exists so the adapter update and
                        // loadDots run in thenDoUiRelatedWork on the UI thread after it.
                        Needle.onBackgroundThread().execute(new UiRelatedTask<Integer>() {
                            @Override
                            protected Integer doWork() {
                                return 0;
                            }

                            @Override
                            protected void thenDoUiRelatedWork(Integer output) {
                                // With no movies the counter is hidden instead of showing "1 of 0
                                // Records".
                                if (movieStreamsGetterSetters.size() > 0) {
                                    moviesAdapter.setInfoList(movieStreamsGetterSetters);
                                    loadDots();
                                } else {
                                    txtPageCount.setVisibility(View.GONE);
                                }
                            }
                        });

                        // Hidden right after the task is scheduled, which can be before the list
                        // update has run.
                        progressBar.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        Log.e("call111", "Exception: " + e);
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    // A null or empty body is reported as the server being down, without any
                    // parsing.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(requireContext(), getString(R.string.server_down_error), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the progress bar first, then picks one toast; the checks run in order and
                // the first match wins. Any exception thrown while inspecting the error lands in
                // the catch below.
                progressBar.setVisibility(View.GONE);
                try {
                    // A NoConnectionError is split by local state: if the device reports an active
                    // or connecting network, the message blames the server instead.
                    if (error instanceof NoConnectionError) {
                        ConnectivityManager cm = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = null;
                        if (cm != null) {
                            activeNetwork = cm.getActiveNetworkInfo();
                        }
                        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                            // connected to the internet
                            Toast.makeText(requireContext(), "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            // not connected to the internet
                            Toast.makeText(requireContext(), "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException ||
                            (error.getCause() != null && error.getCause().getMessage() != null
                                    && error.getCause().getMessage().contains("connection"))) {
                        Toast.makeText(requireContext(), "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof MalformedURLException) {
                        Toast.makeText(requireContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                            || error.getCause() instanceof JSONException || error.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(requireContext(), "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(requireContext(), "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(requireContext(), "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                        Toast.makeText(requireContext(), "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                            || error.getCause() instanceof ConnectTimeoutException
                            || error.getCause() instanceof SocketException
                            || (error.getCause() != null && error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(requireContext(), "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(requireContext(), "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(requireContext(), "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 120000 ms, i.e. two minutes per attempt, combined with Volley's default retry count and
        // backoff multiplier.
        int socketTimeout = 120000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        // Queued on the shared queue held by SingeltonVolley.
        SingeltonVolley.getInstance(requireContext()).addToRequestQueue(request);
    }

    @Override
    public void onLatestPlayClick(int pos) {
        // Stored before any branch because both playMovie and the download dialog read the clicked
        // item through this field.
        clickedMoviePos = pos;
        // "max_connections" defaults to "1"; parseInt throws NumberFormatException if the stored
        // value is not a number.
        String maxConnectionsText = SharedPrefManager.getLoginInstance(requireContext()).getUserData().getString("max_connections", "1");
        int max_connections = Integer.parseInt(maxConnectionsText);
        // With more than one allowed connection playback starts at once; with 1 or less,
        // isAnythingDownloading(false) must first find no queued or running download of this app.
        if (max_connections > 1) {
            playMovie();
        } else {
            isAnythingDownloading(false);
        }
    }

    @Override
    public void onLatestDownloadClick(int pos) {
        clickedMoviePos = pos;
        // Downloads always go through the check with fromDownload true, so paused downloads also
        // block a new one.
        isAnythingDownloading(true);
    }

    @Override
    public void onFavChanged(int pos, boolean status) {
        // Updates the item in this fragment's list, mirrors the flag into the shared latest-movies
        // list by stream id through KtUtil, then redraws every row; pos must be a valid index.
        movieStreamsGetterSetters.get(pos).setFave(status);
        KtUtil.Companion.setLatestMoviesFav(movieStreamsGetterSetters.get(pos).getStream_id(),
                status, Constants.AllData.getLatestMovieStreamsGetterSetters());
        moviesAdapter.notifyDataSetChanged();
    }

    @Override
    public void requestMyFocus(CardView tv) {
        // Stores the focused card in NewDashboardActivity's static tv_play_movies field.
        NewDashboardActivity.tv_play_movies = tv;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The stored card belongs to this view, so the static field lets go of it with the view.
        NewDashboardActivity.tv_play_movies = null;
    }

    private void downloadVideo(String downloadLocation, String movieUrl, MovieStreamsGetterSetter
            movieStreamsGetterSetter) {
        progressBar.setVisibility(View.VISIBLE);

        // The target folder is <downloads dir>/<app_name>/Movies/<category name>, under the app's
        // external Downloads directory, so downloads are grouped by category.
        String categoryName = KtUtil.Companion.getMovieCatName(movieStreamsGetterSetter.getCategory_id(), Constants.AllData.getMovieCategoryGetterSetters());
        String folderName = "/" + getString(R.string.app_name) + "/" + "Movies" + "/" + categoryName;
        String mediaStorageDir = requireActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                + folderName;
        if (!new File(mediaStorageDir).exists()) {
            try {
                new File(mediaStorageDir).mkdir();
            } catch (Exception e) {
                Log.e("CHECKING2", e.getMessage());
            }
        }
        String filePath = "file://" + mediaStorageDir + "/" + movieStreamsGetterSetter.getStream_id() +
                "." + movieStreamsGetterSetter.getContainer_extension();
        // The movie URL is trimmed before use; the download gets high priority on any network
        // type.
        final Request request = new Request(movieUrl.trim(), filePath);
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);

        // If no shared Fetch exists yet, one is built with logging on and a limit of three
        // concurrent downloads; both branches then enqueue the same request with the same
        // callbacks.
        if (Constants.fetch == null) {
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(requireContext())
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            // On a successful enqueue the user sees "Downloading..." and is taken to
            // DownloadedMoviesActivity; on failure only the progress bar is hidden and an error
            // toast shown.
            Constants.fetch.enqueue(request, updatedRequest -> {
                //Request was successfully enqueued for download.
                Toast.makeText(requireContext(), "Downloading...", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                Intent movieIntent = new Intent(requireContext(), DownloadedMoviesActivity.class);
                startActivity(movieIntent);
            }, error -> {
                progressBar.setVisibility(View.GONE);
                //An error occurred while enqueuing the request.
                Toast.makeText(requireContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
            });
        } else {
            Constants.fetch.enqueue(request, updatedRequest -> {
                //Request was successfully enqueued for download.
                Toast.makeText(requireContext(), "Downloading...", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                Intent movieIntent = new Intent(requireContext(), DownloadedMoviesActivity.class);
                startActivity(movieIntent);
            }, error -> {
                progressBar.setVisibility(View.GONE);
                //An error occurred while enqueuing the request.
                Toast.makeText(requireContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
            });
        }

    }

    /**
     * Asks the shared Fetch for all downloads and blocks the action if any QUEUED or DOWNLOADING
     * one belongs to this app; PAUSED ones block only downloads, e.g. a paused movie stops a new
     * download but not playback. If nothing blocks, the result is the download dialog or
     * playMovie.
     */
    private void isAnythingDownloading(boolean fromDownload) {
        if (Constants.fetch == null) {
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(requireContext())
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            Constants.fetch.getDownloads(new Func<List<? extends Download>>() {
                @Override
                public void call(@NonNull List<? extends Download> result) {
                    for (int i = 0; i < result.size(); i++) {
                        if ((result.get(i).getStatus() == Status.QUEUED || result.get(i).getStatus() == Status.DOWNLOADING)) {
                            // Only downloads whose file path contains the app name count, which
                            // matches every path downloadVideo builds.
                            if (result.get(i).getFile() != null && result.get(i).getFile().contains(getString(R.string.app_name))) {
                                Toast.makeText(requireContext(), "Wait until previous downloads are completed!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else if (result.get(i).getStatus() == Status.PAUSED && fromDownload) {
                            if (result.get(i).getFile() != null && result.get(i).getFile().contains(getString(R.string.app_name))) {
                                Toast.makeText(requireContext(), "Wait until previous downloads are completed!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    if (fromDownload) {
                        showDownloadAlertDialogue();
                    } else {
                        playMovie();
                    }
                }
            });
        } else {
            // Same check as the branch above, run on the existing shared instance.
            Constants.fetch.getDownloads(new Func<List<? extends Download>>() {
                @Override
                public void call(@NonNull List<? extends Download> result) {
                    for (int i = 0; i < result.size(); i++) {
                        if ((result.get(i).getStatus() == Status.QUEUED || result.get(i).getStatus() == Status.DOWNLOADING)) {
                            if (result.get(i).getFile() != null && result.get(i).getFile().contains(getString(R.string.app_name))) {
                                Toast.makeText(requireContext(), "Wait until previous downloads are completed!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else if (result.get(i).getStatus() == Status.PAUSED && fromDownload) {
                            if (result.get(i).getFile() != null && result.get(i).getFile().contains(getString(R.string.app_name))) {
                                Toast.makeText(requireContext(), "Wait until previous downloads are completed!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    if (fromDownload) {
                        showDownloadAlertDialogue();
                    } else {
                        playMovie();
                    }
                }
            });
        }
    }

    private void showDownloadAlertDialogue() {
        // downloadLocation is read from the "path" preference, defaulting to "phone", and passed
        // on to downloadVideo.
        String downloadLocation = requireActivity().getSharedPreferences("LPTV_PREF",
                Context.MODE_PRIVATE).getString("path", "phone");
        downloadAlertDialog = new Dialog(requireContext(), R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        downloadAlertDialog.setContentView(R.layout.alert_download_limit);
        // The dialog takes 95% of the screen width and height on a transparent window background.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        downloadAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        downloadAlertDialog.getWindow().setLayout(width, height);
        // Not cancelable, so back and outside taps don't close it; only the two buttons do.
        downloadAlertDialog.setCancelable(false);

        Button btnYes = downloadAlertDialog.findViewById(R.id.btn_yes);
        Button btnNo = downloadAlertDialog.findViewById(R.id.btn_no);

        downloadAlertDialog.show();

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAlertDialog.dismiss();
                // The URL is
                // <protocol>://<url>:<port>/movie/<username>/<password>/<stream_id><streamSuffix>.<extension>,
                // using the item at clickedMoviePos when Yes is pressed.
                String downloadMovieUrl = server_protocol + "://" + url + ":" + port + "/movie/"
                        + username + "/" + password + "/"
                        + movieStreamsGetterSetters.get(clickedMoviePos).getStream_id() + streamSuffix + "." +
                        movieStreamsGetterSetters.get(clickedMoviePos).getContainer_extension();
                downloadVideo(downloadLocation, downloadMovieUrl, movieStreamsGetterSetters.get(clickedMoviePos));
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAlertDialog.dismiss();
            }
        });
    }

    private void playMovie() {
        if ((SharedPrefOthers.getLoginInstance(requireContext()).getUserData().getString("movieValue", "")) != null ||
                !SharedPrefOthers.getLoginInstance(requireContext()).getUserData().getString("movieValue", "").equals("")) {
            // Same URL layout as the download URL; it is used only by the external-player branch
            // below.
            String movieUrl = server_protocol + "://" + url + ":" +
                    port + "/movie/" + username + "/" + password + "/"
                    + movieStreamsGetterSetters.get(clickedMoviePos).getStream_id() +
                    streamSuffix + "." + movieStreamsGetterSetters.get(clickedMoviePos).getContainer_extension();

            // The "movieValue" preference picks the player; "Build-In Player", in any letter case,
            // opens the app's own PlayerActivity.
            if (SharedPrefOthers.getLoginInstance(requireContext()).getUserData().getString("movieValue", "").equalsIgnoreCase("Build-In Player")) {
                // A "closeNoInternetActivity" broadcast is sent before the player opens.
                Intent noInternetIntent = new Intent("closeNoInternetActivity");
                requireActivity().sendBroadcast(noInternetIntent);
                // The built-in player gets the stream id, name and list position plus type
                // "latestMovie" rather than a URL.
                Intent intent = new Intent(requireContext(), PlayerActivity.class);
                intent.putExtra("id", movieStreamsGetterSetters.get(clickedMoviePos).getStream_id());
                intent.putExtra("name", movieStreamsGetterSetters.get(clickedMoviePos).getName());
                intent.putExtra("position", clickedMoviePos);
                intent.putExtra("isLive", false);
                intent.putExtra("LiveCheck", "Nothing");
                intent.putExtra("type", "latestMovie");
                startActivity(intent);
            } else {
                Database database = new Database(requireContext());
                appInfos = database.getAllPlayer();
                // Every saved player whose app name equals "movieValue" starts an activity; the
                // loop doesn't stop at the first match.
                for (int i = 0; i < appInfos.size(); i++) {
                    if (appInfos.get(i).getAppName().equals(SharedPrefOthers.getLoginInstance(requireContext()).getUserData().getString("movieValue", ""))) {
                        requireContext().grantUriPermission(appInfos.get(i).getPkgName(), Uri.parse(movieUrl),
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setPackage(appInfos.get(i).getPkgName());
                        intent.setDataAndType(Uri.parse(movieUrl), "video/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records whether the device has the leanback feature in Constants.isRunningOnTv,
        // refreshed on every resume.
        Constants.isRunningOnTv = requireActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        // Makes sure the shared Fetch instance exists, with the same configuration as the other
        // lazy creations, before any click needs it.
        if (Constants.fetch == null) {
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(requireContext())
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
        }
    }
}
