package com.pelnolio.utils;

/**
 * Singleton that PlanListView touches before it reads the main screen's mode, which is
 * AirportMapController.mode.
 */
public class ModeState {

    private static ModeState instance;

    private ModeState() {
    }

    public static ModeState getInstance() {
        if (instance == null) {
            instance = new ModeState();
        }
        return instance;
    }
}
