/*
 * Binds movie stream entries to poster cards in a RecyclerView, showing the name, an optional
 * rating, a favourite star and a blurred header on each card. A tap opens MovieDetailActivity for
 * that stream. A long press opens a menu dialog that adds or removes favourites or recent-watch
 * entries through Database, and reports each change to the OnMenuChange callback; feedback goes
 * to OnFeedbackClick. The static infoList is the list that is drawn. The constructor and
 * setInfoList reset it together with fullList, the full list that getFilter searches by
 * name and copies back into infoList.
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
import com.dortevik.iptvforgeo.Activities.MovieDetailActivity;
import com.dortevik.iptvforgeo.Activities.MovieStreamActivity;
import com.dortevik.iptvforgeo.Activities.SharedPrefManager;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.AppInfo;
import com.dortevik.iptvforgeo.GetterSetter.MovieStreamsGetterSetter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.FileUtils;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.List;

public class MovieStreamsAdapter extends RecyclerView.Adapter<MovieStreamsAdapter.DataHolder> implements Filterable {
    /**
     * Static, so every instance and any class reading MovieStreamsAdapter.infoList share one list;
     * it is what gets bound and counted, and the filter replaces it with the matching subset.
     */
    public static List<MovieStreamsGetterSetter> infoList;
    OnFeedbackClick mListener;
    OnMenuChange menuListener;
    ArrayList<AppInfo> appInfos = new ArrayList<>();
    String videoUrl = "";
    /**
     * Read once from the login preferences; a missing value gives the empty string, which is still
     * used as the owner key for favourite writes and removals.
     */
    String username;
    private Context mContext;
    /**
     * Holds the full unfiltered list; getFilter always searches this and restores
     * infoList from it on an empty query.
     */
    private List<MovieStreamsGetterSetter> fullList;
    /**
     * isRecentWatch adds the remove-from-recent item to the long-press menu; isFavs makes a
     * favourite removal also drop the row from infoList.
     */
    private boolean isRecentWatch = false, isFavs = false;

    /**
     * Both lists start as the caller's own list object, so later edits through infoList, such as a
     * favourite removal, change the caller's list as well.
     */
    public MovieStreamsAdapter(Context mContext, ArrayList<MovieStreamsGetterSetter> arrayList, OnMenuChange onMenuChange, OnFeedbackClick listener) {
        this.mContext = mContext;
        MovieStreamsAdapter.infoList = arrayList;
        fullList = arrayList;
        menuListener = onMenuChange;
        mListener = listener;
        username = SharedPrefManager.getLoginInstance(mContext).getUserData().getString("username", "");
    }

    /**
     * Replaces the data and both mode flags at once, then rebinds every row, so the menu options
     * match the list being shown.
     */
    public void setInfoList(List<MovieStreamsGetterSetter> channelList, boolean isFavourites, boolean isRw) {
        this.infoList = channelList;
        this.fullList = channelList;
        isFavs = isFavourites;
        isRecentWatch = isRw;
        notifyDataSetChanged();
    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.custom_layout_live_channel, null);

        return new DataHolder(v);
    }

    @Override
    public void onBindViewHolder(DataHolder dataHolder, final int pos) {
        // On TV, focus the first item unless the search field holds focus
        if (pos == 0 && Constants.isRunningOnTv && !MovieStreamActivity.isSearchMoviesStreamFocused) {
            dataHolder.cardView.setFocusableInTouchMode(true);
            dataHolder.cardView.requestFocus();
        }
        dataHolder.tv_movie_name1.setText(infoList.get(pos).getName());
        // The rating box appears only for numeric text: null, the text "null", empty, "NaN" and
        // any value containing "/" hide it; otherwise, e.g., "7.25" is parsed to 7.25 and passed
        // to FileUtils.roundDoubleValue with 1 as the second argument.
        if (infoList.get(pos).getRating() != null && !infoList.get(pos).getRating().equals("null") && !infoList.get(pos).getRating().isEmpty() && !infoList.get(pos).getRating().equals("NaN") && !infoList.get(pos).getRating().contains("/")) {
            dataHolder.ratingBox.setVisibility(View.VISIBLE);
            dataHolder.ratingTextView.setText(String.valueOf(FileUtils.roundDoubleValue(Double.parseDouble(infoList.get(pos).getRating()), 1)));
        } else {
            dataHolder.ratingBox.setVisibility(View.GONE);
        }

        // The loading and no-poster images come from theme attributes, so they follow the current
        // theme; the second is shown if the icon load fails.
        Glide.with(mContext)
                .load(infoList.get(pos).getStream_icon())
                .placeholder(FileUtils.getAttributeDrawable(mContext, R.attr.loading_poster_thumbnail))
                .error(FileUtils.getAttributeDrawable(mContext, R.attr.no_poster_thumbnail))
                .into(dataHolder.tv_movie_image);

        // The star is set from the model's isFave flag on every bind, because RecyclerView reuses
        // holders and would otherwise keep the previous row's star.
        if (infoList.get(pos).isFave()) {
            dataHolder.iv_favourite.setVisibility(View.VISIBLE);
        } else {
            dataHolder.iv_favourite.setVisibility(View.GONE);
        }

        // A blur implementation is chosen on each bind by API level, and the header blurs the
        // card's rl_movie layout with radius 0.1.
        BlurAlgorithm algorithm = getBlurAlgorithm();

        dataHolder.blurView.setupWith(dataHolder.rl_movie, algorithm)
                .setBlurRadius(0.1f);

        dataHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos is the position captured at bind time; the stream id is read from the static
                // list when the click happens.
                Intent intent = new Intent(mContext, MovieDetailActivity.class);
                intent.putExtra("position", pos);
                intent.putExtra("streamID", MovieStreamsAdapter.infoList.get(pos).getStream_id());
                mContext.startActivity(intent);
            }
        });
        dataHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The dialog covers 95% of the screen in each direction, e.g. 1920x1080 pixels
                // gives 1824x1026. Its window background is transparent, so only the layout's own
                // views show.
                final Dialog MenuDialogue = new Dialog(mContext, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
                MenuDialogue.setContentView(R.layout.menu_streams);
                int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
                int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.95);
                MenuDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                MenuDialogue.getWindow().setLayout(width, height);

                // The visible star, not the model flag, decides whether the menu offers add or
                // remove; on TV that item takes focus so the remote starts on it.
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

                // Dividers one and two and the play, recording and app-choice entries are always
                // hidden here, leaving the favourite and feedback items.
                MenuDialogue.findViewById(R.id.div1).setVisibility(View.GONE);
                MenuDialogue.findViewById(R.id.div2).setVisibility(View.GONE);
                MenuDialogue.findViewById(R.id.itemPlay).setVisibility(View.GONE);
                MenuDialogue.findViewById(R.id.itemRecording).setVisibility(View.GONE);
                MenuDialogue.findViewById(R.id.appInfosRecycler).setVisibility(View.GONE);

                // The remove-from-recent item and its divider are made visible only in
                // recent-watch mode; otherwise they keep the layout's own visibility.
                if (isRecentWatch) {

                    MenuDialogue.findViewById(R.id.itemRemoveRw).setVisibility(View.VISIBLE);
                    MenuDialogue.findViewById(R.id.div3).setVisibility(View.VISIBLE);
                }

                // Back is consumed on key release and closes the menu; every other key returns
                // false and gets the dialog's normal handling.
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

                // Dismisses the menu first, then gives the stream id to the feedback listener.
                MenuDialogue.findViewById(R.id.itemFeedback).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MenuDialogue.dismiss();
                        mListener.OnFeedbackClick(infoList.get(pos).getStream_id());
                    }
                });

                // Deletes the movie from recent watch by stream id, then passes the id and bound
                // position to onRemoveRw before rebinding all rows.
                MenuDialogue.findViewById(R.id.itemRemoveRw).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MenuDialogue.dismiss();
                        Database db = new Database(mContext);
                        db.RemoveRecWatchMovie(infoList.get(pos).getStream_id());
                        Toast.makeText(mContext, "Removed from Recent Watch", Toast.LENGTH_SHORT).show();
                        menuListener.onRemoveRw(infoList.get(pos).getStream_id(), pos);
                        MovieStreamsAdapter.this.notifyDataSetChanged();
                    }
                });

                // Stores a copy of the item tagged with the current username, then updates the
                // model flag, the host callback and the star, so later binds and the next menu
                // treat it as a favourite.
                MenuDialogue.findViewById(R.id.itemAddFav).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MenuDialogue.dismiss();
                        Database db = new Database(mContext);
                        db.addFavMovie(new MovieStreamsGetterSetter(infoList.get(pos).getNum(),
                                infoList.get(pos).getName(),
                                infoList.get(pos).getStream_type(),
                                infoList.get(pos).getStream_id(),
                                infoList.get(pos).getStream_icon(),
                                infoList.get(pos).getRating(),
                                infoList.get(pos).getRating_5based(),
                                infoList.get(pos).getAdded(),
                                infoList.get(pos).getCategory_id(),
                                infoList.get(pos).getContainer_extension(),
                                infoList.get(pos).getCustom_sid(),
                                username), username);
                        infoList.get(pos).setFave(true);
                        menuListener.onAddFave(infoList.get(pos).getStream_id(), true);
                        Toast.makeText(mContext, "Added to favorites", Toast.LENGTH_SHORT).show();
                        dataHolder.iv_favourite.setVisibility(View.VISIBLE);
                    }
                });

                // Removes this user's favourite, clears the star and the flag, and reports false
                // to onAddFave; in favourites mode the row is also taken out of infoList and of the
                // full list that a search leaves behind, and the grid redrawn.
                MenuDialogue.findViewById(R.id.itemRemoveFav).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MenuDialogue.dismiss();
                        Database db = new Database(mContext);
                        db.RemoveFavMovie(infoList.get(pos).getStream_id(), username);
                        Toast.makeText(mContext, "Removed from favorites", Toast.LENGTH_SHORT).show();
                        dataHolder.iv_favourite.setVisibility(View.GONE);
                        infoList.get(pos).setFave(false);
                        menuListener.onAddFave(infoList.get(pos).getStream_id(), false);

                        if (isFavs) {
                            fullList.remove(infoList.remove(pos));
                            notifyDataSetChanged();
                        }
                    }
                });
                MenuDialogue.show();
                return true;
            }
        });
    }

    /**
     * API 31 and above use RenderEffectBlur; older versions use RenderScriptBlur, built with the
     * adapter's context.
     */
    private BlurAlgorithm getBlurAlgorithm() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new RenderEffectBlur()
                : new RenderScriptBlur(mContext);
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on every call. Matching always runs over fullList, so
        // each query starts from the full list rather than narrowing the previous result.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // An empty query restores the full list. Runs on the filter's worker thread, so
                // only publishResults assigns infoList.
                List<MovieStreamsGetterSetter> shownList;
                if (charString.isEmpty()) {
                    shownList = fullList;
                } else {
                    List<MovieStreamsGetterSetter> filteredList = new ArrayList<>();
                    for (MovieStreamsGetterSetter row : fullList) {
                        // A row matches when its lower-cased name contains the lower-cased query,
                        // e.g. "ave" matches "Avengers".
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
                // Installs the result as the drawn list and rebinds every row.
                infoList = (ArrayList<MovieStreamsGetterSetter>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // Counts the drawn list, which after filtering holds only the matching rows.
        return infoList.size();
    }

    /**
     * Implemented by the host to receive the stream id picked from the menu's feedback item.
     */
    public interface OnFeedbackClick {
        void OnFeedbackClick(int streamId);

    }

    /**
     * Host callbacks for menu changes: onAddFave reports a stream's new favourite state, and
     * onRemoveRw reports the stream and position removed from recent watch.
     */
    public interface OnMenuChange {
        void onAddFave(int streamId, boolean isFav);

        void onRemoveRw(int streamId, int pos);
    }

    /**
     * Looks up each card's views once per holder; the blur view is the one with id header.
     */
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
