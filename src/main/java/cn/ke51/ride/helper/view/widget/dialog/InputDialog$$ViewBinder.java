/*
 * Binds the views of an InputDialog to its fields and routes taps on its close and confirm buttons
 * to its onViewClicked method. bind creates an InnerUnbinder, and its constructor does every
 * lookup at once through the given Finder. It keeps the two clickable views so that unbind can
 * detach their listeners and null every bound field on the target. unbind may run only once; a
 * second call throws.
 */
package cn.ke51.ride.helper.view.widget.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;

public class InputDialog$$ViewBinder<T extends InputDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends InputDialog> implements Unbinder {
    protected T target;

    private View ivCloseView;

    private View tvConfirmView;

    /**
     * Each required lookup fails with an error naming the field when the id is missing from the
     * layout, so the dialog's content view must be set before binding.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      view = finder.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onViewClicked'");
      target.ivClose = finder.castView(view, R.id.iv_close, "field 'ivClose'");
      ivCloseView = view;
      // The listener is debounced, so a rapid second tap doesn't run onViewClicked again. Both
      // buttons share that one method, which switches on the view id.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      target.tvHint = finder.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
      target.etInput = finder.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
      view = finder.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onViewClicked'");
      target.tvConfirm = finder.castView(view, R.id.tv_confirm, "field 'tvConfirm'");
      tvConfirmView = view;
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
      // target doubles as the "already unbound" flag because it is cleared last.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.ivClose = null;
      target.tvTitle = null;
      target.tvHint = null;
      target.etInput = null;
      target.tvConfirm = null;

      ivCloseView.setOnClickListener(null);
      ivCloseView = null;
      tvConfirmView.setOnClickListener(null);
      tvConfirmView = null;

      this.target = null;
    }
  }
}
