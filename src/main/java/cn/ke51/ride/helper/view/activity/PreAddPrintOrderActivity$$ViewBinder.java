/*
 * Binds the label-print setup screen. The name field, the no-split checkbox, the held-order list
 * and its container go into the activity's fields, and taps on close and confirm go to
 * onViewClicked. The constructor does every lookup at once, so a missing or mistyped id fails
 * binding before any click can arrive. unbind reverses the field assignments and listeners, and it
 * throws if called a second time.
 */
package cn.ke51.ride.helper.view.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;

public class PreAddPrintOrderActivity$$ViewBinder<T extends PreAddPrintOrderActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends PreAddPrintOrderActivity> implements Unbinder {
    protected T target;

    private View closeView;

    private View confirmView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.etName = finder.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
      target.cbNoSplit = finder.findRequiredViewAsType(source, R.id.cb_no_split, "field 'cbNoSplit'", CheckBox.class);
      // rvHangupOrder and llHangupOrder are required even when there are no held orders; the
      // activity hides the container rather than the layout leaving them out.
      target.rvHangupOrder = finder.findRequiredViewAsType(source, R.id.rv_hangup_order, "field 'rvHangupOrder'", RecyclerView.class);
      target.llHangupOrder = finder.findRequiredViewAsType(source, R.id.ll_hangup_order, "field 'llHangupOrder'", LinearLayout.class);
      closeView = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
      closeView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      // confirmView is stored here only so unbind can clear its listener. The activity reaches the
      // same button again through findViewById after a permission grant.
      confirmView = finder.findRequiredView(source, R.id.bt_confirm, "method 'onViewClicked'");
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
      // Because target becomes null at the end of unbind, a second call stops here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.etName = null;
      target.cbNoSplit = null;
      target.rvHangupOrder = null;
      target.llHangupOrder = null;

      closeView.setOnClickListener(null);
      closeView = null;
      confirmView.setOnClickListener(null);
      confirmView = null;

      this.target = null;
    }
  }
}
