/*
 * Shows details for one series and lets the user add it to or remove it from the per-user
 * favourites in Database. The series comes from SeriesAdapter.infoList, at the index passed as the
 * "position" extra. initiate binds views, fills the text fields and poster, and sets the favourite
 * button by looking for the "series_id" extra among the user's saved favourites. onResume repeats
 * that lookup and runs the shared first-time setup of Constants.fetch, theme and background. The
 * season and episode buttons open SeasonActivity and EpisodeActivity with the current item's id
 * and name; SeasonActivity also gets its category id and cover.
 */
package com.dortevik.iptvforgeo.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.dortevik.iptvforgeo.Adapter.SeriesAdapter;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.SeriesStreamsGetterSetter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.fetch.fetch2.Fetch;
import com.dortevik.iptvforgeo.fetch.fetch2.FetchConfiguration;
import com.dortevik.iptvforgeo.utility.BaseActivity;
import com.dortevik.iptvforgeo.utility.Constants;

import java.util.ArrayList;
import java.util.List;

public class SeriesDetailActivity extends BaseActivity {

    SharedPreferences prefManager;
    TextView seriesName;
    TextView tvEpisode;
    TextView tvSeason;
    TextView tvAddToFavorite;
    TextView tv_genre_info;
    TextView tv_movie_duration_info;
    TextView tv_release_date_info;
    TextView tv_director_info;
    TextView tv_readmore;
    TextView tv_readmore_genre;
    TextView tv_cast_info;
    TextView tv_watch_trailer;
    ImageView iv_favourite;
    ImageView iv_movie_image;

    ProgressBar tv_detail_ProgressBar;
    RatingBar rating;
    /**
     * Taken from the "series_id" extra (0 if absent) and used only to match saved favourites; the
     * data shown on screen comes from position.
     */
    int seriesId;
    String name = "";
    /**
     * Username read from SharedPrefManager user data; it scopes every favourite read and write to
     * the logged-in account.
     */
    String userName;
    String password;
    /**
     * Index into seriesStreamsGetterSetters. Every handler reads the item at this index, so it
     * must lie within the list's bounds.
     */
    int position;
    /**
     * After initiate this is the very list object held in SeriesAdapter.infoList, so changes to an
     * item here, such as setFave, are seen by anything else holding that list.
     */
    List<SeriesStreamsGetterSetter> seriesStreamsGetterSetters = new ArrayList<>();
    LinearLayout root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        setContentView(R.layout.activity_series_detail);
        // initiate must run before SetListener, which attaches handlers to the views initiate
        // binds.
        windowManger();
        initiate();
        SetListener();
    }

    private void SetListener() {
        tvSeason.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Opens the season list with the series' id, category id, name and cover.
                Intent intent = new Intent(SeriesDetailActivity.this, SeasonActivity.class);

                intent.putExtra("seriesID", seriesStreamsGetterSetters.get(position).getSeries_id());
                intent.putExtra("catId", seriesStreamsGetterSetters.get(position).getCategory_id());
                intent.putExtra("name", seriesStreamsGetterSetters.get(position).getName());
                intent.putExtra("cover", seriesStreamsGetterSetters.get(position).getCover());
                startActivity(intent);
            }
        });
        tvEpisode.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Opens the episode list directly. It passes the fixed season value 500 and the
                // key "series", plus the current item's name and id.
                Intent intent = new Intent(SeriesDetailActivity.this, EpisodeActivity.class);
                intent.putExtra("season", 500);
                intent.putExtra("key", "series");
                intent.putExtra("name", seriesStreamsGetterSetters.get(position).getName());
                intent.putExtra("seriesID", seriesStreamsGetterSetters.get(position).getSeries_id());
                startActivity(intent);

            }
        });

        tvAddToFavorite.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                // The button's text holds the favourite state. It is compared with the two string
                // resources to choose add or remove, and each branch switches the text to the
                // other one. Text matching neither makes a tap do nothing.
                if (tvAddToFavorite.getText().toString().equals(getResources().getString(R.string.add_to_favourite))) {
                    // Stores a new SeriesStreamsGetterSetter copied field by field from the
                    // current item, with userName in the slot after cast. The record is saved
                    // under userName.
                    new Database(SeriesDetailActivity.this).addFavSeries(new SeriesStreamsGetterSetter(seriesStreamsGetterSetters.get(position).getNum()
                            , seriesStreamsGetterSetters.get(position).getName()
                            , seriesStreamsGetterSetters.get(position).getSeries_id(),
                            seriesStreamsGetterSetters.get(position).getCover(),
                            seriesStreamsGetterSetters.get(position).getPlot(),
                            seriesStreamsGetterSetters.get(position).getCast(),
                            userName,
                            seriesStreamsGetterSetters.get(position).getGenre(),
                            seriesStreamsGetterSetters.get(position).getReleaseDate(),
                            seriesStreamsGetterSetters.get(position).getLast_modified(),
                            seriesStreamsGetterSetters.get(position).getRating(),
                            seriesStreamsGetterSetters.get(position).getRating_5based(),
                            seriesStreamsGetterSetters.get(position).getBackdrop_path(),
                            seriesStreamsGetterSetters.get(position).getYoutube_trailer(),
                            seriesStreamsGetterSetters.get(position).getEpisode_run_time(),
                            seriesStreamsGetterSetters.get(position).getCategory_id()
                   ), userName);
                    // Also marks the in-memory item, which is shared with SeriesAdapter.infoList.
                    seriesStreamsGetterSetters.get(position).setFave(true);
                    Toast.makeText(SeriesDetailActivity.this, "Add from favorites", Toast.LENGTH_SHORT).show();
                    iv_favourite.setVisibility(View.VISIBLE);
                    tvAddToFavorite.setText(getResources().getString(R.string.remove_from_favourite));
                } else if (tvAddToFavorite.getText().toString().equals(getResources().getString(R.string.remove_from_favourite))) {
                    // Removal is keyed by series id and username.
                    new Database(SeriesDetailActivity.this).RemoveFavMovie(seriesStreamsGetterSetters.get(position).getSeries_id(), userName);
                    Toast.makeText(SeriesDetailActivity.this, "Remove from favorites", Toast.LENGTH_SHORT).show();
                    iv_favourite.setVisibility(View.GONE);
                    seriesStreamsGetterSetters.get(position).setFave(false);
                    tvAddToFavorite.setText(getResources().getString(R.string.add_to_favourite));

                }

            }
        });


    }

    private void initiate() {
        // Kept in a field so onResume can set the background again when the theme setup runs.
        root = findViewById(R.id.main_layout);

        // loding bg from local storage
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }

        // Both extras default to 0 when the caller omits them.
        position = getIntent().getIntExtra("position", 0);
        seriesId = getIntent().getIntExtra("series_id", 0);

        // No copy is made; the activity reads the adapter's static list directly.
        seriesStreamsGetterSetters = SeriesAdapter.infoList;


        prefManager = SharedPrefManager.getLoginInstance(SeriesDetailActivity.this).getUserData();
        userName = prefManager.getString("username", "");
        password = prefManager.getString("password", "");
        // Views are bound by the ids shown, and the click handlers act on these fields. So
        // tvSeason sits on tv_add_to_fav, tvEpisode on tv_play, and tvAddToFavorite on
        // tv_detail_back_btn.
        seriesName = findViewById(R.id.tv_movie_name);
        tv_detail_ProgressBar = findViewById(R.id.tv_detail_ProgressBar);
        tv_watch_trailer = findViewById(R.id.tv_watch_trailer);
        tvEpisode = findViewById(R.id.tv_play);

        tvSeason = findViewById(R.id.tv_add_to_fav);

        tvAddToFavorite = findViewById(R.id.tv_detail_back_btn);
        tv_director_info = findViewById(R.id.tv_director_info);
        tv_release_date_info = findViewById(R.id.tv_release_date_info);
        tv_movie_duration_info = findViewById(R.id.tv_movie_duration_info);
        tv_genre_info = findViewById(R.id.tv_genre_info);
        tv_readmore_genre = findViewById(R.id.tv_readmore_genre);
        tv_cast_info = findViewById(R.id.tv_cast_info);
        tv_readmore = findViewById(R.id.tv_readmore);
        iv_favourite = findViewById(R.id.iv_favourite);


        iv_movie_image = findViewById(R.id.iv_movie_image);
        rating = findViewById(R.id.rating);
        seriesName.setText(seriesStreamsGetterSetters.get(position).getName());
        Glide.with(this).load(seriesStreamsGetterSetters.get(position).getCover()).placeholder(R.drawable.noposter).into(iv_movie_image);
        // Each text field falls back to "N/A" when the item's value is an empty string.
        if (seriesStreamsGetterSetters.get(position).getCast().isEmpty()) {

            tv_cast_info.setText("N/A");
        } else {
            tv_cast_info.setText(seriesStreamsGetterSetters.get(position).getCast());
        }
        if (seriesStreamsGetterSetters.get(position).getDirector().isEmpty()) {

            tv_director_info.setText("N/A");
        } else {
            tv_director_info.setText(seriesStreamsGetterSetters.get(position).getDirector());
        }

        if (seriesStreamsGetterSetters.get(position).getGenre().isEmpty()) {

            tv_genre_info.setText("N/A");
        } else {
            tv_genre_info.setText(seriesStreamsGetterSetters.get(position).getGenre());
        }

        if (seriesStreamsGetterSetters.get(position).getReleaseDate().isEmpty()) {

            tv_release_date_info.setText("N/A");
        } else {
            tv_release_date_info.setText(seriesStreamsGetterSetters.get(position).getReleaseDate());
        }

        // All data is already in memory, so the loading spinner is hidden right away.
        tv_detail_ProgressBar.setVisibility(View.GONE);
        List<SeriesStreamsGetterSetter> seriesFavouriteGetterSetters = new ArrayList<>();
        seriesFavouriteGetterSetters = new Database(this).getFavSeries(userName);
        // Scans the user's saved favourites for seriesId. Each non-matching entry sets the "add"
        // state; a match sets "remove" and stops the loop, so the final state shows whether any
        // match exists. With no saved favourites the body never runs and the views keep their
        // layout defaults. For example, with ids 7 and 12 and seriesId 12, the first entry sets
        // "add" and the second sets "remove" and breaks.
        for (int i = 0; i < seriesFavouriteGetterSetters.size(); i++) {

            if (seriesId == seriesFavouriteGetterSetters.get(i).getSeries_id()) {

                iv_favourite.setVisibility(View.VISIBLE);
                tvAddToFavorite.setText(getResources().getString(R.string.remove_from_favourite));
                break;
            } else {

                iv_favourite.setVisibility(View.GONE);
                tvAddToFavorite.setText(getResources().getString(R.string.add_to_favourite));
            }
        }

    }

    @Override
    protected void onResume() {

        super.onResume();
        // Runs the same first-time setup as other screens while Constants.fetch is still null. It
        // builds the download manager with three concurrent downloads, records whether the device
        // is a TV, and applies theme and background from LPTV_PREF.
        if (Constants.fetch == null) {
            PackageManager pkg = getPackageManager();
            if (pkg.hasSystemFeature(PackageManager.FEATURE_LEANBACK))
                Constants.isRunningOnTv = true;
            else
                Constants.isRunningOnTv = false;

            final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)

                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);

            // 0 follows the system; 1 forces light mode with "lightImage"; any other value forces
            // dark mode with "darkImage".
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

            if (!Constants.bgImage.equals("default")) {
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }
        LinearLayout mainLayout = findViewById(R.id.main_layout);
        // Set again on each resume because the system may drop these full-screen flags while the
        // activity is in the background.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        mainLayout.setSystemUiVisibility(uiOptions);
        // The intent extras and the shared list are read again, so the screen follows the current
        // contents of SeriesAdapter.infoList.
        position = getIntent().getIntExtra("position", 0);
        seriesId = getIntent().getIntExtra("series_id", 0);

        seriesStreamsGetterSetters = new ArrayList<>();
        seriesStreamsGetterSetters = SeriesAdapter.infoList;
        List<SeriesStreamsGetterSetter> seriesFavouriteGetterSetters = new ArrayList<>();
        seriesFavouriteGetterSetters = new Database(this).getFavSeries(userName);
        // Unlike the scan in initiate, this one only switches to the "remove" state on a match and
        // never resets to "add". It also keeps going after the first match.
        for (int i = 0; i < seriesFavouriteGetterSetters.size(); i++) {

            if (seriesId == seriesFavouriteGetterSetters.get(i).getSeries_id()) {

                iv_favourite.setVisibility(View.VISIBLE);
                tvAddToFavorite.setText(getResources().getString(R.string.remove_from_favourite));
            }
        }
    }

    private void windowManger() {
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The status bar colour only takes effect with translucency cleared and system bar
        // backgrounds drawn by the window, so both flag changes come first.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(ContextCompat.getColor(SeriesDetailActivity.this, R.color.colorPrimaryDark));
    }

}
