package cn.ke51.ride.helper.bean.result;

import cn.ke51.ride.helper.bean.core.Product;

/**
 * The product as the server created it.
 */
public class CreateProductResult extends BaseResult {
    public Product result;
}
