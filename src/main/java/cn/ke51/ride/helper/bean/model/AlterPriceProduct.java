/*
 * Wraps a Product for price changes. The constructor runs trans, which copies identity and listing
 * fields. It also starts each new/old pair of sale, vip and cost price at one shared value, so the
 * new fields can be edited while the old ones keep the starting price.
 */
package cn.ke51.ride.helper.bean.model;

import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.util.DecimalUtil;

public class AlterPriceProduct extends Product {
    public float new_price;
    public float old_price;
    public float new_vip_price;
    public float old_vip_price;
    public float new_cost_price;
    public float old_cost_price;

    public AlterPriceProduct(Product product) {
        trans(product);
    }

    @Override
    public void trans(Product product) {
        this.proid = product.proid;
        this.price = this.new_price = this.old_price = product.price;
        this.vip_prices = product.vip_prices;
        // The vip_prices string goes through DecimalUtil.trim to give the float that both vip
        // fields start from.
        this.old_vip_price = this.new_vip_price = DecimalUtil.trim(vip_prices);
        this.cost_price = this.new_cost_price = this.old_cost_price = product.cost_price;
        this.cate_id = product.cate_id;
        this.supplier_id = product.supplier_id;
        this.supplier_name = product.supplier_name;
        this.unit_name = product.unit_name;
        this.sku_no = product.sku_no;
        this.name = product.name;
        this.bar_code = product.bar_code;
        this.type = product.type;
    }

    @Override
    public boolean equals(Product product) {
        // A match needs both proid and sku_no to be equal.
        return this.proid.equals(product.proid) && this.sku_no.equals(product.sku_no);
    }
}
