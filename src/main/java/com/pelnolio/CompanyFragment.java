/*
 * Renders an airport's service and enterprise data into a ScrollView that the fragment creates
 * itself, with the layout chosen by airportBase.airportType. Type 1 inflates company_fragment and
 * fills many CustomLinearLayout sections, type 2 inflates transport_info with three linked text
 * views, and any other type renders nothing. setData stores the bean but renders only once
 * onResume has set resumed, and onResume replays the stored bean. Data handed over before the view
 * exists therefore appears when the fragment resumes. Every render removes the previous content
 * and inflates the layout fresh.
 */
package com.pelnolio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.pelnolio.beans.airportinfobeans.AirportInfoBean;
import com.pelnolio.beans.airportinfobeans.EnterpriseBases;
import com.pelnolio.views.CustomLinearLayout;
import com.pelnolio.views.FlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CompanyFragment extends Fragment {
    /**
     * The inflater is kept from onCreateView for use in setData. setData renders only after
     * onResume, which comes after onCreateView, so the inflater is set by then.
     */
    private LayoutInflater inflater;
    private View companyView;

    private FlowLayout flow_service;
    private CustomLinearLayout companies;
    private CustomLinearLayout max_plane_type;
    private CustomLinearLayout usual_plane;
    private CustomLinearLayout plane_lib_state;
    private CustomLinearLayout register_info;
    private CustomLinearLayout weather_service;
    private CustomLinearLayout rescue_service;
    private CustomLinearLayout traffic_service;
    private CustomLinearLayout ele_support;
    private CustomLinearLayout fire_control;
    private CustomLinearLayout oil_support;
    private CustomLinearLayout oil_service;
    private CustomLinearLayout fix_service;
    private CustomLinearLayout hotel_service;
    private CustomLinearLayout service_type;
    private CustomLinearLayout trustee_service;
    private CustomLinearLayout catering_service;

    private ScrollView scrollView;


    private AirportInfoBean airportInfoBean;

    /**
     * Set in onResume and never set back to false anywhere shown, so later setData calls keep
     * rendering immediately.
     */
    private boolean resumed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // An empty container; setData adds the real content on each render.
        scrollView = new ScrollView(getActivity());
        return scrollView;
    }

    /**
     * Routes one group of "name##url" strings to its section by enterprise type id: key 3 goes to
     * companies, and keys 8 to 17 and 19 go to the service sections. Keys 18 and any others are
     * ignored. These calls pass true as the second argument, while the single-value rows in
     * setData pass false.
     */
    private void handleEnterpriseBases(Map.Entry<Integer, List<String>> entry) {
        switch (entry.getKey()) {
            case 8:
                weather_service.addItems(entry.getValue(), true);
                break;
            case 9:
                oil_service.addItems(entry.getValue(), true);
                break;
            case 10:
                oil_support.addItems(entry.getValue(), true);
                break;
            case 11:
                ele_support.addItems(entry.getValue(), true);
                break;
            case 12:
                rescue_service.addItems(entry.getValue(), true);
                break;
            case 13:
                fix_service.addItems(entry.getValue(), true);
                break;
            case 14:
                trustee_service.addItems(entry.getValue(), true);
                break;
            case 15:
                catering_service.addItems(entry.getValue(), true);
                break;
            case 16:
                traffic_service.addItems(entry.getValue(), true);
                break;
            case 17:
                hotel_service.addItems(entry.getValue(), true);
                break;
            case 19:
                fire_control.addItems(entry.getValue(), true);
                break;
            case 3:
                companies.addItems(entry.getValue(), true);
                break;
            default:
                break;
        }
    }

    /**
     * Opens H5Activity with the enterprise's url and name as the "url" and "name" extras.
     */
    private void toH5(EnterpriseBases enterpriseBases) {
        Intent intent = new Intent(getActivity(), H5Activity.class);
        intent.putExtra("url", enterpriseBases.enterpriseUrl);
        intent.putExtra("name", enterpriseBases.enterpriseName);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Replays the stored bean. Before any setData call it is null, so nothing is rendered.
        setData(airportInfoBean);
    }

    public void setData(AirportInfoBean infoBean) {
        // A null bean is ignored, and the previously stored bean stays.
        if(null == infoBean){
            return;
        }
        airportInfoBean = infoBean;
        if (resumed) {
            if (infoBean.airportBase.airportType == 1) {
                scrollView.removeAllViews();
                // Inflated fresh on every call, so all the section fields below point at the new
                // views, not at the ones from an earlier render.
                companyView = inflater.inflate(R.layout.company_fragment, null);
                scrollView.addView(companyView);
                flow_service = companyView.findViewById(R.id.flow_service);
                flow_service.removeAllViews();
                companies = companyView.findViewById(R.id.companies);
                companies.clearItems();
                max_plane_type = companyView.findViewById(R.id.max_plane_type);
                max_plane_type.clearItems();
                usual_plane = companyView.findViewById(R.id.usual_plane);
                usual_plane.clearItems();
                plane_lib_state = companyView.findViewById(R.id.plane_lib_state);
                plane_lib_state.clearItems();
                register_info = companyView.findViewById(R.id.register_info);
                register_info.clearItems();
                weather_service = companyView.findViewById(R.id.weather_service);
                weather_service.clearItems();
                oil_service = companyView.findViewById(R.id.oil_service);
                oil_service.clearItems();
                oil_support = companyView.findViewById(R.id.oil_support);
                oil_support.clearItems();
                ele_support = companyView.findViewById(R.id.ele_support);
                ele_support.clearItems();
                fire_control = companyView.findViewById(R.id.fire_control);
                fire_control.clearItems();
                rescue_service = companyView.findViewById(R.id.rescue_service);
                rescue_service.clearItems();
                fix_service = companyView.findViewById(R.id.fix_service);
                fix_service.clearItems();
                trustee_service = companyView.findViewById(R.id.trustee_service);
                trustee_service.clearItems();
                catering_service = companyView.findViewById(R.id.catering_service);
                catering_service.clearItems();
                traffic_service = companyView.findViewById(R.id.traffic_service);
                traffic_service.clearItems();
                hotel_service = companyView.findViewById(R.id.hotel_service);
                hotel_service.clearItems();
                // Keeps non-null configs with serviceType 2 and adds each service name to the flow
                // layout as a plain TextView.
                Stream.of(infoBean.airportServiceConfig).withoutNulls().filter(item -> item.serviceType == 2)
                        .map(item -> item.serviceName)
                        .map(it -> {
                            TextView textView = new TextView(getActivity());
                            textView.setText(it);
                            return textView;
                        }).forEach(it -> flow_service.addView(it));

                // The largest aircraft model is wrapped in a one-element list for addItems, while
                // the other single values use addItem.
                ArrayList<String> maxPlaneTypeList = new ArrayList<>();
                maxPlaneTypeList.add(infoBean.airportInfo.aircraftModelMax);
                max_plane_type.addItems(maxPlaneTypeList, false);
                usual_plane.addItem(infoBean.airportInfo.aircraftResident, false);
                plane_lib_state.addItem(infoBean.airportInfo.hangarDes, false);
                register_info.addItem(infoBean.airportInfo.aircraftRegister, false);
                // -1 means there is no rating, so the row is left empty. Any other value, 0
                // included, is shown as text; for example, 7 becomes "7".
                if (infoBean.airportInfo.fireRating != -1) {
                    fire_control.addItem(String.valueOf(infoBean.airportInfo.fireRating), false);
                }

                // Group "name##url" entries by enterprise type id
                Map<Integer, List<String>> map = Stream.of(infoBean.enterpriseBases)
                        .withoutNulls().collect(
                                Collectors.groupingBy(it -> it.enterpriseTypeId,
                                        Collectors.mapping(it -> it.enterpriseName + "##" + it.enterpriseUrl, Collectors.toList())));
                Stream.of(map).forEach(entry -> handleEnterpriseBases(entry));

            } else if (infoBean.airportBase.airportType == 2) {
                scrollView.removeAllViews();
                View view = inflater.inflate(R.layout.transport_info, null);
                FlowLayout terminal_services = view.findViewById(R.id.terminal_services);

                // Type 2 lists the names of configs with serviceType 3 in the terminal services
                // flow layout.
                Stream.of(infoBean.airportServiceConfig).filter(item -> item.serviceType == 3)
                        .map(it -> it.serviceName)
                        .forEach(it -> {
                            TextView textView = new TextView(getActivity());
                            textView.setText(it);
                            terminal_services.addView(textView);
                        });
                TextView fbo = view.findViewById(R.id.fbo);
                TextView ground_service = view.findViewById(R.id.ground_service);
                TextView fire_rescue_service = view.findViewById(R.id.fire_rescue_service);
                Stream.of(infoBean.enterpriseBases).forEach(enterpriseBases -> {
                    // Type 19 fills the fire rescue row, 20 the FBO row and 21 the ground service
                    // row. When several bases share a type, the last one's name stays, and the
                    // last one with a URL owns the click listener.
                    switch (enterpriseBases.enterpriseType) {
                        case 19:
                            // The anchor only gives the name link styling; taps are handled by the
                            // click listener below, not by the href.
                            fire_rescue_service.setText(Html.fromHtml("<a href=>"+enterpriseBases.enterpriseName+"</a>"));
                            // An empty URL leaves the name shown but with no listener attached.
                            // enterpriseUrl must not be null, because isEmpty is called on it.
                            if (!enterpriseBases.enterpriseUrl.isEmpty()) {
                                fire_rescue_service.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        toH5(enterpriseBases);
                                    }
                                });
                            }
                            break;
                        case 20:
                            fbo.setText(Html.fromHtml("<a href=>"+enterpriseBases.enterpriseName+"</a>"));
                            if (!enterpriseBases.enterpriseUrl.isEmpty()) {
                                fbo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        toH5(enterpriseBases);
                                    }
                                });
                            }
                            break;
                        case 21:
                            ground_service.setText(Html.fromHtml("<a href=>"+enterpriseBases.enterpriseName+"</a>"));
                            if (!enterpriseBases.enterpriseUrl.isEmpty()) {
                                ground_service.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        toH5(enterpriseBases);
                                    }
                                });
                            }
                            break;
                        default:
                            break;
                    }
                });
                // Attached only after it is filled, whereas the type-1 layout is attached right
                // after inflation.
                scrollView.addView(view);
            }
        }
    }
}
