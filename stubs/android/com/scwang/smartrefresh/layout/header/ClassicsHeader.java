// Stands in for SmartRefreshLayout 1.1.x (package com.scwang.smartrefresh.layout), which no Maven
// registry serves. Written for this app; it does not come from that library.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Refresh header: a progress dot (id 3) beside a title that follows the pull, and a line with the
 * last update time.
 */
public class ClassicsHeader extends LinearLayout {

    private final TextView mTitleText;

    private final TextView mUpdateText;

    private Date mLastUpdateTime;

    private DateFormat mTimeFormat = new SimpleDateFormat("上次更新 MM-dd HH:mm", Locale.CHINA);

    public ClassicsHeader(Context context) {
        super(context);
        float dp = getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        setMinimumHeight((int) (60 * dp));

        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.GRAY);
        dot.setSize((int) (16 * dp), (int) (16 * dp));
        ImageView progress = new ImageView(context);
        progress.setId(3);
        progress.setImageDrawable(dot);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        mTitleText = new TextView(context);
        mTitleText.setTextSize(16);
        mTitleText.setTextColor(Color.DKGRAY);
        mUpdateText = new TextView(context);
        mUpdateText.setTextSize(12);
        mUpdateText.setTextColor(Color.DKGRAY);
        texts.addView(mTitleText);
        texts.addView(mUpdateText);
        LayoutParams textsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textsParams.leftMargin = (int) (12 * dp);
        addView(texts, textsParams);

        setState(RefreshState.PullDownToRefresh);
    }

    public void setLastUpdateTime(Date time) {
        mLastUpdateTime = time;
        showUpdateTime();
    }

    public void setTimeFormat(DateFormat format) {
        mTimeFormat = format;
        showUpdateTime();
    }

    /**
     * Translate is the only style: the layout moves its content down below the header while the
     * header shows.
     */
    public void setSpinnerStyle(SpinnerStyle style) {
    }

    /**
     * Background first, then the colour of the texts.
     */
    public void setPrimaryColors(int... colors) {
        setBackgroundColor(colors[0]);
        if (colors.length > 1) {
            mTitleText.setTextColor(colors[1]);
            mUpdateText.setTextColor(colors[1]);
        }
    }

    public void setState(RefreshState state) {
        switch (state) {
            case PullDownToRefresh:
                mTitleText.setText("下拉可以刷新");
                break;
            case ReleaseToRefresh:
                mTitleText.setText("释放立即刷新");
                break;
            case Refreshing:
                mTitleText.setText("正在刷新...");
                break;
        }
    }

    private void showUpdateTime() {
        if (mLastUpdateTime != null) {
            mUpdateText.setText(mTimeFormat.format(mLastUpdateTime));
        }
    }
}
