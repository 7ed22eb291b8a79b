// Stands in for SmartRefreshLayout 1.1.x (package com.scwang.smartrefresh.layout), which no Maven
// registry serves. Written for this app; it does not come from that library.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.Date;

/**
 * Wraps one content child declared in XML. Pulling down where the content cannot scroll further up
 * refreshes, pulling up where it cannot scroll further down loads more; autoRefresh refreshes when
 * asked. While the header or footer shows, the content is moved aside by its height (no animation).
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private View mContent;

    private ClassicsHeader mHeader;

    private ClassicsFooter mFooter;

    private OnRefreshListener mRefreshListener;

    private OnLoadMoreListener mLoadMoreListener;

    private RefreshState mState = RefreshState.None;

    private boolean mEnableRefresh = true;

    private boolean mEnableLoadMore = true;

    private boolean mNoMoreData;

    private float mDownY;

    private final int mTouchSlop;

    /**
     * How far the finger must travel before letting go starts a refresh or a load.
     */
    private final float mReleaseDistance;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mReleaseDistance = 80 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The header's height is only known once laid out, e.g. after an autoRefresh in onCreate.
        moveContent();
    }

    public void setRefreshHeader(ClassicsHeader header) {
        if (mHeader != null) {
            removeView(mHeader);
        }
        mHeader = header;
        mHeader.setVisibility(INVISIBLE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setRefreshFooter(ClassicsFooter footer) {
        if (mFooter != null) {
            removeView(mFooter);
        }
        mFooter = footer;
        mFooter.setVisibility(INVISIBLE);
        mFooter.setNoMoreData(mNoMoreData);
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public ClassicsHeader getRefreshHeader() {
        return mHeader;
    }

    public void setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
    }

    /**
     * Loading more here only ever starts from a pull, which is what false asks for.
     */
    public void setEnableAutoLoadMore(boolean enabled) {
    }

    /**
     * Background first, then the colour of the texts, for the header and footer set so far.
     */
    public void setPrimaryColors(int... colors) {
        if (mHeader != null) {
            mHeader.setPrimaryColors(colors);
        }
        if (mFooter != null) {
            mFooter.setPrimaryColors(colors);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * Starts a refresh as if pulled, after delayed ms, when refresh is enabled and nothing is
     * running. With animationOnly the listener is not called. Returns whether it will refresh.
     */
    public boolean autoRefresh(int delayed, int duration, float dragRate, boolean animationOnly) {
        if (mState != RefreshState.None || !mEnableRefresh) {
            return false;
        }
        Runnable start = () -> startRefresh(!animationOnly);
        if (delayed > 0) {
            postDelayed(start, delayed);
        } else {
            start.run();
        }
        return true;
    }

    /**
     * Ends a running refresh and stamps the header with the current time.
     */
    public void finishRefresh() {
        if (mState == RefreshState.Refreshing) {
            mHeader.setLastUpdateTime(new Date());
            setState(RefreshState.None);
        }
    }

    public void finishLoadMore() {
        finishLoadMore(0, true, false);
    }

    /**
     * Ends a running load after delayed ms. With noMoreData the footer says so and pulling up
     * loads nothing until resetNoMoreData.
     */
    public void finishLoadMore(int delayed, boolean success, boolean noMoreData) {
        Runnable finish = () -> {
            if (noMoreData) {
                mNoMoreData = true;
                mFooter.setNoMoreData(true);
            }
            if (mState == RefreshState.Loading) {
                setState(RefreshState.None);
            }
        };
        if (delayed > 0) {
            postDelayed(finish, delayed);
        } else {
            finish.run();
        }
    }

    public void resetNoMoreData() {
        mNoMoreData = false;
        mFooter.setNoMoreData(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return startPull(ev.getY() - mDownY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState == RefreshState.PullDownToRefresh || mState == RefreshState.ReleaseToRefresh) {
                    setState(dy >= mReleaseDistance ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else if (mState == RefreshState.PullUpToLoad || mState == RefreshState.ReleaseToLoad) {
                    setState(-dy >= mReleaseDistance ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                } else {
                    startPull(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mState == RefreshState.ReleaseToRefresh) {
                    startRefresh(true);
                    break;
                }
                if (mState == RefreshState.ReleaseToLoad && !mNoMoreData) {
                    setState(RefreshState.Loading);
                    if (mLoadMoreListener != null) {
                        mLoadMoreListener.onLoadMore(this);
                    }
                    break;
                }
                // A pull let go too early ends like a cancelled one.
            case MotionEvent.ACTION_CANCEL:
                if (mState != RefreshState.Refreshing && mState != RefreshState.Loading) {
                    setState(RefreshState.None);
                }
                break;
        }
        return true;
    }

    /**
     * Begins a pull when the finger has moved past the slop towards an end the content cannot
     * scroll past. Returns whether a pull began.
     */
    private boolean startPull(float dy) {
        if (mState != RefreshState.None || mContent == null) {
            return false;
        }
        if (dy > mTouchSlop && mEnableRefresh && !canScroll(mContent, -1)) {
            setState(RefreshState.PullDownToRefresh);
            return true;
        }
        if (dy < -mTouchSlop && mEnableLoadMore && !canScroll(mContent, 1)) {
            setState(RefreshState.PullUpToLoad);
            return true;
        }
        return false;
    }

    private void startRefresh(boolean notify) {
        setState(RefreshState.Refreshing);
        if (notify && mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    /**
     * True when the view or any shown view inside it can still scroll in that direction.
     */
    private static boolean canScroll(View view, int direction) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setState(RefreshState state) {
        mState = state;
        mHeader.setState(state);
        mHeader.setVisibility(state.isHeader ? VISIBLE : INVISIBLE);
        mFooter.setState(state);
        mFooter.setVisibility(state.isFooter ? VISIBLE : INVISIBLE);
        moveContent();
    }

    /**
     * Moves the content below the shown header or above the shown footer, or back in place.
     */
    private void moveContent() {
        if (mContent != null) {
            mContent.setTranslationY(mState.isHeader ? mHeader.getHeight() : mState.isFooter ? -mFooter.getHeight() : 0);
        }
    }
}
