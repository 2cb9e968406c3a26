package com.hyphenate.easeui.util;

import android.content.Context;

import com.pelnolio.Manger.ApiClient;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Server calls of the chat screens. They go the way com.pelnolio.Manger.ApiClient sends them: the
 * params as JSON in the form field jsonData, userCode, and the signed headers with the member id.
 */
public class VolleyManagerTwo {

    /**
     * The logged-in member's id, set at login; ApiClient sends the same id as the member header.
     */
    public static int Uid;

    private static VolleyManagerTwo instance;

    public interface CallBack {
        void success(JSONObject res);

        void faild(String msg);
    }

    public synchronized static VolleyManagerTwo getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManagerTwo();
        }
        return instance;
    }

    public void post(String handler, HashMap<String, String> params, final CallBack callBack) {
        ApiClient.getInstance().requestWithAuth(handler, params, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                callBack.success(response);
            }

            @Override
            public void onFailure(String reason) {
                callBack.faild(reason);
            }
        });
    }
}
