/*
 * Binds the latest series into the same cards as LatestMoviesAdapter (item_latestmovies), but
 * fills each card straight from the SeriesStreamsGetterSetter fields: name, category, cover,
 * backdrop, rating and plot, with no per-item request. The download button is hidden, since
 * series are downloaded per episode. The play click reads the isProviderValid flag from the
 * LPTV_PREF preferences and either shows a blocking dialog or passes the position to the
 * LatestSeriesClickListener. Favourite toggles write straight to Database under the logged-in
 * user name and report the change through the same listener.
 */
package com.dortevik.iptvforgeo.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.iptvforgeo.Activities.SharedPrefManager;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.SeriesStreamsGetterSetter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.FileUtils;
import com.dortevik.iptvforgeo.utility.KtUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LatestSeriesAdapter extends RecyclerView.Adapter<LatestSeriesAdapter.DataHolder> {

    private Context mContext;
    /**
     * setInfoList stores the list it is given as it is, so later changes to that list reach the
     * adapter only through a notify call.
     */
    private ArrayList<SeriesStreamsGetterSetter> infoList;
    LatestSeriesClickListener clickListener;
    /**
     * Owner key for favourites in Database, read once from the login preferences.
     */
    String userName;

    /**
     * A new list may differ in length and order, so every row is bound again and no per-item
     * change is worked out.
     */
    public void setInfoList(ArrayList<SeriesStreamsGetterSetter> infoList) {
        this.infoList = infoList;
        notifyDataSetChanged();
    }

    public LatestSeriesAdapter(Context context, ArrayList<SeriesStreamsGetterSetter> infoList, LatestSeriesClickListener clickListener) {
        this.mContext = context;
        this.infoList = infoList;
        this.clickListener = clickListener;
        // Read once here, so a login made after the adapter was created is not seen; with no
        // stored username the empty string becomes the owner key for every favourite written from
        // these cards.
        userName = SharedPrefManager.getLoginInstance(context).getUserData().getString("username", "");
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating without a parent drops the root's layout_width and layout_height, so the
        // layout manager's default params size the card.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_latestmovies, null);
        return new DataHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder dataHolder, final int pos) {
        dataHolder.mainLayout.setBackground(Drawable.createFromPath(Constants.bgImage));
        SeriesStreamsGetterSetter currentObject = infoList.get(pos);
        dataHolder.tv_movie_name_info.setText(currentObject.getName());
        // The category id is resolved to a name against the full series category list loaded into
        // Constants.AllData.
        dataHolder.tv_category_name_info.setText(KtUtil.Companion.getSeriesCatName(currentObject.getCategory_id(), Constants.AllData.getSeriesCategoryGetterSetters()));
        dataHolder.tvDownload.setVisibility(View.GONE);

        // Glide shows the loading drawable until the cover arrives and the no-poster drawable if
        // the load fails; both come from theme attributes, so they follow the current theme.
        Glide.with(mContext)
                .load(currentObject.getCover())
                .placeholder(FileUtils.getAttributeDrawable(mContext, R.attr.loading_poster_thumbnail))
                .error(FileUtils.getAttributeDrawable(mContext, R.attr.no_poster_thumbnail))
                .into(dataHolder.iv_movie_image);
        // Picasso refuses an empty path, so a series without backdrop shows the no-backdrop
        // drawable at once.
        if (currentObject.getBackdrop_path().isEmpty()) {
            dataHolder.coverImage.setImageDrawable(FileUtils.getAttributeDrawable(mContext, R.attr.no_poster_backdrop));
        } else {
            Picasso.with(mContext)
                    .load(currentObject.getBackdrop_path())
                    .placeholder(FileUtils.getAttributeDrawable(mContext, R.attr.loading_poster_backdrop))
                    .error(FileUtils.getAttributeDrawable(mContext, R.attr.no_poster_backdrop))
                    .into(dataHolder.coverImage);
        }
        // As for the latest movies, a rating that is not a number gives no stars.
        try {
            dataHolder.rating.setRating(Float.parseFloat(currentObject.getRating()));
        } catch (NumberFormatException e) {
            dataHolder.rating.setRating(0);
        }
        if (currentObject.getPlot().isEmpty()) {
            dataHolder.tv_movie_info.setVisibility(View.GONE);
        } else {
            dataHolder.tv_movie_info.setVisibility(View.VISIBLE);
            // The first pattern empties lines that hold only whitespace and the second removes a
            // newline that starts a line, so blank lines drop out: "A\n  \n\nB" becomes "A\n\nB"
            // and then "A\nB".
            dataHolder.tv_movie_info.setText(currentObject.getPlot().replaceAll("(?m)^\\s+$", "").replaceAll("(?m)^\\n", ""));
        }

        // Holders are recycled, so both branches set all three views and no state is left over
        // from a previous series.
        if (currentObject.isFave()) {
            dataHolder.iv_favourite.setVisibility(View.VISIBLE);
            dataHolder.iconFavorite.setVisibility(View.VISIBLE);
            dataHolder.iconNotFavorite.setVisibility(View.GONE);
        } else {
            dataHolder.iv_favourite.setVisibility(View.GONE);
            dataHolder.iconFavorite.setVisibility(View.GONE);
            dataHolder.iconNotFavorite.setVisibility(View.VISIBLE);
        }
        // On TV the favourite icons are hidden and the listener is given this row's play card to
        // focus, once per bind.
        if (Constants.isRunningOnTv) {
            clickListener.requestMyFocus(dataHolder.tvPlay);
            dataHolder.favoritesIcon.setVisibility(View.GONE);
        }
        // pos is captured at bind time; each bind replaces the listeners that an earlier bind of
        // this holder installed.
        dataHolder.tvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an explicit "0" blocks playback, as for the latest movies.
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
                // The flag is read at click time, so a change takes effect without a rebind; a
                // missing key defaults to "1" and counts as valid.
                String isProviderValid = sharedPreferences.getString("isProviderValid", "1");
                if (isProviderValid.equals("0")) {
                    showUnknownProviderDialog();
                } else {
                    clickListener.onLatestPlayClick(pos);
                }
            }
        });

        dataHolder.iconFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RemoveFavMovie clears favourite series by id too, as SeriesDetailActivity uses it.
                new Database(mContext).RemoveFavMovie(infoList.get(pos).getSeries_id(), userName);
                Toast.makeText(mContext, "Removed from favorites", Toast.LENGTH_SHORT).show();
                // The icons are switched in place, without a rebind of the row, and the list
                // object's own fave flag is not touched here.
                dataHolder.iv_favourite.setVisibility(View.GONE);
                dataHolder.iconFavorite.setVisibility(View.GONE);
                dataHolder.iconNotFavorite.setVisibility(View.VISIBLE);
                clickListener.onFavChanged(pos, false);
            }
        });

        dataHolder.iconNotFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The series is taken from infoList at click time, not from the object captured at
                // bind time, and stored whole under userName.
                new Database(mContext).addFavSeries(infoList.get(pos), userName);
                Toast.makeText(mContext, "Added to favorites", Toast.LENGTH_SHORT).show();
                dataHolder.iv_favourite.setVisibility(View.VISIBLE);
                dataHolder.iconFavorite.setVisibility(View.VISIBLE);
                dataHolder.iconNotFavorite.setVisibility(View.GONE);
                // The listener is told only after the database write and the icon switch have both
                // happened.
                clickListener.onFavChanged(pos, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    /**
     * The same provider message as LatestMoviesAdapter, on the alert_download_limit layout.
     */
    private void showUnknownProviderDialog() {
        final Dialog alertDialog = new Dialog(mContext, androidx.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        alertDialog.setContentView(R.layout.alert_download_limit);

        DisplayMetrics met1 = mContext.getResources().getDisplayMetrics();
        // 95% of each screen side, cut down by the int cast; on a 1920×1080 display the dialog is
        // 1824×1026.
        int width1 = (int) (met1.widthPixels * 0.95);
        int height1 = (int) (met1.heightPixels * 0.95);
        Window window1 = alertDialog.getWindow();
        // A transparent window background lets only the layout's own background show.
        window1.setBackgroundDrawableResource(android.R.color.transparent);
        window1.setLayout(width1, height1);
        // Back presses and taps outside do nothing, so only one of the two buttons can close the
        // dialog, and both simply dismiss it.
        alertDialog.setCancelable(false);

        TextView txtMessage = alertDialog.findViewById(R.id.txtMessage);
        Button btnYes = alertDialog.findViewById(R.id.btn_yes);
        Button btnNo = alertDialog.findViewById(R.id.btn_no);
        txtMessage.setText("Your Provider has not provided official app. Please contact to your service provider.");
        btnYes.setText("Ok");
        btnNo.setText("Cancel");
        // Setting the listeners after show() is enough, since clicks are handled on the main
        // thread only after this method returns.
        alertDialog.show();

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

    public class DataHolder extends RecyclerView.ViewHolder {
        ImageView iv_movie_image, iv_favourite, coverImage, iconFavorite, iconNotFavorite;
        TextView tv_movie_name_info, tv_category_name_info, tv_movie_info;
        RatingBar rating;
        CardView tvPlay, tvDownload;
        LinearLayout mainLayout;
        RelativeLayout favoritesIcon;

        public DataHolder(@NonNull final View itemView) {
            super(itemView);

            favoritesIcon = itemView.findViewById(R.id.favoritesIcons);
            tvPlay = (CardView) itemView.findViewById(R.id.tv_play);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);
            tvDownload = (CardView) itemView.findViewById(R.id.tv_download);
            iconFavorite = itemView.findViewById(R.id.iconFavorite);
            iconNotFavorite = itemView.findViewById(R.id.iconNotFavorite);
            tv_movie_info = (TextView) itemView.findViewById(R.id.tv_movie_info);
            tv_movie_name_info = (TextView) itemView.findViewById(R.id.tv_movie_name_info);
            tv_category_name_info = (TextView) itemView.findViewById(R.id.tv_category_name_info);
            iv_favourite = (ImageView) itemView.findViewById(R.id.iv_favourite);
            iv_movie_image = (ImageView) itemView.findViewById(R.id.iv_movie_image);
            coverImage = (ImageView) itemView.findViewById(R.id.coverImage);
            rating = (RatingBar) itemView.findViewById(R.id.rating);
        }
    }

    /**
     * Implemented by LatestSeriesFragment; every position is the adapter position captured when
     * the row was bound.
     */
    public interface LatestSeriesClickListener {
        /**
         * Called only when the provider flag is not "0".
         */
        void onLatestPlayClick(int pos);

        /**
         * fav is true after a database insert and false after a removal; the icons are already
         * switched.
         */
        void onFavChanged(int pos, boolean fav);

        /**
         * Called on each bind when running on TV, with that row's play card.
         */
        void requestMyFocus(CardView cd);
    }
}
