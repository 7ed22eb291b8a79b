/*
 * Binds the order product list activity's views and click handlers in the ButterKnife style. bind
 * creates an InnerUnbinder, and its constructor looks up each required view by resource id in the
 * source, casts it and assigns it to the target's package-visible fields. The edit, audit and
 * close views get debouncing click listeners that all call the target's onViewClicked, and the
 * binder keeps those three views so unbind can detach the listeners later. unbind clears every
 * field and listener, and a second call throws.
 */
package cn.ke51.ride.helper.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.view.widget.MultipleStatusView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class OrderProListActivity$$ViewBinder<T extends OrderProListActivity>
    implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // All lookups run in the InnerUnbinder constructor, so a required view missing from the layout
    // fails here, at bind time.
    return new InnerUnbinder<T>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends OrderProListActivity> implements Unbinder {
    /**
     * Kept so unbind can null the target's fields; it is set to null on unbind, and that null is
     * what the repeat-call check tests.
     */
    protected T target;

    /**
     * The three stored views exist only so unbind can remove their click listeners.
     */
    private View view2131296353;

    private View view2131296349;

    private View view2131296510;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.rvPro = finder.findRequiredViewAsType(source, R.id.rv, "field 'rvPro'", RecyclerView.class);
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      target.tvHead2 = finder.findRequiredViewAsType(source, R.id.tv_head_2, "field 'tvHead2'", TextView.class);
      target.tvHead3 = finder.findRequiredViewAsType(source, R.id.tv_head_3, "field 'tvHead3'", TextView.class);
      target.tvHead4 = finder.findRequiredViewAsType(source, R.id.tv_head_4, "field 'tvHead4'", TextView.class);
      target.refreshLayout = finder.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
      target.multipleStatusView = finder.findRequiredViewAsType(source, R.id.multi_status, "field 'multipleStatusView'", MultipleStatusView.class);
      // The description string is used in the error the Finder raises when the view is absent;
      // this view feeds both a field and a click method.
      view = finder.findRequiredView(source, R.id.btn_edit, "field 'btnEdit' and method 'onViewClicked'");
      target.btnEdit = finder.castView(view, R.id.btn_edit, "field 'btnEdit'");
      view2131296353 = view;
      // The anonymous listener captures target, so it keeps the activity reachable from the view
      // until unbind clears it; repeated rapid clicks are filtered by the debouncing base class.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.btn_audit, "field 'btnAudit' and method 'onViewClicked'");
      target.btnAudit = finder.castView(view, R.id.btn_audit, "field 'btnAudit'");
      view2131296349 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
      // The close icon has a click method but no field, so only its view is kept, for listener
      // removal.
      view = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
      view2131296510 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Guards against unbinding twice, since the stored views below are already null after the
      // first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.rvPro = null;
      target.tvTitle = null;
      target.tvHead2 = null;
      target.tvHead3 = null;
      target.tvHead4 = null;
      target.refreshLayout = null;
      target.multipleStatusView = null;
      target.btnEdit = null;
      target.btnAudit = null;

      // Detaching listeners drops the views' references to the target held by the captured
      // closures.
      view2131296353.setOnClickListener(null);
      view2131296353 = null;
      view2131296349.setOnClickListener(null);
      view2131296349 = null;
      view2131296510.setOnClickListener(null);
      view2131296510 = null;

      this.target = null;
    }
  }
}
