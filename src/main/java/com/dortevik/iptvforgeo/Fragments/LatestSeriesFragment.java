/*
 * Shows the latest series as a horizontally snapping list, with a dot picker and an "N of M
 * Records" counter that follow the list's position. On view creation it reads the stored
 * credentials and takes the latest-series list already loaded in Constants.AllData. It hands that
 * list to LatestSeriesAdapter and builds one dot per item through loadDots. A scroll listener
 * keeps the picker, its tinted dot and the counter in step with the page the recycler settles on.
 * loadLatestSeries fetches the same kind of list from the server, capped at 100 items, and reports
 * failures with toasts. Play clicks, favourite toggles and focus requests come back from the
 * adapter through the listener methods, which index into the current list.
 */
package com.dortevik.iptvforgeo.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.recyclerview.widget.SnapHelper;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.dortevik.iptvforgeo.Activities.NewDashboardActivity;
import com.dortevik.iptvforgeo.Activities.SeasonActivity;
import com.dortevik.iptvforgeo.Activities.SharedPrefManager;
import com.dortevik.iptvforgeo.Activities.SingeltonVolley;
import com.dortevik.iptvforgeo.Adapter.LatestSeriesAdapter;
import com.dortevik.iptvforgeo.Adapter.ViewPagerDotsAdapter;
import com.dortevik.iptvforgeo.GetterSetter.SeriesStreamsGetterSetter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.KtUtil;
import com.dortevik.iptvforgeo.utility.Node;
import com.dortevik.iptvforgeo.utility.PeekingLinearLayoutManager;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import needle.Needle;
import needle.UiRelatedTask;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as its own adapter's click listener, so the positions it receives index
 * seriesStreamsGetterSetters as the adapter last saw it.
 */
public class LatestSeriesFragment extends Fragment implements LatestSeriesAdapter.LatestSeriesClickListener {

    private RecyclerView lsRecycler;
    private LatestSeriesAdapter seriesAdapter;
    /**
     * Starts empty so the adapter can be built before data arrives. It is later replaced, not
     * filled, so the adapter must be handed each new list through setInfoList.
     */
    private ArrayList<SeriesStreamsGetterSetter> seriesStreamsGetterSetters = new ArrayList<>();
    /**
     * Only serverUrl gets an initial value here; username and password stay null until
     * onViewCreated reads them.
     */
    private String username, password, serverUrl = "";
    private SharedPreferences prefManager;
    private ProgressBar progressBar;
    private DiscreteScrollView picker;
    private ViewPagerDotsAdapter dotsAdapter;
    ArrayList<Integer> dotsList = new ArrayList<>();
    private TextView txtPageCount;
    /**
     * prevPos remembers the last page the scroll listener handled, so repeated idle events on the
     * same page do no work. currentItemPos is only the initial tint index given to the dots
     * adapter.
     */
    private int prevPos = 0, currentItemPos = 0, totalPages = 0, currentPage = 1;
    private ConstraintLayout root;
    private boolean incrementPage = false, decrementPage = false;

    public LatestSeriesFragment() {
    }

    /**
     * Returns whatever Node's method yields for the given pair of strings; a new Node is made on
     * every call.
     */
    private String getDecodedValue(String base64, String key) {
        Node node = new Node();
        return node.floccinaucinihilipilification(base64, key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_latest_series, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The credentials default to "" when nothing is stored, and they are later encoded into
        // the request URL.
        prefManager = SharedPrefManager.getLoginInstance(requireContext()).getUserData();
        username = prefManager.getString("username", "");
        password = prefManager.getString("password", "");
        txtPageCount = view.findViewById(R.id.txtPageCount);
        lsRecycler = view.findViewById(R.id.lsRecycler);
        progressBar = view.findViewById(R.id.progressBar);
        root = view.findViewById(R.id.main_layout);
        // "default" means keep the layout's own background; any other value is used as a file path
        // for the image.
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        picker = view.findViewById(R.id.picker);
        // The picker pages one dot at a time: a fling past velocity 1000 slides it, each move
        // animates in 150 ms, and off-centre dots shrink to 60% from their bottom edge.
        picker.setOrientation(DSVOrientation.HORIZONTAL);
        picker.setSlideOnFling(true);
        picker.setSlideOnFlingThreshold(1000);
        picker.setItemTransitionTimeMillis(150);
        picker.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.6f)
                .setPivotY(Pivot.Y.BOTTOM)
                .build());
        // The adapter starts with the empty dotsList; loadDots later replaces it with one entry
        // per series.
        dotsAdapter = new ViewPagerDotsAdapter(requireContext(), dotsList, currentItemPos);
        picker.setAdapter(dotsAdapter);

        seriesAdapter = new LatestSeriesAdapter(requireContext(), seriesStreamsGetterSetters, this);
        lsRecycler.setAdapter(seriesAdapter);


        // PagerSnapHelper makes the recycler settle on exactly one item, so the first visible
        // position equals the current page.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(lsRecycler);

        lsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The listener acts only once scrolling stops, and only with data present, so the
                // counter never shows a page of an empty list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (seriesStreamsGetterSetters.size() > 0) {
                        // This cast requires the recycler's layout manager to be a
                        // PeekingLinearLayoutManager; any other type throws ClassCastException
                        // here.
                        PeekingLinearLayoutManager llm = (PeekingLinearLayoutManager) lsRecycler.getLayoutManager();
                        int pos = llm.findFirstVisibleItemPosition();
                        if (prevPos == pos) {
                            return;
                        }
                        prevPos = pos;
                        // Example: settling on index 4 of 20 scrolls the picker to dot 4, tints
                        // it, and shows "5 of 20 Records".
                        picker.smoothScrollToPosition(pos);
                        dotsAdapter.changeItemTint(pos);
                        txtPageCount.setText((pos + 1) + " of " + seriesStreamsGetterSetters.size() + " Records");
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        serverUrl = getDecodedValue("qV2+QEBpxhwPD+jJbPR+dwmNes0McGWWYEKknrIGvLHTChQX4E7evSMrn+xwCDxaBGpOE9vtubpze+ZuDmVxaCtDv20=","GWS3eDKYYoaZISBx");
        // The shared list is used directly, and its later edits, such as favourites, go through
        // KtUtil against the same source.
        seriesStreamsGetterSetters = (ArrayList<SeriesStreamsGetterSetter>) Constants.AllData.getLatestSeriesStreamsGetterSetters();
        seriesAdapter.setInfoList(seriesStreamsGetterSetters);
        // The data is already in memory, so no request is made here and the spinner is hidden at
        // once.
        progressBar.setVisibility(View.GONE);
        loadDots();

    }

    /**
     * Builds the dot list as the indices 0 to n-1, one per series. Example: 3 series give dots [0,
     * 1, 2] and the text "1 of 3 Records". The counter is reset to the first record whatever the
     * recycler's position.
     */
    private void loadDots() {
        dotsList = new ArrayList<>();
        for (int x = 0; x < seriesStreamsGetterSetters.size(); x++) {
            dotsList.add(x);
        }
        txtPageCount.setText("1 of " + seriesStreamsGetterSetters.size() + " Records");
        if (dotsList.size() == seriesStreamsGetterSetters.size()) {
            dotsAdapter.setInfoList(dotsList);
        }
        txtPageCount.setVisibility(View.VISIBLE);
    }

    private void loadLatestSeries() {
        // The field is swapped for a fresh list before the request, so until the response arrives
        // the adapter keeps the old list while the field is empty.
        seriesStreamsGetterSetters = new ArrayList<>();
        // The query is appended straight to serverUrl, so serverUrl must already end where "user="
        // can follow.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, serverUrl + "user=" + Uri.encode(username) + "&pass=" + Uri.encode(password) + "&action=get_series_latest",
                response -> {
                    try {
                        if (response == null || response.isEmpty()) {
                            Toast.makeText(requireContext(), getString(R.string.server_down_error), Toast.LENGTH_SHORT).show();
                        } else {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // category_id is read with getInt, so an item without it throws
                                // JSONException and ends parsing. The catch then only hides the
                                // spinner, and the partly filled list is never shown.
                                int category_id = jsonObject.getInt("category_id");
                                int num = jsonObject.optInt("num");
                                String name = jsonObject.optString("name");
                                int series_id = jsonObject.optInt("series_id");
                                String cover = jsonObject.optString("cover");
                                String plot = jsonObject.optString("plot");
                                String cast = jsonObject.optString("cast");
                                String director = jsonObject.optString("director");
                                String genre = jsonObject.optString("genre");
                                String releaseDate = jsonObject.optString("releaseDate");
                                String last_modified = jsonObject.optString("last_modified");
                                String rating = jsonObject.optString("rating");
                                String rating5Based = jsonObject.optString("rating_5based");
                                String youtube_trailer = jsonObject.optString("youtube_trailer");
                                String episode_run_time = jsonObject.optString("episode_run_time");
                                String backdrop_path = "";
                                if (jsonObject.has("backdrop_path")) {
                                    JSONArray backdropPaths = jsonObject.optJSONArray("backdrop_path");
                                    if (backdropPaths != null && backdropPaths.length() > 0) {
                                        backdrop_path = backdropPaths.optString(0);
                                    }
                                }
                                // If any one of the five text fields holds an apostrophe,
                                // apostrophes are stripped from all five; cover, dates and ratings
                                // are kept as received.
                                if (name.contains("'") || plot.contains("'") || cast.contains("'") || director.contains("'") || genre.contains("'")) {
                                    String name_ = name.replaceAll("'", "");
                                    String plot_ = plot.replaceAll("'", "");
                                    String cast_ = cast.replaceAll("'", "");
                                    String director_ = director.replaceAll("'", "");
                                    String genre_ = genre.replaceAll("'", "");
                                    seriesStreamsGetterSetters.add(new SeriesStreamsGetterSetter(num, name_, series_id, cover, plot_, cast_, director_, genre_, releaseDate, last_modified, rating, rating5Based, backdrop_path, youtube_trailer, episode_run_time, category_id));
                                } else {
                                    seriesStreamsGetterSetters.add(new SeriesStreamsGetterSetter(num, name, series_id, cover, plot, cast, director, genre, releaseDate, last_modified, rating, rating5Based, backdrop_path, youtube_trailer, episode_run_time, category_id));
                                }
                                // Parsing stops after the 100th item, so larger responses are cut
                                // to their first 100 entries.
                                if (seriesStreamsGetterSetters.size() == 100) {
                                    break;
                                }
                            }
                            // doWork does nothing; the task only serves to run the adapter update
                            // and loadDots on the UI thread afterwards.
                            Needle.onBackgroundThread().execute(new UiRelatedTask<Integer>() {
                                @Override
                                protected Integer doWork() {
                                    return 0;
                                }

                                @Override
                                protected void thenDoUiRelatedWork(Integer integer) {
                                    if (seriesStreamsGetterSetters.size() > 0) {
                                        seriesAdapter.setInfoList(seriesStreamsGetterSetters);
                                        loadDots();
                                    } else {
                                        // An empty array leaves the adapter unchanged and just
                                        // hides the counter.
                                        txtPageCount.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                        // The spinner is hidden here for both the empty and the parsed response,
                        // before the queued UI task runs.
                        progressBar.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        progressBar.setVisibility(View.GONE);
                    }
                },
                error -> {
                    progressBar.setVisibility(View.GONE);
                    try {
                        Toast.makeText(requireActivity(), "tt" +error, Toast.LENGTH_SHORT).show();
                        // In Volley, NoConnectionError is a subclass of NetworkError, so it must
                        // be tested first. The active-network check then tells a device that is
                        // offline apart from a server that cannot be reached.
                        if (error instanceof NoConnectionError) {
                            ConnectivityManager cm = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetwork = null;
                            if (cm != null) {
                                activeNetwork = cm.getActiveNetworkInfo();
                            }
                            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                                Toast.makeText(requireActivity(), "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(requireActivity(), "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                            }
                        } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection"))) {
                            Toast.makeText(requireActivity(), "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else if (error.getCause() instanceof MalformedURLException) {
                            Toast.makeText(requireActivity(), "Bad Request.", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException || error.getCause() instanceof JSONException || error.getCause() instanceof XmlPullParserException) {
                            Toast.makeText(requireActivity(), "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                        } else if (error.getCause() instanceof OutOfMemoryError) {
                            Toast.makeText(requireActivity(), "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(requireActivity(), "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                            Toast.makeText(requireActivity(), "Server is not responding.", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException || error.getCause() instanceof ConnectTimeoutException || error.getCause() instanceof SocketException || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out"))) {
                            Toast.makeText(requireActivity(), "Connection timeout error", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(requireActivity(), "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(requireActivity(), "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                    }
                });
        // Each attempt waits up to 30000 ms and is retried once, with a backoff multiplier of 1.0,
        // so the second attempt keeps the same timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        SingeltonVolley.getInstance(requireActivity().getApplicationContext()).addToRequestQueue(stringRequest);


    }

    @Override
    public void onLatestPlayClick(int pos) {
        Intent i = new Intent(requireContext(), SeasonActivity.class);
        i.putExtra("seriesID", seriesStreamsGetterSetters.get(pos).getSeries_id());
        i.putExtra("catId", seriesStreamsGetterSetters.get(pos).getCategory_id());
        i.putExtra("name", seriesStreamsGetterSetters.get(pos).getName());
        i.putExtra("cover", seriesStreamsGetterSetters.get(pos).getCover());
        startActivity(i);
    }

    @Override
    public void onFavChanged(int pos, boolean fav) {
        // The flag is set on the local item and also passed through KtUtil for the matching series
        // id in the shared list. The whole adapter is then redrawn.
        seriesStreamsGetterSetters.get(pos).setFave(fav);
        KtUtil.Companion.setLatestSeriesFav(seriesStreamsGetterSetters.get(pos).getSeries_id(), fav, Constants.AllData.getLatestSeriesStreamsGetterSetters());
        seriesAdapter.notifyDataSetChanged();
    }

    @Override
    public void requestMyFocus(CardView cd) {
        // Stores the card in a static field of NewDashboardActivity, so the activity can reach the
        // card even though it lives in this fragment's view.
        NewDashboardActivity.tv_play_series =cd;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The stored card belongs to this view, so the static field lets go of it with the view.
        NewDashboardActivity.tv_play_series = null;
    }
}
