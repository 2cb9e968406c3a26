/*
 * Shows the AMap offline map packages in a two-page ViewPager: page 0 is a province list with a
 * city search box, and page 1 is the list of downloaded maps. init creates the OfflineMapManager
 * with this activity as both download listener and loaded listener. Once the province list is
 * available, onVerifyComplete builds both pages and the pager, then closes the spinner. SDK
 * callbacks post message codes to the handler, whose UPDATE_LIST refreshes the adapters of
 * whichever page is showing. Tab clicks and page swipes both restyle the two tab labels, and a
 * badge shows downloadCount, which drops by one on each successful download.
 */
package com.pelnolio.offlinemap;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.annimon.stream.Stream;
import com.pelnolio.BaseActivity;
import com.pelnolio.R;
import com.pelnolio.utils.AppConfig;
import com.pelnolio.utils.StatusBarUtil;
import com.hyphenate.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 离线地图下载页面。
 */
public class OfflineMapActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener,
        OfflineMapManager.OfflineLoadedListener,
        OfflineMapManager.OfflineMapDownloadListener {

    private OfflineMapManager amapManager = null;
    /**
     * Group list for the expandable view: seven fixed slots come first and may stay null, then the
     * provinces with more than one city; it is filled by initProvinceListAndCityMap.
     */
    private List<OfflineMapProvince> provinceList = new ArrayList<OfflineMapProvince>();
    private TextView mDownloadedText;
    private TextView mDownloadText;
    private ExpandableListView mAllOfflineMapList;
    private ImageView mBackImage;
    private ViewPager mContentViewPage;
    private OfflineListAdapter adapter;
    private OfflineSearchAdapter searchAdapter;
    /**
     * Every city of every non-null province, flattened into one list so that searchCities can scan
     * it without walking the groups.
     */
    private List<OfflineMapCity> cityList;

    private TextView alert_no_cache;

    private static final int UPDATE_LIST = 0;
    private static final int SHOW_MSG = 1;
    private static final int DISMISS_INIT_DIALOG = 2;
    private static final int SHOW_INIT_DIALOG = 3;
    private static final String PROGRESS_NOTIFY = "progress_notify";
    private ProgressDialog initDialog;

    private ListView mDownLoadedList;
    private OfflineDownloadedAdapter mDownloadedAdapter;
    private PagerAdapter mPageAdapter;

    private View provinceContainer;
    private View loadedView;
    /**
     * Five dp converted to pixels in init; it is public, so other classes can read it through the
     * activity.
     */
    public int px;

    /**
     * Number shown on the download badge; onDownload lowers it on SUCCESS and setCount renders it.
     */
    public int downloadCount;
    public TextView download_count;

    /**
     * Created on the thread that builds the activity, so SDK callbacks that post here get their
     * list refreshes run on that thread's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case SHOW_INIT_DIALOG:
                    if (initDialog != null) {
                        initDialog.show();
                    }
                    break;
                case DISMISS_INIT_DIALOG:
                    // Closing the spinner is followed by a refresh, so the lists show data that
                    // may have arrived while the spinner was up.
                    initDialog.dismiss();
                    handler.sendEmptyMessage(UPDATE_LIST);
                    break;
                case UPDATE_LIST:
                    // Only the adapters of the visible page are refreshed; the other page is
                    // refreshed when onPageSelected posts UPDATE_LIST after a switch.
                    if (mContentViewPage.getCurrentItem() == 0) {
                        adapter.notifyDataSetChanged();
                        searchAdapter.notifyDataSetChanged();
                    } else {
                        mDownloadedAdapter.notifyDataChange();
                    }
                    break;
            }
        }
    };

    /**
     * dismiss loading dialog
     */
    private void dissmissDialog() {
        if (initDialog != null) {
            initDialog.dismiss();
        }
    }

    /**
     * @param input
     * @return 按照字典返回拼音
     */
    public static String getPinYin(String input) {
        // Each token is either a converted Chinese piece or untouched source text; the two cases
        // are handled by the loop below.
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance()
                .get(input);
        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                // PINYIN tokens contribute their romanised target, and every other token
                // contributes its source text unchanged.
                if (HanziToPinyin.Token.PINYIN == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        // A null or empty token list gives an empty string; otherwise the joined result is
        // upper-cased, and searchCities later lower-cases both sides anyway.
        return sb.toString().toUpperCase();
    }

    /**
     * Activity活动的初始化
     */
    private void init() {
        px = StatusBarUtil.dpToPx(this, 5.0F);
        mDownloadText = findViewById(R.id.download_list_text);//正在下载
        mDownloadedText = findViewById(R.id.downloaded_list_text);//已下载

        download_count = findViewById(R.id.download_count);

        mDownloadText.setOnClickListener(this);
        mDownloadedText.setOnClickListener(this);

        mBackImage = findViewById(R.id.back_image_view);
        mBackImage.setOnClickListener(this);

        mContentViewPage = findViewById(R.id.content_viewpage);

        // The second argument registers this activity as the download listener, so onDownload,
        // onCheckUpdate and onRemove are called on it.
        amapManager = new OfflineMapManager(this, this);
        amapManager.setOnOfflineLoadedListener(this);
        // The SDK's thread may have read its list before the listener was set, and then it never
        // calls back: the lists are built here instead, after the spinner below is shown.
        if (!amapManager.getOfflineMapProvinceList().isEmpty()) handler.post(this::onVerifyComplete);
        // The spinner is shown in this same call, before the posted onVerifyComplete can run on
        // the handler, so that callback can close it.
        initDialog();
    }

    private void initDialog() {
        if (initDialog == null) {
            // An existing dialog is reused; setCancelable(false) keeps the user from closing it
            // before the city list has been built.
            initDialog = new ProgressDialog(this);
        }
        initDialog.setMessage("正在获取离线城市列表");
        initDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        initDialog.setIndeterminate(false);
        initDialog.setCancelable(false);
        initDialog.show();
    }

    private void initProvinceListAndCityMap() {
        List<OfflineMapProvince> list = amapManager.getOfflineMapProvinceList();
        cityList = new ArrayList<>();
        //获得所有城市列表，便于搜索
        Stream.of(list).withoutNulls().forEach(province -> cityList.addAll(province.getCityList()));
        //前七位依次为全国概要图、直辖市、港澳，其余省份排在其后
        provinceList.add(null);//全国概要图
        provinceList.add(null);//直辖市 北京
        provinceList.add(null);//直辖市 上海
        provinceList.add(null);//直辖市 天津
        provinceList.add(null);//直辖市 重庆
        provinceList.add(null);//香港
        provinceList.add(null);//澳门
        for(int i = 0;i < list.size();i ++){
            OfflineMapProvince province = list.get(i);
            // Provinces with several cities are inserted at i + 7, past the seven reserved slots;
            // for example, the province at source index 3 goes to position 10.
            if (province.getCityList().size() != 1) {
                provinceList.add(i + 7, province);
            } else {
                // Single-city entries are matched by name into their reserved slot; a single-city
                // entry whose name matches none of these is not added at all.
                String name = province.getProvinceName();
                if (name.contains("香港")) {
                    provinceList.set(5,province);
                } else if (name.contains("澳门")) {
                    provinceList.set(6,province);
                } else if (name.contains("全国概要图")) {
                    provinceList.set(0,province);
                }else if (name.contains("北京")) {
                    provinceList.set(1,province);
                } else if (name.contains("上海")) {
                    provinceList.set(2,province);
                } else if (name.contains("天津")) {
                    provinceList.set(3,province);
                } else if (name.contains("重庆")) {
                    provinceList.set(4,province);
                }
            }
        }
        Stream.of(provinceList).withoutNulls().forEach(province -> Log.i("OfflineMapActivity",province.getProvinceName()));
    }

    private void initViewpage() {
        // The pager shows provinceContainer as page 0 and loadedView as page 1, so both views must
        // already be inflated when this runs.
        mPageAdapter = new OfflinePagerAdapter(mContentViewPage, provinceContainer, loadedView);
        mContentViewPage.setAdapter(mPageAdapter);
        mContentViewPage.setCurrentItem(0);
        mContentViewPage.setOnPageChangeListener(this);
    }

    /**
     * @param data
     * @return 搜索字符串是否包含中文
     */
    public static boolean isChinese(String data) {
        // This finds any character in the range U+4E00 to U+9FA5, so "bj北" counts as Chinese even
        // though it also holds Latin letters.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(data);
        return m.find();
    }

    /**
     * @param data
     * @return 搜索字符串是否为英文
     */
    private boolean strIsEnglish(String data) {
        boolean state = true;
        for (int i = 0; i < data.length(); i++) {
            // Only ASCII letters pass (65–90 is A–Z, 97–122 is a–z), so "bj" gives true and "b1"
            // gives false at the '1'; an empty string gives true because the loop never runs.
            if ((data.charAt(i) >= 65 && data.charAt(i) <= 90)
                    || (data.charAt(i) >= 97 && data.charAt(i) <= 122)) {
                state = true;
            } else {
                state = false;
                break;
            }
        }
        return state;
    }

    public void initAllCityList() {
        provinceContainer = LayoutInflater.from(this).inflate(R.layout.offline_province_listview,null);

        mAllOfflineMapList = provinceContainer.findViewById(R.id.province_download_list);
        EditText editText = provinceContainer.findViewById(R.id.search_city);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Clearing the box puts back the province group adapter.
                if (s.length() == 0) {
                    mAllOfflineMapList.setAdapter(adapter);
                } else {
                    List<OfflineMapCity> cities = searchCities(s.toString(),cityList);
                    if (cities.size() == 0) {
                        // When nothing matches, the previous adapter and its results stay on
                        // screen unchanged.
                        return;
                    } else {
                        // The adapter is swapped only once per search session; further keystrokes
                        // just replace the search data.
                        if (mAllOfflineMapList.getAdapter() != searchAdapter)
                            mAllOfflineMapList.setAdapter(searchAdapter);
                        searchAdapter.setData(cities);
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // This must run before the two adapters below are built, because they are given
        // provinceList and cityList.
        initProvinceListAndCityMap();
        adapter = new OfflineListAdapter(provinceList, amapManager, this);
        searchAdapter = new OfflineSearchAdapter(cityList,amapManager,this);
        mAllOfflineMapList.setAdapter(adapter);
        mAllOfflineMapList.setOnGroupCollapseListener(adapter);
        mAllOfflineMapList.setOnGroupExpandListener(adapter);
        mAllOfflineMapList.setGroupIndicator(null);
    }

    public void initDownloadedList() {
        loadedView = LinearLayout.inflate(this, R.layout.offline_downloaded_list, null);
        mDownLoadedList = loadedView.findViewById(R.id.download_map_list);
        alert_no_cache = loadedView.findViewById(R.id.alert_no_cache);
        // The empty-cache label is handed to the adapter, which can then show or hide it depending
        // on its data.
        mDownloadedAdapter = new OfflineDownloadedAdapter(this, amapManager, alert_no_cache);
        mDownLoadedList.setAdapter(mDownloadedAdapter);
    }

    /**
     * 监听更新
     */
    @Override
    public void onCheckUpdate(boolean hasNew, String name) {
        Log.i("amap-demo", "onCheckUpdate " + name + " : " + hasNew);
        Message message = new Message();
        message.what = SHOW_MSG;
        message.obj = "CheckUpdate " + name + " : " + hasNew;
        // The message carries the text in obj under SHOW_MSG; the handler has no case for that
        // code.
        handler.sendMessage(message);
    }

    /**
     * 按钮点击事件的监听器
     */
    @Override
    public void onClick(View v) {
        if (v.equals(mDownloadText)) {
            mDownloadText.setBackgroundColor(Color.WHITE);
            // Page 0 is the province list; the active tab gets a white background and blue text,
            // and the other gets the reverse.
            mDownloadText.setTextColor(getResources().getColor(R.color.blue2));
            mDownloadedText.setTextColor(Color.WHITE);
            mDownloadedText.setBackgroundColor(Color.TRANSPARENT);
            mContentViewPage.setCurrentItem(0);
            // Both branches refresh the downloaded adapter directly; setCurrentItem also triggers
            // onPageSelected, which posts UPDATE_LIST for the page now shown.
            mDownloadedAdapter.notifyDataChange();
        } else if (v.equals(mDownloadedText)) {
            mDownloadText.setTextColor(Color.WHITE);
            mDownloadedText.setTextColor(getResources().getColor(R.color.blue2));
            mDownloadText.setBackgroundColor(Color.TRANSPARENT);
            mDownloadedText.setBackgroundColor(Color.WHITE);
            mContentViewPage.setCurrentItem(1);
            mDownloadedAdapter.notifyDataChange();

        } else if (v.equals(mBackImage)) {
            finish();
        }
    }

    /**
     * 界面Activity创建的生命周期函数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_map_layout);
        StatusBarUtil.setStatusBarColor(this,R.color.transparent);
        // The screen is locked to portrait unless the app-wide landscape flag is set.
        if(!AppConfig.isLandscape){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // init creates the manager and shows the spinner; the lists themselves are built later in
        // onVerifyComplete.
        init();
    }

    /**
     * 界面活动销毁的生命周期函数
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (amapManager != null) {
            // The manager is released here, so no SDK callbacks are handled after this activity is
            // gone.
            amapManager.destroy();
        }
        if (initDialog != null) {
            // The dialog is closed while the activity still exists, so its window is not left
            // attached to a destroyed activity.
            initDialog.dismiss();
            initDialog.cancel();
        }
    }


    /**
     * 下载的监听
     */
    @Override
    public void onDownload(int status, int completeCode, String downLoadName) {
        switch (status) {
            case OfflineMapStatus.SUCCESS:
                Log.i("ZMING", "onDownload: SUCCESS");
                // The badge is lowered only here, on SUCCESS, and setCount then hides it once the
                // count reaches zero.
                downloadCount--;
                setCount();
                handler.sendEmptyMessage(UPDATE_LIST);
                break;
            case OfflineMapStatus.LOADING:
                // Progress, waiting, pause and stop states refresh the list, so rows can show the
                // new state and percentage.
                handler.sendEmptyMessage(UPDATE_LIST);
                Log.i("ZMING", downLoadName + "OfflineMapStatus.LOADING" + completeCode);
                break;
            // Unzip progress and the error states below are only logged, with no list refresh.
            case OfflineMapStatus.UNZIP:
                Log.i("ZMING", "unzip: " + completeCode + "%," + downLoadName);
                break;
            case OfflineMapStatus.WAITING:
                handler.sendEmptyMessage(UPDATE_LIST);
                Log.i("ZMING", "WAITING: " + completeCode + "%," + downLoadName);
                break;
            case OfflineMapStatus.PAUSE:
                handler.sendEmptyMessage(UPDATE_LIST);
                Log.i("ZMING", "pause: " + completeCode + "%," + downLoadName);
                break;
            case OfflineMapStatus.STOP:
                handler.sendEmptyMessage(UPDATE_LIST);
                break;
            case OfflineMapStatus.ERROR:
                Log.i("ZMING", "download:  ERROR " + downLoadName);
                break;
            case OfflineMapStatus.EXCEPTION_AMAP:
                Log.i("ZMING", "download:  EXCEPTION_AMAP " + downLoadName);
                break;
            case OfflineMapStatus.EXCEPTION_NETWORK_LOADING:
                Log.i("ZMING", "download:  EXCEPTION_NETWORK_LOADING " + downLoadName);
                Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
                // A network failure shows a short toast and pauses the manager's downloads,
                // instead of leaving them to fail one after another.
                amapManager.pause();
                break;
            case OfflineMapStatus.EXCEPTION_SDCARD:
                Log.i("ZMING", "download:  EXCEPTION_SDCARD " + downLoadName);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRemove(boolean success, String name, String describe) {
        Log.i("amap-demo", "onRemove " + name + " : " + success + " , " + describe);
        // The list is refreshed first so the removed entry disappears; a SHOW_MSG message with the
        // result text follows.
        handler.sendEmptyMessage(UPDATE_LIST);
        Message message = new Message();
        message.what = SHOW_MSG;
        message.obj = "onRemove " + name + " : " + success + " , " + describe;
        handler.sendMessage(message);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                /**
                 * 正在下载 和 已经下载切换。
                 */
                mDownloadText.setBackgroundColor(Color.WHITE);
                mDownloadText.setTextColor(getResources().getColor(R.color.blue2));

                mDownloadedText.setBackgroundColor(Color.TRANSPARENT);
                mDownloadedText.setTextColor(Color.WHITE);
                break;
            case 1:
                mDownloadText.setBackgroundColor(Color.TRANSPARENT);
                mDownloadText.setTextColor(Color.WHITE);

                mDownloadedText.setBackgroundColor(Color.WHITE);
                mDownloadedText.setTextColor(getResources().getColor(R.color.blue2));
                break;
        }
        // The refresh is posted after the switch, so the handler's getCurrentItem check refreshes
        // the page that has just become visible.
        handler.sendEmptyMessage(UPDATE_LIST);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onVerifyComplete() {
        // Built once: the SDK may call back after init has already posted this.
        if (adapter != null) return;
        // The order matters: the two init calls inflate provinceContainer and loadedView, which
        // initViewpage then gives to the pager.
        initAllCityList();
        initDownloadedList();
        initViewpage();
        dissmissDialog();
    }

    /**
     * Chinese input is turned into pinyin, pure Latin input is used as typed, and anything else,
     * such as digits or symbols, returns an empty list.
     */
    public List<OfflineMapCity> searchCities(String key, List<OfflineMapCity> cityList) {
        String keyLwc;
        List<OfflineMapCity> infoList = new ArrayList<>();
        if (isChinese(key)) {// 包含中文
            // The pinyin form is also compared against the city's name, jianpin and pinyin fields
            // below, all lower-cased; for example, a key converted to "BEIJING" matches a pinyin
            // of "beijing".
            keyLwc = getPinYin(key);
        } else if (strIsEnglish(key)) {// 纯英文,不用转成拼音
            keyLwc = key;
        } else {// 特殊字符
            return infoList;

        }
        for (OfflineMapCity offlineMapCity : cityList) {
            // Cities with a null name are skipped.
            if (offlineMapCity.getCity() != null) {
                if (offlineMapCity.getCity().toLowerCase()
                        .contains(keyLwc.toLowerCase())
                        || offlineMapCity.getJianpin().toLowerCase()
                        .contains(keyLwc.toLowerCase())
                        || offlineMapCity.getPinyin().toLowerCase()
                        .contains(keyLwc.toLowerCase())) {
                    // A city is added only once, even when more than one of its fields matches.
                    if(!infoList.contains(offlineMapCity)) {
                        infoList.add(offlineMapCity);
                    }
                }

            }

        }
        return infoList;
    }

    public void setCount(){
        if(downloadCount > 0) {
            download_count.setVisibility(View.VISIBLE);
            download_count.setText(String.valueOf(downloadCount));
        }else{
            // INVISIBLE hides the badge but keeps its space in the layout, so nearby views do not
            // shift when the count reaches zero.
            download_count.setVisibility(View.INVISIBLE);
            download_count.setText("");
        }
    }

}
