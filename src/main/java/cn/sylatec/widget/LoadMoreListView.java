/*
 * Watches its own scrolling. When the last row comes into view, it marks itself loading, shows the
 * footer spinner and calls the listener. onLoadMoreComplete clears the flag and hides the spinner.
 * While the flag is set, further scrolling asks for nothing.
 */
package cn.sylatec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView that asks its listener once for more rows when the last row comes into view, and
 * shows a spinner in its footer until {@link #onLoadMoreComplete()} is called.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    private OnLoadMoreListener onLoadMoreListener;
    private ProgressBar footerProgress;
    private boolean loading;
    /**
     * Row count when more rows were last asked for. While the last row stays in view the list asks
     * again only once that count has changed, so an answer with no new rows does not make it ask
     * in a loop; scrolling away and back asks again.
     */
    private int requestedAtCount = -1;
    private boolean lastRowShown;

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

    private void init(Context context) {
        FrameLayout footer = new FrameLayout(context);
        footerProgress = new ProgressBar(context);
        footerProgress.setVisibility(View.GONE);
        footer.addView(footerProgress, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        // Not selectable, so a tap on the footer gives no item.
        addFooterView(footer, null, false);
        // Registers on super. A later call to setOnScrollListener replaces this listener, and
        // after that no more loads are asked for.
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /**
     * Ends a load: hides the footer spinner, so the next time the last row shows more can be
     * asked for.
     */
    public void onLoadMoreComplete() {
        loading = false;
        footerProgress.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Header and footer rows are not data. With only the footer present, totalItemCount is 1
        // and dataRows is 0, so an empty list never asks for more.
        int dataRows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        boolean shown = dataRows > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        // Example: 20 rows plus the footer give a total of 21. With firstVisibleItem 15 and 6 rows
        // visible, 15 + 6 >= 21, so the end is shown. If the last request was at 21 and the end
        // stayed in view, nothing is asked. After 10 rows arrive, the total of 31 differs, and the
        // next scroll that shows the end asks again.
        boolean newlyShown = shown && (!lastRowShown || totalItemCount != requestedAtCount);
        lastRowShown = shown;
        if (onLoadMoreListener == null || loading || !newlyShown) {
            return;
        }
        // loading is set before the listener runs, so a scroll event raised during onLoadMore
        // returns early.
        loading = true;
        requestedAtCount = totalItemCount;
        footerProgress.setVisibility(View.VISIBLE);
        onLoadMoreListener.onLoadMore();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
