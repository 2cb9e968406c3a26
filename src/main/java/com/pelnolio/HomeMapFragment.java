/*
 * Runs the main map screen: onCreateView inflates the view and wires its buttons, then
 * onActivityCreated calls initData, which styles the map, adds the offline tile layer and the map
 * listeners, builds a LocationTracker and starts the location client. Each fix comes back through
 * onLocationChanged, is posted to uiHandler to refresh the signal icon and, in RUN mode, the
 * flight readouts, and is also passed to the tracker. Route planning keeps its points in
 * planNodes: map taps, marker taps and the coordinate dialog append to it, and drawPlan redraws
 * the markers and lines, with PlanListView.planMode deciding which inputs count. A flight task
 * moves through server calls: getTrackTask asks for a task, startTrack switches to RUN mode, and
 * cancelTrack returns to START mode and opens the record screen, with the task id kept in AppState
 * and in preferences.
 */
package com.pelnolio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.annimon.stream.Stream;
import com.pelnolio.Manger.ApiClient;
import com.pelnolio.Manger.BRManager;
import com.pelnolio.Manger.LoginManager;
import com.pelnolio.beans.airportinfobeans.AirportInfoBean;
import com.pelnolio.listeners.LocationTracker;
import com.pelnolio.utils.AirportMapController;
import com.pelnolio.utils.AppConfig;
import com.pelnolio.utils.AppState;
import com.pelnolio.utils.LogUtil;
import com.pelnolio.utils.Mode;
import com.pelnolio.utils.PrefUtil;
import com.pelnolio.utils.StatusBarUtil;
import com.pelnolio.views.CachedTileProvider;
import com.pelnolio.views.CommonDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Serves as the click listener for every wired button, dispatching on view id in onClick, and as
 * the location listener that startLocation registers. The host must call setPlanListView and
 * setOnSetAndControlclickListener before the plan buttons or the use toggle are touched, because
 * most of those paths use both without a null check.
 */
public class HomeMapFragment extends Fragment implements View.OnClickListener, AMapLocationListener {
    /**
     * Shared map helper from AirportMapController.getInstance(), assigned in initMap. It stays
     * null until initData runs, and drawPlan, the run readouts and the zoom and recenter buttons
     * all depend on it.
     */
    private AirportMapController mapUtil;
    private TextView main_sign;// gps信号
    private TextView main_top_num;// 台次
    private TextView main_run_altitude;// 高度
    private TextView main_run_speed;// 速度
    private TextView main_run_left;// 离起点距离，剩余飞行时间
    private TextView gps_info_long;// 经度
    private TextView gps_info_lan;// 纬度
    private TextView gps_info_press;// 气压
    private ImageView main_minus;// 缩小
    private ImageView main_plus;// 放大
    private ImageView main_run_stop;
    private ImageView main_dw;// 定位回中心位置
    private FrameLayout gps_sign;// gps信号图表
    private RelativeLayout main_place_start;// 开始放置容器
    /**
     * Run-mode panel: startTrack makes it visible when a task begins, and cancelTrack hides it
     * when the task ends.
     */
    public FrameLayout main_place_run;// 结束放置容器
    private PortListAdapter portListAdapter;

    /**
     * Marks the plan under edit as the one in use; its listener writes planListView.usedRouteId.
     */
    public ToggleButton plan_edit_use;
    public ImageView plan_help, home_inset_latlng;
    private ImageView scaleRule, controlImageView, home_setting;
    private TextView scaleRuleText;
    public LinearLayout home_sidebar;
    /**
     * Strip that the coordinate dialog is shown below.
     */
    private LinearLayout home_top;// 航线顶部的那块背景

// 航线规划中

    public FrameLayout plan_edit_place, map_plan_place;// 航线规划最上面显示的新建和编辑两个模式

    private TextView plan_edit;// 新建航线还是编辑航线

    private ImageView plan_edit_close;// 关闭编辑

    /**
     * Route list panel supplied through setPlanListView; it provides editingPlan, usedRouteId, the
     * plan adapter and the save dialogs used here.
     */
    private PlanListView planListView;
    private View change_run_top;

    public void setPlanListView(PlanListView planListView) {
        this.planListView = planListView;
    }

    // 新航线

    private TextView plan_revoke; // 撤回最后设置的航点

    private TextView plan_del; // 删除所有航点

    private TextView plan_save; // 保存

    private ImageView plan_new_close;

    /**
     * This fragment forwards its onCreateView, onResume, onPause, onSaveInstanceState and
     * onDestroy to the matching MapView calls.
     */
    public MapView mapView;

    public ImageView home_navigation_plan;// 跳到航线规划

    public AMap map;
    /**
     * Static handle to the most recently created fragment; onCreateView sets it before initMap
     * passes it to the map controller's init.
     */
    public static HomeMapFragment instance;

    /**
     * Created in startLocation; onDestroy stops and destroys it, so it is non-null only after
     * initData has run.
     */
    private AMapLocationClient mlocationClient;

    private AMapLocationClientOption mLocationOption;

    /**
     * Built in initData over mapUtil. It receives each fix with a non-zero latitude, starts
     * sending when startTrack calls scheduleSend, and is reset by cancelTrack.
     */
    private LocationTracker locationTracker;

    /**
     * Ordered route points being planned; public so other code can load or read a route. Every
     * change here is followed by drawPlan(planNodes) so the map matches the list.
     */
    public LinkedList<LatLng> planNodes = new LinkedList<>(); // 所有点

    /**
     * Markers drawn by drawPlan, one per node; drawPlan removes them all and rebuilds them on
     * every call.
     */
    private LinkedList<Marker> planMarkers = new LinkedList<>();

    /**
     * Lines drawn by drawPlan, one per pair of neighbouring nodes, so n nodes give n - 1 lines;
     * rebuilt on every call.
     */
    private LinkedList<Polyline> planPolylines = new LinkedList<>();

    /**
     * Offline tile layer added in initMap; its visibility follows the stored mapState preference.
     */
    public TileOverlay baseOverlay;

    public View view;

    private ImageView imView;

    /**
     * Inflates the layout, looks up each control and attaches this fragment as its click listener.
     * It does not touch the map object; initMap fetches that later, once the MapView has received
     * onCreate. Because the inflate has a null parent, the root's own layout attributes are not
     * applied at inflate time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        view = inflater.inflate(R.layout.fragment_map2, null);
        mapView = view.findViewById(R.id.main_mapView);
        // MapView needs this onCreate call, with the saved state, before its map is used.
        mapView.onCreate(savedInstanceState);
        map_plan_place = view.findViewById(R.id.map_plan_place);
        plan_edit_place = view.findViewById(R.id.plan_edit_place);
        plan_edit_close = view.findViewById(R.id.plan_edit_close);
        plan_edit_close.setOnClickListener(this);
        plan_edit = view.findViewById(R.id.plan_edit);
        plan_edit.setOnClickListener(this);

        // 航线切换按钮
        plan_edit_use = view.findViewById(R.id.plan_edit_use);
        // When checked, the plan being edited becomes the used route; when unchecked, usedRouteId
        // goes to 0 (none) if the plan being edited is the one in use. A check with no editing plan
        // leaves usedRouteId unchanged.
        plan_edit_use.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (plan_edit_use.isChecked()) {
                    if (planListView.editingPlan != null) {
                        planListView.usedRouteId = planListView.editingPlan.routeId;
                    }
                } else if (planListView.editingPlan != null && planListView.usedRouteId == planListView.editingPlan.routeId) {
                    planListView.usedRouteId = 0;
                }
            }
        });

        // 新航线
        home_top = view.findViewById(R.id.home_top);

        home_top.setOnClickListener(this);

        plan_new_close = view.findViewById(R.id.plan_new_close);
        plan_new_close.setOnClickListener(this);

        plan_revoke = view.findViewById(R.id.plan_revoke);
        plan_revoke.setOnClickListener(this);

        plan_del = view.findViewById(R.id.plan_del);
        plan_del.setOnClickListener(this);

        plan_save = view.findViewById(R.id.plan_save);
        plan_save.setOnClickListener(this);

        // 底部方框

        home_sidebar = view.findViewById(R.id.home_sidebar);

        // 标尺
        scaleRuleText = view.findViewById(R.id.scaleRuleText);
        scaleRule = view.findViewById(R.id.scaleRule);

        // 航线规划
        home_navigation_plan = view.findViewById(R.id.home_navigation_plan);
        home_navigation_plan.setOnClickListener(this);
        plan_help = view.findViewById(R.id.plan_help);
        plan_help.setOnClickListener(this);

        // 设置
        home_setting = view.findViewById(R.id.home_setting);
        home_setting.setOnClickListener(this);

        // 能操控按钮
        controlImageView = view.findViewById(R.id.control_image);
        controlImageView.setOnClickListener(this);
        imView = view.findViewById(R.id.im);
        imView.setOnClickListener(this);
        // The control button shows only for a user who can control or can manage; anyone with
        // neither loses it. LoginManager.currentUser must already be set when the view is created.
        if (!LoginManager.currentUser.canControl() && !LoginManager.currentUser.canManage()) {
            controlImageView.setVisibility(View.GONE);
        } else {
            controlImageView.setVisibility(View.VISIBLE);
        }

        // 放大
        main_plus = view.findViewById(R.id.main_plus);
        main_plus.setOnClickListener(this);

        // 坐标
        home_inset_latlng = view.findViewById(R.id.home_inset_latlng);
        home_inset_latlng.setOnClickListener(this);

        // 缩小
        main_minus = view.findViewById(R.id.main_minus);
        main_minus.setOnClickListener(this);

        // 台次
        main_top_num = view.findViewById(R.id.main_top_num);

        // 高度
        main_run_altitude = view.findViewById(R.id.main_run_altitude);

        // 速度
        main_run_speed = view.findViewById(R.id.main_run_speed);

        // 离起点距离
        main_run_left = view.findViewById(R.id.main_run_left);

        // 经度
        gps_info_long = view.findViewById(R.id.gps_info_long);
        gps_info_lan = view.findViewById(R.id.gps_info_lan);
        gps_info_press = view.findViewById(R.id.gps_info_press);

        // 定位
        main_dw = view.findViewById(R.id.main_dw);
        main_dw.setOnClickListener(this);

        // 信号文字
        main_sign = view.findViewById(R.id.main_sign);

        // 信号图片
        gps_sign = view.findViewById(R.id.gps_sign);

        // 结束
        main_run_stop = view.findViewById(R.id.main_run_stop);
        main_run_stop.setOnClickListener(this);


        // Run-mode top bar whose size onConfigurationChanged switches between portrait and
        // landscape on phones.
        change_run_top = view.findViewById(R.id.change_run_top);
        main_place_start = view.findViewById(R.id.main_place_start);
        main_place_run = view.findViewById(R.id.main_place_run);
        return view;
    }


    /**
     * initMap must run first because the tracker takes mapUtil, which initMap sets. Location
     * starts last, so the first fix already finds locationTracker in place.
     */
    public void initData() {
        initMap();
        locationTracker = new LocationTracker(mapUtil);
        startLocation();
    }

    /**
     * onCreateView has finished by now, so mapView and every looked-up control exist when initData
     * runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * Removes every marker and line from the previous call, then draws the given nodes. The first
     * node gets a start label. Each later node gets a label with the distance from the node before
     * it in kilometres and the bearing from that node in whole degrees, plus a textured 30-wide
     * line back to it. Three nodes give three markers and two lines. A null or empty list only
     * clears the map, and a single node draws just its start marker, with no line and no camera
     * change.
     */
    public void drawPlan(LinkedList<LatLng> planNodes) {
        Stream.of(planMarkers).withoutNulls().forEach(marker -> {
            marker.remove();
        });
        planMarkers.clear();
        Stream.of(planPolylines).withoutNulls().forEach(polyline -> {
            polyline.remove();
        });
        planPolylines.clear();
        if (planNodes == null || planNodes.size() == 0) {
            return;
        }
        if (planNodes.size() == 1) {
            View planNodeMarker = LayoutInflater.from(getActivity()).inflate(R.layout.marker_plan_node, null);
            TextView planNodeInfo = planNodeMarker.findViewById(R.id.plan_node_info);
            planNodeInfo.setText("起点");
            planMarkers.add(
                    map.addMarker(new MarkerOptions().zIndex(9).anchor(0.1f, 0.5f).position(planNodes.get(0)).icon(BitmapDescriptorFactory.fromView(planNodeMarker)))
            );
            return;
        }
        for (int i = 0; i < planNodes.size(); i++) {
            View planNodeMarker = LayoutInflater.from(getActivity()).inflate(R.layout.marker_plan_node, null);
            TextView planNodeInfo = planNodeMarker.findViewById(R.id.plan_node_info);
            LatLng currentNode = planNodes.get(i);
            if (i == 0) {
                planNodeInfo.setText("起点");
                planMarkers.add(
                        map.addMarker(new MarkerOptions().zIndex(9).anchor(0.1f, 0.5f).position(currentNode).icon(BitmapDescriptorFactory.fromView(planNodeMarker)))
                );
            } else {
                LatLng lastNode = planNodes.get(i - 1);
                // calculateLineDistance gives metres, so 2500 m between two nodes becomes 2.5
                // before roundToDecimal formats it for the kilometre label.
                float distance = AMapUtils.calculateLineDistance(lastNode, currentNode);
                float angle = mapUtil.computeBearing(lastNode, currentNode);
                planNodeInfo.setText(AppConfig.roundToDecimal(distance / 1000) + "公里   " + Math.round(angle) + "°");
                planMarkers.addLast(
                        map.addMarker(new MarkerOptions().zIndex(9).anchor(0.05f, 0.5f).position(currentNode).icon(BitmapDescriptorFactory.fromView(planNodeMarker)))
                );
                planPolylines.addLast(
                        map.addPolyline(new PolylineOptions().width(30).add(lastNode, currentNode).zIndex(9).setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.grasp_trace_line)))
                );
                // This runs with the whole node list after each segment, so the final camera
                // change fits every node, including ones added earlier.
                mapUtil.zoomToFit(planNodes, map);
            }
        }
    }

    /**
     * Moves location results onto the looper of the thread that constructs the fragment, where the
     * views are updated. A message with what 100 means no usable fix and carries no object; what
     * 101 carries the AMapLocation itself in obj.
     */
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // 没有信号
                    gps_sign.setBackgroundResource(R.mipmap.new_sign_0);
                    main_sign.setText("0.0m");
                    break;
                case 101:
                    AMapLocation aMapLocation = (AMapLocation) msg.obj;
                    // UNKNOWN, BAD and GOOD each pick a signal icon. Any other value leaves the
                    // previous icon in place.
                    switch (aMapLocation.getGpsAccuracyStatus()) {
                        case AMapLocation.GPS_ACCURACY_UNKNOWN:
                            gps_sign.setBackgroundResource(R.mipmap.new_sign_3);
                            break;
                        case AMapLocation.GPS_ACCURACY_BAD:
                            gps_sign.setBackgroundResource(R.mipmap.new_sign_2);
                            break;
                        case AMapLocation.GPS_ACCURACY_GOOD:
                            gps_sign.setBackgroundResource(R.mipmap.new_sign_1);
                            break;
                    }
                    // Accuracy is shown in metres, formatted through roundToDecimal.
                    main_sign.setText("误差：" + AppConfig.roundToDecimal(aMapLocation.getAccuracy()) + "m");
                    // The flight readouts below change only in RUN mode; outside it, only the
                    // signal icon and error text are refreshed.
                    if (AirportMapController.mode == Mode.RUN) {
                        // Shows the aircraft number held in AppState.
                        main_top_num.setText(AppState.aircraftNumber);
                        if (mapUtil.trail.size() > 0) {
                            // Distance from the first trail point to the current position, in
                            // kilometres. The time estimate is 60 × that distance ÷ the speed in
                            // km/h (the reported m/s × 3.6): 12 km at 20 m/s shows "10min". A speed
                            // of 0 shows "--", which avoids dividing by zero. Nothing is set while
                            // the trail is empty.
                            double startDistance = AppConfig.roundToDecimal(AMapUtils.calculateLineDistance(mapUtil.trail.getFirst(), AirportMapController.localPosition) / 1000);
                            String leftHtml = "<font>" + startDistance + "km     "
                                    + (aMapLocation.getSpeed() > 0 ? "" + Math.round(60 * startDistance / (aMapLocation.getSpeed() * 3.6)) : "--")
                                    + "min</font>";
                            main_run_left.setText(Html.fromHtml(leftHtml));
                        }
                        // Altitude is rounded to whole metres. Speed arrives in metres per second
                        // and is shown in km/h after multiplying by 3.6, so 20 m/s shows 72km/h.
                        main_run_altitude.setText(Math.round(aMapLocation.getAltitude()) + "m");
                        main_run_speed.setText(Math.round(aMapLocation.getSpeed() * 3.6) + "km/h");
                        gps_info_long.setText("经度：" + AppConfig.formatCoordinate(aMapLocation.getLongitude()));
                        gps_info_lan.setText("纬度：" + AppConfig.formatCoordinate(aMapLocation.getLatitude()));
                        // No pressure source is read; this field only ever gets a placeholder.
                        gps_info_press.setText("气压：--");
                    }
                    break;
            }
        }
    };

    // 初始化地图
    private void initMap() {
        // Sets up the map once per view. The controller is initialised with this fragment, the
        // custom style file is found or created, gestures and layers are set, the tile layer is
        // added, and the load, map-click and marker-click listeners are attached.
        map = mapView.getMap();
        mapUtil = AirportMapController.getInstance();
        mapUtil.init(HomeMapFragment.instance, getActivity(), mapView);
        //  设置地图样式
        String customMapPath;
        // The style file lives on external storage when that is mounted, otherwise in the app's
        // private files directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            customMapPath = Environment.getExternalStorageDirectory() + File.separator + "style.data";
        } else {
            customMapPath = getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "style.data";
        }
        File customMapFile = new File(customMapPath);
        // The bundled asset is copied only when no file exists at that path; an existing file is
        // used as it is. copyToSD reports a failure only by printing it, so the style path is set
        // either way.
        if (!customMapFile.exists()) {
            copyToSD(customMapPath);
            map.setCustomMapStylePath(customMapPath);
        } else {
            map.setCustomMapStylePath(customMapPath);
        }

        // 设置地图属性
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.showBuildings(false);
        map.showIndoorMap(false);

        // Zoom is confined to levels 3 through 19.
        map.setMinZoomLevel(3);
        map.setMaxZoomLevel(19);

        // The mapState preference, true when never saved, switches both the custom style and the
        // offline tile layer.
        boolean showState = (boolean) PrefUtil.get(getActivity(), "mapState", true);
        map.setMapCustomEnable(showState);

        // 添加离线地图瓦片
        CachedTileProvider tileProvider = new CachedTileProvider(256, 256);
        // When a builder setter is called twice, the later value is kept. These options therefore
        // carry visible true and zIndex -1, which places the layer below the plan markers and
        // lines at zIndex 9. The setVisible call after adding then applies the preference.
        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions()
                .visible(showState)
                .visible(true)
                .zIndex(0f)
                .tileProvider(tileProvider)
                .zIndex(-1f);
        baseOverlay = map.addTileOverlay(tileOverlayOptions);
        baseOverlay.setVisible(showState);

        // Once the map has loaded, the camera zooms in by one level.
        map.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                map.moveCamera(CameraUpdateFactory.zoomIn());
            }
        });
        // 点击地图上的点
        map.setOnMapClickListener(new AMap.OnMapClickListener() {
            // 地图点击事件
            @Override
            public void onMapClick(LatLng latLng) {
                // In NEW_PLAN, every tap on the map adds a node. In EDIT_PLAN, a tap adds one only
                // while map_plan_place is visible, which the plan_edit button turns on. In any
                // other mode the tap is ignored.
                if (PlanListView.planMode == PlanListView.PlanMode.NEW_PLAN) {
                    planNodes.addLast(latLng);
                    drawPlan(planNodes);
                } else if (PlanListView.planMode == PlanListView.PlanMode.EDIT_PLAN) {
                    if (map_plan_place.getVisibility() == View.VISIBLE) {
                        planNodes.addLast(latLng);
                        drawPlan(planNodes);
                    }
                }
            }
        });

        // 点击图标上的点
        map.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // 点击轨迹图标
                if (marker.getZIndex() == 12f && marker.getTitle().equals("self")) {
                    boolean isVisible = mapUtil.pathLine.isVisible();
                    mapUtil.pathLine.setVisible(!isVisible);

                } else if (PlanListView.planMode == PlanListView.PlanMode.NEW_PLAN) {
                    // 两个模式
                    planNodes.addLast(marker.getPosition());
                    drawPlan(planNodes);
                } else if (PlanListView.planMode == PlanListView.PlanMode.EDIT_PLAN) {
                    if (map_plan_place.getVisibility() == View.VISIBLE) {
                        planNodes.addLast(marker.getPosition());
                        drawPlan(planNodes);
                    }
                } else {
                    String snippet = marker.getSnippet();
                    // 点击医院图标
                    if (null != snippet && snippet.contains("Y")) {
                        if (!MainActivity.drawer.isDrawerOpen(Gravity.START)) {
                            handleHospitalData(snippet);
                        }
                    } else {
                        //点击航空站图标
                        Object object = marker.getObject();
                        // Airport markers carry an AirportCluster as their object. A cluster of
                        // one loads that airport directly; a larger one opens a list to pick from.
                        if (null != object && !MainActivity.drawer.isDrawerOpen(Gravity.START)) {
                            AirportMapController.AirportCluster airPortCluster = (AirportMapController.AirportCluster) object;
                            if (airPortCluster.airports.size() == 1) {
                                String curAirportID = airPortCluster.airports.get(0).code;
                                getPortInfoById(curAirportID);
                            } else {
                                showCustomPortList(airPortCluster, marker);
                            }
                        }
                    }
                }

                return true;
            }
        });
    }

    /**
     * On phones only, the run top bar fills the width in portrait and wraps its content in
     * landscape; on tablets it is left as laid out.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!AppConfig.isTablet) {
            ViewGroup.LayoutParams layoutParams = change_run_top.getLayoutParams();
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            change_run_top.setLayoutParams(layoutParams);
        }
    }


    /**
     * Each lifecycle callback from here to onDestroy forwards to the same MapView method, so the
     * map view pauses, resumes, saves and releases its state with the fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Releases the map view, then stops and destroys the location client. mlocationClient is only
     * created by initData, so this relies on onActivityCreated having run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        mlocationClient.stopLocation();
        mlocationClient.onDestroy();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.i("ZMING", "HomeMapFragment_onViewStateRestored: ");
    }

    /**
     * When the view is torn down during a task, the task is cancelled on the server. The stored
     * taskId reads -1 when never saved and 0 after a task has ended or been cleared, and both mean
     * no task. Any other value, for example 57, is copied into AppState.taskId and sent with the
     * cancel request.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        int storedTaskId = (int) PrefUtil.get(getActivity(), "taskId", -1);
        if (storedTaskId != 0 && storedTaskId != -1) {
            AppState.taskId = storedTaskId;
            cancelTrack("aircraftTaskService_cancelAircraftTask");
        }

    }

    /**
     * Receives each fix from the client started in startLocation. View changes go through
     * uiHandler, while the tracker is called here directly.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // A latitude of exactly 0 is treated like a missing fix. Only fixes that pass reach
            // locationTracker.
            if (aMapLocation.getLatitude() == 0) {
                uiHandler.obtainMessage(100).sendToTarget();
            } else {
                uiHandler.obtainMessage(101, aMapLocation).sendToTarget();
                locationTracker.onLocationChanged(aMapLocation);
            }
        } else {
            uiHandler.obtainMessage(100).sendToTarget();
        }
    }

    // 复制到sd卡里
    private void copyToSD(String path) {
        // Streams the bundled style.data asset to path in 1 KB chunks. try-with-resources closes
        // both streams, including when an IOException is caught and printed.
        try (InputStream is = getResources().getAssets().open("style.data");
             FileOutputStream fos = new FileOutputStream(new File(path))) {
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for a task for the current user and aircraft, sending an empty list field.
     * Reply code 0 stores the task id in AppState and in preferences, records the aircraft type
     * and calls startTrack. Code -1 ends the task held in AppState.taskId, and code 2 stores 0 as
     * the task id. A missing code reads as -2 and, like any other code, changes nothing. A network
     * failure only shows a toast.
     */
    public void getTrackTask() {
        ArrayList<Integer> list = new ArrayList<>();
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("uid", "" + LoginManager.currentUser.getUid());
        requestParams.put("aircraftNumber", AppState.aircraftNumber);
        requestParams.put("list", list);
        ApiClient.getInstance().request("aircraftTaskService_getAircraftTask", requestParams, new ApiClient.ResponseCallback() {
            @Override
            public void onFailure(String errorMsg) {
                StatusBarUtil.showToast(MainActivity.context, "轨迹创建失败,请检查网络!");
            }

            @Override
            public void onSuccess(JSONObject responseData) {
                int code = responseData.optInt("code", -2);
                if (code == 0) {
                    // A reply with no taskId yields -1, which is still stored and passed to
                    // startTrack.
                    int taskId = responseData.optInt("taskId", -1);
                    AppState.taskId = taskId;
                    AppState.aircraftType = responseData.optInt("aircraftType");
                    PrefUtil.put(GDApp.app, "taskId", taskId);
                    startTrack(taskId);
                } else if (code == -1) {
                    cancelTrack("aircraftTaskService_endAircraftTask");
                } else if (code == 2) {
                    PrefUtil.put(MainActivity.context, "taskId", 0);
                }
            }
        });
    }

    /**
     * Lists the airports of one cluster in the dialog from showCustomPortList. setCluster must run
     * before the adapter is attached, because getCount reads the cluster. One instance is reused
     * for every dialog, so each call replaces the previous cluster and dialog.
     */
    class PortListAdapter extends BaseAdapter {
        private AirportMapController.AirportCluster cluster;
        private Dialog portDialog;

        @Override
        public int getCount() {
            return cluster.airports.size();
        }

        /**
         * Items are identified by their position only; getView reads the airport itself.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh row on each call; convertView is not reused.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            final AirportMapController.AirportInfo clusterItem = cluster.airports.get(position);

            // Type 1 airports use one row layout, and every other type uses the second.
            if (clusterItem.type == 1) {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_port_item, null);
            } else {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_port_item2, null);
            }

            TextView text = itemView.findViewById(R.id.item_port_name);
            text.setText("   " + clusterItem.name);
            // Tapping a row loads that airport's details and closes the dialog passed in
            // setCluster.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPortInfoById(clusterItem.code);
                    portDialog.dismiss();
                }
            });
            return itemView;
        }

        public void setCluster(AirportMapController.AirportCluster cluster, Dialog portDialog) {
            this.cluster = cluster;
            this.portDialog = portDialog;
            // Refreshes a list view that is still bound to this adapter from an earlier dialog.
            this.notifyDataSetChanged();
        }
    }

    /**
     * Centres the camera on the cluster marker and opens the airport list dialog only when that
     * animation finishes; if the animation is cancelled, no dialog appears.
     */
    private void showCustomPortList(final AirportMapController.AirportCluster cluster, final Marker marker) {
        Log.i("ZMING", "showCustomPortList: ");
        map.animateCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()), new AMap.CancelableCallback() {
            @Override
            public void onFinish() {
                Log.i("ZMING", "onFinish: ");
                final CommonDialog portDialog = new CommonDialog(getActivity());
                View layoutView;
                ListView portLV;
                // Tablets get a dialog sized with 600 and 400, centred and shifted by -200 through
                // reSetXY. Phones get one sized from the full screen width and half the screen
                // height, placed at the bottom.
                if (AppConfig.isTablet) {
                    layoutView = LayoutInflater.from(getActivity()).inflate(R.layout.port_list, null);
                    portLV = layoutView.findViewById(R.id.layout_port_list);
                    portDialog.setLayoutHeightWidth(600, 400);
                    portDialog.setDialogGravity(CommonDialog.DialogGravity.CENTER);
                    portDialog.reSetXY(0, -200);
                    portDialog.setLayoutView(layoutView);
                    portDialog.show();
                } else {
                    layoutView = LayoutInflater.from(getActivity()).inflate(R.layout.port_list_phone, null);
                    portLV = layoutView.findViewById(R.id.layout_port_list_phone);
                    portDialog.setLayoutHeightWidth(StatusBarUtil.screenWidth, StatusBarUtil.screenHeight / 2);
                    portDialog.setDialogGravity(CommonDialog.DialogGravity.CENTERBOTTOM);
                    portDialog.setLayoutView(layoutView);
                    portDialog.show();
                }
                // Built once and reused across dialogs.
                if (portListAdapter == null) {
                    portListAdapter = new PortListAdapter();
                }
                portListAdapter.setCluster(cluster, portDialog);
                portLV.setAdapter(portListAdapter);
            }

            @Override
            public void onCancel() {
                Log.i("ZMING", "onCancel: ");
            }
        });

    }

    /**
     * Every Y is stripped from the snippet and the rest is parsed as the id, so Y12 becomes 12.
     * The first hospital with that id in AirportMapController.hospitals is handed to
     * HospitalActivity through its static field before the activity starts.
     */
    private void handleHospitalData(String snippet) {
        Integer rawID = Integer.valueOf(snippet.replace("Y", ""));
        HospitalActivity.hospital = Stream.of(AirportMapController.hospitals).withoutNulls()
                .filter(element -> element.id == rawID)
                .findFirst()
                .get();
        startActivity(new Intent(getActivity(), HospitalActivity.class));
    }

    /**
     * Fetches all details for one airport. On code 0 the reply is parsed into an AirportInfoBean,
     * placed in AirportActivity's static field, and that activity opens; any other code or a
     * failure does nothing visible.
     */
    private void getPortInfoById(String curAirportID) {
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("airportId", curAirportID);
        ApiClient.getInstance().request("airportInfoService_getAirportAllInfoService", requestParams, new ApiClient.ResponseCallback() {
            @Override
            public void onFailure(String errorMsg) {

            }

            @Override
            public void onSuccess(JSONObject responseData) {
                int infoCheck = responseData.optInt("code");
                if (infoCheck == 0) {
                    LogUtil.log("ZMING", responseData.toString());
                    AirportActivity.airport = new AirportInfoBean().fromJson(responseData);
                    Intent intent = new Intent(getActivity(), AirportActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    // 航线取消
    private void cancelTrack(String apiName) {
        // apiName selects the server operation: cancel when the view is torn down, end from the
        // stop button or getTrackTask. Both send AppState.taskId as text and share the same
        // success handling. A failure only shows a toast and leaves the task and RUN mode in
        // place.
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("taskId", "" + AppState.taskId);
        ApiClient.getInstance().request(apiName, requestParams, new ApiClient.ResponseCallback() {
            @Override
            public void onFailure(String errorMsg) {
                StatusBarUtil.showToast(MainActivity.context, "无网络连接!!");
            }

            @Override
            public void onSuccess(JSONObject responseData) {
                // A missing code reads as -1 and is treated as failure. On 0 the stored task is
                // reset to 0, the UI returns to START mode, phones go back to portrait, and the
                // record screen opens. MainActivity.context stands in for getActivity(), which is
                // null when the reply to onDestroyView's cancel arrives.
                int checkResult = responseData.optInt("code", -1);
                if (checkResult == 0) {
                    Log.w("gg", "=======getActivity()======" + getActivity());
                    PrefUtil.put(MainActivity.context, "taskId", 0);
                    StatusBarUtil.showToast(MainActivity.context, "飞行计划已经结束!");
                    locationTracker.reset();
                    main_place_run.setVisibility(View.GONE);
                    MainActivity.base_board.setVisibility(View.VISIBLE);
                    BRManager.sendBroadcast("start_page");
                    AirportMapController.mode = Mode.START;

                    if (!AppConfig.isTablet) {
                        MainActivity.context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                    // The record screen gets the task, the aircraft and the times. alltime is the
                    // span from AppState.startTime to now, so for a task started 5,400,000 ms
                    // earlier, 90 minutes' worth of milliseconds go to formatDuration.
                    Intent intent = new Intent(MainActivity.context, RecordShowActivity.class);
                    intent.putExtra("taskId", AppState.taskId);
                    intent.putExtra("aircraftNumber", AppState.aircraftNumber);
                    intent.putExtra("starttime", AppState.startTime);
                    long currentTimeMillis = System.currentTimeMillis();
                    intent.putExtra("endtime", currentTimeMillis);
                    intent.putExtra("alltime", AppConfig.formatDuration(currentTimeMillis - AppState.startTime));
                    intent.putExtra("data", AppConfig.formatDate(AppState.startTime));
                    MainActivity.context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Opens a dialog for typing one route point as degrees, minutes and seconds: the first three
     * fields are longitude and the last three latitude. The confirm button validates them,
     * converts them to decimal degrees, runs the point through the coordinate converter and
     * appends it to planNodes.
     */
    private void showInsetLatLng() {
        final CommonDialog insetDialog = new CommonDialog(getContext());
        View insetView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_latlng, null);
        final EditText inset1 = insetView.findViewById(R.id.inset1);
        final EditText inset2 = insetView.findViewById(R.id.inset2);
        final EditText inset3 = insetView.findViewById(R.id.inset3);
        final EditText inset4 = insetView.findViewById(R.id.inset4);
        final EditText inset5 = insetView.findViewById(R.id.inset5);
        final EditText inset6 = insetView.findViewById(R.id.inset6);


        // Next, done or go on the keyboard moves focus from each field to the following one, from
        // longitude degrees through to latitude seconds; the last field has no such listener.
        inset1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO) {
                    inset2.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });
        inset2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO) {
                    inset3.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });
        inset3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO) {
                    inset4.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });
        inset4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO) {
                    inset5.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });
        inset5.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO) {
                    inset6.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });

        insetDialog.setLayoutView(insetView);
        insetDialog.setAni(R.style.plan_dialog);
        // The insert-coordinates button is hidden while the dialog is showing and restored when it
        // closes, so it cannot be tapped again in the meantime.
        insetDialog.setStateChangedListener(new CommonDialog.StateChangedListener() {
            @Override
            public void onStateChanged(boolean state) {
                if (state) {
                    home_inset_latlng.setVisibility(View.GONE);
                } else {
                    home_inset_latlng.setVisibility(View.VISIBLE);
                }
            }
        });
        // 保存
        insetView.findViewById(R.id.plan_inset_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lngDegText = inset1.getText().toString().trim();
                String lngMinText = inset2.getText().toString().trim();
                String lngSecText = inset3.getText().toString().trim();
                String latDegText = inset4.getText().toString().trim();
                String latMinText = inset5.getText().toString().trim();
                String latSecText = inset6.getText().toString().trim();
                // All six fields must be filled; otherwise a toast asks for a complete coordinate
                // and nothing is added.
                if (!TextUtils.isEmpty(lngDegText) && !TextUtils.isEmpty(lngMinText) && !TextUtils.isEmpty(lngSecText)
                        && !TextUtils.isEmpty(latDegText) && !TextUtils.isEmpty(latMinText) && !TextUtils.isEmpty(latSecText)) {
                    double lngDegrees = Double.valueOf(lngDegText);
                    // Degrees must lie strictly between -180 and 180, so 180 itself is refused.
                    // Each failed check clears the bad field, focuses it and stops.
                    if (lngDegrees >= 180 || lngDegrees <= -180) {
                        Toast.makeText(getActivity(), "经度超出范围180～-180,请重新输入！", Toast.LENGTH_SHORT).show();
                        inset1.setText("");
                        inset1.requestFocus();
                        return;
                    }
                    // Minutes and seconds are accepted only below 60.
                    if (Integer.valueOf(lngMinText) >= 60) {
                        Toast.makeText(getActivity(), "请重新输入0～59之间的数字！", Toast.LENGTH_SHORT).show();
                        inset2.setText("");
                        inset2.requestFocus();
                        return;
                    }
                    // Degrees, minutes and seconds are summed as deg + min/60 + sec/3600. For
                    // example, 116, 23, 24 gives 116 + 0.38333 + 0.00667 = 116.39. Below a negative
                    // degree they are taken away: -116, 23, 24 gives -116.39.
                    double lngMinutes = Double.valueOf(lngMinText) / 60D;
                    if (Integer.valueOf(lngSecText) >= 60) {
                        Toast.makeText(getActivity(), "请重新输入0～59之间的数字！", Toast.LENGTH_SHORT).show();
                        inset3.setText("");
                        inset3.requestFocus();
                        return;
                    }
                    double lngSeconds = Double.valueOf(lngSecText) / 3600D;
                    // The sign comes from the text rather than the number, so -0 with 30 minutes
                    // and 0 seconds gives -0.5, not 0.5.
                    double longitude = lngDegText.startsWith("-") ? lngDegrees - lngMinutes - lngSeconds : lngDegrees + lngMinutes + lngSeconds;
                    double latDegrees = Double.valueOf(latDegText);
                    // Latitude degrees must lie strictly between -90 and 90.
                    if (latDegrees >= 90 || latDegrees <= -90) {
                        Toast.makeText(getActivity(), "伟度超出范围,请重新输入！", Toast.LENGTH_SHORT).show();
                        inset4.setText("");
                        inset4.requestFocus();
                        return;
                    }
                    if (Integer.valueOf(latMinText) >= 60) {
                        Toast.makeText(getActivity(), "请重新输入0～59之间的数字！", Toast.LENGTH_SHORT).show();
                        inset5.setText("");
                        inset5.requestFocus();
                        return;
                    }
                    double latMinutes = Double.valueOf(latMinText) / 60D;
                    if (Integer.valueOf(latSecText) >= 60) {
                        Toast.makeText(getActivity(), "请重新输入0～59之间的数字！", Toast.LENGTH_SHORT).show();
                        inset6.setText("");
                        inset6.requestFocus();
                        return;
                    }
                    double latSeconds = Double.valueOf(latSecText) / 3600D;
                    double latitude = latDegText.startsWith("-") ? latDegrees - latMinutes - latSeconds : latDegrees + latMinutes + latSeconds;
                    // LatLng takes latitude first.
                    LatLng sourceLatLng = new LatLng(latitude, longitude);
                    // The typed point passes through coordConverter, and the converted point is
                    // the one added.
                    LatLng latLng = AirportMapController.coordConverter.coord(sourceLatLng).convert();
                    // Only the two planning modes add the point and close the dialog; in EDIT_PLAN
                    // this does not depend on map_plan_place being visible, unlike a map tap. In
                    // any other mode the dialog stays open.
                    if (PlanListView.planMode == PlanListView.PlanMode.NEW_PLAN) {
                        // 两个模式
                        planNodes.addLast(latLng);
                        drawPlan(planNodes);
                        insetDialog.dismiss();
                    } else if (PlanListView.planMode == PlanListView.PlanMode.EDIT_PLAN) {
                        planNodes.addLast(latLng);
                        drawPlan(planNodes);
                        insetDialog.dismiss();
                    }
                } else {
                    Toast.makeText(getActivity(), "请输入完整的坐标！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The dialog opens under the home_top strip.
        insetDialog.showBelow(home_top);
    }

    /**
     * Tells the server to begin the task. On code 0, the trail is cleared and the start time taken
     * before the tracker starts sending, so the run readout measures from this task's first point
     * and the record screen's duration starts now. Then the run panel replaces the base board, RUN
     * mode is set and, on phones, the orientation is freed. Other codes leave the mode unchanged,
     * and a failure only shows a toast.
     */
    private void startTrack(final int taskId) {
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("taskId", "" + taskId);
        ApiClient.getInstance().request("aircraftTaskService_beginAircraftTask", requestParams, new ApiClient.ResponseCallback() {
            @Override
            public void onFailure(String errorMsg) {
                StatusBarUtil.showToast(MainActivity.context, "轨迹创建失败,请检查网络!");
            }

            @Override
            public void onSuccess(JSONObject responseData) {
                int checkResult = responseData.optInt("code", -1);
                if (checkResult == 0) {
                    StatusBarUtil.showToast(MainActivity.context, "开启飞行任务!");
                    mapUtil.trail.clear();
                    AppState.startTime = System.currentTimeMillis();
                    locationTracker.scheduleSend();

                    main_place_run.setVisibility(View.VISIBLE);
                    MainActivity.base_board.setVisibility(View.GONE);
                    BRManager.sendBroadcast("run_page");
                    AirportMapController.mode = Mode.RUN;
                    if (!AppConfig.isTablet) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                }
            }
        });

    }

    // 设置标尺
    public void setScaleRule(float width, String scale) {
        // width is used directly as the ruler width in pixels, truncated to an int.
        ViewGroup.LayoutParams layoutParams = scaleRule.getLayoutParams();
        layoutParams.width = (int) width;
        scaleRuleText.setText(scale);
        scaleRule.setLayoutParams(layoutParams);
    }

    /**
     * Leaves plan editing. Both plan panels hide, the nodes are cleared so drawPlan removes their
     * markers and lines, the host closes the plan panel and the route list is refreshed.
     */
    public void editPlanClose() {
        map_plan_place.setVisibility(View.GONE);
        plan_edit_place.setVisibility(View.GONE);
        planNodes.clear();
        drawPlan(planNodes);
        onSetAndControlclickListener.closePlanPanel();
        planListView.planAdapter.notifyDataSetChanged();
    }

    /**
     * Closing a new plan with no nodes just closes the panel; with nodes, it asks to save first.
     * Closing an edited plan always asks to save the changes. In any other mode nothing happens.
     */
    public void editNewPlanClose() {
        if (PlanListView.planMode == PlanListView.PlanMode.NEW_PLAN) {
            if (planNodes.size() == 0) {
                // 隐藏面板
                onSetAndControlclickListener.closePlanPanel();
            } else {
                planListView.showSaveNewPlanDialog();
            }
        } else if (PlanListView.planMode == PlanListView.PlanMode.EDIT_PLAN) {
            planListView.showSaveModificationDialog();
        }
    }

    /**
     * Host callbacks for panels and screens outside this fragment; only the settings button checks
     * it for null.
     */
    public OnControlClickListener onSetAndControlclickListener;

    public void setOnSetAndControlclickListener(OnControlClickListener onSetAndControlclickListener) {
        this.onSetAndControlclickListener = onSetAndControlclickListener;
    }

    /**
     * Implemented by the host to react to buttons on this screen.
     */
    public interface OnControlClickListener {
        void toggleControl();

        void openSettings();

        void closePlanPanel();

        void openMessages();

        void onPlanClosed();
    }

    /**
     * Dispatches every button tap by view id; ids without a case are ignored.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.home_navigation_plan:
                // 显示面板
                onSetAndControlclickListener.closePlanPanel();
                break;
            case R.id.plan_edit_close:
                editPlanClose();
                break;
            case R.id.plan_new_close:// 新航线关闭
                editNewPlanClose();
                break;
            case R.id.plan_edit:// 编辑
                // Enters editing of the chosen plan. map_plan_place becomes visible, which lets
                // map and marker taps add nodes in EDIT_PLAN; the help and coordinate buttons
                // appear and the plan entry button hides.
                map_plan_place.setVisibility(View.VISIBLE);
                plan_edit_place.setVisibility(View.GONE);
                plan_help.setVisibility(View.VISIBLE);
                home_navigation_plan.setVisibility(View.GONE);
                home_inset_latlng.setVisibility(View.VISIBLE);
                break;
            case R.id.plan_del:// 新航线删除全部
                // Removes every node and redraws, which clears the route from the map.
                planNodes.clear();
                drawPlan(planNodes);
                break;
            case R.id.plan_revoke:// 新航线删除单个
                // Removes only the last node; the redraw runs even when the list was already
                // empty.
                if (planNodes.size() > 0) {
                    planNodes.removeLast();
                }
                drawPlan(planNodes);
                break;
            // New plans open the save dialog and edited plans the save-changes dialog; in other
            // modes the button does nothing.
            case R.id.plan_save:
                // 如果是新航线
                if (PlanListView.planMode == PlanListView.PlanMode.NEW_PLAN) {
                    planListView.showSaveNewPlanDialog();
                    // 如果是编辑旧航线
                } else if (PlanListView.planMode == PlanListView.PlanMode.EDIT_PLAN) {
                    planListView.showSaveModificationDialog();
                }
                break;
            case R.id.plan_help:// 操作手册
                // The help sheet fills the screen, and a tap anywhere on it closes it.
                final CommonDialog helpDialog = new CommonDialog(getActivity());
                View helpView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_help, null);
                helpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helpDialog.dismiss();
                    }
                });
                helpDialog.setLayoutView(helpView);
                helpDialog.showFullScreen();
                break;
            case R.id.main_run_stop: // 结束轨迹
                // The stop button uses the end operation rather than cancel.
                cancelTrack("aircraftTaskService_endAircraftTask");
                break;
            case R.id.main_dw:// 定位回中心位置
                // Returns the camera to the current position through the map helper.
                mapUtil.recenter();
                break;
            case R.id.home_setting:// 设置
                if (onSetAndControlclickListener != null) {
                    onSetAndControlclickListener.openSettings();
                }
                break;
            case R.id.home_inset_latlng:// 插入经纬度
                showInsetLatLng();
                break;
            case R.id.control_image: // 能操控
                onSetAndControlclickListener.toggleControl();
                break;
            case R.id.im:
                onSetAndControlclickListener.openMessages();
                break;
            case R.id.main_plus: //放大
                mapUtil.zoomIn();
                break;
            case R.id.main_minus: //缩小
                mapUtil.zoomOut();
                break;
        }
    }

    /**
     * Starts high-accuracy positioning with a fix every 2000 ms, delivered to this fragment's
     * onLocationChanged. The client is kept in mlocationClient so onDestroy can stop it.
     */
    private void startLocation() {
        // 开启定位
        // 初始化定位
        mlocationClient = new AMapLocationClient(getContext());
        // 初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        // 设置定位回调监听
        mlocationClient.setLocationListener(this);
        // 设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        // 设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mlocationClient.startLocation();
    }
}
