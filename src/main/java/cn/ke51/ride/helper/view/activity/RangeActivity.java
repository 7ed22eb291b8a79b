/*
 * Offers the shop's categories or suppliers from ShopConfUtils as a list of checkboxes and returns
 * the items the user picks. initData fills mList from the chosen source and pre-ticks items whose
 * ids appear in EXTRA_IDS. initView hides confirm in single mode and wires item taps, which either
 * return at once or toggle a tick. mListSelected holds the same item objects as mList, so contains
 * and remove match them.
 */
package cn.ke51.ride.helper.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.interfaces.Filterable;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.view.adapter.recycleapter.SimpleRecycleViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks suppliers (EXTRA_RANGE_TYPE "供应商") or categories ("分类") of the shop. EXTRA_IDS holds
 * the ids picked before (",3,7," or "3"). In EXTRA_SELECT_MODE "single" a tap returns the item;
 * otherwise taps tick items and 确定 returns them. Result 768 with EXTRA_SELECTED_RANGE, a JSON
 * list of the picked items.
 */
public class RangeActivity extends BaseActivity {
    RecyclerView rv;

    /**
     * Both lists are final and filled in place; the adapter holds mList, so neither list may be
     * replaced.
     */
    private final List<Filterable> mList = new ArrayList<>();
    private final List<Filterable> mListSelected = new ArrayList<>();
    private boolean mSingle;
    private String mRangeType;

    @Override
    protected void initData() {
        mRangeType = getStringExtra("EXTRA_RANGE_TYPE");
        mSingle = "single".equals(getStringExtra("EXTRA_SELECT_MODE"));
        // Any range type other than "分类" selects the supplier list, so a missing type shows
        // suppliers.
        mList.addAll("分类".equals(mRangeType) ? ShopConfUtils.get().getCateList() : ShopConfUtils.get().getSupplierList());
        // Wrapping both the id string and each item id in commas makes the match whole-id only.
        // For EXTRA_IDS "3,17", ids becomes ",3,17,": item 7 looks for ",7,", which is absent,
        // while item 17 finds ",17,". A single id "3" becomes ",3,".
        String ids = "," + getStringExtra("EXTRA_IDS") + ",";
        for (Filterable item : mList) {
            if (ids.contains("," + item.getId() + ",")) mListSelected.add(item);
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_range);
        ButterKnife.bind(this);
        statusBarLightMode();
        if (mSingle) findViewById(R.id.tv_confirm).setVisibility(View.GONE);
        SimpleRecycleViewAdapter<Filterable> adapter = new SimpleRecycleViewAdapter<Filterable>(this, mList, R.layout.item_checkbox_normal) {
            @Override
            protected void setup(SimpleRecyclerHolder holder, int position, Filterable item) {
                CheckBox cb = holder.findView(R.id.item_cb_list_picker);
                cb.setText(item.getName());
                // The tick is read from mListSelected, not kept in the checkbox, so recycled rows
                // show the right state after notifyDataSetChanged.
                cb.setChecked(mListSelected.contains(item));
            }
        };
        adapter.setOnItemClickListener((item, position) -> {
            if (mSingle) {
                // Clearing first means single mode returns exactly the tapped item, even if
                // EXTRA_IDS pre-ticked others.
                mListSelected.clear();
                mListSelected.add(item);
                resultAndFinish();
            } else {
                // remove returns false when the item was not ticked, so this one line toggles it:
                // the first tap adds it and a second tap removes it.
                if (!mListSelected.remove(item)) mListSelected.add(item);
                adapter.notifyDataSetChanged();
            }
        });
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
    }

    @Override
    protected String getHeadBarTitle() {
        return "分类".equals(mRangeType) ? "选择分类" : "选择供应商";
    }

    private void resultAndFinish() {
        // Items are returned in the order they were ticked, with pre-ticked items first in list
        // order, not in the order of mList.
        setResult(768, new Intent().putExtra("EXTRA_SELECTED_RANGE", toJson(mListSelected)));
        finish();
    }

    /**
     * Closing finishes without setResult, so the caller gets the cancelled result rather than 768.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_confirm:
                resultAndFinish();
                break;
        }
    }
}
