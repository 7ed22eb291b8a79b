/*
 * A base fragment that inflates the layout from getResourceLayout in onCreateView, then passes the
 * root view to initViewAndData once the host activity is created. The rest are shared helpers:
 * visibility toggles, toasts, request parameter maps from ParamsMaker, navigation with string
 * extras, a confirm dialog with default labels, one reused progress dialog, sound and vibration
 * cues, and reading string extras from the host's intent. The soft input helpers cast the host to
 * BaseActivity, so they need such a host.
 */
package cn.ke51.ride.helper.view.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.ke51.ride.helper.net.http.utils.ParamsMaker;
import cn.ke51.ride.helper.net.http.utils.ParamsMap;
import cn.ke51.ride.helper.util.DensityUtils;
import cn.ke51.ride.helper.util.SoundUtils;
import cn.ke51.ride.helper.view.activity.BaseActivity;
import cn.ke51.ride.helper.view.widget.MyToast;
import cn.ke51.ride.helper.view.widget.dialog.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseFragment extends Fragment {
    protected ProgressDialog mProgressDialog;
    /**
     * Set in onCreateView, so it stays null until the view is created.
     */
    protected View rootView;

    public abstract int getResourceLayout();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(getResourceLayout(), container, false);
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rootView is already inflated when subclasses look up their
        // views.
        initViewAndData(rootView);
    }

    public abstract void initViewAndData(View rootView);

    /**
     * Each array is a group of views, and every group gets the same visibility.
     */
    protected void showOrHideOpButton(int visibility, View[]... ops) {
        for (View[] opArr : ops) {
            showOrHideViews(visibility, opArr);
        }
    }

    protected void showViews(View... views) {
        for (View v : views) {
            v.setVisibility(View.VISIBLE);
        }
    }

    protected void hideViews(View... views) {
        for (View v : views) {
            v.setVisibility(View.GONE);
        }
    }

    protected void showOrHideViews(int visibility, View... views) {
        for (View v : views) {
            v.setVisibility(visibility);
        }
    }

    protected void toast(String toast) {
        MyToast.show(getContext(), toast);
    }

    protected void toast(String toast, boolean isLong) {
        MyToast.show(getContext(), toast, isLong);
    }

    public void showSoftInput(View v) {
        ((BaseActivity) getActivity()).showSoftInput(v);
    }

    public void hideSoftInput(View v) {
        ((BaseActivity) getActivity()).hideSoftInput(v);
    }

    /**
     * makeParams and map return the same results; both come from ParamsMaker.
     */
    public ParamsMap makeParams() {
        return ParamsMaker.get().make();
    }

    public ParamsMap makeParams(final String key, final String value) {
        return ParamsMaker.get().make(key, value);
    }

    public boolean notEmpty(Object object) {
        return !isEmpty(object);
    }

    protected int dp2px(float dpValue) {
        return DensityUtils.dp2px(dpValue);
    }

    protected boolean notNull(Object obj) {
        return !isNull(obj);
    }

    protected boolean isNull(Object obj) {
        return obj == null;
    }

    /**
     * Only String and ArrayList are checked for emptiness. Null is empty, but any other object
     * counts as not empty, including an empty LinkedList or HashMap.
     */
    public boolean isEmpty(Object object) {
        if (object == null) return true;
        if (object instanceof String) return TextUtils.isEmpty((String) object);
        if (object instanceof ArrayList) return ((ArrayList) object).isEmpty();
        return false;
    }

    public ParamsMap map() {
        return ParamsMaker.get().make();
    }

    public ParamsMap map(final String key, final String value) {
        return ParamsMaker.get().make(key, value);
    }

    public void goToActivity(Class activityClass) {
        goToActivity(activityClass, null);
    }

    /**
     * Each entry becomes a string extra on the intent. Null extras start the activity with no
     * extras.
     */
    public void goToActivity(Class activityClass, HashMap<String, String> extras) {
        Intent intent = new Intent(getContext(), activityClass);
        if (extras != null)
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        startActivity(intent);
    }

    public void goToActivityForResult(Class activityClass, int requestCode) {
        goToActivityForResult(activityClass, null, requestCode);
    }

    public void goToActivityForResult(Class activityClass, HashMap<String, String> extras, int requestCode) {
        Intent intent = new Intent(getContext(), activityClass);
        if (extras != null)
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        startActivityForResult(intent, requestCode);
    }

    /**
     * The short overloads pass null for the title and labels, which alert then replaces with
     * defaults.
     */
    public void alert(String msg, final BaseActivity.OnConfirmListener okListener) {
        alert(null, msg, null, null, okListener, null);
    }

    public void alert(String msg, final BaseActivity.OnConfirmListener okListener, View.OnClickListener cancelListener) {
        alert(null, msg, null, null, okListener, cancelListener);
    }

    public void alert(String msg, String okLabel, final BaseActivity.OnConfirmListener okListener) {
        alert(null, msg, null, okLabel, okListener, null);
    }

    public void alert(String title, String hint, String cancelText, String okText, final BaseActivity.OnConfirmListener okListener, final View.OnClickListener cancelListener) {
        // isEmpty treats "" the same as null, so an empty title also gets the default.
        if (isEmpty(title)) title = "提示";
        if (isEmpty(cancelText)) cancelText = "取消";
        if (isEmpty(okText)) okText = "确定";
        AlertDialog dialog = new AlertDialog(getContext()) {
            @Override
            public void onConfirm() {
                // okListener may be null; confirming then does nothing beyond what AlertDialog
                // itself does.
                if (okListener != null) okListener.ok();
            }
        };
        dialog.setTitle(title)
                .setConfirmText(okText)
                .setCancel(cancelText, cancelListener)
                .setHint(hint).show();
    }

    protected void showProgressDialog() {
        showProgressDialog("请稍后...");
    }

    /**
     * One dialog is created lazily and reused, and later calls only change its message. It is not
     * cancelable, so only dismissProgressDialog closes it. Any exception thrown while showing it
     * is printed and swallowed.
     */
    protected void showProgressDialog(String msg) {
        try {
            if (!isDetached()) {
                if (this.mProgressDialog == null) {
                    this.mProgressDialog = new ProgressDialog(getContext());
                    this.mProgressDialog.setCancelable(false);
                }
                this.mProgressDialog.setMessage(msg);
                this.mProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void dismissProgressDialog() {
        try {
            if (this.mProgressDialog != null)
                this.mProgressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void vibrate() {
        SoundUtils.get().vibrate();
    }

    /**
     * errVibrate, warningVibrate and beepVibrate each play their sound first, then vibrate.
     */
    protected void errVibrate() {
        SoundUtils.get().error();
        SoundUtils.get().vibrate();
    }

    protected void warningVibrate() {
        SoundUtils.get().alert();
        SoundUtils.get().vibrate();
    }

    protected void beepVibrate() {
        SoundUtils.get().beep();
        SoundUtils.get().vibrate();
    }


    /**
     * 获取传递过来的字符串
     */
    protected String getStringExtra(String name) {
        // Returns "" instead of null when there is no activity, no intent or no such extra, so
        // callers can use the result directly.
        FragmentActivity activity = getActivity();
        if (activity == null) return "";
        if (getActivity().getIntent() == null) return "";
        String value = getActivity().getIntent().getStringExtra(name);
        return value != null ? value : "";
    }
}
