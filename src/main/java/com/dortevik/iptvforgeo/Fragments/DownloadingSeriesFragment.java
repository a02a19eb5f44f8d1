/*
 * Shows the app's unfinished series downloads and keeps that list and its count up to date as
 * downloads change. onViewCreated builds the adapter, finds the views and calls
 * loadDownloadingSeries, which creates the shared Constants.fetch if it is still null and fetches
 * all downloads. It keeps those that are queued, downloading or paused with a file path containing
 * the app name and a URL containing "series", and then attaches fetchListener. Afterwards every
 * download event updates the adapter, and the add, complete, remove and delete-confirm paths also
 * change the number in txtTotalDownloading, the sole record of the count. onDestroyView detaches
 * the listener; this fragment is the adapter's ActionListener, and the four methods at the end
 * pass pause, resume, delete and retry to Fetch.
 */
package com.dortevik.iptvforgeo.Fragments;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.Adapter.DownloadingVideosAdapter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.fetch.fetch2.Fetch;
import com.dortevik.iptvforgeo.fetch.fetch2.FetchConfiguration;
import com.dortevik.iptvforgeo.utility.ActionListener;
import com.dortevik.iptvforgeo.utility.Constants;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Func;

import java.util.List;

public class DownloadingSeriesFragment extends Fragment implements ActionListener {

    /**
     * A new adapter is made each time the view is created; the load fills it with the matching
     * series and the listener forwards every event to it.
     */
    private DownloadingVideosAdapter downloadingVideosAdapter;

    /**
     * Assigned in onViewCreated before loadDownloadingSeries runs, since the load callback and the
     * listener handlers read and write them.
     */
    TextView txtNoDownloading;
    TextView txtTotalDownloading;
    CardView totalDownloadingLayout;


    /**
     * Hears about every download in the shared Fetch, not only series, so onAdded and onCompleted
     * test for "series" and the app name before touching the count, and onRemoved goes by whether
     * the adapter lost a row.
     */
    private final FetchListener fetchListener = new AbstractFetchListener() {
        @Override
        public void onAdded(Download download) {
            // Counted only if it passes the load callback's test, as it is new and so queued.
            if (download.getFile() != null && download.getFile().contains(getString(R.string.app_name)) && download.getUrl().contains("series")) {
                downloadingVideosAdapter.addDownload(download);
                // One is added to the parsed text, e.g. "2" becomes "3", and the card is shown in
                // case the count had been 0.
                txtTotalDownloading.setText(String.valueOf(Integer.parseInt(txtTotalDownloading.getText().toString()) + 1));
                totalDownloadingLayout.setVisibility(View.VISIBLE);
                txtNoDownloading.setVisibility(View.GONE);
            }
        }

        @Override
        public void onQueued(Download download, boolean waitingOnNetwork) {
            downloadingVideosAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onCompleted(Download download) {
            downloadingVideosAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
            // The text is the only store of the count, so it must hold an integer, as written by
            // the load callback. It is decremented for a download that passes the load callback's
            // test, and floored at 0. For example, "1" becomes "0", which hides the card and shows
            // the empty message.
            int totalDownloading = Integer.parseInt(txtTotalDownloading.getText().toString());
            if (totalDownloading > 0 && download.getFile() != null && download.getFile().contains(getString(R.string.app_name)) && download.getUrl().contains("series")){
                txtTotalDownloading.setText(String.valueOf(totalDownloading - 1));
                if (totalDownloading - 1 == 0) {
                    txtNoDownloading.setVisibility(View.VISIBLE);
                    totalDownloadingLayout.setVisibility(View.GONE);
                }
                else {
                    totalDownloadingLayout.setVisibility(View.VISIBLE);
                    txtNoDownloading.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onProgress(Download download, long etaInMilliseconds, long downloadedBytesPerSecond) {
            // Real ETA and speed reach the rows only through this handler; the rest pass the
            // unknown constants.
            downloadingVideosAdapter.update(download, etaInMilliseconds, downloadedBytesPerSecond);
        }

        @Override
        public void onPaused(Download download) {
            downloadingVideosAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onResumed(Download download) {
            downloadingVideosAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onCancelled(Download download) {
            downloadingVideosAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onRemoved(Download download) {
            // A failed row is removed when its file is downloaded again, and onAdded then counts
            // the new download, so the row's count goes with it.
            int rows = downloadingVideosAdapter.getItemCount();
            downloadingVideosAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
            // A drop in row count is what lowers the text: 3 rows becoming 2 turns "1" into "0".
            // If update removed nothing, the count stays.
            if (downloadingVideosAdapter.getItemCount() < rows) {
                txtTotalDownloading.setText(String.valueOf(Integer.parseInt(txtTotalDownloading.getText().toString()) - 1));
            }
        }

        @Override
        public void onDeleted(Download download) {
            downloadingVideosAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onError(Download download, Error error, Throwable throwable) {
            downloadingVideosAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

    };

    /**
     * Passed as ETA -1 and speed 0 by every handler but onProgress, since only onProgress is given
     * real figures.
     */
    private static final long UNKNOWN_REMAINING_TIME = -1;
    private static final long UNKNOWN_DOWNLOADED_BYTES_PER_SECOND = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloading_series, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter is created before the views are looked up here, but both happen before
        // loadDownloadingSeries, which is all the callback needs. The third argument is false,
        // unlike the movies list.
        recyclerView.setAdapter(downloadingVideosAdapter = new DownloadingVideosAdapter(this, requireContext(), false));
        txtNoDownloading = view.findViewById(R.id.txtNoDownloading);
        txtTotalDownloading = view.findViewById(R.id.txtTotalDownloading);
        totalDownloadingLayout = view.findViewById(R.id.totalDownloadingLayout);
        loadDownloadingSeries();
    }

    private void loadDownloadingSeries() {
        // Constants.fetch is a static shared with the movies fragment; while it is null this
        // branch builds it and also stores the shared fragment manager and whether the device
        // reports the TV feature.
        if (Constants.fetch == null) {
            Constants.mFragmentManager = requireActivity().getSupportFragmentManager();
            Constants.isRunningOnTv = requireActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(requireContext())
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            // The listener is attached through the Fetch that getDownloads hands back, the same
            // way in both branches.
            Constants.fetch.getDownloads(new Func<List<Download>>() {
                @Override
                public void call(List<Download> result) {
                    // Counted from zero each time and written over the old text; a downloading
                    // series, a paused series and a queued movie whose URL lacks "series" give
                    // "2".
                    int totalDownloading = 0;
                    // Only unfinished series downloads saved by this app are listed
                    for (int i = 0; i < result.size(); ++i) {
                        if ((result.get(i).getStatus() == Status.QUEUED || result.get(i).getStatus() == Status.DOWNLOADING|| result.get(i).getStatus() == Status.PAUSED) && result.get(i).getFile() != null && result.get(i).getFile().contains(getString(R.string.app_name)) && result.get(i).getUrl().contains("series")) {
                            downloadingVideosAdapter.addDownload(result.get(i));
                            ++totalDownloading;
                        }
                    }
                    txtTotalDownloading.setText(String.valueOf(totalDownloading));
                    // Zero shows only the empty message, any higher count only the card.
                    if (totalDownloading == 0) {
                        txtNoDownloading.setVisibility(View.VISIBLE);
                        totalDownloadingLayout.setVisibility(View.GONE);
                    }
                    else {
                        totalDownloadingLayout.setVisibility(View.VISIBLE);
                        txtNoDownloading.setVisibility(View.GONE);
                    }
                }
            }).addListener(fetchListener);
        }
        else
        {
            // Repeats the query, filter and listener of the branch above on the instance already
            // made.
            Constants.fetch.getDownloads(new Func<List<Download>>() {
                @Override
                public void call(List<Download> result) {
                    int totalDownloading = 0;
                    for (int i = 0; i < result.size(); ++i) {
                        if ((result.get(i).getStatus() == Status.QUEUED || result.get(i).getStatus() == Status.DOWNLOADING || result.get(i).getStatus() == Status.PAUSED) && result.get(i).getFile() != null && result.get(i).getFile().contains(getString(R.string.app_name))  && result.get(i).getUrl().contains("series")) {
                            downloadingVideosAdapter.addDownload(result.get(i));
                            ++totalDownloading;
                        }
                    }
                    txtTotalDownloading.setText(String.valueOf(totalDownloading));
                    if (totalDownloading == 0) {
                        txtNoDownloading.setVisibility(View.VISIBLE);
                        totalDownloadingLayout.setVisibility(View.GONE);
                    }
                    else {
                        totalDownloadingLayout.setVisibility(View.VISIBLE);
                        txtNoDownloading.setVisibility(View.GONE);
                    }
                }
            }).addListener(fetchListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener was added with this view's load and writes to its views.
        Constants.fetch.removeListener(fetchListener);
    }

    @Override
    public void onPauseDownload(int id) {
        // Pause, resume and retry go to Fetch by id and change nothing here; the listener handlers
        // update the rows once Fetch reports the new state.
        Constants.fetch.pause(id);
    }

    @Override
    public void onResumeDownload(int id) {
        Constants.fetch.resume(id);
    }

    @Override
    public void onDeleteDownload(int id) {
        Dialog delDialog = new Dialog(requireContext(), R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        delDialog.setContentView(R.layout.playera_add_alert_box);
        // 95% of the screen in each direction, cast down to int: 720 by 1280 pixels gives 684 by
        // 1216.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.95);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.95);
        delDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        delDialog.getWindow().setLayout(width, height);
        // Not cancelable, so it stays until Yes or No is pressed.
        delDialog.setCancelable(false);
        TextView tv_description = delDialog.findViewById(R.id.tv_description);
        tv_description.setText(getResources().getString(R.string.delete_query));
        Button btnYes = delDialog.findViewById(R.id.btn_yes);
        Button btnNo = delDialog.findViewById(R.id.btn_no);
        delDialog.show();
        btnYes.setOnClickListener(view -> {
            Constants.fetch.delete(id);
            // Lowered at once on Yes rather than in onDeleted, never under 0: "2" becomes "1" and
            // the card stays; "1" becomes "0" and the empty message takes its place.
            int totalDownloading = Integer.parseInt(txtTotalDownloading.getText().toString());
            if (totalDownloading > 0){
                txtTotalDownloading.setText(String.valueOf(totalDownloading - 1));
                if (totalDownloading - 1 == 0) {
                    txtNoDownloading.setVisibility(View.VISIBLE);
                    totalDownloadingLayout.setVisibility(View.GONE);
                }
                else {
                    totalDownloadingLayout.setVisibility(View.VISIBLE);
                    txtNoDownloading.setVisibility(View.GONE);
                }
            }
            delDialog.dismiss();
        });
        btnNo.setOnClickListener(view ->  delDialog.dismiss());
    }

    @Override
    public void onRetryDownload(int id) {
        Constants.fetch.retry(id);
    }

}
