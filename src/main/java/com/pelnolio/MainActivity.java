/*
 * Builds the main screen in onCreate and acts as the map fragment's control listener. Settings
 * toggles either send a BRManager broadcast or refresh plane markers directly, the hospital
 * switches copy their states into static AirportMapController flags, and the map style switch is
 * kept in preferences. The drawer hosts the plan list and the control panel, and each callback
 * below shows one and hides the other. The activity, the drawer, the board and the toggles are
 * also published in static fields, assigned in onCreate.
 */
package com.pelnolio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.pelnolio.Manger.BRManager;
import com.pelnolio.utils.AirportMapController;
import com.pelnolio.utils.AppState;
import com.pelnolio.utils.Mode;
import com.pelnolio.utils.PrefUtil;
import com.pelnolio.views.ShowDetailPanel;

/**
 * The main screen: the map, the START drawer with the plan list and the control panel, the
 * settings toggles with the Me tab beside them, and the board from which a flight starts.
 */
public class MainActivity extends BaseActivity implements HomeMapFragment.OnControlClickListener {
    /**
     * Points at the most recently created instance.
     */
    public static MainActivity context;
    public static DrawerLayout drawer;
    public static View base_board;
    /**
     * Assigned on each onCreate from the views of that instance.
     */
    public static CompoundButton setting_airport, setting_ty, setting_ys, setting_airport_name, setting_area,
            setting_restricted_area, setting_prohibited_area, setting_airport_area, setting_plane, setting_points,
            setting_bp;

    private HomeMapFragment homeMapFragment;
    private PlanListView planListView;
    private FrameLayout planPanel, controlPanel;
    private View settingsPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_main);
        drawer = findViewById(R.id.drawer);
        base_board = findViewById(R.id.base_board);
        // The board starts a flight task for the aircraft number typed on it.
        findViewById(R.id.base_start).setOnClickListener(v -> {
            // Trimmed before going into the shared AppState, so " 123 " is stored as "123";
            // getTrackTask is called even when the text is empty.
            AppState.aircraftNumber = ((EditText) findViewById(R.id.base_aircraft_number)).getText().toString().trim();
            homeMapFragment.getTrackTask();
        });
        settingsPanel = findViewById(R.id.settings_panel);
        planPanel = findViewById(R.id.plan_panel);
        controlPanel = findViewById(R.id.control_panel);

        // The four airport toggles share one action, so a change to any of them sends the same
        // broadcast.
        setting_airport = toggle(R.id.setting_airport, BRManager.AIRPORT_STATE_TOGGLE);
        setting_ty = toggle(R.id.setting_ty, BRManager.AIRPORT_STATE_TOGGLE);
        setting_ys = toggle(R.id.setting_ys, BRManager.AIRPORT_STATE_TOGGLE);
        setting_airport_name = toggle(R.id.setting_airport_name, BRManager.AIRPORT_STATE_TOGGLE);
        setting_area = toggle(R.id.setting_area, BRManager.AREA_TOGGLE);
        setting_restricted_area = toggle(R.id.setting_restricted_area, BRManager.AREA_RESTRICTED_TOGGLE);
        setting_prohibited_area = toggle(R.id.setting_prohibited_area, BRManager.AREA_PROHIBITED_TOGGLE);
        setting_airport_area = toggle(R.id.setting_airport_area, BRManager.AREA_AIRPORT_TOGGLE);
        // A null action makes the toggle refresh plane markers directly instead of broadcasting.
        setting_plane = toggle(R.id.setting_plane, null);
        setting_points = toggle(R.id.setting_points, null);
        setting_bp = findViewById(R.id.setting_bp);
        // One listener for all three hospital switches: any change rereads all three states, so
        // the flags are set together before the single broadcast.
        CompoundButton.OnCheckedChangeListener hospitalListener = (b, c) -> {
            AirportMapController.hospitalsEnabled = ((CompoundButton) findViewById(R.id.setting_hospital)).isChecked();
            AirportMapController.showHospitalNames = ((CompoundButton) findViewById(R.id.setting_hospital_name)).isChecked();
            AirportMapController.hospitalFilterOn = ((CompoundButton) findViewById(R.id.setting_hospital_filter)).isChecked();
            BRManager.sendBroadcast(BRManager.HOSPITAL_NOTIFY_STATE);
        };
        for (int id : new int[]{R.id.setting_hospital, R.id.setting_hospital_name, R.id.setting_hospital_filter}) {
            ((CompoundButton) findViewById(id)).setOnCheckedChangeListener(hospitalListener);
        }
        CompoundButton mapStyle = findViewById(R.id.setting_map_style);
        // Defaults to true when no "mapState" preference exists; it is set before the listener is
        // attached, so restoring it writes nothing back and does not touch homeMapFragment, which
        // is still null here.
        mapStyle.setChecked((Boolean) PrefUtil.get(this, "mapState", true));
        mapStyle.setOnCheckedChangeListener((b, checked) -> {
            PrefUtil.put(this, "mapState", checked);
            // homeMapFragment is assigned further down, so this listener only works for changes
            // made after onCreate has run; baseOverlay and map must exist by then.
            homeMapFragment.baseOverlay.setVisible(checked);
            homeMapFragment.map.setMapCustomEnable(checked);
        });

        homeMapFragment = new HomeMapFragment();
        // The map fragment and the plan list get references to each other here, before either is
        // shown.
        homeMapFragment.setOnSetAndControlclickListener(this);
        planListView = new PlanListView();
        planListView.createView(this, planPanel);
        planListView.setMapFragment(homeMapFragment);
        homeMapFragment.setPlanListView(planListView);
        new ShowDetailPanel(this).createView(controlPanel);
        // Both fragments go in one transaction; commit runs asynchronously, so they are not yet
        // attached when onCreate returns.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.map_container, homeMapFragment)
                .add(R.id.me_container, new MeFragment())
                .commit();
    }

    /** A settings toggle; a change sends the action that AirportMapController registered for it. */
    private CompoundButton toggle(int id, String action) {
        // The listener captures action, which may be null; the button is returned so the caller
        // can keep it in a static field.
        CompoundButton button = findViewById(id);
        button.setOnCheckedChangeListener((b, checked) -> {
            if (action != null) {
                BRManager.sendBroadcast(action);
            } else {
                AirportMapController.getInstance().refreshPlaneMarkers();
            }
        });
        return button;
    }

    @Override
    public void toggleControl() {
        // The drawer content is switched to the control panel first, then the drawer is closed or
        // opened.
        planPanel.setVisibility(View.GONE);
        controlPanel.setVisibility(View.VISIBLE);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            // The refresh broadcast goes out only when the drawer is about to open.
            BRManager.sendBroadcast("com.kotin.control.refresh");
            drawer.openDrawer(Gravity.START);
        }
    }

    @Override
    public void openSettings() {
        // Flips between VISIBLE and GONE; an INVISIBLE panel counts as hidden and becomes VISIBLE.
        settingsPanel.setVisibility(settingsPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void closePlanPanel() {
        // Shows the plan panel in place of the control panel and opens the drawer.
        controlPanel.setVisibility(View.GONE);
        planPanel.setVisibility(View.VISIBLE);
        drawer.openDrawer(Gravity.START);
    }

    @Override
    public void openMessages() {
        startActivity(new Intent(this, FriendsActivity.class));
    }

    @Override
    public void onPlanClosed() {
        // Delegates to the plan list so it leaves its plan mode.
        planListView.exitPlanMode();
    }
}
