// Stand-in for com.hyphenate.easeui.ui.EaseBaseActivity of the EaseUI library (not served): the
// FragmentActivity the project's chat screens extend.
package com.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;

public class EaseBaseActivity extends FragmentActivity {
}
