/*
 * Binds the promotion-order screen's views and click handlers. bind passes the target, finder and
 * source to InnerUnbinder. Its constructor fills four view fields on the target and attaches click
 * listeners to three more views, and each of those listeners forwards to onViewClicked. unbind
 * clears those fields, detaches the listeners and drops the target. It must follow a successful
 * bind, and it can run only once.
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

public class AddPromotionOrderActivity$$ViewBinder<T extends AddPromotionOrderActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the three clickable views itself because the target has no fields for them, and unbind
   * still needs them to remove their listeners.
   */
  protected static class InnerUnbinder<T extends AddPromotionOrderActivity> implements Unbinder {
    protected T target;

    private View ivCloseView;

    private View tvCommitView;

    private View rlSearchView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredViewAsType throws if the id is absent from source or the view has another
      // type. The quoted text names the field in that error.
      target.rvPro = finder.findRequiredViewAsType(source, R.id.rv_pro, "field 'rvPro'", RecyclerView.class);
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      target.rlContent = finder.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
      target.zxingView = finder.findRequiredViewAsType(source, R.id.zxing_view, "field 'zxingView'", ZxingScanView.class);
      View view;
      view = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
      ivCloseView = view;
      // Each listener is a DebouncingOnClickListener, so a burst of taps does not run
      // onViewClicked once per tap.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_commit, "method 'onViewClicked'");
      tvCommitView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_search, "method 'onViewClicked'");
      rlSearchView = view;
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
      // A second unbind finds target already null and throws, so callers must unbind exactly once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.rvPro = null;
      target.tvTitle = null;
      target.rlContent = null;
      target.zxingView = null;

      ivCloseView.setOnClickListener(null);
      ivCloseView = null;
      tvCommitView.setOnClickListener(null);
      tvCommitView = null;
      rlSearchView.setOnClickListener(null);
      rlSearchView = null;

      // Clearing target last is what makes the null check above fire on a repeated call.
      this.target = null;
    }
  }
}
