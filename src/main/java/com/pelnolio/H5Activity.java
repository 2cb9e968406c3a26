/*
 * Shows a web page in a WebView, taking the URL from the "url" intent extra and the title from the
 * "name" extra. On large screens the layout is a row split by weight between a cover view and the
 * content panel. onConfigurationChanged re-weights that row on rotation. Tapping the cover or the
 * close button acts as Back, and small screens are locked to portrait.
 */
package com.pelnolio;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnolio.utils.AppConfig;
import com.pelnolio.utils.StatusBarUtil;

public class H5Activity extends BaseActivity{
    private View cover_h5,h5_content;
    private LinearLayout.LayoutParams doubleWeightParams,singleWeightParams;

    private void initView(String url,String name){
        // Width 0 with a weight shares the row by weight: in portrait content 2 and cover 1 gives
        // content 2/3 of the width; in landscape 1 and 1 gives half each.
        doubleWeightParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.0f);
        singleWeightParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        // cover_h5 and h5_content are looked up only here, so they stay null on small screens;
        // onConfigurationChanged touches them only under the same flag.
        if(AppConfig.isLargeScreen){
            cover_h5 = findViewById(R.id.cover_h5);
            cover_h5.setOnClickListener(onClickListener);
            h5_content = findViewById(R.id.h5_content);
            // In portrait at start the weights from the layout file are kept.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                cover_h5.setLayoutParams(singleWeightParams);
                h5_content.setLayoutParams(singleWeightParams);
            }
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        TextView nameView = (TextView)findViewById(R.id.company_name);
        nameView.setText(name);

        findViewById(R.id.company_info_close).setOnClickListener(onClickListener);

        WebView webView = (WebView)findViewById(R.id.company_web);
        webView.loadUrl(url);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(AppConfig.isLargeScreen){
            if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
                h5_content.setLayoutParams(doubleWeightParams);
                cover_h5.setLayoutParams(singleWeightParams);
            }else{
                h5_content.setLayoutParams(singleWeightParams);
                cover_h5.setLayoutParams(singleWeightParams);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBarColor(this,R.color.transparent);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_h5);
        Intent intent = getIntent();
        // getExtras() must not be null; starting this activity without extras throws here.
        initView(intent.getExtras().getString("url"),intent.getExtras().getString("name"));
    }
}
