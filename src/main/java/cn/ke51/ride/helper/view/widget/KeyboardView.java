/*
 * Numeric keypad that edits the text of whichever TextView is currently attached. setTextView
 * attaches a field, saving its colors and highlighting it white on blue, and unBindTextView
 * restores those colors. Key presses go through onViewClicked, which edits the text and then
 * notifies the KeyboardOnClickListener. The first digit after attaching replaces the existing text
 * and later digits append; a single point is allowed, and input after a point is held to two
 * decimals.
 */
package cn.ke51.ride.helper.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.ke51.ride.helper.R;

public class KeyboardView extends FrameLayout {

    private TextView mTextView;

    /**
     * True just after a field is attached. Any digit or delete clears it, but a point press leaves
     * it set.
     */
    private boolean isFirstTimeClick = false;

    private KeyboardOnClickListener mKeyboardOnClickListener;

    private int mOriginTextColor;

    private int mOriginTextBgColor;

    // 最大长度
    private int len = 9;

    private long lastClickTime;

    public KeyboardView(Context context) {
        super(context, null);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_keyborad, this);
        ButterKnife.bind(this);
    }

    /**
     * Does nothing when no field is attached, and no listener is notified.
     */
    public void onViewClicked(View view) {
        if (mTextView == null) {
            return;
        }

        switch (view.getId()) {
        case R.id.tv_one:
        case R.id.tv_two:
        case R.id.tv_three:
        case R.id.tv_four:
        case R.id.tv_five:
        case R.id.tv_six:
        case R.id.tv_seven:
        case R.id.tv_eight:
        case R.id.tv_nine:
        case R.id.tv_zero:
            // For a field holding exactly "0", a point is inserted first, so pressing 5 (not as a
            // first press) turns "0" into "0.5".
            joinZero();
            break;
        // Delete notifies onClickDelete before removing a character and does not send onClick.
        case R.id.keyboard_delete:
            if (mKeyboardOnClickListener != null) {
                mKeyboardOnClickListener.onClickDelete();
            }
            backspace();
            isFirstTimeClick = false;
            return;

        // A point is refused, with no notification, if the text is empty or already has one.
        case R.id.tv_point:
            if (mTextView != null) {
                String numLast = mTextView.getText().toString();
                if (numLast.contains(".")) {
                    return;
                }

                if (numLast.length() == 0) {
                    return;
                }
                mTextView.setText(mTextView.getText() + ".");
            }
            if (mKeyboardOnClickListener != null) {
                mKeyboardOnClickListener.onClick();
            }

            return;
        default:
            break;
        }

        if (mTextView != null) {
            String numLast = mTextView.getText().toString();
            if (isFirstTimeClick) {// 第一次按下时替换原有内容
                if (view instanceof TextView) {
                    mTextView.setText(((TextView) view).getText().toString());
                }
            } else {
                if (numLast.contains(".")) {
                    String fraction = numLast.substring(numLast.indexOf("."), numLast.length());
                    // The fraction includes the point, so a length above 2 means two decimals
                    // already exist: "12.34" plus 7 restarts the text as "7", while "12.3" plus 4
                    // gives "12.34".
                    if (!TextUtils.isEmpty(fraction) && (fraction.length() > 2)) {// 最后一个做小数输入，只能两位小数
                        mTextView.setText((((TextView) view).getText().toString()));
                    } else {
                        mTextView.setText(numLast + (((TextView) view).getText().toString()));
                    }
                } else {
                    // Without a point the length is capped at len: at the default of 9 a tenth
                    // digit is ignored, though onClick still fires below.
                    if (numLast.length() < len) {
                        mTextView.setText(numLast + (((TextView) view).getText().toString()));
                    }
                }
            }
        }

        isFirstTimeClick = false;

        if (mKeyboardOnClickListener != null) {
            mKeyboardOnClickListener.onClick();
        }

    }

    /**
     * 设置最大位数
     * 
     * @param len
     */
    public void setMaxLength(int len) {
        // The cap applies only while the text has no point.
        this.len = len;
    }

    private void joinZero() {
        if (mTextView.getText().toString().length() == 1
                && mTextView.getText().toString().substring(0, 1).equals("0")) {
            mTextView.setText(mTextView.getText() + ".");
        }
    }

    private void confirm() {

        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000) {
            return;
        }
        lastClickTime = now;

        if (mKeyboardOnClickListener != null) {
            mKeyboardOnClickListener.onClickConfirm();
        }
    }

    /**
     * Removes the last character; if only "-" or "-." remains, the text is cleared.
     */
    public void backspace() {
        if (mTextView != null) {
            String num = mTextView.getText().toString();
            if (TextUtils.isEmpty(num)) {
                return;
            }
            mTextView.setText(num.substring(0, num.length() - 1));
            num = mTextView.getText().toString();
            if (num.equals("-") || num.equals("-.")) {
                mTextView.setText("");
            }
        }
    }

    /**
     * Passes 0 for the background, so the background is restored as color 0.
     */
    public void setTextView(TextView tv) {
        // The view's own text colour is what unbind restores.
        setTextView(tv, tv == null ? 0 : tv.getCurrentTextColor(), 0);
    }

    public void setTextView(TextView tv, int originTextColor, int originBgColor) {
        unBindTextView();
        if (tv != null) {
            // unBindTextView above zeroed both saved colors, so a zero argument leaves 0 as the
            // color restored on unbind.
            if (originTextColor != 0) {
                mOriginTextColor = originTextColor;
            }

            if (originBgColor != 0) {
                mOriginTextBgColor = originBgColor;
            }

            tv.setTextColor(Color.WHITE);
            tv.setBackgroundColor(getContext().getResources().getColor(R.color.blue));
        }
        this.mTextView = tv;
        // Arms replace-on-first-digit for the newly attached field, even when tv is null.
        isFirstTimeClick = true;
    }

    public void setKeyboardOnClickListener(KeyboardOnClickListener keyboardOnClickListener) {
        this.mKeyboardOnClickListener = keyboardOnClickListener;
    }

    public void callConfirmEvent() {
        if (mKeyboardOnClickListener != null) {
            mKeyboardOnClickListener.onClickConfirm();
        }
    }

    public TextView getTextView() {
        return mTextView;
    }

    /**
     * onClick follows an accepted point or any digit press, even one that left the text unchanged;
     * onClickDelete precedes the backspace done by the delete key.
     */
    public interface KeyboardOnClickListener {
        public void onClick();

        public void onClickDelete();

        public void onClickConfirm();
    }

    /**
     * Puts back the saved colors and forgets the field, so later key presses are ignored until
     * setTextView runs again.
     */
    public void unBindTextView() {
        if (mTextView != null) {
            mTextView.setTextColor(mOriginTextColor);
            mTextView.setBackgroundColor(mOriginTextBgColor);
        }
        mOriginTextColor = 0;
        mOriginTextBgColor = 0;
        this.mTextView = null;
    }
}
