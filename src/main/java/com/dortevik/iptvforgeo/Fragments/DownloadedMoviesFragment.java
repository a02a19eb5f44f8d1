/*
 * The "Downloaded" tab of DownloadedMoviesActivity: this app's finished movie downloads, as the
 * shared Constants.fetch lists them (its list outlives a restart). A download that completes while
 * the tab is shown joins the list, and one deleted or removed leaves it. A row's delete button asks
 * first and then deletes the download with its file.
 */
package com.dortevik.iptvforgeo.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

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
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Func;

import java.util.List;

public class DownloadedMoviesFragment extends Fragment implements ActionListener {

    private DownloadingVideosAdapter downloadedVideosAdapter;

    TextView txtNoDownloaded;

    /**
     * Only these three change which downloads are finished; the adapter adds or drops the row.
     */
    private final FetchListener fetchListener = new AbstractFetchListener() {
        @Override
        public void onCompleted(Download download) {
            downloadedVideosAdapter.update(download, -1, 0);
            showEmptyText();
        }

        @Override
        public void onRemoved(Download download) {
            downloadedVideosAdapter.update(download, -1, 0);
            showEmptyText();
        }

        @Override
        public void onDeleted(Download download) {
            downloadedVideosAdapter.update(download, -1, 0);
            showEmptyText();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloaded_movies, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        txtNoDownloaded = view.findViewById(R.id.txtNoDownloaded);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(downloadedVideosAdapter = new DownloadingVideosAdapter(this, requireContext(), true, true));
        loadDownloadedMovies();
    }

    private void loadDownloadedMovies() {
        // The same shared Fetch instance as the Downloading tab, created here if this tab loads
        // first.
        if (Constants.fetch == null) {
            Constants.mFragmentManager = requireActivity().getSupportFragmentManager();
            Constants.isRunningOnTv = requireActivity().getPackageManager().hasSystemFeature("android.software.leanback");
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(requireContext())
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
        }
        Constants.fetch.getDownloads(new Func<List<Download>>() {
            @Override
            public void call(List<Download> result) {
                // Only finished movie downloads saved by this app are listed
                for (int i = 0; i < result.size(); ++i) {
                    if (result.get(i).getStatus() == Status.COMPLETED && result.get(i).getFile() != null && result.get(i).getFile().contains(getString(R.string.app_name)) && result.get(i).getUrl().contains("movie")) {
                        downloadedVideosAdapter.addDownload(result.get(i));
                    }
                }
                showEmptyText();
            }
        }).addListener(fetchListener);
    }

    private void showEmptyText() {
        txtNoDownloaded.setVisibility(downloadedVideosAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener was added with this view's load and writes to its views.
        Constants.fetch.removeListener(fetchListener);
    }

    @Override
    public void onPauseDownload(int id) {
        Constants.fetch.pause(id);
    }

    @Override
    public void onResumeDownload(int id) {
        Constants.fetch.resume(id);
    }

    @Override
    public void onDeleteDownload(int id) {
        // The same confirmation as the Downloading tab; onDeleted then drops the row.
        Dialog delDialog = new Dialog(requireContext(), R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        delDialog.setContentView(R.layout.playera_add_alert_box);
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.95);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.95);
        delDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        delDialog.getWindow().setLayout(width, height);
        delDialog.setCancelable(false);
        TextView tv_description = delDialog.findViewById(R.id.tv_description);
        tv_description.setText(getResources().getString(R.string.delete_query));
        Button btnYes = delDialog.findViewById(R.id.btn_yes);
        Button btnNo = delDialog.findViewById(R.id.btn_no);
        delDialog.show();
        btnYes.setOnClickListener(view -> {
            Constants.fetch.delete(id);
            delDialog.dismiss();
        });
        btnNo.setOnClickListener(view -> delDialog.dismiss());
    }

    @Override
    public void onRetryDownload(int id) {
        Constants.fetch.retry(id);
    }
}
