/*
 * Binds a list of movie streams into cards for a RecyclerView, filling each card first from the
 * in-memory list and the local database, then from a per-item get_vod_info request to the player
 * API. onBindViewHolder sets the name, category and favourite state at once, then get_movie_Detail
 * queues a request on the shared Volley queue and fills the poster, backdrop, rating and
 * description when the JSON arrives. Play and download clicks read the isProviderValid flag from
 * the LPTV_PREF preferences and either show a blocking dialog or pass the position to the
 * LatestMovieClickListener. Favourite toggles write straight to Database under the logged-in user
 * name and report the change through the same listener.
 */
package com.dortevik.iptvforgeo.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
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
import com.bumptech.glide.Glide;
import com.dortevik.iptvforgeo.Activities.SharedPrefManager;
import com.dortevik.iptvforgeo.Activities.SingeltonVolley;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.MovieStreamsGetterSetter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.FileUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each card's detail data is never cached: every bind queues a fresh request, so scrolling back to
 * an item fetches it again.
 */
public class LatestMoviesAdapter extends RecyclerView.Adapter<LatestMoviesAdapter.DataHolder> {

    private Context mContext;
    private Database database;
    /**
     * Static, so every instance of this adapter reads and replaces the same list; constructing a
     * second adapter or calling setInfoList on any instance changes what all of them display.
     */
    public static List<MovieStreamsGetterSetter> infoList;
    /**
     * Receives play, download and favourite events by adapter position, and is asked to focus the
     * play button when running on TV.
     */
    LatestMovieClickListener clickListener;
    /**
     * Sent, URL-encoded, as the username query parameter of the player API request, together with
     * passwordLogin_str.
     */
    String emailLogin_str;
    String passwordLogin_str;
    String server_protocol;
    String url;
    String port;
    /**
     * Owner key for favourites in Database, read once from the login preferences; an empty string
     * if no username was stored.
     */
    String userName;

    /**
     * Replaces the shared static list and redraws every row, since no finer change notification is
     * sent.
     */
    public void setInfoList(List<MovieStreamsGetterSetter> infoList) {
        this.infoList = infoList;
        notifyDataSetChanged();
    }

    public LatestMoviesAdapter(Context context, ArrayList<MovieStreamsGetterSetter> infoList, LatestMovieClickListener clickListener, String emailLogin_str, String passwordLogin_str, String server_protocol, String url, String port) {
        this.database = new Database(context);
        this.mContext = context;
        this.infoList = infoList;
        this.clickListener = clickListener;
        this.emailLogin_str = emailLogin_str;
        this.passwordLogin_str = passwordLogin_str;
        this.server_protocol = server_protocol;
        this.url = url;
        this.port = port;
        SharedPreferences sharedPreferences = SharedPrefManager.getLoginInstance(context).getUserData();
        userName = sharedPreferences.getString("username", "");
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root's layout_* attributes from XML are not
        // applied; RecyclerView gives the item its own default layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_latestmovies, null);
        return new DataHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder dataHolder, final int pos) {
        // The background is decoded from the file path on every bind; Drawable.createFromPath
        // returns null when the path is null or cannot be decoded, which clears the background.
        dataHolder.mainLayout.setBackground(Drawable.createFromPath(Constants.bgImage));
        MovieStreamsGetterSetter currentObject = infoList.get(pos);
        // parseInt runs on the id's text form, so a non-numeric id throws NumberFormatException
        // out of the bind.
        int streamId = Integer.parseInt(String.valueOf(currentObject.getStream_id()));
        dataHolder.tv_movie_name_info.setText(currentObject.getName());
        // Both a null result and the literal text "null" are skipped, and in those cases the
        // recycled TextView keeps whatever category text it had before.
        String movieCategoryName = database.getMovieCategoryName(currentObject.getCategory_id());
        if (movieCategoryName != null) {
            if (!movieCategoryName.equals("null")) {
                dataHolder.tv_category_name_info.setText(movieCategoryName);
            }
        }
        // An empty reply for the movie this holder showed before hid play and download.
        dataHolder.tvPlay.setVisibility(View.VISIBLE);
        dataHolder.tvDownload.setVisibility(View.VISIBLE);
        // Starts the asynchronous detail request; the poster, backdrop, rating and description are
        // filled only when its response or error arrives.
        get_movie_Detail(streamId, dataHolder, dataHolder.coverImage, currentObject.getStream_icon());
        // Favourite state comes from the item's isFave flag; the clicks below flip the icons
        // directly and leave that flag for the listener to update through onFavChanged.
        if (currentObject.isFave()) {
            dataHolder.iv_favourite.setVisibility(View.VISIBLE);
            dataHolder.iconFavorite.setVisibility(View.VISIBLE);
            dataHolder.iconNotFavorite.setVisibility(View.GONE);
        } else {
            dataHolder.iv_favourite.setVisibility(View.GONE);
            dataHolder.iconFavorite.setVisibility(View.GONE);
            dataHolder.iconNotFavorite.setVisibility(View.VISIBLE);
        }
        // On TV each bind asks the listener to focus this row's play button, and the favourite
        // icons are hidden. Nothing here makes them visible again for a recycled holder.
        if (Constants.isRunningOnTv) {
            clickListener.requestMyFocus(dataHolder.tvPlay);
            dataHolder.favoritesIcon.setVisibility(View.GONE);
        }
        dataHolder.tvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing isProviderValid key defaults to "1", so only an explicit "0" blocks
                // playback and shows the dialog.
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
                String isProviderValid = sharedPreferences.getString("isProviderValid", "1");
                if (isProviderValid.equals("0")) {
                    showUnknownProviderDialog();
                } else {
                    // pos is the position captured at bind time, not read again at click time.
                    clickListener.onLatestPlayClick(pos);
                }
            }
        });
        dataHolder.tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same provider check as play; only "0" blocks the download.
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
                String isProviderValid = sharedPreferences.getString("isProviderValid", "1");
                if (isProviderValid.equals("0")) {
                    showUnknownProviderDialog();
                } else {
                    clickListener.onLatestDownloadClick(pos);
                }
            }
        });

        dataHolder.iconFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal is keyed by stream id plus userName, so another user's favourite of the
                // same stream is untouched.
                Database database = new Database(mContext);
                database.RemoveFavMovie(infoList.get(pos).getStream_id(), userName);
                Toast.makeText(mContext, "Removed from favorites", Toast.LENGTH_SHORT).show();
                dataHolder.iv_favourite.setVisibility(View.GONE);
                dataHolder.iconFavorite.setVisibility(View.GONE);
                dataHolder.iconNotFavorite.setVisibility(View.VISIBLE);
                // Reports the new state so the host can update isFave on its data; this adapter
                // does not change the list item itself.
                clickListener.onFavChanged(pos, false);
            }
        });

        dataHolder.iconNotFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Database database = new Database(mContext);
                // A fresh copy of the item is stored with userName both inside the object and as
                // the owner argument, so the favourite is tied to the logged-in account.
                database.addFavMovie(new MovieStreamsGetterSetter(infoList.get(pos).getNum(),
                                infoList.get(pos).getName(), infoList.get(pos).getStream_type(), infoList.get(pos).getStream_id(),
                                infoList.get(pos).getStream_icon(), infoList.get(pos).getRating(), infoList.get(pos).getRating_5based(),
                                infoList.get(pos).getAdded(), infoList.get(pos).getCategory_id(), infoList.get(pos).getContainer_extension(),
                                infoList.get(pos).getCustom_sid(), userName),
                        userName);

                Toast.makeText(mContext, "Added to favorites", Toast.LENGTH_SHORT).show();
                dataHolder.iv_favourite.setVisibility(View.VISIBLE);
                dataHolder.iconFavorite.setVisibility(View.VISIBLE);
                dataHolder.iconNotFavorite.setVisibility(View.GONE);
                clickListener.onFavChanged(pos, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Size of the shared static list, so a list swapped by another adapter instance changes
        // this count as well.
        return infoList.size();
    }

    private void get_movie_Detail(int idval, DataHolder dataHolder, ImageView coverImage, String stream_icon) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                server_protocol+"://"+url+":"+port+"/player_api.php?username=" + Uri.encode(emailLogin_str) + "&password=" + Uri.encode(passwordLogin_str) + "&action=get_vod_info&vod_id=" + idval,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null or empty body is treated as a server failure rather than a parse
                        // error.
                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONObject main = new JSONObject(response);
                                // getJSONObject throws if "info" is missing or not an object; the
                                // catch below then only logs it and leaves every view as it was.
                                JSONObject info = main.getJSONObject("info");

                                // The poster prefers the server's movie_image and falls back to
                                // the list's stream_icon; Glide shows a themed loading drawable
                                // while fetching and a themed no-poster drawable on failure.
                                if (info.has("movie_image")) {
                                    String movie_image = info.getString("movie_image");
                                    Glide.with(mContext)
                                            .load(movie_image)
                                            .placeholder(FileUtils.getAttributeDrawable(mContext, R.attr.loading_poster_thumbnail))
                                            .error(FileUtils.getAttributeDrawable(mContext, R.attr.no_poster_thumbnail))
                                            .into(dataHolder.iv_movie_image);
                                } else {
                                    Glide.with(mContext)
                                            .load(stream_icon)
                                            .placeholder(FileUtils.getAttributeDrawable(mContext, R.attr.loading_poster_thumbnail))
                                            .error(FileUtils.getAttributeDrawable(mContext, R.attr.no_poster_thumbnail))
                                            .into(dataHolder.iv_movie_image);
                                }

                                Drawable drawable;
                                // Only the first entry of backdrop_path is used. If the value is
                                // not an array or is empty, a JSONException skips the rating and
                                // description steps below as well.
                                if (info.has("backdrop_path")) {
                                    JSONArray backdropPaths = info.getJSONArray("backdrop_path");
                                    String backdropPath = backdropPaths.getString(0);
                                    // The backdrop is loaded through a Picasso Target so the
                                    // placeholder, the bitmap or the error drawable are each set
                                    // on coverImage by hand in the callbacks. Picasso holds the
                                    // Target weakly, so the holder keeps it.
                                    Picasso.with(mContext)
                                            .load(backdropPath)
                                            .placeholder(FileUtils.getAttributeDrawable(mContext, R.attr.loading_poster_backdrop))
                                            .error(FileUtils.getAttributeDrawable(mContext, R.attr.no_poster_backdrop))
                                            .into(dataHolder.coverTarget = new Target() {
                                                @Override
                                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                    coverImage.setImageBitmap(bitmap);
                                                }

                                                @Override
                                                public void onBitmapFailed(Drawable errorDrawable) {
                                                    coverImage.setImageDrawable(errorDrawable);
                                                }

                                                @Override
                                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                                    // Ensure placeholder is visible while loading.
                                                    coverImage.setImageDrawable(placeHolderDrawable);
                                                }
                                            });
                                } else {
                                    // With no backdrop key the themed no-backdrop drawable is
                                    // shown at once and no image load is started.
                                    drawable = FileUtils.getAttributeDrawable(mContext, R.attr.no_poster_backdrop);
                                    coverImage.setImageDrawable(drawable);
                                }

                                if (info.has("rating")) {
                                    String rating = info.getString("rating");
                                    // The rating arrives as text; an empty or non-numeric value
                                    // throws NumberFormatException, the catch logs it, and the
                                    // description step is skipped.
                                    dataHolder.rating.setRating(Float.parseFloat(rating));
                                } else {
                                    dataHolder.rating.setRating(0);
                                }
                                if (info.has("description")) {
                                    String description = info.getString("description");

                                    dataHolder.tv_movie_info.setVisibility(View.VISIBLE);
                                    // The first pattern empties lines that hold only whitespace
                                    // and the second removes the newline of each empty line, so
                                    // "A\n  \nB" becomes "A\n\nB" and then "A\nB".
                                    dataHolder.tv_movie_info.setText(description.replaceAll("(?m)^\\s+$", "").replaceAll("(?m)^\\n", ""));
                                } else {
                                    dataHolder.tv_movie_info.setVisibility(View.GONE);
                                    // The text is set to N/A even though the view is hidden.
                                    dataHolder.tv_movie_info.setText("N/A");
                                }
                            } catch (Exception e) {
                                Log.d("call", "Exception: " + e.toString());
                            }
                        } else {
                            dataHolder.rating.setRating(0);
                            // Play and download are hidden here until the holder is bound again.
                            dataHolder.tvPlay.setVisibility(View.GONE);
                            dataHolder.tvDownload.setVisibility(View.GONE);
                            dataHolder.tv_movie_info.setVisibility(View.GONE);
                            Toast.makeText(mContext, mContext.getString(R.string.server_down_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Volley's NoConnectionError is a subclass of NetworkError, so it must be
                    // tested before the NetworkError branch below or that branch would take it.
                    if (error instanceof NoConnectionError) {
                        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = null;
                        if (cm != null) {
                            activeNetwork = cm.getActiveNetworkInfo();
                        }
                        // If the device itself reports an active or connecting network, the
                        // failure is reported as the server's side; otherwise as the device's.
                        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                            Toast.makeText(mContext, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                            || (error.getCause() != null && error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("connection"))) {
                        // An error with no cause (a timeout, or the server's 4xx/5xx reply) goes
                        // on to the branches below.
                        Toast.makeText(mContext, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof MalformedURLException) {
                        Toast.makeText(mContext, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                            || error.getCause() instanceof JSONException
                            || error.getCause() instanceof XmlPullParserException) {
                        // ParseError and parser-type causes share one message, whether the body
                        // was JSON or XML.
                        Toast.makeText(mContext, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(mContext, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        // AuthFailureError is reported only when no network, URL, parse or memory
                        // check above matched.
                        Toast.makeText(mContext, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                        // Matches both a direct ServerError and one wrapped as the cause.
                        Toast.makeText(mContext, "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                            || error.getCause() instanceof ConnectTimeoutException
                            || error.getCause() instanceof SocketException
                            || (error.getCause() != null && error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("Connection timed out"))) {
                        // The timeout branch also catches any SocketException cause and any cause
                        // whose message contains the text "Connection timed out".
                        Toast.makeText(mContext, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        // The fallback for Volley errors that matched none of the classes or
                        // messages above.
                        Toast.makeText(mContext, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // First shows the raw exception text, then a generic retry message, so the
                    // user sees two toasts in a row.
                    Toast.makeText(mContext, "" + e, Toast.LENGTH_SHORT).show();
                    Toast.makeText(mContext, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }
            }
        }
        );
        // Volley's DefaultRetryPolicy takes the initial timeout in ms, the retry count and the
        // backoff multiplier: the first attempt waits 120000 ms and the single retry grows it by
        // 120000 × 1 to 240000 ms, so one item can take up to six minutes to fail.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1f));
        // The reply to the request for the movie that this holder showed before would fill it
        // with that movie's details, so that request is cancelled.
        if (dataHolder.detailRequest != null) {
            dataHolder.detailRequest.cancel();
        }
        dataHolder.detailRequest = stringRequest;
        // The request goes through the application context so the shared queue does not hold the
        // adapter's context.
        SingeltonVolley.getInstance(mContext.getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Reuses the alert_download_limit layout and replaces its message and button labels with the
     * provider message.
     */
    private void showUnknownProviderDialog() {
        final Dialog alertDialog = new Dialog(mContext, androidx.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        alertDialog.setContentView(R.layout.alert_download_limit);

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // The dialog takes 95% of each screen dimension, truncated to whole pixels: a 1080 × 1920
        // screen gives 1026 × 1824.
        int width = (int) (metrics.widthPixels * 0.95);
        int height = (int) (metrics.heightPixels * 0.95);
        Window window = alertDialog.getWindow();
        // The transparent window background lets the layout's own shape show instead of the
        // theme's dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(width, height);
        // Back and outside touches do not close the dialog, so only the two buttons below can
        // dismiss it.
        alertDialog.setCancelable(false);

        TextView txtMessage = alertDialog.findViewById(R.id.txtMessage);
        Button btnYes = alertDialog.findViewById(R.id.btn_yes);
        Button btnNo = alertDialog.findViewById(R.id.btn_no);
        txtMessage.setText("Your Provider has not provided official app. Please contact to your service provider.");
        btnYes.setText("Ok");
        btnNo.setText("Cancel");
        // The listeners are attached after show, which still works because no click can be
        // delivered before this method returns.
        alertDialog.show();

        // Both buttons only dismiss; neither changes the provider flag or continues the play or
        // download.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Looks up every child view once per inflated item so binds reuse the references instead of
     * searching the tree again.
     */
    public class DataHolder extends RecyclerView.ViewHolder {
        ImageView iv_movie_image, iv_favourite, coverImage, coverImageShadow, logo, iconFavorite, iconNotFavorite;
        TextView tv_movie_name_info, tv_category_name_info, tv_movie_info;
        RatingBar rating;
        CardView tvPlay, tvDownload;
        ProgressBar tv_detail_ProgressBar;
        LinearLayout mainLayout;
        RelativeLayout favoritesIcon;
        StringRequest detailRequest;
        Target coverTarget;

        public DataHolder(@NonNull final View itemView) {
            super(itemView);

            // favoritesIcon is the container hidden on TV, while iconFavorite and iconNotFavorite
            // inside it are switched per item.
            favoritesIcon = itemView.findViewById(R.id.favoritesIcons);
            tv_detail_ProgressBar = itemView.findViewById(R.id.tv_detail_ProgressBar);
            tvPlay = itemView.findViewById(R.id.tv_play);
            mainLayout = itemView.findViewById(R.id.main_layout);
            tvDownload = itemView.findViewById(R.id.tv_download);
            iconFavorite = itemView.findViewById(R.id.iconFavorite);
            iconNotFavorite = itemView.findViewById(R.id.iconNotFavorite);
            tv_movie_info = itemView.findViewById(R.id.tv_movie_info);
            tv_movie_name_info = itemView.findViewById(R.id.tv_movie_name_info);
            tv_category_name_info = itemView.findViewById(R.id.tv_category_name_info);
            iv_favourite = itemView.findViewById(R.id.iv_favourite);
            iv_movie_image = itemView.findViewById(R.id.iv_movie_image);
            coverImage = itemView.findViewById(R.id.coverImage);
            coverImageShadow = itemView.findViewById(R.id.coverImageShadow);
            rating = itemView.findViewById(R.id.rating);
        }
    }

    /**
     * Implemented by the host screen; every position passed is the adapter position captured when
     * the row was bound.
     */
    public interface LatestMovieClickListener {
        void onLatestPlayClick(int pos);

        void onLatestDownloadClick(int pos);

        /**
         * Called on each bind when running on TV, with that row's play card as the view to focus.
         */
        void requestMyFocus(CardView cardView);

        /**
         * isAddToFavorites is true after a database insert and false after a removal, and the
         * icons are already switched when this is called.
         */
        void onFavChanged(int pos, boolean isAddToFavorites);
    }
}
