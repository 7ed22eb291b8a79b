package cn.ke51.ride.helper.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.view.adapter.recycleapter.SimpleRecycleViewAdapter;

import java.util.List;

/**
 * The parked (hung-up) orders of one kind: when each was parked, its name or remark and how many
 * lines it holds, with a button to go on with it and one to delete it.
 */
public abstract class HangupOrderAdapter extends SimpleRecycleViewAdapter<Order> {

    public HangupOrderAdapter(Context context, List<Order> orders) {
        super(context, orders, R.layout.item_hangup_order);
    }

    public abstract void onEditClick(Order order);

    public abstract void onDeleteClick(Order order);

    @Override
    protected void setup(SimpleRecyclerHolder holder, int position, Order order) {
        ((TextView) holder.findView(R.id.item_tv_time)).setText(order.hangup_time);
        ((TextView) holder.findView(R.id.item_tv_name)).setText(TextUtils.isEmpty(order.order_name) ? order.remark : order.order_name);
        int lines = order.prolist != null ? order.prolist.size() : order.virtual_pro_list != null ? order.virtual_pro_list.size()
                : order.alter_price_pro_list_json != null ? JsonUtil.fromJson(order.alter_price_pro_list_json, List.class).size() : 0;
        ((TextView) holder.findView(R.id.item_tv_num)).setText(lines + "种商品");
        holder.findView(R.id.btn_edit).setOnClickListener(v -> onEditClick(order));
        holder.findView(R.id.btn_del).setOnClickListener(v -> onDeleteClick(order));
    }
}
