/*
 * Polls the server for aircraft inside the visible map bounds and keeps one pair of map markers
 * per aircraft number, an icon and a rendered label, in the static markers map. Each usable reply
 * runs a mark-and-sweep: every pair is marked 0, each aircraft in the reply updates or creates its
 * pair and marks it 1, and pairs still at 0 are removed from the map. Track points from every
 * aircraft are gathered in tempPoints and then replace AirportMapController.planeOptions before
 * the controller redraws them. The device's own aircraft, matched by AppState.aircraftNumber, is
 * skipped. What the labels show depends on the map mode and on the bp switch in MainActivity.
 */
package com.pelnolio.services;

import static com.amap.api.maps.model.BitmapDescriptorFactory.fromResource;

import android.app.IntentService;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.annimon.stream.Stream;
import com.pelnolio.MainActivity;
import com.pelnolio.Manger.ApiClient;
import com.pelnolio.R;
import com.pelnolio.beans.MarkerSet;
import com.pelnolio.beans.PlaneBean;
import com.pelnolio.utils.AirportMapController;
import com.pelnolio.utils.AppInitializer;
import com.pelnolio.utils.AppState;
import com.pelnolio.utils.Mode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowPlaneService extends IntentService {

    /**
     * Static, so marker pairs outlive each service instance and stay matched to aircraft numbers
     * across polls.
     */
    public static HashMap<String, MarkerSet> markers = new HashMap<>();
    /**
     * Refilled on every reply that reaches the aircraft loop; its contents are copied into
     * planeOptions at the end.
     */
    public CopyOnWriteArrayList<MarkerOptions> tempPoints = new CopyOnWriteArrayList<>();
    /**
     * Replaced by the visible bounds on every intent before use.
     */
    private HashMap<String, Object> hashMap = new HashMap<>();


    public ShowPlaneService() {
        super("");
    }

    public ShowPlaneService(String name) {
        super(name);
    }

    /**
     * Chooses a track point icon by its position in the track: indexes 0 to 2 each have their own
     * icon, and index 3 and beyond all share icon3.
     */
    private BitmapDescriptor getBitmap(int index) {
        BitmapDescriptor descriptor;
        switch (index) {
            case 0:
                descriptor = AppInitializer.icon0;
                break;
            case 1:
                descriptor = AppInitializer.icon1;
                break;
            case 2:
                descriptor = AppInitializer.icon2;
                break;
            case 3:
                descriptor = AppInitializer.icon3;
                break;
            default:
                descriptor = AppInitializer.icon3;
        }
        return descriptor;
    }

    /**
     * Type codes 1, 3, 11 and 21 get an animated frame list with period 8. Unlisted codes fall
     * back to the unknown image, just as code 0 does.
     */
    private void setAircraftIcon(int aircraftType, MarkerOptions options) {
        switch (aircraftType) {
            case 0: //未知型号
                options.icon(fromResource(R.mipmap.unknown));
                break;
            case 1:
            case 3:
            case 11:
                ArrayList<BitmapDescriptor> icons = new ArrayList<>();
                icons.add(fromResource(R.mipmap.img_other_zsj1));
                icons.add(fromResource(R.mipmap.img_other_zsj2));
                icons.add(fromResource(R.mipmap.img_other_zsj3));
                options.period(8);
                options.icons(icons);
                break;
            case 2:
                options.icon(fromResource(R.mipmap.other_gdy));
                break;
            case 4:
                options.icon(fromResource(R.mipmap.other_jyc));
                break;
            case 12:
                options.icon(fromResource(R.mipmap.other_gdy));
                break;
            case 13:
                options.icon(fromResource(R.mipmap.img_swj));
                break;
            case 14:
                options.icon(fromResource(R.mipmap.img_hxj));
                break;
            case 21://无人直升机
                ArrayList<BitmapDescriptor> icons2 = new ArrayList<>();
                icons2.add(fromResource(R.mipmap.img_other_wrzsj1));
                icons2.add(fromResource(R.mipmap.img_other_wrzsj2));
                icons2.add(fromResource(R.mipmap.img_other_wrzsj3));
                icons2.add(fromResource(R.mipmap.img_other_wrzsj4));
                options.period(8);
                options.icons(icons2);
                break;
            case 22://无人固定翼机
                options.icon(fromResource(R.mipmap.img_wrgdy));
                break;
            case 23://无人多旋翼机
                options.icon(fromResource(R.mipmap.img_wrdxy));
                break;
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
                options.icon(fromResource(R.mipmap.img_car));
                break;
            default:
                options.icon(fromResource(R.mipmap.unknown));
                break;
        }
    }

    /**
     * Renders the label layout into a bitmap. An altitude below baseAltitude shows the down arrow,
     * otherwise the up arrow. New aircraft pass 0, so any positive altitude shows up.
     */
    private BitmapDescriptor getLabelIcon(PlaneBean planeBean, long baseAltitude) {
        // A fresh view is inflated with no parent on each call, and fromView turns it into a
        // bitmap, so each label icon is a snapshot of the current values.
        View view = View.inflate(this, R.layout.label, null);
        TextView number = view.findViewById(R.id.label_num);
        ImageView imageView = view.findViewById(R.id.label_icon);
        TextView h = view.findViewById(R.id.label_h);
        TextView v = view.findViewById(R.id.label_v);
        TextView dd = view.findViewById(R.id.label_d);
        TextView g = view.findViewById(R.id.label_g);

        View label_info1 = view.findViewById(R.id.label_info1);
        View label_info2 = view.findViewById(R.id.label_info2);

        number.setText(planeBean.aircraftNumber);
        if (planeBean.altitude < baseAltitude) {
            imageView.setImageResource(R.mipmap.marker_bp_down);
        } else {
            imageView.setImageResource(R.mipmap.marker_bp_up);
        }
        // In START mode only the first info row can show, and setting_bp decides it. In any other
        // mode the first row always shows and setting_bp decides the second.
        if (AirportMapController.mode == Mode.START) {
            if (MainActivity.setting_bp.isChecked()) {
                label_info1.setVisibility(View.VISIBLE);
            } else
                label_info1.setVisibility(View.GONE);
            label_info2.setVisibility(View.GONE);
        } else {
            label_info1.setVisibility(View.VISIBLE);
            if (MainActivity.setting_bp.isChecked()) {
                label_info2.setVisibility(View.VISIBLE);
            } else
                label_info2.setVisibility(View.GONE);
        }
        if (label_info1.getVisibility() == View.VISIBLE) {
            h.setText("H:" + String.valueOf(planeBean.altitude));
            // Difference from the device altitude: 120 against a local 100 gives "+20", and 90
            // gives "-10". Zero shows as "-0", because only a positive delta gets a plus sign.
            long delta = planeBean.altitude - AirportMapController.localAltitude;
            g.setText(delta > 0 ? "+" + String.valueOf(Math.abs(delta)) : "-" + String.valueOf(Math.abs(delta)));
        }
        if (label_info2.getVisibility() == View.VISIBLE) {
            v.setText("V:" + String.valueOf(planeBean.speed));
            // Straight-line distance between the aircraft and the device position, rounded to a
            // whole number for display.
            float distance = AMapUtils.calculateLineDistance(planeBean.cnLatLng, AirportMapController.localPosition);
            dd.setText("D:" + Math.round(distance));
        }
        return BitmapDescriptorFactory.fromView(view);
    }

    private void handleAircraftResponse(JSONObject jsonObject) {
        // A missing code reads as -1, so only an explicit 0 goes on.
        if (jsonObject.optInt("code", -1) != 0) {
            return;
        }
        // Runs only while the plane switch exists, is off and markers remain. It removes every
        // pair and ignores the rest of the reply, track points included.
        if (MainActivity.setting_plane != null && !MainActivity.setting_plane.isChecked() && markers.size() > 0) {
            Stream.of(ShowPlaneService.markers).withoutNulls().forEach(pair -> {
                pair.getValue().iconMarker.remove();
                pair.getValue().labelMarker.remove();
            });
            markers.clear();
            return;
        }

        // A reply without a list clears and redraws the track points but leaves the existing
        // marker pairs in place.
        if (!jsonObject.has("list")) {
            AirportMapController.planeOptions.clear();
            AirportMapController.getInstance().refreshPlaneMarkers();
            return;
        }
        tempPoints.clear();
        JSONArray list = jsonObject.optJSONArray("list");
        // Starts the sweep: every pair is set to 0, so only aircraft found in this reply are set
        // back to 1.
        Stream.of(ShowPlaneService.markers).withoutNulls().forEach(pair -> pair.getValue().mark = 0);
        for (int index = 0; index < list.length(); index++) {
            JSONObject item = list.optJSONObject(index);
            JSONObject lastData = item.optJSONObject("taskTrackLast");
            // The skip happens before any mark is set, so if a pair exists for the own aircraft
            // number, the sweep removes it.
            if (lastData.optString("aircraftNumber").equals(AppState.aircraftNumber)) {
                continue;
            }
            PlaneBean planeBean = new PlaneBean().parseJson(lastData);
            String number = planeBean.aircraftNumber;
            if (markers.containsKey(number)) {
                MarkerSet currentMarkerSet = markers.get(number);
                currentMarkerSet.iconMarker.setPosition(planeBean.cnLatLng);
                // Only the icon is turned, by the negated heading; the label keeps a fixed
                // orientation.
                currentMarkerSet.iconMarker.setRotateAngle(-planeBean.directionAngle);

                currentMarkerSet.labelMarker.setPosition(planeBean.cnLatLng);
                // The arrow compares against currentMarkerSet.altitude, which this loop never
                // updates, rather than the previous reply's altitude.
                currentMarkerSet.labelMarker.setIcon(getLabelIcon(planeBean, currentMarkerSet.altitude));
                currentMarkerSet.mark = 1;
            } else {
                // Anchor (1, 0.5) puts the aircraft position at the icon's right edge, halfway
                // down. The label's anchor (0, 0) puts its top-left corner there, so icon and
                // label sit on opposite sides of the point.
                MarkerOptions iconMarker = new MarkerOptions()
                        .visible(true)
                        .anchor(1f, 0.5f)
                        .position(planeBean.cnLatLng)
                        .rotateAngle(-planeBean.directionAngle)
                        .zIndex(7f)
                        .snippet(String.valueOf(planeBean.altitude));
                setAircraftIcon(planeBean.aircraftType, iconMarker);
                MarkerOptions labelMarker = new MarkerOptions()
                        .anchor(0f, 0f)
                        .zIndex(7f)
                        .position(planeBean.cnLatLng)
                        .icon(getLabelIcon(planeBean, 0));
                // Both markers are added to the map at once. A mark of 1 keeps the new
                // entry through this round's sweep.
                markers.put(number, new MarkerSet(
                        AirportMapController.aMap.addMarker(iconMarker),
                        AirportMapController.aMap.addMarker(labelMarker), 1,
                        planeBean.altitude));
            }
            // Icons follow each aircraft's own track index, so the first three points of every
            // track differ and the rest look alike.
            JSONArray tracks = item.optJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                MarkerOptions trackPoint = new MarkerOptions()
                        .position(new LatLng(tracks.optJSONObject(i).optDouble("cnLatitude"), tracks.optJSONObject(i).optDouble("cnLongitude")))
                        .icon(getBitmap(i)).zIndex(1f).draggable(false);
                tempPoints.add(trackPoint);
            }
        }
        //移除未更新的飞行器
        Iterator<Map.Entry<String, MarkerSet>> iterator = ShowPlaneService.markers.entrySet().iterator();
        while (iterator.hasNext()) {
            MarkerSet item = iterator.next().getValue();
            // A 0 here means the aircraft was absent from this reply, so both its markers come off
            // the map.
            if (item.mark == 0) {
                item.iconMarker.remove();
                item.labelMarker.remove();
                // Removing through the iterator avoids the ConcurrentModificationException that
                // markers.remove would raise during the loop.
                iterator.remove();
            }
        }
        // Replaced whole after the sweep, so refreshPlaneMarkers sees only this reply's track
        // points.
        AirportMapController.planeOptions.clear();
        AirportMapController.planeOptions.addAll(tempPoints);
        AirportMapController.getInstance().refreshPlaneMarkers();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Bounds come from the current map view on each intent, so every poll follows what is on
        // screen; mapType 2 and the point count are then added to the returned map.
        hashMap = AirportMapController.getInstance().getVisibleBounds();
        hashMap.put("mapType", 2);
        hashMap.put("pointNumber", AppState.pointNumber);
        ApiClient.getInstance().requestPublic("aircraftTaskService_getAircraftTaskByArea", hashMap, new ApiClient.ResponseCallback() {

            @Override
            public void onSuccess(JSONObject json) {
                handleAircraftResponse(json);
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }
}
