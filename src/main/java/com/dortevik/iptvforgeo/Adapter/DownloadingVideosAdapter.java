/*
 * Rows of the downloads screens, one per Fetch download: the file name, the status with the percent
 * done, a progress bar, and the speed and time left while they are known. The action button
 * pauses a queued or running download, resumes a paused one and retries a failed one; the delete
 * button deletes it, all by id through the ActionListener. A list keeps only movie or only series
 * downloads (by the URL, as the fragments filter them) and only those of its tab: unfinished ones
 * on the Downloading tab, finished ones on the Downloaded tab. update() drops a row whose download
 * has left the tab's statuses and adds one that has entered them.
 */
package com.dortevik.iptvforgeo.Adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.utility.ActionListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class DownloadingVideosAdapter extends RecyclerView.Adapter<DownloadingVideosAdapter.DataHolder> {

    private final ArrayList<DownloadData> rows = new ArrayList<>();
    private final ActionListener actionListener;
    private final Context mContext;
    private final boolean isMovie;
    private final boolean isDownloaded;

    public DownloadingVideosAdapter(ActionListener actionListener, Context context, boolean isMovie) {
        this(actionListener, context, isMovie, false);
    }

    /**
     * isDownloaded true lists the completed downloads (the Downloaded tab) instead of the
     * unfinished ones.
     */
    public DownloadingVideosAdapter(ActionListener actionListener, Context context, boolean isMovie, boolean isDownloaded) {
        this.actionListener = actionListener;
        this.mContext = context;
        this.isMovie = isMovie;
        this.isDownloaded = isDownloaded;
    }

    /**
     * Adds a row at the end, unless the URL is of the other kind or the download has a row.
     */
    public void addDownload(Download download) {
        if (!download.getUrl().contains(isMovie ? "movie" : "series") || indexOf(download.getId()) != -1) {
            return;
        }
        rows.add(new DownloadData(download));
        notifyItemInserted(rows.size() - 1);
    }

    public void update(Download download, long etaMs, long bytesPerSecond) {
        int position = indexOf(download.getId());
        boolean listed = isDownloaded ? download.getStatus() == Status.COMPLETED
                : download.getStatus() == Status.QUEUED || download.getStatus() == Status.DOWNLOADING
                || download.getStatus() == Status.PAUSED || download.getStatus() == Status.FAILED;
        if (position == -1) {
            if (listed) {
                addDownload(download);
            }
        } else if (!listed) {
            rows.remove(position);
            notifyItemRemoved(position);
        } else {
            DownloadData row = rows.get(position);
            row.download = download;
            row.etaMs = etaMs;
            row.bytesPerSecond = bytesPerSecond;
            notifyItemChanged(position);
        }
    }

    private int indexOf(int id) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).download.getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DataHolder(LayoutInflater.from(mContext).inflate(R.layout.item_downloading, parent, false));
    }

    @Override
    public void onBindViewHolder(DataHolder dataHolder, int position) {
        Download download = rows.get(position).download;
        long etaMs = rows.get(position).etaMs;
        long bytesPerSecond = rows.get(position).bytesPerSecond;
        int progress = download.getProgress();

        dataHolder.txtFileName.setText(new File(download.getFile()).getName());
        // For example "Downloading 45%"; the percent is left out while the size is unknown.
        String status = download.getStatus().name().charAt(0) + download.getStatus().name().substring(1).toLowerCase(Locale.ROOT);
        dataHolder.txtStatus.setText(progress >= 0 ? status + " " + progress + "%" : status);
        dataHolder.progressBar.setIndeterminate(progress < 0 && download.getStatus() == Status.DOWNLOADING);
        dataHolder.progressBar.setProgress(Math.max(progress, 0));

        // For example "1.2 MB/s, 00:35 left"; each part only when known.
        String speed = "";
        if (bytesPerSecond > 0) {
            speed = Formatter.formatShortFileSize(mContext, bytesPerSecond) + "/s";
        }
        if (etaMs >= 0) {
            speed += (speed.isEmpty() ? "" : ", ") + DateUtils.formatElapsedTime(etaMs / 1000) + " left";
        }
        dataHolder.txtSpeed.setText(speed);
        dataHolder.txtSpeed.setVisibility(speed.isEmpty() ? View.GONE : View.VISIBLE);

        dataHolder.btnAction.setVisibility(View.VISIBLE);
        switch (download.getStatus()) {
            case QUEUED:
            case DOWNLOADING:
                dataHolder.btnAction.setText("Pause");
                dataHolder.btnAction.setOnClickListener(view -> actionListener.onPauseDownload(download.getId()));
                break;
            case PAUSED:
                dataHolder.btnAction.setText("Resume");
                dataHolder.btnAction.setOnClickListener(view -> actionListener.onResumeDownload(download.getId()));
                break;
            case FAILED:
                dataHolder.btnAction.setText("Retry");
                dataHolder.btnAction.setOnClickListener(view -> actionListener.onRetryDownload(download.getId()));
                break;
            default:
                dataHolder.btnAction.setVisibility(View.GONE);
        }
        dataHolder.btnDelete.setOnClickListener(view -> actionListener.onDeleteDownload(download.getId()));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * A row's download as last reported, with its time left in ms (-1 unknown) and its bytes per
     * second (0 unknown).
     */
    private static class DownloadData {
        Download download;
        long etaMs = -1;
        long bytesPerSecond;

        DownloadData(Download download) {
            this.download = download;
        }
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        TextView txtFileName, txtStatus, txtSpeed;
        ProgressBar progressBar;
        Button btnAction, btnDelete;

        public DataHolder(final View itemView) {
            super(itemView);
            txtFileName = itemView.findViewById(R.id.txtFileName);
            txtStatus = itemView.findViewById(R.id.txtStatus);
            txtSpeed = itemView.findViewById(R.id.txtSpeed);
            progressBar = itemView.findViewById(R.id.progressBar);
            btnAction = itemView.findViewById(R.id.btnAction);
            btnDelete = itemView.findViewById(R.id.btnDelete);
        }
    }
}
