/*
 * Builds a per-product line record from a Product. The base constructor keeps identity, unit and
 * stock figures, and the Product constructor adds create_time. The (Product, orderType)
 * constructor copies quantity, supplier and gift data, then fills only the fields its orderType
 * branch needs, so other fields keep their defaults. trans refreshes quantities, prices and
 * supplier data and recomputes box_num; cost_price is set only there.
 */
package cn.ke51.ride.helper.bean.model;

import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.util.DecimalUtil;

/**
 * 在进销存基础上, 添加其他数据
 */
public class InventoryPro {
    public String id;
    public String proid;
    public String name;

    /**
     * 单位
     */
    public String unit_name;
    public String sku_no;
    public float curr_stock;

    /**
     * 数量
     */
    public float num;
    public float cost_price;


    public float pd_stock;

    public String category_name;
    public String serialnum;
    public String warehouse_id;


    /**
     * stock goes to curr_stock and num to pd_stock; the num field itself stays 0 here.
     */
    public InventoryPro(String id, String proid, String name, String unit_name, String sku_no, float stock, float num) {
        this.proid = proid;
        this.id = id;
        this.name = name;
        this.unit_name = unit_name;
        this.sku_no = sku_no;
        this.curr_stock = stock;
        this.pd_stock = num;
    }

    public InventoryPro(Product product) {
        this(product.id, product.proid, product.name, product.unit_name, product.sku_no, product.stock, product.num);
        create_time = product.create_time;
    }

    public InventoryPro(Product product, int orderType) {
        this(product);
        this.num = product.num;
        this.supplier_id = product.supplier_id;
        this.supplier_name = product.supplier_name;
        this.present_amount = product.gift_num;
        qgp = product.qgp;
        // Order types 1, 2 and 3 take the cost price as price and carry produce_date.
        if (orderType == 3
                || orderType == 2
                || orderType == 1) {
            this.price = product.cost_price;
            produce_date = product.produce_date;
        } else if (orderType == 4) {
            // Type 4 keeps the sale price as original_price and uses the trimmed discount_price as
            // price; promotion_profit is the margin in percent, e.g. price 10 and cost 8 give (10
            // - 8) / 10 * 100 = "20.00".
            this.original_price = product.price;
            this.price = DecimalUtil.trim(product.discount_price);
            this.promotion_cost_price = String.valueOf(product.cost_price);
            this.promotion_profit = String.format("%.2f", (price - product.cost_price) / price * 100);
        } else if (orderType == 5) {
            // Type 5 fills label print fields; the cast drops the fraction, so num 2.7 gives 2
            // copies.
            print_copy = (int) num;
            print_price = String.valueOf(product.price);
            String[] prices = product.vip_prices.split(",");
            // Only the first comma-separated entry of vip_prices is used, and an empty one prints
            // as 0, e.g. ",8" gives "0.0" and "12.5,11" gives "12.5".
            print_vip_price = String.valueOf(prices[0] == null || prices[0].isEmpty() ? 0 : Float.parseFloat(prices[0]));
            print_prom_price = product.prom_price;
            bar_code = product.bar_code;
            product_id = product.proid;
        } else if (orderType == 6) {
            this.price = product.price;
            this.vip_price = DecimalUtil.trim(product.vip_prices);
        } else if (orderType == 8 || orderType == 9) {
            // Types 8 and 9 copy stock, amount, pricing and specification fields; amount equals
            // num and to_shop_stock takes the product's stock.
            this.price = product.price;
            this.gift_num = product.gift_num;
            this.remark = product.remark;
            this.cate_id = product.cate_id;
            this.to_shop_stock = product.stock;
            this.amount = product.num;
            this.sku_no = product.sku_no;
            this.gprice = product.gprice;
            this.bar_code = product.bar_code;
            this.specification = product.specification;
            this.purchase_specification = product.purchase_specification;
            this.conversion_ratio = DecimalUtil.trim(purchase_specification);
            // box_num is num divided by the product's purchase specification and stays 0 when that
            // is 0 or less.
            float trim = product.getPurchaseSpecification();
            if (trim > 0) {
                box_num = DecimalUtil.trim(num / trim);
            }
            // total_price is num * gprice, e.g. 3 * 2.5 = 7.5, passed through DecimalUtil.trim.
            this.total_price = DecimalUtil.trim(num * gprice);
            this.from_shop_stock = DecimalUtil.trim(product.from_shop_stock);
            this.type = product.type;
        } else {
            this.price = product.price;
        }
    }

    public float amount;
    public float gprice;
    public float to_shop_stock;
    public float from_shop_stock;
    public float total_price;
    public float present_amount;
    public String cate_id;
    public String remark;

    /**
     * 创建时间
     */
    public String create_time;
    public float gift_num;

    /**
     * 商品类型
     */
    public String type;


    /**
     * 供应商id
     */
    public String supplier_id;
    public String supplier_name;

    public String produce_date;
    public String qgp;

    public float price;
    public float vip_price;

    public float original_price;
    public String promotion_cost_price;
    public String promotion_profit;

    // 规格
    public String specification;
    public String purchase_specification;
    public float conversion_ratio;

    //标签
    public int print_copy;
    public String print_price;
    public String print_vip_price;

    public String print_prom_price;
    public String bar_code;
    public String product_id;

    // 箱数
    public float box_num;

    /**
     * Reads purchase_specification on each call rather than using conversion_ratio, and falls back
     * to 1 when DecimalUtil.trim gives 0 or less, so callers can divide by it.
     */
    public float getConversionRatio() {
        float newConversionRatio = DecimalUtil.trim(purchase_specification);
        if (newConversionRatio <= 0) {
            newConversionRatio = 1f;
        }
        return newConversionRatio;
    }

    public void trans(Product product) {
        this.cost_price = product.cost_price;
        // num has to be set before box_num is computed from it below.
        num = amount = product.num;
        remark = product.remark;
        price = product.price;
        this.gprice = product.gprice;
        this.gift_num = product.gift_num;

        this.supplier_id = product.supplier_id;
        this.supplier_name = product.supplier_name;
        this.produce_date = product.produce_date;

        qgp = product.qgp;
        // Thanks to the fallback, a non-positive specification makes box_num equal num; num 24
        // with ratio 12 gives 2.
        float newConversionRatio = getConversionRatio();
        if (newConversionRatio > 0) {
            box_num = DecimalUtil.trim(num / newConversionRatio);
        }
    }
}
