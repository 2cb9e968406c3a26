/*
 * Replays a recorded flight track for one task on an AMap map. When the map finishes loading, a
 * handler message starts a request for the task's track points. The response fills a shared path
 * list and a parallel list of location records, which are drawn as a polyline with start, end and
 * moving markers. A play button starts, pauses or restarts a TraceRePlay on its own thread, whose
 * callbacks move the marker, grow a red polyline and show each point's readings, while a seek bar
 * sets the replay speed. The flags isstart and iFirstOver carry the play state and are shared by
 * the button, the seek bar, the replay listener and onDestroy.
 */
package com.pelnolio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlayOptions;
import com.pelnolio.Manger.ApiClient;
import com.pelnolio.beans.AoPoTraceLocation;
import com.pelnolio.record.point.TraceRePlay;
import com.pelnolio.utils.AirportMapController;
import com.pelnolio.utils.AppConfig;
import com.pelnolio.utils.PrefUtil;
import com.pelnolio.utils.StatusBarUtil;
import com.pelnolio.views.CachedTileProvider;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to its own map so that the load event starts data loading and the first finished camera
 * move records the zoom used to re-center.
 */
public class RecordShowActivity extends BaseActivity implements
        AMap.OnCameraChangeListener, AMap.OnMapLoadedListener {
    private MapView mMapView;
    private AMap mAMap;
    /**
     * Points to the same list object as AirportMapController.pathPoints once setupRecord runs; it
     * holds map-converted coordinates in response order.
     */
    private List<LatLng> mGraspLatLngList;
    /**
     * True until the first onCameraChangeFinish, so mZoom keeps only the zoom of that first
     * settled camera position.
     */
    private boolean isComeIn = true;
    private float mZoom;
    /**
     * True while a replay is playing; the play button, the seek bar and onFinish read or change
     * it.
     */
    private boolean isstart = false;
    /**
     * Set when a replay reaches its end, so the next press creates a new replay instead of
     * resuming; pausing clears it.
     */
    private boolean iFirstOver = false;
    /**
     * The thread running the latest replay; onDestroy interrupts it.
     */
    Thread thread;
    private TextView lat_view, leng_view, source_view;
    private TextView location_type;
    /**
     * Raw GPS records kept index for index with the path points, so the replay's point index also
     * selects the record whose readings are shown.
     */
    private List<AoPoTraceLocation> traceList;

    // 平滑移动用到的类
    private TraceRePlay mRePlay;

    /**
     * Drawn at zIndex 4 over the full track; during replay its points are replaced by the part
     * already played.
     */
    private Polyline mGraspPolyline;
    private Marker mGraspStartMarker;
    private Marker mGraspEndMarker;
    /**
     * The moving icon; it starts at the first point and follows each replayed point.
     */
    private Marker mGraspRoleMarker;
    private static final int AMAP_LOADED = 2;

    private TextView dataTextView, lengthTextView, startTextView, endTextView,
            alltimeTextView, aircraft_typeView;
    /**
     * Track duration spread over the points to get the per-point interval; initView replaces the
     * default with endtime minus starttime.
     */
    private long allTime = 1000;

    private ImageView startImageView;
    private int taskId;
    private String aircraftNumber;
    /**
     * Speed factor from the seek bar: the per-point interval is divided by it, so larger values
     * replay faster. Zero is treated as one.
     */
    private int changeNum = 10;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AMAP_LOADED:
                    getHistoryByTaskId();
                    break;

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, R.color.black);
        if (!AppConfig.isTablet) {
            //强制为竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_move);
        mMapView = findViewById(R.id.map);
        // The map view must receive onCreate before initMap calls getMap on it.
        mMapView.onCreate(savedInstanceState);
        // initView reads the task id and aircraft number used by the request that the map load
        // event triggers, so it runs before initMap registers that listener.
        initView();
        initMap();
    }

    private void initMap() {
        // Only the first call fetches the map and sets it up, so listeners and the tile overlay
        // are added once.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            mAMap.getUiSettings().setZoomControlsEnabled(false);
            mAMap.setOnMapLoadedListener(this);
            mAMap.setOnCameraChangeListener(this);// 对amap添加移动地图事件监听器

            mAMap.getUiSettings().setScaleControlsEnabled(true);// 显示比例尺控件
            // Turning every gesture off and then re-enabling zoom and scroll leaves rotate and
            // tilt disabled; reversing the order would leave every gesture off.
            mAMap.getUiSettings().setAllGesturesEnabled(false);
            mAMap.getUiSettings().setZoomGesturesEnabled(true);
            mAMap.getUiSettings().setScrollGesturesEnabled(true);
            mAMap.getUiSettings().setLogoPosition(
                    AMapOptions.LOGO_POSITION_BOTTOM_LEFT);// 设置地图logo显示在左下方
            boolean mapState = (Boolean) PrefUtil.get(this, "mapState",
                    true);
            Log.w("gg", "=====mapState=========" + mapState);
            // The stored preference defaults to true, so the cached tile layer is added unless it
            // was turned off. Its final zIndex is -1, the last value set, which places it under
            // the track.
            if (mapState) {
                TileOverlayOptions tileOverlayOptions = new TileOverlayOptions()
                        .visible(mapState).visible(true).zIndex(0)
                        .tileProvider(new CachedTileProvider(256, 256))
                        .zIndex(-1);
                mAMap.addTileOverlay(tileOverlayOptions);

            }
        }
    }


    private void initView() {
        dataTextView = findViewById(R.id.move_data);
        lengthTextView = findViewById(R.id.move_length);
        startTextView = findViewById(R.id.start_time);
        endTextView = findViewById(R.id.end_time);
        alltimeTextView = findViewById(R.id.all_time);
        aircraft_typeView = findViewById(R.id.aircraft_type);
        lat_view = findViewById(R.id.lat_view);
        ImageView back = findViewById(R.id.move_back);
        leng_view = findViewById(R.id.leng_view);
        location_type = findViewById(R.id.location_type);
        source_view = findViewById(R.id.source_view);
        startImageView = findViewById(R.id.start);
        ImageView backMapCenter = findViewById(R.id.back);
        Intent intent = getIntent();
        // Every value shown or used later comes from the launching intent's extras.
        taskId = intent.getExtras().getInt("taskId");
        aircraftNumber = intent.getExtras().getString("aircraftNumber");
        dataTextView.setText(intent.getExtras().getString("data"));
        startTextView.setText(AppConfig.formatTime(intent.getExtras()
                .getLong("starttime")) + "");
        endTextView.setText(AppConfig.formatTime(intent.getExtras()
                .getLong("endtime")) + "");
        alltimeTextView.setText(intent.getExtras().getString("alltime"));
        aircraft_typeView.setText(aircraftNumber);
        location_type.setText("定位方式:");
        source_view.setText("来源:");
        lat_view.setText("纬度:");
        leng_view.setText("经度:");
        // Example: starttime 1,000,000 and endtime 1,600,000 give allTime 600,000.
        allTime = intent.getExtras().getLong("endtime")
                - intent.getExtras().getLong("starttime");
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SeekBar seekBar = findViewById(R.id.seekBar);


        seekBar.setProgress(changeNum);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                changeNum = progress;
                if (mRePlay != null) {
                    // A paused or finished replay stays as it is; only a playing one is woken.
                    if (isstart) {
                        mRePlay.resume();
                    }
                    // The interval is allTime divided by the point count, then divided by the new
                    // progress, each rounded to a whole number. For example, 600,000 over 300
                    // points gives 2000, and progress 10 gives 200.
                    mRePlay.setIntervalMillis(Long.parseLong(division(Long
                            .parseLong(division(allTime,
                                    mGraspLatLngList.size())), progress)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        backMapCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fits the camera to every track point, then restores the zoom captured on the
                // first camera move.
                mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getBounds(), 1));
                mAMap.moveCamera(CameraUpdateFactory.zoomTo(mZoom));
            }
        });

        startImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pausing restores zoom and scroll gestures, which onPoint turns off during play,
                // and clears iFirstOver.
                if (isstart) {
                    if (mRePlay != null)
                        mRePlay.pause();
                    startImageView
                            .setBackgroundResource(R.mipmap.start_move);
                    isstart = false;
                    iFirstOver = false;
                    mAMap.getUiSettings().setAllGesturesEnabled(false);
                    mAMap.getUiSettings().setZoomGesturesEnabled(true);
                    mAMap.getUiSettings().setScrollGesturesEnabled(true);

                } else {
                    // After a finished replay, a fresh TraceRePlay starts from the first point
                    // with an empty played path.
                    if (iFirstOver) {
                        startMove();
                    } else {
                        if (mRePlay != null) {
                            mRePlay.resume();
                        } else {
                            // On the very first play, a green copy of the whole track is drawn at
                            // zIndex 3, below the grasp polyline, so the full route stays visible
                            // while that polyline shows only the played part.
                            mAMap.addPolyline((new PolylineOptions())
                                    .color(getResources().getColor(R.color._62ab76))
                                    .width(20).addAll(mGraspLatLngList).zIndex(3));
                            startMove();
                        }

                    }
                    mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getBounds(), 1));
                    mAMap.moveCamera(CameraUpdateFactory.zoomTo(mZoom));
                    startImageView
                            .setBackgroundResource(R.mipmap.stop_move);
                    isstart = true;


                }

            }
        });

    }

    private TraceRePlay rePlayTrace(List<LatLng> latLngs, final Marker roleMarker) {
        // Collects the points played by this replay only; each onPoint appends to it and redraws
        // the grasp polyline from it.
        final List<LatLng> all = new ArrayList<LatLng>();
        all.clear();
        // The starting interval follows the same formula as the seek bar, using the current
        // changeNum.
        TraceRePlay replay = new TraceRePlay(latLngs, Long.parseLong(division(
                Long.parseLong(division(allTime, mGraspLatLngList.size())),
                changeNum)),
                new TraceRePlay.PlayListener() {

                    // Resets the button and flags so the next press restarts, puts the coordinate
                    // text back to white, and gives back zoom and scroll gestures.
                    @Override
                    public void onFinish() {
                        android.util.Log.w("oo", "======onTraceUpdateFinish===========");
                        startImageView
                                .setBackgroundResource(R.mipmap.start_move);
                        isstart = false;
                        iFirstOver = true;
                        lat_view.setTextColor(getResources().getColor(R.color.white));
                        leng_view.setTextColor(getResources().getColor(R.color.white));
                        if(AppConfig.isTablet){
                            lat_view.setTextSize(14);
                            leng_view.setTextSize(14);
                        }else{
                            lat_view.setTextSize(11);
                            leng_view.setTextSize(11);
                        }
                        mAMap.getUiSettings().setAllGesturesEnabled(false);
                        mAMap.getUiSettings().setZoomGesturesEnabled(true);
                        mAMap.getUiSettings().setScrollGesturesEnabled(true);

                    }

                    @Override
                    public void onPoint(LatLng latLng, int index) {
                        if (roleMarker != null) {
                            lat_view.setTextColor(getResources().getColor(R.color.text_green));
                            leng_view.setTextColor(getResources().getColor(R.color.text_green));
                            if(AppConfig.isTablet){
                                lat_view.setTextSize(14);
                                leng_view.setTextSize(14);
                            }else{
                                lat_view.setTextSize(11);
                                leng_view.setTextSize(11);
                            }
                            lat_view.setText("纬度:" + traceList.get(index).getLatitude());
                            leng_view.setText("经度:" + traceList.get(index).getLongitude());
                            location_type.setText("定位方式:" + getPositionType(traceList.get(index).getPosition_type()));
                            if (traceList.get(index).getPosition_type() == 0)
                                source_view.setText("来源:app");
                            else
                                source_view.setText("来源:计时器");
                            roleMarker.setPosition(latLng);
                            all.add(latLng);
                            // The grasp polyline shrinks to the played prefix and turns red,
                            // leaving the green base line beneath for the rest of the route.
                            mGraspPolyline.setPoints(all);
                            mGraspPolyline.setColor(Color.RED);
                            // While a point is shown, zoom and scroll are locked so the user
                            // cannot move the map away during playback.
                            mAMap.getUiSettings().setZoomGesturesEnabled(false);
                            mAMap.getUiSettings().setScrollGesturesEnabled(false);
                        }
                    }
                });
        // The replay runs on its own thread. onDestroy stops it through setDisabled and an
        // interrupt, which also ends a paused replay.
        thread = new Thread(replay);
        thread.start();
        return replay;
    }

    private void addOriginTrace() {
        try {
            // Frames the whole track and then zooms out one level for a margin. An exception from
            // the camera update is printed and ignored.
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getBounds(), 1));
            mAMap.moveCamera(CameraUpdateFactory.zoomOut());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addGraspTrace(List<LatLng> latLngs) {
        // Fewer than two points draws nothing, so the four grasp overlays stay null and
        // setGraspEnable does nothing.
        if (latLngs == null || latLngs.size() < 2) {
            return;
        }
        LatLng startLatLng = latLngs.get(0);
        LatLng endLatLng = latLngs.get(latLngs.size() - 1);
        mGraspPolyline = mAMap.addPolyline(new PolylineOptions()
                .color(getResources().getColor(R.color._62ab76)).width(20).addAll(latLngs).zIndex(4));
        mGraspStartMarker = mAMap.addMarker(new MarkerOptions().position(startLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));
        mGraspEndMarker = mAMap.addMarker(new MarkerOptions().position(endLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));
        // The role marker starts on the start point, on top of the start marker.
        mGraspRoleMarker = mAMap.addMarker(new MarkerOptions().position(startLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.move_icon)));
    }

    private void resetGraspRole() {
        if (mGraspLatLngList != null) {
            // Puts the moving marker back on the first point.
            LatLng latLng = mGraspLatLngList.get(0);
            if (mGraspRoleMarker != null) {
                mGraspRoleMarker.setPosition(latLng);
            }
        }
    }

    private void setupRecord(List<AoPoTraceLocation> locations) {
        // A track needs at least two records; a shorter one leaves the map and labels unchanged.
        if (locations == null || locations == null || locations.size() < 2) {
            return;
        }
        lat_view.setText("纬度:" + locations.get(0).getLatitude());
        leng_view.setText("经度:" + locations.get(0).getLongitude());
        // Assignment shares the controller's list, so getHistoryByTaskId's clear at the start of a
        // later load empties this list too.
        mGraspLatLngList = AirportMapController.pathPoints;
        double length = allDistance();
        String lengStr;
        // Below 1000 meters the rounded length is shown in meters (850.0 shows as "850.0米"),
        // otherwise in kilometers (2345.0 shows as "2.345千米").
        if (length < 1000) {
            lengStr = length + "米";
        } else {
            lengStr = (length / 1000) + "千米";
        }
        lengthTextView.setText(lengStr);
        // Framing runs before the overlays are added; both depend only on mGraspLatLngList.
        addOriginTrace();


        addGraspTrace(mGraspLatLngList);
        setGraspEnable(true);

        resetGraspRole();
    }

    private void setGraspEnable(boolean enable) {
        // Acts only when all four grasp overlays exist, so all of them change visibility together.
        if (mGraspPolyline == null || mGraspStartMarker == null
                || mGraspEndMarker == null || mGraspRoleMarker == null) {
            return;
        }
        if (enable) {
            mGraspPolyline.setVisible(true);
            mGraspStartMarker.setVisible(true);
            mGraspEndMarker.setVisible(true);
            mGraspRoleMarker.setVisible(true);
        } else {
            mGraspPolyline.setVisible(false);
            mGraspStartMarker.setVisible(false);
            mGraspEndMarker.setVisible(false);
            mGraspRoleMarker.setVisible(false);
        }
    }

    private void startMove() {
        // An empty list starts no replay and leaves mRePlay as it was.
        if (mGraspLatLngList == null || mGraspLatLngList.size() <= 0) {
            return;
        }
        mRePlay = rePlayTrace(mGraspLatLngList, mGraspRoleMarker);
    }

    public void onBackClick(View view) {
        finish();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.w("gg", "==========onCameraChange================");

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (isComeIn) {
            mZoom = cameraPosition.zoom;
            isComeIn = false;
        }
        Log.w("gg", "==========onCameraChangeFinish================");
    }

    @Override
    public void onMapLoaded() {

        // Moves data loading off the map's callback onto the handler's message queue.
        Message msgMessage = handler.obtainMessage();
        msgMessage.what = AMAP_LOADED;
        handler.sendMessage(msgMessage);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAMap.clear();
        // Clears the play state and stops any running replay once the map has been cleared,
        // then releases the map view.
        isstart = false;
        iFirstOver = false;
        if (mRePlay != null) {
            mRePlay.setDisabled(true);
            thread.interrupt();
        }
        mMapView.onDestroy();
    }


    private double allDistance() {
        double length = 0;
        if (mGraspLatLngList == null || mGraspLatLngList.size() < 2) {
            return length;
        }
        // Sums the straight-line distance in meters between each pair of consecutive points.
        for (int i = 0; i < mGraspLatLngList.size() - 1; i++) {
            length = length
                    + AMapUtils.calculateLineDistance(mGraspLatLngList.get(i),
                    mGraspLatLngList.get(i + 1));
        }
        // Rounds the total to whole meters using DecimalFormat's default half-even rounding.
        DecimalFormat df = new DecimalFormat("########0");
        length = Double.valueOf(df.format(length));
        return length;
    }

    private LatLngBounds getBounds() {
        LatLngBounds.Builder b = LatLngBounds.builder();
        // With no track, the bounds are built from no points.
        if (mGraspLatLngList == null) {
            return b.build();
        }
        for (int i = 0; i < mGraspLatLngList.size(); i++) {

            b.include(mGraspLatLngList.get(i));
        }
        return b.build();

    }

    private void getHistoryByTaskId() {
        // Emptying the shared list first keeps a new response from being appended to an older
        // track.
        AirportMapController.pathPoints.clear();
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("taskId", taskId);
        parameters.put("aircraftNumber", aircraftNumber);
        // Asks the task service for one aircraft's track within this task, sending the task id and
        // aircraft number.
        ApiClient.getInstance().requestWithAuth(
                "aircraftTaskService_getAircraftTaskListByTask", parameters,
                new ApiClient.ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject object) {

                        // Only a response with code 0 and a "list" entry builds the track. Any
                        // other response leaves the map empty; a failure also says so in a toast.
                        if (object.optInt("code") == 0) {
                            if (object.has("list")) {
                                JSONArray jsonArray = object
                                        .optJSONArray("list");
                                traceList = new ArrayList<AoPoTraceLocation>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray
                                            .optJSONObject(i);

                                    // Missing latitude or longitude values become NaN through
                                    // optDouble.
                                    LatLng gpsLatLng = new LatLng(jsonObject
                                            .optDouble("gpsLatitude"),
                                            jsonObject.optDouble("gpsLongitude"));
                                    // Each raw GPS point is converted into the map's coordinate
                                    // system before it is added to the shared path list.
                                    LatLng coordinate = AirportMapController.coordConverter
                                            .coord(gpsLatLng).convert();
                                    AirportMapController.pathPoints
                                            .add(coordinate);
                                    // The stored record keeps the unconverted GPS coordinates
                                    // together with bearing, speed, track time and position type.
                                    AoPoTraceLocation aTraceLocation = new AoPoTraceLocation();
                                    aTraceLocation.setBearing((float) jsonObject
                                            .optDouble("directionAngle"));
                                    aTraceLocation.setLatitude(jsonObject
                                            .optDouble("gpsLatitude"));
                                    aTraceLocation.setLongitude(jsonObject
                                            .optDouble("gpsLongitude"));
                                    aTraceLocation.setSpeed((float) jsonObject
                                            .optDouble("speed"));
                                    aTraceLocation.setTime(jsonObject
                                            .optLong("trackTime"));
                                    aTraceLocation.setPosition_type(jsonObject.optInt("position_type"));
                                    traceList.add(aTraceLocation);

                                }
                                // Only runs after the whole array is parsed, so both lists are
                                // complete and of equal length when drawing starts.
                                setupRecord(traceList);

                            }
                        }

                    }

                    @Override
                    public void onFailure(String error) {
                        StatusBarUtil.showToast(RecordShowActivity.this, "没有网络!");
                    }
                }

        );

    }


    /**
     * A divisor of zero is replaced by one, so an empty list or zero progress never divides by
     * zero. The quotient comes back as a whole-number string that callers parse with
     * Long.parseLong.
     */
    public String division(long x, int y) {
        if (y == 0) {
            y = 1;
        }
        // Float division, rounded half-even by the "0" pattern: 2000 / 10 gives "200", 5 / 2 gives
        // "2" and 7 / 2 gives "4".
        float quotient = (float) x / y;
        DecimalFormat df = new DecimalFormat("0");
        return df.format(quotient);
    }

    /**
     * Maps codes 0 to 4 to labels for app, GPS/BeiDou, wifi, cell and mixed wifi/cell positioning.
     * Any other code is labelled unknown.
     */
    private String getPositionType(int type) {
        if (type == 4) {
            return "wifi基站混合定位";
        } else if (type == 3) {
            return "基站定位";
        } else if (type == 2) {
            return "wifi定位";
        } else if (type == 1) {
            return "gps/北斗";
        } else if (type == 0) {
            return "app定位";
        } else {
            return "未知";
        }
    }


}
