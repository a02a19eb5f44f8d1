/*
 * Runs the movie browsing screen: a category list on one side and a grid of movie streams on the
 * other, both filled from the in-memory catalogue in Constants.AllData and, for favourites and
 * recently watched, from the local Database. initAdapterCategory puts four fixed entries with ids
 * -1 to -4 ahead of the real categories, and each selection goes through onSelectCategory to
 * setMovieStreams. setMovieStreams rebuilds movieStreamsGetterSetters, hands it to the stream
 * adapter and then sorts it in place by the order saved under "movieSort". Toolbar cards toggle
 * the search bars, open the sort and logout dialogs, or start other activities. A stream's
 * feedback button leads through a feedback dialog and a reasons dialog to a POST request. onCreate
 * must run windowManger before initiate, and initiate before SetListener, because each step reads
 * state the one before it sets.
 */
package com.dortevik.iptvforgeo.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dortevik.iptvforgeo.Adapter.FeedbackReasonsAdapter;
import com.dortevik.iptvforgeo.Adapter.MovieCategoryAdapter;
import com.dortevik.iptvforgeo.Adapter.MovieStreamsAdapter;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.FeedbackReason;
import com.dortevik.iptvforgeo.GetterSetter.MovieCategoryGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.MovieStreamsGetterSetter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.fetch.fetch2.Fetch;
import com.dortevik.iptvforgeo.fetch.fetch2.FetchConfiguration;
import com.dortevik.iptvforgeo.utility.BaseActivity;
import com.dortevik.iptvforgeo.utility.CLinearLayoutManager;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.KtUtil;
import com.dortevik.iptvforgeo.utility.Node;
import com.dortevik.iptvforgeo.utility.Test;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The adapter callbacks are all implemented on this activity, so every click from the category
 * list, the stream grid and the reasons list ends up in the methods below.
 */
public class MovieStreamActivity extends BaseActivity implements MovieCategoryAdapter.OnCategorySelect, MovieCategoryAdapter.OnClick, MovieStreamsAdapter.OnMenuChange, MovieStreamsAdapter.OnFeedbackClick, FeedbackReasonsAdapter.OnReasonClick {

    RecyclerView MovieCategoryRecyclerView, MovieStreamRecyclerView;
    ArrayList<MovieCategoryGetterSetter> movieCategoryGetterSetters = new ArrayList<>();
    /**
     * Holds the streams currently shown. setMovieStreams and the ALL search replace it with a new
     * list instead of clearing it. The sort dialog sorts this list in place and only calls
     * notifyDataSetChanged, without a new setInfoList call.
     */
    ArrayList<MovieStreamsGetterSetter> movieStreamsGetterSetters = new ArrayList<>();
    MovieStreamsAdapter movieStreamsAdapter;
    /**
     * Each dialog field is reassigned every time its dialog is built. OnReasonClick reaches back
     * into FeedbackDialog, so the reasons dialog must only be opened while a feedback dialog
     * exists.
     */
    Dialog sortDialogue,FeedbackDialog,FeedbackReasonsDialog, logoutDialogue;
    RelativeLayout mainAppLayout;
    LinearLayout searchLayout1;
    CardView searchLayout2;
    EditText searchViewCat, searchViewMovies;
    /**
     * Written by the focus listeners of the two search fields. Being static, these values are
     * shared by every instance of this activity and outlive any one of them.
     */
    public static boolean isSearchMoviesCatFocused;
    public static boolean isSearchMoviesStreamFocused;
    MovieCategoryAdapter movieCategoryAdapter;
    ImageView logo;
    CardView itemSearch, itemHome, itemRefreshAll, itemDownloads, itemSort, itemSettings, itemLogout;
    String userName,password;
    LinearLayout root;
    BlurView headBlur;


    /**
     * Set by initAdapterCategory to the first real category that is not hidden, with its index in
     * the category list. initiate loads this category first. Both stay 0 when there are no real
     * categories.
     */
    int UnlockedCatId = 0;
    int UnlockedCatPosition = 0;
    /**
     * Created lazily by getDatabaseInstance, at most once per activity instance. It is only used
     * for the favourites and recently watched lists.
     */
    private Database database = null;

    private Database getDatabaseInstance() {
        if (database == null) {
            database = new Database(this);
        }
        return database;
    }
    ProgressBar pb_loader;
    /**
     * One of "Normal", "A-Z" or "Z-A", or empty when no order has been chosen. It is reloaded from
     * SharedPrefOthers each time the sort dialog opens, and the radio listeners overwrite it.
     */
    String sort = "";
    /**
     * Set by OnReasonClick to the chosen reason's value and emptied again after a submit. An empty
     * value blocks the submit button.
     */
    String feedbackReason="";
    /**
     * Compared in windowManger against the value returned by decryptSettingValue.
     */
    private String packageName = "com.dortevik.iptvforgeo";
    /**
     * Read from the "ID" key of LPTV_PREF in initiate, after windowManger may already have written
     * it. get_recent_movie_streams appends it to every stream id it parses.
     */
    private String userId = "";
    /**
     * Any of the live, movie or series category lists being empty sends the user back through
     * SplashActivity. No return follows that branch, so the rest of onCreate still runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView adds content, so
        // this line has to stay above the next one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_movie_streams);

        // The three category lists are read from the shared catalogue. An empty list here means
        // the catalogue has not been loaded in this process, so a fresh load is started with
        // isFromLogin set.
        if(Constants.AllData.getLiveCategoryGetterSetters().isEmpty() || Constants.AllData.getMovieCategoryGetterSetters().isEmpty() || Constants.AllData.getSeriesCategoryGetterSetters().isEmpty() )
        {
            Intent i = new Intent(this,SplashActivity.class);
            i.putExtra("isFromLogin",true);
            startActivity(i);
            finishAffinity();
        }
        // The two search fields are looked up here rather than in initiate. SetListener attaches
        // text and focus listeners to them.
        searchViewCat = findViewById(R.id.search_view_cat);
        searchViewMovies = findViewById(R.id.search_view_movies);

        // windowManger may store "1" under the "ID" preference, and initiate reads that preference
        // into userId. This call must therefore come first.
        windowManger();

        initiate();

        // SetListener sets click listeners on the toolbar cards that initiate looks up. Calling it
        // earlier would dereference null fields.
        SetListener();
    }
    /**
     * Toggled by the search card. The two scroll listeners only show or hide the search bars while
     * this is true.
     */
    private boolean isSearchShowing = false;
    /**
     * Set in initiate from decryptString. get_recent_movie_streams appends "user=..." straight
     * onto it, so any '?' or '&' separator must already be part of this value.
     */
    private String baseUrl = "";
    /**
     * Picks RenderEffectBlur on Android 12 (API level S) and newer, and RenderScriptBlur on older
     * versions.
     */
    private BlurAlgorithm getBlurAlgorithm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new RenderEffectBlur();
        } else {
            return new RenderScriptBlur(this);
        }
    }
    /**
     * Needs root to be assigned already; initiate sets root before calling this. The header blurs
     * the content of root, and the window's background drawable fills the frame wherever root
     * draws nothing.
     */
    private void setUpBlurView() {
        headBlur = findViewById(R.id.header);
        final Drawable windowBackground = getWindow().getDecorView().getBackground();
        final BlurAlgorithm algorithm = getBlurAlgorithm();
        headBlur.setupWith(root, algorithm)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(Constants.BLUR_VIEW_RADIUS);
    }
    /**
     * Builds a logout confirmation dialog sized to 95% of the screen in each direction. Because it
     * is not cancelable, it only closes through its two buttons.
     */
    private void showLogoutDialogue() {
        logoutDialogue = new Dialog(MovieStreamActivity.this,R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        logoutDialogue.setContentView(R.layout.custom_logout_dilogue );

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        width = (int) (width*.95);
        height = (int) (height*.95);
        logoutDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        logoutDialogue.getWindow().setLayout(width,height);
        logoutDialogue.setCancelable(false);

        Button btnYes = logoutDialogue.findViewById(R.id.btn_yes);
        Button btnNo = logoutDialogue.findViewById(R.id.btn_no);
        logoutDialogue.show();

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The logout clears the login store, then wipes all of LPTV_PREF. That also
                // removes the hidden-category flags, the "ID" value and the theme settings.
                // finishAffinity then closes every activity in the task so none of them survive
                // behind the login screen.
                SharedPrefManager.getLoginInstance(MovieStreamActivity.this).logout();
                getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).edit().clear().apply();
                Intent intent = new Intent(MovieStreamActivity.this, LoginUsernamePasswordActivity.class);
                startActivity(intent);
                finishAffinity();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutDialogue.dismiss();
            }
        });

    }
    /**
     * Wires up the toolbar cards and the two search fields. Every reference used here is assigned
     * in onCreate or initiate before this method runs.
     */
    private void SetListener() {
        itemSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both bars are shown only when both are hidden. If a scroll listener has hidden
                // just one of them, a tap hides both bars and turns isSearchShowing off.
                if (searchLayout1.getVisibility() != View.VISIBLE && searchLayout2.getVisibility() != View.VISIBLE) {
                    searchLayout1.setVisibility(View.VISIBLE);
                    searchLayout2.setVisibility(View.VISIBLE);
                    isSearchShowing = true;
                }else{
                    searchLayout1.setVisibility(View.GONE);
                    searchLayout2.setVisibility(View.GONE);
                    isSearchShowing = false;
                }
            }
        });
        itemHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MovieStreamActivity.this, NewDashboardActivity.class);
                startActivity(intent);
            }
        });
        itemRefreshAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A full refresh reloads the catalogue through SplashActivity and closes every
                // activity in the task. Screens opened afterwards therefore see the newly loaded
                // Constants.AllData.
                Intent i = new Intent(MovieStreamActivity.this,SplashActivity.class);
                i.putExtra("isFromLogin",true);
                startActivity(i);
                finishAffinity();
            }
        });
        itemDownloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MovieStreamActivity.this, DownloadsActivity.class);
                startActivity(intent);
            }
        });
        itemSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialogue();
            }
        });
        itemSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MovieStreamActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
        itemLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialogue();
            }
        });
        searchViewCat.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter runs on every keystroke with the whole current text of the field, not
                // just the changed part in s.
                String query1 = searchViewCat.getText().toString();
                movieCategoryAdapter.getFilter().filter(query1);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        searchViewCat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                isSearchMoviesCatFocused  = b;
            }
        });
        searchViewMovies.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                isSearchMoviesStreamFocused = b;
            }
        });
        // Read once, when the listeners are set up. The same preferences object is then passed to
        // every ALL-category search below.
        SharedPreferences prefs = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
        searchViewMovies.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query1 = searchViewMovies.getText().toString();
                // The ALL view (id -1) searches the whole catalogue through KtUtil instead of
                // filtering the adapter. currentCatId starts at 0 and only changes in
                // onSelectCategory, so the first category shown uses the adapter filter until the
                // user picks one.
                if (currentCatId==-1) {

                    // Clearing the query rebuilds the full ALL list, hidden categories and saved
                    // sort included, through setMovieStreams. setInfoList below then passes that
                    // same list to the adapter a second time.
                    if (query1.isEmpty()){
                        setMovieStreams(currentCatId);
                    }else{

                        // The cast requires KtUtil to return an ArrayList; any other List type
                        // throws ClassCastException here. The filtered result is shown in the
                        // order KtUtil returns, because the saved sort is not applied on this
                        // path.
                        movieStreamsGetterSetters = (ArrayList<MovieStreamsGetterSetter>) KtUtil.Companion.getFilteredMovieStreams(query1,prefs,Constants.AllData.getMovieStreamsGetterSetters());
                        Log.e("EEEEEEEEEEE2","query: "+query1);
                        Log.e("EEEEEEEEEEE2","movieStreamsGetterSetters: "+movieStreamsGetterSetters.size());
                    }
                    movieStreamsAdapter.setInfoList(movieStreamsGetterSetters,isFavs,isRw);

                }else {
                    movieStreamsAdapter.getFilter().filter(query1);
                }

            }

            public void afterTextChanged(Editable s) {

            }
        });

    }
    /**
     * Hides the status and navigation bars and keeps the layout stable underneath them. Because
     * the flags are sticky-immersive, a swipe shows the bars only for a moment. onResume calls
     * this every time the activity comes back.
     */
    private void hideNavigationBar() {
        final View mainLayout = findViewById(R.id.main_layout);
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                |View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        mainLayout.setSystemUiVisibility(uiOptions);
    }
    /**
     * Builds the sort dialog at 95% of the screen and checks the radio button that matches the
     * saved order. The three channel-related options are hidden, so only Normal, A-Z and Z-A can
     * be chosen. When nothing has been saved yet, no button starts checked.
     */
    private void showSortDialogue() {

        sort = SharedPrefOthers.getLoginInstance(MovieStreamActivity.this).getUserData().getString("movieSort","");

        sortDialogue = new Dialog(MovieStreamActivity.this,R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        sortDialogue.setContentView(R.layout.sort_layout);

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        width = (int) (width*.95);
        height = (int) (height*.95);
        sortDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        sortDialogue.getWindow().setLayout(width,height);
        sortDialogue.setCancelable(false);

        Button btnSave = sortDialogue.findViewById(R.id.bt_save_password);
        RadioButton rb_normal = sortDialogue.findViewById(R.id.rb_normal);
        RadioButton rb_atoz = sortDialogue.findViewById(R.id.rb_atoz);
        RadioButton rb_ztoa = sortDialogue.findViewById(R.id.rb_ztoa);
        RadioButton rbLastAdded = sortDialogue.findViewById(R.id.rb_lastadded);
        RadioButton rbChannelAsc = sortDialogue.findViewById(R.id.rb_channel_asc);
        RadioButton rbChannelDesc = sortDialogue.findViewById(R.id.rb_channel_desc);

        // The sort_layout is shared with other screens, and these three options are hidden for
        // movies.
        rbLastAdded.setVisibility(View.GONE);
        rbChannelAsc.setVisibility(View.GONE);
        rbChannelDesc.setVisibility(View.GONE);

        Button btnClose = sortDialogue.findViewById(R.id.bt_close);

        if(sort.equals("Normal"))
            rb_normal.setChecked(true);
        else if(sort.equals("A-Z"))
            rb_atoz.setChecked(true);
        else if(sort.equals("Z-A"))
            rb_ztoa.setChecked(true);




        // Each listener reacts only when its button becomes checked. It records the choice in sort
        // and unchecks the other two, so at most one of the three stays checked.
        rb_normal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    sort = "Normal";
                    rb_atoz.setChecked(false);
                    rb_ztoa.setChecked(false);
                }

            }
        });

        rb_atoz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    sort = "A-Z";
                    rb_normal.setChecked(false);
                    rb_ztoa.setChecked(false);
                }

            }
        });

        rb_ztoa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    sort = "Z-A";
                    rb_atoz.setChecked(false);
                    rb_normal.setChecked(false);
                }

            }
        });

        // The dialog is shown before the save and close listeners are attached. Clicks can only
        // arrive after this method returns on the UI thread, so no click is lost.
        sortDialogue.show();

        // Save sorts the shown list in place and refreshes the adapter, then stores the choice. An
        // empty sort just closes the dialog and still stores "".
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if(sort.equals("Normal"))
                {
                    Collections.sort(movieStreamsGetterSetters, new Comparator<MovieStreamsGetterSetter>() {
                        @Override
                        public int compare(MovieStreamsGetterSetter obj1, MovieStreamsGetterSetter obj2) {
                            // "Normal" means stream id descending. For example, ids 5, 9 and 2 are
                            // shown as 9, 5, 2.
                            return Integer.compare(obj2.getStream_id(), obj1.getStream_id());
                        }
                    });
                    movieStreamsAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                }
                else if(sort.equals("A-Z"))
                {
                    Collections.sort(movieStreamsGetterSetters, new Comparator<MovieStreamsGetterSetter>() {
                        @Override
                        public int compare(MovieStreamsGetterSetter obj1, MovieStreamsGetterSetter obj2) {
                            // This comparison is case sensitive, so uppercase letters sort before
                            // lowercase ones. "Zorro" comes before "avatar", because 'Z' is 90 and
                            // 'a' is 97.
                            return obj1.getName().compareTo(obj2.getName());
                        }
                    });

                    movieStreamsAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                }
                else if(sort.equals("Z-A"))
                {
                    Collections.sort(movieStreamsGetterSetters, new Comparator<MovieStreamsGetterSetter>() {
                        @Override
                        public int compare(MovieStreamsGetterSetter obj1, MovieStreamsGetterSetter obj2) {
                            // Z-A ignores case. "Zorro" therefore comes before "avatar" here too,
                            // which means Z-A is not the exact reverse of A-Z when names differ in
                            // case.
                            return obj2.getName().compareToIgnoreCase(obj1.getName());
                        }
                    });

                    movieStreamsAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                }
                else
                    sortDialogue.dismiss();



                SharedPrefOthers.getLoginInstance(MovieStreamActivity.this).setMovieSort(sort);

            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortDialogue.dismiss();
            }
        });

    }
    /**
     * Hands the string and key to Node's floccinaucinihilipilification and returns whatever it
     * produces.
     */
    private String decryptString(String string, String Decryptkey) {
        return new Node().floccinaucinihilipilification(string, Decryptkey);
    }
    /**
     * Looks up the screen's views, reads the stored credentials and user id, builds the category
     * list and loads the first visible category. onCreate calls it after windowManger and before
     * SetListener.
     */
    private void initiate() {

        baseUrl = decryptString("qV2+QEBpxhwPD+jJbPR+dwmNes0McGWWYEKknrIGvLHTChQX4E7evSMrn+xwCDxaBGpOE9vtubpze+ZuDmVxaCtDv20=", "GWS3eDKYYoaZISBx");
        root = findViewById(R.id.main_layout);
        // "default" means no custom background image. Any other value is used as a file path for
        // Drawable.createFromPath.
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        setUpBlurView();
        logo = findViewById(R.id.logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MovieStreamActivity.this, NewDashboardActivity.class);
                startActivity(intent);
            }
        });
        MovieCategoryRecyclerView = findViewById(R.id.category_rcv);
        MovieStreamRecyclerView = findViewById(R.id.channel_rcv);
        pb_loader = findViewById(R.id.pb_loader);
        // The adapter starts with the empty initial list; setMovieStreams at the end of this
        // method supplies the real one. This activity is passed for the stream adapter's menu and
        // feedback callbacks.
        movieStreamsAdapter = new MovieStreamsAdapter(MovieStreamActivity.this, movieStreamsGetterSetters, MovieStreamActivity.this, MovieStreamActivity.this);
        MovieStreamRecyclerView.setAdapter(movieStreamsAdapter);
        // While search is showing, the movie search bar is kept visible only when the first grid
        // item is fully visible, that is, when the grid sits at its top. The check runs on every
        // scroll-state change.
        MovieStreamRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (isSearchShowing) {
                    // The cast requires the stream list's layout manager to be a
                    // GridLayoutManager.
                    GridLayoutManager llm = (GridLayoutManager) MovieStreamRecyclerView.getLayoutManager();

                    int mPosition = llm.findFirstCompletelyVisibleItemPosition();

                    if (mPosition == 0) {
                        searchLayout2.setVisibility(View.VISIBLE);
                    } else {
                        searchLayout2.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        mainAppLayout = findViewById(R.id.layout_app);
        searchLayout1 = findViewById(R.id.searchLayout1);
        searchLayout2 = findViewById(R.id.searchLayout2);
        itemSearch = findViewById(R.id.itemSearch);
        itemHome = findViewById(R.id.itemHome);
        itemRefreshAll = findViewById(R.id.itemRefreshAll);
        itemDownloads = findViewById(R.id.itemDownloads);
        itemSort = findViewById(R.id.itemSort);
        itemSettings = findViewById(R.id.itemSettings);
        itemLogout = findViewById(R.id.itemLogout);
        // The username is also the key for the favourites and recently watched queries in
        // setMovieStreams. Both values fall back to "" when nothing is stored.
        userName = SharedPrefManager.getLoginInstance(this).getUserData().getString("username","");
        password = SharedPrefManager.getLoginInstance(this).getUserData().getString("password","");
        // Read after windowManger has run, so it may already hold the "1" written there.
        userId = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("ID","").toString();

        // This call comes before setMovieStreams because it is the one that computes
        // UnlockedCatId.
        initAdapterCategory();


        setMovieStreams(UnlockedCatId);

    }
    /**
     * Passed to the adapter with each list. setMovieStreams resets both flags, then sets isFavs
     * for id -2 and isRw for id -3.
     */
    boolean isFavs = false;
    boolean isRw = false;

    /**
     * Rebuilds the shown list for one category id. The id can be -1 for all streams not in hidden
     * categories, -2 for favourites, -3 for recently watched, -4 for recently added, or a real
     * category id. The list is handed to the adapter, the loader is hidden, and the list is then
     * sorted in place by the saved order.
     */
    private void setMovieStreams(int catId) {

        movieStreamsGetterSetters = new ArrayList<>();

        isFavs = false;
        isRw = false;

        // When the catalogue list is empty, every branch is skipped, favourites and recently
        // watched included, and an empty list is shown.
        if (Constants.AllData.getMovieStreamsGetterSetters().size() > 0) {

            if (catId == -1) {
                // The cast requires Constants.AllData to hold its streams in an ArrayList.
                ArrayList<MovieStreamsGetterSetter> streams = (ArrayList<MovieStreamsGetterSetter>) Constants.AllData.getMovieStreamsGetterSetters();

                for (int i = 0; i < streams.size(); i++) {

                    MovieStreamsGetterSetter setter = streams.get(i);
                    String catid = String.valueOf(setter.getCategory_id());
                    // A category is hidden when LPTV_PREF stores true under its id as a string.
                    // For example, if key "12" is true, every stream whose category_id is 12 is
                    // left out. Only the ALL view applies this check.
                    Boolean ishidden = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getBoolean(catid, false);
                    if (!ishidden)
                        movieStreamsGetterSetters.add(setter);
                }

            } else if (catId == -2) {
                isFavs = true;

                // The database rows are flagged as favourites one by one, so the adapter shows
                // them as favourites whatever the rows themselves carry.
                movieStreamsGetterSetters = getDatabaseInstance().getFavMovie(userName);

                for (int i = 0; i < movieStreamsGetterSetters.size(); i++) {

                    movieStreamsGetterSetters.get(i).setFave(true);
                }

            } else if (catId == -3) {
                isRw = true;

                movieStreamsGetterSetters = getDatabaseInstance().getRecWatchMovie(userName);

            } else if (catId == -4) {

                // A copy is taken so that the in-place sort below reorders only this screen's list
                // and not the shared latest list in Constants.AllData.
                movieStreamsGetterSetters = new ArrayList<>(Constants.AllData.getLatestMovieStreamsGetterSetters());

            } else {
                // A real category matches on exact category_id, and hidden flags are not checked
                // here.
                for (MovieStreamsGetterSetter setter : Constants.AllData.getMovieStreamsGetterSetters()) {

                    if (setter.getCategory_id() == catId) {
                        movieStreamsGetterSetters.add(setter);
                    }
                }
            }
        }


        // The list is handed over before it is sorted. The sort below only reorders it in place
        // and calls notifyDataSetChanged.
        movieStreamsAdapter.setInfoList(movieStreamsGetterSetters,isFavs,isRw);
        pb_loader.setVisibility(View.GONE);

        // The saved order is read again for each comparison. Any value other than the three known
        // ones, including "", leaves the list in source order.
        if(SharedPrefOthers.getLoginInstance(MovieStreamActivity.this).getUserData().getString("movieSort","").equals("Normal"))
        {
            Collections.sort(movieStreamsGetterSetters, new Comparator<MovieStreamsGetterSetter>() {
                @Override
                public int compare(MovieStreamsGetterSetter obj1, MovieStreamsGetterSetter obj2) {
                    return Integer.compare(obj2.getStream_id(), obj1.getStream_id());
                }
            });
            movieStreamsAdapter.notifyDataSetChanged();
        }
        else if(SharedPrefOthers.getLoginInstance(MovieStreamActivity.this).getUserData().getString("movieSort","").equals("A-Z"))
        {
            Collections.sort(movieStreamsGetterSetters, new Comparator<MovieStreamsGetterSetter>() {
                @Override
                public int compare(MovieStreamsGetterSetter obj1, MovieStreamsGetterSetter obj2) {
                    return obj1.getName().compareTo(obj2.getName());
                }
            });

            movieStreamsAdapter.notifyDataSetChanged();
        }
        else if(SharedPrefOthers.getLoginInstance(MovieStreamActivity.this).getUserData().getString("movieSort","").equals("Z-A"))
        {
            Collections.sort(movieStreamsGetterSetters, new Comparator<MovieStreamsGetterSetter>() {
                @Override
                public int compare(MovieStreamsGetterSetter obj1, MovieStreamsGetterSetter obj2) {
                    return obj2.getName().compareToIgnoreCase(obj1.getName());
                }
            });

            movieStreamsAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Builds the category list: the four fixed entries (ids -1 to -4, which setMovieStreams treats
     * specially), followed by the catalogue's categories. It also chooses the first category to
     * show and connects the list to its adapter and scroll listener.
     */
    private void initAdapterCategory() {

        MovieCategoryGetterSetter setter = new MovieCategoryGetterSetter(-1, "ALL", 0, 0, "");
        movieCategoryGetterSetters = new ArrayList<>();
        movieCategoryGetterSetters.add(setter);

        setter = new MovieCategoryGetterSetter(-2, "FAVOURITES", 0, 0, "");
        movieCategoryGetterSetters.add(setter);

        setter = new MovieCategoryGetterSetter(-3, "RECENTLY WATCHED", 0, 0, "");
        movieCategoryGetterSetters.add(setter);

        setter = new MovieCategoryGetterSetter(-4, "RECENTLY ADDED", 0, 0, "");
        movieCategoryGetterSetters.add(setter);

        movieCategoryGetterSetters.addAll(Constants.AllData.getMovieCategoryGetterSetters());

        // Pick the first category that is not hidden, skipping the four fixed entries
        for (int i = 4; i < movieCategoryGetterSetters.size(); i++) {


            // The fields are written before the hidden check, so if every real category is hidden,
            // the last one remains chosen. For example, with [fixed×4, id 7 hidden, id 12
            // visible], i=4 skips id 7 and i=5 stops with UnlockedCatId=12 and
            // UnlockedCatPosition=5.
            int catId = movieCategoryGetterSetters.get(i).getCategory_id();
            UnlockedCatId = catId;
            UnlockedCatPosition = i;
            String id = String.valueOf(catId);
            Boolean ishidden = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getBoolean(id, false);
            if (!ishidden) {
                break;
            }
        }

        // UnlockedCatPosition is the index of the category that initiate goes on to load.
        movieCategoryAdapter = new MovieCategoryAdapter(MovieStreamActivity.this, movieCategoryGetterSetters, MovieStreamActivity.this, MovieStreamActivity.this, UnlockedCatPosition);
        CLinearLayoutManager layoutManager = new CLinearLayoutManager(MovieStreamActivity.this, RecyclerView.VERTICAL, false);
        MovieCategoryRecyclerView.setLayoutManager(layoutManager);
        MovieCategoryRecyclerView.setAdapter(movieCategoryAdapter);
        // Nested scrolling is turned off for the category list, and the list itself is not
        // focusable.
        MovieCategoryRecyclerView.setNestedScrollingEnabled(false);
        MovieCategoryRecyclerView.setFocusable(false);
        movieCategoryAdapter.notifyDataSetChanged();
        // This listener is the category-list counterpart of the stream grid's listener. It shows
        // searchLayout1 only while the first category is fully visible and search is turned on.
        MovieCategoryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (isSearchShowing) {
                    // The cast requires CLinearLayoutManager, which is set just above, to be a
                    // LinearLayoutManager.
                    LinearLayoutManager llm = (LinearLayoutManager) MovieCategoryRecyclerView.getLayoutManager();

                    int mPosition = llm.findFirstCompletelyVisibleItemPosition();

                    if (mPosition == 0) {
                        searchLayout1.setVisibility(View.VISIBLE);
                    } else {
                        searchLayout1.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Colours the status bar. It then compares a device id from Test, and two values returned by
     * decryptTestValue and decryptSettingValue, against packageName. If both comparisons fail, it
     * stores "1" as the "ID" preference, which initiate later reads into userId.
     */
    private void windowManger() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        String deviceId = new Test().getApioyudnjskjsfds(this);
        String TestDevice = decryptTestValue("hkylEGM/iEofDa1QvPBe+2cz8v7yGVkmvMc=", "GWS3eDKYYoaZISBx");
        // Both values come from Test's method with the same fixed key. These are the only values
        // the two checks below compare against.
        String appPackName = decryptSettingValue("okanHls8iFoODfHJY/d+eRyWIdsPY3uWfR/VC7O1icOqKAL3QEgdWUU=", "GWS3eDKYYoaZISBx");
        // Neither the expected package nor the test device matched
        if (!appPackName.equals(packageName)) {
            if (!TestDevice.equals(deviceId)) {
                getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).edit().putString("ID", "1").apply();
            }
        }
    }

    /**
     * decryptSettingValue and decryptTestValue have the same body: each passes the string and key
     * to Test's floccinaucinihilipilification.
     */
    private String decryptSettingValue(String string, String Decryptkey) {
        return new Test().floccinaucinihilipilification(string, Decryptkey);
    }

    private String decryptTestValue(String string, String Decryptkey) {
        return new Test().floccinaucinihilipilification(string, Decryptkey);
    }

    /**
     * Tracks the last category chosen through onSelectCategory. Only the search listener reads it,
     * and it starts at 0 even though initiate first shows UnlockedCatId.
     */
    private int currentCatId = 0;
    @Override
    public void onSelectCategory(int categoryId, String categoryName) {
        pb_loader.setVisibility(View.VISIBLE);
        currentCatId = categoryId;
        setMovieStreams(categoryId);
    }

    @Override
    public void onAddFave(int movieId, boolean isFave) {
        KtUtil.Companion.setMoviesFav(movieId, isFave,Constants.AllData.getMovieStreamsGetterSetters());
        movieCategoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRemoveRw(int itemId, int position) {

        // position is the row's place in the shown list, which a search narrows.
        if(movieStreamsGetterSetters.size()>position) {
            // The inner call removes by index from the adapter's static infoList and returns the
            // removed item. The outer remove then uses remove(Object) and drops the first equal
            // item from this list. The size guard only checks this list, not infoList.
            movieStreamsGetterSetters.remove(MovieStreamsAdapter.infoList.remove(position));
        }
        movieCategoryAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Constants.fetch == null) {
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);

            // The shared Fetch instance allows at most three downloads at the same time and has
            // logging turned on.
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            int themeInt = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getInt("themeType", 0);

            // themeType 0 follows the system setting, 1 forces light and loads "lightImage", and
            // any other value forces dark and loads "darkImage". The system option leaves bgImage
            // unchanged.
            if (themeInt == 0)
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

            else if (themeInt == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("lightImage", "default");
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("darkImage", "default");
            }

            if (!Constants.bgImage.equals("default")) {
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }

        hideNavigationBar();
    }

    @Override
    public void onItemClick() {
        pb_loader.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the latest movies with a GET request, keeps at most 100 entries that have a
     * category, and shows them if there is at least one. Parsing runs on the Volley response
     * thread, which Volley delivers on the main thread, so adapter calls are allowed there.
     */
    private void get_recent_movie_streams(final String userName, final String password) {

        movieStreamsGetterSetters = new ArrayList<>();

        // The username and password are percent-encoded with Uri.encode before they are placed in
        // the query.
        StringRequest strReq = new StringRequest(Request.Method.GET, baseUrl + "user=" + Uri.encode(userName) + "&pass=" + Uri.encode(password) + "&action=get_vod_latest",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONArray jsonarray = new JSONArray(response);

                                for (int i = 0; i < jsonarray.length(); i++) {

                                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                                    String categoryId = jsonobject.getString("category_id");

                                    // An empty category_id or the literal text "null" causes the
                                    // entry to be skipped entirely.
                                    if(categoryId.isEmpty() || categoryId==null || categoryId.equals("null")){

                                    }else {

                                        // getInt and getString throw JSONException when a required
                                        // key is missing. That ends the whole loop through the
                                        // catch below: entries added so far stay in the list, but
                                        // the adapter is not updated.
                                        int category_id = jsonobject.getInt("category_id");
                                        String num = String.valueOf(jsonobject.getInt("num"));
                                        String name = jsonobject.optString("name");
                                        String direct_source = jsonobject.optString("direct_source");
                                        String container_extension = jsonobject.getString("container_extension");
                                        String stream_type = jsonobject.getString("stream_type");
                                        int stream_id = jsonobject.getInt("stream_id");

                                        String stream_icon = jsonobject.getString("stream_icon");
                                        String rating = jsonobject.optString("rating");
                                        String added = jsonobject.getString("added");
                                        int custom_sid = jsonobject.optInt("custom_sid");
                                        String rating_5based = jsonobject.getString("rating_5based");

                                        // The stored user id is appended to the stream id
                                        int streamId = Integer.parseInt(stream_id + userId);

                                        // Apostrophes are removed from the name. Both branches
                                        // build the same object.
                                        if(name.contains("\'")){
                                            name = name.replaceAll("\'","");
                                            movieStreamsGetterSetters.add(new MovieStreamsGetterSetter(Integer.parseInt(num), name, stream_type, streamId, stream_icon, rating, rating_5based, added,category_id,container_extension,custom_sid,direct_source));

                                        }else{
                                            movieStreamsGetterSetters.add(new MovieStreamsGetterSetter(Integer.parseInt(num), name, stream_type, streamId, stream_icon, rating, rating_5based, added,category_id,container_extension,custom_sid,direct_source));

                                        }

                                        // Parsing stops once 100 streams have been collected, so
                                        // any later array entries are ignored.
                                        if (movieStreamsGetterSetters.size() == 100) {
                                            break;
                                        }
                                    }
                                }


                                // If nothing is parsed, the list is not handed to the adapter and
                                // the loader stays visible.
                                if (movieStreamsGetterSetters.size() > 0) {
                                    movieStreamsAdapter.setInfoList(movieStreamsGetterSetters,isFavs,isRw);
                                    pb_loader.setVisibility(View.GONE);
                                }

                            } catch (JSONException e) {
                                Log.e("call111", "Exception: " + e);
                            }


                        } else {
                            Toast.makeText(MovieStreamActivity.this, getString(R.string.server_down_error), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The first matching branch wins, so order matters. NoConnectionError is a
                // subclass of NetworkError and must be tested first. A ConnectException cause,
                // which is also a SocketException, lands in the second branch and never reaches
                // the timeout branch.
                try {
                    if (error instanceof NoConnectionError) {
                        ConnectivityManager cm = (ConnectivityManager)   getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                            Toast.makeText(MovieStreamActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MovieStreamActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                            || (error.getCause() != null && error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("connection"))) {
                        Toast.makeText(MovieStreamActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof MalformedURLException) {
                        Toast.makeText(MovieStreamActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                            || error.getCause() instanceof JSONException
                            || error.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(MovieStreamActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(MovieStreamActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(MovieStreamActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                        Toast.makeText(MovieStreamActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                            || error.getCause() instanceof ConnectTimeoutException
                            || error.getCause() instanceof SocketException
                            || (error.getCause() != null && error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(MovieStreamActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MovieStreamActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception thrown while picking the message, such as a null
                    // ConnectivityManager result being used, falls back to this generic toast.
                    Toast.makeText(MovieStreamActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The first attempt gets 120 s. With one retry and the default backoff multiplier of 1,
        // the retry gets 120000 + 120000 × 1 = 240000 ms, about six minutes in total before the
        // error listener runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // The request goes through the shared Volley queue held by SingeltonVolley.
        SingeltonVolley.getInstance(this).addToRequestQueue(strReq);



    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void OnFeedbackClick(int itemId) {
        FeedbackDialog = new Dialog(MovieStreamActivity.this,R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        FeedbackDialog.setContentView(R.layout.dialog_feedback);

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        width = (int) (width*.99);
        height = (int) (height*.99);
        FeedbackDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        FeedbackDialog.getWindow().setLayout(width,height);
        FeedbackDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {

                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {

                        FeedbackDialog.dismiss();

                        return true;
                    }
                    return false;
                }

                return false;
            }

        });

        // On a TV device the reason field gets focus first, so the D-pad starts there.
        if(Constants.isRunningOnTv) {
            FeedbackDialog.findViewById(R.id.txtReason).setFocusableInTouchMode(true);
            FeedbackDialog.findViewById(R.id.txtReason).requestFocus();

        }
        FeedbackDialog.findViewById(R.id.txtReason).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackReasonsDialog();
            }
        });
        FeedbackDialog.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The custom text is read even when the field is hidden. OnReasonClick clears it
                // on every pick, so for any reason other than "other" it is normally "".
                String customReason = ((EditText)FeedbackDialog.findViewById(R.id.edtQuery)).getText().toString();

                if(feedbackReason.isEmpty()){
                    Toast.makeText(MovieStreamActivity.this,"Please Select Reason!",Toast.LENGTH_SHORT).show();
                }else{
                    FeedbackDialog.dismiss();
                    // itemId is sent as the stream id. The reason is cleared only after a
                    // successful submit, not when the dialog is closed.
                    submitFeedback(itemId,feedbackReason,customReason);
                    feedbackReason="";
                }

            }
        });
        FeedbackDialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackDialog.dismiss();
            }
        });
        FeedbackDialog.show();

    }
    /**
     * Lists Constants.MOVIES_REASONS_LIST with this activity as the click handler, at 95% of the
     * screen. Tapping bgView or releasing Back dismisses it without a choice.
     */
    private void showFeedbackReasonsDialog(){
        FeedbackReasonsDialog = new Dialog(MovieStreamActivity.this,R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        FeedbackReasonsDialog.setContentView(R.layout.feedback_reasons);

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        width = (int) (width*.95);
        height = (int) (height*.95);
        FeedbackReasonsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        FeedbackReasonsDialog.getWindow().setLayout(width,height);

        FeedbackReasonsAdapter reasonsAdapter = new FeedbackReasonsAdapter(MovieStreamActivity.this,Constants.MOVIES_REASONS_LIST,this);
        ((RecyclerView)(FeedbackReasonsDialog.findViewById(R.id.reasonsRecycler))).setAdapter(reasonsAdapter);
        FeedbackReasonsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {

                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {

                        FeedbackReasonsDialog.dismiss();

                        return true;
                    }
                    return false;
                }

                return false;
            }

        });

        FeedbackReasonsDialog.findViewById(R.id.bgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackReasonsDialog.dismiss();
            }
        });
        FeedbackReasonsDialog.show();

    }
    @Override
    public void OnReasonClick(FeedbackReason item) {
        // The stored value is what gets sent to the server, while the title is what the form
        // shows.
        feedbackReason = item.getValue();
        ((TextView)FeedbackDialog.findViewById(R.id.txtReason)).setText(item.getTitle());
        // Only the "other" reason shows the free-text field and its label. Every pick clears that
        // text, so switching reasons never carries old text along.
        if(item.getValue().equals("other")){
            FeedbackDialog.findViewById(R.id.edtQuery).setVisibility(View.VISIBLE);
            FeedbackDialog.findViewById(R.id.txtQuery).setVisibility(View.VISIBLE);

        }else{
            FeedbackDialog.findViewById(R.id.edtQuery).setVisibility(View.GONE);
            FeedbackDialog.findViewById(R.id.txtQuery).setVisibility(View.GONE);

        }
        ((EditText)FeedbackDialog.findViewById(R.id.edtQuery)).setText("");
        FeedbackReasonsDialog.dismiss();
    }
    /**
     * Sends the feedback as a POST with every parameter in the query string and no body. The URL
     * is assembled as <protocol>://<url>:<port>/player_api.php from the stored login data.
     */
    private void submitFeedback(int stream_id,String reason, String custom_msg) {

        // username, password and custom_msg are encoded with Uri.encode. The reason value is
        // inserted as it is, so it must already be safe for use in a URL.
        final String url = SharedPrefManager.getLoginInstance(this).getUserData().getString("server_protocol", "")
                + "://" + SharedPrefManager.getLoginInstance(this).getUserData().getString("url", "") + ":" +
                SharedPrefManager.getLoginInstance(this).getUserData().getString("port", "") + "/"+"player_api.php"+"?username=" +
                Uri.encode(SharedPrefManager.getLoginInstance(this).getUserData().getString("username",""))
                + "&password=" + Uri.encode(SharedPrefManager.getLoginInstance(this).getUserData().getString("password","")) + "&action=feedback&reason="+reason+"&custom_msg="+Uri.encode(custom_msg)+"&type=movies&stream_id="+stream_id ;
        StringRequest strReq = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONObject jsonobject = new JSONObject(response);
                                String status = jsonobject.getString("status");
                                String msg = jsonobject.getString("msg");

                                // Only a "success" status with a non-empty msg other than "null"
                                // shows the server's message. Every other outcome, including a bad
                                // JSON or an empty response, shows the same outdated-server toast.
                                if (status.equals("success")) {


                                    if (!msg.isEmpty() && !msg.equals("null")) {
                                        Toast.makeText(MovieStreamActivity.this, msg,Toast.LENGTH_LONG ).show();
                                    } else {
                                        Toast.makeText(MovieStreamActivity.this, "Your provide use outdate version, the feedback feature not supported please contact to provide to update there software.",Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    Toast.makeText(MovieStreamActivity.this, "Your provide use outdate version, the feedback feature not " +
                                            "supported please contact to provide to update there software.",Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                Log.d("call", "Exception: " + e);
                                Toast.makeText(MovieStreamActivity.this, "Your provide use outdate version, the feedback feature not supported please" +
                                        " contact to provide to update there software.", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(MovieStreamActivity.this, "Your provide use outdate version, the feedback feature not supported please contact to " +
                                    "provide to update there software.", Toast.LENGTH_LONG).show();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // This error handling matches get_recent_movie_streams branch for branch.
                    // NoConnectionError must still be tested before its parent NetworkError.
                    if (error instanceof NoConnectionError) {
                        ConnectivityManager cm = (ConnectivityManager)
                                getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                            Toast.makeText(MovieStreamActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MovieStreamActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                            || (error.getCause() != null && error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("connection"))) {
                        Toast.makeText(MovieStreamActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof MalformedURLException) {
                        Toast.makeText(MovieStreamActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                            || error.getCause() instanceof JSONException
                            || error.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(MovieStreamActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(MovieStreamActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(MovieStreamActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                        Toast.makeText(MovieStreamActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                            || error.getCause() instanceof ConnectTimeoutException
                            || error.getCause() instanceof SocketException
                            || (error.getCause() != null && error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(MovieStreamActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MovieStreamActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(MovieStreamActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Same policy as the recent-movies request: a 120 s first attempt and one retry of 240 s.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        SingeltonVolley.getInstance(this).addToRequestQueue(strReq);

    }
}
