/*
 * Lists categories by name with a lock checkbox each, for parental control. Toggling a box stores
 * the category's lock flag in "LPTV_PREF" under its category id, the key that the category lists
 * and the multi-screens read before they open a category.
 */
package com.dortevik.iptvforgeo.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.GetterSetter.LockCat;
import com.dortevik.iptvforgeo.R;

import java.util.ArrayList;

public class LockCatAdapter extends RecyclerView.Adapter<LockCatAdapter.DataHolder> {

    private ArrayList<LockCat> infoList;
    private Context mContext;

    public LockCatAdapter(Context context, ArrayList<LockCat> arrayList) {
        this.mContext = context;
        this.infoList = arrayList;
    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_lock_cat, viewGroup, false);
        return new DataHolder(v);
    }

    @Override
    public void onBindViewHolder(DataHolder dataHolder, final int position) {
        final LockCat item = infoList.get(position);
        dataHolder.name.setText(item.getName());
        // The listener is cleared first, so setting a recycled row's state saves nothing.
        dataHolder.lock.setOnCheckedChangeListener(null);
        dataHolder.lock.setChecked(item.isLock());
        dataHolder.lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                item.setLock(checked);
                mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).edit().putBoolean(item.getId(), checked).apply();
            }
        });
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        TextView name;
        CheckBox lock;

        public DataHolder(final View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txtName);
            lock = itemView.findViewById(R.id.chkLock);
        }
    }
}
