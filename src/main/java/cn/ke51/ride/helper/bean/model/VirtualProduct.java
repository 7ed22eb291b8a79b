/*
 * Describes a product line built in one of two ways. Built from a Product, it copies name, bar
 * code, prices, supplier, category, produce date and gift count, and clears is_virtual. Built from
 * only a bar code, it keeps is_virtual true, uses a fixed name and leaves the other strings empty.
 * The trans methods refresh quantities, cost and supplier data without touching name, bar code or
 * sale price.
 */
package cn.ke51.ride.helper.bean.model;

import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.bean.core.Supplier;

public class VirtualProduct {
    /**
     * These strings default to empty, so bar-code-only instances hold no nulls here; the Product
     * constructor overwrites them with whatever the product holds, null included.
     */
    public String pro_id = "";
    public String name = "";
    public String bar_code = "";
    public float price;//售价
    public float cost_price;
    public float num;
    public float gift_num; 	//  赠品数量

    public String supplier_id = "";
    public String supplier_name = "";
    public String cate_id = "";

    public String produce_date;

    public boolean is_virtual = true;

    public VirtualProduct(Product product) {
        this.pro_id = product.proid;
        this.name = product.name;
        this.bar_code = product.bar_code;
        this.price = product.price;
        this.cost_price = product.cost_price;

        this.supplier_id = product.supplier_id;
        this.supplier_name = product.supplier_name;
        this.cate_id = product.cate_id;
        is_virtual = false;

        produce_date = product.produce_date;
        gift_num = product.gift_num;

    }

    public VirtualProduct(String bar_code) {
        this.bar_code = bar_code;
        this.name = "未建档商品";
    }

    public VirtualProduct(String bar_code, Supplier supplier) {
        this.bar_code = bar_code;
        this.name = "未建档商品";
        if (supplier != null) {
            this.supplier_id = supplier.id;
            this.supplier_name = supplier.name;
        }
    }

    public VirtualProduct(Product product, Supplier supplier) {
        this(product);
        if (supplier != null) {
            this.supplier_id = supplier.id;
            this.supplier_name = supplier.name;
        }
    }

    /**
     * Two lines match on bar_code alone; price, quantity and supplier are ignored.
     */
    public boolean equals(VirtualProduct another) {
        return this.bar_code.equals(another.bar_code);
    }

    public void trans(Product product) {
        this.cost_price = product.cost_price;
        this.num = product.num;
        this.gift_num = product.gift_num;

        this.supplier_id = product.supplier_id;
        this.supplier_name = product.supplier_name;
        this.cate_id = product.cate_id;
    }

    /**
     * Unlike trans(Product), this overload also copies produce_date.
     */
    public void trans(VirtualProduct vp) {
        this.cost_price = vp.cost_price;
        this.num = vp.num;
        this.gift_num = vp.gift_num;

        this.supplier_id = vp.supplier_id;
        this.supplier_name = vp.supplier_name;
        this.cate_id = vp.cate_id;
        this.produce_date = vp.produce_date;
    }

    /**
     * 设置供应商信息
     */
    public void setSupplier(Supplier supplier) {
        // A null supplier leaves the current supplier fields unchanged, as in the two-argument
        // constructors.
        if (supplier != null) {
            this.supplier_id = supplier.id;
            this.supplier_name = supplier.name;
        }
    }
}
