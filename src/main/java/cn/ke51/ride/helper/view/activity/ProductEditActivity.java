/*
 * Edits a single order line for a product and returns the edited data to the screen that opened
 * it. initData parses the product from the intent into an untouched original and a working copy,
 * and reads the order type that every later branch tests; initView then shows only the section for
 * that type. Text watchers copy user input into the working copy, formatValue writes the copy back
 * into the inputs while mHold keeps those watchers from reacting, and refreshUI redraws the
 * derived labels. Saving, or choosing a multi-spec bind, puts the chosen copy into the result
 * intent and finishes; barcode scans matching the product add one to its quantity.
 */
package cn.ke51.ride.helper.view.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.ke51.ride.helper.App;
import cn.ke51.ride.helper.Global;
import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.bean.core.Supplier;
import cn.ke51.ride.helper.bean.event.ProEditEvent;
import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.bean.result.SettingResult;
import cn.ke51.ride.helper.util.DataAndTimePicker;
import cn.ke51.ride.helper.util.DateUtil;
import cn.ke51.ride.helper.util.DecimalUtil;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.util.PromotionUtils;
import cn.ke51.ride.helper.util.ScanGunKeyEventHelper;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.util.SoundUtils;
import cn.ke51.ride.helper.view.custom.DateInputMask;
import cn.ke51.ride.helper.view.custom.FloatValueTextWatcher;
import cn.ke51.ride.helper.view.custom.SimpleTextChangedListener;
import cn.ke51.ride.helper.view.widget.dialog.InputDialog;

import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * onScanSuccess is registered as the ScanGunKeyEventHelper listener and is also called from
 * dispatchKeyEvent and from ScanGunKeyEvent posts on EventBus.
 */
public class ProductEditActivity extends BaseActivity implements ScanGunKeyEventHelper.OnScanSuccessListener {

    /**
     * Working copy that every input writes into; it is what a save returns.
     */
    private Product mPro;
    /**
     * Product as parsed from EXTRA_PRO_JSON; returned instead of mPro when a multi-spec bind is
     * chosen without saving.
     */
    private Product mProOriginal;
    /**
     * Value of EXTRA_ID, passed back unchanged in the result intent and in ProEditEvent so the
     * caller can match the line.
     */
    private String mHashCode;
    /**
     * Each from and is predicate calls equals on this, so it must be set in initData before the
     * view setup runs.
     */
    private String mType; //订单类型

    /**
     * Shop settings read by formatValue to lock inputs on 进货 orders.
     */
    private SettingResult.Result mSettingList;
    private ScanGunKeyEventHelper mScanGunKeyEventHelper;
    private boolean mAlready;
    private final boolean mUseKeyboard = true;

    /**
     * Filled by the generated ProductEditActivity$$ViewBinder when initView calls
     * ButterKnife.bind; they are package-private so that binder can assign them.
     */
    TextView tvTitle;
    EditText etCostPrice;
    TextView tvPurchaseTotalPrice;
    TextView tvSupplierName;
    EditText etNum;
    TextView tvAlreadyNum;
    Button btAll;
    EditText etDemandNum;
    EditText etDemandGiftNum;
    TextView tvDeliveryNumHint;
    EditText etPrice;
    EditText etBoxNum;
    EditText etRemark;
    TextView tvName;
    TextView tvSalePrice;
    TextView tvGrossProfitRate;
    TextView tvBarcode;
    TextView tvStyle;
    TextView tvStock;
    EditText etNumGift;
    EditText etPrintNum;
    RelativeLayout rlNumGift;
    ImageView ivProImg;
    LinearLayout llContainerPurchase;
    LinearLayout llContainerDemand;
    EditText etDiscountRate;
    EditText etDiscountPrice;
    TextView tvCostPricePromotion;
    EditText tvCheckedNum;
    EditText etCheckNum;
    LinearLayout llContainerPromotion;
    LinearLayout llContainerPrintOrder;
    LinearLayout llContainerCheck;
    Button btnBindMultiSpecPro;
    DateInputMask etProduce;
    ImageView ivPickDate;
    RelativeLayout rlProduceData;
    RelativeLayout rlQgp;
    TextView tvQgp;
    TextView tvCxj;
    RelativeLayout rlCxj;

    /**
     * Intent key read in initData; purchase orders enable the supplier row when the value is
     * absent or ends with "true".
     */
    public static final String EXTRA_PRO_ALLOW_CHANGE_SUPPLIER = "EXTRA_PRO_ALLOW_CHANGE_SUPPLIER";
    private boolean mAllowChangeSupplier = true;
    /**
     * Set from EXTRA_IS_VIRTUAL_PRO; decides which result code setResultAndFinish returns for a
     * multi-spec bind.
     */
    private boolean mIsVirtualPro= false;

    /**
     * The input that last gained focus; the touch listener compares against it to detect a second
     * tap on the same field.
     */
    private EditText mCurFocusedInput;
    /**
     * Set while code writes into the inputs; most watchers return early while it is true, so
     * programmatic text is not read back as user input and the discount rate and discount price
     * watchers do not keep triggering each other.
     */
    private boolean mHold;
    /**
     * True until the delayed runnable in initView clears it; dispatchKeyEvent swallows every key
     * event while it is set.
     */
    private boolean mHoldKeyEvent = true;

    /**
     * Set by the guarded watchers; it only decides whether the multi-spec button first asks about
     * saving.
     */
    private boolean mChanged; //已改变
    /**
     * Separate guard for the box count watcher, which ignores mHold; formatValue raises it while
     * writing the rounded box count so that value is not turned back into mPro.num.
     */
    private boolean mHoldBoxNum = false;
    /**
     * For purchase orders, the quantity the line already had when opened; mPro.num then holds only
     * the newly entered amount and the two are added on save.
     */
    float mAlreadyNum; //已录入数量
    /**
     * Check orders: amount entered or scanned now, starting from 0.
     */
    private float mCheckNum; //输入的数量
    /**
     * Check orders: amount already recorded, seeded from the product's num; a save stores the sum
     * of this and mCheckNum.
     */
    private float mCheckedNum; //已经录入的数量

    @Override
    protected void initData() {
        String proJson = getStringExtra("EXTRA_PRO_JSON");
        mType = getStringExtra("EXTRA_ORDER_TYPE"); //订单类型
        mHashCode = getStringExtra("EXTRA_ID");
        // EXTRA_IS_VIRTUAL_PRO must be present, since equals is called on it; only the exact
        // string "true" marks a virtual product.
        mIsVirtualPro = getStringExtra("EXTRA_IS_VIRTUAL_PRO").equals("true");
        mSettingList = ShopConfUtils.get().getSettingList();
        String proAllowChangeSupplier = getStringExtra(EXTRA_PRO_ALLOW_CHANGE_SUPPLIER);
        // Without this extra, supplier changes stay allowed.
        if(notEmpty(proAllowChangeSupplier)){
            mAllowChangeSupplier = proAllowChangeSupplier.endsWith("true");
        }

        if(notEmpty(proJson)){
            mProOriginal = JsonUtil.fromJson(proJson, Product.class);
        }
        // A missing or unparsable product, or an empty id, shows a toast and finishes the activity
        // without reaching the setup below.
        if(null == mProOriginal || isEmpty(mHashCode)){
            toast("商品数据异常");
            finish();
            return;
        }

        // Edits go to a copy so mProOriginal survives for the bind-without-save path.
        mPro = mProOriginal.copy();
        if(fromCheckOrder()) { //盘点单
            getStringExtra("EXTRA_CHECK_ADD").equals("true");
        }else if(fromGoodsFlowOrder()) { //要货单
            // Goods flow orders default a zero quantity to 1 and a zero gprice to the cost price;
            // for example num 0, gprice 0 and cost_price 3.5 start as num 1 and gprice 3.5.
            if(mPro.num == 0) {
                mPro.num = 1;
            }
            if(mPro.gprice == 0){
                mPro.gprice = mPro.cost_price;
            }

        }else if(fromPurchaseOrder()) {
            // EXTRA_ALREADY must be present for purchase orders. The line's quantity moves into
            // mAlreadyNum and the input starts from 0, so a line with num 5 where the user types 3
            // is saved with num 8.
            String already = getStringExtra("EXTRA_ALREADY");
            mAlready= already.equals("true"); //订货单是否已有
            mAlreadyNum = mPro.num;
            mPro.num = 0;
        }

        // Registering with EventBus is what lets onEventMainThread receive ScanGunKeyEvent posts.
        mScanGunKeyEventHelper = new ScanGunKeyEventHelper();
        mScanGunKeyEventHelper.setOnBarCodeCatchListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        // Binding must follow setContentView, because the binder looks the views up in this
        // layout.
        setContentView(R.layout.activity_product_edit);
        ButterKnife.bind(this);
        statusBarLightMode();
        //虚拟键盘不自动弹起
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Product pro = mPro;
        tvTitle.setText(pro.name);
        // Hides the cost, price and total rows here; the gross profit row is hidden further down
        // for every order type.
        if(Global.HIDE_COST_PRICE) {
            findViewById(R.id.rl_cost_price).setVisibility(View.GONE);
            findViewById(R.id.rl_price).setVisibility(View.GONE);
            findViewById(R.id.rl_total).setVisibility(View.GONE);
        }

        //判断是订货单还是进销退单
        if(fromPurchaseOrder()){
            // Purchase orders swap etBoxNum for the box input inside the purchase container; this
            // happens before bindListener, so the box watcher and formatValue work on that input.
            etBoxNum = findViewById(R.id.et_box_num_purchase);
            llContainerPurchase.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_supplier).setEnabled(mAllowChangeSupplier);

            // Both 进货 and 退货 show the gift quantity row; only 进货 adds the multi-spec button,
            // production date and shelf-life rows, with shelf life shown in days.
            if(mType.equals("进货") || mType.equals("退货")) {
                if(mType.equals("进货")) {
                    btnBindMultiSpecPro.setVisibility(View.VISIBLE);
                    rlProduceData.setVisibility(View.VISIBLE);
                    rlQgp.setVisibility(View.VISIBLE);
                    String produce = pro.produce_date;
                    if(!TextUtils.isEmpty(produce)){
                        etProduce.setText(produce);
                    }
                    String qgp = pro.qgp; //保质期天
                    if(!TextUtils.isEmpty(qgp)){
                        tvQgp.setText(qgp+"天");
                    }
                }

                rlNumGift.setVisibility(View.VISIBLE);
                etNumGift.setText(DecimalUtil.format(pro.gift_num));
            }


            // When the line already had a quantity, the label turns orange and becomes clickable;
            // the dialog overwrites mAlreadyNum and formatValue redraws the label.
            if(mAlreadyNum > 0){
                tvAlreadyNum.setTextColor(Color.parseColor("#FFA500"));
                tvAlreadyNum.setOnClickListener(v -> new InputDialog(this, new InputDialog.ConfirmClickListener() {
                    @Override
                    public void onConfirm(String value) {
                        mAlreadyNum = DecimalUtil.trim(value, 4);
                        ProductEditActivity.this.formatValue();
                    }
                }, "")
                        .setTitle(mPro.name + "/" + mPro.bar_code)
                        .setHint("修改已录数量（将覆盖已录入数量）")
                        .setEditorActionDirectConfirm(true)
                        .setNumInputType()
                        .setDefValue(tvAlreadyNum.getText().toString(), true)
                        .show());
            }

            // The value entered here replaces mAlreadyNum and the line is saved at once, so the
            // current input is still added on top; with 2 in etNum and 10 entered, the saved num
            // is 12.
            btAll.setOnClickListener(v -> new InputDialog(this, new InputDialog.ConfirmClickListener() {
                @Override
                public void onConfirm(String value) {
                    mAlreadyNum = DecimalUtil.trim(value, 4);
                    ProductEditActivity.this.formatValue();
                    ProductEditActivity.this.setResultAndFinish(true, "");
                }
            }, "")
                    .setTitle(mPro.name + "/" + mPro.bar_code)
                    .setHint("直接修改录入数量")
                    .setEditorActionDirectConfirm(true)
                    .setNumInputType()
                    .setDefValue(tvAlreadyNum.getText().toString(), true)
                    .show());

            // Written before bindListener attaches the watchers, so neither this nor the
            // formatValue call below marks the line as changed.
            etNum.setText(""+DecimalUtil.trim(pro.num, 3));
            etCostPrice.setText(DecimalUtil.format(pro.cost_price));
        }else if(fromPromotionOrder()){ //促销
            llContainerPromotion.setVisibility(View.VISIBLE);
            tvCostPricePromotion.setText(DecimalUtil.format(pro.cost_price));
            findViewById(R.id.rl_supplier).setEnabled(false);
        }else if(fromPrintOrder()){ //打印单
            llContainerPrintOrder.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_supplier).setEnabled(false);
        }else if(fromCheckOrder()){ //盘点单
            llContainerCheck.setVisibility(View.VISIBLE);
            // mCheckedNum starts from the recorded quantity and mCheckNum from 0, which the
            // new-count input shows.
            mCheckedNum = pro.num;
            tvCheckedNum.setText(DecimalUtil.format(pro.num)); //已经录入
            etCheckNum.setText(DecimalUtil.format(mCheckNum)); //要新增的
            findViewById(R.id.rl_stock).setVisibility(View.GONE);
            findViewById(R.id.rl_gross_profit_rate).setVisibility(View.GONE);

        }else if(fromGoodsFlowOrder()){ //要货单
            // 要货 and 配货 differ only in the hint and, for 配货, the extra gift quantity row.
            if(isWant()){
                tvDeliveryNumHint.setHint("要货数量");
            }else if(isDelivery()){
                findViewById(R.id.rl_demand_gift_num).setVisibility(View.VISIBLE);
                tvDeliveryNumHint.setHint("配货数量");
            }
            llContainerDemand.setVisibility(View.VISIBLE);
            etPrice.setText(DecimalUtil.format(pro.gprice));
            if(!TextUtils.isEmpty(pro.remark)){
                etRemark.setText(pro.remark);
            }

            // This watcher is not guarded by mHold and writes straight into mPro.remark.
            etRemark.addTextChangedListener(new SimpleTextChangedListener() {
                @Override
                public void onTextChanged(String text) {
                    mPro.remark = text;
                }
            });
        }

        if(Global.HIDE_COST_PRICE) {
            findViewById(R.id.rl_gross_profit_rate).setVisibility(View.GONE);
        }

        if(Global.HIDE_SALE_PRICE) {
            findViewById(R.id.rl_sale_price).setVisibility(View.GONE);
        }
        // formatValue fills the inputs, bindListener then attaches watchers and handlers, and
        // refreshUI draws the derived labels from mPro.
        formatValue();
        bindListener();
        refreshUI();
        addHideView();

        //延迟放开按键事件并聚焦默认输入框
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 300 ms after setup and does nothing if the activity was destroyed
                // meanwhile; otherwise it lets key events through, focuses the default input and
                // shows the soft keyboard only when App.hasKeyboard is false.
                if(isDestroyed()){
                    return;
                }
                mHoldKeyEvent = false;
                EditText defInput = getDefInput();
                defInput.requestFocus();
                if(!App.hasKeyboard()) {
                    showSoftInput(defInput);
                }
            }
        }, 300);
    }

    /**
     * Picks the input that gets first focus for the order type, falling back to etNum.
     */
    private EditText getDefInput(){
        if(fromPurchaseOrder()){
            return etNum;
        }else if(fromPromotionOrder()) {
            return etDiscountPrice;
        }else if(fromPrintOrder()) {
            return etPrintNum;
        } else if(fromCheckOrder()){
            return etCheckNum;
        } else if(fromGoodsFlowOrder()){
            return etDemandNum;
        }
        return etNum;
    }

    private boolean fromPromotionOrder() {
        return mType.equals("促销单");
    }

    private boolean fromPrintOrder() {
        return mType.equals("打印单");
    }

    /**
     * 订货, 进货 and 退货 share the purchase layout and quantity rules.
     */
    private boolean fromPurchaseOrder(){
        return mType.equals("订货") || mType.equals("进货") || mType.equals("退货");
    }

    private boolean fromCheckOrder(){
        return mType.equals("盘点");
    }

    private boolean fromGoodsFlowOrder() {
        return isWant() || isDelivery();
    }

    private boolean isWant() {
        return mType.equals("要货");
    }

    private boolean isDelivery() {
        return mType.equals("配货");
    }

    private boolean fromDispatchOrder() {
        return mType.equals("配货");
    }

    private void bindListener() {
        // Pads month and day to two digits, so month index 2 and day 7 give the ending -03-07.
        ivPickDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog=new DatePickerDialog(ProductEditActivity.this, R.style.dialog_date, (datePicker, pickedYear, pickedMonth, pickedDay) -> {
                    StringBuilder sb = new StringBuilder();
                    sb.append(pickedYear).append("-");//因为月份是从0开始的，所以要+1
                    pickedMonth += 1;
                    if(pickedMonth < 10) {
                        sb.append(0);
                    }
                    sb.append(pickedMonth).append("-");
                    if(pickedDay < 10){
                        sb.append(0);
                    }
                    sb.append(pickedDay);
                    etProduce.setText(sb.toString());

                }, year, month, dayOfMonth);
                datePickerDialog.show();
            }
        });

        etNumGift.addTextChangedListener(new FloatValueTextWatcher() {
            @Override
            public void onTextChanged(float value) {
                if(mHold){
                    return;
                }
                mPro.gift_num = value;
                mChanged = true;
            }
        });

        // Quantity edits redraw the labels, since the purchase total depends on num.
        etNum.addTextChangedListener(new FloatValueTextWatcher() {
            @Override
            public void onTextChanged(float value) {
                if(mHold){
                    return;
                }
                mPro.num = value;
                mChanged = true;
                refreshUI();
            }
        });

        // Cost price is kept to four decimals; refreshUI then recomputes the total and gross
        // profit rate.
        etCostPrice.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if(mHold){
                    return;
                }
                mPro.cost_price = DecimalUtil.trim(text, 4);
                mChanged = true;
                refreshUI();
            }
        });

        // Rate to price: the discount price is the rate as a percent of the sale price, so rate 80
        // on price 12.5 gives 10. mHold is raised first so writing etDiscountPrice does not run
        // its watcher back into this one.
        etDiscountRate.addTextChangedListener(new FloatValueTextWatcher() {
            @Override
            public void onTextChanged(float value) {
                if(mHold){
                    return;
                }
                mHold = true;

                float price = DecimalUtil.trim(value * mPro.price / 100, 4);
                mPro.discount_price = price;
                etDiscountPrice.setText(DecimalUtil.format(price));
                mChanged = true;
                mHold = false;
            }
        });

        // Price to rate: the rate is value divided by sale price times 100, so 10 on 12.5 gives
        // 80; a zero on either side shows 0.00.
        etDiscountPrice.addTextChangedListener(new FloatValueTextWatcher() {
            @Override
            public void onTextChanged(float value) {
                if(mHold){
                    return;
                }

                mHold = true;
                mPro.discount_price = value;
                float price = DecimalUtil.trim(mPro.price);
                if(value != 0 && price != 0) {
                    etDiscountRate.setText(DecimalUtil.format((value / price) * 100));
                }else {
                    etDiscountRate.setText("0.00");
                }
                mChanged = true;
                mHold = false;
            }
        });

        // Print quantity is truncated to a whole number; this watcher ignores mHold, so
        // formatValue's write just stores the same value again.
        etPrintNum.addTextChangedListener(new FloatValueTextWatcher() {
            @Override
            public void onTextChanged(float value) {
                mPro.num = (int)value;
            }
        });

        etDemandNum.addTextChangedListener(new FloatValueTextWatcher() {
            @Override
            public void onTextChanged(float value) {
                mPro.num = DecimalUtil.trim(value);
            }
        });

        etDemandGiftNum.addTextChangedListener(new FloatValueTextWatcher() {
            @Override
            public void onTextChanged(float value) {
                mPro.gift_num = DecimalUtil.trim(value);
            }
        });

        // Goods flow orders keep this value in gprice; every other order type writes the sale
        // price.
        etPrice.addTextChangedListener(new FloatValueTextWatcher() {
            @Override
            public void onTextChanged(float value) {
                if(fromGoodsFlowOrder()) {
                    mPro.gprice = DecimalUtil.trim(value);
                }else{
                    mPro.price = DecimalUtil.trim(value);
                }
            }
        });

        // Box count to quantity: num becomes purchase specification times boxes, so 2.5 boxes of
        // 12 give num 30. This watcher checks mHoldBoxNum instead of mHold.
        etBoxNum.addTextChangedListener(new FloatValueTextWatcher() {
            @Override
            public void onTextChanged(float value) {
                if(mHoldBoxNum){
                    return;
                }

                float spec = DecimalUtil.trim(mPro.getPurchaseSpecification(), 5);
                mPro.num = DecimalUtil.trim(spec * value);
                mChanged = true;
            }
        });

        // The two check watchers only track their numbers; the saved sum is formed in
        // setResultAndFinish.
        etCheckNum.addTextChangedListener(new FloatValueTextWatcher() {
            @Override
            public void onTextChanged(float value) {
                mCheckNum = value;
            }
        });

        tvCheckedNum.addTextChangedListener(new FloatValueTextWatcher() {
            @Override
            public void onTextChanged(float value) {
                mCheckedNum = value;
            }
        });

        // With a hardware keyboard, a tap on the input that already has focus calls
        // setShowSoftOnFocus with true for all listed inputs, and any other tap calls it with
        // false for the touched input; returning false lets the touch still reach the view.
        if(App.hasKeyboard()){
            setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        if(null != mCurFocusedInput && mCurFocusedInput == v){ //再次点击处理
                            setShowSoftOnFocus(etNum, true);
                            setShowSoftOnFocus(etNumGift, true);
                            setShowSoftOnFocus(etCostPrice, true);
                            setShowSoftOnFocus(etDiscountRate, true);
                            setShowSoftOnFocus(etDiscountPrice, true);
                            setShowSoftOnFocus(etPrintNum, true);
                            setShowSoftOnFocus(etPrice, true);
                            setShowSoftOnFocus(etBoxNum, true);
                            setShowSoftOnFocus(etDemandNum, true);
                            setShowSoftOnFocus(etDemandGiftNum, true);
                        }else {
                            setShowSoftOnFocus(v, false);
                        }
                    }
                    return false;
                }
            }, etDemandNum, etNum, etNumGift, etCostPrice, etDiscountRate, etDiscountPrice, etPrintNum, etDemandGiftNum);
        }

        // Leaving any listed input runs formatValue, which rewrites the inputs from mPro under
        // mHold.
        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mCurFocusedInput = (EditText)v;
                }else { //失去焦点时进行格式化处理
                    formatValue();
                }
            }
        }, etNum, etNumGift, etCostPrice, etDiscountPrice, etDiscountRate, etBoxNum, etPrice, etDemandNum, etDemandGiftNum);
        //监听软键盘确认按键

        setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter pressed down in any of these inputs acts as the save button and is
                // consumed.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    onViewClicked(findViewById(R.id.btn_save));
                    return true;
                }
                return false;
            }
        }, etNum, etCheckNum, etDiscountPrice, etPrintNum, etDemandNum, etPrice, etDemandGiftNum);

    }

    final void formatValue() {
        // Watchers that check mHold ignore the writes below until it is cleared at the end.
        mHold = true;
        if(fromPurchaseOrder()) {
            // For 进货 orders, when the first two settings both read "是", the quantity inputs,
            // already-entered label and box count are disabled; the other pair locks only the cost
            // price. The getters are compared with equals, so they must not return null.
            if(mType.equals("进货")){
                //进货必须引用订货单 && 引用后不可修改数量
                if(mSettingList.getPurchase_order_must_use_pre_order().equals("是")  &&
                        mSettingList.getPurchase_order_reference_can_not_update_num().equals("是")){
                    etNum.setEnabled(false);
                    etNumGift.setEnabled(false);
                    tvAlreadyNum.setEnabled(false);
                    etBoxNum.setEnabled(false);
                }
                //进货必须引用订货单 && 引用后不可修改价格
                if(mSettingList.getPurchase_order_must_use_pre_order().equals("是") &&
                        mSettingList.getPurchase_order_reference_can_not_update_price().equals("是")){
                    //价格锁定
                    etCostPrice.setEnabled(false);
                }
            }
            etNum.setText(DecimalUtil.format3(mPro.num));
            tvAlreadyNum.setText(DecimalUtil.format3(mAlreadyNum));
            etNumGift.setText(DecimalUtil.format(mPro.gift_num));
            etCostPrice.setText(DecimalUtil.format4(mPro.cost_price));
            mHoldBoxNum = true;
            // Box count is num divided by the purchase specification, so num 30 with specification
            // 12 shows 2.5; mHoldBoxNum keeps the box watcher from turning that back into num.
            etBoxNum.setText(DecimalUtil.format(mPro.num/mPro.getPurchaseSpecification()));
            mHoldBoxNum = false;
        } else if(fromPromotionOrder()) {
            float discount = mPro.discount_price;
            etDiscountPrice.setText(DecimalUtil.format(discount));
            float price = DecimalUtil.trim(mPro.price);

            // Same rate formula as the discount price watcher, recomputed from the stored discount
            // price.
            if(discount != 0 && price != 0) {
                etDiscountRate.setText(DecimalUtil.format((discount / price) * 100));
            }else {
                etDiscountRate.setText("0.00");
            }

        }else if(fromPrintOrder()) {
            // The print quantity is shown as a whole number.
            etPrintNum.setText(""+(int)mPro.num);
        }else if(fromGoodsFlowOrder()) {
            // Goods flow orders also rewrite the box count, guarded by mHoldBoxNum the same way.
            etDemandNum.setText(DecimalUtil.format(mPro.num));
            etPrice.setText(DecimalUtil.format(mPro.gprice));
            mHoldBoxNum = true;
            etBoxNum.setText(DecimalUtil.format(mPro.num/mPro.getPurchaseSpecification()));
            mHoldBoxNum = false;

            if(isDelivery()) {
                etDemandGiftNum.setText(DecimalUtil.format(mPro.gift_num));
            }
        }

        mHold = false;
    }

    private void refreshUI() {
        Product pro = mPro;
        tvName.setText(pro.name);
        String bar = pro.bar_code;
        String style = pro.sku_no;
        String stock = DecimalUtil.format(pro.stock);
        if(notEmpty(bar)) tvBarcode.setText(bar);
        // The style label falls back to specification when sku_no is empty; an empty barcode or
        // style leaves the previous text in place.
        if(isEmpty(style)) style = pro.specification;
        if(notEmpty(style)) tvStyle.setText(style);
        tvStock.setText(stock);

        float costPrice = DecimalUtil.trim(pro.cost_price, 4);
        float price = pro.price;
        tvSalePrice.setText(DecimalUtil.format(price));
        // Gross margin is (price - cost) / price, so price 10 and cost 8 give 20%; zero profit or
        // zero price shows -.
        float profit = price - costPrice;
        if(profit != 0 && price != 0) {
            tvGrossProfitRate.setText(DecimalUtil.subZero(DecimalUtil.trim((profit / price) * 100, 2)) + "%");
        }else {
            tvGrossProfitRate.setText("-");
        }
        float num = pro.num;
        // Total is num times cost; for purchase orders num excludes mAlreadyNum, so it covers only
        // the newly entered amount.
        tvPurchaseTotalPrice.setText(DecimalUtil.format4(num*costPrice));

        tvSupplierName.setText(pro.supplier_name);

        // The promotion price row shows only when the lookup returns more than zero.
        if(PromotionUtils.get().getPromotionPrice(pro.proid) > 0){
            rlCxj.setVisibility(View.VISIBLE);
            tvCxj.setText(DecimalUtil.format4(PromotionUtils.get().getPromotionPrice(pro.proid)));
        }else {
            rlCxj.setVisibility(View.GONE);
        }

    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_bind_multi_spec_pro:
                // Unsaved edits trigger a question; the confirm callback passes save=true, the
                // other callback save=false, and both go on to the package-size prompt.
                if(mChanged){
                    alert("是否保存修改", new BaseActivity.OnConfirmListener() {
                        @Override
                        public void ok() {
                            preBindMultiSpecPro(true);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            preBindMultiSpecPro(false);
                        }
                    });
                }else {
                    preBindMultiSpecPro(false);
                }

                break;
            case R.id.iv_close:
                finish();
                break;
            case R.id.btn_save:
                // Purchase orders need a positive new amount, since mPro.num here does not include
                // mAlreadyNum.
                if(fromPurchaseOrder()){
                    float num = mPro.num;
                    if(num <= 0){
                        toast("错误的数量");
                        return;
                    }
                }

                setResultAndFinish(true, "");
                break;
            case R.id.rl_produce_data:
                String today = DateUtil.getFormat("yyyy-MM-dd");
                DataAndTimePicker.get().pick(this, today, false, new DataAndTimePicker.onDataPickedListener() {
                    @Override
                    public void ok(String date, int hour, int min) {
                        etProduce.setText(date);
                    }
                });
                break;
            case R.id.rl_qgp:
                // Shelf life is parsed as an integer and stored as text even when zero or
                // negative; only positive values get the day suffix.
                new InputDialog(this, s -> {
                    int qgp = DecimalUtil.parseInt(s);
                    mPro.qgp = ""+qgp;

                    if(qgp > 0) {
                        tvQgp.setText(qgp + "天");
                    }else {
                        tvQgp.setText("");
                    }

                    refreshUI();
                }, "")
                        .setTitle(mPro.name + "/" + mPro.bar_code)
                        .setHint("修改保质期")
                        .setEditorActionDirectConfirm(true)
                        .setNumInputType()
                        .setDefValue(mPro.qgp, true)
                        .show();
                break;
            case R.id.rl_supplier:
                // Request code 512 is the one onActivityResult checks for the chosen supplier.
                goToActivityForResult(RangeActivity.class, map("EXTRA_RANGE_TYPE", "供应商").add("EXTRA_SELECT_MODE", "single"), 512);
                break;
        }
    }

    /**
     * The confirm callback passes "small" and the other callback "big"; the save choice made
     * earlier is passed on either way.
     */
    private void preBindMultiSpecPro(final boolean save) {
        alert("提示", "当前商品属于大包装还是小包装", "大包装", "小包装", new OnConfirmListener() {
            @Override
            public void ok() {
                setResultAndFinish(save, "small");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultAndFinish(save, "big");
            }
        });
    }

    public void setResultAndFinish(boolean save, String multiSpecType) {
        // A non-empty multiSpecType means a multi-spec bind; with neither save nor bind, the
        // activity finishes without setting a result.
        boolean bindMultiSpec = notEmpty(multiSpecType); //绑定多规商品
        if(save || bindMultiSpec){ //确定保存 或者 绑定多规
            // Check orders sum the already-counted and newly counted amounts. A save then adds
            // mAlreadyNum back (mProOriginal still holds it); it stays 0 outside purchase orders.
            final Product newPro = save ? mPro : mProOriginal;
            // Check orders save the sum, so 5 already recorded plus 3 new gives 8.
            if(fromCheckOrder()){ //盘点单是累计数量
                newPro.num = DecimalUtil.trim(mCheckedNum+mCheckNum, 4);
            }

            if(save && mAlreadyNum >= 0){
                newPro.num = DecimalUtil.trim(newPro.num+mAlreadyNum, 4);
            }

            // Only 进货 orders copy the production date text into the product.
            if(mType.equals("进货")) { //生产日期
                newPro.produce_date = etProduce.getText().toString();
            }

            final Intent intent = new Intent();
            intent.putExtra("EXTRA_PRO_JSON", JsonUtil.toJson(newPro));
            intent.putExtra("EXTRA_ID", mHashCode);
            intent.putExtra("EXTRA_BIND_MULTI_SPEC_TYPE", multiSpecType);
            // 769 is the default; virtual products return 775 for a bind with save and 774 for a
            // bind without save, while other products keep 769 and open BindMultiSpecProActivity
            // when binding.
            int resultCode = 769;

            if(mIsVirtualPro){ //虚拟商品
                if(save && bindMultiSpec){
                    resultCode = 775;
                }else if(bindMultiSpec){
                    resultCode = 774;
                }
            }else { //正常商品
                if(bindMultiSpec){ //绑定多规
                    go2BindMultiSpecPro(newPro, multiSpecType);
                }
            }

            // Check orders also post the product with its id as a ProEditEvent, alongside the
            // result intent.
            if(mType.equals("盘点") && !isEmpty(newPro)){ //盘点单
                String id = intent.getStringExtra("EXTRA_ID");
                EventBus.getDefault().post(new ProEditEvent(id, newPro));
            }
            setResult(resultCode, intent);
        }
        // Runs on every path, including after go2BindMultiSpecPro has started the next screen.
        finish();
    }

    private void go2BindMultiSpecPro(Product newPro, String multiSpecType) { //绑定多规
        goToActivity(BindMultiSpecProActivity.class, map("EXTRA_BIND_MULTI_SPEC_TYPE", multiSpecType)
                                                    .add("EXTRA_PRO_JSON", JsonUtil.toJson(newPro))
        );
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallows keys during the startup delay, before the default input has been focused.
        if(mHoldKeyEvent){ //屏蔽初始化期间的按键事件
            return true;
        }
        InputDevice dev = event.getDevice();
        boolean scanKey = false;
        // Outside Dw devices, events from a named device without mtk in its name go through scan
        // detection, and an event with no device is passed on at once; mtk or Dw devices take the
        // else branch, where releasing back closes the screen.
        if((dev == null || !dev.getName().contains("mtk")) && !App.isDwDevice()) {
            if (dev == null || dev.getName().contains("mtk")) return super.dispatchKeyEvent(event);
            String devName = dev.getName();

            // A scan gun delivers a whole code as one ACTION_MULTIPLE event carrying characters.
            // The event is consumed, so the focused input does not take the characters too.
            if (event.getAction() == KeyEvent.ACTION_MULTIPLE && !TextUtils.isEmpty(event.getCharacters())) {
                scanKey = true;
            }

            if (scanKey) {
                onScanSuccess(event.getCharacters());
                return true;
            }else if("Virtual".equals(devName) || "soc:matrix-keypad".equals(devName)){
            } else if("aw9523b".equals(devName)){
            }
        } else { //mtk设备或Dw设备：返回键关闭页面
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                finish();
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 512 with result 768 is handled; the first supplier in the returned JSON
        // list replaces the product's supplier, and an empty or missing list changes nothing.
        if(requestCode == 512 && resultCode == 768) {
            if(data != null){
                String selected = data.getStringExtra("EXTRA_SELECTED_RANGE");
                ArrayList<Supplier> selectedList = JsonUtil.fromJson(selected, new TypeToken<ArrayList<Supplier>>(){}.getType());
                if(null != selectedList && selectedList.size()>0 ){

                    Supplier supplier = selectedList.get(0);
                    mPro.supplier_name = supplier.name;
                    mPro.supplier_id = supplier.id;

                    refreshUI();
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // When the focused view is one of the listed inputs, clearing focus here also fires
            // its focus listener, so tapping outside reformats the values through formatValue.
            View v = getCurrentFocus();
            //点击其他地方隐藏软键盘
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected boolean isShouldHideInput(View v, MotionEvent event) {
        return super.isShouldHideInput(v, event);
    }

    /**
     * Only an exact barcode match counts; each scan adds one to the order type's quantity and
     * beeps. Writing the input then runs its watcher, which for purchase orders also redraws the
     * totals; promotion orders ignore scans.
     */
    @Override
    public void onScanSuccess(String code) {
        //商品明细页面
        if(code.equals(mPro.bar_code)){
            //处理盘点单扫码
            if(fromCheckOrder()){
                mCheckNum += 1;
                etCheckNum.setText(DecimalUtil.format(mCheckNum));
                SoundUtils.get().beep();
            }else if(fromPrintOrder()){ //打印单
                mPro.num += 1;
                SoundUtils.get().beep();
                etPrintNum.setText(""+(int)mPro.num);
            }else if(fromPurchaseOrder()){
                mPro.num += 1;
                SoundUtils.get().beep();
                etNum.setText(DecimalUtil.format(mPro.num));
            }else if(fromGoodsFlowOrder()) {
                mPro.num += 1;
                SoundUtils.get().beep();
                etDemandNum.setText(DecimalUtil.format(mPro.num));
            }
        }
    }

    public void onEventMainThread(ScanGunKeyEvent event) {
        // Posts are ignored unless isFront() is true, so only the screen in front reacts to a
        // scan.
        if(!isFront()) {
            return;
        }
        onScanSuccess(event.code);
    }

}
