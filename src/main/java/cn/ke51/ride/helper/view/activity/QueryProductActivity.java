/*
 * Shows product details for scanned or searched codes, with the latest product in a header and
 * earlier ones in a list below. Codes arrive from the camera view, a scanner broadcast, EventBus
 * scan-gun events, onCreatePro and the search screen. All but the search result go through
 * onScanSuccess, which asks ProPoolSuper to resolve the code. Resolved products go to preAddPro,
 * which puts them at the head of mListPro, makes them mProLast, redraws through refreshUI and then
 * requests fresh stock for that product. mListPro and mProLast feed both the adapter and the
 * header, so each change to them is followed by refreshUI.
 */
package cn.ke51.ride.helper.view.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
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
import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.bean.model.PromotionPro;
import cn.ke51.ride.helper.bean.result.BaseResult;
import cn.ke51.ride.helper.bean.result.GetProByBarcodeResult;
import cn.ke51.ride.helper.bean.result.SettingResult;
import cn.ke51.ride.helper.broacast.BarcodeCallback;
import cn.ke51.ride.helper.broacast.ScanGunEventBroadcastReceiver;
import cn.ke51.ride.helper.net.http.CallbackPro;
import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.util.DecimalUtil;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.util.ProPoolSuper;
import cn.ke51.ride.helper.util.PromotionUtils;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.util.SoundUtils;
import cn.ke51.ride.helper.view.adapter.recycleapter.SimpleRecycleViewAdapter;
import cn.ke51.ride.helper.view.widget.ZxingScanView;
import cn.ke51.ride.helper.view.widget.dialog.OnListPickerConfirmListener;
import cn.ke51.ride.helper.view.widget.dialog.ProListDialog;

import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 商品查询
 */
public class QueryProductActivity extends MultiFunctionActivity implements BarcodeCallback {

    @BindView(R.id.tv_no)
    TextView tvNo;
    @BindView(R.id.tv_barcode)
    TextView tvBarcode;
    @BindView(R.id.tv_tip_business_type)
    TextView tvBusinessType;
    @BindView(R.id.tv_cost_price)
    TextView tvCostPrice;
    @BindView(R.id.tv_sale_price)
    TextView tvSalePrice;
    @BindView(R.id.tv_vip_price)
    TextView tvVipPrice;
    @BindView(R.id.tv_stock)
    TextView tvStock;
    @BindView(R.id.ll_promotion_info)
    LinearLayout llPromotionInfo;
    @BindView(R.id.tv_promotion_price)
    TextView tvPromotionPrice;
    @BindView(R.id.tv_promotion_end_time)
    TextView tvPromotionTime;
    @BindView(R.id.tv_supplier_name)
    TextView tvSupplierName;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.ll_produce_date)
    View llProduceDate;
    @BindView(R.id.tv_produce_date)
    TextView tvProduceDate;

    @BindView(R.id.zxing_view)
    ZxingScanView zxingView;
    @BindView(R.id.rv_recent)
    RecyclerView rvRecord;
    /**
     * The adapter draws rows straight from mListPro, which is assigned once and then only mutated
     * in place and notified.
     */
    private SimpleRecycleViewAdapter<Product> mAdapter;
    /**
     * Holds the newest or most recently re-scanned product at index 0.
     */
    private List<Product> mListPro;
    private PromotionUtils mPromotionUtils;
    // 最近一次查询的商品，显示在顶部
    private Product mProLast;
    /**
     * Shop settings read once in initData; onProductNotFind consults them to decide whether new
     * products may be added.
     */
    private SettingResult.Result mSettingList;
    /**
     * Created on the first multi-match and reused for later ones.
     */
    private ProListDialog mDialogProList;
    @BindView(R.id.tv_qgp)
    TextView tvQgp;
    @BindView(R.id.tv_specs)
    TextView tvSpecs;
    /**
     * Registered in initScanner and unregistered in onDestroy.
     */
    private ScanGunEventBroadcastReceiver barcodeReceiver;

    @Override
    protected void initData() {
        mPromotionUtils = PromotionUtils.get();
        // The list must exist before setupAdapter hands it to the adapter.
        mListPro = new ArrayList<>();
        mSettingList = ShopConfUtils.get().getSettingList();
        initScanGun();
        // Registration lets onEventMainThread receive posted ScanGunKeyEvent objects.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_query_product);
        // Binding must follow setContentView, since views are looked up in the layout just set;
        // setupAdapter and initScanner then use the bound rvRecord and zxingView.
        ButterKnife.bind(this);
        statusBarLightMode();
        setupAdapter();
        initScanner();
    }


    /**
     * Each row repeats the header's fields for one product, and clicking a row opens that
     * product's detail screen.
     */
    private void setupAdapter() {
        (mAdapter = new SimpleRecycleViewAdapter<Product>(this, mListPro, R.layout.item_product_detail_recent) {
            @Override
            protected void setup(SimpleRecyclerHolder holder, int position, Product data) {

                TextView tvName = holder.findView(R.id.item_tv_name);
                TextView tvBusinessType = holder.findView(R.id.item_tv_business_type);
                TextView tvBarCode = holder.findView(R.id.item_tv_bar_code);
                TextView tvNo = holder.findView(R.id.item_tv_no);
                TextView tvCostPrice = holder.findView(R.id.item_tv_cost_price);
                TextView tvSalePrice = holder.findView(R.id.item_tv_sale_price);
                TextView tvVipPrice = holder.findView(R.id.item_tv_vip_price);
                TextView tvStock = holder.findView(R.id.item_tv_stock);
                TextView tvSupplierName = holder.findView(R.id.item_tv_supplier_name);

                LinearLayout llPromotionInfo = holder.findView(R.id.item_ll_promotion_info);
                TextView tvPromotionPrice = holder.findView(R.id.item_tv_promotion_price);
                TextView tvPromotionEndTime = holder.findView(R.id.item_tv_promotion_end_time);
                TextView tvQgp = holder.findView(R.id.tv_qgp);
                TextView tvSpecs = holder.findView(R.id.tv_specs);
                View llProduceDate = holder.findView(R.id.item_ll_produce_date);
                String proid = data.proid;
                tvName.setText(data.name);
                String bar_code = data.bar_code;
                String business_type = data.business_type;
                // An empty qgp or specification shows as a single dash.
                String qgp = TextUtils.isEmpty(data.qgp) ? "-" : data.qgp;
                String specs = TextUtils.isEmpty(data.specification) ? "-" : data.specification;
                tvQgp.setText(qgp);
                tvSpecs.setText(specs);
                // 商品条码
                tvBarCode.setText("商品条码：" + (isEmpty(bar_code) ? "- - - - - -" : bar_code));
                String serialnum = data.serialnum;
                tvNo.setText("编码：" + (isEmpty(serialnum) ? "- - - -" : serialnum));


                // The promotion cost price replaces the product's own cost when PromotionUtils
                // reports a cost promotion for this proid.
                float costPrice = data.cost_price;
                if (mPromotionUtils.isOnSaleCost(proid)) {
                    costPrice = mPromotionUtils.getPromotionCostPrice(proid);
                }

                // The business type "普通" is hidden just like an empty one; any other value is
                // shown.
                if (!TextUtils.isEmpty(business_type) && !business_type.equals("普通")) {
                    tvBusinessType.setVisibility(View.VISIBLE);
                    tvBusinessType.setText(business_type);
                } else {
                    tvBusinessType.setVisibility(View.GONE);
                }
                // Cost uses format4 and other prices use format; when the global hide flag is set,
                // the value is masked with asterisks.
                tvCostPrice.setText(Global.HIDE_COST_PRICE ? "****" : DecimalUtil.format4(costPrice));
                // 销售价格
                tvSalePrice.setText(Global.HIDE_SALE_PRICE ? "****" : DecimalUtil.format(data.price));
                // 会员价格
                tvVipPrice.setText(!TextUtils.isEmpty(data.getVipPrice()) ?
                        DecimalUtil.format(data.getVipPrice()) : "-");
                // 库存
                tvStock.setText(DecimalUtil.format(data.stock));
                // 供应商
                String supplierName = data.supplier_name;
                if (TextUtils.isEmpty(supplierName)) supplierName = "";
                String supplierIdStr = data.supplier_id;
                // The supplier id is prefixed with no separator, e.g. id "S01" and name "Fresh"
                // give "S01Fresh"; with no id only the name shows, and a null name becomes empty.
                tvSupplierName.setText(!TextUtils.isEmpty(supplierIdStr) ? supplierIdStr + supplierName :
                        supplierName);
                // 促销
                if (mPromotionUtils.isOnSale(proid)) {
                    llPromotionInfo.setVisibility(View.VISIBLE);

                    PromotionPro pro = mPromotionUtils.getPromotionPro(proid);
                    tvPromotionPrice.setText(DecimalUtil.format(pro.getPromotionPrice()));
                    tvPromotionEndTime.setText(pro.promotion_price_end_time);
                } else {
                    llPromotionInfo.setVisibility(View.GONE);
                }
                // The produce-date row is hidden unless a date is present.
                if (!TextUtils.isEmpty(data.produce_date)) {
                    llProduceDate.setVisibility(View.VISIBLE);
                    ((TextView) holder.findView(R.id.item_tv_produce_date)).setText(data.produce_date);
                } else {
                    llProduceDate.setVisibility(View.GONE);
                }
            }
        }).setOnItemClickListener(new SimpleRecycleViewAdapter.OnItemClickListener<Product>() {
            @Override
            public void onItemClick(Product data, int position) {
                jump2Detail(data);
            }
        });
        rvRecord.setAdapter(mAdapter);
        rvRecord.setLayoutManager(new LinearLayoutManager(this));
        rvRecord.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    public void onScanSuccess(final String code) {
        // Each of the three callbacks below dismisses this progress dialog before acting on the
        // result.
        showProgressDialog();
        ProPoolSuper.get().findProByCode(code, new ProPoolSuper.GetProductListener() {
            @Override
            public void onGetProduct(Product pro) {
                dismissProgressDialog();
                Log.i("异步找到的商品信息", JsonUtil.toJson(pro));
                preAddPro(pro);
            }

            @Override
            public void onProductNotFind(int errCode, String msg) {
                dismissProgressDialog();
                SoundUtils.get().error();
                SoundUtils.get().vibrate();
                // Falls back to a message carrying the scanned code when the pool supplies none.
                if (isEmpty(msg)) msg = "找不到商品，请检查条码:" + code;

                // Only the setting value "是" offers the add button, which opens product creation
                // with this code; otherwise the user is only told that new-product permission is
                // missing.
                if (mSettingList.getPurchase_order_new_additions().equals("是")) {
                    alert(msg, "去添加", new OnConfirmListener() {
                        @Override
                        public void ok() {
                            gotoCreateProduct(code);
                        }
                    });
                } else {
                    toast("没有新品添加权限,请前往后台设置！");
                }
            }

            @Override
            public void onGetProductByMultiCode(ArrayList<Product> proList) {
                dismissProgressDialog();
                // A single match is added directly, using proList.get(0).copy() rather than the
                // pooled instance itself.
                if (proList.size() == 1) {
                    preAddPro(proList.get(0).copy());
                } else {
                    // The dialog is built once with an empty list; later matches fill it through
                    // replace.
                    if (mDialogProList == null) {
                        mDialogProList = new ProListDialog(QueryProductActivity.this, new ArrayList<Product>(), new OnListPickerConfirmListener<Product>() {
                            @Override
                            public boolean onConfirm(Product selectResult) {
                                if (selectResult != null) {
                                    preAddPro(selectResult);
                                    return true;
                                } else {
                                    toast("请选择商品");
                                    return false;
                                }
                            }
                        });
                    }
                    // A second multi-match while the picker is open is dropped with a toast,
                    // rather than overwriting the list the user is choosing from.
                    if (mDialogProList.isShowing()) {
                        toast("请确认后再继续操作");
                    } else {
                        mDialogProList.show();
                        mDialogProList.setTitle("商品列表（" + code + "）");
                        mDialogProList.replace(proList);
                    }
                }
            }
        });
    }


    /**
     * Brings an already-listed product to the top or inserts a new one there, with a different
     * sound for each case, then refreshes and requests live stock.
     */
    private void preAddPro(Product pro) {
        // 1.校验是否已经添加
        Product rst = null;
        // Duplicate detection relies on Product.equals; the stored object rst is kept, not the
        // newly found pro.
        for (Product curr : mListPro) {
            if (curr.equals(pro)) {
                rst = curr;
                break;
            }
        }
        if (rst != null) {
            SoundUtils.get().alert();
            mProLast = rst;
            // swap exchanges two positions rather than shifting: with [A, B, C] and C re-scanned,
            // the list becomes [C, B, A]. If rst is already first, index 0 swaps with itself.
            Collections.swap(mListPro, 0, mListPro.indexOf(rst));
        } else {
            SoundUtils.get().beep();
            mListPro.add(0, pro);
            mProLast = pro;
        }
        SoundUtils.get().vibrate();
        refreshUI();
        // 2.校验实时库存
        final Product last = mProLast;
        final String bar_code = last.bar_code;
        HttpManager.getTp3Api().queryProByBarcode(map("keyword", bar_code)).enqueue(new CallbackPro<GetProByBarcodeResult>() {
            @Override
            public void success(GetProByBarcodeResult data) {
                Product pro = data.getPro(bar_code);
                // Stock is written and the screen redrawn only for a succeeded reply with a
                // product for this bar code and a differing stock; failures and the BaseResult
                // callback keep the pool's values.
                if (data.isSucceed() && pro != null) {
                    if (pro.stock != last.stock) {
                        last.stock = pro.stock;
                        refreshUI();
                    }
                }
            }

            @Override
            public void success(BaseResult data) {
            }

            @Override
            public void failure(ErrorType errorType, int code) {
            }
        });
    }

    /**
     * Redraws both the list rows and the header, since they read mListPro and mProLast.
     */
    private void refreshUI() {
        mAdapter.notifyDataSetChanged();
        showHeader();
    }

    // 转到商品详情
    private void jump2Detail(Product pro) {
        // The product travels as JSON under EXTRA_PRO_JSON.
        goToActivity(ProductDetailActivity.class, map("EXTRA_PRO_JSON", JsonUtil.toJson(pro)));
    }

    /**
     * Fills the header from mProLast, or with placeholders and "暂无商品" before anything has been
     * scanned; promotion info is shown only when the product is on sale.
     */
    private void showHeader() {
        PromotionUtils ps = PromotionUtils.get();
        // no starts as a placeholder and is overwritten only by a non-empty serial number.
        String name, no = "- - - -", barcode, costPrice, salePrice, vipPrice, stock, supplier, businessType, qgp, specs, produce_date;
        if (mProLast != null) {
            String proid = mProLast.proid;
            name = mProLast.name;
            barcode = mProLast.bar_code;
            salePrice = DecimalUtil.format(mProLast.price);
            qgp= TextUtils.isEmpty(mProLast.qgp) ? "-" : mProLast.qgp;
            specs= TextUtils.isEmpty(mProLast.specification) ? "-" : mProLast.specification;
            vipPrice = TextUtils.isEmpty(mProLast.getVipPrice()) ? "-" : DecimalUtil.format(mProLast.getVipPrice());
            // Both branches leave produce_date non-null, so the isEmpty call below needs no null
            // check.
            produce_date= TextUtils.isEmpty(mProLast.produce_date) ? "" : mProLast.produce_date;
            costPrice = ps.isOnSaleCost(proid) ? DecimalUtil.format4(ps.getPromotionCostPrice(proid)) : DecimalUtil.format4(mProLast.cost_price);
            stock = DecimalUtil.format(mProLast.stock);
            supplier = mProLast.supplier_name;
            String ser_num = mProLast.serialnum;
            if (notEmpty(ser_num)) no = ser_num;
            if (ps.isOnSale(proid)) {
                PromotionPro pro = ps.getPromotionPro(proid);
                llPromotionInfo.setVisibility(View.VISIBLE);
                tvPromotionPrice.setText(DecimalUtil.format(pro.getPromotionPrice()));
                tvPromotionTime.setText(pro.promotion_price_end_time);
            } else {
                llPromotionInfo.setVisibility(View.GONE);
            }
            businessType = mProLast.business_type;
            // Same rule as the rows: an empty business type or "普通" becomes "", which hides the
            // label.
            if (TextUtils.isEmpty(businessType) || businessType.equals("普通"))
                businessType = "";
        } else {
            llPromotionInfo.setVisibility(View.GONE);
            name = "暂无商品";
            barcode = "- - - - - - -";
            costPrice = salePrice = vipPrice = stock = supplier = qgp = specs = "-";
            produce_date = businessType = "";
        }
        if (TextUtils.isEmpty(businessType)){
            tvBusinessType.setVisibility(View.GONE);
        }else{
            tvBusinessType.setVisibility(View.VISIBLE);
            tvBusinessType.setText(businessType);
        }
        tvSpecs.setText(specs);
        tvQgp.setText(qgp);
        tvName.setText(name);
        tvNo.setText("编码：" + no);
        tvBarcode.setText(barcode);
        tvCostPrice.setText(Global.HIDE_COST_PRICE ? "****" : costPrice);
        tvSalePrice.setText(Global.HIDE_SALE_PRICE ? "****" : salePrice);
        tvVipPrice.setText(vipPrice);
        tvStock.setText(stock);
        tvSupplierName.setText(supplier);
        if (!produce_date.isEmpty()) {
            llProduceDate.setVisibility(View.VISIBLE);
            tvProduceDate.setText(produce_date);
        } else {
            llProduceDate.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getHeadBarTitle() {
        return "商品查询";
    }

    /**
     * Preview opens details only after a product has been scanned; search asks for a single pick
     * under request code 514, handled in onActivityResult.
     */
    @OnClick({R.id.iv_close, R.id.ll_pro_preview, R.id.rl_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.ll_pro_preview:
                if (mProLast != null) jump2Detail(mProLast);
                break;
            case R.id.rl_search:
                goToActivityForResult(SearchProActivity.class, map("EXTRA_SELECT_MODE", "single"), 514);
                break;
        }
    }


    private void initScanner() {
        try {
            barcodeReceiver = new ScanGunEventBroadcastReceiver(this);
            // The receiver listens for the decode broadcast action and is registered whether or
            // not a scan gun is present.
            IntentFilter filter = new IntentFilter("android.intent.ACTION_DECODE_DATA");
            registerReceiver(barcodeReceiver, filter);

            // With a scan gun, the camera view is hidden and gets no delegate; without one, the
            // container and list are made slightly translucent and camera results are wired to
            // onScanSuccess.
            if (App.hasScanGun()) {
                zxingView.setVisibility(View.GONE);
            } else {
                findViewById(R.id.ll_container).setAlpha(0.95f);
                rvRecord.setAlpha(0.9f);
                zxingView.setDelegate(new QRCodeView.Delegate() {

                    @Override
                    public void onScanQRCodeSuccess(final String result) {
                        // 界面销毁后不再处理返回事件
                        if (isDestroyed())
                            return;
                        // Only results accepted by isWake are handled; respite(result) is then
                        // called, and runOnUiThread makes the lookup and its dialogs run on the
                        // main thread.
                        if (zxingView.isWake(result)) {
                            zxingView.respite(result);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onScanSuccess(result);
                                }
                            });
                        }
                        // 300ms后再继续开始扫码
                        zxingView.startSpotDelay(300);
                    }

                    @Override
                    public void onCameraAmbientBrightnessChanged(boolean isDark) {
                        // 环境亮度发生变化，isDark指示是否是黑暗环境
                    }

                    @Override
                    public void onScanQRCodeOpenCameraError() {
                        // 摄像头打开异常
                    }
                });
            }
        } catch (Exception e) {
            // A failure while registering or wiring the camera is only printed, leaving the screen
            // open without those inputs.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the search request with result code 771 is read; the JSON list is added only when
        // it holds exactly one product, while refreshUI runs for any non-empty JSON.
        if (requestCode == 514) {
            if (resultCode == 771) {
                String json = data.getStringExtra("EXTRA_PRO_LIST_JSON");
                if (notEmpty(json)) {
                    ArrayList<Product> added = JsonUtil.fromJson(json, new TypeToken<ArrayList<Product>>() {
                    }.getType());
                    if (notEmpty(added) && added.size() == 1) {
                        preAddPro(added.get(0));
                    }
                    refreshUI();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera scanning runs only without a scan gun, and restarts each time the screen returns
        // to the front.
        if (!App.hasScanGun()) zxingView.startSpot();
    }

    @Override
    protected void onPause() {
        // The camera that onResume starts is released while another screen is in front.
        zxingView.stopCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the camera view and removes the receiver registered in initScanner.
        zxingView.onDestroy();
        unregisterReceiver(barcodeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreatePro(String code) {
        // Codes from onCreatePro take the same lookup path as scans.
        onScanSuccess(code);
    }

    @Override
    public void onBarcodeScanned(String code) {
        // Broadcast codes are acted on only when App.isUrovoDevice() is true and the code is
        // non-empty.
        if (App.isUrovoDevice() && !code.isEmpty()) {
            onScanSuccess(code);
        }
    }

    /**
     * EventBus calls onEventMainThread on the main thread for each posted ScanGunKeyEvent; events
     * are ignored unless this screen is in front, so an instance in the background does not act on
     * them.
     */
    public void onEventMainThread(ScanGunKeyEvent event) {
        if (!isFront()) return;
        onScanSuccess(event.code);
    }
}
