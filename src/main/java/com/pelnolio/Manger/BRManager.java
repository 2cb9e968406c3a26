/*
 * Routes app-local broadcasts to listeners through one shared receiver. registerAction maps each
 * action to an IntentListener and registers this receiver for each action not yet mapped;
 * onReceive then looks up the listener for the incoming action. Each action holds one listener,
 * and a later registration replaces the earlier one. The static sendBroadcast methods fetch
 * LocalBroadcastManager themselves, while the register and unregister methods rely on getInstance
 * having set it.
 */
package com.pelnolio.Manger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.pelnolio.GDApp;
import com.pelnolio.callback.IntentListener;

import java.util.HashMap;
import java.util.Map;

/**
 * BroadCastReceiver mananger
 */
public class BRManager extends BroadcastReceiver {

    /**
     * Action strings used as intent actions for the local broadcasts sent and received through
     * this class.
     */
    public static final String AREA = "area";
    public static final String AIRPORT_STATE_TOGGLE = "airport_state_toggle";
    public static final String AIRPORT_NOTIFY = "airport_notify";
    public static final String HOSPITAL_NOTIFY = "hospital_notify";
    public static final String HOSPITAL_NOTIFY_STATE = "hospital_notify_state";
    public static final String AREA_AIRPORT_TOGGLE = "area_airport_toggle";
    public static final String AREA_PROHIBITED_TOGGLE = "area_prohibited_toggle";
    public static final String AREA_RESTRICTED_TOGGLE = "area_restricted_toggle";
    public static final String AREA_TOGGLE = "area_toggle";
    public static final String RUN_NOTIFY = "run_notiry";

    public static final String RUN_PAGE = "run_page";
    public static final String START_PAGE = "start_page";

    public static final String PWD_REJECT = "pwd_reject";
    public static String ACCOUNT_NAN = "account_nan";
    public static String LOGIN_SUCCESS = "login_success";
    public static String LOGIN_FAILED = "login_failed";

    private static BRManager broadcastManager;
    private static LocalBroadcastManager localBroadcastManager;

    // Each registered action and the listener that registered it last.
    private final Map<String, IntentListener> localReceivers = new HashMap<>();


    private BRManager() {
    }

    /**
     * The first call creates the singleton and fetches the LocalBroadcastManager that
     * registerAction and unregisterAction use.
     */
    public static BRManager getInstance() {
        if (broadcastManager == null) {
            broadcastManager = new BRManager();
            localBroadcastManager = LocalBroadcastManager.getInstance(GDApp.app);
        }
        return broadcastManager;
    }

    /**
     * Static, so callers can send without calling getInstance; the manager is fetched on first
     * use.
     */
    public static void sendBroadcast(Intent intent) {
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(GDApp.app);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    public static void sendBroadcast(String action) {
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(GDApp.app);
        }
        Intent intent = new Intent(action);
        localBroadcastManager.sendBroadcast(intent);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Dispatches to whichever listener is currently mapped to the intent's action.
        localReceivers.get(intent.getAction()).onReceive(intent);
    }

    /**
     * 注册局部广播
     *
     * @param receiver 实现IntentListener接口的receiver对象
     * @param actions  接收广播的Action
     */
    public void registerAction(IntentListener receiver, String... actions) {
        IntentFilter intentFilter;
        for (String action :
                actions) {
            // put returns the previous listener, so a filter is registered only for a new action.
            // For example, registerAction(a, "x") then registerAction(b, "x") leaves one filter,
            // and b alone receives "x".
            if (localReceivers.put(action, receiver) == null) {
                intentFilter = new IntentFilter(action);
                localBroadcastManager.registerReceiver(this, intentFilter);
            }
        }
    }


    /**
     * 注销局部广播 (the actions that others registered stay)
     */
    public void unregisterAction(String... actions) {
        for (String action :
                actions) {
            // Removes the mapping whatever listener registered it.
            localReceivers.remove(action);
        }
        // unregisterReceiver drops all of this receiver's filters at once, so each action still
        // mapped is registered again, one filter per action.
        localBroadcastManager.unregisterReceiver(this);
        for (String action : localReceivers.keySet()) {
            localBroadcastManager.registerReceiver(this, new IntentFilter(action));
        }
    }
}
