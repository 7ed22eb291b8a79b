/*
 * Hides the soft keyboard for a view's window, and tells whether a touch lands outside an EditText
 * so a screen can hide the keyboard.
 */
package cn.ke51.ride.helper.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SoftKeyboardUtils {
    public static void hideSoftKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 asks for the keyboard to be hidden however it was shown.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * True when v is an input and the touch falls outside it.
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (!(v instanceof EditText)) return false;
        int[] leftTop = {0, 0};
        // The input's window coordinates are compared with the event's x and y as they are, so the
        // event must be in window coordinates, as in an Activity's dispatchTouchEvent. With left
        // 100 and width 200, x 50 or 350 counts as outside and x 150 or exactly 300 as inside.
        v.getLocationInWindow(leftTop);
        int left = leftTop[0], top = leftTop[1];
        return event.getX() < left || event.getX() > left + v.getWidth()
                || event.getY() < top || event.getY() > top + v.getHeight();
    }
}
