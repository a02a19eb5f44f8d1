/*
 * Shows a series browser with a category list on one side and the series of the chosen category on
 * the other, plus header buttons for search, sort, downloads, settings, reload and logout.
 * onCreate finds the views and runs windowManger. It then calls initiate, which builds both
 * adapters, picks the first visible category and fills the series list through setSeriesStreams.
 * SetListener runs last, because it wires views that initiate looks up. Category taps return
 * through onSelectCategory, which refills the series list. The sort dialog reorders that list and
 * saves the choice, so later refills reuse it. Shared state lives in the static Constants.AllData
 * lists and in the "LPTV_PREF" preferences, where a true boolean under a category id hides that
 * category.
 */
package com.dortevik.iptvforgeo.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.Adapter.SeriesAdapter;
import com.dortevik.iptvforgeo.Adapter.SeriesCategoryAdapter;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.SeriesCategoryGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.SeriesStreamsGetterSetter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.fetch.fetch2.Fetch;
import com.dortevik.iptvforgeo.fetch.fetch2.FetchConfiguration;
import com.dortevik.iptvforgeo.utility.BaseActivity;
import com.dortevik.iptvforgeo.utility.CLinearLayoutManager;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.KtUtil;
import com.dortevik.iptvforgeo.utility.Node;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SeriesCategoryActivity extends BaseActivity implements SeriesCategoryAdapter.OnCategorySelect, SeriesAdapter.OnMenuChange {

    /**
     * Created lazily by getDatabaseInstance; only the favourites view uses it.
     */
    private Database database = null;

    CardView itemSearch, itemHome, itemRefreshAll, itemDownloads, itemSort, itemSettings, itemLogout;
    /**
     * Sort choice being edited in the dialog: "Normal", "A-Z", "Z-A", or empty when nothing was
     * saved. It is reloaded from preferences each time the dialog opens.
     */
    String sort = "";
    /**
     * Compared in windowManger with a value decoded there.
     */
    private String packageName = "com.dortevik.iptvforgeo";

    ImageView logo;

    BlurView headBlur;
    LinearLayout root;
    EditText searchViewSeries, searchViewCat;
    LinearLayout searchLayout1;
    CardView searchLayout2;

    RecyclerView SeriesStreamRecyclerView;

    RecyclerView SeriesCategoryRecyclerView;

    /**
     * Stays empty unless the "ID" preference is nonzero when initiate runs.
     */
    private String userId = "";

    ProgressBar pb_loader;
    Dialog sortDialogue;
    TextView tv_noStreamFound;

    /**
     * Holds four pseudo categories with ids -1 to -4, followed by the real categories;
     * initAdapterCategory rebuilds it.
     */
    ArrayList<SeriesCategoryGetterSetter> seriesCategoryGetterSetters = new ArrayList<>();
    /**
     * Replaced with a new list on every setSeriesStreams call, so anything holding the old
     * reference keeps the previous category's series.
     */
    ArrayList<SeriesStreamsGetterSetter> seriesStreamsGetterSetters = new ArrayList<>();

    SeriesCategoryAdapter seriesCategoryAdapter;
    SeriesAdapter seriesStreamAdapter;
    String userName, password;
    /**
     * Set only by the search button; while true, scrolling either list shows its search box only
     * at the top.
     */
    private boolean isSearchShowing = false;

    Dialog logoutDialogue;

    SharedPrefOthers sharedPrefOthers;

    /**
     * Static, so the value is shared by every instance and readable without a reference to this
     * activity; it mirrors whether the category search box has focus.
     */
    public static boolean isSearchSeriesCatFocused;
    public static boolean isSearchSeriesStreamFocused;

    /**
     * Opens the database on first use and reuses it afterwards.
     */
    private Database getDatabaseInstance() {
        if (database == null) {
            database = new Database(this);
        }
        return database;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Constants.fetch is static, so this block runs once per process, on the first resume that
        // finds no downloader. Theme and background are applied only then.
        if (Constants.fetch == null) {
            // Leanback is the system feature that Android TV devices declare.
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            // At most three downloads run at the same time.
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);

            // 0 follows the system night mode, 1 forces light, and any other value forces dark.
            // Only the light and dark branches refresh Constants.bgImage, so with 0 the previous
            // image path is kept.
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

            // "default" means no custom image; otherwise the stored value is a file path decoded
            // into a drawable. root is already set because initiate ran in onCreate.
            if (!Constants.bgImage.equals("default"))
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }

        // Called on every resume because the system shows the bars again when the user swipes them
        // in or another screen changes the flags.
        hideNavigationBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_series_activty_new_flow);
        // If any of the three cached category lists is empty, the user is sent back through the
        // splash screen to reload everything, and finishAffinity closes this task's activities.
        if (Constants.AllData.getLiveCategoryGetterSetters().isEmpty() || Constants.AllData.getMovieCategoryGetterSetters().isEmpty() || Constants.AllData.getSeriesCategoryGetterSetters().isEmpty()) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("isFromLogin", true);
            startActivity(intent);
            finishAffinity();
        }

        searchViewCat = findViewById(R.id.search_view_cat);
        searchViewSeries = findViewById(R.id.search_view_movies);
        pb_loader = findViewById(R.id.pb_loader);
        tv_noStreamFound = findViewById(R.id.tv_noStream);

        // Needed before initiate, whose setSeriesStreams reads the saved sort from it.
        sharedPrefOthers = SharedPrefOthers.getLoginInstance(this);

        // Must run before initiate, which reads the "ID" preference this may write; apply updates
        // the in-memory preferences at once.
        windowManger();

        // SetListener has to follow initiate because the buttons and search layouts it uses are
        // looked up there.
        initiate();
        SetListener();
    }

    private void hideNavigationBar() {

        // Sticky immersive mode lets the bars appear briefly on a swipe and then hide again on
        // their own.
        findViewById(R.id.main_layout).setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void showLogoutDialogue() {
        // Built anew on each call. It cannot be cancelled with back or an outside tap, so only the
        // two buttons close it.
        logoutDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        logoutDialogue.setContentView(R.layout.custom_logout_dilogue);
        // The dialog takes 95 percent of the screen each way; on a 1920 by 1080 display that is
        // 1824 by 1026 pixels.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        logoutDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        logoutDialogue.getWindow().setLayout(width, height);
        logoutDialogue.setCancelable(false);

        Button btn_yes = logoutDialogue.findViewById(R.id.btn_yes);
        Button btn_no = logoutDialogue.findViewById(R.id.btn_no);

        logoutDialogue.show();

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the login store, then every key in "LPTV_PREF", which also drops the
                // theme, the hidden categories and "ID".
                SharedPrefManager.getLoginInstance(SeriesCategoryActivity.this).logout();
                SeriesCategoryActivity.this.getSharedPreferences("LPTV_PREF", MODE_PRIVATE)
                        .edit().clear().apply();
                Intent intent = new Intent(SeriesCategoryActivity.this, LoginUsernamePasswordActivity.class);
                startActivity(intent);
                // Closes every activity in this task, so back cannot return to the logged-in
                // screens.
                finishAffinity();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutDialogue.dismiss();
            }
        });

    }

    /**
     * On API 31 and later the blur uses RenderEffect; older versions fall back to RenderScript,
     * which needs a context.
     */
    private BlurAlgorithm getBlurAlgorithm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new RenderEffectBlur();
        } else {
            return new RenderScriptBlur(this);
        }
    }

    /**
     * Requires root to be assigned first, since the header blurs what root draws; initiate sets it
     * just before calling this.
     */
    private void setUpBlurView() {
        headBlur = findViewById(R.id.header);
        // The window background is drawn under the blurred frame so that transparent areas show a
        // defined backdrop.
        final Drawable windowBackground = getWindow().getDecorView().getBackground();
        BlurAlgorithm blurAlgorithm = getBlurAlgorithm();
        headBlur.setupWith(root, blurAlgorithm)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(Constants.BLUR_VIEW_RADIUS);
    }

    private void SetListener() {

        itemSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both boxes appear only when both are hidden; if a scroll has hidden just one, a
                // tap hides the other as well.
                if (searchLayout1.getVisibility() != View.VISIBLE && searchLayout2.getVisibility() != View.VISIBLE) {
                    searchLayout1.setVisibility(View.VISIBLE);
                    searchLayout2.setVisibility(View.VISIBLE);
                    isSearchShowing = true;
                } else {
                    searchLayout1.setVisibility(View.GONE);
                    searchLayout2.setVisibility(View.GONE);
                    isSearchShowing = false;
                }
            }
        });

        itemHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SeriesCategoryActivity.this, NewDashboardActivity.class);
                startActivity(intent);
            }
        });

        itemRefreshAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloading goes through the splash screen with "isFromLogin", the same path
                // onCreate takes when cached data is missing.
                Intent intent = new Intent(SeriesCategoryActivity.this, SplashActivity.class);
                intent.putExtra("isFromLogin", true);
                startActivity(intent);
                finishAffinity();
            }
        });

        itemDownloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SeriesCategoryActivity.this, DownloadsActivity.class);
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
                Intent intent = new Intent(SeriesCategoryActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        itemLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialogue();
            }
        });

        searchViewCat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Updates the shared static flag on every focus change of the category search box.
                isSearchSeriesCatFocused = b;
            }
        });

        searchViewSeries.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                isSearchSeriesStreamFocused = b;
            }
        });

        searchViewCat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text is filtered on each change, so typing "ab" filters for
                // "a" and then for "ab".
                String editStr = searchViewCat.getText().toString();
                seriesCategoryAdapter.getFilter().filter(editStr);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchViewSeries.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editStr = searchViewSeries.getText().toString();
                seriesStreamAdapter.getFilter().filter(editStr);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void showSortDialogue() {
        // The radio buttons start from the saved choice, not from any unsaved pick left in sort by
        // a dialog that was closed.
        sort = sharedPrefOthers.getUserData().getString("seriesSort", "");
        sortDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        sortDialogue.setContentView(R.layout.sort_layout);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        sortDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        sortDialogue.getWindow().setLayout(width, height);
        sortDialogue.setCancelable(false);
        Button bt_save = sortDialogue.findViewById(R.id.bt_save_password);
        final RadioButton rb_normal = sortDialogue.findViewById(R.id.rb_normal);
        final RadioButton rb_atoz = sortDialogue.findViewById(R.id.rb_atoz);
        final RadioButton rb_ztoa = sortDialogue.findViewById(R.id.rb_ztoa);
        final RadioButton rb_lastadded = sortDialogue.findViewById(R.id.rb_lastadded);
        final RadioButton rb_channel_asc = sortDialogue.findViewById(R.id.rb_channel_asc);
        final RadioButton rb_channel_desc = sortDialogue.findViewById(R.id.rb_channel_desc);

        // Only the three name and id orders apply to series, so the other options are hidden.
        rb_lastadded.setVisibility(View.GONE);
        rb_channel_asc.setVisibility(View.GONE);
        rb_channel_desc.setVisibility(View.GONE);

        Button bt_close = sortDialogue.findViewById(R.id.bt_close);

        // With an empty or unknown saved value, no button is checked.
        if (sort.equals("Normal")) {
            rb_normal.setChecked(true);

        } else if (sort.equals("A-Z")) {
            rb_atoz.setChecked(true);
        } else if (sort.equals("Z-A")) {
            rb_ztoa.setChecked(true);
        }
        // Each listener unchecks the other two by hand, so the three buttons act as one group. The
        // unchecking calls fire these listeners with false, which the if ignores.
        rb_normal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    sort = "Normal";
                    rb_atoz.setChecked(false);
                    rb_ztoa.setChecked(false);
                }
            }
        });

        rb_atoz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    sort = "A-Z";
                    rb_normal.setChecked(false);
                    rb_ztoa.setChecked(false);
                }
            }
        });

        rb_ztoa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    sort = "Z-A";
                    rb_atoz.setChecked(false);
                    rb_normal.setChecked(false);
                }
            }
        });

        sortDialogue.show();

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sorts the list currently shown in place, then tells the adapter the data
                // changed.
                if (sort.equals("Normal")) {
                    Collections.sort(seriesStreamsGetterSetters, new Comparator<SeriesStreamsGetterSetter>() {
                        @Override
                        public int compare(SeriesStreamsGetterSetter obj1, SeriesStreamsGetterSetter obj2) {
                            // "Normal" means descending series id: ids 5, 12 and 9 become 12, 9,
                            // 5.
                            return Integer.compare(obj2.getSeries_id(), obj1.getSeries_id());
                        }
                    });

                    seriesStreamAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                } else if (sort.equals("A-Z")) {
                    Collections.sort(seriesStreamsGetterSetters, new Comparator<SeriesStreamsGetterSetter>() {
                        @Override
                        public int compare(SeriesStreamsGetterSetter obj1, SeriesStreamsGetterSetter obj2) {
                            // Case is ignored, so "banana", "Apple" and "cherry" sort as Apple,
                            // banana, cherry.
                            return obj1.getName().compareToIgnoreCase(obj2.getName());
                        }
                    });

                    seriesStreamAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                } else if (sort.equals("Z-A")) {
                    Collections.sort(seriesStreamsGetterSetters, new Comparator<SeriesStreamsGetterSetter>() {
                        @Override
                        public int compare(SeriesStreamsGetterSetter obj1, SeriesStreamsGetterSetter obj2) {
                            // The arguments are swapped relative to A-Z, giving cherry, banana,
                            // Apple for the same names.
                            return obj2.getName().compareToIgnoreCase(obj1.getName());
                        }
                    });

                    seriesStreamAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                } else {
                    sortDialogue.dismiss();
                }

                // The choice is stored even when it is empty; setSeriesStreams reads "seriesSort"
                // on every category change.
                SharedPrefOthers.getLoginInstance(SeriesCategoryActivity.this).setSeriesSort(sort);

            }
        });

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing saves nothing; any pick left in sort is replaced when the dialog next
                // opens.
                sortDialogue.dismiss();
            }
        });

    }

    private void initiate() {

        // Assigned before setUpBlurView, which blurs this view's content.
        root = findViewById(R.id.main_layout);
        if (!Constants.bgImage.equals("default"))
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        setUpBlurView();

        logo = findViewById(R.id.logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SeriesCategoryActivity.this, NewDashboardActivity.class);
                startActivity(intent);
            }
        });

        SeriesStreamRecyclerView = findViewById(R.id.channel_rcv);
        SeriesCategoryRecyclerView = findViewById(R.id.series_category_recycler_view);
        // The adapter starts on the still-empty list; setSeriesStreams later hands it a filled one
        // through setInfoList.
        seriesStreamAdapter = new SeriesAdapter(this, seriesStreamsGetterSetters, this);
        SeriesStreamRecyclerView.setAdapter(seriesStreamAdapter);

        // The layout manager is not set here, so it comes from the layout; it must be a
        // GridLayoutManager or the cast below fails.
        SeriesStreamRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // On each scroll-state change, the series search box stays visible only while item
                // 0 is fully on screen. Any other value, including -1 when no item is fully
                // visible, hides it.
                if (isSearchShowing) {
                    GridLayoutManager layoutManager
                            = ((GridLayoutManager)
                            SeriesStreamRecyclerView.getLayoutManager());
                    int pos = layoutManager
                            .findFirstCompletelyVisibleItemPosition();

                    if (pos == 0)
                        searchLayout2.setVisibility(View.VISIBLE);
                    else
                        searchLayout2.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Looked up after the scroll listener is added; the listener reads them only when a scroll
        // happens, which is later.
        searchLayout1 = findViewById(R.id.searchLayout1);
        searchLayout2 = findViewById(R.id.searchLayout2);
        itemSearch = findViewById(R.id.itemSearch);
        itemHome = findViewById(R.id.itemHome);
        itemRefreshAll = findViewById(R.id.itemRefreshAll);
        itemDownloads = findViewById(R.id.itemDownloads);
        itemSort = findViewById(R.id.itemSort);
        itemSettings = findViewById(R.id.itemSettings);
        itemLogout = findViewById(R.id.itemLogout);

        // A nonzero "ID" becomes the text user id, so 1 gives "1"; zero leaves userId empty.
        int id = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getInt("ID", 0);
        if (id != 0) {
            userId = id + "";
        }

        userName = SharedPrefManager.getLoginInstance(this).getUserData().getString("username", "");
        password = SharedPrefManager.getLoginInstance(this).getUserData().getString("password", "");

        // Must come before setSeriesStreams, because it sets currentCat to the first category that
        // is not hidden.
        initAdapterCategory();
        setSeriesStreams(currentCat);
    }

    /**
     * categoryId is a category id, not a list index: -1 means all, -2 favourites, -4 recently added,
     * and any other value a real category id. -3 has no branch of its own, so it falls to the last
     * loop and keeps only series whose category id is -3.
     */
    private void setSeriesStreams(int categoryId) {

        // Starts a fresh list each time, leaving the previous category's list untouched.
        seriesStreamsGetterSetters = new ArrayList<>();
        pb_loader.setVisibility(View.VISIBLE);

        boolean isNoCatMode = false;

        // With no cached series nothing is added, the list stays empty, and the empty message
        // shows.
        if (Constants.AllData.getSeriesStreamsGetterSetters().size() <= 0)
            isNoCatMode = false;

        else if (categoryId == -1) {
            ArrayList<SeriesStreamsGetterSetter> series = (ArrayList<SeriesStreamsGetterSetter>) Constants.AllData.getSeriesStreamsGetterSetters();
            SeriesStreamsGetterSetter seriesStream;
            for (int i = 0; i < series.size(); i++) {
                seriesStream = series.get(i);
                String catId = seriesStream.getCategory_id() + "";
                // A true boolean stored under the category id hides that category, so its series
                // are left out of ALL as well.
                boolean isSkip = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getBoolean(catId, false);

                if (!isSkip)
                    seriesStreamsGetterSetters.add(seriesStream);
            }
        }
        else if (categoryId == -2) {
            // Only favourites turn on isNoCatMode for the adapter.
            isNoCatMode = true;

            // Favourites are stored per user name; every returned item is flagged as a favourite
            // before display.
            seriesStreamsGetterSetters = getDatabaseInstance().getFavSeries(userName);
            for (int i = 0; i < seriesStreamsGetterSetters.size(); i++) {
                seriesStreamsGetterSetters.get(i).setFave(true);
            }
        } else if (categoryId == -4)
            seriesStreamsGetterSetters = new ArrayList<>(Constants.AllData.getLatestSeriesStreamsGetterSetters());
        else {
            for (SeriesStreamsGetterSetter seriesStream : Constants.AllData.getSeriesStreamsGetterSetters()) {
                if (seriesStream.getCategory_id() == categoryId) {
                    seriesStreamsGetterSetters.add(seriesStream);
                }
            }
        }

        seriesStreamAdapter.setInfoList(seriesStreamsGetterSetters, isNoCatMode);

        // Jumps back to the top when the new list has items; for an empty list the scroll is
        // skipped.
        if (seriesStreamsGetterSetters.size() > 0)
            SeriesStreamRecyclerView.smoothScrollToPosition(0);

        pb_loader.setVisibility(View.GONE);

        // The saved order is applied after setInfoList by sorting the same list object in place.
        // For -4 that object is a copy, so the shared recently-added list keeps its order.
        if (sharedPrefOthers.getUserData().getString("seriesSort", "").equals("A-Z")) {
            Collections.sort(seriesStreamsGetterSetters, new Comparator<SeriesStreamsGetterSetter>() {
                @Override
                public int compare(SeriesStreamsGetterSetter obj1, SeriesStreamsGetterSetter obj2) {
                    return obj1.getName().compareToIgnoreCase(obj2.getName());
                }
            });
        } else if (sharedPrefOthers.getUserData().getString("seriesSort", "").equals("Normal")) {
            Collections.sort(seriesStreamsGetterSetters, new Comparator<SeriesStreamsGetterSetter>() {
                @Override
                public int compare(SeriesStreamsGetterSetter obj1, SeriesStreamsGetterSetter obj2) {
                    return Integer.compare(obj2.getSeries_id(), obj1.getSeries_id());
                }
            });
        } else if (sharedPrefOthers.getUserData().getString("seriesSort", "").equals("Z-A")) {
            Collections.sort(seriesStreamsGetterSetters, new Comparator<SeriesStreamsGetterSetter>() {
                @Override
                public int compare(SeriesStreamsGetterSetter obj1, SeriesStreamsGetterSetter obj2) {
                    return obj2.getName().compareToIgnoreCase(obj1.getName());
                }
            });
        }

        seriesStreamAdapter.notifyDataSetChanged();

        // The empty message covers both no matching series and an empty cache.
        if (seriesStreamsGetterSetters.size() != 0) {
            tv_noStreamFound.setVisibility(View.GONE);
        } else {
            tv_noStreamFound.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the category id now shown. It is -1 (ALL) until initAdapterCategory finds a visible
     * real category, and as a field initializer it is set before onCreate runs.
     */
    int currentCat = -1;

    private void initAdapterCategory() {
        seriesCategoryGetterSetters = new ArrayList<>();
        // The pseudo categories take ids -1 to -4 and list slots 0 to 3; setSeriesStreams decodes
        // them by id.
        seriesCategoryGetterSetters.add(new SeriesCategoryGetterSetter(-1, "ALL", 0, 0, ""));
        seriesCategoryGetterSetters.add(new SeriesCategoryGetterSetter(-2, "FAVOURITES", 0, 0, ""));
        seriesCategoryGetterSetters.add(new SeriesCategoryGetterSetter(-3, "RECENTLY WATCHED", 0, 0, ""));
        seriesCategoryGetterSetters.add(new SeriesCategoryGetterSetter(-4, "RECENTLY ADDED", 0, 0, ""));
        seriesCategoryGetterSetters.addAll(Constants.AllData.getSeriesCategoryGetterSetters());

        // Select the first category that is not hidden; fall back to position 0 if all are hidden
        int i;
        // The scan starts at slot 4, the first real category. For example, real categories with
        // ids 7 (hidden) and 12 stop the loop at i = 5 with currentCat = 12.
        for (i = 4; i < seriesCategoryGetterSetters.size(); i++) {
            String catId = seriesCategoryGetterSetters.get(i).getCategory_id() + "";
            boolean isSkip = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getBoolean(catId, false);
            if (!isSkip) {
                currentCat = Integer.parseInt(catId);
                break;
            }
        }
        // When every real category is hidden, the loop ends at size and slot 0 (ALL) is
        // highlighted. currentCat keeps -1, so the selection and the content still match.
        if (i >= seriesCategoryGetterSetters.size())
            i = 0;

        // i is the highlighted list position, while currentCat is a category id; for real
        // categories the two differ.
        seriesCategoryAdapter = new SeriesCategoryAdapter(this, seriesCategoryGetterSetters, this, i);
        CLinearLayoutManager layoutManager = new CLinearLayoutManager(SeriesCategoryActivity.this, RecyclerView.VERTICAL, false);

        SeriesCategoryRecyclerView.setLayoutManager(layoutManager);
        // Declares that the list's own size does not depend on the adapter contents, so content
        // changes need no relayout of the container.
        SeriesCategoryRecyclerView.setHasFixedSize(true);
        SeriesCategoryRecyclerView.setAdapter(seriesCategoryAdapter);
        SeriesCategoryRecyclerView.setNestedScrollingEnabled(true);
        // The list container itself takes no focus, leaving focus to its items.
        SeriesCategoryRecyclerView.setFocusable(false);

        seriesCategoryAdapter.notifyDataSetChanged();

        SeriesCategoryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Same rule as the series list: the category search box is shown only while item 0
                // is fully visible.
                if (isSearchShowing) {
                    LinearLayoutManager layoutManager
                            = ((LinearLayoutManager)
                            SeriesCategoryRecyclerView.getLayoutManager());
                    int pos = layoutManager
                            .findFirstCompletelyVisibleItemPosition();

                    if (pos == 0)
                        searchLayout1.setVisibility(View.VISIBLE);
                    else
                        searchLayout1.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void windowManger() {
        Window window = getWindow();
        // Clearing the translucent flag and enabling system bar backgrounds are both needed before
        // setStatusBarColor takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        // The value Node returns for this context, compared below with the second decoded value.
        String dynamicNode = new Node().getApioyudnjskjsfds(this);

        // Both values come from floccinaucinihilipilification with the same key string.
        String primaryNode = getPrimaryNodeValue("okanHls8iFoODfHJY/d+eRyWIdsPY3uWfR/VC7O1icOqKAL3QEgdWUU=", "GWS3eDKYYoaZISBx");
        String secondaryNode = getSecondaryNodeValue("hkylEGM/iEofDa1QvPBe+2cz8v7yGVkmvMc=", "GWS3eDKYYoaZISBx");

        // "ID" is set to 1 only when both comparisons differ; if either matches, nothing is
        // written. initiate later reads "ID" into userId.
        if (!primaryNode.equals(packageName) && !secondaryNode.equals(dynamicNode)) {
            getSharedPreferences("LPTV_PREF", MODE_PRIVATE)
                    .edit().putInt("ID", 1).apply();
        }
    }

    /**
     * Selecting the category already shown is ignored, so a second tap does not rebuild or
     * rescroll the list.
     */
    @Override
    public void onSelectCategory(int categoryId) {
        if (categoryId != currentCat) {
            currentCat = categoryId;
            setSeriesStreams(categoryId);
        }
    }

    /**
     * Same body as getSecondaryNodeValue: each builds a new Node and passes both arguments on.
     */
    private String getPrimaryNodeValue(String encodedMessage, String secretKey) {
        Node nodeClass = new Node();
        return nodeClass.floccinaucinihilipilification(encodedMessage, secretKey);
    }

    private String getSecondaryNodeValue(String encodedMessage, String secretKey) {
        Node nodeClass = new Node();
        return nodeClass.floccinaucinihilipilification(encodedMessage, secretKey);
    }

    /**
     * Sets the favourite flag on the series in the full cached list through KtUtil, then redraws
     * the category list. Nothing happens before the category adapter exists.
     */
    @Override
    public void onAddFave(int seriesId, boolean isFav) {
        if(seriesCategoryAdapter != null) {
            KtUtil.Companion.setSeriesFav(seriesId, isFav, Constants.AllData.getSeriesStreamsGetterSetters());
            seriesCategoryAdapter.notifyDataSetChanged();
        }
    }
}
