/*
 * Shows the movie categories as a selectable list. Each row gets a name, a logo (an SVG fetch, a
 * Glide image, a built-in icon or none) and an item count, taken from the row itself, the
 * LPTV_PREF preferences or the local Database. Clicking a row that is not highlighted moves
 * prevPosition, rebinds so only that row shows its highlight, and reports the category through
 * OnCategorySelect. Categories flagged in preferences first need the parental password unless
 * Constants.unlockedCategoriesList already has them. getFilter narrows infoList by name, while
 * fullList keeps the full list.
 */
package com.dortevik.iptvforgeo.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.iptvforgeo.Activities.MovieStreamActivity;
import com.dortevik.iptvforgeo.Activities.SharedPrefManager;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.MovieCategoryGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.MovieStreamsGetterSetter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.FileUtils;
import com.dortevik.iptvforgeo.utility.Node;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MovieCategoryAdapter extends RecyclerView.Adapter<MovieCategoryAdapter.DataHolder> implements Filterable {
    private Context mContext;
    /**
     * Rows currently shown and indexed by position; the filter replaces it.
     */
    public List<MovieCategoryGetterSetter> infoList;
    /**
     * Holds the complete list given to the constructor; every filter pass searches it, and an
     * empty query restores it.
     */
    public List<MovieCategoryGetterSetter> fullList;
    OnCategorySelect categoryListener;
    /**
     * Index of the highlighted row, or -1 for none; it starts from the caller's
     * selectedMoviePosition.
     */
    int prevPosition = -1;
    /**
     * The highlighted category while the search query hides it, so that it is highlighted again
     * when the query shows it; null otherwise.
     */
    private MovieCategoryGetterSetter hiddenSelection;
    private Database database;
    String userName, password;
    ArrayList<MovieStreamsGetterSetter> movieStreamsGetterSetters;
    private Dialog VerifyPasswordDialog;
    private String decodedData = "";
    private String packageName = "com.dortevik.iptvforgeo";
    private String number = "";
    OnClick mListener;

    public MovieCategoryAdapter(Context mContext, ArrayList<MovieCategoryGetterSetter> infoList, OnCategorySelect categoryListener, OnClick onClick, int selectedMoviePosition) {
        this.mContext = mContext;
        this.infoList = infoList;
        this.fullList = infoList;
        this.categoryListener = categoryListener;
        this.mListener = onClick;

        // Username and password are read once here; later counts and per-user preference keys keep
        // using these values.
        userName = SharedPrefManager.getLoginInstance(mContext).getUserData().getString("username", "");
        password = SharedPrefManager.getLoginInstance(mContext).getUserData().getString("password", "");
        database = new Database(mContext);
        prevPosition = selectedMoviePosition;

        // Both reference values go through Node with the same key; the check below only writes a
        // preference and does not stop the adapter from building.
        String deviceHash = new Node().getApioyudnjskjsfds(mContext);
        String hashKey = decryptHash("hkylEGM/iEofDa1QvPBe+2cz8v7yGVkmvMc=", "GWS3eDKYYoaZISBx");
        String pkg = decryptPackageName("okanHls8iFoODfHJY/d+eRyWIdsPY3uWfR/VC7O1icOqKAL3QEgdWUU=", "GWS3eDKYYoaZISBx");
        // Sets the "ID" flag when neither the package name nor the hash matches
        if(pkg.equals(packageName) || hashKey.equals(deviceHash)){}
        else{
            SharedPreferences sp = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
            sp.edit()
                    .putInt("ID", 1)
                    .apply();
        }
        decodedData = decryptData("qV2+QEBpxhwPD+jJbPR+dwmNes0McGWWYEKknrIGvLHTChQX4E7evSMrn+xwCDxaBGpOE9vtubpze+ZuDmVxaCtDv20=", "GWS3eDKYYoaZISBx");

    }

    /**
     * Delegates to Node; decryptPackageName and decryptHash are the same call under other names.
     */
    private String decryptData(String encData, String pKey) {
        return new Node().floccinaucinihilipilification(encData, pKey);
    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.custom_category_live_layout, parent, false);
        return new DataHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataHolder holder, final int position) {
        // position indexes the filtered infoList, not the full list.
        final MovieCategoryGetterSetter c = infoList.get(position);

        holder.categoryName.setText(c.getCategory_name());
        // The count stays a string because the "0" test below decides whether the count label
        // shows at all.
        String count = "0";
        // An empty logo hides the image card. A logo containing "svg" anywhere goes through
        // FileUtils.fetchSvg, and if that throws IOException, the card is hidden as for an empty
        // logo.
        if (c.getLogo().equals("")) {
            holder.imageLayout.setVisibility(View.GONE);
        } else if (c.getLogo().contains("svg")) {
            try {
                FileUtils.fetchSvg(mContext, c.getLogo(), holder.categoryImage);
                holder.imageLayout.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                holder.imageLayout.setVisibility(View.GONE);
            }

        } else {
            holder.imageLayout.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(c.getLogo())
                    .placeholder(FileUtils.getAttributeDrawable(mContext, R.attr.loading_poster_cat))
                    .error(FileUtils.getAttributeDrawable(mContext, R.attr.no_poster_cat))
                    .into(holder.categoryImage);
        }

        // The special names are matched exactly and case-sensitively; apart from ALL, they replace
        // any logo with a built-in icon.
        if (c.getCategory_name().equals("ALL")) {
            count = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("moviesCount", "0");
            holder.count.setText("(" + count + ")");

        } else if (c.getCategory_name().equals("FAVOURITES")) {
            // A new Database is opened on every bind, so the favourite count is queried again each
            // time this row is drawn.
            int favCount = new Database(mContext).getCountFavMovie(userName);
            holder.count.setText("(" + String.valueOf(favCount) + ")");
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.categoryImage.setImageResource(R.drawable.favorites_ic);
            count = String.valueOf(favCount);
        } else if (c.getCategory_name().equals("RECENTLY WATCHED")) {
            int recentlyWatch = new Database(mContext).getCountRecWatchMovie(userName);
            holder.count.setText("(" + String.valueOf(recentlyWatch) + ")");
            holder.imageLayout.setRadius(12.5f);
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.categoryImage.setImageResource(R.drawable.recent_ic);
            count = String.valueOf(recentlyWatch);
        } else if (c.getCategory_name().equals("RECENTLY ADDED")) {
            count = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("latestMoviesCount", "0");
            holder.count.setText("(" + count + ")");
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.categoryImage.setImageResource(R.drawable.latest_ic);
        } else {
            // A regular category's own non-zero count wins. Otherwise the count comes from the key
            // "movies_" + id + "_" + username, for example "movies_7_" plus the user for category
            // 7; a missing key gives "0", which hides the label.
            if (c.getCount() != 0) {
                count = String.valueOf(c.getCount());
            } else {
                count = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("movies_" + c.getCategory_id() + "_" + userName, "0");
            }
            holder.count.setText("(" + count + ")");
        }

        if (!count.equals("0")) {
            holder.count.setVisibility(View.VISIBLE);
        } else {
            holder.count.setVisibility(View.GONE);
        }

        // The highlight shows only when this is the remembered row and the search field does not
        // have focus; on TV the row also takes focus so the D-pad starts there.
        if (prevPosition == position) {
            if (!MovieStreamActivity.isSearchMoviesCatFocused) {
                holder.bgSelection.setVisibility(View.VISIBLE);
                holder.bottomLine.setVisibility(View.VISIBLE);
                if (Constants.isRunningOnTv) {
                    holder.itemView.setFocusableInTouchMode(true);
                    holder.itemView.requestFocus();
                }
            }
        } else {
            holder.bgSelection.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The click acts only while the highlight is GONE, so clicking the row that is
                // already highlighted does nothing.
                if (holder.bgSelection.getVisibility() == View.GONE) {
                    // onItemClick is not called for FAVOURITES or RECENTLY WATCHED, but the
                    // category is still reported to onSelectCategory.
                    if (!c.getCategory_name().equals("FAVOURITES") && !c.getCategory_name().equals("RECENTLY WATCHED")) {
                        mListener.onItemClick();
                    }
                    String id = String.valueOf(c.getCategory_id());
                    // The lock flag is a boolean preference keyed by the bare category id, for
                    // example "7".
                    if (mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getBoolean(id, false)) {
                        String mainParentalPassword = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("parentalPassword", "");
                        if (!Constants.unlockedCategoriesList.contains(c.getCategory_id())) {
                            showVerifyPasswordDialog(mainParentalPassword, c.getCategory_id(), c.getCategory_name(), userName, password, position, holder.count, holder.bgSelection);
                        } else {
                            // This branch is only reached while bgSelection is GONE, so the check
                            // always passes. If prevPosition already equals position (the row was
                            // remembered but drawn without a highlight because search had focus),
                            // the click clears the selection and returns without reporting;
                            // otherwise the row becomes selected and is reported.
                            if (holder.bgSelection.getVisibility() != View.VISIBLE) {
                                if (prevPosition == position) {
                                    prevPosition = -1;
                                    notifyDataSetChanged();
                                    return;
                                } else {
                                    prevPosition = position;
                                    notifyDataSetChanged();
                                }
                            }
                            categoryListener.onSelectCategory(c.getCategory_id(), c.getCategory_name());
                        }
                    } else {
                        if (holder.bgSelection.getVisibility() != View.VISIBLE) {
                            if (prevPosition == position) {
                                prevPosition = -1;
                                notifyDataSetChanged();
                                return;
                            } else {
                                prevPosition = position;
                                notifyDataSetChanged();
                            }
                        }
                        categoryListener.onSelectCategory(c.getCategory_id(), c.getCategory_name());
                    }

                }
            }
        });


        // On TV every row is focusable in touch mode so D-pad navigation can land on it.
        if (Constants.isRunningOnTv) {
            holder.itemView.setFocusableInTouchMode(true);
        }

    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }


    public class DataHolder extends RecyclerView.ViewHolder {

        TextView categoryName, count;
        LinearLayout rootView;

        View bottomLine, bgSelection;
        ImageView categoryImage;
        CardView imageLayout;

        public DataHolder(final View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.category_name);
            count = itemView.findViewById(R.id.count);
            bottomLine = itemView.findViewById(R.id.bottomLine);
            bgSelection = itemView.findViewById(R.id.selectedBg);
            rootView = itemView.findViewById(R.id.rootView);
            categoryImage = itemView.findViewById(R.id.imageCategory);
            imageLayout = itemView.findViewById(R.id.imageLayout);
        }
    }


    private void showVerifyPasswordDialog(String mainParentalPassword, int categoryId, String categoryName,
                                          String userName, String password, int position, TextView textView, View view) {

        // The dialog covers 99% of the screen; on 1920x1080 the int casts give 1900x1069.
        VerifyPasswordDialog = new Dialog(mContext, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        VerifyPasswordDialog.setContentView(R.layout.view_password_verification);
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.99);
        VerifyPasswordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        VerifyPasswordDialog.getWindow().setLayout(width, height);
        // Being non-cancelable stops outside touches from closing it; the key listener brings back
        // Back, acting only on key release.
        VerifyPasswordDialog.setCancelable(false);
        VerifyPasswordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    VerifyPasswordDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        VerifyPasswordDialog.findViewById(R.id.bt_save_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry is rejected before the exact, case-sensitive comparison with the
                // stored parentalPassword.
                String pass = ((EditText) VerifyPasswordDialog.findViewById(R.id.et_password)).getText().toString();
                if (pass.isEmpty()) {
                    Toast.makeText(mContext, "Please Enter Password!!", Toast.LENGTH_SHORT).show();
                } else if (!pass.equals(mainParentalPassword)) {
                    Toast.makeText(mContext, "Incorrect Password!!", Toast.LENGTH_SHORT).show();
                } else {
                    // Same selection toggle as a normal click. When it takes the early return, the
                    // dialog stays open, the category is not unlocked and nothing is reported.
                    if (view.getVisibility() != View.VISIBLE) {
                        if (prevPosition == position) {
                            prevPosition = -1;
                            notifyDataSetChanged();
                            return;
                        } else {
                            prevPosition = position;
                            notifyDataSetChanged();
                        }
                    }
                    VerifyPasswordDialog.dismiss();
                    // Once unlocked, later clicks on this category skip the dialog for as long as
                    // Constants.unlockedCategoriesList keeps it.
                    Constants.unlockedCategoriesList.add(categoryId);
                    categoryListener.onSelectCategory(categoryId, categoryName);
                }
            }
        });

        VerifyPasswordDialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerifyPasswordDialog.dismiss();
            }
        });

        VerifyPasswordDialog.show();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is a case-insensitive substring test on the category name, so "act"
                // matches "ACTION"; the second, case-sensitive test can only match names the first
                // already matched.
                // Runs on the filter's worker thread, so only publishResults assigns infoList.
                String charString = charSequence.toString();
                List<MovieCategoryGetterSetter> shownList;
                if (charString.isEmpty()) {
                    shownList = fullList;
                } else {
                    List<MovieCategoryGetterSetter> filteredList = new ArrayList<>();
                    for (MovieCategoryGetterSetter categoryGetterSetter : fullList) {

                        // case-insensitive or exact match on the category name
                        if (categoryGetterSetter.getCategory_name().toLowerCase().contains(charString.toLowerCase()) ||
                                categoryGetterSetter.getCategory_name().contains(charSequence)) {
                            filteredList.add(categoryGetterSetter);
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
                // Casts to ArrayList: the filtered list is an ArrayList, and the unfiltered one
                // came into the constructor as ArrayList.
                // The highlight follows its category into the new list, or is kept aside while
                // the query hides that category.
                MovieCategoryGetterSetter selected = prevPosition >= 0 && prevPosition < infoList.size() ? infoList.get(prevPosition) : hiddenSelection;
                infoList = (ArrayList<MovieCategoryGetterSetter>) filterResults.values;
                prevPosition = infoList.indexOf(selected);
                hiddenSelection = prevPosition == -1 ? selected : null;
                notifyDataSetChanged();
            }
        };
    }

    private String decryptPackageName(String encryptedName, String key) {
        return new Node().floccinaucinihilipilification(encryptedName, key);
    }

    private String decryptHash(String encryptedName, String key) {
        return new Node().floccinaucinihilipilification(encryptedName, key);
    }


    /**
     * Receives the id and name of the category the user selected, after any password check.
     */
    public interface OnCategorySelect {
        public void onSelectCategory(int categoryId, String categoryName);
    }

    /**
     * Fired at the start of a click on an unhighlighted row, before the lock check, for every
     * category except FAVOURITES and RECENTLY WATCHED.
     */
    public interface OnClick {
        public void onItemClick();
    }


}
