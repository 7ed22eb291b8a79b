/*
 * Lets the user edit one product's sale, member and cost prices, shows the gross margin for both
 * prices as the values change, and returns the edited product as JSON on save. initData reads the
 * product and an id from the intent, and initView lays out and binds the views. After that the
 * text watchers write each edit into mPro and call refreshUI, which recomputes the margin labels.
 * mHold is the shared guard that lets formatValue rewrite the price fields without the watchers
 * firing back into mPro.
 */
package cn.ke51.ride.helper.view.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.ke51.ride.helper.App;
import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Cate;
import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.bean.core.Supplier;
import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.util.DecimalUtil;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.util.ScanGunKeyEventHelper;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.view.custom.SimpleTextChangedListener;

import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ProductAlterPriceActivity extends BaseActivity implements ScanGunKeyEventHelper.OnScanSuccessListener {
	private final boolean mUseKeyboard = true;
	TextView tvTitle;
	EditText etCostPrice;
	TextView tvSupplierName;
	TextView tvCateName;
	TextView tvName;
	EditText etSalePrice;
	EditText etVipPrice;
	TextView tvGrossProfitRate;
	TextView tvVipPriceGrossProfitRate;
	TextView tvBarcode;
	TextView tvStyle;
	TextView tvStock;
	ImageView ivProImg;
	private Product mPro;
	private ScanGunKeyEventHelper mScanGunKeyEventHelper;
	private String mType, mHashCode;
	private EditText mCurFocusedInput;
	/**
	 * True only while formatValue writes the price fields; the watchers check it so that a
	 * programmatic setText is not reparsed into mPro.
	 */
	private boolean mHold;

	@Override
	protected void initData() {
		String pro_info_json = getStringExtra("EXTRA_PRO_JSON");
		mType = getStringExtra("EXTRA_ORDER_TYPE");
		mHashCode = getStringExtra("EXTRA_ID");
		if (notEmpty(pro_info_json)) {
			mPro = JsonUtil.fromJson(pro_info_json, Product.class);
		}
		if (mPro == null || isEmpty(mHashCode)) {
			toast("商品数据异常");
			finish();
		}

		mScanGunKeyEventHelper = new ScanGunKeyEventHelper();
		mScanGunKeyEventHelper.setOnBarCodeCatchListener(this);

		EventBus.getDefault().register(this);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_product_alter_price);
		// Binding must follow setContentView, since the binder looks each id up in the inflated
		// layout.
		ButterKnife.bind(this);

		statusBarLightMode();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Product pi = mPro;

		tvTitle.setText(pi.name);
		// The price fields are filled before bindListener runs, so no watcher exists yet to react
		// to this first text.
		formatValue();

		bindListener();

		refreshUI();

		showSoftInput(etSalePrice);

		// 进货价
		etCostPrice.setText(DecimalUtil.format4(pi.cost_price));
		// 分类
		Cate cate = ShopConfUtils.get().getCateById(pi.cate_id);
		if (notEmpty(cate)) {
			tvCateName.setText(cate.name);
		}
		// 供应商
		Supplier supplier = ShopConfUtils.get().getSupplierById(pi.supplier_id);
		if (notEmpty(supplier)) {
			tvSupplierName.setText(supplier.name);
		}
	}

	/**
	 * The watchers pass sale-price text through DecimalUtil.trim with 2 and cost text with 4, and
	 * they store the member price as a string in vip_prices; each edit then redraws the margins.
	 */
	private void bindListener() {
		// 监听售价输入
		etSalePrice.addTextChangedListener(new SimpleTextChangedListener() {
			@Override
			public void onTextChanged(String s) {
				if (mHold) return;
				mPro.price = DecimalUtil.trim(s, 2);
				refreshUI();
			}
		});
		// 监听成本价输入
		etCostPrice.addTextChangedListener(new SimpleTextChangedListener() {
			@Override
			public void onTextChanged(String s) {
				if (mHold) return;
				mPro.cost_price = DecimalUtil.trim(s, 4);
				refreshUI();
			}
		});
		// 监听会员价输入
		etVipPrice.addTextChangedListener(new SimpleTextChangedListener() {
			@Override
			public void onTextChanged(String s) {
				if (mHold) return;
				mPro.vip_prices = DecimalUtil.trim2Str(DecimalUtil.trim(s));
				refreshUI();
			}
		});
		// 设置会员价输入框选中
		if (App.hasKeyboard()) {
			// On a press, tapping the field that already has focus enables the soft keyboard on
			// focus for both price fields, while tapping the other field disables it for that
			// field; returning false lets the EditText still handle the touch.
			setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (MotionEvent.ACTION_DOWN == event.getAction()) {
						if (mCurFocusedInput != null && mCurFocusedInput == v) {
							setShowSoftOnFocus(etSalePrice, true);
							setShowSoftOnFocus(etVipPrice, true);
						} else {
							setShowSoftOnFocus(v, false);
						}
					}
					return false;
				}
			}, etVipPrice, etSalePrice);
		}
		setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mCurFocusedInput = (EditText) v;
				} else {
					// Losing focus reformats both price fields from mPro, which also happens when
					// dispatchTouchEvent clears focus.
					formatValue();
				}
			}
		}, etVipPrice, etSalePrice);
		setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter pressed in either price field acts as the save button, and returning true
				// keeps the key from reaching the field.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					onViewClicked(findViewById(R.id.btn_save));
					return true;
				}
				return false;
			}
		}, etSalePrice, etVipPrice);
	}

	private void formatValue() {
		mHold = true;
		// 删除数字后面的小数点
		etSalePrice.setText(DecimalUtil.format(mPro.price));
		etVipPrice.setText(DecimalUtil.format(mPro.getVipPrice()));
		mHold = false;
	}

	private void refreshUI() {
		Product pi = mPro;
		tvName.setText(pi.name);

		String barcode = pi.bar_code;
		String spec = pi.sku_no;
		String stock = DecimalUtil.format(pi.stock);

		if (notEmpty(barcode)) tvBarcode.setText(barcode);
		// Style falls back to specification when sku_no is empty; the barcode and style labels
		// keep their old text when the value is empty.
		if (isEmpty(spec)) spec = pi.specification;
		if (notEmpty(spec)) tvStyle.setText(spec);
		tvStock.setText(stock);

		float cost_price = DecimalUtil.trim(pi.cost_price, 4);
		float price = pi.price;
		float profit = price - cost_price;

		if (profit == 0 || price == 0) {
			tvGrossProfitRate.setText("-");
		} else {
			// 毛利
			tvGrossProfitRate.setText(DecimalUtil.format(DecimalUtil.trim(profit / price * 100, 2)) + "%");
		}

		// Margin is (price − cost) / price × 100, so a price of 10 and a cost of 6 give a profit
		// of 4 and a rate of 40 before formatting. A zero price would divide by zero and a zero
		// profit has no useful rate, so both show a dash.
		if (profit == 0 || price == 0) {
			tvGrossProfitRate.setText("毛利率 -%");
		} else {
			// 毛利
			tvGrossProfitRate.setText("毛利率 " + DecimalUtil.format(DecimalUtil.trim(profit / price * 100, 2)) + "%");
		}

		// The member-price margin uses the same cost and formula; for a member price of 8 and a
		// cost of 6 it is 2 / 8 × 100 = 25.
		float vipPrice = DecimalUtil.trim(mPro.getVipPrice(), 4);
		// 会员价毛利
		float vip_profit = vipPrice - cost_price;
		if (vip_profit == 0 || vipPrice == 0) {
			tvVipPriceGrossProfitRate.setText("毛利率 -%");
		} else {
			tvVipPriceGrossProfitRate.setText("毛利率 " + DecimalUtil.format(DecimalUtil.trim(vip_profit / vipPrice * 100, 2)) + "%");
		}
	}

	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.iv_close:
				finish();
				break;
			// Result code 769 carries the edited product and echoes back the id received in
			// initData.
			case R.id.btn_save:
				Intent intent = new Intent();
				intent.putExtra("EXTRA_PRO_JSON", JsonUtil.toJson(mPro));
				intent.putExtra("EXTRA_ID", mHashCode);
				setResult(769, intent);
				finish();
				break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		InputDevice inputDevice = ev.getDevice();
		// Events from a device whose name contains mtk are only checked for a released back key,
		// which closes the screen; other devices' ACTION_MULTIPLE events that carry characters
		// count as a finished scan. Every event still reaches the superclass.
		if (inputDevice != null && inputDevice.getName().contains("mtk")) {
			if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK && ev.getAction() == KeyEvent.ACTION_UP) {
				finish();
			}
		} else {
			if (inputDevice != null && !inputDevice.getName().contains("mtk")) {
				String deviceName = inputDevice.getName();
				boolean isScanCode = ev.getAction() == KeyEvent.ACTION_MULTIPLE && !TextUtils.isEmpty(ev.getCharacters());
				if (isScanCode) {
					// 把条码字符串传递出去，至这为止扫码工作就完成了。
					onScanSuccess(ev.getCharacters());
				} else {
					if ("Virtual".equals(deviceName) // 蓝牙连接后虚拟
							|| "soc:matrix-keypad".equals(deviceName)
							|| "aw9523b".equals(deviceName)) {
					}
				}
			}
		}
		return super.dispatchKeyEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 512 with result 768 is handled; the first returned supplier replaces the
		// product's supplier name and id, and an empty or missing list changes nothing.
		if (requestCode == 512 && resultCode == 768 && data != null) {
			List<Supplier> ls = JsonUtil.fromJson(data.getStringExtra("EXTRA_SELECTED_RANGE"), new TypeToken<ArrayList<Supplier>>() {
			}.getType());
			if (ls != null && ls.size() > 0) {
				Supplier supplier = ls.get(0);
				mPro.supplier_name = supplier.name;
				mPro.supplier_id = supplier.id;
				refreshUI();
			}
		}
	}

	// 隐藏键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each press, isShouldHideInput decides whether the focused view loses focus and hides
		// the keyboard; the event then continues normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				v.clearFocus();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScanSuccess(String barcode) {
		if (barcode.equals(mPro.bar_code)) {

		}
	}

	/**
	 * EventBus calls this on the main thread for each posted ScanGunKeyEvent once initData has
	 * registered the activity; events are ignored while isFront is false.
	 */
	public void onEventMainThread(ScanGunKeyEvent event) {
		if (!isFront()) return;
		onScanSuccess(event.code);
	}
}
