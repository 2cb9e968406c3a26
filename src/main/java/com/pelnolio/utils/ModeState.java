package com.pelnolio.utils;

/**
 * Holds the mode the main screen is in.
 */
public class ModeState {

    private static ModeState instance;

    public static Mode currentMode = Mode.START;

    private ModeState() {
    }

    public static ModeState getInstance() {
        if (instance == null) {
            instance = new ModeState();
        }
        return instance;
    }
}
