/*
 * Screen for counting stock: products come from camera scans, scan-gun key events, decode
 * broadcasts, the product search or a loaded order, and collect in mListPro, newest first. Single
 * scans go through onScanSuccess, a ProPoolSuper lookup and preAddPro, which checks stock
 * management and the supplier or category range before adding; bulk lists go through addToList,
 * which merges counts instead. When an order number is passed the screen edits that order, and in
 * edit mode it records added, edited and deleted rows in three maps that genEditParams sends as a
 * delta. Without an order number the list is cached to the database and can be hung up on exit.
 */
package cn.ke51.ride.helper.view.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.bean.core.PreInventory;
import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.bean.event.ProEditEvent;
import cn.ke51.ride.helper.bean.event.ProSelectEvent;
import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.bean.model.InventoryPro;
import cn.ke51.ride.helper.bean.result.BaseResult;
import cn.ke51.ride.helper.broacast.BarcodeCallback;
import cn.ke51.ride.helper.broacast.ScanGunEventBroadcastReceiver;
import cn.ke51.ride.helper.db.dao.DaoManager;
import cn.ke51.ride.helper.net.http.CallbackPro;
import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.net.http.utils.ParamsMap;
import cn.ke51.ride.helper.task.Task;
import cn.ke51.ride.helper.task.TaskManager;
import cn.ke51.ride.helper.util.DateUtil;
import cn.ke51.ride.helper.util.DecimalUtil;
import cn.ke51.ride.helper.util.HangUpManager;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.util.OrderDataLoader;
import cn.ke51.ride.helper.util.ProPoolSuper;
import cn.ke51.ride.helper.util.ScanGunKeyEventHelper;
import cn.ke51.ride.helper.util.SoundUtils;
import cn.ke51.ride.helper.view.adapter.recycleapter.SimpleRecycleViewAdapter;
import cn.ke51.ride.helper.view.widget.KeyboardView;
import cn.ke51.ride.helper.view.widget.ZxingScanView;
import cn.ke51.ride.helper.view.widget.dialog.AlertDialog;
import cn.ke51.ride.helper.view.widget.dialog.OnListPickerConfirmListener;
import cn.ke51.ride.helper.view.widget.dialog.ProListDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.youngfeng.snake.annotations.EnableDragToClose;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

@EnableDragToClose(false)
public class CheckActivity extends MultiFunctionActivity implements ScanGunKeyEventHelper.OnScanSuccessListener,
        BarcodeCallback {

    RecyclerView rvPro;
    KeyboardView keyboard;
    RelativeLayout rlContent;
    TextView tvCommit;
    ZxingScanView zxingView;
    /**
     * Shared with the adapter, which draws it directly; index 0 is the latest entry, so every
     * insert uses add(0, ...).
     */
    private List<Product> mListPro;
    private SimpleRecycleViewAdapter<Product> mAdapter;
    private ProListDialog mDialogProList;
    /**
     * Filled only in edit mode: added rows are keyed by proid, edited and deleted rows by the
     * server row id.
     */
    private HashMap<String, Product> mMapAddedPro, mMapEditedPro, mMapDeletedPro;
    /**
     * mIds is a comma-separated id list for the range; preAddPro wraps it in commas, so ",3,12,"
     * and "3,12" match the same way.
     */
    private String mOrderNo, mCheckType, mRangeType, mIds, mRemark;
    /**
     * Set in initView when an order number is passed; it decides whether changes are tracked in
     * the three maps.
     */
    private boolean mEditMode;
    /**
     * Kept as text and parsed to an int at commit and on hang-up; an empty value becomes 0 on
     * hang-up.
     */
    private String planId;

    @Override
    protected void initData() {
        mListPro = new ArrayList<>();
        mScanGunKeyEventHelper = new ScanGunKeyEventHelper();
        mScanGunKeyEventHelper.setOnBarCodeCatchListener(this);
        mRemark = getStringExtra("EXTRA_RANGE_REMARK");
        mRangeType = getStringExtra("EXTRA_RANGE_TYPE");
        planId = getStringExtra("EXTRA_PLAN_ID");
        // The id list is read only when a range type is given, so without one no range check
        // happens in preAddPro.
        if (notEmpty(mRangeType)) mIds = getStringExtra("EXTRA_IDS");
        // Defaults to "预盘单"; loadOrder and commit compare against this exact text to choose the
        // order type and request.
        mCheckType = getStringExtra("EXTRA_CHECK_ORDER_TYPE", "预盘单");
        String json = getStringExtra("EXTRA_PRO_LIST_JSON");
        if (notEmpty(json)) {
            // Products passed in as JSON are merged through addToList, so duplicates add their
            // counts instead of adding a second row.
            List<Product> temp = JsonUtil.fromJson(json, new TypeToken<ArrayList<Product>>() {
            }.getType());
            if (notEmpty(temp)) {
                for (Product product : temp) addToList(product);
            }
            // mOrderNo is still unread here, so save2db schedules the cache write for this initial
            // list.
            save2db();
        }

        // Registration lets the onEventMainThread methods below receive scan, select and edit
        // events.
        EventBus.getDefault().register(this);
        mOrderNo = getStringExtra("EXTRA_ORDER_NO");
        // The change maps are created after the merge above; that works because mEditMode is still
        // false during initData, so addToList's callbacks never touch them.
        mMapAddedPro = new HashMap<>();
        mMapEditedPro = new HashMap<>();
        mMapDeletedPro = new HashMap<>();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_check);
        ButterKnife.bind(this);
        statusBarLightMode();
        setupAdapter();

        // Placeholder listener; bindKeyboard replaces it with one tied to a specific row.
        keyboard.setKeyboardOnClickListener(new KeyboardView.KeyboardOnClickListener() {
            @Override
            public void onClickConfirm() {

            }

            @Override
            public void onClickDelete() {

            }

            @Override
            public void onClick() {

            }
        });

        initScanner();

        // An order number switches to edit mode; loadOrder then fills the list asynchronously
        // behind a progress dialog.
        if (notEmpty(mOrderNo)) {
            mEditMode = true;
            loadOrder(mOrderNo);
        }
        addHideView();
    }

    private ScanGunEventBroadcastReceiver barcodeReceiver;

    private void initScanner() {
        try {

            // The receiver is given this activity as its BarcodeCallback for the decode broadcast
            // action.
            barcodeReceiver = new ScanGunEventBroadcastReceiver(this);

            IntentFilter filter = new IntentFilter("android.intent.ACTION_DECODE_DATA");
            registerReceiver(barcodeReceiver, filter);

            // With a scan gun the camera view is hidden; otherwise the content and list get alpha
            // 0.95 and 0.9 and the camera view gets a decode delegate.
            if (App.hasScanGun()) {
                zxingView.setVisibility(View.GONE);
            } else {
                rlContent.setAlpha(0.95f);
                rvPro.setAlpha(0.9f);
                zxingView.setDelegate(new QRCodeView.Delegate() {
                    @Override
                    public void onScanQRCodeSuccess(final String result) {
                        // A result can arrive after the screen is gone, so it is dropped then.
                        if (isDestroyed()) return;
                        if (zxingView.isWake(result)) {
                            zxingView.respite(result);
                            // onScanSuccess shows dialogs and changes the list, so it is posted to
                            // the UI thread.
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
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupAdapter() {
        mAdapter = new SimpleRecycleViewAdapter<Product>(this, mListPro, R.layout.item_check_pro) {
            @Override
            protected void setup(SimpleRecycleViewAdapter.SimpleRecyclerHolder holder, int position, final Product data) {
                TextView tvName = holder.findView(R.id.item_tv_name);
                final TextView tvBarCode = holder.findView(R.id.item_tv_bar_code);
                TextView tvOriStock = holder.findView(R.id.item_tv_cur_stock);
                final TextView tvCheckStock = holder.findView(R.id.item_tv_check_stock);

                // Rows are numbered from the bottom because the list is newest first: with 5
                // items, position 0 shows "5." and the oldest row shows "1.".
                tvName.setText(mListPro.size() - position + "." + data.name);
                String bar_code = data.bar_code;
                tvBarCode.setText("条码:" + bar_code);
                tvBarCode.setVisibility(isEmpty(bar_code) ? View.GONE : View.VISIBLE);

                tvOriStock.setText(DecimalUtil.format4(data.stock));
                tvCheckStock.setText(DecimalUtil.format4(data.num));

                // Tapping the counted quantity binds the on-screen keyboard to that text view
                // instead of opening the editor.
                tvCheckStock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bindKeyboard(tvCheckStock, data);
                    }
                });

                // A long press asks to delete the row; on confirm the row leaves the list, the
                // change maps are updated, the view refreshes and the keyboard is closed.
                holder.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        alert("是否删除该商品：" + data.name, () -> {
                            mListPro.remove(data);
                            onProDeleted(data);
                            refreshUI();
                            unBindKeyboard();
                        });
                        return true;
                    }
                });
            }
        };
        mAdapter.setOnItemClickListener(new SimpleRecycleViewAdapter.OnItemClickListener<Product>() {
            @Override
            public void onItemClick(Product data, int i) {
                jump2Edit(data);
            }
        });

        rvPro.setAdapter(mAdapter);
        rvPro.setLayoutManager(new LinearLayoutManager(this));
        rvPro.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

    }

    private void loadOrder(String orderNo) {
        showProgressDialog();
        // The check type picks the loader type: "预盘单" loads a pre-check order, anything else a
        // regular check order.
        int orderType = mCheckType.equals("预盘单") ? OrderDataLoader.TYPE_CHECK_PRE : OrderDataLoader.TYPE_CHECK;
        OrderDataLoader.get().load(orderType, orderNo, (succ, msg, data) -> {
            dismissProgressDialog();
            if (succ) {
                if (notEmpty(data)) {
                    List<Product> prolist = data.prolist;
                    if (notEmpty(prolist)) {
                        for (Product product : prolist) {
                            // The loaded curr_stock becomes the shown stock and pd_stock the
                            // counted num, so loaded rows use the same fields as scanned ones.
                            product.stock = product.curr_stock;
                            product.num = product.pd_stock;
                        }
                        mListPro.addAll(prolist);
                    }
                    mRemark = data.remark;
                    String range = data.range;
                    // Only a supplier or category range limits later scans; range_child "3,12" is
                    // stored as ",3,12,".
                    if (range.equals("供应商") || range.equals("分类")) {
                        mRangeType = range;
                        mIds = "," + data.range_child + ",";
                    }
                }
                refreshUI();

            } else {
                // A failed load shows the message and closes the screen.
                toast(msg);
                finish();
            }
        });
    }

    private void refreshUI() {
        mAdapter.notifyDataSetChanged();
        // Refreshing also clears focus, through cancelFocus.
        cancelFocus();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                // A new order is hung up when it has rows and its database cache is cleared; an
                // existing order just closes.
                if (isEmpty(mOrderNo)) {
                    if (notEmpty(mListPro)) {
                        hangup();
                    }
                    DaoManager.get().getCheckOrderCacheDao().deleteAll();
                }
                finish();
                break;
            case R.id.rl_search:
                // Request code 514 is matched in onActivityResult together with result code 771.
                goToActivityForResult(SearchProActivity.class, map("EXTRA_SELECT_MODE", Global.SELECT_MODE),
                        514);
                break;

            case R.id.tv_commit:

                // The button label is the mode flag: "保存" while the keyboard is bound, "提交"
                // otherwise. The label is read before unbinding, so a tap on "保存" only closes the
                // keyboard and the confirm dialog needs a second tap.
                String text = tvCommit.getText().toString();
                if (keyboard.isShown()) unBindKeyboard();
                if (text.equals("提交")) {
                    if (keyboard.isShown()) unBindKeyboard();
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
                }

                break;
        }
    }

    private void commit() {
        final ParamsMap paramsMap = map();
        PreInventory preIn = new PreInventory();

        // An empty list stops here, before any request is built or sent.
        if (isEmpty(mListPro)) {
            toast("未选择商品");
            return;
        }

        final ArrayList<InventoryPro> prolist = new ArrayList<>();
        for (Product pro : mListPro) {
            prolist.add(new InventoryPro(pro));
        }
        // 列表中最新录入的在前，逆序后按录入先后上传
        Collections.reverse(prolist);

        // An empty plan id or "0" leaves the plan id unset in the upload.
        if (notEmpty(planId) && Integer.parseInt(planId) != 0) {
            preIn.setInventory_plan_id(Integer.parseInt(planId));
        }
        preIn.setProlist(prolist);
        // The full list always goes under "data", though the edit-mode pre-check path sends
        // genEditParams instead.
        paramsMap.add("data", JsonUtil.toJson(preIn));

        final boolean isCommitPreCheck = mCheckType.equals("预盘单");
        final String orderNo = mOrderNo;
        Call<BaseResult> call = null;
        // With an order number: a pre-check in edit mode sends the change delta, a pre-check
        // otherwise sends the full list to the tp3 edit call, and other types send the full list
        // to editInventoryOrder. Without one, only a pre-check creates an order; other types leave
        // call null.
        if (notEmpty(orderNo)) {
            paramsMap.add("no", orderNo);
            if (isCommitPreCheck) {
                if (mEditMode) {
                    HashMap<String, Object> params = genEditParams();
                    call = HttpManager.getTp5Api().editPreInventoryOrder(params);
                } else {
                    call = HttpManager.getTp3Api().editPreInventoryOrder(paramsMap);
                }
            } else {
                call = HttpManager.getTp5Api().editInventoryOrder(paramsMap);
            }
        } else {
            if (isCommitPreCheck) {
                call = HttpManager.getTp5Api().commitPreInventoryOrder(paramsMap);
            }
        }
        if (call == null) {
            toast("call is null");
            return;
        }

        showProgressDialog();
        call.enqueue(new CallbackPro<BaseResult>() {
            @Override
            public void success(BaseResult data) {
                dismissProgressDialog();
                if (data.isSucceed()) {
                    // On success the pooled stock is updated from the counted list, the list is
                    // cleared, callers that passed an order get result 770, and a new order's
                    // cache is deleted.
                    ProPoolSuper.get().updateStock(mListPro, "pre_check");
                    mListPro.clear();
                    refreshUI();

                    toast("盘点单提交成功");
                    if (notEmpty(orderNo)) setResult(770);
                    if (isEmpty(orderNo)) DaoManager.get().getCheckOrderCacheDao().deleteAll();
                    finish();

                } else {
                    // A rejected submit keeps the list, so it can be sent again.
                    toast(data);
                }
            }

            @Override
            public void failure(ErrorType errorType, int httpCode) {
                dismissProgressDialog();
                toast("网络不给力");
            }
        });

    }

    /**
     * Builds the edit delta: add_data carries stock and descriptive fields for rows without a
     * server id, delete_data and update_data name rows by id, and "no" names the order. pd_stock
     * is set to num on each product first, so the local objects match what is sent.
     */
    private HashMap<String, Object> genEditParams() {
        HashMap<String, Object> params = new HashMap<>();
        JSONArray addData = new JSONArray();
        JSONArray deleteData = new JSONArray();
        JSONArray updateData = new JSONArray();

        Collection<Product> listAdded = mMapAddedPro.values();
        if (listAdded.size() > 0) {
            for (Product product : listAdded) {
                // These are the same objects as in mListPro, so the latest num typed for a new row
                // goes out here even though onProEdit does not track it.
                product.pd_stock = product.num;
                JSONObject obj = new JSONObject();
                obj.put("pd_stock", product.num + "");
                obj.put("curr_stock", product.stock + "");
                obj.put("proid", product.proid);
                obj.put("sku_no", product.sku_no);
                obj.put("name", product.name);
                obj.put("unit_name", product.unit_name);
                addData.add(obj);
            }
        }

        // A row that was edited and then deleted is only here, because onProDeleted removes it
        // from the edited map.
        Collection<Product> listDeleted = mMapDeletedPro.values();
        if (listDeleted.size() > 0) {
            for (Product product : listDeleted) {
                product.pd_stock = product.num;
                JSONObject obj = new JSONObject();
                obj.put("pd_stock", product.num + "");
                obj.put("id", product.id);
                obj.put("proid", product.proid);
                obj.put("sku_no", product.sku_no);
                deleteData.add(obj);
            }
        }

        Collection<Product> listEdited = mMapEditedPro.values();
        if (listEdited.size() > 0) {
            for (Product product : listEdited) {
                product.pd_stock = product.num;
                JSONObject obj = new JSONObject();
                obj.put("pd_stock", product.num + "");
                obj.put("proid", product.proid);
                obj.put("id", product.id);
                obj.put("sku_no", product.sku_no);
                updateData.add(obj);
            }
        }

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("add_data", addData);
        jsonObj.put("delete_data", deleteData);
        jsonObj.put("update_data", updateData);
        jsonObj.put("no", mOrderNo);
        params.put("data", jsonObj);

        return params;
    }

    //==========================接收UI事件==========================
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Events without an input device skip the back-key handling below.
        InputDevice device = event.getDevice();
        if (device == null) {
            return super.dispatchKeyEvent(event);
        }
        String deviceName = device.getName();
        // On devices whose name contains "mtk", back is handled on release: it closes the keyboard
        // and consumes the event, or finishes the screen and still passes the event on.
        if (deviceName.contains("mtk") && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyboard.isShown()) {
                    unBindKeyboard();
                    return true;
                } else {
                    finish();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onScanSuccess(final String code) {
        Log.i("扫码成功", code);
        // Empty codes are ignored before the progress dialog opens.
        if (isEmpty(code)) return;
        showProgressDialog();
        ProPoolSuper.get().findProByCode(code, new ProPoolSuper.GetProductListener() {
            @Override
            public void onGetProduct(Product product) {
                dismissProgressDialog();
                preAddPro(product);
            }

            @Override
            public void onProductNotFind(int errCode, String errMsg) {

                dismissProgressDialog();

                // A lookup miss gives an error sound and vibration; without a message from the
                // lookup, the toast names the scanned code.
                SoundUtils.get().error();
                SoundUtils.get().vibrate();
                if (isEmpty(errMsg)) errMsg = "找不到商品，请检查条码:" + code;
                toast(errMsg);
            }

            @Override
            public void onGetProductByMultiCode(ArrayList<Product> list) {
                dismissProgressDialog();
                //获取到多个产品
                if (list.size() == 1) {
                    preAddPro(list.get(0).copy());
                } else {
                    // The dialog is made once and reused; a null pick keeps it open with a prompt.
                    if (mDialogProList == null) {
                        mDialogProList = new ProListDialog(CheckActivity.this, new ArrayList<Product>(),
                                new OnListPickerConfirmListener<Product>() {
                                    @Override
                                    public boolean onConfirm(Product obj) {
                                        if (obj != null) {
                                            preAddPro(obj);
                                            return true;
                                        } else {
                                            toast("请选择商品");
                                            return false;
                                        }
                                    }
                                });
                    }
                    // While the picker is open, a new scan with several matches is refused instead
                    // of replacing the shown list.
                    if (mDialogProList.isShowing()) {
                        toast("请确认后再继续操作");
                    } else {
                        mDialogProList.show();
                        mDialogProList.setTitle("商品列表（" + code + "）");
                        mDialogProList.replace(list);
                    }
                }

            }
        });
    }

    public void onEventMainThread(ScanGunKeyEvent keyEvent) {
        // Scan-gun events are only handled while this screen is in front, so a screen on top does
        // not also feed this list.
        if (!isFront()) return;
        onScanSuccess(keyEvent.code);
    }

    private void preAddPro(Product pro) {
        try {
            //检測是否開啟庫存管理
            if (!pro.isEnableGxStock())
                throw new Exception(pro.name + "未开启库存管理");

            //检测是否在供应商或者分类范围内
            if (notEmpty(mRangeType) && notEmpty(mIds)) {
                // A category range compares cate_id; any other range type compares supplier_id.
                // Each id is matched whole, whether mIds is "3,12" or ",3,12,".
                String target;
                if (mRangeType.equals("分类")) target = pro.cate_id;
                else target = pro.supplier_id; //供应商,或者多个供应商
                if (!("," + mIds + ",").contains("," + target + ","))
                    throw new Exception("该商品不在所选供应商或者分类范围内:" + pro.name);
            }

            //强提示是否已选择
            Product checked = null;
            // Duplicates are found through Product.equals; a repeat scan alerts and opens the
            // existing row in the editor instead of adding a second one.
            for (Product lp : mListPro) {
                if (lp.equals(pro)) {
                    checked = lp;
                    break;
                }
            }
            if (checked != null) {
                SoundUtils.get().alert();
                SoundUtils.get().vibrate();
                jump2Edit(checked, true);
                return;
            }

            //加到列表中
            mListPro.add(0, pro);
            onProAdded(pro);

            SoundUtils.get().beep();
            SoundUtils.get().vibrate();
            toast("商品：" + pro.name + " 已录入");

            // A new row opens in the editor right away, marked as an add.
            jump2Edit(pro, true);
            refreshUI();

        } catch (Exception e) {
            // Rejections come from the two throws above or from any runtime failure; each gives a
            // toast, an error sound and vibration.
            toast(e.getMessage(), true);

            SoundUtils.get().error();
            SoundUtils.get().vibrate();
            e.printStackTrace();
            // When this screen is behind another, finishAct is asked to close SearchProActivity.
            if (!isFront()) finishAct(SearchProActivity.class);
        }
    }

    private void bindKeyboard(final TextView textView, final Product data) {

        // The commit button is relabelled, and onViewClicked reads this label to know the keyboard
        // is active.
        tvCommit.setText("保存");
        keyboard.setTextView(textView, Color.parseColor("#267EFF"), Color.WHITE);
        keyboard.setVisibility(View.VISIBLE);
        keyboard.setKeyboardOnClickListener(new KeyboardView.KeyboardOnClickListener() {
            @Override
            public void onClickConfirm() {
            }

            @Override
            public void onClickDelete() {
            }

            @Override
            public void onClick() {
                // Every key press writes the trimmed text into num and records the edit, so no
                // confirm step is needed to keep the value.
                data.num = DecimalUtil.trim(textView.getText().toString());
                onProEdit(data);
            }
        });

    }

    private void onProEdit(Product data) {
        // Only rows with a server id, meaning rows of the loaded order, are tracked as edits; new
        // rows go out through the added map instead.
        if (mEditMode && notEmpty(data.id)) {
            mMapEditedPro.put(data.id, data);
        }
    }

    private void onProAdded(Product pro) {
        if (mEditMode) {
            // Keyed by proid, so adding the same proid twice keeps one entry; create_time is
            // stamped in every mode.
            mMapAddedPro.put(pro.proid, pro);
        }
        pro.create_time = DateUtil.getCurSimpleDate();
    }

    private void onProDeleted(Product data) {
        if (mEditMode) {
            String proid = data.proid;
            String id = data.id; //编辑的订单时，用来判断是否是原有的项
            // A new row just leaves the added map; an existing row moves from the edited map to
            // the deleted map.
            mMapAddedPro.remove(proid);
            if (notEmpty(id)) {
                mMapEditedPro.remove(id);
                mMapDeletedPro.put(id, data);
            }
        }
    }

    private void unBindKeyboard() {
        keyboard.unBindTextView();
        keyboard.setVisibility(View.GONE);
        tvCommit.setText("提交");
        // The refresh redraws the row with its formatted value once editing ends.
        refreshUI();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //判断是否点击了键盘外的区域
            if (keyboard.isShown()) {
                int[] location = new int[]{0, 0};
                keyboard.getLocationInWindow(location);
                // The keyboard's window-space bounds are compared with the touch; edges count as
                // outside because the comparisons are strict.
                int left = location[0], top = location[1], bottom = keyboard.getHeight() + top, right = keyboard.getWidth() + left;
                boolean isInKeyboard = ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom;
                if (!isInKeyboard) {
                    unBindKeyboard();
                    // A touch outside the open keyboard is consumed, so that tap only closes it
                    // and never reaches the view below.
                    return true;
                }

            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the keyboard; only a second back leaves, hanging up a non-empty list.
        if (keyboard.isShown()) {
            unBindKeyboard();
            return;
        }
        if (notEmpty(mListPro)) hangup();
        super.onBackPressed();
    }

    private void hangup() {
        // Only new orders are hung up; an empty plan id is stored as 0.
        if (isEmpty(mOrderNo)) {
            HangUpManager.get().put(new Order(mListPro, "盘点单", mRemark, mRangeType, mIds,
                    notEmpty(planId) ? Integer.parseInt(planId) : 0));
            toast("订单已保存");
        }
    }

    public void onEventMainThread(ProSelectEvent event) {
        preAddPro(event.product);
    }


    public void onEventMainThread(ProEditEvent event) {
        Product update = event.product;
        if (update != null) {
            for (Product data : mListPro) {
                // Rows are matched by the text of their hashCode, the same value jump2Edit sends
                // as EXTRA_ID; if no row matches nothing changes, but the cache is still written.
                if (event.hash.equals("" + data.hashCode())) {
                    data.trans(update);
                    onProEdit(data);
                    refreshUI();
                    break;
                }
            }
            save2db();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the search request (514) with result 771 is handled here.
        if (requestCode == 514 && resultCode == 771) {
            String json = data.getStringExtra("EXTRA_PRO_LIST_JSON");
            if (notEmpty(json)) {
                List<Product> temp = JsonUtil.fromJson(json, new TypeToken<ArrayList<Product>>() {
                }.getType());
                if (notEmpty(temp)) {
                    // A single product goes through preAddPro's checks and the editor; several go
                    // through addToList, which merges counts without range checks. For example, a
                    // returned product with num 2 already listed with num 3 becomes 5.
                    if (temp.size() == 1) {
                        preAddPro(temp.get(0));
                    } else {
                        for (Product product : temp) addToList(product);
                    }
                }
                // The cache and view are updated even when the list was empty or every product was
                // refused.
                save2db();
                refreshUI();
            }
        }
    }

    private void addToList(Product pro) {
        boolean found = false;
        for (Product data : mListPro) {
            if (data.equals(pro)) {
                found = true;
                data.num = data.num + pro.num;
                onProEdit(data);
                break;
            }
        }
        // Merging into an existing row happens before this check; only new rows are refused once
        // the list holds 500.
        if (mListPro.size() >= 500) {
            toast("盘点商品不能超过500件，请先提交后再继续");
            return;
        }
        if (!found) {
            mListPro.add(0, pro);
            onProAdded(pro);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera only runs when there is no scan gun.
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
        zxingView.onDestroy();
        // Pairs with registerReceiver in initScanner.
        unregisterReceiver(barcodeReceiver);
        super.onDestroy();
    }

    private void jump2Edit(Product pro) {
        jump2Edit(pro, false);
    }

    private void jump2Edit(Product pro, boolean isAdd) {
        // Any keyboard binding is dropped before leaving, so the button label returns to "提交".
        unBindKeyboard();
        ParamsMap obj = map("EXTRA_PRO_JSON",
                JsonUtil.toJson(pro))
                .add("EXTRA_ID", pro.hashCode())
                .add("EXTRA_ORDER_TYPE", "盘点");
        // The add flag is sent as "true" or "false"; request 513 has no branch in
        // onActivityResult.
        goToActivityForResult(ProductEditActivity.class, obj.add("EXTRA_CHECK_ADD", isAdd + ""),
                513);
    }

    @Override
    protected String getHeadBarTitle() {
        return "盘点";
    }

    @Override
    protected void onCreatePro(String code) {
        // A code from the base class is handled as a scan.
        onScanSuccess(code);
    }

    private void save2db() {
        // Only new orders are cached; the task writes the live list together with remark, ids,
        // range type and plan id.
        if (isEmpty(mOrderNo)) {
            TaskManager.get().addSyncTask(new Task() {
                @Override
                public void exec() {
                    DaoManager.get().getCheckOrderCacheDao()
                            .updateCache(mListPro, mRemark, mIds, mRangeType, planId);
                }
            });
        }
    }

    @Override
    public void onBarcodeScanned(String code) {
        // 仅处理Urovo设备的扫码广播
        if (App.isUrovoDevice()) {
            // Empty broadcast codes are dropped before lookup.
            if (! code.isEmpty()) {
                onScanSuccess(code);
            }
        }
    }
}
