/*
 * Shows a dialog for entering one line of text, with a title, hint, close button and confirm
 * button. The constructor sets the layout and binds the views right away, so the chainable setters
 * (title, hint, input type, default value, enter-key behaviour) can be called before show(). Close
 * and confirm both arrive at onViewClicked, and confirm hands the trimmed text to the
 * ConfirmClickListener. Every dismissal goes through dismiss(), which hides the keyboard first.
 */
package cn.ke51.ride.helper.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.util.SoftKeyboardUtils;

public class InputDialog extends Dialog {

    /**
     * Prefilled text from the constructor; null or empty leaves the field blank.
     */
    private final String oldText;
    private final Context mContext;
    /**
     * Must be non-null whenever confirm can be pressed, because onViewClicked calls it directly.
     */
    public ConfirmClickListener mConfirmClickListener;

    public InputDialog(Context context, ConfirmClickListener confirmClickListener, String oldText) {
        super(context);
        this.mContext = context;
        this.oldText = oldText;
        this.mConfirmClickListener = confirmClickListener;
        init();
    }


    ImageView ivClose;
    TextView tvTitle;
    TextView tvHint;
    EditText etInput;
    TextView tvConfirm;

    private void init() {
        this.setContentView(R.layout.dialog_input);
        // Asks for the keyboard to appear as soon as the window shows, with focus already placed
        // in etInput below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ButterKnife.bind(this);
        if (!TextUtils.isEmpty(oldText)) {
            etInput.setText(oldText);
            // Puts the cursor after the last character; for example, oldText "abc" puts it at
            // index 3.
            etInput.setSelection(oldText.length());
        }
        etInput.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background means only the layout's own drawing is visible.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_confirm:
                // The text is trimmed first, so "  12.5 " arrives as "12.5".
                mConfirmClickListener.onConfirm(etInput.getText().toString().trim());
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        // Runs for close, for confirm and for any outside call to dismiss, so the keyboard tied to
        // etInput never outlives the window.
        SoftKeyboardUtils.hideSoftKeyboard(etInput, getContext());
        super.dismiss();
    }

    public void setFixedText(String text) {
        // The field is disabled before the text is set, so the value shows but can't be edited;
        // confirm still returns it.
        etInput.setEnabled(false);
        etInput.setText(text);
    }

    public InputDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public InputDialog setHint(String hint) {
        tvHint.setText(hint);
        return this;
    }

    //设置密码输入模式
    public InputDialog setPasswordType() {
        etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return this;
    }

    //设置数字输入(小数)模式
    public InputDialog setNumInputType() {
        // Accepts digits and a decimal point; without the signed flag the keyboard offers no minus
        // sign.
        etInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        return this;
    }

    public InputDialog setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        this.etInput.setOnEditorActionListener(onEditorActionListener);
        return this;
    }

    /**
     * 设置输入控件的回车键是否为直接确认
     *
     * @param confirm true:作为确认按钮, false:作为正常回车键
     */
    public InputDialog setEditorActionDirectConfirm(final boolean confirm) {
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // When enabled, any editor action, such as the enter key, takes the same path as
                // tapping confirm, because tvConfirm's id hits the tv_confirm case. Returning true
                // consumes the action.
                if (confirm) {
                    onViewClicked(tvConfirm);
                    return true;
                }
                // Returning false lets the EditText handle the key normally.
                return false;
            }
        });
        return this;
    }

    /**
     * 设置默认值  传null则不处理
     *
     * @param defVal    默认值
     * @param selectAll 默认值是否全选状态
     */
    public InputDialog setDefValue(String defVal, boolean selectAll) {
        if (defVal == null) {
            return this;
        }
        // Replaces any constructor prefill; selectAll highlights the whole value so that typing
        // overwrites it.
        etInput.setText(defVal);
        if (selectAll) {
            etInput.selectAll();
        }
        return this;
    }

    /**
     * text is the trimmed input text and can be empty.
     */
    public interface ConfirmClickListener {
        void onConfirm(String text);
    }
}
