/*
 * Lists the signed-in user's saved route plans in a side panel and moves them between that list,
 * the map fragment's editable node list and the server. createView builds the rows and buttons and
 * starts loadPlans, which asks for page 1 with a growing pageSize and replaces plans in place.
 * Tapping a row enters EDIT_PLAN and copies that plan's tracks into mapFragment.planNodes; the
 * new-plan button enters NEW_PLAN with no nodes. The two save dialogs read planNodes back, convert
 * them to GPS, total the segment lengths and save or update; deletes and new saves reload the
 * list. createView and setMapFragment must both run before rows are tapped or a dialog is shown,
 * because those paths use plans, the adapter and mapFragment.
 */
package com.pelnolio;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.annimon.stream.Stream;
import com.pelnolio.Manger.ApiClient;
import com.pelnolio.Manger.LoginManager;
import com.pelnolio.beans.PlanBean;
import com.pelnolio.utils.AirportMapController;
import com.pelnolio.utils.AppConfig;
import com.pelnolio.utils.CoordinateUtils;
import com.pelnolio.utils.Mode;
import com.pelnolio.utils.ModeState;
import com.pelnolio.views.CommonDialog;
import com.pelnolio.views.LoadMoreListView;
import com.pelnolio.views.SwipeListLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class PlanListView {
    /**
     * Static, so every instance shares it. A row tap sets EDIT_PLAN, the new-plan button sets
     * NEW_PLAN, and exitPlanMode sets NORMAL.
     */
    public static PlanMode planMode;
    /**
     * The bean of the last tapped row, shared with plans rather than copied. It stays null until a
     * row is tapped, and the modification dialog's confirm reads its routeId and tracks.
     */
    public PlanBean editingPlan;
    /**
     * loadPlans always requests page 1, so load-more raises this by 20 and refetches from the
     * start: 20, then 40, then 60 rows.
     */
    public int pageSize=20;
    /**
     * Kept as a field because the reduce lambdas in the save dialogs cannot assign a local. It is
     * reset to 0 before each sum and holds the meters from AMapUtils.calculateLineDistance.
     */
    public float totalDistance = 0;
    /**
     * Holds the id of the single route marked in use, or 0 when none is. Because it is one value,
     * turning one row's toggle on replaces any earlier choice.
     */
    public int usedRouteId=0;
    BaseAdapter planAdapter;
    /**
     * Backs the adapter. Every reload and sort clears and refills this same list, so the adapter's
     * reference stays valid.
     */
    ArrayList<PlanBean> plans;
    private TextView emptyAlert;
    private LoadMoreListView loadMoreList;
    private Context context;
    private HomeMapFragment mapFragment;
    /**
     * The name offered in the save dialog: a fixed prefix plus the loaded count plus one. It is
     * null until the first loadPlans callback runs.
     */
    private String planTitle;
    /**
     * Starts null, so the first press on either sort button gives ascending order.
     */
    private Sort sortOrder;

    /**
     * The endpoint takes a list of ids, so the single routeId is wrapped in a one-element list,
     * the same form deleteRoutes sends.
     */
    private void deleteRoute(int index, int routeId) {
        Map<String, Object> param = new HashMap<>();
        param.put("id", LoginManager.currentUser.getUserId());
        ArrayList<Integer> list = new ArrayList<>();
        list.add(routeId);
        param.put("routeIds", list);
        ApiClient.getInstance().requestWithAuth("routePlanningService_deleteRouteIds",
                param, new ApiClient.ResponseCallback() {
                    @Override
                    public void onFailure(String s) {
                        Toast.makeText(context, "计划航线删除失败！", Toast.LENGTH_SHORT).show();
                        // The list is reloaded on failure too, so the rows match whatever the
                        // server now holds.
                        loadPlans();

                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        Toast.makeText(context, "计划航线删除成功！", Toast.LENGTH_SHORT).show();
                        loadPlans();
                    }
                });
    }

    /**
     * Builds a sorted copy without null beans, then refills the same list and notifies the
     * adapter. A descending order is the ascending result reversed.
     */
    private void sortPlans(ArrayList<PlanBean> plans, BaseAdapter planAdapter, Sort order) {
        List<PlanBean> sortedData;
        switch (order) {
            case DATE_ASC:
                sortedData = Stream.of(plans)
                        .withoutNulls()
                        .sortBy(plan -> plan.createTime)
                        .toList();
                // sortedData is already a separate list here, so clearing plans does not empty it.
                plans.clear();
                plans.addAll(sortedData);
                planAdapter.notifyDataSetChanged();
                break;
            case DATE_DESC:
                sortedData = Stream.of(plans)
                        .withoutNulls()
                        .sortBy(plan -> plan.createTime)
                        .toList();
                // Reversing the ascending list gives newest first.
                Collections.reverse(sortedData);
                plans.clear();
                plans.addAll(sortedData);
                planAdapter.notifyDataSetChanged();
                break;
            case DISTANCE_ASC:
                sortedData = Stream.of(plans)
                        .withoutNulls()
                        .sortBy(plan -> plan.totalDistance)
                        .toList();
                plans.clear();
                plans.addAll(sortedData);
                planAdapter.notifyDataSetChanged();
                break;
            case DISTANCE_DESC:
                sortedData = Stream.of(plans)
                        .withoutNulls()
                        .sortBy(plan -> plan.totalDistance)
                        .toList();
                // Reversing the ascending list gives longest first.
                Collections.reverse(sortedData);
                plans.clear();
                plans.addAll(sortedData);
                planAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Batch form of deleteRoute. The ids come from the checked rows in manage mode, and both
     * outcomes reload the list.
     */
    private void deleteRoutes(List<Integer> routeIds) {
        Map<String, Object> param = new HashMap<>();
        param.put("id", LoginManager.currentUser.getUserId());
        param.put("routeIds", routeIds);
        ApiClient.getInstance().requestWithAuth("routePlanningService_deleteRouteIds", param,
                new ApiClient.ResponseCallback() {
                    @Override
                    public void onFailure(String s) {
                        Toast.makeText(context, "计划航线删除失败！", Toast.LENGTH_SHORT).show();
                        loadPlans();
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        Toast.makeText(context, "计划航线删除成功！", Toast.LENGTH_SHORT).show();
                        loadPlans();
                    }
                });
    }

    /**
     * Must run before loadPlans or either dialog, because it creates plans, the adapter and the
     * list view they use.
     */
    public View createView(Context context, FrameLayout parent) {
        this.context = context;
        View planView = LayoutInflater.from(context).inflate(R.layout.layout_plan, null);
        loadMoreList = planView.findViewById(R.id.plan_list);
        // A fresh empty list. The adapter's getCount reads it directly.
        plans = new ArrayList<>();
        ToggleButton toggleButton = planView.findViewById(R.id.plan_view_manager);
        RelativeLayout plan_select_bord = planView.findViewById(R.id.plan_select_bord);
        View plan_new = planView.findViewById(R.id.plan_new);
        CheckBox box = planView.findViewById(R.id.plan_all);
        TextView delAllButton = planView.findViewById(R.id.plan_del_all);
        emptyAlert = planView.findViewById(R.id.alert_cover);

        // getItem and getItemId both return the position, not the bean. Each getView inflates a
        // new row and ignores the recycled view, so every listener captures the current position.
        planAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return plans.size();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                View item = LayoutInflater.from(context).inflate(R.layout.item_plan, null);

                item.findViewById(R.id.item_plan_content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        planMode = PlanMode.EDIT_PLAN;
                        // The bean itself is kept, so a successful modification later updates this
                        // list row as well.
                        editingPlan = plans.get(position);
                        MainActivity.drawer.closeDrawer(Gravity.START);//关闭滑动菜单
                        MainActivity.base_board.setVisibility(View.GONE);
                        mapFragment.home_inset_latlng.setVisibility(View.GONE);
                        mapFragment.plan_help.setVisibility(View.GONE);


                        mapFragment.main_place_run.setVisibility(View.GONE);
                        mapFragment.map_plan_place.setVisibility(View.GONE);
                        mapFragment.plan_edit_place.setVisibility(View.VISIBLE);
                        // The map's use switch starts checked only when this plan is the in-use
                        // route.
                        if (usedRouteId == editingPlan.routeId)
                            mapFragment.plan_edit_use.setChecked(true);
                        else mapFragment.plan_edit_use.setChecked(false);
                        // The tracks are copied into planNodes rather than shared, so edits on the
                        // map leave the bean unchanged until an update succeeds.
                        mapFragment.planNodes.clear();
                        mapFragment.planNodes.addAll(editingPlan.tracks);
                        mapFragment.drawPlan(mapFragment.planNodes);

                    }

                });

                CheckBox plan_choose = item.findViewById(R.id.plan_choose);
                // The checkbox shows only in manage mode. The manage toggle's listener notifies
                // the adapter so rows are rebuilt with the right visibility.
                if (toggleButton.isChecked())
                    plan_choose.setVisibility(View.VISIBLE);
                else plan_choose.setVisibility(View.GONE);
                Log.w("gg", "==========checked========" + plans.get(position).checked);
                // A click listener fires only on user clicks, so the setChecked call below during
                // binding does not write back to the bean.
                plan_choose.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (plan_choose.isChecked()) {
                            Log.w("gg", "==========checked===if=====" + plan_choose.isChecked());
                            plans.get(position).setChecked(true);
                        } else {
                            Log.w("gg", "==========checked===else=====" + plan_choose.isChecked());
                            plans.get(position).setChecked(false);
                        }
                        planAdapter.notifyDataSetChanged();
                    }

                });
                // Rows are inflated fresh each time, so the check state is restored from the bean.
                if (plans.get(position).isChecked())
                    plan_choose.setChecked(true);
                else {
                    plan_choose.setChecked(false);
                }

                ToggleButton useToggle = item.findViewById(R.id.item_plan_use);
                // The state is set before the listener is attached, so binding does not fire
                // onCheckedChanged.
                if(usedRouteId == plans.get(position).routeId)
                    useToggle.setChecked(true);
                else useToggle.setChecked(false);
                useToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Checking this row makes it the in-use route. Redrawing then shows any
                        // previously used row as unchecked, and unchecking sets the id back to 0.
                        if (isChecked) {
                            usedRouteId = plans.get(position).routeId;
                        } else {
                            usedRouteId = 0;
                        }
                        notifyDataSetChanged();
                    }
                });


                SwipeListLayout layout = item.findViewById(R.id.item_plan);

                // The swipe-revealed delete asks for confirmation first. Both dialog buttons close
                // the swipe layout again.
                item.findViewById(R.id.item_plan_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonDialog delDialog = new CommonDialog(context);
                        View delView = LayoutInflater.from(context).inflate(R.layout.dialog_del_plan, null);
                        delView.findViewById(R.id.del_plan_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                delDialog.dismiss();
                                layout.setStatus(SwipeListLayout.Status.Close, true);
                                // The routeId is read when the user confirms, from the bean now at
                                // this position.
                                deleteRoute(position, plans.get(position).routeId);
                            }
                        });
                        delView.findViewById(R.id.del_plan_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                delDialog.dismiss();
                                layout.setStatus(SwipeListLayout.Status.Close, true);
                            }
                        });
                        delDialog.setLayoutView(delView);
                        delDialog.show();
                    }
                });
                ((TextView) item.findViewById(R.id.item_plan_name)).setText(plans.get(position).routeName);
                ((TextView) item.findViewById(R.id.item_plan_distance)).setText("距离：" + AppConfig.formatDecimal(plans.get(position).totalDistance / 1000.0) + "Km");
                ((TextView) item.findViewById(R.id.item_plan_date)).setText(AppConfig.formatDate(plans.get(position).createTime));
                return item;
            }

        };
        loadMoreList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // No reload in manage mode. A reload rebuilds plans from fresh beans, so the rows
                // the user has checked would no longer be held; the load handed over just ends.
                if (!toggleButton.isChecked()) {
                    // Since page stays 1, a larger pageSize refetches the first rows plus 20 more
                    // and replaces the whole list.
                    pageSize += 20;
                    loadPlans();
                } else loadMoreList.setLoadCompleted();
            }
        });
        planView.findViewById(R.id.plan_sort_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing again flips between date ascending and descending. Coming from a
                // distance order or from null starts at ascending. A later reload keeps the
                // server's order and does not reapply sortOrder.
                if (sortOrder == Sort.DATE_ASC)
                    sortOrder = Sort.DATE_DESC;
                else if (sortOrder == Sort.DATE_DESC)
                    sortOrder = Sort.DATE_ASC;
                else
                    sortOrder = Sort.DATE_ASC;
                sortPlans(plans, planAdapter, sortOrder);
            }
        });
        planView.findViewById(R.id.plan_sort_distance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same toggle as the date button, for the distance pair.
                if (sortOrder == Sort.DISTANCE_ASC)
                    sortOrder = Sort.DISTANCE_DESC;
                else if (sortOrder == Sort.DISTANCE_DESC)
                    sortOrder = Sort.DISTANCE_ASC;
                else sortOrder = Sort.DISTANCE_ASC;
                sortPlans(plans, planAdapter, sortOrder);
            }
        });
        delAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The ids are collected from the beans' checked flags when the button is pressed,
                // before the dialog opens, so the confirm button deletes exactly this set.
                List<Integer> routeIds = Stream.of(plans)
                        .withoutNulls()
                        .filter(plan -> plan.checked)
                        .map(planBean -> planBean.routeId)
                        .toList();
                // With nothing checked, only a toast is shown and no dialog opens.
                if (routeIds == null || routeIds.size() == 0) {
                    Toast.makeText(context, "没有选择要删除的航线！", Toast.LENGTH_SHORT).show();
                } else {
                    CommonDialog delAllDialog = new CommonDialog(context);
                    View delAllView = LayoutInflater.from(context).inflate(R.layout.dialog_del_all_plan, null);
                    delAllView.findViewById(R.id.del_all_plan_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delAllDialog.dismiss();
                        }
                    });
                    delAllView.findViewById(R.id.del_all_plan_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            deleteRoutes(routeIds);
                            delAllDialog.dismiss();

                        }
                    });
                    delAllDialog.setLayoutView(delAllView);
                    delAllDialog.show();
                }
            }
        });
        // Switches manage mode: the selection bar replaces the new-plan button. The rebuilt rows
        // also show or hide their checkboxes.
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.i("MING", "onClick: ");
                planAdapter.notifyDataSetChanged();
                if (isChecked) {
                    plan_select_bord.setVisibility(View.VISIBLE);
                    plan_new.setVisibility(View.GONE);
                } else {
                    plan_select_bord.setVisibility(View.GONE);
                    plan_new.setVisibility(View.VISIBLE);

                }

            }
        });
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Select-all writes the box state into every non-null bean, so unchecking it
                // clears every row.
                Stream.of(plans)
                        .withoutNulls()
                        .forEach(plan -> plan.checked = isChecked);


                planAdapter.notifyDataSetChanged();

            }
        });
        loadMoreList.setAdapter(planAdapter);

        planView.findViewById(R.id.plan_view_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPlanMode();
            }
        });

        // Opens the new-plan panel and shows the coordinate-entry and help views. It then redraws
        // from an empty node list so no earlier route stays on the map.
        plan_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.drawer.closeDrawer(Gravity.START);//关闭滑动菜单
                MainActivity.base_board.setVisibility(View.GONE);
                mapFragment.home_navigation_plan.setVisibility(View.GONE);
                mapFragment.plan_edit_place.setVisibility(View.GONE);
                mapFragment.main_place_run.setVisibility(View.GONE);
                mapFragment.map_plan_place.setVisibility(View.VISIBLE);
                mapFragment.home_inset_latlng.setVisibility(View.VISIBLE);
                mapFragment.plan_help.setVisibility(View.VISIBLE);
                mapFragment.planNodes.clear();
                mapFragment.drawPlan(mapFragment.planNodes);
                planMode = PlanMode.NEW_PLAN;
            }
        });
        // The first fetch uses the initial pageSize of 20.
        loadPlans();
        parent.addView(planView);

        return planView;
    }

    /**
     * Restores the panel that belongs to the current mode, then puts the in-use route back on
     * the map.
     */
    public void exitPlanMode(){
        MainActivity.drawer.closeDrawer(Gravity.START);
        ModeState.getInstance();
        // Only the RUN and START modes restore a panel; any other mode leaves both hidden.
        if (AirportMapController.mode == Mode.RUN)
            mapFragment.main_place_run.setVisibility(View.VISIBLE);
        ModeState.getInstance();
        if (AirportMapController.mode == Mode.START)
            MainActivity.base_board.setVisibility(View.VISIBLE);
        planMode = PlanMode.NORMAL;
        mapFragment.home_inset_latlng.setVisibility(View.GONE);
        mapFragment.plan_edit_place.setVisibility(View.GONE);
        mapFragment.plan_help.setVisibility(View.GONE);
        mapFragment.map_plan_place.setVisibility(View.GONE);
        mapFragment.home_navigation_plan.setVisibility(View.VISIBLE);
        // Only the plans loaded so far are searched. If none carries usedRouteId, for example
        // after the use toggle was switched off and set it to 0, the map is cleared.
        Stream.of(plans)
                .withoutNulls()
                .filter(planBean -> planBean.routeId == usedRouteId)
                .findFirst()
                .ifPresentOrElse(planBean -> {
                            // 如果存在满足条件的元素，则绘制该元素包含的节点
                            mapFragment.planNodes.clear();
                            mapFragment.planNodes.addAll(planBean.tracks);
                            mapFragment.drawPlan(mapFragment.planNodes);
                        },
                        () -> {
                            // 如果不存在满足条件的元素，则清空并重绘
                            mapFragment.planNodes.clear();
                            mapFragment.drawPlan(mapFragment.planNodes);
                        });
    }

    /**
     * Must be called before any row tap, the new-plan button, exitPlanMode or either dialog, since
     * they all use mapFragment.
     */
    public void setMapFragment(HomeMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    /**
     * Fetches the first pageSize plans and replaces the list on both outcomes. On failure the list
     * is emptied and the title resets to number 1, while emptyAlert keeps its current state.
     */
    public void loadPlans(){
        Map<String, Object> param = new HashMap<>();
        param.put("id", LoginManager.currentUser.getUserId());
        param.put("orderBy", 1);
        param.put("page", 1);
        param.put("pageSize", pageSize);
        ApiClient.getInstance().requestWithAuth("routePlanningService_getRoutePlanningInfo",
                param, new ApiClient.ResponseCallback() {
                    @Override
                    public void onFailure(String s) {
                        Toast.makeText(context, "列表获取失败", Toast.LENGTH_SHORT).show();
                        planTitle = "计划航线1";
                        plans.clear();
                        planAdapter.notifyDataSetChanged();
                        loadMoreList.setLoadCompleted();
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        plans.clear();
                        plans.addAll(new PlanBean().fromJsonArray(jsonArray));

                        // The count covers loaded plans only. With 5 loaded the suffix is 6, but
                        // with 25 saved and pageSize 20 it is 21.
                        planTitle = "计划航线" + (plans.size() + 1);
                        planAdapter.notifyDataSetChanged();
                        // Ends the load-more state that onLoadMore started, on both outcomes.
                        loadMoreList.setLoadCompleted();
                        if (plans.size() == 0)
                            emptyAlert.setVisibility(View.VISIBLE);
                        else emptyAlert.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Builds the request from the current planNodes before the dialog opens, so later map edits do
     * not change what is sent. The name is checked against loaded plans before the save request
     * goes out.
     */
    public void showSaveNewPlanDialog() {
        Map<String, Object> param = new HashMap<>();
        List<Map<String, String>> tracksArray = Stream.of(mapFragment.planNodes)
                .withoutNulls() // 确保 planNodes 中的元素不为 null
                .mapIndexed((index, node) -> {
                    Map<String, String> data = new HashMap<>();
                    // Map nodes are converted with CoordinateUtils.toGps, and the request carries
                    // only the converted values, as strings.
                    LatLng gps = CoordinateUtils.toGps(node.latitude, node.longitude);
                    data.put("gpsLatitude", String.valueOf(gps.latitude));
                    data.put("gpsLongitude", String.valueOf(gps.longitude));
                    // Nulls are dropped before indexing, so the order values run 0, 1, 2 with no
                    // gaps.
                    data.put("orderBy", String.valueOf(index));
                    return data;
                })
                .toList();


        totalDistance = 0f;
        Stream.of(mapFragment.planNodes)
                .withoutNulls()
                .reduce((prev, current) -> {
                    totalDistance += AMapUtils.calculateLineDistance(prev, current);
                    return current;
                });
        param.put("tracks", tracksArray);
        param.put("id", LoginManager.currentUser.getUserId());
        param.put("totalDistance", String.valueOf(totalDistance));
        CommonDialog dialog = new CommonDialog(context);
        View saveNewPlan = LayoutInflater.from(context).inflate(R.layout.dialog_plan_name, null);
        EditText plan_inset_name = saveNewPlan.findViewById(R.id.plan_inset_name);
        // Pre-filled with the suggested name from the last loadPlans.
        plan_inset_name.setText(planTitle);
        saveNewPlan.findViewById(R.id.plan_name_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputString = plan_inset_name.getText().toString().trim();
                // The input is trimmed first, so blank input only shows a toast and the dialog
                // stays open.
                if (TextUtils.isEmpty(inputString)) {
                    Toast.makeText(context, "输入不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    // The name match is exact and covers only the loaded plans. On a match the
                    // dialog stays open with a new suggestion of the prefix plus the count plus
                    // one.
                    Stream.of(plans)
                            .withoutNulls()
                            .filter(plan -> plan.routeName.equals(inputString))
                            .findFirst()
                            .ifPresentOrElse(plan -> {
                                // 如果存在相同的计划，则执行此段代码
                                Toast.makeText(context, "此航线已存在！！", Toast.LENGTH_SHORT).show();
                                plan_inset_name.setText("计划航线" + (plans.size() + 1));
                            }, () -> {
                                // 如果不存在相同的计划，则执行此段代码
                                param.put("routeName", inputString);
                                // Both outcomes close the dialog, return the map to the navigation
                                // view and call onPlanClosed. Only success reloads the list.
                                ApiClient.getInstance().requestWithAuth("routePlanningService_saveRoutePlanningInfo",
                                        param, new ApiClient.ResponseCallback() {
                                            @Override
                                            public void onFailure(String s) {
                                                Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                                                dialog.dismiss();
                                                mapFragment.plan_edit_place.setVisibility(View.GONE);
                                                mapFragment.home_inset_latlng.setVisibility(View.GONE);
                                                mapFragment.plan_help.setVisibility(View.GONE);
                                                mapFragment.map_plan_place.setVisibility(View.GONE);
                                                mapFragment.home_navigation_plan.setVisibility(View.VISIBLE);
                                                mapFragment.onSetAndControlclickListener.onPlanClosed();

                                            }

                                            @Override
                                            public void onSuccess(JSONObject jsonObject) {

                                                Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                                                dialog.dismiss();
                                                mapFragment.plan_edit_place.setVisibility(View.GONE);
                                                mapFragment.home_inset_latlng.setVisibility(View.GONE);
                                                mapFragment.plan_help.setVisibility(View.GONE);
                                                mapFragment.map_plan_place.setVisibility(View.GONE);
                                                mapFragment.home_navigation_plan.setVisibility(View.VISIBLE);
                                                mapFragment.onSetAndControlclickListener.onPlanClosed();

                                                loadPlans();
                                            }
                                        });
                                // The tracks were already serialized into param, so clearing the
                                // nodes here does not change what is sent.
                                mapFragment.planNodes.clear();
                                mapFragment.drawPlan(mapFragment.planNodes);
                            });
                }
            }
        });
        // Cancel discards the drawn nodes and returns the map to the navigation view without
        // saving.
        saveNewPlan.findViewById(R.id.plan_name_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                mapFragment.plan_edit_place.setVisibility(View.GONE);
                mapFragment.home_inset_latlng.setVisibility(View.GONE);
                mapFragment.plan_help.setVisibility(View.GONE);
                mapFragment.map_plan_place.setVisibility(View.GONE);
                mapFragment.home_navigation_plan.setVisibility(View.VISIBLE);
                mapFragment.onSetAndControlclickListener.onPlanClosed();
                mapFragment.planNodes.clear();
                mapFragment.drawPlan(mapFragment.planNodes);
            }
        });
        dialog.setLayoutView(saveNewPlan);
        dialog.show();

    }

    /**
     * Unlike the new-plan dialog, this builds the request when the user confirms, from planNodes
     * at that moment. editingPlan must already be set by a row tap.
     */
    public void showSaveModificationDialog() {
        CommonDialog saveDialog = new CommonDialog(context);
        View modification = LayoutInflater.from(context).inflate(R.layout.dialog_save_alert, null);

        modification.findViewById(R.id.modification_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> param = new HashMap<>();
                List<Map<String, String>> tracksArray = Stream.of(mapFragment.planNodes)
                        .withoutNulls() // 确保 planNodes 中的元素不为 null
                        .mapIndexed((index, node) -> {
                            Map<String, String> data = new HashMap<>();
                            LatLng gps = CoordinateUtils.toGps(node.latitude, node.longitude);
                            data.put("gpsLatitude", String.valueOf(gps.latitude));
                            data.put("gpsLongitude", String.valueOf(gps.longitude));
                            data.put("orderBy", String.valueOf(index));
                            return data;
                        })
                        .toList();


                // The same pairwise sum as the new-plan dialog: for example, segments of 100 m and
                // 250 m give 350.
                totalDistance = 0f;
                Stream.of(mapFragment.planNodes)
                        .withoutNulls()
                        .reduce((prev, current) -> {
                            totalDistance += AMapUtils.calculateLineDistance(prev, current);
                            return current;
                        });

                param.put("tracks", tracksArray);
                param.put("id", LoginManager.currentUser.getUserId());
                param.put("totalDistance", String.valueOf(totalDistance));
                // routeId picks which saved plan the server updates.
                param.put("routeId", editingPlan.routeId);
                ApiClient.getInstance().requestWithAuth("routePlanningService_updateRoutePlanningInfo",
                        param, new ApiClient.ResponseCallback() {
                            @Override
                            public void onFailure(String s) {
                                // On failure the map is refilled from editingPlan.tracks, which
                                // drops the unsaved edits, and the edit panel is shown again.
                                Toast.makeText(context, "修改计划航线失败！", Toast.LENGTH_SHORT).show();
                                saveDialog.dismiss();
                                mapFragment.planNodes.clear();
                                mapFragment.planNodes.addAll(editingPlan.tracks);
                                mapFragment.drawPlan(mapFragment.planNodes);
                                mapFragment.map_plan_place.setVisibility(View.GONE);
                                mapFragment.plan_edit_place.setVisibility(View.VISIBLE);
                                mapFragment.home_inset_latlng.setVisibility(View.GONE);
                                mapFragment.plan_help.setVisibility(View.GONE);
                            }

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                Toast.makeText(context, "修改计划航线成功！", Toast.LENGTH_SHORT).show();
                                saveDialog.dismiss();
                                // On success the bean takes the new nodes and distance, so later
                                // cancels and failures restore the saved version. The list row
                                // shows the new distance the next time it is rebuilt.
                                editingPlan.tracks.clear();
                                editingPlan.tracks.addAll(mapFragment.planNodes);
                                editingPlan.totalDistance = totalDistance;
                                mapFragment.drawPlan(mapFragment.planNodes);
                                mapFragment.map_plan_place.setVisibility(View.GONE);
                                mapFragment.plan_edit_place.setVisibility(View.VISIBLE);
                                mapFragment.home_inset_latlng.setVisibility(View.GONE);
                                mapFragment.plan_help.setVisibility(View.GONE);

                            }
                        });


            }
        });
        // Cancel restores the nodes saved in editingPlan.tracks and returns to the edit panel.
        modification.findViewById(R.id.modification_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveDialog.dismiss();
                mapFragment.planNodes.clear();
                mapFragment.planNodes.addAll(editingPlan.tracks);
                mapFragment.drawPlan(mapFragment.planNodes);
                mapFragment.home_inset_latlng.setVisibility(View.GONE);
                mapFragment.map_plan_place.setVisibility(View.GONE);
                mapFragment.plan_help.setVisibility(View.GONE);
                mapFragment.plan_edit_place.setVisibility(View.VISIBLE);
            }
        });

        saveDialog.setLayoutView(modification);
        saveDialog.show();
    }

    /**
     * The four orders sortPlans handles. Each sort button toggles within its own pair.
     */
    enum Sort {
        DATE_ASC, DATE_DESC, DISTANCE_ASC, DISTANCE_DESC
    }
    /**
     * NORMAL is the state exitPlanMode returns to. The other two are set when a row is tapped or a
     * new plan is started.
     */
    enum PlanMode {
        NEW_PLAN, EDIT_PLAN, NORMAL
    }
}
