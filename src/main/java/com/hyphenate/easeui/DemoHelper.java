package com.hyphenate.easeui;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

/**
 * Sets up the chat SDK for the app and signs its account out of it.
 */
public class DemoHelper {

    private static DemoHelper instance;

    private DemoHelper() {
    }

    public synchronized static DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    /**
     * Called once from the Application, before any chat login.
     */
    public void init(Context context) {
        EMClient.getInstance().init(context);
    }

    /**
     * Signs the chat account out; the callback hears the result.
     */
    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        EMClient.getInstance().logout(unbindDeviceToken, callback);
    }
}
