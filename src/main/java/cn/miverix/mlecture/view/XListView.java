/*
 * List view with a fixed header label for pull-to-refresh and an optional footer label for
 * load-more. Both gestures are detected only by comparing the Y of a touch's DOWN and UP. Starting
 * a refresh or a load sets refreshing or loading, updates the labels and calls the listener. These
 * flags block repeats until stopRefresh or stopLoadMore clears them. With no listener set, nothing
 * starts.
 */
package cn.miverix.mlecture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新, 上拉 (或点击底部) 加载更多的列表; 固定有一个头部视图。
 */
public class XListView extends ListView {

    public interface PullRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int PULL_DISTANCE = 100;
    private PullRefreshListener listener;
    private TextView header;
    private TextView footer;
    private boolean refreshEnabled = true;
    private boolean loadEnabled;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private String refreshTime = "";

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = newLabel(context);
        // The header is not selectable and is counted by getCount, as the footer is while
        // attached.
        addHeaderView(header, null, false);
        footer = newLabel(context);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        updateLabels();
    }

    private TextView newLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, 16, 0, 16);
        return label;
    }

    private void updateLabels() {
        // Refreshing takes priority over the enabled hint. With refresh disabled, the header stays
        // in the list but shows no text.
        header.setText(refreshing ? "正在刷新..." : refreshEnabled ? "下拉刷新" + refreshTime : "");
        footer.setText(loading ? "正在加载..." : "加载更多");
    }

    public void setXListViewListener(PullRefreshListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
        updateLabels();
    }

    public void setPullLoadEnable(boolean enable) {
        // loadEnabled tracks whether the footer is attached, so repeated calls never add it twice
        // or try to remove it when absent.
        if (enable && !loadEnabled) {
            addFooterView(footer, null, false);
        } else if (!enable && loadEnabled) {
            removeFooterView(footer);
        }
        loadEnabled = enable;
    }

    public void stopRefresh() {
        refreshing = false;
        updateLabels();
    }

    public void stopLoadMore() {
        loading = false;
        updateLabels();
    }

    public void setRefreshTime(String time) {
        // Wraps the time for the header, so "t" becomes " (t)". It is shown only while refresh is
        // enabled and idle.
        refreshTime = " (" + time + ")";
        updateLabels();
    }

    private void startLoadMore() {
        if (loadEnabled && !loading && listener != null) {
            loading = true;
            updateLabels();
            listener.onLoadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Only the DOWN and UP positions count, not the path between them. Down at 50 and up
            // at 200 gives dy 150, past 100, so a refresh starts if the first position is visible.
            // Down at 300 and up at 150 gives -150, which loads more if the last position is
            // visible.
            float dy = ev.getY() - downY;
            if (dy > PULL_DISTANCE && refreshEnabled && !refreshing && listener != null && getFirstVisiblePosition() == 0) {
                refreshing = true;
                updateLabels();
                listener.onRefresh();
            } else if (-dy > PULL_DISTANCE && getLastVisiblePosition() >= getCount() - 1) {
                startLoadMore();
            }
        }
        // The event always reaches ListView as well, so the list scrolls normally. These gestures
        // add to scrolling rather than replace it.
        return super.dispatchTouchEvent(ev);
    }
}
