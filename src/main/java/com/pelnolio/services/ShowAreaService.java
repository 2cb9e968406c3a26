/*
 * Fetches three map layers for one large fixed box: airspace areas, airports and hospitals. Each
 * callback stores its result in static collections on AirportMapController and broadcasts a named
 * event so other parts can redraw. All three requests share one parameter map; mapType is put into
 * it after the airspace request is issued, and the hospital request reuses the map with mapType
 * still set. Each collection is replaced only when a reply passes its check, and failures are
 * ignored, keeping the previous data and sending nothing.
 */
package com.pelnolio.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.pelnolio.Manger.BRManager;
import com.pelnolio.Manger.ApiClient;
import com.pelnolio.beans.AreaSpace;
import com.pelnolio.beans.Hospital;
import com.pelnolio.beans.Port;
import com.pelnolio.utils.AirportMapController;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowAreaService extends IntentService {
    public ShowAreaService() {
        super("");
    }

    public ShowAreaService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HashMap<String, Object> hashMap = new HashMap<>();
        // These bounds lie beyond ±180 longitude and ±90 latitude, so no real coordinate falls
        // outside the box.
        hashMap.put("extLongitudeMax", "289");
        hashMap.put("extLatitudeMax", "95");
        hashMap.put("extLongitudeMin", "-289");
        hashMap.put("extLatitudeMin", "-95");
        ApiClient.getInstance().requestPublic("getAirspaceInfoListByAreaService", hashMap, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // A missing code reads as -1 here, so only an explicit 0 goes on.
                if (json.optInt("code", -1) != 0) {
                    return;
                }
                // Cleared only after the code check, so a rejected reply keeps the previous areas.
                AirportMapController.areas.clear();
                JSONArray areaList = json.optJSONArray("airspaceInfoView");
                Log.i("ShowAreaService", "jsonArray.length():" + areaList.length());
                for (int i = 0; i < areaList.length(); i++) {
                    JSONObject area = areaList.optJSONObject(i).optJSONObject("airspaceShapeDataExt");
                    AreaSpace areaSpace = new AreaSpace();
                    areaSpace.type = areaList.optJSONObject(i).optJSONObject("airspaceBase").optInt("airspaceType");//0：禁飞  1：限飞
                    areaSpace.id = area.optInt("airspaceId");
                    areaSpace.shapeType = area.optInt("shapeType");//1：多边形区域 2：圆形区域
                    String shapeDataExt = area.optString("shapeDataExt");
                    if (areaSpace.shapeType == 1) {
                        // Polygon data is "lng,lat|lng,lat|" with one trailing character dropped.
                        // For example, "120.1,30.2|120.3,30.4|" yields (30.2,120.1) and
                        // (30.4,120.3): longitude comes first, so each pair is swapped into
                        // LatLng(lat, lng).
                        String points = shapeDataExt.substring(0, shapeDataExt.length() - 1);
                        String[] split = points.split("\\|");
                        areaSpace.points = new ArrayList<>();
                        for (int j = 0; j < split.length; j++) {
                            String[] lngLat = split[j].split(",");
                            areaSpace.points.add(new LatLng(Double.valueOf(lngLat[1]), Double.valueOf(lngLat[0])));
                        }
                    } else if (areaSpace.shapeType == 2) {
                        // Circle data is "lng,lat,radius"; for example "120.1,30.2,500" gives
                        // center (30.2,120.1) and radius 500. The radius must be an integer
                        // string, because Integer.valueOf throws on "500.0".
                        String[] circle = shapeDataExt.split(",");
                        areaSpace.center = new LatLng(Double.valueOf(circle[1]), Double.valueOf(circle[0]));
                        areaSpace.radius = Integer.valueOf(circle[2]);
                    }
                    Log.i("ShowAreaService", areaSpace.toString());
                    // Shape types other than 1 and 2 are still added, with neither points nor
                    // center set.
                    AirportMapController.areas.add(areaSpace);
                }
                // Sent once after the whole list is rebuilt, even when the reply held no areas.
                BRManager.sendBroadcast("area");
            }

            @Override
            public void onFailure(String msg) {

            }
        });

        // The hospital request below reuses this same map, so it also carries mapType 1.
        hashMap.put("mapType", "1");
        ApiClient.getInstance().requestPublic("airportInfoService_getAirportListByVisualOrArea", hashMap, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // Unlike the airspace check, optInt defaults to 0 here, so a reply without a code
                // passes as long as it has a list.
                if (json.optInt("code") != 0 || !json.has("list")) return;
                AirportMapController.ports.clear();
                JSONArray jsonArray = json.optJSONArray("list");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    int type = jsonObject.optInt("airportType");
                    Port port = new Port();
                    port.id = jsonObject.optInt("airportId");
                    port.label = jsonObject.optString("airportName");
                    switch (type) {
                        case 1:
                            // Types 1 and 2 are converted the same way from GPS coordinates
                            // through the shared converter and differ only in the stored type.
                            port.latLng = AirportMapController.coordConverter
                                    .coord(new LatLng(jsonObject.optDouble("gpsLatitude"),
                                            jsonObject.optDouble("gpsLongitude")))
                                    .convert();
                            port.type = 1;
                            break;
                        case 2:
                            port.type = 2;
                            port.latLng = AirportMapController.coordConverter
                                    .coord(new LatLng(jsonObject.optDouble("gpsLatitude"),
                                            jsonObject.optDouble("gpsLongitude")))
                                    .convert();
                            break;
                        default:
                            break;
                    }
                    // The list, emptied above, is refilled from this reply, including types other
                    // than 1 and 2, which keep an unset latLng.
                    AirportMapController.ports.add(port);
                }
                // An empty reply clears the list but sends no broadcast, unlike the area path,
                // which always broadcasts.
                if (AirportMapController.ports.size() > 0) {
                    BRManager.sendBroadcast("airport_notify");
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });

        ApiClient.getInstance().requestPublic("hospitalService_getHospitalInfoListByArea", hashMap, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // No code check: any reply with a list replaces the hospitals by assigning a new
                // list rather than clearing the old one in place.
                if (json.has("list")) {
                    AirportMapController.hospitals = new Hospital().parseList(json.optJSONArray("list"));
                    BRManager.sendBroadcast("hospital_notify");
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }
}
