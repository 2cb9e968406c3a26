package com.pelnolio;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.Projection;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;
import com.autonavi.amap.mapcore.AbstractCameraUpdateMessage;
import com.pelnolio.utils.AirportMapController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in, in tests, for what AMap's renderer computes on a device: the region a 1080x1920 screen
 * shows and its metres per pixel for the camera the host moved to. Tests that use it run with
 * {@code @Config(shadows = {MapHost.class, MapHost.Scale.class, MapHost.Views.class}, instrumentedPackages = "com.amap.api.maps")}.
 */
@Implements(value = Projection.class, isInAndroidSdk = false)
public class MapHost {
    private static LatLngBounds shown = new LatLngBounds(new LatLng(0, 0), new LatLng(0, 0));
    private static float metresPerPixel;

    @Implementation
    public VisibleRegion getVisibleRegion() {
        LatLng sw = shown.southwest;
        LatLng ne = shown.northeast;
        return new VisibleRegion(sw, new LatLng(sw.latitude, ne.longitude), new LatLng(ne.latitude, sw.longitude), ne, shown);
    }

    /** The camera moves the app asked the renderer for, newest last. */
    public static final java.util.List<AbstractCameraUpdateMessage> cameraUpdates = new java.util.ArrayList<>();

    @Implements(value = AMap.class, isInAndroidSdk = false)
    public static class Scale {
        @Implementation
        public float getScalePerPixel() {
            return metresPerPixel;
        }

        @Implementation
        public void moveCamera(CameraUpdate update) {
            cameraUpdates.add(update.getCameraUpdateFactoryDelegate());
        }

        @Implementation
        public void animateCamera(CameraUpdate update) {
            cameraUpdates.add(update.getCameraUpdateFactoryDelegate());
        }

        @Implementation
        public void animateCamera(CameraUpdate update, AMap.CancelableCallback callback) {
            cameraUpdates.add(update.getCameraUpdateFactoryDelegate());
            pendingMove = callback;
        }
    }

    private static final java.util.Map<BitmapDescriptor, View> drawnViews = new java.util.IdentityHashMap<>();

    /** Keeps each view the app hands the renderer to draw as an icon, so tests can read what it shows. */
    @Implements(value = BitmapDescriptorFactory.class, isInAndroidSdk = false)
    public static class Views {
        @Implementation
        public static BitmapDescriptor fromView(View view) {
            BitmapDescriptor icon = Shadow.directlyOn(BitmapDescriptorFactory.class, "fromView",
                    ReflectionHelpers.ClassParameter.from(View.class, view));
            drawnViews.put(icon, view);
            return icon;
        }
    }

    /** The view a marker's icon was drawn from. */
    public static View viewOf(Marker marker) {
        return drawnViews.get(marker.getIcons().get(0));
    }

    private static AMap.CancelableCallback pendingMove;

    /** Ends the camera animation the app is waiting for, as the renderer does when it arrives. */
    public static void finishCameraMove() {
        AMap.CancelableCallback callback = pendingMove;
        pendingMove = null;
        callback.onFinish();
    }

    /** Moves the camera as a user's gesture would, then tells the listener the app registered. */
    public static void moveCamera(LatLng target, float zoom) {
        double degreesPerPixel = 360 / (256 * Math.pow(2, zoom));
        shown = new LatLngBounds(new LatLng(target.latitude - 960 * degreesPerPixel, target.longitude - 540 * degreesPerPixel),
                new LatLng(target.latitude + 960 * degreesPerPixel, target.longitude + 540 * degreesPerPixel));
        metresPerPixel = (float) (156543.03 * Math.cos(Math.toRadians(target.latitude)) / Math.pow(2, zoom));
        AppFlows.registered(AirportMapController.aMap, AMap.OnCameraChangeListener.class)
                .onCameraChangeFinish(new CameraPosition(target, zoom, 0, 0));
    }
}
