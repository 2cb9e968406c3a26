package com.hyphenate.easeui.util;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open screens: each BaseActivity pushes itself when created.
 */
public class ScreenManager {

    private static ScreenManager instance;

    private final Stack<Activity> activityStack = new Stack<>();

    private ScreenManager() {
    }

    public synchronized static ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Finishes the activity and takes it off the stack.
     */
    public void popActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
            activityStack.remove(activity);
        }
    }
}
