package com.pelnolio.utils;

/**
 * Process-wide state of the running session: device, flight task and timer settings.
 */
public class AppState {

    /** Last orientation seen by GDApp.onConfigurationChanged. */
    public static int currentOrientation;
    /** Sent as the "app-device-num" header. Set by AppInitializer. */
    public static String deviceId;
    /** Runtime permissions granted, as checked after login. */
    public static boolean permissionsReady;

    /** Current flight task. */
    public static int taskId;
    /** Number and type of the own aircraft. */
    public static String aircraftNumber;
    public static int aircraftType;
    /** Start of the current flight, ms. */
    public static long startTime;
    /** Distance flown in the current task, m. */
    public static float totalDistance;

    /** Period of the other-aircraft refresh, ms. Set by AppInitializer. */
    public static long refreshInterval;
    /** Period of the track upload, ms. Set by AppInitializer. */
    public static long uploadInterval;
    /** Track points fetched per aircraft. Set by AppInitializer. */
    public static int pointNumber;
}
