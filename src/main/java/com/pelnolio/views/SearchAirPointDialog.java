/*
 * Shows a search panel, sized by device type and orientation, for picking an airport for one
 * aircraft. initView builds the window, fills a history list from SearchHistoryDao, and wires a
 * text box: an empty box shows the history list, and any other text asks the server for airports
 * matching the typed name. Both lists build their rows through selectAirportItem. Tapping a row
 * sends the aircraft and airport ids to the server and saves that airport to search history. A
 * reply with code 0 closes the dialog and then calls the DismissListener. initView must run before
 * show(), and it reads mContext, which only the (Activity, int) constructor sets.
 */
package com.pelnolio.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolio.BaseActivity;
import com.pelnolio.R;
import com.pelnolio.Manger.ApiClient;
import com.pelnolio.adapter.EpinBaseAdapter;
import com.pelnolio.beans.DataSearchHistory;
import com.pelnolio.beans.airportinfobeans.AirportBase;
import com.pelnolio.data.SearchHistoryDao;
import com.pelnolio.utils.AppConfig;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAirPointDialog extends Dialog {

    /**
     * Supplies the WindowManager used for sizing, and the context for the history save and the
     * failure toast.
     */
    private Activity mContext;
    /**
     * Called only after a server reply with code 0, right after the dialog is dismissed; it may
     * stay null.
     */
    public DismissListener dialogDismissListener;
    /**
     * Holds the history records converted to AirportBase for the history adapter; getAirPortList
     * builds its own local list with the same name, so matches never land here.
     */
    private List<AirportBase> airportBaseList = new ArrayList<>();
    /**
     * Adapter for the match list; each reply that is accepted replaces its data.
     */
    private EpinBaseAdapter baseAdapter;
    private Gson gson = new Gson();
    private String mAircraftId;
    /**
     * Recent records as returned by the DAO; may be null, which initView checks before use.
     */
    private List<DataSearchHistory> searchHistoryList;

    public SearchAirPointDialog(Activity context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public SearchAirPointDialog(Context context) {
        super(context);
    }


    /**
     * name is only shown in the header text; aircraftId is kept for the later selectAirport
     * request. Call once, after the (Activity, int) constructor.
     */
    public void initView(String name, String aircraftId) {
        this.setContentView(R.layout.dialog_search_airpoint);
        mAircraftId = aircraftId;
        searchHistoryList = new SearchHistoryDao(BaseActivity.getActivity()).loadRecent();

        // Removes the dimmed backdrop, keeps the keyboard hidden when the dialog opens, resizes
        // the window when the keyboard shows, and pins the window to the top-left corner so that
        // setLayout below grows it from there.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.white)));
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.getWindow().getAttributes();
        this.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);

        /** 获取手机尺寸 设置Dialog宽高 */
        WindowManager wm = mContext.getWindowManager();
        // Sizes are in pixels for the current orientation, and the division happens before the
        // multiply, so any remainder is dropped: a width of 1081 gives 1081 / 4 = 270, then 270 *
        // 3 = 810. On a tablet whose orientation is neither portrait nor landscape, no setLayout
        // call runs.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        if (AppConfig.isTablet) {
            /** 竖屏 宽为屏幕宽度的3/4 高铺满 */
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.getWindow().setLayout(width / 4 * 3, WindowManager.LayoutParams.MATCH_PARENT);
            }
            /** 横屏 宽为屏幕高度的3/4 高铺满 */
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.getWindow().setLayout(height / 4 * 3, WindowManager.LayoutParams.MATCH_PARENT);
            }
        } else {
            // Phones always fill the whole screen.
            this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        final TextView currentAirportText = (TextView) findViewById(R.id.current_airportName);
        ImageView back = (ImageView) findViewById(R.id.back);
        final EditText searchEditText = (EditText) findViewById(R.id.search_edit);
        final ListView listView = (ListView) findViewById(R.id.airport_listview);
        final ListView historyListView = (ListView) findViewById(R.id.airport_history_listview);
        ImageView closeImage = (ImageView) findViewById(R.id.close_image);
        final TextView changeText = (TextView) findViewById(R.id.change_textview);
        currentAirportText.setText("当前工作机场：" + name);
        // The history list and the match list use separate adapters but the same row builder, so a
        // tap does the same thing in either list.
        EpinBaseAdapter historyAdapter = new EpinBaseAdapter();
        historyAdapter.setListener(new EpinBaseAdapter.ItemViewCreator() {
            @Override
            public View createItemView(int i, View view, ViewGroup viewGroup, Object obj) {
                return selectAirportItem(i, view, obj);
            }
        });
        historyListView.setAdapter(historyAdapter);
        // Each stored id is parsed as an int, so a non-numeric id makes parseInt throw
        // NumberFormatException out of initView. With no history, the history adapter is given no
        // data at all.
        if (searchHistoryList != null && searchHistoryList.size() > 0) {
            for (int i = 0; i < searchHistoryList.size(); i++) {
                AirportBase airportBase = new AirportBase();
                airportBase.airportName = searchHistoryList.get(i).getAirportName();
                airportBase.airportId = Integer.parseInt(searchHistoryList.get(i).getAirportId());
                airportBaseList.add(airportBase);
            }
            historyAdapter.setData(airportBaseList);
        }

        // Close and back only dismiss the dialog; dialogDismissListener is not called on these
        // paths.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        baseAdapter = new EpinBaseAdapter();
        listView.setAdapter(baseAdapter);
        baseAdapter.setListener(new EpinBaseAdapter.ItemViewCreator() {
            @Override
            public View createItemView(int i, View view, ViewGroup viewGroup, Object obj) {
                return selectAirportItem(i, view, obj);
            }
        });
        // Only afterTextChanged does work. It runs on every edit, deletions included.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty box: old matches are dropped and the history list takes their place.
                if (searchEditText.getText() == null || searchEditText.getText().length() <= 0) {
                    baseAdapter.clearAllItems();
                    changeText.setText("最近查询记录");
                    listView.setVisibility(View.GONE);
                    historyListView.setVisibility(View.VISIBLE);
                } else {
                    changeText.setText("匹配结果");
                    baseAdapter.refresh();
                    listView.setVisibility(View.VISIBLE);
                    historyListView.setVisibility(View.GONE);
                    getAirPortList(searchEditText.getText().toString());
                }
            }
        });

    }

    /**
     * 根据关键字获取到机场列表
     */
    private void getAirPortList(String key) {
        // The name goes to the server exactly as typed, partial words included.
        HashMap hashMap = new HashMap();
        hashMap.put("airportName", key);
        ApiClient.getInstance().requestWithAuth("airportInfoService_getAirportListByName", hashMap, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Only code 0 with a "list" key, for the text still in the box, replaces the
                // results, and an empty or null array clears them. Any other reply, or a failure,
                // keeps the previous matches on screen.
                if (jsonObject.optInt("code") == 0 && key.equals(((EditText) findViewById(R.id.search_edit)).getText().toString())) {
                    if (jsonObject.has("list")) {
                        JSONArray array = jsonObject.optJSONArray("list");
                        // This local list hides the field of the same name, so the history rows
                        // stay untouched.
                        List<AirportBase> airportBaseList = new ArrayList<>();
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                // An entry that is not a JSON object is logged and skipped; the
                                // remaining entries are still added.
                                try {
                                    JSONObject object = array.getJSONObject(i);
                                    AirportBase airportBase = new AirportBase();
                                    airportBase.airportName = object.optString("airportName");
                                    // optInt returns 0 when the entry has no airportId.
                                    airportBase.airportId = object.optInt("airportId");
                                    airportBaseList.add(airportBase);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        baseAdapter.setData(airportBaseList);
                    }
                }
            }

            @Override
            public void onFailure(String reason) {
            }
        });
    }


    /**
     * 选择机场的adapter
     */
    private View selectAirportItem(int position, View view, Object object) {
        // Both adapters only ever hold AirportBase objects, so the cast holds for rows in either
        // list.
        final AirportBase airportBase = (AirportBase) object;
        SearchAirPointDialog.ViewHolder holder;
        // A recycled row brings its ViewHolder in its tag, so findViewById runs only when a row is
        // first inflated. moreIcon is hidden on every bind.
        if (view == null) {
            holder = new SearchAirPointDialog.ViewHolder();
            view = View.inflate(BaseActivity.getActivity(), R.layout.aircraft_item, null);
            holder.text = (TextView) view.findViewById(R.id.acraft_text);
            holder.nameLayout = (RelativeLayout) view.findViewById(R.id.aircraft_name);
            holder.moreIcon = (ImageView) view.findViewById(R.id.more);
            view.setTag(holder);
        } else {
            holder = (SearchAirPointDialog.ViewHolder) view.getTag();
        }
        holder.moreIcon.setVisibility(View.GONE);
        holder.text.setText(airportBase.airportName);

        //修改机场
        holder.nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The history save runs as soon as the request is sent and does not wait for the
                // reply, so the airport is recorded even when the server rejects the change. Ids
                // travel as strings, so 42 becomes "42".
                selectAirport(mAircraftId, airportBase.airportId + "");
                //点击机场后保存查询记录
                DataSearchHistory dataSearchHistory = new DataSearchHistory();
                dataSearchHistory.setAirportName(airportBase.airportName);
                dataSearchHistory.setAirportId(airportBase.airportId + "");
                new SearchHistoryDao(mContext).save(dataSearchHistory);
            }
        });
        return view;
    }

    /**
     * 给飞机选择机场
     */
    private void selectAirport(String aircraftId, String airportId) {
        // Only code 0 closes the dialog and then notifies the listener, in that order. Any other
        // code leaves the dialog open with no message. A request failure shows its reason in a
        // short toast.
        HashMap hashMap = new HashMap();
        hashMap.put("aircraftId", aircraftId);
        hashMap.put("airportId", airportId);
        ApiClient.getInstance().requestWithAuth("aircraftManagerService_saveAircraftAirportRef", hashMap, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject.optInt("code") == 0) {
                    dismiss();
                    if (dialogDismissListener != null) {
                        dialogDismissListener.onDismiss();
                    }
                }
            }

            @Override
            public void onFailure(String reason) {
                Toast.makeText(mContext, reason, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Caches a row's views on the row itself so recycled rows skip the lookups.
     */
    class ViewHolder {
        TextView text;
        ImageView moreIcon;
        RelativeLayout nameLayout;

    }

    /**
     * Has the same effect as assigning the public field directly.
     */
    public void setDialogDismissListener(SearchAirPointDialog.DismissListener listener) {
        this.dialogDismissListener = listener;
    }

    public interface DismissListener {
        void onDismiss();
    }


}
