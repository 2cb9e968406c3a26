/*
 * Static helpers that check the device's screen size configuration.
 */
package com.hyphenate.easeui.util;

import android.content.Context;
import android.content.res.Configuration;

public class Utils {

    /**
     * True on large and xlarge screens (tablets).
     */
    public static boolean isPad(Context context) {
        // Masks out the size bits and compares them; LARGE and XLARGE pass because the size
        // constants rise with size, while NORMAL fails.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
