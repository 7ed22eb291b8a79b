/*
 * Binds the views of a CheckPrepareNewActivity layout onto the activity's package-visible fields
 * and routes seven clickable views to its single onViewClicked(View) handler. bind creates an
 * InnerUnbinder, whose constructor does every lookup at once. The unbinder keeps the target and
 * the seven clickable views so that unbind can later null the fields and detach the listeners.
 * bind must run after the layout is set, and unbind may run only once per binding.
 */
package cn.ke51.ride.helper.view.activity;

import android.view.View;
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

public class CheckPrepareNewActivity$$ViewBinder<T extends CheckPrepareNewActivity> implements ViewBinder<T> {

	@Override
	public Unbinder bind(Finder finder, T target, Object source) {
		// All lookups happen inside the InnerUnbinder constructor, so a missing required view
		// fails here, before the caller receives an Unbinder.
		return new InnerUnbinder<>(target, finder, source);
	}

	/**
	 * Holds what unbind needs: the target whose fields were filled and each view that received a
	 * click listener.
	 */
	protected static class InnerUnbinder<T extends CheckPrepareNewActivity> implements Unbinder {
		protected T target;

		/**
		 * These references are kept apart from the target's fields so that unbind can still reach
		 * the views after it nulls those fields. rl_select_plan and iv_close have no target field
		 * at all.
		 */
		private View viewRlSelectCate;
		private View viewBtConfirm;
		private View viewBtAll;
		private View viewBtSupplier;
		private View viewBtCategory;
		private View viewRlSelectPlan;
		private View viewIvClose;

		protected InnerUnbinder(final T target, Finder finder, Object source) {
			this.target = target;

			// findRequiredViewAsType finds the id in source and casts the view to the given class.
			// The quoted text describes the field in ButterKnife's error when the view is missing
			// or has the wrong type.
			target.tvCateType = finder.findRequiredViewAsType(source, R.id.tv_cate_type, "field 'tvCateType'",
					TextView.class);
			View view;
			// A view that needs both a field and a click listener is found once with
			// findRequiredView and then cast with castView, so the same instance is stored and
			// listened to.
			view = finder.findRequiredView(source, R.id.rl_select_cate, "field 'rlSelectCate' and method 'onViewClicked'");
			target.rlSelectCate = finder.castView(view, R.id.rl_select_cate, "field 'rlSelectCate'");
			viewRlSelectCate = view;
			// Each listener forwards to target.onViewClicked, which switches on the view id.
			// DebouncingOnClickListener drops further clicks until it re-enables itself, so a
			// quick double tap calls the handler once.
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View view) {
					target.onViewClicked(view);
				}
			});
			target.slSelectRange = finder.findRequiredViewAsType(source, R.id.sl_select_range, "field 'slSelectRange'",
					RelativeLayout.class);
			target.etRemark = finder.findRequiredViewAsType(source, R.id.et_remark, "field 'etRemark'", EditText.class);
			target.tvCount = finder.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
			target.llCheckRange = finder.findRequiredViewAsType(source, R.id.ll_check_range, "field 'llCheckRange'",
					LinearLayout.class);
			target.rvCheckRange = finder.findRequiredViewAsType(source, R.id.rv_check_range, "field 'rvCheckRange'",
					RecyclerView.class);
			target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
			view = finder.findRequiredView(source, R.id.bt_confirm, "field 'btConfirm' and method 'onViewClicked'");
			target.btConfirm = finder.castView(view, R.id.bt_confirm, "field 'btConfirm'");
			viewBtConfirm = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View view) {
					target.onViewClicked(view);
				}
			});
			target.rvHangupOrder = finder.findRequiredViewAsType(source, R.id.rv_hangup_order, "field 'rvHangupOrder'",
					RecyclerView.class);
			target.llHangupOrder = finder.findRequiredViewAsType(source, R.id.ll_hangup_order, "field 'llHangupOrder'",
					LinearLayout.class);
			view = finder.findRequiredView(source, R.id.bt_all, "field 'btCheckAll' and method 'onViewClicked'");
			target.btCheckAll = finder.castView(view, R.id.bt_all, "field 'btCheckAll'");
			viewBtAll = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View view) {
					target.onViewClicked(view);
				}
			});
			view = finder.findRequiredView(source, R.id.bt_supplier,
					"field 'btCheckSupplier' and method 'onViewClicked'");
			target.btCheckSupplier = finder.castView(view, R.id.bt_supplier, "field 'btCheckSupplier'");
			viewBtSupplier = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View view) {
					target.onViewClicked(view);
				}
			});
			view = finder.findRequiredView(source, R.id.bt_category,
					"field 'btCheckCategory' and method 'onViewClicked'");
			target.btCheckCategory = finder.castView(view, R.id.bt_category, "field 'btCheckCategory'");
			viewBtCategory = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View view) {
					target.onViewClicked(view);
				}
			});
			target.tvPlan = finder.findRequiredViewAsType(source, R.id.tv_plan, "field 'tvPlan'", TextView.class);
			target.tvRange = finder.findRequiredViewAsType(source, R.id.tv_range, "field 'tvRange'", TextView.class);
			target.tvSelectPlan = finder.findRequiredViewAsType(source, R.id.tv_select_plan, "field 'tvSelectPlan'",
					TextView.class);
			// rl_select_plan and iv_close are bound for clicks only, so only the local reference
			// is kept for unbind.
			view = finder.findRequiredView(source, R.id.rl_select_plan, "method 'onViewClicked'");
			viewRlSelectPlan = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View view) {
					target.onViewClicked(view);
				}
			});
			view = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
			viewIvClose = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View view) {
					target.onViewClicked(view);
				}
			});
		}

		/**
		 * Reverses the constructor: it nulls every target field, removes each click listener, then
		 * drops the target reference.
		 */
		@Override
		public void unbind() {
			T target = this.target;
			// A null target means unbind already ran, so a second call throws instead of passing
			// silently.
			if (target == null) throw new IllegalStateException("Bindings already cleared.");

			target.tvCateType = null;
			target.rlSelectCate = null;
			target.slSelectRange = null;
			target.etRemark = null;
			target.tvCount = null;
			target.llCheckRange = null;
			target.rvCheckRange = null;
			target.tvTitle = null;
			target.btConfirm = null;
			target.rvHangupOrder = null;
			target.llHangupOrder = null;
			target.btCheckAll = null;
			target.btCheckSupplier = null;
			target.btCheckCategory = null;
			target.tvPlan = null;
			target.tvRange = null;
			target.tvSelectPlan = null;

			// Clearing the listeners releases the anonymous listener objects, each of which
			// captures target, so views that outlive the activity no longer hold it.
			viewRlSelectCate.setOnClickListener(null);
			viewRlSelectCate = null;
			viewBtConfirm.setOnClickListener(null);
			viewBtConfirm = null;
			viewBtAll.setOnClickListener(null);
			viewBtAll = null;
			viewBtSupplier.setOnClickListener(null);
			viewBtSupplier = null;
			viewBtCategory.setOnClickListener(null);
			viewBtCategory = null;
			viewRlSelectPlan.setOnClickListener(null);
			viewRlSelectPlan = null;
			viewIvClose.setOnClickListener(null);
			viewIvClose = null;

			this.target = null;
		}
	}
}
