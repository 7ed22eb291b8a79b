/*
 * Looks up the price-editing screen's views in the given source by resource id and stores them in
 * the activity's package-visible fields. It also routes clicks on the close icon and the save
 * button to the activity's onViewClicked. bind builds an InnerUnbinder, and its constructor does
 * every lookup at once. Its unbind later nulls every field and detaches both listeners, and it may
 * be called only once.
 */
package cn.ke51.ride.helper.view.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;

/**
 * Each call to bind performs a fresh lookup, and the returned Unbinder is the only handle for
 * undoing it.
 */
public class ProductAlterPriceActivity$$ViewBinder<T extends ProductAlterPriceActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Keeps the target and the two clickable views so that unbind can still reach them after the
   * lookup is done.
   */
  protected static class InnerUnbinder<T extends ProductAlterPriceActivity> implements Unbinder {
    protected T target;

    private View viewIvClose;

    private View viewBtnSave;

    /**
     * Every lookup is required: ButterKnife's finder throws if an id is absent from source or has
     * the wrong type, and the quoted text names the field or method in that error.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      target.etCostPrice = finder.findRequiredViewAsType(source, R.id.et_cost_price, "field 'etCostPrice'", EditText.class);
      target.tvSupplierName = finder.findRequiredViewAsType(source, R.id.tv_supplier_name, "field 'tvSupplierName'", TextView.class);
      target.tvCateName = finder.findRequiredViewAsType(source, R.id.tv_cate_name, "field 'tvCateName'", TextView.class);
      target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
      target.etSalePrice = finder.findRequiredViewAsType(source, R.id.et_sale_price, "field 'etSalePrice'", EditText.class);
      target.etVipPrice = finder.findRequiredViewAsType(source, R.id.et_vip_price, "field 'etVipPrice'", EditText.class);
      target.tvGrossProfitRate = finder.findRequiredViewAsType(source, R.id.tv_gross_profit_rate, "field 'tvGrossProfitRate'", TextView.class);
      target.tvVipPriceGrossProfitRate = finder.findRequiredViewAsType(source, R.id.tv_vip_price_gross_profit_rate, "field 'tvVipPriceGrossProfitRate'", TextView.class);
      target.tvBarcode = finder.findRequiredViewAsType(source, R.id.tv_barcode, "field 'tvBarcode'", TextView.class);
      target.tvStyle = finder.findRequiredViewAsType(source, R.id.tv_style, "field 'tvStyle'", TextView.class);
      target.tvStock = finder.findRequiredViewAsType(source, R.id.tv_stock, "field 'tvStock'", TextView.class);
      target.ivProImg = finder.findRequiredViewAsType(source, R.id.iv_pro_img, "field 'ivProImg'", ImageView.class);
      viewIvClose = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
      // The debouncing listener drops a second click that arrives before the first has been
      // handled, so a quick double tap on close or save reaches onViewClicked once.
      viewIvClose.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      viewBtnSave = finder.findRequiredView(source, R.id.btn_save, "method 'onViewClicked'");
      viewBtnSave.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target means unbind already ran, so a second call fails instead of quietly doing
      // nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvTitle = null;
      target.etCostPrice = null;
      target.tvSupplierName = null;
      target.tvCateName = null;
      target.tvName = null;
      target.etSalePrice = null;
      target.etVipPrice = null;
      target.tvGrossProfitRate = null;
      target.tvVipPriceGrossProfitRate = null;
      target.tvBarcode = null;
      target.tvStyle = null;
      target.tvStock = null;
      target.ivProImg = null;

      // Listeners are detached before the views are dropped because each anonymous listener holds
      // the target activity.
      viewIvClose.setOnClickListener(null);
      viewIvClose = null;
      viewBtnSave.setOnClickListener(null);
      viewBtnSave = null;

      this.target = null;
    }
  }
}
