/*
 * Builds a goods-receipt order for new items. Barcodes arrive from the camera, from scan-gun
 * events, from a product search or from intent extras, and each becomes a VirtualProduct at the
 * head of mListPro, which drives both the list adapter and the totals in refreshUI. Editing goes
 * through ProductEditActivity (request 513) and pack binding through
 * VirtualBindMultiPackageActivity (request 520); results find their row again by the item's
 * hashCode. Big/small pack relations live in mListPackageRelation, mirrored by two barcode caches
 * that label rows. Drafts are stored through HangUpManager under one dbId, and a successful commit
 * removes that draft.
 */
package cn.ke51.ride.helper.view.activity;

import android.content.Intent;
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
import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.bean.model.MultiPackageRelation;
import cn.ke51.ride.helper.bean.model.VirtualProduct;
import cn.ke51.ride.helper.bean.result.BaseResult;
import cn.ke51.ride.helper.bean.result.CommitVirtualPurchaseOrderResult;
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
import cn.ke51.ride.helper.view.widget.dialog.OnListPickerConfirmListener;
import cn.ke51.ride.helper.view.widget.dialog.ProListDialog;

import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 进货
 */
public class VirtualPurchaseActivity extends MultiFunctionActivity {
    /**
     * Being false, this makes the supplier check in preAddPro apply to every new non-virtual item
     * whenever a supplier was chosen.
     */
    private static final boolean mAllowOtherSupplier = false;
    /**
     * mListPro is kept newest first, since new items are inserted at index 0.
     */
    private SimpleRecycleViewAdapter<VirtualProduct> mAdapter;
    private List<VirtualProduct> mListPro;
    /**
     * These hold the big and small barcodes of mListPackageRelation, so rows can be labelled
     * without scanning the relations; recountRelation rebuilds them and onBindMultiPackageResult
     * appends to them.
     */
    private List<String> mListBigCache, mListSmallCache;
    private List<MultiPackageRelation> mListPackageRelation;
    private ProListDialog mDialogProList;
    @BindView(R.id.rv_pro) RecyclerView rvPro;
    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.rl_content) RelativeLayout rlContent;
    @BindView(R.id.tv_supplier_name) TextView tvSupplierName;
    @BindView(R.id.tv_stat_num) TextView tvStatNum;
    @BindView(R.id.tv_stat_cost_price) TextView tvStatCostPrice;
    @BindView(R.id.zxing_view) ZxingScanView zxingView;
    /**
     * dbId is the key of the saved draft; getOrderDbId creates it when absent.
     */
    private String mRemark, mSupplierId, dbId;
    private Supplier mSupplier;

    @Override
    protected void initData() {
        mListPro = new ArrayList<>();
        mListBigCache = new ArrayList<>();
        mListSmallCache = new ArrayList<>();
        mListPackageRelation = new ArrayList<>();
        initScanGun();
        mRemark = getStringExtra("EXTRA_RANGE_REMARK");
        mSupplierId = getStringExtra("EXTRA_SUPPLIER_ID");
        // Without a supplier id, mSupplier stays null: commit then sends no supplier fields and
        // preAddPro skips the supplier check.
        if (notEmpty(mSupplierId)) {
            mSupplier = ShopConfUtils.get().getSupplierById(mSupplierId);
        }
        String proListJson = getStringExtra("EXTRA_PRO_LIST_JSON");
        dbId = getStringExtra("EXTRA_ORDER_DB_ID");
        if (notEmpty(proListJson)) {
            Type type = new TypeToken<ArrayList<VirtualProduct>>() {}.getType();
            List<VirtualProduct> proList = fromJson(proListJson, type);
            if (notEmpty(proList)) {
                mListPro.addAll(proList);
                // A restored list is saved at once, under EXTRA_ORDER_DB_ID or a new UUID.
                save2db();
            }
        }

        String dataJson = getStringExtra("EXTRA_DATA_JSON");
        if (notEmpty(dataJson)) {
            Type type = new TypeToken<ArrayList<MultiPackageRelation>>() {}.getType();
            List<MultiPackageRelation> relations = JsonUtil.fromJson(dataJson, type);
            if (notEmpty(relations)) {
                mListPackageRelation.addAll(relations);
                // Rebuilds the caches so restored rows show their big/small labels.
                recountRelation();
            }
        }
        // Registration lets EventBus deliver ScanGunKeyEvent to onEventMainThread on the main
        // thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_empty_pro_purchase);
        ButterKnife.bind(this);
        statusBarLightMode();
        setupAdapter();
        initScanner();
        // refreshUI needs mAdapter, so it has to follow setupAdapter.
        refreshUI();
        if (mSupplier != null) {
            // Supplier number and name are joined without a separator, e.g. no "01" and name
            // "Fresh" show "供应商：01Fresh".
            tvSupplierName.setText(String.format("供应商：%s", mSupplier.no + mSupplier.name));
        }
    }

    private void setupAdapter() {
        mAdapter = new SimpleRecycleViewAdapter<VirtualProduct>(this, mListPro, R.layout.item_virtual_pro) {
            @Override
            protected void setup(SimpleRecyclerHolder holder, int position, final VirtualProduct data) {
                TextView tvName = holder.findView(R.id.item_tv_name);
                TextView tvBarCode = holder.findView(R.id.item_tv_bar_code);
                TextView tvNum = holder.findView(R.id.item_tv_num);
                TextView tvPackageRelation = holder.findView(R.id.item_tv_package_relation);
                TextView tvTotalCost = holder.findView(R.id.item_tv_total);

                // Numbers count down from the list size, so the newest row at position 0 of 3
                // shows "3.".
                tvName.setText((mListPro.size() - position) +  "." + data.name);
                String barCode = data.bar_code;
                tvBarCode.setText("条码:" + barCode);
                tvBarCode.setVisibility(isEmpty(barCode) ? View.GONE : View.VISIBLE);
                String packageRelation = "";
                // A barcode found in both caches is labelled as the big pack.
                if (mListBigCache.contains(barCode)) {
                    packageRelation = "大包装";
                } else if(mListSmallCache.contains(barCode)) {
                    packageRelation = "小包装";
                }
                if (isEmpty(packageRelation)) {
                    tvPackageRelation.setVisibility(View.GONE);
                } else {
                    tvPackageRelation.setText(packageRelation);
                    tvPackageRelation.setVisibility(View.VISIBLE);
                }
                float num = data.num;
                // The shown quantity includes gifts, but the cost uses paid num only: num 5,
                // gift_num 1 and cost_price 2 show 6 and 10.
                tvNum.setText(DecimalUtil.format(num + data.gift_num));
                tvTotalCost.setText(Global.HIDE_COST_PRICE ? "****" : DecimalUtil.format4(num * data.cost_price));
                holder.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        alert("是否删除该商品：" + data.name, new BaseActivity.OnConfirmListener() {
                            @Override
                            public void ok() {
                                // List.remove drops the first element equal to data; preAddPro
                                // keeps equal items from being listed twice, so that is this row.
                                // The draft is not saved here.
                                mListPro.remove(data);
                                refreshUI();
                            }
                        });
                        return true;
                    }
                });
            }
        };
        mAdapter.setOnItemClickListener(new SimpleRecycleViewAdapter.OnItemClickListener<VirtualProduct>() {
            @Override
            public void onItemClick(VirtualProduct data, int position) {
                jump2Edit(data);
            }
        });
        rvPro.setAdapter(mAdapter);
        rvPro.setLayoutManager(new LinearLayoutManager(this));
        rvPro.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    /**
     * The item's hashCode travels as EXTRA_ID, and handleResultPro finds the row again by
     * comparing it. The item's hashCode must not change while the edit screen is open. Results
     * come back under request code 513.
     */
    private void jump2Edit(VirtualProduct data) {
        goToActivityForResult(ProductEditActivity.class,
                map("EXTRA_PRO_JSON", JsonUtil.toJson(data))
                        .add("EXTRA_ID", data.hashCode())
                        .add("EXTRA_PRO_ALLOW_CHANGE_SUPPLIER", "false")
                        .add("EXTRA_ORDER_TYPE", "进货")
                        .add("EXTRA_IS_VIRTUAL_PRO", "true")
                , 513);
    }

    private void initScanner() {
        // With a scan gun the camera is hidden and barcodes come only through ScanGunKeyEvent;
        // otherwise the panels are made translucent so the camera preview shows through.
        try {
            if (App.hasScanGun()) {
                zxingView.setVisibility(View.GONE);
                return;
            }
            rlContent.setAlpha(0.95f);
            rvPro.setAlpha(0.9f);
            zxingView.setDelegate(new QRCodeView.Delegate() {
                @Override
                public void onScanQRCodeSuccess(final String result) {
                    // The camera callback can still arrive after the activity is destroyed.
                    if(isDestroyed()) return;
                    if (zxingView.isWake(result)) {
                        zxingView.respite(result);
                        // Posted to the UI thread because onScanSuccess shows dialogs and changes
                        // the list.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onScanSuccess(result);
                            }
                        });
                    }
                    // Spotting restarts after 300 ms whether or not the result was taken, so the
                    // camera keeps scanning.
                    zxingView.startSpotDelay(300);
                }

                @Override
                public void onScanQRCodeOpenCameraError() {
                }

                @Override
                public void onCameraAmbientBrightnessChanged(boolean isDark) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @SuppressWarnings("unused")
    @OnClick({R.id.iv_close, R.id.rl_search, R.id.tv_commit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                // With items, closing asks first and then saves a draft; with an empty list it
                // closes without saving.
                if (notEmpty(mListPro)) {
                    alert("订单未完成，是否返回？（未完成订单会保存）", new OnConfirmListener() {
                        @Override
                        public void ok() {
                            save2db();
                            toast("订单已保存");
                            finish();
                        }
                    });
                } else {
                    finish();
                }
                break;
            case R.id.rl_search:
                // A single-select search; its result comes back under request code 514.
                goToActivityForResult(SearchProActivity.class, map("EXTRA_SELECT_MODE", "single"), 514);
                break;
            case R.id.tv_commit:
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

    private void commit() {
        ParamsMap params = map();
        // Checked before the progress dialog, so an empty order shows only a toast.
        if (isEmpty(mListPro)) {
            toast("未选择商品");
            return;
        }
        if (mSupplier != null) {
            params.add("supplier_id", mSupplier.id);
            params.add("supplier_no", mSupplier.no);
            params.add("supplier_name", mSupplier.name);
        }
        if (notEmpty(mRemark)) params.add("remark", mRemark);
        showProgressDialog();
        // A reversed copy sends items oldest first while mListPro keeps its order: scanning A then
        // B gives mListPro [B, A] but sends [A, B].
        ArrayList<VirtualProduct> temp = new ArrayList<>(mListPro);
        Collections.reverse(temp);
        params.add("prolist", toJson(temp));
        if (notEmpty(mListPackageRelation)) params.add("package_json", toJson(mListPackageRelation));
        // params is serialized before "order" is added, so "order" holds every other field and the
        // request carries each field both on its own and inside that JSON.
        String order = JsonUtil.toJson(params);
        params.add("order", order);
        HttpManager.getTp5Api().commitVirtualPurchaseOrder(params).enqueue(new CallbackPro<CommitVirtualPurchaseOrderResult>() {
            @Override
            public void success(BaseResult baseResult) {}

            @Override
            public void success(CommitVirtualPurchaseOrderResult data) {
                dismissProgressDialog();
                if (data.isSucceed()) {
                    refreshUI();
                    toast("新品收货单提交成功");
                    // Drops the stored draft of this order, since it is now committed.
                    HangUpManager.get().rm(getOrderDbId());
                    finish();
                } else {
                    toast(data);
                }
            }

            @Override
            public void failure(ErrorType errorType, int httpCode) {
                dismissProgressDialog();
                // On failure the list and the draft stay as they are, so the user can commit
                // again.
                toast("网络不给力");
            }
        });
    }

    /**
     * Cost counts paid num only, while the count adds gifts: items (num 2, cost 3, gift 1) and
     * (num 1, cost 5) give totalNum 4 and totalCostPrice 11. The footer uses format, while rows
     * use format4.
     */
    private void refreshUI() {
        mAdapter.notifyDataSetChanged();
        float totalCostPrice = 0;
        float totalNum = 0;
        for (VirtualProduct pro : mListPro) {
            float num = pro.num;
            totalCostPrice += num * pro.cost_price;
            totalNum += num + pro.gift_num;
        }
        tvStatNum.setText(DecimalUtil.format(totalNum));
        tvStatCostPrice.setText(Global.HIDE_COST_PRICE ? "****" : DecimalUtil.format(totalCostPrice));
    }

    /**
     * 处理条码
     */
    @Override
    public void onScanSuccess(final String barcode) {
        if (isEmpty(barcode)) {
            return;
        }
        showProgressDialog();
        // The lookup ends in one of three callbacks: a single product, no product, or several
        // products sharing the code.
        ProPoolSuper.get().findProByCode(barcode, new ProPoolSuper.GetProductListener() {
            @Override
            public void onGetProduct(Product product) {
                dismissProgressDialog();
                preAddPro(product);
            }

            @Override
            public void onProductNotFind(int errCode, String errMsg) {
                dismissProgressDialog();
                errVibrate();
                // An errCode of 0 adds a new VirtualProduct built from the barcode alone. Any
                // other code shows errMsg, falling back to a text that names the barcode when
                // errMsg is empty.
                if (errCode == 0) {
                    preAddPro(new VirtualProduct(barcode));
                } else {
                    toast(errMsg);
                    String msg = isEmpty(errMsg) ? "找不到商品，请检查条码:" + barcode : errMsg;
                    alert(msg, "确定", new OnConfirmListener() {
                        @Override
                        public void ok() {
                        }
                    });
                }
            }

            @Override
            public void onGetProductByMultiCode(ArrayList<Product> list) {
                dismissProgressDialog();
                if (list.size() == 1) {
                    // A single match is added as a copy; several matches open a picker dialog
                    // instead.
                    preAddPro(list.get(0).copy());
                } else {
                    // The dialog is created once and reused; picking nothing shows a toast and
                    // returns false.
                    if (mDialogProList == null) {
                        mDialogProList = new ProListDialog(VirtualPurchaseActivity.this, new ArrayList<Product>(), new OnListPickerConfirmListener<Product>() {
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
                    // While the picker is open, another multi-match scan is refused so the list
                    // being chosen from is not replaced.
                    if (mDialogProList.isShowing()) {
                        toast("请确认后再继续操作");
                        return;
                    }
                    mDialogProList.show();
                    mDialogProList.setTitle("商品列表（" + barcode + "）");
                    mDialogProList.replace(list);
                }
            }
        });
    }

    public void onEventMainThread(ScanGunKeyEvent event) {
        // Events are dropped unless isFront() is true, so scans made while another screen is on
        // top are not added here.
        if (!isFront()) return;
        onScanSuccess(event.code);
    }

    private void preAddPro(final Product originPro) {
        // Products without stock management are refused with an error sound and vibration.
        if (!originPro.isEnableGxStock()) {
            toast(originPro.name + "未开启库存管理", true);
            SoundUtils.get().error();
            SoundUtils.get().vibrate();
            return;
        }
        preAddPro(new VirtualProduct(originPro));
    }

    private void preAddPro(final VirtualProduct vp) {
        VirtualProduct exists = null ;
        // Duplicates are found by equals; a match is opened in the editor rather than added again.
        for (VirtualProduct pro : mListPro) {
            if(pro.equals(vp)){
                exists = pro;
                break;
            }
        }
        String name = vp.name;
        // The check applies only to new, non-virtual items when a supplier is chosen and its id
        // differs from the item's supplier_id.
        if (!mAllowOtherSupplier && !vp.is_virtual && isEmpty(exists) && notEmpty(mSupplier) && !mSupplier.getId().equals(vp.supplier_id)) {
            String msg = "该商品不属于所选供应商:" + mSupplier.getName() + "\r\n" + "商品:" + name;
            alert(msg, "确定", new OnConfirmListener() {
                @Override
                public void ok() {
                }
            });
            errVibrate();
            return;
        }
        // onBindMultiPackageResult marks its items with -1; turning that into 0 adds the item
        // without opening the editor, which opens only when num is nonzero.
        if (vp.num == -1) vp.num = 0;
        if (exists != null) {
            warningVibrate();
            jump2Edit(exists);
        } else {
            // Virtual items take the order's supplier.
            if (vp.is_virtual) vp.setSupplier(mSupplier);
            mListPro.add(0, vp);
            if (vp.num != 0) jump2Edit(vp);
            beepVibrate();
            toast("商品：" + (isEmpty(name) ? vp.bar_code : name) + " 已录入");
            refreshUI();
        }
    }

    @SuppressWarnings("all")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) return;
        // For request 513, result 775 saves and binds, 769 only saves, 774 only binds, and any
        // other code is ignored. Request 514 is the search result and 520 the pack binding.
        if (513 == requestCode) {
            final boolean save_pro;
            final boolean need_bind_multi_package;
            if (775 == resultCode) {
                save_pro = true;
                need_bind_multi_package = true;
            } else if (769 == resultCode) {
                save_pro = true;
                need_bind_multi_package = false;
            } else if (774 == resultCode) {
                save_pro = false;
                need_bind_multi_package = true;
            } else {
                save_pro = false;
                need_bind_multi_package = false;
            }
            if (save_pro || need_bind_multi_package) {
                handleResultPro(data, new ResultProHandler() {
                    @Override
                    public void onMatch(VirtualProduct origin, VirtualProduct edit) {
                        if (save_pro) {
                            // The edit is applied to the listed object through trans, so the row
                            // keeps its place and identity.
                            origin.trans(edit);
                            refreshUI();
                        }
                        if (need_bind_multi_package) {
                            // Binding opens for the updated list item, whose hashCode then travels
                            // with request 520.
                            go2BindMultiPackageActivity(data.getStringExtra("EXTRA_BIND_MULTI_SPEC_TYPE"), origin);
                        }
                    }
                });
            }
        } else if (514 == requestCode) {
            if (771 == resultCode) {
                String proJson = data.getStringExtra("EXTRA_PRO_LIST_JSON");
                if (notEmpty(proJson)) {
                    Type type = new TypeToken<ArrayList<Product>>(){}.getType();
                    ArrayList<Product> voList = JsonUtil.fromJson(proJson, type);
                    if (notEmpty(voList)) {
                        // A single product goes through preAddPro with its stock and supplier
                        // checks. Several are merged through addToList without those checks, with
                        // num 0 raised to 1. Reversing before each insert at index 0 keeps their
                        // order: [P1, P2, P3] ends up as [P1, P2, P3] ahead of older items.
                        if (voList.size() == 1) {
                            preAddPro(voList.get(0));
                        } else {
                            Collections.reverse(voList);
                            for (Product pro : voList) {
                                if (pro.num == 0) pro.num = 1;
                                addToList(new VirtualProduct(pro, mSupplier));
                            }
                        }
                        refreshUI();
                    }
                }
            }
        } else if(520 == requestCode){
            if(774 == resultCode){
                String proBigJson = data.getStringExtra("pro_big");
                String proSmallJson = data.getStringExtra("pro_small");
                // Missing rates default to 0, which onBindMultiPackageResult rejects.
                float rateBig = data.getFloatExtra("rate_big",0);
                float rateSmall = data.getFloatExtra("rate_small",0);
                VirtualProduct proBig = JsonUtil.fromJson(proBigJson, VirtualProduct.class);
                VirtualProduct proSmall = JsonUtil.fromJson(proSmallJson, VirtualProduct.class);
                onBindMultiPackageResult(proBig,proSmall,rateBig,rateSmall);
            }
        }
    }

    private void onBindMultiPackageResult(VirtualProduct proBig, VirtualProduct proSmall, float rateBig, float rateSmall) {
        String big = proBig.bar_code;
        String small = proSmall.bar_code;
        // A barcode already used in any relation, whether as big or small, cannot join another
        // one.
        for(MultiPackageRelation mpr : mListPackageRelation){
            String mprSmall = mpr.small;
            String mprBig = mpr.big;
            if(mprBig.equals(big) || mprBig.equals(small) || mprSmall.equals(small) || mprSmall.equals(big)){
                alert("一个商品不能多个绑定大小包装关系");
                return;
            }
        }
        if(rateBig == 0 || rateSmall == 0){
            alert("错误的包装比例");
            return;
        }
        VirtualProduct originBig = null;
        VirtualProduct originSmall = null;
        // originBig is non-null only when some listed item equals proBig, and originSmall only
        // when one equals proSmall.
        for(VirtualProduct pro : mListPro){
            if(pro.equals(proBig)) {
                originBig = proSmall;
            } else if(pro.equals(proSmall)){
                originSmall = proSmall;
            }
        }
        // A virtual side that is not yet listed is added through preAddPro; the -1 mark keeps the
        // editor closed, and virtual items skip the supplier check.
        if(originBig == null && proBig.is_virtual) {
            // 虚拟商品
            proBig.num = -1;
            preAddPro(proBig);
        }
        if(originSmall == null && proSmall.is_virtual) {
            // 虚拟商品
            proSmall.num = -1;
            preAddPro(proSmall);
        }
        MultiPackageRelation mpr = new MultiPackageRelation();
        mpr.big = big;
        mpr.small = small;
        // The stored rate is rate_small over rate_big: rate_big 1 and rate_small 12 give 12.
        rateBig = rateSmall / rateBig;
        mpr.rate = DecimalUtil.trim(rateBig);
        mListPackageRelation.add(mpr);
        // The caches are appended alongside the relation so labels show at the next refresh.
        mListBigCache.add(mpr.big);
        mListSmallCache.add(mpr.small);
        refreshUI();
    }

    /**
     * Rebuilds both caches from mListPackageRelation, keeping them in step with it.
     */
    private void recountRelation() {
        mListBigCache.clear();
        mListSmallCache.clear();
        for (MultiPackageRelation relation : mListPackageRelation) {
            mListBigCache.add(relation.big);
            mListSmallCache.add(relation.small);
        }
    }

    private void go2BindMultiPackageActivity(String multiSpecType, VirtualProduct product){
        // EXTRA_ID carries the item's hashCode so the result can be matched back to its row.
        goToActivityForResult(VirtualBindMultiPackageActivity.class,
                map("EXTRA_BIND_MULTI_SPEC_TYPE", multiSpecType)
                        .add("EXTRA_ID",product.hashCode())
                        .add("EXTRA_PRO_JSON", JsonUtil.toJson(product))
                , 520);
    }

    private void handleResultPro(Intent data, ResultProHandler handler) {
        // The returned EXTRA_ID is compared as a string with each item's current hashCode. The
        // first match goes to the handler; if the item's hashCode changed meanwhile, no row
        // matches and nothing happens.
        String id = data.getStringExtra("EXTRA_ID");
        String proJson = data.getStringExtra("EXTRA_PRO_JSON");
        if (notEmpty(proJson)) {
            VirtualProduct pro = JsonUtil.fromJson(proJson, VirtualProduct.class);
            if (pro != null) {
                for (VirtualProduct origin : mListPro) {
                    if (id.equals("" + origin.hashCode())) {
                        if (handler != null) handler.onMatch(origin, pro);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Merges quantities with an equal item, e.g. a listed num 2 plus an incoming 1 gives 3;
     * otherwise the item is inserted at the head.
     */
    private void addToList(VirtualProduct vp) {
        boolean exists = false;
        for (VirtualProduct temp : mListPro) {
            if (temp.equals(vp)) {
                temp.num += vp.num;
                exists = true;
                break;
            }
        }
        if (!exists) mListPro.add(0, vp);
    }

    private String getOrderDbId() {
        // Created on first use and kept afterwards, so later saves and the final removal use the
        // same db_id.
        if (TextUtils.isEmpty(dbId)) {
            dbId = UUID.randomUUID().toString();
        }
        return dbId;
    }

    private void save2db() {
        // The task reads mListPro and mListPackageRelation when it runs, not when save2db is
        // called.
        TaskManager.get().addSyncTask(new Task() {
            @Override
            public void exec() {
                Order order = Order.newEmptyPurchaseOrder(mListPro, mSupplierId, mRemark, VirtualPurchaseActivity.this.toJson(mListPackageRelation));
                order.db_id = getOrderDbId();
                HangUpManager.get().put(order);
            }
        });
    }

    /**
     * With items, back is not passed to super, and the save prompt opens only on the first key-up,
     * so holding the key does not stack dialogs. With no items, back leaves as usual.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (notEmpty(mListPro)) {
                int action = event.getAction();
                int repeatCount = event.getRepeatCount();
                if (action == KeyEvent.ACTION_UP && repeatCount == 0) {
                    alert("订单未完成，是否返回？（未完成订单会保存）", new OnConfirmListener() {
                        @Override
                        public void ok() {
                            save2db();
                            toast("订单已保存");
                            finish();
                        }
                    });
                }
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera runs only when there is no scan gun.
        if (!App.hasScanGun())
            zxingView.startSpot();
    }

    @Override
    protected void onPause() {
        // The camera that onResume starts is released while another screen is in front.
        zxingView.stopCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the scanner's resources before the activity is torn down.
        zxingView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onCreatePro(String barcode) {
        // Barcodes handed over for product creation follow the same path as a scan.
        onScanSuccess(barcode);
    }

    @Override
    protected String getHeadBarTitle() {
        return "新品收货";
    }


    /**
     * origin is the listed item that was matched; edit is the product parsed from the result.
     */
    interface ResultProHandler {
        void onMatch(VirtualProduct origin, VirtualProduct edit);
    }
}
