/*
 * Base for the app's activities: each onCreate stores the instance in a static field, which
 * getActivity returns, and pushes it onto ScreenManager's stack.
 */
package com.pelnolio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.hyphenate.easeui.util.ScreenManager;

public class BaseActivity extends FragmentActivity {

    private static BaseActivity mActivity = null;

    public static BaseActivity getActivity() {
        return mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field holds the most recently created activity, which is not necessarily the one on
        // screen.
        mActivity = this;
        ScreenManager.getScreenManager().pushActivity(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }
}
