/*
 * Connects IndentOrderFragment to its layout. bind builds an InnerUnbinder, which looks up four
 * views into the fragment's fields and routes clicks on the all-check view to onViewClicked.
 * unbind later clears all of them. Binding must run once the layout exists, and unbind may run
 * only once per binding.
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

public class IndentOrderFragment$$ViewBinder<T extends IndentOrderFragment>
    implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends IndentOrderFragment> implements Unbinder {
    protected T target;

    private View tvAllCheck;

    /**
     * Each lookup is required, and the quoted description names the field or method in the error
     * if the id is absent from source.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.rvPro = finder.findRequiredViewAsType(source, R.id.rv_pro, "field 'rvPro'", RecyclerView.class);
      target.tvStatNum = finder.findRequiredViewAsType(source, R.id.tv_stat_num, "field 'tvStatNum'", TextView.class);
      target.tvStatCheckNum = finder.findRequiredViewAsType(source, R.id.tv_stat_check_num, "field 'tvStatCheckNum'", TextView.class);
      target.llStat = finder.findRequiredViewAsType(source, R.id.ll_stat, "field 'llStat'", LinearLayout.class);
      view = finder.findRequiredView(source, R.id.tv_all_check, "method 'onViewClicked'");
      // Kept here rather than on the target, so unbind can detach the listener.
      tvAllCheck = view;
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
      // A second unbind finds target null and throws instead of clearing again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.rvPro = null;
      target.tvStatNum = null;
      target.tvStatCheckNum = null;
      target.llStat = null;

      tvAllCheck.setOnClickListener(null);
      tvAllCheck = null;

      this.target = null;
    }
  }
}
