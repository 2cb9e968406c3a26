/*
 * Shows the details of one airport inside a fragment whose root is a bare ScrollView, and lets the
 * user open a runway detail panel, a photo viewer, a profile view and enterprise web pages. The
 * bean goes in through setData. Once the fragment has been resumed, each call clears the root and
 * builds a new page: handleTYJC when airportBase.airportType is 1, handleYSJC otherwise. Runway
 * buttons on either page call showRunWayDialog, which fills and shows the scroll_runway_info
 * container supplied from outside through setRunWayContent. That container must be set before the
 * first onResume, because every rebuild clears it. The small getX helpers turn numeric codes and
 * possibly missing values into the display text both pages share.
 */
package com.pelnolio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.annimon.stream.Stream;
import com.pelnolio.beans.airportinfobeans.AirportInfoBean;
import com.pelnolio.beans.airportinfobeans.AirportInfoExt;
import com.pelnolio.beans.airportinfobeans.AirportRunInfos;
import com.pelnolio.beans.airportinfobeans.EnterpriseBases;
import com.pelnolio.utils.AppConfig;
import com.pelnolio.utils.ImageLoader;
import com.pelnolio.views.CustomImageView;
import com.pelnolio.views.CustomLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 机场界面
 */
public class PortInfoFragment extends Fragment {

    /**
     * Root view made in onCreateView. Each rebuild adds exactly one page to it, either the header
     * or header2 layout.
     */
    private ScrollView scrollView;
    /**
     * Page inflated by handleTYJC. It is kept as a field so that the lambdas inside handleTYJC can
     * look up child views after the local variables go out of scope.
     */
    private LinearLayout header;
    /**
     * Airport data last given to setData. onResume rebuilds from it, so it is never replaced with
     * null: setData ignores null arguments.
     */
    private AirportInfoBean airportInfoBean;
    /**
     * Container owned by the caller and used as the runway detail panel. setData clears and hides
     * it, and showRunWayDialog refills and shows it.
     */
    private ScrollView scroll_runway_info;
    /**
     * Set to true at the first onResume and never set back to false. After that, each setData
     * rebuilds the page at once.
     */
    private boolean resumed;

    /**
     * Maps runApproach codes 1 to 15 to approach method labels, and any other code, such as 0 or
     * 16, to 未知. Both runway detail layouts use it.
     */
    private String getApproach(AirportRunInfos airportRunInfos) {
        String approach;
        switch (airportRunInfos.runApproach) {
            case 1:
                approach = "目视";
                break;
            case 2:
                approach = "非精密仪器";
                break;
            case 3:
                approach = "Ｉ类精密仪器";
                break;
            case 4:
                approach = "仪表着陆系统ILS I类";
                break;
            case 5:
                approach = "仪表着陆系统ILS II类";
                break;
            case 6:
                approach = "仪表着陆系统ILS III类";
                break;
            case 7:
                approach = "微波着陆系统MLS";
                break;
            case 8:
                approach = "精密进近雷达 PAR";
                break;
            case 9:
                approach = "甚高频全向信标VOR";
                break;
            case 10:
                approach = "甚高频全向信标与测距仪 VOR/DME";
                break;
            case 11:
                approach = "塔康TACAN";
                break;
            case 12:
                approach = "无方向性信标NDB";
                break;
            case 13:
                approach = "航向台LOC";
                break;
            case 14:
                approach = "全球定位系统GPS";
                break;
            case 15:
                approach = "区域导航RNAV";
                break;
            default:
                approach = "未知";
                break;
        }
        return approach;
    }

    /**
     * Three-way availability flag: 1 gives 有, 2 gives 暂无, and anything else, such as 0, gives 未知.
     */
    private String getHasString(int code) {
        return code == 1 ? "有" : (code == 2 ? "暂无" : "未知");
    }

    /**
     * Maps airportBase.airportClass codes 1 to 4 to the airport class label. 0 and any unlisted
     * code give 未知. handleTYJC switches on the same codes to choose its detail section.
     */
    private String getStringClass(AirportInfoBean airportInfoBean) {
        String airProtClass;
        switch (airportInfoBean.airportBase.airportClass) {
            case 1:
                airProtClass = "跑道机场";
                break;
            case 2:
                airProtClass = "直升机场";
                break;
            case 3:
                airProtClass = "起降点";
                break;
            case 4:
                airProtClass = "水上机场";
                break;
            case 0:
            default:
                airProtClass = "未知";
                break;
        }
        return airProtClass;
    }


    /**
     * Unit suffix for runway elevations. Codes 1 to 3 give "m" plus the reference (mQNE, mQNH,
     * m真高). Any other code gives an empty string, so getValue shows the bare number, for example
     * "35.0".
     */
    private String getElevationUnit(int unitCode) {
        String unit = "";
        switch (unitCode) {
            case 1:
                unit = "mQNE";
                break;
            case 2:
                unit = "mQNH";
                break;
            case 3:
                unit = "m真高";
                break;
        }
        return unit;
    }

    /**
     * Maps airportBase.vstate codes 1 to 4 to the take-off and landing status text, and any other
     * code to 未知. Both page builders use it.
     */
    private String getStringState(AirportInfoBean airportInfoBean) {
        String landingState;
        switch (airportInfoBean.airportBase.vstate) {
            case 1:
                landingState = "可起飞可降落";
                break;
            case 2:
                landingState = "可起飞不可降落";
                break;
            case 3:
                landingState = "可降落不可起飞";
                break;
            case 4:
                landingState = "不可降落不可起飞";
                break;
            default:
                landingState = "未知";
                break;
        }
        return landingState;
    }

    /**
     * Surface type label, public and static so it can be used without an instance. 0 is 未知, 1 to 4
     * name a surface, and every other code, for example 5 or -1, falls into 其他 rather than 未知.
     */
    public static String getSurefaceString(int code) {
        String surface;
        if (code == 0) {
            surface = "未知";
        } else {
            switch (code) {
                case 1:
                    surface = "水泥";
                    break;
                case 2:
                    surface = "沥青";
                    break;
                case 3:
                    surface = "草地";
                    break;
                case 4:
                    surface = "砾石";
                    break;
                default:
                    surface = "其他";
                    break;
            }

        }
        return surface;
    }

    /**
     * 获取数值、单位；
     *
     * @param d 数值
     * @param s 单位
     */
    private String getValue(double d, String s) {
        // NaN marks a missing number and shows 未知. Otherwise the unit is appended, so (12.5, "m")
        // gives "12.5m", and a null unit gives "12.5".
        return Double.isNaN(d) ? "未知" : (d + (s == null ? "" : s));
    }

    /**
     * 获取字符串内容
     *
     * @param s 字符串
     */
    private String getValue(String s) {
        // Both null and "" count as missing, so each gives 未知.
        return s == null || s.isEmpty() ? "未知" : s;
    }

    /**
     * 处理通用机场的数据；
     */
    private void handleTYJC() {
        // Builds the page for airportType 1 and adds it to scrollView. The header layout is filled
        // top to bottom from airportBase, airportBaseAddress, airportInfo, the enterprise list,
        // and then the class-specific detail section. scrollView must already be empty, which
        // setData ensures.
        header = (LinearLayout) LayoutInflater.from(MainActivity.context).inflate(R.layout.header, null);
        CustomImageView mImg = header.findViewById(R.id.tyjc_pic);
        // The cover image and viewer are set up only when at least one picture exists. With no
        // pictures the image keeps its layout default and the count view is never set.
        if (airportInfoBean.airportPics != null && airportInfoBean.airportPics.size() > 0) {
            // The first picture's picUrl is appended to a fixed base URL, with the default icon as
            // placeholder.
            ImageLoader.loadImage(mImg, "http://files.example/files/" + airportInfoBean.airportPics.get(0).picUrl, R.mipmap.default_icon);
            mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ShowProfileActivity.class);
                    intent.putExtra("flag", true);
                    // The viewer receives every picUrl as stored, without the base URL. flag true
                    // tells ShowProfileActivity to work from this list rather than an airport id.
                    // The list is rebuilt at each click, so it follows the bean held at that
                    // moment.
                    List<String> pics = Stream.of(airportInfoBean.airportPics).map(airportPics -> airportPics.picUrl).toList();
                    ArrayList<String> list = new ArrayList<>();
                    list.addAll(pics);
                    intent.putStringArrayListExtra("pics", list);
                    startActivity(intent);
                }
            });
            TextView mCount = header.findViewById(R.id.tyjc_pic_count);
            // Appending "" passes a String, because TextView.setText(int) would treat the count as
            // a string resource id.
            mCount.setText(airportInfoBean.airportPics.size() + "");
        }

        TextView mProvince = header.findViewById(R.id.tyjc_province);
        mProvince.setText(airportInfoBean.airportBaseAddress.provinceName + airportInfoBean.airportBaseAddress.cityName);
        TextView mAddress = header.findViewById(R.id.tyjc_port_address);
        mAddress.setText(airportInfoBean.airportBaseAddress.address);
        TextView mClass = header.findViewById(R.id.tyjc_port_class);
        mClass.setText(getStringClass(airportInfoBean));

        TextView mLong = header.findViewById(R.id.tyjc_port_long);
        // Coordinates are always prefixed E and N, whatever the sign of the value that
        // AppConfig.formatDegree formats.
        mLong.setText("E" + AppConfig.formatDegree(airportInfoBean.airportBaseAddress.gpsLongitude));

        TextView mLat = header.findViewById(R.id.tyjc_port_lat);
        mLat.setText("N" + AppConfig.formatDegree(airportInfoBean.airportBaseAddress.gpsLatitude));

        TextView mState = header.findViewById(R.id.tyjc_port_state);
        mState.setText(getStringState(airportInfoBean));

        TextView mOpenTime = header.findViewById(R.id.tyjc_open_time);
        mOpenTime.setText(airportInfoBean.airportBase.openTime + "-" + airportInfoBean.airportBase.closeTime);
        // Collects the names of services with serviceType 1 and joins them with two spaces, so A,
        // B gives "A  B". With no match reduce is empty and the view shows 未知.
        Stream.of(airportInfoBean.airportServiceConfig)
                .filter(airportServiceConfig -> airportServiceConfig.serviceType == 1)
                .map(airportServiceConfig -> airportServiceConfig.serviceName)
                .reduce((names, name) -> names + "  " + name)
                .ifPresentOrElse(names -> ((TextView) header.findViewById(R.id.tyjc_technology_types)).setText(names),
                        () -> ((TextView) header.findViewById(R.id.tyjc_technology_types)).setText("未知"));
        String manageType;
        // industryCategory 1 to 4 becomes A1 to A4, and 0 or any other value becomes 未知.
        switch (airportInfoBean.airportBase.industryCategory) {
            case 1:
                manageType = "A1";
                break;
            case 2:
                manageType = "A2";
                break;
            case 3:
                manageType = "A3";
                break;
            case 4:
                manageType = "A4";
                break;
            case 0:
            default:
                manageType = "未知";
                break;
        }
        TextView mType = header.findViewById(R.id.tyjc_manager_type);
        mType.setText(manageType);
        TextView mOwner = header.findViewById(R.id.tyjc_owner);
        // Owner is the first enterprise with enterpriseType 1. If there is none, the view keeps
        // its layout text and has no click action. The anchor markup only makes the name look like
        // a link; the listener opens H5Activity with the enterprise URL and name.
        Stream.of(airportInfoBean.enterpriseBases).filter(enterpriseBases -> enterpriseBases.enterpriseType == 1)
                .findFirst().ifPresent(enterpriseBases -> {
            mOwner.setText(Html.fromHtml("<a href=>" + enterpriseBases.enterpriseName + "</a>"));
            mOwner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), H5Activity.class);
                    intent.putExtra("url", enterpriseBases.enterpriseUrl);
                    intent.putExtra("name", enterpriseBases.enterpriseName);
                    startActivity(intent);
                }
            });
        });
        TextView mOperators = header.findViewById(R.id.tyjc_operators);
        // Same as the owner lookup but with enterpriseType 2, and the page is opened through toH5.
        // Only the first match is used.
        Stream.of(airportInfoBean.enterpriseBases).filter(enterpriseBases -> enterpriseBases.enterpriseType == 2)
                .findFirst().ifPresent(enterpriseBases -> {
            mOperators.setText(Html.fromHtml("<a href=>" + enterpriseBases.enterpriseName + "</a>"));
            mOperators.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toH5(enterpriseBases);
                }
            });
        });
        TextView mMessageAddress = header.findViewById(R.id.tyjc_message_address);
        mMessageAddress.setText(airportInfoBean.airportBaseAddress.messageAddress);
        TextView mTel = header.findViewById(R.id.tyjc_tel);
        mTel.setText(airportInfoBean.airportBaseAddress.telFox);
        TextView mRange = header.findViewById(R.id.tyjc_range);
        mRange.setText(airportInfoBean.airportInfo.airspaceRange);

        TextView mDevice = header.findViewById(R.id.tyjc_device);
        // haveSurveillance goes through getHasString, so 1 is 有, 2 is 暂无, and others are 未知.
        mDevice.setText(getHasString(airportInfoBean.airportInfo.haveSurveillance));

        // Unlike the two lookups above, this pass keys on enterpriseTypeId and visits every entry,
        // so if two enterprises share id 5, 6 or 7, the later one's name is the one left in the
        // view. Other ids are ignored.
        Stream.of(airportInfoBean.enterpriseBases).forEach(enterpriseBases -> {
            switch (enterpriseBases.enterpriseTypeId){
                case 5:
                    ((TextView) header.findViewById(R.id.tyjc_manager_dq)).setText(enterpriseBases.enterpriseName);
                    break;
                case 6:
                    ((TextView) header.findViewById(R.id.tyjc_manager_kj)).setText(enterpriseBases.enterpriseName);
                    break;
                case 7:
                    ((TextView) header.findViewById(R.id.tyjc_manager_mh)).setText(enterpriseBases.enterpriseName);
                    break;
            }
        });
        //设置频率；
        CustomLinearLayout rates = header.findViewById(R.id.rates);
        // The frequency list is filled only for airportType 1. A HashMap does not keep insertion
        // order, so addItems does not see the entries in the order they are put.
        if (airportInfoBean.airportBase.airportType == 1) {
            HashMap<String, String> maps = new HashMap<>();
            maps.put("机场频率", airportInfoBean.airportInfo.controlAirportRate);
            maps.put("终端区频率", airportInfoBean.airportInfo.controlTerminalRate);
            maps.put("空军指挥频率", airportInfoBean.airportInfo.controlCommandRate);
            maps.put("ATIS", airportInfoBean.airportInfo.atisRate);
            maps.put("应急频率", airportInfoBean.airportInfo.controlEmergencyRate);
            maps.put("塔台主频", airportInfoBean.airportInfo.towerMainRate);
            maps.put("塔台备频", airportInfoBean.airportInfo.towerSpareRate);
            maps.put("塔台呼号", airportInfoBean.airportInfo.towerCallNum);
            maps.put("UNICOM", airportInfoBean.airportInfo.unicomRate);
            maps.put("CTAF", airportInfoBean.airportInfo.ctafRate);
            maps.put("VFR咨询服务", airportInfoBean.airportInfo.vfrRate);
            maps.put("飞行服务站FSS", airportInfoBean.airportInfo.fssRate);
            maps.put("飞行服务站FSS电话", airportInfoBean.airportInfo.fssTel);
            rates.addItems(maps);
        }

        TextView typeText = header.findViewById(R.id.tyjc_type);
        LinearLayout content = header.findViewById(R.id.tyjc_content);
        AirportInfoExt airportInfoExt = airportInfoBean.airportInfoExt;
        String type = null;
        int layoutId = -1;
        View detailView = null;
        // airportClass selects the detail block: 1 adds one button per runway, 2 to 4 inflate a
        // class-specific layout into content, and 0 adds nothing but the 未知 type label.
        switch (airportInfoBean.airportBase.airportClass) {
            case 0:
                type = "未知";
                break;
            case 1:
                type = "跑道";
                // Each runway becomes a button labelled with its runNumber. A click passes that
                // number to showRunWayDialog, which looks the runway up again in the same list.
                Stream.of(airportInfoBean.airportRunInfos).forEach(airportRunInfos -> {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.run_way_item, null);
                    TextView runWayName = view.findViewById(R.id.run_way_name);
                    runWayName.setText(airportRunInfos.runNumber);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showRunWayDialog(airportRunInfos.runNumber);
                        }
                    });
                    content.addView(view);
                });
                break;
            case 2:
                type = "直升机场";
                // Helicopter-style block. Numeric sizes go through getValue, so a NaN field shows
                // 未知 instead of "NaN".
                layoutId = R.layout.holicopter_port;
                detailView = LayoutInflater.from(MainActivity.context).inflate(layoutId, null);
                TextView zsHeight = detailView.findViewById(R.id.zsjc_height);
                zsHeight.setText(getValue(airportInfoExt.elevation));

                TextView zsTlofHeight = detailView.findViewById(R.id.zsjc_tlof_height);
                zsTlofHeight.setText(getValue(airportInfoExt.tlofElevation, "m"));

                TextView zsTlofSize = detailView.findViewById(R.id.zsjc_tlof_size);
                zsTlofSize.setText(getValue(airportInfoExt.tlofSize, "m"));

                TextView zsTlofType = detailView.findViewById(R.id.zsjc_tlof_type);
                zsTlofType.setText(getSurefaceString(airportInfoExt.tlofSurfaceType));

                TextView zsTlofPower = detailView.findViewById(R.id.zsjc_tlof_power);
                zsTlofPower.setText(getValue(airportInfoExt.tlofBearing, "吨"));

                TextView zsFatoNum = detailView.findViewById(R.id.zsjc_fato_num);
                // fatoNumber, fatoType, fatoTrueAzimuth and the other fields set directly are
                // shown as they are, with no 未知 fallback.
                zsFatoNum.setText(airportInfoExt.fatoNumber);

                TextView zsFatoLength = detailView.findViewById(R.id.zsjc_fato_length);
                zsFatoLength.setText(getValue(airportInfoExt.fatoLength, "m"));

                TextView zsFatoWidth = detailView.findViewById(R.id.zsjc_fato_width);
                zsFatoWidth.setText(getValue(airportInfoExt.fatoWide, "m"));

                TextView zsFatoSlope = detailView.findViewById(R.id.zsjc_fato_slope);
                zsFatoSlope.setText(getValue(airportInfoExt.fatoSlope, "˚"));

                TextView zsFatoType = detailView.findViewById(R.id.zsjc_fato_type);
                zsFatoType.setText(airportInfoExt.fatoType);

                TextView zsFatoBea = detailView.findViewById(R.id.zsjc_fato_bearing);
                zsFatoBea.setText(airportInfoExt.fatoTrueAzimuth);

                TextView zsFatoSurface = detailView.findViewById(R.id.zsjc_fato_surface);
                zsFatoSurface.setText(getSurefaceString(airportInfoExt.fatoSurfaceType));

                TextView zsFatoSafe = detailView.findViewById(R.id.zsjc_safe_length);
                zsFatoSafe.setText(getValue(airportInfoExt.safeLength, "m"));

                TextView zsFatoSafeWidth = detailView.findViewById(R.id.zsjc_safe_width);
                zsFatoSafeWidth.setText(getValue(airportInfoExt.safeWide, "m"));

                TextView zsFatoSafeSurface = detailView.findViewById(R.id.zsjc_safe_surface);
                zsFatoSafeSurface.setText(getSurefaceString(airportInfoExt.safeSurfaceType));

                TextView zsSlideNum = detailView.findViewById(R.id.zsjc_slide_num);
                zsSlideNum.setText(airportInfoExt.groundTaxiwayNumber);

                TextView zsSlideWidth = detailView.findViewById(R.id.zsjc_slide_width);
                zsSlideWidth.setText(getValue(airportInfoExt.groundTaxiwayWide, "m"));

                TextView zsSlideSurface = detailView.findViewById(R.id.zsjc_slide_surface);
                zsSlideSurface.setText(getSurefaceString(airportInfoExt.groundTaxiwaySurfaceType));

                TextView zsAirNum = detailView.findViewById(R.id.zsjc_air_num);
                zsAirNum.setText(airportInfoExt.airTaxiwayNumber);

                TextView zsAirWidth = detailView.findViewById(R.id.zsjc_air_width);
                zsAirWidth.setText(getValue(airportInfoExt.airTaxiwayWide, "m"));

                TextView zsAirSurface = detailView.findViewById(R.id.zsjc_air_surface);
                zsAirSurface.setText(getSurefaceString(airportInfoExt.airTaxiwaySurfaceType));

                TextView zsApronNum = detailView.findViewById(R.id.zsjc_apron_num);
                // apronCount is turned into a String so that setText does not read it as a
                // resource id.
                zsApronNum.setText(airportInfoExt.apronCount + "");

                TextView zsApronSurface = detailView.findViewById(R.id.zsjc_apron_surface);
                zsApronSurface.setText(getSurefaceString(airportInfoExt.apronSurfaceType));

                TextView zsClear = detailView.findViewById(R.id.zsjc_clear_length);
                zsClear.setText(getValue(airportInfoExt.clearwayLength, "m"));

                TextView zsClearMap = detailView.findViewById(R.id.zsjc_clear_map);
                zsClearMap.setText(getHasString(airportInfoExt.clearwayHaveGroundProfile));

                TextView zsNight = detailView.findViewById(R.id.zsjc_night);
                zsNight.setText(airportInfoExt.nightSupport);
                content.addView(detailView);
                break;
            case 3:
                type = "起降点";
                // Class 3 block. It reuses the apron, clearway and surface fields of
                // airportInfoExt with its own layout.
                layoutId = R.layout.port_helicopter_info;
                detailView = LayoutInflater.from(MainActivity.context).inflate(layoutId, null);
                TextView qjdHeight = detailView.findViewById(R.id.qjd_height);
                qjdHeight.setText(airportInfoExt.elevation);

                TextView qjdNumber = detailView.findViewById(R.id.qjd_num);
                qjdNumber.setText(airportInfoExt.apronCount + "");

                TextView qjdSurface = detailView.findViewById(R.id.qjd_surface);
                qjdSurface.setText(getSurefaceString(airportInfoExt.apronSurfaceType));

                TextView qjdPower = detailView.findViewById(R.id.qjd_power);
                qjdPower.setText(getValue(airportInfoExt.apronBearing, "吨"));

                TextView qjdLength = detailView.findViewById(R.id.qjd_length);
                qjdLength.setText(getValue(airportInfoExt.clearwayLength, "m"));

                TextView qjdClear = detailView.findViewById(R.id.qjd_profile_map);
                qjdClear.setText(getHasString(airportInfoExt.clearwayHaveGroundProfile));

                TextView qjdOperation = detailView.findViewById(R.id.qjd_standard);
                qjdOperation.setText(airportInfoExt.operationStandard);
                // Opening hours are shown as "open-close" from the two strings, for example
                // "08:00" and "18:00" give "08:00-18:00".
                String openHours = airportInfoExt.openTimeStr + "-" + airportInfoExt.closeTimeStr;
                TextView qjdTime = detailView.findViewById(R.id.qjd_time);
                qjdTime.setText(openHours);
                content.addView(detailView);
                break;
            case 4:
                type = "水上机场";
                // Class 4 block. The water area sizes are joined directly into dimension strings.
                layoutId = R.layout.water_port;
                detailView = LayoutInflater.from(MainActivity.context).inflate(layoutId, null);
                TextView waterHeight = detailView.findViewById(R.id.water_port_elevation);
                waterHeight.setText(airportInfoExt.elevation);

                TextView waterLocation = detailView.findViewById(R.id.water_location);
                // With length 800 and width 60 the text reads "800m × 60m". Whatever the fields
                // hold is inserted as it is.
                waterLocation.setText(airportInfoExt.waterFlyingLength + "m × " + airportInfoExt.waterFlyingWide + "m");

                TextView waterPortDeep = detailView.findViewById(R.id.water_port_deep);
                waterPortDeep.setText("长" + airportInfoExt.waterFlyingAreaLength + "m × 宽" + airportInfoExt.waterFlyingAreaWide + "m × 水深" + airportInfoExt.waterFlyingAreaDeep + "m");

                TextView waterSliderDeep = detailView.findViewById(R.id.water_slider_deep);
                waterSliderDeep.setText("长" + airportInfoExt.waterTaxiwayLength + "m × 宽" + airportInfoExt.waterTaxiwayWide + "m × 水深" + airportInfoExt.waterTaxiwayDeep + "m");

                TextView waterLand = detailView.findViewById(R.id.has_land_place);
                waterLand.setText(getHasString(airportInfoExt.havaLandArea));

                TextView waterLandDevice = detailView.findViewById(R.id.water_land_device);
                waterLandDevice.setText(airportInfoExt.landSupportingFacilities);
                content.addView(detailView);
                break;
        }
        // type stays null only for an airportClass outside 0 to 4. The type label then keeps its
        // layout text, and no detail block is added.
        if (type != null) {
            typeText.setText(type);
        }
        // The page is attached last, after all of its children have been filled.
        scrollView.addView(header);
    }

    /**
     * 处理运输机场的数据；
     */
    private void handleYSJC() {
        // Builds the page used for every airportType other than 1 and adds it to scrollView. The
        // header2 layout is filled from the address, the communication record, the runways, the
        // enterprises and infoTransport.
        LinearLayout headerView = (LinearLayout) LayoutInflater.from(MainActivity.context).inflate(R.layout.header2, null);
        if (airportInfoBean.airportPics != null && airportInfoBean.airportPics.size() > 0) {
            String airportPic = "http://files.example/files/" + airportInfoBean.airportPics.get(0).picUrl;
            CustomImageView mImg = headerView.findViewById(R.id.ysjc_pic);
            ImageLoader.loadImage(mImg, airportPic, R.mipmap.default_icon);
            mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ShowProfileActivity.class);
                    intent.putExtra("flag", true);
                    List<String> pics = Stream.of(airportInfoBean.airportPics).map(airportPics -> airportPics.picUrl).toList();
                    ArrayList<String> list = new ArrayList<>();
                    list.addAll(pics);
                    intent.putStringArrayListExtra("pics", list);
                    startActivity(intent);
                }
            });
            TextView mCount = headerView.findViewById(R.id.ysjc_pic_count);
            mCount.setText(airportInfoBean.airportPics.size() + "");
        }

        // 省、市；
        final TextView province = headerView.findViewById(R.id.ysjc_province);
        province.setText(airportInfoBean.airportBaseAddress.provinceName + airportInfoBean.airportBaseAddress.cityName);
        //地址
        final TextView address = headerView.findViewById(R.id.ysjc_port_address);
        address.setText(airportInfoBean.airportBaseAddress.address);

        //设置轮廓图；
        View mProfile = headerView.findViewById(R.id.profile_map);
        // The profile view does not depend on pictures. It opens ShowProfileActivity with flag
        // false and the airportId, so that activity loads by id instead of from a picture list.
        mProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShowProfileActivity.class);
                intent.putExtra("flag", false);
                intent.putExtra("airportId", airportInfoBean.airportBase.airportId);
                startActivity(intent);
            }
        });

        //经度；
        TextView longitude = headerView.findViewById(R.id.ysjc_port_long);
        longitude.setText("E" + AppConfig.formatDegree(airportInfoBean.airportBaseAddress.gpsLongitude));

        //维度；
        TextView latitude = headerView.findViewById(R.id.ysjc_port_lat);
        latitude.setText("N" + AppConfig.formatDegree(airportInfoBean.airportBaseAddress.gpsLatitude));

        //开关状态；
        TextView state = headerView.findViewById(R.id.ysjc_port_state);
        state.setText(getStringState(airportInfoBean));

        //开关时间；
        TextView openTime = headerView.findViewById(R.id.ysjc_open_time);
        openTime.setText(airportInfoBean.airportBase.openTime + "-" + airportInfoBean.airportBase.closeTime);

        //通讯信息；
        CustomLinearLayout rates = headerView.findViewById(R.id.ysjc_rates);
        // Communication entries go into an unordered HashMap. Fields joined with "" are converted
        // to String, so a null value of a reference type shows as "null".
        HashMap<String, String> maps = new HashMap<>();
        maps.put("应急电话", airportInfoBean.communication.emergencyCall);
        maps.put("UNICOM", airportInfoBean.communication.unicom + "");
        maps.put("地面管制频率", airportInfoBean.communication.controlFrequency);
        maps.put("塔台频率", airportInfoBean.communication.towerFrequency);
        maps.put("放行许可频率", airportInfoBean.communication.releasePermitFrequency + "");
        maps.put("预先滑行许可频率", airportInfoBean.communication.prePermitFrequency + "");
        maps.put("进场跑道", airportInfoBean.communication.approachRunway);
        maps.put("进场频率", airportInfoBean.communication.approachFrequency + "");
        maps.put("离场跑道", airportInfoBean.communication.departureRunway);
        maps.put("离场频率", airportInfoBean.communication.departureFrequency + "");
        maps.put("五边跑道", airportInfoBean.communication.fiveRunway);
        maps.put("五边频率", airportInfoBean.communication.fiveFrequency + "");
        maps.put("数据情报通波频率", airportInfoBean.communication.dataIntelligenceFrequency + "");
        maps.put("应急频率", airportInfoBean.communication.emergencyFrequency + "");
        maps.put("站屏管理频率（机位", airportInfoBean.communication.screenFrequency + "");
        rates.addItems(maps);

        //跑道信息；
        LinearLayout content = headerView.findViewById(R.id.ysjc_content);
        // The runway buttons follow the same pattern as on the other page: the label is runNumber,
        // and a click opens showRunWayDialog for that number.
        Stream.of(airportInfoBean.airportRunInfos).forEach(airportRunInfos -> {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.run_way_item, null);
            TextView runWayName = view.findViewById(R.id.run_way_name);
            runWayName.setText(airportRunInfos.runNumber);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRunWayDialog(airportRunInfos.runNumber);
                }
            });
            content.addView(view);
        });
        // Every enterprise is visited, and only enterpriseTypeId 1 (owner) and 2 (operator) are
        // used. When an id repeats, the later entry overwrites both the text and the click target.
        Stream.of(airportInfoBean.enterpriseBases).forEach((EnterpriseBases value) -> {
            switch (value.enterpriseTypeId) {
                case 1:
                    //业主
                    TextView owner = headerView.findViewById(R.id.ysjc_owner);
                    owner.setText(Html.fromHtml("<a href=>" + value.enterpriseName + "</a>"));
                    owner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            toH5(value);
                        }
                    });
                    break;
                case 2:
                    //运营商
                    TextView operator = headerView.findViewById(R.id.ysjc_operators);
                    operator.setText(Html.fromHtml("<a href=>" + value.enterpriseName + "</a>"));
                    operator.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            toH5(value);
                        }
                    });
                    break;
            }
        });

        //电报地址；
        TextView messageAddress = headerView.findViewById(R.id.ysjc_message_address);
        messageAddress.setText(airportInfoBean.airportBaseAddress.messageAddress);

        //邮政编码；
        TextView zipCode = headerView.findViewById(R.id.ysjc_zip_code);
        zipCode.setText(airportInfoBean.airportBaseAddress.postcode);

        //权限；
        TextView permission = headerView.findViewById(R.id.ysjc_permission);
        // The access field always shows the same fixed text and ignores the bean.
        permission.setText("公开开放");

        //开放时间；
        TextView startTime = headerView.findViewById(R.id.ysjc_start_time);
        // openTime is formatted by AppConfig.formatDate. The format is decided there.
        startTime.setText(AppConfig.formatDate(airportInfoBean.infoTransport.openTime));
        //飞行高度
        String elevationUnit = "";
        // Unlike getElevationUnit, these labels carry no "m". Codes other than 1 to 3 leave the
        // unit empty, so only the number appears.
        switch (airportInfoBean.infoTransport.airportElevationUnit) {
            case 1:
                elevationUnit = "QNE";
                break;
            case 2:
                elevationUnit = "QNH";
                break;
            case 3:
                elevationUnit = "真高";
                break;
        }
        TextView height = headerView.findViewById(R.id.ysjc_height);
        // A NaN elevation shows 未知 and drops the unit.
        height.setText(getValue(airportInfoBean.infoTransport.airportElevation, elevationUnit));

        //磁偏差；
        String unit = "";
        // Code 1 gives a ˚E suffix, code 2 gives ˚W, and any other code gives a bare ˚, so a
        // variation of 3.0 with code 1 shows "3.0˚E".
        switch (airportInfoBean.infoTransport.magneticVariationUnit) {
            case 1:
                unit = "˚E";
                break;
            case 2:
                unit = "˚W";
                break;
            default:
                unit = "˚";
                break;
        }
        TextView variation = headerView.findViewById(R.id.ysjc_variation);
        variation.setText(getValue(airportInfoBean.infoTransport.magneticVariation, unit));

        //管制中心；
        Stream.of(airportInfoBean.enterpriseBases)
                .withoutNulls()
                .filter(enterpriseBases -> enterpriseBases.enterpriseTypeId == 18)
                .findFirst()
                .ifPresent(enterpriseBases -> ((TextView) headerView.findViewById(R.id.ysjc_manager_center)).setText(enterpriseBases.enterpriseName));
        //导航设备；
        TextView device = headerView.findViewById(R.id.ysjc_device);
        device.setText(airportInfoBean.infoTransport.device);

        //风；
        TextView wind = headerView.findViewById(R.id.ysjc_wind);
        // airWindIndicator uses the 有, 暂无, 未知 mapping of getHasString.
        wind.setText(getHasString(airportInfoBean.infoTransport.airWindIndicator));

        //起飞降落线；
        String line = "未知";
        // Codes 1 and 2 select the left or right pattern. Any other code keeps the 未知 default.
        switch (airportInfoBean.infoTransport.linesRoute) {
            case 1:
                line = "左起航落线";
                break;
            case 2:
                line = "右起航落线";
                break;
        }
        TextView lineText = headerView.findViewById(R.id.ysjc_line);
        lineText.setText(line);
        //进近灯光；
        String light = "未知";
        switch (airportInfoBean.infoTransport.lighting) {
            case 1:
                light = "I类进近灯光";
                break;
            case 2:
                light = "II类进近灯光";
                break;
            case 3:
                light = "III类进近灯光";
                break;
        }
        TextView lightText = headerView.findViewById(R.id.ysjc_light);
        lightText.setText(light);

        //地面服务费；
        TextView fee = headerView.findViewById(R.id.ysjc_fee);
        // The fee is shown as its plain string form, with no unit.
        fee.setText(airportInfoBean.infoTransport.landingFee + "");

        //机场性质；
        String run = "未知";
        // Codes 1 and 2 distinguish international and domestic operation, and others show 未知.
        switch (airportInfoBean.infoTransport.internationalOperation) {
            case 1:
                run = "国际机场";
                break;
            case 2:
                run = "国内机场";
                break;
        }
        TextView runText = headerView.findViewById(R.id.ysjc_run);
        runText.setText(run);

        //备降机场；
        Stream.of(airportInfoBean.alternates).withoutNulls()
                .map(alternates -> alternates.airportName)
                .reduce((names, name) -> names + "  " + name)
                .ifPresent(names -> ((TextView) headerView.findViewById(R.id.ysjc_nearby)).setText(names));


        //落地次数；
        TextView landing = headerView.findViewById(R.id.ysjc_landing_count);
        // landingCount is passed to setText directly, so it is shown as given.
        landing.setText(airportInfoBean.infoTransport.landingCount);

        //燃油；
        TextView oil = headerView.findViewById(R.id.ysjc_oil);
        // Only fuel code 1 gets the named supplier. Every other code, 0 included, shows 其他.
        oil.setText((airportInfoBean.infoTransport.fuel == 1) ? "中国航油" : "其他");
        // Attaches the finished page. setData has already emptied scrollView.
        scrollView.addView(headerView);
    }

    /**
     * 跑道信息dialog；
     *
     * @param runWayName 跑道名称；
     */
    private void showRunWayDialog(String runWayName) {
        // A runway without a number has nothing to look up, so the panel is left as it is.
        if (runWayName == null)
            return;
        // Clears any panel left from an earlier click, so only one runway view is shown at a time.
        scroll_runway_info.removeAllViews();
        // The name must match the runNumber of a non-null runway in airportRunInfos, otherwise
        // get() throws. Names from the runway buttons meet this, because they come from the same
        // list.
        AirportRunInfos airportRunInfos = Stream.of(airportInfoBean.airportRunInfos)
                .withoutNulls().filter(runInfo ->
                        runWayName.equals(runInfo.runNumber)).findFirst().get();
        View view;
        // airportType 2 gets the detailed layout. Every other type, 1 included, gets the shorter
        // layout filled through AQuery.
        if (airportInfoBean.airportBase.airportType == 2) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.run_way_info_view2, null);
            // Closing clears and hides the shared panel, returning it to the state setData leaves
            // it in.
            view.findViewById(R.id.ysjc_way_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scroll_runway_info.removeAllViews();
                    scroll_runway_info.setVisibility(View.GONE);
                }
            });
            ((TextView) view.findViewById(R.id.ysjc_way_num)).setText("跑道" + runWayName);

            ((TextView) view.findViewById(R.id.ysjc_way_title)).setText(airportInfoBean.airportBase.airportName + "  " + "跑道" + runWayName);
            ((TextView) view.findViewById(R.id.ysjc_way_size)).setText("长" + airportRunInfos.runLength + "m, 宽" + airportRunInfos.runWide + "m, 坡度" + airportRunInfos.runSlope + "度");
            ((TextView) view.findViewById(R.id.ysjc_way_surface)).setText("道面： " + getSurefaceString(airportRunInfos.runSurfaceType));
            // NaN bearing means no data. The whole strength code then becomes 未知 and the parts
            // below are skipped.
            if (Double.isNaN(airportRunInfos.bearing)) {
                ((TextView) view.findViewById(R.id.ysjc_power)).setText("未知");
            } else {
                // The strength code is the bearing value followed by slash-separated letters.
                // bearingPavementUnit 1 gives R and any other value gives F, then strength,
                // pressure and method codes add one letter each. Codes outside the listed cases
                // add nothing. Example: 60.0, unit 1, strength 2, pressure 3, method 1 gives
                // "60.0/R/B/Y/T".
                StringBuilder sb = new StringBuilder();
                sb.append(airportRunInfos.bearing + (airportRunInfos.bearingPavementUnit == 1 ? "/R" : "/F"));
                switch (airportRunInfos.bearingStrength) {
                    case 1:
                        sb.append("/A");
                        break;
                    case 2:
                        sb.append("/B");
                        break;
                    case 3:
                        sb.append("/C");
                        break;
                    case 4:
                        sb.append("/D");
                        break;
                }

                switch (airportRunInfos.bearingPressure) {
                    case 1:
                        sb.append("/W");
                        break;
                    case 2:
                        sb.append("/X");
                        break;
                    case 3:
                        sb.append("/Y");
                        break;
                    case 4:
                        sb.append("/Z");
                        break;
                }

                switch (airportRunInfos.bearingMethod) {
                    case 1:
                        sb.append("/T");
                        break;
                    case 2:
                        sb.append("/U");
                        break;
                }
                ((TextView) view.findViewById(R.id.ysjc_power)).setText(sb);
            }
            // Defaults to 无 for unlisted codes, 0 included. Code 1 maps to 暂无, and 2 to 4 map to
            // high, medium and low intensity.
            String light = "无";
            switch (airportRunInfos.runwayLight) {
                case 1:
                    light = "暂无";
                    break;
                case 2:
                    light = "高强度";
                    break;
                case 3:
                    light = "中强度";
                    break;
                case 4:
                    light = "低强度";
                    break;

            }
            ((TextView) view.findViewById(R.id.ysjc_way_light)).setText(light);
            ((TextView) view.findViewById(R.id.ysjc_location)).setText("E" + AppConfig.formatDegree(airportRunInfos.runLongitude) + "  " + "N" + AppConfig.formatDegree(airportRunInfos.runLatitude));
            ((TextView) view.findViewById(R.id.ysjc_way_height)).setText(getValue(airportRunInfos.runwayElevation, getElevationUnit(airportRunInfos.runwayElevationUnit)));
            // Only code 1 is left. Every other value, 0 included, is shown as right, not as
            // unknown.
            String way = airportRunInfos.takeOffRoutes == 1 ? "左起航落线" : "右起航落线";
            ((TextView) view.findViewById(R.id.ysjc_way_line)).setText(way);

            // A magneticHeading of 0 is treated as missing and shows 未知. Otherwise heading h,
            // variation v and unit 1 give "磁航向h˚  磁差v˚E", and any other unit gives W.
            String direction = airportRunInfos.magneticHeading != 0 ? ("磁航向" + airportRunInfos.magneticHeading + "˚  磁差" + airportRunInfos.magneticVariation + "˚" + (airportRunInfos.magneticVariationUnit == 1 ? "E" : "W")) : "未知";
            ((TextView) view.findViewById(R.id.ysjc_way_direction)).setText(direction);
            ((TextView) view.findViewById(R.id.ysjc_way_offsize)).setText(getValue(airportRunInfos.runEntryShift, "m"));
            //跑道视景指示
            String vis = "";
            // Code 1 means none and 2 means PAPI. Any other code, including 0, shows 未知.
            switch (airportRunInfos.visualIndicator) {
                case 1:
                    vis = "无";
                    break;
                case 2:
                    vis = "PAPI";
                    break;
                default:
                    vis = "未知";
                    break;
            }
            ((TextView) view.findViewById(R.id.ysjc_way_indicator)).setText(vis);
            String rvr = "";
            // rvrDevice 1 is none, 2 to 4 name the runway segment, and others show 未知.
            switch (airportRunInfos.rvrDevice) {
                case 1:
                    rvr = "无";
                    break;
                case 2:
                    rvr = "接近地段";
                    break;
                case 3:
                    rvr = "中间段";
                    break;
                case 4:
                    rvr = "跑道末端";
                    break;
                default:
                    rvr = "未知";
                    break;
            }
            ((TextView) view.findViewById(R.id.ysjc_way_rvr)).setText(rvr);

            String approachLight = "";
            switch (airportRunInfos.approachLights) {
                case 1:
                    approachLight = "无";
                    break;
                case 2:
                    approachLight = "Ⅰ类进近灯光";
                    break;
                case 3:
                    approachLight = "Ⅱ类进近灯光";
                    break;
                case 4:
                    approachLight = "Ⅲ类进近灯光";
                    break;
                default:
                    approachLight = "未知";
                    break;
            }
            ((TextView) view.findViewById(R.id.ysjc_way_light2)).setText(approachLight);
            ((TextView) view.findViewById(R.id.ysjc_way_end_light)).setText(airportRunInfos.runwayEndLight);
            ((TextView) view.findViewById(R.id.ysjc_way_center_light)).setText(airportRunInfos.runwayCenterLight);
            ((TextView) view.findViewById(R.id.ysjc_way_land_light)).setText(airportRunInfos.approachZoneLight);
            ((TextView) view.findViewById(R.id.ysjc_way_enter)).setText(getApproach(airportRunInfos));

        } else {
            // The shorter layout is filled through AQuery, whose id(...).text(...) chain finds
            // each child of view and sets its text.
            view = LayoutInflater.from(getActivity()).inflate(R.layout.run_way_info_view, null);
            AQuery aq = new AQuery(getActivity(), view);
            aq.id(R.id.run_way_info_close).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scroll_runway_info.removeAllViews();
                    scroll_runway_info.setVisibility(View.GONE);
                }
            });
            aq.id(R.id.run_way_number).text("跑道" + runWayName);
            aq.id(R.id.run_way_title).text(airportInfoBean.airportBase.airportName + "  " + "跑道" + runWayName);
            aq.id(R.id.run_way_size).text("长" + airportRunInfos.runLength + "m, 宽" + airportRunInfos.runWide + "m, 坡度" + airportRunInfos.runSlope + "度");
            aq.id(R.id.run_way_material).text(getSurefaceString(airportRunInfos.runSurfaceType));
            // nightSupport is a string. Null or empty shows 未知.
            aq.id(R.id.run_way_night).text(getValue(airportRunInfos.nightSupport));
            String direction = airportRunInfos.magneticHeading != 0 ? ("磁航向" + airportRunInfos.magneticHeading + "˚  磁差" + airportRunInfos.magneticVariation + "˚" + (airportRunInfos.magneticVariationUnit == 1 ? "E" : "W")) : "未知";
            aq.id(R.id.run_way_direction).text(direction);
            aq.id(R.id.run_way_method).text(getApproach(airportRunInfos));
            aq.id(R.id.run_way_offSize).text(getValue(airportRunInfos.runEntryShift, "m"));
            aq.id(R.id.run_way_alt).text(getValue(airportRunInfos.runwayElevation, getElevationUnit(airportRunInfos.runwayElevationUnit)));
            // The second elevation uses its own unit code, so the two heights can carry different
            // references.
            aq.id(R.id.run_way_alt2).text(getValue(airportRunInfos.runwayObviousElevation, getElevationUnit(airportRunInfos.runwayObviousElevationUnit)));
            aq.id(R.id.temperature).text(getValue(airportRunInfos.datumTemperatures, "℃"));
        }
        // The panel is only made visible after the new view is added, so it never shows empty.
        scroll_runway_info.addView(view);
        scroll_runway_info.setVisibility(View.VISIBLE);
    }

    /**
     * 跳转webView;
     */
    private void toH5(EnterpriseBases value) {
        // Opens H5Activity with the enterprise's URL and name. getActivity() is read at click
        // time.
        Intent intent = new Intent(getActivity(), H5Activity.class);
        intent.putExtra("url", value.enterpriseUrl);
        intent.putExtra("name", value.enterpriseName);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain ScrollView is the whole layout. The page content is added later by the builders,
        // never here.
        scrollView = new ScrollView(getContext());
        return scrollView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set before setData so that this first call runs the rebuild. Each later
        // resume rebuilds the page again from the stored bean.
        resumed = true;

        // Passes the stored bean back through setData. If no bean was ever set, nothing is built.
        setData(airportInfoBean);
    }

    public void setData(AirportInfoBean airportInfoBean) {
        // A null argument is ignored, so the previous bean and page stay in place.
        if (airportInfoBean != null) {
            this.airportInfoBean = airportInfoBean;
            // resumed turns true at the first onResume. Until then setData only stores the bean, and
            // onResume does the first rebuild, so the views it needs are in place by then.
            if (resumed) {
                // Clearing first is required: a ScrollView can hold only one direct child, so
                // adding a second page without removeAllViews would throw. The runway panel is
                // hidden too, because its contents belong to the old data.
                scroll_runway_info.removeAllViews();
                scroll_runway_info.setVisibility(View.GONE);
                scrollView.removeAllViews();
                // airportType 1 uses the header layout. Any other value, including 0, uses
                // header2.
                if (airportInfoBean.airportBase.airportType == 1) {
                    handleTYJC();
                } else {
                    handleYSJC();
                }
            }
        }
    }

    /**
     * Gives the fragment the external container used as the runway detail panel. It must be called
     * before the first onResume, because setData and showRunWayDialog both use it.
     */
    public void setRunWayContent(ScrollView view) {
        scroll_runway_info = view;
    }
}
