/*
 * Connects an IndentOrderCheckActivity to its layout. The constructor looks up the scan view,
 * title, tab strip, pager and content container by id, casts each one and stores it in the
 * activity, and wires the close icon to onViewClicked. unbind nulls those five fields, detaches
 * the close listener and clears the target, so it can run only once for each bind.
 */
package cn.ke51.ride.helper.view.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.view.widget.ZxingScanView;

import com.google.android.material.tabs.TabLayout;

public class IndentOrderCheckActivity$$ViewBinder<T extends IndentOrderCheckActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends IndentOrderCheckActivity> implements Unbinder {
        protected T target;

        /**
         * Held only so that unbind can remove the close listener, because the activity keeps no
         * field for this view.
         */
        private View ivCloseView;

        protected InnerUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            target.zxingView = finder.findRequiredViewAsType(source, R.id.zxing_view, "field 'zxingView'", ZxingScanView.class);
            target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
            target.tab = finder.findRequiredViewAsType(source, R.id.tab, "field 'tab'", TabLayout.class);
            target.vp = finder.findRequiredViewAsType(source, R.id.vp, "field 'vp'", ViewPager.class);
            target.rlContent = finder.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
            View view;
            view = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
            ivCloseView = view;
            // Debouncing keeps quick repeat taps from running onViewClicked, which calls hangup
            // and then finish, more than once.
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
            // A cleared target marks a finished unbind, so calling it again throws.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.zxingView = null;
            target.tvTitle = null;
            target.tab = null;
            target.vp = null;
            target.rlContent = null;

            ivCloseView.setOnClickListener(null);
            ivCloseView = null;

            this.target = null;
        }
    }
}
