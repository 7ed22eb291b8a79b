/*
 * Fixes the start-up order of every screen: onCreate calls initData(), then initView(), then
 * applies getHeadBarTitle(). The title goes to the window and to a tv_title view when the layout
 * has one. onResume and onPause keep a front flag. onActivityResult hands each result to the
 * registered handlers in the order they were added. onDestroy closes the progress dialog and
 * unregisters from EventBus. The other helpers wrap MyToast, AlertDialog, ProgressDialog,
 * SoundUtils, ParamsMaker, JsonUtil and SoftKeyboardUtils, so all screens share one set of labels,
 * messages and sounds.
 */
package cn.ke51.ride.helper.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.event.FinishActEvent;
import cn.ke51.ride.helper.bean.result.BaseResult;
import cn.ke51.ride.helper.net.http.utils.ParamsMaker;
import cn.ke51.ride.helper.net.http.utils.ParamsMap;
import cn.ke51.ride.helper.other.OnActivityResultHandler;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.util.SoftKeyboardUtils;
import cn.ke51.ride.helper.util.SoundUtils;
import cn.ke51.ride.helper.view.widget.MyToast;
import cn.ke51.ride.helper.view.widget.dialog.AlertDialog;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Base of every screen: onCreate runs initData() and then initView(). It carries the toast,
 * alert, progress, params, JSON, extras and navigation helpers the screens share, and leaves
 * EventBus when destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Built on the first showProgressDialog() and reused after that; it cannot be cancelled with
     * the back key.
     */
    protected ProgressDialog mProgressDialog;
    /**
     * Handlers are only ever added, so they live as long as the screen.
     */
    private final List<OnActivityResultHandler> mResultHandlers = new ArrayList<>();
    private boolean mFront;
    /**
     * Null until addHideView(); until then cancelFocus() does nothing.
     */
    private View mHideView;

    public interface OnConfirmListener {
        void ok();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData() runs before initView() so views can show data already loaded. The title is
        // set after initView(), so tv_title is looked for in whatever layout the screen has set by
        // then; a null or empty title changes nothing.
        initData();
        initView();
        String title = getHeadBarTitle();
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
            TextView tvTitle = findViewById(R.id.tv_title);
            if (tvTitle != null) tvTitle.setText(title);
        }
    }

    protected void initData() {
    }

    protected void initView() {
    }

    /**
     * The screen's title, shown in its head bar (tv_title); null keeps the layout's.
     */
    protected String getHeadBarTitle() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag turns true after the framework's resume and false before its pause, so
        // isFront() is true only between the two.
        mFront = true;
    }

    @Override
    protected void onPause() {
        mFront = false;
        super.onPause();
    }

    /**
     * True while the screen is in front of the user.
     */
    public boolean isFront() {
        return mFront;
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed leaks its window, so it is closed
        // first.
        dismissProgressDialog();
        // The check lets screens that never registered with EventBus pass through.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void registerActivityResultHandler(OnActivityResultHandler handler) {
        mResultHandlers.add(handler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every handler sees every result, so each must check requestCode itself.
        for (OnActivityResultHandler handler : mResultHandlers) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Finishes every open screen of that class (it handles FinishActEvent).
     */
    public void finishAct(Class cls) {
        EventBus.getDefault().post(new FinishActEvent(cls));
    }

    public void statusBarLightMode() {
        getWindow().setStatusBarColor(Color.WHITE);
        // setSystemUiVisibility replaces the whole flag set, so other system UI flags on the decor
        // view are cleared; the white bar needs the dark icons that LIGHT_STATUS_BAR gives.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Shows a text button at the right of the head bar.
     */
    public void setRightButton(String text, View.OnClickListener listener) {
        // The layout must contain a tv_right view.
        TextView tvRight = findViewById(R.id.tv_right);
        tvRight.setText(text);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(listener);
    }

    // ---------------------------------------------------------------- toast, alert, progress

    protected void toast(String toast) {
        MyToast.show(this, toast);
    }

    protected void toast(String toast, boolean isLong) {
        MyToast.show(this, toast, isLong);
    }

    protected void toast(BaseResult result) {
        // A null result is read as a network failure; otherwise the server's errmsg is shown as it
        // is.
        if (result == null) {
            toastNetErr();
        } else {
            toast(result.errmsg);
        }
    }

    protected void toastNetErr() {
        toast("网络不给力，请稍后重试");
    }

    public void alert(String msg) {
        // Each short overload passes null for the parts it leaves out, and the six-argument form
        // fills in the defaults.
        alert(null, msg, null, null, null, null);
    }

    public void alert(String msg, final OnConfirmListener okListener) {
        alert(null, msg, null, null, okListener, null);
    }

    public void alert(String msg, final OnConfirmListener okListener, View.OnClickListener cancelListener) {
        alert(null, msg, null, null, okListener, cancelListener);
    }

    public void alert(String msg, String okLabel, final OnConfirmListener okListener) {
        alert(null, msg, null, okLabel, okListener, null);
    }

    public void alert(String title, String hint, String cancelText, String okText, final OnConfirmListener okListener, final View.OnClickListener cancelListener) {
        // Null or empty labels get defaults: alert("保存成功") shows the title "提示" with the buttons
        // "取消" and "确定".
        if (isEmpty(title)) title = "提示";
        if (isEmpty(cancelText)) cancelText = "取消";
        if (isEmpty(okText)) okText = "确定";
        new AlertDialog(this) {
            @Override
            public void onConfirm() {
                // With a null okListener, confirming runs no code of the caller's; cancelListener
                // goes to setCancel() as it is, null included.
                if (okListener != null) okListener.ok();
            }
        }.setTitle(title)
                .setConfirmText(okText)
                .setCancel(cancelText, cancelListener)
                .setHint(hint).show();
    }

    protected void showProgressDialog() {
        showProgressDialog("请稍后...");
    }

    protected void showProgressDialog(String msg) {
        // A finishing screen can no longer show a window, so the call is skipped.
        if (isFinishing()) return;
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        // A reused dialog takes the new message each time, so a second call while it is showing
        // only changes the text.
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        // Does nothing when no dialog was made or it is hidden, so onDestroy can call it every
        // time.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    // ---------------------------------------------------------------- sound

    protected void vibrate() {
        SoundUtils.get().vibrate();
    }

    protected void beepVibrate() {
        // The tone and the vibration start together; neither call waits for the other.
        SoundUtils.get().beep();
        SoundUtils.get().vibrate();
    }

    protected void errVibrate() {
        SoundUtils.get().error();
        SoundUtils.get().vibrate();
    }

    protected void warningVibrate() {
        SoundUtils.get().alert();
        SoundUtils.get().vibrate();
    }

    // ---------------------------------------------------------------- values

    /**
     * Null, an empty string, an empty collection or an empty array.
     */
    public boolean isEmpty(Object object) {
        // Other types are never empty: a Map, a number or a primitive array such as new int[0]
        // returns false, because int[] is not an Object[].
        if (object == null) return true;
        if (object instanceof String) return TextUtils.isEmpty((String) object);
        if (object instanceof Collection) return ((Collection) object).isEmpty();
        if (object instanceof Object[]) return ((Object[]) object).length == 0;
        return false;
    }

    public boolean notEmpty(Object object) {
        return !isEmpty(object);
    }

    public ParamsMap map() {
        return ParamsMaker.get().make();
    }

    public ParamsMap map(String key, String value) {
        return ParamsMaker.get().make(key, value);
    }

    /**
     * For JSON bodies whose value is a list or an object.
     */
    @SuppressWarnings("unchecked")
    public ParamsMap map(String key, Object value) {
        // Each call starts from a new ParamsMap. The raw Map cast stores the value without
        // checking its type, so a list or object can go into the request body.
        ParamsMap map = map();
        ((Map) map).put(key, value);
        return map;
    }

    public String toJson(Object obj) {
        return JsonUtil.toJson(obj);
    }

    public <T> T fromJson(String json, Type type) {
        return JsonUtil.fromJson(json, type);
    }

    /**
     * Never null: a missing extra reads as "".
     */
    protected String getStringExtra(String name) {
        return getStringExtra(name, "");
    }

    protected String getStringExtra(String name, String defValue) {
        // Covers both a missing intent and a missing extra: getStringExtra("id") with no "id"
        // extra gives "".
        String value = getIntent() == null ? null : getIntent().getStringExtra(name);
        return value != null ? value : defValue;
    }

    // ---------------------------------------------------------------- navigation

    public void goToActivity(Class activityClass) {
        goToActivity(activityClass, null);
    }

    public void goToActivity(Class activityClass, Map<String, String> extras) {
        startActivity(intent(activityClass, extras));
    }

    public void goToActivityForResult(Class activityClass, int requestCode) {
        goToActivityForResult(activityClass, null, requestCode);
    }

    public void goToActivityForResult(Class activityClass, Map<String, String> extras, int requestCode) {
        startActivityForResult(intent(activityClass, extras), requestCode);
    }

    /**
     * Every extra is put as a String, so the target reads it with getStringExtra(); null extras
     * give an intent with no extras.
     */
    private Intent intent(Class activityClass, Map<String, String> extras) {
        Intent intent = new Intent(this, activityClass);
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        return intent;
    }

    public boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            // Returns false at the first permission not granted; with no permissions passed it
            // returns true.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- input and focus

    public void showSoftInput(View v) {
        // Focus is requested first because the input method shows only for the focused view;
        // SHOW_IMPLICIT marks the request as not explicitly asked for by the user.
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * v may be null (no view has the focus).
     */
    public void hideSoftInput(View v) {
        if (v != null) SoftKeyboardUtils.hideSoftKeyboard(v, this);
    }

    /**
     * Whether focusing the input opens the soft keyboard (keypad handhelds type on their keys).
     */
    public void setShowSoftOnFocus(View v, boolean show) {
        // Views that are not an EditText are ignored.
        if (v instanceof EditText) ((EditText) v).setShowSoftInputOnFocus(show);
    }

    public void setOnTouchListener(View.OnTouchListener listener, View... views) {
        // All the views share one listener instance, which can tell them apart by the view it is
        // given.
        for (View v : views) v.setOnTouchListener(listener);
    }

    public void setOnKeyListener(View.OnKeyListener listener, View... views) {
        for (View v : views) v.setOnKeyListener(listener);
    }

    public void setOnFocusChangeListener(View.OnFocusChangeListener listener, View... views) {
        for (View v : views) v.setOnFocusChangeListener(listener);
    }

    /**
     * Adds an invisible focusable view that cancelFocus() moves the focus to, so no input keeps
     * the focus (and the scanner's keys) after a list change.
     */
    protected void addHideView() {
        // The view is added to the content root with zero width and height, so it can take focus
        // without showing. Each call adds another view, and cancelFocus() uses only the latest.
        mHideView = new View(this);
        mHideView.setFocusable(true);
        mHideView.setFocusableInTouchMode(true);
        ((ViewGroup) findViewById(android.R.id.content)).addView(mHideView, 0, 0);
    }

    protected void cancelFocus() {
        if (mHideView != null) mHideView.requestFocus();
    }

    /**
     * True when v is an input and the touch falls outside it.
     */
    protected boolean isShouldHideInput(View v, MotionEvent event) {
        // Same rule as SoftKeyboardUtils: the event must be in window coordinates.
        return SoftKeyboardUtils.isShouldHideInput(v, event);
    }
}
