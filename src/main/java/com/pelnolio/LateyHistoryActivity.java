/*
 * Lists completed tasks (state 2) for AppState.taskId and the logged-in user between two dates
 * passed in by HistoryListActivity. initView reads the "startDate" and "endDate" extras, shows
 * them as a range and builds the adapter. initData then sends the same request HistoryListActivity
 * uses, with those dates. Tapping a row opens RecordShowActivity with the same task extras
 * HistoryListActivity sends.
 */
package com.pelnolio;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnolio.Manger.ApiClient;
import com.pelnolio.Manger.LoginManager;
import com.pelnolio.adapter.HistoryAdapter;
import com.pelnolio.beans.HistoryItemBean;
import com.pelnolio.utils.AppConfig;
import com.pelnolio.utils.AppState;
import com.pelnolio.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LateyHistoryActivity extends BaseActivity {
    private ImageView backImageView;
    private TextView search_dateTextView;
    private ListView latey_ListView;
    private HistoryAdapter adapter;
    private ArrayList<HistoryItemBean> arrayList;

    /**
     * Only the back view is wired to this listener; any other id is ignored.
     */
    View.OnClickListener onClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.history_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set in initView from the intent extras; getHistoryList must run after that or it sends null
     * dates.
     */
    private String startdate;
    private String enddate;
    private void getHistoryList(){
        HashMap<String, Object> params = new HashMap<>();
        params.put("taskId", AppState.taskId);
        params.put("uid", LoginManager.currentUser.getUid());
        params.put("state", 2);
        params.put("endTime", enddate);
        params.put("beginTime", startdate);
        ApiClient.getInstance().requestWithAuth("aircraftTaskService_getAircraftTaskInfoList", params, new ApiClient.ResponseCallback() {
            @Override
            public void onFailure(String response) {
                StatusBarUtil.showToast(LateyHistoryActivity.this, "没有网络!");
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A missing code reads as -1, so it counts as an error and nothing is shown; a
                // missing list shows the no-data toast.
                if (response.optInt("code", -1) == 0) {
                    if (response.has("list")) {
                        // Cleared and refilled in place because the adapter holds this same list
                        // instance.
                        arrayList.clear();
                        JSONArray list = response.optJSONArray("list");
                        for (int index = 0; index < list.length(); index++) {
                            arrayList.add(new HistoryItemBean().fromJson(list.optJSONObject(index).optJSONObject("task")));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        StatusBarUtil.showToast(LateyHistoryActivity.this, "没有轨迹数据!");
                    }
                }
            }
        });
    }

    private void initData(){
        getHistoryList();
    }

    private void initView(){
        search_dateTextView = findViewById(R.id.search_date_textview);
        latey_ListView = findViewById(R.id.list_latey_history);
        backImageView = findViewById(R.id.history_back);
        backImageView.setOnClickListener(onClickListener);

        Intent intent = getIntent();
        // getExtras() must not be null; the casts expect both extras to be strings.
        enddate = (String)intent.getExtras().get("endDate");
        startdate = (String)intent.getExtras().get("startDate");

        // The header shows both dates joined by " 至 ", for example "2-1 至 3-1" for those two
        // texts.
        search_dateTextView.setText(startdate + " 至 " + enddate);

        arrayList = new ArrayList<>();
        adapter = new HistoryAdapter(arrayList);
        latey_ListView.setAdapter(adapter);
        latey_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("HistoryListActivity", "onItemClick");
                // position indexes arrayList directly, matching the adapter because both share the
                // list.
                HistoryItemBean item = arrayList.get(position);
                Intent intent = new Intent(LateyHistoryActivity.this, RecordShowActivity.class);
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBarColor(this,R.color.transparent);

        // Only small screens are locked to portrait, as in HistoryListActivity.
        if(!AppConfig.isLargeScreen){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_latey_history);
        // initView reads the dates and creates the adapter, both of which the request in initData
        // needs.
        initView();
        initData();
    }
}
