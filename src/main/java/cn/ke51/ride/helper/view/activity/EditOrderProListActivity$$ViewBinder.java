/*
 * Binds the views and click handlers of an EditOrderProListActivity, then releases them on
 * request. bind hands the work to an InnerUnbinder, whose constructor looks up each required view
 * in source through the Finder. It stores seven of those views in the activity's package-visible
 * fields, and attaches debounced click listeners to three more views that all forward to
 * onViewClicked. The three clickable views are also kept in the unbinder's own fields so unbind
 * can detach their listeners. unbind clears every reference and may be called only once.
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

public class EditOrderProListActivity$$ViewBinder<T extends cn.ke51.ride.helper.view.activity.EditOrderProListActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The returned Unbinder holds the only references to the clickable views, so the caller must
    // keep it to undo the binding later.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends cn.ke51.ride.helper.view.activity.EditOrderProListActivity> implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind sets it to null and uses that as its
     * "already cleared" marker.
     */
    protected T target;

    /**
     * Held only so unbind can remove the click listener; the two fields below serve the same
     * purpose for the other clickable views.
     */
    private View view2131296510;

    private View view2131296654;

    private View view2131296770;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredViewAsType fails when the id is missing or the view has another type; the
      // string names the field in that error.
      target.rvPro = finder.findRequiredViewAsType(source, R.id.rv_pro, "field 'rvPro'", RecyclerView.class);
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      target.rlContent = finder.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
      target.tvStatNum = finder.findRequiredViewAsType(source, R.id.tv_stat_num, "field 'tvStatNum'", TextView.class);
      target.tvStatCostPrice = finder.findRequiredViewAsType(source, R.id.tv_stat_cost_price, "field 'tvStatCostPrice'", TextView.class);
      target.zxingView = finder.findRequiredViewAsType(source, R.id.zxing_view, "field 'zxingView'", ZxingScanView.class);
      target.tvTitle4 = finder.findRequiredViewAsType(source, R.id.tv_title4, "field 'tvTitle4'", TextView.class);
      // Close, commit and search each get their own listener, but all three call the same
      // onViewClicked, which tells them apart by view id.
      view2131296510 = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
      view2131296510.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view2131296770 = finder.findRequiredView(source, R.id.tv_commit, "method 'onViewClicked'");
      view2131296770.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view2131296654 = finder.findRequiredView(source, R.id.rl_search, "method 'onViewClicked'");
      view2131296654.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind call fails here instead of dereferencing the view fields already set to
      // null below.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.rvPro = null;
      target.tvTitle = null;
      target.rlContent = null;
      target.tvStatNum = null;
      target.tvStatCostPrice = null;
      target.zxingView = null;
      target.tvTitle4 = null;

      // The listener is detached before the field is cleared, because this field is the unbinder's
      // only reference to that view.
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
