/*
 * The "Downloaded" tab of DownloadedSeriesActivity: the series folders that SeasonActivity saves
 * episodes in, <downloads>/<app_name>/Series/<category>/<series name>/S<season>/<title>, listed by
 * name and size through SeriesPathAdapter. Tapping a series opens it: its episodes of every season
 * are listed under a Back bar. A series or an episode can be renamed, or deleted after a question.
 * The list is read again on every resume.
 */
package com.dortevik.iptvforgeo.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.Adapter.SeriesPathAdapter;
import com.dortevik.iptvforgeo.GetterSetter.SeriesPath;
import com.dortevik.iptvforgeo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class DownloadedSeriesFragment extends Fragment implements SeriesPathAdapter.OnPathClick {

    private SeriesPathAdapter seriesPathAdapter;
    /**
     * The series folder whose episodes are listed, or null while the series are listed.
     */
    private File openFolder;

    LinearLayout layoutFolder;
    TextView txtFolder;
    TextView txtNoDownloaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloaded_series, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        layoutFolder = view.findViewById(R.id.layoutFolder);
        txtFolder = view.findViewById(R.id.txtFolder);
        txtNoDownloaded = view.findViewById(R.id.txtNoDownloaded);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(seriesPathAdapter = new SeriesPathAdapter(requireContext(), new ArrayList<>(), this));
        view.findViewById(R.id.btnBack).setOnClickListener(v -> showFolder(null));
    }

    @Override
    public void onResume() {
        super.onResume();
        showFolder(openFolder);
    }

    /**
     * Lists every series of every category when folder is null, else the episodes of that series
     * folder, named "S<season> / <title>".
     */
    private void showFolder(File folder) {
        openFolder = folder;
        ArrayList<SeriesPath> pathList = new ArrayList<>();
        if (folder == null) {
            File seriesRoot = new File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name) + "/Series");
            for (File category : listFolder(seriesRoot)) {
                for (File series : listFolder(category)) {
                    pathList.add(new SeriesPath(series.getName(), series.getPath()));
                }
            }
        } else {
            for (File season : listFolder(folder)) {
                for (File episode : listFolder(season)) {
                    pathList.add(new SeriesPath(season.getName() + " / " + episode.getName(), episode.getPath()));
                }
            }
            txtFolder.setText(folder.getName());
        }
        seriesPathAdapter.setInfoList(pathList);
        layoutFolder.setVisibility(folder == null ? View.GONE : View.VISIBLE);
        txtNoDownloaded.setVisibility(pathList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The folder's entries sorted by name; none for a file or a missing folder.
     */
    private File[] listFolder(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    @Override
    public void onPathClick(SeriesPath seriesPath) {
        // Only a series opens; an episode row has nothing below it.
        if (openFolder == null) {
            showFolder(new File(seriesPath.getMyPath()));
        }
    }

    @Override
    public void onPathRenameClick(SeriesPath seriesPath, int position) {
        File file = new File(seriesPath.getMyPath());
        Dialog renameDialog = new Dialog(requireContext(), R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        renameDialog.setContentView(R.layout.dialog_rename_path);
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.95);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.95);
        renameDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        renameDialog.getWindow().setLayout(width, height);
        EditText edtName = renameDialog.findViewById(R.id.edtName);
        edtName.setText(file.getName());
        Button btnSave = renameDialog.findViewById(R.id.btnSave);
        Button btnCancel = renameDialog.findViewById(R.id.btnCancel);
        renameDialog.show();
        btnSave.setOnClickListener(view -> {
            // The new name stays in the same folder, so it may hold no "/".
            String name = edtName.getText().toString().trim();
            File renamed = new File(file.getParentFile(), name);
            if (name.isEmpty() || name.contains("/") || renamed.exists() || !file.renameTo(renamed)) {
                Toast.makeText(requireContext(), "Could not rename", Toast.LENGTH_SHORT).show();
                return;
            }
            renameDialog.dismiss();
            showFolder(openFolder);
        });
        btnCancel.setOnClickListener(view -> renameDialog.dismiss());
    }

    @Override
    public void onPathDeleteClick(SeriesPath seriesPath, int position) {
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
            deleteFile(new File(seriesPath.getMyPath()));
            delDialog.dismiss();
            // The list is read again, since the rows keep the positions they were bound with.
            showFolder(openFolder);
        });
        btnNo.setOnClickListener(view -> delDialog.dismiss());
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    private void deleteFile(File file) {
        for (File child : listFolder(file)) {
            deleteFile(child);
        }
        file.delete();
    }
}
