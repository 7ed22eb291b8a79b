/*
 * Binds SearchProActivity's views and click handling. bind hands the work to InnerUnbinder, whose
 * constructor copies three required views into the target's fields. It also attaches debounced
 * click listeners to the close icon and the search row, and both listeners forward to the target's
 * onViewClicked. unbind reverses all of this, and it may succeed only once per binding.
 */
package cn.ke51.ride.helper.view.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;

public class SearchProActivity$$ViewBinder<T extends cn.ke51.ride.helper.view.activity.SearchProActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends cn.ke51.ride.helper.view.activity.SearchProActivity> implements Unbinder {
    protected T target;

    private View view2131296510;

    private View view2131296654;

    /**
     * Each findRequired call fails with an exception when the id is absent from source, so the
     * bound layout must contain all five ids.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.etSearch = finder.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
      target.rvPro = finder.findRequiredViewAsType(source, R.id.rv_pro, "field 'rvPro'", RecyclerView.class);
      target.llEmpty = finder.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
      view2131296510 = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
      view2131296510.setOnClickListener(new DebouncingOnClickListener() {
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
      // A second call finds target already null and throws instead of clearing the bindings again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.etSearch = null;
      target.rvPro = null;
      target.llEmpty = null;

      // The listeners are detached before the references are dropped, because each anonymous
      // listener captures target and the views would otherwise keep holding it.
      view2131296510.setOnClickListener(null);
      view2131296510 = null;
      view2131296654.setOnClickListener(null);
      view2131296654 = null;

      this.target = null;
    }
  }
}
