/*
 * The radio tab of parental control. The panel sends no radio categories and the app loads none,
 * so the list stays blank, as LiveCatFragment leaves it when there are no categories.
 */
package com.dortevik.iptvforgeo.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dortevik.iptvforgeo.R;

public class RadioCatFragment extends Fragment {

    public RadioCatFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_live_cat, container, false);
    }
}
