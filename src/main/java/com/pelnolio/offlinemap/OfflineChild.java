/*
 * Builds and drives one row of an offline map list for a city or province, backed by
 * OfflineMapManager. The constructor inflates the row and wires its buttons. setOffLineCity then
 * binds an OfflineMapCity and, from its state and the level flag, shows a downloaded, in-progress
 * or not-downloaded panel. Download, start, pause and delete actions go through the manager; a new
 * download adds to the activity's downloadCount, refreshes its counter and can play a dot
 * animation from the button to that counter. The click and long-click handlers read mMapCity, so a
 * city must be bound before the user acts on the row, and setProvince chooses between province and
 * single-city downloads.
 */
package com.pelnolio.offlinemap;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.annimon.stream.Stream;
import com.pelnolio.R;
import com.pelnolio.utils.AppConfig;
import com.pelnolio.views.CommonDialog;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class OfflineChild implements View.OnLongClickListener {

    /**
     * 标记已下载
     */
    private View item_downloaded;
    /**
     * Shows the city name, or an HTML label for the nationwide package; for in-progress rows at
     * level 2 it is hidden and name2 is shown instead.
     */
    private TextView name;
    private TextView item_downloaded_size;
    private AutofitTextView name2;

    /**
     * 未下载
     */
    private View item_undownload;
    private TextView undownload_size;
    private TextView undownload_downloading;
    private ImageView undownload_download;

    /**
     * 正在下载
     */
    private View item_downloading;
    private ImageView item_downloading_start;
    private ImageView item_downloading_stop;
    private ImageView item_downloading_remove;
    private TextView item_downloading_progress;
    private TextView item_downloading_size;
    private ProgressBar progressBar3;

    private View item_downloaded_update;
    private View item_downloaded_city;
    /**
     * Name of the bound city, replaced by HTML markup for the nationwide package and later passed
     * through Html.fromHtml for name2.
     */
    private String cityName;
    /**
     * Set by showDeleteUpdateDialog so that its item listener can dismiss the dialog it belongs
     * to.
     */
    Dialog dialog;
    // 下载管理
    private OfflineMapManager amapManager;
    // 城市实体类
    private OfflineMapCity mMapCity;
    /**
     * The inflated row, returned by getOffLineChildView for the parent list to add.
     */
    private View mOffLineChildView;
    private OfflineMapActivity mContext;
    // 等级
    private int flag = 1;
    // 是否正在下载
    private boolean mIsDownloading = false;
    // 是否是省直辖市
    private boolean isProvince = false;

    /**
     * initView runs before amapManager is assigned; its listeners only read the manager when
     * clicked, so the later assignment is in place by then.
     */
    public OfflineChild(OfflineMapActivity context,
                        OfflineMapManager offLineAppDownloadManager, int flag) {
        this.mContext = context;
        initView(flag);
        amapManager = offLineAppDownloadManager;
    }

    /**
     * Holds the path of the latest dot animation and is read on every animation frame.
     */
    private PathMeasure mPathMeasure;

    /**
     * All rows share one overlay: the FrameLayout with id FloatingText_wrapper is looked up in the
     * activity and created under android.R.id.content only when absent. A 50 by 50 dot is placed
     * at the button's window position, moved linearly along a straight line to the activity's
     * download_count view, and removed from the overlay when the animation ends.
     */
    private void addCart(ImageView start) {

        ViewGroup parent = this.mContext.findViewById(android.R.id.content);
        floatingTextWrapper = this.mContext.findViewById(R.id.FloatingText_wrapper);
        if (floatingTextWrapper == null) {
            floatingTextWrapper = new FrameLayout(this.mContext);
            floatingTextWrapper.setId(R.id.FloatingText_wrapper);
            parent.addView(floatingTextWrapper);
        }
        // Bringing the overlay to the front keeps the dot drawn above the list.
        floatingTextWrapper.bringToFront();

        final View end = this.mContext.download_count;
        final ImageView child = new ImageView(this.mContext);
        child.setImageResource(R.mipmap.red_point);
        int startLoc[] = new int[2];
        start.getLocationInWindow(startLoc);
        child.setX(startLoc[0]);
        child.setY(startLoc[1]);

        int downTarget[] = new int[2];
        end.getLocationInWindow(downTarget);

        floatingTextWrapper.addView(child, 50, 50);

        Path path = new Path();

        path.moveTo(startLoc[0], startLoc[1]);
        path.lineTo(downTarget[0], downTarget[1]);
        mPathMeasure = new PathMeasure(path, false);

        // The animated value runs from 0 to the path length, and on each frame getPosTan maps that
        // distance to a point; at half the length, for example, the dot sits midway between the
        // two window positions.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setInterpolator(new LinearInterpolator());

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                float[] mCurrentPosition = new float[2];
                mPathMeasure.getPosTan(value, mCurrentPosition, null);
                child.setX(mCurrentPosition[0]);
                child.setY(mCurrentPosition[1]);
            }
        });

        valueAnimator.start();
        // Although attached after start, onAnimationEnd fires later on the UI thread, so the dot
        // is still removed.
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                floatingTextWrapper.removeView(child);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Shared overlay for the dot animation, looked up or created in addCart.
     */
    private FrameLayout floatingTextWrapper;

    /**
     * 初始化
     *
     * @param flag
     */
    private void initView(int flag) {
        // flag picks which panel set setOffLineCity shows: levels 1 and 2 use separate panels, and
        // any other value leaves only the name visible.
        this.flag = flag;
        // Inflated with no parent, so the list that adds the view supplies its layout parameters.
        mOffLineChildView = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.offlinemap_child_set, null);

        // One listener serves all four buttons and tells them apart by identity.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == undownload_download) {// 下载
                    myDownload();
                } else if (v == item_downloading_start) {// 开始
                    // Start and stop swap their visibility before the manager is called, so the
                    // buttons change whatever the call's outcome.
                    item_downloading_start.setVisibility(View.GONE);
                    item_downloading_stop.setVisibility(View.VISIBLE);
                    startDownload(false);
                } else if (v == item_downloading_stop) {// 暂停
                    item_downloading_start.setVisibility(View.VISIBLE);
                    item_downloading_stop.setVisibility(View.GONE);
                    pauseDownload();
                } else if (v == item_downloading_remove) {// 删除
                    // Delete is offered in every state except UNZIP.
                    if (mMapCity.getState() != OfflineMapStatus.UNZIP) {
                        showDeleteDialog(mMapCity.getCity());
                    }
                }

            }
        };

        // 标记已下载
        item_downloaded = mOffLineChildView.findViewById(R.id.item_downloaded);
        // 未下载
        item_undownload = mOffLineChildView.findViewById(R.id.item_undownload);
        // 正在下载
        item_downloading = mOffLineChildView.findViewById(R.id.item_downloading);
        // 更新
        item_downloaded_update = mOffLineChildView.findViewById(R.id.item_downloaded_update);
        // 省标题
        item_downloaded_city = mOffLineChildView.findViewById(R.id.item_downloaded_city);
        // 单个城市
        name2 = mOffLineChildView.findViewById(R.id.name2);
        // 名称
        name = mOffLineChildView.findViewById(R.id.name);

        /**
         * 未下载
         *
         */
        // 单个城市大小
        undownload_size = mOffLineChildView
                .findViewById(R.id.undownload_size);
        // 已下载文件大小
        item_downloaded_size = mOffLineChildView.findViewById(R.id.item_downloaded_size);
        // 下载中
        undownload_downloading = mOffLineChildView
                .findViewById(R.id.undownload_downloading);
        // 下载
        undownload_download = mOffLineChildView
                .findViewById(R.id.undownload_download);
        undownload_download.setOnClickListener(onClickListener);

        /**
         * 正在下载
         */
        // 下载进度
        item_downloading_progress = mOffLineChildView
                .findViewById(R.id.item_downloading_progress);
        // 文件总大小
        item_downloading_size = mOffLineChildView
                .findViewById(R.id.item_downloading_size);
        // 进度条
        progressBar3 = mOffLineChildView
                .findViewById(R.id.progressBar3);
        // 开始
        item_downloading_start = mOffLineChildView
                .findViewById(R.id.item_downloading_start);
        item_downloading_start.setOnClickListener(onClickListener);
        // 暂停
        item_downloading_stop = mOffLineChildView
                .findViewById(R.id.item_downloading_stop);
        item_downloading_stop.setOnClickListener(onClickListener);
        // 删除
        item_downloading_remove = mOffLineChildView
                .findViewById(R.id.item_downloading_remove);
        item_downloading_remove.setOnClickListener(onClickListener);

        item_downloaded_update = mOffLineChildView.findViewById(R.id.item_downloaded_update);

        // The row itself answers long clicks through onLongClick, which needs a bound city.
        mOffLineChildView.setOnLongClickListener(this);
    }

    /**
     * 下载
     */
    private void myDownload() {
        // Three cases: with no network a toast is shown and nothing starts; on Wi-Fi the download
        // starts at once with the animation; on any other connection a confirm dialog is shown
        // first, reusing the delete layout with a new title.
        if (!AppConfig.isNetworkAvailable) {
            Toast.makeText(this.mContext,
                    "无网络连接！", Toast.LENGTH_SHORT)
                    .show();
        } else if (AppConfig.isWifi) {
            startDownload(true);
        } else {
            // 弹出提示用流量下载的窗口
            final CommonDialog commonDialog = new CommonDialog(mContext);
            View view = View.inflate(mContext, R.layout.dialog_del, null);
            TextView tv_delCache_title = view.findViewById(R.id.del_title);
            tv_delCache_title.setText("您正在使用流量进行地图下载，由此将会产生额外的资费，是否仍然进行下载？");
            final View del_ok = view.findViewById(R.id.del_ok);
            final View del_cancel = view.findViewById(R.id.del_cancel);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view == del_ok) {
                        // Confirm starts the download only when a manager is present, and either
                        // button closes the dialog.
                        if (amapManager != null) {
                            startDownload(true);
                        }
                        commonDialog.dismiss();
                    } else if (view == del_cancel) {
                        commonDialog.dismiss();
                    }
                }
            };
            del_cancel.setOnClickListener(onClickListener);
            del_ok.setOnClickListener(onClickListener);
            commonDialog.setLayoutView(view);
            commonDialog.show();
        }
    }

    /**
     * 更新城市状态并构造消息
     *
     * @param state
     * @param pCode
     * @param isStop
     */
    private void notifyViewDisplay(int state, int pCode, boolean isStop) {

        // Writes the state and completion code into the bound city, which setOffLineCity reads for
        // the panel and progress; without a bound city nothing is written.
        if (mMapCity != null) {
            mMapCity.setState(state);
            mMapCity.setCompleteCode(pCode);
        }

        Message msg = new Message();
        msg.what = state;
        msg.obj = pCode;
    }

    /**
     * 再次下载
     *
     * @param amap
     * @param unDownloadNames
     */
    public static void reDownload(
            final OfflineMapManager amap, List<String> unDownloadNames) {
        // Null names are skipped, and a name the manager rejects is logged while the remaining
        // names are still requested.
        Stream.of(unDownloadNames)
                .withoutNulls().
                forEach(name -> {
                    try {
                        amap.downloadByCityName(name);
                    } catch (AMapException e) {
                        e.printStackTrace();
                        Log.i("ZMING", "reDownload: ******************************************************");
                    }
                });
    }

    /**
     * 开始下载
     */
    private synchronized boolean startDownload(boolean withAnimation) {
        // withAnimation true plays the flying-dot animation. The download button switches to the
        // in-progress look before the request, whatever its outcome.
        try {
            if (withAnimation) {
                addCart(undownload_download);
                /*withAnimation 用来标记是否需要购物车动画*/
            }
            undownload_download.setVisibility(View.GONE);// 去掉下载
            undownload_downloading.setVisibility(View.VISIBLE);// 下载中
            // For a province, the whole province is requested by the bound name and the count
            // rises by its city count; a province of 12 cities, for example, adds 12. If the
            // manager has no province by that name, nothing is requested and false is returned,
            // while the in-progress label stays shown.
            if (isProvince) {// 多个中的之一，默认有自身
                OfflineMapProvince offlineMapProvince = amapManager
                        .getItemByProvinceName(mMapCity.getCity());

                if (offlineMapProvince != null) {
                    int cityCount = offlineMapProvince.getCityList().size();
                    amapManager.downloadByProvinceName(mMapCity.getCity());
                    // setCount refreshes the activity's counter after each change to
                    // downloadCount.
                    mContext.downloadCount = mContext.downloadCount + cityCount;
                    mContext.setCount();

                    return true;
                } else {
                    return false;
                }
            } else {
                // The count is raised once the request is made, so a request that throws adds none.
                amapManager.downloadByCityName(mMapCity.getCity());
                mContext.downloadCount++;
                mContext.setCount();
                return true;
            }
        } catch (AMapException e) {
            e.printStackTrace();
            Toast.makeText(this.mContext, e.getErrorMessage(),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * 暂停下载
     */
    private synchronized void pauseDownload() {
        // The manager's pause is called with no city name.
        amapManager.pause();
    }

    /**
     * 获取城市名称
     *
     * @return
     */
    public String getCityName() {
        // Null until setOffLineCity binds a city.
        return mMapCity != null ? mMapCity.getCity() : null;
    }

    /**
     * 获取子View对象
     *
     * @return
     */
    public View getOffLineChildView() {
        return mOffLineChildView;
    }

    public boolean isProvince() {
        return isProvince;
    }


    @Override
    public boolean onLongClick(View v) {

        // mMapCity is read without a null check, so a city must be bound before a long click.
        Log.d("amap-longclick", mMapCity.getCity() + " : " + mMapCity.getState());
        // CHECKUPDATES is the only state that opens no dialog; SUCCESS and every other state open
        // the same delete dialog.
        if (mMapCity.getState() == OfflineMapStatus.SUCCESS) {//已下载完成长按弹出删除框

            showDeleteDialog(mMapCity.getCity());

        } else if (mMapCity.getState() == OfflineMapStatus.CHECKUPDATES) {//此状态不弹出删除框

        } else {//其他状态长按也弹出删除框

            showDeleteDialog(mMapCity.getCity());

        }
        // Returning false reports the long click as not consumed.
        return false;
    }

    /**
     * 创建子View
     *
     * @param city
     */
    public void setOffLineCity(OfflineMapCity city) {
        // Every panel is hidden and name is restored first, so a row rebound to another city keeps
        // no panels from its previous state.
        item_undownload.setVisibility(View.GONE);
        item_downloaded.setVisibility(View.GONE);
        item_downloading.setVisibility(View.GONE);
        item_downloaded_update.setVisibility(View.GONE);
        item_downloaded_city.setVisibility(View.GONE);
        name.setVisibility(View.VISIBLE);
        name2.setVisibility(View.GONE);
        // A null city leaves only the name view visible and keeps any earlier mMapCity.
        if (city == null) {
            return;
        }

        mMapCity = city;
        cityName = city.getCity();// 名称

        // The nationwide overview package gets a two-line HTML label that carries a warning not to
        // delete it.
        if ("全国概要图".equals(cityName)) {
            cityName = "全国基础包<br/><small>基础必备包，请勿删除！</small>";
            name.setText(Html.fromHtml(cityName));
        } else {
            name.setText(cityName);
        }

        int state = city.getState();
        Log.i("ZMING", "setOffLineCity: " + state);
        // fileM truncates the size to two decimals in mebibytes: 1,234,567 bytes is about 1.1774
        // M, times 100 gives 117.74, the cast gives 117, and it is shown as 1.17 M.
        long fileSize = city.getSize();

        // 截断保留两位小数
        double fileM = (int) (fileSize / 1024.0 / 1024.0 * 100.0) / 100.0;
        String sizeText = fileM + " M";


        // Both the not-downloaded and the downloaded size labels get the same text, whatever the
        // state.
        undownload_size.setText(sizeText);// 单个城市大小
        item_downloaded_size.setText(sizeText);

        // SUCCESS and NEW_VERSION count as downloaded, LOADING, UNZIP, WAITING and PAUSE as in
        // progress, and anything else as not downloaded.
        if (state == OfflineMapStatus.SUCCESS || state == OfflineMapStatus.NEW_VERSION) {// 已下载

            // Level 1 shows the province-title panel, and level 2 shows the downloaded row.
            if (flag == 1) {
                item_downloaded_city.setVisibility(View.VISIBLE);
            } else if (flag == 2) {
                item_downloaded.setVisibility(View.VISIBLE);
            }

        } else if (state == OfflineMapStatus.UNZIP
                || state == OfflineMapStatus.LOADING || state == OfflineMapStatus.PAUSE || state == OfflineMapStatus.WAITING) {// 正在下载

            // Level 1 keeps the not-downloaded panel but swaps the button for the in-progress
            // label; level 2 shows the full progress panel, with name2 in place of name.
            if (flag == 1) {
                item_undownload.setVisibility(View.VISIBLE);
                undownload_download.setVisibility(View.GONE);// 去掉下载
                undownload_downloading.setVisibility(View.VISIBLE);// 下载中

            } else if (flag == 2) {
                name2.setVisibility(View.VISIBLE);
                name.setVisibility(View.GONE);
                name2.setText(Html.fromHtml(cityName));
                item_downloading.setVisibility(View.VISIBLE);

                // UNZIP and WAITING show only the total size. LOADING and PAUSE show progress, PAUSE
                // with the start button and LOADING with the stop button.
                if (state != OfflineMapStatus.LOADING && state != OfflineMapStatus.PAUSE) {
                    item_downloading_size.setText(sizeText);// 文件总大小
                } else {
                    if (state == OfflineMapStatus.PAUSE) {
                        item_downloading_start.setVisibility(View.VISIBLE);// 开始
                        item_downloading_stop.setVisibility(View.GONE);// 暂停
                    } else {
                        item_downloading_start.setVisibility(View.GONE);
                        item_downloading_stop.setVisibility(View.VISIBLE);
                    }
                    item_downloading_progress
                            .setText("已缓存" + mMapCity.getcompleteCode() + "%");// 下载进度

                    // fileSize times completeCode is computed in whole-byte long arithmetic before
                    // dividing: 10,485,760 bytes at 45% is 4,718,592 bytes, or 4.5 M, shown as
                    // 4.5M/10.0 M.
                    double downloadedM = (int) ((fileSize * mMapCity.getcompleteCode() / 100) / 1024.0 / 1024.0 * 100.0) / 100.0;
                    item_downloading_size.setText(downloadedM + "M/" + sizeText);// 已下载大小/文件总大小
                    // completeCode is used directly as the bar's progress, read as a percentage
                    // like the label above.
                    progressBar3.setProgress(mMapCity.getcompleteCode());// 进度条
                }
            }

        } else {// 其他状态，没下载

            // Level 1 shows the download button; level 2 shows the progress panel without setting
            // its texts.
            if (flag == 1) {

                undownload_download.setVisibility(View.VISIBLE);// 下载
                undownload_downloading.setVisibility(View.GONE);
                item_undownload.setVisibility(View.VISIBLE);

            } else if (flag == 2) {
                item_downloading.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置是否是省直辖市
     *
     * @param isProvince true 省 false
     */
    public void setProvince(boolean isProvince) {
        // Read by startDownload to choose between a province request and a city request.
        this.isProvince = isProvince;
    }

    /**
     * 设置样式
     *
     * @param paddingLeft
     * @param paddingRight
     */
    public void setStyle(int paddingLeft, int paddingRight) {
        // Left padding uses paddingLeft, while top, right and bottom all use paddingRight.
        mOffLineChildView.setPadding(paddingLeft, paddingRight, paddingRight,
                paddingRight);
        mOffLineChildView.setBackgroundColor(mContext.getResources()
                .getColor(R.color.text_background));
    }

    /**
     * 删除dialog
     *
     * @param name
     */
    public synchronized void showDeleteDialog(final String name) {
        // Only confirm removes the map, by the name passed in and through the manager when one is
        // present; cancel just closes the dialog.
        final CommonDialog delCacheDialog = new CommonDialog(mContext);
        View view = View.inflate(
                mContext, R.layout.dialog_del, null);
        TextView tv_delCache_title = view.findViewById(R.id.del_title);
        final View del_ok = view.findViewById(R.id.del_ok);
        final View del_cancel = view.findViewById(R.id.del_cancel);
        tv_delCache_title.setText("确认删除离线地图？");
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == del_ok) {
                    if (amapManager != null) {
                        amapManager.remove(name);
                    }
                    delCacheDialog.dismiss();
                } else if (view == del_cancel) {
                    delCacheDialog.dismiss();
                }
            }
        };
        del_cancel.setOnClickListener(onClickListener);
        del_ok.setOnClickListener(onClickListener);
        delCacheDialog.setLayoutView(view);
        delCacheDialog.show();
    }

    /**
     * 删除/检查更新dialog
     *
     * @param name
     */
    public void showDeleteUpdateDialog(final String name) {

        // A single-choice list with no preselected item (-1). Choosing an item closes the dialog;
        // index 0 then removes the map and index 1 asks the manager to update it, with update
        // errors only printed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setTitle(name);
        String[] items = {"删除", "检查更新"};
        builder.setSingleChoiceItems(items, -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // dialog is assigned below before show, so it is already set by the time
                        // an item can be chosen.
                        dialog.dismiss();

                        if (amapManager != null) {
                            switch (which) {
                                case 0:
                                    amapManager.remove(name);
                                    break;
                                case 1:
                                    try {
                                        amapManager.updateOfflineCityByName(name);
                                    } catch (AMapException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
        // A null listener still closes the dialog when cancel is pressed.
        builder.setNegativeButton("取消", null);
        dialog = builder.create();
        dialog.show();
    }
}
