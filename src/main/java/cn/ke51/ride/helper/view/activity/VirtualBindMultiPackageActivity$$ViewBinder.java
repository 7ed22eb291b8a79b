/*
 * Binds the activity's view fields to views looked up by resource id, and sends clicks on four of
 * those views to the activity's onViewClicked. bind does no lookups itself: it returns an
 * InnerUnbinder whose constructor finds the views, casts them and attaches the listeners. unbind
 * reverses this by nulling the target's fields, detaching the four listeners and dropping the
 * target. After one unbind the instance is spent, and a second call throws.
 */
package cn.ke51.ride.helper.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;

import com.google.android.material.tabs.TabLayout;

public class VirtualBindMultiPackageActivity$$ViewBinder<T extends cn.ke51.ride.helper.view.activity.VirtualBindMultiPackageActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The returned object is the only handle that can later clear these bindings, so the caller
    // must keep it until teardown.
    return new InnerUnbinder<>(target, finder, source);
  }
  
  /**
   * Holds the target plus the four clickable views, so that unbind can detach their listeners
   * without going through the target's fields.
   */
  protected static class InnerUnbinder<T extends VirtualBindMultiPackageActivity> implements Unbinder {
    /**
     * Set to null by unbind, and a null value then marks the bindings as already cleared.
     */
    protected T target;

    /**
     * These view fields keep the views that got click listeners; they are named by the numeric id
     * as it stands.
     */
    private View view2131296352;

    private View view2131296542;

    private View view2131296538;

    private View view2131296350;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // Required lookups throw if the id is missing or has another type, and the quoted text names
      // the field in that error, so a layout change fails loudly at bind time.
      target.tabSpec = finder.findRequiredViewAsType(source, R.id.tab_spec, "field 'tabSpec'", TabLayout.class);
      target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
      target.tvBarCode = finder.findRequiredViewAsType(source, R.id.tv_bar_code, "field 'tvBarCode'", TextView.class);
      target.ivProImg = finder.findRequiredViewAsType(source, R.id.iv_pro_img, "field 'ivProImg'", ImageView.class);
      target.tvCostPrice = finder.findRequiredViewAsType(source, R.id.tv_cost_price, "field 'tvCostPrice'", TextView.class);
      target.tvGrossProfitRate = finder.findRequiredViewAsType(source, R.id.tv_gross_profit_rate, "field 'tvGrossProfitRate'", TextView.class);
      target.tvSalePrice = finder.findRequiredViewAsType(source, R.id.tv_sale_price, "field 'tvSalePrice'", TextView.class);
      target.tvVipPriceGrossProfitRate = finder.findRequiredViewAsType(source, R.id.tv_vip_price_gross_profit_rate, "field 'tvVipPriceGrossProfitRate'", TextView.class);
      target.tvVipPrice = finder.findRequiredViewAsType(source, R.id.tv_vip_price, "field 'tvVipPrice'", TextView.class);
      target.tvNo = finder.findRequiredViewAsType(source, R.id.tv_no, "field 'tvNo'", TextView.class);
      target.tvStyleName = finder.findRequiredViewAsType(source, R.id.tv_style_name, "field 'tvStyleName'", TextView.class);
      target.tvStock = finder.findRequiredViewAsType(source, R.id.tv_stock, "field 'tvStock'", TextView.class);
      target.tvUnitName = finder.findRequiredViewAsType(source, R.id.tv_unit_name, "field 'tvUnitName'", TextView.class);
      target.tvSupplierName = finder.findRequiredViewAsType(source, R.id.tv_supplier_name, "field 'tvSupplierName'", TextView.class);
      target.tvCate = finder.findRequiredViewAsType(source, R.id.tv_cate, "field 'tvCate'", TextView.class);
      // btn_del serves as both a field and a click source: one lookup, then a cast to Button for
      // the field, with the same view kept for unbind.
      view = finder.findRequiredView(source, R.id.btn_del, "field 'btnDel' and method 'onViewClicked'");
      target.btnDel = (Button) finder.castView(view, R.id.btn_del, "field 'btnDel'");
      view2131296352 = view;
      // Butter Knife's debouncing listener suppresses rapid repeat clicks before calling doClick.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // All four listeners call the same onViewClicked, which tells the views apart by their
          // id.
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_search, "field 'llSearch' and method 'onViewClicked'");
      target.llSearch = (LinearLayout) finder.castView(view, R.id.ll_search, "field 'llSearch'");
      view2131296542 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_pro_info, "field 'llProInfo' and method 'onViewClicked'");
      target.llProInfo = (LinearLayout) finder.castView(view, R.id.ll_pro_info, "field 'llProInfo'");
      view2131296538 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.etConversionRateLarge = finder.findRequiredViewAsType(source, R.id.et_conversion_rate_large, "field 'etConversionRateLarge'", EditText.class);
      target.etConversionRateSmall = finder.findRequiredViewAsType(source, R.id.et_conversion_rate_small, "field 'etConversionRateSmall'", EditText.class);
      // btn_bind has a click handler but no field, so only its view reference is stored.
      view = finder.findRequiredView(source, R.id.btn_bind, "method 'onViewClicked'");
      view2131296350 = view;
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
      // Guards against a second unbind; target is null only after the first one has finished.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tabSpec = null;
      target.tvName = null;
      target.tvBarCode = null;
      target.ivProImg = null;
      target.tvCostPrice = null;
      target.tvGrossProfitRate = null;
      target.tvSalePrice = null;
      target.tvVipPriceGrossProfitRate = null;
      target.tvVipPrice = null;
      target.tvNo = null;
      target.tvStyleName = null;
      target.tvStock = null;
      target.tvUnitName = null;
      target.tvSupplierName = null;
      target.tvCate = null;
      target.btnDel = null;
      target.llSearch = null;
      target.llProInfo = null;
      target.etConversionRateLarge = null;
      target.etConversionRateSmall = null;

      // The listeners are removed through the cached views, because the target's fields are
      // already null and btn_bind never had one.
      view2131296352.setOnClickListener(null);
      view2131296352 = null;
      view2131296542.setOnClickListener(null);
      view2131296542 = null;
      view2131296538.setOnClickListener(null);
      view2131296538 = null;
      view2131296350.setOnClickListener(null);
      view2131296350 = null;

      this.target = null;
    }
  }
}
