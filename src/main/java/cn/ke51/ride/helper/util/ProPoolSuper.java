package cn.ke51.ride.helper.util;

import android.text.TextUtils;

import cn.ke51.ride.helper.bean.core.Product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The product library in memory, loaded by LoadProListTask: products by barcode, by serial number,
 * and the extra barcodes (multi-barcodes) that stand for products. Nothing looks products up by
 * category, so replace() does not keep that map.
 */
public class ProPoolSuper {
    private static final ProPoolSuper instance = new ProPoolSuper();

    /**
     * The code is in no product.
     */
    public static final int NOT_FOUND = 0;
    /**
     * The library is still loading.
     */
    public static final int NOT_LOADED = 1;

    private volatile Map<String, Product> mProMap = Collections.emptyMap();
    private volatile Map<String, Product> mSerialnumMap = Collections.emptyMap();
    private volatile Map<String, ArrayList<String>> mMultiBarcodeMap = Collections.emptyMap();
    private volatile boolean mLoaded;

    public static ProPoolSuper get() {
        return instance;
    }

    private ProPoolSuper() {
    }

    public interface GetProductListener {
        void onGetProduct(Product product);

        void onProductNotFind(int errCode, String errMsg);

        void onGetProductByMultiCode(ArrayList<Product> products);
    }

    public synchronized void replace(HashMap<String, Product> proMap, HashMap<String, ArrayList<Product>> cateMap,
                                     HashMap<String, Product> serialnumMap, HashMap<String, ArrayList<String>> multiBarcodeMap) {
        mProMap = proMap;
        mSerialnumMap = serialnumMap;
        mMultiBarcodeMap = multiBarcodeMap != null ? multiBarcodeMap : Collections.<String, ArrayList<String>>emptyMap();
        mLoaded = true;
    }

    /**
     * Puts a product created just now into the library.
     */
    public synchronized void add(Product product) {
        HashMap<String, Product> proMap = new HashMap<>(mProMap);
        proMap.put(product.bar_code, product);
        if (!TextUtils.isEmpty(product.serialnum)) {
            HashMap<String, Product> serialnumMap = new HashMap<>(mSerialnumMap);
            serialnumMap.put(product.serialnum, product);
            mSerialnumMap = serialnumMap;
        }
        mProMap = proMap;
    }

    public synchronized void setEmpty() {
        mProMap = Collections.emptyMap();
        mSerialnumMap = Collections.emptyMap();
        mMultiBarcodeMap = Collections.emptyMap();
        mLoaded = false;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public boolean containsBarcode(String barcode) {
        return mProMap.containsKey(barcode);
    }

    public Product getProByBarcode(String barcode) {
        return mProMap.get(barcode);
    }

    public Map<String, Product> getProMap() {
        return mProMap;
    }

    /**
     * Looks the code up as a barcode, then as a serial number, then as a multi-barcode. The
     * listener gets copies, so the caller may change them.
     */
    public void findProByCode(String code, GetProductListener listener) {
        if (!mLoaded) {
            listener.onProductNotFind(NOT_LOADED, "商品库正在加载，请稍后");
            return;
        }
        code = code == null ? "" : code.trim();
        Product product = mProMap.get(code);
        if (product == null) product = mSerialnumMap.get(code);
        if (product != null) {
            listener.onGetProduct(product.copy());
            return;
        }
        ArrayList<Product> products = new ArrayList<>();
        List<String> barcodes = mMultiBarcodeMap.get(code);
        if (barcodes != null) {
            for (String barcode : barcodes) {
                Product p = mProMap.get(barcode);
                if (p != null) products.add(p.copy());
            }
        }
        if (products.size() == 1) {
            listener.onGetProduct(products.get(0));
        } else if (products.size() > 1) {
            listener.onGetProductByMultiCode(products);
        } else {
            listener.onProductNotFind(NOT_FOUND, "找不到商品，请检查条码:" + code);
        }
    }

    /**
     * Applies a committed order to the stock held here: "purchase" adds the quantities (gifts
     * too), "refund" takes them off, "pre_check" sets the counted quantity.
     */
    public void updateStock(List<Product> list, String kind) {
        for (Product line : list) {
            Product product = TextUtils.isEmpty(line.bar_code) ? null : mProMap.get(line.bar_code);
            if (product == null) continue;
            switch (kind) {
                case "purchase":
                    product.stock += line.num + line.gift_num;
                    break;
                case "refund":
                    product.stock -= line.num + line.gift_num;
                    break;
                case "pre_check":
                    product.stock = line.num;
                    break;
            }
        }
    }
}
