/*
 * A ListView with a text footer that loads further pages. When scrolling comes to rest with the
 * footer on screen, getMore calls OnGetMoreListener and shows the loading text. The caller must
 * then call getMoreComplete, because the loading flag blocks every further call until then.
 * hasMore and loading gate the callback, and setNoMore, setHasMore and setNoMoreMessage switch the
 * footer between its texts. The same internal scroll listener also reports whether the first
 * visible position moved up or down.
 */
package com.solsano.mlyx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 滑到底部自动加载更多的ListView，底部显示加载状态
 */
public class GetMoreListView extends ListView {

    public interface OnGetMoreListener {
        void onGetMore();
    }

    public interface OnScrollOrientationListener {
        void onScrollUp();

        void onScrollDown();
    }

    private static final String TEXT_HAS_MORE = "上拉加载更多";
    private static final String TEXT_LOADING = "正在加载...";
    private static final String TEXT_NO_MORE = "没有更多了";

    private TextView footerView;
    private OnGetMoreListener onGetMoreListener;
    private OnScrollOrientationListener onScrollOrientationListener;
    private boolean hasMore = true;
    private boolean loading;
    /**
     * First visible position at the previous onScroll, used to tell the scroll direction; it
     * starts at 0.
     */
    private int lastFirstVisible;

    public GetMoreListView(Context context) {
        this(context, null);
    }

    public GetMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = new TextView(context);
        // 12 dp converted to pixels; for example, a density of 3.0 gives 36 px on every side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        footerView.setPadding(padding, padding, padding, padding);
        footerView.setGravity(Gravity.CENTER);
        footerView.setText(TEXT_HAS_MORE);
        // The footer has no data and is not selectable, so tapping it does not act as a row.
        addFooterView(footerView, null, false);
        // Both callbacks go to the public handle methods, so the paging and direction logic lives
        // in one place.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                handleScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                handleScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    public void setOnGetMoreListener(OnGetMoreListener listener) {
        this.onGetMoreListener = listener;
    }

    public void setOnScrollOrientationListener(OnScrollOrientationListener listener) {
        this.onScrollOrientationListener = listener;
    }

    public void handleScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer, so getCount() - 1 is the footer's position. For example,
        // 20 rows plus the footer make 21, and the last visible position must reach 20 when
        // scrolling goes idle.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && getCount() > 0
                && getLastVisiblePosition() >= getCount() - 1) {
            getMore();
        }
    }

    public void handleScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reports only when the first visible position changes: from 3 to 5 calls onScrollDown,
        // and from 5 to 2 calls onScrollUp.
        if (onScrollOrientationListener != null && firstVisibleItem != lastFirstVisible) {
            if (firstVisibleItem > lastFirstVisible) {
                onScrollOrientationListener.onScrollDown();
            } else {
                onScrollOrientationListener.onScrollUp();
            }
        }
        // The position is stored even when no listener is set, so a listener added later compares
        // against a current value.
        lastFirstVisible = firstVisibleItem;
    }

    /**
     * 触发加载下一页
     */
    public void getMore() {
        // loading stays true until getMoreComplete, so repeated idles at the bottom do not ask for
        // the same page twice.
        if (hasMore && !loading && onGetMoreListener != null) {
            loading = true;
            footerView.setText(TEXT_LOADING);
            onGetMoreListener.onGetMore();
        }
    }

    public void getMoreComplete() {
        loading = false;
        // If setNoMore ran while the page was loading, the footer ends on the no-more text instead
        // of the has-more text.
        footerView.setText(hasMore ? TEXT_HAS_MORE : TEXT_NO_MORE);
    }

    public void setNoMore() {
        hasMore = false;
        footerView.setText(TEXT_NO_MORE);
    }

    public void setHasMore() {
        hasMore = true;
        // While a load is running the loading text is kept; getMoreComplete shows the has-more
        // text afterwards.
        if (!loading) {
            footerView.setText(TEXT_HAS_MORE);
        }
    }

    public void setNoMoreMessage(String message) {
        // Has the same effect as setNoMore, but the footer shows the caller's message.
        hasMore = false;
        footerView.setText(message);
    }
}
