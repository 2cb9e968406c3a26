package com.hyphenate.easeui.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.pelnolio.utils.AppConfig;
import com.pelnolio.utils.AppState;
import com.pelnolio.utils.PasswordUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Server calls of the chat screens, with the same protocol as com.pelnolio.Manger.ApiClient: the
 * params as JSON in the form field jsonData, userCode, and the signed headers.
 */
public class VolleyManagerTwo {

    /**
     * The logged-in member's id (set at login), sent as the member header; 0 when none.
     */
    public static int Uid;

    private static VolleyManagerTwo instance;

    private final RequestQueue queue;

    public interface CallBack {
        void success(JSONObject res);

        void faild(String msg);
    }

    private VolleyManagerTwo(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public synchronized static VolleyManagerTwo getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManagerTwo(context);
        }
        return instance;
    }

    public void post(String handler, HashMap<String, String> params, final CallBack callBack) {
        String json = new Gson().toJson(params);
        String url = AppConfig.host("https://api.example/service/" + handler);
        Log.i("VolleyManagerTwo", "[REQUEST_URL] = " + url);
        Map<String, String> form = new HashMap<>();
        form.put("jsonData", json);
        form.put("userCode", "android_app");
        Map<String, String> headers = new HashMap<>();
        if (Uid != 0) {
            headers.put("aopa-member-id", Uid + "");
        }
        headers.put("api-sign", PasswordUtils.hash("jsonData=" + json + "&userCode=android_appYOUR_API_SECRET"));
        headers.put("app-device-num", AppState.deviceId);

        queue.add(new PostRequest(url, form, headers, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callBack != null && response != null) {
                    if (response.has("errcode")) {
                        callBack.faild(response.optString("errinfo", ""));
                    } else {
                        callBack.success(response);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callBack != null) {
                    callBack.faild(error.getMessage());
                }
            }
        }));
    }

    private static class PostRequest extends Request<JSONObject> {
        private final Map<String, String> params;
        private final Map<String, String> headers;
        private final Response.Listener<JSONObject> listener;

        PostRequest(String url, Map<String, String> params, Map<String, String> headers,
                    Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            this.params = params;
            this.headers = headers;
            this.listener = listener;
        }

        @Override
        protected Map<String, String> getParams() {
            return params;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            listener.onResponse(response);
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data, "utf-8");
                return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException e) {
                return Response.error(new ParseError(e));
            }
        }
    }
}
