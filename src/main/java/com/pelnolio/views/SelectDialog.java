/*
 * Shows a list of states for one airport or one aircraft, marks the selected entry with an icon,
 * and on a tap moves the selection and sends the new state to the server. initView keeps the
 * caller's list and mode, sizes the window by device type and orientation, and binds rows through
 * selectItem. The tapped row's position becomes the state value: the index itself for an airport,
 * the index plus one for an aircraft. A reply with code 0 closes the dialog and then calls the
 * DismissListener.
 */
package com.pelnolio.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolio.BaseActivity;
import com.pelnolio.R;
import com.pelnolio.Manger.ApiClient;
import com.pelnolio.adapter.EpinBaseAdapter;
import com.pelnolio.beans.AirOrPlaneState;
import com.pelnolio.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SelectDialog extends Dialog {

    private Activity mContext;
    public DismissListener dialogDismissListener;
    private EpinBaseAdapter baseAdapter;
    /**
     * Index of the most recently bound row whose isSelect() was true, or -1 until such a row is
     * bound. Only the binding code in selectItem sets it; the click handler does not.
     */
    private int mposition=-1;
    /**
     * Chooses both the endpoint and the state numbering used when a row is tapped.
     */
    private boolean isAirport=false;
    private List<AirOrPlaneState> airOrPlaneStates=new ArrayList<>();

    public SelectDialog(Activity context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public SelectDialog(Context context) {
        super(context);
    }

    /**
     * The list is kept by reference, so selection flags are set on the caller's own
     * AirOrPlaneState objects. airportId holds the aircraft id when isAirport is false. Call
     * once, after the (Activity, int) constructor and before show().
     */
    public void initView(List<AirOrPlaneState> airOrPlaneList, String airportId, boolean isAirport) {
        airOrPlaneStates=airOrPlaneList;
        this.isAirport=isAirport;
        this.setContentView(R.layout.dialog_select_ctr);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.transparent)));
        this.getWindow().getAttributes();
        this.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);

        /** 获取手机尺寸 设置Dialog宽高 */
        WindowManager wm = mContext.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // This sizing follows the same rule as the airport search dialog: on a portrait tablet
        // 1200 px wide, the width is 1200 / 4 * 3 = 900 px.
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
            this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        ImageView back = (ImageView) findViewById(R.id.back);
        ListView listView=(ListView)findViewById(R.id.listview_select);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        baseAdapter = new EpinBaseAdapter();
        listView.setAdapter(baseAdapter);
        // Rows are built through selectItem once the list view asks for them; the id passed in is
        // captured for every row.
        baseAdapter.setData(airOrPlaneStates);
        baseAdapter.setListener(new EpinBaseAdapter.ItemViewCreator() {
            @Override
            public View createItemView(int i, View view, ViewGroup viewGroup, Object obj) {
                return selectItem(i, view, obj,airportId);
            }
        });
    }

    /**
     * airportId is the airport id or the aircraft id, depending on isAirport.
     */
    private View selectItem(final int position, View convertView, Object obj,String airportId){
        final AirOrPlaneState airOrPlaneState=(AirOrPlaneState)obj;
        ViewHolder holder;
        if (convertView == null) {
            holder = new SelectDialog.ViewHolder();
            convertView = View.inflate(BaseActivity.getActivity(), R.layout.dialog_select_item, null);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_icon);
            holder.nameLayout = (RelativeLayout) convertView.findViewById(R.id.select_name);
            convertView.setTag(holder);
        } else {
            holder = (SelectDialog.ViewHolder) convertView.getTag();
        }
        holder.text.setText(airOrPlaneState.getStateStr());
        // A recycled row may still show the icon from a row it showed before, so the GONE branch
        // resets it. If several rows are flagged as selected, mposition ends at the last one
        // bound.
        if(airOrPlaneState.isSelect()){
            mposition=position;
            holder.selectIcon.setVisibility(View.VISIBLE);
        }else {
            holder.selectIcon.setVisibility(View.GONE);
        }
        holder.nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 先取消原选中项，再选中当前项
                if (mposition >= 0) {
                    // With mposition at -1, nothing is cleared. If the tapped row is the one
                    // already selected, its flag is cleared here and set again just below.
                    airOrPlaneStates.get(mposition).setSelect(false);
                }
                // The flags change on the caller's objects before the request is sent, and a
                // failed request leaves them changed.
                airOrPlaneState.setSelect(true);
                baseAdapter.notifyAdapter();
                //提交接口
                if(isAirport){//修改机场状态
                    // For example, tapping the third row (position 2) sends vstate "2" for an
                    // airport but state 3 for an aircraft.
                    updateState(airportId,position+"");
                }else {//修改飞机状态
                    updateAircraftState(airportId,(position+1)+"");
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView text;
        ImageView selectIcon;
        RelativeLayout nameLayout;

    }

    /**
     * 修改飞机状态
     */
    private void updateAircraftState(String aircraftId, String stateInt) {
        HashMap hashMap = new HashMap();
        hashMap.put("aircraftId", aircraftId);
        // state goes to the server as an Integer parsed from the string, whereas updateState sends
        // vstate as a string.
        hashMap.put("state", Integer.parseInt(stateInt));
        ApiClient.getInstance().requestWithAuth("aircraftManagerService_updateAircraftState", hashMap, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A non-zero code or a failure leaves the dialog open and shows nothing.
                if (jsonObject.optInt("code") == 0) {
                    dismiss();
                    if (dialogDismissListener != null) {
                        dialogDismissListener.onDismiss();
                    }
                }
            }
            @Override
            public void onFailure(String reason) {

            }
        });
    }


    /**
     * 修改机场状态
     */
    private void updateState(String airportId, String stateInt) {
        HashMap hashMap = new HashMap();
        hashMap.put("airportId", airportId);
        hashMap.put("vstate", stateInt);
        ApiClient.getInstance().requestWithAuth("airportInfoService_saveOrUpdateAirportBase", hashMap, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Same as the aircraft path, with a long toast shown after the dialog is
                // dismissed.
                if (jsonObject.optInt("code") == 0) {
                    dismiss();
                    Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
                    if (dialogDismissListener != null) {
                        dialogDismissListener.onDismiss();
                    }
                }
            }
            @Override
            public void onFailure(String reason) {

            }
        });
    }

    public void setDialogDismissListener(DismissListener listener) {
        this.dialogDismissListener = listener;
    }

    public interface DismissListener {
        void onDismiss();
    }

}
