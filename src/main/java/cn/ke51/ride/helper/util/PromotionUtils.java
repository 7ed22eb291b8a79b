/*
 * Keeps one map from proid to promotion. replace() writes the list to the kv table and drops the
 * map. The first lookup after that rebuilds the map from the kv table inside the synchronized
 * map(), so each stored list is read once. isOnSale() and isOnSaleCost() ask the promotion whether
 * it is running. The price getters build on them and return 0 when a proid has no promotion or its
 * promotion is not running.
 */
package cn.ke51.ride.helper.util;

import cn.ke51.ride.helper.bean.model.PromotionPro;
import cn.ke51.ride.helper.db.dao.DaoManager;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The promotion prices in force, by proid. They are kept in the shop's kv table, so they survive a
 * restart.
 */
public class PromotionUtils {
    private static final PromotionUtils instance = new PromotionUtils();
    private static final String KEY = "promotion";

    /**
     * Null until the first lookup and again after each replace(). Once built, it stays an empty
     * map when the kv table holds no list.
     */
    private Map<String, PromotionPro> mMap;

    public static PromotionUtils get() {
        return instance;
    }

    private PromotionUtils() {
    }

    public synchronized void replace(List<PromotionPro> list) {
        try {
            DaoManager.get().getKvDao().put(KEY, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The map is dropped even when the write failed, so the next lookup reloads whatever list
        // the kv table still holds.
        mMap = null;
    }

    private synchronized Map<String, PromotionPro> map() {
        if (mMap == null) {
            mMap = new HashMap<>();
            List<PromotionPro> list = DaoManager.get().getKvDao().get(KEY, new TypeToken<List<PromotionPro>>() {
            }.getType());
            if (list != null) {
                // When two entries share a proid, the later one in the list wins.
                for (PromotionPro pro : list) mMap.put(pro.proid, pro);
            }
        }
        return mMap;
    }

    public PromotionPro getPromotionPro(String proid) {
        // A null proid reads as no promotion, without loading the map.
        return proid == null ? null : map().get(proid);
    }

    public boolean isOnSale(String proid) {
        PromotionPro pro = getPromotionPro(proid);
        return pro != null && pro.isOnSale();
    }

    public boolean isOnSaleCost(String proid) {
        PromotionPro pro = getPromotionPro(proid);
        return pro != null && pro.isOnSaleCost();
    }

    /**
     * The promotion price while the promotion runs, else 0.
     */
    public float getPromotionPrice(String proid) {
        return isOnSale(proid) ? getPromotionPro(proid).getPromotionPrice() : 0;
    }

    /**
     * The promotion cost price while it runs, else 0.
     */
    public float getPromotionCostPrice(String proid) {
        return isOnSaleCost(proid) ? getPromotionPro(proid).getPromotionCostPrice() : 0;
    }
}
