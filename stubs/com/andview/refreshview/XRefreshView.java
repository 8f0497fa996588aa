// 替身：下拉刷新控件XRefreshView（Maven上没有），只有本项目调用的成员。
// 内容已在顶部时向下拉过阈值再松手，回调onRefresh；不做上拉加载。
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class XRefreshView extends FrameLayout {
    // 触发刷新的下拉距离(dp)
    private static final int PULL_DISTANCE_DP = 60;
    private XRefreshViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean autoRefresh;
    private boolean autoLoadMore;
    private boolean silenceLoadMore;
    private boolean moveFootWhenDisablePullLoadMore;
    private boolean moveForHorizontal;
    private boolean releaseToLoadMore;
    private boolean recyclerViewPullUp;
    private boolean pullUpWhenLoadCompleted;
    private int pinnedTime;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY = -1;

    public XRefreshView(Context context) {
        super(context);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 只有内容在顶部时才能开始下拉
                downY = canPullDown() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                float distance = ev.getY() - downY;
                if (downY >= 0 && canPullDown() && !refreshing
                        && distance > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
                    refreshing = true;
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                downY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canPullDown() {
        View content = getChildAt(0);
        return pullRefreshEnable && isEnabled() && (content == null || !content.canScrollVertically(-1));
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    // 刷新结束
    public void stopRefresh() {
        refreshing = false;
    }

    // 加载更多结束
    public void stopLoadMore(boolean hideFooter) {
        loadingMore = false;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    /**
     * Only stored here. The library starts a refresh by itself when this is true, but this stub
     * never refreshes without a pull.
     */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setSilenceLoadMore(boolean silenceLoadMore) {
        this.silenceLoadMore = silenceLoadMore;
    }

    public void setMoveFootWhenDisablePullLoadMore(boolean moveFoot) {
        moveFootWhenDisablePullLoadMore = moveFoot;
    }

    public void setMoveForHorizontal(boolean moveForHorizontal) {
        this.moveForHorizontal = moveForHorizontal;
    }

    public void setPinnedTime(int pinnedTime) {
        this.pinnedTime = pinnedTime;
    }

    public void enableReleaseToLoadMore(boolean enable) {
        releaseToLoadMore = enable;
    }

    public void enableRecyclerViewPullUp(boolean enable) {
        recyclerViewPullUp = enable;
    }

    public void enablePullUpWhenLoadCompleted(boolean enable) {
        pullUpWhenLoadCompleted = enable;
    }

    public interface XRefreshViewListener {
        void onRefresh();

        void onLoadMore(boolean isSilence);
    }

    // 只需实现用到的回调
    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    }
}
