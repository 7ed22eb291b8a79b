/*
 * Looks up each required view of CheckPrepareActivity through the ButterKnife Finder, stores it in
 * the activity's fields, and routes clicks on three of those views to the activity's single
 * onViewClicked handler. bind only creates an InnerUnbinder, whose constructor does every lookup
 * and listener setup. Its unbind later clears those same fields and listeners, and it may run only
 * once.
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

import com.google.android.material.tabs.TabLayout;

/**
 * bind does no work itself; the returned Unbinder is the only way to release what the constructor
 * attached.
 */
public class CheckPrepareActivity$$ViewBinder<T extends cn.ke51.ride.helper.view.activity.CheckPrepareActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends cn.ke51.ride.helper.view.activity.CheckPrepareActivity> implements Unbinder {
    /**
     * Held until unbind; a null here marks the bindings as already cleared.
     */
    protected T target;

    /**
     * Kept so unbind can detach the click listener from the rl_select_cate view.
     */
    private View view2131296655;

    private View view2131296346;

    /**
     * Holds the iv_close view; the target has no field for it, so this is the only reference
     * unbind can use.
     */
    private View view2131296510;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.tabCheckRange = finder.findRequiredViewAsType(source, R.id.tab_check_range, "field 'tabCheckRange'", TabLayout.class);
      target.tvCateType = finder.findRequiredViewAsType(source, R.id.tv_cate_type, "field 'tvCateType'", TextView.class);
      // This view serves as both a field and a click source, so it is found once and then cast. If
      // the view is missing, the description string names what needed it.
      view = finder.findRequiredView(source, R.id.rl_select_cate, "field 'rlSelectCate' and method 'onViewClicked'");
      target.rlSelectCate = finder.castView(view, R.id.rl_select_cate, "field 'rlSelectCate'");
      view2131296655 = view;
      // The debouncing listener drops a click that arrives right after another, so a fast double
      // tap calls onViewClicked once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.etRemark = finder.findRequiredViewAsType(source, R.id.et_remark, "field 'etRemark'", EditText.class);
      target.tvCount = finder.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
      target.llCheckRange = finder.findRequiredViewAsType(source, R.id.ll_check_range, "field 'llCheckRange'", LinearLayout.class);
      target.rvCheckRange = finder.findRequiredViewAsType(source, R.id.rv_check_range, "field 'rvCheckRange'", RecyclerView.class);
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      view = finder.findRequiredView(source, R.id.bt_confirm, "field 'btConfirm' and method 'onViewClicked'");
      target.btConfirm = finder.castView(view, R.id.bt_confirm, "field 'btConfirm'");
      view2131296346 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      // iv_close is bound only for its click and is never stored on the target.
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
      // A second unbind call fails here instead of clearing fields that are already null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tabCheckRange = null;
      target.tvCateType = null;
      target.rlSelectCate = null;
      target.etRemark = null;
      target.tvCount = null;
      target.llCheckRange = null;
      target.rvCheckRange = null;
      target.tvTitle = null;
      target.btConfirm = null;

      // Removing the listeners stops the views from keeping the activity reachable through the
      // anonymous listeners.
      view2131296655.setOnClickListener(null);
      view2131296655 = null;
      view2131296346.setOnClickListener(null);
      view2131296346 = null;
      view2131296510.setOnClickListener(null);
      view2131296510 = null;

      this.target = null;
    }
  }
}
