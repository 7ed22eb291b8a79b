/*
 * Picks one product from a searchable list on top of ListPickerDialog. Rows show name and bar code
 * as checkboxes, a row tap makes that product the pick, and search filters by name or bar code.
 * The pick is confirmed only through the base dialog's confirm button.
 */
package cn.ke51.ride.helper.view.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.view.adapter.recycleapter.SimpleRecycleViewAdapter;

import java.util.List;

public class ProListDialog extends ListPickerDialog<Product> {

    /**
     * Assigned inside setupAdapter during the base constructor, so it must stay without an
     * initializer; otherwise Java would reset it to null once super() returns.
     */
    SimpleRecycleViewAdapter<Product> mAdapter;

    public ProListDialog(Context context, List<Product> data,
                         OnListPickerConfirmListener<Product> onListPickerConfirmListener) {
        super(context, data, onListPickerConfirmListener);
    }

    @Override
    RecyclerView.Adapter setupAdapter(RecyclerView rvListPicker) {
        (mAdapter = new SimpleRecycleViewAdapter<Product>(getContext(), mListCurData, R.layout.item_checkbox_normal) {
            @Override
            protected void setup(SimpleRecyclerHolder holder, int position, Product data) {
                CheckBox cbPick = holder.findView(R.id.item_cb_list_picker);
                cbPick.setText(data.name + "(" + data.bar_code + ")");
                // The checked state comes from equals against mSelData, so after each tap every
                // row is re-bound and only the matching product stays checked. Row text looks like
                // "Milk(690123)".
                boolean pick = data.equals(mSelData);
                cbPick.setChecked(pick);
                holder.getRootView().setSelected(pick);
            }
        }).setOnItemClickListener(new SimpleRecycleViewAdapter.OnItemClickListener<Product>() {
            @Override
            public void onItemClick(Product product, int position) {
                mSelData = product;
                mAdapter.notifyDataSetChanged();
            }
        });
        return mAdapter;
    }

    @Override
    public void onTextChanged(String text) {
        mListCurData.clear();

        if (TextUtils.isEmpty(text)) {
            mListCurData.addAll(mListAll);
        } else {
            for (Product product : mListAll) {
                // Uses a case-sensitive substring match; for example, "69" keeps a product with
                // bar code "690123".
                if (product.name.contains(text) || product.bar_code.contains(text)) {
                    mListCurData.add(product);
                }
            }
        }

        // Drops a pick that the filter hid, so confirm can't return an item the user no longer
        // sees.
        if (mSelData != null && !mListCurData.contains(mSelData)) {
            mSelData = null;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void show() {
        super.show();
        try {
            // Refreshes the rows that replace skipped while the dialog was hidden; failures are
            // printed rather than thrown.
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
