package com.pelnolio.utils;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.pelnolio.R;
import com.pelnolio.receiver.NetworkConnectChangedReceiver;

import java.util.UUID;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Start-up work of the Application: device id, screen and network flags, timer defaults and the
 * icons shared by the aircraft markers.
 */
public class AppInitializer {

    /** Track-point icons by point index 0 to 3; later points reuse icon3. */
    public static BitmapDescriptor icon0;
    public static BitmapDescriptor icon1;
    public static BitmapDescriptor icon2;
    public static BitmapDescriptor icon3;
    /** Half the aircraft icon size in px, to centre the icon on its position. */
    public static int iconHalfSize;
    /** Animated icons of fixed-wing aircraft and rotorcraft. */
    public static Drawable fixedWingIcon;
    public static Drawable rotorIcon;
    /** Arrows in the aircraft label: above or below the own altitude. */
    public static Drawable aboveIcon;
    public static Drawable belowIcon;

    public static void init(Application app) {
        Resources res = app.getResources();

        AppState.deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (AppState.deviceId == null) {
            // Without an ANDROID_ID the header would go out without a value.
            AppState.deviceId = UUID.randomUUID().toString();
        }

        boolean large = (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        AppConfig.isLargeScreen = large;
        AppConfig.isTablet = large;
        AppConfig.isPad = large;

        // Read now, not on the first connectivity broadcast: the map screen checks the flags as
        // soon as it starts.
        NetworkConnectChangedReceiver.refresh(app);

        AppState.refreshInterval = 5000;
        AppState.uploadInterval = 5000;
        AppState.pointNumber = 4;

        // Built from bitmaps: BitmapDescriptorFactory.fromResource needs the map's context, which
        // does not exist before the first MapView.
        Bitmap point = BitmapFactory.decodeResource(res, R.mipmap.red_point);
        icon0 = BitmapDescriptorFactory.fromBitmap(point);
        icon1 = BitmapDescriptorFactory.fromBitmap(scale(point, 0.8f));
        icon2 = BitmapDescriptorFactory.fromBitmap(scale(point, 0.6f));
        icon3 = BitmapDescriptorFactory.fromBitmap(scale(point, 0.4f));

        fixedWingIcon = GifDrawable.createFromResource(res, R.mipmap.gif_wrzsj);
        rotorIcon = GifDrawable.createFromResource(res, R.mipmap.gif_wrzsj);
        iconHalfSize = fixedWingIcon.getIntrinsicWidth() / 2;

        aboveIcon = res.getDrawable(R.mipmap.marker_bp_up);
        aboveIcon.setBounds(0, 0, aboveIcon.getIntrinsicWidth(), aboveIcon.getIntrinsicHeight());
        belowIcon = res.getDrawable(R.mipmap.marker_bp_down);
        belowIcon.setBounds(0, 0, belowIcon.getIntrinsicWidth(), belowIcon.getIntrinsicHeight());
    }

    private static Bitmap scale(Bitmap bitmap, float factor) {
        return Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * factor)),
                Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
    }
}
