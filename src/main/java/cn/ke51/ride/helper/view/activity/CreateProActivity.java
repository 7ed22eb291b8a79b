/*
 * Collects a new product's fields and lets the user pick one category and one supplier through
 * RangeActivity, then posts everything to the server's create-product call. The category and
 * supplier rows start RangeActivity in single mode with request codes 518 and 519.
 * onActivityResult stores the first returned item in mCate or mSupplier and shows its name. commit
 * reads every field at the moment of the tap, and on success it adds the product the server
 * returns to ProPoolSuper before handing its barcode back to the caller.
 */
package cn.ke51.ride.helper.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Cate;
import cn.ke51.ride.helper.bean.core.Supplier;
import cn.ke51.ride.helper.bean.result.BaseResult;
import cn.ke51.ride.helper.bean.result.CreateProductResult;
import cn.ke51.ride.helper.net.http.CallbackPro;
import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.util.ProPoolSuper;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 新建商品: barcode (EXTRA_BARCODE when a scan found nothing), name, prices, unit, category and
 * supplier. The new product joins the library at once; the caller gets 772 with EXTRA_BARCODE.
 */
public class CreateProActivity extends BaseActivity {
    /**
     * Filled by ButterKnife.bind in initView; they are null before that and again after unbinding.
     */
    EditText etBarCode;
    EditText etName;
    EditText etPrice;
    EditText etCostPrice;
    EditText etUnitName;
    TextView tvCateName;
    TextView tvSupplierName;

    /**
     * Set only in onActivityResult. While null, commit sends an empty id for the category or
     * supplier.
     */
    private Cate mCate;
    private Supplier mSupplier;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_create_pro);
        ButterKnife.bind(this);
        statusBarLightMode();
        // Only the barcode is prefilled; the user can still edit it before commit reads it.
        etBarCode.setText(getStringExtra("EXTRA_BARCODE"));
    }

    @Override
    protected String getHeadBarTitle() {
        return "新建商品";
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.rl_cate:
                goToActivityForResult(RangeActivity.class, map("EXTRA_RANGE_TYPE", "分类").add("EXTRA_SELECT_MODE", "single"), 518);
                break;
            case R.id.rl_supplier:
                goToActivityForResult(RangeActivity.class, map("EXTRA_RANGE_TYPE", "供应商").add("EXTRA_SELECT_MODE", "single"), 519);
                break;
            case R.id.bt_confirm:
                commit();
                break;
        }
    }

    private void commit() {
        String barcode = etBarCode.getText().toString().trim();
        String name = etName.getText().toString().trim();
        // Only barcode and name are checked. Price, cost price and unit go out as typed, so a
        // blank price field sends price "".
        if (isEmpty(barcode) || isEmpty(name)) {
            toast("条码和名称不能为空");
            return;
        }
        // The dialog is dismissed by success(CreateProductResult) and by failure, whichever one
        // runs.
        showProgressDialog();
        HttpManager.getTp3Api().createProduct(map("bar_code", barcode)
                .add("name", name)
                .add("price", etPrice.getText().toString().trim())
                .add("cost_price", etCostPrice.getText().toString().trim())
                .add("unit_name", etUnitName.getText().toString().trim())
                .add("cate_id", mCate == null ? "" : mCate.id)
                .add("supplier_id", mSupplier == null ? "" : mSupplier.id))
                .enqueue(new CallbackPro<CreateProductResult>() {
                    @Override
                    public void success(CreateProductResult result) {
                        dismissProgressDialog();
                        // When a reply arrives but reports failure, the message is shown and the
                        // screen stays open with the user's input intact.
                        if (!result.isSucceed()) {
                            toast(result);
                            return;
                        }
                        // The pool receives the product object the server returns, not the typed
                        // fields, and that same object supplies the barcode in the result intent.
                        ProPoolSuper.get().add(result.result);
                        toast("商品已创建");
                        setResult(772, new Intent().putExtra("EXTRA_BARCODE", result.result.bar_code));
                        finish();
                    }

                    @Override
                    public void success(BaseResult data) {
                    }

                    @Override
                    public void failure(ErrorType errorType, int httpCode) {
                        dismissProgressDialog();
                        toastNetErr();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks (any result code other than 768) and results without data leave the
        // current category and supplier unchanged.
        if (resultCode != 768 || data == null) return;
        String json = data.getStringExtra("EXTRA_SELECTED_RANGE");
        if (requestCode == 518) {
            // The picker returns a JSON list even in single mode, so the list is parsed and its
            // first item is taken; an empty list keeps the earlier pick.
            ArrayList<Cate> cates = JsonUtil.fromJson(json, new TypeToken<ArrayList<Cate>>() {
            }.getType());
            if (notEmpty(cates)) {
                mCate = cates.get(0);
                tvCateName.setText(mCate.name);
            }
        } else if (requestCode == 519) {
            ArrayList<Supplier> suppliers = JsonUtil.fromJson(json, new TypeToken<ArrayList<Supplier>>() {
            }.getType());
            if (notEmpty(suppliers)) {
                mSupplier = suppliers.get(0);
                tvSupplierName.setText(mSupplier.name);
            }
        }
    }
}
