/*
 * Binds the goods-flow order screen with ButterKnife: bind creates an InnerUnbinder, and its
 * constructor looks up six views into the activity's fields. It also attaches debounced click
 * listeners to five views, and each listener forwards to the activity's single onViewClicked,
 * which tells the views apart by id. The unbinder keeps each clicked view so that unbind can
 * detach its listener and clear every field, and unbind can run only once.
 */
package cn.ke51.ride.helper.view.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;

public class PreAddGoodsFlowOrderActivity$$ViewBinder<T extends PreAddGoodsFlowOrderActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // All lookups happen in the InnerUnbinder constructor, so the views must already be present in
    // source when bind is called, that is, after the activity has set its content view.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends PreAddGoodsFlowOrderActivity> implements Unbinder {
    protected T target;

    /**
     * Each view-named field keeps a view that received a click listener, only so that unbind can
     * remove that listener later.
     */
    private View view2131296510;

    private View view2131296633;

    private View view2131296783;

    private View view2131296829;

    private View view2131296346;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // Each findRequired call throws when the id is missing from the layout, and the quoted text
      // names the field or method in that error.
      target.tvDate = finder.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
      target.rvHangupOrder = finder.findRequiredViewAsType(source, R.id.rv_hangup_order, "field 'rvHangupOrder'", RecyclerView.class);
      target.llHangupOrder = finder.findRequiredViewAsType(source, R.id.ll_hangup_order, "field 'llHangupOrder'", LinearLayout.class);
      // tv_from_shop and tv_to_shop are both stored in a field and made clickable, while iv_close,
      // rl_date and bt_confirm only get listeners.
      view = finder.findRequiredView(source, R.id.tv_from_shop, "field 'tvFromShop' and method 'onViewClicked'");
      target.tvFromShop = finder.castView(view, R.id.tv_from_shop, "field 'tvFromShop'");
      view2131296783 = view;
      // The debouncing listener filters rapid repeated clicks before doClick passes the view to
      // onViewClicked.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_to_shop, "field 'tvToShop' and method 'onViewClicked'");
      target.tvToShop = finder.castView(view, R.id.tv_to_shop, "field 'tvToShop'");
      view2131296829 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.etRemark = finder.findRequiredViewAsType(source, R.id.et_remark, "field 'etRemark'", EditText.class);
      view = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
      view2131296510 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_date, "method 'onViewClicked'");
      view2131296633 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.bt_confirm, "method 'onViewClicked'");
      view2131296346 = view;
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
      // A second unbind finds target already null and throws instead of touching released views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvDate = null;
      target.rvHangupOrder = null;
      target.llHangupOrder = null;
      target.tvFromShop = null;
      target.tvToShop = null;
      target.etRemark = null;

      // Listeners are detached before the references are dropped, so the views stop holding
      // callbacks into the activity.
      view2131296783.setOnClickListener(null);
      view2131296783 = null;
      view2131296829.setOnClickListener(null);
      view2131296829 = null;
      view2131296510.setOnClickListener(null);
      view2131296510 = null;
      view2131296633.setOnClickListener(null);
      view2131296633 = null;
      view2131296346.setOnClickListener(null);
      view2131296346 = null;

      this.target = null;
    }
  }
}
