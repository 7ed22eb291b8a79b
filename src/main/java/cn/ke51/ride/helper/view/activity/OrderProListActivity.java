/*
 * Shows the product lines of one order in a pull-to-refresh list. For unaudited orders it also
 * offers edit and audit actions that depend on the order type passed in the intent. initView
 * relies on state that initData sets up: the extras, the OrderProductSource whose list the adapter
 * displays, and the type flags that the row binder and click handler also read. Loading goes
 * through MyViewUtils, which calls back into notifyChanged, while the source's get-order callback
 * stores mOrder and may add a right-hand title button. Audit actions either run a background
 * polling task or make signed or plain HTTP calls, and they finish the activity on success.
 */
package cn.ke51.ride.helper.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ke51.ride.helper.Global;
import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.bean.core.RelationOrder;
import cn.ke51.ride.helper.bean.result.BaseResult;
import cn.ke51.ride.helper.net.http.CallbackPro;
import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.net.http.PublicParamsInterceptor;
import cn.ke51.ride.helper.net.http.SignMaker;
import cn.ke51.ride.helper.net.http.utils.ParamsMap;
import cn.ke51.ride.helper.task.InventoryOrderAudioTask;
import cn.ke51.ride.helper.task.TaskManager;
import cn.ke51.ride.helper.util.DecimalUtil;
import cn.ke51.ride.helper.util.MyViewUtils;
import cn.ke51.ride.helper.util.paging.source.OrderProductSource;
import cn.ke51.ride.helper.view.adapter.recycleapter.SimpleRecycleViewAdapter;
import cn.ke51.ride.helper.view.widget.MultipleStatusView;
import cn.ke51.ride.helper.view.widget.dialog.RelationOrderListDialog;

import com.cocosw.bottomsheet.BottomSheet;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class OrderProListActivity extends BaseActivity {
    @BindView(R.id.rv)
    RecyclerView rvPro;
    @BindView(R.id.tv_head_2)
    TextView tvHead2;
    @BindView(R.id.tv_head_3)
    TextView tvHead3;
    @BindView(R.id.tv_head_4)
    TextView tvHead4;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.multi_status)
    MultipleStatusView multipleStatusView;

    /**
     * Taken from mSource before the adapter is built; notifyChanged only calls
     * notifyDataSetChanged, so the rows shown are whatever this list holds.
     */
    private List<Product> mListPro;

    private OrderProductSource mSource;
    private String mOrderNo;
    private String mType;
    private String mStatus;
    /**
     * Null until the source's get-order callback runs; preAuditDeliveryOrder checks for null and
     * falls back to the delivery menu.
     */
    private Order mOrder;

    private int mColorGray;

    /**
     * True for both check-order types; it switches the third and fourth column headers to count
     * and system stock.
     */
    private boolean mCheckField = false;
    /**
     * 是否是盘点单
     */
    private boolean mIsCheckOrder = false;
    private boolean mIsPreCheckOrder = false;
    private boolean mIsGoodsFlowOrder = false;
    @BindView(R.id.btn_edit)
    Button btnEdit;
    @BindView(R.id.btn_audit)
    Button btnAudit;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    private SimpleRecycleViewAdapter<Product> mAdapter;

    @Override
    protected void initData() {
        // Order number, type and status all come from intent extras; type and status drive which
        // buttons appear.
        mOrderNo = getStringExtra("EXTRA_ORDER_NO");
        mType = getStringExtra("EXTRA_PURCHASE_TYPE");
        mStatus = getStringExtra("EXTRA_STATUS");
        // Without an order number there is nothing to load, so the activity closes right away.
        if (isEmpty(mOrderNo)) {
            toast("订单号为空");
            finish();
            return;
        }
        mSource = new OrderProductSource(mType, mOrderNo);
        mListPro = mSource.get();
        // Light gray for odd rows of the zebra-striped list.
        mColorGray = Color.parseColor("#F2F5F8");

        // The type values are distinct, so at most one of the three flags is set; for example "配货"
        // sets only mIsGoodsFlowOrder and leaves mCheckField false.
        mIsPreCheckOrder = mType.equals("预盘");
        mIsGoodsFlowOrder = mType.equals("要货") || mType.equals("配货");
        mIsCheckOrder = mType.equals("盘点");
        mCheckField = mIsCheckOrder || mIsPreCheckOrder;

        // Refreshes only for request 521 with result 770; 521 is the request code used when
        // opening CheckActivity for a related pre-count order.
        registerActivityResultHandler((requestCode, resultCode, data) -> {
            if (requestCode == 521 && resultCode == 770) {
                MyViewUtils.refreshLayout(refreshLayout);
            }
        });
    }

    @Override
    protected void initView() {
        // The layout must be inflated before ButterKnife.bind, because binding finds the annotated
        // views inside it.
        setContentView(R.layout.activity_pro_list);
        ButterKnife.bind(this);
        statusBarLightMode();
        setupAdapter();
        if (notEmpty(mType)) {
            tvTitle.setText(mType);
        }
        // The bottom bar appears only for status "未审核". Check orders lose the edit button,
        // pre-count orders relabel audit, goods-flow orders lose edit, and other types keep both
        // buttons.
        if (notEmpty(mStatus) && mStatus.equals("未审核")) {
            findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
            if (mIsCheckOrder) {
                //如果是盘点单 则不能编辑 只能点击已通过审核进行操作
                btnEdit.setVisibility(View.GONE);
            } else if (mIsPreCheckOrder) {
                btnAudit.setText("生成盘点单");
            } else if (mIsGoodsFlowOrder) {
                //要货、配货
                btnEdit.setVisibility(View.GONE);
            }
        }
        if (mCheckField) {
            tvHead3.setText("盘点数量");
            tvHead4.setText("系统库存");
        }
        initRefreshLayout();
        // Starts the first load; the order-level callback registered next is what sets mOrder.
        MyViewUtils.refreshLayout(refreshLayout);
        mSource.setGetOrderAction(order -> {
            mOrder = order;
            List<RelationOrder> relationOrderList = mOrder.relation_list;
            // This unaudited flag comes from the loaded order, not from the intent's status extra.
            boolean isUnAudit = mOrder.status.equals("未审核");
            if (mIsGoodsFlowOrder) {
                String orderType = mOrder.type;
                // The edit-products button is added only for an unaudited goods-flow order whose
                // type contains "入库单". It opens the editor with type fixed to "配货" and request
                // code 528.
                if (isUnAudit && notEmpty(orderType) && orderType.contains("入库单")) {
                    setRightButton("修改入库商品", v -> {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("EXTRA_ORDER_NO", mOrderNo);
                        params.put("EXTRA_PURCHASE_TYPE", "配货");
                        params.put("EXTRA_TITLE", "修改入库商品");
                        goToActivityForResult(EditOrderProListActivity.class, params, 528);
                    });
                }
            } else if (mIsCheckOrder && notEmpty(relationOrderList)) {
                setRightButton("关联预盘单", v -> {
                    // The dialog is built once and reused, so its tag and item listener reflect
                    // the isUnAudit value seen on the first tap.
                    if (mRelationOrderListDialog == null) {
                        mRelationOrderListDialog = new RelationOrderListDialog(this);
                        if (isUnAudit) {
                            mRelationOrderListDialog.showAlterTag();
                        }
                        mRelationOrderListDialog.setAdapterItemClickListener(new SimpleRecycleViewAdapter.OnItemClickListener<RelationOrder>() {
                            @Override
                            public void onItemClick(RelationOrder data, int position) {
                                // Items can be edited only while the order is unaudited.
                                // Confirming dismisses the dialog and opens CheckActivity with
                                // request 521, which the handler registered in initData matches.
                                if (isUnAudit) {
                                    alert("是否修改该预盘单？", () -> {
                                        mRelationOrderListDialog.dismiss();
                                        ParamsMap map = map("EXTRA_ORDER_NO", data.no);
                                        map.put("EXTRA_CHECK_ORDER_TYPE", "预盘单");
                                        goToActivityForResult(CheckActivity.class, map, 521);
                                    });
                                }
                            }
                        });
                    }
                    mRelationOrderListDialog.show(relationOrderList);
                });
            }
        });
    }

    RelationOrderListDialog mRelationOrderListDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request returning result 776 triggers a reload, whatever its request code.
        if (resultCode == 776) {
            MyViewUtils.refreshLayout(refreshLayout);
        }
    }

    private void initRefreshLayout() {
        // Connects the refresh layout, data source and status view; load errors are shown as a
        // toast with the given description.
        MyViewUtils.bindRefreshLayoutAndData(this, refreshLayout, mSource, multipleStatusView, new MyViewUtils.RefreshEventAction<Product>() {
            @Override
            public void notifyChanged(List<Product> datas, boolean hasMore) {
                // Guards against callbacks that arrive before setupAdapter has built the adapter.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLoadError(boolean isFirst, String desc) {
                toast(desc);
            }
        });
        MyViewUtils.setRefreshLayoutTransparent(refreshLayout);
    }

    private void setupAdapter() {
        mAdapter = new SimpleRecycleViewAdapter<Product>(this, mListPro, R.layout.item_purchase_pro) {
            @Override
            protected void setup(SimpleRecyclerHolder holder, int position, Product data) {
                // Even positions are white and odd positions gray, so row 0 is white and row 1 is
                // gray.
                holder.getRootView().setBackgroundColor(position % 2 == 0 ? Color.WHITE : mColorGray);
                TextView tvName = holder.findView(R.id.item_tv_name);
                TextView tvBarcode = holder.findView(R.id.item_tv_bar_code);
                TextView tvSupplier = holder.findView(R.id.item_tv_supplier);
                TextView tvNum = holder.findView(R.id.item_tv_num);
                TextView tvTotal = holder.findView(R.id.item_tv_total);

                tvName.setText(data.name);
                String barCode = data.bar_code;
                tvBarcode.setText(barCode);
                tvBarcode.setVisibility(isEmpty(barCode) ? View.GONE : View.VISIBLE);
                float num = data.num;
                // By default the total is quantity times cost price, so 3 units at 2.5 give 7.5,
                // and this value is masked when cost prices are hidden.
                float total = num * data.cost_price;
                boolean hideCostPrice = true;
                // Check orders show the current stock in the total column instead, and never mask
                // it.
                if (mIsPreCheckOrder || mIsCheckOrder) {
                    total = data.curr_stock;
                    hideCostPrice = false;
                }
                // Goods-flow rows use amount and gprice instead, so amount 4 at gprice 1.5 shows 4
                // and 6. hideCostPrice stays true here, so masking still applies.
                if (mIsGoodsFlowOrder) {
                    //要货、配货其每个商品有成本价和数量
                    num = data.amount;
                    total = data.gprice * num;
                }
                tvSupplier.setText(data.supplier_name);
                tvNum.setText(DecimalUtil.format(num));
                // Masking needs both the row rule and the global setting; check-order stock
                // figures are always shown.
                if (hideCostPrice && Global.HIDE_COST_PRICE) {
                    tvTotal.setText("****");
                } else {
                    tvTotal.setText(DecimalUtil.format(total));
                }

            }
        };
        rvPro.setAdapter(mAdapter);
        // Vertical linear list with a divider between rows.
        rvPro.setLayoutManager(new LinearLayoutManager(this));
        rvPro.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @OnClick({R.id.btn_edit, R.id.btn_audit, R.id.iv_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_edit:
                // Edit only acts for pre-count orders, opening CheckActivity and closing this
                // screen; for other types it does nothing.
                if (mIsPreCheckOrder) {
                    ParamsMap map = map("EXTRA_ORDER_NO", mOrderNo);
                    map.put("EXTRA_CHECK_ORDER_TYPE", "预盘单");
                    goToActivity(CheckActivity.class, map);
                    finish();
                }
                break;
            case R.id.btn_audit:
                // Goods-flow orders skip the shared confirmation below and use their own flows,
                // chosen by the exact type string.
                if (mIsGoodsFlowOrder) {
                    if (mType.equals("要货")) {
                        auditDemandOrder();
                    } else if (mType.equals("配货")) {
                        preAuditDeliveryOrder();
                    }
                    return;
                }
                // Pre-count orders are asked whether to generate a check order; other types get an
                // audit warning about stock changes.
                String content = mIsPreCheckOrder ? "是否生成盘点单?" : "确认通过审核?审核过程中请勿进行库存变动操作!";
                alert(content, () -> {
                    if (mIsCheckOrder) {
                        showProgressDialog("查询审核结果...");
                        // The task reports progress repeatedly, and each report re-shows the
                        // progress dialog with the new percentage. ok closes the screen once the
                        // audit is done.
                        TaskManager.get().addTask(new InventoryOrderAudioTask(mOrderNo) {
                            @Override
                            public void ok() {
                                dismissProgressDialog();
                                toast("单据已审核");
                                finish();
                            }

                            @Override
                            public void process(int progress) {
                                // %% prints a literal percent sign, so progress 40 shows
                                // "查询审核结果...40%".
                                showProgressDialog(String.format("查询审核结果...%s%%", progress));
                            }

                            @Override
                            public void onError(String err) {
                                dismissProgressDialog();
                                toast(err);
                            }
                        });
                    } else if (mIsPreCheckOrder) {
                        showProgressDialog();
                        // Wraps the single order number in a list for no_arr, then adds the public
                        // parameters. The sign is computed last so it covers every entry already
                        // in the map.
                        HashMap<String, Object> params = new HashMap<>(map("no_arr", Arrays.asList(mOrderNo)));
                        params.putAll(PublicParamsInterceptor.getPubParams());
                        params.put("sign", SignMaker.getSign(params));
                        HttpManager.getTp5Api().passInventory(params).enqueue(new CallbackPro<BaseResult>() {
                            @Override
                            public void success(BaseResult data) {
                                dismissProgressDialog();
                                // A server-side failure shows the result's own message and keeps
                                // the screen open.
                                if (data.isSucceed()) {
                                    toast("单据已生成");
                                    finish();
                                } else {
                                    toast(data);
                                }
                            }

                            @Override
                            public void failure(ErrorType errorType, int code) {
                                dismissProgressDialog();
                                toastNetErr();
                            }
                        });
                    }
                });
                break;
            case R.id.iv_close:
                finish();
                break;
        }
    }

    /**
     * 调拨单预审核
     */
    private void preAuditDeliveryOrder() {
        int menu;
        //入库
        if (mOrder != null && !TextUtils.isEmpty(mOrder.type) && mOrder.type.contains("入库单")) {
            menu = R.menu.demand_order_audio_menu;
        } else {
            menu = R.menu.delivery_order_audio_menu;
        }
        new BottomSheet.Builder(this).title("请选择").sheet(menu).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the id of the chosen menu item; notify, pass and reject map to the
                // status sent to the server, and any other id is ignored.
                switch (which) {
                    case R.id.notify:
                        auditDeliveryOrder("notify");
                        break;
                    case R.id.pass:
                        auditDeliveryOrder("pass");
                        break;
                    case R.id.reject:
                        auditDeliveryOrder("reject");
                        break;
                }
            }
        }).show();
    }

    private void auditDeliveryOrder(String status) {
        showProgressDialog();
        // Sends the order number and the chosen status; unlike the pre-count call, no public
        // parameters or sign are added here.
        HttpManager.getTp5Api().deliveryOrderAudit(map("no", mOrderNo).add("status", status)).enqueue(new CallbackPro<BaseResult>() {
            @Override
            public void success(BaseResult data) {
                dismissProgressDialog();
                if (data.isSucceed()) {
                    // A rejection gets a neutral success message, since the order was not
                    // approved.
                    if (status.equals("reject")) {
                        toast("操作成功");
                    } else {
                        toast("单据已审核");
                    }
                    finish();
                } else {
                    toast(data);
                }
            }

            @Override
            public void failure(ErrorType errorType, int code) {
                toast("网络不给力");
                dismissProgressDialog();
            }
        });
    }

    /**
     * 要货单预审核
     */
    private void auditDemandOrder() {
        // After confirmation, always sends status "pass" for this order number.
        alert("是否审核该要货单", () -> {
            showProgressDialog();
            HttpManager.getTp5Api().demandOrderAudit(map("status", "pass").add("no", mOrderNo)).enqueue(new CallbackPro<BaseResult>() {
                @Override
                public void success(BaseResult data) {
                    dismissProgressDialog();
                    if (data.isSucceed()) {
                        toast("单据已审核");
                        finish();
                    } else {
                        toast(data);
                    }
                }

                @Override
                public void failure(ErrorType errorType, int code) {
                    toast("网络不给力");
                    dismissProgressDialog();
                }
            });
        });
    }
}
