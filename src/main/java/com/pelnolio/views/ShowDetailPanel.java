/*
 * Builds a drawer panel listing the current user's airports in a grid and enterprises in a list,
 * each filled by an authenticated ApiClient request keyed by the user's uid. createView inflates
 * the layout, creates both EpinBaseAdapters and wires their item creators to createAirportItem and
 * createAircraftItem. It then starts loadAirports and loadEnterprises, which push parsed JSON into
 * the adapters. A local broadcast receiver and the airport-status dialog's dismiss callback both
 * reuse that refresh-and-reload path, so createView must run before either. Tapping an airport
 * opens a status picker; tapping an enterprise opens its aircraft dialog.
 */
package com.pelnolio.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnolio.BaseActivity;
import com.pelnolio.MainActivity;
import com.pelnolio.Manger.ApiClient;
import com.pelnolio.Manger.LoginManager;
import com.pelnolio.R;
import com.pelnolio.adapter.EpinBaseAdapter;
import com.pelnolio.beans.AirOrPlaneState;
import com.pelnolio.beans.Enterprise;
import com.pelnolio.beans.airportinfobeans.AirportBase;
import com.pelnolio.utils.ImageLoader;
import com.pelnolio.views.common.ScrollGridView;
import com.pelnolio.views.common.ScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowDetailPanel {
    /**
     * 我的看席页面
     */
    private Activity activity;
    private RelativeLayout topLayout;
    private EpinBaseAdapter airportAdapter;
    private EpinBaseAdapter aircraftAdapter;
    /**
     * Replaced by a new list on each successful loadEnterprises response, then handed to
     * aircraftAdapter.
     */
    public List<Enterprise> enterprises;
    /**
     * Both adapters must exist before this fires, so it is registered only once createView has
     * created them.
     */
    BroadcastReceiver  refreshReceiver = new BroadcastReceiver() {
        // For airports and then enterprises, each adapter's refresh runs before its reload request
        // is sent.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w("gg", "=======onReceive==============");
            airportAdapter.refresh();
            loadAirports();

            aircraftAdapter.refresh();
            loadEnterprises();

        }
    };


    public ShowDetailPanel(Activity activity) {
        this.activity = activity;
    }

    /**
     * Recycles convertView through the AirportViewHolder tag, so a view is inflated only when the
     * grid supplies none. picUrl may hold several comma-separated names; only the first goes into
     * the image URL, so "a.jpg,b.jpg" loads "a.jpg".
     */
    private View createAirportItem(View itemView, final Object data) {
        AirportViewHolder holder;
        final AirportBase airport = (AirportBase) data;
        if (itemView == null) {
            holder = new AirportViewHolder();
            itemView = View.inflate(BaseActivity.getActivity(), R.layout.airport_gridview_item, null);
            holder.airportImage = (ImageView) itemView.findViewById(R.id.airport_image);
            holder.nameText = (TextView) itemView.findViewById(R.id.ariport_text);
            itemView.setTag(holder);
        } else {
            holder = (AirportViewHolder) itemView.getTag();
        }
        holder.nameText.setText(airport.airportName);
        if(airport.picUrl.contains(",")){
           ImageLoader.loadImage(holder.airportImage, "http://filefsc.aopayun.com/aopaFile/"+airport.picUrl.substring(0,airport.picUrl.indexOf(",")), R.mipmap.default_icon);
        }else {
            ImageLoader.loadImage(holder.airportImage, "http://filefsc.aopayun.com/aopaFile/"+airport.picUrl, R.mipmap.default_icon);
        }

        // The listener is set again on every bind, so a recycled view opens the status of the
        // airport it now shows.
        holder.airportImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap requests fresh status from the server instead of reusing the grid
                // item's data.
                showAirportStatus(airport.airportId + "");

            }
        });

        return itemView;
    }

    class AirportViewHolder {
        ImageView airportImage;
        TextView nameText;
    }


    /**
     * Only a response with code 0 and a "list" key updates the grid. An entry that can't be read
     * as an object is skipped, and a non-array or empty "list" still replaces the adapter data
     * with an empty list.
     */
    private void loadAirports() {
        final HashMap<String, String> map = new HashMap<>();
        map.put("uid", LoginManager.currentUser.getUid());

        ApiClient.getInstance().requestWithAuth("airportInfoService_getAirportListByMemberId", map, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {

                if (object.optInt("code") == 0) {
                    if (object.has("list")) {
                        JSONArray array = object.optJSONArray("list");
                        List<AirportBase> airports = new ArrayList<>();
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JSONObject obj = array.getJSONObject(i);
                                    AirportBase info = AirportBase.fromJson(obj);
                                    airports.add(info);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        airportAdapter.setData(airports);
                    }
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Fetches the airport's current vstate, then shows a SelectDialog whose five options are
     * ordered so index i matches vstate i. When the dialog closes, the grid is refreshed and
     * reloaded, so a changed status appears without waiting for a broadcast.
     */
    private void showAirportStatus(final String airportId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("airportId", airportId);
        ApiClient.getInstance().requestWithAuth("airportInfoService_getAirportBaseByAirportId", map, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                int vstate = object.optInt("vstate");
                SelectDialog dialog = new SelectDialog(activity, R.style.dialog_activity);
                List<AirOrPlaneState> list = new ArrayList<>();
                list.add(new AirOrPlaneState("未选择(未知)", false));
                list.add(new AirOrPlaneState("可起飞可降落", false));
                list.add(new AirOrPlaneState("可起飞不可降落", false));
                list.add(new AirOrPlaneState("不可起飞可降落", false));
                list.add(new AirOrPlaneState("不可起飞不可降落", false));

                //根据vstate选中
                selectStatus(list, vstate);
                dialog.initView(list, airportId + "", true);

                dialog.setDialogDismissListener(new SelectDialog.DismissListener() {
                    @Override
                    public void onDismiss() {
                        airportAdapter.refresh();
                        loadAirports();
                    }
                });
                dialog.show();

            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Marks at most one option: vstate 0 to 4 selects that index, so 2 picks "可起飞不可降落", and any
     * other value leaves none selected. optInt yields 0 for a missing vstate, which selects the
     * first, unknown option.
     */
    private void selectStatus(List<AirOrPlaneState> list, int state) {

        if (state == 0) {
            list.get(0).setSelect(true);
        } else if (state == 1) {
            list.get(1).setSelect(true);
        } else if (state == 2) {
            list.get(2).setSelect(true);
        } else if (state == 3) {
            list.get(3).setSelect(true);
        } else if (state == 4) {
            list.get(4).setSelect(true);
        }

    }


    /**
     * Uses the same holder-tag recycling as createAirportItem. The click target is the name
     * container, not the whole row. The listener is rebound on each call so it opens the dialog
     * for the enterprise now shown.
     */
    private View createAircraftItem(View itemView, final Object info) {
        AircraftViewHolder holder;
        final Enterprise enterprise = (Enterprise) info;
        if (itemView == null) {
            holder = new AircraftViewHolder();
            itemView = View.inflate(BaseActivity.getActivity(), R.layout.aircraft_item, null);
            holder.nameText = (TextView) itemView.findViewById(R.id.acraft_text);
            holder.container = (RelativeLayout) itemView.findViewById(R.id.aircraft_name);
            itemView.setTag(holder);
        } else {
            holder = (AircraftViewHolder) itemView.getTag();
        }
        holder.nameText.setText(enterprise.getEnterpriseName());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CompanyAricraftDialog dialog = new CompanyAricraftDialog(activity, R.style.dialog_activity);
                dialog.initView(enterprise.getEnterpriseId(), enterprise.getEnterpriseName());
                dialog.show();

            }
        });
        return itemView;
    }

    class AircraftViewHolder {
        TextView nameText;
        RelativeLayout container;
    }


    /**
     * Uses the same gating as loadAirports, on code 0 and a "bases" key, and each entry keeps only
     * enterpriseId and enterpriseName.
     */
    private void loadEnterprises() {

        HashMap<String, String> map = new HashMap<>();
        map.put("uid", LoginManager.currentUser.getUid());

        ApiClient.getInstance().requestWithAuth("enterpriseService_getEnterpriseBaseByUid", map, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                if (object.optInt("code") == 0) {
                    if (object.has("bases")) {
                        JSONArray array = object.optJSONArray("bases");
                        enterprises = new ArrayList<>();
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JSONObject obj = array.getJSONObject(i);
                                    Enterprise enterprise = new Enterprise();
                                    enterprise.setEnterpriseId(obj.optString("enterpriseId"));
                                    enterprise.setEnterpriseName(obj.optString("enterpriseName"));
                                    enterprises.add(enterprise);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        aircraftAdapter.setData(enterprises);
                    }
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });

    }
    /**
     * Unregistering first leaves a single registration when both createView and the later attach
     * callback call this. The null check always passes because the field is set at construction.
     */
    private void registerRefreshReceiver() {
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver);
        }
        LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver,
                new IntentFilter("com.kotin.control.refresh"));
    }

    /**
     * Adds the inflated panel to contentView and returns it. The adapters are created before
     * registerRefreshReceiver and before loadAirports/loadEnterprises, whose responses and
     * broadcasts call into them.
     */
    public View createView(FrameLayout contentView) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_control_show_detail, null);
        contentView.addView(view);

        //机场布局
        LinearLayout airportLayout = (LinearLayout)view.findViewById(R.id.airport_layout);
        LinearLayout companyLayout = (LinearLayout)view.findViewById(R.id.company_layout);

        // Each section is made visible only for the matching user role: a user with both roles
        // sees both, and otherwise the layout's default visibility applies.
        if(LoginManager.currentUser.isAirportUser()){
          airportLayout.setVisibility(View.VISIBLE);
        }
        if(LoginManager.currentUser.isEnterpriseUser()){
           companyLayout.setVisibility(View.VISIBLE);
        }

        ImageView closeImage = (ImageView) view.findViewById(R.id.close_image);
        topLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
        ScrollGridView airportGridView = (ScrollGridView) view.findViewById(R.id.airport_gridview);
        ScrollListView aircraftListView = (ScrollListView) view.findViewById(R.id.aircraft_listview);
        airportAdapter = new EpinBaseAdapter();
        aircraftAdapter = new EpinBaseAdapter();
        airportGridView.setAdapter(airportAdapter);
        aircraftListView.setAdapter(aircraftAdapter);

        registerRefreshReceiver();
        // The receiver lives as long as the panel is on screen: dropped when the panel or its
        // activity goes, registered again should the panel come back.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                registerRefreshReceiver();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver);
            }
        });

        loadAirports();
        loadEnterprises();

        airportAdapter.setListener(new EpinBaseAdapter.ItemViewCreator() {
            @Override
            public View createItemView(int position, View convertView,
                                       ViewGroup parent, Object obj) {
                return createAirportItem(convertView, obj);
            }
        });

        aircraftAdapter.setListener(new EpinBaseAdapter.ItemViewCreator() {
            @Override
            public View createItemView(int position, View convertView, ViewGroup parent, Object obj) {
                return createAircraftItem(convertView, obj);
            }
        });

        // The close button closes the main screen's drawer only when MainActivity.drawer has been
        // set.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.drawer != null) {
                    MainActivity.drawer.closeDrawers();
                }
            }
        });
        return view;
    }

}
