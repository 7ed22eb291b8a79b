/*
 * Holds one order's header fields and lines, which travel as JSON to the server and into
 * parked-order storage. Each constructor and static factory fills a different subset of fields for
 * one order kind and sets type to that kind's name. Fields a kind does not use stay null or zero.
 * getDbId assigns a random UUID on its first call and keeps it, so a parked order has one identity
 * across saves. getOrderTitle joins the non-empty name, remark and status for display.
 */
package cn.ke51.ride.helper.bean.core;

import android.text.TextUtils;

import cn.ke51.ride.helper.bean.model.AlterPriceProduct;
import cn.ke51.ride.helper.bean.model.VirtualProduct;
import cn.ke51.ride.helper.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * An order as the server lists it, and an unfinished order parked by HangUpManager (type is then
 * the parking key, such as "盘点单", "促销单" or "进货单").
 */
public class Order {
    public String no;
    public String type;
    public String status;
    public String remark;
    public String create_time;
    public String finish_time;
    public String order_name;
    public String supplier_id;
    public String cate_id;
    public String db_id;
    public String hangup_time;
    public String range;
    public String range_child;
    public String range_type;
    public String ids;
    public String planId;
    public String alter_price_pro_list_json;
    public String from_shop_id;
    public String to_shop_id;
    public String delivery_date;
    public String indent_order_no;
    public String indent_order_json;
    public String package_json;
    public float gross_profit_rate;
    public float vip_price_gross_profit_rate;
    public int generate_purchase_flag;
    public boolean split_order;
    public List<Product> prolist;
    public List<VirtualProduct> virtual_pro_list;
    public List<RelationOrder> relation_list;
    /**
     * Set only by the supplier constructor, together with supplier_id.
     */
    public Supplier mFilter;

    public Order() {
    }

    public Order(List<Product> prolist, String type, String remark, String title) {
        this.prolist = prolist;
        this.type = type;
        this.remark = remark;
        this.order_name = title;
    }

    /**
     * Fills the lines, type, remark and name through the four-argument constructor, then keeps the
     * start and end in create_time and finish_time.
     */
    public Order(List<Product> prolist, String type, String remark, String start, String end, String activityName) {
        this(prolist, type, remark, activityName);
        this.create_time = start;
        this.finish_time = end;
    }

    public Order(List<Product> prolist, String type, String remark, String rangeType, String ids, int planId) {
        this.prolist = prolist;
        this.type = type;
        this.remark = remark;
        this.range_type = rangeType;
        this.ids = ids;
        // The plan id is stored as text, so 12 becomes "12".
        this.planId = String.valueOf(planId);
    }

    public Order(List<Product> prolist, String type, String remark, Supplier supplier) {
        this.prolist = prolist;
        this.type = type;
        this.remark = remark;
        this.mFilter = supplier;
        // A null supplier leaves both mFilter and supplier_id null.
        if (supplier != null) supplier_id = supplier.id;
    }

    public static Order newAlterPriceOrder(List<AlterPriceProduct> list, float grossProfitRate, float vipPriceGrossProfitRate,
                                           String cateId, String supplierId, String remark) {
        Order order = new Order();
        order.type = "改价计划单";
        // The price lines travel as one JSON string, not as a list field.
        order.alter_price_pro_list_json = JsonUtil.toJson(list);
        order.gross_profit_rate = grossProfitRate;
        order.vip_price_gross_profit_rate = vipPriceGrossProfitRate;
        order.cate_id = cateId;
        order.supplier_id = supplierId;
        order.remark = remark;
        return order;
    }

    public static Order newEmptyPurchaseOrder(List<VirtualProduct> list, String supplierId, String remark, String packageJson) {
        Order order = new Order();
        order.type = "新品收货单";
        order.virtual_pro_list = list;
        order.supplier_id = supplierId;
        order.remark = remark;
        order.package_json = packageJson;
        return order;
    }

    public static Order newGoodsFlowOrder(List<Product> list, String fromShopId, String toShopId, String type, String date, String remark) {
        Order order = new Order();
        order.prolist = list;
        order.from_shop_id = fromShopId;
        order.to_shop_id = toShopId;
        order.type = type;
        order.delivery_date = date;
        order.remark = remark;
        return order;
    }

    public static Order newPurchaseFromIndentOrder(Order indent, List<Product> list, Supplier supplier, String remark) {
        // Goes through the supplier constructor so supplier_id and mFilter are filled. The source
        // order is kept twice: by its number, and in full as JSON.
        Order order = new Order(list, "订转进单", remark, supplier);
        order.indent_order_no = indent.no;
        order.indent_order_json = JsonUtil.toJson(indent);
        return order;
    }

    /**
     * The id that identifies a parked order, made once.
     */
    public String getDbId() {
        // The check is for empty, not just null, so an empty db_id also gets a fresh UUID; after
        // that, every call returns the same value.
        if (TextUtils.isEmpty(db_id)) {
            db_id = UUID.randomUUID().toString();
        }
        return db_id;
    }

    /**
     * One line for lists: the name or remark, and the status.
     */
    public String getOrderTitle() {
        List<String> parts = new ArrayList<>();
        // Example: order_name "A", remark null and status "done" give "A  done", joined by two
        // spaces.
        for (String s : new String[]{order_name, remark, status}) {
            if (!TextUtils.isEmpty(s)) parts.add(s);
        }
        return TextUtils.join("  ", parts);
    }
}
