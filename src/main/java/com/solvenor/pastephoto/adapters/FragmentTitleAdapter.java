/*
 * Drives a pager with one BackgroundsFragment page per title. The title list sets both the page
 * count and the tab labels. setTitles copies the given titles and tells the pager to refresh.
 */
package com.solvenor.pastephoto.adapters;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solvenor.pastephoto.fragments.BackgroundsFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentTitleAdapter extends FragmentPagerAdapter {

    private List<String> titles = new ArrayList<>();

    public FragmentTitleAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // Each page's fragment is built from its title string. FragmentPagerAdapter only calls
        // getItem when it has no fragment for that position yet.
        return BackgroundsFragment.newInstance(titles.get(position));
    }

    public void setTitles(List<String> titles) {
        this.titles.clear();
        this.titles.addAll(titles);
        notifyDataSetChanged();
    }
}
