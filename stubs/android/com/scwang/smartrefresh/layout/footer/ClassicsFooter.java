// Stands in for SmartRefreshLayout 1.1.x (package com.scwang.smartrefresh.layout), which no Maven
// registry serves. Written for this app; it does not come from that library.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Load-more footer: one line that follows the pull, or says there is no more data.
 */
public class ClassicsFooter extends LinearLayout {

    private final TextView mTitleText;

    private RefreshState mState = RefreshState.None;

    private boolean mNoMoreData;

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
        mTitleText = new TextView(context);
        mTitleText.setTextSize(16);
        mTitleText.setTextColor(Color.DKGRAY);
        addView(mTitleText);
        showTitle();
    }

    /**
     * Background first, then the colour of the text.
     */
    public void setPrimaryColors(int... colors) {
        setBackgroundColor(colors[0]);
        if (colors.length > 1) {
            mTitleText.setTextColor(colors[1]);
        }
    }

    public void setState(RefreshState state) {
        mState = state;
        showTitle();
    }

    public void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        showTitle();
    }

    private void showTitle() {
        if (mNoMoreData) {
            mTitleText.setText("没有更多数据了");
        } else if (mState == RefreshState.ReleaseToLoad) {
            mTitleText.setText("释放立即加载");
        } else if (mState == RefreshState.Loading) {
            mTitleText.setText("正在加载...");
        } else {
            mTitleText.setText("上拉加载更多");
        }
    }
}
