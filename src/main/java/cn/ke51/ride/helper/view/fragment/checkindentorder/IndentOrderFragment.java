/*
 * Shows an order's product lines with ordered and received quantities, plus totals, so they can be
 * checked against each other. initViewAndData binds the views, reads the shop settings, builds the
 * adapter and draws once. setOrder copies the order's products into mListPro, which the adapter
 * reads directly, and onDataChanged swaps in a map of received quantities keyed by product id.
 * refreshUI redraws the rows and both totals from that shared state, and row taps are forwarded to
 * the listener set by setOnItemClickListener.
 */
package cn.ke51.ride.helper.view.fragment.checkindentorder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.bean.result.SettingResult;
import cn.ke51.ride.helper.util.DecimalUtil;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.view.adapter.recycleapter.SimpleRecycleViewAdapter;
import cn.ke51.ride.helper.view.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndentOrderFragment extends BaseFragment implements
		OnDataChangedListener {

	RecyclerView rvPro;
	TextView tvStatNum;
	TextView tvStatCheckNum;
	LinearLayout llStat;
	/**
	 * The adapter holds this same list, so it must be changed in place rather than reassigned.
	 */
	public List<Product> mListPro = new ArrayList<Product>();
	private SimpleRecycleViewAdapter<Product> mAdapter;
	/**
	 * Received quantity per product id; a product with no entry counts as 0 received.
	 */
	private HashMap<String, Float> mMapProNum = new HashMap<String, Float>();
	private OnItemClickListener mListener;
	private Order mOrder;
	private SettingResult.Result mSettingList;

	@Override
	public void initViewAndData(View rootView) {
		ButterKnife.bind(this, rootView);
		mSettingList = ShopConfUtils.get().getSettingList();
		setupAdapter();
		refreshUI();
	}

	private void setupAdapter() {
		final int COLOR_GRAY = Color.parseColor("#9c9c9c");
		final int COLOR_BLACK = Color.parseColor("#444444");
		final int COLOR_BLUE = Color.parseColor("#267EFF");
		final int COLOR_GREEN = Color.parseColor("#3ead18");
		(mAdapter = new SimpleRecycleViewAdapter<Product>(getContext(),
				mListPro, R.layout.item_indent_order_pro) {
			@Override
			protected void setup(SimpleRecyclerHolder holder, int position,
					final Product data) {
				TextView tvName = holder.findView(R.id.item_tv_name);
				TextView tvBarcode = holder
						.findView(R.id.item_tv_bar_code);
				TextView tvTraderName = holder
						.findView(R.id.item_tv_supplier);
				TextView tvNum = holder.findView(R.id.item_tv_num);
				TextView tvReceiveNum = holder
						.findView(R.id.item_tv_total);

				// Rows are numbered from the bottom up: with 3 products, position 0 shows "3." and
				// position 2 shows "1.".
				tvName.setText((mListPro.size() - position) + "." + data.name);
				String barCode = data.bar_code;
				tvBarcode.setText("条码:" + barCode);
				if (TextUtils.isEmpty(barCode)) {
					tvBarcode.setVisibility(View.GONE);
				} else {
					tvBarcode.setVisibility(View.VISIBLE);
				}

				float procount = data.amount;
				String proID = data.proid;
				float countWithGiftNum = procount + data.gift_num;
				float receiveNum = 0;
				if (mMapProNum.containsKey(proID)) {
					receiveNum = mMapProNum.get(proID);
				}
				// When both settings equal "是", the received figure shown is forced to the ordered
				// total and the map is ignored; the footer total in refreshUI still sums the map.
				if (mSettingList.getPurchase_order_must_use_pre_order()
						.equals("是")
						&& mSettingList.getPurchase_order_reference_can_not_update_num()
								.equals("是")) {
					receiveNum = countWithGiftNum;
				}
				tvTraderName.setText(data.supplier_name);
				tvNum.setText(DecimalUtil.format(countWithGiftNum));

				// Color comes from comparing received to ordered plus gifts: with amount 5 and
				// gift_num 1 (total 6), received 0 is gray, 6 is blue, 7 is green and 4 stays
				// black.
				int resultColor = COLOR_BLACK;
				if (receiveNum == 0) {
					resultColor = COLOR_GRAY;
				} else if (countWithGiftNum == receiveNum) {
					resultColor = COLOR_BLUE;
				} else if (countWithGiftNum < receiveNum) {
					resultColor = COLOR_GREEN;
				}
				tvReceiveNum.setTextColor(resultColor);
				tvReceiveNum.setText(DecimalUtil.format(receiveNum));
			}
		}).setOnItemClickListener(new SimpleRecycleViewAdapter.OnItemClickListener<Product>() {
			@Override
			public void onItemClick(Product data, int position) {
				if (mListener != null) {
					mListener.onClick(data);
				}
			}
		});
		rvPro.setAdapter(mAdapter);
		rvPro.setLayoutManager(new LinearLayoutManager(getContext()));
		rvPro.addItemDecoration(new DividerItemDecoration(getContext(),
				DividerItemDecoration.VERTICAL));
	}

	@Override
	public int getResourceLayout() {
		return R.layout.fragment_indent_order_check;
	}

	public void setOrder(Order order) {
		mOrder = order;
		// A null prolist leaves the previous products in place. The redraw runs only once
		// initViewAndData has created the adapter, which draws the list itself at that point.
		if (order.prolist != null) {
			mListPro.clear();
			mListPro.addAll(order.prolist);
		}
		if (mAdapter != null) refreshUI();
	}

	private void refreshUI() {
		mAdapter.notifyDataSetChanged();

		float countWithGiftNumStat = 0;
		for (Product pro : mListPro)
			countWithGiftNumStat += pro.amount + pro.gift_num;
		tvStatNum.setText(DecimalUtil.format(countWithGiftNumStat));

		float receiveNumStat = 0;
		// Sums every entry in the map, including ids that are not in the current product list.
		for (Map.Entry<String, Float> entry : mMapProNum.entrySet()) {
			receiveNumStat += entry.getValue();
		}
		tvStatCheckNum.setText(DecimalUtil.format(receiveNumStat));
	}

	public void onViewClicked(View view) {
		switch (view.getId()) {
		case R.id.tv_all_check:
			break;
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onDataChanged(HashMap<String, Float> mapProNum) {
		// The caller's map is kept by reference, not copied. Exceptions from refreshUI, such as
		// when it runs before the views are bound, are discarded.
		mMapProNum = mapProNum;
		try {
			refreshUI();
		} catch (Exception e) {
		}
	}

}
