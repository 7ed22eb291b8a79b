/*
 * Shows the history list for one order category at a time. A radio group picks the category, which
 * sets mCurType and calls load with the matching OrderDataLoader code. The loader's callback
 * passes the list to onListLoaded, which caches it in mListOrderCurAll and refills mListOrderCur,
 * the list the adapter displays. While the status tab is visible, only orders whose status equals
 * the selected tab are kept. onResume reloads the current category, and initData must run before
 * initView because setupAdapter builds the adapter on the list created there.
 */
package cn.ke51.ride.helper.view.activity;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.net.http.utils.ParamsMap;
import cn.ke51.ride.helper.util.OrderDataLoader;
import cn.ke51.ride.helper.util.SPUtils;
import cn.ke51.ride.helper.view.adapter.recycleapter.SimpleRecycleViewAdapter;
import cn.ke51.ride.helper.view.custom.SimpleTabCheckListener;
import cn.ke51.ride.helper.view.widget.MultiLineRadioGroup;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HistoryActivity extends BaseActivity {

    RelativeLayout rlContainer;
    TabLayout tabCheckOrderType;
    TabLayout tabStatus;
    RecyclerView rvOrder;
    MultiLineRadioGroup rgType;
    RadioButton rb1;
    RadioButton rb2;
    RadioButton rb3;
    private SimpleRecycleViewAdapter<Order> mAdapter;
    /**
     * Rows currently displayed: the filtered subset of mListOrderCurAll, refilled in place by
     * onListLoaded.
     */
    private List<Order> mListOrderCur;
    /**
     * Last loaded list for the current category. It is the same list object as
     * mListPurchaseOrderAll, so every load, whatever its type, overwrites both.
     */
    private List<Order> mListOrderCurAll;
    private List<Order> mListPurchaseOrderAll;
    private List<Order> mListCheckOrderAll;
    private List<Order> mListPrintOrderAll;
    private List<Order> mListPromotionOrderAll;
    private OrderDataLoader mOrderLoader;
    /**
     * Compared verbatim with Order.status, so it must match the status tab captions exactly.
     */
    private String mCurStatus;
    /**
     * Caption that onResume switches on to decide what to reload. It starts as 订货, the rb1
     * category.
     */
    private String mCurType;
    private String mCheckType;// 盘点类型：预盘单和盘点单

    @Override
    protected void initData() {
        mOrderLoader = OrderDataLoader.get();
        // These defaults match the first status tab, the rb1 button checked in initView and the
        // first check-type tab.
        mCurStatus = "未审核";
        mCurType = "订货";
        mCheckType = "预盘单";
        mListOrderCur = new ArrayList<>();
        mListPurchaseOrderAll = mListOrderCurAll = new ArrayList<>();
        mListPrintOrderAll = new ArrayList<>();
        mListPromotionOrderAll = new ArrayList<>();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_history);
        ButterKnife.bind(this);
        statusBarLightMode();
        setupAdapter();
        initTabLayout();
        // The initial check happens before the listener is attached, so it triggers no load. The
        // first load comes from onResume, with mCurType still 订货.
        rgType.check(rb1.getId());
        // Visibility changes before the load starts, so onListLoaded sees the new state when
        // results arrive. 标签打印 (rb6) hides the status tab and lists every order unfiltered, and
        // only 盘点 (rb4) shows the check-type tab.
        rgType.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb6) {
                tabStatus.setVisibility(View.GONE);
            } else {
                tabStatus.setVisibility(View.VISIBLE);
            }
            if (checkedId == R.id.rb4) {
                tabCheckOrderType.setVisibility(View.VISIBLE);
            } else {
                tabCheckOrderType.setVisibility(View.GONE);
            }
            // Each case sets mCurType to the caption that onResume switches on. An id outside rb1
            // to rb8 changes visibility but loads nothing.
            switch (checkedId) {
                case R.id.rb1:
                    mCurType = "订货";
                    loadIndentOrder();
                    break;
                case R.id.rb2:
                    mCurType = "进货";
                    loadPurchaseOrder();
                    break;
                case R.id.rb3:
                    mCurType = "退货";
                    loadRefundOrder();
                    break;
                case R.id.rb4:
                    mCurType = "盘点";
                    loadCheckOrder();
                    break;
                case R.id.rb5:
                    mCurType = "促销计划";
                    loadPromotionOrder();
                    break;
                case R.id.rb6:
                    mCurType = "标签打印";
                    loadLabelPrintOrder();
                    break;
                case R.id.rb7:
                    mCurType = "要货";
                    loadDemandOrder();
                    break;
                case R.id.rb8:
                    mCurType = "配货";
                    loadDeliveryOrder();
                    break;
            }
        });
        // 首次进入时覆盖一层提示图，点击后隐藏
        if (SPUtils.getBool("SP_FIRST_INTO_HISTORY", true)) {
            View view = new View(this);
            view.setBackgroundResource(R.mipmap.img_hint_history);
            view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                }
            });
            rlContainer.addView(view);
            // The flag is cleared as soon as the overlay is added, not when it is tapped, so the
            // overlay never appears again even if it is left untapped.
            SPUtils.put("SP_FIRST_INTO_HISTORY", false);
        }
    }

    /**
     * Builds two tab rows with fixed captions. Their listeners are attached after the tabs are
     * added and read the tab text back, so the captions double as the values compared in filtering
     * and loading.
     */
    private void initTabLayout() {
        // 未审核 | 已审核
        TabLayout.Tab tabNotAudited = tabStatus.newTab();
        TabLayout.Tab tabAudited = tabStatus.newTab();
        tabNotAudited.setText("未审核");
        tabAudited.setText("已审核");
        tabStatus.addTab(tabNotAudited);
        tabStatus.addTab(tabAudited);
        // Unselected tabs use gray text and the selected tab uses blue.
        tabStatus.setTabTextColors(Color.parseColor("#888888"), Color.parseColor("#267EFF"));
        tabStatus.addOnTabSelectedListener(new SimpleTabCheckListener() {
            @Override
            public void onSelected(TabLayout.Tab tab) {
                // Passing null only re-filters the cached list, with no network load. Example:
                // with 5 loaded orders, 3 未审核 and 2 已审核, picking 已审核 leaves 2 rows.
                mCurStatus = tab.getText().toString();
                onListLoaded(null);
            }
        });
        // 预盘单 | 盘点单
        TabLayout.Tab tabPreCheck = tabCheckOrderType.newTab();        // 预盘单
        TabLayout.Tab tabCheckPoint = tabCheckOrderType.newTab();    // 盘点单
        tabPreCheck.setText("预盘单");
        tabCheckPoint.setText("盘点单");
        tabCheckOrderType.addTab(tabPreCheck);
        tabCheckOrderType.addTab(tabCheckPoint);
        tabCheckOrderType.setTabTextColors(Color.parseColor("#888888"), Color.parseColor("#267EFF"));
        tabCheckOrderType.addOnTabSelectedListener(new SimpleTabCheckListener() {
            @Override
            public void onSelected(TabLayout.Tab tab) {
                mCheckType = tab.getText().toString();
                // Codes must match loadCheckOrder: TYPE_CHECK_PRE for 预盘单, TYPE_CHECK for 盘点单. Any
                // other tab text loads nothing.
                if (mCheckType.equals("预盘单")) {
                    load(OrderDataLoader.TYPE_CHECK_PRE);
                } else if (mCheckType.equals("盘点单")) {
                    load(OrderDataLoader.TYPE_CHECK);
                }
            }
        });
    }

    /**
     * Null data means re-filter only; otherwise the new list replaces the cache. Orders with an
     * empty status never pass the filter, and when the status tab is not shown, as for 标签打印, every
     * cached order is listed.
     */
    private void onListLoaded(List<Order> data) {
        dismissProgressDialog();
        if (data != null) {
            mListOrderCurAll.clear();
            mListOrderCurAll.addAll(data);
        }
        mListOrderCur.clear();
        if (tabStatus.isShown()) {
            for (Order order : mListOrderCurAll) {
                String status = order.status;
                if (notEmpty(status) && status.equals(mCurStatus)) {
                    mListOrderCur.add(order);
                }
            }
        } else {
            mListOrderCur.addAll(mListOrderCurAll);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setupAdapter() {
        // The adapter is built on mListOrderCur, and onListLoaded clears and refills that same
        // list object before notifying, never replacing the field.
        mAdapter = new SimpleRecycleViewAdapter<Order>(this, mListOrderCur, R.layout.item_history_order) {
            @Override
            protected void setup(SimpleRecyclerHolder holder, int position, Order data) {

                TextView noView = holder.findView(R.id.item_tv_no);
                TextView remarkView = holder.findView(R.id.item_tv_remark);
                TextView timeView = holder.findView(R.id.item_tv_time);
                String no = data.no;
                noView.setText(isEmpty(no) ? "" : no);
                remarkView.setText(data.getOrderTitle());
                String create_time = data.create_time;
                timeView.setText(isEmpty(create_time) ? "" : create_time);
            }
        };

        mAdapter.setOnItemClickListener(new SimpleRecycleViewAdapter.OnItemClickListener<Order>() {
            @Override
            public void onItemClick(Order data, int position) {
                String no = data.no;
                boolean isIndentOrder = no.startsWith("I");
                String status = data.status;
                final String type = data.type;
                // Orders with no type, and types outside the seven listed below such as 促销计划 or
                // 标签打印, open nothing.
                if (isEmpty(type)) return;
                if (type.equals("订货") || type.equals("进货") || type.equals("退货") || type.equals("盘点") || type.equals("预盘") || type.equals("要货") || type.equals("配货")) {
                    ParamsMap params = map("EXTRA_ORDER_NO", no).add("EXTRA_PURCHASE_TYPE", type);
                    if (isIndentOrder) {
                        params.put("EXTRA_CHECK_ORDER_TYPE", mCheckType);
                    }
                    if (type.equals("要货") || type.equals("配货") || isIndentOrder) {
                        params.put("EXTRA_STATUS", status);
                    }
                    goToActivity(OrderProListActivity.class, params);
                }
            }
        });
        rvOrder.setAdapter(mAdapter);
        rvOrder.setLayoutManager(new LinearLayoutManager(this));
        rvOrder.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    public void onViewClicked(View view) {
        if (view.getId() == R.id.iv_close) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors the radio group's switch so that resuming reloads the category picked last. An
        // unknown caption reloads nothing.
        switch (mCurType) {
            case "订货":
                loadIndentOrder();
                break;
            case "进货":
                loadPurchaseOrder();
                break;
            case "退货":
                loadRefundOrder();
                break;
            case "盘点":
                loadCheckOrder();
                break;
            case "要货":
                loadDemandOrder();
                break;
            case "配货":
                loadDeliveryOrder();
                break;
            case "促销计划":
                loadPromotionOrder();
                break;
            case "标签打印":
                loadLabelPrintOrder();
                break;
        }
    }

    /**
     * Called both when rb4 is picked and on resume, so it loads whichever check type was last
     * selected on the tab row.
     */
    private void loadCheckOrder() {
        // Any value other than 预盘单 loads TYPE_CHECK.
        load(mCheckType.equals("预盘单") ? OrderDataLoader.TYPE_CHECK_PRE : OrderDataLoader.TYPE_CHECK);
    }

    private void load(int orderType) {
        load(orderType, null);
    }

    private void load(int orderType, Map<String, String> conditions) {
        // The dialog is dismissed in the callback for both outcomes. On failure the loader's
        // message is toasted and the list on screen stays as it was.
        showProgressDialog();

        mOrderLoader.loadList(orderType, conditions, (success, msg, data) -> {
            dismissProgressDialog();
            if (success) {
                onListLoaded(data);
            } else {
                toast(msg);
            }
        });
    }

    /**
     * Loader codes used by this screen: TYPE_CHECK_PRE 预盘单, TYPE_INDENT 订货, TYPE_PURCHASE 进货,
     * TYPE_REFUND 退货, TYPE_PROMOTION 促销计划, TYPE_LABEL_PRINT 标签打印, TYPE_CHECK 盘点单, TYPE_WANT
     * 要货, TYPE_DELIVERY 配货.
     */
    private void loadIndentOrder() {
        load(OrderDataLoader.TYPE_INDENT);
    }

    private void loadPurchaseOrder() {
        load(OrderDataLoader.TYPE_PURCHASE);
    }

    private void loadRefundOrder() {
        load(OrderDataLoader.TYPE_REFUND);
    }

    private void loadPromotionOrder() {
        load(OrderDataLoader.TYPE_PROMOTION);
    }

    private void loadLabelPrintOrder() {
        load(OrderDataLoader.TYPE_LABEL_PRINT);
    }

    private void loadDemandOrder() {
        load(OrderDataLoader.TYPE_WANT);
    }

    private void loadDeliveryOrder() {
        load(OrderDataLoader.TYPE_DELIVERY);
    }

    @Override
    protected String getHeadBarTitle() {
        return "历史记录";
    }
}
