/*
 * Binds the price-change order screen's views into the activity's fields and wires clicks on the
 * commit button, the close icon and the search bar to its onViewClicked method, each behind a
 * debouncing listener. Construction finds each view and fails if it is missing from the layout.
 * The three clickable views are kept so unbind can detach their listeners. unbind then clears the
 * five view fields, and calling it a second time throws IllegalStateException.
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
import cn.ke51.ride.helper.view.widget.KeyboardView;
import cn.ke51.ride.helper.view.widget.ZxingScanView;

public class AlterPriceOrderActivity$$ViewBinder<T extends AlterPriceOrderActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The returned unbinder does all the binding in its constructor, so the views are attached as
    // soon as bind returns.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends AlterPriceOrderActivity> implements Unbinder {
    protected T target;

    /**
     * The three view fields hold the commit, close and search views so unbind can remove their
     * click listeners.
     */
    private View view2131296770;

    private View view2131296510;

    private View view2131296654;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.rvPro = finder.findRequiredViewAsType(source, R.id.rv_pro, "field 'rvPro'", RecyclerView.class);
      target.keyboard = finder.findRequiredViewAsType(source, R.id.keyboard, "field 'keyboard'", KeyboardView.class);
      target.rlContent = finder.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
      // The commit view is both stored in a field and given a click handler, so it is looked up
      // once and then cast to the field's type.
      view = finder.findRequiredView(source, R.id.tv_commit, "field 'tvCommit' and method 'onViewClicked'");
      target.tvCommit = finder.castView(view, R.id.tv_commit, "field 'tvCommit'");
      view2131296770 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.zxingView = finder.findRequiredViewAsType(source, R.id.zxing_view, "field 'zxingView'", ZxingScanView.class);
      view = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
      view2131296510 = view;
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
      // A null target means unbind already ran, so a repeated call fails instead of clearing
      // nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.rvPro = null;
      target.keyboard = null;
      target.rlContent = null;
      target.tvCommit = null;
      target.zxingView = null;

      view2131296770.setOnClickListener(null);
      view2131296770 = null;
      view2131296510.setOnClickListener(null);
      view2131296510 = null;
      view2131296654.setOnClickListener(null);
      view2131296654 = null;

      this.target = null;
    }
  }
}
