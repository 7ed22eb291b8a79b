/*
 * stat.page and stat.last_page let a caller that pages through the library see when the last page
 * is reached.
 */
package cn.ke51.ride.helper.bean.result;

import cn.ke51.ride.helper.bean.core.Product;

import java.util.List;

/**
 * One page of the product library.
 */
public class ProListResult extends BaseResult {
    public List<Product> list;
    public Stat stat;

    public static class Stat {
        public int page;
        public int last_page;
    }
}
