/*
 * Reports each text edit to the subclass as a float converted through DecimalUtil.trim, and keeps
 * the converted value from before the edit for getBeforeValue. Setting hold suppresses the float
 * callback for the next edit only, because afterTextChanged clears it again.
 */
package cn.ke51.ride.helper.view.custom;

import android.text.Editable;
import android.text.TextWatcher;

import cn.ke51.ride.helper.util.DecimalUtil;

/**
 * 改变前有值，改变后有值
 */
public abstract class FloatValueTextWatcher implements TextWatcher {
    private boolean hold;
    private float beforeValue;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        this.beforeValue = DecimalUtil.trim(s.toString(), 4);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!hold) {
            onTextChanged(DecimalUtil.trim(s.toString(), 4));
        }
    }

    public abstract void onTextChanged(float value);

    @Override
    public void afterTextChanged(Editable s) {
        hold = false;
    }

    public float getBeforeValue() {
        return beforeValue;
    }

    public boolean isHold() {
        return hold;
    }

    public void setHold(boolean value) {
        hold = value;
    }
}
