/*
 * Serves a ViewPager with two fixed, prebuilt views: position 0 is the city list and any other
 * position is the downloaded list. Pages are added to and removed from the stored ViewPager rather
 * than the container argument. Each page object is the View itself, which isViewFromObject
 * compares by identity.
 */
package com.pelnolio.offlinemap;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * The two pages of the offline map screen: 0 the province/city list, 1 the downloaded list.
 */
public class OfflinePagerAdapter extends PagerAdapter {
    private final ViewPager mContentViewPage;
    private final View mOffLineCityList;
    private final View mOffLineDownloadList;

    public OfflinePagerAdapter(ViewPager contentViewPage, View offLineCityList, View offlineLoadedList) {
        this.mContentViewPage = contentViewPage;
        this.mOffLineCityList = offLineCityList;
        this.mOffLineDownloadList = offlineLoadedList;
    }

    private View getPage(int position) {
        // Any position other than 0 maps to the downloaded list.
        return position == 0 ? mOffLineCityList : mOffLineDownloadList;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = getPage(position);
        mContentViewPage.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The same View objects are added again later by instantiateItem, so they must be detached
        // here first, because Android rejects adding a view that still has a parent.
        mContentViewPage.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
