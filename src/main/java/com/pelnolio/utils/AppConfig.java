package com.pelnolio.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide settings and flags (screen, network) and the text formats shared by the screens.
 */
public class AppConfig {

    /** Screen size bucket large or xlarge. Written by GDApp and AppInitializer. */
    public static boolean isLargeScreen;
    /** Same tablet flag under the names other screens read. Written by AppInitializer. */
    public static boolean isTablet;
    public static boolean isPad;
    /** The app is configured for landscape; otherwise screens lock to portrait. */
    public static boolean isLandscape;

    /** Network up. Kept current by NetworkConnectChangedReceiver, both names together. */
    public static boolean isNetworkAvailable;
    public static boolean networkAvailable;
    /** The active network is Wi-Fi. */
    public static boolean isWifi;

    /** JVM system property that points the hosts named in the code at another server. */
    private static final String SERVER_PROPERTY = "pelnolio.server";

    private static final String[] HOSTS = {
            "https://api.example",
            "http://files.example",
            "http://filefsc.aopayun.com"
    };

    /**
     * With the system property pelnolio.server set (e.g. "http://127.0.0.1:8765"), the scheme and
     * host of a URL on one of the app's hosts are replaced by that value. Unset, the URL is
     * returned unchanged.
     */
    public static String host(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        for (String h : HOSTS) {
            if (url.equals(h) || url.startsWith(h + "/")) {
                return server + url.substring(h.length());
            }
        }
        return url;
    }

    /**
     * True when every runtime permission that LoginActivity asks for is granted.
     */
    public static boolean checkPermissions(Context context) {
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Date of a time in ms, yyyy-MM-dd. */
    public static String formatDate(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(ms));
    }

    /** Time of day of a time in ms, HH:mm:ss. */
    public static String formatTime(long ms) {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(ms));
    }

    /** A duration in ms as HH:mm:ss; hours go past 24. */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Two fixed decimals, e.g. 12.50. */
    public static String formatDecimal(double value) {
        return new DecimalFormat("#0.00").format(value);
    }

    /** Rounded to two decimals, e.g. 2.456 becomes 2.46. */
    public static double roundToDecimal(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** A coordinate in decimal degrees with six decimals. */
    public static String formatCoordinate(double value) {
        return String.format(Locale.US, "%.6f", value);
    }

    /** A coordinate as degrees, minutes and whole seconds, e.g. 30°15'20". */
    public static String formatDegree(double value) {
        long totalSeconds = Math.round(Math.abs(value) * 3600);
        long degrees = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        return degrees + "°" + minutes + "'" + seconds + "\"";
    }

    /** versionName of the installed package. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The date the given number of days after today, yyyy-MM-dd. */
    public static String getDateString(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return formatDate(calendar.getTimeInMillis());
    }

    /** The date the given number of days before today, yyyy-MM-dd. */
    public static String getDateDaysAgo(int days) {
        return getDateString(-days);
    }

    /** Start of the default history range: 30 days ago. */
    public static String getBeginDate() {
        return getDateDaysAgo(30);
    }

    /** End of the default history range: today. */
    public static String getEndDate() {
        return getDateString(0);
    }
}
