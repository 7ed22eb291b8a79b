/*
 * Binds the promotion-plan screen with ButterKnife: bind creates an InnerUnbinder, and its
 * constructor looks up five views into the activity's fields. It also attaches debounced click
 * listeners to four other views, all forwarding to the activity's onViewClicked, which switches on
 * the view id. unbind detaches those listeners, clears the fields and may run only once.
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

public class PreAddPromotionActivity$$ViewBinder<T extends PreAddPromotionActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Binding happens in the constructor, so the layout must already be set on source.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends PreAddPromotionActivity> implements Unbinder {
    protected T target;

    /**
     * The view-named fields keep the clicked views only so that unbind can remove their listeners.
     */
    private View view2131296510;

    private View view2131296658;

    private View view2131296635;

    private View view2131296346;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // Each lookup throws if the id is absent, and the quoted text names the field in that error.
      target.etPromotionName = finder.findRequiredViewAsType(source, R.id.et_promotion_name, "field 'etPromotionName'", EditText.class);
      target.tvStartTime = finder.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
      target.tvEndTime = finder.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvEndTime'", TextView.class);
      target.rvHangupOrder = finder.findRequiredViewAsType(source, R.id.rv_hangup_order, "field 'rvHangupOrder'", RecyclerView.class);
      target.llHangupOrder = finder.findRequiredViewAsType(source, R.id.ll_hangup_order, "field 'llHangupOrder'", LinearLayout.class);
      // The close, start-time, end-time and confirm views get listeners but are not stored on the
      // activity.
      view = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
      view2131296510 = view;
      // The debouncing listener filters rapid repeated clicks before doClick passes the view on.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_start_time, "method 'onViewClicked'");
      view2131296658 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_end_time, "method 'onViewClicked'");
      view2131296635 = view;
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
      // A second unbind throws because target was cleared by the first one.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.etPromotionName = null;
      target.tvStartTime = null;
      target.tvEndTime = null;
      target.rvHangupOrder = null;
      target.llHangupOrder = null;

      view2131296510.setOnClickListener(null);
      view2131296510 = null;
      view2131296658.setOnClickListener(null);
      view2131296658 = null;
      view2131296635.setOnClickListener(null);
      view2131296635 = null;
      view2131296346.setOnClickListener(null);
      view2131296346 = null;

      this.target = null;
    }
  }
}
