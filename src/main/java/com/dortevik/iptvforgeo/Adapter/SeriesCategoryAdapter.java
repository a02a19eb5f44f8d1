/*
 * Shows series categories in a list, each row with a name, an optional logo and an item count, and
 * keeps one highlighted row by adapter position in prevPosition. Counts come from different places
 * by category name: shared preferences for ALL, RECENTLY ADDED and ordinary categories, and the
 * local Database for FAVOURITES and RECENTLY WATCHED. A tap opens EpisodeActivity for category id
 * -3; otherwise, on a row that is not already highlighted, it moves the highlight, redraws the
 * whole list and reports the category id through OnCategorySelect. Categories flagged as
 * locked in preferences first go through a password dialog, after which their id joins
 * Constants.unlockedCategoriesList so later taps skip the prompt. getFilter narrows infoList by
 * name while fullList keeps the list passed in.
 */
package com.dortevik.iptvforgeo.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.iptvforgeo.Activities.EpisodeActivity;
import com.dortevik.iptvforgeo.Activities.SeriesCategoryActivity;
import com.dortevik.iptvforgeo.Activities.SharedPrefManager;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.SeriesCategoryGetterSetter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

public class SeriesCategoryAdapter extends RecyclerView.Adapter<SeriesCategoryAdapter.DataHolder> implements Filterable {
    /**
     * Adapter position of the highlighted row, or -1 for none; starts from the constructor's
     * position argument, is changed by taps and follows its row through the filter.
     */
    int prevPosition = -1;
    /**
     * The highlighted category while the search query hides it, so that it is highlighted again
     * when the query shows it; null otherwise.
     */
    private SeriesCategoryGetterSetter hiddenSelection;
    private Context mContext;
    public ArrayList<SeriesCategoryGetterSetter> infoList;
    /**
     * Keeps the list given to the constructor; every filter pass searches this list, and an empty
     * query puts infoList back to it.
     */
    private ArrayList<SeriesCategoryGetterSetter> fullList;
    /**
     * userName is part of the per-user preference and database keys; pass is the parental
     * password, read once in the constructor, so a later change is not seen by this adapter.
     */
    private String userName, pass;


    //Listener to pass click to parent activity
    OnCategorySelect categoryListener;
    /**
     * Built anew on each call to showVerifyPasswordDialog; its inner listeners refer to this
     * field.
     */
    private Dialog VerifyPasswordDialog;

    /**
     * Called with the category id of the chosen row (see the click handler in onBindViewHolder).
     */
    public interface OnCategorySelect {
        void onSelectCategory(int categoryId);
    }

    /**
     * position becomes the first highlighted row, or -1 for none; infoList is kept by reference.
     */
    public SeriesCategoryAdapter(Context mContext, ArrayList<SeriesCategoryGetterSetter> infoList, OnCategorySelect categoryListener, int position) {
        this.mContext = mContext;
        this.infoList = infoList;
        fullList = infoList;

        userName = SharedPrefManager.getLoginInstance(mContext).getUserData().getString("username", "");

        this.categoryListener = categoryListener;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
        pass = sharedPreferences.getString("parentalPassword", "");
        prevPosition = position;
    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayout = LayoutInflater.from(mContext).inflate(R.layout.custom_category_live_layout, parent, false);

        return new DataHolder(itemLayout);
    }

    @Override
    public void onBindViewHolder(final DataHolder dataHolder, final int position) {
        final SeriesCategoryGetterSetter categoryGetterSetter = infoList.get(position);

        dataHolder.categoryName.setText((categoryGetterSetter.getCategory_name()));

        String count;


        // An empty logo hides the image card; the special categories further down may show it
        // again with a built-in icon.
        if (categoryGetterSetter.getLogo().equals("")) {
            dataHolder.imageLayout.setVisibility(View.GONE);
        } else {
            // Any logo string containing "svg" anywhere goes through FileUtils.fetchSvg instead of
            // Glide; if that throws IOException, the card is hidden as for an empty logo.
            if (categoryGetterSetter.getLogo().contains("svg")) {
                try {
                    FileUtils.fetchSvg(mContext, categoryGetterSetter.getLogo(), dataHolder.categoryImage);
                    dataHolder.imageLayout.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    dataHolder.imageLayout.setVisibility(View.GONE);
                }

            } else {
                dataHolder.imageLayout.setVisibility(View.VISIBLE);
                // Glide shows the theme's loading drawable while fetching and the theme's
                // no-poster drawable on failure, both resolved from theme attributes.
                Glide.with(mContext)
                        .load(categoryGetterSetter.getLogo())
                        .placeholder(FileUtils.getAttributeDrawable(mContext, R.attr.loading_poster_cat))
                        .error(FileUtils.getAttributeDrawable(mContext, R.attr.no_poster_cat))
                        .into(dataHolder.categoryImage);
            }
        }

        // Special names are matched exactly and case-sensitively; each picks its own count source,
        // and all but ALL replace the logo with a fixed icon.
        if (categoryGetterSetter.getCategory_name().equals("ALL")) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
            count = sharedPreferences.getString("seriesCount", "0");
            dataHolder.count.setText("(" + count + ")");
        } else if (categoryGetterSetter.getCategory_name().equals("RECENTLY ADDED")) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
            count = sharedPreferences.getString("latestSeriesCount", "0");
            dataHolder.count.setText("(" + count + ")");

            dataHolder.imageLayout.setVisibility(View.VISIBLE);
            dataHolder.categoryImage.setImageResource(R.drawable.latest_ic);
        } else if (categoryGetterSetter.getCategory_name().equals("FAVOURITES")) {
            Database db = new Database(mContext);
            // The count becomes a string here so the single zero test below works for every
            // source.
            count = db.getCountFavSeries(userName) + "";
            dataHolder.count.setText("(" + count + ")");

            dataHolder.imageLayout.setVisibility(View.VISIBLE);
            dataHolder.categoryImage.setImageResource(R.drawable.favorites_ic);
        } else if (categoryGetterSetter.getCategory_name().equals("RECENTLY WATCHED")) {
            count = new Database(mContext).getCountRecWatchSeries(userName) + "";
            dataHolder.count.setText("(" + count + ")");

            dataHolder.imageLayout.setRadius(12.5f);
            dataHolder.imageLayout.setVisibility(View.VISIBLE);
            dataHolder.categoryImage.setImageResource(R.drawable.recent_ic);
        } else {
            // A nonzero count on the item wins; otherwise the cached value under
            // series_<categoryId>_<userName> is read, e.g. category 7 for user u1 reads
            // series_7_u1, defaulting to "0".
            if (categoryGetterSetter.getCount() != 0) {
                count = String.valueOf(categoryGetterSetter.getCount());
            } else {
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
                count = sharedPreferences.getString("series_" + categoryGetterSetter.getCategory_id() + "_" + userName, "0");
            }
            dataHolder.count.setText("(" + count + ")");
        }

        // The label is hidden only when the count text is exactly "0".
        if (!count.equals("0")) {
            dataHolder.count.setVisibility(View.VISIBLE);
        } else {
            dataHolder.count.setVisibility(View.GONE);
        }
        // The highlight is drawn only while the search box has no focus; on TV the highlighted row
        // also requests focus each time it is bound.
        if (prevPosition == position) {
            if (! SeriesCategoryActivity.isSearchSeriesCatFocused) {
                dataHolder.bottomLine.setVisibility(View.VISIBLE);
                dataHolder.bgSelection.setVisibility(View.VISIBLE);
                if (Constants.isRunningOnTv) {
                    dataHolder.itemView.setFocusableInTouchMode(true);
                    dataHolder.itemView.requestFocus();
                }
            }

        } else {
            // Cleared on purpose because a recycled holder may still show another row's highlight.
            dataHolder.bottomLine.setVisibility(View.GONE);
            dataHolder.bgSelection.setVisibility(View.GONE);
        }
        dataHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Category id -3 always opens the recently watched episode list instead of
                // changing the selection.
                if (infoList.get(position).getCategory_id() == -3) {
                    Intent intent = new Intent(mContext, EpisodeActivity.class);
                    intent.putExtra("key", "main");
                    intent.putExtra("name", mContext.getResources().getString(R.string.recent_watch));
                    mContext.startActivity(intent);
                } else {
                    // A tap on the row whose background is already showing does nothing; the check
                    // uses the visible background, not prevPosition.
                    if (dataHolder.bgSelection.getVisibility() == View.GONE) {
                        String strCat = String.valueOf(categoryGetterSetter.getCategory_id());
                        // A category counts as locked when preferences hold true under its id as
                        // the key, e.g. key "12" for category 12.
                        if (mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getBoolean(strCat, false)) {
                            // Ids unlocked earlier are in the shared Constants list, so the
                            // password prompt is skipped for them.
                            if (!Constants.unlockedCategoriesList.contains(categoryGetterSetter.getCategory_id())) {
                                showVerifyPasswordDialog(pass, categoryGetterSetter.getCategory_id(), position, dataHolder.bgSelection);
                            } else {
                                if (dataHolder.bgSelection.getVisibility() == View.VISIBLE) {

                                } else {
                                    // Reached with the background hidden; if prevPosition still
                                    // points at this row, for example because the highlight was
                                    // held back while search had focus, the tap clears the
                                    // selection and returns without telling the listener.
                                    if (prevPosition == position) {
                                        prevPosition = -1;
                                        notifyDataSetChanged();
                                        return;
                                    }
                                    // notifyDataSetChanged rebinds every row, which clears the old
                                    // highlight and draws the new one.
                                    prevPosition = position;
                                    notifyDataSetChanged();
                                }
                                categoryListener.onSelectCategory(categoryGetterSetter.getCategory_id());
                            }
                        } else {
                            if (dataHolder.bgSelection.getVisibility() == View.VISIBLE) {

                            } else {
                                if (prevPosition == position) {
                                    prevPosition = -1;
                                    notifyDataSetChanged();
                                    return;
                                }
                                prevPosition = position;
                                notifyDataSetChanged();

                                categoryListener.onSelectCategory(categoryGetterSetter.getCategory_id());
                            }
                        }
                    }
                }
            }
        });

        // On TV each row can take focus in touch mode so the remote can move across rows.
        if (Constants.isRunningOnTv) {
            dataHolder.itemView.setFocusableInTouchMode(true);
        }

    }

    /**
     * Builds a new Filter on each call; Android runs performFiltering on a worker thread and
     * publishResults on the main thread.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                ArrayList<SeriesCategoryGetterSetter> shownList;
                if (charString.isEmpty()) {
                    // An empty query brings back the full list kept in fullList.
                    shownList = fullList;
                } else {
                    ArrayList<SeriesCategoryGetterSetter> filteredList = new ArrayList<>();
                    for (SeriesCategoryGetterSetter row : fullList) {
                        // A row matches when its name contains the query ignoring case under the
                        // default locale, e.g. "dra" matches "Drama".
                        if (row.getCategory_name().toLowerCase().contains(charString.toLowerCase()) || row.getCategory_name().contains(constraint)) {
                            filteredList.add(row);
                        }
                    }
                    shownList = filteredList;
                }
                // The chosen list is handed to publishResults, which assigns it to infoList on the
                // main thread and redraws.
                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The highlight follows its category into the new list, or is kept aside while
                // the query hides that category.
                SeriesCategoryGetterSetter selected = prevPosition >= 0 && prevPosition < infoList.size() ? infoList.get(prevPosition) : hiddenSelection;
                infoList = (ArrayList<SeriesCategoryGetterSetter>) results.values;
                prevPosition = infoList.indexOf(selected);
                hiddenSelection = prevPosition == -1 ? selected : null;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    /**
     * Looks up the row's child views once when the holder is created, so binding does not search
     * the view tree again.
     */
    public class DataHolder extends RecyclerView.ViewHolder {

        TextView count, categoryName;
        View bgSelection;
        View bottomLine;
        ImageView categoryImage;
        CardView imageLayout;

        public DataHolder(final View itemView) {
            super(itemView);

            count = itemView.findViewById(R.id.count);
            categoryName = itemView.findViewById(R.id.category_name);
            categoryImage = itemView.findViewById(R.id.imageCategory);
            imageLayout = itemView.findViewById(R.id.imageLayout);
            bgSelection = itemView.findViewById(R.id.selectedBg);
            bottomLine = itemView.findViewById(R.id.bottomLine);
        }
    }

    /**
     * Shows a near full-screen, non-cancelable dialog asking for the parental password; a correct
     * entry moves the highlight to position, records id as unlocked and reports it, while an empty
     * or wrong entry only shows a toast.
     */
    private void showVerifyPasswordDialog(String pass, int id, int position, View bgSelected) {
        VerifyPasswordDialog = new Dialog(mContext, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        VerifyPasswordDialog.setContentView(R.layout.view_password_verification);

        // 99% of the screen in each direction, truncated, e.g. 1920x1080 gives 1900x1069.
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.99);
        VerifyPasswordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        VerifyPasswordDialog.getWindow().setLayout(width, height);
        // Touches outside do not close it; the key listener below handles Back on key release, and
        // the close button also dismisses it without selecting.
        VerifyPasswordDialog.setCancelable(false);
        VerifyPasswordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    VerifyPasswordDialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });

        View btn_save = VerifyPasswordDialog.findViewById(R.id.bt_save_password);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText edt_verifyPassword = VerifyPasswordDialog.findViewById(R.id.et_password);
                String verify = edt_verifyPassword.getText().toString();
                if (verify.isEmpty()) {
                    Toast.makeText(mContext, "Please Enter Password!!", Toast.LENGTH_SHORT).show();
                } else {
                    // Exact, case-sensitive comparison with the password read when the adapter was
                    // built.
                    if (verify.equals(pass)) {
                        if (bgSelected.getVisibility() == View.VISIBLE) {

                        } else {
                            if (prevPosition == position) {
                                prevPosition = -1;
                                notifyDataSetChanged();
                                return;
                            }
                            prevPosition = position;
                            notifyDataSetChanged();
                        }
                        VerifyPasswordDialog.dismiss();
                        // Recorded only after a correct password, so the locked branch of the row
                        // click skips this dialog for this id afterwards.
                        Constants.unlockedCategoriesList.add(id);
                        categoryListener.onSelectCategory(id);

                    } else {
                        Toast.makeText(mContext, "Incorrect Password!!", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        View btn_close = VerifyPasswordDialog.findViewById(R.id.bt_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerifyPasswordDialog.dismiss();
            }
        });

        VerifyPasswordDialog.show();
    }
}
