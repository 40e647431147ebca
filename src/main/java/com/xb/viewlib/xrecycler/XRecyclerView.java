/*
 * Extends RecyclerView by wrapping the caller's adapter in WrapAdapter, which adds fixed rows
 * around the data and maps positions between the two, while DataObserver shifts the wrapped
 * adapter's change notices by getHeaderCount. Pull-to-refresh runs from onTouchEvent: the
 * RefreshHeader row grows with the finger and, on release, either animates to refreshHeight and
 * calls onRefresh or closes. Load more starts from onScrollStateChanged. The caller ends each
 * phase with refreshComplete, loadMoreComplete or setNoMore; until then isRefreshing blocks both
 * requests and isLoadingData blocks another load more.
 */
package com.xb.viewlib.xrecycler;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xb.viewlib.progressindicator.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with header rows, pull-down refresh and a load-more footer (LoadingMoreFooter).
 * The adapter given to setAdapter is wrapped: its rows follow the header rows (the refresh row
 * while pull refresh is enabled, then every added header), and the footer row comes last while
 * load more is enabled. getHeaderCount counts every row above the data; getAdapter returns the
 * caller's adapter.
 */
public class XRecyclerView extends RecyclerView {

    /**
     * The view types for the fixed rows are set high, away from small adapter types. Each added
     * header gets HEADER_INIT_INDEX plus its index, so the second header is type 10003.
     */
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int HEADER_INIT_INDEX = 10002;
    // A pull of 3 px opens the refresh row by 1 px.
    private static final float DRAG_RATE = 3;

    /**
     * Added views serve as the row views themselves, in display order; each list index is also
     * that header's view type offset.
     */
    private final ArrayList<View> mHeaderViews = new ArrayList<>();
    /**
     * A single observer instance, so setAdapter can unregister it from the previous adapter.
     */
    private final AdapterDataObserver mDataObserver = new DataObserver();
    /**
     * The same RefreshHeader and footer objects are handed out as row views by onCreateViewHolder,
     * so the touch and scroll code can change them directly.
     */
    private RefreshHeader mRefreshHeader;
    private LoadingMoreFooter mFootView;
    private WrapAdapter mWrapAdapter;
    private LoadingListener mLoadingListener;

    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean isRefreshing;
    private boolean isLoadingData;
    private boolean isNoMore;
    /**
     * -1 means no gesture is being tracked; onTouchEvent reseeds it from the next event it sees.
     */
    private float mLastY = -1;

    public interface LoadingListener {

        void onRefresh();

        void onLoadMore();
    }

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so the header and footer exist before any adapter is set.
     */
    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshHeader = new RefreshHeader(context);
        mFootView = new LoadingMoreFooter(context);
        mFootView.setState(LoadingMoreFooter.STATE_COMPLETE);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
        // A full refresh, because adding or removing the refresh row shifts every position by one.
        notifyWrapAdapter();
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            // The footer goes back to its complete state, so re-enabling load more later does not
            // show a stale loading state.
            mFootView.setState(LoadingMoreFooter.STATE_COMPLETE);
        }
        notifyWrapAdapter();
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        // The new header row shifts every data position, so everything rebinds.
        notifyWrapAdapter();
    }

    /**
     * Rows above the first data row: the refresh row (while pull refresh is enabled) plus the
     * added headers.
     */
    public int getHeaderCount() {
        // With pull refresh on and two added headers this returns 3, and data row 0 sits at
        // position 3.
        return mHeaderViews.size() + (pullRefreshEnabled ? 1 : 0);
    }

    /**
     * Closes the refresh row and, as a refreshed list starts again from its first page, clears the
     * no-more state.
     */
    public void refreshComplete() {
        // Clearing the flag before the close animation lets a new pull start at once;
        // setNoMore(false) also clears isLoadingData and resets the footer.
        isRefreshing = false;
        mRefreshHeader.smoothScrollTo(0);
        setNoMore(false);
    }

    /**
     * Call this once the new page is in the adapter; until then isLoadingData blocks another
     * onLoadMore.
     */
    public void loadMoreComplete() {
        isLoadingData = false;
        mFootView.setState(LoadingMoreFooter.STATE_COMPLETE);
    }

    public void setNoMore(boolean noMore) {
        // Also clears isLoadingData, so it ends a pending load as well.
        isLoadingData = false;
        isNoMore = noMore;
        mFootView.setState(noMore ? LoadingMoreFooter.STATE_NO_MORE : LoadingMoreFooter.STATE_COMPLETE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mWrapAdapter != null) {
            // Detaches the observer from the previous caller adapter so its changes stop reaching
            // this list.
            mWrapAdapter.adapter.unregisterAdapterDataObserver(mDataObserver);
        }
        // A new wrapper for each adapter; null clears the list.
        mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
        if (adapter != null) {
            // DataObserver forwards to mWrapAdapter, which is already set by this point.
            adapter.registerAdapterDataObserver(mDataObserver);
        }
    }

    @Override
    public Adapter getAdapter() {
        // Callers get their own adapter back, whose positions leave out the header and footer
        // rows.
        return mWrapAdapter == null ? null : mWrapAdapter.adapter;
    }

    private void notifyWrapAdapter() {
        if (mWrapAdapter != null) {
            // Used for every change to the fixed rows, since their counts shift all positions.
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Load more starts when scrolling stops with the last row (the footer) in sight.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Each guard blocks a request: a load already running, no more data, a refresh in
        // progress, or an empty data set, where the footer would be in sight straight away.
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || !loadingMoreEnabled || isLoadingData
                || isNoMore || isRefreshing || mWrapAdapter == null || mWrapAdapter.adapter.getItemCount() == 0) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // Only LinearLayoutManager and its subclasses, such as GridLayoutManager, are checked;
        // with any other layout manager this method never calls onLoadMore.
        if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= mWrapAdapter.getItemCount() - 1) {
            // The flag is set before the callback so that a listener that calls loadMoreComplete
            // or setNoMore right away has the last word.
            isLoadingData = true;
            mFootView.setState(LoadingMoreFooter.STATE_LOADING);
            mLoadingListener.onLoadMore();
        }
    }

    /**
     * Pulling down at the top of the list opens the refresh row; letting go with the row fully
     * open starts a refresh, otherwise the row closes again.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mLastY == -1) {
            // A child may have taken ACTION_DOWN, so the first event that reaches here seeds the
            // tracking point.
            mLastY = e.getRawY();
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates keep the delta steady while the list and header move
                // under the finger.
                final float deltaY = e.getRawY() - mLastY;
                mLastY = e.getRawY();
                if (pullRefreshEnabled && !isRefreshing && isOnTop()) {
                    // A 90 px pull down adds 30 px; a move up shrinks the row, and
                    // setVisibleHeight clamps it at 0.
                    mRefreshHeader.setVisibleHeight(mRefreshHeader.getVisibleHeight() + (int) (deltaY / DRAG_RATE));
                    if (mRefreshHeader.getVisibleHeight() > 0) {
                        // super.onTouchEvent is skipped while the row is open, so the list does
                        // not also scroll with the same move; once the row is back at 0 the list
                        // scrolls normally.
                        return false;
                    }
                }
                break;
            default:
                // Any other action (up, cancel, extra pointers) ends the gesture and settles the
                // row.
                mLastY = -1;
                if (pullRefreshEnabled && !isRefreshing && mRefreshHeader.getVisibleHeight() > 0) {
                    // When released at or past refreshHeight, the row settles at exactly that
                    // height and stays open until refreshComplete.
                    if (mRefreshHeader.getVisibleHeight() >= mRefreshHeader.refreshHeight) {
                        isRefreshing = true;
                        mRefreshHeader.smoothScrollTo(mRefreshHeader.refreshHeight);
                        if (mLoadingListener != null) {
                            mLoadingListener.onRefresh();
                        }
                    } else {
                        mRefreshHeader.smoothScrollTo(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    // The refresh row is laid out at the very top; the first pull movement at the top lays it out
    // if the list had not.
    private boolean isOnTop() {
        // getParent is null while the row is not attached to the list.
        return mRefreshHeader.getParent() != null && mRefreshHeader.getTop() >= 0;
    }

    /**
     * Refresh row: a loading indicator whose row height follows the pull.
     */
    private static class RefreshHeader extends FrameLayout {

        /**
         * 60 dp: release at this height or more starts a refresh, and the row rests at this height
         * while it runs.
         */
        private final int refreshHeight;
        /**
         * Kept so that a new animation cancels one still running instead of both setting the
         * height.
         */
        private ValueAnimator animator;

        RefreshHeader(Context context) {
            super(context);
            refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
            AVLoadingIndicatorView indicator = new AVLoadingIndicatorView(context);
            indicator.setIndicatorColor(0xffB5B5B5);
            indicator.setIndicatorId(AVLoadingIndicatorView.BALL_SPIN_FADE_LOADER);
            addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Starts at zero height; from then on the row's height is the visible pull distance.
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            // Keeps the spinner from drawing while closed; setVisibleHeight toggles this as the
            // height crosses zero.
            setVisibility(INVISIBLE);
        }

        int getVisibleHeight() {
            // Read from the layout params, so this is the height the next layout will use, not the
            // current measured size.
            return getLayoutParams().height;
        }

        void setVisibleHeight(int height) {
            height = Math.max(0, height);
            // Skipping unchanged heights saves a layout request on every move event that changes
            // nothing.
            if (height != getLayoutParams().height) {
                getLayoutParams().height = height;
                setVisibility(height > 0 ? VISIBLE : INVISIBLE);
                requestLayout();
            }
        }

        void smoothScrollTo(int height) {
            if (animator != null) {
                animator.cancel();
            }
            // Starts from the current height, so a release partway opens or closes from where the
            // finger left off, in 300 ms either way.
            animator = ValueAnimator.ofInt(getVisibleHeight(), height).setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setVisibleHeight((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getItemCount() {
            // With refresh on, one header, 5 data rows and load more on: 1 + 1 + 5 + 1 = 8.
            return getHeaderCount() + adapter.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (pullRefreshEnabled && position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            // With refresh on and two headers, positions 1 and 2 give header indexes 0 and 1,
            // types 10002 and 10003; position 3 gives 2 and falls through.
            int headerIndex = position - (pullRefreshEnabled ? 1 : 0);
            if (headerIndex < mHeaderViews.size()) {
                return HEADER_INIT_INDEX + headerIndex;
            }
            // Checked after the headers and before the data, so the last row is the footer even
            // when there is no data.
            if (loadingMoreEnabled && position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            // In that example, position 3 minus a header count of 3 maps to data row 0.
            return adapter.getItemViewType(position - getHeaderCount());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_REFRESH_HEADER) {
                view = mRefreshHeader;
            } else if (viewType == TYPE_FOOTER) {
                view = mFootView;
            } else if (viewType >= HEADER_INIT_INDEX && viewType < HEADER_INIT_INDEX + mHeaderViews.size()) {
                view = mHeaderViews.get(viewType - HEADER_INIT_INDEX);
            } else {
                return adapter.onCreateViewHolder(parent, viewType);
            }
            // A header inflated without a parent has no layout params: it gets the full width.
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // An empty anonymous subclass, because ViewHolder is abstract.
            return new ViewHolder(view) {
            };
        }

        private boolean isData(int position) {
            // Fixed rows need no binding; only positions in the data range reach the wrapped
            // adapter.
            return position >= getHeaderCount() && position < getHeaderCount() + adapter.getItemCount();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isData(position)) {
                adapter.onBindViewHolder(holder, position - getHeaderCount());
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (isData(position)) {
                // The payload variant keeps partial updates sent with a payload working on data
                // rows.
                adapter.onBindViewHolder(holder, position - getHeaderCount(), payloads);
            }
        }
    }

    /**
     * Passes the wrapped adapter's changes on, shifted by the header rows.
     */
    private class DataObserver extends AdapterDataObserver {

        @Override
        public void onChanged() {
            // A whole-set change rebinds every row, fixed rows included.
            notifyWrapAdapter();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // With three rows above the data, a change at data position 0 is announced at wrapped
            // position 3.
            mWrapAdapter.notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            mWrapAdapter.notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Both ends shift by the same header count.
            mWrapAdapter.notifyItemMoved(fromPosition + getHeaderCount(), toPosition + getHeaderCount());
        }
    }
}
