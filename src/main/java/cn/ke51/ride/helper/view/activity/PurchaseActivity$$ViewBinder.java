/*
 * Binds PurchaseActivity's view fields and its click handler to the views of a source through a
 * Finder. bind returns an InnerUnbinder, whose constructor looks up each required view by id and
 * assigns seven typed fields on the target. It also attaches a click listener to the close, commit
 * and search views, and each listener forwards to target.onViewClicked. Those three views are kept
 * in fields so that unbind can detach their listeners. unbind then nulls every bound field and the
 * target, so calling unbind a second time throws IllegalStateException.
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

public class PurchaseActivity$$ViewBinder<T extends PurchaseActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends PurchaseActivity> implements Unbinder {
    protected T target;

    private View view2131296510;

    private View view2131296770;

    private View view2131296654;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // Each lookup carries a text naming the field it fills; that text is only used in the error
      // ButterKnife raises when the id is absent or the view has another type.
      target.rvPro = finder.findRequiredViewAsType(source, R.id.rv_pro, "field 'rvPro'", RecyclerView.class);
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      target.rlContent = finder.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
      target.tvStatNum = finder.findRequiredViewAsType(source, R.id.tv_stat_num, "field 'tvStatNum'", TextView.class);
      target.tvStatCostPrice = finder.findRequiredViewAsType(source, R.id.tv_stat_cost_price, "field 'tvStatCostPrice'", TextView.class);
      target.zxingView = finder.findRequiredViewAsType(source, R.id.zxing_view, "field 'zxingView'", ZxingScanView.class);
      target.tvTitle4 = finder.findRequiredViewAsType(source, R.id.tv_title4, "field 'tvTitle4'", TextView.class);
      view = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
      view2131296510 = view;
      // DebouncingOnClickListener drops a click that comes too soon after another, so one tap
      // calls the handler once; all three views share onViewClicked, which tells them apart by
      // view id.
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
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.rvPro = null;
      target.tvTitle = null;
      target.rlContent = null;
      target.tvStatNum = null;
      target.tvStatCostPrice = null;
      target.zxingView = null;
      target.tvTitle4 = null;

      // The listeners capture target, so they are removed from the views before the references are
      // dropped.
      view2131296510.setOnClickListener(null);
      view2131296510 = null;
      view2131296770.setOnClickListener(null);
      view2131296770 = null;
      view2131296654.setOnClickListener(null);
      view2131296654 = null;

      // Clearing target last is what makes the null check above reject any later unbind call.
      this.target = null;
    }
  }
}
