/*
 * Serves as the base for searchable single-choice list dialogs. The constructor copies the full
 * list into mListCurData, which is the list shown by the subclass adapter from setupAdapter.
 * Typing in the search box calls onTextChanged, where subclasses refilter that list, and item
 * clicks set mSelData. Confirm passes mSelData to the OnListPickerConfirmListener, and its return
 * value decides whether the dialog closes. Search text and search focus both toggle whether a tap
 * outside cancels the dialog, so a tap outside while searching only drops the keyboard.
 */
package cn.ke51.ride.helper.view.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.view.custom.SimpleTextChangedListener;

import java.util.ArrayList;
import java.util.List;

public abstract class ListPickerDialog<T> extends BaseDialog {

    /**
     * Holds the current pick. It is null until an item is clicked and is reset to null by replace,
     * or by a subclass filter that hides it.
     */
    T mSelData;
    /**
     * Backing list handed to the adapter. It is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same list.
     */
    List<T> mListCurData = new ArrayList<>();
    List<T> mListAll;
    TextView tvTitleListPicker;
    ImageView ivCloseListPicker;
    RecyclerView rvListPicker;
    TextView tvConfirmListPicker;
    private RecyclerView.Adapter mAdapter;
    private Handler mHandler;


    EditText etSearch;
    ImageView ivSearchClean;
    RelativeLayout rlSearch;

    public ListPickerDialog(Context context, List<T> listAll, OnListPickerConfirmListener<T> onListPickerConfirmListener) {
        super(context);
        mListAll = listAll;
        mListCurData.addAll(mListAll);
        this.onListPickerConfirmListener = onListPickerConfirmListener;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_list_picker);
        ButterKnife.bind(this);
        // setupAdapter runs from within the base constructor, before subclass field initializers.
        // Any subclass field assigned inside it must therefore have no initializer.
        mAdapter = setupAdapter(rvListPicker);
        rvListPicker.setAdapter(mAdapter);
        rvListPicker.setLayoutManager(new LinearLayoutManager(getContext()));

        etSearch.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(String s) {
                // Outside-touch cancel is on only while the search text is empty; for example,
                // typing "a" turns it off and tapping clear turns it back on.
                boolean isEmpty = TextUtils.isEmpty(s);
                ivSearchClean.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                ListPickerDialog.this.onTextChanged(s);
                setCanceledOnTouchOutside(isEmpty);
            }
        });

        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, final boolean hasFocus) {
                if (mHandler == null) {
                    mHandler = new Handler();
                }
                // The setting is applied 200 ms later, so the rest of the touch that took focus
                // away is still handled under the old setting and doesn't close the dialog. This
                // listener and the text watcher set the same flag, and whichever runs later wins.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCanceledOnTouchOutside(!hasFocus);
                    }
                }, 200);
            }
        });

    }

    abstract RecyclerView.Adapter setupAdapter(RecyclerView rvListPicker);

    public void onTextChanged(String text) {

    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close_list_picker:
                // onDismiss is the overridable close hook; by default it just dismisses.
                onDismiss();
                break;
            case R.id.tv_confirm_list_picker:
                if (onListPickerConfirmListener != null) {
                    // mSelData is null if nothing has been picked; a false return keeps the dialog
                    // open.
                    if (onListPickerConfirmListener.onConfirm(mSelData)) {
                        dismiss();
                    }
                }
                break;
            case R.id.iv_search_clean:
                // The text watcher then runs with empty text, which restores the full list, hides
                // the clear icon and re-enables outside cancel.
                etSearch.setText("");
                break;
        }
    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    public ListPickerDialog setTitle(String title) {
        tvTitleListPicker.setText(title);
        return this;
    }

    /**
     * 是否显示搜索框
     *
     * @param able true:显示, false:隐藏
     */
    public ListPickerDialog setSearchable(boolean able) {
        rlSearch.setVisibility(able ? View.VISIBLE : View.GONE);
        return this;
    }

    protected boolean singlePick() {
        return false;
    }

    public void onDismiss() {
        dismiss();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();//获取现在拥有焦点的控件view
            if (isShouldHideInput(v, ev)) {//判断是否该隐藏输入键盘
                hideSoftInput(v);
                // Clearing focus fires the focus listener, which re-enables outside-touch cancel
                // after 200 ms.
                etSearch.clearFocus();
            }
        }
        //必不可少，否则所有的组件都不会有touch事件了
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Set by the constructor and replaceable later; while it is null, confirm does nothing.
     */
    protected OnListPickerConfirmListener<T> onListPickerConfirmListener;

    public void setOnListPickerConfirmListener(OnListPickerConfirmListener<T> onListPickerConfirmListener) {
        this.onListPickerConfirmListener = onListPickerConfirmListener;
    }

    /**
     * Resets the filter to the full list whatever the search box contains, and drops the pick.
     * When the dialog is hidden, the subclasses' show() does the refresh instead.
     */
    public void replace(List<T> listAll) {
        this.mListAll = listAll;
        mSelData = null;
        mListCurData.clear();
        mListCurData.addAll(mListAll);
        if (mAdapter != null && isShowing()) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
