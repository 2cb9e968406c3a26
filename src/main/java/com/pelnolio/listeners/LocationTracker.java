/*
 * Turns location fixes into a travelled trail and queued track points, and uploads those points
 * from a background looper thread. onLocationChanged shifts each fix by offset and publishes it on
 * AirportMapController. In RUN mode, a worker thread measures the step from lastLatLng, extends
 * the trail and total distance, and files a GPoint map into one of three lists depending on the
 * network flag. Once started through scheduleSend, sendRunnable repeats every uploadInterval and
 * sends codes 200, 400 and 600 to uploadHandler, whose handler on UploadThread drains the lists.
 * refreshRunnable repeats on timerHandler to start ShowPlaneService, and reset clears the trail
 * state and stops the send cycle.
 */
package com.pelnolio.listeners;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.pelnolio.GDApp;
import com.pelnolio.Manger.ApiClient;
import com.pelnolio.Manger.BRManager;
import com.pelnolio.beans.GPoint;
import com.pelnolio.services.ShowAreaService;
import com.pelnolio.services.ShowPlaneService;
import com.pelnolio.utils.AirportMapController;
import com.pelnolio.utils.AppConfig;
import com.pelnolio.utils.AppState;
import com.pelnolio.utils.CoordinateUtils;
import com.pelnolio.utils.Mode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * <br>实时位置传输
 */

public class LocationTracker {

    /**
     * Reassigned inside UploadThread.run; from then on, messages and posts made through it are
     * handled on the upload thread's looper.
     */
    public static Handler uploadHandler = new Handler();
    /**
     * There are three queues. primaryPoints takes the first online point of each upload cycle
     * (firstFlag 1). secondaryPoints takes the later online points. pendingPoints takes every
     * point captured while offline or refused on upload, sent later in batches of at most 10.
     */
    public CopyOnWriteArrayList<Map<String, Object>> primaryPoints = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<Map<String, Object>> secondaryPoints = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<Map<String, Object>> pendingPoints = new CopyOnWriteArrayList<>();
    /**
     * A no-argument Handler binds to the looper of the thread that constructs this tracker, so
     * refreshRunnable runs on that thread.
     */
    private Handler timerHandler = new Handler();
    private final UploadThread uploadThread;
    private final Runnable refreshRunnable;
    private final Runnable sendRunnable;
    /**
     * Added to both latitude and longitude of every fix before the fix is shown, stored or
     * measured; at 0 the fix passes through unchanged.
     */
    private double offset = 0;
    private AirportMapController mapController;
    /**
     * Anchor for the next distance and bearing step; while it is null, the next RUN fix only sets
     * the anchor and records no point.
     */
    private LatLng lastLatLng;
    /**
     * Latest offset-shifted coordinates, written on the calling thread and read by the RUN worker
     * thread when it builds a GPoint.
     */
    private double latitude;
    private double longitude;

    public LocationTracker(final AirportMapController mapController) {
        this.mapController = mapController;
        // The upload thread is started before either runnable is built, so its looper can take the
        // messages that sendRunnable posts.
        uploadThread = new UploadThread();
        uploadThread.start();
        // Reschedules itself whether or not the network is up, so the refresh cycle keeps running
        // while offline and starts the service again once the flag turns true.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (AppConfig.isNetworkAvailable) {
                    GDApp.app.startService(new Intent(GDApp.app, ShowPlaneService.class));
                }
                scheduleRefresh();
            }
        };
        // Started once per tracker, and only if the network flag is set when the tracker is built.
        if (AppConfig.isNetworkAvailable) {
            GDApp.app.startService(new Intent(GDApp.app, ShowAreaService.class));
        }
        // Each tick posts the three codes in order: the primary list is sent first, then the
        // secondary list, then one batch of pending points. Offline ticks send nothing, so the
        // points stay queued.
        sendRunnable = new Runnable() {
            @Override
            public void run() {
                if (AppConfig.isNetworkAvailable) {// 有网络时上传各列表中的点
                    uploadHandler.obtainMessage(200).sendToTarget();
                    uploadHandler.obtainMessage(400).sendToTarget();
                    uploadHandler.obtainMessage(600).sendToTarget();
                }
                scheduleSend();
            }
        };
        // Only the refresh cycle starts here; uploads begin when scheduleSend is called.
        scheduleRefresh();
    }

    /**
     * <br>每次运行前初始化
     */

    public void reset() {
        // Clearing lastLatLng makes the first fix of the next run an anchor, instead of a step
        // measured from where the last run ended.
        AppState.totalDistance = 0.00f;
        mapController.trail.clear();
        lastLatLng = null;
        // Removing the callback ends the self-rescheduling send cycle until scheduleSend is called
        // again.
        uploadHandler.removeCallbacks(sendRunnable);
    }

    /**
     * <br>位置改变监听
     */

    public void onLocationChanged(final AMapLocation location) {
        latitude = location.getLatitude();
        latitude = latitude + offset;
        longitude = location.getLongitude();
        longitude = longitude + offset;
        // The shifted position is published as the shared local position before the mode check, so
        // it is updated in every mode.
        final LatLng position = AirportMapController.localPosition = new LatLng(latitude, longitude);
        AirportMapController.localAltitude = (long) location.getAltitude();

        // START only moves the local marker, and RUN also records the track; any other mode just
        // updates the shared position and altitude.
        if (AirportMapController.mode == Mode.START) {
            mapController.updateLocalMarker();
        } else if (AirportMapController.mode == Mode.RUN) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The converted position comes from the raw fix without offset, while the
                    // GPoint also carries the shifted longitude and latitude fields.
                    LatLng gpsPosition = CoordinateUtils.convert(location.getLatitude(), location.getLongitude());
                    if (lastLatLng == null) {
                        lastLatLng = position;
                    } else {
                        long time = System.currentTimeMillis();
                        // The bearing from the previous anchor to this fix also becomes the map
                        // heading.
                        float bearing = mapController.computeBearing(lastLatLng, position);
                        mapController.heading = bearing;

                        GPoint point = new GPoint(1, time, location.getAccuracy(), gpsPosition.longitude, gpsPosition.latitude,
                                longitude, latitude, Math.round(location.getAltitude()), location.getSpeed(), bearing);
                        float dist = AMapUtils.calculateLineDistance(lastLatLng, position);
                        if (dist >= 0.0f) {
                            lastLatLng = position;
                            mapController.trail.add(position);
                            BRManager.sendBroadcast("run_notiry");
                            AppState.totalDistance = AppState.totalDistance + dist;
                            // primaryPoints is emptied on each 200 upload, so the first point
                            // after every upload gets firstFlag 1. While offline, primaryPoints
                            // stays empty, so every point captured then gets firstFlag 1 and goes
                            // to pendingPoints.
                            if (primaryPoints.size() == 0) {
                                point.firstFlag = 1;
                                if (AppConfig.isNetworkAvailable) {// 有网络时加入待上传列表
                                    primaryPoints.add(point.toMap());
                                } else {// 无网络时先暂存
                                    pendingPoints.add(point.toMap());
                                }
                            } else {
                                point.firstFlag = 0;
                                if (AppConfig.isNetworkAvailable) {// 有网络时加入待上传列表
                                    secondaryPoints.add(point.toMap());
                                } else {// 无网络时先暂存
                                    pendingPoints.add(point.toMap());
                                }
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * <br>位置传输Handler
     */

    class UploadThread extends Thread {
        /**
         * Holds the most recent pending batch; it is read again by removeAll after the request is
         * made.
         */
        private List<Map<String, Object>> batch;

        /**
         * Looper.prepare followed by Looper.loop turns this thread into a message loop. run does
         * not return while the looper runs, and handleMessage executes on this thread one message
         * at a time.
         */
        @SuppressLint("HandlerLeak")
        @Override
        public void run() {

            // Must come before the Handler is constructed, because the Handler needs a looper on
            // the current thread.
            Looper.prepare();
            uploadHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The map holds a copy of primaryPoints, and the points sent are taken out of the
                    // list as soon as requestWithAuth returns; a point added meanwhile waits for
                    // the next upload. On failure the points sent join pendingPoints, to be sent
                    // again. This message is sent even when the list is empty.
                    if (msg.what == 200) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("taskId", "" + AppState.taskId);
                        map.put("platformCode", "PLATFORM_CODE_PLACEHOLDER");
                        map.put("aircraftNumber", AppState.aircraftNumber);
                        final List<Map<String, Object>> sent = new ArrayList<>(primaryPoints);
                        map.put("list", sent);
                        Log.w("gg", "=============200====" + map.toString());
                        ApiClient.getInstance().requestWithAuth("aircraftTaskService_saveAircraftTaskList", map, new ApiClient.ResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject o) {

                            }

                            @Override
                            public void onFailure(String error) {
                                pendingPoints.addAll(sent);
                            }
                        });
                        primaryPoints.removeAll(sent);
                    }

                    // Same request shape as code 200, used for the points after the first of each
                    // cycle.
                    if (msg.what == 400) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("taskId", "" + AppState.taskId);
                        map.put("platformCode", "PLATFORM_CODE_PLACEHOLDER");
                        map.put("aircraftNumber", AppState.aircraftNumber);
                        final List<Map<String, Object>> sent = new ArrayList<>(secondaryPoints);
                        map.put("list", sent);
                        Log.w("gg", "=============400====" + map.toString());
                        ApiClient.getInstance().requestWithAuth("aircraftTaskService_saveAircraftTaskList", map, new ApiClient.ResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject o) {
                            }

                            @Override
                            public void onFailure(String error) {
                                pendingPoints.addAll(sent);
                            }
                        });
                        secondaryPoints.removeAll(sent);
                    }

                    if (msg.what == 600) {// 上传无网络时暂存的点，每次最多10个
                        // Nothing is sent while the queue is empty, unlike codes 200 and 400.
                        if (pendingPoints.size() > 0) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("taskId", "" + AppState.taskId);
                            map.put("platformCode", "PLATFORM_CODE_PLACEHOLDER");
                            map.put("aircraftNumber", AppState.aircraftNumber);
                            // The batch is cut from a copy, so points added meanwhile leave it intact.
                            if (pendingPoints.size() > 10) {
                                // Example: 23 pending points give a batch of the first 10 and
                                // leave 13; the next two ticks send 10 and then 3, unless failures
                                // add points back.
                                batch = new ArrayList<>(pendingPoints).subList(0, 10);
                                map.put("list", batch);
                            } else {
                                batch = new ArrayList<>(pendingPoints);
                                map.put("list", batch);
                            }
                            Log.w("gg", "=============600====" + batch.toString());
                            final List<Map<String, Object>> sent = batch;
                            ApiClient.getInstance().requestWithAuth("aircraftTaskService_saveAircraftTaskList", map, new ApiClient.ResponseCallback() {
                                @Override
                                public void onSuccess(JSONObject o) {
                                }

                                @Override
                                public void onFailure(String error) {
                                    pendingPoints.addAll(sent);
                                }
                            });
                            pendingPoints.removeAll(batch);
                        }
                    }
                }
            };
            Looper.loop();
        }
    }

    /**
     * sendRunnable reschedules itself after each tick, so one call starts a cycle that repeats
     * every uploadInterval milliseconds until reset removes it.
     */
    public void scheduleSend() {
        uploadHandler.postDelayed(sendRunnable, AppState.uploadInterval);
    }

    /**
     * Called from the constructor and again by refreshRunnable after each run, which keeps one
     * refresh pending every refreshInterval milliseconds.
     */
    public void scheduleRefresh() {
        timerHandler.postDelayed(refreshRunnable, AppState.refreshInterval);
    }
}
