/*
 * Connects the product edit screen's views to the activity's fields and click handling, and later
 * releases them. bind creates an InnerUnbinder whose constructor looks up every view through the
 * Finder, casts it to the field's type and stores it on the target. Five of those views also
 * receive a debouncing click listener that forwards to target.onViewClicked. unbind then nulls the
 * same fields, detaches those five listeners and drops the target, so the activity's view fields
 * are only usable between the two calls.
 */
package cn.ke51.ride.helper.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.view.custom.DateInputMask;

/**
 * The type bound lets a ProductEditActivity subclass reuse these lookups, since every field
 * written here is declared on ProductEditActivity itself.
 */
public class ProductEditActivity$$ViewBinder<T extends ProductEditActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // All lookups happen inside the InnerUnbinder constructor, so the returned object both
    // performs the binding and holds what unbind needs to undo it.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends ProductEditActivity> implements Unbinder {
    /**
     * Nulled at the end of unbind; a null value is how a second unbind call is detected.
     */
    protected T target;

    /**
     * Each of these five fields keeps a view that receives a click listener in the constructor,
     * only so unbind can detach that listener again.
     */
    private View view2131296351;

    private View view2131296649;

    private View view2131296510;

    private View view2131296355;

    private View view2131296660;

    /**
     * target is final because each anonymous listener below captures it and calls onViewClicked on
     * it.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredViewAsType throws when the id is absent from the source or the view is not of
      // the given class; the quoted text names the field in that error.
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      target.etCostPrice = finder.findRequiredViewAsType(source, R.id.et_cost_price, "field 'etCostPrice'", EditText.class);
      target.tvPurchaseTotalPrice = finder.findRequiredViewAsType(source, R.id.tv_purchase_total_price, "field 'tvPurchaseTotalPrice'", TextView.class);
      target.tvSupplierName = finder.findRequiredViewAsType(source, R.id.tv_supplier_name, "field 'tvSupplierName'", TextView.class);
      target.etNum = finder.findRequiredViewAsType(source, R.id.et_num, "field 'etNum'", EditText.class);
      target.tvAlreadyNum = finder.findRequiredViewAsType(source, R.id.tv_already_num, "field 'tvAlreadyNum'", TextView.class);
      target.btAll = finder.findRequiredViewAsType(source, R.id.bt_all, "field 'btAll'", Button.class);
      target.etDemandNum = finder.findRequiredViewAsType(source, R.id.et_demand_num, "field 'etDemandNum'", EditText.class);
      target.etDemandGiftNum = finder.findRequiredViewAsType(source, R.id.et_demand_gift_num, "field 'etDemandGiftNum'", EditText.class);
      target.tvDeliveryNumHint = finder.findRequiredViewAsType(source, R.id.tv_delivery_num_hint, "field 'tvDeliveryNumHint'", TextView.class);
      target.etPrice = finder.findRequiredViewAsType(source, R.id.et_price, "field 'etPrice'", EditText.class);
      target.etBoxNum = finder.findRequiredViewAsType(source, R.id.et_box_num, "field 'etBoxNum'", EditText.class);
      target.etRemark = finder.findRequiredViewAsType(source, R.id.et_remark, "field 'etRemark'", EditText.class);
      target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
      target.tvSalePrice = finder.findRequiredViewAsType(source, R.id.tv_sale_price, "field 'tvSalePrice'", TextView.class);
      target.tvGrossProfitRate = finder.findRequiredViewAsType(source, R.id.tv_gross_profit_rate, "field 'tvGrossProfitRate'", TextView.class);
      target.tvBarcode = finder.findRequiredViewAsType(source, R.id.tv_barcode, "field 'tvBarcode'", TextView.class);
      target.tvStyle = finder.findRequiredViewAsType(source, R.id.tv_style, "field 'tvStyle'", TextView.class);
      target.tvStock = finder.findRequiredViewAsType(source, R.id.tv_stock, "field 'tvStock'", TextView.class);
      target.etNumGift = finder.findRequiredViewAsType(source, R.id.et_num_gift, "field 'etNumGift'", EditText.class);
      target.etPrintNum = finder.findRequiredViewAsType(source, R.id.et_print_num, "field 'etPrintNum'", EditText.class);
      target.rlNumGift = finder.findRequiredViewAsType(source, R.id.rl_num_gift, "field 'rlNumGift'", RelativeLayout.class);
      target.ivProImg = finder.findRequiredViewAsType(source, R.id.iv_pro_img, "field 'ivProImg'", ImageView.class);
      target.llContainerPurchase = finder.findRequiredViewAsType(source, R.id.ll_container_purchase, "field 'llContainerPurchase'", LinearLayout.class);
      target.llContainerDemand = finder.findRequiredViewAsType(source, R.id.ll_container_demand_order, "field 'llContainerDemand'", LinearLayout.class);
      target.etDiscountRate = finder.findRequiredViewAsType(source, R.id.et_discount_rate, "field 'etDiscountRate'", EditText.class);
      target.etDiscountPrice = finder.findRequiredViewAsType(source, R.id.et_discount_price, "field 'etDiscountPrice'", EditText.class);
      target.tvCostPricePromotion = finder.findRequiredViewAsType(source, R.id.tv_coast_price_promotion, "field 'tvCostPricePromotion'", TextView.class);
      // Found as an EditText, matching the declared type of this field in the activity, which
      // attaches a text watcher to it.
      target.tvCheckedNum = finder.findRequiredViewAsType(source, R.id.tv_checked_num, "field 'tvCheckedNum'", EditText.class);
      target.etCheckNum = finder.findRequiredViewAsType(source, R.id.et_check_num, "field 'etCheckNum'", EditText.class);
      target.llContainerPromotion = finder.findRequiredViewAsType(source, R.id.ll_container_promotion, "field 'llContainerPromotion'", LinearLayout.class);
      target.llContainerPrintOrder = finder.findRequiredViewAsType(source, R.id.ll_container_print_order, "field 'llContainerPrintOrder'", LinearLayout.class);
      target.llContainerCheck = finder.findRequiredViewAsType(source, R.id.ll_container_check, "field 'llContainerCheck'", LinearLayout.class);
      // Views that need both a field and a listener are looked up once as plain views and then
      // cast, so the same instance gets the listener and is kept for unbind.
      view = finder.findRequiredView(source, R.id.btn_bind_multi_spec_pro, "field 'btnBindMultiSpecPro' and method 'onViewClicked'");
      target.btnBindMultiSpecPro = finder.castView(view, R.id.btn_bind_multi_spec_pro, "field 'btnBindMultiSpecPro'");
      view2131296351 = view;
      // Butter Knife's DebouncingOnClickListener ignores further clicks on debounced views until
      // the current one has been handled, then calls doClick.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      // Bound as the custom DateInputMask, the production date input that the activity fills from
      // its date pickers and reads on save.
      target.etProduce = finder.findRequiredViewAsType(source, R.id.et_produce, "field 'etProduce'", DateInputMask.class);
      target.ivPickDate = finder.findRequiredViewAsType(source, R.id.iv_pick_date, "field 'ivPickDate'", ImageView.class);
      target.rlProduceData = finder.findRequiredViewAsType(source, R.id.rl_produce_data, "field 'rlProduceData'", RelativeLayout.class);
      view = finder.findRequiredView(source, R.id.rl_qgp, "field 'rlQgp' and method 'onViewClicked'");
      target.rlQgp = finder.castView(view, R.id.rl_qgp, "field 'rlQgp'");
      view2131296649 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.tvQgp = finder.findRequiredViewAsType(source, R.id.tv_qgp, "field 'tvQgp'", TextView.class);
      target.tvCxj = finder.findRequiredViewAsType(source, R.id.tv_cxj, "field 'tvCxj'", TextView.class);
      target.rlCxj = finder.findRequiredViewAsType(source, R.id.rl_cxj, "field 'rlCxj'", RelativeLayout.class);
      // This view gets a listener but no field, so the error text names only the method.
      view = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
      view2131296510 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.btn_save, "method 'onViewClicked'");
      view2131296355 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      // All five listeners call the same onViewClicked, which tells the views apart by their id.
      view = finder.findRequiredView(source, R.id.rl_supplier, "method 'onViewClicked'");
      view2131296660 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    }

    @Override
    public void unbind() {
      // Copied to a local so the check and the field writes below use one reference.
      T target = this.target;
      // A second unbind after this one has cleared target throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // Every field set in the constructor is nulled, so the activity must not touch these views
      // after unbinding.
      target.tvTitle = null;
      target.etCostPrice = null;
      target.tvPurchaseTotalPrice = null;
      target.tvSupplierName = null;
      target.etNum = null;
      target.tvAlreadyNum = null;
      target.btAll = null;
      target.etDemandNum = null;
      target.etDemandGiftNum = null;
      target.tvDeliveryNumHint = null;
      target.etPrice = null;
      target.etBoxNum = null;
      target.etRemark = null;
      target.tvName = null;
      target.tvSalePrice = null;
      target.tvGrossProfitRate = null;
      target.tvBarcode = null;
      target.tvStyle = null;
      target.tvStock = null;
      target.etNumGift = null;
      target.etPrintNum = null;
      target.rlNumGift = null;
      target.ivProImg = null;
      target.llContainerPurchase = null;
      target.llContainerDemand = null;
      target.etDiscountRate = null;
      target.etDiscountPrice = null;
      target.tvCostPricePromotion = null;
      target.tvCheckedNum = null;
      target.etCheckNum = null;
      target.llContainerPromotion = null;
      target.llContainerPrintOrder = null;
      target.llContainerCheck = null;
      target.btnBindMultiSpecPro = null;
      target.etProduce = null;
      target.ivPickDate = null;
      target.rlProduceData = null;
      target.rlQgp = null;
      target.tvQgp = null;
      target.tvCxj = null;
      target.rlCxj = null;

      // Removing each listener stops the views from holding the anonymous listeners, which keep a
      // reference to target.
      view2131296351.setOnClickListener(null);
      view2131296351 = null;
      view2131296649.setOnClickListener(null);
      view2131296649 = null;
      view2131296510.setOnClickListener(null);
      view2131296510 = null;
      view2131296355.setOnClickListener(null);
      view2131296355 = null;
      view2131296660.setOnClickListener(null);
      view2131296660 = null;

      // Cleared last so a later unbind fails the check above instead of touching the views again.
      this.target = null;
    }
  }
}
