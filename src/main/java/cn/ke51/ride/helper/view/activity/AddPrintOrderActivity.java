/*
 * Builds a label print order from a list of products, newest first, shown in a RecyclerView.
 * Products arrive as a JSON extra at start, from the camera scanner, from a scan gun broadcast or
 * EventBus event, or from the search screen. A tap opens ProductEditActivity and the edited
 * product is written back in place, while a long press deletes. Commit first fetches promotion
 * prices for every product id, stores them on the products and then posts the list. Leaving with
 * unsaved products hands the list to HangUpManager as an Order.
 */
package cn.ke51.ride.helper.view.activity;

import android.content.Intent;
import android.content.IntentFilter;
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
import cn.ke51.ride.helper.bean.event.ProSelectEvent;
import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.bean.model.InventoryPro;
import cn.ke51.ride.helper.bean.result.BaseResult;
import cn.ke51.ride.helper.bean.result.GetProductExtraInfo;
import cn.ke51.ride.helper.broacast.BarcodeCallback;
import cn.ke51.ride.helper.broacast.ScanGunEventBroadcastReceiver;
import cn.ke51.ride.helper.net.http.CallbackPro;
import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.net.http.utils.ParamsMap;
import cn.ke51.ride.helper.util.DecimalUtil;
import cn.ke51.ride.helper.util.HangUpManager;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.util.ProPoolSuper;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.util.SoundUtils;
import cn.ke51.ride.helper.view.adapter.recycleapter.SimpleRecycleViewAdapter;
import cn.ke51.ride.helper.view.widget.ZxingScanView;
import cn.ke51.ride.helper.view.widget.dialog.AlertDialog;
import cn.ke51.ride.helper.view.widget.dialog.OnListPickerConfirmListener;
import cn.ke51.ride.helper.view.widget.dialog.ProListDialog;

import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Implements BarcodeCallback so the ScanGunEventBroadcastReceiver created in initScanner can
 * deliver decoded codes through onBarcodeScanned.
 */
public class AddPrintOrderActivity extends MultiFunctionActivity implements BarcodeCallback {
    @BindView(R.id.rv_pro)
    RecyclerView rvPro;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_content)
    RelativeLayout rlContent;
    @BindView(R.id.zxing_view)
    ZxingScanView zxingView;
    private SimpleRecycleViewAdapter<Product> mAdapter;
    /**
     * Holds the raw "IS_NO_SPLIT" extra; only the exact string "true" makes preAddPro open the
     * editor for an equal product instead of adding another line.
     */
    private String isNoSplit;
    /**
     * The adapter is built on this same list instance, so additions and removals appear once
     * refreshUI notifies it; index 0 is always the most recently added product.
     */
    private List<Product> mListPro; //要提交的商品列表
    private ScanGunEventBroadcastReceiver barcodeReceiver;
    /**
     * Created on the first multi-match and reused afterwards, with its content replaced on each
     * use.
     */
    private ProListDialog mDialogProList;
    private String mPrintOrderName;  //打印单名称
    private String mRemark; //备注

    @Override
    protected void initData() {
        mListPro = new ArrayList<>();
        mPrintOrderName = getStringExtra("EXTRA_NAME");
        String listProJson = getStringExtra("EXTRA_PRO_LIST_JSON");
        isNoSplit = getStringExtra("IS_NO_SPLIT");
        // A missing or empty JSON extra starts the order with no products.
        if (notEmpty(listProJson)) {
            List<Product> listPro = fromJson(listProJson, new TypeToken<ArrayList<Product>>() {
            }.getType());
            if (notEmpty(listPro)) {
                mListPro.addAll(listPro);
            }
        }
        initScanGun();
        // Registration enables the two onEventMainThread handlers below for scan gun keys and
        // product selections.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_print_order);
        ButterKnife.bind(this);
        statusBarLightMode();
        setupAdapter();
        initScanner();
    }

    private void setupAdapter() {
        mAdapter = new SimpleRecycleViewAdapter<Product>(this, mListPro, R.layout.item_print_pro) {
            @Override
            protected void setup(SimpleRecyclerHolder holder, int position, final Product data) {
                TextView tvName = holder.findView(R.id.item_tv_name);
                TextView tvBarCode = holder.findView(R.id.item_tv_bar_code);
                TextView tvUnitName = holder.findView(R.id.item_tv_unit_name);
                TextView tvPrice = holder.findView(R.id.item_tv_price);
                TextView tvNum = holder.findView(R.id.item_tv_num);
                // Rows are numbered from the bottom so the oldest product is 1; with three
                // products, position 0 shows "3." and position 2 shows "1.".
                tvName.setText((mListPro.size() - position) + "." + data.name);
                String barCode = data.bar_code;
                tvBarCode.setText("条码:" + barCode);
                tvBarCode.setVisibility(isEmpty(barCode) ? View.GONE : View.VISIBLE);
                tvUnitName.setText(data.unit_name);
                tvNum.setText(DecimalUtil.subZero(data.num));
                tvPrice.setText(DecimalUtil.format(data.price));
                holder.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Removal happens only after the alert is confirmed, and it goes by
                        // equals, so the first equal product in the list is the one removed.
                        alert("是否删除该商品：" + data.name, () -> {
                            mListPro.remove(data);
                            refreshUI();
                        });
                        return true;
                    }
                });
            }
        };
        mAdapter.setOnItemClickListener(new SimpleRecycleViewAdapter.OnItemClickListener<Product>() {
            @Override
            public void onItemClick(Product data, int position) {
                jump2Edit(data);
            }
        });
        rvPro.setAdapter(mAdapter);
        rvPro.setLayoutManager(new LinearLayoutManager(this));
        rvPro.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    private void jump2Edit(Product data) {
        // Passes the product's hashCode as EXTRA_ID; onActivityResult for request 513 finds the
        // row to update by comparing that id with each listed product's hashCode as a string.
        goToActivityForResult(ProductEditActivity.class, map("EXTRA_PRO_JSON", JsonUtil.toJson(data)).add("EXTRA_ID", data.hashCode()).add("EXTRA_ORDER_TYPE", "打印单"), 513);
    }

    private void initScanner() {
        try {
            // The broadcast receiver is registered whether or not a scan gun exists, and onDestroy
            // unregisters it; any exception during setup is only printed.
            barcodeReceiver = new ScanGunEventBroadcastReceiver(this);
            IntentFilter intentFilter = new IntentFilter("android.intent.ACTION_DECODE_DATA");
            registerReceiver(barcodeReceiver, intentFilter);
            // With a scan gun the camera view is hidden and no delegate is set, and onResume skips
            // startSpot.
            if (App.hasScanGun()) {
                zxingView.setVisibility(View.GONE);
                return;
            }
            rlContent.setAlpha(0.95f);
            rvPro.setAlpha(0.9f);
            zxingView.setDelegate(new QRCodeView.Delegate() {
                @Override
                public void onScanQRCodeSuccess(final String result) {
                    if (isDestroyed()) return;
                    // Only results that zxingView.isWake accepts are passed on, after respite; the
                    // result is posted to the UI thread because onScanSuccess shows dialogs and
                    // changes the list.
                    if (zxingView.isWake(result)) {
                        zxingView.respite(result);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onScanSuccess(result);
                            }
                        });
                    }
                    // Recognition restarts 300 ms after every result, accepted or not, so scanning
                    // continues without user action.
                    zxingView.startSpotDelay(300);
                }

                @Override
                public void onCameraAmbientBrightnessChanged(boolean b) {
                }

                @Override
                public void onScanQRCodeOpenCameraError() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Any unsaved products are saved through hangup before the screen closes.
        if (notEmpty(mListPro)) {
            hangup();
        }
        super.onBackPressed();
    }

    private void hangup() {
        // The Order is built from the live mListPro together with the current remark and print
        // order name.
        HangUpManager.get().put(new Order(mListPro, "标签打印单", mRemark, mPrintOrderName));
    }

    @OnClick({R.id.iv_close, R.id.tv_commit, R.id.rl_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                if (notEmpty(mListPro)) {
                    // With products present, the screen closes only after the alert is confirmed,
                    // and the list is saved first; cancelling keeps the user on the screen.
                    alert("订单未完成，是否返回？（未完成订单会保存）", () -> {
                        hangup();
                        toast("订单已保存");
                        finish();
                    });
                    return;
                }
                finish();
                break;
            case R.id.tv_commit:
                new AlertDialog(AddPrintOrderActivity.this) {
                    @Override
                    public void onConfirm() {
                        // Product ids are collected in list order, newest first, and sent as a
                        // JSON array together with a flags array that requests promotion_price.
                        String[] pids = new String[mListPro.size()];
                        int i = 0;
                        for (Product product : mListPro) {
                            pids[i++] = product.proid;
                        }
                        HashMap<String, String> data = new HashMap<>();
                        data.put("shop_id", ShopConfUtils.get().getShop().id);
                        data.put("proids", AddPrintOrderActivity.this.toJson(pids));
                        String[] flags = new String[1];
                        flags[0] = "promotion_price";
                        data.put("flags", AddPrintOrderActivity.this.toJson(flags));
                        HttpManager.getTp5Api().getProductExtraInfo(data).enqueue(new CallbackPro<GetProductExtraInfo>() {
                            @Override
                            public void success(GetProductExtraInfo getProductExtraInfo) {
                                // Each product's prom_price comes from the result map keyed by its
                                // proid; only after all are set does commit post the order. A null
                                // response skips the commit.
                                if (getProductExtraInfo != null) {
                                    for (Product p : mListPro) {
                                        p.prom_price = getProductExtraInfo.getResult().get(p.proid).getPromotionPrice();
                                    }
                                    AddPrintOrderActivity.this.commit();
                                }
                            }

                            @Override
                            public void failure(ErrorType type, int httpCode) {
                                dismissProgressDialog();
                                toast("网络不给力");
                            }

                            @Override
                            public void success(BaseResult data) {

                            }
                        });
                    }
                }.setTitle("提示").setConfirmText("提交").setCancel("取消").setHint("是否确认提交？").show();
                break;
            case R.id.rl_search:
                // Request code 514 sends the products picked in SearchProActivity back to
                // onActivityResult.
                goToActivityForResult(SearchProActivity.class, map("EXTRA_SELECT_MODE", Global.SELECT_MODE), 514);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera runs only on devices without a scan gun.
        if (!App.hasScanGun())
            zxingView.startSpot();
    }

    @Override
    protected void onPause() {
        // The camera that onResume starts is released while another screen is in front.
        zxingView.stopCamera();
        super.onPause();
    }

    private void commit() {
        ParamsMap data = map();
        // This guard is checked before the progress dialog opens, so an empty list only shows a
        // toast.
        if (isEmpty(mListPro)) {
            toast("未选择商品");
            return;
        }
        ArrayList<InventoryPro> inventoryPros = new ArrayList<>();
        for (Product product : mListPro) {
            inventoryPros.add(new InventoryPro(product, 5));
        }
        // Reversed so the server receives products oldest first: scanning A and then B gives
        // mListPro [B, A], and the payload becomes [A, B].
        Collections.reverse(inventoryPros);
        showProgressDialog();
        // Title and remark are sent only when non-empty.
        if (notEmpty(mPrintOrderName)) {
            data.add("title", mPrintOrderName);
        }
        if (notEmpty(mRemark)) {
            data.add("remark", mRemark);
        }
        data.add("product_list", toJson(inventoryPros));
        HttpManager.getTp5Api().commitPrintOrder(data).enqueue(new CallbackPro<BaseResult>() {
            @Override
            public void success(BaseResult data) {
                dismissProgressDialog();
                // On success the list is cleared before finish; on a failed result or a network
                // error the list stays in place, so the user can submit again.
                if (data.isSucceed()) {
                    mListPro.clear();
                    toast("打印单提交成功");
                    finish();
                } else {
                    toast(data);
                }
            }

            @Override
            public void failure(ErrorType type, int httpCode) {
                dismissProgressDialog();
                toast("网络不给力");
            }
        });
    }

    private void refreshUI() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScanSuccess(final String barCode) {
        // Empty codes are ignored before the progress dialog opens.
        if (isEmpty(barCode)) return;
        showProgressDialog();
        // The lookup ends in exactly one of three callbacks (one product, not found, several
        // matches), and each of them closes the progress dialog.
        ProPoolSuper.get().findProByCode(barCode, new ProPoolSuper.GetProductListener() {
            @Override
            public void onGetProduct(Product product) {
                dismissProgressDialog();
                preAddPro(product);
            }

            @Override
            public void onProductNotFind(int cause, String msg) {
                dismissProgressDialog();
                SoundUtils.get().error();
                SoundUtils.get().vibrate();
                // The server's message is preferred; the barcode is shown only when no message was
                // given.
                String errMsg = isEmpty(msg) ? "找不到商品，请检查条码:" + barCode : msg;
                toast(errMsg);
            }

            @Override
            public void onGetProductByMultiCode(ArrayList<Product> multi) {
                dismissProgressDialog();
                if (multi.size() == 1) {
                    // A single match from the multi path is added directly, as its copy() result,
                    // without showing the picker.
                    preAddPro(multi.get(0).copy());
                } else {
                    if (mDialogProList == null) {
                        mDialogProList = new ProListDialog(AddPrintOrderActivity.this, new ArrayList<Product>(), new OnListPickerConfirmListener<Product>() {
                            @Override
                            public boolean onConfirm(Product data) {
                                // Confirming with nothing selected returns false after a toast,
                                // while a choice is added through preAddPro.
                                if (data != null) {
                                    preAddPro(data);
                                    return true;
                                } else {
                                    toast("请选择商品");
                                    return false;
                                }
                            }
                        });
                    }
                    // While the picker is open, a new multi-match only shows a toast and does not
                    // replace the list the user is choosing from.
                    if (mDialogProList.isShowing()) {
                        toast("请确认后再继续操作");
                    } else {
                        mDialogProList.show();
                        mDialogProList.setTitle("商品列表（" + barCode + "）");
                        mDialogProList.replace(multi);
                    }
                }
            }

        });
    }

    public void onEventMainThread(ScanGunKeyEvent event) {
        // Only the activity in front reacts to scan gun events, so an instance in the background
        // adds nothing.
        if (!isFront()) return;
        onScanSuccess(event.code);
    }

    public void onEventMainThread(ProSelectEvent event) {
        preAddPro(event.product);
    }

    private void preAddPro(final Product product) {
        // When isNoSplit is "true" and an equal product is listed, the user is alerted and sent to
        // edit that line; nothing new is added.
        if (isNoSplit.equals("true")) {
            Product exist = null;
            for (Product pro : mListPro) {
                if (pro.equals(product)) {
                    exist = pro;
                    break;
                }
            }
            if (exist != null) {
                SoundUtils.get().alert();
                SoundUtils.get().vibrate();
                jump2Edit(exist);
                return;
            }
        }
        // The quantity is always reset to 1 here, overwriting any count the incoming product
        // carried.
        product.num = 1.0f;
        mListPro.add(0, product);
        SoundUtils.get().beep();
        SoundUtils.get().vibrate();
        refreshUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 513: product edited, 514: products picked from search
        if (513 == requestCode && data != null) {
            if (resultCode == 769) {
                String id = data.getStringExtra("EXTRA_ID");
                String jsonPro = data.getStringExtra("EXTRA_PRO_JSON");
                if (notEmpty(jsonPro)) {
                    Product pro = JsonUtil.fromJson(jsonPro, Product.class);
                    if (pro != null) {
                        for (Product listed : mListPro) {
                            // The row is matched by comparing its hashCode string with the
                            // EXTRA_ID returned, then updated in place with trans.
                            if (id.equals("" + listed.hashCode())) {
                                listed.trans(pro);
                                refreshUI();
                                break;
                            }
                        }
                    }
                }
            }
        } else if (514 == requestCode && 771 == resultCode) {
            String listProJson = data.getStringExtra("EXTRA_PRO_LIST_JSON");
            if (notEmpty(listProJson)) {
                List<Product> listPro = JsonUtil.fromJson(listProJson, new TypeToken<ArrayList<Product>>() {
                }.getType());
                if (notEmpty(listPro)) {
                    // A single pick goes through preAddPro, which resets its quantity and applies
                    // the isNoSplit rule. Several picks keep a non-zero quantity and skip
                    // duplicates with a toast.
                    if (listPro.size() == 1) {
                        preAddPro(listPro.get(0));
                    } else {
                        // Reversing before inserting each item at index 0 keeps the picker's order
                        // on top: picks [A, B, C] become [C, B, A], and the inserts leave A, B, C
                        // at the head.
                        Collections.reverse(listPro);
                        for (Product pro : listPro) {
                            if (pro.num == 0) {
                                pro.num = 1;
                            }
                            addToList(pro);
                        }
                    }
                    refreshUI();
                }
            }
        }
    }

    /**
     * Unlike preAddPro, this plays no sound and does not refresh the list; the caller calls
     * refreshUI once after the whole batch.
     */
    private void addToList(Product product) {
        for (Product pro : mListPro) {
            if (pro.equals(product)) {
                toast(product.name + "已存在");
                return;
            }
        }
        mListPro.add(0, product);
    }


    @Override
    protected void onDestroy() {
        // Releases the camera view and the receiver registered in initScanner.
        zxingView.onDestroy();
        unregisterReceiver(barcodeReceiver);
        super.onDestroy();
    }

    @Override
    protected String getHeadBarTitle() {
        return "新增打印单";
    }

    /**
     * Codes passed to onCreatePro go through the same lookup as scanned barcodes.
     */
    @Override
    protected void onCreatePro(String code) {
        onScanSuccess(code);
    }

    @Override
    public void onBarcodeScanned(String code) {
        // Codes from the broadcast receiver are used only when App.isUrovoDevice() holds, and
        // empty codes are skipped.
        if (App.isUrovoDevice()) {
            if (!code.isEmpty()) {
                onScanSuccess(code);
            }
        }
    }
}
