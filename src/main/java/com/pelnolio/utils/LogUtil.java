package com.pelnolio.utils;

import android.util.Log;

/**
 * Logs long texts (JSON responses) in pieces, since logcat cuts a single entry at about 4000
 * characters.
 */
public class LogUtil {

    private static final int MAX_LENGTH = 4000;

    public static void log(String tag, String msg) {
        for (int start = 0; start < msg.length(); start += MAX_LENGTH) {
            Log.i(tag, msg.substring(start, Math.min(msg.length(), start + MAX_LENGTH)));
        }
    }
}
