/*
 * Lists the live categories already loaded in Constants.AllData, each paired with a lock flag from
 * the "LPTV_PREF" preferences, and shows them through LockCatAdapter in a vertical list.
 */
package com.dortevik.iptvforgeo.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.iptvforgeo.Adapter.LockCatAdapter;
import com.dortevik.iptvforgeo.GetterSetter.LiveCategoryGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.LockCat;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.utility.Constants;

import java.util.ArrayList;

public class LiveCatFragment extends Fragment {

    private RecyclerView catRecycler;
    private ArrayList<LiveCategoryGetterSetter> liveCategoryGetterSetters = new ArrayList<>();
    private LockCatAdapter catAdapter;
    private ArrayList<LockCat> catList = new ArrayList<>();

    public LiveCatFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_live_cat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        catRecycler = view.findViewById(R.id.catRecycler);

        // The categories come from memory loaded elsewhere; nothing is fetched here.
        liveCategoryGetterSetters = (ArrayList<LiveCategoryGetterSetter>) Constants.AllData.getLiveCategoryGetterSetters();
        // The fragment outlives its view (a pager tab away), so the rows of the last view go first.
        catList.clear();
        if (liveCategoryGetterSetters.size() > 0) {
            for (int i = 0; i < liveCategoryGetterSetters.size(); i++) {
                String catID = String.valueOf(liveCategoryGetterSetters.get(i).getCategory_id());
                // The lock flag is stored under the category id as a string, and a missing entry
                // counts as unlocked.
                boolean islock = requireActivity().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getBoolean(catID, false);
                catList.add(new LockCat(catID, liveCategoryGetterSetters.get(i).getCategory_name(), islock));
            }
        }

        // With no categories, the recycler gets neither a layout manager nor an adapter and stays
        // blank.
        if (!catList.isEmpty()) {
            catAdapter = new LockCatAdapter(requireContext(), catList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
            catRecycler.setLayoutManager(linearLayoutManager);
            catRecycler.setAdapter(catAdapter);
        }


    }
}
