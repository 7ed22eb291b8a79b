/*
 * Builds a stock order from scanned or searched products and submits it. The order types are the
 * plain ones (进货, 退货, 订货) and the shop-to-shop goods-flow types 要货 and 配货. Products arrive from
 * the camera, a scan gun (broadcast or EventBus key event), search results or ProSelectEvent, and
 * all of them funnel into onScanSuccess, preAddPro or addToList. These methods insert into
 * mListPro, newest first. Each change is mirrored to a local draft by save2db under the id from
 * getOrderDbId, and a successful submit clears the list and removes that draft. initView relies on
 * initData having already set mPurchaseType and mListPro.
 */
package cn.ke51.ride.helper.view.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.ke51.ride.helper.App;
import cn.ke51.ride.helper.Global;
import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.bean.core.Supplier;
import cn.ke51.ride.helper.bean.event.ProSelectEvent;
import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.bean.model.InventoryPro;
import cn.ke51.ride.helper.bean.result.ApiResponse;
import cn.ke51.ride.helper.bean.result.BaseResult;
import cn.ke51.ride.helper.bean.result.CommitPurchaseOrderResult;
import cn.ke51.ride.helper.bean.result.GetShopStockResult;
import cn.ke51.ride.helper.bean.result.SettingResult;
import cn.ke51.ride.helper.broacast.BarcodeCallback;
import cn.ke51.ride.helper.broacast.ScanGunEventBroadcastReceiver;
import cn.ke51.ride.helper.net.http.CallbackPro;
import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.net.http.utils.ParamsMap;
import cn.ke51.ride.helper.task.Task;
import cn.ke51.ride.helper.task.TaskManager;
import cn.ke51.ride.helper.util.DecimalUtil;
import cn.ke51.ride.helper.util.HangUpManager;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.util.ProPoolSuper;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.util.SoundUtils;
import cn.ke51.ride.helper.view.adapter.recycleapter.SimpleRecycleViewAdapter;
import cn.ke51.ride.helper.view.widget.ZxingScanView;
import cn.ke51.ride.helper.view.widget.dialog.AlertDialog;
import cn.ke51.ride.helper.view.widget.dialog.ProListDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.ToStringSerializer;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PurchaseActivity extends MultiFunctionActivity implements BarcodeCallback {
    @BindView(R.id.rv_pro)
    RecyclerView rvPro;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_content)
    RelativeLayout rlContent;
    @BindView(R.id.tv_stat_num)
    TextView tvStatNum;
    @BindView(R.id.tv_stat_cost_price)
    TextView tvStatCostPrice;
    @BindView(R.id.zxing_view)
    ZxingScanView zxingView;
    @BindView(R.id.tv_title4)
    TextView tvTitle4;

    /**
     * Products on the order, with the newest at index 0; the adapter, the totals, save2db and both
     * submit paths all read this same list.
     */
    private List<Product> mListPro;
    private SimpleRecycleViewAdapter<Product> mAdapter;
    private String mRemark;
    private Supplier mSelectedSupplier;
    /**
     * Product ids that the server returned after refusing a want order; the adapter paints rows
     * whose proid is in this array, and it stays null until such a refusal.
     */
    private JSONArray mListNoContains;
    private String mPurchaseType;
    private String mRangeType;
    private String mIds;
    private String mFromShopId;
    private String mToShopId;
    private SettingResult.Result mSettingList;

    @Override
    protected void initData() {
        mListPro = new ArrayList<>();
        initScanGun();

        mRemark = getStringExtra("EXTRA_RANGE_REMARK");
        mRangeType = getStringExtra("EXTRA_RANGE_TYPE");
        mPurchaseType = getStringExtra("EXTRA_PURCHASE_TYPE");
        mFromShopId = getStringExtra("EXTRA_FROM_SHOP_ID");
        mToShopId = getStringExtra("EXTRA_TO_SHOP_ID");
        mSettingList = ShopConfUtils.get().getSettingList();
        // Goods-flow orders need both a sending and a receiving shop id; when either is missing,
        // the screen is closed with a toast.
        if(isGoodsFlowOrder() && (isEmpty(mFromShopId) || isEmpty(mToShopId))){
            toast("门店编号为空");
            finish();
        }

        // A non-empty range type also turns on the supplier check in preAddPro.
        if (notEmpty(mRangeType)) {
            mIds = getStringExtra("EXTRA_IDS");
        }
        if (isEmpty(mPurchaseType)) {
            toast("未知的订单类型");
        }

        // A draft id passed in is reused by getOrderDbId, so later saves and the final removal
        // address that same draft.
        dbId = getStringExtra("EXTRA_ORDER_DB_ID");
        String jsonSupplier = getStringExtra("EXTRA_SUPPLIER");
        if (notEmpty(jsonSupplier)) {
            mSelectedSupplier = JsonUtil.fromJson(jsonSupplier, Supplier.class);
        }
        String json = getStringExtra("EXTRA_PRO_LIST_JSON");
        if (notEmpty(json)) {
            // The anonymous ArrayList subclass exposes ArrayList<Product> as its generic
            // superclass, which gives fromJson the element type.
            List<Product> list = fromJson(json, new ArrayList<Product>() {
            }.getClass().getGenericSuperclass());
            if (notEmpty(list)) {
                mListPro.addAll(list);
                // The passed list is saved at once, so the draft exists under its id even before
                // the first edit.
                save2db();
            }
        }
        EventBus.getDefault().register(this);
    }

    private boolean isGoodsFlowOrder() {
        return isWant() || isDelivery();
    }

    private boolean isDelivery() {
        // Compares the type text exactly, and reads mPurchaseType, so it only gives a result after
        // initData has set that field.
        return mPurchaseType.equals("配货");
    }

    private boolean isWant() {
        return mPurchaseType.equals("要货");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_purchase);
        ButterKnife.bind(this);

        tvTitle.setText(mPurchaseType);
        if (isGoodsFlowOrder()) {
            // Goods-flow rows are priced by gprice instead of cost_price, so the column header
            // changes to match.
            tvTitle4.setText("小计");
        }
        statusBarLightMode();


        setupAdapter();
        // initScanner touches bound views, so it must come after ButterKnife.bind; refreshUI calls
        // mAdapter, so setupAdapter must come first.
        initScanner();
        refreshUI();
        addHideView();
    }

    private void setupAdapter() {
        (mAdapter = new SimpleRecycleViewAdapter<Product>(this, mListPro, R.layout.item_purchase_pro) {
            final int mColorWarning = Color.parseColor("#FF6600");

            @Override
            protected void setup(SimpleRecyclerHolder holder, int position, final Product data) {
                TextView tvName = holder.findView(R.id.item_tv_name);
                TextView tvBarCode = holder.findView(R.id.item_tv_bar_code);
                TextView tvSupplier = holder.findView(R.id.item_tv_supplier);
                TextView tvNum = holder.findView(R.id.item_tv_num);
                TextView tvTotal = holder.findView(R.id.item_tv_total);

                // Rows are numbered in reverse order: with 3 products, position 0 (the newest)
                // shows 3 and the oldest shows 1, so each number stays tied to the order the
                // products were added.
                tvName.setText((mListPro.size() - position) + "." + data.name);
                String barCode = data.bar_code;
                tvBarCode.setText("条码:" + barCode);
                tvBarCode.setVisibility(isEmpty(barCode) ? View.GONE : View.VISIBLE);

                float num = data.num;
                tvSupplier.setText(data.supplier_name);
                // The quantity shown includes gifts, but the total below uses num only: num 5 and
                // gift_num 1 show 6, and at price 2.5 the total is 12.5.
                tvNum.setText(DecimalUtil.format3(data.gift_num + num));
                float price = data.cost_price;
                if (isGoodsFlowOrder()) {
                    price = data.gprice;
                }
                // Both branches set the background, because a recycled row could otherwise keep
                // the warning color of another product.
                if (isWant()) {
                    View viewRoot = holder.getRootView();
                    if (mListNoContains != null && mListNoContains.contains(data.proid)) {
                        viewRoot.setBackgroundColor(mColorWarning);
                    } else {
                        viewRoot.setBackgroundResource(R.color.white);
                    }
                }
                tvTotal.setText(Global.HIDE_COST_PRICE ? "****" : DecimalUtil.format4(price * num));

                // The long press is consumed, so no click follows it.
                holder.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        alert("是否删除该商品：" + data.name, () -> {
                            // List.remove matches by Product.equals, the same test that preAddPro
                            // and addToList use to prevent duplicate rows.
                            mListPro.remove(data);
                            refreshUI();
                            save2db();
                        });
                        return true;
                    }
                });
            }
        }).setOnItemClickListener(new SimpleRecycleViewAdapter.OnItemClickListener<Product>() {
            @Override
            public void onItemClick(Product data, int position) {
                // A tap opens the editor directly, with no prompt.
                jump2Edit(data, false);
            }
        });
        rvPro.setAdapter(mAdapter);
        rvPro.setLayoutManager(new LinearLayoutManager(this));
        rvPro.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    /**
     * With alertForAlreadyExist set, the user is asked first, and confirming calls back with
     * false; the search screen is also closed. With false, the editor opens for request 513 and
     * receives the product JSON plus its hashCode as EXTRA_ID, which onActivityResult uses to find
     * the row again.
     */
    private void jump2Edit(Product data, boolean alertForAlreadyExist) {
        if (alertForAlreadyExist) {
            alert("商品已经录入，是否修改?", () -> jump2Edit(data, false));
            finishAct(SearchProActivity.class);
        } else {
            goToActivityForResult(ProductEditActivity.class, map("EXTRA_PRO_JSON", JsonUtil.toJson(data))
                    .add("EXTRA_ID", data.hashCode())
                    .add("EXTRA_ORDER_TYPE", mPurchaseType)
                    .add("EXTRA_ALREADY", "true"), 513);
        }
    }

    private ScanGunEventBroadcastReceiver barcodeReceiver;

    private void initScanner() {
        try {
            // The receiver is given this activity as its BarcodeCallback, and onDestroy
            // unregisters it.
            barcodeReceiver = new ScanGunEventBroadcastReceiver(this);
            IntentFilter filter = new IntentFilter("android.intent.ACTION_DECODE_DATA");
            registerReceiver(barcodeReceiver, filter);

            // With a scan gun the camera view is hidden. Without one, the content and list are
            // made partly transparent, and the delegate below feeds camera results into
            // onScanSuccess.
            if (App.hasScanGun()) {
                zxingView.setVisibility(View.GONE);
            } else {
                rlContent.setAlpha(0.95f);
                rvPro.setAlpha(0.9f);
                zxingView.setDelegate(new QRCodeView.Delegate() {
                    @Override
                    public void onScanQRCodeSuccess(final String barcode) {

                        // Scan callbacks that arrive after the activity is destroyed are dropped.
                        if (isDestroyed())
                            return;

                        // A barcode is handled only when zxingView.isWake accepts it, and respite
                        // is called with that barcode before it is handled.
                        if (zxingView.isWake(barcode)) {
                            zxingView.respite(barcode);
                            // onScanSuccess shows dialogs and changes the list, so it is posted to
                            // the UI thread.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    onScanSuccess(barcode);
                                }
                            });
                        }
                    }

                    @Override
                    public void onCameraAmbientBrightnessChanged(boolean isDark) {

                    }

                    @Override
                    public void onScanQRCodeOpenCameraError() {

                    }
                });

            }
        } catch (Exception e) {
            // A failure while registering the receiver or setting up the camera is only logged,
            // and the screen carries on without that input.
            e.printStackTrace();
        }
    }

    @OnClick({R.id.iv_close, R.id.tv_commit, R.id.rl_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                // Leaving with products asks first and saves the draft on confirm; an empty list
                // leaves without saving anything.
                if (notEmpty(mListPro)) {
                    alert("订单未完成，是否返回？（未完成订单会保存）", () -> {
                        save2db();
                        toast("订单已保存");
                        finish();
                    });
                } else {
                    finish();
                }
                break;
            case R.id.tv_commit:
                // Submission waits for the confirm button, and the order type then chooses between
                // the goods-flow endpoint and the purchase endpoint.
                new AlertDialog(this) {
                    @Override
                    public void onConfirm() {
                        if (isGoodsFlowOrder()) {
                            commitGoodsFlowOrder();
                        } else {
                            commitPurchaseOrder();
                        }
                    }
                }.setTitle("提示").setConfirmText("提交").setCancel("取消").setHint("是否确认提交？").show();
                break;
            case R.id.rl_search:
                // The chosen products come back as request 514 with result 771, which
                // onActivityResult handles.
                goToActivityForResult(SearchProActivity.class, map("EXTRA_SELECT_MODE", Global.SELECT_MODE), 514);
                break;
        }
    }

    private void commitGoodsFlowOrder() {
        if (isEmpty(mFromShopId)) {
            toast("shopId不能为空");
            return;
        }
        JSONObject json = new JSONObject();
        if (isEmpty(mListPro)) {
            toast("未选择商品");
            return;
        }

        Object dataPro;
        {
            List<InventoryPro> list = new ArrayList<>();
            // Want lines get inventory type 8 and delivery lines get 9. The list is reversed so
            // the oldest product is sent first, which undoes the newest-first order of mListPro.
            int inventoryType = isWant() ? 8 : 9;
            for (Product product : mListPro) {
                list.add(new InventoryPro(product, inventoryType));
            }
            Collections.reverse(list);
            // Values of the registered numeric types are written as JSON strings. Serializing and
            // parsing back then yields a JSONArray that can be nested under prolist.
            SerializeConfig config = new SerializeConfig();
            config.put(Number.class, ToStringSerializer.instance);//数字类型转字符串（包含浮点型）
            config.put(Long.class, ToStringSerializer.instance);//长整型转字符串
            config.put(Float.class, ToStringSerializer.instance);//浮点型转字符串
            config.put(Long.class, ToStringSerializer.instance);//长整型转字符串
            config.put(BigDecimal.class, ToStringSerializer.instance);//大浮点型转字符串
            dataPro = JSONObject.parseArray(JSONObject.toJSONString(list, config));
        }
        if (notEmpty(mRemark)) {
            json.put("remark", mRemark);
        }
        if (notEmpty(mSelectedSupplier)) {
            json.put("supplier_id", mSelectedSupplier.id);
            json.put("supplier_name", mSelectedSupplier.name);
        }
        json.put("from_shop_id", mFromShopId);
        // from_shop_id is sent for both types, while the other shop goes under shop_id for want
        // orders and under to_shop_id for delivery orders.
        if (isWant()) {
            json.put("shop_id", mToShopId);
        } else if (isDelivery()) {
            json.put("to_shop_id", mToShopId);
        }
        json.put("deliver_time", getStringExtra("EXTRA_DATE"));

        showProgressDialog();
        json.put("prolist", dataPro);
        CallbackPro<ApiResponse<JSONObject>> callback = new CallbackPro<ApiResponse<JSONObject>>() {
            @Override
            public void success(ApiResponse<JSONObject> result) {
                dismissProgressDialog();

                // On success the list is cleared and the draft removed before any follow-up
                // dialog. A want order the server refused (success false) keeps both.
                if (result.isSucceed()) {
                    if (!isWant() || result.result.getBoolean("success")) {
                        mListPro.clear();
                        refreshUI();
                        toast(mPurchaseType + "单提交成功");
                        HangUpManager.get().rm(getOrderDbId());
                    }
                    // For want orders result.result carries success and return. On false, return
                    // lists the product ids the sending shop lacks, and refreshUI paints those
                    // rows. On true, return is the order number that the audit call sends with
                    // status pass.
                    if(isWant()){
                        JSONObject resultJson = result.result;
                        if(!resultJson.getBoolean("success")){
                            toast("包含发货门店不存在的商品");
                            mListNoContains = resultJson.getJSONArray("return");
                            refreshUI();
                        }else{
                            // Every answer ends the screen: an audit that passes, fails or hits a
                            // network error finishes, and choosing 以后 finishes directly.
                            alert("提交成功", "是否立刻审核", "以后", "审核", new OnConfirmListener() {
                                @Override
                                public void ok() {
                                    showProgressDialog();
                                    ParamsMap param = map("status", "pass")
                                            .add("no", resultJson.getString("return"));
                                    HttpManager.getTp5Api().demandOrderAudit(param).enqueue(new CallbackPro<BaseResult>() {
                                        @Override
                                        public void success(BaseResult result) {
                                            dismissProgressDialog();
                                            if(result.isSucceed()){
                                                toast("审核成功");
                                            }else{
                                                toast("审核失败："+result.errmsg);
                                            }
                                            finish();
                                        }

                                        @Override
                                        public void failure(ErrorType type, int errCode) {
                                            dismissProgressDialog();
                                            toast("网络不给力");
                                            finish();
                                        }
                                    });
                                }
                            }, view -> finish());
                        }
                    }else{
                        // A delivery order finishes right after a successful submit.
                        finish();
                    }
                } else {
                    toast(result);
                }
            }

            @Override
            public void failure(ErrorType type, int errCode) {
                dismissProgressDialog();
                toast("网络不给力");
            }

            @Override
            public void success(BaseResult result) {
            }
        };
        // This method is only reached for want or delivery orders, so exactly one branch posts,
        // with the JSON wrapped under the key order.
        if (isWant()) {
            HttpManager.getTp5Api().addDemandOrder(map("order", json)).enqueue(callback);
        } else if (isDelivery()) {
            HttpManager.getTp5Api().addDeliveryOrder(map("order", json)).enqueue(callback);
        }

    }

    private void commitPurchaseOrder() {
        ParamsMap param = map();
        if (isEmpty(mListPro)) {
            toast("未选择商品");
            return;
        }

        int inventoryType;
        {
            List<InventoryPro> list = new ArrayList<>();
            // Lines get inventory type 2 for 进货, 3 for 退货, and 1 for any other type such as 订货.
            inventoryType = 1;
            if (mPurchaseType.equals("进货")) {
                inventoryType = 2;
            } else if (mPurchaseType.equals("退货")) {
                inventoryType = 3;
            }
            for (Product product : mListPro) {
                list.add(new InventoryPro(product, inventoryType));
            }
            Collections.reverse(list);
            if (notEmpty(mRemark)) {
                param.add("remark", mRemark);
            }
            if (notEmpty(mSelectedSupplier)) {
                param.add("supplier_id", mSelectedSupplier.id);
                param.add("supplier_name", mSelectedSupplier.name);
            }
            showProgressDialog();
            param.add("type", mPurchaseType);
            // Unlike the goods-flow path, prolist is sent here as a JSON string rather than a
            // nested array.
            param.add("prolist", toJson(list));
            // The split flag asks the server to split the order through autoSplit; save2db reads
            // the same extra to set split_order on the draft.
            if (getStringExtra("EXTRA_SPLIT_BY_SUPPLIER").equals("true")) {
                param.add("autoSplit", "true");
            }
            HttpManager.getTp3Api().commitPurchaseOrder(param).enqueue(new CallbackPro<CommitPurchaseOrderResult>() {
                @Override
                public void success(CommitPurchaseOrderResult result) {
                    dismissProgressDialog();
                    if (result.isSucceed()) {
                        // The local stock pool is updated as "purchase" for "进货" and "refund" for
                        // "退货"; an order ("订货") moves no stock.
                        ProPoolSuper.get().updateStock(mListPro, mPurchaseType.equals("进货") ? "purchase" : mPurchaseType.equals("退货") ? "refund" : "");
                        mListPro.clear();
                        refreshUI();
                        toast(mPurchaseType + "单提交成功");
                        // The draft is removed only after the server accepts the order; on failure
                        // the list and the draft stay, so the user can retry.
                        HangUpManager.get().rm(getOrderDbId());
                        finish();
                    } else {
                        toast(result);
                    }
                }

                @Override
                public void success(BaseResult result) {
                }

                @Override
                public void failure(ErrorType type, int errCode) {
                    dismissProgressDialog();
                    toast("网络不给力");
                }
            });
        }
    }


    /**
     * Notifies the adapter and recomputes both totals from mListPro, so any code that changes the
     * list only needs to call this. The quantity total counts gifts but the cost total does not:
     * num 2, gift_num 1 and price 3 give a quantity of 3 and a cost of 6.
     */
    private void refreshUI() {
        mAdapter.notifyDataSetChanged();
        float totalNum = 0, totalCost = 0, price, num;
        boolean goodsFlowOrder = isGoodsFlowOrder();
        for (Product product : mListPro) {
            num = product.num;
            price = product.cost_price;
            if (goodsFlowOrder) {
                price = product.gprice;
            }
            totalCost += num * price;
            totalNum += num + product.gift_num;
        }
        tvStatNum.setText(DecimalUtil.format(totalNum));
        tvStatCostPrice.setText(Global.HIDE_COST_PRICE ? "****" : DecimalUtil.format(totalCost));
        cancelFocus();
    }

    @Override
    public void onScanSuccess(final String barcode) {
        // Camera, scan-gun events, broadcasts and onCreatePro all enter here; an empty code is
        // ignored before any dialog is shown.
        if (isEmpty(barcode)) {
            return;
        }
        showProgressDialog();
        ProPoolSuper.get().findProByCode(barcode, new ProPoolSuper.GetProductListener() {
            @Override
            public void onGetProduct(Product product) {
                dismissProgressDialog();
                preAddPro(product);
            }

            @Override
            public void onProductNotFind(int errCode, String errMsg) {
                dismissProgressDialog();
                SoundUtils.get().error();
                SoundUtils.get().vibrate();
                if (isEmpty(errMsg))
                    errMsg = "找不到商品，请检查条码:" + barcode;
                // Only 进货 and 订货 orders may offer to create a missing product, and only when the
                // shop setting purchase_order_new_additions is not 否; other types just show the
                // message.
                if (mPurchaseType.equals("进货") || mPurchaseType.equals("订货")) {
                    if (mSettingList.getPurchase_order_new_additions().equals("否")) {
                        toast("没有新品添加权限,请前往后台设置！");
                    } else {
                        alert(errMsg, "去添加", () -> gotoCreateProduct(barcode));
                    }
                } else {
                    toast(errMsg);
                }
            }

            @Override
            public void onGetProductByMultiCode(ArrayList<Product> products) {
                dismissProgressDialog();
                // A single match skips the picker and its copy() is added.
                if (products.size() == 1) {
                    preAddPro(products.get(0).copy());
                } else {
                    // The picker is built once and reused. Its callback adds the chosen product
                    // and returns true, or prompts and returns false when nothing is chosen.
                    if (mDialogProList == null) {
                        mDialogProList = new ProListDialog(PurchaseActivity.this, new ArrayList<>(), product -> {
                            if (product != null) {
                                preAddPro(product);
                                return true;
                            } else {
                                toast("请选择商品");
                                return false;
                            }
                        });
                    }
                    // A multi-match scan that arrives while the picker is open is refused, so the
                    // list under review is not replaced.
                    if (mDialogProList.isShowing()) {
                        toast("请确认后再继续操作");
                    } else {
                        mDialogProList.show();
                        mDialogProList.setTitle("商品列表（" + barcode + "）");
                        mDialogProList.replace(products);
                    }
                }
            }
        });
    }

    private ProListDialog mDialogProList;

    @SuppressWarnings("unused")
    public void onEventMainThread(ScanGunKeyEvent event) {
        // Key events are dropped unless isFront holds, so the code is only handled while this
        // screen is in front.
        if (!isFront())
            return;
        onScanSuccess(event.code);
    }

    private void preAddPro(final Product pPreAdd) {
        try {
            // A product without isEnableGxStock is rejected by throwing into the catch below,
            // which shows the message and plays the error sound.
            if (!pPreAdd.isEnableGxStock()) {
                throw new Exception(pPreAdd.name + "未开启库存管理");
            }
            Product exist = null;
            for (Product product : mListPro) {
                if (product.equals(pPreAdd)) {
                    exist = product;
                    break;
                }
            }
            // A new product on a ranged order whose supplier_id differs from the chosen supplier
            // needs confirmation. Confirming overwrites its supplier with the chosen one and calls
            // preAddPro again, which then passes this check.
            if (isEmpty(exist) && notEmpty(mRangeType) && notEmpty(mSelectedSupplier) && !mSelectedSupplier.getId().equals(pPreAdd.supplier_id)) {
                alert("该商品不属于所选供应商:" + mSelectedSupplier.getName() + "\r\n商品:" + pPreAdd.name, "添加", new OnConfirmListener() {
                    @Override
                    public void ok() {
                        pPreAdd.supplier_id = mSelectedSupplier.getId();
                        pPreAdd.supplier_name = mSelectedSupplier.getName();
                        preAddPro(pPreAdd);
                    }
                });
                SoundUtils.get().error();
                SoundUtils.get().vibrate();
                finishAct(SearchProActivity.class);
            } else {
                // An equal product already listed is not added twice; the user is prompted instead
                // to edit the existing row.
                if (exist != null) {
                    SoundUtils.get().alert();
                    SoundUtils.get().vibrate();
                    jump2Edit(exist, true);
                } else {
                    // A new product goes in at index 0, and the editor opens for it at once.
                    mListPro.add(0, pPreAdd);
                    afterAdd(pPreAdd);

                    jump2Edit(pPreAdd, false);
                    SoundUtils.get().beep();
                    SoundUtils.get().vibrate();

                    toast("商品：" + pPreAdd.name + " 已录入");
                    refreshUI();
                }
            }
        } catch (Exception e) {
            toast(e.getMessage(), true);
            SoundUtils.get().error();
            SoundUtils.get().vibrate();
            e.printStackTrace();
            // When another screen is in front, the search screen is closed after the error.
            if (!isFront()) {
                finishAct(SearchProActivity.class);
            }
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // An edit result (513 with 769) names its row by the hashCode sent in jump2Edit. The row
        // is found only if its hashCode still matches, and it then takes the edited fields through
        // trans.
        if (513 == reqCode && data != null) {
            if (resultCode == 769) {
                String id = data.getStringExtra("EXTRA_ID");
                final String json = data.getStringExtra("EXTRA_PRO_JSON");
                if (notEmpty(json)) {
                    Product change = JsonUtil.fromJson(json, Product.class);
                    if (change != null) {
                        for (Product product : mListPro) {
                            if (id.equals("" + product.hashCode())) {
                                product.trans(change);
                                refreshUI();
                                save2db();
                                break;
                            }
                        }
                    }
                }
            }
        } else if (514 == reqCode) {
            // A single search result takes the full preAddPro path, with its prompts and the
            // editor. Several results are reversed and merged one by one, with a zero num raised
            // to 1. For example, [A,B,C] becomes C, B, A, each inserted at index 0, so the list
            // ends A, B, C on top.
            if (771 == resultCode) {
                String json = data.getStringExtra("EXTRA_PRO_LIST_JSON");
                if (notEmpty(json)) {
                    ArrayList<Product> list = JsonUtil.fromJson(json, new TypeToken<ArrayList<Product>>() {
                    }.getType());
                    if (notEmpty(list)) {
                        if (list.size() == 1) {
                            preAddPro(list.get(0));
                        } else {
                            Collections.reverse(list);
                            for (Product product : list) {
                                if (product.num == 0) {
                                    product.num = 1;
                                }
                                addToList(product);
                            }
                        }

                        refreshUI();
                    }
                }
            }
        }
    }

    /**
     * Unlike preAddPro, no supplier check runs and no editor opens. A duplicate is merged by
     * adding its num to the row already listed.
     */
    private void addToList(Product pAdd) {
        if (!pAdd.isEnableGxStock()) {
            toast(pAdd.name + "未开启库存管理", true);
            SoundUtils.get().error();
            SoundUtils.get().vibrate();
            return;
        }

        boolean merge = false;
        for (Product product : mListPro) {
            if (product.equals(pAdd)) {
                merge = true;
                product.num += pAdd.num;
                break;
            }
        }

        if (!merge) {
            mListPro.add(0, pAdd);
        }
        // afterAdd runs for both new and merged products, so the draft is saved either way.
        afterAdd(pAdd);
    }

    /**
     * For goods-flow orders, stock at the sending shop is fetched by barcode and stored on the
     * product when it arrives. Fetch failures are ignored. save2db runs right away, without
     * waiting for the stock reply.
     */
    private void afterAdd(Product product) {
        if (isGoodsFlowOrder()) {
            String barCode = product.bar_code;
            if (!isEmpty(barCode)) {
                // The barcode is sent as a one-element list along with the sending shop id;
                // from_shop_stock is set only when the reply contains that exact barcode.
                ParamsMap param = map("bar_code", Arrays.asList(barCode))
                        .add("shop_id", mFromShopId);
                HttpManager.getTp5Api().getProStock(param).enqueue(new CallbackPro<GetShopStockResult>() {
                    @Override
                    public void success(GetShopStockResult result) {
                        if (result.isSucceed()) {
                            Map<String, Float> map = result.getStockMap();
                            if (map.containsKey(barCode)) {
                                product.from_shop_stock = map.get(barCode);
                            }
                        }
                    }

                    @Override
                    public void success(BaseResult result) {

                    }

                    @Override
                    public void failure(ErrorType type, int errCode) {

                    }
                });
            }
        }
        save2db();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ProSelectEvent event) {
        // A product picked elsewhere enters through the same checks and prompts as a scanned one.
        preAddPro(event.product);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With products listed, the back key never reaches super, so default back handling is
        // skipped, and the prompt fires once per press on key up. With an empty list it leaves.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && notEmpty(mListPro)) {
            if (event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
                alert("订单未完成，是否返回？（未完成订单会保存）", () -> {
                    save2db();
                    toast("订单已保存");
                    finish();
                });
            }
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    private String dbId;

    /**
     * A UUID is created the first time it is needed and kept, so every save and the final removal
     * in a session use the same id.
     */
    private String getOrderDbId() {
        if (TextUtils.isEmpty(dbId)) {
            dbId = UUID.randomUUID().toString();
        }
        return dbId;
    }

    /**
     * Builds an Order from the current list and saves it. Goods-flow orders keep the shop ids,
     * date and remark, while the others keep the remark and supplier; the title is the type
     * followed by 单. The put into HangUpManager runs as a sync task handed to TaskManager rather
     * than inside this call.
     */
    private void save2db() {
        Order order;
        if (isDelivery() || isWant()) {
            order = Order.newGoodsFlowOrder(mListPro, mFromShopId, mToShopId, mPurchaseType + "单",
                    getStringExtra("EXTRA_DATE"), mRemark);
        } else {
            order = new Order(mListPro, mPurchaseType + "单", mRemark, mSelectedSupplier);
        }
        order.db_id = getOrderDbId();

        if (getStringExtra("EXTRA_SPLIT_BY_SUPPLIER").equals("true"))
            order.split_order = true;
        TaskManager.get().addSyncTask(new Task() {
            @Override
            public void exec() throws Exception {
                HangUpManager.get().put(order);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera only runs on devices without a scan gun, matching initScanner, which hides
        // the view otherwise.
        if (!App.hasScanGun()) {
            zxingView.startSpot();
        }
    }

    @Override
    protected void onPause() {
        // The camera that onResume starts is released while another screen is in front.
        zxingView.stopCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the camera view and the receiver that initScanner registered.
        zxingView.onDestroy();
        unregisterReceiver(barcodeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreatePro(String barcode) {
        // The barcode handed back here goes through the normal scan lookup, so it is added like
        // any scanned code.
        onScanSuccess(barcode);
    }

    @Override
    public void onBarcodeScanned(String barcode) {
        // Broadcast barcodes are acted on only when App.isUrovoDevice() returns true and the code
        // is non-empty.
        if (App.isUrovoDevice()) {
            if (!barcode.isEmpty()) {
                onScanSuccess(barcode);
            }
        }
    }


}
