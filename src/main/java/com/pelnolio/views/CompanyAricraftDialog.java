/*
 * Shows the aircraft registered to one company as a list in a dialog, with a header giving the
 * company name and a highlighted count. initView must be called before show; it reads the Activity
 * given to the two-argument constructor to size the window, binds the header views, attaches an
 * EpinBaseAdapter and requests the list. The request callback turns the JSON array into Aircraft
 * beans, rewrites the count text and hands the beans to the adapter, which builds each row through
 * selectItem. A row can expand a details panel, open a SelectDialog to change the aircraft's
 * state, or open a SearchAirPointDialog to change its airport. Both dialogs refresh the adapter
 * and fetch the list again when they close, so edits show at once.
 */
package com.pelnolio.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnolio.BaseActivity;
import com.pelnolio.Manger.ApiClient;
import com.pelnolio.R;
import com.pelnolio.adapter.EpinBaseAdapter;
import com.pelnolio.beans.AirOrPlaneState;
import com.pelnolio.beans.Aircraft;
import com.pelnolio.utils.AppConfig;
import com.pelnolio.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyAricraftDialog extends Dialog {
    private EpinBaseAdapter baseAdapter;
    /**
     * Only the two-argument constructor sets this, and initView, the count colour and the child
     * dialogs all read it.
     */
    private Activity mContext;
    private String companyId;
    /**
     * Kept as a field because the network callback writes the count into it after initView has
     * returned.
     */
    private TextView aircraft_numView;

    public CompanyAricraftDialog(Context context) {
        super(context);
    }

    public CompanyAricraftDialog(Activity context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public void initView(String id,String airportCompenyName){
        setContentView(R.layout.dialog_aircraft_listview);
        Window window = this.getWindow();
        companyId=id;
        // Clearing the dim flag leaves the screen behind the dialog at full brightness.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 去掉背景变暗
        /**
         * 设置白色背景
         */
        window.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.white)));
        /**
         * 设置窗口停靠位置
         */
        window.getAttributes();
        window.setGravity(Gravity.LEFT|Gravity.TOP);
        // 获取手机屏幕的尺寸
        WindowManager wm = mContext.getWindowManager();
        // These are the display sizes in the current orientation, so in landscape the height is
        // the short side.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // Tablets get a panel three quarters of the short side wide, e.g. 1600 px short side gives
        // (1600/4)*3 = 1200 px; the division comes first, so 1082 gives 270*3 = 810. Phones fill
        // the screen.
        if (AppConfig.isTablet){
            if (getContext().getResources().getConfiguration().orientation == getContext().getResources().getConfiguration().ORIENTATION_PORTRAIT) {
                getWindow().setLayout((width / 4) * 3, WindowManager.LayoutParams.MATCH_PARENT);
            }
            if (getContext().getResources().getConfiguration().orientation == getContext().getResources().getConfiguration().ORIENTATION_LANDSCAPE) {
                getWindow().setLayout((height / 4) * 3, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }else {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView airportCompeny_Name = (TextView) findViewById(R.id.airportCompeny_Name);
        aircraft_numView = (TextView) findViewById(R.id.aircraft_num);
        ListView listview_aircraft = (ListView) findViewById(R.id.listview_aircraft);
        airportCompeny_Name.setText(airportCompenyName);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The back icon closes the dialog; nothing else is cleaned up here.
               dismiss();
            }
        });
        // The adapter starts empty and is filled only when the list request succeeds.
        baseAdapter = new EpinBaseAdapter();
        listview_aircraft.setAdapter(baseAdapter);
        getCompenyAircraftList();
        // The adapter delegates row creation to selectItem through this creator.
        baseAdapter.setListener(new EpinBaseAdapter.ItemViewCreator() {
            @Override
            public View createItemView(int position, View convertView, ViewGroup parent, Object model) {
                return selectItem(position,convertView, model);
            }
        });
    }

    private void getCompenyAircraftList(){
        // The company id is sent under the key "ids".
        HashMap hashMap=new HashMap();
        hashMap.put("ids",companyId);
        ApiClient.getInstance().requestWithAuth("aircraftManagerService_getAircraftBaseListByIds", hashMap, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONArray jsonArray;
                // Only a reply with code 0 and a "list" key goes further; any other reply returns
                // at once and leaves the header and list as they were.
                if(json.optInt("code") == 0 && json.has("list")){
                    jsonArray = json.optJSONArray("list");
                }else{
                    return;
                }
                List<Aircraft> baseInfos = new ArrayList<>();
                // An entry that throws JSONException is printed and skipped, so the count shown is
                // the number of entries that parsed, not the length of the array.
                if (jsonArray!=null&&jsonArray.length()>0){
                    Aircraft baseInfo=null;
                    for (int i=0;i<jsonArray.length();i++){
                        try {
                            JSONObject object=jsonArray.getJSONObject(i);
                            baseInfo=new Aircraft();
                            baseInfo.setAircraftId(object.optString("aircraftId"));
                            baseInfo.setAircraftType(object.optString("aircraftType"));
                            baseInfo.setEnterpriseId(object.optString("enterpriseId"));
                            baseInfo.setEnterpriseName(object.optString("enterpriseName"));
                            baseInfo.setModelName(object.optString("modelName"));
                            baseInfo.setAirportName(object.optString("airportName"));
                            baseInfo.setAircraftNumber(object.optString("aircraftNumber"));
                            baseInfo.setState(object.optString("state"));
                            baseInfo.setCoverPic(object.optString("coverPic"));
                            baseInfos.add(baseInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                String countText="该企业在平台注册飞机共计"+baseInfos.size()+"架，为了给您提供更好的服务，请及时更新您的飞机。";
                SpannableString  sp=new SpannableString(countText);
                // The span starts just after "计" and ends just after "架", so it covers the number
                // and "架": with 12 aircraft, "12架" is drawn in the highlight color.
                sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.fc7f1a)),countText.indexOf("计")+1,countText.indexOf("架")+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                aircraft_numView.setText(sp);
                // Replaces the adapter's rows with the newly parsed list.
                baseAdapter.setData(baseInfos);
            }
            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }
    /**
     * Standard holder pattern: a new row is inflated once and its child views are cached in the
     * tag; a recycled convertView reuses that holder. The click listeners are set again on every
     * bind so that each one captures the aircraft now shown in the row.
     */
    private View selectItem(int position, View convertView, Object model) {
        AircraftViewHolder holder = null;
        View view = convertView;
        final Aircraft aircraft = (Aircraft) model;
        if (view == null) {
            holder = new AircraftViewHolder();
            view = View.inflate(BaseActivity.getActivity(), R.layout.dialog_aircraft_lv_item, null);
            holder.typeView = (TextView) view.findViewById(R.id.aircraftType);
            holder.modelNameView = (TextView) view.findViewById(R.id.modelName);
            holder.airportNameView = (TextView) view.findViewById(R.id.airportName);
            holder.aircraftNumberView = (TextView) view.findViewById(R.id.aircraftNumber);
            holder.stateView = (TextView) view.findViewById(R.id.state);
            holder.nextIconView=(ImageView) view.findViewById(R.id.next_icon);
            holder.coverImageView = (CustomImageView) view.findViewById(R.id.left_image);
            holder.aircraftLayout = (RelativeLayout) view.findViewById(R.id.aircraft_layout);
            holder.bottomStateLayout=(LinearLayout)view.findViewById(R.id.bottom_state);
            holder.currentStateLayout=(RelativeLayout)view.findViewById(R.id.current_state);
            holder.currentAirportNameLayout=(RelativeLayout)view.findViewById(R.id.current_airport_name);
            view.setTag(holder);
        } else {
            holder = (AircraftViewHolder) view.getTag();
        }

        // The cover is loaded from the file server using the coverPic name; default_icon is the
        // fallback image.
        ImageLoader.loadImage(holder.coverImageView, "http://files.example/files/" + aircraft.getCoverPic(), R.mipmap.default_icon);
        holder.modelNameView.setText(aircraft.getModelName());
        holder.airportNameView.setText(aircraft.getAirportName());
        holder.aircraftNumberView.setText(aircraft.getAircraftNumber());
        showState(aircraft,holder.stateView,holder.typeView);
        LinearLayout bottomLayout=holder.bottomStateLayout;
        ImageView nextIcon=holder.nextIconView;
        holder.aircraftLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Toggles the details panel between VISIBLE and GONE and swaps the arrow to match;
                // a panel in any other state is left alone.
                if (bottomLayout.getVisibility()==View.VISIBLE){
                    bottomLayout.setVisibility(View.GONE);
                    nextIcon.setBackgroundResource(R.mipmap.arrow_down);
                }else if (bottomLayout.getVisibility()==View.GONE){
                    bottomLayout.setVisibility(View.VISIBLE);
                    nextIcon.setBackgroundResource(R.mipmap.arrow_open);
                }
            }
        });
        holder.currentStateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is fetched fresh by id instead of taken from the row, so the picker
                // opens on the server's current value.
                getAircraftById(aircraft.getAircraftId());
            }
        });
        holder.currentAirportNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with the current airport name and the aircraft id; closing it reloads the
                // whole list.
                SearchAirPointDialog dialog=new SearchAirPointDialog(mContext,R.style.dialog_activity);
                dialog.initView(aircraft.getAirportName(),aircraft.getAircraftId());
                dialog.show();
                dialog.setDialogDismissListener(new SearchAirPointDialog.DismissListener() {
                    @Override
                    public void onDismiss() {
                        baseAdapter.refresh();
                        getCompenyAircraftList();
                    }
                });
            }
        });
        return view;
    }

    private void getAircraftById(final String aircraftId){
        HashMap hashMap=new HashMap();
        hashMap.put("aircraftId",aircraftId);
        ApiClient.getInstance().requestWithAuth("aircraftManagerService_getAircraftBaseInfoById", hashMap, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // optInt gives 0 when "state" is missing, which preselects none of the four
                // options.
                int aircraftState=json.optInt("state");
                SelectDialog dialog=new SelectDialog(mContext, R.style.dialog_activity);
                List<AirOrPlaneState> list=new ArrayList<>();
                // The order of the options must match selectstates: index 0 is state 1 and index 3
                // is state 4.
                list.add(new AirOrPlaneState("待命",false));
                list.add(new AirOrPlaneState("任务中",false));
                list.add(new AirOrPlaneState("保养",false));
                list.add(new AirOrPlaneState("维修",false));
                selectstates(list,aircraftState);
                dialog.initView(list,aircraftId,false);
                // On close, the adapter is refreshed and the list fetched again so the row shows
                // the new state.
                dialog.setDialogDismissListener(new SelectDialog.DismissListener(){
                    @Override
                    public void onDismiss() {
                        baseAdapter.refresh();
                        getCompenyAircraftList();
                    }
                });
                dialog.show();
            }
            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }


    /**
     * Marks the option at index state - 1 for states 1 to 4, e.g. state 3 selects "保养" at index 2;
     * any other value leaves all four unselected.
     */
    private void selectstates(List<AirOrPlaneState> states, int state) {
        if (state==1){
            states.get(0).setSelect(true);
        }else if (state==2){
            states.get(1).setSelect(true);
        }else if (state==3){
            states.get(2).setSelect(true);
        }
        else if (state==4){
            states.get(3).setSelect(true);
        }
    }

/***
 * 展示飞行器状态
 */
private void showState(Aircraft baseInfo,TextView state,TextView typeName) {
    // States 1 to 4 use the same labels as the picker options; any other code leaves the view's
    // current text unchanged.
    if(baseInfo.getState().equals("1")){
        state.setText("待命");
    }else if(baseInfo.getState().equals("2")){
        state.setText( "任务中");
    }else if(baseInfo.getState().equals("3")){
        state.setText( "保养");
    }else if(baseInfo.getState().equals("4")){
        state.setText( "维修");
    }
    // Each listed type code gets its own label; any code not listed falls through to the final
    // "救援车" label.
    if(baseInfo.getAircraftType().equals("0")){
        typeName.setText( "未知");
    }else if(baseInfo.getAircraftType().equals("11")){
        typeName.setText( "直升机");
    }else if(baseInfo.getAircraftType().equals("12")){
        typeName.setText( "固定翼");
    }else if(baseInfo.getAircraftType().equals("13")){
        typeName.setText( "公务机");
    }else if(baseInfo.getAircraftType().equals("14")){
        typeName.setText( "滑翔机");
    }else if(baseInfo.getAircraftType().equals("21")){
        typeName.setText( "直升机（无人机）");
    }else if(baseInfo.getAircraftType().equals("22")){
        typeName.setText( "固定翼（无人机）");
    }else if(baseInfo.getAircraftType().equals("23")){
        typeName.setText( "多旋翼（无人机）");
    }else if(baseInfo.getAircraftType().equals("31")){
        typeName.setText( "工具车(如皮卡)");
    }else if(baseInfo.getAircraftType().equals("32")){
        typeName.setText( "面包车");
    }else if(baseInfo.getAircraftType().equals("33")){
        typeName.setText( "suv");
    }else if(baseInfo.getAircraftType().equals("34")){
        typeName.setText( "救护车");
    }else if(baseInfo.getAircraftType().equals("35")){
        typeName.setText( "普通轿车");
    }else if(baseInfo.getAircraftType().equals("36")){
        typeName.setText( "豪华轿车");
    }else if(baseInfo.getAircraftType().equals("37")){
        typeName.setText( "其他");
    }else{
        typeName.setText( "救援车");
    }
}

    /**
     * One holder per inflated row, kept in the row's tag so findViewById runs only when the row is
     * created.
     */
    class AircraftViewHolder {


        CustomImageView coverImageView;

        RelativeLayout aircraftLayout;

        TextView modelNameView;

        TextView stateView;

        TextView typeView;

        /**
         * 机场名称
         */
        TextView airportNameView;

        ImageView nextIconView;
        /**
         * 机牌号
         */
        TextView aircraftNumberView;

        LinearLayout bottomStateLayout;

        /**
         * The two tap areas: currentStateLayout opens the state picker and
         * currentAirportNameLayout opens the airport picker.
         */
        RelativeLayout currentStateLayout,currentAirportNameLayout;
    }
}
