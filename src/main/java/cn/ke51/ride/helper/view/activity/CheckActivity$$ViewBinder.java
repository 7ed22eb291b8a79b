/*
 * Binds CheckActivity's layout views into the activity's fields and sends clicks on three views to
 * its onViewClicked, then undoes this on unbind. bind only creates an InnerUnbinder, whose
 * constructor does every lookup and listener hookup. The unbinder keeps the target and the three
 * clicked views so that unbind can reach them later. unbind may run once: a second call finds
 * target null and throws.
 */
package cn.ke51.ride.helper.view.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.view.widget.KeyboardView;
import cn.ke51.ride.helper.view.widget.ZxingScanView;

public class CheckActivity$$ViewBinder<T extends CheckActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends CheckActivity> implements Unbinder {
    protected T target;

    /**
     * The three view fields keep the commit, close and search views so that unbind can detach
     * their click listeners.
     */
    private View view2131296770;

    private View view2131296510;

    private View view2131296654;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // Reused for each of the three click targets in turn.
      View view;
      target.rvPro = finder.findRequiredViewAsType(source, R.id.rv_pro, "field 'rvPro'", RecyclerView.class);
      target.keyboard = finder.findRequiredViewAsType(source, R.id.keyboard, "field 'keyboard'", KeyboardView.class);
      target.rlContent = finder.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
      // The untyped lookup is used because this view is needed both as a field and as a click
      // source; castView then fills the field from the same view.
      view = finder.findRequiredView(source, R.id.tv_commit, "field 'tvCommit' and method 'onViewClicked'");
      target.tvCommit = finder.castView(view, R.id.tv_commit, "field 'tvCommit'");
      view2131296770 = view;
      // ButterKnife's debouncing listener drops a click that comes right after another, so a
      // double tap calls onViewClicked once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.zxingView = finder.findRequiredViewAsType(source, R.id.zxing_view, "field 'zxingView'", ZxingScanView.class);
      // The close and search views get click handling only, with no field on the activity.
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
      // The null target marks a finished unbind, so a second call fails instead of clearing twice.
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.rvPro = null;
      target.keyboard = null;
      target.rlContent = null;
      target.tvCommit = null;
      target.zxingView = null;

      // Listeners are removed so the views no longer hold the anonymous listeners that reference
      // the activity.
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
