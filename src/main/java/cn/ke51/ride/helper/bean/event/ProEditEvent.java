/*
 * Carries a hash string together with the value that copy() returns for the edited product.
 */
package cn.ke51.ride.helper.bean.event;

import cn.ke51.ride.helper.bean.core.Product;

/**
 * 编辑商品后发出
 */
public class ProEditEvent {
    public String hash;
    public Product product;


    public ProEditEvent(String hash, Product product) {
        this.product = product.copy();
        this.hash = hash;
    }
}
