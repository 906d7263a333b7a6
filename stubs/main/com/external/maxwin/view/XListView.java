package com.external.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for the bundled pull-to-refresh list (no registry serves it): a ListView whose header,
 * pulled down from the top, asks its listener to refresh, and whose footer, tapped, asks it to
 * load more. The listener gets back the id it was set with.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh(int id);

        void onLoadMore(int id);
    }

    private static final int PULL_DISTANCE = 60;

    private final TextView header;
    private final TextView footer;
    private IXListViewListener listener;
    private int listenerId;
    private boolean refreshEnabled = true;
    private boolean loadEnabled = true;
    private boolean refreshing;
    private boolean loading;
    private float downY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setText("下拉刷新");
        header.setVisibility(View.GONE);
        // A header view itself keeps its row when gone; inside a holder it takes no room.
        android.widget.LinearLayout holder = new android.widget.LinearLayout(context);
        holder.addView(header);
        addHeaderView(holder, null, false);
        footer = new TextView(context);
        footer.setText("查看更多");
        footer.setPadding(0, 24, 0, 24);
        footer.setGravity(android.view.Gravity.CENTER);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener, int id) {
        this.listener = listener;
        this.listenerId = id;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        footer.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /** As setPullLoadEnable; the second flag keeps the footer shown for a pull to the details. */
    public void setPullLoadEnableDetail(boolean enable, boolean detail) {
        loadEnabled = enable;
        footer.setVisibility(enable || detail ? View.VISIBLE : View.GONE);
    }

    public void setRefreshTime() {
        header.setText("下拉刷新");
    }

    /** Stops the refresh spinner. */
    public void stopRefresh() {
        refreshing = false;
        header.setVisibility(View.GONE);
    }

    /** Stops the load-more spinner. */
    public void stopLoadMore() {
        loading = false;
        footer.setText("查看更多");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Only a release more than 60 px below the touch-down, with the first row shown,
                // refreshes; the header does not follow the finger while pulling.
                if (downY >= 0 && ev.getRawY() - downY > PULL_DISTANCE && getFirstVisiblePosition() == 0) {
                    startRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        if (!refreshEnabled || refreshing || listener == null) {
            return;
        }
        refreshing = true;
        header.setText("正在刷新...");
        header.setVisibility(View.VISIBLE);
        listener.onRefresh(listenerId);
    }

    private void startLoadMore() {
        if (!loadEnabled || loading || listener == null) {
            return;
        }
        loading = true;
        footer.setText("正在加载...");
        listener.onLoadMore(listenerId);
    }
}
