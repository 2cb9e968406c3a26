/*
 * Lists pictures one under another by adding one ImageView per picture address to a LinearLayout
 * in onCreate. The "flag" extra picks between several airport pictures and a single profile map.
 * Each address is the file host prefix followed by a name, and the loading itself goes to
 * ImageLoader.
 */
package com.pelnolio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnolio.utils.ImageLoader;
import com.pelnolio.utils.StatusBarUtil;

import java.util.ArrayList;

/**
 * Shows airport pictures one under the other. Extra "flag" true: "pics" holds the raw picUrl names
 * of the airport's pictures. Extra "flag" false: the airport profile map (轮廓图) of "airportId",
 * kept on the file host as profile_&lt;airportId&gt;.png.
 */
public class ShowProfileActivity extends BaseActivity {
    /**
     * Every picture address is built on this prefix; names are appended as they are, without
     * encoding.
     */
    private static final String FILE_HOST = "http://files.example/files/";

    private LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the status bar color applies from the first frame.
        StatusBarUtil.setStatusBarColor(this, R.color.transparent);
        setContentView(R.layout.activity_show_profile);

        findViewById(R.id.show_profile_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView title = (TextView) findViewById(R.id.show_profile_title);
        content = (LinearLayout) findViewById(R.id.show_profile_content);

        Intent intent = getIntent();
        // A missing "flag" counts as false, so the single profile map is the default.
        if (intent.getBooleanExtra("flag", false)) {
            title.setText("机场图片");
            // When flag is true the list must be present, because the loop dereferences it.
            ArrayList<String> pics = intent.getStringArrayListExtra("pics");
            for (String pic : pics) {
                addPicture(FILE_HOST + pic);
            }
        } else {
            title.setText("轮廓图");
            // A missing airportId gives 0, so the name becomes profile_0.png; airportId 42 gives
            // profile_42.png.
            int airportId = intent.getIntExtra("airportId", 0);
            addPicture(FILE_HOST + "profile_" + airportId + ".png");
        }
    }

    private void addPicture(String url) {
        ImageView imageView = new ImageView(this);
        // Together with the WRAP_CONTENT height, each picture fills the width and its height
        // follows the picture's aspect ratio.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 10dp gap below each picture, converted to pixels for the screen density.
        lp.bottomMargin = StatusBarUtil.dpToPx(this, 10.0F);
        content.addView(imageView, lp);
        // R.mipmap.default_icon is passed to ImageLoader as the default image for this view.
        ImageLoader.loadImage(imageView, url, R.mipmap.default_icon);
    }
}
