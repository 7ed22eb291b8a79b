/*
 * Searches the loaded product pool by keyword and posts up to mMaxLength matches to onCompleted on
 * the main thread. An exact barcode match goes first. Then the pool is scanned for products whose
 * name, barcode, supplier name, pinyin and serial number, joined into one string, contain the
 * keyword regardless of case. Deprecated products and those with status "淘汰" are skipped in the
 * scan.
 */
package cn.ke51.ride.helper.task;

import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.util.ProPoolSuper;

import java.util.ArrayList;
import java.util.Map;

public class SearchProTask extends Task {
    private int mMaxLength = 200;
    private final String mKeyword;

    public SearchProTask(String keyword) {
        mKeyword = keyword;
    }

    @Override
    public void exec() throws Exception {
        String keyword = mKeyword.trim();
        ArrayList<Product> result = new ArrayList<>();
        ProPoolSuper pps = ProPoolSuper.get();
        // Fails instead of returning an empty result while ProPoolSuper has not finished loading.
        if (!pps.isLoaded()) {
            error("正在加载商品...");
        }
        // The exact match is added even if it is deprecated, since the filters below apply only to
        // the scan.
        if (pps.containsBarcode(keyword)) {
            Product pro = pps.getProByBarcode(keyword);
            if (pro != null) {
                result.add(pro);
            }
        }

        // Results follow the map's iteration order, so which products fill the limit depends on
        // that order.
        Map<String, Product> map = pps.getProMap();
        for (Map.Entry<String, Product> entry : map.entrySet()) {
            Product pro = entry.getValue();
            String bar_code = pro.bar_code;
            // Skips the exact match here so that it is not listed twice.
            if (bar_code != null && bar_code.equals(keyword)) {
                continue;
            }
            if (pro.deprecated) {
                continue;
            }
            if (pro.product_status.equals("淘汰")) {
                continue;
            }
            String supplier_name = pro.supplier_name;
            String cn_py = pro.cn_py;
            String serialnum = pro.serialnum;
            String nameStr = pro.name;
            // The fields are joined with no separator, so a keyword can match across two fields.
            // With name "AB" and barcode "12", for example, the keyword "B1" matches.
            if (bar_code != null) {
                nameStr = nameStr + bar_code;
            }
            if (supplier_name != null) {
                nameStr = nameStr + supplier_name;
            }
            if (cn_py != null) {
                nameStr = nameStr + cn_py;
            }
            if (serialnum != null) {
                nameStr = nameStr + serialnum;
            }

            // An empty keyword is contained in every string, so it returns the first mMaxLength
            // eligible products.
            if (!nameStr.toUpperCase().contains(keyword.toUpperCase())) {
                continue;
            }
            result.add(pro);
            // The exact match counts toward the limit as well.
            if (result.size() >= mMaxLength) {
                break;
            }
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onCompleted(result);
            }
        });
    }

    /**
     * Must be set before the task runs; it returns this for chaining.
     */
    public SearchProTask setMaxLength(int maxLength) {
        mMaxLength = maxLength;
        return this;
    }

    public void onCompleted(ArrayList<Product> result) {
        //搜索返回的结果
    }

}
