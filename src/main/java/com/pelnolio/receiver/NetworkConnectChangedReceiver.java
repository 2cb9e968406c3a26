package com.pelnolio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelnolio.utils.AppConfig;

/**
 * Keeps AppConfig's network flags current on connectivity and Wi-Fi changes.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        refresh(context);
    }

    /**
     * Reads the active network and sets isNetworkAvailable, networkAvailable and isWifi.
     */
    public static void refresh(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        AppConfig.isNetworkAvailable = connected;
        AppConfig.networkAvailable = connected;
        AppConfig.isWifi = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
