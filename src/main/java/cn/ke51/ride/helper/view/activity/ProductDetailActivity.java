/*
 * Shows a read-only detail screen for one product and lets a barcode scan replace the shown
 * product in place. initData decodes the product from an intent extra, starts the scan gun and
 * registers for EventBus events. initView binds the views and calls refreshUI, which reads mPro,
 * so the product must be loaded before that call or the screen closes with an error toast. Scans
 * arrive as ScanGunKeyEvent posts or directly through onScanSuccess, and every successful lookup
 * goes through replace. When one code matches several products, a reusable ProListDialog lets the
 * user pick one.
 */
package cn.ke51.ride.helper.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.ke51.ride.helper.Global;
import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Cate;
import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.util.DecimalUtil;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.util.ProPoolSuper;
import cn.ke51.ride.helper.util.PromotionUtils;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.util.SoundUtils;
import cn.ke51.ride.helper.view.widget.dialog.OnListPickerConfirmListener;
import cn.ke51.ride.helper.view.widget.dialog.ProListDialog;

import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ProductDetailActivity extends MultiFunctionActivity {
    /**
     * Assigned by ProductDetailActivity$$ViewBinder and nulled again by its unbind, which is why
     * these fields are not private.
     */
    TextView tvName;
    TextView tvBarCode;
    ImageView ivProImg;
    TextView tvCateName;
    TextView tvSupplierName;
    TextView tvNo;
    TextView tvStyleName;
    TextView tvStock;
    TextView tvUnitName;
    TextView tvCostPrice;
    TextView tvSalePrice;
    TextView tvGrossProfitRate;
    private ProListDialog mDialogProList;
    /**
     * The product on screen. It stays null until initData decodes the extra and is overwritten by
     * each successful scan.
     */
    private Product mPro;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_product_detail);
        ButterKnife.bind(this);
        refreshUI();
    }

    @Override
    protected void initData() {
        String json = getStringExtra("EXTRA_PRO_JSON");
        // With no extra, mPro stays null and refreshUI closes the screen.
        if (notEmpty(json)) {
            mPro = JsonUtil.fromJson(json, Product.class);
        }

        initScanGun();

        EventBus.getDefault().register(this);
    }

    private void refreshUI() {
        statusBarLightMode();
        Product pro = mPro;
        // An empty product shows an error toast and closes the activity rather than drawing
        // partial data.
        if (isEmpty(pro)) {
            toast("错误的商品数据");
            finish();
            return;
        }

        hideSoftInput(getCurrentFocus());

        tvName.setText(pro.name);
        tvBarCode.setText(pro.bar_code);

        String imgPath = pro.pic_url;
        // pic_url is a relative path appended to a fixed host prefix. With no path, nothing is
        // loaded into ivProImg.
        if (notEmpty(imgPath)) {
            Glide.with(this).load("http://images.example/uploads/" + imgPath)
                    .asBitmap()
                    .fitCenter()
                    .placeholder(R.mipmap.img_def_pro)
                    .into(ivProImg);
        }

        Cate cate = ShopConfUtils.get().getCateById(pro.cate_id);
        // Category, supplier and sku views are set only when a value is present. Views skipped
        // here keep whatever text they last showed, including text from a product displayed before
        // a replace.
        if (notEmpty(cate)) {
            tvCateName.setText(cate.getName());
        }

        String supplierName = pro.supplier_name;
        if (notEmpty(supplierName)) {
            tvSupplierName.setText(supplierName);
        }

        tvNo.setText(pro.serialnum);
        String skuNo = pro.sku_no;
        if (notEmpty(skuNo)) {
            tvStyleName.setText(skuNo);
        }

        tvStock.setText(DecimalUtil.format(pro.stock));
        tvUnitName.setText(pro.unit_name);

        float salePrice = pro.price;
        float costPrice = pro.cost_price;

        // A promotion cost, when one applies to this proid, replaces the product's own cost both
        // for display and for the margin below.
        if (PromotionUtils.get().isOnSaleCost(pro.proid)) {
            costPrice = PromotionUtils.get().getPromotionCostPrice(pro.proid);
        }

        // The masks only hide the displayed text, and the margin below is still computed from the
        // real prices.
        tvCostPrice.setText(Global.HIDE_COST_PRICE ? "****" : DecimalUtil.format(costPrice));
        tvSalePrice.setText(Global.HIDE_SALE_PRICE ? "****" : DecimalUtil.format(salePrice));

        // Margin is (sale - cost) / sale * 100, which is then passed through DecimalUtil.trim with
        // 2 and subZero before "%" is appended. For example, sale 10 and cost 7.5 give 2.5 / 10 *
        // 100 = 25. A zero profit or a zero sale price shows "-" instead, and the zero-sale check
        // avoids an infinite or NaN result.
        float profit = salePrice - costPrice;
        if (profit == 0f || salePrice == 0) {
            tvGrossProfitRate.setText("-");
        } else {
            tvGrossProfitRate.setText(DecimalUtil.subZero(DecimalUtil.trim(profit / salePrice * 100f, 2)) + "%");
        }

        // Hiding cost also masks the margin, because sale price and margin together would reveal
        // the cost.
        if (Global.HIDE_COST_PRICE) tvGrossProfitRate.setText("***");
    }

    @Override
    protected String getHeadBarTitle() {
        return "商品详情";
    }

    /**
     * Only iv_close and tv_confirm close the screen. Clicks on the category and supplier rows also
     * arrive here but match no case.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
            case R.id.tv_confirm:
                finish();
                break;
        }
    }

    public void onEventMainThread(ScanGunKeyEvent scanGunKeyEvent) {
        // Events are ignored unless this activity is in front, so only the visible screen handles
        // a scan.
        if (!isFront()) return;
        onScanSuccess(scanGunKeyEvent.code);
    }

    @Override
    public void onScanSuccess(final String barcode) {
        // A progress dialog covers the lookup, and each of the three callbacks below dismisses it
        // first.
        if (isEmpty(barcode)) return;
        showProgressDialog();
        ProPoolSuper.get().findProByCode(barcode, new ProPoolSuper.GetProductListener() {
            @Override
            public void onGetProduct(Product pro) {
                dismissProgressDialog();
                replace(pro);
            }

            @Override
            public void onProductNotFind(int errCode, String msg) {
                dismissProgressDialog();
                // Falls back to a message containing the scanned code when the lookup gives none.
                // The alert's confirm button opens product creation for that code.
                if (isEmpty(msg)) msg = "找不到商品，请检查条码:" + barcode;
                toast(msg);
                alert(msg, "去添加", new BaseActivity.OnConfirmListener() {
                    @Override
                    public void ok() {
                        gotoCreateProduct(barcode);
                    }
                });
            }

            @Override
            public void onGetProductByMultiCode(ArrayList<Product> data) {
                dismissProgressDialog();
                // A single match is shown directly. For more matches, a picker dialog is built
                // once and reused across later scans.
                if (data.size() == 1) {
                    replace(data.get(0));
                } else {
                    if (mDialogProList == null) {
                        // onConfirm reports whether a choice was made: false with a toast when
                        // nothing is selected, true after replace.
                        mDialogProList = new ProListDialog(ProductDetailActivity.this, new ArrayList<Product>(), new OnListPickerConfirmListener<Product>() {
                            @Override
                            public boolean onConfirm(Product value) {
                                if (value != null) {
                                    replace(value);
                                } else {
                                    toast("请选择商品");
                                    return false;
                                }
                                return true;
                            }
                        });
                    }

                    // A scan that arrives while the list is open is refused with a toast rather
                    // than swapping the choices under the user.
                    if (mDialogProList.isShowing()) {
                        toast("请确认后再继续操作");
                    } else {
                        // Title and items are set after show, each time using the current barcode
                        // and its matches.
                        mDialogProList.show();
                        mDialogProList.setTitle("商品列表（" + barcode + "）");
                        mDialogProList.replace(data);
                    }
                }
            }
        });
    }

    /**
     * Shared by every successful lookup path: it redraws from the new product, then beeps and
     * vibrates.
     */
    private void replace(Product pro) {
        mPro = pro;
        refreshUI();

        SoundUtils.get().beep();
        SoundUtils.get().vibrate();
    }
}
