/*
 * Keeps one shared controller for an AMap map view that draws the user's location, the live flight
 * trail with an aircraft icon, clustered airport markers in view, hospital markers at close zoom,
 * shaded restricted, prohibited and airport areas, and a scale bar. init must run first, because
 * it sets the static aMap that every drawing method uses and subscribes the controller to the
 * broadcast actions handled in onReceive. The data lists (ports, areas, hospitals, planeOptions)
 * are static fields that other classes fill; broadcasts and camera-finish events then turn them
 * into markers and overlays. Each pending flag is cleared when its refresh starts and set again
 * when the refresh ends, so onCameraChangeFinish does not start that refresh a second time while
 * it is still running.
 */
package com.pelnolio.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.amap.api.maps.model.animation.Animation;
import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.pelnolio.callback.IntentListener;
import com.pelnolio.HomeMapFragment;
import com.pelnolio.MainActivity;
import com.pelnolio.Manger.BRManager;
import com.pelnolio.R;
import com.pelnolio.beans.AreaSpace;
import com.pelnolio.beans.GPoint;
import com.pelnolio.beans.Hospital;
import com.pelnolio.beans.Port;
import com.pelnolio.views.CommonDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Gets camera-finish events from AMap and named broadcast actions through IntentListener, and
 * turns both into marker and overlay updates. Overlay stacking by zIndex, from bottom to top:
 * areas 1, hospitals 3, airports 5, trail and aircraft 12, location 14.
 */
public class AirportMapController implements AMap.OnCameraChangeListener, IntentListener {
    /**
     * Created on the first getInstance call and reused after that. Because most fields are static,
     * they are shared with the rest of the app.
     */
    private static AirportMapController instance;
    public HomeMapFragment fragment;

    /**
     * Both are assigned in init. Every method that touches aMap assumes init has already run.
     */
    public static MapView mapView;
    public static AMap aMap;
    /**
     * 当前相机视角
     */
    public static float currentZoom , scaleZoom;
    /**
     * 隐藏、显示医院名称
     */
    public static boolean showHospitalNames;
    /**
     * 显示医院标记
     */
    public static boolean hospitalsEnabled = false;
    /**
     * 飞手端筛选已通过认证医院
     */
    public static boolean hospitalFilterOn = false;

    /**
     * init resets this to START. In RUN, updateLocalMarker hides the location marker instead of
     * moving it.
     */
    public static Mode mode = Mode.START;

    /**
     * coordinate format for long and lat parameters
     */
    public DecimalFormat coordFormat = new DecimalFormat("######0.00000");
    /**
     * Flight positions in arrival order. updateSelfMarker reads the first entry for the start icon
     * and the last two for the path, and clearRoute empties it.
     */
    public LinkedList<LatLng> trail = new LinkedList<>();

    public static List<Marker> markers = new ArrayList<>();
    /**
     * Holds the markers from the last refreshPlaneMarkers call, so the next call can remove them
     * before adding new ones.
     */
    private static List<Marker> planeMarkers = new ArrayList<>();

    /**
     * 当前定位位置
     */
    public static LatLng localPosition;
    private Context context;
    private LatLng center;
    public static long localAltitude;
    /**
     * Makes sure the first valid location fix zooms the camera to level 15 once, and never again
     * after that.
     */
    private boolean firstLocate = true;
    /**
     * Holds the markers from the latest clustering pass. refreshAirportMarkers removes all of them
     * before it rebuilds.
     */
    public static List<Marker> airportMarkerList = new ArrayList<>();
    /**
     * Built by collectVisibleAirports in airportInfos order. It is replaced with an empty list
     * before each rebuild, so clusters from an earlier view are not carried over.
     */
    private ArrayList<AirportCluster> clusters = new ArrayList<>();
    /**
     * 聚合距离（米），由当前比例尺和聚合像素计算
     */
    private double clusterDistance;
    /**
     * Screen radius of a cluster. Multiplied by AMap's metres-per-pixel it gives clusterDistance;
     * for example, at 40 m per pixel, airports within 4000 m of a cluster's first airport join
     * that cluster.
     */
    private int clusterPixels = 100;
    /**
     * Filled elsewhere. The "airport_notify" action converts these into AirportInfo objects.
     */
    public static List<Port> ports = new ArrayList<>();
    /**
     * Filled elsewhere. The "area" action creates one overlay per entry in the same order.
     */
    public static List<AreaSpace> areas = new ArrayList<>();
    /**
     * refreshPlaneMarkers turns these options into markers each time it runs.
     */
    public static ArrayList<MarkerOptions> planeOptions = new ArrayList<>();
    public static ArrayList<LatLng> pathPoints = new ArrayList<>();
    public static ArrayList<GPoint> gPoints = new ArrayList<>();
    /**
     * pathOptions collects every trail point, and pathLine is reset from it on each update. When
     * pathOptions is null, the next update starts a new polyline.
     */
    public Polyline pathLine;
    private PolylineOptions pathOptions;

    /**
     * Shared result of getVisibleBounds. It is cleared at the start of each call, so callers that
     * keep the returned reference see it change on the next call.
     */
    public static HashMap<String, Object> paramMap = new HashMap<>();
    public static LatLngBounds visibleBounds;
    /**
     * selfMarker shows the aircraft at the newest trail point, and startMarker shows the first
     * point. clearRoute removes both and sets them to null so they are created again.
     */
    private Marker selfMarker;
    private Marker startMarker;
    public static Marker localMarker;
    public float heading;
    /**
     * Airports used for clustering. setAirports sets it only while it is empty.
     */
    private List<AirportInfo> airportInfos = new ArrayList<>();
    public static ArrayList<Hospital> hospitals = new ArrayList<>();
    /**
     * init sets GPS as the conversion source.
     */
    public static CoordinateConverter coordConverter;
    /**
     * Pending flags for hospital, airport and scale refreshes. See the overview for how they are
     * cleared and restored.
     */
    private volatile boolean hospitalRefreshPending = true;
    private volatile boolean airportRefreshPending = true;
    private volatile boolean scaleRefreshPending = true;
    /**
     * Holds Circle or Polygon objects in the same index order as areas. The toggle actions depend
     * on this order to pair each overlay with its AreaSpace.
     */
    private List<Object> areaOverlays = new ArrayList<>();

    /**
     * Lazily creates the single instance on the first call and returns that same object on every
     * later call.
     */
    public static AirportMapController getInstance() {
        if (instance == null) {
            instance = new AirportMapController();
        }
        return instance;
    }

    private AirportMapController() {
    }

    /**
     * Hospital markers currently on the map. refreshHospitalMarkers keeps the ones still in view
     * and adds markers only for hospitals not yet shown.
     */
    private ArrayList<Marker> hospitalMarkers = new ArrayList<>();
    /**
     * Stores the fragment, context and map, resets mode to START, registers for the broadcast
     * actions that onReceive switches on, and listens for camera changes. Call it before any
     * method that uses aMap.
     */
    public void init(HomeMapFragment homeMapFragment, Context context, MapView mapView) {
        this.fragment = homeMapFragment;
        this.context = context;
        this.mapView = mapView;
        this.coordConverter = new CoordinateConverter(context);
        coordConverter.from(CoordinateConverter.CoordType.GPS);
        mode = Mode.START;
        aMap = mapView.getMap();
        BRManager.getInstance().registerAction(this, "run_notiry",
                "airport_notify", "airport_state_toggle", "hospital_notify_state",
                "run_page", "start_page",
                "hospital_notify", "area", "area_toggle","area_airport_toggle",
                "area_prohibited_toggle",
                "area_restricted_toggle");
        aMap.setOnCameraChangeListener(this);
    }

    /**
     * Takes the given list, by reference, only while no airports are held. Once the list has
     * entries, later calls are ignored. If the given list is empty, the held list stays empty and
     * a later call can still fill it.
     */
    public void setAirports(List<AirportInfo> ports) {
        if (airportInfos.size() == 0)
            airportInfos = ports;
    }

    /**
     * When the airport-name setting is on, inflates a labelled layout (type 1 gets one layout,
     * every other type gets the other) and renders it to a bitmap. When the setting is off, uses a
     * plain icon for type 1 or type 2; any other type leaves the icon null.
     */
    public BitmapDescriptor createAirportIcon(AirportInfo info) {
        BitmapDescriptor icon = null;
        //title 是否显示
        if (MainActivity.setting_airport_name.isChecked()) {
            View view ;
            if(info.type == 1) {
                view= LayoutInflater.from(MainActivity.context).inflate(R.layout.port_thjc_marker, null);
                ((TextView) view.findViewById(R.id.port_thjc_name)).setText(info.name);
            } else {
                view= LayoutInflater.from(MainActivity.context).inflate(R.layout.port_ysjc_marker, null);
                ((TextView) view.findViewById(R.id.port_ysjc_name)).setText(info.name);
            }
            icon = BitmapDescriptorFactory.fromView(view);
        } else {
            switch (info.type) {
                case 1: {
                    icon = BitmapDescriptorFactory.fromResource(R.mipmap.thjc);
                    break;
                }
                case 2: {
                    icon = BitmapDescriptorFactory.fromResource(R.mipmap.ysjc);
                    break;
                }
            }
        }
        return icon;
    }

    /**
     * The hospital name is written into the label only when showHospitalNames is set. Otherwise
     * the layout's own text is kept.
     */
    private View createHospitalMarkerView(String title) {
        View view = LayoutInflater.from(context).inflate(R.layout.hospital_marker, null);
        TextView textView = view.findViewById(R.id.hos_name);
        if (showHospitalNames) {
            textView.setText(title);
        }
        return view;
    }

    /**
     * 清空航线
     */
    public void clearRoute() {
        // Empties the trail, removes the path, start and aircraft markers, and shows the location
        // marker again, so the next run starts drawing from scratch.
        trail.clear();
        if (pathLine != null) {
            pathLine.remove();
        }
        // Setting the options to null makes updateSelfMarker build a new polyline instead of
        // adding points to the one just removed.
        if (pathOptions != null) {
            pathOptions = null;
        }
        if (selfMarker != null) {
            selfMarker.remove();
            selfMarker = null;
        }
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        // updateLocalMarker hides this marker in RUN mode, so it is shown again here when the
        // route is cleared.
        if (localMarker != null) {
            localMarker.setVisible(true);
        }
    }

    /**
     * Steps from currentZoom, which only follows the camera once the zoom has moved by more than
     * 0.5. For example, with currentZoom 14 and the camera at 14.4, this moves to 13.
     */
    public void zoomOut() {
        aMap.moveCamera(CameraUpdateFactory.zoomTo(currentZoom - 1));
    }

    public void zoomIn() {
        aMap.moveCamera(CameraUpdateFactory.zoomTo(currentZoom + 1));
    }

    /**
     * moveCamera ignores a null target, so this does nothing before the first location fix.
     */
    public void recenter() {
        moveCamera(localPosition);
    }

    /**
     * Plane markers are shown only when both the points setting and the plane setting exist and
     * are checked. In that case the old markers are removed and new ones are added from
     * planeOptions; otherwise the old markers are just removed.
     */
    public void refreshPlaneMarkers() {
        if (MainActivity.setting_points != null && MainActivity.setting_points.isChecked()
                && MainActivity.setting_plane != null && MainActivity.setting_plane.isChecked()) {
            if (planeMarkers != null && planeMarkers.size() > 0) {
                for (int i = 0; i < planeMarkers.size(); i++) {
                    planeMarkers.get(i).remove();
                }
            }
            // The false argument asks AMap not to move the camera to fit the new markers.
            planeMarkers = aMap.addMarkers(planeOptions, false);
        } else {
            if (planeMarkers != null && planeMarkers.size() > 0) {
                for (int i = 0; i < planeMarkers.size(); i++) {
                    planeMarkers.get(i).remove();
                }
            }
        }
    }

    //获取地图可见区域Bounds
    public HashMap<String, Object> getVisibleBounds() {
        // Returns the visible region's corners as coordinate strings with five decimals, for
        // example 116.3974123 becomes "116.39741". farRight is taken as the maximum corner and
        // nearLeft as the minimum. If the map is not ready yet, it returns a fresh empty map
        // instead of paramMap.
        paramMap.clear();
        if (aMap == null) {
            return new HashMap<>();
        }
        VisibleRegion region = aMap.getProjection().getVisibleRegion();
        // Also stores the full visible bounds in a static field for other readers.
        visibleBounds = region.latLngBounds;
        LatLng max = region.farRight;
        LatLng min = region.nearLeft;
        double lngmax = max.longitude;
        double latmax = max.latitude;
        double lngmin = min.longitude;
        double latmin = min.latitude;
        String extLongitudeMax = coordFormat.format(lngmax);
        String extLatitudeMax = coordFormat.format(latmax);
        String extLongitudeMin = coordFormat.format(lngmin);
        String extLatitudeMin = coordFormat.format(latmin);
        paramMap.put("extLongitudeMax", extLongitudeMax);
        paramMap.put("extLatitudeMax", extLatitudeMax);
        paramMap.put("extLongitudeMin", extLongitudeMin);
        paramMap.put("extLatitudeMin", extLatitudeMin);
        return paramMap;
    }

    /**
     * Draws the flight progress. It needs at least one trail point, because getFirst throws on an
     * empty LinkedList. The start icon is placed once. From the second point on, the path is
     * extended with the newest point, the aircraft icon is created or moved and rotated, and the
     * camera follows unless map_plan_place is shown.
     */
    public void updateSelfMarker() {
        //画开始图标
        if (startMarker == null) {
            startMarker = aMap.addMarker(new MarkerOptions().zIndex(12).position(trail.getFirst()).anchor(0.5F, 0.5F).icon(BitmapDescriptorFactory.fromResource(R.mipmap.kaishi)));
        }
        if (trail.size() >= 2) {
            LatLng current = trail.getLast();
            if (pathOptions == null) {
                // The first segment joins the last two points. Later calls add only the newest
                // point, so a call with no new point adds the last point again.
                pathOptions = new PolylineOptions().width(10).color(Color.BLUE).add(trail.get(trail.size() - 2), current).zIndex(12)
                        .visible(false);
                pathLine = aMap.addPolyline(pathOptions);
            } else {
                pathOptions.add(current);
                pathLine.setOptions(pathOptions);
            }
            if (selfMarker == null) {
                MarkerOptions markerOptions = new MarkerOptions().title("self").position(trail.getLast())
                        .infoWindowEnable(false).zIndex(12);
                // Chooses the aircraft icon from AppState.aircraftType. Types 21, 1, 11 and 3 get
                // animated frame lists, where period(8) sets how often AMap moves to the next
                // frame; the other listed types get a single image.
                switch (AppState.aircraftType) {
                    case 21: {
                        ArrayList<BitmapDescriptor> icons = new ArrayList<>();
                        icons.add(BitmapDescriptorFactory.fromResource(R.mipmap.img_wrzsj1));
                        icons.add(BitmapDescriptorFactory.fromResource(R.mipmap.img_wrzsj2));
                        icons.add(BitmapDescriptorFactory.fromResource(R.mipmap.img_wrzsj3));
                        icons.add(BitmapDescriptorFactory.fromResource(R.mipmap.img_wrzsj4));
                        markerOptions.period(8);
                        markerOptions.icons(icons);
                        break;
                    }
                    case 22: {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.img_self_wrgdy));
                        break;
                    }
                    case 23: {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.img_self_wrdxy));
                        break;
                    }
                    case 1:
                    case 11: {
                        ArrayList<BitmapDescriptor> icons = new ArrayList<>();
                        icons.add(BitmapDescriptorFactory.fromResource(R.mipmap.self_zsj1));
                        icons.add(BitmapDescriptorFactory.fromResource(R.mipmap.self_zsj2));
                        icons.add(BitmapDescriptorFactory.fromResource(R.mipmap.self_zsj3));
                        markerOptions.period(8);
                        markerOptions.icons(icons);
                        break;
                    }
                    case 0: {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.unknown));
                        break;
                    }
                    case 13: {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.img_self_swj));
                        break;
                    }
                    case 14: {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.img_self_hxj));
                        break;
                    }
                    case 3: {
                        ArrayList<BitmapDescriptor> icons = new ArrayList<>();
                        icons.add(BitmapDescriptorFactory.fromResource(R.mipmap.self_wrj1));
                        icons.add(BitmapDescriptorFactory.fromResource(R.mipmap.self_wrj2));
                        icons.add(BitmapDescriptorFactory.fromResource(R.mipmap.self_wrj3));
                        markerOptions.period(8);
                        markerOptions.icons(icons);
                        break;
                    }
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37: {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.img_self_car));
                        break;
                    }
                    case 2:
                    case 12: {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.self_gdy));
                        break;
                    }
                    case 4: {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.self_jyc));
                        break;
                    }
                    // Unlisted aircraftType values get the same icon as 0.
                    default: {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.unknown));
                        break;
                    }
                }
                // The new marker is not rotated yet; rotation by heading starts with the next
                // update.
                selfMarker = aMap.addMarker(markerOptions);
            } else {
                selfMarker.setPosition(current);
                // AMap counts marker rotation counterclockwise from north, so the clockwise
                // heading is negated.
                selfMarker.setRotateAngle(-heading);
            }
            // The camera follows the aircraft only while map_plan_place is hidden, so opening that
            // panel stops the auto-centering.
            if (fragment.map_plan_place.getVisibility() == View.GONE) {
                moveCamera(current);
            }
        }
    }

    /**
     * Returns the screen angle from start to end in degrees. atan2 gives the angle from the x axis
     * with y pointing down, and adding 90 makes screen-up 0 and clockwise positive. Results from
     * -89 to 1 get 360 added: straight up gives 0 and then 360, up-left gives -45 and then 315,
     * and right gives 90.
     */
    public float computeBearing(LatLng start, LatLng end) {
        Point startPoint = aMap.getProjection().toScreenLocation(start);
        Point endPoint = aMap.getProjection().toScreenLocation(end);
        int dx = endPoint.x - startPoint.x;
        long bearing = Math.round(Math.atan2(endPoint.y - startPoint.y, dx) * 360 / (2 * Math.PI) + 90);
        return (bearing <= 1 && bearing >= -89) ? (float) (bearing + 360) : bearing;
    }

    /**
     * Outside RUN mode, creates the location marker the first time and moves it on later calls.
     * The first non-null position also zooms the camera to level 15.
     */
    public void updateLocalMarker() {
        if (AirportMapController.mode == Mode.RUN) {
            if (localMarker != null) {
                localMarker.setVisible(false);
            }
            return;
        }
        if (localMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions().zIndex(14).position(localPosition)//点图标
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.local)).draggable(false);
            localMarker = aMap.addMarker(markerOptions);
            localMarker.setVisible(true);
            // Restarting from onAnimationEnd makes any animation that is started on this marker
            // loop. No animation is set here.
            localMarker.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    localMarker.startAnimation();
                }
            });
        } else {
            localMarker.setPosition(localPosition);//点
            localMarker.setVisible(true);
        }
        // firstLocate is cleared only once a real position is known, so calls made with a null
        // position do not use up the initial zoom.
        if (localPosition != null && firstLocate) {
            firstLocate = false;
            animateToZoom(localPosition, 15);
        }
    }

    /**
     * Sizes the scale bar. Metres per pixel is the visible right edge's length divided by the
     * screen height. Each zoom band picks a round distance, and the bar length in pixels is that
     * distance divided by metres per pixel. For example, at zoom 16.5 with 1.2 m per pixel, "100M"
     * is drawn about 83 pixels long. A zoom outside 3 to 19 gives units "M" and length 0.
     */
    public void updateScaleRule() {
        VisibleRegion region = aMap.getProjection().getVisibleRegion();
        LatLng farRight = region.farRight;
        LatLng nearRight = region.nearRight;
        float distance = AMapUtils.calculateLineDistance(farRight, nearRight) / StatusBarUtil.screenHeight;
        float distanceLine = 0;
        float number = 0;
        String units = "M";
        if (scaleZoom <= 19 && scaleZoom > 18) {
            units = "20M";
            number = 20;
            distanceLine = number / distance;
        } else if (scaleZoom <= 18 && scaleZoom > 17) {
            units = "50M";
            number = 50;
            distanceLine = number / distance;
        } else if (scaleZoom <= 17 && scaleZoom > 16) {
            units = "100M";
            number = 100;
            distanceLine = number / distance;
        } else if (scaleZoom <= 16 && scaleZoom > 15) {
            units = "200M";
            number = 200;
            distanceLine = number / distance;
        } else if (scaleZoom <= 15 && scaleZoom > 14) {
            units = "500M";
            number = 500;
            distanceLine = number / distance;
        } else if (scaleZoom <= 14 && scaleZoom > 13) {
            units = "1KM";
            number = 1000;
            distanceLine = number / distance;
        } else if (scaleZoom <= 13 && scaleZoom > 12) {
            units = "2KM";
            number = 2000;
            distanceLine = number / distance;
        } else if (scaleZoom <= 12 && scaleZoom > 11) {
            units = "5KM";
            number = 5000;
            distanceLine = number / distance;
        } else if (scaleZoom <= 11 && scaleZoom > 10) {
            units = "10KM";
            number = 10000;
            distanceLine = number / distance;
        } else if (scaleZoom <= 10 && scaleZoom > 9) {
            units = "20KM";
            number = 20000;
            distanceLine = number / distance;
        } else if (scaleZoom <= 9 && scaleZoom > 8) {
            units = "25KM";
            number = 25000;
            distanceLine = number / distance;
        } else if (scaleZoom <= 8 && scaleZoom > 7) {
            units = "50KM";
            number = 50000;
            distanceLine = number / distance;
        } else if (scaleZoom <= 7 && scaleZoom > 6) {
            units = "100KM";
            number = 100000;
            distanceLine = number / distance;
        } else if (scaleZoom <= 6 && scaleZoom > 5) {
            units = "200KM";
            number = 200000;
            distanceLine = number / distance;
        } else if (scaleZoom <= 5 && scaleZoom > 4) {
            units = "500KM";
            number = 500000;
            distanceLine = number / distance;
        } else if (scaleZoom <= 4 && scaleZoom >= 3) {
            units = "1000KM";
            number = 1000000;
            distanceLine = number / distance;
        }
        Log.i("ZMING", "scaleRuleNotify: " + distanceLine);
        Log.i("ZMING", "scaleRuleNotify: " + scaleZoom);
        this.fragment.setScaleRule(distanceLine, units);
        // Setting the flag again lets the next zoom change in onCameraChangeFinish redraw the
        // scale.
        scaleRefreshPending = true;
    }

    /**
     * All work happens when the camera stops moving, so this callback is left empty.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Camera target at the last pan refresh. Markers are refreshed on a pan only after this point
     * has moved out of view, which avoids reloading them on small drags.
     */
    private LatLng lastCenter;

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        center = cameraPosition.target;
        if(lastCenter == null) {
            lastCenter = center;
        }
        if (cameraPosition.zoom == 0) {
            scaleZoom = cameraPosition.zoom;
        }
        if (currentZoom != cameraPosition.zoom) {
            if (scaleRefreshPending) {
                if(scaleZoom != cameraPosition.zoom) {
                    scaleZoom = cameraPosition.zoom;
                    scaleRefreshPending = false;
                    updateScaleRule();
                }
            }
            if (Math.abs(currentZoom - cameraPosition.zoom) > .5f) {
                currentZoom = cameraPosition.zoom;
                if (airportRefreshPending) {
                    airportRefreshPending = false;
                    refreshAirportMarkers();
                }
                if (hospitalRefreshPending) {
                    hospitalRefreshPending = false;
                    refreshHospitalMarkers();
                }
            }
        } else {
            if(!aMap.getProjection().getVisibleRegion().latLngBounds.contains(lastCenter)) {
                lastCenter = center;
                if (airportRefreshPending) {
                    airportRefreshPending = false;
                    refreshAirportMarkers();
                }
                if (hospitalRefreshPending) {
                    hospitalRefreshPending = false;
                    refreshHospitalMarkers();
                }
            }
        }
    }

    /**
     * Removes every airport marker, then reclusters and redraws the airports in view if the
     * airport setting is checked.
     */
    private void refreshAirportMarkers() {
        for (Marker marker : airportMarkerList) {
            marker.remove();
        }
        if (MainActivity.setting_airport.isChecked()) {
            airportMarkerList = new ArrayList<>();
            this.clusters = new ArrayList<>();
            clusterDistance = aMap.getScalePerPixel() * clusterPixels;
            addAirportMarkers();
        }
    }

    /**
     * With hospitals disabled, removes all hospital markers. At zoom 12.5 or above, it drops
     * markers that are now out of view and adds markers for visible hospitals that are not yet
     * marked. Below that zoom, it clears all markers. The elapsed time is logged.
     */
    private void refreshHospitalMarkers() {
        final long start = System.currentTimeMillis();
        LatLngBounds bounds = aMap.getProjection().getVisibleRegion().latLngBounds;
        if (!hospitalsEnabled) {
            if(hospitalMarkers != null) {
                Stream.of(hospitalMarkers).withoutNulls()
                        .forEach(marker -> marker.remove());
                hospitalMarkers.clear();
            }
            hospitalRefreshPending = true;
            return;
        }
        // Uses currentZoom, which only updates on zoom changes larger than 0.5, so the 12.5 cutoff
        // compares against that value.
        if (currentZoom >= 12.5) {
            Iterator<Marker> iterator = hospitalMarkers.iterator();
            while (iterator.hasNext()) {
                Marker marker = iterator.next();
                if (!bounds.contains(marker.getPosition())) {
                    marker.remove();
                    iterator.remove();
                }
            }
            // Positions of markers already on the map, compared with LatLng equality. The list is
            // taken before new markers are added, so two hospitals at the same location are both
            // added in one pass.
            List<LatLng> oldLatLngs = Stream.of(hospitalMarkers).withoutNulls().map(marker -> marker.getPosition()).toList();
            // Markers are added for unverified hospitals too, but while hospitalFilterOn is set,
            // only those with verifyState 1 are made visible.
            Stream.of(hospitals).withoutNulls()
                    .filter(hospital -> bounds.contains(hospital.location) && !oldLatLngs.contains(hospital.location))
                    .forEach(hospital -> hospitalMarkers.add(aMap.addMarker(new MarkerOptions().title(hospital.name).infoWindowEnable(false)
                    .position(hospital.location).zIndex(3).visible(!hospitalFilterOn || hospital.verifyState == 1)
                    .snippet("Y" + hospital.id)
                    .icon(BitmapDescriptorFactory.fromView(createHospitalMarkerView(hospital.name))))));
        } else {
            if(hospitalMarkers != null) {
                Stream.of(hospitalMarkers).withoutNulls()
                        .forEach(marker -> marker.remove());
                hospitalMarkers.clear();
            }
        }
        hospitalRefreshPending = true;
        Log.i("ZMING", "hosNotify: " + (System.currentTimeMillis() - start));
    }

    /**
     * Places one marker per cluster at the cluster's first airport. A single airport gets its type
     * icon and its code as the snippet; a group gets the shared group icon and no snippet. The
     * cluster is attached to each marker with setObject.
     */
    private void addAirportMarkers() {
        collectVisibleAirports();
        for (int i = 0; i < clusters.size(); i++) {
            AirportCluster airportCluster = clusters.get(i);
            MarkerOptions markerOptions = new MarkerOptions();
            BitmapDescriptor icon = null;
            if (airportCluster.airports.size() == 1) {
                icon = createAirportIcon(airportCluster.airports.get(0));
            } else {
                icon = BitmapDescriptorFactory.fromResource(R.mipmap.port_set);
            }
            markerOptions
                    .anchor(0.5F, 0.5F).icon(icon).position(airportCluster.position).zIndex(5);
            if (airportCluster.airports.size() == 1) {
                markerOptions.snippet(airportCluster.airports.get(0).code);
            }
            final Marker marker = aMap.addMarker(markerOptions);
            marker.setInfoWindowEnable(false);
            marker.setObject(airportCluster);
            airportMarkerList.add(marker);
        }
        airportRefreshPending = true;
    }

    /**
     * Returns the first cluster, in list order, whose fixed center lies within clusterDistance
     * metres of the point, or null if there is none. It does not search for the closest cluster.
     */
    private AirportCluster findNearestCluster(LatLng latLng,
                                              List<AirportCluster> aggregatingSet) {
        Iterator<AirportCluster> iterator = aggregatingSet.iterator();
        while (iterator.hasNext()) {
            AirportCluster next = iterator.next();
            if (AMapUtils.calculateLineDistance(latLng, next.getCenter()) < clusterDistance) {
                return next;
            }
        }
        return null;
    }

    /**
     * Groups visible airports greedily in airportInfos order. Type 1 is included only when
     * setting_ty is checked and type 2 only when setting_ys is checked; other types always pass.
     * For example, with 5000 m: B at 3 km from A joins A, while C at 6 km from A but 3 km from B
     * starts its own cluster, because distance is measured to A.
     */
    private void collectVisibleAirports() {
        clusterDistance = aMap.getScalePerPixel() * clusterPixels;
        LatLngBounds visibleBounds = aMap.getProjection().getVisibleRegion().latLngBounds;
        for (int i = 0; i < airportInfos.size(); i++) {
            AirportInfo portObj = airportInfos.get(i);
            if (MainActivity.setting_ty.isChecked() || portObj.type != 1) {
                if (MainActivity.setting_ys.isChecked() || portObj.type != 2) {
                    LatLng latLng = portObj.position;
                    if (visibleBounds.contains(latLng)) {
                        AirportCluster cluster = findNearestCluster(latLng, clusters);
                        if (cluster != null) {//聚合
                            cluster.addPoint(latLng, portObj.name, portObj.code, portObj.type);
                        } else {//新Cluster
                            cluster = new AirportCluster(latLng);
                            clusters.add(cluster);
                            cluster.addPoint(latLng, portObj.name, portObj.code, portObj.type);
                        }
                    }
                }
            }
        }
    }

    /**
     * Dispatches on the action names registered in init. Actions not listed there do nothing here.
     */
    @Override
    public void onReceive(Intent intent) {
        switch (intent.getAction()) {
            case "run_notiry": {
                updateSelfMarker();
                break;
            }
            case "airport_notify": {
                // Builds the AirportInfo list on a worker thread, using the port id as the code.
                // setAirports keeps it only if no airports are held yet.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<AirportInfo> portObjs = Stream.of(ports)
                                .map(port -> new AirportInfo(port.latLng, port.label, String.valueOf(port.id), port.type))
                                .toList();
                        setAirports(portObjs);
                    }
                }).start();
                break;
            }
            case "run_page": {
                if (localMarker != null) {
                    localMarker.setVisible(false);
                }
                break;
            }
            case "start_page": {
                if (localMarker != null) {
                    localMarker.setVisible(true);
                }
                // Going back to the start page shows the location marker again and wipes the drawn
                // route.
                clearRoute();
                break;
            }
            case "airport_state_toggle": {
                refreshAirportMarkers();
                break;
            }
            // Removes every hospital marker before refreshing. refreshHospitalMarkers keeps
            // markers that are still in view, so without this step a change in name or filter
            // settings would not reach them.
            case "hospital_notify_state": {
                Stream.of(hospitalMarkers).withoutNulls()
                        .forEach(marker -> marker.remove());
                hospitalMarkers.clear();
                refreshHospitalMarkers();
                break;
            }
            case "hospital_notify": {
                break;
            }
            case "area":{
                // The overlays of an earlier load are taken off the map. New ones are created
                // hidden. The follow-up "area_toggle" broadcast then applies the visibility from
                // the settings switches.
                Stream.of(areaOverlays).forEach(overlay -> {
                    if (overlay instanceof Circle) {
                        ((Circle) overlay).remove();
                    } else {
                        ((Polygon) overlay).remove();
                    }
                });
                // Creates the overlays in the same order as areas. The toggle cases depend on this
                // to read overlay i for area i.
                areaOverlays = Stream.of(areas).map(area -> createAreaOverlay(area)).collect(Collectors.toList());
                BRManager.sendBroadcast("area_toggle");
                break;
            }
            // With the master area setting off, hides every overlay. With it on, shows each
            // overlay according to its type's switch: 1 restricted, 2 prohibited, 3 airport. Any
            // other type is hidden.
            case "area_toggle": {
                if (areas == null && areas.size() <= 0) {
                    break;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!MainActivity.setting_area.isChecked()) {
                            Stream.of(areaOverlays).forEach(overlay -> {
                                if (overlay instanceof Circle) {
                                    ((Circle) overlay).setVisible(false);
                                } else {
                                    ((Polygon) overlay).setVisible(false);
                                }
                            });
                        } else {
                            boolean enabled;
                            for (int i = 0; i < areas.size(); i++) {
                                AreaSpace areaObj = areas.get(i);
                                switch (areaObj.type) {
                                    case 1: {
                                        enabled = MainActivity.setting_restricted_area.isChecked();
                                        break;
                                    }
                                    case 2: {
                                        enabled = MainActivity.setting_prohibited_area.isChecked();
                                        break;
                                    }
                                    case 3: {
                                        enabled = MainActivity.setting_airport_area.isChecked();
                                        break;
                                    }
                                    default:
                                        enabled=false;
                                }
                                // Looks up the overlay by the area's index, which relies on the
                                // ordering set up by the "area" action.
                                Object overlay = areaOverlays.get(i);
                                if (overlay instanceof Circle) {
                                    ((Circle) overlay).setVisible(enabled);
                                } else {
                                    ((Polygon) overlay).setVisible(enabled);
                                }
                            }
                        }
                    }
                }).start();
                break;
            }
            // Changes only the type 3 overlays to match the airport-area switch and leaves the
            // others as they are.
            case "area_airport_toggle":{
                if (areas == null && areas.size() <= 0) {
                    break;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < areas.size(); i++) {
                            AreaSpace areaObj = areas.get(i);
                            switch (areaObj.type) {
                                case 3: {
                                    Object overlay = areaOverlays.get(i);
                                    if (overlay instanceof Circle) {
                                        ((Circle) overlay).setVisible(MainActivity.setting_airport_area.isChecked());
                                    } else {
                                        ((Polygon) overlay).setVisible(MainActivity.setting_airport_area.isChecked());
                                    }
                                    break;
                                }
                            }

                        }
                    }
                }).start();
                break;
            }
            // Changes only the type 1 overlays to match the restricted-area switch.
            case "area_restricted_toggle":{
                if (areas == null && areas.size() <= 0) {
                    break;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < areas.size(); i++) {
                            AreaSpace areaObj = areas.get(i);
                            switch (areaObj.type) {
                                case 1: {
                                    Object overlay = areaOverlays.get(i);
                                    if (overlay instanceof Circle) {
                                        ((Circle) overlay).setVisible(MainActivity.setting_restricted_area.isChecked());
                                    } else {
                                        ((Polygon) overlay).setVisible(MainActivity.setting_restricted_area.isChecked());
                                    }
                                    break;
                                }
                            }

                        }
                    }
                }).start();
                break;
            }
            // Changes only the type 2 overlays to match the prohibited-area switch.
            case "area_prohibited_toggle":{
                if (areas == null && areas.size() <= 0) {
                    break;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < areas.size(); i++) {
                            AreaSpace areaObj = areas.get(i);
                            switch (areaObj.type) {
                                case 2: {
                                    Object overlay = areaOverlays.get(i);
                                    if (overlay instanceof Circle) {
                                        ((Circle) overlay).setVisible(MainActivity.setting_prohibited_area.isChecked());
                                    } else {
                                        ((Polygon) overlay).setVisible(MainActivity.setting_prohibited_area.isChecked());
                                    }
                                    break;
                                }
                            }

                        }
                    }
                }).start();
                break;
            }
        }
    }

    /**
     * Adds one hidden overlay for an area. The fill colour depends on the type, with alpha 120 of
     * 255 so the map shows through; any other type keeps colour 0, a fully transparent fill.
     * shapeType 1 becomes a polygon through the area's points; anything else becomes a circle
     * whose radius in metres is truncated to an int.
     */
    private Object createAreaOverlay(AreaSpace area) {
        int color = 0;
        switch (area.type) {
            case 1: {
                color = Color.argb(120, 245, 220, 180);
                break;
            }
            case 2: {
                color = Color.argb(120, 240, 200, 200);
                break;
            }
            case 3: {
                color = Color.argb(120, 210, 200, 220);
                break;
            }
        }
        Object overlay = null;
        if (area.shapeType == 1) {
            PolygonOptions polygonOptions = new PolygonOptions().visible(false)
                    .addAll(area.points).fillColor(color).zIndex(1).strokeWidth(1f);
            overlay = aMap.addPolygon(polygonOptions);
        } else {
            CircleOptions circleOptions = new CircleOptions().visible(false)
                    .center(area.center).radius(area.radius.intValue())
                    .fillColor(color).strokeWidth(1f).zIndex(1);
            overlay = aMap.addCircle(circleOptions);
        }
        return overlay;
    }

    /**
     * position is fixed at the first airport added. airports holds a copy of every member airport,
     * including the first.
     */
    public class AirportCluster {
        private LatLng position;
        /**
         * The number of entries decides whether addAirportMarkers draws a single-airport icon or
         * the group icon.
         */
        public List<AirportInfo> airports = new ArrayList<>();

        AirportCluster(LatLng latlng) {
            position = latlng;
        }

        LatLng getCenter() {
            return position;
        }

        void addPoint(LatLng latlng, String name, String code, int type) {
            AirportInfo airportInfo = new AirportInfo();
            airportInfo.position = latlng;
            airportInfo.name = name;
            airportInfo.code = code;
            airportInfo.type = type;
            airports.add(airportInfo);
        }
    }

    /**
     * Plain airport holder used for clustering. Type drives both the icon choice and the two type
     * settings.
     */
    public static class AirportInfo {
        public LatLng position;
        /**
         * name
         */
        public String name;
        /**
         * code
         */
        public String code;
        /**
         * 1.通用机场; 2.运输机场
         */
        public int type;

        public AirportInfo() {
        }

        public AirportInfo(LatLng latLng, String name, String code, int type) {
            position = latLng;
            this.name = name;
            this.code = code;
            this.type = type;
        }
    }

    /**
     * Pans to the target with animation and keeps the current zoom. Nothing happens if the target
     * is null or while a CommonDialog is showing.
     */
    public void moveCamera(LatLng target) {
        if (target != null && !CommonDialog.showing) {
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(target));
        }
    }

    /**
     * Same guards as moveCamera, but also sets the zoom level.
     */
    public void animateToZoom(LatLng target, int zoomLevel) {
        if (target != null && !CommonDialog.showing) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoomLevel));
        }
    }

    /**
     * Animates the given map so that every point fits on screen with a 200-pixel margin. A null or
     * empty list is ignored.
     */
    public void zoomToFit(final List<LatLng> points, final AMap map) {
        if (points == null || points.size() == 0) {
            return;
        }
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        for (LatLng point : points) {
            boundsBuilder.include(point);
        }
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 200));
    }
}
