/*
 * Binds a PurchaseOrderFragment's views and click handlers through ButterKnife's Finder, and
 * removes that binding again. bind creates an InnerUnbinder. Its constructor fills four view
 * fields on the target and puts debouncing click listeners on two views, both of which call
 * target.onViewClicked. unbind nulls those fields, removes both listeners and clears the target,
 * so a second unbind throws.
 */
package cn.ke51.ride.helper.view.fragment.checkindentorder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;

public class PurchaseOrderFragment$$ViewBinder<T extends PurchaseOrderFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends PurchaseOrderFragment> implements Unbinder {
    protected T target;

    private View view2131296770;

    private View view2131296654;

    /**
     * Each findRequired lookup expects the id to exist under source. The quoted string names the
     * field or method that the lookup's error message refers to.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.rvPro = finder.findRequiredViewAsType(source, R.id.rv_pro, "field 'rvPro'", RecyclerView.class);
      target.tvStatNum = finder.findRequiredViewAsType(source, R.id.tv_stat_num, "field 'tvStatNum'", TextView.class);
      target.tvStatCostPrice = finder.findRequiredViewAsType(source, R.id.tv_stat_cost_price, "field 'tvStatCostPrice'", TextView.class);
      target.llStat = finder.findRequiredViewAsType(source, R.id.ll_stat, "field 'llStat'", LinearLayout.class);
      view = finder.findRequiredView(source, R.id.tv_commit, "method 'onViewClicked'");
      // The view is kept in a field so unbind can later remove the listener set on it.
      view2131296770 = view;
      // Both listeners call the same onViewClicked, which picks its action by switching on the
      // clicked view's id.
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
      // unbind ends by nulling target, so this guard makes a repeated call fail instead of
      // touching views that were already released.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.rvPro = null;
      target.tvStatNum = null;
      target.tvStatCostPrice = null;
      target.llStat = null;

      view2131296770.setOnClickListener(null);
      view2131296770 = null;
      view2131296654.setOnClickListener(null);
      view2131296654 = null;

      this.target = null;
    }
  }
}
