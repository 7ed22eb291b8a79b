/*
 * Screen for creating an inventory-count plan that covers the whole store, chosen suppliers or
 * chosen categories. A tab picks the range type and points mListRangeCur at that tab's own
 * selection list. RangeActivity fills that list, and the horizontal RecyclerView shows it; tapping
 * an item removes it. Confirming through a dialog posts the range type, selected ids and remark as
 * JSON. On success the form is reset and the cached plan list for the shop is fetched again.
 */
package cn.ke51.ride.helper.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Cate;
import cn.ke51.ride.helper.bean.core.PlanInventoryToCreate;
import cn.ke51.ride.helper.bean.core.Supplier;
import cn.ke51.ride.helper.bean.result.BaseResult;
import cn.ke51.ride.helper.bean.result.GetInventoryPlanList;
import cn.ke51.ride.helper.interfaces.Filterable;
import cn.ke51.ride.helper.net.http.CallbackPro;
import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.net.http.utils.ParamsMap;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.view.adapter.recycleapter.SimpleRecycleViewAdapter;
import cn.ke51.ride.helper.view.custom.SimpleTextChangedListener;
import cn.ke51.ride.helper.view.widget.dialog.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CheckPrepareActivity extends BaseActivity {

	TabLayout tabCheckRange;
	TextView tvCateType;
	RelativeLayout rlSelectCate;
	EditText etRemark;
	TextView tvCount;
	LinearLayout llCheckRange;
	RecyclerView rvCheckRange;
	TextView tvTitle;
	Button btConfirm;

	/**
	 * Each tab keeps its own selection, so switching between supplier and category tabs does not
	 * lose either one.
	 */
	private List<Filterable> mListRangeCate;
	private List<Filterable> mListRangeSupplier;
	/**
	 * Not its own list: selectRangeType points it at mListRangeSupplier or mListRangeCate, so
	 * removing from or adding to it edits that tab's saved selection.
	 */
	private List<Filterable> mListRangeCur;
	private SimpleRecycleViewAdapter<Filterable> mAdapter;
	/**
	 * 0 means all, 1 supplier and 2 category, matching tab order. refresh sets it to -1. It
	 * decides the range type sent, the RangeActivity mode and the type used to parse results.
	 */
	private int mCurRangePosition;

	private static final String CHECK_RANGE_ALL = "全部";
	private static final String CHECK_RANGE_SUPPLIER = "供应商";
	/**
	 * Used only in the tab label; the category range sent to the server and to RangeActivity is
	 * "分类".
	 */
	private static final String CHECK_RANGE_CATE = "类别";

	@Override
	protected void initData() {
		mListRangeCate = new ArrayList<>();
		mListRangeSupplier = new ArrayList<>();
		// Starts as a separate empty list until a tab selection re-points it.
		mListRangeCur = new ArrayList<>();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_check_prepare);
		// Must run before initTabLayout and setupAdapter, which use the bound fields.
		ButterKnife.bind(this);
		statusBarLightMode();
		initTabLayout();
		setupAdapter();
		tvTitle.setText("新增盘点计划");

		etRemark.addTextChangedListener(new SimpleTextChangedListener() {
			@Override public void onTextChanged(String text) {
				// Counts characters as typed, e.g. "hello" shows "5/200".
				tvCount.setText(text.length() + "/200");
			}
		});
	}

	@Override protected String getHeadBarTitle() {
		return tvTitle.getText().toString();
	}

	private void setupAdapter() {
		(mAdapter = new SimpleRecycleViewAdapter<Filterable>(this, mListRangeCur, R.layout.item_check_range) {
			@Override protected void setup(SimpleRecyclerHolder holder, int position, Filterable data) {
				((TextView) holder.findView(R.id.item_tv_name)).setText(data.getName());
			}
		}).setOnItemClickListener(new SimpleRecycleViewAdapter.OnItemClickListener<Filterable>() {
			@Override
			public void onItemClick(Filterable data, int position) {
				// Because mListRangeCur aliases the active tab's list, this edits that tab's saved
				// selection.
				mListRangeCur.remove(data);
				mAdapter.notifyDataSetChanged(mListRangeCur);
			}
		});
		rvCheckRange.setAdapter(mAdapter);
		rvCheckRange.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
	}

	private void initTabLayout() {
		final TabLayout.Tab itemAll = tabCheckRange.newTab();
		TabLayout.Tab itemCate = tabCheckRange.newTab();
		TabLayout.Tab itemSupplier = tabCheckRange.newTab();
		itemAll.setText(CHECK_RANGE_ALL);
		itemCate.setText(CHECK_RANGE_CATE + "盘点");
		itemSupplier.setText(CHECK_RANGE_SUPPLIER + "盘点");
		tabCheckRange.removeAllTabs();
		tabCheckRange.addTab(itemAll);
		tabCheckRange.addTab(itemSupplier);
		// Added in the order all, supplier, category, giving positions 0, 1 and 2, which every
		// position check here relies on.
		tabCheckRange.addTab(itemCate);
		tabCheckRange.setTabTextColors(Color.parseColor("#888888"), Color.parseColor("#267EFF"));
		tabCheckRange.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int position = tab.getPosition();
				selectRangeType(position);
				mCurRangePosition = position;
				tvCateType.setText(position == 1 ? "供应商" : "分类");
				// The picker row and the selection strip appear only for the supplier and category
				// tabs.
				rlSelectCate.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
				rvCheckRange.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}

	private void selectRangeType(int position) {
		switch (position) {
			case 0:
				llCheckRange.setVisibility(View.GONE);
				// The whole store takes no range list.
				mListRangeCur = new ArrayList<>();
				break;
			case 1:
				llCheckRange.setVisibility(View.VISIBLE);
				mListRangeCur = mListRangeSupplier;
				// The adapter is handed the newly aliased list so it shows this tab's saved
				// selection.
				mAdapter.notifyDataSetChanged(mListRangeCur);
				break;
			case 2:
				llCheckRange.setVisibility(View.VISIBLE);
				mListRangeCur = mListRangeCate;
				mAdapter.notifyDataSetChanged(mListRangeCur);
				break;
		}
	}

	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.rl_select_cate:
				goToRangeActivity();
				break;
			case R.id.bt_confirm:
				new AlertDialog(this) {
					@Override public void onConfirm() {
						String planRemark = etRemark.getText().toString();
						String[] ids = getSelectedIdsArray();
						// Position 1 maps to "供应商", position 2 to "分类", and anything else,
						// including -1 after refresh, maps to "", which commit turns into "全部".
						String rangeType = mCurRangePosition == 1 ? CHECK_RANGE_SUPPLIER : (mCurRangePosition == 2 ? "分类" : "");
						commit(rangeType, ids, planRemark);
					}
				}.setTitle("提示").setConfirmText("提交").setCancel("取消").setHint("是否确认提交？").show();
				break;
			case R.id.iv_close:
				finish();
				break;
		}
	}

	private void commit(String range_type, String[] ids, String remark) {
		ParamsMap pMap = map();
		PlanInventoryToCreate create = new PlanInventoryToCreate();
		// For example, "" gives "全部", and "分类" is copied through unchanged.
		if (isEmpty(range_type)) {
			create.range = "全部";
		} else if (range_type.equals("供应商")) {
			create.range = range_type;
		} else if (range_type.equals("分类")) {
			create.range = range_type;
		}
		// range_list and remark are set only when the helper reports them non-empty.
		if (!isEmpty(ids)) {
			create.range_list = ids;
		}
		if (!isEmpty(remark)) {
			create.remark = remark;
		}
		pMap.add("data", JsonUtil.toJson(create));
		HttpManager.getTp5Api().commitInventoryPlan(pMap).enqueue(new CallbackPro<BaseResult>() {
			@Override public void success(BaseResult data) {
				dismissProgressDialog();
				if (data.isSucceed()) {
					toast("盘点计划提交成功");
					// Clears the form for a new plan before re-fetching the plan list.
					refresh();
					updatePlan();
				} else {
					toast(data);
				}
			}

			@Override public void failure(ErrorType errorType, int httpCode) {
				dismissProgressDialog();
				toast("网络不给力");
			}
		});
	}

	private void refresh() {
		// -1 matches no tab, so a confirm made before picking a tab sends the whole-store range.
		// initTabLayout then rebuilds the tabs.
		mCurRangePosition = -1;
		mListRangeCate.clear();
		mListRangeSupplier.clear();
		mListRangeCur.clear();
		etRemark.setText("");
		rlSelectCate.setVisibility(View.GONE);
		initTabLayout();
		rvCheckRange.setVisibility(View.GONE);
	}

	private void updatePlan() {
		HttpManager.getTp5Api().getInventoryPlanList(map("shop_id", ShopConfUtils.get().getShop().id)).enqueue(
				new CallbackPro<GetInventoryPlanList>() {
					@Override public void success(GetInventoryPlanList data) {
						if (data == null || !data.isSucceed()) {
							return;
						}
						// Caches the shop's plan list; a null or failed reply leaves the cache as
						// it was.
						ShopConfUtils.get().savePlanList(data.result.data);
					}

					@Override public void success(BaseResult data) {

					}

					@Override public void failure(ErrorType errorType, int httpCode) {
						toast("网络请求失败: " + httpCode);
					}
				});
	}

	private void goToRangeActivity() {
		// Any position other than 2, including 0 and -1, opens the picker in supplier mode.
		String rangeType = mCurRangePosition == 2 ? "分类" : CHECK_RANGE_SUPPLIER;
		goToActivityForResult(RangeActivity.class, map("EXTRA_RANGE_TYPE", rangeType)
				.add("EXTRA_IDS", getSelectedIds()), 512);
	}

	private String getSelectedIds() {
		if (mListRangeCur == null) return "";
		String str = "";
		for (Filterable entity : mListRangeCur) {
			str += entity.getId() + ",";
		}
		// The ids are wrapped in commas: ids a and b give ",a,b,", and an empty list gives ",".
		return "," + str;
	}

	private String[] getSelectedIdsArray() {
		// Returns an empty array rather than null when nothing is selected.
		if (mListRangeCur == null || mListRangeCur.isEmpty()) return new String[0];
		String[] result = new String[mListRangeCur.size()];
		int i = 0;
		for (Filterable entity : mListRangeCur) {
			result[i] = entity.getId();
			i++;
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 512 must match the request code used in goToRangeActivity; 768 is the only result code
		// accepted.
		if (requestCode == 512 && resultCode == 768 && data != null) {
			String results = data.getStringExtra("EXTRA_SELECTED_RANGE");
			// The JSON is read as a Supplier list on the supplier tab and as a Cate list
			// otherwise.
			ArrayList<Filterable> resultsList = JsonUtil.fromJson(
					results, mCurRangePosition == 1 ? new TypeToken<ArrayList<Supplier>>() {
					}.getType() : new TypeToken<ArrayList<Cate>>() {
					}.getType());
			// An empty or unparsable result leaves the current selection untouched. Otherwise it
			// replaces the selection in place, so the active tab's list changes too.
			if (notEmpty(resultsList)) {
				mListRangeCur.clear();
				mListRangeCur.addAll(resultsList);
				mAdapter.notifyDataSetChanged(mListRangeCur);
			}
		}
	}
}
