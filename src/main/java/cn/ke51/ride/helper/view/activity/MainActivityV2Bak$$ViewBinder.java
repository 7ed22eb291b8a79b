/*
 * Connects a MainActivityV2Bak to its layout views through Butter Knife and lets that connection
 * be torn down again. bind passes the work to a new InnerUnbinder. Its constructor looks up views
 * in source through the Finder, stores three TextViews in the target's fields, and attaches a
 * click listener to fifteen views that each call target.onViewClicked with the clicked view. The
 * unbinder keeps its own reference to each clicked view so that unbind can detach those listeners
 * and clear the target's fields. unbind may run only once per binding.
 */
package cn.ke51.ride.helper.view.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;

public class MainActivityV2Bak$$ViewBinder<T extends MainActivityV2Bak> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Each call returns a new unbinder, so each binding holds its own view references and must be
    // unbound separately. All lookups happen in the constructor, so a missing view fails at bind
    // time rather than on the first click.
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds one binding. target is non-null from construction until unbind, and the null value
   * afterwards is how a repeated unbind is detected.
   */
  protected static class InnerUnbinder<T extends MainActivityV2Bak> implements Unbinder {
    protected T target;

    /**
     * These fifteen fields hold each view that gets a click listener, kept only so unbind can
     * remove the listener; the target itself receives only the three TextViews.
     */
    private View staffNoView;

    private View proVersionView;

    private View checkView;

    private View purchaseView;

    private View firstPurchaseView;

    private View refundView;

    private View queryView;

    private View createProView;

    private View orderView;

    private View labelPrintView;

    private View alterProPriceView;

    private View promotionView;

    private View historyView;

    private View wantGoodsView;

    private View deliveryGoodsView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // This is a required lookup: if the id is absent from source, the Finder throws and uses the
      // quoted text to name the field in the message, so the activity never receives a null here.
      target.tvShopName = finder.findRequiredViewAsType(source, R.id.tv_shop_name, "field 'tvShopName'", TextView.class);
      View view;
      // One lookup serves both a field and a click handler; castView then converts the same view
      // to the field's TextView type, so the view is searched for only once.
      view = finder.findRequiredView(source, R.id.tv_staff_no, "field 'tvStaffNo' and method 'onViewClicked'");
      target.tvStaffNo = finder.castView(view, R.id.tv_staff_no, "field 'tvStaffNo'");
      staffNoView = view;
      // Butter Knife's DebouncingOnClickListener shares one enabled flag across all its instances,
      // so after any of these views is clicked, further clicks on any of them are ignored until
      // the main thread re-enables the flag.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_pro_version, "field 'tvProVersion' and method 'onViewClicked'");
      target.tvProVersion = finder.castView(view, R.id.tv_pro_version, "field 'tvProVersion'");
      proVersionView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      // From here on, the layout containers get only a click handler and no field; onViewClicked
      // tells them apart by view id.
      view = finder.findRequiredView(source, R.id.rl_check, "method 'onViewClicked'");
      checkView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_purchase, "method 'onViewClicked'");
      purchaseView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_first_purchase, "method 'onViewClicked'");
      firstPurchaseView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_refund, "method 'onViewClicked'");
      refundView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_query, "method 'onViewClicked'");
      queryView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_create_pro, "method 'onViewClicked'");
      createProView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_order, "method 'onViewClicked'");
      orderView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_label_print, "method 'onViewClicked'");
      labelPrintView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_alter_pro_price, "method 'onViewClicked'");
      alterProPriceView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_promotion, "method 'onViewClicked'");
      promotionView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_history, "method 'onViewClicked'");
      historyView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_want_goods, "method 'onViewClicked'");
      wantGoodsView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_delivery_goods, "method 'onViewClicked'");
      deliveryGoodsView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    }

    /**
     * Reverses the constructor: it clears the target's view fields, removes each listener, then
     * drops the views and the target, so this object keeps neither the activity nor its views
     * alive.
     */
    @Override
    public void unbind() {
      T target = this.target;
      // target is cleared at the end of this method, so a second call finds null and throws
      // instead of calling methods on views that were already set to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvShopName = null;
      target.tvStaffNo = null;
      target.tvProVersion = null;

      // Each anonymous listener holds the target, so without this a view that outlives the
      // unbinder would still call into the activity.
      staffNoView.setOnClickListener(null);
      staffNoView = null;
      proVersionView.setOnClickListener(null);
      proVersionView = null;
      checkView.setOnClickListener(null);
      checkView = null;
      purchaseView.setOnClickListener(null);
      purchaseView = null;
      firstPurchaseView.setOnClickListener(null);
      firstPurchaseView = null;
      refundView.setOnClickListener(null);
      refundView = null;
      queryView.setOnClickListener(null);
      queryView = null;
      createProView.setOnClickListener(null);
      createProView = null;
      orderView.setOnClickListener(null);
      orderView = null;
      labelPrintView.setOnClickListener(null);
      labelPrintView = null;
      alterProPriceView.setOnClickListener(null);
      alterProPriceView = null;
      promotionView.setOnClickListener(null);
      promotionView = null;
      historyView.setOnClickListener(null);
      historyView = null;
      wantGoodsView.setOnClickListener(null);
      wantGoodsView = null;
      deliveryGoodsView.setOnClickListener(null);
      deliveryGoodsView = null;

      this.target = null;
    }
  }
}
