/*
 * Carries the selected product, stored as the value its copy() method returns.
 */
package cn.ke51.ride.helper.bean.event;

import cn.ke51.ride.helper.bean.core.Product;

/**
 * 选择商品后发出
 */
public class ProSelectEvent {
    public Product product;

    public ProSelectEvent(Product product) {
        this.product = product.copy();
    }
}
