/*
 * Binds ListPickerDialog's title, close button, list, confirm button, search box, search clear
 * button and search row to its fields. It routes taps on the three buttons to onViewClicked. The
 * lookups happen in InnerUnbinder's constructor through the Finder, and the three clickable views
 * are kept so unbind can remove their listeners. unbind then nulls every bound field and the
 * target. The dialog's content view must already be set when bind runs, and unbind can be called
 * only once.
 */
package cn.ke51.ride.helper.view.widget.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;

public class ListPickerDialog$$ViewBinder<T extends ListPickerDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends ListPickerDialog> implements Unbinder {
    protected T target;

    private View ivCloseListPickerView;

    private View tvConfirmListPickerView;

    private View ivSearchCleanView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.tvTitleListPicker = finder.findRequiredViewAsType(source, R.id.tv_title_list_picker, "field 'tvTitleListPicker'", TextView.class);
      // Close, confirm and search-clear all share onViewClicked, which switches on the view id;
      // debouncing drops a rapid repeat tap.
      view = finder.findRequiredView(source, R.id.iv_close_list_picker, "field 'ivCloseListPicker' and method 'onViewClicked'");
      target.ivCloseListPicker = finder.castView(view, R.id.iv_close_list_picker, "field 'ivCloseListPicker'");
      ivCloseListPickerView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.rvListPicker = finder.findRequiredViewAsType(source, R.id.rv_list_picker, "field 'rvListPicker'", RecyclerView.class);
      view = finder.findRequiredView(source, R.id.tv_confirm_list_picker, "field 'tvConfirmListPicker' and method 'onViewClicked'");
      target.tvConfirmListPicker = finder.castView(view, R.id.tv_confirm_list_picker, "field 'tvConfirmListPicker'");
      tvConfirmListPickerView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.etSearch = finder.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
      // A missing id throws here with a message naming the field and the method, so the layout
      // must contain every id looked up.
      view = finder.findRequiredView(source, R.id.iv_search_clean, "field 'ivSearchClean' and method 'onViewClicked'");
      target.ivSearchClean = finder.castView(view, R.id.iv_search_clean, "field 'ivSearchClean'");
      ivSearchCleanView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.rlSearch = finder.findRequiredViewAsType(source, R.id.rl_search, "field 'rlSearch'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind fails here because target is nulled last.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvTitleListPicker = null;
      target.ivCloseListPicker = null;
      target.rvListPicker = null;
      target.tvConfirmListPicker = null;
      target.etSearch = null;
      target.ivSearchClean = null;
      target.rlSearch = null;

      // Removing the listeners means the views stop referring to this dialog after unbinding.
      ivCloseListPickerView.setOnClickListener(null);
      ivCloseListPickerView = null;
      tvConfirmListPickerView.setOnClickListener(null);
      tvConfirmListPickerView = null;
      ivSearchCleanView.setOnClickListener(null);
      ivSearchCleanView = null;

      this.target = null;
    }
  }
}
