/*
 * Shows a flat list of city search results in an ExpandableListView by making each city a group
 * with no children. The list is held by reference, not copied, and setData swaps it and redraws.
 * Each group row is an OfflineChild built with flag 1 and stored as the view's tag, so recycled
 * rows are rebound to the new city.
 */
package com.pelnolio.offlinemap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;

import java.util.List;

/**
 * The city search results: each city is a group of its own, shown as an OfflineChild row
 * (flag 1), with no children.
 */
public class OfflineSearchAdapter extends BaseExpandableListAdapter {
    private final OfflineMapManager amapManager;
    private final OfflineMapActivity mContext;
    /**
     * Must not be null, since getGroupCount calls size on it; the caller's list is shared, not
     * copied.
     */
    private List<OfflineMapCity> cities;

    public OfflineSearchAdapter(List<OfflineMapCity> cities, OfflineMapManager amapManager, OfflineMapActivity context) {
        this.cities = cities;
        this.amapManager = amapManager;
        this.mContext = context;
    }

    /**
     * Shows the given cities in place of the current ones.
     */
    public void setData(List<OfflineMapCity> cities) {
        this.cities = cities;
        // Needed so the list view asks again for the group count and the rows.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return cities.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With zero children there are no child rows to request, so the null results of getChild
        // and getChildView are not reached.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return cities.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so they change whenever setData swaps the list.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        OfflineChild offlineChild;
        if (convertView == null) {
            offlineChild = new OfflineChild(mContext, amapManager, 1);
            convertView = offlineChild.getOffLineChildView();
            convertView.setTag(offlineChild);
        } else {
            // Assumes every recycled view was made in the branch above, so its tag is an
            // OfflineChild.
            offlineChild = (OfflineChild) convertView.getTag();
        }
        // Reset on every bind because every search result is a single city.
        offlineChild.setProvince(false);
        offlineChild.setOffLineCity(cities.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
