/*
 * Connects a VirtualPurchaseActivity to its layout. The constructor looks up seven views in source
 * and stores them in the activity's fields. It then gives three views debounced click listeners
 * that all call onViewClicked, which tells them apart by view id. bind only creates an
 * InnerUnbinder; unbind undoes both steps and may run just once.
 */
package cn.ke51.ride.helper.view.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.view.widget.ZxingScanView;

public class VirtualPurchaseActivity$$ViewBinder<T extends VirtualPurchaseActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Keeps the target and the three clicked views so unbind can detach their listeners; target
   * becomes null once unbinding is done.
   */
  protected static class InnerUnbinder<T extends VirtualPurchaseActivity> implements Unbinder {
    protected T target;

    private View view2131296510;

    private View view2131296770;

    private View view2131296654;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // Each lookup throws if the id is missing from source or the view has another type; the
      // quoted text names the field in that error message.
      target.rvPro = finder.findRequiredViewAsType(source, R.id.rv_pro, "field 'rvPro'", RecyclerView.class);
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      target.rlContent = finder.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
      target.tvSupplierName = finder.findRequiredViewAsType(source, R.id.tv_supplier_name, "field 'tvSupplierName'", TextView.class);
      target.tvStatNum = finder.findRequiredViewAsType(source, R.id.tv_stat_num, "field 'tvStatNum'", TextView.class);
      target.tvStatCostPrice = finder.findRequiredViewAsType(source, R.id.tv_stat_cost_price, "field 'tvStatCostPrice'", TextView.class);
      target.zxingView = finder.findRequiredViewAsType(source, R.id.zxing_view, "field 'zxingView'", ZxingScanView.class);
      view = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
      view2131296510 = view;
      // A debouncing listener drops a click that comes right after another one, so a quick double
      // tap calls onViewClicked once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_commit, "method 'onViewClicked'");
      view2131296770 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_search, "method 'onViewClicked'");
      view2131296654 = view;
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
      // A second unbind fails here, because the first one cleared target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.rvPro = null;
      target.tvTitle = null;
      target.rlContent = null;
      target.tvSupplierName = null;
      target.tvStatNum = null;
      target.tvStatCostPrice = null;
      target.zxingView = null;

      // Listeners are cleared because each anonymous listener holds target, so the views would
      // otherwise keep the activity reachable.
      view2131296510.setOnClickListener(null);
      view2131296510 = null;
      view2131296770.setOnClickListener(null);
      view2131296770 = null;
      view2131296654.setOnClickListener(null);
      view2131296654 = null;

      this.target = null;
    }
  }
}
