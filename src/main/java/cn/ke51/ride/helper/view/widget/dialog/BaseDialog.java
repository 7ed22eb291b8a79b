package cn.ke51.ride.helper.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import cn.ke51.ride.helper.util.SoftKeyboardUtils;

/**
 * A dialog that can hide the soft keyboard when a touch lands outside the focused input.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    /**
     * True when v is an input and the touch falls outside it.
     */
    protected boolean isShouldHideInput(View v, MotionEvent event) {
        return SoftKeyboardUtils.isShouldHideInput(v, event);
    }

    protected void hideSoftInput(View v) {
        SoftKeyboardUtils.hideSoftKeyboard(v, getContext());
    }
}
