/*
 * Lists the stock-check plans from ShopConfUtils in a RecyclerView and returns the plan the user
 * taps. initData copies the plan list into mList, and initView builds the adapter over it and
 * wires item taps to setResult and finish. onResume refreshes the adapter from ShopConfUtils
 * again, so the list reflects changes made while the screen was in the background.
 */
package cn.ke51.ride.helper.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.PlanInventory;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.view.adapter.recycleapter.SimpleRecycleViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks one of the shop's stock-check plans (as last fetched). Result 777 with
 * EXTRA_SELECTED_RANGE, a JSON list holding the plan. Its head-bar button opens the plan editor,
 * whose saved plans show here on return.
 */
public class PlanActivity extends BaseActivity {
    RecyclerView rv;

    private List<PlanInventory> mList;
    private SimpleRecycleViewAdapter<PlanInventory> mAdapter;

    @Override
    protected void initData() {
        // This copy reaches the adapter only at creation; later changes to ShopConfUtils' list
        // arrive through the refresh in onResume. initView reads mList, so initData must run
        // first.
        mList = new ArrayList<>(ShopConfUtils.get().getPlanList());
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_plan);
        ButterKnife.bind(this);
        statusBarLightMode();
        // Reuses the history-order row layout: the plan number goes in the number slot, the remark
        // in the remark slot and the plan's range in the time slot.
        mAdapter = new SimpleRecycleViewAdapter<PlanInventory>(this, mList, R.layout.item_history_order) {
            @Override
            protected void setup(SimpleRecyclerHolder holder, int position, PlanInventory plan) {
                ((TextView) holder.findView(R.id.item_tv_no)).setText(plan.getNo());
                ((TextView) holder.findView(R.id.item_tv_remark)).setText(plan.getRemark());
                ((TextView) holder.findView(R.id.item_tv_time)).setText(plan.getRange());
            }
        };
        mAdapter.setOnItemClickListener((plan, position) -> {
            // The plan is wrapped in a one-item list, so the result has the same list shape as
            // RangeActivity's EXTRA_SELECTED_RANGE.
            setResult(777, new Intent().putExtra("EXTRA_SELECTED_RANGE", toJson(Collections.singletonList(plan))));
            finish();
        });
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(mAdapter);
        // The hint is checked only here, against the list as it stood at creation.
        if (mList.isEmpty()) toast("没有盘点计划");
        setRightButton("新增计划", v -> goToActivity(CheckPrepareActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after creation, so the adapter is filled a second time on first
        // display.
        mAdapter.notifyDataSetChanged(ShopConfUtils.get().getPlanList());
    }

    @Override
    protected String getHeadBarTitle() {
        return "选择盘点计划";
    }

    public void onViewClicked(View view) {
        if (view.getId() == R.id.iv_close) finish();
    }
}
