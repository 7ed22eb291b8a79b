/*
 * Lets a shop user start a goods-flow order of the type passed in EXTRA_ORDER_TYPE: a want order
 * ("要货"), where the current shop receives, or a delivery order ("配货"), where the current shop
 * sends. initData reads the type, today's date, the current shop and the held orders stored under
 * the type plus "单", and initView then fills the fixed side with the current shop and lists the
 * held orders. Both the confirm button and editing a held order send shop ids, date, remark and an
 * optional product list through go. go checks them, asks for the camera permission when there is
 * no scan gun, opens PurchaseActivity and finishes.
 */
package cn.ke51.ride.helper.view.activity;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import cn.ke51.ride.helper.App;
import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.bean.core.Shop;
import cn.ke51.ride.helper.interfaces.Action;
import cn.ke51.ride.helper.util.BsDataProvider;
import cn.ke51.ride.helper.util.DataAndTimePicker;
import cn.ke51.ride.helper.util.DateUtil;
import cn.ke51.ride.helper.util.HangUpManager;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.view.adapter.HangupOrderAdapter;
import cn.ke51.ride.helper.view.widget.dialog.ShopListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 门店要货单和配货单
 */
public class PreAddGoodsFlowOrderActivity extends BaseActivity {
    /**
     * Request code shared by both camera permission requests; onRequestPermissionsResult matches
     * it to replay the confirm click.
     */
    private static final int REQUEST_CODE_CONFIRM = 1;

    /**
     * Package-private so the ViewBinder in the same package can assign these views.
     */
    TextView tvDate;
    RecyclerView rvHangupOrder;
    LinearLayout llHangupOrder;
    TextView tvFromShop;
    TextView tvToShop;
    EditText etRemark;

    private HangupOrderAdapter mAdapterHangupOrder;
    private ArrayList<Order> mListHangupOrder;
    private String mDate;
    private ShopListDialog mDialogShopList;
    /**
     * The counterpart shop picked in the dialog; it stays null until a pick, and confirm refuses
     * to continue while it is null.
     */
    private Shop mShopAnother;
    private Shop mShop;
    private String mOrderType = "";// 订单类型："要货":门店向配货点要货，"配货":由配货点向门店配货


    @Override
    protected void initView() {
        setContentView(R.layout.activity_pre_add_goods_flow);
        ButterKnife.bind(this);
        statusBarLightMode();
        setupHangupOrderAdapter();

        // Expects initData to have set mOrderType and mShop already; with any type other than the
        // two known ones, neither branch runs and both shop labels stay clickable.
        if (isWant()) {
            tvToShop.setText(mShop.name);
            tvToShop.setClickable(false);
        } else if (isDelivery()) {
            tvFromShop.setText(mShop.name);
            tvFromShop.setClickable(false);
        }
    }


    @Override
    protected void initData() {
        mDate = DateUtil.getFormat("yyyy-MM-dd");
        mOrderType = getStringExtra("EXTRA_ORDER_TYPE", "要货");
        // The storage key is the type plus "单", so the default type "要货" reads the held orders
        // stored under "要货单".
        mListHangupOrder = HangUpManager.get().get(mOrderType + "单");

        mShop = ShopConfUtils.get().getShop();
    }


    @Override
    protected String getHeadBarTitle() {
        return "门店" + mOrderType;
    }


    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.rl_date:
                DataAndTimePicker.get().pick(this, mDate, false, (date, hour, minute) -> {
                    mDate = date;
                    tvDate.setText(date);
                });
                break;
            case R.id.tv_to_shop:
            case R.id.tv_from_shop:
                pickShop();
                break;
            case R.id.bt_confirm: {
                // Without a scan gun the camera permission is needed; if it is missing, the
                // request is made and the click ends here, to be replayed once the permission is
                // granted.
                if (!App.hasScanGun() && !hasPermissions(Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CONFIRM);
                    return;
                }

                // 1.选择对方门店[注意：如果是要货，收货门店无需选择，为当前门店。如为配货，则发货门店无需选择，为当前门店]
                if (mShopAnother == null) {
                    toast("请选择" + (isWant() ? "发货" : "收货") + "门店");
                    return;
                }

                // 2.选择发货日期
                String date = tvDate.getText().toString();
                if (isEmpty(date)) {
                    toast("请选择发货日期");
                    return;
                }

                // The defaults fit a want order and any unknown type: the picked shop sends and
                // the current shop receives. A delivery order swaps them.
                String fromShopId = mShopAnother.id;
                String toShopId = mShop.id;

                if (isDelivery()) {// 1.发货门店是我。2.收货门店是用户选择的
                    fromShopId = mShop.id;
                    toShopId = mShopAnother.id;
                } else if (isWant()) {// 1.收货门店是我。2.发货门店是用户选择的
                    // do nothing
                }
                // This overload takes remark before date, while the five-argument go takes date
                // before remark.
                go(fromShopId, toShopId, etRemark.getText().toString(), date);

                break;
            }
            default:
                break;
        }
    }

    private void pickShop() {
        // The shop list is loaded on every call, but the dialog is built only from the first
        // result and then reused.
        loadShopList(shops -> {
            if (mDialogShopList == null) {

                mDialogShopList = new ShopListDialog(this, shops, shop -> {
                    // Picking the current shop is refused with a toast and leaves mShopAnother
                    // unchanged.
                    if (shop.id.equals(mShop.id)) {
                        toast("发货门店不能和收货门店相同");
                        return true;
                    }

                    // The pick fills whichever side is not the current shop: the sending side for
                    // a want order, the receiving side for a delivery order.
                    if (isWant()) {// 收货门店是我
                        mShopAnother = shop;
                        tvFromShop.setText(shop.name);
                    } else if (isDelivery()) {// 发货门店是我
                        mShopAnother = shop;
                        tvToShop.setText(shop.name);
                    }

                    return true;
                });
            }

            mDialogShopList.show();
        });
    }

    private void go(String fromShopId, String toShopId, String remark, String date) {
        go(fromShopId, toShopId, date, remark, "");
    }

    /**
     * An empty proListJson, as passed by the four-argument overload, leaves EXTRA_PRO_LIST_JSON
     * out; toShopId is not checked here.
     */
    private void go(String fromShopId, String toShopId, String date, String remark, String proListJson) {
        if (isEmpty(fromShopId)) {
            toast("发货门店不能为空");
            return;
        }

        if (isEmpty(date)) {
            toast("请填写发货时间");
            return;
        }

        HashMap params = this.map("EXTRA_RANGE_REMARK", remark)
                .add("EXTRA_FROM_SHOP_ID", fromShopId)
                .add("EXTRA_TO_SHOP_ID", toShopId)
                .add("EXTRA_DATE", date);

        if (notEmpty(proListJson)) {
            params.put("EXTRA_PRO_LIST_JSON", proListJson);
        }
        params.put("EXTRA_PURCHASE_TYPE", mOrderType);

        // The check repeats here because the held-order edit path calls go without going through
        // the confirm button's check.
        if (!App.hasScanGun() && !hasPermissions(Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CONFIRM);
            return;
        }
        // PurchaseActivity opens only after every check passes, and this screen then finishes,
        // which onEditClick detects through isFinishing.
        this.goToActivity(PurchaseActivity.class, params);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CONFIRM && hasPermissions(Manifest.permission.CAMERA)) {
            // Whichever path asked for the permission, a grant replays the confirm-button path
            // with the current form fields.
            onViewClicked(findViewById(R.id.bt_confirm));
        }
    }

    private void setupHangupOrderAdapter() {
        if (notEmpty(mListHangupOrder)) {
            llHangupOrder.setVisibility(View.VISIBLE);
            // Both callbacks change mListHangupOrder, the same list the adapter shows, so removing
            // from it and then notifying keeps the screen in step with storage.
            mAdapterHangupOrder = new HangupOrderAdapter(this, mListHangupOrder) {

                @Override
                public void onEditClick(Order order) {
                    // 1.跳转
                    go(order.from_shop_id, order.to_shop_id, order.delivery_date, order.remark, toJson(order.prolist));
                    // The held order is deleted only when go() got past its checks (and the
                    // camera prompt) and moved on.
                    if (!isFinishing()) return;
                    // 2.删除本地的挂单
                    HangUpManager.get().remove(order);
                    // 3.删除UI
                    mListHangupOrder.remove(order);
                    mAdapterHangupOrder.notifyDataSetChanged();
                }

                @Override
                public void onDeleteClick(Order order) {
                    // The held order is removed only after the user confirms the alert.
                    alert("是否删除该单据", () -> {
                        // 1.删除本地的挂单
                        HangUpManager.get().remove(order);
                        // 2.删除UI
                        mListHangupOrder.remove(order);
                        // When the last held order goes, the whole section is hidden instead of
                        // refreshing an empty list.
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


    private void loadShopList(Action<List<Shop>> callback) {
        // toast is passed as BsDataProvider's second callback, so any text it reports there is
        // shown to the user, and the loaded shops go to callback.
        BsDataProvider.loadShopList(callback, this::toast);
    }


    private boolean isWant() {
        // Exact string match, so any other type, including the empty initial value, makes both
        // isWant and isDelivery false.
        return mOrderType.equals("要货");
    }

    private boolean isDelivery() {
        return mOrderType.equals("配货");
    }
}
