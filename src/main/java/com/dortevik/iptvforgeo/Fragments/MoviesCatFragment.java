/*
 * Lists every movie category with a lock state, for the parental-control settings. Categories come
 * from Constants.AllData. Each one's checked flag is a boolean in "LPTV_PREF" keyed by the
 * category id. The list is shown through LockCatAdapter, which receives the list built here.
 */
package com.dortevik.iptvforgeo.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.dortevik.iptvforgeo.GetterSetter.LockCat;
import com.dortevik.iptvforgeo.GetterSetter.MovieCategoryGetterSetter;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.utility.Constants;

import java.util.ArrayList;

public class MoviesCatFragment extends Fragment {
    private RecyclerView catRecycler;
    private LockCatAdapter catAdapter;
    /**
     * Rows handed to LockCatAdapter, filled in onViewCreated.
     */
    private ArrayList<LockCat> catList = new ArrayList<>();
    private ArrayList<MovieCategoryGetterSetter> movieCategoryGetterSetters=new ArrayList<>();
    public MoviesCatFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_movies_cat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        catRecycler = view.findViewById(R.id.catRecycler);
        // Assumes Constants.AllData is already loaded and that its movie category list is an
        // ArrayList.
        movieCategoryGetterSetters = (ArrayList<MovieCategoryGetterSetter>) Constants.AllData.getMovieCategoryGetterSetters();
        // The fragment outlives its view (a pager tab away), so the rows of the last view go first.
        catList.clear();
        if(movieCategoryGetterSetters.size()>0){
            for(int i=0;i< movieCategoryGetterSetters.size(); i++){
                String id = String.valueOf(movieCategoryGetterSetters.get(i).getCategory_id());
                SharedPreferences sh = requireActivity().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
                // A category never toggled has no key and reads as unlocked; for example, a stored
                // "12" = true makes category 12 checked.
                boolean checked = sh.getBoolean(id, false);
                catList.add(new LockCat(id, movieCategoryGetterSetters.get(i).getCategory_name(), checked));
            }
        }
        // With no categories, no adapter or layout manager is set and the list stays empty.
        if(!catList.isEmpty()){
            catAdapter=new LockCatAdapter(requireContext(), catList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
            catRecycler.setLayoutManager(linearLayoutManager);
            catRecycler.setAdapter(catAdapter);
        }
    }
}
