/*
 * Lets the user choose a large-package product and a small-package product, enter two conversion
 * rates, and send the pair back to the calling screen. initData places the product passed in the
 * intent into one of two slots, and the two tabs pick which slot is shown. onSwitch copies that
 * slot into mProCur and redraws, and every change to a slot reselects its tab to start this again.
 * Products come from scan-gun events, the search screen or a multi-match dialog, and all of them
 * pass through preReplace, which decides the slot. commit validates both slots, distinct barcodes
 * and positive rates, then after confirmation sets result 774 and finishes.
 */
package cn.ke51.ride.helper.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.ke51.ride.helper.Global;
import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Cate;
import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.bean.core.Supplier;
import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.bean.model.VirtualProduct;
import cn.ke51.ride.helper.util.DecimalUtil;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.util.ProPoolSuper;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.view.widget.dialog.OnListPickerConfirmListener;
import cn.ke51.ride.helper.view.widget.dialog.ProListDialog;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 大小包装绑定
 */
public class VirtualBindMultiPackageActivity extends MultiFunctionActivity {


    TabLayout tabSpec;
    TextView tvName;
    TextView tvBarCode;
    TextView tvCate;
    TextView tvStock;
    /**
     * Large-package slot. It is filled by initData or replace and set back to null by delete.
     */
    private VirtualProduct mProLargeSpec;// 大包装
    private VirtualProduct mProCurSmallSpec;// 小包装
    TextView tvCostPrice;
    TextView tvGrossProfitRate;
    LinearLayout llProInfo;
    LinearLayout llSearch;
    ImageView ivProImg;
    TextView tvNo, tvStyleName, tvSalePrice;
    TextView tvSupplierName;
    TextView tvUnitName;
    TextView tvVipPriceGrossProfitRate;
    Button btnDel;
    TextView tvVipPrice;
    EditText etConversionRateLarge;
    EditText etConversionRateSmall;
    /**
     * Created on the first scan that matches several products, then reused for later ones.
     */
    private ProListDialog mDialogProList;
    /**
     * The slot of the selected tab. It is assigned only in onSwitch, so any code that changes a
     * slot must reselect the tab to keep this in step.
     */
    private VirtualProduct mProCur;

    /**
     * These indexes must match the order of the tabs added in initTab: large first, small second.
     */
    private final int INDEX_SMALL_SPEC = 1;
    private final int INDEX_LARGE_SPEC = 0;
    /**
     * Index of the selected tab, updated by onSwitch. The delete confirmation reads it to know
     * which slot to clear.
     */
    private int mIndexTab = INDEX_LARGE_SPEC;

    @Override
    protected void initData() {
        // If the product JSON does not parse, the screen shows a toast and closes before EventBus
        // registration and scan-gun setup take place.
        VirtualProduct pro = JsonUtil.fromJson(
                getStringExtra("EXTRA_PRO_JSON"),
                VirtualProduct.class);
        if (pro == null) {
            toast("\u9519\u8bef\u7684\u5546\u54c1\u6570\u636e");
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        initScanGun();

        String type = getStringExtra("EXTRA_BIND_MULTI_SPEC_TYPE");
        // Only the exact value "big" picks the large slot. A missing value, an empty one or any
        // other value puts the product in the small slot.
        if (TextUtils.isEmpty(type) || !type.equals("big")) {// 小包装
            mProCurSmallSpec = pro;
        } else {// 大包装
            mProLargeSpec = pro;
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_bind_multi_spec_pro);
        ButterKnife.bind(this);
        statusBarLightMode();
        initTab();
        // 选中默认
        if (mProCurSmallSpec == null) {
            // The filled slot's tab is shown first, and 400 ms later the empty slot's tab is
            // selected so the user goes on to fill it. Tab 0 may already be selected, in which
            // case select() arrives as a reselect, and that is why reselects also call onSwitch.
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


    private void initTab() {
        tabSpec.addTab(tabSpec.newTab().setText("\u5927\u5305\u88c5\u5546\u54c1"));
        tabSpec.addTab(tabSpec.newTab().setText("\u5c0f\u5305\u88c5\u5546\u54c1"));
        tabSpec.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selection and reselection both route to onSwitch, so the info card is redrawn
                // from the chosen slot.
                onSwitch(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Needed because replace and delete reselect the tab that is already current after
                // changing its slot; without this call the card would keep showing the old
                // product.
                onSwitch(tab.getPosition());
            }
        });

    }

    private void onSwitch(int tabIndex) {
        mIndexTab = tabIndex;
        if (tabIndex == INDEX_LARGE_SPEC) {
            mProCur = mProLargeSpec;
            // The dark text marks the rate field that belongs to the active tab, and grey marks
            // the other.
            etConversionRateLarge.setTextColor(Color.parseColor("#444444"));
            etConversionRateSmall.setTextColor(Color.parseColor("#999999"));
        } else {
            etConversionRateSmall.setTextColor(Color.parseColor("#444444"));
            etConversionRateLarge.setTextColor(Color.parseColor("#999999"));
            mProCur = mProCurSmallSpec;
        }
        // Delete is offered only when the active slot holds a product.
        btnDel.setVisibility(mProCur == null ? View.GONE : View.VISIBLE);
        refreshProInfo();
    }

    /**
     * An empty slot shows the search entry, and a filled slot shows the product card instead.
     */
    private void refreshProInfo() {
        if (mProCur == null) {
            llProInfo.setVisibility(View.GONE);
            llSearch.setVisibility(View.VISIBLE);
        } else {
            float costPrice = mProCur.cost_price;
            float price = mProCur.price;
            llProInfo.setVisibility(View.VISIBLE);
            llSearch.setVisibility(View.GONE);
            ivProImg.setImageResource(R.mipmap.img_def_pro);
            tvName.setText(mProCur.name);
            tvBarCode.setText(mProCur.bar_code);
            // The Global flags can mask either price with "****", but the margin below is still
            // computed from the real values.
            tvCostPrice.setText(Global.HIDE_COST_PRICE ? "****" : DecimalUtil.format(costPrice));
            tvSalePrice.setText(Global.HIDE_SALE_PRICE ? "****" : DecimalUtil.format(price));
            // The margin stays "-" when the price is 0 or the profit is 0. Otherwise it is (price
            // − cost) / price × 100, so price 10 and cost 8 give 20 before DecimalUtil formatting.
            // A cost above the price gives a negative rate.
            String grossProfitRate = "-";
            if (price != 0) {
                float grossProfit = price - costPrice;
                if (grossProfit != 0) {
                    grossProfitRate = DecimalUtil.subZero(DecimalUtil.trim(grossProfit / price * 100));
                }
            }
            tvGrossProfitRate.setText("\u6bdb\u5229\u7387\uff1a" + grossProfitRate + "%");
            // The category comes from the shop config by id, and the field is left blank when the
            // id is not found.
            Cate cate = ShopConfUtils.get().getCateById(mProCur.cate_id);
            tvCate.setText(cate != null ? cate.name : "");
            String supplierName = mProCur.supplier_name;
            // When the supplier id is found in the shop config, its name replaces the
            // supplier_name carried on the product.
            Supplier supplier = ShopConfUtils.get().getSupplierById(mProCur.supplier_id);
            if (supplier != null) {
                supplierName = supplier.name;
            }
            tvSupplierName.setText(supplierName);
        }

    }

    /**
     * Shared click target for the three views wired in the view binder; only these ids are
     * handled.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_bind:
                commit();
                break;
            case R.id.btn_del:
                if (mProCur != null) {
                    // 删除商品
                    alert("\u662f\u5426\u5220\u9664\u5546\u54c1\uff1a" + mProCur.name, new OnConfirmListener() {
                        @Override
                        public void ok() {
                            // The slot to clear is chosen by the tab active when the dialog is
                            // confirmed. Reselecting that tab then clears mProCur and shows the
                            // search entry again.
                            if (mIndexTab == INDEX_LARGE_SPEC) {
                                mProLargeSpec = null;
                            } else {
                                mProCurSmallSpec = null;
                            }
                            tabSpec.getTabAt(mIndexTab).select();
                        }
                    });
                }
                break;
            case R.id.ll_search:
                // Opens product search in single-select mode with request code 514, whose result
                // is handled in onActivityResult.
                goToActivityForResult(SearchProActivity.class, map("EXTRA_SELECT_MODE", "single"), 514);
                break;
        }
    }

    private void commit() {
        final VirtualProduct bigP = mProLargeSpec;
        final VirtualProduct smallP = mProCurSmallSpec;
        // The checks run in order: the active slot, then the large slot, then the small slot. A
        // failed slot check selects the tab that needs filling.
        if (mProCur == null) {
            toast("\u8bf7\u5148\u9009\u62e9\u5927\u5c0f\u5305\u88c5\u5546\u54c1");
            return;
        }
        if (bigP == null) {
            toast("\u8bf7\u5148\u9009\u62e9\u5927\u5305\u88c5\u5546\u54c1");
            tabSpec.getTabAt(INDEX_LARGE_SPEC).select();
            return;
        }
        if (smallP == null) {
            toast("\u8bf7\u5148\u9009\u62e9\u5c0f\u5305\u88c5\u5546\u54c1");
            tabSpec.getTabAt(INDEX_SMALL_SPEC).select();
            return;
        }
        final String bigProBarCode = bigP.bar_code;
        final String smallProBarCode = smallP.bar_code;
        // Two products with the same barcode are refused as a large/small pair.
        if (bigProBarCode.equals(smallProBarCode)) {
            toast("\u76f8\u540c\u6761\u7801\u5546\u54c1\u4e0d\u80fd\u7ed1\u5b9a\u5927\u5c0f\u5305\u88c5");
            return;
        }
        // Both rates are parsed from the edit fields with DecimalUtil.trim and must be positive.
        // For example, 1 and 12 pass, while 0 or an empty field is refused.
        final float conversionRateLarge = DecimalUtil.trim(etConversionRateLarge.getText().toString());
        final float conversionRateSmall = DecimalUtil.trim(etConversionRateSmall.getText().toString());
        if(conversionRateLarge <= 0 || conversionRateSmall <=0){
            toast("\u9519\u8bef\u7684\u8f6c\u6362\u6bd4\u4f8b");
            return;
        }
        alert("\u662f\u5426\u4f5c\u4e3a\u5927\u5c0f\u5305\u88c5\u5546\u54c1\u7ed1\u5b9a\uff1f\n\u5927\u5305\u88c5\uff1a" + bigP.name + ":" + bigProBarCode + "\n\u5c0f\u5305\u88c5\uff1a" + smallP.name + ":" + smallProBarCode, new OnConfirmListener() {
            @Override
            public void ok() {
                // The keys pro_big and pro_small carry the products as JSON, and rate_big and
                // rate_small carry the rates as floats.
                Intent intent = new Intent();
                intent.putExtra("pro_big", toJson(bigP));
                intent.putExtra("pro_small", toJson(smallP));
                intent.putExtra("rate_big", conversionRateLarge);
                intent.putExtra("rate_small", conversionRateSmall);
                setResult(774, intent);
                finish();
            }
        });
    }

    @Override
    public void onScanSuccess(final String barcode) {
        // An empty barcode is ignored before any lookup or progress dialog starts.
        if (isEmpty(barcode)) {
            return;
        }
        showProgressDialog();
        // The lookup reports back through exactly one of three callbacks, and each one dismisses
        // the progress dialog first.
        ProPoolSuper.get().findProByCode(barcode, new ProPoolSuper.GetProductListener() {
            @Override
            public void onGetProduct(Product pro) {
                dismissProgressDialog();
                preReplace(pro);
            }

            @Override
            public void onProductNotFind(int cause, String msg) {
                dismissProgressDialog();
                errVibrate();
                // Cause 0 creates a placeholder product from the scanned barcode and places it.
                // Other causes show the message as received in a toast, and an alert that falls
                // back to a text with the barcode when the message is empty.
                if (cause == 0) {
                    preReplace(new VirtualProduct(barcode));
                } else {
                    toast(msg);
                    if (isEmpty(msg)) {
                        msg = "\u627e\u4e0d\u5230\u5546\u54c1\uff0c\u8bf7\u68c0\u67e5\u6761\u7801:" + barcode;
                    }
                    alert(msg, "\u786e\u5b9a", new OnConfirmListener() {
                        @Override
                        public void ok() {
                        }
                    });
                }
            }

            @Override
            public void onGetProductByMultiCode(ArrayList<Product> data) {
                dismissProgressDialog();
                // A single match is copied and placed. Any other size, including an empty list,
                // goes to the picker dialog.
                if (data.size() == 1) {
                    preReplace(data.get(0).copy());
                } else {
                    if (mDialogProList == null) {
                        mDialogProList = new ProListDialog(VirtualBindMultiPackageActivity.this, new ArrayList<>(), new OnListPickerConfirmListener<Product>() {
                            @Override
                            public boolean onConfirm(Product selectData) {
                                // A null selection keeps the dialog open by returning false.
                                if (selectData != null) {
                                    preReplace(selectData);
                                    return true;
                                }
                                toast("\u8bf7\u9009\u62e9\u5546\u54c1");
                                return false;
                            }
                        });
                    }
                    // If the picker is already open, the new result is dropped with a toast so
                    // that the user's pending choice is not overwritten.
                    if (mDialogProList.isShowing()) {
                        toast("\u8bf7\u786e\u8ba4\u540e\u518d\u7ee7\u7eed\u64cd\u4f5c");
                        return;
                    }
                    // The dialog is shown first, and then its title and list are set for this
                    // barcode.
                    mDialogProList.show();
                    mDialogProList.setTitle("\u5546\u54c1\u5217\u8868\uff08" + barcode + "\uff09");
                    mDialogProList.replace(data);
                }

            }
        });
    }

    /**
     * Wraps a catalogue Product in a VirtualProduct so that both slots hold one type.
     */
    private void preReplace(final Product pro) {
        preReplace(new VirtualProduct(pro));
    }

    private void preReplace(final VirtualProduct pro) {

        // An empty active slot takes the product directly. When both slots are full, the user is
        // asked, with the confirm listener filling the small slot and the second button filling
        // the large one. Otherwise the one empty slot is filled.
        if (mProCur == null) {// 直接替换
            replace(mIndexTab, pro);
            return;
        }
        if (mProLargeSpec != null && mProCurSmallSpec != null) {// 全部都有，询问替换小包装还是大包装
            alert("\u66ff\u6362", "\u5927\u5c0f\u5305\u88c5\u5546\u54c1\u5747\u5df2\u5f55\u5165\uff0c\u662f\u5426\u66ff\u6362\uff1f\n\u5546\u54c1\uff1a" + pro.name, "\u66ff\u6362\u5927\u5305\u88c5", "\u66ff\u6362\u5c0f\u5305\u88c5", new OnConfirmListener() {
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
        } else { // 存在一个空包装，直接填入
            if (mProLargeSpec == null) {
                replace(INDEX_LARGE_SPEC, pro);
            } else {
                replace(INDEX_SMALL_SPEC, pro);
            }
        }
    }

    /**
     * Selecting the tab triggers onSwitch, as a select or a reselect, which updates mProCur, the
     * delete button and the card.
     */
    private void replace(int tabIndex, VirtualProduct pro) {
        if (tabIndex == INDEX_LARGE_SPEC) {
            mProLargeSpec = pro;
        } else {
            mProCurSmallSpec = pro;
        }
        tabSpec.getTabAt(tabIndex).select();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 771 result for request 514 is handled, and exactly one returned product is
        // placed; zero or several are ignored.
        if (requestCode == 514 && resultCode == 771) {
            String jsonSelectedPro = data.getStringExtra("EXTRA_PRO_LIST_JSON");
            if (notEmpty(jsonSelectedPro)) {
                ArrayList<Product> selectedProList = JsonUtil.fromJson(
                        jsonSelectedPro, new TypeToken<ArrayList<Product>>() {
                        }.getType());
                if (notEmpty(selectedProList) && selectedProList.size() == 1) {
                    preReplace(selectedProList.get(0));
                }
            }
        }
    }

    /**
     * 扫条形码
     */
    public void onEventMainThread(ScanGunKeyEvent event) {
        // Scan events that arrive while this screen is not in front are ignored, so a screen in
        // the background does not handle another screen's scans.
        if (!isFront()) {
            return;
        }
        onScanSuccess(event.code);

    }

    @Override
    protected String getHeadBarTitle() {
        return "\u5927\u5c0f\u5305\u88c5\u7ed1\u5b9a";
    }

}
