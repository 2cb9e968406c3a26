/*
 * Robolectric shadow that stands in for the map SDK's offline map manager, with all state held in
 * static fields so a test can reach it without the manager instance the app created. The
 * constructor and the listener setter keep the listeners, the query methods read only from
 * provinces, and the download, pause and remove calls just append a string to requests. Because
 * the fields are static, reset() clears them between tests; without it provinces, requests and
 * listeners carry over from one test to the next.
 */
package com.pelnolio.offlinemap;

import android.content.Context;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Test-only shadow of AMap's OfflineMapManager: the map maker's side, which is not here. Tests put
 * in {@link #provinces} the list its servers would send, play the host through the listeners the
 * app registered, and read the requests that would have gone to the servers in {@link #requests}.
 * The downloading/downloaded lists pick cities by state as the SDK does (0-3, -1, 101-103 / 4, 7).
 */
@Implements(OfflineMapManager.class)
public class ShadowOfflineMapManager {
    /**
     * Returned by reference from getOfflineMapProvinceList, so edits a caller makes to that list
     * change what every later query reports.
     */
    static final ArrayList<OfflineMapProvince> provinces = new ArrayList<>();
    /**
     * Holds "city <name>", "province <name>", "pause" and "remove <name>" in the order the app
     * made the calls.
     */
    static final List<String> requests = new ArrayList<>();
    /**
     * Only the listener from the most recent construction is kept; constructing a second manager
     * replaces it.
     */
    static OfflineMapManager.OfflineMapDownloadListener downloadListener;
    static OfflineMapManager.OfflineLoadedListener loadedListener;

    static void reset() {
        provinces.clear();
        requests.clear();
        downloadListener = null;
        loadedListener = null;
    }

    /**
     * Robolectric runs this in place of the real constructor, so the SDK's constructor body never
     * runs and the context is ignored.
     */
    @Implementation
    protected void __constructor__(Context context, OfflineMapManager.OfflineMapDownloadListener listener) {
        downloadListener = listener;
    }

    @Implementation
    protected void setOnOfflineLoadedListener(OfflineMapManager.OfflineLoadedListener listener) {
        loadedListener = listener;
    }

    @Implementation
    protected ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        return provinces;
    }

    @Implementation
    protected OfflineMapProvince getItemByProvinceName(String name) {
        // Linear search on exact name equality: with duplicate names the first province in list
        // order wins, and an unknown name returns null.
        for (OfflineMapProvince province : provinces) {
            if (province.getProvinceName().equals(name)) {
                return province;
            }
        }
        return null;
    }

    @Implementation
    protected ArrayList<OfflineMapCity> getDownloadingCityList() {
        // A new list is built on each call by walking every city of every province in order; for
        // example, states -1, 2 and 102 are included, while 4 and 100 are not.
        ArrayList<OfflineMapCity> list = new ArrayList<>();
        for (OfflineMapProvince province : provinces) {
            for (OfflineMapCity city : province.getCityList()) {
                int s = city.getState();
                if ((s >= -1 && s <= 3) || (s >= 101 && s <= 103)) {
                    list.add(city);
                }
            }
        }
        return list;
    }

    @Implementation
    protected ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        ArrayList<OfflineMapCity> list = new ArrayList<>();
        for (OfflineMapProvince province : provinces) {
            for (OfflineMapCity city : province.getCityList()) {
                // A city whose state is in neither set, such as 5 or 100, shows up in neither this
                // list nor the downloading list.
                if (city.getState() == 4 || city.getState() == 7) {
                    list.add(city);
                }
            }
        }
        return list;
    }

    @Implementation
    protected void downloadByCityName(String name) {
        // Nothing changes state and no listener fires, so a test drives progress itself through
        // downloadListener.
        requests.add("city " + name);
    }

    @Implementation
    protected void downloadByProvinceName(String name) {
        requests.add("province " + name);
    }

    @Implementation
    protected void pause() {
        requests.add("pause");
    }

    @Implementation
    protected void remove(String name) {
        requests.add("remove " + name);
    }

    /**
     * Does nothing, so the listeners and lists are left in place after the app destroys the
     * manager.
     */
    @Implementation
    protected void destroy() {
    }
}
