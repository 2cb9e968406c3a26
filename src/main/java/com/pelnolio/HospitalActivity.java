/*
 * Shows one hospital's details in a panel: the name with a rank suffix, a province or city prefix
 * taken from the address, whether it has a helipad, and its latitude and longitude. The hospital
 * is read from the static hospital field, which must be set before this activity starts. On large
 * screens the panel shares a row with a cover view, weighted as in H5Activity and re-weighted on
 * rotation. Tapping the cover or the close icon acts as Back.
 */
package com.pelnolio;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnolio.beans.Hospital;
import com.pelnolio.utils.AppConfig;
import com.pelnolio.utils.StatusBarUtil;

public class HospitalActivity extends BaseActivity {
    private TextView info_title,info_view_city_name,info_view_address,info_view_state,info_view_lat,info_view_long;
    private ImageView info_view_pic,info_view_close;

    /**
     * Static, so the caller sets it before starting the activity; if it is null, the views keep
     * their layout defaults.
     */
    public static Hospital hospital;

    private View cover_hospital_info,hospital_content;
    private LinearLayout.LayoutParams doubleWeightParams,singleWeightParams;

    private void initView(){
        // Portrait uses content 2 and cover 1 (content gets 2/3 of the width); landscape uses 1
        // and 1.
        doubleWeightParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.0f);
        singleWeightParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        info_title = (TextView)findViewById(R.id.info_title);
        info_view_city_name = (TextView)findViewById(R.id.info_view_city_name);
        info_view_address = (TextView)findViewById(R.id.info_view_address);
        info_view_state = (TextView)findViewById(R.id.info_view_state);
        info_view_lat = (TextView)findViewById(R.id.info_view_lat);
        info_view_long = (TextView)findViewById(R.id.info_view_long);
        info_view_pic = (ImageView)findViewById(R.id.info_view_pic);
        info_view_close = (ImageView)findViewById(R.id.info_view_close);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };

        info_view_close.setOnClickListener(onClickListener);
        // The cover and content views are found only on large screens; onConfigurationChanged uses
        // them only under the same check.
        if(AppConfig.isLargeScreen){
            cover_hospital_info = findViewById(R.id.cover_hospital_info);
            hospital_content = findViewById(R.id.hospital_content);
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                cover_hospital_info.setLayoutParams(singleWeightParams);
                hospital_content.setLayoutParams(singleWeightParams);
            }
            cover_hospital_info.setOnClickListener(onClickListener);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Runs after every view above is found, since it writes into them.
        setHospital();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(AppConfig.isLargeScreen){
            if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
                hospital_content.setLayoutParams(doubleWeightParams);
                cover_hospital_info.setLayoutParams(singleWeightParams);
            }else{
                hospital_content.setLayoutParams(singleWeightParams);
                cover_hospital_info.setLayoutParams(singleWeightParams);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBarColor(this,R.color.transparent);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_hospital_info);
        initView();
    }

    public void setHospital(){
        // A rank outside 1 to 10 matches no case and leaves rankDesc empty, so the title is just
        // the name.
        if(hospital != null){
            String rankDesc = "";
            // 等级 (1-10：一级甲等、一级乙等、一级丙等、二级甲等、二级乙等、二级丙等、三级特等、三级甲等、三级乙等、三级丙等)
            switch (hospital.rank){
                case 1:
                    rankDesc = "(一级甲等)";
                    break;
                case 2:
                    rankDesc = "(一级乙等)";
                    break;
                case 3:
                    rankDesc = "(一级丙等)";
                    break;
                case 4:
                    rankDesc = "(二级甲等)";
                    break;
                case 5:
                    rankDesc = "(二级乙等)";
                    break;
                case 6:
                    rankDesc = "(二级丙等)";
                    break;
                case 7:
                    rankDesc = "(三级特等)";
                    break;
                case 8:
                    rankDesc = "(三级甲等)";
                    break;
                case 9:
                    rankDesc = "(三级乙等)";
                    break;
                case 10:
                    rankDesc = "(三级丙等)";
                    break;
            }
            info_title.setText(hospital.name + rankDesc);
            // The prefix runs up to and including the first 省, or else the first 市, or else is
            // empty; for example "北京市朝阳区" gives "北京市". A null address throws here.
            String provinceName = "";
            if(hospital.address.contains("省")){
                provinceName = hospital.address.substring(0, hospital.address.indexOf("省") + 1);
            }else if(hospital.address.contains("市")){
                provinceName = hospital.address.substring(0, hospital.address.indexOf("市") + 1);
            }
            info_view_city_name.setText(provinceName);
            info_view_address.setText(hospital.address);
            // verifyState 1 selects the has-helipad text; any other value selects the no-helipad
            // text.
            info_view_state.setText(hospital.verifyState == 1 ? "*此医院有停机坪" : "*此医院没有停机坪");
            // The N and E prefixes are fixed, whatever the sign of the values passed to
            // formatCoordinate.
            info_view_lat.setText("纬度：  N" + AppConfig.formatCoordinate(hospital.latitude));
            info_view_long.setText("经度：  E" + AppConfig.formatCoordinate(hospital.longitude));
        }
    }
}
