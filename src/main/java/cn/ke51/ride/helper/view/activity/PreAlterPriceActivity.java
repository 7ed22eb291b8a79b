/*
 * Collects the settings for a price-change plan before opening AlterPriceOrderActivity. The user
 * enters two gross profit rates and may pick a supplier and a category, each chosen in
 * RangeActivity and returned through onActivityResult. The screen also lists hung-up plans from
 * HangUpManager, which can be reopened or deleted. Every path forward goes through
 * go2TargetActivity, which packs the values into one JSON map extra and finishes this screen.
 * Confirming needs camera permission unless App reports a scan gun, and a granted request replays
 * the confirm click.
 */
package cn.ke51.ride.helper.view.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import cn.ke51.ride.helper.App;
import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Cate;
import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.bean.core.Supplier;
import cn.ke51.ride.helper.util.DecimalUtil;
import cn.ke51.ride.helper.util.HangUpManager;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.view.adapter.HangupOrderAdapter;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class PreAlterPriceActivity extends BaseActivity {

    /**
     * Request code for the camera permission prompt raised by the confirm button;
     * onRequestPermissionsResult matches on it.
     */
    private static final int REQUEST_CODE_CONFIRM = 1;

    /**
     * Filled by the generated view binder when initView calls ButterKnife.bind, and set back to
     * null on unbind.
     */
    EditText etGrossProfitRate;
    EditText etVipPriceGrossProfitRate;
    TextView tvSupplierName;
    TextView tvCateName;
    RelativeLayout rlSelectSupplier;
    RelativeLayout rlSelectCate;
    Button btConfirm;
    RecyclerView rvHangupOrder;
    LinearLayout llHangupOrder;

    private HangupOrderAdapter mAdapterHangupOrder;
    private ArrayList<Order> mListHangupOrder;
    /**
     * The current single selections. Null means no filter, which is sent onward as an empty id.
     */
    private Supplier mCurSupplier;
    private Cate mCurCate;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pre_alter_price);
        // Must follow setContentView so the binder can find views in the inflated layout, and must
        // come before setupHangupOrderAdapter, which uses llHangupOrder and rvHangupOrder.
        ButterKnife.bind(this);
        statusBarLightMode();
        // Reads mListHangupOrder, which initData loads, so it depends on initData having already
        // run.
        setupHangupOrderAdapter();
    }

    @Override
    protected String getHeadBarTitle() {
        return "改价计划";
    }

    @Override
    protected void initData() {
        // Loads the hung-up plans stored under this key; the adapter shares and mutates this same
        // list.
        mListHangupOrder = HangUpManager.get().get("改价计划单");
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_skip:
                // Skip goes on with zero rates and no supplier, category, product list or remark.
                go2TargetActivity(0F, 0F);
                break;
            case R.id.iv_close:
                finish();
                break;
            case R.id.rl_select_supplier:
                goToRangeActivity("供应商");
                break;
            case R.id.rl_select_cate:
                goToRangeActivity("分类");
                break;
            case R.id.bt_confirm:
                // Camera permission is required only when App reports no scan gun. If it is
                // missing, the request is raised and this click ends, to be repeated by
                // onRequestPermissionsResult once permission is granted.
                if (!App.hasScanGun() && !hasPermissions(Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CONFIRM);
                    return;
                }

                float grossProfitRate = DecimalUtil.trim(etGrossProfitRate.getText().toString());
                float vipPriceGrossProfitRate = DecimalUtil.trim(etVipPriceGrossProfitRate.getText().toString());
                // An unselected supplier or category stays an empty string, which
                // go2TargetActivity leaves out of the params.
                String supplierId = "";
                if (mCurSupplier != null) {
                    supplierId = mCurSupplier.id;
                }
                String cateId = "";
                if (mCurCate != null) {
                    cateId = mCurCate.id;
                }
                // No product list or remark comes from this screen; those are carried only when a
                // hung-up plan is reopened.
                go2TargetActivity(grossProfitRate, vipPriceGrossProfitRate, "", supplierId, cateId, "");
                break;
        }
    }

    private void goToRangeActivity(String type) {
        String ids = "";
        int requestCode = 0;
        // Request codes 519 and 518 are the values onActivityResult checks to decide which type to
        // parse. Any other type string leaves code 0 and empty ids.
        if (type.equals("供应商")) {
            requestCode = 519;
            if (mCurSupplier != null) {
                ids = mCurSupplier.id;
            }
        } else if (type.equals("分类")) {
            requestCode = 518;
            if (mCurCate != null) {
                ids = mCurCate.id;
            }
        }

        // The current selection's id is sent as EXTRA_IDS and single mode is requested;
        // onActivityResult accordingly reads only the first returned item.
        goToActivityForResult(RangeActivity.class,
                map("EXTRA_RANGE_TYPE", type)
                        .add("EXTRA_IDS", ids)
                        .add("EXTRA_SELECT_MODE", "single"), requestCode);
    }

    private void go2TargetActivity(float grossProfitRate, float vipPriceGrossProfitRate) {
        go2TargetActivity(grossProfitRate, vipPriceGrossProfitRate, "", "", "", "");
    }

    private void go2TargetActivity(float grossProfitRate, float vipPriceGrossProfitRate, String proListJson, String supplierId, String cateId, String remark) {
        HashMap<String, String> params = new HashMap<>();
        // The rates become strings by concatenation, so 25F is sent as "25.0" and the skip path's
        // 0F as "0.0".
        params.put("gross_profit_rate", grossProfitRate + "");
        params.put("vip_price_gross_profit_rate", vipPriceGrossProfitRate + "");
        // Optional values are added only when notEmpty accepts them, so the empty strings used for
        // unselected filters produce no key.
        if (notEmpty(proListJson)) {
            params.put("EXTRA_PRO_LIST_JSON", proListJson);
        }
        if (notEmpty(cateId)) {
            params.put("cate_id", cateId);
        }
        if (notEmpty(supplierId)) {
            params.put("supplier_id", supplierId);
        }
        if (notEmpty(remark)) {
            params.put("remark", remark);
        }
        HashMap<String, String> extras = new HashMap<>();
        // All params travel as one JSON string under a single extra rather than as separate
        // extras.
        extras.put("EXTRA_MAP_JSON", toJson(params));
        goToActivity(AlterPriceOrderActivity.class, extras);
        // Finishing removes this screen, so leaving the order screen does not return here.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the confirm request is handled, and only when the camera permission is now held.
        // The click is replayed with the real button, so the rates and selections are read fresh.
        if (requestCode == REQUEST_CODE_CONFIRM && hasPermissions(Manifest.permission.CAMERA)) {
            onViewClicked(findViewById(R.id.bt_confirm));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 768 with a non-null intent counts as a completed selection; anything
        // else leaves the current selection unchanged.
        if (resultCode == 768 && data != null) {
            String selectedRange = data.getStringExtra("EXTRA_SELECTED_RANGE");
            if (requestCode == 519) {
                ArrayList<Supplier> suppliers = JsonUtil.fromJson(selectedRange, new TypeToken<ArrayList<Supplier>>() {
                }.getType());
                // An empty list keeps the previous supplier; in single mode only the first element
                // matters.
                if (notEmpty(suppliers)) {
                    setSupplier(suppliers.get(0));
                }
            } else if (requestCode == 518) {
                ArrayList<Cate> cates = JsonUtil.fromJson(selectedRange, new TypeToken<ArrayList<Cate>>() {
                }.getType());
                if (notEmpty(cates)) {
                    setCate(cates.get(0));
                }
            }
        }
    }

    private void setSupplier(Supplier supplier) {
        mCurSupplier = supplier;
        // Null resets the label to the grey placeholder; a supplier shows its name in blue.
        if (null == supplier) {
            tvSupplierName.setText("请选择");
            tvSupplierName.setTextColor(Color.parseColor("#999999"));
        } else {
            tvSupplierName.setTextColor(Color.parseColor("#267EFF"));
            tvSupplierName.setText(supplier.name);
        }
    }

    private void setCate(Cate cate) {
        mCurCate = cate;
        if (null == cate) {
            tvCateName.setText("请选择");
            tvCateName.setTextColor(Color.parseColor("#999999"));
        } else {
            tvCateName.setTextColor(Color.parseColor("#267EFF"));
            tvCateName.setText(cate.name);
        }
    }

    private void setupHangupOrderAdapter() {
        // The hung-up panel is shown, and the adapter with its callbacks created, only when stored
        // plans exist.
        if (notEmpty(mListHangupOrder)) {
            llHangupOrder.setVisibility(View.VISIBLE);
            mAdapterHangupOrder = new HangupOrderAdapter(this, mListHangupOrder) {
                @Override
                public void onEditClick(Order data) {
                    // The plan is removed from storage before it is reopened, so editing consumes
                    // it. Its saved rates, product list, filters and remark are passed on, and
                    // this screen finishes.
                    HangUpManager.get().remove(data);
                    mListHangupOrder.remove(data);
                    mAdapterHangupOrder.notifyDataSetChanged();
                    go2TargetActivity(data.gross_profit_rate, data.vip_price_gross_profit_rate, data.alter_price_pro_list_json, data.supplier_id, data.cate_id, data.remark);
                }

                @Override
                public void onDeleteClick(Order data) {
                    // Deletion waits for the alert's confirmation. When the last plan goes, the
                    // panel is hidden instead of refreshing an empty list.
                    alert("是否删除该单据", () -> {
                        HangUpManager.get().remove(data);
                        mListHangupOrder.remove(data);
                        if (PreAlterPriceActivity.this.isEmpty(mListHangupOrder)) {
                            llHangupOrder.setVisibility(View.GONE);
                        } else {
                            mAdapterHangupOrder.notifyDataSetChanged();
                        }
                    });
                }
            };
            rvHangupOrder.setAdapter(mAdapterHangupOrder);
            rvHangupOrder.setLayoutManager(new LinearLayoutManager(this));
        } else {
            llHangupOrder.setVisibility(View.GONE);
        }
    }
}
