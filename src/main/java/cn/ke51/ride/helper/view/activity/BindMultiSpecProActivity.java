/*
 * Lets the user pick one large-package product and one small-package product, enter how many of
 * each make up the same amount, and bind the pair on the server. Each product goes into one of two
 * slots, chosen by tab. Switching tabs makes that tab's slot the current product and redraws the
 * detail panel. Products arrive from the starting intent, a camera scan, a scan-gun event or the
 * search screen, and preReplace decides which slot each one goes into. commit checks both slots
 * and the two ratio fields, then sends one entry to the bindMultiSpec API and closes the screen if
 * the server reports success.
 */
package cn.ke51.ride.helper.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.ke51.ride.helper.App;
import cn.ke51.ride.helper.Global;
import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Cate;
import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.bean.core.Supplier;
import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.bean.result.BaseResult;
import cn.ke51.ride.helper.net.http.CallbackPro;
import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.net.http.utils.ParamsMap;
import cn.ke51.ride.helper.util.DecimalUtil;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.util.ProPoolSuper;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.util.SoundUtils;
import cn.ke51.ride.helper.view.widget.ZxingScanView;
import cn.ke51.ride.helper.view.widget.dialog.OnListPickerConfirmListener;
import cn.ke51.ride.helper.view.widget.dialog.ProListDialog;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BindMultiSpecProActivity extends MultiFunctionActivity {

    TabLayout tabSpec;

    TextView tvName;
    TextView tvBarCode;
    ImageView ivProImg;
    TextView tvCostPrice;
    TextView tvGrossProfitRate;
    TextView tvSalePrice;
    TextView tvVipPriceGrossProfitRate;
    TextView tvVipPrice;
    TextView tvNo;
    TextView tvStyleName;
    TextView tvStock;
    TextView tvUnitName;
    TextView tvSupplierName;
    TextView tvCate;
    Button btnDel;
    LinearLayout llSearch;
    LinearLayout llProInfo;
    EditText etConversionRateLarge;
    EditText etConversionRateSmall;
    ImageButton ibOpenScanner;
    ZxingScanView zxingView;
    RelativeLayout rlScannerWarp;
    /**
     * These indices must match the order in which initTab adds the tabs: the large-package tab
     * first, then the small-package tab.
     */
    private final int INDEX_SMALL_SPEC = 1, INDEX_LARGE_SPEC = 0;
    /**
     * mProCur always points at whichever slot belongs to the selected tab; it is reassigned only
     * in onSwitch, so code that changes a slot must reselect a tab for mProCur and the panel to
     * follow.
     */
    private Product mProCur, mProLargeSpec, mProCurSmallSpec;
    private ProListDialog mDialogProList;
    /**
     * Tracks the selected tab so that delete and preReplace know which slot the user is looking
     * at.
     */
    private int mIndexTab = INDEX_LARGE_SPEC;

    /**
     * The starting product comes from EXTRA_PRO_JSON; if it cannot be parsed, the screen closes
     * before registering with EventBus or setting up the scan gun.
     */
    @Override
    protected void initData() {
        Product pro = JsonUtil.fromJson(getStringExtra("EXTRA_PRO_JSON"), Product.class);
        if (pro == null) {
            toast("错误的商品数据");
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        initScanGun();
        String bind_multi_spec_type = getStringExtra("EXTRA_BIND_MULTI_SPEC_TYPE");
        // Only the exact value "big" puts the starting product into the large slot; a missing,
        // empty or any other value puts it into the small slot.
        if (TextUtils.isEmpty(bind_multi_spec_type) || !bind_multi_spec_type.equals("big")) {
            mProCurSmallSpec = pro;
        } else {
            mProLargeSpec = pro;
        }
    }

    /**
     * Runs after initData has filled one slot, since the tab choice below depends on which slot is
     * empty.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_bind_multi_spec_pro);
        ButterKnife.bind(this);
        statusBarLightMode();
        initTab();
        zxingView.setVisibility(View.GONE);
        // Both branches select the filled tab first and the empty tab 400 ms later, so onSwitch
        // runs for both slots and the screen settles on the tab still waiting for a product; with
        // only the large slot filled, it ends on the small-package tab.
        if (mProCurSmallSpec == null) {
            tabSpec.getTabAt(INDEX_LARGE_SPEC).select();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabSpec.getTabAt(INDEX_SMALL_SPEC).select();
                }
            }, 400);
        } else {
            tabSpec.getTabAt(INDEX_SMALL_SPEC).select();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabSpec.getTabAt(INDEX_LARGE_SPEC).select();
                }
            }, 400);
        }
    }

    /**
     * The listener is added only after both tabs exist, so the automatic selection of the first
     * added tab does not call onSwitch.
     */
    private void initTab() {
        tabSpec.addTab(tabSpec.newTab().setText("大包装商品"));
        tabSpec.addTab(tabSpec.newTab().setText("小包装商品"));
        tabSpec.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onSwitch(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting runs onSwitch too, which is how delete and replace redraw a tab that is
            // already selected.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                onSwitch(tab.getPosition());
            }
        });
    }


    /**
     * Makes the chosen tab's slot current and colours that tab's ratio field dark (#444444) while
     * the other turns grey (#999999).
     */
    private void onSwitch(int index) {
        mIndexTab = index;
        if (index == INDEX_LARGE_SPEC) {
            mProCur = mProLargeSpec;
            etConversionRateLarge.setTextColor(Color.parseColor("#444444"));
            etConversionRateSmall.setTextColor(Color.parseColor("#999999"));
        } else {
            etConversionRateSmall.setTextColor(Color.parseColor("#444444"));
            etConversionRateLarge.setTextColor(Color.parseColor("#999999"));
            mProCur = mProCurSmallSpec;
        }
        // Delete and the scanner row are shown only while the current tab holds a product; with an
        // empty slot only the search row stays visible.
        btnDel.setVisibility(mProCur == null ? View.GONE : View.VISIBLE);
        rlScannerWarp.setVisibility(mProCur != null ? View.VISIBLE : View.GONE);
        refreshProInfo();
    }


    /**
     * Shows either the search row (empty slot) or the product panel (filled slot), never both.
     */
    private void refreshProInfo() {
        Product pro = mProCur;
        if (pro == null) {
            llProInfo.setVisibility(View.GONE);
            llSearch.setVisibility(View.VISIBLE);
        } else {
            float cost_price = pro.cost_price;
            float price = pro.price;
            llProInfo.setVisibility(View.VISIBLE);
            llSearch.setVisibility(View.GONE);
            // The default image is set first so that a product with no picture does not keep the
            // previous product's image.
            ivProImg.setImageResource(R.mipmap.img_def_pro);
            String pic_url = pro.pic_url;
            if (!TextUtils.isEmpty(pic_url)) {
                // pic_url is treated as a relative path and joined to a fixed upload prefix before
                // Glide loads it.
                Glide.with(this).load("http://oss.example/uploads/" + pic_url).into(ivProImg);
            }
            tvName.setText(pro.name);
            tvBarCode.setText(pro.bar_code);
            // When the global flags ask for it, prices are masked as "****" instead of formatted.
            tvCostPrice.setText(Global.HIDE_COST_PRICE ? "****" : DecimalUtil.format(cost_price));
            tvSalePrice.setText(!Global.HIDE_SALE_PRICE ? DecimalUtil.format(price) : "****");
            tvStock.setText(DecimalUtil.format(pro.stock));
            tvStyleName.setText(pro.sku_no);
            tvUnitName.setText(pro.unit_name);
            // Gross margin is (price - cost) / price * 100; for example price 10 and cost 6 give
            // 40, shown as "毛利率：40%". When price is 0, or price equals cost, the text stays "-".
            String grossProfitRate = "-";
            if (price != 0) {
                float grossProfit = price - cost_price;
                if (grossProfit != 0) {
                    grossProfitRate = DecimalUtil.subZero(DecimalUtil.trim(grossProfit / price * 100f));
                }
            }
            tvGrossProfitRate.setText("毛利率：" + grossProfitRate + "%");

            String category = "";
            // The category name comes from the shop configuration by cate_id; an unknown id leaves
            // the text empty.
            Cate cate = ShopConfUtils.get().getCateById(pro.cate_id);
            if (cate != null) {
                category = cate.name;
            }
            tvCate.setText(category);

            // The product's own supplier_name is the fallback, replaced by the configured
            // supplier's name when supplier_id matches one.
            String supplier_name = pro.supplier_name;
            Supplier supplier = ShopConfUtils.get().getSupplierById(pro.supplier_id);
            if (supplier != null) {
                supplier_name = supplier.name;
            }
            tvSupplierName.setText(supplier_name);

            String serialnum = pro.serialnum;
            if (!notEmpty(serialnum)) {
                serialnum = "";
            }
            tvNo.setText(serialnum);
        }
    }

    /**
     * Handles all four clickable views that the ViewBinder wires to this method.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_del:
                if (mProCur != null) {
                    alert("是否删除商品：" + mProCur.name, new OnConfirmListener() {
                        @Override
                        public void ok() {
                            if (mIndexTab == INDEX_LARGE_SPEC) {
                                mProLargeSpec = null;
                            } else {
                                mProCurSmallSpec = null;
                            }
                            // Reselecting the same tab goes through onTabReselected, so the
                            // emptied slot is redrawn and mProCur becomes null.
                            tabSpec.getTabAt(mIndexTab).select();
                        }
                    });
                }
                break;
            case R.id.ib_open_scanner:
                openScanner();
                break;
            case R.id.ll_search:
                // Opens product search in single-select mode; the picked product comes back
                // through onActivityResult under request code 514.
                goToActivityForResult(SearchProActivity.class,
                        map("EXTRA_SELECT_MODE", "single"), 514);
                break;
            case R.id.btn_bind:
                commit();
                break;
        }
    }

    /**
     * Checks run in order: a current product, a large slot, a small slot, two different product
     * ids, then two positive ratios; each failure shows a message and, for a missing slot, moves
     * to its tab.
     */
    private void commit() {
        if (mProCur == null) {
            toast("请先选择大小包装商品");
            return;
        }
        if (mProLargeSpec == null) {
            toast("请先选择大包装商品");
            tabSpec.getTabAt(INDEX_LARGE_SPEC).select();
            return;
        }
        if (mProCurSmallSpec == null) {
            toast("请先选择小包装商品");
            tabSpec.getTabAt(INDEX_SMALL_SPEC).select();
            return;
        }
        // Ids and ratios are copied into final locals because the confirm callback below runs
        // later and needs them.
        final String proid_big = mProLargeSpec.proid;
        final String proid_small = mProCurSmallSpec.proid;
        if (proid_big.equals(proid_small)) {
            toast("相同商品不能作为大小包装商品");
            return;
        }
        // Both ratio fields are parsed with DecimalUtil.trim; blank input is rejected only if that
        // parse returns 0 or less.
        final float rateLarge = DecimalUtil.trim(etConversionRateLarge.getText().toString());
        final float rateSmall = DecimalUtil.trim(etConversionRateSmall.getText().toString());
        if (rateLarge <= 0 || rateSmall <= 0) {
            toast("错误的转换比例");
            return;
        }
        alert("是否作为大小包装商品绑定？"
                + "\n大包装：" + mProLargeSpec.name
                + "\n小包装：" + mProCurSmallSpec.name, new OnConfirmListener() {
            @Override
            public void ok() {
                showProgressDialog();
                map("proid_big", proid_big).add("proid_small", proid_small)
                        .add("rate_big", rateLarge)
                        .add("rate_small", rateSmall);

                // conversion_ratio is small over large; for example 1 large and 12 small give 12,
                // the number of small packs per large pack.
                ParamsMap params = map("proid_1", proid_big).add("proid_2", proid_small)
                        .add("sku_no_1", mProLargeSpec.sku_no)
                        .add("sku_no_2", mProCurSmallSpec.sku_no)
                        .add("conversion_ratio", DecimalUtil.trim(rateSmall / rateLarge))
                        .add("type", "add");
                ArrayList<ParamsMap> proList = new ArrayList<>();
                proList.add(params);
                // The request body is a one-element list serialised to JSON under "data"; the
                // progress dialog is dismissed on both the success and the failure path.
                HttpManager.getTp5Api().bindMultiSpec(map("data", toJson(proList))).enqueue(new CallbackPro<BaseResult>() {
                    @Override
                    public void success(BaseResult bean) {
                        dismissProgressDialog();
                        if (bean.isSucceed()) {
                            toast("绑定成功");
                            finish();
                        } else {
                            toast(bean.errmsg);
                        }
                    }

                    @Override
                    public void failure(ErrorType type, int httpCode) {
                        dismissProgressDialog();
                        toast("网络不给力");
                    }
                });

            }
        });
    }

    /**
     * Every input path (camera, scan gun, created-product callback) ends here, and empty codes are
     * ignored before any dialog is shown.
     */
    @Override
    public void onScanSuccess(final String barcode) {
        if (isEmpty(barcode)) {
            return;
        }
        showProgressDialog();
        ProPoolSuper.get().findProByCode(barcode, new ProPoolSuper.GetProductListener() {
            @Override
            public void onGetProduct(Product product) {
                dismissProgressDialog();
                preReplace(product);
            }

            @Override
            public void onProductNotFind(int code, String errMsg) {
                dismissProgressDialog();
                SoundUtils.get().error();
                SoundUtils.get().vibrate();
                String msg = "找不到商品，请检查条码:" + barcode;
                if (!isEmpty(errMsg)) {
                    msg = errMsg;
                }
                toast(msg);
            }

            @Override
            public void onGetProductByMultiCode(ArrayList<Product> proList) {
                dismissProgressDialog();
                // A single match is copied before use; several matches open a picker instead of
                // choosing one.
                if (proList.size() == 1) {
                    preReplace(proList.get(0).copy());
                } else {
                    // The picker dialog is created once and reused, and its confirm listener keeps
                    // it open until a product is chosen.
                    if (mDialogProList == null) {
                        mDialogProList = new ProListDialog(BindMultiSpecProActivity.this, new ArrayList<Product>(), new OnListPickerConfirmListener<Product>() {
                            @Override
                            public boolean onConfirm(Product product) {
                                if (product != null) {
                                    preReplace(product);
                                    return true;
                                } else {
                                    toast("请选择商品");
                                    return false;
                                }
                            }
                        });
                    }
                    // A scan that arrives while the picker is still open is refused, so the list
                    // on screen is not replaced mid-choice.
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

    /**
     * Treats this callback's barcode as a scan, looking it up the same way.
     */
    @Override
    protected void onCreatePro(String barCode) {
        onScanSuccess(barCode);
    }

    /**
     * Slot choice: if the current tab is empty, fill it; otherwise fill the empty slot, large
     * first; if both are filled, ask the user which one to replace.
     */
    private void preReplace(final Product pro) {
        if (mProCur == null) {
            replace(mIndexTab, pro);
        } else {
            if (mProLargeSpec == null || mProCurSmallSpec == null) {
                if (mProLargeSpec == null) {
                    replace(INDEX_LARGE_SPEC, pro);
                } else {
                    replace(INDEX_SMALL_SPEC, pro);
                }
            } else {
                // The confirm listener puts the product into the small slot, and the other
                // button's click listener puts it into the large slot.
                alert("替换", "大小包装商品均已录入，是否替换？\n商品：" + pro.name,
                        "替换大包装", "替换小包装", new OnConfirmListener() {
                            @Override
                            public void ok() {
                                replace(INDEX_SMALL_SPEC, pro);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                replace(INDEX_LARGE_SPEC, pro);
                            }
                        });
            }
        }
    }

    /**
     * Writes the slot and then selects its tab, which triggers onSwitch either way and so updates
     * mProCur and the panel.
     */
    private void replace(int tabIndex, Product pro) {
        if (tabIndex == INDEX_LARGE_SPEC) {
            mProLargeSpec = pro;
        } else {
            mProCurSmallSpec = pro;
        }
        tabSpec.getTabAt(tabIndex).select();
    }

    /**
     * Only the 514 request with result code 771 is handled, and only a list of exactly one product
     * is used; anything else is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 514 && resultCode == 771) {
            String listJson = data.getStringExtra("EXTRA_PRO_LIST_JSON");
            if (notEmpty(listJson)) {
                ArrayList<Product> proList = JsonUtil.fromJson(listJson, new TypeToken<ArrayList<Product>>() {
                }.getType());
                if (notEmpty(proList) && proList.size() == 1) {
                    preReplace(proList.get(0));
                }
            }
        }
    }

    /**
     * With a scan gun the camera view stays hidden and codes arrive as ScanGunKeyEvent; otherwise
     * the camera preview is shown over dimmed content and starts spotting.
     */
    private void openScanner() {
        try {
            if (App.hasScanGun()) {
                zxingView.setVisibility(View.GONE);
            } else {
                zxingView.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_content).setAlpha(0.95f);
                rlScannerWarp.setVisibility(View.GONE);
                ibOpenScanner.setVisibility(View.GONE);
                llSearch.setAlpha(0.7f);
                zxingView.startSpot();
                zxingView.setDelegate(new QRCodeView.Delegate() {
                    @Override
                    public void onScanQRCodeSuccess(final String result) {
                        // A result is used only if zxingView.isWake accepts it; respite is then
                        // called with it before the lookup is posted to the UI thread.
                        if (isDestroyed()) return;
                        if (zxingView.isWake(result)) {
                            zxingView.respite(result);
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
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * EventBus calls this on the main thread; events are ignored while the activity is not in
     * front, so a scan meant for another screen is not applied here.
     */
    public void onEventMainThread(ScanGunKeyEvent event) {
        if (!isFront()) {
            return;
        }
        onScanSuccess(event.code);
    }

    /**
     * The scanner view is released before the activity's own teardown.
     */
    @Override
    protected void onDestroy() {
        zxingView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected String getHeadBarTitle() {
        return "大小包装绑定";
    }
}
