/*
 * Lists related orders in a dialog's RecyclerView, each row showing number, status and creation
 * time. The adapter is bound once to a list the dialog owns; show(list) refreshes the adapter and
 * then opens the dialog. Row taps go to whatever listener setAdapterItemClickListener was given.
 */
package cn.ke51.ride.helper.view.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.RelationOrder;
import cn.ke51.ride.helper.view.adapter.recycleapter.SimpleRecycleViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pre-check orders a stock-check order was made from. showAlterTag() tells the user a tap
 * opens one for changes.
 */
public class RelationOrderListDialog extends Dialog {
    /**
     * The adapter is built on this instance; new rows arrive only through
     * mAdapter.notifyDataSetChanged(list), never by reassigning the field.
     */
    private final List<RelationOrder> mList = new ArrayList<>();
    private final SimpleRecycleViewAdapter<RelationOrder> mAdapter;

    public RelationOrderListDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_relation_order_list);
        // Rows reuse the history-order item layout, with the order's status shown in its remark
        // slot.
        mAdapter = new SimpleRecycleViewAdapter<RelationOrder>(activity, mList, R.layout.item_history_order) {
            @Override
            protected void setup(SimpleRecyclerHolder holder, int position, RelationOrder order) {
                ((TextView) holder.findView(R.id.item_tv_no)).setText(order.no);
                ((TextView) holder.findView(R.id.item_tv_remark)).setText(order.status);
                ((TextView) holder.findView(R.id.item_tv_time)).setText(order.create_time);
            }
        };
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(mAdapter);
    }

    public void showAlterTag() {
        // Nothing in this class hides the hint again, so once shown it stays for the dialog's
        // lifetime.
        findViewById(R.id.tv_hint).setVisibility(View.VISIBLE);
    }

    public void setAdapterItemClickListener(SimpleRecycleViewAdapter.OnItemClickListener<RelationOrder> listener) {
        mAdapter.setOnItemClickListener(listener);
    }

    public void show(List<RelationOrder> list) {
        // The adapter is refreshed before show(), so the dialog opens on the new rows.
        mAdapter.notifyDataSetChanged(list);
        show();
    }
}
