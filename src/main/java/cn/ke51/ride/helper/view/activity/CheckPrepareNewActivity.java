/*
 * Prepares a stocktake: the user picks an inventory plan, sees the plan's supplier or category
 * scope when it has one, and confirms to open CheckActivity with the plan's remark, range type,
 * ids and plan id as extras. Orders held in HangUpManager under the "盘点单" key are listed; each can
 * be resumed, which also opens CheckActivity, or deleted. Picking a plan first fetches the plan
 * list over HTTP and caches it in ShopConfUtils, then starts PlanActivity for a result.
 * onActivityResult copies the chosen plan into the mPlan* fields and sets isChoosePlan, which
 * bt_confirm requires. When no scan gun is present, camera permission is requested first and the
 * permission callback replays the click.
 */
package cn.ke51.ride.helper.view.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import cn.ke51.ride.helper.App;
import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Cate;
import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.bean.core.PlanInventory;
import cn.ke51.ride.helper.bean.core.Supplier;
import cn.ke51.ride.helper.bean.result.BaseResult;
import cn.ke51.ride.helper.bean.result.GetInventoryPlanList;
import cn.ke51.ride.helper.interfaces.Filterable;
import cn.ke51.ride.helper.net.http.CallbackPro;
import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.net.http.utils.ParamsMap;
import cn.ke51.ride.helper.util.HangUpManager;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.view.adapter.HangupOrderAdapter;
import cn.ke51.ride.helper.view.adapter.recycleapter.SimpleRecycleViewAdapter;
import cn.ke51.ride.helper.view.custom.SimpleTextChangedListener;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CheckPrepareNewActivity extends BaseActivity {

	/**
	 * Request code for the camera permission asked from bt_confirm; when it comes back,
	 * onRequestPermissionsResult replays the confirm click.
	 */
	private static final int REQUEST_CODE_CONFIRM = 1;
	private static final int REQUEST_CODE_SKIP = 2;

	/**
	 * The view fields below are filled by CheckPrepareNewActivity$$ViewBinder during
	 * ButterKnife.bind and set back to null by its unbind.
	 */
	RelativeLayout rlSelectCate;

	EditText etRemark;
	TextView tvCount;
	LinearLayout llCheckRange;
	RecyclerView rvCheckRange;
	TextView tvTitle;
	Button btConfirm;
	LinearLayout llHangupOrder;
	RecyclerView rvHangupOrder;
	RadioButton btCheckAll;
	RadioButton btCheckSupplier;
	TextView tvPlan;
	RadioButton btCheckCategory;
	TextView tvSelectPlan;
	TextView tvCateType;
	TextView tvRange;
	RelativeLayout slSelectRange;

	/**
	 * Supplier and category scopes taken from the chosen plan. mListRangeCur starts as its own
	 * empty list and later points at one of these two; it is the list the range adapter shows.
	 */
	private List<Filterable> mListRangeSupplier;
	private List<Filterable> mListRangeCate;
	private List<Filterable> mListRangeCur;
	private ArrayList<Order> mListHangupOrder;

	/**
	 * 0 for all, 1 for supplier and 2 for category, as set by clickAll, clickSupplier and
	 * clickCategory. It decides which type a RangeActivity result is parsed as and which range
	 * type RangeActivity is opened with.
	 */
	private int mCurRangePosition;

	private SimpleRecycleViewAdapter<Filterable> mAdapter;

	private String mTarget;

	private HangupOrderAdapter mAdapterHangupOrder;

	/**
	 * Set to true only in onActivityResult for the plan request; until then bt_confirm shows a
	 * toast instead of proceeding.
	 */
	private boolean isChoosePlan = false;

	/**
	 * Copied from the selected plan and passed to CheckActivity on confirm. An empty value is left
	 * out of the extras by goToTargetActivity.
	 */
	private String mPlanRemark = "";
	private String mPlanIds = "";
	private String mPlanRangeType = "";
	private String mPlanId = "";

	@Override
	protected void initData() {
		mListRangeCate = new ArrayList<>();
		mListRangeSupplier = new ArrayList<>();
		mListRangeCur = new ArrayList<>();
		// Read from the starting intent; only the value "TARGET_CHECK" changes the title in
		// initView.
		mTarget = getStringExtra("target");

		// May be null or empty; setupHangupOrderAdapter treats either as nothing to show.
		mListHangupOrder = HangUpManager.get()
				.get("盘点单");
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_check_prepare_new);
		// Binding must follow setContentView, because the binder looks the views up in the
		// inflated layout; every view field used below is null before this.
		ButterKnife.bind(this);

		// 设置白色状态栏，黑色文字
		statusBarLightMode();
		// Must run before any clickSupplier or clickCategory call, since those use mAdapter.
		setupAdapter();

        if (notEmpty(mTarget) && mTarget.equals("TARGET_CHECK")) {
			tvTitle.setText("盘点");
		}
		// The range buttons and the range list start disabled, so the range comes only from a
		// chosen plan; onActivityResult keeps them disabled after applying a plan.
		btCheckSupplier.setEnabled(false);
		btCheckCategory.setEnabled(false);
		btCheckAll.setEnabled(false);
		llCheckRange.setEnabled(false);
		rvCheckRange.setEnabled(false);
		etRemark.addTextChangedListener(new SimpleTextChangedListener() {
			@Override
			public void onTextChanged(String s) {
				// Shows the remark length against 200, for example "37/200"; this listener only
				// displays the count.
				tvCount.setText(s.length() + "/" + 200);
			}
		});
		//例计划单号颜色
		SpannableString styledPlan = new SpannableString("*"+tvPlan.getText());
		// The span covers index 0 to 1, so only the prepended asterisk turns red and the label's
		// own text keeps its colour.
		styledPlan.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvPlan.setText(styledPlan);
		//例范围颜色
		SpannableString styledRange = new SpannableString("*"+tvRange.getText());
		styledRange.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvRange.setText(styledRange);
		//例分类颜色
		SpannableString styledCateType = new SpannableString("*"+tvCateType.getText());
		styledCateType.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvCateType.setText(styledCateType);

		setupHangupOrderAdapter();
	}



	@Override
	protected String getHeadBarTitle() {
		// Reads the title view, so it depends on initView having bound tvTitle and possibly
		// renamed it.
		return tvTitle.getText().toString();
	}

	private void setupHangupOrderAdapter() {
		// A null or empty held-order list hides the whole section and leaves mAdapterHangupOrder
		// null.
		if (notEmpty(mListHangupOrder)) {
			llHangupOrder.setVisibility(View.VISIBLE);
			mAdapterHangupOrder = new HangupOrderAdapter(this, mListHangupOrder) {

				@Override
				public void onEditClick(Order order) {
					// The order is removed from both the manager and the local list before it is
					// resumed, so it is not listed again. Its product list goes to CheckActivity
					// as JSON.
					HangUpManager.get().remove(order);
					mListHangupOrder.remove(order);
					// 挂单没有计划号时使用默认计划号
					if (order.planId == null || "0".equals(order.planId)) {
						order.planId = "40";
					}

					goToTargetActivity(order.remark, order.range_type, order.ids,toJson(order.prolist),order.planId);
				}

				@Override
				public void onDeleteClick(Order order) {
					// Deletion waits for the confirmation dialog. Once the last order is gone, the
					// section is hidden instead of showing an empty list.
					alert("是否删除该单据", () -> {
						HangUpManager.get().remove(order);
						mListHangupOrder.remove(order);
						if (isEmpty(mListHangupOrder)) {
							llHangupOrder.setVisibility(View.GONE);
						} else {
							mAdapterHangupOrder.notifyDataSetChanged();
						}
					});

				}
			};
			rvHangupOrder.setAdapter(mAdapterHangupOrder);
			rvHangupOrder.setLayoutManager(new LinearLayoutManager(this));
		} else {
			llHangupOrder.setVisibility(View.GONE);
		}
	}

	private void setupAdapter() {
		// The adapter starts on the initial mListRangeCur and lays items out horizontally.
		// clickSupplier and clickCategory later hand it a different list through
		// notifyDataSetChanged(list).
		mAdapter = new SimpleRecycleViewAdapter<Filterable>(CheckPrepareNewActivity.this, mListRangeCur,
				R.layout.item_check_range) {
			@Override
			protected void setup(SimpleRecyclerHolder holder, int position, Filterable data) {
				TextView tv = holder.findView(R.id.item_tv_name);
				tv.setText(data.getName());
			}
		};
		rvCheckRange.setAdapter(mAdapter);
		rvCheckRange.setLayoutManager(new LinearLayoutManager(CheckPrepareNewActivity.this,
				LinearLayoutManager.HORIZONTAL, false));
	}


	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.iv_close:
				finish();
				break;
			case R.id.rl_select_cate:
				goToRangeActivity();

				break;
			case R.id.rl_select_plan:
				// Refreshes the plan list for the current shop before PlanActivity opens. If the
				// response is not a success, the cache is left as it was and PlanActivity still
				// opens. On a request failure only a toast with the HTTP code appears, and
				// PlanActivity is not opened.
				HttpManager.getTp5Api()
						.getInventoryPlanList(map("shop_id", ShopConfUtils.get().getShop().id))
						.enqueue(new CallbackPro<GetInventoryPlanList>() {
							@Override
							public void success(GetInventoryPlanList data) {
								if (data != null && data.isSucceed()) {
									ShopConfUtils.get().savePlanList(data.result.data);
								}
								goToPlanActivity();
							}

							@Override
							public void failure(CallbackPro.ErrorType type, int httpCode) {
								toast("网络请求失败: " + httpCode);
							}

							@Override
							public void success(BaseResult data) {

							}
						});
				break;
			case R.id.bt_confirm:
				// Without a scan gun the camera permission must be held first; the permission
				// result replays this click through onRequestPermissionsResult.
				if (!App.hasScanGun() && !hasPermissions(Manifest.permission.CAMERA)) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
							REQUEST_CODE_CONFIRM);
				} else {
					if(isChoosePlan==false){
						toast("未选择盘点计划！");
					}else{
						goToTargetActivity(mPlanRemark,mPlanRangeType,mPlanIds,mPlanId);
					}
				}
				break;
		}
	}


	/**
	 * Overload without products: it passes an empty product JSON, which the five-argument version
	 * then leaves out of the extras.
	 */
	private void goToTargetActivity(String remark, String range_type, String ids, String planId){
		goToTargetActivity(remark,range_type,ids,"",planId);
	}

	/**
	 * Only restyles the three buttons and sets position 0; unlike the other two, it leaves
	 * mListRangeCur and the adapter as they are.
	 */
	private void clickAll() {
		mCurRangePosition = 0;
		btCheckAll.setTextColor(getResources().getColor(R.color.white));
		btCheckAll.setBackgroundResource(R.drawable.radio_button_selected);

		btCheckSupplier.setTextColor(getResources().getColor(R.color.black));
		btCheckSupplier.setBackgroundResource(R.drawable.radio_button_unselected);

		btCheckCategory.setTextColor(getResources().getColor(R.color.black));
		btCheckCategory.setBackgroundResource(R.drawable.radio_button_unselected);
	}

	private void clickSupplier() {
		mCurRangePosition = 1;
		btCheckAll.setTextColor(getResources().getColor(R.color.black));
		btCheckAll.setBackgroundResource(R.drawable.radio_button_unselected);

		btCheckSupplier.setTextColor(getResources().getColor(R.color.white));
		btCheckSupplier.setBackgroundResource(R.drawable.radio_button_selected);

		btCheckCategory.setTextColor(getResources().getColor(R.color.black));
		btCheckCategory.setBackgroundResource(R.drawable.radio_button_unselected);

		// mListRangeCur becomes the same object as mListRangeSupplier, so a later clear or addAll
		// on mListRangeCur in onActivityResult also changes the supplier list.
		mListRangeCur = mListRangeSupplier;
		mAdapter.notifyDataSetChanged(mListRangeCur);
	}

	private void clickCategory() {
		mCurRangePosition = 2;
		btCheckAll.setTextColor(getResources().getColor(R.color.black));
		btCheckAll.setBackgroundResource(R.drawable.radio_button_unselected);

		btCheckSupplier.setTextColor(getResources().getColor(R.color.black));
		btCheckSupplier.setBackgroundResource(R.drawable.radio_button_unselected);

		btCheckCategory.setTextColor(getResources().getColor(R.color.white));
		btCheckCategory.setBackgroundResource(R.drawable.radio_button_selected);

		mListRangeCur = mListRangeCate;
		mAdapter.notifyDataSetChanged(mListRangeCur);
	}

	/**
	 * Each extra is added only when it is non-empty, so CheckActivity sees a missing extra rather
	 * than an empty string. This activity then finishes, so going back skips it.
	 */
	private void goToTargetActivity(String remark, String range_type, String ids, String proListJson, String planId) {
		ParamsMap params = map();
		if (notEmpty(remark)) params.add("EXTRA_RANGE_REMARK", remark);
		if (notEmpty(range_type)) params.add("EXTRA_RANGE_TYPE", range_type);
		if (notEmpty(ids)) params.add("EXTRA_IDS", ids);
		if (notEmpty(proListJson)) params.add("EXTRA_PRO_LIST_JSON", proListJson);
		if (notEmpty(planId)) params.add("EXTRA_PLAN_ID", planId);
		goToActivity(CheckActivity.class, params);
		finish();
	}

	private void goToPlanActivity() {
		// onActivityResult matches request code 768 together with result code 777.
		goToActivityForResult(
				PlanActivity.class,
				768);
	}

	private void goToRangeActivity() {
		// Any position other than 2, including 0, opens RangeActivity with the supplier range
		// type.
		String range_type = mCurRangePosition == 2 ? "分类" : "供应商";
		goToActivityForResult(RangeActivity.class, map("EXTRA_RANGE_TYPE", range_type).add("EXTRA_IDS", getSelectedIds()),
				512);
	}



	/**
	 * Joins the current ids with a leading and a trailing comma. For example, ids 3 and 7 give
	 * "3,7," and then ",3,7,"; an empty list gives "," and a null list gives "".
	 */
	private String getSelectedIds() {
		if (mListRangeCur == null) {
			return "";
		}
		String ids = "";
		for (Filterable f : mListRangeCur) {
			ids += f.getId() + ",";
		}
		ids = "," + ids;
		return ids;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The range result arrives as request 512 with result code 768. The JSON is parsed as
		// suppliers only when the position is 1, otherwise as categories, and a missing or empty
		// list leaves the current selection unchanged.
		if (requestCode == 512 && resultCode == 768) {
			if (data == null) return;
			String selectRange = data.getStringExtra("EXTRA_SELECTED_RANGE");
			ArrayList<Filterable> list = JsonUtil.fromJson(selectRange, mCurRangePosition == 1? new TypeToken<ArrayList<Supplier>>() {}.getType() : new TypeToken<ArrayList<Cate>>() {}.getType());
			if(notEmpty(list)) {
				// Replaces the contents in place, so the supplier or category list that
				// mListRangeCur shares is updated as well.
				mListRangeCur.clear();
				mListRangeCur.addAll(list);
				mAdapter.notifyDataSetChanged(mListRangeCur);
			}
		}
		// Result of the plan selection; only the first plan in the returned JSON is used.
		if (requestCode == 768 && resultCode == 777) {
			if (data != null) {
				String planJson = data.getStringExtra("EXTRA_SELECTED_RANGE");
				Type type = new TypeToken<ArrayList<PlanInventory>>() {}.getType();
				ArrayList<PlanInventory> plans = JsonUtil.fromJson(planJson, type);
				if(notEmpty(plans)) {
					PlanInventory planInventory = plans.get(0);
					if(notEmpty(planInventory)) {
						// mPlanId is updated even when the plan's range matches none of the
						// branches below; in that case the other mPlan* fields keep their earlier
						// values.
						mPlanId = planInventory.getId();
						// 单据说明
						String remark = planInventory.getRemark();
						if(notEmpty(remark)) {
							etRemark.setText(remark);
						} else {
							etRemark.setText("");
						}
						// 显示单号
						tvSelectPlan.setText(planInventory.getNo());
						tvSelectPlan.setTypeface(null, Typeface.BOLD);
						// 选中范围
						String range = planInventory.getRange();
						// 计划拿的数据
						if(range.equals("全部")) {
							// A plan whose range is "全部" sends no range type and no ids, so
							// goToTargetActivity leaves both extras out.
							mPlanRangeType = "";
							mPlanIds = "";
							mPlanRemark = remark;

							slSelectRange.setVisibility(View.GONE);
							llCheckRange.setVisibility(View.GONE);
							clickAll();
						} else if(range.equals("供应商")){
							// 供应商，分类的范围才显示控件，并且默认选中供应商
							mPlanRangeType = "供应商";
							mPlanRemark = "";
							mPlanRemark = remark;

							ArrayList<Filterable> filterableArrayList = new ArrayList<>();
							List<Supplier> filterableList = new ArrayList<>();
							filterableList.addAll(ShopConfUtils.get().getSupplierList());

							// 对比
							String range_list = planInventory.getRange_list();
							// range_list holds comma-separated ids that are matched against the
							// cached supplier list. Ids missing from the cache are not shown, but
							// mPlanIds keeps the full raw string. For example, "5,9" with only 5
							// cached shows one supplier and still sends "5,9".
							String[] arr = range_list.split(",");
							// The outer loop follows the cached supplier order, so the shown order
							// is the cache's order, not the order in range_list. An id listed
							// twice in range_list adds the same supplier twice.
							for (Filterable fil : filterableList
							) {
								for (String rangeId: arr
								) {
									if(rangeId.equals(fil.getId())) {
										filterableArrayList.add(fil);
									}
								}

							}

							mPlanIds = range_list;
							mListRangeSupplier.clear();

							if(notEmpty(filterableArrayList)) {
								mListRangeSupplier.addAll(filterableArrayList);
							}

							slSelectRange.setVisibility(View.VISIBLE);
							llCheckRange.setVisibility(View.VISIBLE);
							clickSupplier();
						} else if(range.equals("分类")) {
							mPlanRangeType = "分类";
							mPlanRemark = remark;

							ArrayList<Filterable> filterableArrayList = new ArrayList<>();
							List<Cate> filterableList = new ArrayList<>();
							filterableList.addAll( ShopConfUtils.get().getCateList());
							// 对比
							String range_list = planInventory.getRange_list();
							// Same matching as the supplier branch, but against the cached
							// category list; mPlanIds again keeps the raw range_list whether or
							// not any id matched.
							String[] arr = range_list.split(",");
							for (Filterable fil : filterableList
							) {
								for (String rangeId: arr
								) {
									if(rangeId.equals(fil.getId())) {
										filterableArrayList.add(fil);
									}
								}

							}
							mPlanIds = range_list;
							mListRangeCate.clear();

							if(notEmpty(filterableArrayList)) {
								mListRangeCate.addAll(filterableArrayList);
							}

							slSelectRange.setVisibility(View.VISIBLE);
							llCheckRange.setVisibility(View.VISIBLE);
							clickCategory();
						}
						// Whatever the plan's scope, the manual range controls stay disabled, so
						// the plan alone decides the range.
						btCheckAll.setEnabled(false);
						btCheckCategory.setEnabled(false);
						btCheckSupplier.setEnabled(false);
						rlSelectCate.setEnabled(false);
					}
				}
			}
			// Set for every result with this request and result code, including one that carries
			// no data; this flag is what lets bt_confirm open CheckActivity.
			isChoosePlan=true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CODE_SKIP) {
			if (hasPermissions(Manifest.permission.CAMERA)) {
				onViewClicked(findViewById(R.id.tv_skip));
			}
		} else if (requestCode == REQUEST_CODE_CONFIRM) {
			// Replays the confirm click only if the permission is now held; if it was denied, the
			// screen stays as it was and no message is shown.
			if (hasPermissions(Manifest.permission.CAMERA)) {
				onViewClicked(findViewById(R.id.bt_confirm));
			}
		}
	}
}
