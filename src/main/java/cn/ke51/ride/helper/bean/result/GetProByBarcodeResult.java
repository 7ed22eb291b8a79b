package cn.ke51.ride.helper.bean.result;

import cn.ke51.ride.helper.bean.core.Product;

import java.util.List;

/**
 * The products a keyword search found.
 */
public class GetProByBarcodeResult extends BaseResult {
    public List<Product> list;

    /**
     * The found product with this barcode, or null.
     */
    public Product getPro(String barcode) {
        if (list != null) {
            for (Product product : list) {
                if (barcode.equals(product.bar_code)) return product;
            }
        }
        return null;
    }
}
