package cn.ke51.ride.helper.view.widget.dialog;

/**
 * Return true to close the dialog, or false to keep it open.
 */
public interface OnListPickerConfirmListener<T> {
    /**
     * 点击确定时回调
     *
     * @param item 选中的标签
     */
    boolean onConfirm(T item);
}
