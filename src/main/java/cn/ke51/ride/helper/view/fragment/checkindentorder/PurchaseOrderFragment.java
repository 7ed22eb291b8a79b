/*
 * Builds a stock-in order against an earlier order: products come from barcode scans, search
 * results, a ProSelectEvent handler and a quantity dialog. Each product is checked against the
 * ordered quantities that setOrder stores in mMapIndentOrderProCount. Accepted products are kept
 * in mListPro, with entered totals per proid in mMapProNum. After a change, callers run refreshUI,
 * which redraws the list, sums quantity and cost, and passes mMapProNum to the data-changed
 * listener. commit posts the list to the server and, on success, updates the local stock pool and
 * empties the list; hangup saves the list through HangUpManager instead.
 */
package cn.ke51.ride.helper.view.fragment.checkindentorder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import cn.ke51.ride.helper.Global;
import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.bean.core.Supplier;
import cn.ke51.ride.helper.bean.event.ProSelectEvent;
import cn.ke51.ride.helper.bean.model.InventoryPro;
import cn.ke51.ride.helper.bean.result.BaseResult;
import cn.ke51.ride.helper.bean.result.CommitPurchaseOrderResult;
import cn.ke51.ride.helper.bean.result.SettingResult;
import cn.ke51.ride.helper.net.http.CallbackPro;
import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.net.http.utils.ParamsMap;
import cn.ke51.ride.helper.util.DecimalUtil;
import cn.ke51.ride.helper.util.HangUpManager;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.util.ProPoolSuper;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.view.activity.BaseActivity;
import cn.ke51.ride.helper.view.activity.CreateProActivity;
import cn.ke51.ride.helper.view.activity.ProductEditActivity;
import cn.ke51.ride.helper.view.activity.SearchProActivity;
import cn.ke51.ride.helper.view.adapter.recycleapter.SimpleRecycleViewAdapter;
import cn.ke51.ride.helper.view.fragment.BaseFragment;
import cn.ke51.ride.helper.view.widget.dialog.AlertDialog;
import cn.ke51.ride.helper.view.widget.dialog.InputDialog;
import cn.ke51.ride.helper.view.widget.dialog.OnListPickerConfirmListener;
import cn.ke51.ride.helper.view.widget.dialog.ProListDialog;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseOrderFragment extends BaseFragment implements OnItemClickListener {

    private static final boolean mAllowOtherSupplier = false;

    RecyclerView rvPro;
    TextView tvStatNum;
    TextView tvStatCostPrice;
    LinearLayout llStat;

    private OnDataChangedListener mDataChangedListener;
    private OnCommitSucceedListener mCommitListener;
    private SimpleRecycleViewAdapter<Product> mAdapter;
    private List<Product> mListPro; // 当前采购商品列表
    /**
     * Read only by the supplier check in preAddPro, which runs only when this is non-empty.
     */
    private String mRangeType;
    private String mRemark;
    private Supplier mSelectedSupplier;
    private ProListDialog mDialogProList;
    private String mPurchaseType;
    private String mIds;
    private SettingResult.Result mSettingList;
    private String mSupplierId;
    /**
     * Maps proid to the entered quantity. It is filled from the initial list, changed on every
     * add, edit and delete, and handed to the data-changed listener.
     */
    private HashMap<String, Float> mMapProNum;//已录入商品数
    private Order mIndentOrder; // 订货单
    /**
     * Maps proid to the ordered amount, summed across order lines that share a proid. setOrder
     * fills it, and every quantity limit in this class is read from it.
     */
    private Map<String, Float> mMapIndentOrderProCount = new HashMap<>(); // 订货商品数量


    @Override
    public void initViewAndData(View rootView) {
        // Must run first so rvPro and the stat views are set before setupAdapter and refreshUI use
        // them.
        ButterKnife.bind(this, rootView);

        mListPro = new ArrayList<>();
        mMapProNum = new HashMap<>();

        // type、供应商id、remark。商品列表
        Bundle args = getArguments();
        mRemark = args.getString("EXTRA_RANGE_REMARK");
        mRangeType = args.getString("EXTRA_RANGE_TYPE");

        // This is the only assignment of mPurchaseType, so every "进货" test below takes its true
        // branch and commit sends InventoryPro type 2.
        mPurchaseType = "进货";

        mSettingList = ShopConfUtils.get().getSettingList();

        // 初始化商品列表
        String proListJson = args.getString("EXTRA_PRO_LIST_JSON");
        if (notEmpty(proListJson)) {
            ArrayList<Product> purchaseProListFromJson = JsonUtil.fromJson(proListJson, new TypeToken<ArrayList<Product>>() {
            }.getType());

            if (notEmpty(purchaseProListFromJson)) {
                mListPro.addAll(purchaseProListFromJson);

                // Lines that share a proid are summed; for example, two entries for product A with
                // num 2 and 3 store A = 5.
                for (Product pro : mListPro) {
                    String proid = pro.proid;
                    float num = pro.num;
                    if (mMapProNum.containsKey(proid)) {
                        Float lastAmount = mMapProNum.get(proid);
                        num += lastAmount;
                    }
                    mMapProNum.put(proid, num);
                }
            }
        }

        // 初始化选中的供应商
        mSupplierId = args.getString("EXTRA_SUPPLIER_ID");
        // A supplier found by id in the shop configuration wins. The JSON extra is used only when
        // there is no id or the lookup returns null.
        if (notEmpty(mSupplierId)) {
            mSelectedSupplier = ShopConfUtils.get().getSupplierById(mSupplierId);
        }

        if (mSelectedSupplier == null) {
            String jsonSupplier = args.getString("EXTRA_SUPPLIER");
            if (notEmpty(jsonSupplier)) {
                mSelectedSupplier = JsonUtil.fromJson(jsonSupplier, Supplier.class);
            }
        }


        // The adapter must exist before refreshUI, which calls mAdapter.notifyDataSetChanged.
        setupAdapter();
        refreshUI();
    }

    private void jump2Edit(Product pro) {
        // EXTRA_ID carries the product's hashCode. onActivityResult for request 0x201 compares the
        // returned id with each listed product's hashCode to find the one to update.
        ParamsMap map = map("EXTRA_PRO_JSON", JsonUtil.toJson(pro)).
                add("EXTRA_ID", pro.hashCode()).
                add("EXTRA_PRO_ALLOW_CHANGE_SUPPLIER", "false").
                add("EXTRA_ORDER_TYPE", mPurchaseType);
        goToActivityForResult(ProductEditActivity.class, map, 0x201);
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_search:
                // Selected products come back in onActivityResult under request 0x202 with result
                // 0x303.
                goToActivityForResult(SearchProActivity.class, map("EXTRA_SELECT_MODE", Global.SELECT_MODE), 0x202);
                break;
            case R.id.tv_commit:
                new AlertDialog(getContext()) {
                    @Override
                    public void onConfirm() {
                        // The order is submitted only after the user confirms the dialog.
                        PurchaseOrderFragment.this.commit();
                    }
                }.setTitle("提示").setConfirmText("提交").setCancel("取消").setHint("是否确认提交？").show();
                break;
            default:
                break;
        }
    }

    private void commit() {
        ParamsMap map = map();

        if (isEmpty(mListPro)) {
            toast("未选择商品");
            return;
        }

        ArrayList<InventoryPro> inventoryProList = new ArrayList<>();
        // Type defaults to 1, becomes 2 for "进货" and 3 for "退货".
        int type = 1;
        if (mPurchaseType.equals("进货")) {
            type = 2;
        } else if (mPurchaseType.equals("退货")) {
            type = 3;
        }
        for (Product pro : mListPro) {
            inventoryProList.add(new InventoryPro(pro, type));
        }
        // New products are inserted at index 0, so reversing the list sends entries added that way
        // in the order they were entered.
        Collections.reverse(inventoryProList);

        if (notEmpty(mRemark)) {
            map.add("remark", mRemark);
        }

        // 保存供应商
        if (notEmpty(mSelectedSupplier)) {
            map.add("supplier_id", mSelectedSupplier.id);
            map.add("supplier_name", mSelectedSupplier.name);
        }

        // The progress dialog is shown before the request; both the success and failure callbacks
        // dismiss it.
        showProgressDialog();

        map.add("type", mPurchaseType);
        // Reads the no field of the order passed to setOrder.
        map.add("pre_order_no", mIndentOrder.no);
        map.add("prolist", JsonUtil.toJson(inventoryProList));
        if (getStringExtra("EXTRA_SPLIT_BY_SUPPLIER").equals("true")) {
            map.add("autoSplit", "true");
        }

        HttpManager.getTp3Api().commitPurchaseOrder(map).enqueue(new CallbackPro<CommitPurchaseOrderResult>() {
            @Override
            public void success(CommitPurchaseOrderResult responseBody) {
                dismissProgressDialog();

                if (responseBody.isSucceed()) {
                    // The stock pool is updated from mListPro before the list is cleared; swapping
                    // these lines would update it with an empty list.
                    ProPoolSuper.get().updateStock(mListPro, mPurchaseType.equals("进货") ? "purchase" : "refund");
                    mListPro.clear();
                    refreshUI();
                    toast(mPurchaseType + "单提交成功");
                    // The commit listener is told only when the server reports success; an error
                    // message from the server is only toasted.
                    if (mCommitListener != null) {
                        mCommitListener.onCommitSucceed();
                    }
                } else {
                    toast(responseBody.errmsg);
                }
            }

            @Override
            public void success(BaseResult responseBody) {
            }

            @Override
            public void failure(ErrorType errorType, int httpStatusCode) {
                dismissProgressDialog();
                toast("网络不给力");
            }

        });
    }

    /**
     * Both totals are computed from mListPro. Gifts count toward the quantity but not the cost:
     * num 2, gift 1 and cost_price 3.5 give totalNum 3 and totalCost 7.
     */
    private void refreshUI() {
        mAdapter.notifyDataSetChanged();

        float totalNum = 0f;
        float totalCost = 0f;
        for (Product pro : mListPro) {
            float num = pro.num;
            totalCost += pro.cost_price * num;
            totalNum += pro.num + pro.gift_num;
        }

        tvStatNum.setText(DecimalUtil.format(totalNum));
        // When Global.HIDE_COST_PRICE is set, the total cost is masked.
        tvStatCostPrice.setText(Global.HIDE_COST_PRICE ? "****" : DecimalUtil.format(totalCost));

        if (mDataChangedListener != null) {
            mDataChangedListener.onDataChanged(mMapProNum);
        }
    }


    private void setupAdapter() {
        // Rows are drawn from mListPro, and setup also reads its size for numbering, so edits to
        // mListPro show after notifyDataSetChanged.
        mAdapter = new SimpleRecycleViewAdapter<Product>(getContext(), mListPro, R.layout.item_purchase_pro) {
            @Override
            protected void setup(SimpleRecycleViewAdapter.SimpleRecyclerHolder holder, int position, final Product data) {
                TextView tvName = holder.findView(R.id.item_tv_name);
                TextView tvBarCode = holder.findView(R.id.item_tv_bar_code);
                TextView tvSupplier = holder.findView(R.id.item_tv_supplier);
                TextView tvNum = holder.findView(R.id.item_tv_num);
                TextView tvTotal = holder.findView(R.id.item_tv_total);

                // Numbers count down from the list size: with three products, position 0 shows
                // "3.", so the newest item at the top has the highest number.
                tvName.setText(mListPro.size() - position + "." + data.name);

                String barCode = data.bar_code;
                tvBarCode.setText("条码:" + barCode);
                tvBarCode.setVisibility(isEmpty(barCode) ? View.GONE : View.VISIBLE);

                float num = data.num;
                tvSupplier.setText(data.supplier_name);
                // The quantity shown includes gifts; the row total multiplies only the paid num by
                // cost_price.
                tvNum.setText(DecimalUtil.format3(num + data.gift_num));
                tvTotal.setText(Global.HIDE_COST_PRICE ? "****" : DecimalUtil.format(data.cost_price * num));


                holder.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Confirming the delete removes both the list entry and its proid key in
                        // mMapProNum, then refreshes the totals.
                        alert("是否删除该商品：" + data.name, () -> {
                            mListPro.remove(data);
                            mMapProNum.remove(data.proid);
                            refreshUI();
                        });
                        // The long-press is consumed, so no click follows it.
                        return true;
                    }
                });
            }
        };
        mAdapter.setOnItemClickListener(new SimpleRecycleViewAdapter.OnItemClickListener<Product>() {
            @Override
            public void onItemClick(Product data, int position) {
                // Tapping a row opens the editor; the result returns under request 0x201.
                jump2Edit(data);
            }
        });
        rvPro.setAdapter(mAdapter);
        rvPro.setLayoutManager(new LinearLayoutManager(getContext()));
        rvPro.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    /**
     * Looks the barcode up in ProPoolSuper. A single match goes to preAddPro, a missing product
     * can lead to product creation, and several matches for one code open a picker.
     */
    public void onScanSuccess(final String barCode) {
        if (isEmpty(barCode)) {
            return;
        }

        showProgressDialog();
        ProPoolSuper.get().findProByCode(barCode, new ProPoolSuper.GetProductListener() {
            @Override
            public void onGetProduct(final Product pro) {
                dismissProgressDialog();
                preAddPro(pro);
            }

            @Override
            public void onProductNotFind(int code, String message) {
                dismissProgressDialog();
                errVibrate();
                if (isEmpty(message)) {
                    message = "找不到商品，请检查条码:" + barCode;
                }

                // Creation is offered only for "进货" orders, and only when the "new additions"
                // setting is "是".
                if (mPurchaseType.equals("进货")) {
                    alert(message, "去添加", new BaseActivity.OnConfirmListener() {
                        @Override
                        public void ok() {
                            if (mSettingList.getPurchase_order_new_additions().equals("是")) {
                                gotoCreateProduct(barCode);
                            } else {
                                toast("没有新品添加权限,请前往后台设置！");
                            }
                        }
                    });
                }
            }

            @Override
            public void onGetProductByMultiCode(ArrayList<Product> proList) {
                dismissProgressDialog();
                // A single match is added as a copy. Several matches use one picker dialog that is
                // created on first use and reused after that. A scan that arrives while the picker
                // is open is refused with a toast.
                if (proList.size() == 1) {
                    preAddPro(proList.get(0).copy());
                } else {
                    if (mDialogProList == null) {
                        mDialogProList = new ProListDialog(getContext(), new ArrayList<>(), new OnListPickerConfirmListener<Product>() {
                            @Override
                            public boolean onConfirm(Product data) {
                                // Returning false keeps the picker open until the user selects a
                                // product.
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

                    if (mDialogProList.isShowing()) {
                        toast("请确认后再继续操作");
                    } else {
                        mDialogProList.show();
                        mDialogProList.setTitle("商品列表（" + barCode + "）");
                        mDialogProList.replace(proList);
                    }
                }
            }

        });
    }

    /**
     * Order of checks: the product must be on the earlier order, then a new product must match the
     * selected supplier. A product already listed only opens its editor. A new one gets its
     * quantity limited to the ordered amount and is inserted at the top.
     */
    private void preAddPro(final Product pro) {
        String proId = pro.proid;
        if (!existInIndentOrder(proId)) {
            alert("该商品不在订货单中:" + mIndentOrder.no + "\r\n商品:" + pro.name, null);
            errVibrate();
            return;
        }

        // 验证该商品是否已经在列表中
        Product existPro = null;
        for (Product p : mListPro) {
            // Matching uses Product.equals, not proid, unlike the quantity dialog in onClick.
            if (p.equals(pro)) {
                existPro = p;
                break;
            }
        }

        // 新商品必须属于所选供应商
        if (isEmpty(existPro) && notEmpty(mRangeType) && notEmpty(mSelectedSupplier) && !mSelectedSupplier.getId().equals(pro.supplier_id)) {
            alert("该商品不属于所选供应商:" + mSelectedSupplier.getName() + "\r\n商品:" + pro.name, "确定", new BaseActivity.OnConfirmListener() {
                @Override
                public void ok() {
                }
            });
            errVibrate();
            return;
        }


        // 如果商品已存在
        if (existPro != null) {
            // A repeated product is not added again; its editor opens so the user can change the
            // quantity.
            warningVibrate();
            jump2Edit(existPro);
        } else {
            float proNum = pro.num;//入库数量
            float orderNum = getIndentOrderNum(proId);
            // Example with ordered 5: incoming num 0 becomes 5. Incoming num 4 with gift 2 gives 6
            // > 5, so num becomes 5 and gift 0.
            orderNum = DecimalUtil.trim(orderNum);
            //入库数量 为0
            if (proNum == 0) {
                pro.num = orderNum;
            } else {//入库数量不 为0
                //如果这个数比订货数量大，只能等于订货数
                if (DecimalUtil.trim(pro.num + pro.gift_num) > orderNum) {
                    alert("不能多于订货单中的进货数量，进货数量已改成:" + orderNum, null);
                    warningVibrate();
                    pro.num = orderNum;
                    pro.gift_num = 0;
                }
            }
            // 在顶部新增一项，并立即编辑
            mListPro.add(0, pro);
            // The map stores num plus gift, matching what the limit check compared.
            mMapProNum.put(pro.proid, pro.num + pro.gift_num);
            jump2Edit(pro);

            beepVibrate();
            toast("商品：" + pro.name + " 已录入");
            // Runs after jump2Edit, so the list and totals are updated before the editor's result
            // comes back.
            refreshUI();
        }
    }

    /**
     * 将商品加入列表，已存在时累加数量
     */
    public void addToList(Product pro) {
        String proId = pro.proid;
        if (!existInIndentOrder(proId)) {
            alert("该商品不在订货单中:" + mIndentOrder.no + "\r\n商品:" + pro.name, null);
            errVibrate();
            return;
        }

        // 不能超过订货数量
        float proNum = DecimalUtil.trim((pro.num + pro.gift_num));
        float indentOrderProNum = getIndentOrderNum(proId);
        // The incoming quantity is compared with the ordered amount. For example, ordered 5 and
        // incoming 4 plus 2 is rejected and nothing changes. A listed product is checked again
        // with its listed quantity added.
        if (indentOrderProNum < proNum) {
            alert("不能多于订货单中的进货数量:" + indentOrderProNum, null);
            errVibrate();
            return;
        }

        // 验证该商品是否已经在列表中。
        boolean existPro = false;
        // An already-listed product only adds the incoming num. For example, listed 2 plus
        // incoming 3 against ordered 4 gives 5 > 4, so the call is rejected and nothing changes.
        // No refresh happens here; the caller runs refreshUI once after the loop.
        for (Product p : mListPro) {
            if (p.equals(pro)) {
                if (indentOrderProNum < DecimalUtil.trim(p.num + pro.num + p.gift_num)) {
                    alert("不能多于订货单中的进货数量:" + indentOrderProNum, null);
                    errVibrate();
                    return;
                }
                p.num += pro.num;
                mMapProNum.put(p.proid, p.num + p.gift_num); // 要用新的数量
                existPro = true;
                break;
            }
        }

        // 如果商品不存在就添加进去
        if (!existPro) {
            // A new product is stored with its trimmed num plus gift total and placed at the top.
            mMapProNum.put(pro.proid, proNum);
            mListPro.add(0, pro);
        }
    }

    /**
     * 订货单里是否存在该商品
     */
    public boolean existInIndentOrder(String proId) {
        return mMapIndentOrderProCount.containsKey(proId);
    }

    /**
     * 获取订货单里该商品的数量
     */
    public float getIndentOrderNum(String proId) {
        // A proid not on the earlier order gives 0, so any positive quantity for it fails the
        // limit checks.
        if (mMapIndentOrderProCount.containsKey(proId)) {
            return mMapIndentOrderProCount.get(proId);
        } else {
            return 0f;
        }
    }

    protected void gotoCreateProduct(String barCode) {
        goToActivityForResult(CreateProActivity.class, map("EXTRA_BARCODE", barCode), 0x203);
    }


    public void setTranslucent() {
        // Only the root and the list are made see-through; other views keep full opacity.
        rootView.setAlpha(0.95f);
        rvPro.setAlpha(0.9f);
    }

    @Override
    public int getResourceLayout() {
        return R.layout.fragment_purchase_order;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (0x201 == requestCode && intent != null) {//进入商品编辑页面
            // Result 0x301 carries the edited product. It is matched by hashCode string, limited
            // to the ordered amount, and copied onto the listed product through trans.
            if (resultCode == 0x301) {
                String id = intent.getStringExtra("EXTRA_ID");

                // 修改数据
                String proJson = intent.getStringExtra("EXTRA_PRO_JSON");
                if (!notEmpty(proJson)) {
                    return;
                }
                Product newPro = JsonUtil.fromJson(proJson, Product.class);
                if (newPro == null) {
                    return;
                }
                // 返回时，修改原json数据
                for (Product pro : mListPro) {
                    if (id.equals("" + pro.hashCode())) {
                        String proId = newPro.proid;

                        // 不能超过订货数量
                        float proNum = DecimalUtil.trim((newPro.num + newPro.gift_num));
                        float indentOrderProNum = getIndentOrderNum(proId);
                        // Example with ordered 4: a returned num 3 with gift 2 gives 5 > 4, so num
                        // becomes 4 and gift 0 before copying.
                        if (indentOrderProNum < proNum) {
                            alert("不能多于订货单中的进货数量，进货数量已改成:" + indentOrderProNum, null);
                            warningVibrate();
                            newPro.num = indentOrderProNum;
                            newPro.gift_num = 0;
                        }
                        pro.trans(newPro);
                        mMapProNum.put(proId, newPro.num + newPro.gift_num); // 要用新的数量
                        refreshUI();
                        break;
                    }
                }
            }

        } else if (0x202 == requestCode && 0x303 == resultCode) {//进入商品搜索页面
            String result = intent.getStringExtra("EXTRA_PRO_LIST_JSON");
            if (!notEmpty(result)) {
                return;
            }
            ArrayList<Product> proList = JsonUtil.fromJson(result, new TypeToken<ArrayList<Product>>() {
            }.getType());
            if (notEmpty(proList)) {
                if (proList.size() == 1) {
                    // A single search result goes through preAddPro and opens the editor; several
                    // results are merged quietly through addToList.
                    preAddPro(proList.get(0));
                } else {
                    // 倒序排序
                    Collections.reverse(proList);

                    for (Product pro : proList) {
                        // addToList would otherwise take a zero quantity, so each item defaults to
                        // 1.
                        if (pro.num == 0) {//数量为0时默认为1
                            pro.num = 1;
                        }
                        addToList(pro);
                    }
                }
                refreshUI();
            }
        } else if (0x203 == requestCode && 772 == resultCode) {//新建商品
            // After a product is created, its barcode is looked up again so the new product goes
            // through the normal scan path.
            onScanSuccess(intent.getStringExtra("EXTRA_BARCODE"));
        }
    }

    public void onEventMainThread(ProSelectEvent event) {
        // Products from the event go through the same checks as a scan.
        preAddPro(event.product);
    }

    public void setDataChangedListener(OnDataChangedListener dataChangedListener) {
        mDataChangedListener = dataChangedListener;
    }

    public void setCommitListener(OnCommitSucceedListener onCommitSucceedListener) {
        mCommitListener = onCommitSucceedListener;
    }

    /**
     * Asks for a quantity that replaces the entered one. A product already listed, matched by
     * proid, is updated in place; otherwise it is looked up by barcode and added through
     * preAddPro.
     */
    @Override
    public void onClick(final Product product) {
        String num = String.valueOf(product.num);

        final InputDialog inputDialog = new InputDialog(getContext(), new InputDialog.ConfirmClickListener() {
            @Override
            public void onConfirm(String text) {
                float num = DecimalUtil.trim(text);
                String proId = product.proid;
                Product listedPro = null;
                for (Product pro : mListPro) {
                    if (pro.proid.equals(proId)) {
                        listedPro = pro;
                        break;
                    }
                }

                if (listedPro != null) {
                    modifyNumFromIndentOrderPro(num, proId, listedPro, product);
                } else {
                    final String barCode = product.bar_code;
                    showProgressDialog();
                    ProPoolSuper.get().findProByCode(barCode, new ProPoolSuper.GetProductListener() {
                        @Override
                        public void onGetProduct(final Product pro) {
                            dismissProgressDialog();

                            // 看看供应商是否匹配
                            replaceSupplier(pro, product);

                            // The typed quantity is set before preAddPro so the order limit
                            // applies to it. A typed 0 gets replaced there by the full ordered
                            // amount.
                            pro.num = num;

                            preAddPro(pro);
                            refreshUI();
                        }

                        @Override
                        public void onProductNotFind(int status, String msg) {
                            dismissProgressDialog();
                            toast(msg);
                            warningVibrate();
                            if (isEmpty(msg)) {
                                msg = "找不到商品，请检查条码:" + barCode;
                            }

                            alert(msg, "去添加", new BaseActivity.OnConfirmListener() {
                                @Override
                                public void ok() {
                                    if (mPurchaseType.equals("进货")) {
                                        if (mSettingList.getPurchase_order_new_additions().equals("是")) {
                                            gotoCreateProduct(barCode);
                                        } else {
                                            toast("没有新品添加权限,请前往后台设置！");
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onGetProductByMultiCode(ArrayList<Product> proList) {
                            dismissProgressDialog();
                        }

                    });
                }

            }
        }, "").setTitle(product.name + "/" + product.bar_code).setHint("请输入验收数量（将覆盖已验收数量）").setEditorActionDirectConfirm(true).setNumInputType();

        // The dialog is shown only for "进货" orders. When both settings are "是", the current
        // quantity is fixed in the field first.
        if (mPurchaseType.equals("进货")) {
            String pre_order_pro_must = mSettingList.getPurchase_order_must_use_pre_order();
            String use_pre_order_number_only = mSettingList.getPurchase_order_reference_can_not_update_num();
            // When both settings are "是", the dialog gets setFixedText with the current quantity
            // before showing.
            if (pre_order_pro_must.equals("是") && use_pre_order_number_only.equals("是")) {
                inputDialog.setFixedText(num);
                inputDialog.show();
            } else {
                inputDialog.show();
            }
        }
    }

    /**
     * Limits the typed quantity to the ordered amount and resets gifts: ordered 4 and typed 6
     * store num 4 and gift 0, and mMapProNum gets 4.
     */
    private void modifyNumFromIndentOrderPro(float num, String proId, Product listedPro, Product product) {
        // 看看供应商是否匹配
        replaceSupplier(listedPro, product);

        float indentOrderProNum = getIndentOrderNum(proId);
        if (num > indentOrderProNum) {
            alert("不能多于订货单中的进货数量，进货数量已改成:" + indentOrderProNum, null);
            warningVibrate();
            num = indentOrderProNum;
        }
        listedPro.num = num;
        listedPro.gift_num = 0f;

        mMapProNum.put(proId, listedPro.num + listedPro.gift_num);

        refreshUI();
    }

    /**
     * 如果能找到对应的供应商，就改成该供应商
     */
    private void replaceSupplier(Product src, Product newPro) {
        String newSupplierId = newPro.supplier_id;
        String supplierId = src.supplier_id;

        if (TextUtils.isEmpty(newSupplierId) || newSupplierId.equals(supplierId)) {
            return;
        }

        // 换供应商
        Supplier newSupplier = ShopConfUtils.get().getSupplierById(newSupplierId);
        if (newSupplier != null) {
            src.supplier_id = newSupplier.id;
            src.supplier_name = newSupplier.name;
        }
    }

    public void hangup() {
        // An empty list is not saved and gets no toast.
        if (notEmpty(mListPro)) {
            Order order = Order.newPurchaseFromIndentOrder(mIndentOrder, mListPro, mSelectedSupplier, mRemark);
            HangUpManager.get().put(order);
            toast("订单已保存");
        }
    }


    /**
     * Stores the earlier order for commit and the error messages. Amounts are summed per proid, so
     * two lines for product A with amounts 2 and 3 allow 5.
     */
    public void setOrder(Order indentOrder) {
        mIndentOrder = indentOrder;


        if (indentOrder.prolist != null) {
            for (Product pro : indentOrder.prolist) {
                String proId = pro.proid;
                float num = pro.amount;
                if (mMapIndentOrderProCount.containsKey(proId)) {
                    Float lastAmount = mMapIndentOrderProCount.get(proId);
                    num += lastAmount;
                }
                mMapIndentOrderProCount.put(proId, num);
            }
        }
    }
}
