/*
 * Prepares a purchase-type document before the main entry screen opens. It collects an optional
 * supplier, an optional indent order, a remark and a split-by-supplier flag, forwards them as
 * string extras to PurchaseActivity, VirtualPurchaseActivity or IndentOrderCheckActivity, and then
 * finishes. initData reads the "target" and "EXTRA_PURCHASE_TYPE" extras and loads hung-up orders
 * from HangUpManager; initView reads the values it sets. The supplier and indent order come back
 * from child screens through onActivityResult, and a scanned product can also set the supplier.
 * mCurSupplier, mSelectedIndentOrder, mSupplierRequired and the split checkbox are the shared
 * state that every forward path reads.
 */
package cn.ke51.ride.helper.view.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ke51.ride.helper.App;
import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.bean.core.Supplier;
import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.bean.model.VirtualProduct;
import cn.ke51.ride.helper.bean.result.SettingResult;
import cn.ke51.ride.helper.interfaces.Filterable;
import cn.ke51.ride.helper.net.http.utils.ParamsMap;
import cn.ke51.ride.helper.task.GetOrderDetailTask;
import cn.ke51.ride.helper.task.TaskManager;
import cn.ke51.ride.helper.util.HangUpManager;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.util.ProPoolSuper;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.view.adapter.HangupOrderAdapter;

import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchasePrepareActivity extends MultiFunctionActivity {

    @BindView(R.id.rl_select_supplier)
    RelativeLayout rlSelectSupplier;
    @BindView(R.id.rl_purchase_from_indent)
    RelativeLayout rlPurchaseFromIndent;
    @BindView(R.id.et_remark)
    EditText etRemark;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.bt_confirm)
    Button btConfirm;
    @BindView(R.id.tv_supplier_name)
    TextView tvSupplierName;
    @BindView(R.id.tv_indent_order_no)
    TextView tvIndentOrderNo;
    @BindView(R.id.tv_supplier)
    TextView tvSupplier;
    @BindView(R.id.rv_hangup_order)
    RecyclerView rvHangupOrder;
    @BindView(R.id.ll_hangup_order)
    LinearLayout llHangupOrder;
    /**
     * Holds the "target" extra; only "TARGET_PURCHASE" changes the title and button text and adds
     * EXTRA_PURCHASE_TYPE when forwarding.
     */
    private String mTarget;
    @BindView(R.id.cb_split_supplier)
    CheckBox cbSplitSupplier;
    /**
     * Currently chosen supplier, or null when none. It is typed Filterable because a resumed
     * hung-up order's mFilter is assigned to it directly.
     */
    private Filterable mCurSupplier;
    /**
     * Shop settings read once in initData; confirm checks purchase_order_must_use_pre_order from
     * it.
     */
    private SettingResult.Result mSettingList;
    /**
     * The same list instance is handed to the adapter, so removals here must be paired with
     * HangUpManager.remove to keep stored and shown orders in step.
     */
    private ArrayList<Order> mListHangupOrder;
    private String mPurchaseType;
    private Order mSelectedIndentOrder;
    /**
     * True unless the split checkbox is checked; confirm refuses to proceed while this is true and
     * mCurSupplier is null.
     */
    private boolean mSupplierRequired = true;
    private HangupOrderAdapter mAdapterHangupOrder;
    /**
     * The two request codes let onRequestPermissionsResult replay the click (confirm or skip) that
     * asked for the camera permission.
     */
    private static final int REQUEST_CODE_CONFIRM = 1;
    private static final int REQUEST_CODE_SKIP = 2;

    @Override
    protected void initData() {
        mTarget = getStringExtra("target");
        mPurchaseType = getStringExtra("EXTRA_PURCHASE_TYPE");

        // mPurchaseType is dereferenced without a null check here and in initView, so the
        // EXTRA_PURCHASE_TYPE extra must be present.
        if (fromVirtual()) {
            mListHangupOrder = HangUpManager.get().get("新品收货单");
        } else {
            // 进货单有两种：进单和订转进单
            if (mPurchaseType.equals("进货")) {
                // For example, mPurchaseType "进货" loads orders of both "进货单" and "订转进单".
                mListHangupOrder = HangUpManager.get().get(mPurchaseType + "单", "订转进单");
            } else {
                mListHangupOrder = HangUpManager.get().get(mPurchaseType + "单");
            }
        }

        // Registration makes onEventMainThread receive ScanGunKeyEvent posts.
        EventBus.getDefault().register(this);
        mSettingList = ShopConfUtils.get().getSettingList();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_purchase_prepare);
        ButterKnife.bind(this);

        statusBarLightMode();

        // mSupplierRequired already starts true; this call mainly hides tv_skip.
        setSupplierRequired(true);

        if (mPurchaseType.equals("进货")) {
            rlPurchaseFromIndent.setVisibility(View.VISIBLE);
        }

        String target = mTarget;
        if (notEmpty(target) && target.equals("TARGET_PURCHASE")) {
            if (notEmpty(mPurchaseType)) {
                tvTitle.setText(mPurchaseType);
                String purchaseType = mPurchaseType;
                // For example, "新品收货" gives the button "去收货", while "进货" gives "去进货".
                if (purchaseType.equals("新品收货")) {
                    purchaseType = "收货";
                }
                btConfirm.setText("去" + purchaseType);
            }
        }

        etRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                int length = s.length();
                // The counter only displays the length, e.g. 15 characters shows "15/200"; nothing
                // here enforces the 200 limit.
                tvCount.setText(length + "/200");

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (fromVirtual()) {
            cbSplitSupplier.setVisibility(View.GONE);
        }

        setupHangupOrderAdapter();

        // Checking split clears the supplier and makes it optional. Because setSupplier with a
        // non-null supplier unchecks the box, picking a supplier makes it required again through
        // this same listener.
        cbSplitSupplier.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                setSupplier(null);
            }

            mSupplierRequired = !isChecked;
        });
    }

    @OnClick({R.id.rl_select_supplier, R.id.rl_purchase_from_indent, R.id.bt_confirm, R.id.tv_skip, R.id.iv_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_select_supplier:
                goToRangeActivity();
                break;
            case R.id.rl_purchase_from_indent:
                // 选择过订单就清除
                if (mSelectedIndentOrder != null) {
                    // The row toggles: a tap with an order selected clears it instead of opening
                    // the search.
                    setIndentOrder(null);
                } else {
                    goSearchIndentOrderActivity();
                }
                break;
            case R.id.bt_confirm:
                if (mSupplierRequired && mCurSupplier == null) {
                    toast("请先选择供应商");
                    return;
                }

                // Only for 进货, and only when the shop setting equals "是", is an indent order
                // mandatory.
                if (mPurchaseType.equals("进货") && mSettingList.getPurchase_order_must_use_pre_order().equals("是")) {
                    if (mSelectedIndentOrder == null) {
                        toast("必须选择采购订单！");
                        return;
                    }
                }

                // The camera is needed only without a scan gun; returning here leaves the rest of
                // confirm to the permission callback.
                if (!App.hasScanGun() && !hasPermissions(Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CONFIRM);
                    return;
                }

                String remark = etRemark.getText().toString();

                // With an indent order, the flow goes to IndentOrderCheckActivity instead of the
                // purchase screen. The supplier id is added as is, as goToTargetActivity does.
                if (mSelectedIndentOrder != null) {
                    ParamsMap extra = map("EXTRA_ORDER_NO", mSelectedIndentOrder.no);
                    if (notEmpty(mCurSupplier)) {
                        extra.add("EXTRA_SUPPLIER", JsonUtil.toJson(mCurSupplier));
                        extra.add("EXTRA_SUPPLIER_ID", mCurSupplier.getId());
                    }

                    if (notEmpty(remark)) {
                        extra.add("EXTRA_RANGE_REMARK", remark);
                    }

                    goToActivity(IndentOrderCheckActivity.class, extra);
                    finish();
                } else {
                    // getSelectedIds gives ",id," for the current supplier or "" when none is
                    // chosen.
                    goToTargetActivity(remark, "供应商", getSelectedIds());
                }

                break;
            case R.id.tv_skip:
                if (!App.hasScanGun() && !hasPermissions(Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_SKIP);
                    return;
                }

                // Skip sends no remark, range type or ids, but goToTargetActivity still adds the
                // split flag, the supplier if one is set, and the purchase type.
                goToTargetActivity(null, null, null);
                break;
            case R.id.iv_close:
                finish();
                break;
        }
    }

    private void goSearchIndentOrderActivity() {
        // Opens a single-select search limited to 订货 orders with the current order pre-selected;
        // request code 0X205 is handled in onActivityResult.
        goToActivityForResult(SearchOrderActivity.class, map("EXTRA_SELECT_MODE", "single")
                .add("EXTRA_IDS", getSelectedIndentOrderNo())
                .add("EXTRA_ORDER_TYPE", "订货"), 0X205);
    }

    private void goToTargetActivity(String remark, String rangeType, String ids) {
        // The overloads chain down, with each one filling defaults: no product list, then the
        // target class from fromVirtual and no extra map.
        goToTargetActivity(remark, rangeType, ids, null);
    }

    private void goToTargetActivity(String remark, String rangeType, String ids, String proListJson) {
        goToTargetActivity(remark, rangeType, ids, proListJson, fromVirtual() ?
                VirtualPurchaseActivity.class : PurchaseActivity.class, null);
    }

    private void goToTargetActivity(String remark, String rangeType, String ids, String proListJson,
                                    Class<?> cls, Map<String, String> extraMap) {
        String target = mTarget;
        String purchaseType = mPurchaseType;

        // Builds the extras that every non-indent forward path shares, then starts cls and
        // finishes this screen.
        ParamsMap extra = map();
        if (notEmpty(remark)) {
            extra.add("EXTRA_RANGE_REMARK", remark);
        }

        // The split flag is always sent, as the string "true" or "false".
        extra.add("EXTRA_SPLIT_BY_SUPPLIER", cbSplitSupplier.isChecked() + "");

        if (notEmpty(rangeType)) {
            extra.add("EXTRA_RANGE_TYPE", rangeType);
        }
        if (notEmpty(ids)) {
            extra.add("EXTRA_IDS", ids);
        }
        if (notEmpty(ids)) {
            extra.add("EXTRA_IDS", ids);
        }
        if (notEmpty(proListJson)) {
            extra.add("EXTRA_PRO_LIST_JSON", proListJson);
        }
        // The supplier travels both as full JSON and as its id.
        if (notEmpty(mCurSupplier)) {
            extra.add("EXTRA_SUPPLIER", JsonUtil.toJson(mCurSupplier));
            extra.add("EXTRA_SUPPLIER_ID", mCurSupplier.getId());
        }
        if (notEmpty(target) && target.equals("TARGET_PURCHASE") && notEmpty(purchaseType)) {
            extra.add("EXTRA_PURCHASE_TYPE", purchaseType);
        }

        // extraMap entries are added last, after all the standard keys.
        if (extraMap != null) {
            extra.putAll(extraMap);
        }

        goToActivity(cls, extra);
        // Finishing removes this screen, so going back from the target does not return here.
        finish();
    }

    private boolean fromVirtual() {
        // Only the "新品收货" type selects the virtual flow.
        return notEmpty(mPurchaseType) && mPurchaseType.equals("新品收货");
    }

    private void goToRangeActivity() {
        // Opens a single-select supplier list pre-selecting the current one; request code 512 is
        // handled in onActivityResult.
        goToActivityForResult(RangeActivity.class, map("EXTRA_RANGE_TYPE", "供应商")
                .add("EXTRA_IDS", getSelectedIds()).add("EXTRA_SELECT_MODE", "single"), 512);
    }

    private String getSelectedIds() {
        if (mCurSupplier == null) {
            return "";
        }
        // For example, supplier id "42" gives ",42,"; the commas wrap each id in the ids string.
        return "," + mCurSupplier.getId() + ",";
    }

    private String getSelectedIndentOrderNo() {
        if (mSelectedIndentOrder == null) {
            return "";
        }
        // Same comma-wrapped format as getSelectedIds, applied to the order number.
        return "," + mSelectedIndentOrder.no + ",";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 512:
                // 选择供应商
                if (resultCode == 768 && data != null) {
                    String selectedRangeJson = data.getStringExtra("EXTRA_SELECTED_RANGE");
                    ArrayList<Supplier> selectedSuppliers = JsonUtil.fromJson(selectedRangeJson,
                            new TypeToken<ArrayList<Supplier>>() {
                    }.getType());
                    if (notEmpty(selectedSuppliers)) {
                        // Only the first supplier is used. Choosing the current supplier again
                        // clears it, e.g. current id "7" and chosen id "7" gives no supplier.
                        Supplier supplier = selectedSuppliers.get(0);

                        if (mCurSupplier != null && mCurSupplier.getId().equals(supplier.getId())) {
                            setSupplier(null);
                        } else {
                            setSupplier(supplier);
                        }
                    }
                }

                break;
            case 0X205:
                // A result is used only when its code is 0X305 and data is present.
                if (resultCode == 0X305 && data != null) {
                    String orderListJson = data.getStringExtra("EXTRA_ORDER_LIST_JSON");
                    ArrayList<Order> orders = JsonUtil.fromJson(orderListJson,
                            new TypeToken<ArrayList<Order>>() {
                    }.getType());
                    if (notEmpty(orders)) {
                        // 只会返回一条
                        String no = orders.get(0).no;
                        // The progress dialog is dismissed in both onCompleted and onError.
                        showProgressDialog();
                        TaskManager.get().addTask(new GetOrderDetailTask(no) {
                            @Override
                            public void onCompleted(Order order) {
                                dismissProgressDialog();

                                // The order's supplier replaces the current one when it is found
                                // locally; the toast appears only when a different supplier was
                                // already chosen.
                                Supplier supplier = ShopConfUtils.get().getSupplierById(order.supplier_id);
                                if (supplier != null) {
                                    if (mCurSupplier != null && !mCurSupplier.getId().equals(supplier.id)) {
                                        toast("供应商已替换：" + supplier.getId());
                                    }

                                    setSupplier(supplier);
                                }

                                // The order is recorded even when its supplier is not found,
                                // leaving the current supplier as it was.
                                setIndentOrder(order);

                                // The order's remark fills the field only when the field is empty,
                                // so a typed remark is kept.
                                if (TextUtils.isEmpty(etRemark.getText().toString()) && !TextUtils.isEmpty(order.remark)) {
                                    etRemark.setText(order.remark);
                                }
                            }

                            @Override
                            public void onError(String message) {
                                dismissProgressDialog();
                                toast(message);
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    private void setIndentOrder(Order indentOrder) {
        mSelectedIndentOrder = indentOrder;
        // null restores the grey "请选择" placeholder; an order shows its number in blue.
        if (indentOrder == null) {
            tvIndentOrderNo.setText("请选择");
            tvIndentOrderNo.setTextColor(Color.parseColor("#999999"));
        } else {
            tvIndentOrderNo.setText(indentOrder.no);
            tvIndentOrderNo.setTextColor(Color.parseColor("#267EFF"));
        }
    }

    private void setSupplier(Supplier supplier) {
        mCurSupplier = supplier;

        if (supplier == null) {
            tvSupplierName.setText("请选择");
            tvSupplierName.setTextColor(Color.parseColor("#999999"));
        } else {
            tvSupplierName.setTextColor(Color.parseColor("#267EFF"));
            tvSupplierName.setText(supplier.name);
            // Unchecking split here fires its listener, which sets mSupplierRequired back to true.
            cbSplitSupplier.setChecked(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the permission was denied, nothing is replayed and the user must tap again.
        if (requestCode == REQUEST_CODE_SKIP) {
            if (hasPermissions(Manifest.permission.CAMERA)) {
                onViewClicked(findViewById(R.id.tv_skip));
            }
        } else if (requestCode == REQUEST_CODE_CONFIRM) {
            if (hasPermissions(Manifest.permission.CAMERA)) {
                onViewClicked(findViewById(R.id.bt_confirm));
            }
        }
    }

    public void setSupplierRequired(boolean supplierRequired) {
        mSupplierRequired = supplierRequired;

        // tv_skip is visible exactly when a supplier is optional.
        findViewById(R.id.tv_skip).setVisibility(supplierRequired ? View.GONE : View.VISIBLE);
    }

    private void setupHangupOrderAdapter() {
        // With no hung-up orders the whole section is hidden and no adapter is created.
        if (notEmpty(mListHangupOrder)) {
            llHangupOrder.setVisibility(View.VISIBLE);

            mAdapterHangupOrder = new HangupOrderAdapter(this, mListHangupOrder) {
                @Override
                public void onEditClick(Order order) {
                    // Resuming an order removes it from storage and from the list before the
                    // target screen opens.
                    HangUpManager.get().remove(order);
                    mListHangupOrder.remove(order);

                    // This sets mCurSupplier directly, bypassing setSupplier, so the label is not
                    // refreshed; every branch below leaves this screen right after.
                    mCurSupplier = order.mFilter;

                    List<Product> prolist = order.prolist;
                    String type = order.type;
                    String supplier_id = order.supplier_id;

                    // 两种进单
                    if (type.equals("订转进单")) {
                        // 订转进单 orders resume in IndentOrderCheckActivity with their saved product
                        // list and indent order JSON.
                        ParamsMap extra = map("EXTRA_ORDER_NO", order.indent_order_no);

                        if (notEmpty(supplier_id)) {
                            extra.add("EXTRA_SUPPLIER_ID", supplier_id);
                        }

                        String remark = order.remark;
                        if (notEmpty(remark)) {
                            extra.add("EXTRA_RANGE_REMARK", remark);
                        }
                        extra.add("EXTRA_PRO_LIST_JSON", JsonUtil.toJson(order.prolist));
                        extra.add("EXTRA_ORDER_JSON", order.indent_order_json);

                        goToActivity(IndentOrderCheckActivity.class, extra);
                        finish();
                    } else {
                        Class<?> purchaseCls;
                        if (type.equals("新品收货单")) {
                            List<VirtualProduct> virtual_pro_list = order.virtual_pro_list;
                            purchaseCls = VirtualPurchaseActivity.class;
                            // 新品收货单 orders pass the package JSON and database id, and pass
                            // supplier_id both as ids and as EXTRA_SUPPLIER_ID.
                            Map<String, String> extra = map("EXTRA_DATA_JSON", order.package_json);
                            extra.put("EXTRA_ORDER_DB_ID", order.getDbId());
                            extra.put("EXTRA_SUPPLIER_ID", supplier_id);

                            // Checking the box fires its listener, which clears mCurSupplier and
                            // makes the supplier optional before goToTargetActivity reads them;
                            // the flag is only ever turned on here, never off.
                            if (!cbSplitSupplier.isChecked() && order.split_order) {
                                cbSplitSupplier.setChecked(true);
                            }
                            goToTargetActivity(order.remark, "供应商", supplier_id, toJson(virtual_pro_list), purchaseCls, extra);
                        } else {
                            Map<String, String> extra = new HashMap<>();
                            extra.put("EXTRA_ORDER_DB_ID", order.getDbId());
                            purchaseCls = fromVirtual() ? VirtualPurchaseActivity.class : PurchaseActivity.class;
                            if (!cbSplitSupplier.isChecked() && order.split_order) {
                                cbSplitSupplier.setChecked(true);
                            }
                            // getSelectedIds is evaluated after the checkbox update above, so it
                            // reflects any supplier cleared by that listener.
                            goToTargetActivity(order.remark, "供应商", getSelectedIds(), toJson(prolist),
                                    purchaseCls, extra);
                        }
                    }
                }

                @Override
                public void onDeleteClick(Order order) {
                    // Removal happens only after confirmation; removing the last order hides the
                    // section instead of refreshing the empty list.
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

    @SuppressWarnings("unused")
    public void onEventMainThread(ScanGunKeyEvent event) {
        // Scan-gun events are ignored while another screen is in front.
        if (!isFront()) {
            return;
        }
        onScanSuccess(event.code);
    }

    @Override
    public void onScanSuccess(String code) {
        if (isEmpty(code)) {
            return;
        }

        ProPoolSuper.get().findProByCode(code, new ProPoolSuper.GetProductListener() {
            @Override
            public void onGetProduct(Product product) {
                // A scan only chooses the supplier of the matched product; not-found and
                // multi-match results leave the selection unchanged.
                Supplier supplier = ShopConfUtils.get().getSupplierById(product.supplier_id);
                if (notEmpty(supplier)) {
                    toast("已选择供应商：" + supplier.getName());
                    setSupplier(supplier);
                }
            }

            @Override
            public void onProductNotFind(int type, String code) {

            }

            @Override
            public void onGetProductByMultiCode(ArrayList<Product> proList) {

            }
        });
    }
}
