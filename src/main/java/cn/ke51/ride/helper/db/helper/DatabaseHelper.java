/*
 * Caches one helper per database file, keyed by its full path, so repeated calls for the same shop
 * share one helper. getInstance is synchronized so that two threads cannot create two helpers for
 * one file.
 */
package cn.ke51.ride.helper.db.helper;

import android.content.Context;
import android.text.TextUtils;

import cn.ke51.ride.helper.bean.core.Cate;
import cn.ke51.ride.helper.bean.model.CheckOrderCacheTableModel;
import cn.ke51.ride.helper.bean.model.HangupOrderTableModel;
import cn.ke51.ride.helper.bean.model.KvTable;
import cn.ke51.ride.helper.bean.model.ProductJson;

import java.util.HashMap;
import java.util.Map;

/**
 * One database per shop ("shop_<id>.db"), one helper per database file. Null before any shop
 * has logged in.
 */
public class DatabaseHelper {
    private static final int VERSION = 1;
    private static final Map<String, BaseSqliteHelper> sHelpers = new HashMap<>();

    public static synchronized BaseSqliteHelper getInstance(Context context, String shopId) {
        // A null or empty shop id returns null instead of a helper, so callers must check.
        if (TextUtils.isEmpty(shopId)) return null;
        String name = "shop_" + shopId + ".db";
        String path = context.getDatabasePath(name).getPath();
        BaseSqliteHelper helper = sHelpers.get(path);
        if (helper == null) {
            // The application context is passed so that a cached helper never holds the caller's
            // context.
            helper = new BaseSqliteHelper(context.getApplicationContext(), name, VERSION,
                    ProductJson.class, HangupOrderTableModel.class, CheckOrderCacheTableModel.class, KvTable.class, Cate.class);
            sHelpers.put(path, helper);
        }
        return helper;
    }
}
