/*
 * Feeds a fixed list of fragments and their tab titles to a ViewPager; the page count comes from
 * the fragment list alone.
 */
package com.dortevik.iptvforgeo.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    ArrayList<Fragment> fragments = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments, ArrayList<String> titles) {
        super(fragmentManager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int i) {

        // An index past the end returns null instead of throwing.
        return fragments.size()>0 && i<fragments.size() ? fragments.get(i) : null;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles may be fewer than fragments; a position with no title yields null.
        return titles.size() > 0 && position < titles.size() ? titles.get(position) : null;
    }
}
