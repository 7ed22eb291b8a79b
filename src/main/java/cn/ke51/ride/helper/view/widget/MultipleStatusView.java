package cn.ke51.ride.helper.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows one of four states: the content declared inside it in XML, or a loading, empty or error
 * message it adds itself. Clicking the error message calls the retry listener.
 */
public class MultipleStatusView extends FrameLayout {

    private final TextView mLoadingView;

    private final TextView mEmptyView;

    private final TextView mErrorView;

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLoadingView = addStatusView("加载中...");
        mEmptyView = addStatusView("暂无数据");
        mErrorView = addStatusView("加载失败，点击重试");
    }

    private TextView addStatusView(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(16);
        view.setTextColor(Color.GRAY);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        mErrorView.setOnClickListener(listener);
    }

    public void showLoading() {
        show(mLoadingView);
    }

    public void showEmpty() {
        show(mEmptyView);
    }

    public void showError() {
        show(mErrorView);
    }

    public void showContent() {
        show(null);
    }

    /**
     * Shows the given status view alone, or with null the content views alone.
     */
    private void show(View statusView) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isStatus = child == mLoadingView || child == mEmptyView || child == mErrorView;
            boolean shown = statusView == null ? !isStatus : child == statusView;
            child.setVisibility(shown ? VISIBLE : GONE);
        }
    }
}
