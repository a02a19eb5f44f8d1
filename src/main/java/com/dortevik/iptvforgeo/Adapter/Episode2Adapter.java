/*
 * Shows a series' episodes in a RecyclerView, each row with its season, a 1-based episode number,
 * the title, the duration and an image, plus play, download and long-press menu actions. Play and
 * download build a stream URL from the stored login fields and the episode, then either hand it to
 * the download listener or open a player. The player is either the in-app PlayerActivity or an
 * external app whose name matches the saved "seriesValue", looked up in the Database player list.
 * With max_connections of 1, play first asks Fetch for downloads and refuses to start while one of
 * this app's downloads is queued or running. Title filtering replaces the static infoList with a
 * subset of fullList, and every adapter instance reads that static list.
 */
package com.dortevik.iptvforgeo.Adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.iptvforgeo.Activities.SharedPrefManager;
import com.dortevik.iptvforgeo.Activities.SharedPrefOthers;
import com.dortevik.iptvforgeo.CustomPlayerUI.PlayerActivity;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.AppInfo;
import com.dortevik.iptvforgeo.GetterSetter.EpisodeGetterSetter2;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.FileUtils;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Func;

import java.util.ArrayList;
import java.util.List;

public class Episode2Adapter extends RecyclerView.Adapter<Episode2Adapter.DataHolder> implements Filterable
{
    /**
     * Static, so it is shared by every instance. The constructor assigns it and publishResults
     * replaces it, and binding and getItemCount always read the latest assignment.
     */
    public static List<EpisodeGetterSetter2> infoList;
    /**
     * Fallback image URL for rows whose episode has no usable cover_big value.
     */
    String seasonImageUrl;
    /**
     * Receives the episode id when Feedback is chosen in the long-press menu.
     */
    OnFeedbackClick mListener;
    /**
     * Receives the built stream URL and the episode model when a row's download button is tapped.
     */
    OnEpisodeDownloadClick mDownloadListener;
    ArrayList<AppInfo> appInfos = new ArrayList<>();
    View view;
    String videoUrl = "";
    private Context mContext;
    /**
     * Read once from LPTV_PREF key "UUU" in the constructor and appended right after the episode
     * id in the play and download URLs.
     */
    String numm="";
    /**
     * Unfiltered list that every filter query starts from, so a new query never narrows an earlier
     * result.
     */
    private List<EpisodeGetterSetter2> fullList;

    /**
     * The constructor writes the static infoList, so the newest adapter's list replaces the one
     * every instance reads. fullList keeps the full list so the filter can restore it.
     */
    public Episode2Adapter(Context context, ArrayList<EpisodeGetterSetter2> episodeGetterSetters, String demoImg, OnFeedbackClick feedbackClick, OnEpisodeDownloadClick downloadClick)
    {
        this.mContext = context;
        this.infoList = episodeGetterSetters;
        this.fullList=episodeGetterSetters;
        this.seasonImageUrl = demoImg;
        this.mListener = feedbackClick;
        this.mDownloadListener = downloadClick;
        // The preference is read only here, so a later change to "UUU" is not seen until a new
        // adapter is created.
        SharedPreferences preferences = context.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
        numm = preferences.getString("UUU", "");

    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself.
        view = LayoutInflater.from(mContext).inflate(R.layout.item_episode, parent, false);
        return new Episode2Adapter.DataHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, final int position)
    {
        // Final so the click listeners below can capture it; they also capture position, which
        // stays valid because a filter change rebinds every row.
        final EpisodeGetterSetter2 models = infoList.get(position);

        // On TV, focus goes to the first row's play button so D-pad navigation starts at the top
        // of the list.
        if (position == 0 && Constants.isRunningOnTv)
        {
            holder.btnPlay.setFocusableInTouchMode(true);
            holder.btnPlay.requestFocus();
        }

        // The episode number comes from the list position, not from the model, so after filtering
        // it follows the visible order; position 0 shows "Episode 1".
        int serialNumber = position;
        serialNumber++;
        holder.seasonNumber.setText("Season " + models.getSeason());
        holder.episodeNumber.setText("Episode " + (serialNumber));
        holder.episodeName.setSelected(true);
        holder.episodeName.setText(models.getTitle());
        // An empty duration shows a zero placeholder instead of a blank field.
        if(models.getDuration().isEmpty())
        {
            holder.ep_duration.setText("00:00:00");
        }
        else
        {
            holder.ep_duration.setText(models.getDuration());
        }

        // Treats null, empty and the literal text "null" as no cover, and loads the season image
        // from the constructor instead; both loads share the same loading and error drawables.
        if (models.getCover_big() != null && !models.getCover_big().isEmpty() && !models.getCover_big().equals("null"))
        {
            Glide.with(mContext).load(models.getCover_big())
                    .placeholder(FileUtils.getAttributeDrawable(mContext, R.attr.loading_poster_thumbnail))
                    .error(FileUtils.getAttributeDrawable(mContext, R.attr.no_poster_thumbnail))
                    .into(holder.episodeImage);
            // The favourite icon is hidden whether the episode or the season image is used.
            holder.iv_favourite.setVisibility(View.GONE);
        } else
        {
            Glide.with(mContext).load(seasonImageUrl)
                    .placeholder(FileUtils.getAttributeDrawable(mContext, R.attr.loading_poster_thumbnail))
                    .error(FileUtils.getAttributeDrawable(mContext, R.attr.no_poster_thumbnail))
                    .into(holder.episodeImage);
            holder.iv_favourite.setVisibility(View.GONE);
        }

      // Download checks the provider flag, builds the episode URL and passes it on; the download
      // itself is left to mDownloadListener.
      holder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences preferences1 = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
                // The default "1" means the provider counts as valid unless "0" has been stored.
                String checkProvider = preferences1.getString("isProviderValid","1");

                if(checkProvider.equals("0"))
                {
                    showUnknownProviderDialog();
                }
                else
                {

                    String url = SharedPrefManager.getLoginInstance(mContext).getUserData().getString("server_protocol", "") +
                            "://" +
                            SharedPrefManager.getLoginInstance(mContext).getUserData().getString("url", "") + ":" + SharedPrefManager.getLoginInstance(mContext).getUserData().getString("port", "")
                            + "/series/" + SharedPrefManager.getLoginInstance(mContext).getUserData().getString("username", "") + "/" +
                            SharedPrefManager.getLoginInstance(mContext).getUserData().getString("password", "") + "/" +
                            infoList.get(position).getEpisodeID()+numm + "." + infoList.get(position).getContainer_extension();
                    // The URL is built from infoList at the captured position, and the model
                    // captured at bind time is passed along with it.
                    mDownloadListener.onEpisodeDownloadClick(url, models);
                }


            }
        });

        holder.btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The provider flag is read again on every tap, so a change to it takes effect
                // without rebinding.
                SharedPreferences preferences1 = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
                String checkProvider = preferences1.getString("isProviderValid","1");
                if(checkProvider.equals("0"))
                {
                    showUnknownProviderDialog();
                }
                else
                {

                    String url = SharedPrefManager.getLoginInstance(mContext).getUserData().getString("server_protocol", "") +
                            "://" +
                            SharedPrefManager.getLoginInstance(mContext).getUserData().getString("url", "") + ":" + SharedPrefManager.getLoginInstance(mContext).getUserData().getString("port", "")
                            + "/series/" + SharedPrefManager.getLoginInstance(mContext).getUserData().getString("username", "") + "/" +
                            SharedPrefManager.getLoginInstance(mContext).getUserData().getString("password", "") + "/" +
                            infoList.get(position).getEpisodeID()+numm + "." + infoList.get(position).getContainer_extension();
                    // A stored value that is not a number makes Integer.parseInt throw
                    // NumberFormatException; a missing value parses as 1.
                    int maxConnections = Integer.parseInt(SharedPrefManager.getLoginInstance(mContext).getUserData().getString("max_connections", "1"));


                    // With more than one allowed connection the player opens at once; otherwise
                    // the download check in the else branch runs first.
                    if (maxConnections > 1) {

                        // The saved "seriesValue" picks the player: "Build-In Player", compared
                        // without regard to case, opens PlayerActivity, and any other value is
                        // matched against the stored player names.
                        if (SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", "") != null || !SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", "").equals("")) {
                            if (SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", "").equalsIgnoreCase("Build-In Player")) {
                                // The "closeNoInternetActivity" broadcast is sent before the
                                // player starts.
                                Intent closeIntent = new Intent("closeNoInternetActivity");
                                mContext.sendBroadcast(closeIntent);
                                // PlayerActivity gets the episode id, title and position in the
                                // current list, marked as a non-live series opened from this
                                // adapter.
                                Intent intent = new Intent(mContext, PlayerActivity.class);
                                intent.putExtra("id", infoList.get(position).getEpisodeID());
                                intent.putExtra("isLive", false);
                                intent.putExtra("name", infoList.get(position).getTitle());
                                intent.putExtra("type", "series");
                                intent.putExtra("isSecondAdapter", true);
                                intent.putExtra("LiveCheck", "Nothing");
                                intent.putExtra("position", position);
                                mContext.startActivity(intent);
                            } else {

                                // The player list is read from the Database on every tap; each
                                // entry whose app name equals "seriesValue" starts one intent, and
                                // if none matches, nothing is launched.
                                Database db1 = new Database(mContext);
                                ArrayList<AppInfo> appInfos = db1.getAllPlayer();
                                for (int j = 0; j < appInfos.size(); j++) {
                                    if (appInfos.get(j).getAppName().equals(SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", ""))) {


                                        mContext.grantUriPermission(appInfos.get(j).getPkgName(), Uri.parse(url), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        Intent playerIntent = new Intent();
                                        playerIntent.setAction(Intent.ACTION_VIEW);
                                        playerIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        playerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        playerIntent.setPackage(appInfos.get(j).getPkgName());
                                        playerIntent.setDataAndType(Uri.parse(url), "video/*");
                                        playerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        mContext.startActivity(playerIntent);
                                    }
                                }
                            }
                        }

                    } else {
                        // With a single connection, playback waits until no download is queued or running
                        Constants.fetch.getDownloads(new Func<List<Download>>() {
                            @Override
                            public void call(@NonNull List<Download> result) {
                                // The first queued or downloading item whose file path contains
                                // the app name shows the toast and returns; downloads with a null
                                // file or another path do not block playback.
                                for (int i = 0; i < result.size(); i++) {
                                    if (result.get(i).getStatus() == Status.QUEUED || result.get(i).getStatus() == Status.DOWNLOADING) {

                                        if (result.get(i).getFile() != null && result.get(i).getFile().contains(mContext.getString(R.string.app_name))) {
                                            Toast.makeText(mContext, "Wait until previous downloads are completed!", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                }

                                // Once no download blocks, the same player choice runs as in the
                                // multi-connection branch above.
                                if (SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", "") != null || !SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", "").equals("")) {
                                    if (SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", "").equalsIgnoreCase("Build-In Player")) {
                                        Intent closeIntent = new Intent("closeNoInternetActivity");
                                        mContext.sendBroadcast(closeIntent);
                                        Intent intent = new Intent(mContext, PlayerActivity.class);
                                        intent.putExtra("id", infoList.get(position).getEpisodeID());
                                        intent.putExtra("isLive", false);
                                        intent.putExtra("name", infoList.get(position).getTitle());
                                        intent.putExtra("type", "series");
                                        intent.putExtra("isSecondAdapter", true);
                                        intent.putExtra("LiveCheck", "Nothing");
                                        intent.putExtra("position", position);
                                        mContext.startActivity(intent);
                                    } else {


                                        Database db1 = new Database(mContext);
                                        ArrayList<AppInfo> appInfos = db1.getAllPlayer();
                                        for (int j = 0; j < appInfos.size(); j++) {
                                            if (appInfos.get(j).getAppName().equals(SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", ""))) {


                                                mContext.grantUriPermission(appInfos.get(j).getPkgName(), Uri.parse(url), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                Intent playerIntent = new Intent();
                                                playerIntent.setAction(Intent.ACTION_VIEW);
                                                playerIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                playerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                playerIntent.setPackage(appInfos.get(j).getPkgName());
                                                playerIntent.setDataAndType(Uri.parse(url), "video/*");
                                                playerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                mContext.startActivity(playerIntent);
                                            }
                                        }
                                    }
                                }

                            }
                        });
                    }



                }
            }
        });

        // Opens a menu dialog for the episode; returning true consumes the long press so it is not
        // also handled as a plain click.
        holder.btnPlay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                final Dialog MenuDialogue = new Dialog(mContext, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
                MenuDialogue.setContentView(R.layout.menu_streams);
                // The dialog covers 95% of each screen side; for example, a width of 1920 px gives
                // 1824.
                int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
                int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.95);

                // A transparent window background lets the layout draw its own background and
                // edges.
                MenuDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                MenuDialogue.getWindow().setLayout(width, height);

                if (holder.iv_favourite.getVisibility() == View.VISIBLE) {
                    MenuDialogue.findViewById(R.id.itemRemoveFav).setVisibility(View.VISIBLE);
                    MenuDialogue.findViewById(R.id.itemAddFav).setVisibility(View.GONE);
                    if (Constants.isRunningOnTv) {
                        MenuDialogue.findViewById(R.id.itemRemoveFav).setFocusableInTouchMode(true);
                        MenuDialogue.findViewById(R.id.itemRemoveFav).requestFocus();
                    }
                } else {
                    MenuDialogue.findViewById(R.id.itemAddFav).setVisibility(View.VISIBLE);
                    MenuDialogue.findViewById(R.id.itemRemoveFav).setVisibility(View.GONE);
                    if (Constants.isRunningOnTv) {
                        MenuDialogue.findViewById(R.id.itemAddFav).setFocusableInTouchMode(true);
                        MenuDialogue.findViewById(R.id.itemAddFav).requestFocus();
                    }
                }
                // Hides the dividers, recording, both favourite rows and the app list, and the
                // dialog only wires up feedback, play and the background tap.
                MenuDialogue.findViewById(R.id.div1).setVisibility(View.GONE);
                MenuDialogue.findViewById(R.id.div2).setVisibility(View.GONE);
                MenuDialogue.findViewById(R.id.itemRecording).setVisibility(View.GONE);
                MenuDialogue.findViewById(R.id.itemAddFav).setVisibility(View.GONE);
                MenuDialogue.findViewById(R.id.itemRemoveFav).setVisibility(View.GONE);
                MenuDialogue.findViewById(R.id.appInfosRecycler).setVisibility(View.GONE);

                // Back closes the dialog on key release and consumes the event; any other key
                // returns false and gets the default handling.
                MenuDialogue.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            MenuDialogue.dismiss();
                            return true;
                        }
                        return false;
                    }
                });

                // The dialog is dismissed before the episode id is passed to the feedback
                // listener.
                MenuDialogue.findViewById(R.id.itemFeedback).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MenuDialogue.dismiss();
                        mListener.OnFeedbackClick(models.getEpisodeID());
                    }
                });
                // Tapping the background area dismisses the menu.
                MenuDialogue.findViewById(R.id.bgView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MenuDialogue.dismiss();
                    }
                });
                // Dismisses the menu, builds the stream URL from the login fields and the episode,
                // then opens the chosen player directly without the provider or download checks.
                MenuDialogue.findViewById(R.id.itemPlay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MenuDialogue.dismiss();

                        String url = SharedPrefManager.getLoginInstance(mContext).getUserData().getString("server_protocol", "") +
                                "://" +
                                SharedPrefManager.getLoginInstance(mContext).getUserData().getString("url", "") + ":" + SharedPrefManager.getLoginInstance(mContext).getUserData().getString("port", "")
                                + "/series/" + SharedPrefManager.getLoginInstance(mContext).getUserData().getString("username", "") + "/" +
                                SharedPrefManager.getLoginInstance(mContext).getUserData().getString("password", "") + "/" +
                                infoList.get(position).getEpisodeID() + "." + infoList.get(position).getContainer_extension();


                        if (SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", "") != null || !SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", "").equals("")) {
                            if (SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", "").equalsIgnoreCase("Build-In Player")) {
                                Intent closeIntent = new Intent("closeNoInternetActivity");
                                mContext.sendBroadcast(closeIntent);
                                Intent intent = new Intent(mContext, PlayerActivity.class);
                                intent.putExtra("id", infoList.get(position).getEpisodeID());
                                intent.putExtra("isLive", false);
                                intent.putExtra("name", infoList.get(position).getTitle());
                                intent.putExtra("type", "series");
                                intent.putExtra("isSecondAdapter", true);
                                intent.putExtra("LiveCheck", "Nothing");
                                intent.putExtra("position", position);
                                mContext.startActivity(intent);
                            } else {

                                Database db1 = new Database(mContext);
                                ArrayList<AppInfo> appInfos = db1.getAllPlayer();
                                for (int j = 0; j < appInfos.size(); j++) {
                                    if (appInfos.get(j).getAppName().equals(SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", ""))) {


                                        mContext.grantUriPermission(appInfos.get(j).getPkgName(), Uri.parse(url), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        Intent playerIntent = new Intent();
                                        playerIntent.setAction(Intent.ACTION_VIEW);
                                        playerIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        playerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        playerIntent.setPackage(appInfos.get(j).getPkgName());
                                        playerIntent.setDataAndType(Uri.parse(url), "video/*");
                                        playerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        mContext.startActivity(playerIntent);
                                    }
                                }
                            }
                        }
                    }
                });
                // Shown only after every listener is set, so the first input already reaches them.
                MenuDialogue.show();

                return true;
            }
        });
    }
    /**
     * Returns true when num leaves no remainder after division by 2.
     */
    private boolean isEven(int num)
    {
        return (num % 2 == 0);
    }

    /**
     * Implemented by the host to handle feedback for an episode id taken from the long-press menu.
     */
    public interface OnFeedbackClick
    {
        void OnFeedbackClick(int id);
    }

    /**
     * Implemented by the host to start a download from the URL and episode item built by the
     * download button.
     */
    public interface OnEpisodeDownloadClick
    {
        void onEpisodeDownloadClick(String url, EpisodeGetterSetter2 item);
    }

    @Override
    public int getItemCount()
    {

        // Counts the current infoList, which is the filtered list after a filter has run.
        return infoList.size();
    }

    /**
     * Each call returns a new Filter that matches titles in fullList.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint would throw here, because toString is called on it.
                String charString = constraint.toString();
                // An empty query restores the full list kept in fullList. Runs on the
                // filter's worker thread, so only publishResults assigns infoList.
                List<EpisodeGetterSetter2> shownList;
                if (charString.isEmpty()) {
                    shownList = fullList;
                } else {
                    List<EpisodeGetterSetter2> filteredList = new ArrayList<>();
                    // Each row whose title contains the query, ignoring case, is kept in list
                    // order; for example, "pil" matches "Pilot".
                    for (EpisodeGetterSetter2 row : fullList) {

                        // match the episode title, ignoring case
                        if (row.getTitle().toLowerCase().contains(charString.toLowerCase()) || row.getTitle().contains(constraint)) {
                            filteredList.add(row);
                        }
                    }

                    shownList = filteredList;
                }

                // The filter framework runs performFiltering on a worker thread and then passes
                // these results to publishResults on the main thread.
                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Both outcomes of performFiltering are ArrayLists when fullList came from the
                // constructor; the assignment updates the static list that every instance shares.
                infoList = (ArrayList<EpisodeGetterSetter2>) results.values;
                // Redraws every row, which also renumbers episodes to match the filtered
                // positions.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up each item_episode view once per holder so binding only sets values and listeners.
     */
    public class DataHolder extends RecyclerView.ViewHolder
    {
        TextView seasonNumber, episodeNumber,episodeName,ep_duration;
        LinearLayout btnPlay,btnDownload,mainLayout;
        ImageView episodeImage, iv_favourite;

        public DataHolder(@NonNull View itemView)
        {
            super(itemView);
            seasonNumber = itemView.findViewById(R.id.season_number);
            episodeNumber = itemView.findViewById(R.id.episode_number);
            mainLayout = itemView.findViewById(R.id.main_layout);
            episodeName=itemView.findViewById(R.id.ep_name);
            episodeImage=itemView.findViewById(R.id.ep_image);
            iv_favourite  = itemView.findViewById(R.id.iv_favourite);
            ep_duration=itemView.findViewById(R.id.ep_duration);
            btnPlay = itemView.findViewById(R.id.layoutPlay);
            btnDownload = itemView.findViewById(R.id.layoutDownload);
        }
    }

    /**
     * Shown by play and download when isProviderValid is "0"; both buttons only dismiss the
     * dialog.
     */
    private void showUnknownProviderDialog()
    {
        Dialog alertDialog = new Dialog(mContext, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        alertDialog.setContentView(R.layout.alert_download_limit);

        // Sized to 95% of each screen side, like the long-press menu.
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.95);
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().setLayout(width, height);

        // Back and taps outside the dialog do not close it, so only the two buttons can.
        alertDialog.setCancelable(false);
        TextView tvMessage = alertDialog.findViewById(R.id.txtMessage);
        Button yes = alertDialog.findViewById(R.id.btn_yes);
        Button no = alertDialog.findViewById(R.id.btn_no);

        tvMessage.setText("Your Provider has not provided official app. Please contact to your service provider.");
        yes.setText("Ok");
        no.setText("Cancel");
        // Showing the dialog before the listeners are attached still works, because the buttons
        // were already found and the listeners are set before any tap can be handled.
        alertDialog.show();

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

}
