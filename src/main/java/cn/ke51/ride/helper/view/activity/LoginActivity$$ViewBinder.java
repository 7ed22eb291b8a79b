/*
 * Finds the login screen's three text fields and its login button and stores them on the activity,
 * then sends login-button taps to onViewClicked. unbind clears the fields and the listener, and it
 * fails if run twice.
 */
package cn.ke51.ride.helper.view.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends LoginActivity> implements Unbinder {
    protected T target;

    private View loginView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.etShopId = finder.findRequiredViewAsType(source, R.id.et_shop_id, "field 'etShopId'", EditText.class);
      target.etStaffNo = finder.findRequiredViewAsType(source, R.id.et_staff_no, "field 'etStaffNo'", EditText.class);
      target.etPassword = finder.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
      // The button is looked up once and serves as both the btLogin field and the click source.
      // Its description therefore names both uses for the error a missing id raises.
      View view = finder.findRequiredView(source, R.id.bt_login, "field 'btLogin' and method 'onViewClicked'");
      // castView checks that the found view fits the btLogin field's type, reporting the field by
      // name if it does not.
      target.btLogin = finder.castView(view, R.id.bt_login, "field 'btLogin'");
      loginView = view;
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
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.etShopId = null;
      target.etStaffNo = null;
      target.etPassword = null;
      target.btLogin = null;

      // Removing the listener drops the listener's reference to the activity before the view
      // reference is cleared.
      loginView.setOnClickListener(null);
      loginView = null;

      this.target = null;
    }
  }
}
