package com.pelnolio.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Screen size, status bar colour, toasts and dp conversion.
 */
public class StatusBarUtil {

    /** Display size in px. Written by GDApp. */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Colours the status bar. The argument is either a colour resource id (ids of this app are
     * 0x7f000000 and above) or a colour value (an opaque ARGB colour is negative as an int).
     */
    public static void setStatusBarColor(Activity activity, int colorOrRes) {
        int color = colorOrRes >= 0x7f000000 ? activity.getResources().getColor(colorOrRes) : colorOrRes;
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** Colours the status bar with a colour resource. */
    public static void setColor(Activity activity, int colorRes) {
        setStatusBarColor(activity, colorRes);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
