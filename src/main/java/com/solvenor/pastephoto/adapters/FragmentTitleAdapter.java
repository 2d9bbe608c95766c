package com.solvenor.pastephoto.adapters;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.b0_2;

import com.solvenor.pastephoto.fragments.BackgroundsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One BackgroundsFragment per title. The page count and the page titles both read the same list.
 */
public class FragmentTitleAdapter extends b0_2 {

    private List<String> titles = new ArrayList<>();

    public FragmentTitleAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int e() {
        return titles.size();
    }

    @Nullable
    @Override
    public CharSequence g(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment v(int position) {
        return BackgroundsFragment.newInstance(titles.get(position));
    }

    /**
     * The given list is copied into the adapter's own, so later changes by the caller do not alter
     * the pages.
     */
    public void setTitles(List<String> titles) {
        this.titles.clear();
        this.titles.addAll(titles);
        l();
    }
}
