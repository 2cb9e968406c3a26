package com.pelnolio.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Builds Volley queues that each keep their own disk cache directory under the app cache dir.
 */
public class RequestQueueUtil {

    public static RequestQueue newRequestQueue(Context context, String cacheDirName) {
        File cacheDir = new File(context.getCacheDir(), cacheDirName);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }
}
