/*
 * Wires a SearchOrderActivity to its layout. The InnerUnbinder constructor assigns the search box,
 * order list and empty-state view to the activity's fields. It also attaches debounced click
 * listeners to the close button and the search row, both forwarding to onViewClicked. unbind
 * reverses this once, removing both listeners and nulling every reference, and a second call
 * throws IllegalStateException.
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

public class SearchOrderActivity$$ViewBinder<T extends SearchOrderActivity>
        implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends SearchOrderActivity>
          implements Unbinder {
    protected T target;

    /**
     * Held only so unbind can detach the listener, because these two views have no activity field.
     */
    private View ivCloseView;

    private View rlSearchView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // Each lookup throws if the id is missing or the view is not of the requested type, and the
      // error names the quoted field.
      target.etSearch = finder.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
      target.rvOrder = finder.findRequiredViewAsType(source, R.id.rv_order, "field 'rvOrder'", RecyclerView.class);
      target.llEmpty = finder.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
      view = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
      ivCloseView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      // The search row goes to the same onViewClicked, which starts a search with the current text
      // of etSearch.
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
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.etSearch = null;
      target.rvOrder = null;
      target.llEmpty = null;

      // Listeners capture target, so they are removed before the references are dropped to keep
      // the views from holding the activity.
      ivCloseView.setOnClickListener(null);
      ivCloseView = null;
      rlSearchView.setOnClickListener(null);
      rlSearchView = null;

      this.target = null;
    }
  }
}
