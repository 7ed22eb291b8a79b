/*
 * Shows the product lines of an existing order so they can be edited and sent back to the server.
 * initData reads the order number and type from the intent extras and loads the order detail over
 * HTTP into mListPro, which the adapter, refreshUI, commit and onActivityResult all share.
 * initView reads mPurchaseType and hands mListPro to the adapter, so it depends on initData having
 * run first. Tapping a row opens ProductEditActivity with a JSON copy of that line under request
 * 513, and the edited product is matched back by the row's hashCode; a long press deletes a row.
 * Committing writes the list's numbers as strings, posts them with the shop ids and order number,
 * and finishes with result 776 on success.
 */
package cn.ke51.ride.helper.view.activity;

import android.content.Intent;
import android.graphics.Color;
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
import cn.ke51.ride.helper.bean.core.GoodFlowOrder;
import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.bean.model.InventoryPro;
import cn.ke51.ride.helper.bean.result.BaseResult;
import cn.ke51.ride.helper.bean.result.GetShopStockResult;
import cn.ke51.ride.helper.bean.result.LoadOrderDetailResult2;
import cn.ke51.ride.helper.net.http.CallbackPro;
import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.net.http.utils.ParamsMaker;
import cn.ke51.ride.helper.net.http.utils.ParamsMap;
import cn.ke51.ride.helper.util.DecimalUtil;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.util.SoundUtils;
import cn.ke51.ride.helper.view.adapter.recycleapter.SimpleRecycleViewAdapter;
import cn.ke51.ride.helper.view.widget.ZxingScanView;
import cn.ke51.ride.helper.view.widget.dialog.AlertDialog;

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

/**
 * 修改订单的商品列表
 */
public class EditOrderProListActivity extends MultiFunctionActivity {

    /**
     * Filled by the ViewBinder during ButterKnife.bind in initView and set to null on unbind;
     * package-private so the binder can assign them.
     */
    RecyclerView rvPro;
    TextView tvTitle;
    RelativeLayout rlContent;
    TextView tvStatNum;
    TextView tvStatCostPrice;
    ZxingScanView zxingView;
    TextView tvTitle4;

    /**
     * The adapter holds this same instance, so every change needs refreshUI, which calls
     * notifyDataSetChanged, before it shows on screen. Additions go to index 0, so the newest
     * entry is first.
     */
    private List<InventoryPro> mListPro;
    private SimpleRecycleViewAdapter<InventoryPro> mAdapter;
    private String mRemark;
    /**
     * Compared with 配货 and 要货 to pick goods-flow pricing; any other value falls back to cost_price
     * in the rows and totals.
     */
    private String mPurchaseType;//采购类型
    private String mFromShopId;
    private String mToShopId;
    private String mOrderNo;

    /**
     * proid values of rows changed through the editor. Entries are only ever added, duplicates are
     * skipped, and matching rows get the highlight colour.
     */
    private final List<String> mListProIdsEdit = new ArrayList<>();

    @Override
    protected void initData() {
        // Created here, before setupAdapter runs, because the adapter keeps this exact instance.
        mListPro = new ArrayList<>();
        initScanGun();
        // The intent values are only defaults; a successful detail load replaces the remark and
        // both shop ids with the server's.
        mRemark = getStringExtra("EXTRA_RANGE_REMARK");
        mPurchaseType = getStringExtra("EXTRA_PURCHASE_TYPE");
        mFromShopId = getStringExtra("EXTRA_FROM_SHOP_ID");
        mToShopId = getStringExtra("EXTRA_TO_SHOP_ID");
        mOrderNo = getStringExtra("EXTRA_ORDER_NO");
        if (isGoodsFlowOrder() && !isEmpty(mFromShopId) && !isEmpty(mToShopId)) {
        }

        // The order number is required because both the detail load and commit send it as "no".
        if (isEmpty(mOrderNo)) {
            toast("单号不能为空");
            finish();
        }

        if (isEmpty(mPurchaseType)) {
            toast("未知的订单类型");
        }

        // Asks for the order by number. On success the server's remark and shop ids replace the
        // local ones, and its product lines are appended to mListPro.
        HttpManager.getTp5Api()
                   .getDeliveryOrderDetail2(ParamsMaker.get().make("no", mOrderNo))
                   .enqueue(new CallbackPro<LoadOrderDetailResult2>() {
                       @Override
                       public void success(LoadOrderDetailResult2 data) {
                           // The response can arrive after the screen has closed, and then nothing
                           // should be touched.
                           if (isDestroyed()) {
                               return;
                           }
                           if (data.isSucceed()) {
                               GoodFlowOrder result = data.result;
                               mRemark = result.remark;
                               mFromShopId = result.from_shop_id;
                               mToShopId = result.to_shop_id;
                               // The rows are appended to the list instance the adapter already
                               // holds, so the refreshUI call that follows is enough to show them.
                               mListPro.addAll(result.prolist);
                               refreshUI();
                           } else {
                               // Both a server-side rejection and a network failure end the
                               // session, through error, with a toast.
                               error(data.errmsg);
                           }
                       }

                       @Override
                       public void failure(ErrorType type, int httpCode) {
                           error("网络不给力");
                       }

                       // This overload has an empty body; only the typed success above handles the
                       // result.
                       @Override
                       public void success(BaseResult data) {

                       }
                   });

        // Registers this activity so EventBus delivers ScanGunKeyEvent to onEventMainThread.
        EventBus.getDefault().register(this);
    }

    /**
     * The isDestroyed check keeps a late callback from toasting or finishing a screen that is
     * already gone.
     */
    private void error(String msg) {
        if (isDestroyed()) {
            return;
        }
        toast(msg);
        finish();
    }

    /**
     * True when mPurchaseType is 配货 or 要货. Such orders are priced by gprice instead of cost_price
     * in both the row totals and refreshUI.
     */
    private boolean isGoodsFlowOrder() {
        return isWant() || isDelivery();
    }

    private boolean isDelivery() {
        return mPurchaseType.equals("配货");
    }

    private boolean isWant() {
        return mPurchaseType.equals("要货");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_edit_pro_list);
        ButterKnife.bind(this);
        // The purchase type serves as the title unless EXTRA_TITLE supplies one.
        tvTitle.setText(mPurchaseType);
        if (isGoodsFlowOrder()) {
            // For goods-flow orders the fourth column header becomes 小计.
            tvTitle4.setText("小计");
        }
        String titleName = getStringExtra("EXTRA_TITLE");
        if (notEmpty(titleName)) {
            tvTitle.setText(titleName);
        }
        statusBarLightMode();
        setupAdapter();
        // The adapter must exist before refreshUI, which calls notifyDataSetChanged on it.
        initScanner();
        refreshUI();
        addHideView();
    }

    private void setupAdapter() {
        mAdapter = new SimpleRecycleViewAdapter<InventoryPro>(this, mListPro, R.layout.item_purchase_pro) {

            // Background colour for rows that were changed through the editor in this session.
            final int mColorWarning = Color.parseColor("#DAE7FF");

            @Override
            protected void setup(SimpleRecyclerHolder holder, int pos, final InventoryPro data) {
                TextView itemTvName = holder.findView(R.id.item_tv_name);
                TextView itemTvBarCode = holder.findView(R.id.item_tv_bar_code);
                TextView itemTvSupplier = holder.findView(R.id.item_tv_supplier);
                TextView itemTvNum = holder.findView(R.id.item_tv_num);
                TextView itemTvTotal = holder.findView(R.id.item_tv_total);

                // Numbers count down from the top. With 3 rows, position 0 shows "3." and position
                // 2 shows "1.", so the oldest entry keeps number 1 as new ones go to index 0.
                itemTvName.setText(mListPro.size() - pos + "." + data.name);

                String barCode = data.bar_code;
                itemTvBarCode.setText("条码:" + barCode);
                itemTvBarCode.setVisibility(isEmpty(barCode) ? View.GONE : View.VISIBLE);

                float amount = data.amount;
                itemTvSupplier.setText(data.supplier_name);
                // The displayed quantity is gift_num plus amount, so amount 5 with gift_num 1
                // shows 6.
                itemTvNum.setText(DecimalUtil.format3(data.gift_num + amount));

                // The row total multiplies the price by amount only, so gifts add no cost: gprice
                // 2.5 and amount 4 give 10.
                float costPrice = data.cost_price;
                if (isGoodsFlowOrder()) {
                    costPrice = data.gprice;
                }
                View rootView = holder.getRootView();
                View convertView = rootView.getRootView();
                // The match is on proid, so every row sharing an edited proid is highlighted.
                if (mListProIdsEdit != null && mListProIdsEdit.contains(data.proid)) {
                    convertView.setBackgroundColor(mColorWarning);
                } else {
                    convertView.setBackgroundResource(R.color.white);
                }
                // HIDE_COST_PRICE masks the money values here and in the totals shown by
                // refreshUI.
                itemTvTotal.setText(Global.HIDE_COST_PRICE ? "****" : DecimalUtil.format4(costPrice * amount));
                holder.getRootView()
                      .setOnLongClickListener(new View.OnLongClickListener() {
                          @Override
                          public boolean onLongClick(View v) {
                              // remove() drops the first element equal to data. The long click is
                              // consumed, so no click follows it.
                              alert("是否删除该商品：" + data.name, () -> {
                                  mListPro.remove(data);
                                  refreshUI();
                              });
                              return true;
                          }
                      });
            }
        };
        // A plain tap always opens the editor for that row; passing isExist as false skips the
        // confirmation.
        mAdapter.setOnItemClickListener(new SimpleRecycleViewAdapter.OnItemClickListener<InventoryPro>() {
            @Override
            public void onItemClick(InventoryPro data, int position) {
                jump2Edit(data, false);
            }
        });
        rvPro.setAdapter(mAdapter);
        rvPro.setLayoutManager(new LinearLayoutManager(this));
        // Each call adds another divider decoration, so setupAdapter should run only once.
        rvPro.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    /**
     * With isExist true, the user is asked first; on confirm the method calls itself with false,
     * and SearchProActivity is closed. With false, the editor receives a new object built by a
     * JSON round trip, so the row in the list is not handed out directly.
     */
    private void jump2Edit(InventoryPro data, boolean isExist) {
        if (isExist) {
            alert("商品已经录入，是否修改?", () -> jump2Edit(data, false));
            finishAct(SearchProActivity.class);
        } else {
            InventoryPro p = JsonUtil.fromJson(JsonUtil.toJson(data), InventoryPro.class);
            // The editor works on num, so the copy's num is set from amount.
            p.num = p.amount;
            // EXTRA_ID carries the original row's hashCode, and onActivityResult finds the row by
            // that value, so it has to stay the same until the editor returns.
            goToActivityForResult(ProductEditActivity.class, map("EXTRA_PRO_JSON", JsonUtil.toJson(p)).add("EXTRA_ID", data.hashCode())
                                                                                            .add("EXTRA_ORDER_TYPE", mPurchaseType)
                                                                                            .add("EXTRA_ALREADY", "true"), 513);
        }
    }

    private void initScanner() {
        try {
            // With a hardware scanner the camera view is hidden and no delegate is set; onResume
            // checks the same flag before starting the camera.
            if (App.hasScanGun()) {
                zxingView.setVisibility(View.GONE);
                return;
            }
            // The lowered alpha lets the camera preview behind the list show through.
            rlContent.setAlpha(0.95f);
            rvPro.setAlpha(0.9f);
            zxingView.setDelegate(new QRCodeView.Delegate() {
                @Override
                public void onScanQRCodeSuccess(final String result) {
                    if (isDestroyed()) {
                        return;
                    }
                    // Only results that isWake accepts go on; respite is given the result before
                    // it is handed to onScanSuccess.
                    if (zxingView.isWake(result)) {
                        zxingView.respite(result);
                        // The result is posted to the UI thread before onScanSuccess runs.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onScanSuccess(result);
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the ViewBinder's listeners for the close, search and commit views. The search view
     * only shows a toast, since this screen edits an existing order's lines.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.rl_search:
                toast("修改订单不允许搜索商品");
                break;
            case R.id.tv_commit:
                // commit runs only after the user confirms in this dialog.
                new AlertDialog(this) {
                    @Override
                    public void onConfirm() {
                        commit();
                    }
                }.setTitle("提示")
                 .setConfirmText("提交")
                 .setCancel("取消")
                 .setHint("是否确认提交？")
                 .show();
                break;
        }
    }

    /**
     * Needs a from-shop id and a non-empty list. For each line, qgp is cleared and total_price
     * becomes gprice times amount, e.g. 2.5 × 4 gives 10, trimmed to 2 places. These changes are
     * made on the list's own objects, so they remain even if the request fails.
     */
    private void commit() {
        if (isEmpty(mFromShopId)) {
            toast("shopId不能为空");
            return;
        }
        JSONObject param = new JSONObject();
        if (!isEmpty(mListPro)) {
            for (InventoryPro p : mListPro) {
                // fastjson leaves null fields out by default, so clearing qgp keeps it out of the
                // payload.
                p.qgp = null;
                p.total_price = DecimalUtil.trim(p.gprice * p.amount, 2);
            }
            // Registers ToStringSerializer for these numeric types, so their values are written as
            // JSON strings, e.g. 2.5 becomes "2.5".
            SerializeConfig serializeConfig = new SerializeConfig();
            serializeConfig.put(Number.class, ToStringSerializer.instance);
            serializeConfig.put(Long.class, ToStringSerializer.instance);
            serializeConfig.put(Float.class, ToStringSerializer.instance);
            serializeConfig.put(Long.class, ToStringSerializer.instance);
            serializeConfig.put(BigDecimal.class, ToStringSerializer.instance);
            serializeConfig.put(Integer.class, ToStringSerializer.instance);
            // Serialising and then parsing back yields a JSONArray, which nests in param as "data"
            // instead of as one escaped string.
            JSONArray json = JSONObject.parseArray(JSONObject.toJSONString(mListPro, serializeConfig));
            param.put("remark", mRemark == null ? "" : mRemark);
            param.put("from_shop_id", mFromShopId);
            param.put("to_shop_id", mToShopId);
            param.put("data", json);
            param.put("no", mOrderNo);
            showProgressDialog();
            HttpManager.getTp5Api()
                       .updateDeliveryOrder(param)
                       .enqueue(new CallbackPro<BaseResult>() {
                           @Override
                           public void success(BaseResult data) {
                               dismissProgressDialog();
                               if (data.isSucceed()) {
                                   // 776 is the result code the calling screen receives after a
                                   // successful update.
                                   setResult(776);
                                   finish();
                               } else {
                                   // The server's message is shown and the screen stays open, so
                                   // the user can try again.
                                   toast(data);
                               }
                           }

                           @Override
                           public void failure(ErrorType type, int httpCode) {
                               dismissProgressDialog();
                               toast("网络不给力");
                           }
                       });
        } else {
            toast("未选择商品");
        }
    }

    /**
     * The count sums num plus gift_num, and the cost sums price times num. For example, one row
     * with num 2 at gprice 3 and another with num 1, gift_num 1 at gprice 5 give a count of 4 and
     * a cost of 11.
     */
    private void refreshUI() {
        // Called first, so the list redraws even when the totals do not change.
        mAdapter.notifyDataSetChanged();
        float totalNum = 0;
        float totalCost = 0;

        boolean goodsFlowOrder = isGoodsFlowOrder();
        for (InventoryPro p : mListPro) {
            float num = p.num;
            float costPrice = p.cost_price;
            if (goodsFlowOrder) {
                costPrice = p.gprice;
            }
            totalCost = totalCost + costPrice * num;
            totalNum = totalNum + num + p.gift_num;
        }
        tvStatNum.setText(DecimalUtil.format(totalNum));
        tvStatCostPrice.setText(Global.HIDE_COST_PRICE ? "****" : DecimalUtil.format(totalCost));
    }

    @Override
    protected void onCreatePro(String barcode) {
        onScanSuccess(barcode);
    }

    /**
     * The body is empty, so camera, scan-gun and onCreatePro barcodes all stop here without
     * changing the list.
     */
    @Override
    public void onScanSuccess(final String barcode) {
    }

    /**
     * Finds an existing row with equals. If one exists, it sounds an alert, vibrates and asks
     * whether to edit it, instead of adding a duplicate. Otherwise the product goes in at index 0,
     * its stock is requested, the editor opens, and a beep confirms the entry.
     */
    private void preAddPro(final InventoryPro p) {
        InventoryPro already = null;
        for (InventoryPro temp : mListPro) {
            if (temp.equals(p)) {
                already = temp;
                break;
            }
        }
        if (already != null) {
            SoundUtils.get().alert();
            SoundUtils.get().vibrate();
            jump2Edit(already, true);
            return;
        }
        mListPro.add(0, p);
        afterAdd(p);
        jump2Edit(p, false);
        SoundUtils.get().beep();
        SoundUtils.get().vibrate();
        toast("商品：" + p.name + " 已录入");
        refreshUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 513 is the editor's return; a null intent means nothing came back, so it is
        // ignored.
        if (513 == requestCode && data != null) {
            if (resultCode == 769) {
                final String id = data.getStringExtra("EXTRA_ID");
                final String json = data.getStringExtra("EXTRA_PRO_JSON");
                if (notEmpty(json)) {
                    Product product = JsonUtil.fromJson(json, Product.class);
                    if (product != null) {
                        for (InventoryPro inventoryPro : mListPro) {
                            // id is the hashCode string sent as EXTRA_ID in jump2Edit. The first
                            // matching row is updated and the loop stops.
                            if (id.equals(inventoryPro.hashCode() + "")) {
                                // trans() takes the editor's gprice, the goods-flow price.
                                inventoryPro.trans(product);
                                // Recording the proid turns on the row's highlight; the contains
                                // check keeps the list free of duplicates.
                                if (!mListProIdsEdit.contains(inventoryPro.proid)) {
                                    mListProIdsEdit.add(inventoryPro.proid);
                                }
                                refreshUI();
                                break;
                            }
                        }
                    }
                }
            }
        } else if (514 == requestCode) {
            // Result 771 on request 514 carries a JSON product list. With more than one product,
            // the list is reversed and any num of 0 becomes 1; a single product is left as it is.
            if (771 == resultCode) {
                String json = data.getStringExtra("EXTRA_PRO_LIST_JSON");
                if (notEmpty(json)) {
                    List<Product> products = JsonUtil.fromJson(json, new TypeToken<ArrayList<Product>>() {

                    }.getType());
                    if (notEmpty(products)) {
                        if (products.size() != 1) {
                            Collections.reverse(products);
                            for (Product p : products) {
                                if (p.num == 0) {
                                    p.num = 1;
                                }
                            }
                        }
                        refreshUI();
                    }
                }
            }
        }
    }

    /**
     * Merges by equals: a matching row gets p.num added to its num, and otherwise p goes in at
     * index 0. afterAdd runs in both cases.
     */
    private void addToList(InventoryPro p) {
        boolean isAdded = false;
        for (InventoryPro temp : mListPro) {
            if (temp.equals(p)) {
                temp.num = temp.num + p.num;
                isAdded = true;
                break;
            }
        }
        if (!isAdded) {
            mListPro.add(0, p);
        }
        afterAdd(p);
    }

    /**
     * For goods-flow orders with a barcode, asks for that barcode's stock at the current shop. The
     * value is written into p.from_shop_stock only when the response contains the barcode; a
     * failure leaves the field as it was.
     */
    private void afterAdd(InventoryPro p) {
        if (isGoodsFlowOrder()) {
            String barcode = p.bar_code;
            if (!isEmpty(barcode)) {
                // The API takes a list of barcodes, and a single one is sent here.
                ParamsMap map = map("bar_code", Arrays.asList(barcode));
                map.put("shop_id", ShopConfUtils.get().getShop().id);
                HttpManager.getTp5Api()
                           .getProStock(map)
                           .enqueue(new CallbackPro<GetShopStockResult>() {
                               @Override
                               public void success(GetShopStockResult data) {
                                   if (data.isSucceed()) {
                                       Map<String, Float> stockMap = data.getStockMap();
                                       if (stockMap.containsKey(barcode)) {
                                           p.from_shop_stock = stockMap.get(barcode);
                                       }
                                   }
                               }

                               @Override
                               public void success(BaseResult data) {

                               }

                               @Override
                               public void failure(ErrorType type, int httpCode) {

                               }
                           });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same check as initScanner: with a scan gun no camera is started.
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
        // Releases the scanner view's resources before the activity is torn down.
        zxingView.onDestroy();
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread because of the method's name; registration happens at
     * the end of initData.
     */
    public void onEventMainThread(ScanGunKeyEvent event) {
        if (!isFront()) {//列表不处于前端，不接收扫描
            return;
        }
        onScanSuccess(event.code);
    }

}
