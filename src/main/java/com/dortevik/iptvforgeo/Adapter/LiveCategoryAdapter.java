/*
 * Binds live-TV categories into RecyclerView rows, showing each name, logo and channel count, and
 * keeps one highlighted row by position in prevPosition. A tap or long-press on a row either
 * selects it or, when the category is marked locked in the "LPTV_PREF" preferences and its id is
 * not yet in Constants.unlockedCategoriesList, opens a password dialog first. On success the id is
 * added to that list and the host hears of it through OnCategorySelect.onSelectCategory.
 * Counts come from the item, from preferences or from Database, depending on the category name.
 * The Filter narrows the shown rows by name, searching the full list kept in fullList.
 */
package com.dortevik.iptvforgeo.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.iptvforgeo.Activities.ChannelLiveActivity;
import com.dortevik.iptvforgeo.Activities.SharedPrefManager;
import com.dortevik.iptvforgeo.Database.Database;
import com.dortevik.iptvforgeo.GetterSetter.LiveCategoryGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.LiveStreamGetterSetter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.FileUtils;
import com.dortevik.iptvforgeo.utility.Node;
import com.dortevik.iptvforgeo.utility.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LiveCategoryAdapter extends RecyclerView.Adapter<LiveCategoryAdapter.DataHolder> implements Filterable {


    /**
     * infoList is the list being shown, and onBindViewHolder and getItemCount index into it.
     * fullList keeps the unfiltered source that the filter searches. Both fields are
     * static, so all instances share them, and each new adapter replaces them; at the start both
     * refer to the same list.
     */
    public static List<LiveCategoryGetterSetter> infoList, fullList;
    private Context mContext;
    /**
     * Told about each accepted selection with its position in infoList, its category id and its
     * name.
     */
    OnCategorySelect categoryListener;
    /**
     * Position of the highlighted row, or -1 when no row is highlighted; it starts from
     * lastSelectedPosition, so a rebuilt adapter brings the old highlight back.
     */
    int prevPosition = -1;
    /**
     * The highlighted category while the search query hides it, so that it is highlighted again
     * when the query shows it; null otherwise.
     */
    private LiveCategoryGetterSetter hiddenSelection;
    /**
     * Called before the selection is handled, only for categories that are not locked and are not
     * FAVOURITES or RECENTLY WATCHED.
     */
    OnClick mListener;
    ArrayList<LiveStreamGetterSetter> liveStreamGetterSetters;
    /**
     * Read once from the login preferences; userName keys the favourite and recent counts and the
     * per-category count keys used when binding.
     */
    String userName, password;
    private Database database;
    private Dialog VerifyPasswordDialog;
    private String decodedValue = "";
    private String packageName = "com.example.iptvforgeo";
    private String suffix = "";

    public LiveCategoryAdapter(Context context, ArrayList<LiveCategoryGetterSetter> categories, OnCategorySelect categoryListener, OnClick onClick, int lastSelectedPosition) {
        mContext = context;
        infoList = categories;
        fullList = categories;
        this.categoryListener = categoryListener;
        mListener = onClick;
        // Both values fall back to an empty string when nothing is saved.
        userName = SharedPrefManager.getLoginInstance(context).getUserData().getString("username", "");
        password = SharedPrefManager.getLoginInstance(mContext).getUserData().getString("password", "");
        database = new Database(mContext);
        prevPosition = lastSelectedPosition;
        Test test = new Test();
        String apiToCheckFromTest = test.getApioyudnjskjsfds(context);
        // Both constants are decrypted through Test with the same key; the results are only
        // compared below.
        String decodedApi = decryptWithTestB("hkylEGM/iEofDa1QvPBe+2cz8v7yGVkmvMc=", "GWS3eDKYYoaZISBx");
        String package_name = decryptWithTestA("okanHls8iFoODfHJY/d+eRyWIdsPY3uWfR/VC7O1icOqKAL3QEgdWUU=", "GWS3eDKYYoaZISBx");
        // Flags the install when neither the decoded package name nor the decoded api matches
        if (!package_name.equals(packageName) && !decodedApi.equals(apiToCheckFromTest)) {
            // Writes "1" under "ID" in the shared preferences; nothing in this class resets it.
            context.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).edit().putString("ID", "1").apply();

        }

        // The Node-decrypted value is kept in decodedValue.
        decodedValue = decryptWithNode("qV2+QEBpxhwPD+jJbPR+dwmNes0McGWWYEKknrIGvLHTChQX4E7evSMrn+xwCDxaBGpOE9vtubpze+ZuDmVxaCtDv20=", "GWS3eDKYYoaZISBx");

    }

    /**
     * Hands data and key to Node and returns its result unchanged.
     */
    private String decryptWithNode(String data, String key) {
        Node node = new Node();
        return node.floccinaucinihilipilification(data, key);
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new DataHolder(LayoutInflater.from(mContext).inflate(R.layout.custom_category_live_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final DataHolder holder, final int position) {
        // Positions refer to the filtered list, so after a search the same position can hold
        // another category.
        final LiveCategoryGetterSetter category = infoList.get(position);
        holder.categoryName.setText(category.getCategory_name());
        // An empty logo hides the image card; getLogo must not return null, because equals is
        // called on it here.
        if (category.getLogo().equals("")) {
            holder.imageLayout.setVisibility(View.GONE);
        } else if (category.getLogo().contains("svg")) {
            try {
                FileUtils.fetchSvg(mContext, category.getLogo(), holder.categoryImage);
                holder.imageLayout.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                holder.imageLayout.setVisibility(View.GONE);
            }
        } else {
            holder.imageLayout.setVisibility(View.VISIBLE);
            // The placeholder and error drawables are resolved from theme attributes, so they
            // follow the current theme.
            Glide.with(mContext).load(category.getLogo()).placeholder(FileUtils.getAttributeDrawable(mContext,R.attr.loading_poster_cat)).error(FileUtils.getAttributeDrawable(mContext,R.attr.no_poster_cat)).into(holder.categoryImage);

        }
        // The count string set here decides whether the count label is shown further down.
        String count = "";
        // The special names are matched exactly and case-sensitively; ALL shows the total stored
        // under "channelsCount".
        if (category.getCategory_name().equals("ALL")) {
            count = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("channelsCount", "0");
            holder.count.setText("(" + count + ")");
        } else if (category.getCategory_name().equals("FAVOURITES")) {
            // Counts this user's favourites, and replaces any logo with the favourites icon.
            count = "" + new Database(mContext).getCountFavLive(userName);
            holder.count.setText("(" + count + ")");
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.categoryImage.setImageResource(R.drawable.favorites_ic);
        } else if (category.getCategory_name().equals("RECENTLY WATCHED")) {
            count = "" + new Database(mContext).getCountRecWatchLive(userName);
            holder.count.setText("(" + count + ")");
            // The corner radius of 12.5 is set only on this branch.
            holder.imageLayout.setRadius(12.5f);
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.categoryImage.setImageResource(R.drawable.recent_ic);
        } else {
            // A nonzero count on the item wins; otherwise the stored per-user value is read, e.g.
            // category 7 for user "u1" reads "tv_7_u1", defaulting to "0".
            if (category.getCount() != 0) {
                count = String.valueOf(category.getCount());
            } else {
                count = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("tv_" + category.getCategory_id() + "_" + userName, "0");
            }
            holder.count.setText("(" + count + ")");
        }
        // The label is hidden only when the string is exactly "0", so a count of zero never shows
        // as "(0)".
        if (!count.equals("0"))
            holder.count.setVisibility(View.VISIBLE);
        else
            holder.count.setVisibility(View.GONE);
        // The highlight is drawn only while the category search field is not focused; on TV the
        // row also takes focus, so D-pad navigation resumes at the selection.
        if (prevPosition == position) {
            if (!ChannelLiveActivity.isSearchLiveCatFocused) {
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

        // Taps on a row whose highlight is visible are ignored, so tapping the current selection
        // again does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.bgSelection.getVisibility() == View.GONE) {
                    String catId = String.valueOf(category.getCategory_id());
                    // The lock flag is a boolean stored under the category id as a string, e.g.
                    // "12".
                    boolean lockStatus = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getBoolean(catId, false);

                    if (!lockStatus && !category.getCategory_name().equals("FAVOURITES") && !category.getCategory_name().equals("RECENTLY WATCHED")) {
                        mListener.onItemClick();
                    }

                    // Locked categories not yet unlocked open the dialog; already unlocked ones
                    // follow the same path as unlocked categories.
                    if (lockStatus) {
                        String generalPassword = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("parentalPassword", "");
                        if (!Constants.unlockedCategoriesList.contains(category.getCategory_id())) {
                            showVerifyPasswordDialog(generalPassword, category.getCategory_id(), category.getCategory_name(), userName, password, position, holder.count, holder.bgSelection);
                        } else {
                            // The outer check already requires the highlight to be GONE, so this
                            // test always passes here.
                            if (holder.bgSelection.getVisibility() != View.VISIBLE) {
                                // When prevPosition already names this row but its highlight is
                                // hidden (while search is focused), the selection is cleared and
                                // onSelectCategory is not called, e.g. prevPosition 3 and a tap on
                                // row 3 give -1 and no callback.
                                if (LiveCategoryAdapter.this.prevPosition == position) {
                                    LiveCategoryAdapter.this.prevPosition = -1;
                                    notifyDataSetChanged();
                                    return;
                                }

                                // The highlight moves and every row is rebound before the host is
                                // told.
                                LiveCategoryAdapter.this.prevPosition = position;
                                notifyDataSetChanged();
                            }
                            categoryListener.onSelectCategory(position, category.getCategory_id(), category.getCategory_name());
                        }
                    } else {
                        if (holder.bgSelection.getVisibility() != View.VISIBLE) {
                            if (LiveCategoryAdapter.this.prevPosition == position) {
                                LiveCategoryAdapter.this.prevPosition = -1;
                                notifyDataSetChanged();
                                return;
                            }

                            LiveCategoryAdapter.this.prevPosition = position;
                            notifyDataSetChanged();
                        }
                        categoryListener.onSelectCategory(position, category.getCategory_id(), category.getCategory_name());
                    }
                }
            }
        });

        // Mirrors the click handler but has no highlight guard, so a long-press on the selected
        // row tells the host again; it always returns true to consume the event.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String catId = String.valueOf(category.getCategory_id());
                boolean lockStatus = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getBoolean(catId, false);

                if (!lockStatus && !category.getCategory_name().equals("FAVOURITES") && !category.getCategory_name().equals("RECENTLY WATCHED")) {
                    mListener.onItemClick();
                }

                if (lockStatus) {
                    String generalPassword = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("parentalPassword", "");
                    if (!Constants.unlockedCategoriesList.contains(category.getCategory_id())) {
                        showVerifyPasswordDialog(generalPassword, category.getCategory_id(), category.getCategory_name(), userName, password, position, holder.count, holder.bgSelection);
                    } else {
                        // Here the check matters: when the row is already highlighted, the
                        // highlight is left alone and the host is still told.
                        if (holder.bgSelection.getVisibility() != View.VISIBLE) {
                            if (LiveCategoryAdapter.this.prevPosition == position) {
                                LiveCategoryAdapter.this.prevPosition = -1;
                                notifyDataSetChanged();
                                return true;
                            }

                            LiveCategoryAdapter.this.prevPosition = position;
                            notifyDataSetChanged();
                        }
                        categoryListener.onSelectCategory(position, category.getCategory_id(), category.getCategory_name());
                    }
                } else {
                    if (holder.bgSelection.getVisibility() != View.VISIBLE) {
                        if (LiveCategoryAdapter.this.prevPosition == position) {
                            LiveCategoryAdapter.this.prevPosition = -1;
                            notifyDataSetChanged();
                            return true;
                        }

                        LiveCategoryAdapter.this.prevPosition = position;
                        notifyDataSetChanged();
                    }
                    categoryListener.onSelectCategory(position, category.getCategory_id(), category.getCategory_name());
                }
                return true;
            }
        });
        // On TV every row can take focus in touch mode, so D-pad focus can land on any category.
        if (Constants.isRunningOnTv) {
            holder.itemView.setFocusableInTouchMode(true);
        }
    }

    @Override
    public int getItemCount() {
        // Size of the current, possibly filtered, list.
        return infoList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String string = constraint.toString();
                // An empty query restores the full list. Runs on the filter's worker thread, so
                // only publishResults assigns infoList.
                List<LiveCategoryGetterSetter> shownList;
                if (string.isEmpty()) {
                    shownList = fullList;
                } else {
                    List<LiveCategoryGetterSetter> resultList = new ArrayList<>();
                    for (LiveCategoryGetterSetter item : fullList) {
                        // The match ignores case and looks for a substring, e.g. "spo" matches
                        // "SPORTS".
                        if (item.getCategory_name().toLowerCase().contains(string.toLowerCase()) || item.getCategory_name().contains(constraint))
                            resultList.add(item);
                    }
                    shownList = resultList;
                }
                // The chosen list is handed back in FilterResults, and publishResults installs it.
                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because both branches produce an ArrayList: the constructor takes
                // one, and resultList is one.
                // The highlight follows its category into the new list, or is kept aside while
                // the query hides that category.
                LiveCategoryGetterSetter selected = prevPosition >= 0 && prevPosition < infoList.size() ? infoList.get(prevPosition) : hiddenSelection;
                infoList = (ArrayList<LiveCategoryGetterSetter>) results.values;
                prevPosition = infoList.indexOf(selected);
                hiddenSelection = prevPosition == -1 ? selected : null;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * The position is an index into the list shown when the row was bound.
     */
    public interface OnCategorySelect {
        void onSelectCategory(int position, int categoryId, String categoryName);
    }

    public interface OnClick {
        void onItemClick();
    }

    /**
     * View references are looked up once per inflated row and then reused on every bind.
     */
    public class DataHolder extends RecyclerView.ViewHolder {
        TextView categoryName, count;
        CardView imageLayout;
        ImageView categoryImage;
        View bgSelection;
        View bottomLine;

        public DataHolder(@NonNull final View itemView) {
            super(itemView);

            categoryName = itemView.findViewById(R.id.category_name);
            count = itemView.findViewById(R.id.count);
            bgSelection = itemView.findViewById(R.id.selectedBg);
            bottomLine = itemView.findViewById(R.id.bottomLine);
            imageLayout = itemView.findViewById(R.id.imageLayout);
            categoryImage = itemView.findViewById(R.id.imageCategory);
        }
    }

    /**
     * The entry is compared with the parental password passed as password. The dialog covers 99%
     * of the screen, e.g. 1920x1080 gives 1900x1069 after truncation.
     */
    private void showVerifyPasswordDialog(String password, int categoryId, String categoryName, String user_name, String uPassword, int categoryPosition, TextView countText, View bgSelection) {
        VerifyPasswordDialog = new Dialog(mContext, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        VerifyPasswordDialog.setContentView(R.layout.view_password_verification);
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.99);
        VerifyPasswordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        VerifyPasswordDialog.getWindow().setLayout(width, height);
        // Not cancelable, so touches outside do nothing; Back is handled below on ACTION_UP only,
        // so it dismisses once per press.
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
        // An empty or wrong entry shows a toast and keeps the dialog open; a match updates the
        // highlight, closes the dialog, records the id so later taps skip the dialog, and tells
        // the host.
        VerifyPasswordDialog.findViewById(R.id.bt_save_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newPassword = ((EditText) VerifyPasswordDialog.findViewById(R.id.et_password)).getText().toString();
                if (newPassword.isEmpty()) {
                    Toast.makeText(mContext, "Please Enter Password!!", Toast.LENGTH_SHORT).show();
                } else if (!newPassword.equals(password)) {
                    Toast.makeText(mContext, "Incorrect Password!!", Toast.LENGTH_SHORT).show();
                } else {
                    if (bgSelection.getVisibility() != View.VISIBLE) {
                        // This branch returns early, so the dialog stays open and the id is not
                        // recorded as unlocked.
                        if (LiveCategoryAdapter.this.prevPosition == categoryPosition) {
                            LiveCategoryAdapter.this.prevPosition = -1;
                            notifyDataSetChanged();
                            return;
                        }

                        LiveCategoryAdapter.this.prevPosition = categoryPosition;
                        notifyDataSetChanged();
                    }
                    VerifyPasswordDialog.dismiss();
                    Constants.unlockedCategoriesList.add(categoryId);
                    categoryListener.onSelectCategory(categoryPosition, categoryId, categoryName);

                }
            }
        });
        // Closes the dialog without changing the selection or the unlocked list.
        VerifyPasswordDialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerifyPasswordDialog.dismiss();
            }
        });
        VerifyPasswordDialog.show();
    }

    /**
     * Passes data and key to Test and returns its result unchanged.
     */
    private String decryptWithTestB(String data, String key) {
        Test test = new Test();
        return test.floccinaucinihilipilification(data, key);
    }

    /**
     * Same call as decryptWithTestB, on a new Test instance.
     */
    private String decryptWithTestA(String data, String key) {
        Test test = new Test();
        return test.floccinaucinihilipilification(data, key);
    }

}
