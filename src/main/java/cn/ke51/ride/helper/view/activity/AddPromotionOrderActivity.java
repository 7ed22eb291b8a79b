/*
 * Builds a promotion order. The header (activity name, start and end time, remark) and any
 * starting product list come in one JSON launch extra. Barcodes arrive from the scan gun key
 * helper, a barcode broadcast, the camera view or onCreatePro, and each goes through
 * onScanSuccess. onScanSuccess and EventBus selections reach preAddPro, which puts the product at
 * the top of mListPro and opens the edit screen; the edited copy is later matched back by hash
 * code. Commit sends the list oldest-first and then offers to approve the new order; every path
 * after that dialog finishes the activity. Closing or pressing back with products still listed
 * saves the order through HangUpManager.
 */
package cn.ke51.ride.helper.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import cn.ke51.ride.helper.bean.core.PromotionOrder;
import cn.ke51.ride.helper.bean.event.ProSelectEvent;
import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.bean.model.InventoryPro;
import cn.ke51.ride.helper.bean.result.BaseResult;
import cn.ke51.ride.helper.bean.result.PromotionEditData;
import cn.ke51.ride.helper.bean.result.PromotionOrderResult;
import cn.ke51.ride.helper.broacast.BarcodeCallback;
import cn.ke51.ride.helper.broacast.ScanGunEventBroadcastReceiver;
import cn.ke51.ride.helper.net.http.CallbackPro;
import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.net.http.utils.ParamsMap;
import cn.ke51.ride.helper.util.DecimalUtil;
import cn.ke51.ride.helper.util.HangUpManager;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.util.ProPoolSuper;
import cn.ke51.ride.helper.util.ScanGunKeyEventHelper;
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
 * desc：添加促销单
 */

public class AddPromotionOrderActivity extends MultiFunctionActivity implements
        ScanGunKeyEventHelper.OnScanSuccessListener, BarcodeCallback
{
    @BindView(R.id.rv_pro)
    RecyclerView rvPro;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_content)
    RelativeLayout rlContent;
    @BindView(R.id.zxing_view)
    ZxingScanView zxingView;
    /**
     * Built with this activity as its BarcodeCallback. It is registered in initScanner and
     * unregistered in onDestroy.
     */
    private ScanGunEventBroadcastReceiver barcodeReceiver;
    /**
     * Holds the products with the newest at index 0. The adapter renders this same list, so every
     * change must be followed by refreshUI.
     */
    private List<Product> mListPro;
    private SimpleRecycleViewAdapter<Product> mAdapter;
    /**
     * Created on the first multi-match scan and reused for later ones.
     */
    private ProListDialog mDialogProList;
    /**
     * Header values from the launch extra. Any of them may stay null, and commit copies only the
     * non-empty ones.
     */
    private String mStartTime,
            mActivityName,
            mEndTime,
            mRemark;

    @Override
    protected void initData() {
        mListPro = new ArrayList<>();
        // The extra is parsed as a flat string-to-string map. A key missing from it leaves the
        // matching field null.
        String json = getStringExtra("EXTRA_PROMOTION_BUNDLE_DADA");
        if (notEmpty(json)) {
            HashMap<String, String> map = JsonUtil.fromJson(json, new
                    TypeToken<HashMap<String, String>>() {}.getType());
            if (map != null) {
                if (map.containsKey("activity_name")) {
                    mActivityName = map.get("activity_name");
                }
                if (map.containsKey("start_time")) {
                    mStartTime = map.get("start_time");
                }
                if (map.containsKey("end_time")) {
                    mEndTime = map.get("end_time");
                }
                if (map.containsKey("remark")) {
                    mRemark = map.get("remark");
                }
                if (map.containsKey("EXTRA_PRO_LIST_JSON")) {
                    // The product list is itself a JSON string stored under one key. The anonymous
                    // ArrayList subclass exists only to supply the generic type to the parser.
                    List<Product> list = fromJson(map.get("EXTRA_PRO_LIST_JSON"),
                            new ArrayList<Product>() {}.getClass().getGenericSuperclass());
                    if (notEmpty(list)) {
                        mListPro.addAll(list);
                    }
                }
            }
        }
        // The ScanGunKeyEvent and ProSelectEvent handlers below receive events only after this
        // registration.
        initScanGun();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_promotion_order);
        // Binding must come before setupAdapter and initScanner, because both use the bound views.
        ButterKnife.bind(this);
        statusBarLightMode();
        setupAdapter();
        initScanner();
    }

    private void setupAdapter() {
        (mAdapter = new SimpleRecycleViewAdapter<Product>(this, mListPro, R.layout
                .item_promotion_pro) {
            @Override
            protected void setup(SimpleRecyclerHolder holder, int position, final Product data) {
                TextView tvName = holder.findView(R.id.item_tv_name);
                TextView tvBarCode = holder.findView(R.id.item_tv_bar_code);
                TextView tvDiscountRate = holder.findView(R.id.item_tv_discount_rate);
                TextView tvDiscountPrice = holder.findView(R.id.item_tv_discount_price);
                TextView tvSupplier = holder.findView(R.id.item_tv_supplier);

                // Numbering counts down from the list size so the oldest row is 1. With three
                // products, position 0 shows "3.".
                tvName.setText((mListPro.size() - position) + "." + data.name);
                String bar_code = data.bar_code;
                tvBarCode.setText("条码:" + bar_code);
                //条码显示控制
                tvBarCode.setVisibility(isEmpty(bar_code) ? View.GONE : View.VISIBLE);
                tvSupplier.setText(data.supplier_name);

                float priceOrigin = DecimalUtil.trim(data.price);
                float priceDiscount = data.discount_price;
                // The rate is the discount price over the trimmed original price, times 100. For
                // example, price 20 and discount 15 give 75. If either value is zero, "0.00" is
                // shown, which also avoids dividing by zero.
                if (priceDiscount != 0 && priceOrigin != 0) {
                    tvDiscountRate.setText(DecimalUtil.format(priceDiscount / priceOrigin * 100f));
                } else {
                    tvDiscountRate.setText("0.00");
                }
                tvDiscountPrice.setText(DecimalUtil.format(priceDiscount));
                // A long press asks for confirmation, then removes the row by equals and redraws.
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
        }).setOnItemClickListener(new SimpleRecycleViewAdapter.OnItemClickListener<Product>() {
            @Override
            public void onItemClick(Product data, int position) {
                // Tapping a row reopens that product in the editor.
                jump2Edit(data);
            }
        });
        rvPro.setAdapter(mAdapter);
        rvPro.setLayoutManager(new LinearLayoutManager(this));
        rvPro.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    private void jump2Edit(Product data) {
        // The product's hashCode is sent as EXTRA_ID. onActivityResult compares it with "" +
        // p.hashCode() to find the row to update, so the hash must not change while the editor is
        // open. Request code 0x201 routes the result back.
        goToActivityForResult(ProductEditActivity.class, map("EXTRA_PRO_JSON", JsonUtil.toJson(data))
                .add("EXTRA_ID", data.hashCode()).add("EXTRA_ORDER_TYPE", "促销单"), 0x201);
    }

    private void initScanner() {
        try {
            // The broadcast receiver is registered whether or not a scan gun exists. Any exception
            // here is printed and swallowed, which can leave scanning only partly set up.
            barcodeReceiver = new ScanGunEventBroadcastReceiver(this);
            IntentFilter filter = new IntentFilter("android.intent.ACTION_DECODE_DATA");
            registerReceiver(barcodeReceiver, filter);
            // With a scan gun the camera view is hidden. Without one, the content is made slightly
            // transparent so the camera preview shows behind it.
            if (App.hasScanGun()) {
                zxingView.setVisibility(View.GONE);
            } else {
                rlContent.setAlpha(0.95f);
                rvPro.setAlpha(0.9f);
                zxingView.setDelegate(new QRCodeView.Delegate() {
                    @Override
                    public void onScanQRCodeSuccess(final String result) {
                        if (isDestroyed()) {
                            return;
                        }
                        // Only results that isWake accepts are dispatched, and respite is given
                        // each one first. Scanning is rearmed after 300 ms whether or not the
                        // result was used.
                        if (zxingView.isWake(result)) {
                            zxingView.respite(result);
                            // onScanSuccess shows dialogs and toasts, so it is posted to the UI
                            // thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onScanSuccess(result);
                                }
                            });
                        }
                        zxingView.startSpotDelay(300);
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
            e.printStackTrace();
        }
    }

    @OnClick({R.id.iv_close, R.id.tv_commit, R.id.rl_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_search:
                goToActivityForResult(SearchProActivity.class, map("EXTRA_SELECT_MODE",
                        Global.SELECT_MODE), 0x202);
                break;
            case R.id.iv_close:
                // Closing saves the order only when products are listed; it finishes either way.
                if (notEmpty(mListPro)) {
                    hangup();
                }
                finish();
                break;
            case R.id.tv_commit:
                // Submitting always asks first. commit itself rejects an empty list.
                new AlertDialog(this) {
                    @Override
                    public void onConfirm() {
                        commit();
                    }
                }.setTitle("提示")
                        .setConfirmText("提交")
                        .setCancel("取消")
                        .setHint("是否确认提交？").show();
                break;
        }
    }

    private void commit() {
        ParamsMap params = map();
        // This check runs before the progress dialog is shown, so an empty list never leaves a
        // spinner on screen.
        if (isEmpty(mListPro)) {
            toast("未选择商品");
            return;
        }
        PromotionOrder promotionOrder = new PromotionOrder();
        ArrayList<InventoryPro> data = new ArrayList<>();
        for (Product product : mListPro) {
            // Each product is wrapped as an InventoryPro with the argument 4.
            data.add(new InventoryPro(product, 4));
        }
        // mListPro is newest-first, so reversing sends the products to the server in the order
        // they were added.
        Collections.reverse(data);
        showProgressDialog();
        if (notEmpty(mActivityName)) {
            promotionOrder.activity_name = mActivityName;
        }
        if (notEmpty(mStartTime)) {
            promotionOrder.start_time = mStartTime;
        }
        if (notEmpty(mEndTime)) {
            promotionOrder.end_time = mEndTime;
        }
        if (notEmpty(mRemark)) {
            promotionOrder.remark = mRemark;
        }
        promotionOrder.prolist = data;
        params.add("data", toJson(promotionOrder));
        HttpManager.getTp5Api().commitPromotionOrder(params).enqueue(new CallbackPro<PromotionOrderResult>() {
            @Override
            public void success(PromotionOrderResult data) {
                AddPromotionOrderActivity.this.dismissProgressDialog();
                if (data.isSucceed()) {
                    AddPromotionOrderActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AddPromotionOrderActivity.this.toast("促销单提交成功", false);
                        }
                    });
                    // The response's result is passed to audit as the order number of the new
                    // order.
                    AddPromotionOrderActivity.this.audit(data.result);
                } else {
                    // A rejected request shows the server's message and keeps the screen open, so
                    // the user can retry.
                    AddPromotionOrderActivity.this.toast(data);
                }
            }

            @Override
            public void success(BaseResult data) {

            }

            @Override
            public void failure(ErrorType type, int httpCode) {
                // A network failure also dismisses the progress dialog and keeps the list intact.
                AddPromotionOrderActivity.this.dismissProgressDialog();
                AddPromotionOrderActivity.this.toast("网络不给力");
            }
        });
    }

    /**
     * Offers to approve the order at once by sending its number with status "审核通过". Every outcome
     * finishes the activity: the confirm callbacks, cancel, and the dismiss listener. Touching
     * outside the dialog is disabled so it cannot be dismissed by accident.
     */
    private void audit(String no) {
        AlertDialog dialog = new AlertDialog(this) {
            @Override
            public void onConfirm() {
                HashMap<String, String> map = new HashMap<>();
                PromotionEditData data = new PromotionEditData();
                data.no = no;
                data.status = "审核通过";
                map.put("data", JsonUtil.toJson(data));
                HttpManager.getTp5Api().salePromotionEdit(map).enqueue(new CallbackPro<BaseResult>() {
                    @Override
                    public void success(BaseResult data) {
                        dismissProgressDialog();
                        if (data.isSucceed()) {
                            // The list is cleared on approval before the activity finishes.
                            AddPromotionOrderActivity.this.mListPro.clear();
                            AddPromotionOrderActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), "促销单审核成功", Toast.LENGTH_SHORT).show();
                                }
                            });
                            AddPromotionOrderActivity.this.finish();
                        } else {
                            // A refused approval shows the server's message but still finishes,
                            // since the order itself was already created.
                            toast(data);
                            AddPromotionOrderActivity.this.finish();
                        }
                    }

                    @Override
                    public void failure(ErrorType type, int httpCode) {
                        dismissProgressDialog();
                        toast("网络不给力");
                        AddPromotionOrderActivity.this.finish();
                    }
                });
            }

            @Override
            public void onCancel() {
                AddPromotionOrderActivity.this.finish();
            }
        }.setTitle("提示")
                .setConfirmText("提交")
                .setCancel("取消")
                .setHint("是否立即审核？");
        // Any dismissal finishes the activity, so no path leaves the user on this screen after
        // commit.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void refreshUI() {
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onScanSuccess(final String barcode) {
        // Every barcode source ends here, and an empty code is ignored before the progress dialog
        // appears.
        if (isEmpty(barcode)) {
            return;
        }
        showProgressDialog();
        // The lookup answers in one of three ways. A single match goes to preAddPro. A miss plays
        // an error sound, vibrates and shows a message, falling back to a text naming the barcode
        // when errMsg is empty. Several matches go to the picker dialog below.
        ProPoolSuper.get().findProByCode(barcode, new ProPoolSuper.GetProductListener() {
            @Override
            public void onGetProduct(Product product) {
                dismissProgressDialog();
                preAddPro(product);
            }

            @Override
            public void onProductNotFind(int cause, String errMsg) {
                dismissProgressDialog();
                SoundUtils.get().error();
                SoundUtils.get().vibrate();
                String msg = isEmpty(errMsg) ? "找不到商品，请检查条码:" + barcode : errMsg;
                toast(msg);
            }

            @Override
            public void onGetProductByMultiCode(ArrayList<Product> proList) {
                dismissProgressDialog();
                // A one-element multi-code result is added as a copy rather than the listed
                // instance.
                if (proList.size() == 1) {
                    preAddPro(proList.get(0).copy());
                } else {
                    if (mDialogProList == null) {
                        mDialogProList = new ProListDialog(AddPromotionOrderActivity.this, new
                                ArrayList<Product>(), new OnListPickerConfirmListener<Product>() {
                            @Override
                            public boolean onConfirm(Product item) {
                                if (item != null) {
                                    preAddPro(item);
                                    return true;
                                }
                                toast("请选择商品");
                                return false;
                            }
                        });
                    }
                    // While the picker is open, another scan is refused with a toast instead of
                    // replacing the choices the user is looking at.
                    if (mDialogProList.isShowing()) {
                        toast("请确认后再继续操作");
                    } else {
                        mDialogProList.show();
                        mDialogProList.setTitle("商品列表（" + barcode + "）");
                        mDialogProList.replace(proList);
                    }
                }
            }
        });
    }

    public void onEventMainThread(ScanGunKeyEvent event) {
        // Scan gun key events are handled only while this screen is in front, so an instance in
        // the background does not take scans meant for another screen.
        if (isFront()) {
            onScanSuccess(event.code);
        }
    }

    public void onEventMainThread(ProSelectEvent event) {
        // Products chosen elsewhere arrive here and go through the same duplicate check as scans.
        preAddPro(event.product);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x201: product edited, 0x202: products picked from search
        if (0x201 == requestCode && data != null) {
            // Only result code 0x301 carries an edited product. The first row whose hash matches
            // EXTRA_ID is updated in place by trans; if none matches, the edit is dropped.
            if (resultCode == 0x301) {
                String id = data.getStringExtra("EXTRA_ID");
                String json = data.getStringExtra("EXTRA_PRO_JSON");
                if (notEmpty(json)) {
                    Product product = JsonUtil.fromJson(json, Product.class);
                    if (product != null) {
                        for (Product p : mListPro) {
                            if (id.equals("" + p.hashCode())) {
                                p.trans(product);
                                refreshUI();
                                return;
                            }
                        }
                    }
                }
            }
        } else if (0x202 == requestCode && 771 == resultCode) {
            String json = data.getStringExtra("EXTRA_PRO_LIST_JSON");
            if (notEmpty(json)) {
                ArrayList<Product> proList = JsonUtil.fromJson(json, new TypeToken<ArrayList<Product>>() {}
                        .getType());
                if (notEmpty(proList)) {
                    // One picked product goes through preAddPro and opens the editor. Several are
                    // added directly instead.
                    if (proList.size() == 1) {
                        preAddPro(proList.get(0));
                    } else {
                        // Each product is inserted at index 0, so reversing first keeps the picked
                        // order at the top. Picks [A, B] are reversed to [B, A]; B then A are
                        // inserted, giving [A, B, ...].
                        Collections.reverse(proList);
                        for (Product product : proList) {
                            // A quantity of zero is raised to 1 for bulk adds.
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

    /**
     * Unlike preAddPro, this neither opens the editor nor defaults the discount price. A product
     * equal to one already listed is skipped with a toast.
     */
    private void addToList(Product product) {
        for (Product existing : mListPro) {
            if (existing.equals(product)) {
                toast(product.name + "已存在");
                return;
            }
        }
        mListPro.add(0, product);
    }

    private void preAddPro(final Product product) {
        Product target = null;
        // Duplicates are found with Product.equals, not by barcode text.
        for (Product pro : mListPro) {
            if (pro.equals(product)) {
                target = pro;
                break;
            }
        }
        // For a product already listed, nothing is added. The user hears an alert and is sent to
        // edit the existing row.
        if (target != null) {
            SoundUtils.get().alert();
            SoundUtils.get().vibrate();
            jump2Edit(target);
        } else {
            // A zero discount price defaults to the original price. Price 12.5 with discount 0
            // becomes 12.5, so its rate shows 100.00.
            if (product.discount_price == 0) {
                product.discount_price = product.price;//默认使用原价
            }
            // A new product goes to the top, and the editor opens for it straight away.
            mListPro.add(0, product);
            jump2Edit(product);
            SoundUtils.get().beep();
            SoundUtils.get().vibrate();
            refreshUI();
        }
    }


    @Override
    public void onBackPressed() {
        // Back with products listed saves the order before leaving, just as the close button does.
        if (notEmpty(mListPro)) {
            hangup();
        }
        super.onBackPressed();
    }

    private void hangup() {
        // Saves the whole list together with the header fields as a "促销单" order. The list itself
        // is not cleared.
        HangUpManager.get().put(new Order(mListPro, "促销单", mRemark, mStartTime, mEndTime, mActivityName));
        toast("订单已保存");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera starts only on devices without a scan gun, the same condition initScanner
        // used.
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
        // Releases the camera view and unregisters the receiver added in initScanner.
        zxingView.onDestroy();
        unregisterReceiver(barcodeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreatePro(String barcode) {
        // A barcode handed in by the parent class goes through the same lookup as a scanned one.
        onScanSuccess(barcode);
    }

    /**
     * 扫码枪监听事件
     *
     * @param barcode 条码
     */
    @Override
    public void onBarcodeScanned(String barcode) {
        // Broadcast barcodes are used only when App.isUrovoDevice is true and the code is
        // non-empty.
        if (App.isUrovoDevice() && !barcode.isEmpty()) {
            onScanSuccess(barcode);
        }
    }

    @Override
    protected String getHeadBarTitle() {
        // Title shown in the head bar.
        return "新增促销单";
    }

}
