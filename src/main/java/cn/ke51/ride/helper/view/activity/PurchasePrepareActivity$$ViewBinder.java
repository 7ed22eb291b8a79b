/*
 * Connects PurchasePrepareActivity's view fields and its single click handler to the inflated
 * layout. bind creates an InnerUnbinder, and its constructor does all the work up front. For each
 * id it looks up a required view, casts it to the field's type and stores it on the target. For
 * five clickable ids it installs a DebouncingOnClickListener that forwards to
 * target.onViewClicked. unbind reverses this: it clears every bound field, detaches the listeners
 * and drops target, so a second unbind throws IllegalStateException.
 */
package cn.ke51.ride.helper.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;

public class PurchasePrepareActivity$$ViewBinder<T extends PurchasePrepareActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Every lookup runs inside the InnerUnbinder constructor, so a missing or wrongly typed view
    // fails at bind time rather than on first use.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends PurchasePrepareActivity> implements Unbinder {
    protected T target;

    /**
     * Each of these keeps a view that received a click listener, so unbind can detach it; views
     * bound only as fields need no such reference.
     */
    private View view2131296657;
    private View view2131296648;
    private View view2131296346;
    private View view2131296810;
    private View view2131296510;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // The description string names both the field and the method, so a failed lookup reports
      // which binding needed the view.
      view = finder.findRequiredView(source, R.id.rl_select_supplier, "field 'rlSelectSupplier' and method 'onViewClicked'");
      target.rlSelectSupplier = (RelativeLayout) finder.castView(view, R.id.rl_select_supplier, "field 'rlSelectSupplier'");
      view2131296657 = view;
      // DebouncingOnClickListener suppresses a rapid repeat click, so a double tap does not run
      // onViewClicked twice for the same gesture.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_purchase_from_indent, "field 'rlPurchaseFromIndent' and method 'onViewClicked'");
      target.rlPurchaseFromIndent = (RelativeLayout) finder.castView(view, R.id.rl_purchase_from_indent, "field 'rlPurchaseFromIndent'");
      view2131296648 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      // findRequiredViewAsType combines lookup and cast for views that have a field but no click
      // handler.
      target.etRemark = finder.findRequiredViewAsType(source, R.id.et_remark, "field 'etRemark'", EditText.class);
      target.tvCount = finder.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      view = finder.findRequiredView(source, R.id.bt_confirm, "field 'btConfirm' and method 'onViewClicked'");
      target.btConfirm = (Button) finder.castView(view, R.id.bt_confirm, "field 'btConfirm'");
      view2131296346 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.tvSupplierName = finder.findRequiredViewAsType(source, R.id.tv_supplier_name, "field 'tvSupplierName'", TextView.class);
      target.tvIndentOrderNo = finder.findRequiredViewAsType(source, R.id.tv_indent_order_no, "field 'tvIndentOrderNo'", TextView.class);
      target.tvSupplier = finder.findRequiredViewAsType(source, R.id.tv_supplier, "field 'tvSupplier'", TextView.class);
      target.rvHangupOrder = finder.findRequiredViewAsType(source, R.id.rv_hangup_order, "field 'rvHangupOrder'", RecyclerView.class);
      target.llHangupOrder = finder.findRequiredViewAsType(source, R.id.ll_hangup_order, "field 'llHangupOrder'", LinearLayout.class);
      target.cbSplitSupplier = finder.findRequiredViewAsType(source, R.id.cb_split_supplier, "field 'cbSplitSupplier'", CheckBox.class);
      // tv_skip and iv_close have no field on the activity, only the click handler, so just the
      // listener reference is kept.
      view = finder.findRequiredView(source, R.id.tv_skip, "method 'onViewClicked'");
      view2131296810 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
      view2131296510 = view;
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
      // target doubles as the bound flag: it is non-null from construction until the first unbind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.rlSelectSupplier = null;
      target.rlPurchaseFromIndent = null;
      target.etRemark = null;
      target.tvCount = null;
      target.tvTitle = null;
      target.btConfirm = null;
      target.tvSupplierName = null;
      target.tvIndentOrderNo = null;
      target.tvSupplier = null;
      target.rvHangupOrder = null;
      target.llHangupOrder = null;
      target.cbSplitSupplier = null;

      // Listeners are removed before the references are dropped, so the views stop holding
      // anonymous listeners that capture target.
      view2131296657.setOnClickListener(null);
      view2131296657 = null;
      view2131296648.setOnClickListener(null);
      view2131296648 = null;
      view2131296346.setOnClickListener(null);
      view2131296346 = null;
      view2131296810.setOnClickListener(null);
      view2131296810 = null;
      view2131296510.setOnClickListener(null);
      view2131296510 = null;

      // Clearing target last means a later unbind call reaches the guard above instead of
      // dereferencing cleared views.
      this.target = null;
    }
  }
}
