/*
 * Wires AddPrintOrderActivity's views for ButterKnife. It looks up four views by id and assigns
 * them to the activity's fields. It also gives three clickable views listeners that forward each
 * click to the activity's onViewClicked. The returned InnerUnbinder keeps the activity and those
 * three views so that unbind can later clear the fields and detach the listeners.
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

public class AddPrintOrderActivity$$ViewBinder<T extends cn.ke51.ride.helper.view.activity.AddPrintOrderActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the bound activity until unbind runs; a null target marks bindings that have already
   * been released.
   */
  protected static class InnerUnbinder<T extends cn.ke51.ride.helper.view.activity.AddPrintOrderActivity> implements Unbinder {
    protected T target;

    private View view2131296510;

    private View view2131296770;

    private View view2131296654;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredViewAsType fails with an error naming the quoted field if the layout lacks the
      // id or the view has another type.
      target.rvPro = finder.findRequiredViewAsType(source, R.id.rv_pro, "field 'rvPro'", RecyclerView.class);
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      target.rlContent = finder.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
      target.zxingView = finder.findRequiredViewAsType(source, R.id.zxing_view, "field 'zxingView'", ZxingScanView.class);
      view2131296510 = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
      // DebouncingOnClickListener drops further clicks arriving in quick succession, so a double
      // tap reaches onViewClicked only once.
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
      // A second unbind call throws rather than passing silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.rvPro = null;
      target.tvTitle = null;
      target.rlContent = null;
      target.zxingView = null;

      // Removing the listeners drops the anonymous listeners' references to the activity before
      // the views themselves are released.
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
