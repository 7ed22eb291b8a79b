/*
 * Binds the views of PreAlterPriceActivity through ButterKnife. bind creates an InnerUnbinder, and
 * its constructor looks up each required view from the source. It stores nine of them into the
 * activity's fields and gives five views debounced click listeners, all of which forward to the
 * activity's onViewClicked. The unbinder keeps its own references to those five views so that
 * unbind can detach their listeners and null every field it set. After that it refuses a second
 * call.
 */
package cn.ke51.ride.helper.view.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;

public class PreAlterPriceActivity$$ViewBinder<T extends cn.ke51.ride.helper.view.activity.PreAlterPriceActivity>
    implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // Binding happens in the constructor, so a missing required view fails at bind time rather
    // than at first use.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends cn.ke51.ride.helper.view.activity.PreAlterPriceActivity>
      implements Unbinder {
    /**
     * Held until unbind, which sets it to null and then uses that null to detect an
     * already-cleared binder.
     */
    protected T target;

    /**
     * These View references exist only so that unbind can remove the click listeners it attached.
     */
    private View rlSelectSupplierView;

    private View rlSelectCateView;

    private View btConfirmView;

    /**
     * iv_close and tv_skip get no field on the activity, so these references are the unbinder's
     * only handles on them.
     */
    private View ivCloseView;

    private View tvSkipView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredViewAsType throws if the id is absent or the view is not of the given class,
      // and the description string appears in that error. A failure partway leaves the earlier
      // fields already assigned.
      target.etGrossProfitRate = finder.findRequiredViewAsType(source, R.id.et_gross_profit_rate, "field 'etGrossProfitRate'", EditText.class);
      target.etVipPriceGrossProfitRate = finder.findRequiredViewAsType(source, R.id.et_vip_price_gross_profit_rate, "field 'etVipPriceGrossProfitRate'", EditText.class);
      target.tvSupplierName = finder.findRequiredViewAsType(source, R.id.tv_supplier_name, "field 'tvSupplierName'", TextView.class);
      target.tvCateName = finder.findRequiredViewAsType(source, R.id.tv_cate_name, "field 'tvCateName'", TextView.class);
      // Clickable views are fetched once as a plain View so that the same instance can be cast
      // into the field, remembered for unbind and given a listener.
      view = finder.findRequiredView(source, R.id.rl_select_supplier, "field 'rlSelectSupplier' and method 'onViewClicked'");
      target.rlSelectSupplier = finder.castView(view, R.id.rl_select_supplier, "field 'rlSelectSupplier'");
      rlSelectSupplierView = view;
      // DebouncingOnClickListener drops clicks that arrive before its re-enable post runs, so a
      // fast double tap reaches onViewClicked once. The activity tells the five sources apart by
      // view id.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_select_cate, "field 'rlSelectCate' and method 'onViewClicked'");
      target.rlSelectCate = finder.castView(view, R.id.rl_select_cate, "field 'rlSelectCate'");
      rlSelectCateView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.bt_confirm, "field 'btConfirm' and method 'onViewClicked'");
      target.btConfirm = finder.castView(view, R.id.bt_confirm, "field 'btConfirm'");
      btConfirmView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.rvHangupOrder = finder.findRequiredViewAsType(source, R.id.rv_hangup_order, "field 'rvHangupOrder'", RecyclerView.class);
      target.llHangupOrder = finder.findRequiredViewAsType(source, R.id.ll_hangup_order, "field 'llHangupOrder'", LinearLayout.class);
      // Only a listener is bound here; no activity field receives this view.
      view = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
      ivCloseView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_skip, "method 'onViewClicked'");
      tvSkipView = view;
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
      // A second unbind throws here because the first call clears target at its end.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.etGrossProfitRate = null;
      target.etVipPriceGrossProfitRate = null;
      target.tvSupplierName = null;
      target.tvCateName = null;
      target.rlSelectSupplier = null;
      target.rlSelectCate = null;
      target.btConfirm = null;
      target.rvHangupOrder = null;
      target.llHangupOrder = null;

      // The listeners are removed so that the views stop holding the anonymous listeners, which
      // capture the activity.
      rlSelectSupplierView.setOnClickListener(null);
      rlSelectSupplierView = null;
      rlSelectCateView.setOnClickListener(null);
      rlSelectCateView = null;
      btConfirmView.setOnClickListener(null);
      btConfirmView = null;
      ivCloseView.setOnClickListener(null);
      ivCloseView = null;
      tvSkipView.setOnClickListener(null);
      tvSkipView = null;

      this.target = null;
    }
  }
}
