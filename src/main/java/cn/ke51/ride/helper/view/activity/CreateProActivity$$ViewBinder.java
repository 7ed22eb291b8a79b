/*
 * Looks up the create-product screen's seven input and label views in the given source and stores
 * them on the activity. It also wires four clickable views (close, category row, supplier row and
 * confirm) so every tap goes to the activity's single onViewClicked. bind only creates an
 * InnerUnbinder, whose constructor does all lookups and listener wiring, and unbind undoes both.
 * The bindings can be cleared once only.
 */
package cn.ke51.ride.helper.view.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;

public class CreateProActivity$$ViewBinder<T extends CreateProActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Keeps the bound activity and the four clickable views so unbind can detach their listeners
   * later; target also serves as the bound-or-cleared flag.
   */
  protected static class InnerUnbinder<T extends CreateProActivity> implements Unbinder {
    protected T target;

    private View closeView;

    private View cateView;

    private View supplierView;

    private View confirmView;


    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredViewAsType fails with an error naming the quoted field if the id is missing
      // from the layout or holds another view type. A layout change that drops one of these ids
      // therefore breaks binding at once instead of leaving a null field.
      target.etBarCode = finder.findRequiredViewAsType(source, R.id.et_bar_code, "field 'etBarCode'", EditText.class);
      target.etName = finder.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
      target.etPrice = finder.findRequiredViewAsType(source, R.id.et_price, "field 'etPrice'", EditText.class);
      target.etCostPrice = finder.findRequiredViewAsType(source, R.id.et_cost_price, "field 'etCostPrice'", EditText.class);
      target.etUnitName = finder.findRequiredViewAsType(source, R.id.et_unit_name, "field 'etUnitName'", EditText.class);
      target.tvCateName = finder.findRequiredViewAsType(source, R.id.tv_cate_name, "field 'tvCateName'", TextView.class);
      target.tvSupplierName = finder.findRequiredViewAsType(source, R.id.tv_supplier_name, "field 'tvSupplierName'", TextView.class);
      closeView = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
      // The debouncing listener suppresses a repeat click that arrives before the previous one has
      // been handled, so a quick double tap on confirm is not delivered twice.
      closeView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      cateView = finder.findRequiredView(source, R.id.rl_cate, "method 'onViewClicked'");
      cateView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      supplierView = finder.findRequiredView(source, R.id.rl_supplier, "method 'onViewClicked'");
      supplierView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      confirmView = finder.findRequiredView(source, R.id.bt_confirm, "method 'onViewClicked'");
      confirmView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind fails here, because the first one sets target to null as its last step.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.etBarCode = null;
      target.etName = null;
      target.etPrice = null;
      target.etCostPrice = null;
      target.etUnitName = null;
      target.tvCateName = null;
      target.tvSupplierName = null;

      // Detaching each listener drops the anonymous class's reference to the activity, so a view
      // that outlives the activity does not keep it reachable.
      closeView.setOnClickListener(null);
      closeView = null;
      cateView.setOnClickListener(null);
      cateView = null;
      supplierView.setOnClickListener(null);
      supplierView = null;
      confirmView.setOnClickListener(null);
      confirmView = null;

      this.target = null;
    }
  }
}
