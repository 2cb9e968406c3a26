/*
 * Pages a list of fragments, holding the caller's list by reference, so later changes to that list
 * change the pages. destroyItem is overridden with an empty body, so the superclass's removal of
 * pages that leave the kept range does not run.
 */
package com.pelnolio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class BaseFragmentAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragmetns;

    public BaseFragmentAdapter(FragmentManager fm, List<Fragment> fragmetns) {
        super(fm);
        this.fragmetns = fragmetns;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public Fragment getItem(int position) {
        return fragmetns.get(position);
    }

    @Override
    public int getCount() {
        return fragmetns.size();
    }

    /**
     * Empties the shared list; getCount then returns 0, but the pager is not notified here.
     */
    public void removeFragment(){
        fragmetns.clear();
    }

}
