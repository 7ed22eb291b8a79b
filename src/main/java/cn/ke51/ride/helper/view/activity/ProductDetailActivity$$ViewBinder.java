/*
 * Connects a ProductDetailActivity to its inflated layout. bind hands the finder, target and
 * source to a new InnerUnbinder. Its constructor looks up twelve display views and stores them
 * straight into the activity's package-private fields. It then attaches debounced click listeners
 * to four views, and all four forward to the single target.onViewClicked method. The returned
 * Unbinder keeps references to those four clickable views so unbind can detach their listeners and
 * clear every field it set, and it may run only once per binding.
 */
package cn.ke51.ride.helper.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;

public class ProductDetailActivity$$ViewBinder<T extends ProductDetailActivity>
        implements ViewBinder<T> {
  /**
   * All binding happens inside the InnerUnbinder constructor, so the activity's fields are filled
   * before this returns.
   */
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends ProductDetailActivity>
          implements Unbinder {
    /**
     * Set to null by unbind, and a null here marks the binding as already released.
     */
    protected T target;

    /**
     * Kept only so unbind can remove the listener, because the activity has no field for these
     * four clickable views.
     */
    private View ivCloseView;

    private View rlCateView;

    private View rlSupplierView;

    private View tvConfirmView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredViewAsType throws, naming the quoted field, if the id is missing from the
      // source layout or holds a different view type. A layout edit that drops one of these ids
      // therefore fails as soon as binding runs.
      target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
      target.tvBarCode = finder.findRequiredViewAsType(source, R.id.tv_bar_code, "field 'tvBarCode'", TextView.class);
      target.ivProImg = finder.findRequiredViewAsType(source, R.id.iv_pro_img, "field 'ivProImg'", ImageView.class);
      target.tvCateName = finder.findRequiredViewAsType(source, R.id.tv_cate_name, "field 'tvCateName'", TextView.class);
      target.tvSupplierName = finder.findRequiredViewAsType(source, R.id.tv_supplier_name, "field 'tvSupplierName'", TextView.class);
      target.tvNo = finder.findRequiredViewAsType(source, R.id.tv_no, "field 'tvNo'", TextView.class);
      target.tvStyleName = finder.findRequiredViewAsType(source, R.id.tv_style_name, "field 'tvStyleName'", TextView.class);
      target.tvStock = finder.findRequiredViewAsType(source, R.id.tv_stock, "field 'tvStock'", TextView.class);
      target.tvUnitName = finder.findRequiredViewAsType(source, R.id.tv_unit_name, "field 'tvUnitName'", TextView.class);
      target.tvCostPrice = finder.findRequiredViewAsType(source, R.id.tv_cost_price, "field 'tvCostPrice'", TextView.class);
      target.tvSalePrice = finder.findRequiredViewAsType(source, R.id.tv_sale_price, "field 'tvSalePrice'", TextView.class);
      target.tvGrossProfitRate = finder.findRequiredViewAsType(source, R.id.tv_gross_profit_rate, "field 'tvGrossProfitRate'", TextView.class);
      // The one view variable is reused for each clickable view, and each view is saved in its own
      // field before the next lookup overwrites it.
      view = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
      ivCloseView = view;
      // DebouncingOnClickListener suppresses rapid repeat clicks before calling doClick, so a
      // quick double tap does not reach onViewClicked twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      // rl_cate and rl_supplier are wired to onViewClicked as well, but that method's switch only
      // acts on iv_close and tv_confirm.
      view = finder.findRequiredView(source, R.id.rl_cate, "method 'onViewClicked'");
      rlCateView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_supplier, "method 'onViewClicked'");
      rlSupplierView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_confirm, "method 'onViewClicked'");
      tvConfirmView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws instead of dereferencing the click-view fields that the first call
      // already cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // After this, any activity code that reads these fields gets null.
      target.tvName = null;
      target.tvBarCode = null;
      target.ivProImg = null;
      target.tvCateName = null;
      target.tvSupplierName = null;
      target.tvNo = null;
      target.tvStyleName = null;
      target.tvStock = null;
      target.tvUnitName = null;
      target.tvCostPrice = null;
      target.tvSalePrice = null;
      target.tvGrossProfitRate = null;

      // Each listener captures target, so it is removed before the reference is dropped, which
      // keeps the views from holding the activity.
      ivCloseView.setOnClickListener(null);
      ivCloseView = null;
      rlCateView.setOnClickListener(null);
      rlCateView = null;
      rlSupplierView.setOnClickListener(null);
      rlSupplierView = null;
      tvConfirmView.setOnClickListener(null);
      tvConfirmView = null;

      this.target = null;
    }
  }
}
