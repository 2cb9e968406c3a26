/*
 * Sends JSON POST requests to a service endpoint through Volley and reports each result through a
 * two-method callback. A caller passes a handler name and a data map; the map is serialized with
 * Gson into a "jsonData" form field next to a fixed "userCode", signed into an "api-sign" header,
 * and queued on one of three request queues. getInstance creates those queues, and the request
 * methods read them from static fields. The inner request class parses every reply body as UTF-8
 * JSON. A body containing "errcode" goes to onFailure, and any other body goes to onSuccess.
 */
package com.pelnolio.Manger;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.pelnolio.GDApp;
import com.pelnolio.utils.AppConfig;
import com.pelnolio.utils.AppState;
import com.pelnolio.utils.LogUtil;
import com.pelnolio.utils.PasswordUtils;
import com.pelnolio.utils.RequestQueueUtil;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API客户端
 */
public class ApiClient {

    /**
     * Set on the first getInstance call, together with the three static queues that every request
     * method sends on.
     */
    private static ApiClient instance;
    private static RequestQueue defaultQueue;
    private static RequestQueue secondQueue;
    private static RequestQueue thirdQueue;

    /**
     * Outcome of one request: onFailure receives either the server's "errinfo" text or the Volley
     * error message.
     */
    public interface ResponseCallback {
        void onSuccess(JSONObject data);

        void onFailure(String reason);
    }

    private ApiClient() {
    }

    /**
     * Lazy singleton: the first call builds the instance, a default Volley queue and two queues
     * from RequestQueueUtil named "volley2" and "volley3"; later calls return the same object.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
            defaultQueue = Volley.newRequestQueue(GDApp.app);
            secondQueue = RequestQueueUtil.newRequestQueue(GDApp.app, "volley2");
            thirdQueue = RequestQueueUtil.newRequestQueue(GDApp.app, "volley3");
        }
        return instance;
    }

    /**
     * 带用户信息上传
     */
    public void requestWithAuth(String handler, Map data, final ResponseCallback listener) {
        // Public entry that queues on the default queue; request() runs the same flow on the third
        // queue.
        requestWithAuth(handler, data, listener, defaultQueue);
    }

    /**
     * 带用户信息上传，走第三个请求队列
     */
    public void request(String handler, HashMap<String, Object> data, final ResponseCallback listener) {
        requestWithAuth(handler, data, listener, thirdQueue);
    }

    /**
     * Builds the form body from the Gson text of data, then adds headers: the member id only while
     * LoginManager.currentUser is set, then a hash signature and the device id.
     */
    private void requestWithAuth(String handler, Map data, final ResponseCallback listener, RequestQueue queue) {
        String params = new Gson().toJson(data);
        String url = AppConfig.host("https://api.example/service/" + handler);
        Log.i("VolleyManager", "[REQUEST_URL] = " + url);
        final HashMap map = new HashMap();
        map.put("jsonData", params);
        map.put("userCode", "android_app");
        Log.i("VolleyManager", "[REQUEST_PARAMS] = " + map.keySet());
        HashMap headers = new HashMap();
        if (LoginManager.currentUser != null) {
            headers.put("aopa-member-id", LoginManager.currentUser.getUserId() + "");
        }
        // The hashed string is built from the same params value that goes into the "jsonData"
        // field, so any change to how params or the form fields are built must be made here as
        // well.
        headers.put("api-sign", PasswordUtils.hash("jsonData=" + params + "&userCode=android_appYOUR_API_SECRET"));
        headers.put("app-device-num", AppState.deviceId);

        ApiRequest request = new ApiRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response or a missing listener drops the reply silently; a body with
                // "errcode" counts as a failure even though the HTTP call succeeded, and its
                // "errinfo" (empty when absent) is passed on.
                if (listener != null && response != null) {
                    if (response.has("errcode")) {
                        listener.onFailure(response.optString("errinfo", ""));
                    } else {
                        listener.onSuccess(response);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Receives Volley's network errors and also the ParseError returned by
                // parseNetworkResponse, so malformed bodies end here too.
                if (listener != null) {
                    listener.onFailure(error.getMessage());
                }
            }
        }, map, headers);

        queue.add(request);
    }

    /**
     * Same flow as requestWithAuth, but never sends the member id header, and queues on the second
     * queue.
     */
    public void requestPublic(String handler, HashMap data, final ResponseCallback listener) {
        String params = new Gson().toJson(data);
        String url = AppConfig.host("https://api.example/service/" + handler);
        Log.i("VolleyManager", "[REQUEST_URL] = " + url);
        final HashMap map = new HashMap();
        map.put("jsonData", params);
        map.put("userCode", "android_app");
        Log.i("VolleyManager", "[REQUEST_PARAMS] = " + map.keySet());
        HashMap headers = new HashMap();
        headers.put("api-sign", PasswordUtils.hash("jsonData=" + params + "&userCode=android_appYOUR_API_SECRET"));
        headers.put("app-device-num", AppState.deviceId);

        ApiRequest request = new ApiRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null && response != null) {
                    if (response.has("errcode")) {
                        listener.onFailure(response.optString("errinfo", ""));
                    } else {
                        listener.onSuccess(response);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onFailure(error.getMessage());
                }
            }
        }, map, headers);

        secondQueue.add(request);
    }

    /**
     * POST request: Volley form-encodes the map from getParams into the body and sends the
     * supplied map as the headers.
     */
    private class ApiRequest extends Request<JSONObject> {
        private Response.Listener<JSONObject> listener;

        private Map<String, String> params;

        private Map<String, String> headers;

        public ApiRequest(String url, Response.Listener<JSONObject> listener,
                          Response.ErrorListener errorListener, Map<String, String> params, Map<String, String> header) {
            super(Method.POST, url, errorListener);
            this.listener = listener;
            this.params = params;
            this.headers = header;
        }

        protected void deliverJson(JSONObject response) {
            listener.onResponse(response);
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            deliverJson(response);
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
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decodes the body as UTF-8 whatever charset the response declares, logs it, and
                // caches it according to the response's cache headers.
                String jsonString = new String(response.data, "utf-8");
                LogUtil.log("VolleyManager", jsonString);
                return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                Log.i("VolleyManager", "[RESPONSE] =  转码异常");
                // Both parse failures become a ParseError, which Volley hands to the error
                // listener, so the caller sees onFailure.
                return Response.error(new ParseError(e));
            } catch (JSONException e) {
                Log.i("VolleyManager", "[RESPONSE] = JSON解析异常");
                return Response.error(new ParseError(e));
            }
        }

    }
}
