/*
 * Binds the picker's list to the rv field and sends taps on the close view and on the confirm text
 * to onViewClicked. unbind undoes the field, both listeners and the target, and a second call
 * throws.
 */
package cn.ke51.ride.helper.view.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;

public class RangeActivity$$ViewBinder<T extends RangeActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends RangeActivity> implements Unbinder {
    protected T target;

    private View closeView;

    private View confirmView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.rv = finder.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
      closeView = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
      closeView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      // The confirm view is bound even in single mode, where the activity hides it, so the layout
      // must still contain tv_confirm.
      confirmView = finder.findRequiredView(source, R.id.tv_confirm, "method 'onViewClicked'");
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
      // unbind clears target as its last step, so a repeated call fails here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.rv = null;

      closeView.setOnClickListener(null);
      closeView = null;
      confirmView.setOnClickListener(null);
      confirmView = null;

      this.target = null;
    }
  }
}
