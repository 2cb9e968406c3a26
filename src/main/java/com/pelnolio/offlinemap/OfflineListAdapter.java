/*
 * Drives an ExpandableListView of offline map regions from OfflineMapProvince objects copied once
 * in the constructor. A province with exactly one city is drawn as an OfflineChild group row. A
 * larger province is drawn as a text header whose children are a made-up whole-province entry
 * followed by its cities. The expand and collapse callbacks write isOpen, which getGroupView reads
 * to pick the arrow, so the adapter must also be registered as the list's group expand and
 * collapse listener. Two group view types keep recycled OfflineChild rows and header TextViews
 * apart.
 */
package com.pelnolio.offlinemap;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.pelnolio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The province list of the offline map screen. Empty (null) slots of the list are left out. A
 * province with one city (全国概要图, 直辖市, 港澳) is itself a download row (OfflineChild, flag 1)
 * with no children. Any other province is a header row that expands into a row for the whole
 * province followed by a row for each of its cities.
 */
public class OfflineListAdapter extends BaseExpandableListAdapter implements
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {

    /**
     * Returned by getGroupType, and both must stay within 0 to getGroupTypeCount() - 1.
     */
    private static final int TYPE_CITY = 0;
    private static final int TYPE_PROVINCE = 1;

    /**
     * A copy of the constructor argument with nulls left out; later changes to the caller's list
     * are not seen.
     */
    private final List<OfflineMapProvince> provinceList = new ArrayList<>();
    private final OfflineMapManager amapManager;
    private final OfflineMapActivity mContext;
    // 记录各组是否展开
    private boolean[] isOpen;

    public OfflineListAdapter(List<OfflineMapProvince> provinceList, OfflineMapManager amapManager, OfflineMapActivity context) {
        for (OfflineMapProvince province : provinceList) {
            if (province != null) {
                this.provinceList.add(province);
            }
        }
        this.amapManager = amapManager;
        this.mContext = context;
        // Sized from the filtered list so indexes match group positions; the list never changes
        // after this, so the array is never resized.
        isOpen = new boolean[this.provinceList.size()];
    }

    private boolean isSingleCity(int groupPosition) {
        // Decided by city count alone. A province with an empty city list counts as multi-city and
        // gets one child, the whole-province row.
        return provinceList.get(groupPosition).getCityList().size() == 1;
    }

    @Override
    public int getGroupCount() {
        return provinceList.size();
    }

    /**
     * A multi-city province has its whole-province row first, then its cities.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (isSingleCity(groupPosition)) {
            return 0;
        }
        // Example: a province with 3 cities gives 4 children, where index 0 is the whole province
        // and indexes 1 to 3 map to city list indexes 0 to 2.
        return provinceList.get(groupPosition).getCityList().size() + 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return provinceList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (childPosition == 0) {
            // Child 0 maps to the province itself, matching the whole-province row that
            // getChildView builds at the same index.
            return provinceList.get(groupPosition);
        }
        return provinceList.get(groupPosition).getCityList().get(childPosition - 1);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, not stable identities.
        return false;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Separate types stop the list from handing a header TextView to the OfflineChild branch
        // or the reverse, which would break the casts in bindChild and in the header branch below.
        return isSingleCity(groupPosition) ? TYPE_CITY : TYPE_PROVINCE;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        OfflineMapProvince province = provinceList.get(groupPosition);
        if (isSingleCity(groupPosition)) {
            OfflineChild offlineChild = bindChild(convertView);
            offlineChild.setProvince(false);
            offlineChild.setOffLineCity(province.getCityList().get(0));
            return offlineChild.getOffLineChildView();
        }

        TextView header;
        if (convertView == null) {
            header = new TextView(mContext);
            header.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            header.setGravity(Gravity.CENTER_VERTICAL);
            // Padding, size and gravity are set only when the view is created; a recycled header
            // already carries them.
            header.setPadding(mContext.px * 3, mContext.px * 3, mContext.px * 3, mContext.px * 3);
            header.setTextSize(16);
        } else {
            header = (TextView) convertView;
        }
        header.setText(province.getProvinceName());
        // 展开/收起箭头
        header.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                isOpen[groupPosition] ? R.mipmap.arrow_open : R.mipmap.arrow_down, 0);
        return header;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        OfflineMapProvince province = provinceList.get(groupPosition);
        OfflineChild offlineChild = bindChild(convertView);
        // Applied on every bind, so a reused child row always gets the same setStyle arguments.
        offlineChild.setStyle(mContext.px * 4, mContext.px);
        if (childPosition == 0) {
            // The whole province as one row: OfflineChild downloads it by province name.
            OfflineMapCity wholeProvince = new OfflineMapCity();
            wholeProvince.setCity(province.getProvinceName());
            wholeProvince.setSize(province.getSize());
            wholeProvince.setState(province.getState());
            wholeProvince.setCompleteCode(province.getcompleteCode());
            // Marks this OfflineChild as the province entry; the city branch sets it back to false
            // because the instance may be reused for a city row.
            offlineChild.setProvince(true);
            offlineChild.setOffLineCity(wholeProvince);
        } else {
            offlineChild.setProvince(false);
            offlineChild.setOffLineCity(province.getCityList().get(childPosition - 1));
        }
        return offlineChild.getOffLineChildView();
    }

    /**
     * Reuses the OfflineChild of a recycled row, or makes a new one.
     */
    private OfflineChild bindChild(View convertView) {
        if (convertView != null) {
            // Assumes any recycled view came from this method, so its tag is an OfflineChild.
            return (OfflineChild) convertView.getTag();
        }
        OfflineChild offlineChild = new OfflineChild(mContext, amapManager, 1);
        offlineChild.getOffLineChildView().setTag(offlineChild);
        return offlineChild;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // The group position indexes isOpen directly, which holds because the province list is
        // fixed after construction.
        isOpen[groupPosition] = false;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        isOpen[groupPosition] = true;
    }
}
