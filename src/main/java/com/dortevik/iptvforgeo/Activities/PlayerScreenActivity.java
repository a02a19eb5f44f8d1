/*
 * Plays a single stream in a full-screen ExoPlayer view. On creation it reads the login
 * credentials from the login preferences, prepares the player from position 0 and attaches a
 * listener that shows or hides a loading spinner by playback state. preparePlayer chooses the
 * media source type from videoType and starts playback as soon as the player is ready. onResume
 * repeats the shared Fetch and theme setup used by other activities, and back press stops the
 * player; onDestroy releases it. streamUrl builds the stream URL from the intent's extras.
 */
package com.dortevik.iptvforgeo.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.dortevik.iptvforgeo.Adapter.EPGStreamAdapter;
import com.dortevik.iptvforgeo.Adapter.Episode2Adapter;
import com.dortevik.iptvforgeo.Adapter.EpisodeAdapter;
import com.dortevik.iptvforgeo.Adapter.LatestMoviesAdapter;
import com.dortevik.iptvforgeo.Adapter.MovieStreamsAdapter;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.EpisodeGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.MovieStreamsGetterSetter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.fetch.fetch2.Fetch;
import com.dortevik.iptvforgeo.fetch.fetch2.FetchConfiguration;
import com.dortevik.iptvforgeo.utility.BaseActivity;
import com.dortevik.iptvforgeo.utility.Constants;

import java.util.ArrayList;

/**
 * The player, the views and the credential fields are assigned in initiate() during onCreate, and
 * the listeners and back handling depend on them.
 */
public class PlayerScreenActivity extends BaseActivity {
    ArrayList<String> videolist = new ArrayList<>();

    //Player One
    SimpleExoPlayer simpleExoplayerOne;
    PlayerView playerView;
    /**
     * videoType starts as "embed". That value matches none of the named cases in preparePlayer, so
     * it takes the progressive fallback.
     */
    String url, password, userName, port, server_protocol, videoType = "embed", mUrl;
    SharedPreferences prefManager;
    int id;
    ProgressBar app_video_loading_1, pb_loader;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only while the static Constants.fetch is unset: it creates the shared Fetch with
        // three concurrent downloads and applies the saved theme. Unlike other screens, no
        // background is applied to a view here.
        if (Constants.fetch == null) {
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);

            int themeType = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getInt("themeType", 0);

            // Mapping: 0 follows the system, 1 forces light with "lightImage", and any other value
            // forces dark with "darkImage".
            if (themeType == 0) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            } else if (themeType == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

                Constants.bgImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("lightImage", "default");
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("darkImage", "default");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nst_multi_player_1);
        initiate();
    }

    private void initiate() {
        // Credentials come from the login preferences; each missing key reads as an empty string.
        prefManager = SharedPrefManager.getLoginInstance(this).getUserData();
        userName = prefManager.getString("username", "");
        password = prefManager.getString("password", "");
        url = prefManager.getString("url", "");
        port = prefManager.getString("port", "");
        server_protocol = prefManager.getString("server_protocol", "");
        mUrl = streamUrl();

        playerView = findViewById(R.id.video_view_1);
        app_video_loading_1 = findViewById(R.id.app_video_loading_1);
        simpleExoplayerOne = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(simpleExoplayerOne);
        ///////////////// Player1
        preparePlayer(0);
        PlayerOneListener();
    }

    /**
     * Builds the URL from the extras that PlayerActivity's callers send and the login read above,
     * and records the item in this user's recently watched list. A live channel (isLive) is the
     * row at position of EPGStreamAdapter's list, with ChannelLiveActivity's URL (HLS for the
     * ".m3u8" format). Movies and episodes take container_extension from the list that position
     * indexes: MovieStreamsAdapter's for "movie", LatestMoviesAdapter's for "latestMovie", and
     * EpisodeAdapter's or, with isSecondAdapter, Episode2Adapter's for "series". A "recording"
     * is the local file at the extra path.
     */
    private String streamUrl() {
        id = getIntent().getIntExtra("id", 0);
        int position = getIntent().getIntExtra("position", 0);
        String type = getIntent().getStringExtra("type");
        if ("recording".equals(type)) {
            return getIntent().getStringExtra("path");
        }
        String base = server_protocol + "://" + url + ":" + port + "/";
        String numm = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getString("UUU", "");
        Database db = new Database(this);
        if (getIntent().getBooleanExtra("isLive", false)) {
            db.addRecentWatchChannel(EPGStreamAdapter.infoList.get(position), userName);
            String liveUrl = ChannelLiveActivity.liveUrl(this, id);
            videoType = liveUrl.endsWith(".m3u8") ? "m3u8" : videoType;
            return liveUrl;
        } else if ("series".equals(type)) {
            EpisodeGetterSetter episode = getIntent().getBooleanExtra("isSecondAdapter", false) ? Episode2Adapter.infoList.get(position) : EpisodeAdapter.infoList.get(position);
            db.addRecWatchSeries(episode, userName);
            return base + "series/" + userName + "/" + password + "/" + id + numm + "." + episode.getContainer_extension();
        }
        MovieStreamsGetterSetter movie = "latestMovie".equals(type) ? LatestMoviesAdapter.infoList.get(position) : MovieStreamsAdapter.infoList.get(position);
        db.addRecWatchMovie(movie, userName);
        return base + "movie/" + userName + "/" + password + "/" + id + numm + "." + movie.getContainer_extension();
    }

    private void PlayerOneListener() {
        simpleExoplayerOne.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // BUFFERING shows the spinner, while READY and ENDED hide it. IDLE leaves it in
                // its current state.
                if (playbackState == Player.STATE_BUFFERING) {
                    app_video_loading_1.setVisibility(View.VISIBLE);
                } else if (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED) {
                    app_video_loading_1.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }
        });

    }

    /////Play StreamOne
    public void preparePlayer(long currentPosition) {

        // The bandwidth meter is passed to the data source factory so that transfers feed its
        // bandwidth estimate.
        DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter();

        // The user agent is built from the app's package information plus the given name.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                PlayerScreenActivity.this,
                Util.getUserAgent(PlayerScreenActivity.this, "ExoPlayer2"),
                bandwidthMeterA);

        MediaSource videoSource1;
        Uri uri = Uri.parse(mUrl);
        // "mp4" and any unmatched value both give a progressive source with default extractors.
        // "dash" gives DASH and "m3u8" gives HLS.
        if (videoType.equals("mp4")) {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource1 = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(uri);
        } else if (videoType.equals("dash")) {
            videoSource1 = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else if (videoType.equals("m3u8")) {
            videoSource1 = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource1 = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(uri);

        }
        // Merging a single source gives that source's tracks unchanged.
        MergingMediaSource mergedSource = new MergingMediaSource(videoSource1);

        // Both flags are false, so prepare keeps the current position and state. The seekTo that
        // follows then sets the start to currentPosition in milliseconds.
        simpleExoplayerOne.prepare(mergedSource, false, false);
        simpleExoplayerOne.seekTo(currentPosition);
        // Playback begins as soon as enough data is buffered.
        simpleExoplayerOne.setPlayWhenReady(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The plain stop halts playback. stop(true) also resets the player, dropping its media
        // source and position.
        simpleExoplayerOne.stop();
        simpleExoplayerOne.stop(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        simpleExoplayerOne.release();
    }
}
