/*
 * Keeps a list of items that grows page by page and reports progress to an optional Listener.
 * refresh and loadMore both go through load, which does nothing while a request is in flight.
 * Otherwise it picks the page number and passes it to the subclass's execLoad, along with a
 * callback that merges the results into mListData. A refresh replaces the list and resets the page
 * counter. A load-more appends and advances the counter only when its page brought items.
 */
package cn.ke51.ride.helper.util.paging.source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class PagingSource<T> {

    private static final int DEFAULT_COUNT_PER_LOAD = 20;
    /**
     * mLoading is true from the start of load until the callback's onSuc or onErr runs; while it
     * is set, load returns at once.
     */
    protected boolean mLoading, mStopped;
    protected Listener<T> mListener;
    /**
     * Number of the last page merged; a successful refresh sets it back to 1.
     */
    protected int mPage = 1;
    protected List<T> mListData;

    public PagingSource() {
        mListData = new ArrayList<>();
    }

    public void setListener(Listener<T> listener) {
        this.mListener = listener;
    }

    public void refresh() {
        load(false);
    }

    public void loadMore() {
        load(true);
    }

    private void load(final boolean loadMore) {
        if (mLoading || (loadMore && !canLoadMore())) {
            return;
        }
        // A refresh always asks for page 1. With mPage at 2, a load-more asks for page 3.
        final int page = 1 + (loadMore ? mPage : 0);
        mLoading = true;
        if (mListener != null) {
            mListener.onLoadList(loadMore, page);
        }
        execLoad(loadMore, page, new Callback<T>() {
            @Override
            public void onSuc(List<T> list, int total) {
                mLoading = false;
                if (list != null) {
                    // A null list skips this block, so a refresh that returns null keeps the old
                    // items.
                    if (!loadMore) {
                        mPage = 1;
                        mListData.clear();
                    }
                    if (loadMore) {
                        if (list.size() > 0) {
                            // An empty page leaves mPage unchanged, so the next loadMore asks for
                            // the same page again.
                            mPage++;
                        }
                    }
                    mListData.addAll(list);
                }
                // For example, with total 45 and pages of 20, 20 and 5 items, the list reaches 45
                // after the third page and is complete.
                final boolean complete = mListData.size() >= total;
                if (mListener != null) {
                    // The listener receives the live mListData rather than a copy, and count is
                    // its current size.
                    mListener.onLoadListComplete(mListData, loadMore, get().size(), complete);
                }
            }

            @Override
            public void onErr(String errMsg) {
                mLoading = false;
                if (mListener != null) {
                    mListener.onLoadError(loadMore, errMsg);
                }
            }
        });
    }

    public void stop() {
        mStopped = true;
    }

    public abstract boolean canLoadMore();

    /**
     * 列表应当实现execLoad覆盖
     * 如果一般是分页接口,建议在实现类中记录loadMore且在callback返回前不变,
     * 以应对快速重复刷新可能导致的page不对应问题
     */
    public abstract void execLoad(boolean loadMore, int page, Callback<T> callback);

    /**
     * 默认返回mListData
     */
    public List<T> get() {
        return mListData;
    }

    /**
     * Subclasses send this as the page size; override it to change how many items a page asks for.
     */
    public int defLoadSize() {
        return DEFAULT_COUNT_PER_LOAD;
    }

    /**
     * Of these methods, load only calls onLoadList, onLoadListComplete and onLoadError.
     */
    public interface Listener<T> {

        void onLoadList(boolean loadMore, int page);

        void onLoadListComplete(List<T> list, boolean loadMore, int count, boolean complete);

        void onDataChanged(int position, T data);

        void onDataRemoved(int position);

        void onDataListChanged(List<T> data);

        void onListAppended(List<T> data);

        void onLoadError(boolean loadMore, String errMsg);

    }

    protected interface Callback<T> {

        void onSuc(List<T> list, int total);

        void onErr(String errMsg);
    }

    /**
     * Builds a one-entry parameter map for requests that need a single key.
     */
    public HashMap<String, String> map(String key, String val) {
        final HashMap<String, String> map = new HashMap<>();
        map.put(key, val);
        return map;
    }

}
