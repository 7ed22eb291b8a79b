/*
 * Picks one shop from a searchable list on top of ListPickerDialog, with the fixed title "门店列表".
 * Rows show the shop name and id as checkboxes, and search filters by name or id. Unlike the
 * product picker, a row tap both selects the shop and confirms it at once, closing the dialog when
 * the listener returns true.
 */
package cn.ke51.ride.helper.view.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Shop;
import cn.ke51.ride.helper.view.adapter.recycleapter.SimpleRecycleViewAdapter;

import java.util.List;

public class ShopListDialog extends ListPickerDialog<Shop> {

    /**
     * Assigned inside setupAdapter during the base constructor, so it must keep no initializer;
     * otherwise it would be reset to null after super() returns.
     */
    SimpleRecycleViewAdapter<Shop> mAdapter;

    public ShopListDialog(Context context, List<Shop> shops, OnListPickerConfirmListener<Shop> onListPickerConfirmListener) {
        super(context, shops, onListPickerConfirmListener);
        setTitle("门店列表");
    }

    @Override
    RecyclerView.Adapter setupAdapter(RecyclerView rvListPicker) {
        (mAdapter = new SimpleRecycleViewAdapter<Shop>(getContext(), mListCurData, R.layout.item_checkbox_normal) {
            @Override
            protected void setup(SimpleRecyclerHolder holder, int position, Shop data) {
                CheckBox cbPick = holder.findView(R.id.item_cb_list_picker);
                // Row text looks like "Main(12)"; a row is checked only for the shop equal to
                // mSelData.
                cbPick.setText(data.name + "(" + data.id + ")");
                boolean pick = data.equals(mSelData);
                cbPick.setChecked(pick);
                holder.getRootView().setSelected(pick);
            }
        }).setOnItemClickListener(new SimpleRecycleViewAdapter.OnItemClickListener<Shop>() {
            @Override
            public void onItemClick(Shop shop, int position) {
                mSelData = shop;
                mAdapter.notifyDataSetChanged();

                // Follows the same rule as the confirm button: a false return keeps the dialog
                // open with this shop picked.
                if (onListPickerConfirmListener!=null){
                    if (onListPickerConfirmListener.onConfirm(shop)){
                        dismiss();
                    }
                }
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
            for (Shop shop : mListAll) {
                // Uses a case-sensitive substring match on name or id; for example, "1" keeps the
                // shop with id "12".
                if (shop.name.contains(text) || shop.id.contains(text)) {
                    mListCurData.add(shop);
                }
            }
        }

        // Drops a hidden pick so confirm never returns a shop outside the current filter.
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
