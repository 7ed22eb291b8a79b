/*
 * Builds a two-button confirm dialog from the dialog_alert layout: subclasses supply onConfirm and
 * may override onCancel, and the chained setters fill the title, message and button texts before
 * show(). A tap on either button dismisses the dialog first and only then runs that button's
 * callbacks.
 */
package cn.ke51.ride.helper.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.ke51.ride.helper.R;

/**
 * A confirm dialog: title, message, cancel and confirm. Either button closes it.
 */
public abstract class AlertDialog extends Dialog {
    private final TextView tvTitle;
    private final TextView tvHint;
    private final TextView tvCancel;
    private final TextView tvConfirm;
    private View.OnClickListener mCancelListener;

    public AlertDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_alert);
        // The transparent window background replaces the default dialog frame, so only the
        // layout's own views are drawn.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        tvTitle = findViewById(R.id.tv_title);
        tvHint = findViewById(R.id.tv_hint);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(v -> {
            dismiss();
            onConfirm();
        });
        tvCancel.setOnClickListener(v -> {
            dismiss();
            // On cancel, the listener given to setCancel(text, listener) runs before the onCancel
            // hook; it stays null unless that overload was used.
            if (mCancelListener != null) mCancelListener.onClick(v);
            onCancel();
        });
    }

    public abstract void onConfirm();

    public void onCancel() {
    }

    public AlertDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public AlertDialog setHint(String hint) {
        tvHint.setText(hint);
        return this;
    }

    public AlertDialog setConfirmText(String text) {
        tvConfirm.setText(text);
        return this;
    }

    public AlertDialog setCancel(String text) {
        tvCancel.setText(text);
        return this;
    }

    /**
     * Stores the listener, then delegates to setCancel(text) so the text is set the same way and
     * this same instance is returned for chaining.
     */
    public AlertDialog setCancel(String text, View.OnClickListener cancelListener) {
        mCancelListener = cancelListener;
        return setCancel(text);
    }
}
