/*
 * Pages a ViewPager over frame categories: one FrameListFragment per FrameType, with the tab
 * titled by the type's name. setFrameTypes replaces the whole category list and triggers a redraw.
 * instantiateItem and destroyItem keep a position-to-fragment map of the live pages, so callers
 * can reach the fragment currently on screen.
 */
package com.solvenor.catcamera.frame;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solvenor.catcamera.frame.models.Frame;
import com.solvenor.catcamera.frame.models.FrameType;

import java.util.ArrayList;
import java.util.List;

public class FramePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The adapter's own list; setFrameTypes copies into it, so clearing the caller's list
     * afterwards does not empty the pager.
     */
    private List<FrameType> frameTypes = new ArrayList<>();

    /**
     * Holds only pages that are currently instantiated; asking for a position with no live page
     * returns null.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();

    private int spanCount;

    public FramePagerAdapter(FragmentManager fm, int spanCount) {
        super(fm);
        this.spanCount = spanCount;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return frameTypes.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return frameTypes.get(position).getName();
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Assumes each FrameType list is an ArrayList; the cast throws ClassCastException
        // otherwise.
        return FrameListFragment.newInstance((ArrayList<Frame>) frameTypes.get(position).getList(), spanCount);
    }

    public SparseArray<Fragment> getFragments() {
        return fragments;
    }

    public void setFrameTypes(List<FrameType> list) {
        frameTypes.clear();
        frameTypes.addAll(list);
        notifyDataSetChanged();
    }
}
