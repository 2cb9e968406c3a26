/*
 * A ListView that detects when the user stops scrolling with its last row fully shown, then
 * displays a footer view and asks a listener to load more rows. onScroll records the item count,
 * which onScrollStateChanged compares with the last visible position. A loading flag and a
 * five-second interval prevent repeat triggers. The caller must call setLoadCompleted to clear the
 * flag and remove the footer.
 */
package com.pelnolio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pelnolio.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener{

    private OnLoadMoreListener mLoadMoreListener;
    /**
     * Set when a load starts and cleared only by setLoadCompleted, so no second load starts while
     * one is pending.
     */
    private boolean mIsLoading = false;

    private View mFootView;
    private Context mContext;
    /**
     * Starts at 0, so the first idle event always passes the five-second check.
     */
    private long lastLoadTime;

    private int mTotalItemCount;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        mContext = context;

        //结尾处加载更多视图
        mFootView = LayoutInflater.from(mContext).inflate(R.layout.foot_view,null);

        // The list listens to its own scroll events; replacing this listener elsewhere would stop
        // load detection.
        setOnScrollListener(this);
    }

    /**
     * 判断是否到达ListView的最底部
     */
    public boolean isListViewReachBottomEdge(final AbsListView view){
        boolean result = false;
        if(view.getLastVisiblePosition() == (view.getCount() - 1)){
            final View bottomChildView = view.getChildAt(view.getLastVisiblePosition() - view.getFirstVisiblePosition());
            // The last row counts as reached only if its bottom edge fits inside the list, e.g.
            // height 800 with bottom 820 gives false.
            result = view.getHeight() >= bottomChildView.getBottom();
        }
        return result;
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        mTotalItemCount = totalItemCount;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int lastVisiblePosition = view.getLastVisiblePosition();
        // 两次加载之间至少间隔 5 秒
        if(System.currentTimeMillis() - lastLoadTime < 5000){
            return;
        }
        Log.i("LoadMoreListView", "onScrollStateChanged: " + lastVisiblePosition);
        if (!mIsLoading && scrollState == SCROLL_STATE_IDLE && lastVisiblePosition == (mTotalItemCount - 1) && isListViewReachBottomEdge(view)) {
            mIsLoading = true;
            lastLoadTime = System.currentTimeMillis();
            // The footer is added before the callback so it shows while loading.
            addFooterView(mFootView);
            if(mLoadMoreListener != null){
                mLoadMoreListener.onLoadMore();
            }
        }
    }

    /**
     * 加载完成后调用
     */
    public void setLoadCompleted(){
        mIsLoading = false;
        removeFooterView(mFootView);
    }


    /**
     * 加载更多的接口
     */
    public interface OnLoadMoreListener{
        void onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mLoadMoreListener = onLoadMoreListener;
    }
}
