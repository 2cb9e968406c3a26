/*
 * Shows details for the airport held in the static airport field, in a two-page ViewPager with a
 * port-info fragment and a company fragment, switched by a radio group. initView builds weighted
 * layout params, binds the views and wires the close button to onBackPressed. It then creates the
 * fragments and finally calls airportChange to push the data into them. On tablets, and on tablets
 * only, the content and cover widths follow orientation: 1:1 in landscape and 2:1 in portrait.
 * Phones are locked to portrait. Back hides the runway panel first when it is showing.
 */
package com.pelnolio;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnolio.adapter.BaseFragmentAdapter;
import com.pelnolio.beans.airportinfobeans.AirportInfoBean;
import com.pelnolio.utils.AppConfig;
import com.pelnolio.utils.StatusBarUtil;

import java.util.ArrayList;

public class AirportActivity extends BaseActivity {
    /**
     * Public and static, and read by airportChange; while it is null, the title and fragments are
     * left unfilled.
     */
    public static AirportInfoBean airport;

    private TextView airport_new_name;
    private CompanyFragment companyFragment;

    private PortInfoFragment portInfoFragment;
    private ScrollView scroll_runway_info;
    private ScrollView scroll_company_info;
    private ViewPager viewPager;
    private View airport_info_content;

    private View cover_airport_view;

    /**
     * A width of 0 with a weight lets LinearLayout split the free space by weight ratio. For
     * example, content at 2 and cover at 1 gives the content two thirds of the width.
     */
    private LinearLayout.LayoutParams doubleWeightParams;
    private LinearLayout.LayoutParams singleWeightParams;

    private LinearLayout.LayoutParams lp3;
    private LinearLayout.LayoutParams lp4;

    private void initView() {
        doubleWeightParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2f);
        singleWeightParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        scroll_runway_info = findViewById(R.id.scroll_runway_info);
        scroll_company_info = findViewById(R.id.scroll_company_info);
        airport_new_name = findViewById(R.id.airport_new_name);
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        // One listener serves the close button and, on tablets, the cover view. Both go through
        // onBackPressed, so an open runway panel is hidden before the screen closes.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        findViewById(R.id.airport_new_close).setOnClickListener(onClickListener);
        if (AppConfig.isPad) {
            airport_info_content = findViewById(R.id.airport_info_content);
            cover_airport_view = findViewById(R.id.cover_airport_view);
            // onConfigurationChanged does not run for the starting orientation, so a tablet that
            // starts in landscape gets its 1:1 split here, while portrait keeps the params from
            // the layout file.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                airport_info_content.setLayoutParams(singleWeightParams);
                cover_airport_view.setLayoutParams(singleWeightParams);
            }
            cover_airport_view.setOnClickListener(onClickListener);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        viewPager = findViewById(R.id.airport_new_content);
        portInfoFragment = new PortInfoFragment();
        companyFragment = new CompanyFragment();
        // This is the same ScrollView whose visibility onBackPressed checks.
        portInfoFragment.setRunWayContent(scroll_runway_info);
        fragmentList.add(portInfoFragment);
        fragmentList.add(companyFragment);
        // Page 0 is port info and page 1 is company, which is the order the radio listener relies
        // on.
        viewPager.setAdapter(new BaseFragmentAdapter(getSupportFragmentManager(), fragmentList));
        RadioButton airport_new_tab1 = findViewById(R.id.airport_new_tab1);
        RadioGroup radioGroup = findViewById(R.id.airport_new_tab);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked button other than tab1 selects page 1.
                if (airport_new_tab1.isChecked()) {
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        // This must follow the fragment creation above, because airportChange calls setData on
        // both fragments.
        airportChange();
    }

    public void airportChange() {
        if (airport != null) {
            // Example: name Alpha, code1 ABCD and code2 XYZ give "Alpha ABCD/XYZ", while a blank
            // code2 leaves "Alpha ABCD". airportCode2 must not be null, because trim is called on
            // it.
            String airportName = airport.airportBase.airportName + " " + airport.airportBase.airportCode1;
            if (!TextUtils.isEmpty(airport.airportBase.airportCode2.trim())) {
                airportName = airportName.concat("/" + airport.airportBase.airportCode2);
            }
            airport_new_name.setText(airportName);
            portInfoFragment.setData(airport);
            companyFragment.setData(airport);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first hides the runway panel and leaves the screen only when that panel is not
        // visible.
        if (scroll_runway_info.getVisibility() == View.VISIBLE) {
            scroll_runway_info.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (AppConfig.isPad) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                airport_info_content.setLayoutParams(doubleWeightParams);
                cover_airport_view.setLayoutParams(singleWeightParams);
            } else {
                airport_info_content.setLayoutParams(singleWeightParams);
                cover_airport_view.setLayoutParams(singleWeightParams);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("JDOE", "AirportActivity-onCreate: ");
        StatusBarUtil.setStatusBarColor(this, R.color.transparent);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_airport_info);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("JDOE", "AirportActivity-onDestroy: ");
    }
}
