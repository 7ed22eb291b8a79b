/*
 * getPagingData always returns a page: when the reply has none, it creates an empty one and keeps
 * it, so callers can read data without a null check. getOrder can still be null.
 */
package cn.ke51.ride.helper.bean.result;

import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.bean.core.Product;

import java.util.ArrayList;

/**
 * An order and one page of its lines.
 */
public class LoadOrderDetailResult extends BaseResult {
    private Order order;
    private PagingData<Product> data;

    public Order getOrder() {
        return order;
    }

    public PagingData<Product> getPagingData() {
        if (data == null) {
            data = new PagingData<>();
            data.data = new ArrayList<>();
        }
        return data;
    }
}
