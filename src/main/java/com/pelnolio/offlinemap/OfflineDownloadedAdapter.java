/*
 * Feeds a ListView with the cities the OfflineMapManager reports as downloading, followed by those
 * it reports as downloaded, merged into one list. The list is rebuilt from the manager on each
 * notifyDataChange call, and that call also toggles the empty-state text view. Each row is an
 * OfflineChild created with flag 2 and kept as the row view's tag, so a recycled row is rebound to
 * a new city instead of being built again.
 */
package com.pelnolio.offlinemap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded page: cities still downloading first, then the downloaded ones, each as an
 * OfflineChild row with its progress views (flag 2). alertNoCache shows when there is none.
 */
public class OfflineDownloadedAdapter extends BaseAdapter {
    private final OfflineMapActivity mContext;
    private final OfflineMapManager amapManager;
    private final TextView alertNoCache;
    /**
     * This is a copy of the manager's lists, and getCount, getItem and getView read only this
     * copy, so manager changes show only after notifyDataChange.
     */
    private final List<OfflineMapCity> cities = new ArrayList<>();

    public OfflineDownloadedAdapter(OfflineMapActivity context, OfflineMapManager amapManager, TextView alertNoCache) {
        this.mContext = context;
        this.amapManager = amapManager;
        this.alertNoCache = alertNoCache;
        // Called here so the list and the empty-state view are filled before the adapter is first
        // attached.
        notifyDataChange();
    }

    /**
     * Reads the downloading and downloaded cities from the manager again and redraws.
     */
    public void notifyDataChange() {
        cities.clear();
        // Downloading cities are added before downloaded ones, which fixes their order on screen;
        // nothing removes a city that appears in both lists.
        cities.addAll(amapManager.getDownloadingCityList());
        cities.addAll(amapManager.getDownloadOfflineMapCityList());
        // Decided from the combined list, so the hint shows only when both manager lists are
        // empty.
        alertNoCache.setVisibility(cities.isEmpty() ? View.VISIBLE : View.GONE);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list is rebuilt.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OfflineChild offlineChild;
        if (convertView == null) {
            // The else branch casts the tag back, which relies on every convertView having been
            // made in this branch.
            offlineChild = new OfflineChild(mContext, amapManager, 2);
            convertView = offlineChild.getOffLineChildView();
            convertView.setTag(offlineChild);
        } else {
            offlineChild = (OfflineChild) convertView.getTag();
        }
        // Reset on every bind, since every row here is a single city and a recycled OfflineChild
        // carries over its previous state.
        offlineChild.setProvince(false);
        offlineChild.setOffLineCity(cities.get(position));
        return convertView;
    }
}
