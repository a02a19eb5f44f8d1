/*
 * Lists saved series folders, showing each entry's name and the size that FileUtils.getDirSize
 * reports for its path. The adapter does no file work itself for open, rename or delete: each of
 * the three tap targets in a row forwards the SeriesPath, plus its position for rename and delete,
 * to the OnPathClick listener. setInfoList swaps in a new list and redraws all rows.
 */
package com.dortevik.iptvforgeo.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.GetterSetter.SeriesPath;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public  class SeriesPathAdapter extends RecyclerView.Adapter<SeriesPathAdapter.DataHolder> {
    /**
     * Static, so every instance shares one list, and the latest constructor or setInfoList call
     * decides what all of them show.
     */
    public static List<SeriesPath> infoList ;
    private Context mContext;
    int prevPosition;
    //Listener to pass click to parent activity
    SeriesPathAdapter.OnPathClick mListener;
    public void setInfoList(List<SeriesPath> infoList) {
        this.infoList = infoList;
        notifyDataSetChanged();
    }
    public SeriesPathAdapter(Context context, ArrayList<SeriesPath> infoList, SeriesPathAdapter.OnPathClick listener) {
        this.mContext = context;
        this.infoList = infoList;
        this.mListener = listener;
        this.prevPosition = 0;
    }

    @Override
    public SeriesPathAdapter.DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayout = View.inflate(mContext, R.layout.item_seriespath, null);
        return new SeriesPathAdapter.DataHolder(itemLayout);
    }

    @Override
    public void onBindViewHolder(final SeriesPathAdapter.DataHolder dataHolder, final int position) {
        final SeriesPath seriesPath = infoList.get(position);
        // On TV the first row takes focus whenever it is bound, giving the remote a starting
        // point.
        if(position == 0 && Constants.isRunningOnTv) {
            dataHolder.mainLayout.setFocusableInTouchMode(true);
            dataHolder.mainLayout.requestFocus();
        }
        dataHolder.txtName.setText(seriesPath.getName());
        // The size is worked out again on every bind from the file at getMyPath.
        String size = FileUtils.getDirSize(new File(seriesPath.getMyPath()));
        dataHolder.txtSize.setText(size);


        dataHolder.layoutRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the one captured when this row was bound.
                mListener.onPathRenameClick(seriesPath, position);

            }
        });
        dataHolder.layoutDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onPathDeleteClick(seriesPath, position);
            }
        });
        dataHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    mListener.onPathClick(seriesPath);
            }
        });

    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public class DataHolder extends RecyclerView.ViewHolder {

        TextView txtName, txtSize;
        LinearLayout mainLayout, layoutRename, layoutDelete;

        public DataHolder(final View itemView) {
            super(itemView);


            txtName =  itemView.findViewById(R.id.category_name);
            mainLayout =  itemView.findViewById(R.id.main_layout);
            layoutRename =  itemView.findViewById(R.id.layoutRename);
            layoutDelete =  itemView.findViewById(R.id.layoutDelete);
            txtSize =  itemView.findViewById(R.id.file_size);

            }
    }
    /**
     * Callbacks for the host screen: open a folder, or rename or delete it, the last two also
     * getting the row position.
     */
    public interface OnPathClick{
        void onPathClick(SeriesPath seriesPath);
        void onPathRenameClick(SeriesPath seriesPath, int position);
        void onPathDeleteClick(SeriesPath seriesPath, int position);
    }
}
