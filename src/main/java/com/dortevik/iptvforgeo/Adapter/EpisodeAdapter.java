/*
 * Binds episode items to grid or linear cards in a RecyclerView, loads poster art with Glide, and
 * starts playback on click, either in PlayerActivity or in an external player app named in
 * preferences. The click path checks a provider flag, builds the stream URL from stored login
 * data, and when max_connections is 1 or less it first waits on Fetch's download list and refuses
 * playback while an app download is queued or running. A long click opens a menu dialog for play,
 * feedback and removal from recent watch, handing the latter two to the listener interfaces.
 * Filtering swaps infoList between fullList and a title-matched subset, and infoList is static, so
 * every adapter instance shares it.
 */
package com.dortevik.iptvforgeo.Adapter;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.iptvforgeo.Activities.SharedPrefManager;
import com.dortevik.iptvforgeo.Activities.SharedPrefOthers;
import com.dortevik.iptvforgeo.CustomPlayerUI.PlayerActivity;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.AppInfo;
import com.dortevik.iptvforgeo.GetterSetter.EpisodeGetterSetter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.FileUtils;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Func;

import java.util.ArrayList;
import java.util.List;

public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.DataHolder> implements Filterable {
    /**
     * Static, so every EpisodeAdapter reads and writes this one list; constructing another adapter
     * replaces what earlier instances show and count in getItemCount.
     */
    public static List<EpisodeGetterSetter> infoList;
    /**
     * Only "grid" and "linear" choose a layout in onCreateViewHolder; the string is compared
     * exactly, so case matters.
     */
    String layout;
    /**
     * Reused by onCreateViewHolder, which overwrites it on each call before wrapping it in a new
     * DataHolder.
     */
    View view;
    OnFeedbackClick mListener;
    ArrayList<AppInfo> appInfos = new ArrayList<>();
    String videoUrl = "";
    private Context mContext;
    /**
     * The unfiltered list; performFiltering always starts from it, so narrowing the search never
     * loses items that an earlier query hid.
     */
    private List<EpisodeGetterSetter> fullList;
    OnMenuChange menuListener;

    /**
     * infoList and fullList start as the same list object; a filter later builds a new list for
     * infoList and leaves fullList untouched.
     */
    public EpisodeAdapter(Context context, ArrayList<EpisodeGetterSetter> infoList, String layout, OnFeedbackClick listener, OnMenuChange menuListener) {
        this.mContext = context;
        this.infoList = infoList;
        this.fullList = infoList;
        this.layout = layout;
        this.mListener = listener;
        this.menuListener = menuListener;
    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (layout.equals("grid")) {
            view = LayoutInflater.from(mContext).inflate(R.layout.custom_layout_live_channel, null);
        } else if (layout.equals("linear")) {
            view = LayoutInflater.from(mContext).inflate(R.layout.vod_linear_layout, null);
        }

        return new DataHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataHolder dataHolder, final int pos) {

        // Captured as final for the feedback closure; the other click handlers reread
        // infoList.get(pos) at click time, so they see whatever list is current then.
        final EpisodeGetterSetter episode = infoList.get(pos);

        // On a TV, the item at position 0 takes focus so D-pad navigation starts at the first
        // card; this repeats each time position 0 is rebound.
        if (pos == 0 && Constants.isRunningOnTv) {
            dataHolder.cardView.setFocusableInTouchMode(true);
            dataHolder.cardView.requestFocus();
        }

        dataHolder.tv_movie_name1.setText(episode.getTitle());
        // movie_image is used unless it is null, empty or the literal text "null"; otherwise
        // cover_big is loaded. Both placeholder and error drawables come from theme attributes, so
        // they follow the current theme.
        if (episode.getMovie_image() != null && !episode.getMovie_image().isEmpty() && !episode.getMovie_image().equals("null")) {
            Glide.with(mContext).load(episode.getMovie_image()).placeholder(FileUtils.getAttributeDrawable(mContext, R.attr.loading_poster_thumbnail)).error(FileUtils.getAttributeDrawable(mContext, R.attr.no_poster_thumbnail)).into(dataHolder.tv_movie_image);
        } else {
            Glide.with(mContext).load(episode.getCover_big()).placeholder(FileUtils.getAttributeDrawable(mContext, R.attr.loading_poster_thumbnail)).error(FileUtils.getAttributeDrawable(mContext, R.attr.no_poster_thumbnail)).into(dataHolder.tv_movie_image);
        }

        //hide fav    icons
        dataHolder.iv_favourite.setVisibility(View.GONE);

        // Card click: provider check first, then the stream URL, then either direct playback or
        // playback gated on active downloads.
        dataHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag defaults to "1" when absent, so only a stored "0" blocks playback and
                // shows the provider dialog instead.
                if (mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("isProviderValid", "1").equals("0")) {
                    showUnknownProviderDialog();
                } else {
                    final String url = SharedPrefManager.getLoginInstance(mContext).getUserData().getString("server_protocol", "") + "://" + SharedPrefManager.getLoginInstance(mContext).getUserData().getString("url", "") + ":" + SharedPrefManager.getLoginInstance(mContext).getUserData().getString("port", "") + "/series/" + SharedPrefManager.getLoginInstance(mContext).getUserData().getString("username", "") + "/" + SharedPrefManager.getLoginInstance(mContext).getUserData().getString("password", "") + "/" + infoList.get(pos).getEpisodeID() + "." + infoList.get(pos).getContainer_extension();
                    // parseInt throws on a non-numeric value. With "2" playback starts at once;
                    // with the default "1" the download check below runs first.
                    if (Integer.parseInt(SharedPrefManager.getLoginInstance(mContext).getUserData().getString("max_connections", "1")) > 1) {
                        if (SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", "") != null || !SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", "").equals("")) {
                            // "Build-In Player" (any case) selects the in-app player; any other
                            // value is matched against player app names from the database.
                            if (SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", "").equalsIgnoreCase("Build-In Player")) {
                                // The broadcast asks any listening no-internet screen to close
                                // before the player opens.
                                Intent i = new Intent("closeNoInternetActivity");
                                mContext.sendBroadcast(i);
                                // The in-app player receives the episode id, title, type "series",
                                // isLive false and the list position rather than the built URL.
                                Intent intent = new Intent(mContext, PlayerActivity.class);
                                intent.putExtra("id", infoList.get(pos).getEpisodeID());
                                intent.putExtra("isLive", false);
                                intent.putExtra("name", infoList.get(pos).getTitle());
                                intent.putExtra("type", "series");
                                intent.putExtra("LiveCheck", "Nothing");
                                intent.putExtra("position", pos);
                                mContext.startActivity(intent);
                            } else {

                                // Every stored player whose name equals the saved choice gets its
                                // own intent, so duplicate names start more than one app and no
                                // match starts nothing.
                                Database db = new Database(mContext);
                                ArrayList<AppInfo> appInfo = db.getAllPlayer();

                                for (int i = 0; i < appInfo.size(); i++) {
                                    if (appInfo.get(i).getAppName().equals(SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", ""))) {
                                        // Read and write access to the stream URI is granted to
                                        // that package before the ACTION_VIEW intent is sent to
                                        // it.
                                        mContext.grantUriPermission(appInfo.get(i).getPkgName(), Uri.parse(url), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intent.setPackage(appInfo.get(i).getPkgName());
                                        intent.setDataAndType(Uri.parse(url), "video/*");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        mContext.startActivity(intent);
                                    }
                                }
                            }
                        }
                    } else {

                        // getDownloads answers asynchronously, so the whole playback decision in
                        // this branch happens inside the callback.
                        Constants.fetch.getDownloads(new Func<List<Download>>() {
                            @Override
                            public void call(List<Download> result) {

                                for (int i = 0; i < result.size(); i++) {
                                    // Only queued or downloading entries with a file path count;
                                    // completed, failed or paused downloads do not block playback.
                                    if ((result.get(i).getStatus() == Status.QUEUED || result.get(i).getStatus() == Status.DOWNLOADING) && result.get(i).getFile() != null) {
                                        // A download blocks playback only when its file path
                                        // contains the app name string, e.g. a file saved under a
                                        // folder named after the app.
                                        if (result.get(i).getFile().contains(mContext.getString(R.string.app_name))) {

                                            Toast.makeText(mContext, "Wait until previous downloads are completed!", Toast.LENGTH_SHORT).show();
                                            // Returning here ends the callback after the first
                                            // blocking download, so the toast appears once and
                                            // nothing is started.
                                            return;
                                        }
                                    }
                                }

                                // Same player selection as the direct branch above, reached only
                                // when no app download is pending.
                                if (SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", "") != null || !SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", "").equals("")) {
                                    if (SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", "").equalsIgnoreCase("Build-In Player")) {
                                        Intent i = new Intent("closeNoInternetActivity");
                                        mContext.sendBroadcast(i);
                                        Intent intent = new Intent(mContext, PlayerActivity.class);
                                        intent.putExtra("id", infoList.get(pos).getEpisodeID());
                                        intent.putExtra("isLive", false);
                                        intent.putExtra("name", infoList.get(pos).getTitle());
                                        intent.putExtra("type", "series");
                                        intent.putExtra("LiveCheck", "Nothing");
                                        intent.putExtra("position", pos);
                                        mContext.startActivity(intent);
                                    } else {

                                        Database db = new Database(mContext);
                                        ArrayList<AppInfo> appInfo = db.getAllPlayer();

                                        for (int i = 0; i < appInfo.size(); i++) {
                                            if (appInfo.get(i).getAppName().equals(SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", ""))) {
                                                mContext.grantUriPermission(appInfo.get(i).getPkgName(), Uri.parse(url), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_VIEW);
                                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                intent.setPackage(appInfo.get(i).getPkgName());
                                                intent.setDataAndType(Uri.parse(url), "video/*");
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                mContext.startActivity(intent);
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

        // Long click builds a fresh menu dialog each time; it closes on Back, on a background tap
        // or when any item is chosen.
        dataHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                final Dialog MenuDialogue = new Dialog(mContext, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
                MenuDialogue.setContentView(R.layout.menu_streams);
                // 95% of the screen in each direction; on a 1920x1080 display the dialog is
                // 1824x1026 pixels.
                int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
                int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.95);
                // set transparent background
                MenuDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                MenuDialogue.getWindow().setLayout(width, height);

                // Picks which favourite item is shown and focused on TV, based on whether the
                // card's favourite icon is visible.
                if (dataHolder.iv_favourite.getVisibility() == View.VISIBLE) {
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
                // These run after the favourite branch, so both favourite items end up hidden; the
                // menu shows remove-from-recent-watch and its divider, while recording and the app
                // list stay hidden.
                MenuDialogue.findViewById(R.id.itemRemoveRw).setVisibility(View.VISIBLE);
                MenuDialogue.findViewById(R.id.div3).setVisibility(View.VISIBLE);
                MenuDialogue.findViewById(R.id.div1).setVisibility(View.GONE);
                MenuDialogue.findViewById(R.id.div2).setVisibility(View.GONE);
                MenuDialogue.findViewById(R.id.itemRecording).setVisibility(View.GONE);
                MenuDialogue.findViewById(R.id.itemAddFav).setVisibility(View.GONE);
                MenuDialogue.findViewById(R.id.itemRemoveFav).setVisibility(View.GONE);
                MenuDialogue.findViewById(R.id.appInfosRecycler).setVisibility(View.GONE);

                // Only the Back key's up event is consumed and dismisses the dialog; every other
                // key returns false and keeps its default handling.
                MenuDialogue.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                            MenuDialogue.dismiss();
                            return true;
                        }
                        return false;
                    }
                });

                // bgView fills the area around the menu, so tapping it works like tapping outside
                // the dialog.
                MenuDialogue.findViewById(R.id.bgView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MenuDialogue.dismiss();
                    }
                });

                MenuDialogue.findViewById(R.id.itemFeedback).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MenuDialogue.dismiss();
                        // The id comes from the episode captured at bind time, not from the
                        // current infoList.
                        mListener.OnFeedbackClick(episode.getEpisodeID());
                    }
                });

                // Removes the episode from the recent-watch table, then tells the listener its id
                // and position.
                MenuDialogue.findViewById(R.id.itemRemoveRw).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MenuDialogue.dismiss();
                        Database database = new Database(mContext);
                        database.RemoveRecWatchEpisode(infoList.get(pos).getEpisodeID());
                        Toast.makeText(mContext, "Removed from Recent Watch", Toast.LENGTH_SHORT).show();
                        // The adapter does not remove the item from infoList itself;
                        // notifyDataSetChanged redraws whatever list the listener leaves behind.
                        menuListener.onRemoveRw(infoList.get(pos).getEpisodeID(), pos);
                        notifyDataSetChanged();
                    }
                });

                // Unlike the card click, this path checks neither isProviderValid, max_connections
                // nor pending downloads before playing.
                MenuDialogue.findViewById(R.id.itemPlay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MenuDialogue.dismiss();
                        String url = SharedPrefManager.getLoginInstance(mContext).getUserData().getString("server_protocol", "") + "://" + SharedPrefManager.getLoginInstance(mContext).getUserData().getString("url", "") + ":" + SharedPrefManager.getLoginInstance(mContext).getUserData().getString("port", "") + "/series/" + SharedPrefManager.getLoginInstance(mContext).getUserData().getString("username", "") + "/" + SharedPrefManager.getLoginInstance(mContext).getUserData().getString("password", "") + "/" + infoList.get(pos).getEpisodeID() + "." + infoList.get(pos).getContainer_extension();
                        if (SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", "") != null || !SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", "").equals("")) {
                            if (SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", "").equalsIgnoreCase("Build-In Player")) {
                                Intent i = new Intent("closeNoInternetActivity");
                                mContext.sendBroadcast(i);
                                Intent intent = new Intent(mContext, PlayerActivity.class);
                                intent.putExtra("id", infoList.get(pos).getEpisodeID());
                                intent.putExtra("isLive", false);
                                intent.putExtra("name", infoList.get(pos).getTitle());
                                intent.putExtra("type", "series");
                                intent.putExtra("LiveCheck", "Nothing");
                                intent.putExtra("position", pos);
                                mContext.startActivity(intent);
                            } else {

                                Database db = new Database(mContext);
                                ArrayList<AppInfo> appInfo = db.getAllPlayer();

                                for (int i = 0; i < appInfo.size(); i++) {
                                    if (appInfo.get(i).getAppName().equals(SharedPrefOthers.getLoginInstance(mContext).getUserData().getString("seriesValue", ""))) {
                                        mContext.grantUriPermission(appInfo.get(i).getPkgName(), Uri.parse(url), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intent.setPackage(appInfo.get(i).getPkgName());
                                        intent.setDataAndType(Uri.parse(url), "video/*");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        mContext.startActivity(intent);
                                    }
                                }
                            }
                        }
                    }
                });

                MenuDialogue.show();
                // Returning true consumes the long press, so the card's normal click does not fire
                // as well.
                return true;
            }
        });


    }


    /**
     * Each call returns a new Filter; its results always replace infoList, never fullList.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs on the Filter's worker thread, so the result goes into a local list and
                // only publishResults assigns infoList. Titles must be non-null or this loop throws.
                String charString = charSequence.toString();
                List<EpisodeGetterSetter> shownList;
                // An empty query restores fullList itself, so clearing the search shows every
                // episode again.
                if (charString.isEmpty()) {
                    shownList = fullList;
                } else {
                    List<EpisodeGetterSetter> filteredList = new ArrayList<>();
                    for (EpisodeGetterSetter row : fullList) {
                        // Matching is case-insensitive: with query "pil", the title "Pilot"
                        // lowercases to "pilot", which contains "pil", so it is kept.
                        if (row.getTitle().toLowerCase().contains(charString.toLowerCase()) || row.getTitle().contains(charSequence)) {
                            filteredList.add(row);
                        }
                    }
                    shownList = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because values is either fullList or filteredList, and
                // both are ArrayLists.
                infoList = (ArrayList<EpisodeGetterSetter>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Receives the episode id when the feedback item is chosen in the long-click menu.
     */
    public interface OnFeedbackClick {
        void OnFeedbackClick(int id);
    }

    /**
     * Receives the id and adapter position of an episode just removed from recent watch, so the
     * owner can update its data.
     */
    public interface OnMenuChange {
        void onRemoveRw(int id, int pos);
    }

    @Override
    public int getItemCount() {
        // Counts the current, possibly filtered, infoList rather than fullList.
        return infoList.size();
    }

    /**
     * Asks the system DownloadManager for downloads in the running state and returns true if the
     * query yields at least one row.
     */
    private boolean isAnythingDownloading(Context context) {
        DownloadManager downloadManager = (DownloadManager)
                context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            c.close();
            return true;
        }
        return false;
    }

    /**
     * A near full-screen, non-cancelable dialog, so Back and outside taps do not close it; either
     * button just dismisses.
     */
    private void showUnknownProviderDialog() {
        final Dialog alertDialog = new Dialog(mContext, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        alertDialog.setContentView(R.layout.alert_download_limit);
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.95);
        //set transparent background
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().setLayout(width, height);
        // With this off, only the two buttons can dismiss the dialog.
        alertDialog.setCancelable(false);

        final TextView txtMessage = alertDialog.findViewById(R.id.txtMessage);
        final Button btnYes = alertDialog.findViewById(R.id.btn_yes);
        final Button btnNo = alertDialog.findViewById(R.id.btn_no);

        // The download-limit layout is reused here, with its text and both button labels replaced.
        txtMessage.setText("Your Provider has not provided official app. Please contact to your service provider.");
        btnYes.setText("Ok");
        btnNo.setText("Cancel");
        alertDialog.show();

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Holds the views looked up by id from the inflated item; the ids are expected in both the
     * grid and linear layouts.
     */
    public class DataHolder extends RecyclerView.ViewHolder {

        RelativeLayout cardView;
        LinearLayout rl_movie;
        TextView tv_movie_name1;
        /**
         * iv_favourite is hidden in every bind, yet its visibility still decides which favourite
         * item the long-click menu prepares.
         */
        ImageView tv_movie_image, iv_favourite;

        public DataHolder(final View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            rl_movie = itemView.findViewById(R.id.rl_movie);
            tv_movie_name1 = itemView.findViewById(R.id.tv_movie_name1);
            tv_movie_image = itemView.findViewById(R.id.tv_movie_image);
            iv_favourite = itemView.findViewById(R.id.iv_favourite);
        }
    }
}
