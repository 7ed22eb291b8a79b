package cn.ke51.ride.helper.bean.core;

import android.text.TextUtils;

import cn.ke51.ride.helper.util.DecimalUtil;
import cn.ke51.ride.helper.util.JsonUtil;

/**
 * A product of the shop's library, and a line of an order (num, gift_num, prices as entered).
 * hashCode() is the identity hash: the screens hand it to the editor as EXTRA_ID.
 */
public class Product {
    public String id;
    public String proid;
    public String sku_no;
    public String name;
    public String bar_code;
    public String cate_id;
    public String supplier_id;
    public String supplier_name;
    public String unit_name;
    public String serialnum;
    public String cn_py;
    public String type;
    public String remark;
    public String produce_date;
    /**
     * Shelf life in days.
     */
    public String qgp;
    public String specification;
    /**
     * Pieces per purchase box.
     */
    public String purchase_specification;
    /**
     * Member prices, comma separated.
     */
    public String vip_prices;
    public String prom_price;
    public String pic_url;
    public String business_type;
    public String product_status = "";
    public String create_time;
    /**
     * "否" when the shop does not manage this product's stock.
     */
    public String manage_stock;
    public boolean deprecated;

    public float price;
    public float cost_price;
    public float num;
    public float amount;
    public float stock;
    public float curr_stock;
    public float pd_stock;
    public float gift_num;
    public float gprice;
    public float discount_price;
    public float from_shop_stock;

    public Product copy() {
        return JsonUtil.fromJson(JsonUtil.toJson(this), getClass());
    }

    /**
     * Takes what the editor changes on an order line.
     */
    public void trans(Product product) {
        num = product.num;
        gift_num = product.gift_num;
        price = product.price;
        cost_price = product.cost_price;
        gprice = product.gprice;
        discount_price = product.discount_price;
        supplier_id = product.supplier_id;
        supplier_name = product.supplier_name;
        produce_date = product.produce_date;
        qgp = product.qgp;
        remark = product.remark;
    }

    /**
     * The same product: same proid and barcode.
     */
    public boolean equals(Product product) {
        return product != null && TextUtils.equals(proid, product.proid) && TextUtils.equals(bar_code, product.bar_code);
    }

    public boolean isEnableGxStock() {
        return !"否".equals(manage_stock);
    }

    /**
     * Pieces per box, 1 when not set.
     */
    public float getPurchaseSpecification() {
        float spec = DecimalUtil.trim(purchase_specification);
        return spec > 0 ? spec : 1;
    }

    /**
     * The first member price, "" when there is none.
     */
    public String getVipPrice() {
        return TextUtils.isEmpty(vip_prices) ? "" : vip_prices.split(",")[0];
    }
}
