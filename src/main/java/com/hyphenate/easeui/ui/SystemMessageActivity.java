/*
 * Activity with a back button that finishes it and a WebView that loads its page once in onCreate.
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.hyphenate.easeui.R;

/**
 * Shows the system message page from the "url" extra.
 */
public class SystemMessageActivity extends EaseBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        findViewById(R.id.system_message_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.system_message_web);
        // The starting intent must carry extras; getExtras() is null on an intent without any, and
        // then this line throws.
        webView.loadUrl(getIntent().getExtras().getString("url"));
    }
}
