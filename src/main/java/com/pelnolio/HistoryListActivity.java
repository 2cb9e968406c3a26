/*
 * Lists completed tasks (state 2) for AppState.taskId and the logged-in user, and lets the user
 * view one task's track. The list is loaded at startup with AppConfig's default dates into
 * arrayList, which the adapter shares. A tap passes the task's fields to RecordShowActivity. Two
 * tabs switch between the list and a date-range panel whose start and end fields use one
 * DatePickerPopup. The confirm button passes the chosen dates to LateyHistoryActivity.
 * getHistoryByTaskId instead fills AirportMapController's static point lists before opening
 * RecordShowActivity.
 */
package com.pelnolio;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.pelnolio.Manger.ApiClient;
import com.pelnolio.Manger.LoginManager;
import com.pelnolio.adapter.HistoryAdapter;
import com.pelnolio.beans.GPoint;
import com.pelnolio.beans.HistoryItemBean;
import com.pelnolio.utils.AirportMapController;
import com.pelnolio.utils.AppConfig;
import com.pelnolio.utils.AppState;
import com.pelnolio.utils.StatusBarUtil;
import com.pelnolio.views.DatePickerPopup;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryListActivity extends BaseActivity implements View.OnClickListener {
    private ListView list_history;
    private HistoryAdapter adapter;
    private ArrayList<HistoryItemBean> arrayList;
    private ImageView history_back;
    private TextView history_record, recent_record, startTextView, endTextView;
    private LinearLayout historyLayout, lately_layout;
    private Button sureButton;

    /**
     * One popup is reused for both date fields; each click dismisses it before showing it again,
     * so only one picker is open at a time.
     */
    private DatePickerPopup datepickerPowindow = new DatePickerPopup();

    /**
     * Fills AirportMapController's shared static lists: pathPoints gets converted coordinates for
     * drawing, and gPoints gets the raw GPS values with speed, time and heading. Both are cleared
     * first so an earlier track is not mixed in. A failed request does nothing.
     */
    private void getHistoryByTaskId(int taskId, String aircraftNumber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        params.put("aircraftNumber", aircraftNumber);
        ApiClient.getInstance().requestPublic("aircraftTaskService_getAircraftTaskListByTask", params, new ApiClient.ResponseCallback() {
            @Override
            public void onFailure(String response) {

            }

            @Override
            public void onSuccess(JSONObject response) {
                if (response.optInt("code") == 0 && response.has("list")) {
                    AirportMapController.pathPoints.clear();
                    AirportMapController.gPoints.clear();
                    JSONArray historyList = response.optJSONArray("list");
                    for (int index = 0; index < historyList.length(); index++) {
                        JSONObject item = historyList.optJSONObject(index);
                        // The converted position goes into pathPoints, while the GPoint below
                        // keeps the unconverted gpsLatitude/gpsLongitude.
                        LatLng gp = new LatLng(item.optDouble("gpsLatitude"), item.optDouble("gpsLongitude"));
                        gp = AirportMapController.coordConverter.coord(gp).convert();
                        AirportMapController.pathPoints.add(gp);

                        GPoint gPoint = new GPoint();
                        gPoint.cnLatitude = item.optDouble("gpsLatitude");
                        gPoint.cnLongitude = item.optDouble("gpsLongitude");
                        gPoint.speed = (float) item.optDouble("speed");
                        gPoint.trackTime = item.optLong("trackTime");
                        gPoint.directionAngle = (float) item.optDouble("directionAngle");
                        AirportMapController.gPoints.add(gPoint);
                    }
                    // A path needs at least two points; with zero or one nothing opens, but the
                    // static lists keep what was parsed.
                    if (AirportMapController.pathPoints.size() > 1) {
                        startActivity(new Intent(HistoryListActivity.this, RecordShowActivity.class));
                    }
                }
            }
        });
    }

    /**
     * optInt with default -1 treats a missing code as an error; a nonzero code gives no toast, and
     * only a network failure shows the no-network message.
     */
    private void getHistoryList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("taskId",AppState.taskId);
        params.put("uid", LoginManager.currentUser.getUid());
        params.put("state", 2);
        params.put("endTime", AppConfig.getEndDate());
        params.put("beginTime", AppConfig.getBeginDate());
        ApiClient.getInstance().requestWithAuth("aircraftTaskService_getAircraftTaskInfoList", params, new ApiClient.ResponseCallback() {
            @Override
            public void onFailure(String response) {
                StatusBarUtil.showToast(HistoryListActivity.this, "没有网络!");
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (response.optInt("code", -1) == 0) {
                    if (response.has("list")) {
                        // Cleared and refilled rather than replaced, because the adapter holds
                        // this same list instance; notifyDataSetChanged then redraws it.
                        arrayList.clear();
                        JSONArray list = response.optJSONArray("list");
                        for (int index = 0; index < list.length(); index++) {
                            // Each list element carries the task under its "task" key, which
                            // HistoryItemBean parses.
                            arrayList.add(new HistoryItemBean().fromJson(list.optJSONObject(index).optJSONObject("task")));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        StatusBarUtil.showToast(HistoryListActivity.this, "没有轨迹数据!");
                    }
                }
            }
        });
    }

    private void initData() {
        getHistoryList();
    }

    private void initView() {
        history_back = findViewById(R.id.history_back);
        historyLayout = findViewById(R.id.history_layout);
        lately_layout = findViewById(R.id.lately_layout);
        startTextView = findViewById(R.id.star_data);
        endTextView = findViewById(R.id.end_data);
        sureButton = findViewById(R.id.sure_button);
        // Default range shown: start 60 days ago, end 30 days ago. These texts are what the picker
        // starts from and what the confirm button sends.
        startTextView.setText(AppConfig.getDateDaysAgo(60));
        endTextView.setText(AppConfig.getDateDaysAgo(30));
        history_record = findViewById(R.id.history_record);

        history_back.setOnClickListener(this);

        sureButton.setOnClickListener(this);
        startTextView.setOnClickListener(this);
        endTextView.setOnClickListener(this);


        list_history = findViewById(R.id.list_history);
        history_record.setOnClickListener(this);

        recent_record = findViewById(R.id.recent_record);

        recent_record.setOnClickListener(this);
        arrayList = new ArrayList<>();
        // The adapter keeps a reference to arrayList, so the list must be changed in place, never
        // reassigned.
        adapter = new HistoryAdapter(arrayList);
        list_history.setAdapter(adapter);
        list_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes arrayList directly, which matches the adapter because both use
                // the same list.
                HistoryItemBean item = arrayList.get(position);
                Intent intent = new Intent(HistoryListActivity.this, RecordShowActivity.class);
                intent.putExtra("taskId", item.taskId);
                intent.putExtra("aircraftNumber", item.aircraftNumber);
                intent.putExtra("starttime",item.startTime);
                intent.putExtra("endtime",item.finishTime);
                intent.putExtra("alltime",item.durationText);
                intent.putExtra("data",item.createTimeText);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_back:
                Log.d("HistoryListActivity", "onClick: history_back");
                finish();
                break;
            case R.id.star_data:
                // The highlighted field marks which date is being edited; the other loses its
                // background.
                startTextView.setBackgroundResource(R.mipmap.history_background);
                endTextView.setBackgroundResource(0);
                datepickerPowindow.dismiss();
                // The picker gets the target view and both current texts; the last argument is
                // false when editing the start date and true when editing the end date.
                datepickerPowindow.showDatePicker(this, startTextView, startTextView.getText().toString(), endTextView.getText().toString(), false);
                break;
            case R.id.end_data:
                endTextView.setBackgroundResource(R.mipmap.history_background);
                startTextView.setBackgroundResource(0);
                datepickerPowindow.dismiss();
                datepickerPowindow.showDatePicker(this, endTextView, startTextView.getText().toString(), endTextView.getText().toString(), true);
                break;
            case R.id.sure_button:
                // Sends the field texts unchanged as "startDate" and "endDate", the extras
                // LateyHistoryActivity reads.
                Intent intent = new Intent();
                intent.setClass(HistoryListActivity.this, LateyHistoryActivity.class);
                intent.putExtra("startDate", startTextView.getText().toString());
                intent.putExtra("endDate", endTextView.getText().toString());
                startActivity(intent);
                break;
            case R.id.history_record:
                // The history tab also resets the date highlight to the start field.
                history_record.setBackgroundResource(R.mipmap.history_background);
                recent_record.setBackgroundResource(0);
                historyLayout.setVisibility(View.VISIBLE);
                lately_layout.setVisibility(View.GONE);
                startTextView.setBackgroundResource(R.mipmap.history_background);
                endTextView.setBackgroundResource(0);

                break;
            case R.id.recent_record:
                recent_record.setBackgroundResource(R.mipmap.history_background);
                history_record.setBackgroundResource(0);
                lately_layout.setVisibility(View.VISIBLE);
                historyLayout.setVisibility(View.GONE);
                break;

            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBarColor(this,R.color.transparent);

        // Large screens may rotate; others stay portrait.
        if(!AppConfig.isLargeScreen){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.history_list_activity);
        Log.w("gg","======oncreate====");
        // initView must run first because the request callback writes into the arrayList and
        // adapter created there.
        initView();
        initData();
    }

}
