/*
 * Turns a JSON array of route plans into PlanBean objects whose tracks hold ordered map points.
 * fromJsonArray copies each element's scalar fields and passes its tracks array to parseTracks.
 * parseTracks converts every point with AirportMapController.coordConverter and sorts the points
 * by orderBy. checked is never read from JSON.
 */
package com.pelnolio.beans;

import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.annimon.stream.Stream;
import com.pelnolio.utils.AirportMapController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class PlanBean {
    public int id;//规划id
    public String routeName;
    public int routeId;
    public int orderBy;
    public int page;//当前页数
    public int pageSize;
    public double totalDistance;
    public long createTime;
    public long updateTime;
    public int status;


    public LinkedList<LatLng> tracks = new LinkedList<>();


    public boolean checked;

    /**
     * Builds new beans instead of filling this one. Returns null for a null array, and each
     * element must be a JSON object. A missing number reads as 0, and a missing totalDistance
     * reads as NaN.
     */
    public ArrayList<PlanBean> fromJsonArray(JSONArray planArray) {
        ArrayList<PlanBean> planBeans = new ArrayList<>();
        if (planArray == null) {
            return null;
        }
        for (int i = 0; i < planArray.length(); i++) {
            PlanBean bean = new PlanBean();
            bean.createTime = planArray.optJSONObject(i).optLong("createTime");
            bean.updateTime = planArray.optJSONObject(i).optLong("updateTime");
            bean.routeName = planArray.optJSONObject(i).optString("routeName");
            bean.id = planArray.optJSONObject(i).optInt("id");
            bean.orderBy = planArray.optJSONObject(i).optInt("orderBy");
            bean.page = planArray.optJSONObject(i).optInt("page");
            bean.pageSize = planArray.optJSONObject(i).optInt("pageSize");
            bean.routeId = planArray.optJSONObject(i).optInt("routeId");
            bean.status = planArray.optJSONObject(i).optInt("status");
            bean.totalDistance = planArray.optJSONObject(i).optDouble("totalDistance");
            Log.i("PlanBean", "decode: "+planArray.optJSONObject(i).optDouble("totalDistance"));
            // parseTracks returns null when tracks is missing, which is why the addAll below is
            // guarded.
            List<LatLng> tracksList = this.parseTracks(planArray.optJSONObject(i).optJSONArray("tracks"));
            bean.tracks.clear();
            if (tracksList != null) {
                bean.tracks.addAll(tracksList);
            }
            planBeans.add(bean);

        }
        return planBeans;
    }

    //解析航线
    public List<LatLng> parseTracks(JSONArray jsonArray) {
        // The list stays null for a null array, while an empty array gives an empty list.
        List<LatLng> list=null;
        if (jsonArray != null) {
            // Points are keyed by orderBy, so a repeated orderBy keeps only the later point:
            // orders 2, 1, 2 give two entries.
            Map<Integer, LatLng> latLngMap = new HashMap<>();
            for (int i = 0; i < jsonArray.length();i++) {
                LatLng position = new LatLng(jsonArray.optJSONObject(i).optDouble("gpsLatitude"),
                        jsonArray.optJSONObject(i).optDouble("gpsLongitude"));
                LatLng latLng = AirportMapController.coordConverter.coord(position).convert();
                latLngMap.put(jsonArray.optJSONObject(i).optInt("orderBy"), latLng);
            }
            // Sorting by key restores route order whatever the JSON order, e.g. orderBy 3, 1, 2
            // comes out as 1, 2, 3.
            list = Stream.of(latLngMap)
                    .withoutNulls()
                    .sortBy(entry -> entry.getKey())
                    .map(Map.Entry::getValue)
                    .toList();
        }
        return list;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
