/*
 * Connects QueryProductActivity's view fields and click handler to its inflated layout, and later
 * disconnects them. bind creates an InnerUnbinder whose constructor looks up each view by resource
 * id in source and assigns it to the matching activity field. It also attaches debounced click
 * listeners to the close, preview and search views, and all three forward to onViewClicked. The
 * returned Unbinder is meant for one use: unbind nulls those fields and listeners, and it rejects
 * any second call.
 */
package cn.ke51.ride.helper.view.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.view.widget.ZxingScanView;

public class QueryProductActivity$$ViewBinder<T extends QueryProductActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // All lookups happen eagerly in the constructor, so a missing required view fails at bind time
    // rather than at first use.
    return new InnerUnbinder(target, finder, source);
  }

  /**
   * Holds the target plus the three clickable views so unbind can detach their listeners; target
   * turns null after unbind, which is how a repeated call is detected.
   */
  protected static class InnerUnbinder<T extends QueryProductActivity> implements Unbinder {
    protected T target;

    /**
     * Kept only so unbind can clear the listener set below; the activity itself has no field for
     * these clickable views.
     */
    private View viewIvClose;

    private View viewLlProPreview;

    private View viewRlSearch;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // Reused for each clickable view; its value is saved into the matching view field before the
      // next lookup overwrites it.
      View view;
      // findRequiredViewAsType throws when the id is absent from source or the view is not of the
      // given class; the quoted string names the field in that error.
      target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
      target.tvNo = finder.findRequiredViewAsType(source, R.id.tv_no, "field 'tvNo'", TextView.class);
      target.tvBarcode = finder.findRequiredViewAsType(source, R.id.tv_barcode, "field 'tvBarcode'", TextView.class);
      target.tvBusinessType = finder.findRequiredViewAsType(source, R.id.tv_tip_business_type, "field 'tvBusinessType'", TextView.class);
      target.tvCostPrice = finder.findRequiredViewAsType(source, R.id.tv_cost_price, "field 'tvCostPrice'", TextView.class);
      target.tvStock = finder.findRequiredViewAsType(source, R.id.tv_stock, "field 'tvStock'", TextView.class);
      target.llPromotionInfo = finder.findRequiredViewAsType(source, R.id.ll_promotion_info, "field 'llPromotionInfo'", LinearLayout.class);
      target.tvPromotionPrice = finder.findRequiredViewAsType(source, R.id.tv_promotion_price, "field 'tvPromotionPrice'", TextView.class);
      target.tvPromotionTime = finder.findRequiredViewAsType(source, R.id.tv_promotion_end_time, "field 'tvPromotionTime'", TextView.class);
      target.tvSalePrice = finder.findRequiredViewAsType(source, R.id.tv_sale_price, "field 'tvSalePrice'", TextView.class);
      target.tvVipPrice = finder.findRequiredViewAsType(source, R.id.tv_vip_price, "field 'tvVipPrice'", TextView.class);
      target.tvSupplierName = finder.findRequiredViewAsType(source, R.id.tv_supplier_name, "field 'tvSupplierName'", TextView.class);
      target.tvSearch = finder.findRequiredViewAsType(source, R.id.tv_search, "field 'tvSearch'", TextView.class);
      // llProduceDate is declared as a plain View, so no class check is applied to it.
      target.llProduceDate = finder.findRequiredView(source, R.id.ll_produce_date, "field 'llProduceDate'");
      target.tvProduceDate = finder.findRequiredViewAsType(source, R.id.tv_produce_date, "field 'tvProduceDate'", TextView.class);
      target.zxingView = finder.findRequiredViewAsType(source, R.id.zxing_view, "field 'zxingView'", ZxingScanView.class);
      target.rvRecord = finder.findRequiredViewAsType(source, R.id.rv_recent, "field 'rvRecord'", RecyclerView.class);
      target.tvQgp = finder.findRequiredViewAsType(source, R.id.tv_qgp, "field 'tvQgp'", TextView.class);
      target.tvSpecs = finder.findRequiredViewAsType(source, R.id.tv_specs, "field 'tvSpecs'", TextView.class);
      // The description names the handler method rather than a field, and is used in the same
      // error if iv_close is missing.
      view = finder.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
      viewIvClose = view;
      // ButterKnife's debouncing listener ignores a second click arriving before the first has
      // been dispatched, so a fast double tap normally calls onViewClicked once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // All three views share one handler, which tells them apart by view id.
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_pro_preview, "method 'onViewClicked'");
      viewLlProPreview = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_search, "method 'onViewClicked'");
      viewRlSearch = view;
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
      // target doubles as the bound flag: null means unbind already ran.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Nulling the fields drops the activity's references to its views; activity code touching
      // them after unbind will see null.
      target.tvName = null;
      target.tvNo = null;
      target.tvBarcode = null;
      target.tvBusinessType = null;
      target.tvCostPrice = null;
      target.tvStock = null;
      target.llPromotionInfo = null;
      target.tvPromotionPrice = null;
      target.tvPromotionTime = null;
      target.tvSalePrice = null;
      target.tvVipPrice = null;
      target.tvSupplierName = null;
      target.tvSearch = null;
      target.llProduceDate = null;
      target.tvProduceDate = null;
      target.zxingView = null;
      target.rvRecord = null;
      target.tvQgp = null;
      target.tvSpecs = null;

      // Listeners are removed too, since each anonymous listener holds the target and the views
      // would otherwise keep it reachable.
      viewIvClose.setOnClickListener(null);
      viewIvClose = null;
      viewLlProPreview.setOnClickListener(null);
      viewLlProPreview = null;
      viewRlSearch.setOnClickListener(null);
      viewRlSearch = null;

      // Cleared last so the check at the top rejects a second unbind.
      this.target = null;
    }
  }
}
