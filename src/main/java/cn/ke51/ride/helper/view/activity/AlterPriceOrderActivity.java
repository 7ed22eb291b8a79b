/*
 * Builds a price-change order from products that arrive by camera scan, scan-gun events, the
 * barcode callback or the search screen. Every source ends in preAddPro, which checks the product
 * against the order's supplier and category, prices new products from the gross profit rates, and
 * opens the edit screen. The edited prices come back through onActivityResult. The list is kept
 * newest-first and saved to HangUpManager under a lazily created id. After a successful commit,
 * which posts old and new prices for each product, the same id is removed and the screen finishes.
 */
package cn.ke51.ride.helper.view.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.ke51.ride.helper.App;
import cn.ke51.ride.helper.Global;
import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Cate;
import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.bean.core.Supplier;
import cn.ke51.ride.helper.bean.event.ProSelectEvent;
import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.bean.model.AlterPriceProduct;
import cn.ke51.ride.helper.bean.result.BaseResult;
import cn.ke51.ride.helper.bean.result.CommitPurchaseOrderResult;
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
import cn.ke51.ride.helper.view.widget.KeyboardView;
import cn.ke51.ride.helper.view.widget.ZxingScanView;
import cn.ke51.ride.helper.view.widget.dialog.AlertDialog;
import cn.ke51.ride.helper.view.widget.dialog.OnListPickerConfirmListener;
import cn.ke51.ride.helper.view.widget.dialog.ProListDialog;

import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AlterPriceOrderActivity extends MultiFunctionActivity implements BarcodeCallback {

    /**
     * These five views are assigned by the view binder during initView.
     */
    ZxingScanView zxingView;
    RecyclerView rvPro;
    KeyboardView keyboard;
    RelativeLayout rlContent;
    TextView tvCommit;
    /**
     * 商品数据源集合
     */
    private List<AlterPriceProduct> mListPro;
    /**
     * Renders mListPro with index 0 as the most recently added product.
     */
    private SimpleRecycleViewAdapter<AlterPriceProduct> mAdapter;
    /**
     * 扫码枪事件广播
     */
    private ScanGunEventBroadcastReceiver barcodeReceiver;
    /**
     * When set, mSupplier and mCate make preAddPro ask before adding a product from another
     * supplier or category.
     */
    private Supplier mSupplier;
    private Cate mCate;
    private String mRemark;
    /**
     * Both rates are percentages; a value of zero or below leaves a new product's own prices
     * unchanged.
     */
    private float mGrossProfitRate;
    private float mVipPriceGrossProfitRate;
    /**
     * This is the HangUpManager key for this order. It is read from EXTRA_ORDER_DB_ID when a saved
     * order is reopened, and otherwise generated on first use by getOrderDbId.
     */
    private String dbId;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_alter_price_order);
        // Binding must come before setupAdapter and initScanner, because both of them use the
        // bound views.
        ButterKnife.bind(this);
        statusBarLightMode();
        setupAdapter();
        initScanner();
    }

    @Override
    protected void initData() {
        mListPro = new ArrayList<>();
        initScanGun();
        // All restore settings travel as one JSON string map. EXTRA_ORDER_DB_ID is only read when
        // that map parses to a non-null value.
        String mapJson = getStringExtra("EXTRA_MAP_JSON");
        if (notEmpty(mapJson)) {
            Map<String, String> map = JsonUtil.fromJson(mapJson, new TypeToken<Map<String, String>>() {
            }.getType());
            if (map != null) {
                if (map.containsKey("remark")) mRemark = map.get("remark");
                if (map.containsKey("gross_profit_rate"))
                    mGrossProfitRate = DecimalUtil.trim(map.get("gross_profit_rate"));
                if (map.containsKey("vip_price_gross_profit_rate"))
                    mVipPriceGrossProfitRate = DecimalUtil.trim(map.get("vip_price_gross_profit_rate"));
                if (map.containsKey("cate_id"))
                    mCate = ShopConfUtils.get().getCateById(map.get("cate_id"));
                if (map.containsKey("supplier_id"))
                    mSupplier = ShopConfUtils.get().getSupplierById(map.get("supplier_id"));
                dbId = getStringExtra("EXTRA_ORDER_DB_ID");
                if (map.containsKey("EXTRA_PRO_LIST_JSON")) {
                    String list_json = map.get("EXTRA_PRO_LIST_JSON");
                    if (notEmpty(list_json)) {
                        // The anonymous subclass captures ArrayList<AlterPriceProduct> as its
                        // generic superclass, so the parser knows the element type.
                        ArrayList<AlterPriceProduct> list = fromJson(list_json, new ArrayList<AlterPriceProduct>() {
                        }.getClass().getGenericSuperclass());
                        if (notEmpty(list)) {
                            mListPro.addAll(list);
                            // A restored list is saved straight away, under the restored dbId if
                            // one was given.
                            save2db();
                        }
                    }

                }
            }
        }
        // Registration enables the two onEventMainThread handlers below.
        EventBus.getDefault().register(this);
    }

    private void setupAdapter() {
        mAdapter = new SimpleRecycleViewAdapter<AlterPriceProduct>(this, mListPro, R.layout.item_alter_price_order_pro) {

            @Override
            protected void setup(SimpleRecyclerHolder holder, int pos, final AlterPriceProduct data) {
                TextView item_tv_name = holder.findView(R.id.item_tv_name);
                TextView item_tv_bar_code = holder.findView(R.id.item_tv_bar_code);
                TextView item_tv_supplier = holder.findView(R.id.item_tv_supplier);
                TextView item_tv_gross_profit_rate = holder.findView(R.id.item_tv_gross_profit_rate);
                TextView item_tv_price = holder.findView(R.id.item_tv_price);
                // Items are numbered from the bottom. With three items, position 0, the newest,
                // shows "3." and the oldest shows "1.".
                item_tv_name.setText(mListPro.size() - pos + "." + data.name);
                String bar_code = data.bar_code;
                item_tv_bar_code.setText("条码:" + bar_code);
                item_tv_bar_code.setVisibility(isEmpty(bar_code) ? View.GONE : View.VISIBLE);
                float costPrice = data.cost_price;
                float price = data.price;
                item_tv_supplier.setText(data.supplier_name);

                String grossProfitRate = "-";
                // The margin is computed as (price - cost) / price * 100. For example, price 10
                // and cost 8 give 20%. A zero price or a zero margin both show "-%".
                if (price != 0) {//得到毛利率 否则显示-
                    float pf = price - costPrice;
                    if (pf != 0) {
                        grossProfitRate = DecimalUtil.format(DecimalUtil.trim(pf / price * 100));
                    } else grossProfitRate = "-";
                }
                item_tv_gross_profit_rate.setText(grossProfitRate + "%");

                item_tv_price.setText(DecimalUtil.format(price));
                // A long press asks for confirmation and then removes the item from the in-memory
                // list only. The saved copy changes at the next save2db.
                holder.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        alert("是否删除该商品：" + data.name, () -> {
                            mListPro.remove(data);
                            refreshUI();
                        });
                        return true;
                    }
                });

            }
        };
        mAdapter.setOnItemClickListener(new SimpleRecycleViewAdapter.OnItemClickListener<AlterPriceProduct>() {
            @Override
            public void onItemClick(AlterPriceProduct data, int pos) {
                jump2Edit(data);
            }
        });
        rvPro.setAdapter(mAdapter);
        rvPro.setLayoutManager(new LinearLayoutManager(this));
        rvPro.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    private void jump2Edit(AlterPriceProduct data) {
        // EXTRA_ID carries the item's hashCode. onActivityResult for request 513 finds the item
        // again by comparing that value with each item's hashCode as text.
        goToActivityForResult(ProductAlterPriceActivity.class, map("EXTRA_PRO_JSON", JsonUtil.toJson(data)).add("EXTRA_ID", data.hashCode()), 513);
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                // With products listed, the close icon asks before saving and leaving; with an
                // empty list it simply finishes.
                if (notEmpty(mListPro)) {
                    alert("订单未完成，是否返回？（未完成订单会保存）", () -> {
                        save2db();
                        toast("订单已保存");
                        finish();
                    });
                    break;
                }
                finish();
                break;
            case R.id.rl_search:
                // The search screen's result comes back as request 514 and is handled in
                // onActivityResult.
                goToActivityForResult(SearchProActivity.class, map("EXTRA_SELECT_MODE", Global.SELECT_MODE), 514);
                break;
            case R.id.tv_commit:
                // Submission happens only after the user confirms the dialog.
                new AlertDialog(this) {
                    @Override
                    public void onConfirm() {
                        commit();
                    }
                }.setTitle("提示").setConfirmText("提交").setCancel("取消").setHint("是否确认提交？").show();
                break;
        }
    }

    private void refreshUI() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The id is created once and reused, so every save overwrites the same stored order and the
     * final removal targets it.
     */
    private String getOrderDbId() {
        if (TextUtils.isEmpty(dbId)) {
            dbId = UUID.randomUUID().toString();
        }
        return dbId;
    }

    private void save2db() {
        // The ids are captured now, but the product list and the rates are read when the queued
        // task runs. An order with no category or supplier is stored with empty ids.
        String cate_id = mCate != null ? mCate.id : "";
        String supplier_id = mSupplier != null ? mSupplier.id : "";
        TaskManager.get().addSyncTask(new Task() {
            @Override
            public void exec() {
                Order order = Order.newAlterPriceOrder(mListPro, mGrossProfitRate, mVipPriceGrossProfitRate, cate_id, supplier_id, mRemark);
                order.db_id = getOrderDbId();
                HangUpManager.get().put(order);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera scanner runs only on devices without a scan gun, matching the setup in
        // initScanner.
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
        zxingView.onDestroy();
        // This releases the receiver that initScanner registers.
        unregisterReceiver(barcodeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreatePro(String productCode) {
        // Codes from this hook follow the same path as a scanned code.
        onScanSuccess(productCode);
    }

    /**
     * 扫描
     */
    @Override
    public void onScanSuccess(final String productCode) {
        // Empty codes are ignored. Every listener callback closes the progress dialog shown here.
        if (isEmpty(productCode)) {
            return;
        }
        showProgressDialog();

        ProPoolSuper.get().findProByCode(productCode, new ProPoolSuper.GetProductListener() {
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
                if (isEmpty(errMsg)) {
                    errMsg = "找不到商品，请检查条码:" + productCode;
                }
                toast(errMsg);
            }

            @Override
            public void onGetProductByMultiCode(ArrayList<Product> productList) {
                dismissProgressDialog();
                // A single match is copied and added directly. Several matches are shown in one
                // reusable picker dialog, and a further scan while that dialog is open is refused
                // with a toast.
                if (productList.size() == 1) {//此处先判断商品多条码中是否只有一个 是就使用
                    preAddPro(productList.get(0).copy());
                } else {
                    if (mDialogProList == null)
                        mDialogProList = new ProListDialog(AlterPriceOrderActivity.this, new ArrayList<Product>(), new OnListPickerConfirmListener<Product>() {
                            @Override
                            public boolean onConfirm(Product data) {
                                if (data != null) {
                                    // Returning true tells the picker the choice was accepted.
                                    // Returning false with no selection keeps it open.
                                    preAddPro(data);
                                    return true;
                                } else {
                                    toast("请选择商品");
                                }
                                return false;
                            }
                        });

                    if (mDialogProList.isShowing()) {
                        toast("请确认后再继续操作");
                    } else {
                        mDialogProList.show();
                        mDialogProList.setTitle("商品列表（" + productCode + "）");
                        mDialogProList.replace(productList);
                    }
                }
            }
        });
    }

    public void onEventMainThread(ScanGunKeyEvent scanGunKeyEvent) {
        // Scan-gun events are dropped while this screen is not in front, so another open screen
        // does not also add the product here.
        if (!isFront()) return;
        onScanSuccess(scanGunKeyEvent.code);
    }

    public void onEventMainThread(ProSelectEvent proSelectEvent) {
        preAddPro(proSelectEvent.product);
    }

    /**
     * The picker is created on first use and then reused for later multi-code scans.
     */
    private ProListDialog mDialogProList;

    private void initScanner() {
        try {
            // The broadcast receiver is registered on every device. Only the camera setup below
            // depends on whether a scan gun is present.
            barcodeReceiver = new ScanGunEventBroadcastReceiver(this);
            IntentFilter intentFilter = new IntentFilter("android.intent.ACTION_DECODE_DATA");
            registerReceiver(barcodeReceiver, intentFilter);
            if (App.hasScanGun()) {
                zxingView.setVisibility(View.GONE);
                return;
            }
            rlContent.setAlpha(0.95f);
            rvPro.setAlpha(0.9f);
            zxingView.setDelegate(new QRCodeView.Delegate() {
                @Override
                public void onScanQRCodeSuccess(final String result) {
                    // A result delivered after destruction is dropped. Otherwise the code is
                    // handed on only when isWake accepts it, after respite(result) is called. The
                    // hand-off runs on the UI thread because it updates dialogs and the list.
                    if (isDestroyed()) {
                        return;
                    }
                    if (zxingView.isWake(result)) {
                        zxingView.respite(result);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onScanSuccess(result);
                            }
                        });

                    }
                    // Spotting restarts after 300 ms whether or not the result was accepted.
                    zxingView.startSpotDelay(300);
                }

                @Override
                public void onCameraAmbientBrightnessChanged(boolean isDark) {
                }

                @Override
                public void onScanQRCodeOpenCameraError() {
                }
            });

        } catch (Exception e) {
            // Any failure here is only logged, which can leave the receiver or the camera delegate
            // unset.
            e.printStackTrace();
        }
    }

    private void preAddPro(final Product product) {
        preAddPro(new AlterPriceProduct(product));
    }

    /**
     * Products count as the same when equals matches. A repeated product is not added again; it
     * plays an alert sound and opens the existing entry for editing.
     */
    private void preAddPro(final AlterPriceProduct product) {
        try {
            //同时要判断商品支不支持这个供应商采购
            AlterPriceProduct oldProduct = null;
            //取出已经添加过的同款商品
            for (AlterPriceProduct p : mListPro) {
                if (p.equals(product)) {
                    oldProduct = p;
                    break;
                }
            }
            if (isEmpty(oldProduct)) {//如果是新添加的商品 则需要检测供应商和分类
                final Supplier supplier = mSupplier;
                final Cate cate = mCate;
                // The supplier check runs before the category check. Confirming rewrites the
                // product's supplier and category to the order's own and calls preAddPro again, so
                // the second pass gets through both checks. finishAct closes the search screen so
                // the prompt is visible.
                if (notEmpty(supplier) && !supplier.getId().equals(product.supplier_id)) { // 如果商品不属于该供应商 提示是否添加到该供应商商品
                    alert("该商品不属于所选供应商:" + supplier.getName() + "\r\n商品:" + product.name, "添加", new OnConfirmListener() {
                        @Override
                        public void ok() {
                            product.supplier_id = supplier.getId();
                            product.supplier_name = supplier.getName();
                            if (cate != null)
                                product.cate_id = cate.getId();
                            preAddPro(product);
                        }
                    });
                    SoundUtils.get().error();
                    SoundUtils.get().vibrate();
                    finishAct(SearchProActivity.class);
                    return;
                } else if (notEmpty(cate) && !cate.getId().equals(product.cate_id)) {
                    alert("该商品不属于所选分类:" + cate.getName() + "\r\n商品:" + product.name, "添加", new OnConfirmListener() {
                        @Override
                        public void ok() {
                            product.cate_id = cate.getId();
                            preAddPro(product);
                        }
                    });
                    SoundUtils.get().error();
                    SoundUtils.get().vibrate();
                    finishAct(SearchProActivity.class);
                    return;
                }
            }
            AlterPriceProduct newPro = product;

            // The quantity is reset to 1 on every call, including when the product is a duplicate.
            newPro.num = 1;

            if (oldProduct != null) {
                SoundUtils.get().alert();
                SoundUtils.get().vibrate();
                jump2Edit(oldProduct);
            } else {
                float costPrice = newPro.cost_price;
                // Prices computed from the rates replace the product's own price and VIP price
                // only when the rate is positive.
                if (mGrossProfitRate > 0)
                    newPro.price = getSalePrice(costPrice, mGrossProfitRate);
                if (mVipPriceGrossProfitRate > 0)
                    newPro.vip_prices = "" + getSalePrice(costPrice, mVipPriceGrossProfitRate);
                // New products go to the head of the list and are then opened for editing. They
                // are saved at once, so a restarted order keeps them.
                mListPro.add(0, newPro);
                jump2Edit(newPro);
                SoundUtils.get().beep();
                SoundUtils.get().vibrate();
                toast("商品：" + (newPro.name) + " 已录入");
                refreshUI();
                save2db();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 513 with result 769 is a confirmed edit. Only the cost, price and VIP prices are
        // copied onto the matching list item.
        if (513 == requestCode && data != null) {
            if (resultCode == 769) {
                String temp_id = data.getStringExtra("EXTRA_ID");
                String pro_json = data.getStringExtra("EXTRA_PRO_JSON");
                if (notEmpty(pro_json)) {
                    AlterPriceProduct alterPro = JsonUtil.fromJson(pro_json, AlterPriceProduct.class);
                    if (alterPro != null)
                        for (AlterPriceProduct p : mListPro) {
                            if (temp_id.equals(p.hashCode() + "")) {
                                p.cost_price = alterPro.cost_price;
                                p.price = alterPro.price;
                                p.vip_prices = alterPro.vip_prices;
                                refreshUI();
                                break;
                            }
                        }
                }
            }
        } else if (514 == requestCode) {
            // From the search screen, only a single returned product is added. A longer list just
            // refreshes the view.
            if (771 == resultCode) {
                String pro_list_json = data.getStringExtra("EXTRA_PRO_LIST_JSON");
                if (notEmpty(pro_list_json)) {
                    ArrayList<Product> list = JsonUtil.fromJson(pro_list_json, new TypeToken<ArrayList<Product>>() {
                    }.getType());
                    if (notEmpty(list)) {
                        if (list.size() == 1) preAddPro(new AlterPriceProduct(list.get(0)));
                        refreshUI();
                    }
                }
            }
        }
    }

    /**
     * @param costPrice       商品进货价
     * @param grossProfitRate 毛利润率
     * @return float
     */
    public float getSalePrice(float costPrice, float grossProfitRate) {
        // The sale price is cost / (1 - rate / 100). For example, cost 8 and rate 20 give -8 /
        // (0.2 - 1) = 10. The remainder then tests whether that price is a whole multiple of 0.1.
        float salePrice = DecimalUtil.trim(-costPrice / (grossProfitRate / 100 - 1));
        float remainder = DecimalUtil.trim((float) Math.IEEEremainder(salePrice, 0.1));
        // 不是0.1的整数倍时向上取到一位小数
        return DecimalUtil.trim(remainder != 0 ? DecimalUtil.down(salePrice, 1) + 0.1f : salePrice);
    }

    private void commit() {
        ParamsMap map = map();
        if (isEmpty(mListPro)) {
            toast("未选择商品");
            return;
        }

        List<ParamsMap> listPro = new ArrayList<>();
        for (AlterPriceProduct p : mListPro) {
            ParamsMap params = map();
            params.add("old_cost_price", p.old_cost_price);
            params.add("new_cost_price", p.cost_price);
            params.add("old_price", p.old_price);
            params.add("new_price", p.price);
            params.add("old_vip_price", p.old_vip_price);
            params.add("new_vip_price", p.vip_prices);
            params.add("proid", p.proid);
            params.add("sku_no", p.sku_no);
            params.add("name", p.name);
            params.add("unit_name", p.unit_name);
            listPro.add(params);
        }
        // mListPro is newest-first, so reversing the entries sends the products in the order they
        // were added.
        Collections.reverse(listPro);
        if (notEmpty(mRemark))
            map.add("remark", mRemark);
        if (notEmpty(mSupplier)) {
            map.add("supplier_id", mSupplier.id);
            map.add("supplier_name", mSupplier.name);
        }
        showProgressDialog();
        // The product list is nested as a JSON string inside the order map, which is itself
        // serialized again into the single "data" parameter alongside table_name.
        map.add("prolist", toJson(listPro));
        ParamsMap data = map("data", toJson(map));
        data.add("table_name", "alter_price");
        HttpManager.getTp5Api().commitAlterPriceOrder(data).enqueue(new CallbackPro<CommitPurchaseOrderResult>() {

            @Override
            public void success(CommitPurchaseOrderResult result) {
                dismissProgressDialog();
                // Only a reported success clears the list, removes the stored order by the same
                // dbId and leaves the screen. A failed result or a network error keeps everything
                // in place for another try.
                if (result.isSucceed()) {
                    mListPro.clear();
                    refreshUI();
                    toast("提交成功");
                    HangUpManager.get().rm(getOrderDbId());
                    finish();
                } else {
                    toast(result);
                }
            }

            @Override
            public void failure(ErrorType errorType, int httpCode) {
                dismissProgressDialog();
                toast("网络不给力");
            }

            @Override
            public void success(BaseResult result) {

            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With products listed, back events return false without calling super, so the default
        // back handling does not run, and one key-up without repeat asks before saving and
        // leaving. With no products, back leaves as usual.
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

    @Override
    public void onBarcodeScanned(String barcode) {
        // Barcodes from this callback are used only on a Urovo device, and empty barcodes are
        // ignored.
        if (!App.isUrovoDevice() || barcode.isEmpty()) return;
        onScanSuccess(barcode);
    }

    @Override
    protected String getHeadBarTitle() {
        return "改价单";
    }

}
