/*
 * Sets up process-wide state when the application starts: it publishes itself through the static
 * app field, runs AppInitializer, and records the screen size and large-screen flag into
 * StatusBarUtil and AppConfig for activities to read. It also starts crash reporting and
 * DemoHelper, then registers one NetworkConnectChangedReceiver for connectivity and Wi-Fi
 * broadcasts. Later orientation changes re-measure the screen, but only when the orientation
 * differs from AppState.currentOrientation.
 */
package com.pelnolio;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;

import com.pelnolio.receiver.NetworkConnectChangedReceiver;
import com.pelnolio.utils.AppConfig;
import com.pelnolio.utils.AppInitializer;
import com.pelnolio.utils.AppState;
import com.pelnolio.utils.StatusBarUtil;
import com.hyphenate.easeui.DemoHelper;
import com.tencent.bugly.crashreport.CrashReport;

public class GDApp extends Application {
    //单例
    public static GDApp app;
    /**
     * Held in a field so onTerminate unregisters the same instance that onCreate registered.
     */
    private NetworkConnectChangedReceiver receiver;

    /**
     * Display metrics report the current orientation, so width and height swap after rotation,
     * which is why this is called again on orientation change. The masked size class is compared
     * with >=, so both LARGE and XLARGE count as large.
     */
    private void getScreenSize(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        StatusBarUtil.screenHeight = dm.heightPixels;
        StatusBarUtil.screenWidth = dm.widthPixels;
        AppConfig.isLargeScreen = (getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here, before onCreate, so classes outside the primary dex can load during startup.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        // Other configuration changes with the same orientation skip re-measuring.
        if(AppState.currentOrientation != orientation){
            getScreenSize();
            AppState.currentOrientation = orientation;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so code run by the initializers below can already reach GDApp.app.
        app = this;
        AppInitializer.init(this);
        getScreenSize();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        DemoHelper.getInstance().init(GDApp.this);

        // One receiver gets all three actions, so it handles both connectivity and Wi-Fi state
        // changes.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        receiver = new NetworkConnectChangedReceiver();
        this.registerReceiver(receiver, filter);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        this.unregisterReceiver(receiver);
    }

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        super.registerComponentCallbacks(callback);
    }
}
