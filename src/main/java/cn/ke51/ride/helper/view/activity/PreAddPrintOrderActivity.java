/*
 * First step of making a label-print order. The user either enters a name and the no-split choice,
 * or resumes or deletes an order held in HangUpManager under "标签打印单". Confirm first makes sure
 * scanning is possible: without a scan gun it requests the camera permission and, once the
 * permission is granted, replays the confirm click. Starting a new order and resuming a held one
 * both go through gotoAddPrintOrderActivity, which refuses an empty name, opens
 * AddPrintOrderActivity with the name, the product list JSON and the checkbox state, and then
 * finishes.
 */
package cn.ke51.ride.helper.view.activity;

import android.Manifest;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import cn.ke51.ride.helper.App;
import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.util.HangUpManager;
import cn.ke51.ride.helper.view.adapter.HangupOrderAdapter;

import java.util.ArrayList;

/**
 * 第一步：标签打印单的名称，相同商品是否合并；或继续一张挂起的打印单
 */
public class PreAddPrintOrderActivity extends BaseActivity {
    /**
     * Matched in onRequestPermissionsResult to recognise this screen's camera request.
     */
    private static final int REQUEST_CODE_CONFIRM = 1;

    EditText etName;
    CheckBox cbNoSplit;
    RecyclerView rvHangupOrder;
    LinearLayout llHangupOrder;

    private HangupOrderAdapter mAdapterHangupOrder;
    private ArrayList<Order> mListHangupOrder;

    @Override
    protected void initData() {
        // setupHangupOrderAdapter hides the held-order area when isEmpty reports this list empty.
        mListHangupOrder = HangUpManager.get().get("标签打印单");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pre_add_print_order);
        ButterKnife.bind(this);
        statusBarLightMode();
        setupHangupOrderAdapter();
    }

    @Override
    protected String getHeadBarTitle() {
        return "标签打印";
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.bt_confirm:
                // A device with a scan gun skips the camera check entirely. Without one, confirm
                // stops here until the permission is granted.
                if (!App.hasScanGun() && !hasPermissions(Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CONFIRM);
                    return;
                }
                // A new order starts with an empty product list JSON.
                gotoAddPrintOrderActivity(etName.getText().toString().trim(), "");
                break;
        }
    }

    private void gotoAddPrintOrderActivity(String name, String proListJson) {
        if (isEmpty(name)) {
            toast("打印单名称不能为空");
            return;
        }
        // The checkbox state is sent as the text "true" or "false".
        goToActivity(AddPrintOrderActivity.class, map("EXTRA_NAME", name)
                .add("EXTRA_PRO_LIST_JSON", proListJson)
                .add("IS_NO_SPLIT", String.valueOf(cbNoSplit.isChecked())));
        // Finishing here means pressing back on the next screen does not return to this step.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied request does nothing further, so the user stays on this screen and can tap
        // confirm again.
        if (requestCode == REQUEST_CODE_CONFIRM && hasPermissions(Manifest.permission.CAMERA)) {
            // Replaying the click through onViewClicked keeps the scan-gun check, the name check
            // and the extras in one place.
            onViewClicked(findViewById(R.id.bt_confirm));
        }
    }

    private void setupHangupOrderAdapter() {
        if (isEmpty(mListHangupOrder)) {
            llHangupOrder.setVisibility(View.GONE);
            return;
        }
        llHangupOrder.setVisibility(View.VISIBLE);
        mAdapterHangupOrder = new HangupOrderAdapter(this, mListHangupOrder) {
            @Override
            public void onEditClick(Order order) {
                // The held order is removed from HangUpManager before it is reopened, and its own
                // name and products are passed on in place of the typed name.
                HangUpManager.get().remove(order);
                gotoAddPrintOrderActivity(order.order_name, toJson(order.prolist));
            }

            @Override
            public void onDeleteClick(Order order) {
                alert("是否删除该单据", () -> {
                    HangUpManager.get().remove(order);
                    // When no held orders remain, the whole area is hidden instead of showing an
                    // empty list.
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
    }
}
