/*
 * Connects a HistoryActivity to its layout. The constructor looks up eight required views by id,
 * casts each one to its declared type and stores it in the activity's fields. It also wires the
 * close icon to the activity's onViewClicked. unbind reverses this by nulling those fields and
 * detaching the close listener, and it works only once for each bind.
 */
package cn.ke51.ride.helper.view.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.view.widget.MultiLineRadioGroup;

import com.google.android.material.tabs.TabLayout;

/**
 * bind only builds the InnerUnbinder; all lookups happen in its constructor, so the returned
 * object is the only handle for undoing them.
 */
public class HistoryActivity$$ViewBinder<T extends HistoryActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends HistoryActivity> implements Unbinder {
        protected T target;

        /**
         * Kept so that unbind can remove the close icon's listener, because the activity has no
         * field for this view.
         */
        private View ivCloseView;

        protected InnerUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            target.rlContainer = finder.findRequiredViewAsType(source, R.id.rl_container, "field 'rlContainer'", RelativeLayout.class);
            target.tabCheckOrderType = finder.findRequiredViewAsType(source, R.id.tab_check, "field 'tabCheckOrderType'", TabLayout.class);
            target.tabStatus = finder.findRequiredViewAsType(source, R.id.tab_status, "field 'tabStatus'", TabLayout.class);
            target.rvOrder = finder.findRequiredViewAsType(source, R.id.rv_order, "field 'rvOrder'", RecyclerView.class);
            target.rgType = finder.findRequiredViewAsType(source, R.id.rg_type, "field 'rgType'", MultiLineRadioGroup.class);
            target.rb1 = finder.findRequiredViewAsType(source, R.id.rb1, "field 'rb1'", RadioButton.class);
            target.rb2 = finder.findRequiredViewAsType(source, R.id.rb2, "field 'rb2'", RadioButton.class);
            target.rb3 = finder.findRequiredViewAsType(source, R.id.rb3, "field 'rb3'", RadioButton.class);
            View view;
            // The description string names the bound method, so a missing iv_close view is
            // reported against onViewClicked rather than a field. The debouncing listener drops
            // repeat taps that come too quickly.
            view = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
            ivCloseView = view;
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
            // target doubles as the bound flag: null means unbind already ran, so a second call
            // fails instead of clearing again.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.rlContainer = null;
            target.tabCheckOrderType = null;
            target.tabStatus = null;
            target.rvOrder = null;
            target.rgType = null;
            target.rb1 = null;
            target.rb2 = null;
            target.rb3 = null;

            ivCloseView.setOnClickListener(null);
            ivCloseView = null;

            this.target = null;
        }
    }
}
