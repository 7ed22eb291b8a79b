/*
 * Builds the in-memory product pool from the server's product catalogue, keeping a local table of
 * JSON rows as a cache. The server's current catalogue version is compared with the locally held
 * one. If they match, the task is not active and rows exist, the pool is rebuilt purely from the
 * table. If no old version is held, every page is downloaded and stored as one row per page.
 * Otherwise only the products changed since the old version are fetched, the rows are rewritten
 * and the pool is rebuilt from the table. The barcode, category and serial-number maps and the
 * multi-barcode relations all go to ProPoolSuper in one replace call, followed by onLoadSucceed.
 */
package cn.ke51.ride.helper.task;

import android.text.TextUtils;
import android.util.Log;

import cn.ke51.ride.helper.bean.core.MultiBarcodeProRelation;
import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.bean.model.ProductJson;
import cn.ke51.ride.helper.bean.result.GetProByBarcodeResult;
import cn.ke51.ride.helper.bean.result.GetSupplierListResult;
import cn.ke51.ride.helper.bean.result.LatestProVerResult;
import cn.ke51.ride.helper.bean.result.MultiBarcodeProRelationListResult;
import cn.ke51.ride.helper.bean.result.ProListResult;
import cn.ke51.ride.helper.bean.result.QueryProlistVerResult;
import cn.ke51.ride.helper.db.dao.DaoManager;
import cn.ke51.ride.helper.db.dao.ProductJsonDao;
import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.util.ProPoolSuper;
import cn.ke51.ride.helper.util.SPUtils;
import cn.ke51.ride.helper.util.ShopConfUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import retrofit2.Response;

public class LoadProListTask extends Task {

    /**
     * When true, loadProList skips the local-only rebuild even if the versions match, and also
     * refreshes the saved supplier list.
     */
    private boolean mActive;
    /**
     * Checked once per page, before each page request in the full download and in the
     * multi-barcode loop; the change-diff path never reads it.
     */
    private boolean mCanceled;
    /**
     * A failed page after the first is retried until this many consecutive failures have been
     * exceeded, so it gets four attempts before the task fails.
     */
    private static final int MAX_ERROR_COUNT = 3;
    public static final String TAG = LoadProListTask.class.getName();

    public LoadProListTask(TaskListener listener) {
        super(listener);
    }

    @Override
    public void exec() throws Exception {
        loadProList();
    }

    private void loadProList() throws Exception {
        // Holds the server's version. A failed version request throws through error(), so this
        // stays empty only if the server reports an empty version.
        String newVersion = "";
        // Rows per requested page. In the full download each page becomes exactly one stored row.
        int pageSize = 2000;
        ArrayList<Product> list = null;
        // Cleared only by the local-only rebuild. While it stays true, one of the two network
        // paths below runs.
        boolean flag = true;
        HashMap<String, String> params = new HashMap<>();
        // Keys are trimmed barcodes. A later product with the same barcode replaces an earlier
        // one.
        HashMap<String, Product> proMap = new HashMap<>();//商品条码 ,商品
        HashMap<String, String> patch_params = new HashMap<>();

        // Each category keeps every product carrying that cate_id, in load order.
        HashMap<String, ArrayList<Product>> proCateMap = new HashMap<>();//商品分类,商品列表
        HashMap<String, Product> proSerialnumMap = new HashMap<>();//货号,商品
        // Stays null if loading the relations throws, and ProPoolSuper then receives null for it.
        HashMap<String, ArrayList<String>> proMultiBarCode_bar_Map = null;//多条码,商品条码列表
        ProductJsonDao productJsonDao = DaoManager.get().getProJsonDao();

        // An empty local table holds no version, whatever is stored, so it takes the full download.
        String oldVersion = productJsonDao.queryDataSize() == 0 ? "" : ShopConfUtils.get().getProListVerId();
        // Any failure here ends the whole task through error(), before the cache is touched.
        Response<LatestProVerResult> versionResp = HttpManager.getTp3Api().getCurProVersion(params).execute();
        LatestProVerResult versionResult = versionResp.body();
        if (versionResult != null && versionResult.isSucceed()) {
            newVersion = versionResult.version;
        } else {
            error("获取商品版本号失败");
        }
        Log.i(TAG, "current : " + oldVersion + "\nlatest : " + newVersion);
        // Matching non-empty versions alone do not make this a cache load; an active task always
        // goes on to the network paths.
        if (!mActive && !TextUtils.isEmpty(newVersion) && newVersion.equals(oldVersion)) {

            // Row ids are read as a range 0..max. A gap in the ids just yields an empty query
            // result, which the loop skips.
            int num = (int) productJsonDao.queryMaxId();
            Log.i(TAG, "num local = " + num);
            // A max id of 0 means no usable rows, so flag stays true and the change-diff path runs
            // instead.
            if (num != 0) {
                flag = false;
            }

            for (int i = 0; i <= num; i++) {
                ArrayList<ProductJson> list_json = productJsonDao.queryDataOne(i);
                Log.i(TAG, "list_json.size = " + list_json.size());

                if (!(list_json != null && list_json.size() > 0 && !list_json.isEmpty())) {
                    list_json.clear();
                    continue;
                }
                for (ProductJson json : list_json) {
                    list = JsonUtil.fromJson(json.getContent(),
                            new TypeToken<ArrayList<Product>>() {
                            }.getType());
                    if (list != null) {
                        for (Product pro : list) {
                            Log.i(TAG, JsonUtil.toJson(pro));
                            String bar_code = pro.bar_code;
                            if (TextUtils.isEmpty(bar_code)) {
                                continue;
                            }

                            // Products without a barcode are left out of all three maps, not just
                            // this one.
                            proMap.put(bar_code.trim(), pro);

                            String cate_id = pro.cate_id;
                            if (!TextUtils.isEmpty(cate_id)) {
                                if (!proCateMap.containsKey(cate_id)) {
                                    proCateMap.put(cate_id, new ArrayList<>());
                                }
                                proCateMap.get(cate_id).add(pro);
                            }

                            String serialnum = pro.serialnum;
                            if (!TextUtils.isEmpty(serialnum)) {
                                proSerialnumMap.put(serialnum.trim(), pro);
                            }
                        }
                        list.clear();
                    }

                }
                list_json.clear();

            }

        }
        // Runs whichever load path follows, and failures here are ignored rather than stopping the
        // product load.
        if (mActive) {
            Response<GetSupplierListResult> response = HttpManager.getTp3Api().getSupplierList(params)
                    .execute();
            GetSupplierListResult res = response.body();
            if (res != null && res.isSucceed()) {
                ShopConfUtils.get().saveSupplierList(res.supplier);
            }
        }
        // Only reached when the table was empty or no version was stored, so the whole catalogue
        // is fetched.
        if (flag && oldVersion.isEmpty()) {//版本号为空或者首次下载
            Log.i(TAG, "databases is empty !!!");
            int page = 1, last_page = 2, error_count = 0;
            // Clears stale rows first, so the table holds exactly the pages downloaded below.
            productJsonDao.deleteAll();
            ArrayList<ProductJson> jsons = new ArrayList<>();
            params.put("page_size", pageSize + "");
            // last_page starts at 2 so the loop runs at least once. The first successful response
            // then replaces it with the server's real count.
            while (page <= last_page) {
                if (mCanceled) {
                    error("cancel task");
                }
                params.put("page", page + "");
                Response<ProListResult> resp = HttpManager.getTp3Api().getProList(params).execute();
                ProListResult result = resp.body();
                if (result == null || result.list == null) {
                    error_count++;
                    // A missing body on page 1 fails at once. On page 3, for example, the fourth
                    // consecutive miss makes error_count 4 > 3 and fails; earlier misses wait a
                    // second and retry the same page.
                    if (page <= 1 || error_count > MAX_ERROR_COUNT) {
                        error("商品加载失败，请重试");
                    }

                    //超过3次，要提醒用户最坏的结果
                    sleep(1000);
                    continue;
                }
                if (!result.isSucceed()) {
                    error(result);
                }
                last_page = result.stat.last_page;
                onLoadProListProgress(page, last_page);
                // The next page comes from the server's reported page number. A response saying
                // page 3 of 5 moves on to page 4, and the loop ends once page exceeds last_page.
                page = ++result.stat.page;
                List<Product> itemList = result.list;
                for (Product pro : itemList) {
                    String bar_code = pro.bar_code;
                    if (!TextUtils.isEmpty(bar_code)) {
                        proMap.put(bar_code.trim(), pro);

                        String cate_id = pro.cate_id;
                        if (!TextUtils.isEmpty(cate_id)) {
                            if (!proCateMap.containsKey(cate_id)) {
                                proCateMap.put(cate_id, new ArrayList<Product>());
                            }
                            proCateMap.get(cate_id).add(pro);
                        }

                        String serialnum = pro.serialnum;
                        if (!TextUtils.isEmpty(serialnum)) {
                            proSerialnumMap.put(serialnum.trim(), pro);
                        }
                    }
                }
                // The entire page, including products without a barcode, is stored as one row.
                ProductJson productJson = new ProductJson();
                productJson.setContent(JsonUtil.toJson(itemList));
                jsons.add(productJson);
                for (ProductJson j : jsons) {
                    productJsonDao.add(j);
                }
                jsons.clear();
                itemList.clear();
                // the retry count applies per page
                error_count = 0;
            }
        }

        // Local rows exist with a known version, so only the products changed since that version
        // are fetched.
        if (flag && !oldVersion.isEmpty()) {//本地有数据不为空
            ArrayList<ProductJson> jsons = new ArrayList<>();
            patch_params.put("old_version_id", oldVersion);
            Response<QueryProlistVerResult> response = HttpManager.getTp5Api().getVersionDiffPro(patch_params).execute();
            QueryProlistVerResult result = response.body();
            if (result == null) {
                error("商品加载失败，请重试");
            }
            if (!result.isSucceed()) {
                error(result.errmsg);
            }
            // An empty change list leaves the table as it is, and the pool is still rebuilt from
            // it below.
            if (!result.result.isEmpty()) {
                HashSet<String> changed = new HashSet<>();
                for (QueryProlistVerResult.PatchPro line : result.result) {
                    // Unlike the other barcode checks, a null barcode here would throw rather than
                    // be skipped.
                    if (line.bar_code.isEmpty()) {
                        continue;
                    }
                    changed.add(line.bar_code);
                    // Each changed barcode becomes its own new row, holding the product's current
                    // state.
                    List<Product> prolist = new ArrayList<>();
                    HashMap<String, String> params1 = new HashMap<>();
                    params1.put("keyword", line.bar_code);

                    GetProByBarcodeResult by_barcodeResult = HttpManager.getTp3Api()
                            .queryProByBarcode(params1).execute().body();
                    if (by_barcodeResult == null) {
                        error("商品加载失败，请重试");
                    }
                    if (!by_barcodeResult.isSucceed()) {
                        error(by_barcodeResult.errmsg);
                    }

                    // a product the server no longer finds was deleted: it gets no new row
                    Product pro = by_barcodeResult.getPro(line.bar_code);
                    if (pro != null) {
                        prolist.add(pro);
                    }

                    // A deleted product still gets a row, holding an empty list, which the rebuild
                    // below skips.
                    ProductJson productJson = new ProductJson();
                    productJson.setContent(JsonUtil.toJson(prolist));
                    jsons.add(productJson);

                }
                // the changed products leave the stored pages, so only their new rows hold them
                for (ProductJson json : productJsonDao.queryAll()) {
                    // This runs before the new rows are added, so the fresh single-product rows
                    // are not stripped by it.
                    ArrayList<Product> page = JsonUtil.fromJson(json.getContent(),
                            new TypeToken<ArrayList<Product>>() {
                            }.getType());
                    // Rows are written back only when something was actually removed; untouched
                    // rows keep their stored JSON.
                    if (page != null && page.removeIf(p -> p == null || changed.contains(p.bar_code))) {
                        json.setContent(JsonUtil.toJson(page));
                        productJsonDao.update(json);
                    }
                }
                if (!jsons.isEmpty()) {
                    for (ProductJson j : jsons) {
                        productJsonDao.add(j);
                    }
                }
            }
            jsons.clear();

            // Reads every row again, old pages and new ones alike, so the maps reflect the
            // rewritten table.
            int num = (int) productJsonDao.queryMaxId();
            Log.i(TAG, "num = " + num);
            for (int i = 0; i <= num; i++) {

                ArrayList<ProductJson> list_json = productJsonDao.queryDataOne(i);
                Log.i(TAG, "list_json.size = " + list_json.size());

                if (!(list_json != null && list_json.size() > 0 && !list_json.isEmpty())) {
                    list_json.clear();
                    continue;
                }
                for (ProductJson json : list_json) {
                    list = JsonUtil.fromJson(json.getContent(),
                            new TypeToken<ArrayList<Product>>() {
                            }.getType());
                    if (list != null) {
                        for (Product pro : list) {
                            // Skips null entries, which the local-only rebuild above does not.
                            if (pro == null) {
                                continue;
                            }
                            String bar_code = pro.bar_code;
                            if (TextUtils.isEmpty(bar_code)) {
                                continue;
                            }

                            proMap.put(bar_code.trim(), pro);

                            String cate_id = pro.cate_id;
                            if (!TextUtils.isEmpty(cate_id)) {
                                if (!proCateMap.containsKey(cate_id)) {
                                    proCateMap.put(cate_id, new ArrayList<Product>());
                                }
                                proCateMap.get(cate_id).add(pro);
                            }

                            String serialnum = pro.serialnum;
                            if (!TextUtils.isEmpty(serialnum)) {
                                proSerialnumMap.put(serialnum.trim(), pro);
                            }
                        }
                        list.clear();
                    }
                }
                list_json.clear();

            }

        }
        // The version is saved per shop, keyed by the shop id stored at login. It is saved once
        // any network path has finished, or straight after the local-only rebuild.
        if (!TextUtils.isEmpty(newVersion)) {
            SPUtils.put("SP_PRO_VERSION" + SPUtils.getString("SP_SHOP_ID"), newVersion);
        }

        // A failed relation load is logged and swallowed, so the product pool is still replaced.
        try {
            proMultiBarCode_bar_Map = loadMultiBarcodeProRelation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All maps are handed over together, after every path has finished filling them.
        ProPoolSuper.get().replace(proMap, proCateMap, proSerialnumMap, proMultiBarCode_bar_Map);
        onLoadSucceed(newVersion);
    }


    /**
     * Fetches every multi-barcode relation page and groups them into a map from each multi barcode
     * to the product barcodes that share it.
     */
    private HashMap<String, ArrayList<String>> loadMultiBarcodeProRelation() throws Exception {
        HashMap<String, ArrayList<String>> map = null;
        int page = 1, last_page = 2, error_count = 0;
        ArrayList<MultiBarcodeProRelation> items = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_APP_ID");
        params.put("page_size", "2000");
        // Counts every request, successful or not. The check runs before the increment, so the
        // 17th attempt fails the task whatever the page count.
        int try_count = 0;
        while (page <= last_page) {
            if (mCanceled || try_count > 15) {
                error("cancel task");
            }
            try_count++;
            params.put("page", page + "");
            Response<MultiBarcodeProRelationListResult> resp = HttpManager.getTp3Api()
                    .getMultiBarCodeProductRelationList(params).execute();
            MultiBarcodeProRelationListResult result = resp.body();
            if (result == null || result.list == null) {
                error_count++;
                // Same retry rule as the product pages: page 1 fails at once, and later pages fail
                // after four consecutive misses.
                if (page <= 1 || error_count > MAX_ERROR_COUNT) {
                    error("多品码载失败，请重试");
                }

                sleep(1000);
                continue;
            }
            if (!result.isSucceed()) {
                error(result.errmsg);
            }
            last_page = result.list.last_page;
            // Reports progress through the same callback as the product pages, with page numbers
            // starting again from 1.
            onLoadProListProgress(page, last_page);
            // Advances from the server's current_page. For example, current_page 2 of last_page 2
            // gives 3 and ends the loop.
            page = ++result.list.current_page;
            items.addAll(result.list.data);
            // the retry count applies per page
            error_count = 0;
        }

        map = new HashMap<>();
        if (!items.isEmpty()) {
            for (MultiBarcodeProRelation line : items) {
                String multi_bar_code = line.multi_bar_code;
                // A multi barcode listed several times gathers all its product barcodes in one
                // list, duplicates included.
                if (!map.containsKey(multi_bar_code)) {
                    map.put(multi_bar_code, new ArrayList<String>());
                }
                map.get(multi_bar_code).add(line.bar_code);
            }
        }
        return map;
    }


    /**
     * Must be called before the task runs, because loadProList reads the flag only once at each
     * check.
     */
    public LoadProListTask setActive(boolean isActive) {
        mActive = isActive;
        return this;
    }

    /**
     * Takes effect only at the next page boundary. An in-flight request still completes.
     */
    public void cancel() {
        mCanceled = true;
    }

    /**
     * Called on the worker thread, not posted to the main thread, so overrides that touch the UI
     * need runOnMainThread.
     */
    public void onLoadProListProgress(int page, int lastPage) {
        //on load pro progress
    }

    /**
     * Called on the worker thread after the pool has been replaced, with the server's version,
     * which may be empty.
     */
    public void onLoadSucceed(String latest_version_id) {
        //load succeed
    }

    public void already() {
    }

}
