/*
 * Binds series entries to poster cards in a RecyclerView, showing the name, an optional rating, a
 * favourite star and a blurred header on each card, as MovieStreamsAdapter does for movies. A tap
 * opens SeriesDetailActivity for that series, which reads the series back from the static infoList
 * at the passed position. A long press opens a menu dialog that adds or removes the series from
 * the user's favourites through Database and reports each change to the OnMenuChange callback.
 * setInfoList resets infoList together with fullList, the full list that getFilter
 * searches by name and copies back into infoList.
 */
package com.dortevik.iptvforgeo.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.iptvforgeo.Activities.SeriesCategoryActivity;
import com.dortevik.iptvforgeo.Activities.SeriesDetailActivity;
import com.dortevik.iptvforgeo.Activities.SharedPrefManager;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.SeriesStreamsGetterSetter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.FileUtils;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.List;

public class SeriesAdapter extends RecyclerView.Adapter<SeriesAdapter.DataHolder> implements Filterable {
    /**
     * Static, so SeriesDetailActivity can read the series at the tapped position; it is what gets
     * bound and counted, and the filter replaces it with the matching subset.
     */
    public static List<SeriesStreamsGetterSetter> infoList;
    OnMenuChange menuListener;
    /**
     * Owner key for favourite writes and removals, read once from the login preferences.
     */
    String username;
    private Context mContext;
    /**
     * Holds the full unfiltered list; getFilter always searches this and restores infoList from it
     * on an empty query.
     */
    private List<SeriesStreamsGetterSetter> fullList;
    /**
     * True while the favourites list is shown; a favourite removal then also drops the row.
     */
    private boolean isFavs = false;

    public SeriesAdapter(Context mContext, ArrayList<SeriesStreamsGetterSetter> arrayList, OnMenuChange listener) {
        this.mContext = mContext;
        SeriesAdapter.infoList = arrayList;
        fullList = arrayList;
        menuListener = listener;
        username = SharedPrefManager.getLoginInstance(mContext).getUserData().getString("username", "");
    }

    /**
     * Replaces the data and the favourites flag at once, then rebinds every row.
     */
    public void setInfoList(List<SeriesStreamsGetterSetter> seriesList, boolean isNoCatMode) {
        infoList = seriesList;
        fullList = seriesList;
        isFavs = isNoCatMode;
        notifyDataSetChanged();
    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.custom_layout_live_channel, null);

        return new DataHolder(v);
    }

    @Override
    public void onBindViewHolder(DataHolder dataHolder, final int pos) {
        // On TV, focus the first item unless the series search field holds focus
        if (pos == 0 && Constants.isRunningOnTv && !SeriesCategoryActivity.isSearchSeriesStreamFocused) {
            dataHolder.cardView.setFocusableInTouchMode(true);
            dataHolder.cardView.requestFocus();
        }
        dataHolder.tv_movie_name1.setText(infoList.get(pos).getName());
        // Same rule as for movies: only numeric rating text shows the rating box.
        if (infoList.get(pos).getRating() != null && !infoList.get(pos).getRating().equals("null") && !infoList.get(pos).getRating().isEmpty() && !infoList.get(pos).getRating().equals("NaN") && !infoList.get(pos).getRating().contains("/")) {
            dataHolder.ratingBox.setVisibility(View.VISIBLE);
            dataHolder.ratingTextView.setText(String.valueOf(FileUtils.roundDoubleValue(Double.parseDouble(infoList.get(pos).getRating()), 1)));
        } else {
            dataHolder.ratingBox.setVisibility(View.GONE);
        }

        Glide.with(mContext)
                .load(infoList.get(pos).getCover())
                .placeholder(FileUtils.getAttributeDrawable(mContext, R.attr.loading_poster_thumbnail))
                .error(FileUtils.getAttributeDrawable(mContext, R.attr.no_poster_thumbnail))
                .into(dataHolder.tv_movie_image);

        if (infoList.get(pos).isFave()) {
            dataHolder.iv_favourite.setVisibility(View.VISIBLE);
        } else {
            dataHolder.iv_favourite.setVisibility(View.GONE);
        }

        BlurAlgorithm algorithm = getBlurAlgorithm();

        dataHolder.blurView.setupWith(dataHolder.rl_movie, algorithm)
                .setBlurRadius(0.1f);

        dataHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SeriesDetailActivity shows infoList at this position and matches the id against
                // the saved favourites.
                Intent intent = new Intent(mContext, SeriesDetailActivity.class);
                intent.putExtra("position", pos);
                intent.putExtra("series_id", SeriesAdapter.infoList.get(pos).getSeries_id());
                mContext.startActivity(intent);
            }
        });
        dataHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                final Dialog MenuDialogue = new Dialog(mContext, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
                MenuDialogue.setContentView(R.layout.menu_streams);
                int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
                int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.95);
                MenuDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                MenuDialogue.getWindow().setLayout(width, height);

                // The visible star decides whether the menu offers add or remove.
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

                // Series have no play, recording, app-choice or feedback entry here, so only the
                // favourite item is left.
                MenuDialogue.findViewById(R.id.div1).setVisibility(View.GONE);
                MenuDialogue.findViewById(R.id.div2).setVisibility(View.GONE);
                MenuDialogue.findViewById(R.id.itemPlay).setVisibility(View.GONE);
                MenuDialogue.findViewById(R.id.itemRecording).setVisibility(View.GONE);
                MenuDialogue.findViewById(R.id.appInfosRecycler).setVisibility(View.GONE);
                MenuDialogue.findViewById(R.id.itemFeedback).setVisibility(View.GONE);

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

                MenuDialogue.findViewById(R.id.bgView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MenuDialogue.dismiss();
                    }
                });

                // Stores the series under the current username, as SeriesDetailActivity does,
                // then updates the model flag, the host callback and the star.
                MenuDialogue.findViewById(R.id.itemAddFav).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MenuDialogue.dismiss();
                        new Database(mContext).addFavSeries(infoList.get(pos), username);
                        infoList.get(pos).setFave(true);
                        menuListener.onAddFave(infoList.get(pos).getSeries_id(), true);
                        Toast.makeText(mContext, "Added to favorites", Toast.LENGTH_SHORT).show();
                        dataHolder.iv_favourite.setVisibility(View.VISIBLE);
                    }
                });

                // Removes this user's favourite by series id (RemoveFavMovie also clears series,
                // as SeriesDetailActivity uses it); in favourites mode the row is dropped.
                MenuDialogue.findViewById(R.id.itemRemoveFav).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MenuDialogue.dismiss();
                        new Database(mContext).RemoveFavMovie(infoList.get(pos).getSeries_id(), username);
                        Toast.makeText(mContext, "Removed from favorites", Toast.LENGTH_SHORT).show();
                        dataHolder.iv_favourite.setVisibility(View.GONE);
                        infoList.get(pos).setFave(false);
                        menuListener.onAddFave(infoList.get(pos).getSeries_id(), false);

                        if (isFavs) {
                            infoList.remove(pos);
                            notifyDataSetChanged();
                        }
                    }
                });
                MenuDialogue.show();
                return true;
            }
        });
    }

    private BlurAlgorithm getBlurAlgorithm() {
        return Build.VERSION.SDK_INT >= 31
                ? new RenderEffectBlur()
                : new RenderScriptBlur(mContext);
    }

    @Override
    public Filter getFilter() {
        // Matching always runs over fullList, so each query starts from the full list.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs on the filter's worker thread, so only publishResults assigns infoList.
                String charString = charSequence.toString();
                List<SeriesStreamsGetterSetter> shownList;
                if (charString.isEmpty()) {
                    shownList = fullList;
                } else {
                    List<SeriesStreamsGetterSetter> filteredList = new ArrayList<>();
                    for (SeriesStreamsGetterSetter row : fullList) {
                        if (row.getName().toLowerCase().contains(charString.toLowerCase()) || row.getName().contains(charSequence)) {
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
                infoList = (List<SeriesStreamsGetterSetter>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    /**
     * Reports a series' new favourite state by series id.
     */
    public interface OnMenuChange {
        void onAddFave(int seriesId, boolean isFav);
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        RelativeLayout cardView;
        LinearLayout rl_movie;
        TextView tv_movie_name1;
        TextView ratingTextView;
        ImageView tv_movie_image, iv_favourite;
        CardView ratingBox;
        BlurView blurView;

        public DataHolder(final View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            rl_movie = itemView.findViewById(R.id.rl_movie);
            tv_movie_name1 = itemView.findViewById(R.id.tv_movie_name1);
            ratingTextView = itemView.findViewById(R.id.ratingTxt);
            tv_movie_image = itemView.findViewById(R.id.tv_movie_image);
            iv_favourite = itemView.findViewById(R.id.iv_favourite);
            ratingBox = itemView.findViewById(R.id.ratingBox);
            blurView = itemView.findViewById(R.id.header);
        }
    }
}
