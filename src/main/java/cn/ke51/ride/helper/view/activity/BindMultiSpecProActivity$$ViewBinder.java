/*
 * Connects BindMultiSpecProActivity's view fields to the views in its layout and routes clicks on
 * five of those views to the activity's single onViewClicked handler. bind creates an
 * InnerUnbinder, whose constructor does all the lookups and listener wiring in one pass against
 * the given source. InnerUnbinder holds the target and the clickable views until unbind, which
 * clears every field it set, detaches the five listeners and then refuses a second call.
 */
package cn.ke51.ride.helper.view.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.view.widget.ZxingScanView;

import com.google.android.material.tabs.TabLayout;

/**
 * Binds only targets that are BindMultiSpecProActivity or a subclass, because every field and the
 * click handler it touches are declared there.
 */
public class BindMultiSpecProActivity$$ViewBinder<T extends BindMultiSpecProActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // All the work happens in the constructor, so the returned Unbinder already holds the fully
    // bound state.
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the state that unbind has to undo: the target whose fields were filled and each view
   * that was given a click listener.
   */
  protected static class InnerUnbinder<T extends BindMultiSpecProActivity> implements Unbinder {
    protected T target;

    /**
     * Each of these click-view fields keeps the view that received a listener, so unbind can call
     * setOnClickListener(null) on the same object even after the target's own field has been
     * nulled.
     */
    private View llProInfoClickView;

    private View btnBindClickView;

    private View ibOpenScannerClickView;

    private View btnDelClickView;

    private View llSearchClickView;

    /**
     * Every lookup is a required one, so a layout without any of these ids makes ButterKnife throw
     * here rather than leave a field null.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // The quoted description is used only in the error message when the id is absent or the view
      // has the wrong type.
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
      // Clickable views follow one pattern: find the view once, cast it into the target field,
      // remember it for unbind, then attach a debouncing listener that forwards the clicked view
      // to onViewClicked.
      view = finder.findRequiredView(source, R.id.btn_del, "field 'btnDel' and method 'onViewClicked'");
      target.btnDel = finder.castView(view, R.id.btn_del, "field 'btnDel'");
      btnDelClickView = view;
      // DebouncingOnClickListener ignores a second click that arrives before its re-enable step
      // has run, so a rapid double tap calls onViewClicked once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_search, "field 'llSearch' and method 'onViewClicked'");
      target.llSearch = finder.castView(view, R.id.ll_search, "field 'llSearch'");
      llSearchClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_pro_info, "field 'llProInfo' and method 'onViewClicked'");
      target.llProInfo = finder.castView(view, R.id.ll_pro_info, "field 'llProInfo'");
      llProInfoClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.etConversionRateLarge = finder.findRequiredViewAsType(source, R.id.et_conversion_rate_large, "field 'etConversionRateLarge'", EditText.class);
      target.etConversionRateSmall = finder.findRequiredViewAsType(source, R.id.et_conversion_rate_small, "field 'etConversionRateSmall'", EditText.class);
      view = finder.findRequiredView(source, R.id.ib_open_scanner, "field 'ibOpenScanner' and method 'onViewClicked'");
      target.ibOpenScanner = finder.castView(view, R.id.ib_open_scanner, "field 'ibOpenScanner'");
      ibOpenScannerClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
      target.zxingView = finder.findRequiredViewAsType(source, R.id.zxing_view, "field 'zxingView'", ZxingScanView.class);
      target.rlScannerWarp = finder.findRequiredViewAsType(source, R.id.rl_scanner_warp, "field 'rlScannerWarp'", RelativeLayout.class);
      // btn_bind gets a click listener but no target field, so only the local click-view field
      // refers to it afterwards.
      view = finder.findRequiredView(source, R.id.btn_bind, "method 'onViewClicked'");
      btnBindClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    }

    /**
     * Clears the bindings once; a second call finds target already null and throws
     * IllegalStateException.
     */
    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Nulling each field means the activity no longer refers to its views after unbinding.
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
      target.ibOpenScanner = null;
      target.zxingView = null;
      target.rlScannerWarp = null;

      // Listeners are removed from the remembered views, since the anonymous listeners capture
      // target and would otherwise keep the activity reachable from the views.
      btnDelClickView.setOnClickListener(null);
      btnDelClickView = null;
      llSearchClickView.setOnClickListener(null);
      llSearchClickView = null;
      llProInfoClickView.setOnClickListener(null);
      llProInfoClickView = null;
      ibOpenScannerClickView.setOnClickListener(null);
      ibOpenScannerClickView = null;
      btnBindClickView.setOnClickListener(null);
      btnBindClickView = null;

      // Clearing target last is what makes a repeated unbind fail the check at the top.
      this.target = null;
    }
  }
}
